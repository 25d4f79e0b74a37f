package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Selection panel with a column of 5 tab icons on the left and a 2-column
 * grid of option images for the selected tab.
 *
 * FIRE on an option opens its detail view: the option image, its title
 * scrolling horizontally, and its wrapped description.
 */
public final class ChoicePanel {

    private int frame;
    private int[] iconSize;       // tab icon [width, height]
    private int column;           // focused zone: 0 = tab column, 1 = grid
    private int lineIndex;        // passed to drawList; reset to -1 on wrap
    private Hashtable images;     // cached option images by ID
    private int imageRight;       // x-offset where the title starts (after the image)
    private int scrollDir;        // title scroll direction: +1 or -1
    private int visibleLines;     // max lines visible in the text area
    private Vector lines;         // wrapped description lines

    private int[][] offsets;      // tab icon offsets in the sheet [tab][axis]
    private int lineScroll;       // scroll offset within text

    private String[] titles;      // 5 tab titles
    private static final int STATE_BROWSE = 0;
    private static final int STATE_DETAIL = 1;
    private int state;            // 0 = browsing, otherwise selected tab + 1 (detail view)

    private String[][][] options;  // [tab][option][key]
    // keys: [0]=imageId, [1]=status flag, [2]=title, [3]=description

    private Image sheet;          // boys.png — tab icons
    private int[] padding;        // x,y padding for grid and tabs
    private int rowHeight;        // subtracted from the box height for the text area
    private int[] bounds;         // text area size [width, height]
    private int scrollX;          // horizontal scroll offset for the title
    private int textWidth;        // available pixel width for the title

    // cursor[0] = selected tab (0–4), cursor[1] = selected option (0–9)
    private int[] cursor = new int[2];

    public ChoicePanel() {
        this.state = STATE_BROWSE;

        // Five tabs of ten options, each with four string fields; unset slots stay null.
        this.titles = new String[5];
        this.options = new String[5][10][4];

        // One tab at each x offset, same y
        this.offsets = new int[][] {
            { 0, 0 }, { 30, 0 }, { 60, 0 }, { 90, 0 }, { 120, 0 }
        };

        // Icons are 30×30 and the tab offsets step by 30, so the sheet holds the five icons side
        // by side in one row.
        this.iconSize = new int[] { 30, 30 };
        this.padding = new int[] { 10, 18 };
        this.rowHeight = 25;
        this.lineScroll = 0;
        this.lineIndex = 0;
        this.visibleLines = 0;
        // Text area: screen box minus the tab column and the row height
        this.bounds = new int[] {
            VGirlCanvas.screenBox[0] - (7 + this.iconSize[0]),
            VGirlCanvas.screenBox[1] - this.rowHeight
        };
        this.frame = 0;

        // Load tab icon sheet
        try {
            this.sheet = Image.createImage("/boys.png");
        } catch (Exception ignored) {
        }

        this.images = new Hashtable();
        this.scrollDir = 1;
        this.imageRight = 0;
        this.textWidth = 0;
        this.scrollX = 0;
    }

    /**
     * Configure a single option.
     *
     * @param tabTitle    title of the tab
     * @param row         tab index (0–4)
     * @param index       option slot on that tab (0–9)
     * @param imageId     option image ID
     * @param status      0 shows the right half of the image, otherwise the left half
     * @param title       option title
     * @param description option description
     */
    public final void setOption(String tabTitle, int row, int index,
                                int imageId, int status, String title, String description) {
        // Every call rewrites the tab's title, so the last option set on a tab decides it.
        this.titles[row] = tabTitle;
        // Numbers become decimal strings, and a null title or description becomes the text "null".
        this.options[row][index][0] = "" + imageId;
        this.options[row][index][1] = "" + status;
        this.options[row][index][2] = "" + title;
        this.options[row][index][3] = "" + description;
    }

    /**
     * Load and cache an option image by ID.
     */
    public final void loadImage(int id, byte[] data) {
        try {
            this.images.put(new Integer(id), Image.createImage(data, 0, data.length));
            Image thumb = (Image) this.images.get(new Integer(id));
            // Each image holds two halves side by side, and only half its width is shown. This is
            // recomputed on every load, so the last loaded image sets the title position for all
            // options: a 60px image gives 10 + 8 + 30 + 30 = 78, and textWidth is 176 - 78 - 15 =
            // 83.
            this.imageRight = this.padding[0] + 8 + this.iconSize[0] + thumb.getWidth() / 2;
            this.textWidth = 176 - this.imageRight - 15;
        } catch (Exception ignored) {
        }
    }

