package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.VGirlCanvas;

/**
 * Shared base of the small StageBase games (types 1, 2, 6, 7, 11, 12 and 13). It holds their
 * texts and result page, builds the backdrop from image 0 (scrollType 0 still, 1 scrolling) and
 * the player from the level's spawn row (x, y, vx, vy, bounds x/y/w/h), and runs each frame:
 * play (input, in phase 109), the player, the sprites, the layout spawns and the end check.
 *
 * Layout rows give where a sprite would be at frame 0 of the level if it had moved all along
 * (x + frames * vx, y + frames * vy, x also shifted by the track position), and each spawns when
 * that point comes into view (ActionStage's rule). Rows must be sorted by that moment. A row's
 * value (the ammo column) decides what a touch does by default: above 0 it is collected (score,
 * hit), below 0 it hurts (armor, miss, blink), 0 is harmless. Kind 70 is still and exempt.
 */
abstract class ArcadeScene extends StageBase {
	protected byte scrollType = 0;
	/** The phase that passing the end of a scrolling track gives (109: none). */
	protected byte trackEnd = 109;
	protected int playerImageIndex = 1, playerFrames = 2;
	protected int hitSound = 5, missSound = 6;
	/** Highest layout row spawned; -1 before the first. */
	protected int lastRow = -1;
	private int pressed;
	private String[] resultText, resultTextArcade;

	ArcadeScene(VGirlCanvas canvas, byte type, String key, int controls) {
		super(canvas, type);
		resultText = texts(canvas, key + ".resultText", 2);
		resultTextArcade = texts(canvas, key + ".resultTextArcade", 2);
		instructionTexts = texts(canvas, key + ".instructionHelp", 2);
		controlTexts = texts(canvas, key + ".controlHelp", controls);
	}

	/** The translations of key[0] .. key[n-1]. */
	static String[] texts(VGirlCanvas canvas, String key, int n) {
		String[] s = new String[n];
		for (int i = 0; i < n; i++) {
			s[i] = canvas.getTextTable().translate(key + "[" + i + "]");
		}
		return s;
	}

	public void startStage(byte stage) {
		setLevel(stage);
		backdrop = new ScrollBackdrop(new Image[][] {{images[0]}}, 0, 0, 176, 208, this, unitColors[levelIndex], 0xffffff, scrollType, 0, 0, 176, 208);
		createPlayer();
	}

	/** A new player at the spawn point on screen: new hits, misses and armor. */
	private void createPlayer() {
		int[] sp = spawnData[levelIndex];
		player = new MovingSprite(images[playerImageIndex], sp[0] + backdrop.getScrollX(), sp[1], sp[2], sp[3], playerFrames, 1, 0, 2);
		player.setBounds(sp[4], sp[5], sp[6], sp[7]);
		player.setFrameSequence(2, 0, playerFrames - 1);
	}

	public void reset() {
		// keeps the score that respawnPlayer left
		int score = player.getAmmo();
		sprites.removeAllElements();
		createPlayer();
		player.addAmmo(score);
		lastRow = -1;
		frameCount = 0;
		backdrop.setSpeed(unitColors[levelIndex]);
	}

	public void loadSounds() {
		for (int id = 5; id <= 8; id++) {
			loadSound(id, 1, "audio/midi");
		}
	}

