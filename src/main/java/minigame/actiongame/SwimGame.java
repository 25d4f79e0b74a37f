/*
 * Runs the swim stage on a 176 by 208 screen. startStage builds the player and a scrolling
 * backdrop from one background image, and update does all per-frame work while the phase is 109.
 * On the first update, Rex is created from layout row 0 as an Obstacle subclass with its own chase
 * logic, and he shares the sprites list with the layout obstacles. Each frame steers or dives the
 * player, delivers carried sprites when nextSplashTime comes up and keeps one background effect
 * going. It also lets the player pick up touched sprites, spawns layout entries entering at the
 * right edge, scrolls by Rex's x velocity and lets evaluateState pick the next phase.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.VGirlCanvas;

/**
 * Side-scrolling swim stage. Rex grabs the nearest sprite ahead of him, and the player dives to
 * collect up to three sprites and deliver them. A delivered sprite is a hit, one Rex grabs a miss;
 * the level ends through evaluateState.
 */
public final class SwimGame extends StageBase {
	public int backgroundImageIndex = 0;
	public int pickupType = 1;
	public int playerImageIndex = 5;
	public int enemyImageBase = 6;
	public int splashImageIndex = 8;
	private String[] resultMessages = {
		"Nice job! You earned bonus points with Rex!  To play this game again, visit the arcade on the computer in your room.",
		"You didn't do so well, but oh well, at least you tried!  To play this game again, visit the arcade on the computer in your room."
	};

	private String[] shortResultMessages = {
		"Nice job!",
		"Yikes, you didn't do so well!"
	};

	private String[] instructionHelp = {
		"Swim with Rex! Jump in the pool to keep the other ladies away from Rex so that he can swim in peace.",	
		"Swim with Rex!## ##ALERT: When you play games in the arcade, the points you earn will not effect your game score",
	};
	private String[] controlHelp = {
		"center: go up and release the key to go down",
	};
	// music
	private int startMusicId = 5;
	private int endMusicId = 6;

	/**
	 * Highest spawn index seen on any sprite; layout scanning starts after it, so an entry isn't
	 * spawned twice.
	 */
	private int maxSpriteIndex = -1;
	/**
	 * Local y of the water surface; background effects are placed so their bottom rests on it.
	 */
	private int waterLineY = 58;
	/**
	 * Frame at which carried sprites are delivered, set 20 frames after the player surfaces; -1
	 * when none is scheduled.
	 */
	private int nextSplashTime = -1;

	private Obstacle rexSprite;

	public SwimGame(VGirlCanvas canvas, byte stage) {
		super(canvas, stage);
		instructionTexts = instructionHelp;
		controlTexts = controlHelp;
	}

	public final void startStage(byte stage) {
		setLevel(stage);
		// initialize backdrop
		Image[][] imgD = new Image[1][];
		imgD[0] = new Image[1];
		imgD[0][0] = images[backgroundImageIndex];
		backdrop = new ScrollBackdrop(imgD
				,0
				,0
				,176
				,208
				,this
				, unitColors[levelIndex]
				,0x00ffffff
				,(byte) 1
				,0
				,0
				,images[backgroundImageIndex].getWidth()
				,images[backgroundImageIndex].getHeight());
		// Shifts the background image down by topMargin, matching the topMargin added to layout
		// and spawn y values.
		backdrop.setImageOrigin(0, topMargin);

		createPlayer();
	}

