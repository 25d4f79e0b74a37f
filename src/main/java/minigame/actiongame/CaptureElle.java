/*
 * Runs a level in which the player and Elle both move vertically over a scrolling backdrop. Each
 * frame, update steers the player, spawns obstacles, moves Elle and the shot she carries as a
 * child, and then tests for contact. A contact while Elle still has throws left makes her spawn a
 * shot obstacle that joins the shared sprites list. A contact after all seven throws stops the
 * clock and ends the level with phase 113. lastThrowPos holds the frame of the last throw or
 * taunt. For the 7 frames after it, steering stops and a further contact does nothing.
 */
package minigame.actiongame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import minigame.GameConfig;

import game.TextWrapper;
import game.VGirlCanvas;

public final class CaptureElle extends LevelBase
{  
    private int tileCount;
    private int elleImageIndex;             // Elle sprite image index
    private int iconImageIndex;             // HUD icon image index
    /**
     * Frame number of the last throw or taunt. Starting at -100 puts the 7-frame window far before
     * frame 0, so the first contact is never suppressed.
     */
    private int lastThrowPos;
    
    private ElleSprite elle;
    /**
     * Speed change applied per frame through accelerate and decelerate.
     */
    private int moveStep;
    /**
     * Elle starts this far left of the spawn x. Her sideways range is three widths centred in 176:
     * left (176-111)/2 = 32, width 111, so X runs from 32 to 143.
     */
    private int spriteWidth;
    
    private String[] screamingMsg;
    private String[] resultText;
    private String[] resultTextArcade;
    private String[] instructionHelp;
    private String[] controlHelp;

    /**
     * Played on every throw.
     */
    private int soundIndex;
    
    public CaptureElle(VGirlCanvas cvs, byte startLvl) {
        super(cvs, startLvl);
        tileCount = 8;
        elleImageIndex = 14;
        iconImageIndex = 15;
        lastThrowPos = -100;
        
        moveStep = 4;
        spriteWidth = 37;
        
        screamingMsg = new String[3];
        
        resultText = new String[2];
        resultTextArcade = new String[2];
        
        instructionHelp = new String[2];
        controlHelp = new String[3];
        
        soundIndex = 7;

        screamingMsg[0] = cvs.getTextTable().translate("CaptureElle.screamingMsg[0]");
        screamingMsg[1] = cvs.getTextTable().translate("CaptureElle.screamingMsg[1]");
        screamingMsg[2] = cvs.getTextTable().translate("CaptureElle.screamingMsg[2]");
        resultText[0] = cvs.getTextTable().translate("CaptureElle.resultText[0]");
        resultText[1] = cvs.getTextTable().translate("CaptureElle.resultText[1]");
        resultTextArcade[0] = cvs.getTextTable().translate("CaptureElle.resultTextArcade[0]");
        resultTextArcade[1] = cvs.getTextTable().translate("CaptureElle.resultTextArcade[1]");
        instructionHelp[0] = cvs.getTextTable().translate("CaptureElle.instructionHelp[0]");
        instructionHelp[1] = cvs.getTextTable().translate("CaptureElle.instructionHelp[1]");
        controlHelp[0] = cvs.getTextTable().translate("CaptureElle.controlHelp[0]");
        controlHelp[1] = cvs.getTextTable().translate("CaptureElle.controlHelp[1]");
        controlHelp[2] = cvs.getTextTable().translate("CaptureElle.controlHelp[2]");
        
        // Hands the translated help arrays to the inherited fields that the base class displays.
        instructionTexts = instructionHelp;
        controlTexts = controlHelp;
    }
    
    public final void loadSounds() {
        loadSound(musicId, -1, "audio/midi");
        loadSound(warningSoundIndex, 1, "audio/midi");
        loadSound(soundIndex, 1, "audio/midi");
    }
    
    public final void startStage(byte stage) {
        // setLevel must run first, because every spawnData and unitColors lookup below is indexed
        // by the levelIndex it sets.
        setLevel(stage);
        setupLevel(spawnData[levelIndex], unitColors[levelIndex]);
        attachPlayer(spawnData[levelIndex], tileCount, 1);
        
        // Elle gets 1.5 times the level's vertical speed; for example, spawnData[3] = 4 gives
        // 4*15/10 = 6.
        elle = new ElleSprite(this, images[elleImageIndex],
                spawnData[levelIndex][0] - spriteWidth, spawnData[levelIndex][1],
                spawnData[levelIndex][2], spawnData[levelIndex][3] * 15 / 10, 3, elleImageIndex, 0, 1, 1, 0);
        
        ((ElleSprite)elle).setBounds((176 - 3*spriteWidth)/2, 3*spriteWidth);
        ((ActorSprite)elle).setOffset(spawnData[levelIndex][4], spawnData[levelIndex][5]);
        
        // Initial kind-70 obstacle centred under Elle. update calls nextFrame on Elle's current
        // child every frame, so this child must be pushed before the first update.
        Obstacle preShot = new Obstacle(
                images[playerImageIndex],
                ((ActorSprite)elle).getWorldX() + ((Layer)elle).getWidth() / 2 - images[playerImageIndex].getWidth() / 4,
                ((ActorSprite)elle).getWorldY() + ((Layer)elle).getHeight(),
                0, 0, 2, 1, 0, 70, 0, 0, 0);
        ((ActorSprite)elle).pushChild(preShot);
    }
    
