/*
 * Holds what every scrolling stage shares: per-level tables, the backdrop, the obstacle and effect
 * lists and the player. Loader calls fill the tables before a stage starts. setUnitData fills the
 * per-level unit arrays, setSpawnData one 10-column start row per level, and setLayoutData
 * 10-column obstacle rows per level whose column positions are given by the index fields. setLevel
 * discards per-level objects, evaluateState turns the player's counters into a phase, drawSprites
 * paints by layer, and release drops everything.
 */
package minigame.actiongame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import minigame.GameConfig;
import game.PortalClient;
import game.VGirlCanvas;

public abstract class StageBase extends GameConfig {
   protected int[] unitWidths;
   protected int[] unitLimitA;
   protected int[] unitLimitB;
   protected int[] unitOffsets;
   protected int[] unitColors;
   /**
    * Indexed by level, row and column. Rows spawn in index order and spawning stops at the first
    * row not in view, so such a row holds back every later row.
    */
   protected int[][][] layoutData;
   protected int[][] spawnData;
   protected ScrollBackdrop backdrop;
   protected Vector sprites;
   protected Vector effects;
   protected MovingSprite player;
   protected byte stageId;
   /**
    * Column positions inside each layoutData row, written by setLayoutData and read by stages.
    */
   protected byte kindIndex = 0;
   protected byte imageIndex = 1;
   protected byte xIndex = 2;
   protected byte yIndex = 3;
   protected byte widthIndex = 4;
   protected byte heightIndex = 5;
   protected byte frameIndex = 6;
   protected byte paletteIndex = 7;
   protected byte flagIndex = 8;
   protected byte speedIndex = 9;
   protected int topMargin = -12;

   public StageBase(VGirlCanvas m, byte stage) {
      super(m);
      this.stageId = stage;
      this.sprites = new Vector();
      this.effects = new Vector();
   }

   /**
    * Old backdrop images and lists are released and a collection is requested before new lists are
    * made, so the previous level's objects can be reclaimed first.
    */
   public final void setLevel(byte stage) {
      this.stageId = stage;
      if (this.backdrop != null) {
         this.backdrop.clearImages();
         this.backdrop = null;
      }

      if (this.sprites != null) {
         this.sprites.removeAllElements();
         this.sprites = null;
      }

      if (this.effects != null) {
         this.effects.removeAllElements();
         this.effects = null;
      }

      System.gc();
      this.sprites = new Vector();
      this.effects = new Vector();
   }

   public static StageBase current() {
      return (StageBase)instance;
   }

   /**
    * The arrays are sized by col on the first call only, and later calls reuse them whatever col
    * is, while unitCount takes col every time. A repeated unit overwrites its entry.
    */
   public final void setUnitData(int col, int unit, int count, int width, int max, int below, int bonus, int color) {
      this.unitCount = col;
      if (this.unitCounts == null) {
         this.unitCounts = new int[col];
         this.unitWidths = new int[col];
         this.unitLimitA = new int[col];
         this.unitLimitB = new int[col];
         this.unitOffsets = new int[col];
         this.unitColors = new int[col];
      }

      this.unitCounts[unit] = count;
      this.unitWidths[unit] = width;
      this.unitLimitA[unit] = max;
      this.unitLimitB[unit] = below;
      this.unitOffsets[unit] = bonus;
      this.unitColors[unit] = color;
   }

