/*
 * Runs a vertically scrolling flying stage on a 176 by 208 screen. startStage builds the backdrop
 * and the player and scatters debris. update then advances the phase, debris, steering and
 * collisions each frame, and paint draws the scene plus a four-frame explosion. Touching a
 * birdType or cloudType sprite removes it and starts the explosion. A targetType touch plays a
 * sound, applies the target's ammo to armor and shows a random scream message, at most once per 15
 * frames. spawnObstacles brings in layout entries as they come into view, tracked by
 * lastSpawnIndex, which reset and updateResultText clear along with the sprite list.
 */
package minigame.actiongame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.VGirlCanvas;
import game.TextWrapper;

public final class FlyPlaneGame extends LevelBase {
	// messages
	private String[] screamMessages = new String[3];

	private String[] resultTexts = new String[2];

	private String[] instructionHelp = new String[1];
	private String[] controlHelp = new String[1];

	private int planeImageIndex = 0;
	private int groundImageIndex = 1;
	private int cloudType = 2;
	private int birdType = 3;
	private int targetType = 4;
	private int debrisImageIndex = 5;
	private int explosionImageIndex = 6;
	/**
	 * Frame of the last targetType hit. Starting at -100 lets the first hit through, since any
	 * frame count from 0 upward is past -100 + 15.
	 */
	private int lastHitTime = -100; // in frames

	// bounding box sizes
	private int hitBoxHeight = 10;
	/**
	 * Thickness of the two crossed strips update uses as the player's hit box: a horizontal strip
	 * hitBoxHeight tall and a vertical strip hitBoxWidth wide.
	 */
	private int hitBoxWidth = 4;

	// explosion animation
	private int explosionFrames = 4;
	/**
	 * Current explosion frame, or -1 when no explosion plays. paint advances it once per call and
	 * stops drawing when it reaches explosionFrames.
	 */
	private int explosionFrame = -1;
	private int explosionX;
	private int explosionY;

	// sound IDs
	private int hitSoundId = 7;
	private int crashSoundId = 8;

	public FlyPlaneGame(VGirlCanvas canvas, byte stage) {
		super(canvas, stage);

		screamMessages[0] = canvas.getTextTable().translate("FlyPlane.screamingMsg[0]");
		screamMessages[1] = canvas.getTextTable().translate("FlyPlane.screamingMsg[1]");
		screamMessages[2] = canvas.getTextTable().translate("FlyPlane.screamingMsg[2]");

		resultTexts[0] = canvas.getTextTable().translate("FlyPlane.resultText[0]");
		resultTexts[1] = canvas.getTextTable().translate("FlyPlane.resultText[1]");

		instructionHelp[0] = canvas.getTextTable().translate("FlyPlane.instructionHelp[0]");
		controlHelp[0] = canvas.getTextTable().translate("FlyPlane.controlHelp[0]");

		// Hands the translated help lines to the base class for display.
		instructionTexts = instructionHelp;
		controlTexts = controlHelp;
	}

	public final void loadSounds() {
		loadSound(warningSoundIndex, 1, "audio/midi");
		loadSound(hitSoundId, 1, "audio/midi");
		loadSound(crashSoundId, 1, "audio/midi");
	}

	public final void startStage(byte stage) {
		setLevel(stage);
		Image[][] imgData = new Image[1][];
		imgData[0] = new Image[1];
		imgData[0][0] = images[planeImageIndex];
		// The backdrop uses the single image images[planeImageIndex] over the full 176 by 208
		// screen. It takes unitColors[levelIndex], the same value reset later passes to setSpeed.
		// The ground band starts at 208 minus the ground image height.
		backdrop = new ScrollBackdrop(imgData
				,0
				,0
				,176
				,208
				,this
				,unitColors[levelIndex]
				,0x009fffff
				,(byte) 2
				,0
				,208 - images[groundImageIndex].getHeight()
				,176
				,208);

		// double the vertical speed
		spawnData[levelIndex][3] = spawnData[levelIndex][3] * 2;

		attachPlayer(spawnData[levelIndex], groundImageIndex, 1);

		// scatter background effects over the screen
		for(int i = 0; i < 15; i ++) {
			// Here y picks one of five columns and x a distance of 0 to 207 above the player. rand
			// is in -11..11 because the remainder keeps the sign. Example: y = 3, rand = -4 gives
			// an x position of 3*176/5 - 4 = 101.
			final int y = Math.abs(VGirlCanvas.random.nextInt()%5);
			final int x = Math.abs(VGirlCanvas.random.nextInt()%208);
			final int rand = (VGirlCanvas.random.nextInt()%12);
			spawnEffect(y*176/5 + rand
					, player.getWorldY() - x
					,0
					,0
					,1
					,11
					,debrisImageIndex
					,debrisImageIndex
					,0);
		}
	}

