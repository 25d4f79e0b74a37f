package minigame;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import game.MiscMenu;
import game.VGirlCanvas;

/**
 * Base of every minigame the canvas runs in modes 750/753. It owns the lifecycle phases (100
 * loading, 103 help, 106 restart, 107 ready, 108 go, 109 play, 113/114 cleared/failed, 111/112
 * result pages), the game clock, the images and sounds sent by the portal, and the HUD helpers.
 * The canvas calls tick, paint, handleKey, setPhase, pause, finish and release.
 */
public abstract class GameConfig {

	/**
	 * Pausable stopwatch or countdown. Paused time does not count.
	 */
	public static final class Clock {
		private long limit;
		private long elapsed;
		private long startTime;
		private boolean running;
		private boolean paused;

		/** Resets and runs; a limit of 0 means no limit. */
		public final void start(long limitMs) {
			limit = limitMs;
			elapsed = 0;
			startTime = System.currentTimeMillis();
			running = true;
			paused = false;
		}

		public final void stop() {
			pause();
			running = false;
			paused = false;
		}

		public final void pause() {
			if (running && !paused) {
				elapsed += System.currentTimeMillis() - startTime;
				paused = true;
			}
		}

		public final void resume() {
			if (running && paused) {
				startTime = System.currentTimeMillis();
				paused = false;
			}
		}

		public final long getElapsedMillis() {
			return elapsed + (isRunning() ? System.currentTimeMillis() - startTime : 0);
		}

		/** Time left when limited, elapsed time otherwise. */
		public final long getMillis() {
			if (limit > 0) {
				return Math.max(0, limit - getElapsedMillis());
			}
			return getElapsedMillis();
		}

		public final boolean isFinished() {
			return limit > 0 && getElapsedMillis() >= limit;
		}

		public final boolean isRunning() {
			return running && !paused;
		}
	}

	protected static GameConfig instance;
	/** {srcX, srcY, w, h} of glyph '0' in digitImage; [2] is the advance per character. */
	public static int[] digitRect = {0, 0, 8, 9};
	/** {srcX, srcY, w, h} of the "/" glyph drawn between a count and its target. */
	public static int[] separatorRect = {80, 0, 8, 9};

	protected VGirlCanvas canvas;
	public Clock clock;
	public MiscMenu menu;

	private byte phase;
	private int phaseTicks;
	private boolean loaded;
	private String resultText;

	protected int frameCount;
	protected int levelIndex;
	protected int unitCount;
	protected int[] unitCounts;
	protected Image[] images;
	protected byte[][] soundData;
	protected Player[] players;
	protected Image screenImage;
	protected Image backBuffer;
	protected Image digitImage;
	protected Vector pending;
	protected String[] instructionTexts;
	protected String[] controlTexts;
	protected int[] rewards;
	protected String[] rewardFormat = {"(+", ")"};
	protected int rewardIndex;
	protected int balance;
	protected int cost;
	protected String scoreText = "";
	protected boolean respawning;
	protected boolean warningPlayed;
	protected int bottomOffset = 19;

