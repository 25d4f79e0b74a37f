package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps text into lines
 */

public final class TextWrapper {

	/**
	 * Font
	 */
	private Font font;

	/**
	 * Maximum line width
	 */
	private int width;

	/**
	 * Text to wrap
	 */
	private String text;

	/**
	 * Cursor
	 */
	private int cursor;

	/**
	 * Wrapped lines
	 */
	private Vector lines;
	/**
	 * Bounds of the line being cut. The end returned by nextBreak becomes the next line's start.
	 */
	private int lineStart;
	private int lineEnd;

	/**
	 * Constructor to initialize the data
	 * 
	 * @param pFont
	 *            font to be used
	 * @param pText
	 *            text to wrap
	 * @param pWidth
	 *            maximum width for the lines
	 */
	public TextWrapper(final Font pFont, final String pText, final int pWidth) {
		/*
		 * Set variables
		 */
		font = pFont;
		text = pText;
		width = pWidth;

		/*
		 * Initialize
		 */
		lines = new Vector();
		lineStart = 0;
		lineEnd = 0;

		/*
		 * Line by line
		 */
		while (true) {
			/*
			 * Get the next break
			 */
			lineEnd = nextBreak();

			/*
			 * no more lines
			 */
			if (lineEnd == -1) {
				// Empty text yields no lines at all.
				return;
			}

			/*
			 * store the line
			 */
			lines.addElement(text.substring(lineStart, lineEnd));

			/*
			 * Update offsets
			 */
			lineStart = lineEnd;
		}
	}

	/**
	 * find the next line end
	 * 
	 * @return int next line end, or -1 when the text is used up
	 */
	private int nextBreak() {
		/*
		 * Set up vars
		 */
		int nRemWidth;
		// nRemWidth is used as a scan index and nRemIdx holds the text length.
		int nRemIdx;

		nRemWidth = cursor;
		nRemIdx = text.length();

		/*
		 * No more text
		 */
		if (cursor >= nRemIdx) {
			return -1;
		}
		int nStartIdx = cursor;

		while (true) {
			/*
			 * Find the end of the word
			 */
			while (nRemWidth < nRemIdx && text.charAt(nRemWidth) > ' ') {
				nRemWidth++;
			}

			/*
			 * Width of text to nRemWidth
			 */
			final int nLineWidth = font.stringWidth(text.substring(nStartIdx,
					nRemWidth));

			/*
			 * First word takes up too much space, so break it up
			 */
			if (cursor == nStartIdx && nLineWidth > width) {
				/*
				 * Drop characters until it fits
				 */
				while (font.stringWidth(text
						.substring(nStartIdx, --nRemWidth)) > width) {
				}

				// The first word is wider than the line, so it is cut at the longest prefix that
				// fits, and at one character at least.
				cursor = Math.max(nRemWidth, nStartIdx + 1);
				return cursor;
			}
			/*
			 * Text so far fits
			 */
			if (nLineWidth <= width) {
				// cursor moves only to word ends that still fit, so a line ends after the last
				// whole word that fits.
				cursor = nRemWidth;
			}
			/*
			 * Line goes over limit or we hit the end of the text
			 */
			if (nLineWidth > width || nRemWidth >= nRemIdx
					|| text.charAt(nRemWidth) == '\n') {
				break;
			}

			nRemWidth++;
		}

		/*
		 * Start one character after the break
		 */
		if (cursor >= nRemIdx) {
			// The separator at cursor, a space or '\n', stays at the end of the returned line. The
			// next line starts after it. For example, "ab cd" in a narrow width gives "ab " and
			// "cd".
			return cursor;
		} else {
			return ++cursor;
		}
	}

	/**
	 * gets lines in vector
	 * 
	 * @return Vector the lines
	 */
	public final Vector getLines() {
		return lines;
	}
}
