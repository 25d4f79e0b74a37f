/*
 * Draws a walker built from a body image, up to six leg images, a framed Sprite and a face image,
 * all placed at fixed offsets from x and y. updateBob moves y to baseY plus an entry of bobHeights
 * chosen by the scene's counter modulo 13, so y sits 1 to 3 pixels below baseY. The number of legs
 * drawn follows animTicks, capped at six. WalkerScene drives it only through the static accessors
 * at the end, which forward to the private methods. If any image lookup in the constructor throws,
 * the exception is dropped and the unassigned fields stay null.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class WalkerSprite
{
    Sprite sprite;
    Image bodyImage;
    Image faceImage;
    Image legImage;

    /**
     * Number of leg images to draw, raised by tick and cleared by resetTicks. Only the first six
     * have offsets.
     */
    int animTicks;
    int x;
    int y;
    /**
     * Resting Y. Bobbing always moves y relative to this value, never relative to the previous y.
     */
    int baseY;
    /**
     * Y before the last bob, kept for getBobDelta.
     */
    int prevY;
    int speed;
    int[] spriteOffset;
    int[] faceOffset;
    int[][] legOffsets;
    int[] bobHeights;
    private final WalkerScene owner;
    
    WalkerSprite(WalkerScene scn, int pX, int pY, int spd) {
        owner = scn;
        spriteOffset = new int[] {160, -3};
        faceOffset = new int[] {127, 18};
        legOffsets = new int[][] {
            {110, 12}, {125, 12}, {115, 7}, {130, 7}, {120, 2}, {135, 2}
        };
        bobHeights = new int[] {
            1, 1, 2, 2, 3, 3, 3, 3, 3, 2, 2, 1, 1
        };
        x = pX;
        y = pY;
        speed = spd;
        try {
            bodyImage = WalkerScene.bodyImages(owner)[WalkerScene.bodyIndex(owner)];
            faceImage = WalkerScene.faceImages(owner)[WalkerScene.faceIndex(owner)];
            legImage = WalkerScene.legImages(owner)[WalkerScene.legIndex(owner)];
            // Frame width is half the box image's width and frame height is the size image's
            // height.
            sprite = new Sprite(WalkerScene.spriteImages(owner)[WalkerScene.spriteIndex(owner)],
                WalkerScene.spriteBoxImages(owner)[WalkerScene.spriteIndex(owner)].getWidth() / 2,
                WalkerScene.spriteSizeImages(owner)[WalkerScene.spriteIndex(owner)].getHeight());
            sprite.setPosition(x + spriteOffset[0], y + spriteOffset[1]);
        } catch (Exception e) {
        }
        // Set outside the try, so it holds even when an image lookup fails.
        baseY = y;
    }

    private void updateBob() {
        prevY = y;
        // The modulo keeps any counter in range; for example, a counter of 14 gives index 1, so y
        // = baseY + 1.
        y = baseY + bobHeights[WalkerScene.nextBob(owner) % bobHeights.length];
        sprite.setPosition(x + spriteOffset[0], y + spriteOffset[1]);
    }

    private void moveLeft() {
        x -= speed;
    }

    private void moveRight() {
        x += speed;
    }
    
    private int getBobDelta() {
        // Change in y from the last bob; for example, going from baseY+2 to baseY+3 gives 1.
        return (prevY == y) ? 0 : (y - prevY);
    }
    
    private int getSpriteX() {
        return x + spriteOffset[0];
    }
    
    private void setSpriteFrame(int fr) {
        sprite.setFrame(fr);
    }
    
    private int getSpriteFrame() {
        return sprite.getFrame();
    }
 
    public final void tick() {
        animTicks++;
    }

    public final void resetTicks() {
        animTicks = 0;
    }
    
    private void paint(Graphics g) {
        // The clip height is the body height minus the bob, so its bottom edge stays at baseY plus
        // the body height. For example, a 50-pixel body at baseY+2 is clipped to 48 rows.
        g.setClip(x, y, 176, (baseY - y) + bodyImage.getHeight());
        // Anchor 20 is TOP | LEFT.
        g.drawImage(bodyImage, x, y, 20);
        // One leg per tick, stopping at six.
        for (int i = 0; i < animTicks && i < legOffsets.length; i++) {
            g.drawImage(legImage, x + legOffsets[i][0], y + legOffsets[i][1], 20);
        }
        // Restores the full 176x208 clip, so the sprite and face are drawn uncut, with the face on
        // top.
        g.setClip(0, 0, 176, 208);
        sprite.paint(g);
        g.drawImage(faceImage, x + faceOffset[0], y + faceOffset[1], 20);
    }

    // accessors used by WalkerScene
    static void setFrameOf(WalkerSprite walker, int fr) {
        walker.setSpriteFrame(fr);
    }

    static void moveLeftOf(WalkerSprite walker) {
        walker.moveLeft();
    }

    static void moveRightOf(WalkerSprite walker) {
        walker.moveRight();
    }

    static void updateBobOf(WalkerSprite walker) {
        walker.updateBob();
    }

    static int bobDeltaOf(WalkerSprite walker) {
        return walker.getBobDelta();
    }

    static void paintOf(WalkerSprite walker, Graphics g) {
        walker.paint(g);
    }

    static int spriteXOf(WalkerSprite walker) {
        return walker.getSpriteX();
    }

    static int frameOf(WalkerSprite walker) {
        return walker.getSpriteFrame();
    }

    static int yOf(WalkerSprite walker) {
        return walker.y;
    }
}
