package minigame.actiongame;

import javax.microedition.lcdui.Canvas;

import game.VGirlCanvas;

/**
 * Smack the butt (game type 13): butts pop up in five holes, one for each of the keys LEFT, UP,
 * RIGHT, DOWN and FIRE. The key sends the hand (the player) to its hole: a butt up there is a hit,
 * an empty hole a miss, and a butt that goes down unsmacked (after unitWidths frames) a miss.
 * Ends through evaluateState, or lost when every butt is gone first.
 *
 * Images: 0 backdrop, 1 the hand (2 frames). Layout rows: the butts (2 frames: up, smacked),
 * kind 70, the hole in the side column; one pops up at frame -y (y negative, vy 1).
 */
public final class Level extends ArcadeScene {
	/** Hole centres in key order. */
	private int[][] holes = {{40, 96}, {88, 48}, {136, 96}, {88, 144}, {88, 96}};
	private int[] keys = {Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE};

	public Level(VGirlCanvas canvas, byte type) {
		super(canvas, type, "SmackButt", 1);
	}

	protected void play(int action) {
		if (lastRow == layoutData[levelIndex].length - 1 && sprites.size() == 0) {
			setPhase((byte)114);
			return;
		}
		for (int h = 0; h < keys.length; h++) {
			if (action == keys[h]) {
				player.setSide(4);
				player.setWorldPos(holes[h][0] - player.getWidth() / 2, holes[h][1] - player.getHeight() / 2);
				player.snapToWorld();
				Obstacle butt = touching(1);
				if (butt != null) {
					player.addHit();
					player.addAmmo(butt.getAmmo());
					butt.addAmmo(-butt.getAmmo());
					butt.setStopFrame(1);
					butt.setValue(frameCount + 4);
					playSound(hitSound);
				} else {
					player.addMiss();
					playSound(missSound);
				}
			}
		}
	}

	protected void spawned(Obstacle butt) {
		int[] hole = holes[butt.getSide()];
		butt.setWorldPos(hole[0] - butt.getWidth() / 2, hole[1] - butt.getHeight() / 2);
		butt.snapToWorld();
		butt.setStopFrame(0);
		butt.setValue(frameCount + unitWidths[levelIndex]);
	}

	protected void left(Obstacle butt) {
		if (butt.getAmmo() > 0) {
			player.addMiss();
			playSound(missSound);
		}
	}
}
