package minigame.actiongame;

import javax.microedition.lcdui.Graphics;

import game.VGirlCanvas;

/**
 * Land plane (game type 5): the plane flies up a vertical course (LevelBase), left/right steer,
 * up/down are the throttle. Clouds and birds cost energy. At the end of the course the plane lands:
 * over the runway (layout type runwayType) at a speed of at most unitWidths it wins, anywhere else
 * or faster it crashes. No energy left, or the time limit, crashes too.
 *
 * Images: 0-7 course tiles (LevelBase.setupLevel), 8 the plane, 9 the explosion (4 frames),
 * runwayType the runway. spawnData: x, y, vx, vy, bounds x/y/w/h, speed cap and floor.
 */
public final class LandingGameScreen extends LevelBase {
	private String[] resultText, resultTextArcade;
	private int planeImageIndex = 8, explosionImageIndex = 9, runwayType = 10;
	private int explosionFrames = 4, explosionFrame = -1, explosionX, explosionY;
	private int throttleStep = 2;
	private int hitSoundId = 7, crashSoundId = 8;

	public LandingGameScreen(VGirlCanvas canvas, byte type) {
		super(canvas, type);
		resultText = ArcadeScene.texts(canvas, "LandPlane.resultText", 2);
		resultTextArcade = ArcadeScene.texts(canvas, "LandPlane.resultTextArcade", 2);
		instructionTexts = ArcadeScene.texts(canvas, "LandPlane.instructionHelp", 2);
		controlTexts = ArcadeScene.texts(canvas, "LandPlane.controlHelp", 2);
	}

	public final void loadSounds() {
		loadSound(musicId, -1, "audio/midi");
		loadSound(warningSoundIndex, 1, "audio/midi");
		loadSound(hitSoundId, 1, "audio/midi");
		loadSound(crashSoundId, 1, "audio/midi");
	}

	public final void startStage(byte stage) {
		setLevel(stage);
		setupLevel(spawnData[levelIndex], unitColors[levelIndex]);
		attachPlayer(spawnData[levelIndex], planeImageIndex, 1);
	}

	protected final void update() {
		beginFrame();
		if (getPhase() == 109 && !gameOver) {
			steerPlayer();
			if (VGirlCanvas.isUpHeld()) {
				player.accelerate(-throttleStep);
			} else if (VGirlCanvas.isDownHeld()) {
				player.decelerate(throttleStep);
			}
			updatePlayer();
			if (gameOver) {
				// touch down
				if (onRunway() && Math.abs(player.getVelocityY()) <= unitWidths[levelIndex]) {
					player.resetVelocityY();
					setPhase((byte)113);
				} else {
					crash();
				}
			} else if (evaluateState(player) == 114) {
				crash();
			}
		}
		Obstacle target = findCollidingTarget();
		for (int i = 0; i < sprites.size(); i++) {
			// Obstacle.update leaves kind 70 (the runway) where it was drawn: it scrolls with the course
			((Obstacle)sprites.elementAt(i)).snapToWorld();
		}
		if (target != null) {
			playSound(hitSoundId);
			player.addArmor(target.getAmmo());
			player.setBlink(10);
			sprites.removeElement(target);
		}
		spawnObstacles();
	}

	private boolean onRunway() {
		for (int i = 0; i < sprites.size(); i++) {
			Obstacle r = (Obstacle)sprites.elementAt(i);
			if (r.getType() == runwayType && player.getX() >= r.getX() && player.getX() + player.getWidth() <= r.getX() + r.getWidth()) {
				return true;
			}
		}
		return false;
	}

	private void crash() {
		gameOver = true;
		explosionFrame = 0;
		explosionX = player.getX() + player.getWidth() / 2;
		explosionY = player.getY() + player.getHeight() / 2;
		player.setVisible(false);
		playSound(crashSoundId);
		setPhase((byte)114);
	}

	public final void reset() {
		gameOver = false;
		player.setVisible(true);
		player.addArmor(100);
		player.setVelocity(spawnData[levelIndex][2], spawnData[levelIndex][3]);
		if (resetOnStart) {
			player.setWorldPos(spawnData[levelIndex][0], player.getWorldY());
			player.snapToWorld();
		}
		sprites.removeAllElements();
		lastSpawnIndex = -1;
		explosionFrame = -1;
	}

	public final void paint(Graphics g) {
		drawScene(g);
		if (explosionFrame >= 0 && explosionFrame < explosionFrames) {
			// one frame of the explosion strip per paint
			int w = images[explosionImageIndex].getWidth() / explosionFrames;
			int h = images[explosionImageIndex].getHeight();
			g.setClip(explosionX - w / 2, explosionY - h / 2, w, h);
			g.drawImage(images[explosionImageIndex], explosionX - w / 2 - w * explosionFrame, explosionY - h / 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 176, 208);
			explosionFrame++;
		}
		drawOverlay(g);
	}

	protected final void paintHud(Graphics g) {
		super.paintHud(g);
		// the speed, to be brought down to unitWidths for the landing
		drawText(g, "" + Math.abs(player.getVelocityY()), 150, 208 - bottomOffset + (bottomOffset - digitRect[3]) / 2);
	}

	public final void updateResultText() {
		int i = getPhase() == 111 ? 0 : 1;
		setResultText(canvas.isArcadeMode() ? resultTextArcade[i] : resultText[i] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]);
	}
}
