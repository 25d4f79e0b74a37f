/*
 * Builds a scrollable menu screen that lists wrapped text rows, optionally with an image and soft
 * keys. Each add method appends one MenuItem to items and that item's wrapped label lines as one
 * entry in rows, so an item and its row share an index; addHelpText appends rows only, one per
 * wrapped line. onKey moves selected and scroll over those rows, or runs the selected item's
 * action on FIRE and the menu's command on the right soft key. paint hands rows, selected, scroll,
 * pageRows and the image data to VGirlCanvas.drawList, whose last flag tells whether any items
 * exist. release empties the vectors and drops the references.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable list menu with an optional image and soft keys
 */
public final class MiscMenu {
    /**
     * Each element is a Vector of strings: all wrapped lines of one item, or a single line of help
     * text.
     */
    private Vector rows;
    private javax.microedition.lcdui.Image image;
    private int[][] imageRects;
    private int[] imageSizes;
    /**
     * Index of the chosen item when items exist; with no items it is kept between 0 and
     * rows.size() - pageRows, so it acts as the first row shown.
     */
    private int selected = 0;
    /**
     * Line offset handed to drawList: onKey grows it by the line count of each entry passed going
     * down and shrinks it going up, keeping the chosen entry on the page.
     */
    private int scroll = 0;
    /**
     * How many rows fit in the screen height; set by init and narrowed by setImage.
     */
    private int pageRows = 0;
    private MiscMenu parent;
    private Vector items;
    private int menuType;
    /**
     * 1 lets the left soft key pause the game; the constructor otherwise passes -1. paint also
     * hands it to drawSoftKeys.
     */
    private int layoutMode;
    /**
     * Chooses what the right soft key does in onKey and is passed to drawSoftKeys.
     */
    private int commandId;

    /**
     * Constructor to initialize the menu
     * @param parentMenu the menu to be returned when exit
     * @param idVar id of the menu
     * @param commandIdVar command id of the menu
     */
    public MiscMenu(final MiscMenu parentMenu, final int idVar,
            final int commandIdVar) {
        // Layout 1 only while the game is neither paused nor showing its game screen
        final boolean pause = !(VGirlCanvas.getInstance().isPaused()
                || VGirlCanvas.getInstance().gameScreen != null);

        init(parentMenu, idVar, pause ? 1 : -1,
                commandIdVar);
    }

    private void init(final MiscMenu parentMenu, final int idVar,
            final int modeVar, final int commandIdVar) {
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        // Each text row takes the font height plus 4 pixels, e.g. a value of 200 with a 16-pixel
        // font gives 200 / 20 = 10 rows.
        pageRows = VGirlCanvas.screenBox[1] / (font.getHeight() + 4);
        items = new Vector();
        rows = new Vector();
        parent = parentMenu;
        menuType = idVar;
        layoutMode = modeVar;
        commandId = commandIdVar;
    }

    public final int getMenuType() {
        return menuType;
    }

    private void fitPageRows(final int height) {
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        // Uses the image cell height when it is taller than the font, e.g. 200 / 30 = 6 rows for a
        // 30-pixel cell against a 14-pixel font.
        pageRows = VGirlCanvas.screenBox[1]
                / (height > font.getHeight() ? height : font.getHeight());
    }

    public final MiscMenu getParent() {
        return parent;
    }

    public final void setImage(final byte[] img, final int[][] rect,
            final int[] size) {
        // A failed decode is ignored: image keeps its earlier value and pageRows is not changed,
        // yet the rects and sizes below are still stored.
        try {
            image = Image.createImage(img, 0, img.length);
            fitPageRows(size[1]);
        } catch (final Exception ex) {
        }

        this.imageRects = rect;
        this.imageSizes = size;
    }