    public final void update() {
        beginFrame();
        
        // In phase 109, if either Elle or the player passes the backdrop target (comparing
        // absolute world Y values), the level ends with phase 114.
        if(getPhase() == 109 && Math.abs(((ActorSprite)elle).getWorldY()) > Math.abs(backdrop.getTarget())
                || getPhase() == 109 && Math.abs(((ActorSprite)player).getWorldY()) > Math.abs(backdrop.getTarget())) {
            gameOver = true;
            setPhase((byte)114);
        }
        
        if (player != null) {
            // Steering runs only outside the 7-frame window after a throw or taunt. It also needs
            // elapsedMillis to be 0, which holds until a capture freezes the clock.
            if((frameCount <= lastThrowPos || frameCount >= lastThrowPos + 7) && elapsedMillis <= 0) {
                // Outside phase 109, or once the game is over, steering is replaced by setting the
                // player's vertical speed to the level base speed plus 5.
                if(getPhase() == 109 && !gameOver) {
                    // A stalled player gets a kick of -moveStep first, so holding up that frame
                    // adds another -4 on top of it.
                    if (player.getVelocityY() == 0) {
                        player.accelerate(-moveStep);
                    }
                    if (VGirlCanvas.isUpHeld()) {
                        player.accelerate(-moveStep);
                    } else if (VGirlCanvas.isDownHeld()) {
                        player.decelerate(moveStep);
                    } else {
                        steerPlayer();                    
                    }
                } else {
                    ((ActorSprite)player).setVelocity(((ActorSprite)player).getVelocityX(), spawnData[levelIndex][3] + 5);
                }
            }
            // The player's position only advances while the game is running.
            if(!gameOver) updatePlayer();
        }
        
        spawnObstacles();
        // Obstacles carrying no child that reach frame 2 are pinned there by setStopFrame, which
        // halts their animation.
        for (int i = 0; i < sprites.size(); i++) {
            Obstacle sprite = (Obstacle)sprites.elementAt(i);
            if (sprite.getCurrentChild() == null && sprite.getFrame() == 2) {
                sprite.setStopFrame(2);
            }
        }
        
        // Looked up before Elle moves. It is only used below when the player is not touching Elle.
        Obstacle nearestTarget = findCollidingTarget();
        
        ((ElleSprite)elle).update();
        ((Sprite)((ActorSprite)elle).getCurrentChild()).nextFrame();
        ((ActorSprite)elle).moveChildren();
        
        if (((Sprite)player).collidesWith(elle, false) && getPhase() == 109) {
            // Contacts inside the 7 frames after the last throw are ignored, so one overlap yields
            // one throw, not one per frame.
            if (frameCount > lastThrowPos && frameCount < lastThrowPos + 7) {
                return;
            }
            Obstacle shot;
            // spawnShot returns null once seven throws are spent. A real shot plays the sound,
            // blinks Elle, halts the player vertically, restarts the window and joins sprites.
            if ((shot = ((ElleSprite)elle).spawnShot()) != null) {
                playSound(soundIndex);
                ((ActorSprite)elle).setBlink(3);
                ((ActorSprite)player).resetVelocityY();
                lastThrowPos = frameCount;
                sprites.addElement(shot);
            } else {
                ((ActorSprite)elle).resetVelocityY();
                ((ActorSprite)player).resetVelocityY();
                clock.stop();
                // The frozen time becomes the score and also makes the steering check above fail
                // from now on.
                elapsedMillis = clock.getElapsedMillis();
                gameOver = true;
                setPhase((byte)113);
            }
        } else {
            Vector _messages;
            // When the player hits an obstacle outside the window, the player blinks and halts,
            // and a random taunt is shown. Math.abs(nextInt() % 3) gives an index from 0 to 2, and
            // the chosen line is wrapped to textWidth.
            if (nearestTarget != null && (frameCount < lastThrowPos || frameCount >= lastThrowPos + 7)) {
                ((ActorSprite)player).setBlink(10);
                ((ActorSprite)player).resetVelocityY();
                lastThrowPos = frameCount;
                
                TextWrapper w = new TextWrapper(VGirlCanvas.getFont(),
                        screamingMsg[Math.abs(VGirlCanvas.random.nextInt() % screamingMsg.length)],
                    textWidth);
                _messages = w.getLines();
                messages = new String[_messages.size()];
                _messages.copyInto(messages);
            }
        }
    }
    
