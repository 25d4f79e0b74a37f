package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The portal's lists (7101, 7003, 7001 and 8501 with 8503): their rows lead on, and "Back" returns to the map. */
public class ServerMenuTest {
    static final int MOVIES = 1, CLIPS = 2;

    @Test
    public void listRowsLeadOnAndBackShowsTheMapUnderTheList() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.choose(MOVIES);
        rig.waitText("Trailer 3");
        rig.choose(1);
        rig.waitMode(717);
        rig.waitText("Trailer 1 of the movie list.");
        rig.option(2);         // Menu
        rig.waitMode(737);
        rig.choose(CLIPS);
        rig.waitMode(747);
        rig.waitText("Clip 3");
        // SOFT_RIGHT on the clip list acts as its Back, so the canvas returns to the map mode 727
        // under the list.
        rig.key(SOFT_RIGHT);
        rig.waitMode(727);
        rig.enterBuilding("Shop");
        rig.waitText("Hat : 30");
        // The request count is taken before the choice, so waitRequest only looks at requests sent
        // after it.
        int from = rig.requestCount();
        rig.choose(0);
        assertTrue(rig.waitRequest(from, "type=").startsWith("type=7002&eventId=1&"));
        rig.waitText("You bought item 1.");
        rig.option(2);         // Gallery
        rig.waitText("Park photo : 3");
        from = rig.requestCount();
        rig.choose(1);
        assertTrue(rig.waitRequest(from, "type=").startsWith("type=8502&eventId=2&"));
        rig.waitText("Photo 2 of the gallery.");
        rig.option(0);         // Back to list
        rig.waitMode(757);
        rig.key(SOFT_RIGHT);
        rig.waitMode(727);
        rig.enterBuilding("Shop");
        rig.waitText("Hat : 30");
    }
}
