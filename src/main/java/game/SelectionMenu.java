/*
 * Shows a row of icon buttons, each a ButtonAction cut from one shared icon sheet, with a panel
 * below tied to the selected icon. In top-level mode the panel is a bar whose label scrolls back
 * and forth when it is too wide; otherwise it holds the selected entry's label wrapped into help
 * rows that UP and DOWN scroll. LEFT and RIGHT change selectedIndex and reset the label scroll,
 * and rebuild the help rows when not top-level. FIRE or a number key runs the entry's execute.
 * Layout comes from fixed positions and VGirlCanvas's shared sizes, offsets and color tables.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Row of icon buttons with a scrolling label or a help text panel below.
 */
public final class SelectionMenu {
	// top menu
	private Vector items;
	/**
	 * Top-left of the first icon; each later icon sits iconSize + 3 pixels further right.
	 */
	public final static int[] origin = { 15, 188 };
	public final static int[] highlightSize = { 
		GameEngine.boxSize[0], 16};
	/**
	 * Centers a box-wide panel on the 176-pixel-wide screen, e.g. a width of 150 gives x = 13.
	 */
	public final static int[] panelPos = { (176 - GameEngine.boxSize[0]) / 2, 167};
	public final static int[] panelSize = { 
		GameEngine.boxSize[0], GameEngine.boxSize[1] / 2};
	private boolean topLevel = true;

	// lower buttons
	private Vector rows;
	/**
	 * Computed once for all instances: panel height divided by the font height plus 3.
	 */
	private static int visibleRows;
	/**
	 * Line of the page on which the chosen help row is drawn, at most visibleRows - 1.
	 */
	private int scrollRow;
	/**
	 * Index of the chosen help row in rows.
	 */
	private int pageIndex;

	private int selectedIndex = 0;

	private int textScroll = 0;
	/**
	 * How far the label overruns the bar; zero or less means it fits and is not scrolled.
	 */
	private int textWidth = 0;
	/**
	 * While true the label offset decreases each paint; when false it increases.
	 */
	private boolean scrollingRight = true;

	/**
	 * Set by the owner while the row is not in use (a scene still playing, or no entries); the
	 * owner then neither paints it nor passes it keys.
	 */
	private boolean hidden;

	static {
		final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		visibleRows = panelSize[1] / (font.getHeight() + 3);
	}

	/**
	 * Constructor
	 * 
	 */
	public SelectionMenu(final boolean top) {
		topLevel = top;
		items = new Vector();
		rows = new Vector();
	}
	
	/**
	 * The arrays are parallel; buttonTypes sets the count, so the other arrays must be at least as
	 * long. Entries are replaced in the same vector, and selectedIndex is kept.
	 */
	public final Vector setEntries(final int[] buttonTypes, final int[] buttonValues,
			final String[] labels, final int[] icons) {
		items.removeAllElements();
		for (int iq = 0; iq < buttonTypes.length; iq++) {
			items.addElement(new ButtonAction(
					buttonTypes[iq], buttonValues[iq], labels[iq],
					icons[iq]));
		}
		
		if(labels != null && labels.length > 0)
			resetText(labels[0]);
		VGirlCanvas.computeLineHeight(VGirlCanvas.iconCellSize[1]);
		return items;
	}
	
	/**
	 * Adopts the caller's vector itself, so later changes made by the caller show up here. A
	 * previous vector other than it is emptied first, which also empties it for anyone else holding it.
	 */
	public final Vector setItems(final Vector localItems) {
		// Emptying the old vector before it is replaced leaves it empty for anyone else still
		// holding it.
		if (items != localItems)
			items.removeAllElements();
		items = localItems;
		VGirlCanvas.computeLineHeight(VGirlCanvas.iconCellSize[1]);
		return items;
	}

	/**
	 * E.g. a 200-pixel label in a 150-pixel bar gives 50, so the label scrolls; a label that fits
	 * gives a negative value and stays still.
	 */
	private void resetText(final String labelText) {
		textScroll = 0;
		textWidth = VGirlCanvas.getFont().stringWidth(labelText)
				- highlightSize[0];
	}

	/**
	 * Replaces the help rows with the wrapped text, one line per row, and goes back to the top.
	 */
	public final void setHelpText(final String lookupText) {
		rows.removeAllElements();
		pageIndex = 0;
		scrollRow = 0;

		final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// Leaves 24 pixels of the text width for the panel border and the space on its right.
		final TextWrapper wrapper = new TextWrapper(
				font,
				lookupText,
				GameEngine.textSize[0] - 16 - 6 - 2);
		final Vector textLines = wrapper.getLines();
		Vector addItem = null;
		for (int j = 0; j < textLines.size(); j++) {
			addItem = new Vector();
			addItem.addElement(textLines.elementAt(j));
			rows.addElement(addItem);
		}
	}

