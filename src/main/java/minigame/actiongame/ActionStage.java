/*
 * Runs one horizontally scrolling stage on top of StageBase. startStage clears the level and
 * builds a two-row ScrollBackdrop and a player from the level's spawnData row, so setUnitData and
 * setSpawnData must have filled those tables first. Each update tick does the following: it moves
 * the player between sides on up and down input and scrolls the backdrop by the player's x
 * velocity. It then updates, culls and collides the obstacles in sprites, and spawns layout rows
 * once they come into view. It ends the stage when the scroll passes the backdrop's target.
 * paintHud and updateResultText read the same player, phase and reward state.
 */
package minigame.actiongame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.VGirlCanvas;

public final class ActionStage extends StageBase {
   private int tileImageA = 0;
   private int tileImageB = 1;
   private int tileImageC = 2;
   private int playerImageIndex = 3;
   /**
    * Obstacles of this type are picked up and carried by the player instead of being collected,
    * and a carried one destroys the next other obstacle it touches.
    */
   private int enemyType = 7;
   /**
    * Passed to setBlink each time an item is collected.
    */
   private int bonusValue = 10;
   /**
    * Highest spawn index seen on any obstacle. Layout rows are spawned from the next index on, so
    * each row spawns once per run, and reset sets this back to -1.
    */
   private int maxRowSeen = -1;
   private String[] resultTexts = new String[2];
   private String[] resultTextsArcade = new String[2];
   private String[] instructionTexts = new String[2];
   private String[] controlTexts = new String[1];
   private int collectSound = 5;
   private int pickupSound = 6;
   private int hitSound = 7;
   private int warningSound = 8;

   /**
    * The local text arrays hide the inherited fields of the same names, so they are also assigned
    * through super to reach the inherited ones.
    */
   public ActionStage(VGirlCanvas m, byte level) {
      super(m, level);
      this.resultTexts[0] = m.getTextTable().translate("EscapeFromDisco.resultText[0]");
      this.resultTexts[1] = m.getTextTable().translate("EscapeFromDisco.resultText[1]");
      this.resultTextsArcade[0] = m.getTextTable().translate("EscapeFromDisco.resultTextArcade[0]");
      this.resultTextsArcade[1] = m.getTextTable().translate("EscapeFromDisco.resultTextArcade[1]");
      this.instructionTexts[0] = m.getTextTable().translate("EscapeFromDisco.instructionHelp[0]");
      this.instructionTexts[1] = m.getTextTable().translate("EscapeFromDisco.instructionHelp[1]");
      this.controlTexts[0] = m.getTextTable().translate("EscapeFromDisco.controlHelp[0]");
      super.instructionTexts = this.instructionTexts;
      super.controlTexts = this.controlTexts;
   }

   public final void startStage(byte level) {
      this.setLevel(level);
      // Row 0 alternates tiles A and B across the width, and row 1 repeats tile C and is drawn
      // below row 0.
      Image[][] bg = new Image[][]{{this.images[this.tileImageA], this.images[this.tileImageB]}, {this.images[this.tileImageC]}};
      // Type 1 makes the backdrop scroll horizontally inside a 176 by 208 clip that starts 12
      // pixels above the screen top. The level's unitColors entry is the scroll speed that advance
      // uses to set the target.
      this.backdrop = new ScrollBackdrop(bg, 0, -12, 176, 208, this, this.unitColors[this.levelIndex], 7741475, (byte)1, 0, 148, 200, 60);
      // topMargin is also -12, so tiles start at the clip's top edge.
      this.backdrop.setImageOrigin(0, this.topMargin);
      this.createPlayer();
   }

   /**
    * Arguments pass through by position, so the first becomes StageBase's row count and the second
    * the row index written. Only the eighth is changed.
    */
   public final void setSpawnData(int idx, int side, int vx, int vy, int frame, int palette, int life, int ammo, int armor, int x, int y, int scroll) {
      // the eighth value is stored 12 lower (220 - 208)
      super.setSpawnData(idx, side, vx, vy, frame, palette, life, ammo - 220 + 208, armor, x, y, scroll);
   }

   public final void loadSounds() {
      this.loadSound(this.collectSound, 1, "audio/midi");
      this.loadSound(this.pickupSound, 1, "audio/midi");
      this.loadSound(this.hitSound, 1, "audio/midi");
   }

