package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A request that fails is sent once more, then the error menu offers retry; a retry reaches the portal. */
public class NetworkFailureTest {
    @Test
    public void aFailedRequestIsRetriedThenOfferedToTheUser() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.server.setDown(true);
        int from = rig.requestCount();
        rig.choose(ServerMessageTest.COUNTDOWN);
        assertTrue(waitFor(() -> rig.canvas().getErrorMode() == 1, 20000));
        assertEquals(2, rig.requestCount() - from);
        assertTrue(rig.server.requests().get(from + 1).contains("StepBack=Y"));
        rig.waitText("The connection failed.");
        rig.server.setDown(false);
        rig.key(SOFT_RIGHT);
        assertTrue(waitFor(() -> rig.canvas().countdownOn, 10000));
        assertEquals(3, rig.requestCount() - from);
    }
}
