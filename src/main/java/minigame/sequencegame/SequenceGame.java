package minigame.sequencegame;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.PortalClient;
import game.VGirlCanvas;
import minigame.GameConfig;

/**
 * There is one Vector of items per lane. checkOutcome uses levelIndex as the lane index.
 *
 * Play: every tick of phase 109 the timer grows by unitTime, and an item reaches its x when
 * timer == time*unitTime. The key of its kind (keyByKind) pressed within window of that moment
 * hits it (double points within window/2) and plays the performer's animation for the kind; an
 * item left more than window behind is missed. The round ends after its last item, won (113)
 * when the score reached its threshold, else lost (114).
 */
public abstract class SequenceGame extends GameConfig
{
	protected Vector[] stacks;  //每条轨道上的元素
	protected Image background;
	protected SpriteAnimator sprites;
	
	protected int screenWidth = 176;
	protected int screenHeight = 208;  //屏幕大小
	protected StackSlot[] stackArray;
	protected String[] resultLabels;
	protected int selected = -1;
	protected byte gameType;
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
	protected int window = 12;  // a key hits an item at most window timer units from its moment
	protected int points = 10;  // per hit; doubled within window/2
	protected int penalty = 5;  // for a press that hits nothing
	protected int missPenalty;  // for an item let pass
	protected int[] passPercent = {60};  // per round: % of the round's items x points needed to pass
	protected int[] keyByKind = {0, 1, 2, 3, 4};  // key per item kind: 0 LEFT 1 RIGHT 2 UP 3 DOWN 4 FIRE
	protected int[] dirByKind = {0, 1, 2, 3, 3};  // SpriteAnimator direction per kind
	protected int[] transformByKind = {0, 0, 0, 0, 0};  // Sprite transform per kind
	protected int performerX = 56;
	protected int performerY = 64;
	private int[] actFrames = {0};


