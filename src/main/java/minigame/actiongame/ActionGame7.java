package minigame.actiongame;

import game.VGirlCanvas;

/**
 * No sweet (game type 7): a runner on a scrolling track that changes lane with up and down.
 * Sweets (value below 0) cost energy, fruit (value above 0) adds points. Reaching the end of the
 * track wins; no energy left loses.
 *
 * Images: 0 track, 1 the player (2 frames). Layout rows: sweets and fruit on the lanes.
 */
public final class ActionGame7 extends ArcadeScene {
	public ActionGame7(VGirlCanvas canvas, byte type) {
		super(canvas, type, "NoSweet", 1);
		scrollType = 1;
		trackEnd = 113;
	}

	protected void play(int action) {
		steer(false, true);
		run();
	}
}