	public final String getEntryText(final int index) {
		String returnedText = "";
		// Out-of-range indexes give "", which resetText treats as fitting.
		if (index >= 0 && index < count()) {
			returnedText = ((ButtonAction) items.elementAt(index))
					.getLabel();
		}

		return returnedText;
	}

	public final boolean isTopLevel() {
		return topLevel;
	}

	public final int count() {
		return items.size();
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(final boolean hide) {
		hidden = hide;
	}

	private ButtonAction entryAt(final int index) {
		// Returns null for an out-of-range index, so FIRE on an empty row does nothing.
		if (index >= 0 && index < count()) {
			return (ButtonAction) items.elementAt(selectedIndex);
		} else {
			return null;
		}
	}

	public final void setSelected(final int selectedIndex) {
		// Not clamped; a negative value makes paint draw the icons but no highlight.
		this.selectedIndex = selectedIndex;
	}

	/**
	 * handles key press
	 * 
	 * @param keyCode
	 *            
	 */
	public final void handleKey(final int keyCode) {
		int gameCode = -100;
		try {
			gameCode = VGirlCanvas.getInstance().getGameAction(keyCode);
		} catch (final Exception e1) {

		}
		if (gameCode == Canvas.LEFT) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			resetText(getEntryText(selectedIndex));
			if (!isTopLevel()) {
				setHelpText(getEntryText(selectedIndex));
			}
		} else if (gameCode == Canvas.RIGHT) {
			selectedIndex++;
			// With no entries this gives -1, so paint then draws no highlight.
			if (selectedIndex >= count()) {
				selectedIndex = count() - 1;
			}
			resetText(getEntryText(selectedIndex));
			if (!isTopLevel()) {
				setHelpText(getEntryText(selectedIndex));
			}
		} else if (gameCode == Canvas.UP && !isTopLevel()) {
			pageIndex--;
			if (pageIndex < 0) {
				pageIndex = 0;
			}

			scrollRow--;
			if (scrollRow < 0) {
				scrollRow = 0;
			}
		} else if (gameCode == Canvas.DOWN && !isTopLevel()) {
			// scrollRow follows pageIndex until visibleRows - 1, so the highlight stays on the
			// bottom line while the page scrolls, e.g. with 4 visible rows pageIndex 6 gives
			// scrollRow 3.
			pageIndex++;
			if (pageIndex >= rows.size()) {
				pageIndex = rows.size() - 1;
			}
			scrollRow = pageIndex;
			if (scrollRow >= visibleRows) {
				scrollRow = visibleRows - 1;
			}
		} else if (gameCode == Canvas.FIRE) {
			// Input is cleared before the entry runs, so its effects start with no pending input.
			GameEngine.clearInput();
			final ButtonAction entry = entryAt(selectedIndex);
			if (entry != null) {
				entry.execute();
			}
		} else if (keyCode >= Canvas.KEY_NUM1
				&& keyCode <= Canvas.KEY_NUM0 + items.size()) {
			// number keys 1.. pick an entry directly
			selectedIndex = keyCode - Canvas.KEY_NUM1;
			final ButtonAction entry = entryAt(selectedIndex);
			if (entry != null) {
				entry.execute();
			}
		}
	}

