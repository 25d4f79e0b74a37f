package minigame.sequencegame;

import game.VGirlCanvas;

/**
 * Rex fire (type 23). Fires of 4 kinds (0 LEFT, 1 RIGHT, 2 UP, 3 DOWN) flare up; that direction
 * on time makes Rex hose the fire. A fire left burning costs points.
 */
public final class SequenceGame23 extends SequenceGame
{
	public SequenceGame23(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 5;
		window = 15;
		missPenalty = 10;
		keyByKind = new int[]{0, 1, 2, 3};
		dirByKind = new int[]{0, 1, 2, 3};
		passPercent = new int[]{50};
		instructionTexts = new String[]{text("SequenceGame23.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame23.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 3, false);
	}
}
