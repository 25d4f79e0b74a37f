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

    /** A connection closed without an answer fails the same way; once the error menu shows, nothing more is sent. */
    @Test
    public void afterABrokenConnectionsErrorMenuNothingMoreIsSent() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.server.setDropping(true);
        rig.choose(ServerMessageTest.COUNTDOWN);
        assertTrue(waitFor(() -> rig.canvas().getErrorMode() == 1, 20000));
        int sent = rig.requestCount();
        Thread.sleep(PortalClient.timeoutDurations[2] + 3000);
        assertEquals(sent, rig.requestCount());
        assertEquals(1, rig.canvas().getErrorMode());
    }

    /** A request unanswered past its timeout is sent again; the first one's late end leaves the second, whose answer shows. */
    @Test
    public void aTimedOutRequestIsSentAgainAndItsAnswerShows() throws Exception {
        PortalRig rig = PortalRig.start();
        rig.toMainMenu();
        rig.server.setDelay(PortalClient.timeoutDurations[2] + 5000);
        int from = rig.requestCount();
        rig.choose(ServerMessageTest.COUNTDOWN);
        rig.waitRequest(from, "type=8400");
        rig.server.setDelay(0);
        assertTrue(waitFor(() -> rig.canvas().countdownOn, 60000));
        assertEquals(2, rig.requestCount() - from);
        assertTrue(rig.server.requests().get(from + 1).contains("StepBack=Y"));
        assertNotEquals(1, rig.canvas().getErrorMode());
    }
}
