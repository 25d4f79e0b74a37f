package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** A story scene (6201) plays its frames on the engine's clock, then offers its options. */
public class StoryTest {
    static final int STORY = 0, QUIZ = 3;
    private PortalRig rig;

    @Before
    public void startAtTheMainMenu() throws Exception {
        rig = PortalRig.start();
        rig.toMainMenu();
    }

    /** The frames drawn centred in the box while the scene plays, each once, in the order shown. */
    private List<Image> framesShown() throws Exception {
        // Samples the images at the box's centre until the option panel appears. It skips the back
        // image and any frame equal to the last one noted, so a frame seen over many polls counts
        // once.
        List<Image> shown = new ArrayList<>();
        waitFor(() -> {
            for (Image i : rig.imagesAt(GameEngine.boxOrigin[0] + GameEngine.boxSize[0] / 2,
                    GameEngine.boxOrigin[1] + GameEngine.boxSize[1] / 2))
                if (i != rig.canvas().getBackImage() && (shown.isEmpty() || shown.get(shown.size() - 1) != i))
                    shown.add(i);
            // The panel appears once the frames are done, which ends the sampling; on a timeout
            // the frames seen so far are returned.
            return GameEngine.getInstance().hasPanel();
        }, 15000);
        return shown;
    }

    @Test
    public void aSceneShowsItsFramesInOrderThenItsOptions() throws Exception {
        rig.choose(STORY);
        rig.waitMode(717);
        rig.waitText("Chapter 1");
        List<Image> shown = framesShown();
        assertEquals(3, shown.size());
        // A set of the same size proves the three frames are distinct images, not one repeated.
        assertEquals(3, new java.util.HashSet<>(shown).size());
        rig.waitText("Say hello");
        assertEquals(717, rig.canvas().getMode());
    }

    @Test
    public void aChoiceSendsItsRequestAndTheNextSceneNamesIt() throws Exception {
        rig.choose(STORY);
        rig.waitText("Say hello");
        waitFor(() -> GameEngine.getInstance().hasPanel(), 15000);
        int from = rig.requestCount();
        // RIGHT moves to the second option, Tell a joke, whose choice id 2 the request carries.
        rig.keys(RIGHT, FIRE);
        assertTrue(rig.waitRequest(from, "type=7802").startsWith("type=7802&gameId=1&choiceId=2&"));
        rig.waitText("you chose to tell a joke");
    }

    @Test
    public void replayPlaysTheSceneAgain() throws Exception {
        rig.choose(STORY);
        waitFor(() -> GameEngine.getInstance().hasPanel(), 15000);
        int from = rig.requestCount();
        // Two RIGHTs reach the third option, Replay, which hides the panel at once and sends
        // nothing.
        rig.keys(RIGHT, RIGHT, FIRE);
        assertFalse(GameEngine.getInstance().hasPanel());
        assertEquals(3, framesShown().size());
        assertEquals(from, rig.requestCount());
    }

    @Test
    public void aQuizQuestionEndsOnTheAnswerScreenAndTheAnswerIsSent() throws Exception {
        rig.choose(QUIZ);
        rig.waitMode(400);
        rig.waitText("What is 2 + 3?");
        int from = rig.requestCount();
        // The answer is set directly in the TextBox, and its private submit command is fired by
        // reflection, as pressing OK would.
        rig.key('5');   // a digit opens the phone's text box; the user types, then OK
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox)
                javax.microedition.lcdui.Display.getDisplay(VGirlMIDlet.getInstance()).getCurrent();
        box.setString("5");
        java.lang.reflect.Field ok = MenuScreen.class.getDeclaredField("submitCommand");
        ok.setAccessible(true);
        MenuScreen.getInstance().commandAction((javax.microedition.lcdui.Command) ok.get(null), box);
        rig.key(FIRE);
        assertTrue(rig.waitRequest(from, "type=6300").startsWith("type=6300&QuizAns=%35&QuizName=null&QuizSequence="));
        rig.waitText("5 - right!");
    }
}
