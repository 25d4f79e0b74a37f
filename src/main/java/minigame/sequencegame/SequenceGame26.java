package minigame.sequencegame;

import game.VGirlCanvas;

/**
 * Rex kiss (type 26). One button: FIRE when a heart of any kind reaches the badge makes Rex
 * kiss (the UP strip). A kiss into the air costs points.
 */
public final class SequenceGame26 extends SequenceGame
{
	public SequenceGame26(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 6;
		penalty = 10;
		keyByKind = new int[]{4};
		dirByKind = new int[]{2};
		transformByKind = new int[]{0};
		instructionTexts = new String[]{text("SequenceGame26.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame26.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 3, false);
	}
}