   /**
    * An existing effect is reused only when hitpoints % 10 is 2, and then only the first whose
    * kind % 10 is 2 and that lies outside the backdrop clip. Otherwise, or if none qualifies, a
    * new Obstacle is appended.
    */
   public final Obstacle spawnEffect(int x, int y, int type, int distribution, int frame, int hitpoints, int imageIdx, int armor, int points) {
      int bAdded = 0;
      Obstacle sp = null;
      // reuse an off-screen effect of the same kind before creating a new one
      if (hitpoints % 10 == 2) {
         for(int i = 0; i < this.effects.size(); ++i) {
            sp = (Obstacle)this.effects.elementAt(i);
            if (sp.getKind() % 10 == 2 && !ScrollBackdrop.overlapsClip(sp)) {
               sp.resetSprite(this.images[imageIdx], x, y, type, distribution, frame, armor, hitpoints);
               this.effects.setElementAt(sp, i);
               bAdded = 1;
               break;
            }
         }
      }

      if (bAdded == 0) {
         sp = new Obstacle(this.images[imageIdx], x, y, type, distribution, frame, 1, armor, hitpoints, 0, points, 0);
         this.effects.addElement(sp);
      }

      return sp;
   }

   /**
    * The row is read from the current levelIndex, and lvl only selects the row within it. If
    * construction throws, null is returned and nothing is added.
    */
   public final Obstacle spawnFromLayout(int x, int y, int idx, int[][][] world, int lvl, int dir, int phase) {
      Obstacle sp = null;

      try {
         sp = new Obstacle(this.images[world[this.levelIndex][lvl][this.imageIndex]], x, y, world[this.levelIndex][lvl][this.widthIndex], world[this.levelIndex][lvl][this.heightIndex], world[this.levelIndex][lvl][this.frameIndex], 1, idx, world[this.levelIndex][lvl][this.paletteIndex], lvl, dir, phase);
         this.sprites.addElement(sp);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return sp;
   }

   /**
    * Rows are allocated once, by num, on the first call. Columns 2 and 3 are the start velocity
    * that reset restores.
    */
   public void setSpawnData(int num, int idx, int x, int y, int vx, int vy, int type, int s, int v, int a, int d, int armor) {
      System.out.println("xUnit " + x + " " + y);
      if (this.spawnData == null) {
         this.spawnData = new int[num][10];
      }

      this.spawnData[idx][0] = x;
      this.spawnData[idx][1] = y;
      this.spawnData[idx][2] = vx;
      this.spawnData[idx][3] = vy;
      this.spawnData[idx][4] = type;
      this.spawnData[idx][5] = s;
      this.spawnData[idx][6] = v;
      this.spawnData[idx][7] = a;
      this.spawnData[idx][8] = d;
      this.spawnData[idx][9] = armor;
   }

   /**
    * The table is allocated once as [col][unit][10] on the first call. After that, count selects
    * the level and idx the row.
    */
   public final void setLayoutData(int col, int unit, int count, int idx, int type, int distribution, int max, int below, int bonus, int color, int imageIdx, int hitpoints, int ammo, int armor) {
      if (this.layoutData == null) {
         this.layoutData = new int[col][unit][10];
      }

      this.layoutData[count][idx][this.kindIndex] = type;
      this.layoutData[count][idx][this.imageIndex] = distribution;
      this.layoutData[count][idx][this.xIndex] = max;
      this.layoutData[count][idx][this.yIndex] = below;
      this.layoutData[count][idx][this.widthIndex] = bonus;
      this.layoutData[count][idx][this.heightIndex] = color;
      this.layoutData[count][idx][this.frameIndex] = imageIdx;
      this.layoutData[count][idx][this.paletteIndex] = hitpoints;
      this.layoutData[count][idx][this.flagIndex] = ammo;
      this.layoutData[count][idx][this.speedIndex] = armor;
   }

   public final byte getLevel() {
      return this.stageId;
   }

   /**
    * The order matters. Armor at zero or below wins, then a finished clock with a time limit set, then
    * reaching the hit limit, then the miss limit. A limit of 0 disables its check, and any
    * exception yields 109.
    */
   protected final byte evaluateState(MovingSprite sp) {
      try {
         if (((ActorSprite)sp).getArmor() <= 0) {
            return 114;
         } else if (this.clock.isFinished() && this.unitCounts[this.levelIndex] > 0) {
            return 114;
         } else {
            try {
               if (sp.getHits() >= this.unitLimitA[this.levelIndex] && this.unitLimitA[this.levelIndex] != 0) {
                  return 113;
               }
            } catch (Exception ignored) {
            }

            try {
               // The miss limit is compared by magnitude, so -3 and 3 both end the stage at 3
               // misses.
               if (sp.getMisses() >= Math.abs(this.unitLimitB[this.levelIndex]) && Math.abs(this.unitLimitB[this.levelIndex]) != 0) {
                  return 114;
               } else {
                  return 109;
               }
            } catch (Exception ignored) {
               return 109;
            }
         }
      } catch (Exception e) {
         return 109;
      }
   }

   public final int getUnitCount() {
      return this.unitCounts[this.levelIndex];
   }

   /**
    * The score is the player's ammo, which respawnPlayer rebuilds from balance.
    */
   public final int getScore() {
      return this.player.getAmmo();
   }

   /**
    * Uses rewardIndex as left by the stage's updateResultText.
    */
   public final void sendResult() {
      PortalClient.getInstance().sendEventScore(this.stageId, this.rewards[this.rewardIndex]);
   }

   /**
    * Refreshes the backdrop's target, which ActionStage's end-of-stage test compares against.
    */
   public final void updateBackdrop() {
      this.backdrop.advance();
   }

   public abstract void startStage(byte level);

   /**
    * Clearing the static instance makes current() return null afterwards. The lists are emptied
    * but kept.
    */
   public final void release() {
      super.releaseAll();
      instance = null;
      this.layoutData = (int[][][])null;
      this.spawnData = (int[][])null;
      this.unitCounts = null;
      this.unitWidths = null;
      this.unitLimitA = null;
      this.unitLimitB = null;
      this.unitOffsets = null;
      this.unitColors = null;
      int i;
      if (this.images != null) {
         for(i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
         }

         this.images = null;
      }

      this.screenImage = null;
      this.backBuffer = null;
      this.pending.removeAllElements();
      this.sprites.removeAllElements();
      this.effects.removeAllElements();
      this.releaseImages();
      this.releaseSounds();
      this.backdrop = null;
      this.player = null;
   }

   public final void respawnPlayer() {
      // Each respawn costs cost. The player's ammo is then rebuilt from what remains, and
      // armor is raised by 100.
      this.balance -= this.cost;
      this.player.addAmmo(-1000000);
      this.player.addAmmo(this.balance);
      this.player.addArmor(100);
      this.respawning = true;
      this.setPhase((byte)106);
   }

   public final void drawScene(Graphics g) {
      this.backdrop.draw(g);
      this.drawSprites(g);
   }

   /**
    * Each layer row is sized for every sprite, effect and the player together, so any one side can
    * hold all of them. Side must be 0 to 4.
    */
   public final void drawSprites(Graphics g) {
      // group sprites by side so lower layers are painted first
      ActorSprite[][] layers = new ActorSprite[5][this.sprites.size() + this.effects.size() + 1];
      int[] layerCount = new int[5];

      int i;
      ActorSprite sp;
      for(i = 0; i < this.sprites.size(); ++i) {
         sp = (Obstacle)this.sprites.elementAt(i);
         layers[sp.getSide()][layerCount[sp.getSide()]++] = sp;
      }

      for(i = 0; i < this.effects.size(); ++i) {
         sp = (ActorSprite)this.effects.elementAt(i);
         layers[sp.getSide()][layerCount[sp.getSide()]++] = sp;
      }

      // The player is added last, so it is painted over obstacles and effects of the same side but
      // under any higher side.
      if (this.player != null) {
         layers[this.player.getSide()][layerCount[this.player.getSide()]++] = this.player;
      }

      for(i = 0; i < layers.length; ++i) {
         // A row ends at its first empty slot.
         for(int j = 0; j < layers[i].length && layers[i][j] != null; ++j) {
            layers[i][j].paintAll(g);
         }
      }

   }
}
