package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Manages the playback of story scripts (MenuItem).
 * Acts as a PlayerListener: when a track ends, it polls for the next
 * queued job.
 */
public final class PlaybackController implements PlayerListener {

    /**
     * Set by the constructor, so getInstance() returns null until one is created, and the latest
     * one after that.
     */
    private static PlaybackController instance;
    private String trackName;
    private MenuItem script;

    public PlaybackController() {
        instance = this;
    }

    public static PlaybackController getInstance() {
        return instance;
    }

    public final String getTrackName() {
        return this.trackName;
    }

    /**
     * Load an intro sequence. Releases any current script and creates a new
     * MenuItem with "Intro" as the script name.
     */
    public final void loadIntro(String trackName, String hint, String scriptName,
                                 int imageCount, int[] sizes, int[] textLengths,
                                 String[] texts, int[] delays, int typewriterMs) {
        // release() also clears the track name, so getTrackName() returns null until the next
        // startPlayback().
        this.release();
        this.script = new MenuItem("Intro");
        this.script.addFrames(trackName, hint, scriptName, imageCount, sizes,
                               textLengths, texts, delays, typewriterMs);
    }

    /**
     * Set a full script for playback. Releases the previous script if any.
     */
    public final void setScript(MenuItem newScript) {
        // The previous script is released before the new one is stored.
        if (this.script != null) {
            this.script.release();
            this.script = null;
        }
        this.script = newScript;
    }

    /**
     * Write image buffer data into the current script.
     */
    public final void writeBuffer(byte[] data, int imageIdx, int offset, int length) {
        // Needs a current script. startPlayback() clears it, so data must be written before
        // playback starts.
        this.script.loadImage(data, imageIdx, offset, length);
    }

    /**
     * Start playback of the current script.
     * Halts any running engine, creates a new GameEngine with the script data,
     * and calls start().
     */
    public final void startPlayback() {
        // Errors from stopping the old engine are ignored so that a new engine is still created.
        try {
            GameEngine.getInstance().halt();
            GameEngine.getInstance().release();
        } catch (Exception ignored) {
        }

        try {
            GameEngine engine = GameEngine.create(
                this.script.getLookupKey(),
                this,                               // PlayerListener: this class
                1,
                1,
                this.script.getHint(),
                this.script.getFrameSet(),
                this.script.getFrameSizes(),
                this.script.getFrameLabels(),
                this.script.getFrameOffsets(),
                this.script.getFlags(),
                true,
                this.script.getImages(),
                this.script.getDelays()
            );
            // The track name comes from the new engine. If create() or start() throws, the old
            // name stays, the script is kept and the canvas shows its retry menu.
            this.trackName = engine.start();

            if (this.script != null) {
                // The reference is dropped without calling release().
                this.script = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameEngine.lastError = e.toString();
            VGirlCanvas.getInstance().handleError(2);
        }
    }

    /**
     * PlayerListener callback.
     *
     * In mode 800 or while PortalClient is active, logs code 1112 and halts the engine.
     *
     * On "endOfMedia" or "stopped":
     *   - Polls for a queued job.
     *   - If one is queued, halts playback and switches to that mode.
     *   - Otherwise sets the engine to looping.
     *
     * On "started":
     *   - If engine isn't playing, clears looping and starts it.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        // Checked before any event handling, so in mode 800 or while the portal client is active,
        // no job is polled and playback is never restarted.
        if (VGirlCanvas.getInstance().getMode() == 800 || PortalClient.isActive()) {
            PortalClient.logCode(1112);
            GameEngine.getInstance().halt();
            return;
        }

        if (event.equals("endOfMedia") || event.equals("stopped")) {
            GameEngine.getInstance().setFinished(true);

            int nextMode = VGirlCanvas.getInstance().pollEvent();
            // Zero or a negative value means nothing is queued.
            if (nextMode <= 0) {
                // Nothing queued
                GameEngine.getInstance().setLooping(true);
            } else {
                // A job is queued — switch screen to that mode
                System.out.println("pop up next job " + nextMode);
                GameEngine.getInstance().halt();
                VGirlCanvas.getInstance().setModeNoClear(nextMode);
            }
        } else if (event.equals("started")) {
            // Keeps an engine that is already playing from being restarted when "started" arrives
            // again.
            if (GameEngine.getInstance().isPlaying()) {
                return;
            }
            this.script = null;                          // free script reference
            GameEngine.getInstance().setLooping(false);
            GameEngine.getInstance().play();
        }
    }

    /**
     * Static key input handler — delegates to GameEngine.
     */
    public static void handleKey(int keyCode) {
        try {
            VGirlCanvas.getInstance().getGameAction(keyCode);
        } catch (Exception ignored) {
        }

        if (GameEngine.getInstance() != null) {
            GameEngine.getInstance().handleKey(keyCode);
        }
    }

    /**
     * Static paint handler — delegates to GameEngine for frame rendering.
     */
    public static void paint(Graphics g) {
        GameEngine.getInstance().paint(g);
    }

    /**
     * Release the current script and clear the track name.
     */
    public final void release() {
        if (this.script != null) {
            this.script.release();
            this.script = null;
        }
        this.trackName = null;
    }
}
