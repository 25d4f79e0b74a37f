package game;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import portal.PortalServer;

/**
 * Test rig: the portal stand-in on a free loopback port and game.VGirlMIDlet in MicroEmulator,
 * headless, in this JVM, as the README's start runs it (the JAD attribute Portal-URL points the
 * client at the stand-in). Keys go through the emulator's display, as a phone's keypad sends them.
 */
public final class PortalRig {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static PortalRig current;
    public final PortalServer server;
    private final File jad;

    private PortalRig() throws Exception {
        File home = Files.createTempDirectory("vgirl-home").toFile();
        System.setProperty("user.home", home.getPath());   // the emulator keeps its RMS files there
        System.setProperty("java.awt.headless", "true");
        server = new PortalServer(0);
        server.start();
        jad = new File(home, "vgirl.jad");
        Files.writeString(jad.toPath(), "MIDlet-Name: VGirl\nMIDlet-Version: 1.0.14\nMIDlet-Vendor: VGirl\n"
                + "MIDlet-1: VGirl,,game.VGirlMIDlet\nPortal-URL: " + server.url() + "\n");
    }

    /** The rig of this JVM, with the MIDlet started anew (a running one is quit first). */
    public static PortalRig start() throws Exception {
        if (current == null)
            current = new PortalRig();
        current.server.setDown(false);
        current.server.setDropping(false);
        current.server.setDelay(0);
        current.restart();
        return current;
    }

