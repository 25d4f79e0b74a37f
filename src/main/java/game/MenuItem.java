package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * menu item
 */
public final class MenuItem {
    /**
     * Item label
     */
    private String label;
    /**
     * Item lookup key
     */
    private String lookupKey;
    /**
     * Hint for menu item
     */
    private String hint;

    private int flags;

    /**
     * Each addFrames call appends one entry to each of these vectors. The getters read the entry
     * at frame, which nothing in this class changes, so they return the first set added. They
     * throw if addFrames was never called.
     */
    private Vector frameSets = new Vector();
    private Vector frameSizes = new Vector();
    private Vector frameLabels = new Vector();
    private Vector frameOffsets = new Vector();

    private int frame;

    /**
     * -1 marks items built without an action code. MiscMenu reacts only to codes of 6000 and up,
     * and to -100.
     */
    private int actionId = -1;
    private int actionParam = -1;

    private Image[] images;
    private int[] imageDelays;

    /**
     * Constructor to set the label
     * @param labelVal label val
     */
    public MenuItem(final String labelVal) {
        label = labelVal;
    }

    /**
     * Constructor to set the code
     * @param codeVal action code of the item
     * @param extra1Val extra param of the action
     * @param labelVal label of the item
     */
    public MenuItem(final int codeVal, final int extra1Val,
            final String labelVal) {
        actionId = codeVal;
        actionParam = extra1Val;
        label = labelVal;

    }

    /**
     * 
     * @param hintVal description of the item
     */
    public final void setHint(final String hintVal) {
        this.hint = hintVal;
    }

    /**
     * hintVal is not stored; altText becomes the hint. Each call overwrites lookupKey and hint. A
     * positive numImages replaces the image arrays and drops any images already loaded.
     */
    public final void addFrames(final String lookupKeyVal, final String hintVal,
            final String altText, final int flagsVal, final int[] frameArray,
            final int[] frameSize, final String[] frameLabel,
            final int[] frameOffset, final int numImages) {
        this.lookupKey = lookupKeyVal;
        this.hint = altText;
        this.flags = flagsVal;

        this.frameSets.addElement(frameArray);
        this.frameSizes.addElement(frameSize);
        this.frameLabels.addElement(frameLabel);
        this.frameOffsets.addElement(frameOffset);

        if (numImages > 0) {
            this.images = new Image[numImages];
            this.imageDelays = new int[numImages];
        }
    }

    /**
     * Requires an earlier addFrames with numImages > 0. Fills the first empty slot. A failed
     * decode leaves that slot empty and retries the same data in the next empty slot. When every
     * slot is full, the image is dropped.
     */
    public final void loadImage(final byte[] data, final int offset,
            final int size, final int delay) {
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                try {
                    images[i] = Image.createImage(data, offset, size);
                    imageDelays[i] = delay;
                    return;
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the item's own arrays, and slots may still be null.
     */
    public final Image[] getImages() {
        return images;
    }

    public final int[] getDelays() {
        return imageDelays;
    }

    /**
     * gets the label of an item
     * 
     * @return String the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * sets the label of an item
     * @param tempLabel String the label
     */
    public final void setLabel(final String tempLabel) {
        label = tempLabel;
    }

    /**
     * gets the code of the item
     * 
     * @return int the action
     */
    public final int getActionId() {
        return actionId;
    }

    /**
     * gets the extra1 Param for the item
     * 
     * @return int the action param
     */
    public final int getActionParam() {
        return actionParam;
    }

    public final String getLookupKey() {
        return lookupKey;
    }

    /**
     * Retrieves the hint for the item
     * 
     * @return String hint
     */
    public final String getHint() {
        return hint;
    }

    public final int getFlags() {
        return flags;
    }

    public final int[] getFrameSet() {
        return (int[]) frameSets.elementAt(frame);
    }

    public final int[] getFrameSizes() {
        return (int[]) frameSizes.elementAt(frame);
    }

    public final String[] getFrameLabels() {
        return (String[]) frameLabels.elementAt(frame);
    }

    public final int[] getFrameOffsets() {
        return (int[]) frameOffsets.elementAt(frame);
    }

    /**
     * The vectors become null, so the frame getters and addFrames must not be used after release.
     */
    public final void release() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            images = null;
        }
        imageDelays = null;
        label = null;
        lookupKey = null;
        hint = null;
        frameSets.removeAllElements();
        frameSets = null;
        frameSizes.removeAllElements();
        frameSizes = null;
        frameLabels.removeAllElements();
        frameLabels = null;
        frameOffsets.removeAllElements();
        frameOffsets = null;
    }
}
