package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Composite tabs (10301): points add up over the tabs, Next>> and <<Prev step, Finish sends the sum. */
public class TabsTest {
    static final int TABS = 7;

    @Test
    public void finishSendsThePointsOfAllTabs() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.choose(TABS);
        rig.waitText("Round 1 of 3");
        rig.option(0);     // +10 points: the tab plays again
        rig.option(1);     // Next>>
        rig.waitText("Round 2 of 3");
        rig.option(1);     // +20 points
        rig.option(2);     // Next>>
        rig.waitText("Round 3 of 3");
        rig.option(0);     // <<Prev
        rig.waitText("Round 2 of 3");
        rig.option(2);     // Next>>
        int from = rig.requestCount();
        rig.option(1);     // Finish +30
        assertTrue(rig.waitRequest(from, "type=10300").startsWith("type=10300&eventId=2&score=60"));
    }
}
