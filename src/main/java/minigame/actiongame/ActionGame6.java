package minigame.actiongame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.VGirlCanvas;

/**
 * Find house (game type 6): a runner along a street of houses (value 0). FIRE at the house of the
 * level's type (unitOffsets, also its image index, shown at the top right) wins; at another house
 * it is a miss. Hazards (value below 0) cost energy. Passing the end of the street loses.
 *
 * Images: 0 street, 1 the player (2 frames), the houses at their type's index.
 */
public final class ActionGame6 extends ArcadeScene {
	public ActionGame6(VGirlCanvas canvas, byte type) {
		super(canvas, type, "FindHouse", 2);
		scrollType = 1;
		trackEnd = 114;
	}

	protected void play(int action) {
		steer(false, true);
		run();
		Obstacle house = action == Canvas.FIRE ? touching(0) : null;
		if (house == null) {
			return;
		}
		if (house.getType() == unitOffsets[levelIndex]) {
			player.addHit();
			playSound(hitSound);
			setPhase((byte)113);
		} else {
			player.addMiss();
			player.setBlink(10);
			playSound(missSound);
			sprites.removeElement(house);
		}
	}

	protected void paintHud(Graphics g) {
		super.paintHud(g);
		g.drawImage(images[unitOffsets[levelIndex]], 174, 10, Graphics.TOP | Graphics.RIGHT);
	}
}
