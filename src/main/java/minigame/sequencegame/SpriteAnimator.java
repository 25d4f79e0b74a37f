/*
 * Plays a looping idle sprite and one-shot action sprites for four directions: 0 left, 1 right, 2
 * up, 3 down. tick either advances the idle sprite every frameInterval calls or counts down the
 * running action's timer and maps it through frameTable. start begins an action only when no timer
 * is running; it switches currentSprite and sets its transform, position and first frame. paint
 * draws whichever sprite is current. Up and down may share one Sprite object.
 */
package minigame.sequencegame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimator
{
	private Sprite baseSprite;
	private Sprite leftSprite;
	private Sprite rightSprite;
	private Sprite upSprite;
	private Sprite downSprite;
	private Sprite currentSprite;

	/**
	 * Per-direction countdowns; a nonzero value means that action is playing.
	 */
	private int upTimer, downTimer, leftTimer, rightTimer;
	private int[] frameTable;
	private int framesPerStep;
	private int frameInterval;

	public SpriteAnimator(byte[] data, int columns, int rows, int interval)
	{
		try
		{
			Image image = Image.createImage(data, 0, data.length);
			// The cell size is the image size divided by columns and rows; for example, a 96×32
			// image with 3 columns gives 32×32 frames.
			baseSprite = new Sprite(image, image.getWidth() / columns,
															image.getHeight() / rows);
		}
		catch (Exception e)
		{
		}

		// If building the sprite failed, baseSprite is null, and the idle path in tick skips
		// nextFrame.
		currentSprite = baseSprite;
		this.frameInterval = interval;
	}

	public SpriteAnimator(Image image, int columns, int rows, int interval)
	{
		try
		{
			baseSprite = new Sprite(image, image.getWidth() / columns,
															image.getHeight() / rows);
		}
		catch (Exception e)
		{
		}

		currentSprite = baseSprite;
		this.frameInterval = interval;
	}

	public final void tick(int frame)
	{
		// Only when no action runs does currentSprite return to the idle sprite; this is how a
		// finished action hands back to idle.
		if (upTimer == 0 && downTimer == 0 &&
			  leftTimer == 0 && rightTimer == 0)
		{
			currentSprite = baseSprite;

			// With an interval of 3, the idle frame advances on ticks 0, 3, 6 and so on.
			if (frame % frameInterval == 0 && currentSprite != null)
			{
				currentSprite.nextFrame();
			}

		}

		if (upTimer > 0)
		{
			upTimer--;

			// The index runs from the first to the last entry as the timer counts down. With
			// frames {0, 1, 2} and a total of 6, framesPerStep is 2, and timer values 4, 2 and 0
			// select indices 0, 1 and 2.
			if (upTimer % framesPerStep == 0)
			{
				currentSprite.setFrame(frameTable[frameTable.length - 1 -
															upTimer / framesPerStep]);
			}

		}
		else if (downTimer > 0)
		{
			downTimer--;

			if (downTimer % framesPerStep == 0)
			{
				currentSprite.setFrame(frameTable[frameTable.length - 1 -
															downTimer / framesPerStep]);
			}

		}
		else if (leftTimer > 0)
		{
			leftTimer--;

			if (leftTimer % framesPerStep == 0)
			{
				currentSprite.setFrame(frameTable[frameTable.length - 1 -
															leftTimer / framesPerStep]);
			}

		}

		// rightTimer is tested separately, but start never lets two timers run at once.
		if (rightTimer > 0)
		{
			rightTimer--;

			if (rightTimer % framesPerStep == 0)
			{
				currentSprite.setFrame(frameTable[frameTable.length - 1 -
															rightTimer / framesPerStep]);
			}

		}

	}

	public final boolean start(int[] frames, int total, int x, int y,
														 int direction, int transform)
	{
		boolean started = false;

		// An action already in progress blocks a new one, so start returns false.
		if (upTimer != 0 || downTimer != 0 || leftTimer != 0 ||
			  rightTimer != 0)
		{ //直接返回未开始
			return started;

		}
		else if (upTimer == 0 && direction == 2)
		{
			upTimer = total;
			started = true;
			currentSprite = upSprite;

			if (upSprite == downSprite)
			{
				currentSprite.setTransform(Sprite.TRANS_NONE);
			}

		}
		else if (downTimer == 0 && direction == 3)
		{
			downTimer = total;
			started = true;
			currentSprite = downSprite;

			if (upSprite == downSprite)
			{
				currentSprite.setTransform(Sprite.TRANS_MIRROR);
			}

		}
		else if (leftTimer == 0 && direction == 0)
		{
			leftTimer = total;
			started = true;
			currentSprite = leftSprite;

		}
		else if (rightTimer == 0 && direction == 1)
		{
			rightTimer = total;
			started = true;
			currentSprite = rightSprite;

		}

		if (started)
		{
			// framesPerStep rounds up, so a total that is not a multiple of frames.length still
			// gives tick an index within frameTable. The sprite for the chosen direction must
			// already be set. The position is applied to that sprite only.
			frameTable = frames;
			// Example: a total of 5 over 3 frames gives (5 + 2) / 3 = 2.
			framesPerStep = (total + frames.length - 1) / frames.length;
			currentSprite.setTransform(transform);
			currentSprite.setPosition(x, y);
			currentSprite.setFrame(frameTable[0]);
		}

		return started;
	}

	public final void reset()
	{
		// Stops any action at once and shows the idle sprite again.
		leftTimer = rightTimer = upTimer = downTimer = 0;
		currentSprite = baseSprite;
	}

	public final Sprite getLeftSprite()
	{
		return leftSprite;
	}

	public final Sprite getRightSprite()
	{
		return rightSprite;
	}

	public final Sprite getUpSprite()
	{
		return upSprite;
	}


	public final Sprite getDownSprite()
	{
		return downSprite;
	}

	public final Sprite getCurrentSprite()
	{
		return currentSprite;
	}

	public final void setLeftImage(Image image, int columns, int rows)
	throws Exception
	{
		leftSprite =
				new Sprite(image, image.getWidth() / columns,
									 image.getHeight() / rows);
	}

	public final void setRightImage(Image image, int columns, int rows)
	throws Exception
	{
		rightSprite =
				new Sprite(image, image.getWidth() / columns,
									 image.getHeight() / rows);
	}

	public final void setUpSprite(Sprite sprite, boolean copy)
	{
		// With copy set to false, both fields hold the same object, which start detects with
		// upSprite == downSprite.
		upSprite = copy ? new Sprite(sprite) : sprite;
	}

	public final void setDownSprite(Sprite sprite, boolean copy)
	{
		downSprite = copy ? new Sprite(sprite) : sprite;
	}

	public final void setUpImage(Image image, int columns, int rows)
	throws Exception
	{
		upSprite =
				new Sprite(image, image.getWidth() / columns,
									 image.getHeight() / rows);
	}

	public final void setDownImage(Image image, int columns, int rows)
	throws Exception
	{
		downSprite =
				new Sprite(image, image.getWidth() / columns,
									 image.getHeight() / rows);
	}

	public final void paint(Graphics g)
	{
		if (currentSprite != null)
		{
			currentSprite.paint(g);
		}

	}

}
