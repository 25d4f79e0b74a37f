package minigame.sequencegame;

import javax.microedition.lcdui.game.Sprite;

import game.VGirlCanvas;

/**
 * Jacky dance (type 22). Arrows of 4 kinds (0 LEFT, 1 RIGHT, 2 UP, 3 DOWN), DDR style. UP and
 * DOWN share one dance strip, DOWN drawn mirrored.
 */
public final class SequenceGame22 extends SequenceGame
{
	public SequenceGame22(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 6;
		keyByKind = new int[]{0, 1, 2, 3};
		dirByKind = new int[]{0, 1, 2, 3};
		transformByKind = new int[]{0, 0, 0, Sprite.TRANS_MIRROR};
		instructionTexts = new String[]{text("SequenceGame22.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame22.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 4, true);
	}
}