	public final void update() {
		frameCount ++;

		// use a sprite for Rex
		if (rexSprite == null) {
			// Rex is built from the same layout columns as any entry, with spawn index 0.
			rexSprite = new Obstacle(images[layoutData[levelIndex][0][imageIndex]]
							,layoutData[levelIndex][0][xIndex] + backdrop.getPosition()
							,layoutData[levelIndex][0][yIndex] + topMargin
							,layoutData[levelIndex][0][widthIndex]
							,layoutData[levelIndex][0][heightIndex]
							,1
							,layoutData[levelIndex][0][frameIndex]
							,layoutData[levelIndex][0][kindIndex]
							,layoutData[levelIndex][0][paletteIndex]
							,0
							,layoutData[levelIndex][0][speedIndex]
							,layoutData[levelIndex][0][flagIndex]
							) {
				// Tick until which a grabbed sprite stays held, 20 ticks after the grab.
				private int lastHitTick = -1;
				public final void update() {
					if (getKind() != 70) {
						// search for the nearest sprite ahead of Rex
						Obstacle cur = null;
						for (int i = 0; i < sprites.size(); i ++) {
							Obstacle target = (Obstacle)sprites.elementAt(i);
							if (target == this) continue;
							if (target.getKind() == 70) continue;

							// Keeps the sprite with the smallest x that is still to the right of
							// Rex.
							if (target.getX() > getX() && (cur == null || target.getX() < cur.getX())) {
								cur = target;
							}
						}

						// A held sprite is released once lastHitTick is reached, so Rex holds each
						// grab for 20 ticks before chasing again.
						if (getCurrentChild() != null
								&& lastHitTick <= tick) {
							getCurrentChild().setBlink(50);
							getCurrentChild().setFrameSequence(1, 0, 2);
							pushChild(null);
						} else if (cur != null && getCurrentChild() == null) {
							// the collision rectangles: MicroEmulator's pixel test throws for frames other than 0
							if (collidesWith(cur, false)) {
								// a lady reached Rex
								player.addMiss();
								pushChild(cur);
								// The grabbed sprite moves to Rex's x at half his height and plays
								// frames 3..4.
								cur.setWorldPos(getWorldX(), getWorldY() + getHeight()/2);
								cur.snapToWorld();
								cur.setFrameSequence(1, 3, 4);
								lastHitTick = tick + 20;

								// A splash effect is spawned at Rex's right edge, given his
								// absolute x velocity and his negated absolute y velocity.
								spawnEffect(getWorldX() + getWidth()
										,getWorldY()
										,Math.abs(velocityX)
										,-Math.abs(velocityY)
										,1
										,42
										,splashImageIndex
										,splashImageIndex
										,0);
							} else if (Math.abs(getY() - cur.getY()) >= Math.abs(velocityY)) {
								// move up or down until it lines up with the target
								if (getY() >= cur.getY()) {
									// The gap must be at least one vertical step, so Rex stops
									// instead of stepping back and forth past the target's y.
									worldY -= Math.abs(velocityY);
								} else if (getY() <= cur.getY()) {
									worldY += Math.abs(velocityY);
								}
							}
						}
					}

					// The base update runs after the steering, then the held child is moved along
					// with Rex.
					super.update();
					moveChildren();
				}
			};
			// Rex's collision box is the centered half-size rectangle: a 40 by 32 frame gives (10,
			// 8, 20, 16).
			rexSprite.setCollisionRect(rexSprite.getWidth()/4
					,rexSprite.getHeight()/4
					,rexSprite.getWidth()/2
					,rexSprite.getHeight()/2);
			sprites.addElement(rexSprite);
			rexSprite.setFrameSequence(1, 0, 2);
		}

		if (getPhase() == 109) {
			// Frames 0..2 are swimming at the surface; frame 3 is the dive, handled in the branch
			// below.
			if (player.getFrame() >= 0 && player.getFrame() <= 2) {
				// drift right, stepping back when out of bounds
				if (!player.moveRight()) {
					player.moveLeft();
				}

				// Scrolling is only allowed while the backdrop's scroll x stays between 10 and
				// unitColors[levelIndex].
				if (VGirlCanvas.isLeftHeld() && backdrop.getScrollX() >= 10) {
					// A left step past the bounds is undone and the swim animation restarts; a
					// step that stays inside mirrors the sprite to face left.
					if (!player.moveLeft()) {
						player.moveRight();
						if (!player.isAnimating()) {
							player.setTransform(Sprite.TRANS_NONE);
							player.setFrameSequence(1, 0, 2);
						}
					} else {
						player.setTransform(Sprite.TRANS_MIRROR);
						player.setStopFrame(1);
					}
				} else if (VGirlCanvas.isRightHeld() && backdrop.getScrollX() < unitColors[levelIndex]) {
					if (!player.moveRight()) {
						player.moveLeft();
					}
					if (!player.isAnimating()) {
						player.setTransform(Sprite.TRANS_NONE);
						player.setFrameSequence(1, 0, 2);
					}
				} else if (VGirlCanvas.isFireHeld() || VGirlCanvas.isDownHeld()) {
					// Fire or down starts a dive: frame 3 is held and the player sinks one step.
					player.setTransform(Sprite.TRANS_NONE);
					player.setStopFrame(3);
					player.moveDown();
				} else if (!player.isAnimating()) {
					player.setTransform(Sprite.TRANS_NONE);
					player.setFrameSequence(1, 0, 2);
				}
			} else if(player.getFrame() == 3 && !player.isAnimating()) {
				player.moveDown();
				// y2 is the bottom of the player plus the stack of carried sprites, each one after
				// the first adding a sixth of the player height. A 24-pixel player with 3 children
				// adds 8.
				int y2 = player.getY() + player.getHeight()
					+ (player.countChildren() == 0 ? 0 : (player.countChildren() - 1) * player.getHeight()/6);
				// Reaching 10 pixels above the background's bottom stops the dive. The player
				// steps back up, plays the surfacing frames 3..4 and schedules delivery 20 frames
				// later.
				if (ScrollBackdrop.toLocalY(y2) > images[backgroundImageIndex].getHeight() + topMargin - 10) {
					player.moveUp();
					player.setFrameSequence(1, 3, 4);
					nextSplashTime = frameCount + 20;
				}

				// While diving, left and right move the player and scroll the backdrop by the same
				// velocity, within the same scroll limits.
				if (VGirlCanvas.isLeftHeld() && backdrop.getScrollX() >= 10) {
					player.moveLeft();
					backdrop.moveX(-player.getVelocityX());
				} else if (VGirlCanvas.isRightHeld() && backdrop.getScrollX() < unitColors[levelIndex]) {
					player.moveRight();
					backdrop.moveX(player.getVelocityX());
				}
			}

			// deliver the carried items and bring the player back to Rex
			if (frameCount == nextSplashTime) {
				if (player.getCurrentChild() != null) {
					// Up to three carried sprites are handled; an exception on any slot is
					// swallowed so the other slots still run.
					for(int i = 0; i < 3; i++) {
						try {
							// pickupType sprites get a blink of 30, others 50.
							player.getChild(i).setBlink(player.getChild(i).getType() == pickupType ? 30 : 50);
							player.getChild(i).setFrameSequence(1, 0, 2);
							// a delivered lady leaves the pool: a hit and her points
							player.addHit();
							player.addAmmo(player.getChild(i).getAmmo());
							sprites.removeElement(player.getChild(i));
						} catch (Exception e) {}
					}
				}
				player.pushChild(null);
				// Delivery puts the player back at Rex's x at spawn height and shifts the view by
				// the gap between Rex and the scroll x.
				player.setWorldPos(rexSprite.getWorldX(), spawnData[levelIndex][1] + topMargin);
				player.snapToWorld();
				backdrop.moveX(rexSprite.getWorldX() - backdrop.getScrollX());
				player.setStopFrame(1);
			}
			// update effects and drop those that left the screen
			for (int j = 0; j < effects.size(); j ++) {
				Obstacle item = (Obstacle)effects.elementAt(j);
				item.update();
				// An effect is dropped once it is fully past the left or top edge.
				if (item.getX() + item.getWidth() < 0
						|| item.getY() + item.getHeight() < 0) {
					effects.removeElementAt(j --);
				}
			}
			// Only one background effect exists at a time. When none is left, one of the images at
			// enemyImageBase or enemyImageBase + 1 enters at the right edge, resting on the water
			// line.
			if (effects.size() == 0) {
				final int i = enemyImageBase + Math.abs(VGirlCanvas.random.nextInt()%2);
				spawnEffect(backdrop.getScrollX() + 176
						,waterLineY + topMargin - images[i].getHeight()
						,0
						,0
						,1
						,10
						,i
						,i
						,0);
			}
			// update sprites, pick up the ones the player touches and remove those that have moved off the screen
			for (int i = 0; i < sprites.size(); i ++) {
				Obstacle item = (Obstacle)sprites.elementAt(i);
				item.update();
				if (item.getKind() != 70) {
					// A touching sprite other than Rex or kind 70 is picked up unless the player
					// is animating. addChild is passed 3, matching the three slots delivery walks,
					// and each new sprite sits a sixth of the player height lower.
					if (item != rexSprite && item.collidesWith(player, false)
							&& !player.isAnimating()) {
						player.addChild(item, 3);
						item.setWorldPos(player.getWorldX() + player.getWidth()/2 - item.getWidth()/2
								,player.getWorldY() + player.getHeight()/2
								+ (player.countChildren() - 1)*player.getHeight()/6);
						item.setFrameSequence(1, 3, 4);
					}
				}
				// Sprites fully off the left edge are removed, except pickupType ones; i-- keeps
				// the following sprite from being skipped.
				if (item.getX() + item.getWidth() < 0
						&& item.getKind() != pickupType) {
					sprites.removeElementAt(i --);
				}

				// Runs for removed sprites too, so their index still counts as spawned.
				if (maxSpriteIndex < item.getSpawnIndex()) {
					maxSpriteIndex = item.getSpawnIndex();
				}
			}

			// spawn the layout entries that scroll into view
			for(int i = maxSpriteIndex + 1; i < layoutData[levelIndex].length; i ++) {
				// An entry's x advances by frameCount times its widthIndex value, so pos is where
				// the entry would be now. It spawns only while pos is within one image width of
				// the right edge at 176. An entry further right ends the scan and one further left
				// is skipped, so once a later index spawns, an entry that missed its window is
				// never revisited.
				final int pos = ScrollBackdrop.toLocalX(layoutData[levelIndex][i][xIndex] + backdrop.getPosition() + frameCount*layoutData[levelIndex][i][widthIndex]);
				if (pos < 176 - images[layoutData[levelIndex][i][imageIndex]].getWidth()
						|| pos > 176 + images[layoutData[levelIndex][i][imageIndex]].getWidth()) {
					if (pos >= 176 + images[layoutData[levelIndex][i][imageIndex]].getWidth()) break;
					continue;
				}
				// pickup entries are not spawned here
				if (layoutData[levelIndex][i][kindIndex] != pickupType) {
					Obstacle obs = new Obstacle(images[layoutData[levelIndex][i][imageIndex]]
							,layoutData[levelIndex][i][xIndex] + backdrop.getPosition() + frameCount*layoutData[levelIndex][i][widthIndex]
							,layoutData[levelIndex][i][yIndex] + topMargin
							,layoutData[levelIndex][i][widthIndex]
							,layoutData[levelIndex][i][heightIndex]
							,1
							,layoutData[levelIndex][i][frameIndex]
							,layoutData[levelIndex][i][kindIndex]
							,layoutData[levelIndex][i][paletteIndex]
							,i
							,layoutData[levelIndex][i][speedIndex]
							,layoutData[levelIndex][i][flagIndex]
							);
					// set collision radius
					obs.setCollisionRect(obs.getWidth()/4, obs.getHeight()/4,obs.getWidth()/2, obs.getHeight()/2);
					sprites.addElement(obs);
					obs.setFrameSequence(1, 0, 2);
				}
			}

			// Snaps and animates the player after all of this frame's moves, then carries its
			// children along.
			player.snapToWorld();
			player.advanceTick();
			player.moveChildren();
			if (player.getFrame() == 3) {
				// no scrolling while diving
			} else if (player.getFrame() == 4) {
				// no scrolling while surfacing
			} else {
				// The view scrolls by Rex's x velocity except while the player is diving or
				// surfacing.
				backdrop.moveX(rexSprite.getVelocityX());
			}
			byte p = evaluateState(player);
			// Any phase other than 109 returned by evaluateState ends the running phase.
			if (p != 109) {
				setPhase(p);
			}
		}
	}