	public final void update() {
		beginFrame();

		// Phase 109 is the running phase; once gameOver is set, it moves on to 113 on the next
		// frame.
		if (gameOver && getPhase() == 109) {
			setPhase((byte) 113);
		} else if(!gameOver && getPhase() == 109) {
			byte sceneId = evaluateState(player);
			if (sceneId == 113) {
				setPhase((byte) 113);
			} else if(sceneId == 114) {
				// When evaluateState returns 114 the run ends: the player is hidden and the
				// explosion starts at its center.
				gameOver = true;
				explosionFrame = 0;
				player.setVisible(false);
				explosionX = player.getX() + player.getWidth()/2;
				explosionY = player.getY() + player.getHeight()/2;
				setPhase((byte) 114);
			}
		}

		// make sure all effects are in place
		for (int j = 0; j < effects.size(); j ++) {
			final Obstacle item = (Obstacle)effects.elementAt(j);
			item.update();
			// An effect is dropped once its y passes 208, the screen bottom; j-- keeps the
			// following element from being skipped after a removal.
			if(item.getY() > 208) {
				effects.removeElementAt(j --);
			}
		}

		// On about one frame in five, a debris effect is added a full screen height above the
		// player.
		int spawn = Math.abs(VGirlCanvas.random.nextInt()%5);
		if (spawn == 0) {
			final int y = Math.abs(VGirlCanvas.random.nextInt()%5);
			final int rand = (VGirlCanvas.random.nextInt()%12);
			spawnEffect(y*176/5 + rand
					, player.getWorldY() - 208
					,0
					,0
					,1
					,11
					,debrisImageIndex
					,debrisImageIndex
					,0);
		}

		if (player != null) {
			if (!gameOver && getPhase() == 109) {
				steerPlayer();
			}
			// Steering only happens while running, but the player keeps updating in the other
			// listed phases, such as 113.
			if (getPhase() == 109 || getPhase() == 107 || getPhase() == 106 || getPhase() == 113 || getPhase() == 108) {
				updatePlayer();
			}
		}
		Obstacle target = findCollidingTarget();
		if (target != null) {
			if (target.getType() == birdType || target.getType() == cloudType) {
				// horizontal hit box first, then a vertical one
				player.setCollisionRect(0, (player.getHeight() - hitBoxHeight)/2, player.getWidth(), hitBoxHeight);
				boolean collide = player.collidesWith(target, false);
				if (!collide) {
					player.setCollisionRect((player.getWidth() - hitBoxWidth)/2, 0, hitBoxWidth, player.getHeight());
					collide = player.collidesWith(target, false);
				}

				if (collide) {	
					playSound(crashSoundId);
					// The obstacle's ammo value is applied to armor and the obstacle leaves the
					// sprite list. The explosion is centered halfway between the two sprites'
					// centers.
					player.addArmor(target.getAmmo());
					sprites.removeElement(target);
					explosionFrame = 0;
					player.setVisible(false);
					explosionX = (player.getX() + player.getWidth()/2 + target.getX() + target.getWidth()/2)/2;
					explosionY = (player.getY() + player.getHeight()/2 + target.getY() + target.getHeight()/2)/2;
				} else {
					// On a miss, both collision rectangles return to the full sprite size.
					target.setCollisionRect(0,0, target.getWidth(), target.getHeight());
					player.setCollisionRect(0,0,player.getWidth(), player.getHeight());
				}
			} else if (target.getType() == targetType) {
				// Accepts a hit only when more than 15 frames have passed since lastHitTime, or
				// when frameCount is below lastHitTime.
				if (frameCount < lastHitTime
						|| frameCount > lastHitTime + 15) {
					// horizontal hit box first, then a vertical one
					player.setCollisionRect(0, (player.getHeight() - hitBoxHeight)/2, player.getWidth(), hitBoxHeight);
					boolean collide = player.collidesWith(target, false);
					if (!collide) {
						player.setCollisionRect((player.getWidth() - hitBoxWidth)/2, 0, hitBoxWidth, player.getHeight());
						collide = player.collidesWith(target, false);
					}
					if (collide) {	
						playSound(hitSoundId);
						target.setBlink(4);
						player.setBlink(10);
						player.addArmor(target.getAmmo());
						lastHitTime = frameCount;
						// A randomly chosen scream message is wrapped to textWidth and copied into
						// messages as separate lines.
						TextWrapper text = new TextWrapper(VGirlCanvas.getFont()
								,this.screamMessages[Math.abs(VGirlCanvas.random.nextInt()%this.screamMessages.length)]
								,textWidth);
						Vector strings = text.getLines();
						messages = new String[strings.size()];
						strings.copyInto(messages);
					}
					// The full-size collision rectangle is restored whether or not the strips hit.
					player.setCollisionRect(0,0,player.getWidth(), player.getHeight());
				}
			}
		}

		spawnObstacles();
	}

