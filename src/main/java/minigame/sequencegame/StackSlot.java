package minigame.sequencegame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item graphic: a horizontal strip of equal cells, the cell width being the item's width.
 * A missing image paints nothing.
 */
public final class StackSlot
{
	private Image strip;

	public StackSlot(Image strip)
	{
		this.strip = strip;
	}

	/**
	 * Draws cell (modulo the strip's cell count) clipped to width x height at x,y, then restores
	 * the full 176x208 clip.
	 */
	final void paint(Graphics g, int x, int y, int width, int height, int cell)
	{
		if (strip == null || width <= 0)
		{
			return;
		}

		int cells = strip.getWidth() / width;
		cell = cells > 1 ? cell % cells : 0;
		g.setClip(x, y, width, height);
		g.drawImage(strip, x - cell * width, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 208);
	}
}
