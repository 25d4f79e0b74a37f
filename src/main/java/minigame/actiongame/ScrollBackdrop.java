/*
 * Draws a background inside a fixed clip rectangle, offset by an accumulated scroll. Type 0 draws
 * one image, type 1 draws horizontally wrapping tile rows, and type 2 draws vertically wrapping
 * tile columns. The newest instance is kept in a static field, and the static coordinate and
 * visibility helpers read it, so one must be constructed before they are called. moveX and moveY
 * accumulate scroll, and advance copies it into position and sets a target one speed step further
 * on.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import minigame.GameConfig;

public final class ScrollBackdrop {
   private int clipX;
   private int clipY;
   private int clipWidth;
   private int clipHeight;
   private int scrollY;
   private int scrollX;
   private int scrollSpeed;
   private int position;
   private int target;
   private Image[][] frames;
   private int bgColor;
   private int imageX;
   private int imageY;
   private int tileMode;
   private int layer;
   private byte type = 0;
   /**
    * Set by every constructor call, and this is the instance the static helpers use.
    */
   private static ScrollBackdrop current;

   public ScrollBackdrop(Image[][] i, int x, int y, int w, int h, GameConfig m, int s, int bg, byte type, int tileMode, int heightPortion, int layer, int extra) {
      this.frames = i;
      this.clipX = x;
      this.clipY = y;
      this.clipWidth = w;
      this.clipHeight = h;
      this.scrollSpeed = s;
      this.bgColor = bg;
      this.type = type;
      this.tileMode = tileMode;
      this.layer = layer;
      current = this;
   }

   public final void setImageOrigin(int x, int y) {
      this.imageX = x;
      this.imageY = y;
   }

   public static ScrollBackdrop getCurrent() {
      return current;
   }

   public final void setSpeed(int s) {
      this.scrollSpeed = s;
   }

   /**
    * Type 1 sets target one speed step away from position in the direction of its sign, so scroll
    * -40 with speed 500 gives target -540. Type 0 changes neither position nor target.
    */
   public final void advance() {
      if (this.type == 1) {
         this.position = this.scrollX;
         if (this.position >= 0) {
            this.target = this.position + this.scrollSpeed;
         } else {
            this.target = this.position - this.scrollSpeed;
         }
      } else if (this.type == 2) {
         this.position = this.scrollY;
         this.target = this.position - this.scrollSpeed;
      }

   }

   public final byte getType() {
      return this.type;
   }

   public final int getTarget() {
      return this.target;
   }

   public final int getPosition() {
      return this.position;
   }

   public final int getClipX() {
      return this.clipX;
   }

   public final int getClipHeight() {
      return this.clipHeight;
   }

   public final int getTileMode() {
      return this.tileMode;
   }

   public final int getLayer() {
      return this.layer;
   }

   public final int getScrollY() {
      return this.scrollY;
   }

   public final int getScrollX() {
      return this.scrollX;
   }

   public final void moveY(int dy) {
      this.scrollY += dy;
   }

   public final void moveX(int dx) {
      this.scrollX += dx;
   }

   /**
    * Inverse of toLocalX: toLocalX(toScreenX(w)) returns w.
    */
   public static int toScreenX(int worldX) {
      return worldX - current.clipX + current.scrollX;
   }

   public static int toLocalX(int screenX) {
      return current.clipX + (screenX - current.scrollX);
   }

   public static int toLocalY(int screenY) {
      return current.clipY + (screenY - current.scrollY);
   }

   /**
    * True when either the nested-rectangle test or the intersection test against the clip
    * succeeds. A false result is what stages use to cull or recycle sprites.
    */
   public static boolean overlapsClip(ActorSprite c) {
      if (CollisionUtils.isNestedRect(current.clipX, current.clipY, current.clipWidth, current.clipHeight, c.getX(), c.getY(), c.getWidth(), c.getHeight())) {
         return true;
      } else {
         return CollisionUtils.intersectsRect(c.getX(), c.getY(), c.getWidth(), c.getHeight(), current.clipX, current.clipY, current.clipWidth, current.clipHeight);
      }
   }

   /**
    * The first argument is converted as an x and the second as a y. With clip x 0, y -12, width
    * 176 and no scroll, (170, 5) is in view and (180, 5) is not.
    */
   public static boolean isInView(int top, int screenY) {
      return toLocalY(screenY) > current.clipY && toLocalX(top) < current.clipX + current.clipWidth;
   }

   /**
    * The clip is filled with bgColor first, so any area no tile covers shows that color. The clip
    * set here stays on g after drawing, and any exception ends drawing silently.
    */
   public final void draw(Graphics g) {
      g.setColor(this.bgColor);
      g.fillRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);

      try {
         g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
         int j;
         int i;
         if (this.type == 0) {
            g.drawImage(this.frames[0][0], this.imageX, this.imageY, 20);
         } else if (this.type == 1) {
            j = 0;

            for(int ix = 0; ix < this.frames.length; ++ix) {
               // Each row draws clipWidth / tileWidth + 2 tiles so partly visible tiles at both
               // edges are covered. For example, 176 / 64 + 2 = 4 tiles span 256 pixels. All tiles
               // in a row are assumed to be as wide as the first. A negative scroll starts one tile
               // further left, and the tile index wraps into the row.
               for(i = this.scrollX < 0 ? -1 : 0; i < this.clipWidth / this.frames[ix][0].getWidth() + 2; ++i) {
                  // The double modulo keeps the index non-negative. With two 64-wide tiles and
                  // scroll -70, scroll / 64 is -1, so i = -1 picks tile 0 at imageX - 58.
                  g.drawImage(this.frames[ix][((this.scrollX / this.frames[ix][0].getWidth() + i) % this.frames[ix].length + this.frames[ix].length) % this.frames[ix].length], this.imageX - this.scrollX % this.frames[ix][0].getWidth() + i * this.frames[ix][0].getWidth(), this.imageY + j, 20);
               }

               // Rows stack downward by the height of their first tile.
               j += this.frames[ix][0].getHeight();
            }
         } else if (this.type == 2) {
            j = 0;

            for(int ix = 0; ix < this.frames.length; ++ix) {
               // Each column draws clipHeight / tileHeight + 3 tiles from the clip's bottom
               // upward. Columns sit side by side by first-tile width and are shifted left by
               // scrollX.
               for(i = 0; i <= this.clipHeight / this.frames[ix][0].getHeight() + 2; ++i) {
                  g.drawImage(this.frames[ix][(-this.scrollY / this.frames[ix][0].getHeight() + i) % this.frames[ix].length], this.imageX + j - this.scrollX, this.imageY + this.clipHeight - this.scrollY % this.frames[ix][0].getHeight() - i * this.frames[ix][0].getHeight(), 20);
               }

               j += this.frames[ix][0].getWidth();
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * StageBase.setLevel calls this before dropping the backdrop.
    */
   public final void clearImages() {
      this.frames = (Image[][])null;
   }
}
