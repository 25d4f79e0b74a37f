/*
 * Runs a side-scrolling swim level: holding fire makes the player rise, and releasing it makes the
 * player sink, while the backdrop scrolls. Each update moves the player, then updates obstacles
 * and resolves contacts. Coins raise the collected count, and other obstacles change armor and
 * start a blink. Armor drains over time, and new obstacles spawn from layoutData rows as their
 * positions come into view. lastPassedIndex is shared by update and reset to track which rows have
 * spawned. The level ends once the scroll passes the backdrop target, and the collected count is
 * then compared with the level's goal.
 */
package minigame.actiongame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import minigame.GameConfig;

import game.VGirlCanvas;

/**
 * Rex游泳小游戏
 */
public final class SwimGameScreen extends StageBase {
    public int backgroundIndex = 0; // 背景图片的索引
    public int playerImageIndex = 1; // 玩家图像的索引
    public int coinType = 5; // 金币类型标识
    private String[] resultText = new String[2]; // 关卡结束时显示的文字
    private String[] resultTextArcade = new String[2]; // 街机模式的结果文本
    private String[] instructionTexts = new String[2]; // 说明文本
    private String[] controlTexts = new String[1]; // 控制帮助文本
    private int coinSound = 5; // 收集金币时的声音
    private int hazardSound = 6; // 撞到障碍物时的声音
    private int barHeight = 60; // HUD的高度
    private int hazardPenalty = 10; // 撞到障碍物后的闪烁时间
    /**
     * Highest layout row index seen on any obstacle. Spawning resumes at the row after it, so each
     * row spawns once until reset sets it back to -1.
     */
    private int lastPassedIndex = -1;

    public SwimGameScreen(VGirlCanvas canvas, byte stage) {
        super(canvas, stage);
        // Texts are looked up once. The instruction and control arrays are then handed to the base
        // class as the same array objects.
        resultText[0] = (canvas.getTextTable().translate("RexSwim.resultText[0]"));
        resultText[1] = (canvas.getTextTable().translate("RexSwim.resultText[1]"));
        resultTextArcade[0] = (canvas.getTextTable().translate("RexSwim.resultTextArcade[0]"));
        resultTextArcade[1] = (canvas.getTextTable().translate("RexSwim.resultTextArcade[1]"));
        instructionTexts[0] = (canvas.getTextTable().translate("RexSwim.instructionHelp[0]"));
        instructionTexts[1] = (canvas.getTextTable().translate("RexSwim.instructionHelp[1]"));
        controlTexts[0] = (canvas.getTextTable().translate("RexSwim.controlHelp[0]"));
        super.instructionTexts = instructionTexts;
        super.controlTexts = controlTexts;
    }

    /**
     * setLevel runs first because levelIndex picks the backdrop value, the spawn row and the
     * limits used later. The last four backdrop arguments describe a strip barHeight tall at the
     * bottom, which starts at y 148 when barHeight is 60.
     */
    public final void startStage(byte stageLevel) {
        setLevel(stageLevel);
        Image[][] backgroundImages = new Image[][] { { images[backgroundIndex] } };
        backdrop = new ScrollBackdrop(backgroundImages, 0, 0, 176, 208, this, unitColors[levelIndex], 0xffffff,
                (byte) 1, 0, 208 - barHeight, 176, barHeight);
        backdrop.setImageOrigin(0, topMargin);
        createPlayer();
    }

