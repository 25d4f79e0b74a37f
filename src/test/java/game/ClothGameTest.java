package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/**
 * Cloth games (Arcade → 10400 → 10401 → mode 760): the parts picked on the board are sent with 10402
 * on the right soft key.
 */
public class ClothGameTest {
    static final int REX_DRESSING_ROW = 18;   // rows 16, 17, 18: types 3, 2, 1

    private PortalRig rig;

    @Test
    public void rexDressingSendsTheFrameOfEachOfItsThreeSlots() throws Exception {
        open(1);
        // slot 1: frame 1; slot 2: frame 2; slot 3: frame 0 - 1, which wraps to the last of its 4
        rig.keys(RIGHT, DOWN, RIGHT, RIGHT, DOWN, LEFT);
        int from = rig.requestCount();
        rig.key(SOFT_RIGHT);
        assertTrue(rig.waitRequest(from, "type=10402").startsWith("type=10402&eventId=1&totalPart=3&part1=1&part2=2&part3=3&"));
        rig.waitText("Rex dressing: your parts are 1, 2, 3.");
    }

    @Test
    public void dressingRoomSendsFourPartsWithTheSecondTwice() throws Exception {
        open(2);
        // UP from the first slot wraps to the third: frame 1; then the second: frame 0 - 1 wraps to 2 of its 3
        rig.keys(UP, RIGHT, UP, LEFT);
        int from = rig.requestCount();
        rig.key(SOFT_RIGHT);
        assertTrue(rig.waitRequest(from, "type=10402").startsWith("type=10402&eventId=2&totalPart=4&part1=0&part2=2&part3=2&part4=1&"));
        rig.waitText("Dressing room: your parts are 0, 2, 2, 1.");
    }

    /**
     * Card game: the right soft key draws cards, again flips them; the lower card's board loses its
     * current card (frame 100) 3 s later. The left board (3 cards) loses one, the right board (its
     * cards 2..4) all three, which ends the game: the left board's frames are sent.
     */
    @Test
    public void cardGameSendsTheLeftBoardsCardsLostOrKept() throws Exception {
        Random random = VGirlCanvas.random;
        Cards cards = new Cards();
        VGirlCanvas.random = cards;
        try {
            open(3);
            int top = VGirlCanvas.softKeyBox[1];
            // {card 0, card 1, x, y of the card lost}: a card is rank * 4 + suit, an A beats all; the right
            // board loses its 2nd card, the left board its 1st, the right board its 3rd and 4th
            int[][] flips = {{0, 8, 96, 29}, {12, 1, 36, 1}, {2, 16, 97, 55}, {3, 20, 105, 97}};
            String[] shown = {"A|3|", "4|A|", "A|5|", "A|6|"};
            for (int f = 0; f < flips.length; f++) {
                cards.pair = flips[f];
                rig.key(SOFT_RIGHT);
                String s = shown[f];
                assertTrue(rig.screenText(), waitFor(() -> rig.screenText().contains(s), 5000));
                rig.key(SOFT_RIGHT);
                // the lost card is drawn 100 frames (of 36 px) left of its place
                int x = 3 + flips[f][2] - 3600, y = top + flips[f][3];
                assertTrue("flip " + f, waitFor(() -> drawnAt(x, y), 6000));
            }
            int from = rig.requestCount();
            rig.key(SOFT_RIGHT);
            assertTrue(rig.waitRequest(from, "type=10402").startsWith("type=10402&eventId=3&totalPart=3&part1=100&part2=0&part3=0&"));
            rig.waitText("Card game: your parts are 100, 0, 0.");
        } finally {
            VGirlCanvas.random = random;
        }
    }

    /**
     * Whether the board draws an image at x, y. A selected card blinks: it is drawn on 2 of every 4
     * paints (and the game counts its ticks with the paints), so this paints 4 times.
     */
    private boolean drawnAt(int x, int y) {
        for (int i = 0; i < 4; i++)
            if (!rig.imagesAt(x, y).isEmpty())
                return true;
        return false;
    }

    /** The cards the game draws: the pair set, again and again. */
    private static final class Cards extends Random {
        volatile int[] pair = {0, 4};
        private boolean first;

        public int nextInt() {
            first = !first;
            return pair[first ? 0 : 1];
        }
    }

    /** From the main menu through the Arcade list to the cloth game's board (mode 760), loaded. */
    private void open(int type) throws Exception {
        rig = PortalRig.start();
        assertTrue(rig.arcade(REX_DRESSING_ROW + 1 - type).startsWith("type=10400&eventId=" + type + "&"));
        rig.waitMode(760);
        idle();
    }
}
