package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** What the portal tells the user: messages (110, 7401), exit (7401), the countdown (8401), the wait screen (9201), relaunch (9101). */
public class ServerMessageTest {
    /** Rows of the stand-in's main menu. */
    static final int COUNTDOWN = 10, MESSAGE = 11, WAIT = 13, LOG_OUT = 14, EXIT = 15, RELAUNCH = 16;
    private PortalRig rig;

    /**
     * Each test starts a fresh MIDlet at the main menu, so no test depends on another's screen.
     */
    @Before
    public void startAtTheMainMenu() throws Exception {
        rig = PortalRig.start();
        rig.toMainMenu();
    }

    @Test
    public void aMessageShowsUntilItsQuitKeyEndsTheMidlet() throws Exception {
        rig.choose(MESSAGE);
        rig.waitMode(800);
        rig.waitText("closes for maintenance");
        rig.key(FIRE);
        // FIRE alone must not end the MIDlet; only SOFT_RIGHT, pressed next, does.
        assertFalse(rig.ended());
        rig.key(SOFT_RIGHT);
        assertTrue(waitFor(rig::ended, 5000));
    }

    @Test
    public void logOutShowsItsMessageAndExitEndsTheMidlet() throws Exception {
        rig.choose(LOG_OUT);
        rig.waitMode(800);
        rig.waitText("logged out");
        // Log-out leaves its message screen up, so the MIDlet is restarted to reach the menu again
        // for Exit.
        rig.restart();
        rig.toMainMenu();
        rig.choose(EXIT);
        assertTrue(waitFor(rig::ended, 10000));
    }

    @Test
    public void theCountdownRunsInTheHeader() throws Exception {
        rig.choose(COUNTDOWN);
        assertTrue(waitFor(() -> rig.canvas().countdownOn && rig.canvas().countdownSeconds == 90, 10000));
        rig.waitMode(737);
    }

    @Test
    public void aRelaunchSendsTheLaunchAgain() throws Exception {
        int from = rig.requestCount();
        rig.choose(RELAUNCH);
        assertTrue(rig.waitRequest(from, "type=6000").startsWith("type=6000&stream=Y"));
        rig.waitMode(508);
    }

    @Test
    public void theWaitScreenTakesNoKeys() throws Exception {
        rig.choose(WAIT);
        rig.waitMode(302);
        rig.keys(FIRE, SOFT_RIGHT);
        assertEquals(302, rig.canvas().getMode());
    }
}