	/** Keys are handled on the next frame, by play. */
	protected void keyPressed(int keyCode) {
		try {
			pressed = canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
	}

	protected void update() {
		++frameCount;
		int action = pressed;
		pressed = 0;
		if (getPhase() == 109) {
			play(action);
		}
		player.advanceTick();
		player.moveChildren();
		updateSprites();
		spawnRows();
		if (getPhase() == 109) {
			byte p = evaluateState(player);
			if (p == 109 && Math.abs(backdrop.getScrollX()) > Math.abs(backdrop.getTarget())) {
				p = trackEnd;
			}
			if (p != 109) {
				setPhase(p);
			}
		}
	}

	/** Input and rules of one frame in play; action is the game action of a key pressed since the last frame, or 0. */
	protected abstract void play(int action);

	/**
	 * Moves every sprite. A sprite whose value (Obstacle.setValue, a frame number) has passed
	 * leaves; in play a sprite touching the player goes to touched (true removes it); one that left
	 * the screen goes to left and is dropped.
	 */
	private void updateSprites() {
		for (int i = 0; i < sprites.size(); i++) {
			Obstacle sp = (Obstacle)sprites.elementAt(i);
			sp.update();
			if (sp.getValue() > 0 && frameCount > sp.getValue()) {
				left(sp);
				sprites.removeElementAt(i--);
			} else if (sp.getKind() != 70) {
				if (getPhase() == 109 && player.collidesWith(sp, false)) {
					if (touched(sp)) {
						sprites.removeElementAt(i--);
					}
				} else if (!ScrollBackdrop.overlapsClip(sp)) {
					left(sp);
					sprites.removeElementAt(i--);
				}
			}
		}
	}

	private void spawnRows() {
		if (layoutData == null || getPhase() != 109) {
			return;
		}
		int[][] rows = layoutData[levelIndex];
		for (int i = lastRow + 1; i < rows.length; i++) {
			int x = rows[i][xIndex] + backdrop.getPosition() + frameCount * rows[i][widthIndex];
			int y = rows[i][yIndex] + frameCount * rows[i][heightIndex];
			if (!ScrollBackdrop.isInView(x, y)) {
				break;
			}
			lastRow = i;
			Obstacle sp = spawnFromLayout(x - rows[i][speedIndex] * 8, y, rows[i][kindIndex], layoutData, i, rows[i][speedIndex], rows[i][flagIndex]);
			if (sp != null) {
				spawned(sp);
			}
		}
	}

	protected void spawned(Obstacle sp) {
		sp.setFrameSequence(2, 0, sp.getRawFrameCount() - 1);
	}

	/** The default touch: by the sign of the sprite's value. */
	protected boolean touched(Obstacle sp) {
		int v = sp.getAmmo();
		if (v > 0) {
			player.addAmmo(v);
			player.addHit();
			playSound(hitSound);
		} else if (v < 0) {
			player.addArmor(v);
			player.addMiss();
			player.setBlink(10);
			playSound(missSound);
		}
		return v != 0;
	}

	protected void left(Obstacle sp) {
	}

	/** The first sprite the player touches whose value has the sign given (1, 0 or -1), or null. */
	protected final Obstacle touching(int sign) {
		for (int i = 0; i < sprites.size(); i++) {
			Obstacle sp = (Obstacle)sprites.elementAt(i);
			int v = sp.getAmmo();
			if ((v > 0 ? 1 : v < 0 ? -1 : 0) == sign && player.collidesWith(sp, false)) {
				return sp;
			}
		}
		return null;
	}

	/** Held keys move the player; a refused move is undone. Up/down also change the lane (side). */
	protected final void steer(boolean sideways, boolean upDown) {
		if (sideways && VGirlCanvas.isLeftHeld()) {
			if (!player.moveLeft()) {
				player.moveRight();
			}
		} else if (sideways && VGirlCanvas.isRightHeld()) {
			if (!player.moveRight()) {
				player.moveLeft();
			}
		}
		if (upDown && VGirlCanvas.isUpHeld()) {
			if (player.moveUp()) {
				player.setSide(Math.max(0, player.getSide() - 1));
			} else {
				player.moveDown();
			}
		} else if (upDown && VGirlCanvas.isDownHeld()) {
			if (player.moveDown()) {
				player.setSide(Math.min(4, player.getSide() + 1));
			} else {
				player.moveUp();
			}
		}
	}

	/** The runner's step: the backdrop scrolls with the player. */
	protected final void run() {
		backdrop.moveX(player.getVelocityX());
		player.moveRight();
	}

	public void paint(Graphics g) {
		drawScene(g);
		drawOverlay(g);
	}

	/** Scrolling: energy and track progress. Still: "hits/target" and the time. */
	protected void paintHud(Graphics g) {
		if (scrollType == 1) {
			drawArmor(g, player.getArmor());
			drawWorld(g, 0, player.getWorldX() - backdrop.getPosition(), unitColors[levelIndex]);
		} else {
			drawCount(g, player.getHits(), unitLimitA[levelIndex]);
			drawTime(g);
		}
	}

	/** "n/target" in digit glyphs at the bottom centre. */
	protected final void drawCount(Graphics g, int n, int target) {
		String a = "" + n, b = "" + target;
		int x = 88 - ((a.length() + b.length()) * digitRect[2] + separatorRect[2]) / 2;
		int y = 208 - bottomOffset + (bottomOffset - digitRect[3]) / 2;
		drawText(g, a, x, y);
		x += a.length() * digitRect[2];
		if (digitImage != null) {
			g.setClip(x, y, separatorRect[2], separatorRect[3]);
			g.drawImage(digitImage, x - separatorRect[0], y - separatorRect[1], Graphics.TOP | Graphics.LEFT);
		}
		drawText(g, b, x + separatorRect[2], y);
	}

	public final void updateResultText() {
		int i = getPhase() == 111 ? 0 : 1;
		setResultText(canvas.isArcadeMode() ? resultTextArcade[i] : resultText[i] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]);
	}
}
