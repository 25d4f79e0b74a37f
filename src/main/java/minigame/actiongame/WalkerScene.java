package minigame.actiongame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.VGirlCanvas;

/**
 * Baxter fish (game type 12): Baxter's boat (a WalkerSprite) rocks on the water line and moves
 * left and right; FIRE drops the hook (the player), which sinks until it hooks a layout sprite or
 * reaches the sea bed, then reels up. A fish (value above 0) landed in the boat is a hit and joins
 * the pile; anything else on the hook is a miss. Ends through evaluateState.
 *
 * Images: 0 sea, 1 boat body, 2 Baxter's face, 3 a fish of the pile, 4 the rod (2 frames), 5 the
 * hook. spawnData: x, y of the boat body, the boat's speed, the hook's speed; bounds x and width
 * limit the rod's x, bounds y + height is the sea bed.
 *
 * It extends ArcadeScene, the shared base of the small action games.
 */
public abstract class WalkerScene extends ArcadeScene {
	private int bodyIndex = 1, faceIndex = 2, legIndex = 3, spriteIndex = 4;
	private int bob;
	private WalkerSprite boat;
	/** 0 the hook hangs at the rod, 1 it sinks, 2 it reels up. */
	private int line;

	WalkerScene(VGirlCanvas canvas, byte type, String key, int controls) {
		super(canvas, type, key, controls);
		playerImageIndex = 5;
		playerFrames = 1;
	}

	public void startStage(byte stage) {
		super.startStage(stage);
		boat = new WalkerSprite(this, spawnData[levelIndex][0], spawnData[levelIndex][1], spawnData[levelIndex][2]);
	}

	public void reset() {
		super.reset();
		boat.resetTicks();
		WalkerSprite.setFrameOf(boat, 0);
		line = 0;
		hangHook();
	}

	protected void update() {
		super.update();
		WalkerSprite.updateBobOf(boat);
		if (line == 0) {
			hangHook();
		}
	}

	protected void play(int action) {
		int[] sp = spawnData[levelIndex];
		if (line == 0) {
			// WalkerSprite does not clamp x: the rod stays over bounds x .. x + width
			if (VGirlCanvas.isLeftHeld() && WalkerSprite.spriteXOf(boat) > sp[4]) {
				WalkerSprite.moveLeftOf(boat);
			} else if (VGirlCanvas.isRightHeld() && WalkerSprite.spriteXOf(boat) < sp[4] + sp[6]) {
				WalkerSprite.moveRightOf(boat);
			}
			if (action == Canvas.FIRE) {
				line = 1;
				playSound(7);
			}
		} else if (line == 1) {
			player.moveDown();
			if (player.getY() + player.getHeight() >= sp[5] + sp[7]) {
				line = 2;
			}
		} else {
			player.moveUp();
			if (player.getWorldY() <= restY()) {
				// the catch lands in the boat
				ActorSprite fish = player.pushChild(null);
				if (fish != null) {
					player.addHit();
					player.addAmmo(fish.getAmmo());
					boat.tick();
					playSound(hitSound);
				}
				WalkerSprite.setFrameOf(boat, 0);
				line = 0;
			}
		}
	}

	/** Only a sinking hook catches: a fish hangs on it (rod frame 1), anything else is a miss. */
	protected boolean touched(Obstacle sp) {
		if (line != 1) {
			return false;
		}
		line = 2;
		if (sp.getAmmo() > 0) {
			player.pushChild(sp);
			sp.setWorldPos(player.getWorldX() + player.getWidth() / 2 - sp.getWidth() / 2, player.getWorldY() + player.getHeight() / 2);
			sp.snapToWorld();
			WalkerSprite.setFrameOf(boat, 1);
		} else {
			player.addMiss();
			playSound(missSound);
		}
		return true;
	}

	/** The hook's rest: under the rod's tip, at the boat's water line. */
	private int restY() {
		return WalkerSprite.yOf(boat) + images[bodyIndex].getHeight() - player.getHeight();
	}

	private int tipX() {
		return WalkerSprite.spriteXOf(boat) + images[spriteIndex].getWidth() / 2;
	}

	private void hangHook() {
		player.setWorldPos(tipX() - player.getWidth() / 2, restY());
		player.snapToWorld();
	}

	public void paint(Graphics g) {
		drawScene(g);
		WalkerSprite.paintOf(boat, g);
		g.setColor(0x000000);
		g.drawLine(tipX(), WalkerSprite.yOf(boat) - 3, player.getX() + player.getWidth() / 2, player.getY());
		drawOverlay(g);
	}

	// accessors used by WalkerSprite
	static Image[] bodyImages(WalkerScene scene) {
		return scene.images;
	}

	static Image[] faceImages(WalkerScene scene) {
		return scene.images;
	}

	static Image[] legImages(WalkerScene scene) {
		return scene.images;
	}

	static Image[] spriteImages(WalkerScene scene) {
		return scene.images;
	}

	static Image[] spriteBoxImages(WalkerScene scene) {
		return scene.images;
	}

	static Image[] spriteSizeImages(WalkerScene scene) {
		return scene.images;
	}

	static int bodyIndex(WalkerScene scene) {
		return scene.bodyIndex;
	}

	static int faceIndex(WalkerScene scene) {
		return scene.faceIndex;
	}

	static int legIndex(WalkerScene scene) {
		return scene.legIndex;
	}

	static int spriteIndex(WalkerScene scene) {
		return scene.spriteIndex;
	}

	static int nextBob(WalkerScene scene) {
		return scene.bob++;
	}
}