    public final void update() {
        frameCount++;
        if (getPhase() == 109) { // 游戏进行中...
            // A result of 114 switches the phase. Every movement and contact branch below requires
            // phase 109, so it stops the same frame.
            byte state = evaluateState(this.player);
            if (state == 114) {
                setPhase((byte) 114);
            }
        }
        // 让Rex运动
        if (VGirlCanvas.isFireHeld() && getPhase() == 109) {
            // 向上游动
            for (int i = 0; i < 6; i++) {
                // Rises by up to six single steps. A false return means the bound was reached, and
                // the loop stops early.
                if (!this.player.moveUp()) {
                    // Reaching the top bound refills 4 armor, or 2 on level 2, but only while the
                    // player is not blinking.
                    if (this.player.getBlink() == 0) {
                        this.player.addArmor(4 - ((levelIndex == 2) ? 2 : 0));
                    }
                    this.player.moveDown();
                    break;
                }
            }
            // The rising sequence is set only when the current frame is above 1, that is while the
            // sinking sequence runs, so a running rise is not restarted each frame.
            if (this.player.getFrame() > 1) {
                this.player.setFrameSequence(2, 0, 1);
            }
        } else if (getPhase() == 109) { // 游戏进行中且未按键: 向下沉
            // Sinks up to six steps per frame, or three on level 2 (3 + 0).
            for (int i = 0; i < 3 + (levelIndex == 2 ? 0 : 3); i++) {
                if (!this.player.moveDown()) {
                    this.player.moveUp();
                    break;
                }
            }
            // 基于玩家精灵图像的索引，其动画序列会改变
            if (this.player.getFrame() <= 1) {
                this.player.setFrameSequence(2, 2, 3);
            }
        }
        // 移动背景和玩家
        backdrop.moveX(this.player.getVelocityX());
        this.player.moveRight();
        this.player.advanceTick();
        this.player.moveChildren();
        // 检测与移动精灵的碰撞
        Obstacle ex;
        // size() is re-read on each pass and i is decremented after each removal, so the element
        // that shifts into slot i is still visited.
        for (int i = 0; i < this.sprites.size(); i++) {
            ex = (Obstacle) this.sprites.elementAt(i);
            // 更新障碍物
            ex.update();
            // No contact is handled while getBlink() is non-zero or outside phase 109. After a
            // hazard hit, setBlink(hazardPenalty) gives a stretch without further hits.
            if (this.player != null && this.player.getBlink() == 0
                    && this.player.collidesWith(ex, false) && getPhase() == 109) {
                // Coins are told apart by getType() matching coinType. A coin's getAmmo adds to
                // the collected count, while a hazard's getAmmo goes to addArmor.
                if (((ActorSprite) ex).getType() == coinType) {
                    this.player.addAmmo(((ActorSprite) ex).getAmmo());
                    this.sprites.removeElementAt(i--);
                    playSound(coinSound);
                } else {
                    // 应用惩罚
                    playSound(hazardSound);
                    this.player.addArmor(((ActorSprite) ex).getAmmo());
                    this.sprites.removeElementAt(i--);
                    this.player.setBlink(hazardPenalty);
                }
            } else if (!ScrollBackdrop.overlapsClip(ex)) {
                this.sprites.removeElementAt(i--);
            }
            // ex still refers to a sprite removed above, so its spawn index is counted even after
            // pickup or removal.
            if (lastPassedIndex < ex.getSpawnIndex()) {
                lastPassedIndex = ex.getSpawnIndex();
            }
        }

        // 经过一定时间后扣除Rex的能量
        if (layoutData != null && getPhase() == 109) {
            // Drains 1 armor on every even frame on other levels. On level 2 it drains on two of
            // every three frames, where frameCount % 3 != 0, such as frames 4 and 5 but not 6.
            if ((levelIndex != 2 && frameCount % 2 == 0 || levelIndex == 2 && frameCount % 3 != 0)) {
                this.player.addArmor(-1);
            }
            // 检查是否要创建新的精灵
            int i = lastPassedIndex + 1;
            // Rows spawn in order while the next row's position is in view, and the first row out
            // of view ends the loop. Each position is the row's base plus frameCount times its
            // widthIndex or heightIndex column, with x also shifted by the backdrop position.
            for (; i < layoutData[levelIndex].length && ScrollBackdrop.isInView(layoutData[levelIndex][i][xIndex]
                    + backdrop.getPosition() + frameCount * layoutData[levelIndex][i][widthIndex],
                    layoutData[levelIndex][i][yIndex] + frameCount * layoutData[levelIndex][i][heightIndex]); i++) {
                ActorSprite spawned;
                // 创建精灵对象
                if (layoutData[levelIndex][i][kindIndex] == coinType) {
                    // The spawn x is shifted a further speed × 8 beyond the in-view position.
                    // Coins pass 0, 0 where other rows pass their widthIndex and heightIndex
                    // values, and the frameIndex column and 1 are in swapped order.
                    spawned = new Obstacle(images[layoutData[levelIndex][i][imageIndex]],
                            layoutData[levelIndex][i][xIndex] + backdrop.getPosition()
                                    + frameCount * layoutData[levelIndex][i][widthIndex]
                                    + -layoutData[levelIndex][i][speedIndex] * 8,
                            layoutData[levelIndex][i][yIndex] + frameCount * layoutData[levelIndex][i][heightIndex] + topMargin, 0,
                            0, layoutData[levelIndex][i][frameIndex], 1, layoutData[levelIndex][i][kindIndex],
                            layoutData[levelIndex][i][paletteIndex], i, layoutData[levelIndex][i][speedIndex], layoutData[levelIndex][i][flagIndex]);
                    // The collision box is the centre half of the image: a 32×32 sprite gets
                    // offset 8,8 and size 16×16.
                    spawned.setCollisionRect(spawned.getWidth() / 4, spawned.getHeight() / 4,
                            spawned.getWidth() / 2, spawned.getHeight() / 2);
                    this.sprites.addElement(spawned);
                    spawned.setFrameSequence(1, 0, 7);
                } else {
                    spawned = new Obstacle(images[layoutData[levelIndex][i][imageIndex]],
                            layoutData[levelIndex][i][xIndex] + backdrop.getPosition()
                                    + frameCount * layoutData[levelIndex][i][widthIndex]
                                    + -layoutData[levelIndex][i][speedIndex] * 8,
                            layoutData[levelIndex][i][yIndex] + frameCount * layoutData[levelIndex][i][heightIndex] + topMargin,
                            layoutData[levelIndex][i][widthIndex], layoutData[levelIndex][i][heightIndex], 1,
                            layoutData[levelIndex][i][frameIndex], layoutData[levelIndex][i][kindIndex],
                            layoutData[levelIndex][i][paletteIndex], i, layoutData[levelIndex][i][speedIndex], layoutData[levelIndex][i][flagIndex]);
                    spawned.setCollisionRect(spawned.getWidth() / 4, spawned.getHeight() / 4,
                            spawned.getWidth() / 2, spawned.getHeight() / 2);
                    this.sprites.addElement(spawned);
                    spawned.setFrameSequence(2, 0, 1);
                }
            }
        }
        // 检查关卡是否结束
        if (getPhase() == 109 && Math.abs(backdrop.getScrollX()) > Math.abs(backdrop.getTarget())) {
            // 移除Rex携带的对象
            Obstacle reward = (Obstacle) this.player.pushChild((ActorSprite) null);
            try {
                this.sprites.removeElement(reward);
            } catch (Exception e) {
            }
            // 收集数达到目标则胜利
            if (this.player.getAmmo() >= unitLimitA[levelIndex]) {
                setPhase((byte) 113);
            } else {
                setPhase((byte) 114);
            }
        }
    }