	/**
	 * draws the row
	 * 
	 * @param g
	 *            
	 */
	public final void paint(final Graphics g) {
		final int currentIndex = selectedIndex;
		final int spacing = 3;
		final int iconSize = VGirlCanvas.iconCellSize[0];
		// One icon is drawn per entry, so iconSheetOffsets needs a row for each entry index.
		for (int i = 0; i < this.count(); i++) {
			int xPx = 0;
			int yPx = 0;
			xPx = origin[0] + i * (iconSize + spacing);
			yPx = origin[1];
			// Clipping to one icon cell means only entry i's part of the shared icon sheet shows.
			// The sheet is shifted by iconSheetOffsets[i].
			g.setClip(
					xPx,
					yPx,
					VGirlCanvas.iconCellSize[0],
					VGirlCanvas.iconCellSize[1]);
			// The sheet is moved left and up by the offset so the wanted icon lands in the clipped
			// cell.
			g.drawImage(
					VGirlCanvas.getInstance().getMiscIcons(),
					xPx - VGirlCanvas.iconSheetOffsets[i][0],
					yPx - VGirlCanvas.iconSheetOffsets[i][1],
					Graphics.TOP | Graphics.LEFT);
		}

		// Icons are drawn even with no selection; only the highlight is skipped.
		if (currentIndex < 0) {
			return;
		}
		// The clip goes back to the full 176x208 screen so the pointer, panel and border draw
		// outside the last icon cell.
		g.setClip(0, 0, 176, 208);

		if (isTopLevel()) {
			g.setColor(0xffffff);
			// A white triangle from the bottom of the label bar to 2 pixels above the chosen icon
			// points the bar at that icon; its color also fills the bar.
			g.fillTriangle(origin[0] + currentIndex * (iconSize + spacing),
					panelPos[1] + highlightSize[1], origin[0] + currentIndex
							* (iconSize + spacing) + iconSize, panelPos[1]
							+ highlightSize[1], origin[0] + currentIndex
							* (iconSize + spacing) + iconSize / 2 + 1,
					origin[1] - 2);
			drawScrollingText(g, currentIndex, highlightSize, panelPos);
		} else {
			// Color steps through loadingColors with the animation counter, so pointer and panel
			// border pulse.
			g.setColor(VGirlCanvas.loadingColors[VGirlCanvas.getInstance()
					.getAnimCount()]);
			g.fillTriangle(origin[0] + currentIndex * (iconSize + spacing),
					panelPos[1] + highlightSize[1], origin[0] + currentIndex
							* (iconSize + spacing) + iconSize, panelPos[1]
							+ highlightSize[1], origin[0] + currentIndex
							* (iconSize + spacing) + iconSize / 2 + 1,
					origin[1] - 2);
			drawPage(g, pageIndex, scrollRow, highlightSize, panelPos);
		}
		g.setColor(VGirlCanvas.selectTextColors[VGirlCanvas.getInstance()
				.getAnimCount()]);
		// Two nested rectangles, each one pixel further in, give a 2-pixel border.
		for (int i = 0; i < 2; i++) {
			g.drawRect(origin[0] + currentIndex * (iconSize + spacing) + i,
					origin[1] + i, iconSize - 2 * i - 1, iconSize - 2 * i - 1);
		}
	}

	/**
	 * The bar is filled in the color the caller set before the text color changes.
	 */
	private void drawScrollingText(final Graphics g, final int index,
			final int[] labelSize, final int[] labelPos) {
		g.fillRoundRect(labelPos[0], labelPos[1], labelSize[0], labelSize[1],
				3, 3);
		g.setColor(VGirlCanvas.selectTextColors[0]);
		VGirlCanvas.useSmallFont(g);

		final String actionLabel = getEntryText(index);
		// Moves one pixel per paint: with textWidth 50 the offset runs down to -60, back up to 1,
		// then turns again.
		if (textWidth > 0) {
			if (scrollingRight) {
				textScroll--;
				if (textScroll <= -textWidth - 10) {
					scrollingRight = false;
				}
			} else {
				textScroll++;
				if (textScroll > 0) {
					scrollingRight = true;
				}
			}
		}
		g.drawString(actionLabel, labelPos[0] + 3
				+ textScroll, labelPos[1] + 2,
				Graphics.LEFT | Graphics.TOP);
	}

	private void drawPage(final Graphics g, final int pageIndex,
			final int scrollRow, final int[] labelSize, final int[] labelPos) {

		// The outer frame, in the color paint set, sits so its bottom meets the label bar bottom.
		g.fillRoundRect(labelPos[0], labelPos[1] + labelSize[1]
				- panelSize[1] - 4, panelSize[0],
				panelSize[1] + 4,
				3, 3);

		g.setColor(0xffffff);
		// The white text area is 4 pixels narrower than the frame plus 16 more on the right.
		g.fillRoundRect(labelPos[0] + 2, labelPos[1] + labelSize[1]
				- panelSize[1] - 2, panelSize[0] - 4 - 16,
				panelSize[1], 3, 3);
		// pageIndex is passed as the selected row and scrollRow as its place on the page, with
		// visibleRows as the page size.
		VGirlCanvas
				.getInstance()
				.drawList(g, rows, labelPos[0] + 2,
						labelPos[1] + labelSize[1] - panelSize[1] - 2,
						labelPos[1] + labelSize[1] - panelSize[1] - 2,
						panelSize[0], panelSize[1], pageIndex,
						scrollRow, null, null, null, false,
						visibleRows);
	}
}
