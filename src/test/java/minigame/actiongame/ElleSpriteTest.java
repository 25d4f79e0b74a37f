package minigame.actiongame;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.PortalRig;
import game.VGirlCanvas;

/** Catch Elle's Elle on her own, in the MIDlet that PortalRig starts (for its canvas and images). */
public class ElleSpriteTest {

    /**
     * Boxed in, Elle slows down to -1; free again, she speeds back up towards her target speed, here
     * -2 (after throws) and -6 (the stand-in's start), whose quarters are 0 and -1: she doubles to -2.
     */
    @Test
    public void elleSpeedsUpAgainAfterASlowdown() throws Exception {
        PortalRig.start();
        CaptureElle owner = new CaptureElle(VGirlCanvas.getInstance(), (byte) 8);
        for (int speed : new int[] {-2, -6}) {
            ElleSprite elle = new ElleSprite(owner, Image.createImage(30, 10), 0, 0, 0, speed, 3, 0, 0, 1, 1, 0);
            elle.setVelocity(0, -1);
            elle.update();
            assertEquals("target speed " + speed, -2, elle.getVelocityY());
        }
    }
}
