/*
 * Each test starts from a fresh MIDlet paused over the main menu. Rows are reached with DOWN from
 * Continue: Help is 1, Sound 2, About 3 and Logout 4.
 */
package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The pause menu (left soft key): Continue, Help, Sound on/off kept in RMS, About, Logout. */
public class PauseMenuTest {
    private PortalRig rig;

    @Before
    public void startAtTheMainMenu() throws Exception {
        rig = PortalRig.start();
        rig.toMainMenu();
        rig.key(SOFT_LEFT);
        assertTrue(rig.canvas().isPaused());
    }

    @Test
    public void soundOffIsShownAndKeptAfterARestart() throws Exception {
        assertTrue(rig.canvas().isSoundOn());
        rig.waitText("Sound on");
        // The Sound row flips the setting, and its label changes with it.
        rig.keys(DOWN, DOWN, FIRE);
        assertFalse(rig.canvas().isSoundOn());
        rig.waitText("Sound off");
        // Restarting shows the setting is kept in RMS, not only in memory.
        rig.restart();
        assertFalse(rig.canvas().isSoundOn());
        rig.toMainMenu();
        rig.key(SOFT_LEFT);
        rig.waitText("Sound off");
        rig.keys(DOWN, DOWN, FIRE);
        assertTrue(rig.canvas().isSoundOn());
    }

    @Test
    public void continueReturnsToTheMenuUnderIt() throws Exception {
        rig.key(FIRE);
        assertFalse(rig.canvas().isPaused());
        rig.waitMode(737);
        rig.waitText("Story");
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Exception {
        rig.keys(DOWN, FIRE);
        rig.waitText("Getting started|Menus|");
        // The soft key goes back to the menu with Help still selected, so two DOWNs reach About.
        rig.key(SOFT_RIGHT);
        rig.keys(DOWN, DOWN, FIRE);
        rig.waitText("VGirl, version 1.0.14.");
    }

    @Test
    public void logoutInsideAStageSendsItsCode() throws Exception {
        int from = rig.requestCount();
        rig.keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        // Only the first 19 characters are compared, so any later parameters do not matter.
        assertEquals("type=7400&eventId=0", rig.waitRequest(from, "type=7400").substring(0, 19));
    }
}