	public final void reset() {
		sprites.removeAllElements();
		// Rex is built again from layout row 0 on the next update
		rexSprite = null;
		createPlayer();
		// Both return to -1, so the layout is scanned from the start and no delivery is pending.
		maxSpriteIndex = -1;
		nextSplashTime = -1;

		// reset scroll layer
		backdrop.setSpeed(unitColors[levelIndex]);
	}

	/**
	 * Builds a new player from spawnData columns 0..3 (x relative to the current scroll x, y below
	 * topMargin, frame width and height) with a five-frame sequence, resting on frame 1.
	 */
	private void createPlayer() {
		// initialize player rect
		player = new MovingSprite(images[playerImageIndex]
			,spawnData[levelIndex][0] + backdrop.getScrollX()
			,spawnData[levelIndex][1] + topMargin
			,spawnData[levelIndex][2]
			,spawnData[levelIndex][3]
			,5
			,1
			,0
			,2
			);
		// Movement bounds come from spawnData columns 4..7, with topMargin added to y as for the
		// spawn position.
		player.setBounds(spawnData[levelIndex][4], spawnData[levelIndex][5] + topMargin, spawnData[levelIndex][6], spawnData[levelIndex][7]);
		player.setStopFrame(1);
	}

	public final void loadSounds() {
		loadSound(startMusicId, 1, "audio/midi");
		loadSound(endMusicId, 1, "audio/midi");
	}

	public final void paint(Graphics g) {
		drawScene(g);
		drawOverlay(g);
	}

	protected final void paintHud(Graphics g) {
		drawScore(g, player.getAmmo());
		// The world strip uses Rex's x, the player's x and unitColors[levelIndex], the same value
		// that limits right scrolling.
		drawWorld(g, rexSprite.getWorldX(), player.getWorldX(), unitColors[levelIndex]);
	}

	public final void updateResultText() {
		// Phase 111 selects the success message and any other phase the other one; arcade mode
		// uses the short versions.
		setResultText(getPhase() == 111 ? (VGirlCanvas.getInstance().isArcadeMode() ? shortResultMessages[0] : resultMessages[0]) : (VGirlCanvas.getInstance().isArcadeMode() ? shortResultMessages[1] : resultMessages[1]));
	}
}
