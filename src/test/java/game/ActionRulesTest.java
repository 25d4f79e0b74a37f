package game;

import static game.ActionPlay.*;
import static game.PortalRig.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import minigame.actiongame.CollisionUtils;
import minigame.actiongame.ScrollBackdrop;

/**
 * The rules the action games rest on (GameConfig's pages, StageBase.evaluateState and
 * respawnPlayer), played in Healthy food, whose stand-in levels are (hits to win / miss limit):
 * 0 (2/1) healthy food (+10) falling on the left, junk (-20 energy) on the right; 1 (1/1) a healthy
 * and a junk item falling side by side onto the player; 2 (2/2) a healthy item onto the player, then
 * such a pair whose junk takes all the energy (-100). Also the rectangle test and the tiled backdrop
 * the games draw with.
 */
public class ActionRulesTest {

    /**
     * A frame that reaches several limits is decided in evaluateState's order: no energy loses before
     * the hits win, and the hits win before the misses lose. FIRE on a won page plays the next level
     * with its own limits. A retry (right soft key on the lost page) sends nothing, costs StageBase.cost
     * (0 for the action games) off the balance, which is the score of the last level won, so the score
     * goes back to it; the energy is full again and the level starts over. FIRE on the last level's
     * won page reports 3 levels cleared.
     */
    @Test
    public void limitsReachedInOneFrameAreDecidedInOrderAndARetryReplaysTheLevel() throws Exception {
        ActionPlay p = open(1, "LEFT/RIGHT: move");
        p.rig.press(LEFT);   // under the healthy food, away from the junk
        p.waitPhase(WON);
        p.rig.release(LEFT);
        assertEquals(20, p.game.getScore());

        p.next();   // level 1: the pair reaches hits 1 and misses 1 in one frame
        p.waitPhase(WON);
        assertEquals(10, p.game.getScore());
        assertEquals(80 * 48 / 100, p.energyBar());

        p.next();   // level 2: the pair reaches hits 2 and no energy in one frame
        p.waitPhase(LOST);
        assertEquals(20, p.game.getScore());
        assertEquals(0, p.energyBar());
        p.waitPhase(LOST_PAGE);
        int from = p.rig.requestCount();
        p.rig.key(SOFT_RIGHT);
        assertEquals(10, p.game.getScore());   // the balance of level 1, less the cost 0
        p.waitPhase(PLAY);
        assertEquals(from, p.rig.requestCount());
        assertEquals(48, p.energyBar());

        p.waitScore(20);               // the healthy item again
        // from x 76, 8 a step, to 60 or 52: under the pair's healthy item (64..80) only, not its junk (84..100)
        DisplayAccess d = MIDletBridge.getMIDletAccess(VGirlMIDlet.getInstance()).getDisplayAccess();
        d.keyPressed(LEFT);
        assertTrue(waitFor(() -> p.sprite(48, 24)[4] <= 60, 5000));
        d.keyReleased(LEFT);
        p.waitPhase(WON);
        assertEquals(30, p.game.getScore());
        assertEquals(48, p.energyBar());
        p.waitPhase(WON_PAGE);
        p.rig.key(FIRE);
        assertTrue(p.rig.waitRequest(from, "type=10100").startsWith("type=10100&eventId=1&score=30&"));
        p.rig.waitText("Healthy food: you scored 30 points.");
    }

    /** Rectangles that overlap intersect, whatever their corners do; ones that only touch do not. */
    @Test
    public void overlappingRectanglesIntersect() {
        assertTrue(CollisionUtils.intersectsRect(0, 0, 10, 10, 0, 0, 10, 10));    // the same
        assertTrue(CollisionUtils.intersectsRect(0, 0, 30, 30, 10, 10, 5, 5));    // enclosing
        assertTrue(CollisionUtils.intersectsRect(10, 0, 5, 30, 0, 10, 30, 5));    // crossing
        assertFalse(CollisionUtils.intersectsRect(0, 0, 10, 10, 10, 0, 5, 5));
    }

    /** A tiled backdrop (type 1) scrolled left of its start still draws its tiles, from the left edge. */
    @Test
    public void aBackdropScrolledLeftOfItsStartDrawsItsTiles() throws Exception {
        PortalRig.start().toMainMenu();   // the emulator for the images; a MIDlet left at its splash made the next test's start enter the wrong building
        Image a = Image.createImage(64, 8), b = Image.createImage(64, 8);
        ScrollBackdrop backdrop = new ScrollBackdrop(new Image[][] {{a, b}}, 0, 0, 176, 208, null, 0, 0, (byte) 1, 0, 0, 0, 0);
        backdrop.moveX(-70);
        List<String> drawn = new ArrayList<>();
        backdrop.draw(new TextReader() {
            public void drawImage(Image i, int x, int y, int anchor) {
                drawn.add((i == a ? "a" : "b") + x);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("a-58") && drawn.contains("b6") && drawn.contains("a70"));
    }
}