	public final void spawnObstacles() {
		// One flag per third of the clip width, set for each scanned layout entry whose x falls in
		// that third.
		boolean[] ins = new boolean[3];
		if (layoutData != null
				&& getPhase() == 109
				&& !gameOver) {
			for (int i = lastSpawnIndex + 1; i < layoutData[levelIndex].length; i ++) {
				// mark the screen third this entry falls into
				try {
					// An x outside the clip gives an index outside 0..2; the exception is
					// swallowed, so such an entry marks nothing.
					ins[(ScrollBackdrop.toLocalX(layoutData[levelIndex][i][xIndex]) - backdrop.getClipX())
						/ (backdrop.getLayer()/3)] = true;
				} catch (Exception ex) {}

				final int pos = ScrollBackdrop.toLocalY(layoutData[levelIndex][i][yIndex] + backdrop.getPosition());
				// An entry whose local y lies outside the range 0 up to the image height of its
				// kind is not spawned this frame.
				if (pos < 0 || pos >= images[layoutData[levelIndex][i][kindIndex]].getHeight() || i <= lastSpawnIndex) {
					// stop once every third is covered by entries above the screen
					for (int j = 0; j < ins.length; j ++) {
						// Scanning stops only when all three thirds are marked and the current
						// entry is still above the screen (pos < 0). Otherwise the scan moves to
						// the next entry.
						if (j == ins.length - 1 && ins[j] && pos < 0) {
							return;
						}
						if (!ins[j]) {
							break;
						}
					}

					continue;
				}

				// The layout x is treated as the entry's center, so half the image width is
				// subtracted. Setting lastSpawnIndex afterwards keeps later calls from spawning
				// the entry again.
				spawnFromLayout(layoutData[levelIndex][i][xIndex] - images[layoutData[levelIndex][i][kindIndex]].getWidth()/2
					,layoutData[levelIndex][i][yIndex] + backdrop.getPosition()
					,layoutData[levelIndex][i][kindIndex]
					,layoutData
					,i
					,layoutData[levelIndex][i][speedIndex]
					,layoutData[levelIndex][i][flagIndex]);
				lastSpawnIndex = i;
			}
		}
	}

	public final void paint(Graphics g) {
		drawScene(g);
		if (explosionFrame >= 0 && explosionFrame < explosionFrames) {
			// The explosion image is a horizontal strip of explosionFrames frames. With a
			// 128-pixel-wide image, subWidth is 32 and frame 2 is drawn at subX - 64, so only that
			// frame shows inside the clip.
			int subWidth = images[explosionImageIndex].getWidth()/explosionFrames;
			int subX = explosionX - subWidth/2;
			int subY = explosionY - images[explosionImageIndex].getHeight()/2;
			g.setClip(subX
					,subY
					,subWidth
					,images[explosionImageIndex].getHeight());
			g.drawImage(images[explosionImageIndex]
					,subX-subWidth * explosionFrame
					,subY
					,Graphics.TOP | Graphics.LEFT);

			// Restores the full-screen clip before the overlay is drawn.
			g.setClip(0 ,0 ,176 ,208);
			explosionFrame ++;
		}
		drawOverlay(g);
	}

	public final void reset() {
		// reset collision
		gameOver = false;
		player.setVisible(true);
		player.addArmor(100);
		lastHitTime = -100;
	
		// reset scroll
		backdrop.setSpeed(unitColors[levelIndex]);
		// With resetOnStart, only the world x goes back to the spawn column; the world y is kept.
		if (resetOnStart) {
			// reset world spawn on level start
			player.setWorldPos(spawnData[levelIndex][0], player.getWorldY());
		}

		sprites.removeAllElements();
		// Clearing the sprites and lastSpawnIndex makes spawnObstacles scan the layout from its
		// first entry again.
		lastSpawnIndex = -1;

		explosionFrame = -1;
	}

	public final void updateResultText() {
		player.setVisible(true);
		// remove other obstacles from list
		sprites.removeAllElements();
		lastSpawnIndex = -1;

		// result messages
		rewardIndex = getPhase() == 111 ? 3 : 0;
		// Phase 111 gives the first result text with reward slot 3; any other phase gives the
		// second text with slot 0. The line is the text, a space, rewardFormat[0], the reward and
		// rewardFormat[1].
		setResultText(getPhase() == 111 ? (resultTexts[0] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]) : (resultTexts[1] + " " + rewardFormat[0] + rewards[rewardIndex] + rewardFormat[1]));
	}
}