    public final void addHelpText(final String lookupText) {
        String src = lookupText;
        // Help rows scroll by selected rather than scroll, so scroll is set to -1 for drawList.
        scroll = -1;

        // Split at each "##" and wrap every part
        while (src.length() > 0) {
            // "Ab##Cd" yields parts "Ab" and "Cd"; a trailing "##" ends the loop with no extra
            // part, and an empty part adds no rows because TextWrapper returns no lines for "".
            final int pos = src.indexOf("##");

            String subString = "";
            if (pos < 0) {
                subString = src;
                src = "";
            } else {
                subString = src.substring(0, pos);
                src = src.substring(pos + 2);
            }
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);
            // Help text wraps 22 pixels narrower than the leftEdgeX width that item titles use.
            final TextWrapper wrapper = new TextWrapper(font, subString,
                    VGirlCanvas.leftEdgeX - 6 - 2 - 14);

            final Vector textLines = wrapper.getLines();
            Vector addItem = null;

            // Each wrapped line becomes its own one-line row, so UP and DOWN move through help
            // text a line at a time.
            for (int j = 0; j < textLines.size(); j++) {
                addItem = new Vector();
                System.out.println("help: " + ((String) textLines.elementAt(j)));
                addItem.addElement(textLines.elementAt(j));
                rows.addElement(addItem);
            }
        }
    }

    /**
     * Add an item to the menu
     * @param name name of the item
     * @param hintVar hint of the item
     */
    public final void addTextItem(final String name, final String hintVar) {
        // Plain text items keep actionId -1 and no lookup key, so on FIRE a non-null hint opens as
        // a help menu and otherwise nothing happens.
        final MenuItem item = new MenuItem(name);
        if (hintVar != null) {
            item.setHint(hintVar);
        }
        items.addElement(item);

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        final TextWrapper wrapper = new TextWrapper(font, name,
                VGirlCanvas.leftEdgeX - 14);

        // All wrapped lines of the name form one row, which keeps rows aligned index for index
        // with items.
        rows.addElement(wrapper.getLines());
    }

    public final void addItem(final String title, final String lookupKeyVar,
            final String songNameVar, final String hintVar, final int flags,
            final int[] frameSets, final int[] frameSizes,
            final String[] frameLabels, final int[] frameOffsets,
            final int numImages) {
        final MenuItem item = new MenuItem(title);
        // addFrames stores its altText argument as the hint, so the item's hint comes from
        // hintVar; setting the lookup key is what makes FIRE run this item as a script.
        item.addFrames(lookupKeyVar, songNameVar, hintVar, flags, frameSets,
                frameSizes, frameLabels, frameOffsets, numImages);

        items.addElement(item);

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        final TextWrapper wrapper = new TextWrapper(font, title,
                VGirlCanvas.leftEdgeX);

        rows.addElement(wrapper.getLines());
    }

    public final void addItem(final String title, final String lookupKeyVar,
            final String songNameVar, final String hintVar, final int flags,
            final int[] frameSets, final int[] frameSizes,
            final String[] frameLabels, final int[] frameOffsets,
            final int numImages, final byte[][] images, final int[] delays) {
        final MenuItem item = new MenuItem(title);
        int i = 0;
        item.addFrames(lookupKeyVar, songNameVar, hintVar, flags, frameSets,
                frameSizes, frameLabels, frameOffsets, numImages);
        // loadImage fills the next empty image slot, so the byte arrays and their delays stay
        // matched by index; delays must be at least as long as images.
        for (i = 0; i < images.length; i++) {
            item.loadImage(images[i], 0, images[i].length, delays[i]);
        }

        items.addElement(item);

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        final TextWrapper wrapper = new TextWrapper(font, title,
                VGirlCanvas.leftEdgeX);

        rows.addElement(wrapper.getLines());
    }

    /**
     * Add an item to the menu with codes as well
     * @param name name of the item
     * @param codeVar code of the item
     * @param extra1 extra parameter 1
     */
    public final void addCodeItem(final String name, final int codeVar,
            final int extra1) {
        // The code and extra parameter drive FIRE: codes from 6000 up are sent as typed events and
        // -100 unpauses.
        final MenuItem item = new MenuItem(codeVar, extra1, name);
        items.addElement(item);

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        final TextWrapper wrapper = new TextWrapper(
                font,
                name,
                VGirlCanvas.leftEdgeX - 14);

        rows.addElement(wrapper.getLines());
    }

    /**
     * Processes key from the user
     * 
     * @param keyCodeVal the key
     */
    public final void onKey(final int keyCodeVal) {
        // -100 stands in when getGameAction throws; it matches none of the game actions below, so
        // only the soft key checks can act.
        int gameCode = -100;
        try {
            gameCode = VGirlCanvas.getInstance().getGameAction(keyCodeVal);
        } catch (final Exception ex) {

        }
        System.out.println("VGirlMiscMenu menuType: " + menuType);

        // Alias of rows, which the label toggle below rewrites in place.
        final Vector lines = rows;

        // Left soft key pauses the game in layout 1
        if (keyCodeVal == -6
                && layoutMode == 1) {
            VGirlCanvas.getInstance().setPaused(true);
        }

        // commandId 0 pops this menu, 6 ends the MIDlet, 2 closes the menu and sends the 7300
        // message, 7 moves to frame 3 or 4 depending on the error mode; other values do nothing.
        if (keyCodeVal == -7) {
            // Right soft key runs the menu's command
            if (commandId == 0) {
                VGirlCanvas.getInstance().popMenu();
            } else if (commandId == 6) {
                VGirlMIDlet.getInstance().notifyDestroyed();
            } else if (commandId == 2) {
                VGirlCanvas.getInstance().closeMenu();
                PortalClient.getInstance().sendType7300();
            } else if (commandId == 7) {
                if (VGirlCanvas.getInstance().getErrorMode() == 1) {
                    VGirlCanvas.getInstance().updateFrame(3);
                } else if (VGirlCanvas.getInstance().getErrorMode() == 2) {
                    VGirlCanvas.getInstance().updateFrame(4);
                }
            }
        } else {
            if (gameCode == Canvas.FIRE) {
                // FIRE does nothing on a help-only menu because there is no item to pick.
                if (items.size() > 0) {

                    final MenuItem item = (MenuItem) items.elementAt(selected);
                    // The label checks run before the action-id checks, so an item whose label
                    // matches a menu label is handled here whatever its code.
                    if (item.getLabel().equals(VGirlCanvas.menuLabels[0][2])) {
                        // Swaps the label to its counterpart and turns sound off; the branch below
                        // swaps it back and turns sound on.
                        item.setLabel(VGirlCanvas.menuLabels[0][5]);
                        final Font font = Font.getFont(Font.FACE_SYSTEM,
                                Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        final TextWrapper wrapper = new TextWrapper(font,
                                item.getLabel(), VGirlCanvas.leftEdgeX);
                        // The row is rewrapped so the shown text matches the new label.
                        lines.setElementAt(wrapper.getLines(), selected);
                        VGirlCanvas.getInstance().setSound(false);
                    } else if (item.getLabel().equals(
                            VGirlCanvas.menuLabels[0][5])) {
                        item.setLabel(VGirlCanvas.menuLabels[0][2]);
                        final Font font = Font.getFont(Font.FACE_SYSTEM,
                                Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        final TextWrapper wrapper = new TextWrapper(font,
                                item.getLabel(), VGirlCanvas.leftEdgeX);
                        lines.setElementAt(wrapper.getLines(), selected);
                        VGirlCanvas.getInstance().setSound(true);
                    } else if (item.getLabel().equals(
                            VGirlCanvas.menuLabels[0][1])) {
                        VGirlCanvas.getInstance().openHelp();
                    } else if (item.getActionId() >= 6000) {
                        // Action codes from 6000 up are sent as typed events
                        PortalClient.getInstance().sendTypedEvent(
                                item.getActionId(), item.getActionParam());
                    } else if (item.getActionId() == -100) {
                        // Unpause if the item is -100
                        VGirlCanvas.getInstance().setPaused(false);
                        // Any exception from this chain, such as a null gameScreen, is ignored so
                        // unpausing still takes effect.
                        try {
                            VGirlCanvas.getInstance().gameScreen.menu.release();
                        } catch (final Exception ex) {
                        }
                    } else { // Run script on normal items
                        if (item.getLookupKey() == null) {
                            if (item.getHint() != null) {
                                // Without a lookup key the hint opens as help text
                                final MiscMenu nextMenu = VGirlCanvas
                                        .getInstance().pushMenu();
                                nextMenu.addHelpText(item.getHint());
                            }
                            // Returns without calling setScript, because an item with no lookup
                            // key has no frames for the playback controller.
                            return;
                        }

                        // The item itself, with its frames, images and delays, is handed over
                        // before the mode switch.
                        PlaybackController.getInstance().setScript(item);
                        VGirlCanvas.getInstance().setModeNoClear(717);
                    }
                }
            } else if (gameCode == Canvas.UP) {
                // With no items, nothing moves when every row already fits on one page.
                if (items.size() == 0) {
                    if (lines.size() - pageRows <= 0) {
                        return;
                    } else {
                        selected--;
                        if (selected < 0) {
                            selected = 0;
                        }
                        return;
                    }
                } else {

                    selected--;
                    if (selected < 0) {
                        selected = 0;
                    }

                    // Pulls the offset back by the line count of the entry now chosen, e.g. scroll
                    // 3 and a two-line entry give 1; a negative result clamps to 0.
                    scroll -= ((Vector) lines.elementAt(selected)).size();
                    if (scroll < 0) {
                        scroll = 0;
                    } else {
                        return;
                    }
                }
            } else if (gameCode == Canvas.DOWN) {
                if (items.size() == 0) {
                    if (lines.size() - pageRows <= 0) {
                        return;
                    } else {
                        selected++;
                        // With 15 rows and pageRows 10, selected stops at 5 so the last page stays
                        // full.
                        if (selected > lines.size() - pageRows) {
                            selected = lines.size() - pageRows;
                        }
                        return;
                    }
                } else {

                    selected++;
                    // On the last item the selection is clamped and scroll is left as it was.
                    if (selected >= lines.size()) {
                        selected = lines.size() - 1;
                    } else {
                        // Adds the line count of the entry just left, so scroll follows the first
                        // line of the new entry.
                        scroll += ((Vector) lines.elementAt(selected - 1))
                                .size();
                    }

                    if (scroll >= pageRows
                            || scroll
                            + ((Vector) lines.elementAt(selected)).size() >= pageRows) {
                        // Pins the entry to the bottom of the page: with pageRows 10, scroll 8 and
                        // a two-line entry, 8 + 2 reaches 10, so scroll becomes 10 - 1 - 2 = 7.
                        scroll = pageRows - 1
                                - ((Vector) lines.elementAt(selected)).size();
                    } else {
                        return;
                    }

                }
            }
        }
    }

    public final void paint(final Graphics g) {
        VGirlCanvas.drawPanel(g);
        // The two drawList calls differ only in the flag, which is false for a help-only menu.
        if (items.size() == 0) {
            try {
                VGirlCanvas.getInstance().drawList(g, rows,
                        VGirlCanvas.contentBox[0],
                        VGirlCanvas.contentBox[1],
                        VGirlCanvas.softKeyBox[1], VGirlCanvas.leftEdgeX,
                        VGirlCanvas.screenBox[1], selected, scroll, image,
                        imageRects, imageSizes, false, pageRows);
            } catch (final Exception ex) {
            }
        } else {
            try {
                VGirlCanvas.getInstance().drawList(g, rows,
                        VGirlCanvas.contentBox[0],
                        VGirlCanvas.contentBox[1],
                        VGirlCanvas.softKeyBox[1], VGirlCanvas.leftEdgeX,
                        VGirlCanvas.screenBox[1], selected, scroll, image,
                        imageRects, imageSizes, true, pageRows);
            } catch (final Exception ex) {
            }
        }
        // Soft keys are drawn even when drawList threw, since its exceptions are swallowed above.
        VGirlCanvas.drawSoftKeys(g, layoutMode, commandId, true);
    }

    /**
     * The MenuItems are removed from the vector but their own release is not called here.
     */
    public final void release() {
        if (rows != null) {
            rows.removeAllElements();
            rows = null;
        }
        if (items != null) {
            items.removeAllElements();
            items = null;
        }
        image = null;
        parent = null;
    }
}