    /**
     * Clears obstacles and the carried object, and resets lastPassedIndex so spawning restarts
     * from row 0. The collected count is lowered by 1000 through addAmmo, and the backdrop gets
     * the same unitColors value that startStage passed.
     */
    public final void reset() {
        sprites.removeAllElements();
        player.pushChild((ActorSprite) null);
        player.addAmmo(-1000); // 扣除收集数
        player.setVelocity(spawnData[levelIndex][2], spawnData[levelIndex][3]);
        lastPassedIndex = -1;
        backdrop.setSpeed(unitColors[levelIndex]);
    }

    /**
     * 创建Rex精灵对象并设置使用的动画序列
     */
    private void createPlayer() {
        // spawnData columns 0–1 give the start position and 2–3 the values reset also gives to
        // setVelocity. Columns 4–7 are the bounds, and the y values get topMargin added.
        player = new MovingSprite(images[playerImageIndex], spawnData[levelIndex][0],
                spawnData[levelIndex][1] + topMargin, spawnData[levelIndex][2], spawnData[levelIndex][3], 1, 4, 0, 2);
        player.setBounds(spawnData[levelIndex][4], spawnData[levelIndex][5] + topMargin, spawnData[levelIndex][6],
                spawnData[levelIndex][7]);
        // The collision box is the middle two thirds: a 48×48 image gets offset 8,8 and size
        // 32×32.
        this.player.setCollisionRect(this.player.getWidth() / 6,
                player.getHeight() / 6, player.getWidth() * 2 / 3,
                player.getHeight() * 2 / 3);
        this.player.setFrameSequence(2, 2, 3);
    }

