package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * One played scene ("movie"), painted in modes 501, 717 and 502: a slide-show of frames in the
 * box, each shown from its start mark (ms), the caption under the box, and a row of option
 * buttons once the pass is over.
 *
 * The media is a Player for the locator when Manager gives one. Otherwise (locator "null", or no
 * player, which is always the case in MicroEmulator) the scene runs on its own clock over the
 * frame marks: a clock thread sends the listener "started" at once and "endOfMedia" when the
 * last frame has been shown for LAST_FRAME_MS (at once when there are no frames).
 */
public final class GameEngine implements Runnable {

    /**
     * The media box (the picture "hole"). Plain literals: SelectionMenu's static initialisers
     * read boxSize.
     */
    public static final int[] boxSize = { 150, 80 };
    /**
     * Top-left of the box: centred on the 176 px screen, just under the header.
     */
    public static final int[] boxOrigin = { (176 - 150) / 2, 17 };
    public static final int[] boxPos = boxOrigin;
    /**
     * The band the buffered canvas leaves unflushed while a player renders in it: the box.
     */
    public static final int[] controlPos = boxOrigin;
    public static final int[] controlSize = boxSize;
    /**
     * Label frame drawn by VGirlCanvas.drawTitle; 16 high like SelectionMenu.highlightSize.
     */
    public static final int[] buttonSize = { 150, 16 };
    /**
     * Caption area: from 5 px under the box down to the option label box at y 167.
     */
    public static final int[] textSize = { 150, 60 };

    /**
     * How long the last frame stays before a scene without player ends (ms).
     */
    private static final int LAST_FRAME_MS = 3000;

    /**
     * Last media error, shown after the retry message of the canvas' error menu.
     */
    public static String lastError = "";

    /**
     * The latest engine created. halt(), release() and resetState() keep it: the question screen
     * (400) and the map (503) still draw with it.
     */
    private static GameEngine instance;

    private final String locator;
    private final PlayerListener listener;
    private final Vector lines;
    private final SelectionMenu panel;
    private Image[] frames;
    private final int[] marks;
    private Player player;

    /**
     * The clock thread of a scene without player; null while the clock is held. A thread that
     * is no longer this one ends without sending anything.
     */
    private volatile Thread clock;
    private long clockStart;
    /**
     * Scene time (ms) the clock is held at, or -1 while it runs.
     */
    private long heldAt = 0;

    private boolean playing;
    private boolean finished;
    private boolean looping;
    private boolean halted;
    /**
     * First caption line shown.
     */
    private int scroll;

    private GameEngine(final String locator, final PlayerListener listener, final String caption,
            final Image[] frames, final int[] marks) {
        this.locator = locator;
        this.listener = listener;
        this.frames = frames;
        this.marks = marks;
        lines = wrap(caption, textWidth());
        panel = new SelectionMenu(true);
        panel.setHidden(true);
    }

    public static GameEngine getInstance() {
        return instance;
    }

    /**
     * Builds the scene and makes it the current engine. a, b and f are the constants 1, 1 and
     * true at the only call site and flags is the server's frame type; none of them changes how
     * a scene plays. frames and frameTimes may be null, and frame slots may be null (the back
     * image shows instead).
     */
    public static GameEngine create(final String locator, final PlayerListener listener,
            final int a, final int b, final String caption, final int[] optA, final int[] optB,
            final String[] optLabels, final int[] optC, final int flags, final boolean f,
            final Image[] frames, final int[] frameTimes) throws Exception {
        final GameEngine engine = new GameEngine(locator, listener, caption, frames, frameTimes);
        // each server option is (extra, buttonType, label, value), see ButtonAction
        engine.panel.setEntries(optA, optB, optLabels, optC);
        instance = engine;
        return engine;
    }

    /**
     * Starts the media and returns the track name, the locator.
     */
    public final String start() throws Exception {
        openMedia();
        startMedia();
        return locator;
    }

    private void openMedia() {
        player = null;
        if (locator != null && !locator.equals("null")) {
            try {
                player = Manager.createPlayer(locator);
            } catch (final Exception e) {
                // no player for this locator: the scene runs on its own clock
            }
        }
    }

    /**
     * Starts the player, or lets the held clock run on from where it was held.
     */
    private void startMedia() throws Exception {
        if (player == null) {
            if (heldAt >= 0) {
                clockStart = System.currentTimeMillis() - heldAt;
                heldAt = -1;
                clock = new Thread(this);
                clock.start();
            }
            return;
        }
        VGirlCanvas.getInstance().resetTimers();
        player.addPlayerListener(listener);
        player.realize();
        player.prefetch();
        player.start();
    }

    /**
     * startMedia() for callers that may not throw: a failure shows the canvas' retry menu.
     */
    private void restart() {
        try {
            startMedia();
        } catch (final Exception e) {
            lastError = e.toString();
            VGirlCanvas.getInstance().handleError(2);
        }
    }

