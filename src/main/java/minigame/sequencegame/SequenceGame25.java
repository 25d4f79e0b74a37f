package minigame.sequencegame;

import javax.microedition.lcdui.Graphics;

import game.VGirlCanvas;

/**
 * Kai mod (type 25). Poses of 4 kinds (0 LEFT, 1 RIGHT, 2 UP, 3 DOWN) are called; the pose's key
 * on time makes Kai strike it, and the camera flashes.
 */
public final class SequenceGame25 extends SequenceGame
{
	private int flash;  // ticks left of the camera flash

	public SequenceGame25(VGirlCanvas canvas, byte type, int rounds)
	{
		super(canvas, type, rounds);
		unitTime = 6;
		keyByKind = new int[]{0, 1, 2, 3};
		dirByKind = new int[]{0, 1, 2, 3};
		passPercent = new int[]{70};
		instructionTexts = new String[]{text("SequenceGame25.instructionHelp[0]")};
		controlTexts = new String[]{text("SequenceGame25.controlHelp[0]")};
	}

	public void onRoundUpdate()
	{
		buildScene(2, 3, false);
	}

	protected void onHit(SequenceItem item, boolean perfect)
	{
		super.onHit(item, perfect);
		flash = 2;
	}

	protected void update()
	{
		super.update();

		if (flash > 0)
		{
			flash--;
		}
	}

	protected void paintHud(Graphics g)
	{
		// The flash whitens the scene under the HUD.
		if (flash > 0)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}

		super.paintHud(g);
	}
}
