package game;

import static game.ActionPlay.*;
import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The action games written on ArcadeScene / WalkerScene / LevelBase (1, 2, 5, 6, 7, 11, 12, 13),
 * each from the Arcade list through the stand-in's 10101 and the canvas: the help page, input that
 * wins or loses a level, and what the game reports (ActionPlay). The stand-in's levels per type are
 * in PortalServer.actionLevel.
 */
public class NewActionGameTest {

    /**
     * Healthy food: healthy food falls on the left, junk on the right. The player at the right wall
     * catches junk: a miss (level 0's limit is 1) and 20 energy; lost, no level cleared.
     */
    @Test
    public void healthyFoodIsLostByCatchingJunk() throws Exception {
        ActionPlay p = open(1, "LEFT/RIGHT: move");
        p.rig.press(RIGHT);
        p.waitPhase(LOST);
        p.rig.release(RIGHT);
        assertEquals(0, p.game.getScore());
        assertEquals(80 * 48 / 100, p.energyBar());
        p.rig.waitText("Too much junk food. Try again!");
        assertEquals(0, p.quit());
    }

    /**
     * Help in cafe: the waiter takes the dish at the left wall and carries it to the customer of its
     * type coming in from the right: served, its points (10). In level 1 a spill (-100) slides along
     * the waiter's table at once: standing there loses.
     */
    @Test
    public void helpInCafeServesTheDishToItsCustomer() throws Exception {
        ActionPlay p = open(2, "UP/DOWN: change table");
        p.rig.hold(LEFT, 1500);
        assertEquals(0, p.game.getScore());
        p.rig.press(RIGHT);
        p.waitPhase(WON);
        p.rig.release(RIGHT);
        assertEquals(10, p.game.getScore());
        p.rig.waitText("All customers served! Arcade points do not count.");
        p.next();
        p.waitPhase(LOST);
        assertEquals(0, p.energyBar());
        assertEquals(10, p.quit());
    }

    /** Help in cafe: UP and RIGHT held together move the waiter up and right at once. */
    @Test
    public void helpInCafeMovesOnBothHeldKeys() throws Exception {
        ActionPlay p = open(2, "UP/DOWN: change table");
        int[] start = p.sprite(48, 24);
        p.rig.press(UP);
        p.rig.press(RIGHT);
        assertTrue(waitFor(() -> p.sprite(48, 24)[4] > start[4] && p.sprite(48, 24)[5] < start[5], 3000));
        p.rig.release(RIGHT);
        p.rig.release(UP);
    }

    /**
     * Land plane: throttled down (DOWN: speed 8, the level's landing limit) and steered to the left
     * edge, over the runway, the plane touches down on it at the course's end; the runway is drawn
     * under it. In level 1, without input, it comes in at 12 beside the runway: a crash.
     */
    @Test
    public void landPlaneTouchesDownOnTheRunway() throws Exception {
        ActionPlay p = open(5, "UP/DOWN: throttle");
        p.rig.press(DOWN);
        p.rig.hold(LEFT, 2500);
        p.waitPhase(WON);
        p.rig.release(DOWN);
        int[] plane = p.sprite(24, 24), runway = p.sprite(60, 80);
        assertNotNull(plane);
        assertNotNull(runway);
        String drawn = "plane at " + plane[4] + "," + plane[5] + ", runway at " + runway[4] + "," + runway[5];
        assertTrue(drawn, runway[4] <= plane[4] && plane[4] + 24 <= runway[4] + 60);
        assertTrue(drawn, runway[5] <= plane[5] && plane[5] + 24 <= runway[5] + 80);
        p.rig.waitText("A smooth landing! Arcade points do not count.");
        p.next();
        p.waitPhase(LOST);
        assertEquals(10, p.quit());
    }

    /**
     * Find house: FIRE at each house passed: the first is not the one shown (a miss, it goes), the
     * second is: found. In level 1 the first two houses are wrong: two misses, the limit.
     */
    @Test
    public void findHouseKnocksUntilTheHouseShown() throws Exception {
        ActionPlay p = open(6, "FIRE: knock on the door");
        p.tapUntil(FIRE, WON);
        p.rig.waitText("You found the house! Arcade points do not count.");
        p.next();
        p.tapUntil(FIRE, LOST);
        assertEquals(10, p.quit());
    }

