/*
 * Runs a two-card comparison over at least two animators added to the base board. In the draw
 * phase, update rerolls two distinct cards every phase frames. Key -7 flips, which compares the
 * cards and highlights one stack; for 3 seconds keys are ignored and the cards blink. After that
 * window, update moves the highlighted stack to its next slot and sets a done flag when it wraps
 * back to slot 0. A card value from 0 to 51 holds rank card / 4 (0 is the ace) and suit card % 4.
 * frameCount is incremented by both update and paintBoard.
 */
package minigame.clothgame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.PortalClient;
import game.VGirlCanvas;

public final class CardCompareGame extends BaseGame
{
	private long lastFlipTime;	// 翻牌时间，翻牌后3秒内为比较阶段
	private int[] cards = new int[2];  //保存两张牌
	Image[] cardImages = new Image[4]; //四种花色图片
	private boolean firstDone;			// 记录第一组是否比较完成
	private boolean secondDone;
	private int phase;  //0为翻牌阶段，>0时每phase帧重新抽牌

	public CardCompareGame(byte[] args, int lng)
	{
		super(args, lng);

		for (int i = 0; i < cardImages.length; i++)
		{
			try
			{
				// Loads /card1.png to /card4.png into indices 0 to 3, indexed by suit; a load that
				// fails leaves that entry null.
				cardImages[i] =
					Image.createImage("/card" + (i + 1) + ".png");
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * 切换阶段；翻牌时按两张牌的大小标记其中一组高亮
	 * @param ph 0为翻牌，>0为抽牌阶段
	 */
	private void highlightCard(int ph)
	{
		// A card-0 win highlights stacks[1], and a card-1 win highlights stacks[0]. An ace beats
		// any other rank. With equal ranks, the lower suit number wins; for example, 20 against 22
		// compares suits 0 and 2, so card 0 wins and stacks[1] is highlighted.
		phase = ph; 

		if (phase == 0)
		{
			// Starts the 3-second window checked by onKey, update and paint.
			lastFlipTime = System.currentTimeMillis();

			// On the first flip, stacks[1] is moved off slot 0 to slot 1.
			if (stacks[1].index == 0)
			{
				//启动第二条动画
				stacks[1].next();
			}

			//选择花色
			if (cards[0] < 4 && cards[1] >= 4)
			{ //A大
				stacks[1].setSelected(true);

			}
			else if (cards[1] < 4 && cards[0] >= 4)
			{ //B大
				stacks[0].setSelected(true);

			}
			else if (cards[0] / 4 == cards[1] / 4)
			{ //点数相同比较花色
				if (cards[0] % 4 < cards[1] % 4)
				{
					stacks[1].setSelected(true);

				}
				else
				{
					stacks[0].setSelected(true);

				}
			}
			else
			{
				// With different ranks, a larger card value means a higher rank; for example, 13
				// (rank 3) beats 9 (rank 2), which highlights stacks[0].
				if (cards[0] > cards[1])
				{
					stacks[1].setSelected(true);

				}
				else if (cards[1] > cards[0])
				{
					stacks[0].setSelected(true);

				}

			}

		}

	}

	public final void update()
	{
		if (phase > 0)
		{
			// With phase 3, the cards are rerolled when frameCount is 0, 3, 6 and so on.
			if (frameCount % phase == 0)
			{
				do
				{
					// Math.abs of nextInt() % 52 lies in 0..51, and the loop repeats until the two
					// cards differ.
					cards[0] = Math.abs(VGirlCanvas.random.nextInt() % 52);
					cards[1] = Math.abs(VGirlCanvas.random.nextInt() % 52);
				}
				while (cards[0] == cards[1]);
			}
		}
		else
		{
			// stacks[1] is tested before stacks[0]; reaching slot 0 after next() means that stack
			// has wrapped and is done.
			if (System.currentTimeMillis() > lastFlipTime + 3000 &&
				  (stacks[1].isSelected() || stacks[0].isSelected()))
			{ //3秒后前进到下一张牌
				if (stacks[1].isSelected())
				{
					stacks[1].pause();
					stacks[1].next();

					if (stacks[1].index == 0)
					{
						secondDone = true;
					}
				}
				else if (stacks[0].isSelected())
				{
					stacks[0].pause();
					stacks[0].next();

					if (stacks[0].index == 0)
					{
						firstDone = true;
					}
				}
			}
		}

		frameCount++;
	}


	private void reset()
	{
		// Clears the done flags and timing, returns every stack to slot 0 and resets every frame
		// and selection to 0 and false.
		secondDone = false;
		firstDone = false;

		phase = 0;
		frameCount = 0;
		lastFlipTime = 0;

		for (int i = 0; i < stacks.length; i++)
		{
			stacks[i].index = 0;

			for (int j = 0; j < stacks[i].frame.length; j++)
			{
				stacks[i].frame[j] = 0;
				stacks[i].selected[j] = false;
			}
		}

	}

	public final void onKey(int key)
	{
		// While lastFlipTime is still 0, the current time is far past 3000, so keys are not
		// blocked before the first flip.
		if (lastFlipTime <= System.currentTimeMillis() &&
			  System.currentTimeMillis() <= lastFlipTime + 3000)
		{
			return;

		}
		// Once either stack is done, -7 sends stacks[0].frame instead of flipping.
		if (key == -7 &&
			  (secondDone || firstDone)
		   )
		{
			PortalClient.getInstance().sendEventParts(gameType, stacks[0].frame);

			return;
		}
		else if (key == -7)
		{
			// -7 alternates between the draw phase (highlightCard(3)) and the flip and compare
			// (highlightCard(0)).
			if (phase == 0)
			{
				highlightCard(3);
			}
			else
			{
				highlightCard(0);
			}

			return;
		}
		else if (key == -6 && secondDone)
		{
			reset();

			return;
		}
	}

	public final void paint(Graphics g)
	{
		paintBoard(g);



		//画当前牌
		for (int i = 0; i < cards.length; i++)
		{
			// During the window, card i hides when frameCount % 4 < 2 unless stacks[i] is
			// highlighted.
			if (lastFlipTime <= System.currentTimeMillis() &&
				  System.currentTimeMillis() <= lastFlipTime + 3000)
			{
				//闪烁
				if (!(frameCount % 4 >= 2 || stacks[i].isSelected()))
				{
					continue;
				}
			}

			// The cards are centred at one third and two thirds of the board width, 2 pixels above
			// its bottom edge; 0x14 is TOP | LEFT.
			g.drawImage(cardImages[cards[i] % 4],
				origin[0] + (boardImage.getWidth() / 3) * (i + 1) -
				cardImages[0].getWidth() / 2,
				origin[1] + boardImage.getHeight() -
				cardImages[0].getHeight() - 2, 0x14);
			//画当前牌的文字

			g.setColor(cards[i] % 2 == 0 ? 0 : 0xff << 16);

			// Values 0–3 show "A", 4–39 show rank + 1 (for example, 37 / 4 = 9 shows "10"), and
			// 40–43, 44–47 and 48–51 show J, Q and K.
			if (cards[i] < 4)
			{
				g.drawString("A",
					origin[0] + (boardImage.getWidth() / 3) * (i + 1) +
					cardImages[0].getWidth() / 2 - 1,
					origin[1] + boardImage.getHeight() -
					cardImages[0].getHeight() - 2 + 9, Graphics.TOP | Graphics.RIGHT);
			}
			else if (cards[i] < 10 * 4)
			{
				g.drawString("" + (cards[i] / 4 + 1),
					origin[0] + (boardImage.getWidth() / 3) * (i + 1) +
					cardImages[0].getWidth() / 2 - 1,
					origin[1] + boardImage.getHeight() -
					cardImages[0].getHeight() - 2 + 9, Graphics.TOP | Graphics.RIGHT);
			}
			else if (cards[i] / 4 == 10)
			{
				g.drawString("J",
					origin[0] + (boardImage.getWidth() / 3) * (i + 1) +
					cardImages[0].getWidth() / 2 - 1,
					origin[1] + boardImage.getHeight() -
					cardImages[0].getHeight() - 2 + 9, Graphics.TOP | Graphics.RIGHT);
			}
			else if (cards[i] / 4 == 11)
			{
				g.drawString("Q",
					origin[0] + (boardImage.getWidth() / 3) * (i + 1) +
					cardImages[0].getWidth() / 2 - 1,
					origin[1] + boardImage.getHeight() -
					cardImages[0].getHeight() - 2 + 9, Graphics.TOP | Graphics.RIGHT);
			}
			else if (cards[i] / 4 == 12)
			{
				g.drawString("K",
					origin[0] + (boardImage.getWidth() / 3) * (i + 1) +
					cardImages[0].getWidth() / 2 - 1,
					origin[1] + boardImage.getHeight() -
					cardImages[0].getHeight() - 2 + 9, Graphics.TOP | Graphics.RIGHT);
			}

		}

		//抽牌阶段的按键提示
		if (phase > 0)
		{
			// The soft-key hint depends on the phase and the done flags.
			VGirlCanvas.drawSoftKeys(g,
				-1, 9, true);
		}
		else if (this.phase == 0)
		{
			//画按键文字提示
			if (firstDone && !secondDone)
			{
				//第一组已完成，第二组未完成
				VGirlCanvas.drawSoftKeys(g, -1, 2, true);
			}
			else if (!firstDone && !secondDone)
			{

				// While no stack is done, the hint is hidden during the 3-second window.
				if (!(lastFlipTime <= System.currentTimeMillis() &&
					  System.currentTimeMillis() <= lastFlipTime + 3000))
				{
					VGirlCanvas.drawSoftKeys(g, -1, 8, true);
				}

			}
			else
			{

				VGirlCanvas.drawSoftKeys(g,
					7, 2, true);

			}

		}

	}
}