    /** Quits the running MIDlet, if any, and starts the MIDlet again, as a user restarts it. */
    public void restart() throws Exception {
        quit();
        VGirlMIDlet before = VGirlMIDlet.getInstance();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "game.VGirlMIDlet",
                "--propertiesjad", jad.getPath()});
        waitFor(() -> VGirlMIDlet.getInstance() != before && VGirlCanvas.getInstance() != null, 10000);
    }

    /** destroyApp, as the phone does when the user quits. */
    public void quit() throws Exception {
        VGirlMIDlet m = VGirlMIDlet.getInstance();
        if (m != null && !ended()) {
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
            m.notifyDestroyed();
        }
    }

    public VGirlCanvas canvas() {
        return VGirlCanvas.getInstance();
    }

    /** Presses and releases a key. */
    public void key(int keyCode) throws Exception {
        press(keyCode);
        release(keyCode);
    }

    public void keys(int... keyCodes) throws Exception {
        for (int k : keyCodes)
            key(k);
    }

    public void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess(VGirlMIDlet.getInstance()).getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(150);
    }

    public void release(int keyCode) throws Exception {
        if (!ended())   // the key that quits is released after the end
            MIDletBridge.getMIDletAccess(VGirlMIDlet.getInstance()).getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Holds a key for ms milliseconds (the canvas polls held keys every 100 ms). */
    public void hold(int keyCode, long ms) throws Exception {
        press(keyCode);
        Thread.sleep(ms);
        release(keyCode);
    }

    public static boolean waitFor(BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (done.getAsBoolean())
                    return true;
            } catch (RuntimeException e) {
                // state not there yet
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until the canvas is in the mode, and fails with the mode it is in otherwise. */
    public void waitMode(int mode) throws Exception {
        if (!waitFor(() -> canvas().getMode() == mode, 15000))
            throw new AssertionError("mode " + canvas().getMode() + ", expected " + mode);
    }

    /** Waits for a request that starts with the text (counting from request number from), and returns it. */
    public String waitRequest(int from, String start) throws Exception {
        String[] found = new String[1];
        waitFor(() -> {
            List<String> r = server.requests();
            for (int i = from; i < r.size(); i++)
                if (r.get(i).startsWith(start)) {
                    found[0] = r.get(i);
                    return true;
                }
            return false;
        }, 15000);
        if (found[0] == null)
            throw new AssertionError("no request " + start + " in " + server.requests().subList(Math.min(from, server.requests().size()), server.requests().size()));
        return found[0];
    }

    /**
     * From the splash: a key sends the launch, a key leaves the server's splash, the stage's map (727)
     * shows; its Shop building opens the shop list, whose last row opens the main menu (737).
     */
    public void toMainMenu() throws Exception {
        waitMode(0);
        key(FIRE);
        waitMode(508);
        key(FIRE);
        waitMode(727);
        enterBuilding("Shop");
        waitMode(757);
        choose(4);
        waitMode(737);
    }

    /** On the map: RIGHT until the building's name shows, then FIRE; the map drops keys while it scrolls. */
    public void enterBuilding(String name) throws Exception {
        for (int i = 0; i < 50 && !screenText().contains(name + "|"); i++)
            key(RIGHT);
        for (int i = 0; i < 50 && canvas().getMode() == 727; i++)
            key(FIRE);
    }

    /** Waits for the scene's options, chooses the one that many places right of the first, and waits for the next scene. */
    public void option(int places) throws Exception {
        GameEngine shown = GameEngine.getInstance();
        if (!waitFor(shown::hasPanel, 15000))
            throw new AssertionError("no options shown");
        for (int i = 0; i < places; i++)
            key(RIGHT);
        key(FIRE);
        waitFor(() -> GameEngine.getInstance() != shown, 3000);
    }

    /** Waits until the portal client's request has ended (a key that sends a request meanwhile is dropped). */
    public static void idle() throws Exception {
        if (!waitFor(() -> !PortalClient.getInstance().isThreadRunning(), 15000))
            throw new AssertionError("the request does not end");
    }

    /** A key pressed and released at once, between two ticks of the canvas. */
    public static void tap(int keyCode) {
        DisplayAccess d = MIDletBridge.getMIDletAccess(VGirlMIDlet.getInstance()).getDisplayAccess();
        d.keyPressed(keyCode);
        d.keyReleased(keyCode);
    }

    /** From the splash through the main menu's Arcade list (mode 780) to its row: the request that row sends. */
    public String arcade(int row) throws Exception {
        toMainMenu();
        choose(9);
        waitMode(780);
        idle();
        int from = requestCount();
        for (int i = 0; i < row; i++)
            tap(DOWN);
        key(FIRE);
        return waitRequest(from, "type=");
    }

    /** Chooses the row of the menu shown (0 = the first), as a user does with DOWN and FIRE. */
    public void choose(int row) throws Exception {
        // a request still finishing drops the next one: wait, as a user waits for the screen
        idle();
        for (int i = 0; i < row; i++)
            key(DOWN);
        key(FIRE);
    }

    /** Whether the MIDlet has ended (the emulator holds no context for it). */
    public boolean ended() {
        return MIDletBridge.getMIDletContext(VGirlMIDlet.getInstance()) == null
                || MIDletBridge.getCurrentMIDlet() != VGirlMIDlet.getInstance();
    }

    /** The texts the canvas draws now, as a user reads them off the screen, joined by '|'. */
    public String screenText() {
        StringBuilder seen = new StringBuilder();
        canvas().paint(new TextReader(seen));
        return seen.toString();
    }

    /** The images the canvas draws now with their top left corner at (x, y). */
    public java.util.List<javax.microedition.lcdui.Image> imagesAt(int x, int y) {
        TextReader reader = new TextReader(new StringBuilder());
        reader.x = x;
        reader.y = y;
        canvas().paint(reader);
        return reader.images;
    }

    /** Waits until the screen shows the text, and fails with what it shows otherwise. */
    public void waitText(String text) throws Exception {
        // a line wrapped on the screen is read as one
        if (!waitFor(() -> screenText().replaceAll(" *\\| *", " ").contains(text.replace('|', ' ')), 15000))
            throw new AssertionError("screen shows " + screenText() + ", not " + text);
    }

    public int requestCount() {
        return server.requests().size();
    }

    /** A Graphics that draws nothing and notes every text drawn on it; tests extend it to note more. */
    static class TextReader extends Graphics {
        private final StringBuilder seen;
        private Font font = Font.getDefaultFont();
        final java.util.List<javax.microedition.lcdui.Image> images = new java.util.ArrayList<>();
        int x = -1, y = -1;
        private int color, clipX, clipY, clipW = 176, clipH = 208, dx, dy, stroke;

        TextReader() { this(new StringBuilder()); }
        TextReader(StringBuilder seen) { this.seen = seen; }
        public void drawString(String s, int x, int y, int a) { seen.append(s).append('|'); }
        public void drawSubstring(String s, int o, int n, int x, int y, int a) { drawString(s.substring(o, o + n), x, y, a); }
        public void drawChars(char[] c, int o, int n, int x, int y, int a) { drawString(new String(c, o, n), x, y, a); }
        public void drawChar(char c, int x, int y, int a) { drawString(String.valueOf(c), x, y, a); }
        public void setFont(Font f) { font = f == null ? Font.getDefaultFont() : f; }
        public Font getFont() { return font; }
        public void setColor(int c) { color = c & 0xffffff; }
        public void setColor(int r, int g, int b) { setColor(r << 16 | g << 8 | b); }
        public int getColor() { return color; }
        public int getRedComponent() { return color >> 16; }
        public int getGreenComponent() { return color >> 8 & 0xff; }
        public int getBlueComponent() { return color & 0xff; }
        public void setGrayScale(int v) { setColor(v, v, v); }
        public int getGrayScale() { return color & 0xff; }
        public int getDisplayColor(int c) { return c; }
        public void setStrokeStyle(int s) { stroke = s; }
        public int getStrokeStyle() { return stroke; }
        public void setClip(int x, int y, int w, int h) { clipX = x; clipY = y; clipW = w; clipH = h; }
        public void clipRect(int x, int y, int w, int h) { setClip(x, y, w, h); }
        public int getClipX() { return clipX; }
        public int getClipY() { return clipY; }
        public int getClipWidth() { return clipW; }
        public int getClipHeight() { return clipH; }
        public void translate(int x, int y) { dx += x; dy += y; }
        public int getTranslateX() { return dx; }
        public int getTranslateY() { return dy; }
        public void drawArc(int x, int y, int w, int h, int s, int a) { }
        public void fillArc(int x, int y, int w, int h, int s, int a) { }
        public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int a) {
            if (x + dx == this.x && y + dy == this.y)
                images.add(i);
        }
        public void drawRegion(javax.microedition.lcdui.Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { }
        public void drawRGB(int[] rgb, int o, int sl, int x, int y, int w, int h, boolean alpha) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { }
        public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) { }
    }
}
