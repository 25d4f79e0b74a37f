package minigame.sequencegame;

import javax.microedition.lcdui.Graphics;

/**
 * One timed item of a round (packet 10701). x,y is where the item stands at its hit moment
 * time*unitTime; it moves left 1 px per timer unit, so it reaches x when the timer does. kind
 * picks the key that hits it and the cell of its slot's strip.
 */
public final class SequenceItem
{
	private int x;
	private int y;
	private int time;
	private int width;
	private int height;
	private int kind;
	private StackSlot slot;
	private byte state;  //0 等待, 1 击中, 2 错过

	public SequenceItem(int x, int y, int time, int width, int height, int kind, StackSlot slot)
	{
		this.x = x;
		this.y = y;
		this.time = time;
		this.width = width;
		this.height = height;
		this.kind = kind;
		this.slot = slot;
	}

	/**
	 * True while the item waits for its key and some of it is on the screen.
	 */
	final boolean isActive(int timer, int unitTime, int screenWidth)
	{
		int sx = getScreenX(timer, unitTime);

		return state == 0 && sx + width > 0 && sx < screenWidth;
	}

	final int getScreenX(int timer, int unitTime)
	{
		return x + time * unitTime - timer;
	}

	final int getTime()
	{
		return time;
	}

	final int getKind()
	{
		return kind;
	}

	final byte getState()
	{
		return state;
	}

	final void setState(byte state)
	{
		this.state = state;
	}

	final void paint(Graphics g, int timer, int unitTime, int offsetY)
	{
		slot.paint(g, getScreenX(timer, unitTime), y + offsetY, width, height, kind);
	}
}