    /**
     * The clock of a scene without player.
     */
    public final void run() {
        final Thread self = Thread.currentThread();
        if (self == clock)
            listener.playerUpdate(null, PlayerListener.STARTED, null);
        long left;
        while (self == clock && (left = endTime() - sceneTime()) > 0) {
            try {
                Thread.sleep(left);
            } catch (final InterruptedException e) {
            }
        }
        if (self == clock)
            listener.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
    }

    private long sceneTime() {
        return heldAt >= 0 ? heldAt : System.currentTimeMillis() - clockStart;
    }

    private long endTime() {
        final int count = getMarkCount();
        return count == 0 ? 0 : marks[count - 1] + LAST_FRAME_MS;
    }

    private void holdClock() {
        if (heldAt < 0)
            heldAt = sceneTime();
        clock = null;
    }

    /**
     * The frame to show: the canvas tracks it from the player's media time; without a player it
     * is the last frame whose mark the scene clock has reached (-1 before the first).
     */
    private int frameIndex() {
        if (player != null)
            return VGirlCanvas.getInstance().getStreamIndex();
        final long time = sceneTime();
        int j = getMarkCount() - 1;
        while (j >= 0 && marks[j] > time)
            j--;
        return j;
    }

    public final void play() {
        if (!halted)
            playing = true;
    }

    public final boolean isPlaying() {
        return playing;
    }

    /**
     * true: the scene stays on screen after its end with the options. Ignored once halted (a late
     * event).
     */
    public final void setLooping(final boolean loop) {
        if (!halted)
            looping = loop;
    }

    /**
     * A finished pass brings up the option row, if the scene has options.
     */
    public final void setFinished(final boolean done) {
        finished = done;
        if (done)
            panel.setHidden(panel.count() == 0);
    }

    /**
     * True once the pass is over: the media time no longer moves and the options are in use.
     */
    public final boolean hasPanel() {
        return finished || looping;
    }

    public final SelectionMenu getPanel() {
        return panel;
    }

    private boolean panelShown() {
        return hasPanel() && !panel.isHidden();
    }

    /**
     * Stops the media but keeps the scene for later paint, drawText and paintBox calls.
     */
    public final void halt() {
        halted = true;
        playing = false;
        stop();
    }

    /**
     * Frees the player and drops the frames. The frame array belongs to the script (menu and tab
     * items are replayed from it), so its slots are left alone.
     */
    public final void release() {
        stop();
        close();
        frames = null;
    }

    public final void resetState() {
        playing = false;
        finished = false;
        looping = false;
        panel.setHidden(true);
        scroll = 0;
        lastError = "";
    }

    /**
     * Holds the scene clock and stops the player. The listener is removed first, so the player's
     * "stopped" does not reach PlaybackController.
     */
    public final void stop() {
        holdClock();
        if (player != null) {
            try {
                player.removePlayerListener(listener);
                player.stop();
            } catch (final Exception e) {
            }
        }
    }

    public final void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Replay, step 1: rewinds the scene to its start with the options hidden.
     */
    public final void advance() {
        stop();
        close();
        heldAt = 0;
        openMedia();
        halted = false;
        finished = false;
        looping = false;
        panel.setHidden(true);
        scroll = 0;
    }

    /**
     * What advance() made ready to replay: the player, or this engine for a scene on its clock.
     */
    public final Object getActive() {
        return player != null ? (Object) player : this;
    }

    /**
     * Replay, step 2.
     */
    public final void resume() {
        restart();
    }

    /**
     * The app is hidden or a message is shown: the media stops until refreshDialog().
     */
    public final void closeDialog() {
        stop();
    }

    public static void refreshDialog() {
        final GameEngine engine = instance;
        if (engine != null && engine.playing && !engine.finished)
            engine.restart();
    }

    /**
     * A window of the media over the box: this engine never opens one (there is no
     * VideoControl), so screens always draw the box themselves.
     */
    public final Object getDialog() {
        return null;
    }

    public final void shutdown() {
        halt();
        close();
        panel.setHidden(true);
    }

    /**
     * Plays the scene again from its start (error menu retry, stalled stream).
     */
    public static void retry() {
        final GameEngine engine = instance;
        if (engine != null) {
            engine.advance();
            engine.restart();
        }
    }

    /**
     * The media did not start in time.
     */
    public static void onTimeout() {
        final GameEngine engine = instance;
        if (engine != null) {
            engine.stop();
            engine.close();
            lastError = "timeout";
            VGirlCanvas.getInstance().handleError(2);
        }
    }

    /**
     * The FIRE that triggers an action also returns the caption to its top.
     */
    public static void clearInput() {
        final GameEngine engine = instance;
        if (engine != null)
            engine.scroll = 0;
    }

    public final Player getPlayer() {
        return player;
    }

    /**
     * Media time in microseconds, as Player.getMediaTime() gives it.
     */
    public final long getMediaTime() {
        if (player != null)
            return player.getMediaTime();
        return sceneTime() * 1000L;
    }