    /**
     * Handle keyboard input.
     *
     * Browsing:
     *   LEFT/RIGHT → move between the tab column and the grid columns
     *   UP/DOWN    → move through tabs (column 0) or grid rows (column 1), wrapping
     *   FIRE       → open the detail view for the selected option
     *
     * Detail view:
     *   UP/DOWN → scroll the description
     *
     * Key -7 leaves the detail view, or calls back() on the current screen.
     *
     * @param keyCode raw key code
     */
    public final void handleKey(int keyCode) {
        // -100 matches no game action, so a key without one only reaches the -7 check.
        int gameAction = -100;
        try {
            gameAction = VGirlCanvas.getInstance().getGameAction(keyCode);
        } catch (Exception ignored) {
        }

        // Checked on the raw code before any game action, and it also resets description
        // scrolling.
        if (keyCode == -7) {
            this.lineScroll = 0;
            this.lineIndex = 0;
            this.visibleLines = 0;
            if (this.state > STATE_BROWSE) {
                this.state = STATE_BROWSE;  // exit detail view
            } else {
                VGirlCanvas.getInstance().getCurrentScreen().back();
            }
            return;
        }

        if (gameAction == Canvas.LEFT) {
            if (this.state == STATE_BROWSE) {
                // Options run two per row, so an even index is in the left column. LEFT from there
                // moves focus to the tab column.
                if (this.column == 1 && this.cursor[this.column] % 2 == 0) {
                    this.column--;
                } else if (this.column == 1) {
                    // In the right grid column, move to the left one
                    this.cursor[this.column]--;
                }
            }
        } else if (gameAction == Canvas.RIGHT) {
            if (this.state == STATE_BROWSE) {
                if (this.column == 0) {
                    this.column++;
                } else if (this.column == 1 && this.cursor[this.column] % 2 == 0) {
                    // RIGHT moves only from the left grid column; in the right column it does
                    // nothing.
                    this.cursor[this.column]++;
                }
            }
        } else if (gameAction == Canvas.UP) {
            if (this.state == STATE_BROWSE) {
                if (this.column == 0) {
                    // Tab list: move up, wrap 0 → 4
                    if (--this.cursor[this.column] < 0) {
                        this.cursor[this.column] = 4;
                    }
                } else {
                    // Grid: move up one row of 2 columns
                    this.cursor[this.column] -= 2;
                    // From index 1, UP gives -1, which wraps to 9, the bottom right slot.
                    if (this.cursor[this.column] < 0) {
                        this.cursor[this.column] += 10;  // wrap to bottom row
                    }
                }
            } else {
                // Detail view: scroll text up
                if (this.lines.size() - this.visibleLines <= 0) {
                    return;
                }
                if (--this.lineScroll < 0) {
                    this.lineScroll = 0;
                }
            }
        } else if (gameAction == Canvas.DOWN) {
            if (this.state == STATE_BROWSE) {
                if (this.column == 0) {
                    // Tab list: move down, wrap 4 → 0
                    if (++this.cursor[this.column] >= 5) {
                        this.cursor[this.column] = 0;
                    }
                } else {
                    // Grid: move down one row
                    this.cursor[this.column] += 2;
                    if (this.cursor[this.column] >= 10) {
                        // From index 9, DOWN gives 11, which wraps to 1.
                        this.cursor[this.column] -= 10;  // wrap to top row
                    }
                }
            } else {
                // Detail view: scroll text down
                if (this.lines.size() - this.visibleLines <= 0) {
                    return;
                }
                if (++this.lineScroll > this.lines.size() - this.visibleLines) {
                    // Keeps lineScroll between 0 and size - visibleLines: 12 lines with 5 visible
                    // stop at 7.
                    this.lineScroll = this.lines.size() - this.visibleLines;
                }
            }
        } else if (gameAction == Canvas.FIRE && this.state == STATE_BROWSE
                && this.options[cursor[0]][cursor[1]][3] != null) {
            // Open the detail view for the selected option, if that slot was set
            this.state = cursor[0] + 1;  // selected tab + 1
            // Tabs 0 to 4 give states 1 to 5.
            wrapText(this.options[cursor[0]][cursor[1]][3]);  // description field
            // The title starts at the left edge of its clip and, with a negative direction, first
            // moves left.
            this.scrollX = this.imageRight;
            this.scrollDir = -Math.abs(this.scrollDir);
        }
    }

