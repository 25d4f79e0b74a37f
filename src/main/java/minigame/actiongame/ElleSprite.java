/*
 * Moves Elle vertically, steps her sideways around sprites ahead of her, and hands out her seven
 * throws. Each update applies her Y velocity, then scans the scene's sprites that carry a child.
 * One she overlaps is removed. One sitting just ahead within her column makes her try a sidestep:
 * two X-velocities left, then two right, then slowing down. A chosen sidestep is split across two
 * frames through direction. spawnShot reads three seven-entry tables by throw number and raises
 * her cruise speed by one each time.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Image;

import game.VGirlCanvas;

final class ElleSprite extends Obstacle {
    private final CaptureElle owner;
    
    /**
     * Cruise vertical speed. It starts at the constructor's yVel and grows by 1 with every throw.
     */
    private int speed;
    /**
     * Pending second half of a sidestep: -1 for left, 1 for right, 0 for none. It is cleared after
     * one frame.
     */
    private int direction;
    
    /**
     * Sideways limits: X may not go below minX, and the right edge may not pass minX + maxX.
     */
    private int minX;
    private int maxX;
    
    /**
     * Number of the current throw. It is -1 before the first throw and 7 once the tables are
     * exhausted.
     */
    private int throwIndex;
    /**
     * Per-throw tables: the image index of the shot, the frame Elle's own animation stops at, and
     * the shot's frame count.
     */
    private int[] throwFrames;
    private int[] throwFrameSteps;
    private int[] throwFrameDurations;
    
    public ElleSprite(CaptureElle scn, Image image, int x, int y, int xVel, int yVel,
            int frsz, int fr, int kind, int grp, int instTime, int instNo) {
        super(image, x, y, xVel, yVel, frsz, 1, fr, kind, grp, instTime, instNo);
        
        owner = scn;
        
        direction = 0;
        speed = 0;
        throwIndex = -1;
        
        throwFrames = new int[] {
            15, 15, 16, 17, 17, 17, 17
        };
        throwFrameSteps = new int[] {
            1, 1, 2, 2, 2, 2, 2
        };
        throwFrameDurations = new int[] {
            1, 1, 1, 3, 3, 3, 3
        };
            
        speed = yVel;
    }
    
    public final void setBounds(int left, int width) {
        minX = left;
        maxX = width;
    }
    
    public final Obstacle spawnShot() {
        // The pre-increment makes the first call use index 0. The eighth call finds 7 and returns
        // null.
        if (++throwIndex < throwFrames.length) {
            speed++;
            int offset;

            // Chosen at random. Left: dividing the shot image width by its frame count gives one
            // frame's width, so the shot sits just left of Elle. Right: it starts at her right
            // edge. Either way its bottom lines up with hers.
            if (Math.abs(VGirlCanvas.random.nextInt() % 2) == 0) {
                offset = -CaptureElle.shotWidthImages(owner)[throwFrames[throwIndex]].getWidth() / throwFrameDurations[throwIndex];
            } else {
                offset = getWidth();
            }
            Obstacle pb = new Obstacle(
                    CaptureElle.shotImages(owner)[throwFrames[throwIndex]],
                    getWorldX() + offset,
                    getWorldY() + getHeight() - CaptureElle.shotHeightImages(owner)[throwFrames[throwIndex]].getHeight(),
                            0, 0, throwFrameDurations[throwIndex],
                        1, 0, 11, 0, 0, 0);
            pb.setFrameSequence(1, 0, throwFrameDurations[throwIndex]-1);
            setStopFrame(throwFrameSteps[throwIndex]);
            // Each throw grants the player 10 ammo.
            owner.player.addAmmo(10);
            return pb;
        }
        return null;
    }
    
    public final int getThrowIndex() {
        return throwIndex;
    }
    
    public final void update() {
        worldY += velocityY;
        snapToWorld();
        
        boolean onwardBlocking = false;
        boolean underBlocking = false;
        for (int i = 0; i < owner.sprites.size(); i++) {
            Obstacle child = (Obstacle)owner.sprites.elementAt(i);
            // Only sprites that carry a child can block or be knocked away.
            if (child.getCurrentChild() == null) {
                continue;
            }
            // An overlapped sprite is removed from the scene. The loop breaks at once, so removing
            // during the scan is harmless, and this frame's sidestep and speed change are skipped.
            if (collidesWith((Obstacle)owner.sprites.elementAt(i), false)) {
                underBlocking = true;
                owner.sprites.removeElement(child);
                break;
            }
            // A sprite is ahead when the gap between its bottom and Elle's top is between 0 and
            // half her height, and their centres are no more than half its width apart.
            if (getY() - (child.getY() + child.getHeight()) > 0
                    && getY() - (child.getY() + child.getHeight()) < getHeight() / 2
                    && Math.abs((getX() + getWidth() / 2)
                        - (child.getX() + child.getWidth() / 2)) <= child.getWidth() / 2) {
                onwardBlocking = true;
                break;
            }
        }
        
        // The second frame of a sidestep applies the other X-velocity step, for a total of two.
        if (direction == -1) {
            setWorldPos(getWorldX() - getVelocityX(), getWorldY());
            snapToWorld();
            direction = 0;
        } else if (direction == 1) {
            setWorldPos(getWorldX() + getVelocityX(), getWorldY());
            snapToWorld();
            direction = 0;
        } else if (!underBlocking) {
            if (onwardBlocking) {
                boolean leftBlocked = true;
                boolean rightBlocked = true;
                
                // Trial step of two X-velocities left. leftBlocked stays true only when this spot
                // is inside minX and touches no sprite, and true means she goes left.
                setWorldPos(getWorldX() - getVelocityX() * 2, getWorldY());
                snapToWorld();
                if (getX() < minX) {
                    leftBlocked = false;
                }
                for (int i = 0; i < owner.sprites.size() && leftBlocked; i++) {
                    if (collidesWith((Obstacle)owner.sprites.elementAt(i), false)) {
                        leftBlocked = false;
                        break;
                    }
                }
                
                if (leftBlocked) {
                    direction = -1;
                    // Backs off one step, so she moves one step now and one more next frame.
                    setWorldPos(getWorldX() + getVelocityX(), getWorldY());
                } else {
                    // From the left trial spot, moves four steps right, which is two right of the
                    // start. rightBlocked is tested the same way against minX + maxX.
                    setWorldPos(getWorldX() + getVelocityX() * 4, getWorldY());
                    snapToWorld();
                    if (getX() + getWidth() > minX + maxX) {
                        rightBlocked = false;
                    }
                    for (int i = 0; i < owner.sprites.size() && rightBlocked; i++) {
                        if (collidesWith((Obstacle)owner.sprites.elementAt(i), false)) {
                            rightBlocked = false;
                            break;
                        }
                    }
                    
                    if (rightBlocked) {
                        direction = 1;
                        setWorldPos(getWorldX() - getVelocityX(), getWorldY());
                    } else {
                        // Neither side is free, so she returns to the start X. The frame's Y move
                        // is redone at half speed, with a minimum magnitude of 1 (-1 when halving
                        // reaches 0).
                        setWorldPos(getWorldX() - getVelocityX() * 2, getWorldY());
                        worldY -= velocityY;
                        velocityY /= 2;
                        if (velocityY == 0) {
                            velocityY = -1;
                        }
                        worldY += velocityY;
                    }
                }
                snapToWorld();
            } else {
                direction = 0;
                // Speeds back up by doubling, or jumps from -1 to a quarter of speed when that is
                // faster than -1.
                if (Math.abs(velocityY) < Math.abs(speed)) {
                    // Regains speed by doubling, or jumps from -1 straight to a quarter of speed.
                    // For example, with speed 12: -1 becomes 3, then 6, then 12.
                    if (velocityY == -1 && Math.abs(speed / 4) > 1) velocityY = speed / 4;
                    else velocityY *= 2;
                } else {
                    // At full speed she keeps cruising while her absolute Y is less than 600
                    // beyond the player's, or before phase 109. Otherwise she drops to half the
                    // level's base speed.
                    if (Math.abs(getWorldY()) - Math.abs(owner.player.getWorldY()) < 600
                            || owner.getPhase() < 109) {
                        velocityY = speed;
                    } else {
                        velocityY = owner.spawnData[CaptureElle.levelOf(owner)][3] / 2;
                    }
                }
            }
        }
        animate();
    }
}
