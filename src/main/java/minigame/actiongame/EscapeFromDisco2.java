/*
 * Runs a sideways-scrolling level in which the player keeps moving right while up and down switch
 * lanes. Each frame advances frameCount, handles input, scrolls the backdrop by the player's X
 * velocity and updates every obstacle. Touching any obstacle except kind 70 in phase 109 turns its
 * ammo value into player armor. Obstacles are created from layoutData rows once their drifting
 * position comes into view. maxRow records the highest row already spawned, so each row spawns
 * only once. The level ends with phase 113 when the scroll passes the backdrop target, or phase
 * 114 when evaluateState reports it.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import game.VGirlCanvas;

public final class EscapeFromDisco2 extends StageBase
{
    private int pieceA;      // backdrop image index
    private int pieceB;      // backdrop image index
    private int playerImageIndex;  // player image index
    
    /**
     * Blink duration given to the player on each hit.
     */
    private int hitScore;
    /**
     * Highest layout row spawned so far. -1 means none, so spawning starts at row 0.
     */
    private int maxRow;
    
    private String[] resultText;
    private String[] resultTextArcade;
    private String[] instructionHelp;
    private String[] controlHelp;
    
    private int soundA;
    private int soundB;
    private int soundC;
    private int soundD;
    
    public EscapeFromDisco2(VGirlCanvas cvs, byte startLvl) {
        super(cvs, startLvl);
        pieceA = 0;
        pieceB = 1;
        playerImageIndex = 2;
        
        hitScore = 10;
        maxRow = -1;
        
        resultText = new String[2];
        resultTextArcade = new String[2];
        
        instructionHelp = new String[2];
        controlHelp = new String[1];
        
        soundA = 5;
        soundB = 6;
        soundC = 7;
        soundD = 8;

        resultText[0] = cvs.getTextTable().translate("EscapeFromDisco2.resultText[0]");
        resultText[1] = cvs.getTextTable().translate("EscapeFromDisco2.resultText[1]");
        resultTextArcade[0] = cvs.getTextTable().translate("EscapeFromDisco2.resultTextArcade[0]");
        resultTextArcade[1] = cvs.getTextTable().translate("EscapeFromDisco2.resultTextArcade[1]");
        instructionHelp[0] = cvs.getTextTable().translate("EscapeFromDisco2.instructionHelp[0]");
        instructionHelp[1] = cvs.getTextTable().translate("EscapeFromDisco2.instructionHelp[1]");
        controlHelp[0] = cvs.getTextTable().translate("EscapeFromDisco2.controlHelp[0]");
        
        instructionTexts = instructionHelp;
        controlTexts = controlHelp;
    }
    
    public final void startStage(byte stage) {
        setLevel(stage);
        Image[][] images_b = {{images[pieceA]}, {images[pieceB]}};
        // Two single-image layers. The second sits at the bottom of the 208-pixel area at y = 208
        // minus its height.
        backdrop = new ScrollBackdrop(images_b, 0, 0, 176, 208, this, unitColors[levelIndex],
            7741475, (byte)1, 0, 208 - images[pieceB].getHeight(),
            images[pieceB].getWidth(), images[pieceB].getHeight());
        // Shifts the backdrop image down by topMargin.
        backdrop.setImageOrigin(0, topMargin);
        initPlayer();
    }
    
    public final void loadSounds() {
        loadSound(soundA, 1, "audio/midi");
        loadSound(soundB, 1, "audio/midi");
        loadSound(soundC, 1, "audio/midi");
        loadSound(soundD, 1, "audio/midi");
    }
    
    private void initPlayer() {
        // The player starts 20 pixels above the spawn Y, and the top of its movement bounds is
        // shifted by the same 20.
        player = new MovingSprite(
            images[playerImageIndex],
            spawnData[levelIndex][0],
            spawnData[levelIndex][1] - 20,
            spawnData[levelIndex][2],
            spawnData[levelIndex][3],
            4, 1, 0, 2);
        ((MovingSprite)player).setBounds(spawnData[levelIndex][4], spawnData[levelIndex][5] - 20, spawnData[levelIndex][6], spawnData[levelIndex][7]);
        ((ActorSprite)player).setCollisionRect((((Layer)player).getWidth() / 2), ((Layer)player).getHeight() * 4 / 5, (((Layer)player).getWidth() / 2), ((Layer)player).getHeight() / 5);
        ((ActorSprite)player).setFrameSequence(2, 0, 1);
    }
    
    public final void update() {
        // frameCount drives the drift of layout rows, so it must advance before spawning.
        frameCount++;
        byte flagResult;
        
        if (getPhase() == 109) {
            flagResult = evaluateState(player);
            if (flagResult == 114) {
                setPhase((byte)114);
            }
        }
        
        // When moveUp returns false, moveDown is called instead. When it succeeds, the side index
        // drops by one; down mirrors this.
        if (VGirlCanvas.isUpHeld()) {
            if (!player.moveUp()) {
                player.moveDown();
            } else {
                player.setSide(((ActorSprite)player).getSide() - 1);
            }
        } else if (VGirlCanvas.isDownHeld()) {
            if (!player.moveDown()) {
                player.moveUp();
            } else {
                player.setSide(((ActorSprite)player).getSide() + 1);
            }
        }
        
        backdrop.moveX(((ActorSprite)player).getVelocityX());
        player.moveRight();
        player.advanceTick();
        ((ActorSprite)player).moveChildren();
        // Kind-70 obstacles are never hit or culled. removeElementAt(i--) keeps the index on the
        // element that slid into place.
        for (int i = 0; i < sprites.size(); i++) {
            Obstacle sprite = (Obstacle)sprites.elementAt(i);
            sprite.update();
            if (((ActorSprite)sprite).getKind() != 70) {
                if ((player != null && ((Sprite)player).collidesWith((Sprite)sprite, false)) && getPhase() == 109) {
                    playSound(soundA);
                    player.addArmor(((ActorSprite)sprite).getAmmo());
                    sprites.removeElementAt(i--);
                    ((ActorSprite)player).setBlink(hitScore);
                } else if (!ScrollBackdrop.overlapsClip(sprite)) {
                    sprites.removeElementAt(i--);
                }
            }

            // Still runs for a sprite removed just above, so a collected or culled row is never
            // spawned again.
            if (maxRow < sprite.getSpawnIndex()) {
                maxRow = sprite.getSpawnIndex();
            }
        }
        
        if (layoutData != null && getPhase() == 109) {
            // Spawns rows in order after maxRow until the first row not yet in view, so rows must
            // be listed in the order they enter view. For example, row X 200, backdrop position
            // -30, frameCount 10 and width rate -2 give 200 - 30 - 20 = 150. The sprite itself
            // starts a further speed*8 pixels left, and Y is shifted up by 30.
            for (int i = maxRow + 1;
                    i < layoutData[levelIndex].length && ScrollBackdrop.isInView(layoutData[levelIndex][i][xIndex] + backdrop.getPosition()
                        + frameCount * layoutData[levelIndex][i][widthIndex],
                        layoutData[levelIndex][i][yIndex] - 30 + frameCount * layoutData[levelIndex][i][heightIndex]);
                    i++)
            {
                Obstacle sprite = spawnFromLayout(
                        layoutData[levelIndex][i][xIndex] + backdrop.getPosition() +
                            frameCount * layoutData[levelIndex][i][widthIndex] - layoutData[levelIndex][i][speedIndex] * 8,
                        layoutData[levelIndex][i][yIndex] - 30 + frameCount * layoutData[levelIndex][i][heightIndex],
                        layoutData[levelIndex][i][kindIndex],
                        layoutData, i, layoutData[levelIndex][i][speedIndex], layoutData[levelIndex][i][flagIndex]);
                // Obstacles collide only through the bottom fifth of their left half.
                sprite.setCollisionRect(0, (sprite.getHeight() * 4 / 5), (sprite.getWidth() / 2), (sprite.getHeight() / 5));
                sprite.setFrameSequence(2, 0, 3);
            }
        }
        
        if (getPhase() == 109 && Math.abs(backdrop.getScrollX()) > Math.abs(backdrop.getTarget())) {
            // Detaching the player's child returns it, and it is removed from sprites; any
            // exception from the removal is ignored.
            Obstacle dummy = (Obstacle)((ActorSprite)player).pushChild((ActorSprite)null);
            try {
                sprites.removeElement(dummy);
            } catch (Exception e) {
            }
            setPhase((byte)113);
        }
    }
    
    public final void reset() {
        sprites.removeAllElements();
        ((ActorSprite)player).pushChild((ActorSprite)null);
        ((ActorSprite)player).setVelocity(spawnData[levelIndex][2], spawnData[levelIndex][3]);
        // Lets layout rows spawn again from row 0 after a restart.
        maxRow = -1;
        backdrop.setSpeed(unitColors[levelIndex]);
    }
    
    public final void paint(Graphics g) {
        drawScene(g);
        drawOverlay(g);
    }
    
    protected final void paintHud(Graphics g) {
        drawArmor(g, ((ActorSprite)player).getArmor());
        // The HUD shows the player's X progress relative to the backdrop, or 0 before phase 109.
        drawWorld(g, 0,
                getPhase() < 109 ? 0 : ((ActorSprite)player).getWorldX() - backdrop.getPosition(),
                unitColors[levelIndex]);
    }
    
    public final void updateResultText() {
        // No score or reward is shown, only the win or lose text for the current mode.
        if(getPhase() == 111) {
            setResultText((VGirlCanvas.getInstance().isArcadeMode()) ? resultTextArcade[0] : resultText[0]);
        } else {
            setResultText((VGirlCanvas.getInstance().isArcadeMode()) ? resultTextArcade[1] : resultText[1]);
        }
    }
}
