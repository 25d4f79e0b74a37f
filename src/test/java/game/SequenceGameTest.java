package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import minigame.sequencegame.SequenceGame;
import minigame.sequencegame.SpriteAnimator;

/**
 * Sequence games 20..26 (Arcade → 10700 → 10701 → mode 753). The items of a round reach the badge on
 * the game's clock; the key of an item's kind within the window of its moment scores (20 within half
 * the window, else 10), a press that hits nothing costs; the round ends after its last item, won when
 * the score reached the threshold; a lost round can be retried or left, which reports the rounds cleared.
 *
 * The stand-in's round r: 6 + 2r items, item i at x 76, y 13, time 20 + 10i ticks, 24x24, kind and strip
 * (3i + r) % kinds (5 kinds in game 21, else 4). The test reads the game's timer off the screen: an item
 * is drawn at x + time * unit - timer, clipped to its cell of the strip.
 */
public class SequenceGameTest {
    static final int FIRST_SEQUENCE_ROW = 19;
    static final int PLAY = 109, WON = 113, LOST = 114, WON_PAGE = 111, LOST_PAGE = 112;
    static final String[] TITLES = {"Jacky sing", "Jacky drum", "Jacky dance", "Rex fire", "Kai office", "Kai mod",
            "Rex kiss"};

    private PortalRig rig;
    private SequenceGame game;
    private int unit, kinds, round, last;

    // ------------------------------------------------------------------ one test per game

    @Test
    public void jackySingScoresItsArrowKeys() throws Exception {
        playsARound(20, 6, LEFT, UP, 5, 0);
    }

    @Test
    public void jackyDrumAddsTheSnareOnFire() throws Exception {
        playsARound(21, 8, LEFT, FIRE, 5, 0);   // kind 4 (FIRE) is not kind 3 (DOWN)
    }

    @Test
    public void jackyDanceScoresItsArrowKeys() throws Exception {
        playsARound(22, 6, LEFT, RIGHT, 5, 0);
    }

    @Test
    public void rexFireCostsForAFireLeftBurning() throws Exception {
        playsARound(23, 5, LEFT, RIGHT, 5, 10);
    }

    @Test
    public void kaiOfficeTakesThePhoneOnUp() throws Exception {
        playsARound(24, 6, UP, DOWN, 5, 0);   // kind 0 is UP, kind 3 is RIGHT
    }

    @Test
    public void kaiModScoresItsArrowKeys() throws Exception {
        playsARound(25, 6, LEFT, LEFT, 5, 0);
    }

    @Test
    public void rexKissTakesOnlyFire() throws Exception {
        playsARound(26, 6, FIRE, DOWN, 10, 0);   // a direction is a kiss into the air
    }

    /**
     * The first round of a game: item 0 (kind 0) hit on its moment gives 20; at item 1's moment (kind 3) a key of
     * no kind there costs the penalty and item 1 is left (missPenalty when it passes, and for the items
     * after it); the round ends lost, and leaving it reports 0 rounds cleared.
     */
    private void playsARound(int type, int unit, int kind0Key, int notKind3Key, int penalty, int missPenalty)
            throws Exception {
        open(type, unit);
        assertEquals(20, pressAt(time(0) * unit, kind0Key));
        assertEquals(-penalty, pressAt(time(1) * unit, notKind3Key));
        waitPhase(LOST);
        assertEquals(Math.max(0, 20 - penalty - 5 * missPenalty), game.getScore());
        waitPhase(LOST_PAGE);
        int from = rig.requestCount();
        rig.key(SOFT_LEFT);
        assertTrue(rig.waitRequest(from, "type=10700").startsWith("type=10700&eventId=" + type + "&score=0&"));
        rig.waitText(TITLES[type - 20] + ": you scored 0 points.");
    }

    // ------------------------------------------------------------------ the rules (game 20: unit 6, window 12)

    /** The first round of Jacky sing, items: LEFT, DOWN, UP, RIGHT, LEFT, DOWN; threshold 6 x 10 x 50% = 30. */
    @Test
    public void theWindowDecidesHitPerfectOrMissAndAShortRoundIsLost() throws Exception {
        open(20, 6);
        assertEquals(10, pressAt(time(0) * 6 - 12, LEFT));    // 2 ticks early: the window's edge, not perfect
        assertEquals(20, pressAt(time(1) * 6 + 6, DOWN));     // 1 tick late: within half the window
        assertEquals(-5, pressAt(time(2) * 6 + 18, UP));      // 3 ticks late: item 2 is gone, the press hits nothing
        assertEquals(-5, pressAt(time(3) * 6 - 18, RIGHT));   // 3 ticks early: too soon ...
        assertEquals(10, pressAt(time(3) * 6 + 12, RIGHT));   // ... item 3 still waits: hit 2 ticks late
        assertEquals(-5, pressAt(time(4) * 6, RIGHT));        // the key of another kind
        assertEquals(25, game.getScore());
        waitPhase(LOST);                                      // 25 < 30
    }

