package game;

import static game.PortalRig.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


import minigame.GameConfig;

/**
 * An action game played as a user plays it, for the action game tests: main menu → Arcade (mode
 * 780, rows 0..15 are the games 1..16) → request type=10100&eventId=type → packet 10101 → mode 750,
 * the help page (103) → FIRE → play (109); a won level (113) turns into its page (111), FIRE plays
 * the next; a lost one (114) into its page (112), whose left soft key reports type=10100&eventId=
 * type&score=reward, and the stand-in answers with the score.
 */
final class ActionPlay {
    static final int HELP = 103, PLAY = 109, WON = 113, LOST = 114, WON_PAGE = 111, LOST_PAGE = 112;
    static final String[] TITLES = {"", "Healthy food", "Help in cafe", "Escape girl", "Fly plane", "Land plane",
            "Find house", "No sweet", "Catch Elle", "Drive fire engine", "Rex swim", "Rex photo", "Baxter fish",
            "Smack the butt", "Rex swim 2", "Rex jog", "Escape girl 2"};

    final PortalRig rig;
    final int type;
    final GameConfig game;

    private ActionPlay(PortalRig rig, int type, GameConfig game) {
        this.rig = rig;
        this.type = type;
        this.game = game;
    }

    /** Opens game type from the main menu; its help page shows the control text; FIRE starts play. */
    static ActionPlay open(int type, String controlText) throws Exception {
        PortalRig rig = PortalRig.start();
        String request = rig.arcade(type - 1);
        assertTrue(request, request.startsWith("type=10100&eventId=" + type + "&StepBack="));
        rig.waitMode(750);
        idle();
        ActionPlay play = new ActionPlay(rig, type, rig.canvas().gameScreen);
        play.waitPhase(HELP);
        rig.waitText(controlText);
        rig.key(FIRE);
        play.waitPhase(PLAY);
        return play;
    }

    void waitPhase(int phase) throws Exception {
        if (!waitFor(() -> game.getPhase() == phase, 30000))
            fail(TITLES[type] + ": phase " + game.getPhase() + ", expected " + phase);
    }

    void waitScore(int score) throws Exception {
        if (!waitFor(() -> game.getScore() == score, 10000))
            fail(TITLES[type] + ": score " + game.getScore() + ", expected " + score + " (phase " + game.getPhase() + ")");
    }

    /** Taps the key every 150 ms until the level ends in the phase given (it fails on the other end). */
    void tapUntil(int key, int phase) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (game.getPhase() == PLAY && System.currentTimeMillis() < end) {
            tap(key);
            Thread.sleep(150);
        }
        waitPhase(phase);
    }

    /** On the won page: FIRE plays the next level. */
    void next() throws Exception {
        waitPhase(WON_PAGE);
        int from = rig.requestCount();
        rig.key(FIRE);
        waitPhase(PLAY);
        assertEquals("the next level sends nothing", from, rig.requestCount());
    }

    /** On the lost page: the left soft key reports; returns the score sent, which the stand-in's answer shows. */
    int quit() throws Exception {
        waitPhase(LOST_PAGE);
        int from = rig.requestCount();
        rig.key(SOFT_LEFT);
        String request = rig.waitRequest(from, "type=10100");
        Matcher m = Pattern.compile("type=10100&eventId=" + type + "&score=(\\d+)&").matcher(request);
        assertTrue(request, m.lookingAt());
        rig.waitText(TITLES[type] + ": you scored " + m.group(1) + " points.");
        return Integer.parseInt(m.group(1));
    }

    /** The sprites drawn now: {image width, image height, frame width, frame height, x, y} each. */
    List<int[]> sprites() {
        Recorder r = new Recorder();
        rig.canvas().paint(r);
        return r.regions;
    }

    /** The first sprite drawn from an image of the size given, or null. */
    int[] sprite(int imageWidth, int imageHeight) {
        for (int[] s : sprites())
            if (s[0] == imageWidth && s[1] == imageHeight)
                return s;
        return null;
    }

    /** The width of the energy bar's fill (0..48 for energy 0..100), as the HUD draws it. */
    int energyBar() {
        Recorder r = new Recorder();
        rig.canvas().paint(r);
        return r.bar;
    }

    /** A Graphics that draws nothing and notes the sprites' frames and the energy bar's fill. */
    private static final class Recorder extends PortalRig.TextReader {
        final List<int[]> regions = new ArrayList<>();
        int bar = -1;

        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {
            regions.add(new int[] {i.getWidth(), i.getHeight(), w, h, x + getTranslateX(), y + getTranslateY()});
        }
        public void fillRect(int x, int y, int w, int h) {
            if (x == 4 && h == 4)   // drawArmor's fill
                bar = w;
        }
    }
}
