package game;

import static game.ActionPlay.*;
import static game.PortalRig.*;
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The action games that were there before (3, 4, 8, 9, 10, 14, 15, 16), each from the Arcade list
 * through the stand-in's 10101 and the canvas: the help page, input that wins or loses a level, and
 * what the game reports (ActionPlay). The stand-in's levels per type are in PortalServer.actionLevel.
 */
public class ActionGameTest {

    /**
     * Escape girl: guards (-50 energy each) stand in the start lane, and UP twice reaches the top
     * lane: the track's end is reached with full energy. Level 1 puts the guards in the start lane
     * at once: staying there, the energy runs out; leaving reports one level cleared.
     */
    @Test
    public void escapeGirlGetsPastTheGuardsInAnotherLane() throws Exception {
        ActionPlay p = open(3, "UP/DOWN: change lane");
        p.rig.hold(UP, 1000);
        p.waitPhase(WON);
        assertEquals(48, p.energyBar());
        p.rig.waitText("You escaped! Arcade points do not count.");
        p.next();
        p.waitPhase(LOST);
        assertEquals(0, p.energyBar());
        assertEquals(10, p.quit());
    }

    /** Fly plane: a cloud straight ahead crashes the plane; steered left of it, it flies through (reward 30). */
    @Test
    public void flyPlaneFliesThroughPastTheCloud() throws Exception {
        ActionPlay p = open(4, "Arrow keys: steer");
        p.rig.hold(LEFT, 1000);
        p.waitPhase(WON);
        assertEquals(48, p.energyBar());
        p.rig.waitText("You flew through! (+30)");
    }

    /**
     * Catch Elle: with UP held the player catches up with Elle again and again; each touch (after a
     * 7-tick pause) makes her throw (10 points), and the touch after her seventh throw wins; the page
     * shows the seconds it took.
     */
    @Test
    public void catchElleIsWonByTheTouchAfterHerSeventhThrow() throws Exception {
        ActionPlay p = open(8, "UP: speed up");
        p.rig.press(UP);
        p.waitPhase(WON);
        p.rig.release(UP);
        assertEquals(70, p.game.getScore());
        p.rig.waitText("You caught Elle! Arcade points do not count.");
        Matcher seconds = Pattern.compile("count\\.\\|(\\d+)\\|Next").matcher(p.rig.screenText());
        assertTrue(p.rig.screenText(), seconds.find());
        assertTrue(seconds.group(1), Integer.parseInt(seconds.group(1)) > 3 && Integer.parseInt(seconds.group(1)) < 40);
    }

    /**
     * Drive fire engine: FIRE held hoses the burning house ahead of the engine until it is out; its
     * water (20) reaches the level's target, the level is won and its page shows the reward, 10.
     */
    @Test
    public void fireEngineWinsByPuttingOutTheHouseAhead() throws Exception {
        ActionPlay p = open(9, "FIRE: water");
        p.rig.press(FIRE);
        p.waitPhase(WON);
        p.rig.release(FIRE);
        assertEquals(20, p.game.getScore());
        p.rig.waitText("All fires are out! (+10)");
    }

    /**
     * Rex swim: FIRE held keeps Rex up at the coins (4 of them before the track's end, the target is
     * 3); without it he sinks below them and ends level 1 short of its target.
     */
    @Test
    public void rexSwimCollectsTheCoinsNearTheSurface() throws Exception {
        ActionPlay p = open(10, "FIRE: swim up, let go to sink");
        p.rig.press(FIRE);
        p.waitPhase(WON);
        p.rig.release(FIRE);
        assertEquals(4, p.game.getScore());
        p.rig.waitText("Rex swam across! Arcade points do not count.");
        p.next();
        p.waitPhase(LOST);
        assertEquals(0, p.game.getScore());
        assertEquals(10, p.quit());
    }

    /**
     * Rex swim 2: without a dive Rex reaches the ladies at his depth, the miss limit; a Retry plays
     * the level from its start, Rex in view. A dive when the first two ladies wait under the player
     * (one at Rex's depth, one below) takes both along; they are delivered when the player surfaces,
     * 2 hits (the target) and 10 points each. In level 1 two ladies wait just ahead of Rex: without
     * a dive he reaches both.
     */
    @Test
    public void rexSwim2DeliversTheLadiesBeforeRexReachesThem() throws Exception {
        ActionPlay p = open(14, "center: go up and release the key to go down");
        p.waitPhase(LOST_PAGE);
        p.rig.key(SOFT_RIGHT);
        p.waitPhase(PLAY);
        int[] rex = p.sprite(24, 72);   // Rex's frames are cut from a 24x72 strip
        assertTrue("Rex in view", rex != null && rex[4] >= 0);
        // the player's frames are cut from a 120x24 strip, the ladies' from a 24x120 one
        assertTrue(waitFor(() -> {
            int[] lady = p.sprite(24, 120), player = p.sprite(120, 24);
            return lady != null && player != null && lady[4] - player[4] <= 16;
        }, 15000));
        tap(FIRE);
        p.waitPhase(WON);
        assertEquals(20, p.game.getScore());
        p.rig.waitText("Nice job!");
        p.next();
        p.waitPhase(LOST);
        assertEquals(10, p.quit());
    }

    /** Rex jog: the hurdles (-50 energy each) stand in the bottom lane; DOWN runs Rex into them. */
    @Test
    public void rexJogRunsOutOfBreathInTheHurdleLane() throws Exception {
        ActionPlay p = open(15, "UP/DOWN: change lane");
        p.rig.hold(DOWN, 1000);
        p.waitPhase(LOST);
        assertEquals(0, p.energyBar());
        p.rig.waitText("Rex is out of breath. Try again!");
        assertEquals(0, p.quit());
    }

    /** Escape girl 2: the guards stand in the top lane; UP runs her into them, and she is caught. */
    @Test
    public void escapeGirl2IsCaughtInTheGuardsLane() throws Exception {
        ActionPlay p = open(16, "UP/DOWN: change lane");
        p.rig.hold(UP, 1000);
        p.waitPhase(LOST);
        assertEquals(0, p.energyBar());
        p.rig.waitText("You were caught. Try again!");
        assertEquals(0, p.quit());
    }
}