	public SequenceGame(VGirlCanvas canvas, byte gameType, int rounds)
	{
		super(canvas);
		this.gameType = gameType;
		unitCount = rounds;
		stacks = new Vector[unitCount];
		endTimes = new int[unitCount];
		unitCounts = new int[this.unitCount];
		thresholds = new int[unitCount];
		rewards = new int[unitCount + 1];  // the score sent for n rounds cleared: n*10
		cost = 20;

		for (int i = 0; i < rewards.length; i++)
		{
			rewards[i] = i * 10;
		}

		resultLabels = new String[]{text("SequenceGame.resultText[0]"), text("SequenceGame.resultText[1]")};
		alternateLabels = new String[]{text("SequenceGame.resultTextArcade[0]"),
										 text("SequenceGame.resultTextArcade[1]")};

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


	public final void sendResult()
	{
		PortalClient.getInstance().sendEventResult(gameType, rewards[rewardIndex]);
		VGirlCanvas.getInstance().clearGame();
	}

	public final void respawnPlayer()
	{
		// -1000000 floors any score up to 1000000 to 0. The score then restarts from balance (0 when
		// balance is negative) and the round is replayed from 106.
		balance -= cost;
		timer = 0;
		this.addScore(-1000000);
		this.addScore(balance);
		this.setPhase((byte) 106);
	}

	public final void updateResultText()
	{
		scoreText = "" + balance;
		rewardIndex = levelIndex;
		GameConfig target;
		String text;
		StringBuffer buffer;
		String[] labels;
		int idx;

		// Result 111 moves to the next reward and label 0. Otherwise label 1 is used at the
		// round's reward, so rewards needs round+2 entries. An alternate label replaces the text,
		// but rewardIndex is still updated.
		if (this.getPhase() == 111)
		{
			rewardIndex++;

			if (VGirlCanvas.getInstance().isArcadeMode() && alternateLabels != null)
			{
				target = this;
				text = alternateLabels[0];

				target.setResultText(text);
				return;
			}

			target = this;
			buffer = new StringBuffer();
			labels = resultLabels;
			idx = 0;
		}
		else
		{

			if (VGirlCanvas.getInstance().isArcadeMode() && alternateLabels != null)
			{
				target = this;
				text = alternateLabels[1];

				target.setResultText(text);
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

		target.setResultText(text);
	}

	/**
	 * Resets the current round: timer, items, animation, and the threshold, which is the score at
	 * the start plus passPercent of the round's items at points each. Called on entry to 106.
	 */
	public void onRoundStart()
	{
		resetTimer();

		if (sprites != null)
		{
			sprites.reset();
		}

		if (stacks != null)
		{
			for (int i = 0; i < stacks[levelIndex].size(); i++)
			{
				((SequenceItem) stacks[levelIndex].elementAt(i)).setState((byte) 0);
			}

			thresholds[levelIndex] = score + stacks[levelIndex].size() * points *
				passPercent[Math.min(levelIndex, passPercent.length - 1)] / 100;
		}
	}

	public final void release()//彻底清除数据
	{
		// Afterwards the lanes are null, so addItem and checkOutcome cannot run.
		super.releaseAll();
		this.onRoundStart();
		pending.removeAllElements();
		releaseImages();
		releaseSounds();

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
		// must not be empty. Then it returns 113 if the threshold is met, else 114.
		if (timer <= endTimes[levelIndex])
		{
			return 109;
		}

		last = (SequenceItem) stacks[levelIndex].elementAt(stacks[levelIndex].size() - 1);

		if (last.isActive(timer, unitTime, screenWidth))
		{
			return 109;
		}

		if (score >= thresholds[levelIndex])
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
		// with an inner box inset 2 px. With r=13 and screenWidth=176, the outer box is at x=75, 26 px wide.
		g.setColor(14640128);
		g.fillRect(0, headerRadius - 1, screenWidth, 3);
		g.fillRoundRect(screenWidth / 2 - headerRadius, 0, headerRadius * 2, headerRadius * 2, 2, 2);
		g.setColor(14548736);
		g.fillRoundRect(screenWidth / 2 - headerRadius + 2, 2, headerRadius * 2 - 4, headerRadius * 2 - 4, 2, 2);
	}

	public final void reset()
	{
		onRoundStart();
	}

	/**
	 * Each tick: the performer's animation; in play (109) the timer, the misses and the end of
	 * the round.
	 */
	protected void update()
	{
		frameCount++;

		if (sprites != null)
		{
			sprites.tick(frameCount);
		}

		if (getPhase() != 109)
		{
			return;
		}

		timer += unitTime;

		for (int i = 0; i < stacks[levelIndex].size(); i++)
		{
			SequenceItem item = (SequenceItem) stacks[levelIndex].elementAt(i);

			if (item.getState() == 0 && timer - item.getTime() * unitTime > window)
			{
				item.setState((byte) 2);
				addScore(-missPenalty);
			}
		}

		byte result = checkOutcome();

		if (result != 109)
		{
			setPhase(result);
		}
	}

	/**
	 * LEFT 0, RIGHT 1, UP 2, DOWN 3, FIRE 4. The first waiting item whose kind takes that key and
	 * whose moment is within window is hit; a press that hits nothing costs penalty.
	 */
	protected void keyPressed(int keyCode)
	{
		int action = 0;

		try
		{
			action = canvas.getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}

		int key = action == Canvas.LEFT ? 0 : action == Canvas.RIGHT ? 1 : action == Canvas.UP ? 2 :
				  action == Canvas.DOWN ? 3 : action == Canvas.FIRE ? 4 : -1;

		if (key < 0)
		{
			return;
		}

		for (int i = 0; i < stacks[levelIndex].size(); i++)
		{
			SequenceItem item = (SequenceItem) stacks[levelIndex].elementAt(i);
			int off = Math.abs(item.getTime() * unitTime - timer);

			if (item.getState() == 0 && off <= window &&
				  keyByKind[item.getKind() % keyByKind.length] == key)
			{
				onHit(item, off <= window / 2);
				return;
			}
		}

		addScore(-penalty);
	}

	/**
	 * Scores a hit, plays the hit sound (stream 6) and the animation of the item's kind.
	 */
	protected void onHit(SequenceItem item, boolean perfect)
	{
		int dir = dirByKind[item.getKind() % dirByKind.length];
		Sprite sprite = dir == 0 ? sprites.getLeftSprite() : dir == 1 ? sprites.getRightSprite() :
						dir == 2 ? sprites.getUpSprite() : sprites.getDownSprite();

		item.setState((byte) 1);
		addScore(perfect ? points * 2 : points);
		playSound(6);

		if (sprite != null)
		{
			sprites.start(actFrames, actFrames.length * 2, performerX, performerY, dir,
						  transformByKind[item.getKind() % transformByKind.length]);
		}
	}

	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (background != null)
		{
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		drawHeader(g);

		for (int i = 0; stacks != null && i < stacks[levelIndex].size(); i++)
		{
			SequenceItem item = (SequenceItem) stacks[levelIndex].elementAt(i);

			if (item.isActive(timer, unitTime, screenWidth))
			{
				item.paint(g, timer, unitTime, offsetY);
			}
		}

		if (sprites != null)
		{
			sprites.paint(g);
		}

		drawOverlay(g);
	}

	protected void paintHud(Graphics g)
	{
		drawStatus(g);
	}

	/**
	 * Stream 5 is the song of the round, stream 6 the hit sound.
	 */
	public void loadSounds()
	{
		loadSound(5, -1, "audio/midi");
		loadSound(6, 1, "audio/midi");
	}

	protected void onPhase(byte p)
	{
		if (p == 109)
		{
			playSound(5);
		}
		else if (p == 113 || p == 114)
		{
			stopSounds();
		}
	}

	/**
	 * Builds the scene from the images of packet 10701: 0 background, 1 the performer's idle strip
	 * (idleCols frames), 2..5 the animation strips for LEFT, RIGHT, UP, DOWN (actCols frames each;
	 * with sharedUpDown, DOWN is UP flipped and image 5 is not used), 6.. the item strips, one
	 * StackSlot each (at least one). Missing images are left out.
	 */
	protected final void buildScene(int idleCols, int actCols, boolean sharedUpDown)
	{
		background = image(0);
		sprites = new SpriteAnimator(image(1), idleCols, 1, 3);

		if (sprites.getCurrentSprite() != null)
		{
			sprites.getCurrentSprite().setPosition(performerX, performerY);
		}

		actFrames = new int[actCols];

		for (int i = 0; i < actCols; i++)
		{
			actFrames[i] = i;
		}

		try
		{
			sprites.setLeftImage(image(2), actCols, 1);
		}
		catch (Exception e)
		{
		}

		try
		{
			sprites.setRightImage(image(3), actCols, 1);
		}
		catch (Exception e)
		{
		}

		try
		{
			sprites.setUpImage(image(4), actCols, 1);
		}
		catch (Exception e)
		{
		}

		try
		{
			if (sharedUpDown)
			{
				sprites.setDownSprite(sprites.getUpSprite(), false);
			}
			else
			{
				sprites.setDownImage(image(5), actCols, 1);
			}
		}
		catch (Exception e)
		{
		}

		stackArray = new StackSlot[Math.max(1, images == null ? 0 : images.length - 6)];

		for (int i = 0; i < stackArray.length; i++)
		{
			stackArray[i] = new StackSlot(image(6 + i));
		}
	}

	private Image image(int index)
	{
		return images != null && index < images.length ? images[index] : null;
	}

	protected final String text(String key)
	{
		return canvas.getTextTable().translate(key);
	}

}
