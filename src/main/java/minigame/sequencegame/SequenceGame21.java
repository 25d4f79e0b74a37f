package minigame.sequencegame;

import javax.microedition.lcdui.game.Sprite;

import game.VGirlCanvas;

/**
 * Jacky drum (type 21). Drums: 0 LEFT tom, 1 RIGHT tom, 2 UP cymbal, 3 DOWN kick, 4 FIRE snare.
 * The beats come faster and the window is tighter; the snare plays the kick strip mirrored.
 */
public final class SequenceGame21 extends SequenceGame
{
	public SequenceGame21(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 8;
		window = 8;
		transformByKind = new int[]{0, 0, 0, 0, Sprite.TRANS_MIRROR};
		instructionTexts = new String[]{text("SequenceGame21.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame21.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 2, false);
	}
}