   private void createPlayer() {
      // Columns 0 to 3 of the level's spawn row go to the constructor, and reset later restores
      // velocity from columns 2 and 3.
      this.player = new MovingSprite(this.images[this.playerImageIndex], this.spawnData[this.levelIndex][0], this.spawnData[this.levelIndex][1], this.spawnData[this.levelIndex][2], this.spawnData[this.levelIndex][3], 4, 1, 0, 2);
      this.player.setBounds(this.spawnData[this.levelIndex][4], this.spawnData[this.levelIndex][5], this.spawnData[this.levelIndex][6], this.spawnData[this.levelIndex][7]);
      // The collision box covers the bottom fifth of the sprite, starting at its horizontal middle
      // and half its width wide. For a 32 by 40 frame that is x 16, y 32, 16 by 8, so only the
      // feet collide.
      this.player.setCollisionRect(this.player.getWidth() / 2, this.player.getHeight() * 4 / 5, this.player.getWidth() / 2, this.player.getHeight() / 5);
      this.player.setFrameSequence(2, 0, 3);
   }

   public final void update() {
      ++this.frameCount;
      byte newPhase;
      // State is evaluated only while the phase is 109, and of its results only 114 is applied
      // here. Phase 113 is set below when the scroll target is reached.
      if (this.getPhase() == 109) {
         newPhase = this.evaluateState(this.player);
         if (newPhase == 114) {
            this.setPhase((byte)114);
         }
      }

      int i;
      MovingSprite mover;
      int sideOffset;
      // A successful vertical move shifts the player's side by one. drawSprites uses side as the
      // paint layer, so side has to stay within 0 to 4. When the move is refused, the opposite
      // move is made.
      if (VGirlCanvas.isUpHeld()) {
         if (this.player.moveUp()) {
            mover = this.player;
            sideOffset = ((ActorSprite)this.player).getSide() - 1;
            mover.setSide(sideOffset);
         } else {
            this.player.moveDown();
         }
      } else if (VGirlCanvas.isDownHeld()) {
         if (this.player.moveDown()) {
            mover = this.player;
            sideOffset = ((ActorSprite)this.player).getSide() + 1;
            mover.setSide(sideOffset);
         } else {
            this.player.moveUp();
         }
      }

      // The backdrop scrolls by the player's x velocity every tick, in every phase, and this
      // scroll is what the end-of-stage test compares with the target.
      this.backdrop.moveX(((ActorSprite)this.player).getVelocityX());
      this.player.moveRight();
      this.player.advanceTick();
      this.player.moveChildren();

      // Every obstacle is updated, and those not of kind 70 are also checked for collisions and
      // culled.
      for(i = 0; i < this.sprites.size(); ++i) {
         Obstacle sp;
         sp = (Obstacle)this.sprites.elementAt(i);
         sp.update();
         if (((ActorSprite)sp).getKind() != 70) {
            // A carried obstacle touching any non-enemy obstacle is dropped, and both are removed.
            // i is recomputed from the hit obstacle's position after the carried one is gone, so
            // the loop resumes at the slot that removal filled.
            if (this.getPhase() == 109 && this.player != null && ((ActorSprite)this.player).getCurrentChild() != null && ((ActorSprite)sp).getType() != this.enemyType && ((Sprite)((ActorSprite)this.player).getCurrentChild()).collidesWith(sp, false)) {
               Obstacle item = (Obstacle)this.player.pushChild((ActorSprite)null);
               this.sprites.removeElement(item);
               int index = this.sprites.indexOf(sp);
               Vector list = this.sprites;
               i = index - 1;
               list.removeElementAt(index);
               this.playSound(this.hitSound);
            } else if (this.player != null && this.player.collidesWith(sp, false) && this.getPhase() == 109) {
               // An enemy-type obstacle is picked up only when nothing is carried, and it becomes
               // kind 2. One touched while already carrying stays where it is.
               if (((ActorSprite)sp).getType() == this.enemyType) {
                  if (!this.player.hasChildren()) {
                     this.playSound(this.pickupSound);
                     ((ActorSprite)sp).setKind(2);
                     this.player.pushChild(sp);
                  }
               } else if (((ActorSprite)sp).getKind() != 10) {
                  // Other obstacles, except kind 10, are collected: their ammo value is added to
                  // the player's armor.
                  this.playSound(this.collectSound);
                  this.player.addArmor(((ActorSprite)sp).getAmmo());
                  // step back so the element that moves into this slot is not skipped
                  this.sprites.removeElementAt(i--);
                  this.player.setBlink(this.bonusValue);
               }
            } else if (!ScrollBackdrop.overlapsClip(sp)) {
               // Obstacles that were not touched and lie outside the backdrop clip are dropped.
               this.sprites.removeElementAt(i--);
            }
         }

         // This also runs for an obstacle removed in this pass, so its row is not spawned again.
         if (this.maxRowSeen < sp.getSpawnIndex()) {
            this.maxRowSeen = sp.getSpawnIndex();
         }
      }

      if (this.layoutData != null && this.getPhase() == 109) {
         // Rows are spawned in index order from maxRowSeen + 1, and spawning stops at the first
         // row not yet in view. A row's x is its x column plus the backdrop position plus
         // frameCount times the width column. Its y is the y column plus frameCount times the
         // height column. For x 300, position 0, frameCount 10 and width column 2, the test uses x
         // 320.
         for(i = this.maxRowSeen + 1; i < this.layoutData[this.levelIndex].length && ScrollBackdrop.isInView(this.layoutData[this.levelIndex][i][this.xIndex] + this.backdrop.getPosition() + this.frameCount * this.layoutData[this.levelIndex][i][this.widthIndex], this.layoutData[this.levelIndex][i][this.yIndex] + this.frameCount * this.layoutData[this.levelIndex][i][this.heightIndex]); ++i) {
            // The spawned x is moved left by 8 times the speed column. The row index i is passed
            // along, and the sprite loop reads getSpawnIndex back on the next tick to advance
            // maxRowSeen.
            Obstacle spawned = this.spawnFromLayout(this.layoutData[this.levelIndex][i][this.xIndex] + this.backdrop.getPosition() + this.frameCount * this.layoutData[this.levelIndex][i][this.widthIndex] + -this.layoutData[this.levelIndex][i][this.speedIndex] * 8, this.layoutData[this.levelIndex][i][this.yIndex] + this.frameCount * this.layoutData[this.levelIndex][i][this.heightIndex], this.layoutData[this.levelIndex][i][this.kindIndex], this.layoutData, i, this.layoutData[this.levelIndex][i][this.speedIndex], this.layoutData[this.levelIndex][i][this.flagIndex]);
            spawned.setCollisionRect(0, spawned.getHeight() * 4 / 5, spawned.getWidth() / 2, spawned.getHeight() / 5);
            spawned.setFrameSequence(2, 0, 3);
         }
      }

      // The stage ends with phase 113 once the magnitude of the scroll passes that of the target,
      // which advance sets through updateBackdrop. A carried obstacle is dropped and removed
      // first.
      if (this.getPhase() == 109 && Math.abs(this.backdrop.getScrollX()) > Math.abs(this.backdrop.getTarget())) {
         Obstacle carried = (Obstacle)this.player.pushChild((ActorSprite)null);

         try {
            this.sprites.removeElement(carried);
         } catch (Exception e) {
         }

         this.setPhase((byte)113);
      }
   }

