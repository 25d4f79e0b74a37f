package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The town map (6401/6403): a building's scene, its [Confirm] and [Cancel] buttons; the Club's choice panel (10501/10503). */
public class TownMapTest {
    static final int TOWN = 4;

    /** From the main menu to the scene of the current building (the cafe) and its buttons. */
    private PortalRig toTheCafeScene() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.choose(TOWN);
        rig.waitMode(727);
        rig.key(FIRE);
        rig.waitMode(717);
        rig.waitText("Jacky waves from the cafe door.");
        assertTrue(waitFor(() -> GameEngine.getInstance().hasPanel(), 15000));
        return rig;
    }

    @Test
    public void cancelReturnsToTheMap() throws Exception {
        PortalRig rig = toTheCafeScene();
        int from = rig.requestCount();
        rig.keys(RIGHT, FIRE);
        rig.waitMode(727);
        assertEquals(from, rig.requestCount());
    }

    @Test
    public void confirmGoesOnWithTheBuildingsScript() throws Exception {
        PortalRig rig = toTheCafeScene();
        int from = rig.requestCount();
        rig.key(FIRE);
        assertTrue(rig.waitRequest(from, "type=6404").startsWith("type=6404&locationId=301&mapId=3&isCritical=1"));
        rig.waitText("Confirm to finish here.");
        waitFor(() -> GameEngine.getInstance().hasPanel(), 15000);
        rig.key(FIRE);
        rig.waitMode(727);
    }

    @Test
    public void theClubsChoicePanelShowsAnOptionsDetailAndLeavesToTheMap() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.choose(TOWN);
        rig.waitMode(727);
        rig.enterBuilding("Club");
        rig.waitMode(770);
        rig.keys(RIGHT, RIGHT, FIRE);
        rig.waitText("Hair 2");
        rig.waitText("Item 2 of Hair (set 1).|It costs 20 coins.");
        rig.key(SOFT_RIGHT);
        assertTrue(waitFor(() -> !rig.screenText().contains("Hair 2"), 5000));
        assertEquals(770, rig.canvas().getMode());
        rig.key(SOFT_RIGHT);
        rig.waitMode(727);
    }
}