    /**
     * Word-wrap the description text to the panel's text column width.
     */
    private void wrapText(String description) {
        Font font = Font.getFont(0, 0, 8);
        // Counts whole lines only: a 175px area with a 15px font fits 11.
        this.visibleLines = this.bounds[1] / font.getHeight();
        this.lineIndex = -1;

        if (this.lines == null) {
            this.lines = new Vector();
        }
        this.lines.removeAllElements();

        // "##" separates paragraphs; each is wrapped separately
        while (description.length() > 0) {
            String segment;
            int sepPos = description.indexOf("##");
            if (sepPos < 0) {
                segment = description;
                description = "";
            } else {
                segment = description.substring(0, sepPos);
                description = description.substring(sepPos + "##".length());
            }

            // Wrap at the text area width minus margins
            TextWrapper wrapper = new TextWrapper(font, segment,
                this.bounds[0] - 14 - 2 - 14);
            Vector wrapped = wrapper.getLines();

            for (int i = 0; i < wrapped.size(); i++) {
                // Every entry of lines is a one-element Vector holding one wrapped line.
                Vector line = new Vector();
                line.addElement((String) wrapped.elementAt(i));
                this.lines.addElement(line);
            }
        }
    }

    /**
     * Render ChoicePanel: tab icons + grid (browsing) or detail view.
     */
    public final void render(Graphics g) {
        // Drives the blinking: the focused item is drawn on two frames out of every four.
        this.frame++;

        // Main background box
        g.setColor(VGirlCanvas.timeLimit);
        g.fillRect(VGirlCanvas.softKeyBox[0] - 3, VGirlCanvas.softKeyBox[1] - 3,
                   VGirlCanvas.screenBox[0] + 5, VGirlCanvas.screenBox[1] + 5);
        g.setColor(0);
        g.drawRect(VGirlCanvas.softKeyBox[0] - 3, VGirlCanvas.softKeyBox[1] - 3,
                   VGirlCanvas.screenBox[0] + 5, VGirlCanvas.screenBox[1] + 5);

        // Grid origin: right of tab column with padding
        int gridWidth = (VGirlCanvas.screenBox[0] + 5 - (4 + this.iconSize[0])) / 3;
        // Browsing moves origin[1] up by 7 to 35 before the grid is drawn; the detail view keeps
        // 42.
        int[] origin = new int[] {
            this.padding[0] + 7 + this.iconSize[0],
            42
        };

        // Grid background panel
        g.setColor(VGirlCanvas.colorGreen);
        g.fillRect(origin[0], VGirlCanvas.softKeyBox[1],
                   this.bounds[0], VGirlCanvas.screenBox[1]);

        if (this.state == STATE_BROWSE) {
            // Title for the selected tab
            origin[1] -= 7;
            g.setColor(16777215);
            g.drawString(this.titles[this.cursor[0]],
                padding[0] + 8 + this.iconSize[0], this.padding[1], 20);

            // Render option grid: 2 columns × up to 5 rows
            try {
                for (int i = 0; i < this.options[this.cursor[0]].length; i++) {
                    // An unset slot throws while parsing and the catch ends the loop, so a tab
                    // stops drawing at its first empty slot.
                    int isLocked = Integer.parseInt(this.options[this.cursor[0]][i][1]);
                    int imageId = Integer.parseInt(this.options[this.cursor[0]][i][0]);
                    Image thumb = (Image) this.images.get(new Integer(imageId));

                    // Clip to the slot; status 0 shows the right half, otherwise the left half
                    g.setClip(
                        origin[0] + ((i % 2) + 1) * gridWidth - thumb.getWidth() / 2 / 2,
                        origin[1] + (i / 2) * (thumb.getHeight() + 2),
                        thumb.getWidth() / 2,
                        thumb.getHeight()
                    );
                    // Slot centres sit gridWidth and 2×gridWidth right of origin[0]. A 60px image
                    // gets a 30px slot starting 15px left of the centre, and status 0 draws it
                    // 30px further left so its right half lands in the slot.
                    g.drawImage(thumb,
                        origin[0] + ((i % 2) + 1) * gridWidth - thumb.getWidth() / 2 / 2 - thumb.getWidth() / 2 * (isLocked == 0 ? 1 : 0),
                        origin[1] + (i / 2) * (thumb.getHeight() + 2),
                        20);
                    // Resets the clip to the full 176×208 area before the border is drawn.
                    g.setClip(0, 0, 176, 208);

                    // Border on focused option, blinking while the grid has focus
                    if (this.cursor[1] == i && (this.column == 0 || this.frame % 4 < 2)) {
                        g.drawRect(
                            origin[0] + ((i % 2) + 1) * gridWidth - thumb.getWidth() / 2 / 2,
                            origin[1] + (i / 2) * (thumb.getHeight() + 2),
                            thumb.getWidth() / 2,
                            thumb.getHeight()
                        );
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // Detail view: option image, scrolling title, description
            int isLocked = Integer.parseInt(this.options[this.cursor[0]][this.cursor[1]][1]);
            int imageId = Integer.parseInt(this.options[this.cursor[0]][this.cursor[1]][0]);
            Image detailImage = (Image) this.images.get(new Integer(imageId));
            int i = 0;

            // Draw the option image
            g.setClip(
                this.padding[0] + 8 + this.iconSize[0],
                padding[1],
                detailImage.getWidth() / 2,
                detailImage.getHeight()
            );
            g.drawImage(detailImage,
                this.padding[0] + 8 + this.iconSize[0] - (isLocked == 0 ? 1 : 0) * (detailImage.getWidth() / 2),
                padding[1], 20);

            // Title right of the image, scrolled when wider than the space
            g.setClip(this.imageRight, 0, this.textWidth, 208);
            // Field 2 is the option title, drawn to the right of the image.
            String description = this.options[this.cursor[0]][this.cursor[1]][2];
            int textLength = g.getFont().stringWidth(description);

            // The title scrolls only when wider than textWidth, moving one pixel per frame between
            // imageRight - (textLength - textWidth) and imageRight. A 120px title in 83px travels
            // over 37px.
            if (textLength > this.textWidth) {
                // Bounce: reverse scroll direction at each end of text
                if (this.scrollX < this.imageRight - (textLength - this.textWidth)) {
                    this.scrollDir = Math.abs(this.scrollDir);   // scroll right
                } else if (this.scrollX > this.imageRight) {
                    this.scrollDir = -Math.abs(this.scrollDir);  // scroll left
                }
                this.scrollX += this.scrollDir;
            }

            g.setColor(16777215);
            g.drawString(description, this.scrollX, this.padding[1], 20);
            g.setClip(0, 0, 176, 208);

            // Scrolling (multi-line) text overlay
            g.fillRoundRect(origin[0], origin[1], this.bounds[0], this.bounds[1], 2, 2);
            VGirlCanvas.getInstance().drawList(g, this.lines, origin[0], origin[1],
                origin[1], this.bounds[0], this.bounds[1], this.lineScroll,
                this.lineIndex, null, null, null, false, this.visibleLines);
        }

        VGirlCanvas.drawSoftKeys(g, -1, 0, true);

        // Tab column on the left with the selected tab highlighted
        g.setClip(0, 0, 176, 208);
        g.setColor(VGirlCanvas.colorBlue);
        g.fillRect(
            padding[0] + 2,
            padding[1] + this.cursor[0] * (this.iconSize[1] + 2) - 2,
            this.iconSize[0] + 2,
            this.iconSize[1] + 4
        );
        // The bar runs from the selected tab to the bottom of the column: tab 2 gives (5 - 2) × 32
        // + 2 = 98px.
        g.fillRect(
            padding[0] + 4 + this.iconSize[0],
            padding[1] + this.cursor[0] * (this.iconSize[1] + 2) - 2,
            3,
            (5 - this.cursor[0]) * (this.iconSize[1] + 2) + 2
        );

        // Tab icons: the selected one is shifted 3px right and blinks
        // while the tab column has focus
        for (int i = 0; i < 5; i++) {
            // Skips the selected icon on the off-phase of the blink.
            if (this.column != 0 || this.frame % 4 >= 2 || this.cursor[0] != i || this.state != STATE_BROWSE) {
                g.setClip(
                    padding[0] + (i == this.cursor[0] ? 3 : 0),
                    padding[1] + i * (this.iconSize[1] + 2),
                    this.iconSize[0],
                    this.iconSize[1]
                );
                // The sheet is shifted by the tab's offset so that the tab's icon falls inside the
                // clip.
                g.drawImage(this.sheet,
                    padding[0] + (i == this.cursor[0] ? 3 : 0) - this.offsets[i][0],
                    padding[1] + i * (this.iconSize[1] + 2) - this.offsets[i][1],
                    20);
            }
        }
    }

    /**
     * Leaves the panel unusable, because render() and handleKey() read the fields cleared here.
     */
    public final void release() {
        this.cursor = null;
        this.sheet = null;
        this.titles = null;
        this.offsets = (int[][]) null;
        this.iconSize = null;
        this.padding = null;
        this.options = (String[][][]) null;
        this.bounds = null;
        if (this.images != null) {
            this.images.clear();
            this.images = null;
        }
        this.cursor = null;
    }
}