    /**
     * 加载音效
     */
    public final void loadSounds() {
        // Loaded under the same ids update plays for coin pickups and hazard hits.
        loadSound(coinSound, 1, "audio/midi");
        loadSound(hazardSound, 1, "audio/midi");
    }

    /**
     * 绘制场景和覆盖层
     */
    public final void paint(Graphics g) {
        drawScene(g);
        drawOverlay(g);
    }

    /**
     * 重写 AbstractScene版本来绘制HUD
     */
    protected final void paintHud(Graphics g) {
        // Before phase 109 the world x passed is 0.
        drawWorld(g, 0, getPhase() < 109 ? 0 : player.getWorldX()
                - backdrop.getPosition(), unitColors[levelIndex]);
        // 绘制收集数 / 目标数
        int x = 175 - images[coinType].getWidth() / 8
                - ("" + unitLimitA[levelIndex]).length() * GameConfig.digitRect[2] * 2
                - GameConfig.separatorRect[2] - 2;
        int y = 207 - images[coinType].getHeight();
        // Only the leftmost eighth of the coinType image shows.
        g.setClip(x, y, images[coinType].getWidth() / 8, images[coinType].getHeight());
        g.drawImage(images[coinType], x, y, 20);
        // 绘制收集数和图标
        x += images[coinType].getWidth() / 8 + 2;
        // Centres the digit row vertically against the icon's height.
        y += (images[coinType].getHeight() - GameConfig.digitRect[3]) / 2;
        String str = "" + player.getAmmo();
        // 用0补齐到目标数的位数
        while (str.length() < ("" + unitLimitA[levelIndex]).length()) {
            str = "0" + str;
        }
        drawText(g, str, x, y);
        x += str.length() * GameConfig.digitRect[2];
        g.setClip(x, y, GameConfig.separatorRect[2], GameConfig.separatorRect[3]);
        // The image is offset by the separator's source position so that the clip reveals just
        // that region.
        g.drawImage(digitImage, x - GameConfig.separatorRect[0], y - GameConfig.separatorRect[1], 20);
        x += GameConfig.separatorRect[2];
        drawText(g, "" + unitLimitA[levelIndex], x, y);
        // 绘制能量仪表
        drawArmor(g, player.getArmor());
    }

    /**
     * 在进入最终游戏结束状态之前显示结果
     */
    public final void updateResultText() {
        rewardIndex = levelIndex;
        if (getPhase() == 111) { // 游戏胜利
            // A win shows the next level's suffix, so rewards needs an entry at level + 1.
            rewardIndex++;
            if (VGirlCanvas.getInstance().isArcadeMode()) {
                setResultText(resultTextArcade[0]);
            } else {
                setResultText(resultText[0] + " " + rewardFormat[0] + rewards[rewardIndex]
                        + rewardFormat[1]);
            }
        } else { // 游戏失败
            if (VGirlCanvas.getInstance().isArcadeMode()) {
                setResultText(resultTextArcade[1]);
            } else {
                setResultText(resultText[1] + " " + rewardFormat[0] + rewards[rewardIndex]
                        + rewardFormat[1]);
            }
        }
    }
}