    /**
     * Jacky sing: the first round won at exactly its threshold (30); the second (threshold 30 + 8 x 10 x
     * 60% = 78) lost; the retry costs 20 of the balance (30), sends nothing, and replays the second round
     * with its items waiting again; leaving after the second loss reports 10 (one round cleared).
     */
    @Test
    public void aRoundIsWonAtItsThresholdAndARetryCostsTwenty() throws Exception {
        open(20, 6);
        assertEquals(20, pressAt(time(0) * 6, LEFT));
        assertEquals(10, pressAt(time(1) * 6 - 12, DOWN));
        waitPhase(WON);
        assertEquals(30, game.getScore());
        waitPhase(WON_PAGE);
        rig.key(FIRE);
        round = 1;
        play();
        waitPhase(LOST);
        assertEquals(30, game.getScore());
        waitPhase(LOST_PAGE);
        int from = rig.requestCount();
        rig.key(SOFT_RIGHT);
        assertEquals(10, game.getScore());
        play();
        assertEquals(from, rig.requestCount());
        assertEquals(20, pressAt(time(0) * 6, RIGHT));   // the second round's item 0 is of kind 1
        waitPhase(LOST);
        waitPhase(LOST_PAGE);
        rig.key(SOFT_LEFT);
        assertTrue(rig.waitRequest(from, "type=10700").startsWith("type=10700&eventId=20&score=10&"));
        rig.waitText("Jacky sing: you scored 10 points.");
    }

    /** An animation 9 ticks long over 4 frames (not a multiple) runs through them and ends on the last. */
    @Test
    public void anAnimationOfAnyLengthEndsOnItsLastFrame() throws Exception {
        PortalRig.start().toMainMenu();   // the emulator for the images; a MIDlet left at its splash made the next test's start enter the wrong building
        Image strip = Image.createImage(96, 24);
        SpriteAnimator animator = new SpriteAnimator(strip, 4, 1, 3);
        animator.setLeftImage(strip, 4, 1);
        assertTrue(animator.start(new int[] {0, 1, 2, 3}, 9, 0, 0, 0, 0));
        for (int t = 0; t < 9; t++)
            animator.tick(t);
        assertEquals(3, animator.getLeftSprite().getFrame());
    }

    // ------------------------------------------------------------------ helpers

    static int time(int item) {
        return 20 + 10 * item;
    }

    int kind(int item) {
        return (3 * item + round) % kinds;
    }

    /** From the main menu through the Arcade list to the game's help page (103), then into play. */
    private void open(int type, int unit) throws Exception {
        this.unit = unit;
        kinds = type == 21 ? 5 : 4;
        round = 0;
        rig = PortalRig.start();
        assertTrue(rig.arcade(FIRST_SEQUENCE_ROW + type - 20).startsWith("type=10700&eventId=" + type + "&"));
        rig.waitMode(753);
        // the help page (103) shows while 10701 loads, and again when it is loaded
        idle();
        game = (SequenceGame) rig.canvas().gameScreen;
        assertEquals(103, game.getPhase());
        rig.key(FIRE);
        play();
    }

    /** Waits for play (109) of the round, whose timer starts at 0. */
    private void play() throws Exception {
        waitPhase(PLAY);
        last = 0;
    }

    private void waitPhase(int phase) throws Exception {
        if (!waitFor(() -> game.getPhase() == phase, 20000))
            fail("phase " + game.getPhase() + ", expected " + phase);
    }

    /**
     * Presses the key in the tick whose timer is at, and returns what the press did to the score. The
     * timer moves every 100 ms or so; the press is made just after the move, and checked to have been
     * handled before the next.
     */
    private int pressAt(int at, int key) throws Exception {
        assertEquals("the tick of the press was not seen", at, awaitTimer(at));
        int before = game.getScore();
        tap(key);
        assertTrue("the press at " + at + " changed nothing", waitFor(() -> game.getScore() != before, 2000));
        assertEquals("the press was handled a tick late", at, timer());
        return game.getScore() - before;
    }

    private int awaitTimer(int at) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && game.getPhase() == PLAY) {
            int t = timer();
            if (t >= at)
                return t;
            Thread.sleep(2);
        }
        throw new AssertionError("timer " + last + " in phase " + game.getPhase() + ", expected " + at);
    }

    /**
     * The game's timer, read off the first item drawn: an item of the round stands at 76 + time * unit -
     * timer, and its cell of the strip (kind % 4) is drawn there. Items of one cell are 20 ticks apart or
     * more, so of the items the drawing may be, the one that gives the nearest timer not before the last
     * reading is it. With no item drawn, the last reading.
     */
    private int timer() {
        ItemReader g = new ItemReader();
        game.paint(g);
        for (int[] drawn : g.items) {
            int best = -1;
            for (int i = 0; i < 6 + 2 * round; i++) {
                int t = 76 + time(i) * unit - drawn[0];
                if (kind(i) % 4 == drawn[1] && t >= last && (best < 0 || t < best))
                    best = t;
            }
            if (best >= 0)
                return last = best;
        }
        return last;
    }

    /** A Graphics that draws nothing and notes each item drawn: {x, cell} of a 24x24 cell at y 1. */
    private static final class ItemReader extends PortalRig.TextReader {
        final List<int[]> items = new ArrayList<>();

        public void drawImage(Image i, int x, int y, int a) {
            if (i != null && getClipWidth() == 24 && getClipHeight() == 24 && getClipY() == 1 && y == 1)
                items.add(new int[] {getClipX(), (getClipX() - x) / 24});
        }
    }
}