	public GameConfig(VGirlCanvas canvas) {
		instance = this;
		this.canvas = canvas;
		clock = new Clock();
		pending = new Vector();
		frameCount = 0;
		levelIndex = 0;
		phase = 0;
		// Points for the number of levels cleared.
		rewards = new int[10];
		for (int i = 0; i < rewards.length; i++) {
			rewards[i] = i * 10;
		}
		try {
			digitImage = Image.createImage("/minigameText2.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Inert until finishLoad has run. Then runs the phase timers and the game's update. Synchronized
	 * with handleKey, so update never meets a level that a key is building.
	 */
	public final synchronized void tick() {
		if (!loaded) {
			return;
		}
		++phaseTicks;
		if (phase == 106) {
			setPhase((byte)107);
		} else if (phase == 107 && phaseTicks >= 15) {
			setPhase((byte)108);
		} else if (phase == 108 && phaseTicks >= 5) {
			setPhase((byte)109);
		} else if (phase == 113 && phaseTicks >= 15) {
			setPhase((byte)111);
		} else if (phase == 114 && phaseTicks >= 15) {
			setPhase((byte)112);
		}
		if (phase >= 103) {
			update();
		}
	}

	/** Draws the game; implementations end with drawOverlay(g). */
	public abstract void paint(Graphics g);

	/**
	 * Raw key codes from the canvas. -6/-7 are the left/right soft keys.
	 */
	public final synchronized void handleKey(int keyCode) {
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
		if (phase == 109) {
			if (keyCode == -6) {
				clock.pause();
				canvas.setPaused(true);
			} else {
				keyPressed(keyCode);
			}
		} else if (phase == 103 || phase == 111 || phase == 112) {
			if (action == Canvas.UP || action == Canvas.DOWN) {
				if (menu != null) {
					menu.onKey(keyCode);
				}
			} else if (phase == 103) {
				if (keyCode == -7 || action == Canvas.FIRE) {
					setPhase((byte)106);
				}
			} else if (phase == 111) {
				if (keyCode == -7 || action == Canvas.FIRE) {
					if (levelIndex + 1 < unitCount) {
						++levelIndex;
						startStage(getLevel());
						setPhase((byte)106);
					} else {
						sendResult();
					}
				}
			} else if (keyCode == -7) {
				respawnPlayer();
			} else if (keyCode == -6) {
				sendResult();
			}
		}
	}

	/**
	 * Sets the lifecycle phase and runs its entry actions.
	 */
	public final void setPhase(byte p) {
		phase = p;
		phaseTicks = 0;
		if (p == 103) {
			openPage(8);
			String[] texts = instructionTexts;
			if (texts != null && texts.length > 0) {
				addPageText(texts[(canvas.isArcadeMode() && texts.length > 1) ? 1 : 0]);
			}
			for (int i = 0; controlTexts != null && i < controlTexts.length; i++) {
				addPageText(controlTexts[i]);
			}
		} else if (p == 106) {
			warningPlayed = false;
			reset();
			updateBackdrop();
			// shows the full time limit during ready/go
			clock.start(getUnitCount() * 1000L);
			clock.stop();
		} else if (p == 109) {
			respawning = false;
			clock.start(getUnitCount() * 1000L);
		} else if (p == 113) {
			clock.stop();
			balance = getScore();
		} else if (p == 114) {
			clock.stop();
		} else if (p == 111 || p == 112) {
			rewardIndex = p == 111 ? levelIndex + 1 : levelIndex;
			scoreText = "" + balance;
			updateResultText();
			openPage(p == 111 ? 2 : 7);
			addPageText(resultText);
			addPageText(scoreText);
		}
		onPhase(p);
	}

	public final byte getPhase() {
		return phase;
	}

	/** Called when the canvas is hidden (the canvas pauses the clock): stops the sounds. */
	public void pause() {
		stopSounds();
	}

	/** Leaves the game without a report. */
	public final void finish() {
		clock.stop();
		stopSounds();
		release();
	}

	/** Full teardown. */
	public abstract void release();

	/** Per-frame game logic, called by tick in every phase from 103 on. */
	protected abstract void update();

	/** Clears the level before a (re)start; called on entry to 106. */
	public void reset() {
	}

	/** Sets the result text with setResultText; called on entry to 111/112. */
	public void updateResultText() {
	}

	/** Loads the game's sounds with loadSound; called by finishLoad. */
	public void loadSounds() {
	}

	/** HUD, drawn by drawOverlay from phase 106 on. */
	protected void paintHud(Graphics g) {
	}

	/** Key presses in play (109), other than the left soft key. */
	protected void keyPressed(int keyCode) {
	}

	/** Builds the level for game type stage; also called for the next level. */
	public void startStage(byte stage) {
	}

	public abstract int getScore();

	/** Reports the result to the server; called when the last result page is left. */
	public abstract void sendResult();

	/** Retry from the 112 page. */
	public abstract void respawnPlayer();

	/** The game type that startStage is given for the next level. */
	public byte getLevel() {
		return 0;
	}

	/** Time limit of the current level in seconds; 0 means none. */
	public int getUnitCount() {
		return unitCounts == null ? 0 : unitCounts[levelIndex];
	}

	/** Fixes the start and end of the track; called on entry to 106 after reset. */
	public void updateBackdrop() {
	}

	/** Called at the end of setPhase. */
	protected void onPhase(byte p) {
	}

	/** Extra messages drawn by drawOverlay over the HUD. */
	protected void paintMessages(Graphics g) {
	}

	public final void loadChunk(byte[] data, int count, int index) {
		if (images == null) {
			images = new Image[count];
		}
		try {
			images[index] = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
		}
	}

	/** Stream ids start at 5; count is the table size. */
	public final void loadStream(byte[] data, int id, int count) {
		if (soundData == null) {
			soundData = new byte[count][];
			players = new Player[count];
		}
		soundData[id] = data;
	}

	public final void finishLoad(byte p) {
		loadSounds();
		loaded = true;
		setPhase(p);
	}

	/** Prepares a Player for stream id; loopCount -1 loops forever. A host without sound is ignored. */
	protected final void loadSound(int id, int loopCount, String mime) {
		try {
			Player p = Manager.createPlayer(new ByteArrayInputStream(soundData[id]), mime);
			p.setLoopCount(loopCount);
			p.realize();
			p.prefetch();
			players[id] = p;
		} catch (Throwable e) {
		}
	}

	protected final void playSound(int id) {
		if (!canvas.isSoundOn()) {
			return;
		}
		try {
			if (players[id] == null) {
				loadSound(id, 1, "audio/midi");
			}
			Player p = players[id];
			p.stop();
			p.setMediaTime(0);
			p.start();
		} catch (Throwable e) {
		}
	}

	protected final void stopSounds() {
		for (int i = 0; players != null && i < players.length; i++) {
			try {
				if (players[i] != null) {
					players[i].stop();
				}
			} catch (Throwable e) {
			}
		}
	}

	public void releaseSounds() {
		for (int i = 0; players != null && i < players.length; i++) {
			try {
				if (players[i] != null) {
					players[i].close();
				}
			} catch (Throwable e) {
			}
		}
		players = null;
		soundData = null;
	}

	public void releaseImages() {
		for (int i = 0; images != null && i < images.length; i++) {
			images[i] = null;
		}
		digitImage = null;
	}

	/** Shared teardown: the clock, the sounds and the page. */
	public void releaseAll() {
		clock.stop();
		stopSounds();
		if (menu != null) {
			menu.release();
			menu = null;
		}
	}

	/** Stores the text of the result page. */
	public final void setResultText(String s) {
		resultText = s;
	}

	private void openPage(int rightLabel) {
		if (menu != null) {
			menu.release();
		}
		menu = new MiscMenu(null, 750, rightLabel);
	}

	private void addPageText(String s) {
		if (s != null && s.length() > 0) {
			menu.addHelpText(s);
		}
	}

	/**
	 * HUD from phase 106 on, the game's messages, then the ready/go count or the help and result
	 * pages.
	 */
	protected final void drawOverlay(Graphics g) {
		g.setClip(0, 0, 176, 208);
		if (phase >= 106) {
			paintHud(g);
			g.setClip(0, 0, 176, 208);
		}
		paintMessages(g);
		g.setClip(0, 0, 176, 208);
		if (phase == 107) {
			drawText(g, "" + (3 - phaseTicks / 5), 88 - digitRect[2] / 2, 100);
		} else if (phase == 108) {
			Font f = VGirlCanvas.useLargeFont(g);
			String s = VGirlCanvas.softKeyLabels[8];
			if (s != null) {
				g.setColor(0x000000);
				g.fillRect(88 - f.stringWidth(s) / 2 - 4, 100, f.stringWidth(s) + 8, f.getHeight());
				g.setColor(0xffffff);
				g.drawString(s, 88, 100, Graphics.TOP | Graphics.HCENTER);
			}
		} else if ((phase == 103 || phase == 111 || phase == 112) && menu != null) {
			try {
				menu.paint(g);
			} catch (Exception e) {
			}
			if (phase == 112) {
				VGirlCanvas.drawSoftKeys(g, 6, -1, true);
			}
		}
		g.setClip(0, 0, 176, 208);
	}

	private void drawGlyph(Graphics g, int cell, int x, int y) {
		if (digitImage == null) {
			return;
		}
		g.setClip(x, y, digitRect[2], digitRect[3]);
		g.drawImage(digitImage, x - (digitRect[0] + cell * digitRect[2]), y - digitRect[1], Graphics.TOP | Graphics.LEFT);
	}

	/** Digits drawn with the glyph strip, one advance per character. */
	protected final void drawText(Graphics g, String digits, int x, int y) {
		for (int i = 0; i < digits.length(); i++) {
			drawGlyph(g, digits.charAt(i) - '0', x + i * digitRect[2], y);
		}
		g.setClip(0, 0, 176, 208);
	}

	private int hudY(int h) {
		return 208 - bottomOffset + (bottomOffset - h) / 2;
	}

	/** Energy bar (0..100) at the bottom left. */
	protected final void drawArmor(Graphics g, int value) {
		int y = hudY(8);
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.fillRect(2, y, 52, 8);
		g.setColor(0xffffff);
		g.drawRect(2, y, 51, 7);
		g.setColor(value > 25 ? 0x00cc00 : 0xff0000);
		g.fillRect(4, y + 2, Math.max(0, Math.min(100, value)) * 48 / 100, 4);
	}

	/** A number at the bottom left. */
	protected final void drawScore(Graphics g, int n) {
		drawText(g, "" + n, 2, hudY(digitRect[3]));
	}

	/** mm:ss of the clock at the bottom right. */
	protected final void drawTime(Graphics g) {
		int s = (int)(clock.getMillis() / 1000);
		int m = Math.min(99, s / 60);
		s %= 60;
		int x = 175 - 5 * digitRect[2];
		int y = hudY(digitRect[3]);
		drawText(g, "" + m / 10 + m % 10, x, y);
		drawGlyph(g, 11, x + 2 * digitRect[2], y);
		drawText(g, "" + s / 10 + s % 10, x + 3 * digitRect[2], y);
	}

	/**
	 * Track progress bar at the top: a marker for the rival (when not 0) and one for the player,
	 * at |v| / |length| of the bar.
	 */
	protected final void drawWorld(Graphics g, int other, int self, int length) {
		int x = 20;
		int w = 136;
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.fillRect(x - 1, 2, w + 2, 5);
		g.setColor(0xffffff);
		g.drawRect(x - 1, 2, w + 1, 4);
		if (other != 0) {
			g.setColor(0xff0000);
			g.fillRect(x + barPos(other, length, w) - 2, 1, 4, 7);
		}
		g.setColor(0x00ff00);
		g.fillRect(x + barPos(self, length, w) - 2, 1, 4, 7);
	}

	private static int barPos(int v, int length, int w) {
		if (length == 0) {
			return 0;
		}
		return Math.min(w, Math.abs(v) * w / Math.abs(length));
	}

	/** Framed box of lines in the small font; style 1 centres them. */
	protected final void drawMessage(Graphics g, String[] lines, int style) {
		if (lines == null || lines.length == 0) {
			return;
		}
		Font f = VGirlCanvas.useSmallFont(g);
		int lh = f.getHeight() + 2;
		int w = VGirlCanvas.leftEdgeX + 8;
		int h = lines.length * lh + 6;
		int x = (176 - w) / 2;
		int y = (208 - h) / 2;
		g.setClip(0, 0, 176, 208);
		g.setColor(0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(0x000000);
		g.drawRect(x, y, w - 1, h - 1);
		for (int i = 0; i < lines.length; i++) {
			if (style == 1) {
				g.drawString(lines[i], 88, y + 3 + i * lh, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(lines[i], x + 4, y + 3 + i * lh, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
