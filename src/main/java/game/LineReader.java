package game;

/**
 * Streaming line reader with object-pooling support.
 *
 * <p>Reads newline-separated lines from a string by tracking a current position.
 * Supports reading as String, long, or int.
 *
 * <p>Object pool: 3 instances pre-allocated for reuse.
 * {@link #obtain()} returns a pooled instance (recycled with empty text).
 */
public final class LineReader {

    /**
     * A pool of three instances, filled when the class loads.
     */
    private static final LineReader[] pool;  // 3-instance object pool

    static {
        pool = new LineReader[3];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new LineReader();
        }
    }

    private int limit;           // text.length() (cached at setText)
    private int pos;             // current read position
    private String text;         // source string
    private boolean inUse;       // whether this pooled instance has been obtained
    private boolean skipEmpty;   // when true, newlines are not skipped and empty lines are returned
    private StringBuffer buffer; // optional buffer, cleared on recycle

    /**
     * Obtain a LineReader instance from the pool. Initializes with no text.
     * Uses the first pooled instance not in use; if all 3 are in use,
     * allocates a new instance.
     *
     * @return a LineReader instance with no text
     */
    public static LineReader obtain() {
        // The first free instance is used. Once all three are taken, new instances outside the
        // pool are returned.
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].inUse) {
                pool[i].recycle();
                pool[i].setText(null);
                pool[i].inUse = true;
                return pool[i];
            }
        }
        return new LineReader();
    }

    /**
     * Set the text to read from and reset the read position to 0.
     */
    public final void setText(String text) {
        this.pos = 0;
        this.text = text;
        this.limit = this.text != null ? this.text.length() : 0;
    }

    private void recycle() {
        this.text = null;
        if (this.buffer != null) {
            this.buffer.setLength(0);
        }
    }

    /**
     * Unless {@link #skipEmpty} is set, advance {@link #pos} past all
     * consecutive newlines.
     */
    private void skipNewlines() {
        while (!this.skipEmpty && this.pos < this.limit
            && "\n".indexOf(this.text.charAt(this.pos)) >= 0) {
            this.pos++;
        }
    }

    /**
     * Find the next line and advance {@link #pos} to its end.
     *
     * @return the position where the line starts, or -1 if EOF
     */
    private int nextLineStart() {
        this.skipNewlines();
        if (this.pos >= this.limit) {
            return -1;
        }

        int start = this.pos;
        while (this.pos < this.limit && "\n".indexOf(this.text.charAt(this.pos)) < 0) {
            this.pos++;
        }

        // An empty line consumes its newline
        if (this.skipEmpty && start == this.pos
            && "\n".indexOf(this.text.charAt(this.pos)) >= 0) {
            this.pos++;
        }

        return start;
    }

    /**
     * Read the next line, without the trailing newline.
     *
     * @return the next line, or null if EOF
     */
    public final String readLine() {
        int start;
        if ((start = this.nextLineStart()) == -1) {
            return null;
        }
        // Ends before the newline, which the next call skips or consumes.
        return this.text.substring(start, this.pos);
    }

    /**
     * Read the next line as a long integer.
     *
     * @return the parsed long, or -1 if EOF
     * @throws NumberFormatException if the line is not a valid integer
     */
    public final long readLong() {
        int start;
        if ((start = this.nextLineStart()) == -1) {
            // A line "-1" returns the same value as EOF.
            return -1L;
        }

        // "-42" parses right to left as 2×1 + 4×10 = 42, which is then negated. A lone "-" gives
        // 0, and values beyond the long range wrap without error.
        long multiplier = 1L;   // positional multiplier (1, 10, 100, ...)
        long result = 0L;
        int negative;           // 1 if the number is negative

        if ((negative = this.text.charAt(start) == '-' ? 1 : 0) != 0) {
            start++;  // skip the minus sign for parsing
        }

        // Parse digits from right to left (pos-1 down to start)
        for (int i = this.pos - 1; i >= start; i--) {
            char c;
            // Any other character, including '\r', a space or '+', throws.
            if ((c = this.text.charAt(i)) < '0' || c > '9') {
                throw new NumberFormatException(this.text);
            }
            result += (long) (c - '0') * multiplier;
            multiplier *= 10L;
        }

        if (negative != 0) {
            return -result;
        }
        return result;
    }

    /**
     * Read the next line as an integer.
     *
     * @return the parsed int, or -1 if EOF
     */
    public final int readInt() {
        // Keeps only the low 32 bits of the parsed long.
        return (int) this.readLong();
    }

    /**
     * Get the buffer's contents.
     *
     * @return the buffer's text, or null if there is no buffer
     */
    public final String toString() {
        if (this.buffer != null) {
            return this.buffer.toString();
        }
        return null;
    }
}
