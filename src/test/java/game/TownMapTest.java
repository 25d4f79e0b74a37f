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

    /** FIRE on a slot the portal left unset opens no detail: the panel goes on browsing its tab. */
    @Test
    public void fireOnAnUnsetSlotKeepsTheChoicePanelBrowsing() throws Exception {
        PortalRig.start().toMainMenu();   // a MIDlet left at its splash upsets the next test's start
        ChoicePanel panel = new ChoicePanel();
        panel.setOption("Hair", 0, 0, 1, 0, "Hair 1", "Item 1 of Hair.");
        panel.handleKey(RIGHT);
        panel.handleKey(RIGHT);
        panel.handleKey(FIRE);
        StringBuilder seen = new StringBuilder();
        panel.render(new TextReader(seen));
        assertEquals("Hair|Back|", seen.toString());
    }

    /** With every building inactive (6405 state 0), selecting the next building ends on the current one. */
    @Test(timeout = 60000)
    public void aMapWithNoActiveBuildingStillSelects() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        GameMap map = GameMap.getInstance();
        int current = map.getCurrentBuildingId();
        for (int id = 301; id <= 304; id++)
            map.setBuildingState(id, 0);
        map.selectNextBuilding();
        assertEquals(current, map.getCurrentBuildingId());
    }

    /** A closed map (removeScreen) and the maps of a stage left (6601, enterStage) are found no more. */
    @Test
    public void closedMapsAndThoseOfAStageLeftAreFoundNoMore() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.canvas().findScreen(3);
        rig.canvas().removeScreen();
        assertNull(rig.canvas().findScreen(3));
        rig.restart();
        rig.toMainMenu();
        rig.canvas().enterStage(2);
        assertNull(rig.canvas().findScreen(3));
    }
}