   /**
    * Empties the obstacles, drops any carried one, restores the start velocity and rewinds layout
    * spawning to row 0. The backdrop's scroll is not reset here.
    */
   public final void reset() {
      this.sprites.removeAllElements();
      this.player.pushChild((ActorSprite)null);
      this.player.setVelocity(this.spawnData[this.levelIndex][2], this.spawnData[this.levelIndex][3]);
      this.maxRowSeen = -1;
      this.backdrop.setSpeed(this.unitColors[this.levelIndex]);
   }

   public final void paint(Graphics g) {
      this.drawScene(g);
      this.drawOverlay(g);
   }

   protected final void paintHud(Graphics g) {
      // While armor is between 1 and 25, the meter is hidden on 2 of every 4 ticks. The warning
      // plays once until warningPlayed is cleared on entry to phase 106.
      if (this.player.getArmor() <= 25 && this.player.getArmor() > 0 && this.frameCount % 4 < 2) {
         if (!this.warningPlayed) {
            this.playSound(this.warningSound);
            this.warningPlayed = true;
         }
      } else {
         this.drawArmor(g, this.player.getArmor());
      }

      // The world offset is 0 before phase 109, and afterwards the player's world x minus the
      // backdrop position.
      this.drawWorld(g, 0, this.getPhase() < 109 ? 0 : this.player.getWorldX() - this.backdrop.getPosition(), this.unitColors[this.levelIndex]);
   }

   public final void updateResultText() {
      // sendResult reads rewardIndex, so this has to run before it.
      this.rewardIndex = this.levelIndex;
      // Phase 111 uses text entry 0 and suffix levelIndex + 1. Otherwise entry 1 and suffix
      // levelIndex are used, so rewards needs at least levelIndex + 2 entries.
      if (this.getPhase() == 111) {
         ++this.rewardIndex;
         if (VGirlCanvas.getInstance().isArcadeMode()) {
            this.setResultText(this.resultTextsArcade[0]);
         } else {
            this.setResultText(this.resultTexts[0] + " " + this.rewardFormat[0] + this.rewards[this.rewardIndex] + this.rewardFormat[1]);
         }
      } else if (VGirlCanvas.getInstance().isArcadeMode()) {
         this.setResultText(this.resultTextsArcade[1]);
      } else {
         this.setResultText(this.resultTexts[1] + " " + this.rewardFormat[0] + this.rewards[this.rewardIndex] + this.rewardFormat[1]);
      }

   }
}
