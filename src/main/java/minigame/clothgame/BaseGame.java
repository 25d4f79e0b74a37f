/*
 * Draws a 170×160 board image and a list of frame-strip animators over it, and sends the chosen
 * frames when the player confirms. Arrow keys act only on the first animator: UP and DOWN move
 * between its slots, and LEFT and RIGHT step the current slot's cell. Key -7 sends that animator's
 * frame numbers through PortalClient. paintBoard draws the board, its border and every animator,
 * then increments frameCount, which StripAnimator reads through owner to make slots blink.
 * addStack must run at least once before onKey or paint, because both index stacks without a null
 * check.
 */
package minigame.clothgame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.PortalClient;
import game.VGirlCanvas;

public class BaseGame//配对游戏的主画布
{
    protected Image boardImage;
    protected int[] boardSize = new int[]{170, 160};
    protected int[] origin;
    protected StripAnimator[] stacks;//逐帧动画(多条),配对
    protected int frameCount = 0;
    protected int gameType;//本轮游戏的类型

    public BaseGame(byte[] array, int gameType)
    {
        // (176 - 170) / 2 = 3 centres the board horizontally on a 176-pixel-wide screen; the top
        // edge comes from VGirlCanvas.softKeyBox[1].
        origin = new int[]{(176 - boardSize[0]) / 2,VGirlCanvas.softKeyBox[1]};
        try
        {
            // If decoding throws, the exception is swallowed and boardImage stays null.
            boardImage = Image.createImage(array, 0, array.length);

        }
        catch (Exception e){}
        this.gameType = gameType;
    }

    //添加一条逐帧动画
    public final StripAnimator addStack(int fc, boolean musical)
    {
        // The array grows by exactly one per call, and older animators keep their positions, so
        // stacks[0] is always the first one added.
        if (stacks == null)
        {
            stacks = new StripAnimator[1];
        }
        else//stacks!=null:
        {
            StripAnimator[] pa = stacks; //先保存旧数组的引用
            stacks = new StripAnimator[stacks.length + 1];//开辟新空间
            System.arraycopy(pa, 0, stacks, 0, pa.length);//拷贝到新数组中
        }

        // The new animator is returned so the caller can fill its slots with load.
        stacks[stacks.length - 1] = new StripAnimator(fc, musical);
        return stacks[stacks.length - 1];
    }

    public void update(){}

    public void onKey(int key)
    {
        // -100 is not a Canvas game action, so if getGameAction throws, only the raw key-code test
        // for -7 below can match.
        int action = -100;
        try
        {
            action = VGirlCanvas.getInstance().getGameAction(key);
        }
        catch (Exception e)
        {
        }


        if (action == Canvas.UP)
        {
            stacks[0].previous();
            return;
        }
        if (action == Canvas.DOWN)
        {
            stacks[0].next();
            return;
        }
        if (action == Canvas.LEFT)
        {
            stacks[0].stepBack();
            return;
        }
        if (action == Canvas.RIGHT)
        {
            stacks[0].stepForward();
            return;
        }
        if (key == -7)
        {
            if (gameType == 2)
            {//第二项的帧号重复发送一次
                // Sends four values, with the second frame repeated; for example, frames {4, 1, 7}
                // are sent as {4, 1, 1, 7}. stacks[0] needs at least three slots here.
                int[] parts =
                        new int[]{stacks[0].frame[0], stacks[0].frame[1], 0, stacks[0].frame[2]};
                parts[2] = parts[1];

                PortalClient.getInstance().sendEventParts(gameType, parts);
            }
            else
            {
                PortalClient.getInstance().sendEventParts(gameType, stacks[0].frame);
            }
        }
    }


    protected final void paintBoard(Graphics g)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(boardImage, origin[0], origin[1], 20);
        g.setColor(0);
        // Subtracting 1 from the width and height keeps the 1-pixel border inside the 170×160
        // board area.
        g.drawRect(origin[0], origin[1], boardSize[0] - 1, boardSize[1] - 1);
        for (int i = 0; i < stacks.length; i++)
        {
            stacks[i].paint(g);
        }