    /**
     * No sweet: sweets (-20) lie in the start lane, fruit (+10) in the lane above: UP once, and the
     * runner reaches the track's end with the 4 fruit. In level 1, staying in the start lane, two
     * sweets reach the miss limit.
     */
    @Test
    public void noSweetRunsInTheFruitLane() throws Exception {
        ActionPlay p = open(7, "UP/DOWN: change lane");
        p.rig.hold(UP, 1000);
        p.waitPhase(WON);
        assertEquals(40, p.game.getScore());
        assertEquals(48, p.energyBar());
        p.rig.waitText("You made it! Arcade points do not count.");
        p.next();
        p.waitPhase(LOST);
        assertEquals(60 * 48 / 100, p.energyBar());
        assertEquals(10, p.quit());
    }

    /**
     * Rex photo: a photo of Rex in the viewfinder's middle is a hit and costs a frame of film (the
     * score shows the film, 4); the viewfinder moved to the left edge takes the second Rex there: 2
     * hits, won. In level 1 no Rex is in view yet: two photos are two misses, the limit.
     */
    @Test
    public void rexPhotoTakesRexInTheViewfinder() throws Exception {
        ActionPlay p = open(11, "FIRE: take a photo");
        assertEquals(4, p.game.getScore());
        Thread.sleep(300);   // Rex comes into view in the first frame of play
        p.rig.key(FIRE);
        p.waitScore(3);
        assertEquals(PLAY, p.game.getPhase());
        p.rig.hold(LEFT, 1500);
        p.rig.key(FIRE);
        p.waitPhase(WON);
        assertEquals(2, p.game.getScore());
        p.rig.waitText("Great photos of Rex! Arcade points do not count.");
        p.next();
        p.rig.keys(FIRE, FIRE);
        p.waitPhase(LOST);
        assertEquals(1, p.game.getScore());
        assertEquals(10, p.quit());
    }

    /**
     * Baxter fish: FIRE drops the hook on the fish swimming under the rod; it is reeled into the
     * boat (10 points); a second one wins. In level 1 a boot lies under the rod: hooking it is a miss,
     * the limit.
     */
    @Test
    public void baxterFishLandsTheFishUnderTheRod() throws Exception {
        ActionPlay p = open(12, "FIRE: drop the hook");
        p.rig.key(FIRE);
        p.waitScore(10);
        p.rig.key(FIRE);
        p.waitPhase(WON);
        assertEquals(20, p.game.getScore());
        p.rig.waitText("Baxter caught enough fish! Arcade points do not count.");
        p.next();
        p.rig.key(FIRE);
        p.waitPhase(LOST);
        assertEquals(0, p.game.getScore());
        assertEquals(10, p.quit());
    }

    /**
     * Smack the butt: butts pop up one a second (FIRE's hole, then LEFT's, then RIGHT's) and stay up
     * 3 seconds; each key while its butt is up smacks it (10 points); 3 is the target. In level 1 DOWN
     * three times at once hits an empty hole three times: the miss limit.
     */
    @Test
    public void smackTheButtSmacksEachButtInItsHole() throws Exception {
        ActionPlay p = open(13, "LEFT, UP, RIGHT, DOWN, FIRE: the five holes");
        int[] keys = {FIRE, LEFT, RIGHT};
        for (int i = 0; i < keys.length; i++) {
            Thread.sleep(1000);
            tap(keys[i]);
            p.waitScore(10 * (i + 1));
        }
        p.waitPhase(WON);
        p.rig.waitText("Smack! Arcade points do not count.");
        p.next();
        p.rig.keys(DOWN, DOWN, DOWN);   // a key is read once a frame
        p.waitPhase(LOST);
        assertEquals(0, p.game.getScore());
        assertEquals(10, p.quit());
    }
}
