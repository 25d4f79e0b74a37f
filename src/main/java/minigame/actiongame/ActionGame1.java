package minigame.actiongame;

import javax.microedition.lcdui.Graphics;

import game.VGirlCanvas;

/**
 * Healthy food (game type 1): food falls on a still backdrop and the player moves left and right
 * along the bottom to catch it. Healthy food (value above 0) scores a hit; junk (value below 0)
 * costs energy and is a miss. Ends through evaluateState.
 *
 * Images: 0 backdrop, 1 the player (2 frames). Layout rows: falling food, kind 20.
 */
public final class ActionGame1 extends ArcadeScene {
	public ActionGame1(VGirlCanvas canvas, byte type) {
		super(canvas, type, "HealthyFood", 1);
	}

	protected void play(int action) {
		steer(true, false);
	}

	protected void paintHud(Graphics g) {
		super.paintHud(g);
		drawArmor(g, player.getArmor());
	}
}