    public final void paint(Graphics g) {        
        drawScene(g);
        ((ActorSprite)elle).paintAll(g);
        drawOverlay(g);
    }
    
    protected final void paintHud(Graphics g) {        
        // Places the icon at the right: 175 minus two digit widths, the separator width, the icon
        // width and a 2-pixel gap.
        int iconX = 175 - 2 * GameConfig.digitRect[2] - GameConfig.separatorRect[2] - images[iconImageIndex].getWidth() - 2;
        int iconY = 207 - bottomOffset + 2;
        g.setClip(0, 0, 176, 208);
        g.drawImage(images[iconImageIndex], iconX, iconY, 20);
        
        // Throws left: 8 before any throw, since throwIndex starts at -1. It reaches 1 after the
        // seventh throw and 0 when a later contact finds none left.
        int count = 7 - elle.getThrowIndex();
        iconX += 2 + images[iconImageIndex].getWidth();
        // Centres the digits vertically against the icon.
        iconY += (images[iconImageIndex].getHeight() - GameConfig.digitRect[3]) / 2;
        
        drawText(g, ""+count, iconX, iconY);
        
        iconX += GameConfig.digitRect[2];
        // Clipping to the separator rectangle, and offsetting by its origin, draws only that cell
        // of digitImage. Anchor 20 is TOP | LEFT.
        g.setClip(iconX, iconY, GameConfig.separatorRect[2], GameConfig.separatorRect[3]);
        g.drawImage(digitImage, iconX - GameConfig.separatorRect[0],
                iconY - GameConfig.separatorRect[1], 20);
        // Draws the fixed total of 8 after the separator cell.
        drawText(g, "8", iconX + GameConfig.separatorRect[2], iconY);
        // Passes Elle's and the player's Y relative to the backdrop position, or 0 for both before
        // phase 109.
        drawWorld(g, getPhase() < 109 ? 0 : ((ActorSprite)elle).getWorldY() - backdrop.getPosition(),
                getPhase() < 109 ? 0 : ((ActorSprite)player).getWorldY() - backdrop.getPosition(),
                unitColors[levelIndex]);
    }
    
    public final void reset() {
        // Subtracts far more ammo than seven throws can add at 10 each.
        player.addAmmo(-10000);
        
        elapsedMillis = 0;
        sprites.removeAllElements();
        lastSpawnIndex = -1;
        gameOver = false;
        
        ((ActorSprite)player).setVelocity(spawnData[levelIndex][2], spawnData[levelIndex][3]);
        ((Layer)player).setVisible(true);
        // Only when resetOnStart is set does the player's X return to the spawn X; Y is kept
        // either way.
        if(resetOnStart) ((ActorSprite)player).setWorldPos(spawnData[levelIndex][0], ((ActorSprite)player).getWorldY());
        
        ((ActorSprite)elle).setVelocity(spawnData[levelIndex][2], spawnData[levelIndex][3] * 17 / 10);
        ((ActorSprite)elle).setWorldPos(spawnData[levelIndex][0] - 2*spawnData[levelIndex][2], ((ActorSprite)player).getWorldY() - ((Layer)player).getHeight());
    }
    
    public final void updateResultText() {
        // The reward reported is the one shown: index 3 on a win, 0 otherwise.
        rewardIndex = getPhase() == 111 ? 3 : 0;
        // A win scores whole seconds, for example 12345 ms gives "12". Arcade mode shows only the
        // arcade text; otherwise the reward amount is inserted between the two rewardFormat
        // pieces.
        if(getPhase() == 111) {
            scoreText = "" + (elapsedMillis / 1000);
            setResultText((VGirlCanvas.getInstance().isArcadeMode()) ? resultTextArcade[0] : resultText[0] + " " + rewardFormat[0] + rewards[3] + rewardFormat[1]);
        } else {
            setResultText((VGirlCanvas.getInstance().isArcadeMode()) ? resultTextArcade[1] : resultText[1] + " " + rewardFormat[0] + rewards[0] + rewardFormat[1]);
        }
    }

    // accessors used by ElleSprite
    static Image[] shotWidthImages(CaptureElle scene) {
        return scene.images;
    }

    static Image[] shotImages(CaptureElle scene) {
        return scene.images;
    }

    static Image[] shotHeightImages(CaptureElle scene) {
        return scene.images;
    }

    /**
     * Lets ElleSprite index spawnData by the current level.
     */
    static int levelOf(CaptureElle scene) {
        return scene.levelIndex;
    }
}
