package game;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        if (m != null && MIDletBridge.getMIDletAccess(m) != null)
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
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

    public int requestCount() {
        return server.requests().size();
    }
}
