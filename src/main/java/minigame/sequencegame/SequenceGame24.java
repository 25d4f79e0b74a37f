package minigame.sequencegame;

import game.VGirlCanvas;

/**
 * Kai office (type 24). Office tasks come in on cue: 0 phone (UP), 1 typing (DOWN), 2 filing
 * (LEFT), 3 stamp (RIGHT). The task's key on time makes Kai do it.
 */
public final class SequenceGame24 extends SequenceGame
{
	public SequenceGame24(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 6;
		keyByKind = new int[]{2, 3, 0, 1};
		dirByKind = new int[]{2, 3, 0, 1};
		instructionTexts = new String[]{text("SequenceGame24.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame24.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 3, false);
	}
}
