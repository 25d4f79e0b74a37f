package minigame.actiongame;

import game.VGirlCanvas;

/**
 * Baxter fish (game type 12); the game is WalkerScene.
 */
public final class ActionGame12 extends WalkerScene {
	public ActionGame12(VGirlCanvas canvas, byte type) {
		super(canvas, type, "BaxterFish", 2);
	}
}