    public final int getMarkCount() {
        return marks == null ? 0 : marks.length;
    }

    public final int getMarkTime(final int j) {
        return marks[j];
    }

    public final void handleKey(final int keyCode) {
        if (keyCode == -6) {
            VGirlCanvas.getInstance().setPaused(true);
            return;
        }
        int gameAction = -100;
        try {
            gameAction = VGirlCanvas.getInstance().getGameAction(keyCode);
        } catch (final Exception e) {
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN)
            handleKey(gameAction, keyCode);
        else if (panelShown())
            panel.handleKey(keyCode);
    }

    /**
     * UP and DOWN scroll the caption by one line (paint keeps the last page filled).
     */
    public final void handleKey(final int gameAction, final int keyCode) {
        if (gameAction == Canvas.UP && scroll > 0)
            scroll--;
        else if (gameAction == Canvas.DOWN && scroll < lines.size() - 1)
            scroll++;
    }

    public final void paint(final Graphics g) {
        paintBox(g);
        drawCaption(g, 0);
        g.setClip(0, 0, 176, 208);
        // The icon row shares the bottom line with the soft keys, so MENU shows only without it;
        // the left soft key opens the menu either way.
        if (panelShown())
            panel.paint(g);
        else
            VGirlCanvas.drawSoftKeys(g, 1, -1, true);
    }

    /**
     * The box: black, the current frame (or the back image) centred in it, a 1 px outline.
     */
    public final void paintBox(final Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x000000);
        g.fillRect(boxPos[0], boxPos[1], boxSize[0], boxSize[1]);
        Image image = VGirlCanvas.getInstance().getBackImage();
        final Image[] shown = frames;
        final int index = frameIndex();
        if (shown != null && index >= 0 && index < shown.length && shown[index] != null)
            image = shown[index];
        if (image != null) {
            g.setClip(boxPos[0], boxPos[1], boxSize[0], boxSize[1]);
            g.drawImage(image, boxPos[0] + boxSize[0] / 2, boxPos[1] + boxSize[1] / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, 176, 208);
        }
        g.drawRect(boxPos[0] - 1, boxPos[1] - 1, boxSize[0] + 1, boxSize[1] + 1);
    }

    /**
     * The caption in the text area, with the last n rows left for text (the typed answer); of
     * text, the last n wrapped lines show.
     */
    public final void drawText(final Graphics g, final String text, final int n) {
        final int row = drawCaption(g, n);
        final int lineHeight = VGirlCanvas.getFont().getHeight();
        final Vector answer = wrap(text, textWidth());
        g.setColor(VGirlCanvas.colorNavy);
        for (int i = Math.max(0, answer.size() - n), j = row; i < answer.size(); i++, j++)
            g.drawString((String) answer.elementAt(i), textX(), textY() + j * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the scrolled caption in the text area less its last reserved rows; returns the number
     * of caption rows.
     */
    private int drawCaption(final Graphics g, final int reserved) {
        final int lineHeight = VGirlCanvas.useSmallFont(g).getHeight();
        final int rows = Math.max(0, textSize[1] / lineHeight - reserved);
        if (scroll > lines.size() - rows)
            scroll = Math.max(0, lines.size() - rows);
        g.setClip(0, 0, 176, 208);
        g.setColor(0x000000);
        for (int i = 0; i < rows && scroll + i < lines.size(); i++)
            g.drawString((String) lines.elementAt(scroll + i), textX(), textY() + i * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
        return rows;
    }

    /**
     * text in color from y down, centred under the box, from line n. speed is 0 at the one call
     * (GameMap), so the text shows whole.
     */
    public static void drawBoxText(final Graphics g, final int color, final int y,
            final int speed, final String text, final int n) {
        final int lineHeight = VGirlCanvas.useSmallFont(g).getHeight();
        final Vector rows = wrap(text, boxSize[0]);
        g.setClip(0, 0, 176, 208);
        g.setColor(color);
        for (int i = n; i < rows.size(); i++)
            g.drawString((String) rows.elementAt(i), boxPos[0] + boxSize[0] / 2,
                    y + (i - n) * lineHeight, Graphics.TOP | Graphics.HCENTER);
    }

    private static int textX() {
        return boxOrigin[0] + 2;
    }

    private static int textY() {
        return boxOrigin[1] + boxSize[1] + 5;
    }

    /**
     * The caption ends inside the canvas' white page (x 152).
     */
    private static int textWidth() {
        return textSize[0] - 16;
    }

    /**
     * Small-font lines of text (null is empty), without the break character each keeps.
     */
    private static Vector wrap(final String text, final int width) {
        final Vector wrapped = new TextWrapper(
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                text == null ? "" : text, width).getLines();
        for (int i = 0; i < wrapped.size(); i++)
            wrapped.setElementAt(((String) wrapped.elementAt(i)).trim(), i);
        return wrapped;
    }
}
