package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Composite tabs (10301): points add up over the tabs, Next>> and <<Prev step, Finish sends the sum. */
public class TabsTest {
    static final int TABS = 7;

    /** Waits for the tab's options, chooses the one that many steps right of the first, waits for the next tab. */
    private static void option(PortalRig rig, int right) throws Exception {
        GameEngine shown = GameEngine.getInstance();
        assertTrue(waitFor(() -> shown.hasPanel(), 15000));
        for (int i = 0; i < right; i++)
            rig.key(RIGHT);
        rig.key(FIRE);
        waitFor(() -> GameEngine.getInstance() != shown, 3000);
    }

    @Test
    public void finishSendsThePointsOfAllTabs() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.choose(TABS);
        rig.waitText("Round 1 of 3");
        option(rig, 0);     // +10 points: the tab plays again
        option(rig, 1);     // Next>>
        rig.waitText("Round 2 of 3");
        option(rig, 1);     // +20 points
        option(rig, 2);     // Next>>
        rig.waitText("Round 3 of 3");
        option(rig, 0);     // <<Prev
        rig.waitText("Round 2 of 3");
        option(rig, 2);     // Next>>
        int from = rig.requestCount();
        option(rig, 1);     // Finish +30
        assertTrue(rig.waitRequest(from, "type=10300").startsWith("type=10300&eventId=2&score=60"));
    }
}
