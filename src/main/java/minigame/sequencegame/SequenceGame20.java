package minigame.sequencegame;

import game.VGirlCanvas;

/**
 * Jacky sing (type 20). Notes of 4 kinds (0 LEFT, 1 RIGHT, 2 UP, 3 DOWN) run to the badge; the
 * note's key on time makes Jacky sing the pose of that direction. The pass mark rises each round.
 */
public final class SequenceGame20 extends SequenceGame
{
	public SequenceGame20(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 6;
		keyByKind = new int[]{0, 1, 2, 3};
		dirByKind = new int[]{0, 1, 2, 3};
		passPercent = new int[]{50, 60, 70, 80};
		instructionTexts = new String[]{text("SequenceGame20.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame20.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 3, false);
	}
}
