package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.VGirlCanvas;

/**
 * StageBase for a vertical (ScrollBackdrop type 2) course: the backdrop scrolls with the player's
 * y velocity, layout rows spawn as they scroll in at the top, and a wrapped message can be shown
 * for a few frames.
 */
public abstract class LevelBase extends StageBase {
	/** Set when the player has passed the end of the course (or crashed); cleared by reset. */
	protected boolean gameOver;
	/** Highest layout row spawned; -1 before the first. */
	protected int lastSpawnIndex = -1;
	/** Lines shown by paintMessages for 15 frames after the array is replaced. */
	protected String[] messages;
	protected int textWidth = VGirlCanvas.leftEdgeX;
	/** Frames of input freeze. */
	protected int pauseTimer;
	protected long elapsedMillis;
	/** If true, reset puts the player back at the spawn x. */
	protected boolean resetOnStart = true;
	protected int playerImageIndex;
	/** Looping music played in phase 109. */
	protected int musicId = 5;
	protected int warningSoundIndex = 6;

	private String[] shownMessages;
	private int messageFrame;

	public LevelBase(VGirlCanvas canvas, byte stage) {
		super(canvas, stage);
	}

	/** First call of every update: counts the frame and the input freeze. */
	protected final void beginFrame() {
		++frameCount;
		if (pauseTimer > 0) {
			--pauseTimer;
		}
	}

	/** Builds the vertical backdrop from images 0..7, one column each, with the course length. */
	protected final void setupLevel(int[] spawnRow, int length) {
		Image[][] tiles = new Image[8][];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new Image[] {images[i]};
		}
		backdrop = new ScrollBackdrop(tiles, 0, 0, 176, 208, this, length, 0x000000, (byte)2, 0, 208, 176, 208);
		backdrop.setImageOrigin(0, topMargin);
	}

	/**
	 * Creates the player from a spawn row: x, y, vx, vy, bounds x/y/w/h, speed cap and floor.
	 */
	protected final void attachPlayer(int[] row, int imageIndex, int frameCols) {
		player = new MovingSprite(images[imageIndex], row[0], row[1], row[2], row[3], frameCols, 1, 0, 2);
		player.setBounds(row[4], row[5], row[6], row[7]);
		player.setOffset(row[8], row[9]);
		playerImageIndex = imageIndex;
	}

	/** Left/right held moves the player; a refused move is undone. */
	protected void steerPlayer() {
		if (VGirlCanvas.isLeftHeld()) {
			if (!player.moveLeft()) {
				player.moveRight();
			}
		} else if (VGirlCanvas.isRightHeld()) {
			if (!player.moveRight()) {
				player.moveLeft();
			}
		}
	}

	/**
	 * Advances the player along the course with the backdrop, so it keeps its screen y. In play,
	 * passing the backdrop target sets gameOver.
	 */
	protected void updatePlayer() {
		int vy = player.getVelocityY();
		player.setWorldPos(player.getWorldX(), player.getWorldY() + vy);
		backdrop.moveY(vy);
		player.snapToWorld();
		player.moveChildren();
		if (getPhase() == 109 && Math.abs(player.getWorldY()) > Math.abs(backdrop.getTarget())) {
			gameOver = true;
		}
	}

	/** The energy bar (the alarm when it is low) and the progress along the course. */
	protected void paintHud(Graphics g) {
		// blink the status and sound the alarm when armor is low
		if (player.getArmor() <= 25
				&& player.getArmor() > 0
				&& frameCount%4 < 2
				) {
			if (!warningPlayed) {
				playSound(warningSoundIndex);
				warningPlayed = true;
			}
		} else {
			drawArmor(g, player.getArmor());
		}

		drawWorld(g, 0, getPhase() < 109 ? 0 : player.getWorldY() - backdrop.getPosition(), unitColors[levelIndex]);
	}

	/**
	 * This also updates every sprite, so it must run once per frame. It returns the last colliding
	 * sprite in list order and drops sprites below the view.
	 */
	protected final Obstacle findCollidingTarget() {
		Obstacle target = null;
		for (int i = 0; i < sprites.size(); i ++) {
			Obstacle item = (Obstacle)sprites.elementAt(i);
			item.update();
			if (item.getCurrentChild() != null) {
				item.getCurrentChild().nextFrame();
				item.moveChildren();
			}

			if (item.getKind() == 70) {
				continue;
			}

			// the collision rectangles: MicroEmulator's pixel test throws for frames other than 0
			if (player != null
					&& player.collidesWith(item, false)
					&& getPhase() == 109) {
				target = item;
			} else if (item.getWorldY() > backdrop.getScrollY() + backdrop.getClipHeight()) {
				sprites.removeElementAt(i --);
			}
		}

		return target;
	}

	/**
	 * Spawns the layout rows in order as they come into view at the top; rows must be sorted by
	 * when they scroll in.
	 */
	public void spawnObstacles() {
		if (layoutData == null || getPhase() != 109 || gameOver) {
			return;
		}
		for (int i = lastSpawnIndex + 1; i < layoutData[levelIndex].length; i++) {
			int[] row = layoutData[levelIndex][i];
			int pos = ScrollBackdrop.toLocalY(row[yIndex] + backdrop.getPosition());
			if (pos < 0) {
				break;
			}
			if (pos < backdrop.getClipHeight()) {
				spawnFromLayout(row[xIndex] - row[speedIndex] * 8, row[yIndex] + backdrop.getPosition(), row[kindIndex], layoutData, i, row[speedIndex], row[flagIndex]);
			}
			lastSpawnIndex = i;
		}
	}

	protected void paintMessages(Graphics g) {
		if (messages != shownMessages) {
			shownMessages = messages;
			messageFrame = frameCount;
		}
		if (messages != null && frameCount - messageFrame < 15) {
			drawMessage(g, messages, 1);
		}
	}

	/** Plays the music in 109 and stops it when play ends. */
	protected void onPhase(byte p) {
		if (p == 109) {
			playSound(musicId);
		} else {
			try {
				players[musicId].stop();
			} catch (Throwable e) {
			}
		}
	}
}
