package minigame.sequencegame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.PortalClient;
import game.VGirlCanvas;
import minigame.GameConfig;

/**
 * There is one Vector of items per lane. checkOutcome uses round as the lane index.
 */
public abstract class SequenceGame extends GameConfig
{
	protected Vector[] stacks;  //每条轨道上的元素
	protected Image background;
	protected SpriteAnimator sprites;
	
	protected int w = 176;
	protected int H = 208;  //屏幕大小
	protected StackSlot[] stackArray;
	protected String[] resultLabels;
	protected int selected = -1;
	protected byte soundId;
	protected int offsetY = -12;
	protected int[] endTimes;  //每条轨道最后一个元素的时间
	private int score = 0;
	protected int progress;
	protected String[] alternateLabels;
	protected int[][] lanePositions;
	protected int[][] texturePositions;
	protected int[] thresholds = new int[3];  //每轮过关所需分数
	protected int unitTime;
	protected int timer;
	protected int headerRadius = 13;
	protected int laneSpacing = 34;


	public SequenceGame(VGirlCanvas canvas, byte soundId, int lanes)
	{
		super(canvas);
		this.soundId = soundId;
		laneCount = lanes;
		stacks = new Vector[laneCount];
		endTimes = new int[laneCount];
		laneValues = new int[this.laneCount];

		// Each lane starts with an empty Vector, so addItem never meets null.
		for (int counter = 0; counter < stacks.length; counter++)
		{
			stacks[counter] = new Vector();
		}

	}

	public static SequenceGame getInstance()
	{
		return (SequenceGame) GameConfig.instance;
	}

	public final void addItem(int stackId, SequenceItem item, int param3)
	{
		stacks[stackId].addElement(item);

		// endTimes keeps the largest param3*unitTime seen. For example, unitTime 40 and param3 25
		// give 1000. Items stay in call order.
		if (endTimes[stackId] < param3 * unitTime)
		{
			endTimes[stackId] = param3 * unitTime;
		}

	}


	/**
	 * Piecewise accumulation: x holds ascending breakpoints and y the rate per segment. With
	 * x={0,10,20} and y={1,2,3}, 15 gives 10*1+5*2 = 20. 25 gives 10+20+5*3 = 45, because the last
	 * rate continues. An empty x returns -1.
	 */
	public static int interpolate(int[] x, int[] y, int value)
	{
		int offset = 0;

		for (int count = 0; count < x.length; count++)
		{
			if (count != x.length - 1 && x[count] <= value &&
				  value < x[count + 1])
			{
				return offset + (value - x[count]) * y[count];
			}

			if (count == x.length - 1)
			{
				return offset +
					(value - x[x.length - 1]) * y[x.length - 1];
			}

			offset += (x[count + 1] - x[count]) * y[count];
		}

		return -1;
	}


	public final void playSound()
	{
		PortalClient.getInstance().sendEventResult(soundId, rewards[rewardIndex]);
	}

	public final void spend()
	{
		// -1000000 floors any score up to 1000000 to 0. The score then ends as balance+106, or 106
		// when balance is negative.
		balance -= cost;
		timer = 0;
		this.addScore(-1000000);
		this.addScore(balance);
		this.addScore((byte) 106);
	}

	public final void updateLabel()
	{
		balanceText = "" + balance;
		rewardIndex = round;
		GameConfig target;
		String text;
		StringBuffer buffer;
		String[] labels;
		int idx;

		// Result 111 moves to the next reward and label 0. Otherwise label 1 is used at the
		// round's reward, so rewards needs round+2 entries. An alternate label replaces the text,
		// but rewardIndex is still updated.
		if (this.getResult() == 111)
		{
			rewardIndex++;

			if (VGirlCanvas.getInstance().getFlagBj() && alternateLabels != null)
			{
				target = this;
				text = alternateLabels[0];

				target.showMessage(text);
				return;
			}

			target = this;
			buffer = new StringBuffer();
			labels = resultLabels;
			idx = 0;
		}
		else
		{

			if (VGirlCanvas.getInstance().getFlagBj() && alternateLabels != null)
			{
				target = this;
				text = alternateLabels[1];

				target.showMessage(text);
				return;
			}

			target = this;
			buffer = new StringBuffer();
			labels = resultLabels;
			idx = 1;
		}

		text = buffer.append(labels[idx]).append(" ").append(this.rewardFormat[0])
							  .append(this.rewards[rewardIndex])
							  .append(this.rewardFormat[1]).toString();

		target.showMessage(text);
	}

	public abstract void onRoundStart();

	public final void dispose()//彻底清除数据
	{
		// Afterwards the lanes are null, so addItem and checkOutcome cannot run.
		super.release();
		this.onRoundStart();
		objects.removeAllElements();
		releaseResources();
		releaseBuffers();

		if (stacks != null)
		{
			for (int idx = 0; idx < stacks.length; idx++)
			{
				stacks[idx].removeAllElements();
			}

		}
		sprites = null;
		background = null;
		stacks = null;
		stackArray = null;
	}

	public final int getScore()
	{
		return score;
	}

	public final void addScore(int param1)
	{
		score += param1;

		// The score never drops below 0.
		if (score < 0)
		{
			score = 0;
		}

	}

	public final void resetTimer()
	{
		timer = 0;
	}

	protected final byte checkOutcome()
	{
		SequenceItem last;

		// Returns 109 until the lane's end time has passed and its last item is inactive. The lane
		// must not be empty. Then it returns 113 if the threshold is met, else 114. thresholds
		// covers rounds 0 to 2.
		if (timer <= endTimes[round])
		{
			return 109;
		}

		last = (SequenceItem) stacks[round].elementAt(stacks[round].size() - 1);

		if (last.isActive(timer, unitTime, w))
		{
			return 109;
		}

		if (score >= thresholds[round])
		{
			return 113;
		}

		return 114;
	}


	public abstract void onRoundUpdate();

	public final StackSlot getStack(int targetId)
	{
		// An out-of-range id falls back to slot 0.
		try
		{
			return stackArray[targetId];
		}
		catch (Exception exception)
		{
			return stackArray[0];
		}
	}

	protected final void drawStatus(Graphics g)
	{
		drawScore(g, score);
	}

	public final void drawHeader(Graphics g)
	{
		// A 3 px bar runs through the badge's vertical centre. The badge is a centred 2r square
		// with an inner box inset 2 px. With r=13 and w=176, the outer box is at x=75, 26 px wide.
		g.setColor(14640128);
		g.fillRect(0, headerRadius - 1, w, 3);
		g.fillRoundRect(w / 2 - headerRadius, 0, headerRadius * 2, headerRadius * 2, 2, 2);
		g.setColor(14548736);
		g.fillRoundRect(w / 2 - headerRadius + 2, 2, headerRadius * 2 - 4, headerRadius * 2 - 4, 2, 2);
	}

}
