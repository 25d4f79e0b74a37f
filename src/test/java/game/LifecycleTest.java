/*
 * Drives the MIDlet through PortalRig and the emulator's bridge. It checks that hideNotify and
 * showNotify stop and resume the canvas and a running minigame's clock, and that a pause and start
 * sets the backlight once. It also checks that the portal's user id survives a restart through the
 * record store.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.DeviceControl;

/** The host's hide/show and pause/start, the backlight at each start, and the user id kept in RMS. */
public class LifecycleTest {
    @Test
    public void hidingStopsTheCanvasAndShowingResumesIt() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.canvas().hideNotify();
        assertTrue(rig.canvas().isStopped());
        rig.canvas().showNotify();
        assertFalse(rig.canvas().isStopped());
        // Counting calls across pauseApp and startApp shows the backlight is set exactly once per
        // cycle, at level 100.
        int lights = DeviceControl.lightCalls;
        MIDletBridge.getMIDletAccess(VGirlMIDlet.getInstance()).pauseApp();
        MIDletBridge.getMIDletAccess(VGirlMIDlet.getInstance()).startApp();
        assertEquals(lights + 1, DeviceControl.lightCalls);
        assertEquals(100, DeviceControl.lastLevel);
        // The pause menu still opening afterwards shows that key input works again after the
        // start.
        rig.key(PortalRig.SOFT_LEFT);
        assertTrue(rig.canvas().isPaused());
    }

    @Test
    public void hidingPausesARunningMinigameAndShowingResumesIt() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.arcade(2);          // Escape girl
        rig.waitMode(750);
        // Keys sent while a request runs are dropped, so the test waits for phase 103 and for the
        // client thread to end before pressing FIRE.
        assertTrue(PortalRig.waitFor(() -> rig.canvas().gameScreen.getPhase() == 103
                && !PortalClient.getInstance().isThreadRunning(), 15000));
        rig.key(PortalRig.FIRE);
        assertTrue(PortalRig.waitFor(() -> rig.canvas().gameScreen.getPhase() == 109, 15000));
        rig.canvas().hideNotify();
        assertFalse(rig.canvas().gameScreen.clock.isRunning());
        // If the elapsed time stays the same over 500 ms, the clock itself is frozen, not just
        // flagged.
        long elapsed = rig.canvas().gameScreen.clock.getElapsedMillis();
        Thread.sleep(500);
        assertEquals(elapsed, rig.canvas().gameScreen.clock.getElapsedMillis());
        rig.canvas().showNotify();
        assertTrue(rig.canvas().gameScreen.clock.isRunning());
        assertTrue(PortalRig.waitFor(() -> rig.canvas().gameScreen.clock.getElapsedMillis() > elapsed, 5000));
        // The phase is unchanged, so showing the canvas resumes the level rather than restarting
        // it.
        assertEquals(109, rig.canvas().gameScreen.getPhase());
    }

    @Test
    public void theUserIdFromThePortalIsStoredAndSentAgain() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        assertEquals("1001", rig.canvas().userId);
        rig.restart();
        rig.toMainMenu();       // the stand-in gives a client that sends no id a new one
        assertEquals("1001", rig.canvas().userId);
        // The id is read back as raw bytes from the "userId" record of "vboyRMS".
        assertEquals("1001", new String(new RmsStore("vboyRMS", 20, (byte) 0).load("userId")));
    }
}