        // frameCount counts painted frames; the blink tests use frameCount % 4.
        frameCount++;
    }

    public void paint(Graphics g)
    {
        paintBoard(g);
        VGirlCanvas.drawSoftKeys(g, -1, 4, true);
    }

    public class StripAnimator
    {
        /**
         * Number of cells in each slot's horizontal strip image.
         */
        private int[] frameCounts;
        private boolean showArrows;
        private Image[] array;
        /**
         * Current cell of each slot; -1 means the slot is not drawn.
         */
        public int[] frame;
        /**
         * Per-slot {x, y} offset from the board origin.
         */
        private int[][] offsets;
        public int index;
        /**
         * Selected slots blink when painted.
         */
        public boolean[] selected;
        private final BaseGame owner;

        StripAnimator(int fc, boolean musical)
        {
            owner = BaseGame.this;
            array = new Image[fc];
            frameCounts = new int[fc];
            frame = new int[fc];
            offsets = new int[fc][];
            showArrows = musical;
            selected = new boolean[fc];
        }

        public final void load(int slot, byte[] data, int[] offset, int count)
        {
            try
            {
                // If decoding throws, the slot's image, cell count and offset all stay unset.
                array[slot] = Image.createImage(data, 0, data.length);
                frameCounts[slot] = count;
                offsets[slot] = offset;
            }
            catch (Exception localException)
            {
            }
        }


        final void stepBack()
        {
            // A one-cell strip cannot cycle, so any step sets it to -1 and hides it.
            if (frameCounts[index] == 1)
            {
                frame[index] = -1;
                return;
            }
            frame[index]--;
            // Wraps backward: with 4 cells, 0 becomes -1 and then 3.
            if (frame[index] < 0)
            {
                frame[index] = frameCounts[index] - 1;
            }
        }

        final void stepForward()
        {
            if (frameCounts[index] == 1)
            {
                frame[index] = -1;
                return;
            }
            frame[index]++;
            // Wraps forward: with 4 cells, 3 becomes 4 and then 0.
            if (frame[index] >= frameCounts[index])
            {
                frame[index] = 0;
            }
        }

        final void pause()
        {
            // 100 is outside the 0..count-1 range that stepping produces.
            frame[index] = 100;
        }


        final void setSelected(boolean value)
        {
            selected[index] = value;
        }

        final boolean isSelected()
        {
            return selected[index];
        }

        final void previous()
        {
            index--;
            // Slot selection wraps across all array.length slots in both directions.
            if (index < 0)
            {
                index = array.length - 1;
            }
        }

        final void next()
        {
            index++;
            if (index >= array.length)
            {
                index = 0;
            }
        }

        final void paint(Graphics graphics)
        {
            for (int i = 0; i < array.length; i++)
            {
                // A selected slot is drawn only when frameCount % 4 is 2 or 3, so it shows for two
                // frames and hides for two.
                if (frame[i] != -1 &&
                        (selected[i] == false || owner.frameCount % 4 >= 2))
                {
                    // Example: a 120-pixel-wide strip with 4 cells gives a width of 30, and frame
                    // 2 draws the strip at x - 60.
                    int width = array[i].getWidth() / frameCounts[i];
                    int x = owner.origin[0] + offsets[i][0];
                    int y = owner.origin[1] + offsets[i][1];
                    // The clip is set to one cell. The strip is shifted left by width*frame so the
                    // chosen cell lands at x.
                    graphics.setClip(x, y, width, array[i].getHeight());//只显示当前帧
                    graphics.drawImage(array[i],
                                       x - width * frame[i],
                                       y, 20);
                }
                // The full-screen clip is restored for every slot, so the arrows and later drawing
                // are not cut to one cell.
                graphics.setClip(0, 0, 176, 208);//恢复整屏裁剪区
                // Arrows are drawn beside every slot, but the current slot's arrows hide when
                // frameCount % 4 < 2, so the active slot blinks.
                if (showArrows && (index != i || owner.frameCount % 4 < 2))
                {
                    int width = array[i].getWidth() / frameCounts[i];
                    int x = owner.origin[0] + offsets[i][0];
                    int y = owner.origin[1] + offsets[i][1];
                    int h = array[i].getHeight();
                    graphics.setColor(114413);
                    // The left triangle is 6 pixels tall, with its tip 8 pixels left of the cell;
                    // the next call mirrors it on the right edge.
                    graphics.fillTriangle(x - 2, y + h / 2 - 3, x - 2,
                                          y + h / 2 + 3, x - 8,
                                          y + h / 2);
                    graphics.fillTriangle(x + width + 2, y + h / 2 - 3,
                                          x + width + 2,
                                          y + h / 2 + 3, x + width + 8,
                                          y + h / 2);

                }
            }
        }
    }

}
