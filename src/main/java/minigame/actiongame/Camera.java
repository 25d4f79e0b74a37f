package minigame.actiongame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.VGirlCanvas;

/**
 * Rex photo (game type 11): the player moves a viewfinder in four directions; FIRE takes a photo
 * and costs one frame of film (ammo, unitWidths per level). Rex (value above 0) inside the
 * viewfinder is a hit; anything else is a miss. Ends through evaluateState, or lost when the film
 * is used up first.
 *
 * Images: 0 backdrop, 1 the viewfinder (2 frames). Layout rows: Rex and the other passers-by.
 */
public final class Camera extends ArcadeScene {
	public Camera(VGirlCanvas canvas, byte type) {
		super(canvas, type, "RexPhoto", 2);
	}

	public void reset() {
		super.reset();
		player.setLimit(unitWidths[levelIndex]);
	}

	protected void play(int action) {
		steer(true, true);
		if (action == Canvas.FIRE && player.getAmmo() > 0) {
			player.addAmmo(-1);
			player.setBlink(4);
			Obstacle rex = touching(1);
			if (rex != null && CollisionUtils.isNested(rex, player)) {
				player.addHit();
				playSound(hitSound);
				sprites.removeElement(rex);
			} else {
				player.addMiss();
				playSound(missSound);
			}
		} else if (player.getAmmo() == 0 && player.getHits() < unitLimitA[levelIndex]) {
			setPhase((byte)114);
		}
	}

	/** Only photos count. */
	protected boolean touched(Obstacle sp) {
		return false;
	}

	protected void paintHud(Graphics g) {
		super.paintHud(g);
		drawScore(g, player.getAmmo());
	}
}
