/*
 * Holds the typed answer for one question and draws it, or an answer prompt, inside the game box.
 * A digit key opens MenuScreen in mode 6 with the current text; FIRE sends a non-empty answer
 * through PortalClient with the question id and clears the sub-screen, or shows the prompt when
 * the text is empty. UP and DOWN go to GameEngine. The static current points at the last instance
 * made, and a static counter runs separately.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen for typing an answer to a question
 */
public final class TextInputScreen {
  /**
   * input text
   */
  private String inputText = "";

  /**
   * Sent with every answer, together with flags.
   */
  private static String nullLabel = "null";
  private static int flags = 0;

  private static TextInputScreen current;

  private boolean showPrompt;

  /**
   * nextCount increments first, so its first call returns 1.
   */
  private static int counter = 0;

  static public TextInputScreen getCurrent() {
    return current;
  }

  static public int nextCount() {
    return ++counter;
  }

  static public int currentCount() {
    return counter;
  }


  public TextInputScreen(final int questionId) {
    this.questionId = questionId;
    current = this;
  }

  public final void setText(final String value) {
    inputText = value;
  }

  /**
   * processes a keypress
   * 
   * @param key
   *          integer keycode
   */
  public final void onKey(final int key) {

    int gameCode = -100;
    try {
      gameCode = VGirlCanvas.getInstance().getGameAction(key);
    } catch (final Exception ex) {

    }

    if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
      showPrompt = false;
      // Typing is handed to MenuScreen, seeded with the text so far; setText brings a value back.
      MenuScreen.getInstance().configure(6, inputText);
      MenuScreen.getInstance().buildScreen();
    } else if (gameCode == Canvas.FIRE) {
      GameEngine.clearInput();
      // A null or empty answer only shows the prompt and is not sent.
      if (inputText == null || inputText.equals("")) {
        showPrompt = true;
      } else {

        PortalClient.getInstance().sendQuizAnswer(inputText, nullLabel, flags,
            false, questionId);
        VGirlCanvas.getInstance().clearSub();
      }
    } else if (gameCode == Canvas.UP) {
      GameEngine.getInstance().handleKey(gameCode, key);
    } else if (gameCode == Canvas.DOWN) {
      GameEngine.getInstance().handleKey(gameCode, key);
    }

  }

  /**
   * encompasses all drawing logic for all game states
   * 
   * @param g
   *          Graphics object to draw
   */

  public final void paint(final Graphics g) {
    // Draw the background for the text input
    if (GameEngine.getInstance().getDialog() == null) {
      // The background is skipped while GameEngine shows a dialog.
      drawBackground(g);
    }

    if (showPrompt) {
      GameEngine.getInstance().drawText(g, VGirlCanvas.answerLabel, 1);
    } else {
      // Drawing the bottom text/prompt
      GameEngine.getInstance().drawText(g, inputText, 1);

    }
  }

  /**
   * draw the background
   * 
   * @param g
   *          Graphics object for gameplay
   */
  private static void drawBackground(final Graphics g) {
    g.setClip(0, 0, 176, 208);
    g.setColor(0x000000);
    g.fillRect(GameEngine.boxOrigin[0], GameEngine.boxOrigin[1],
        GameEngine.boxSize[0], GameEngine.boxSize[1]);
    // Centers the back image in the box, e.g. a 150-wide box and a 100-wide image give an x offset
    // of 25.
    g
        .drawImage(
            VGirlCanvas.getInstance().getBackImage(),
            GameEngine.boxOrigin[0]
                + (GameEngine.boxSize[0] - VGirlCanvas.getInstance()
                    .getBackImage().getWidth()) / 2,
            GameEngine.boxOrigin[1]
                + (GameEngine.boxSize[1] - VGirlCanvas.getInstance()
                    .getBackImage().getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);

    // A one-pixel frame just outside the box, in the black set above.
    g.drawRect(GameEngine.boxOrigin[0] - 1, GameEngine.boxOrigin[1] - 1,
        GameEngine.boxSize[0] + 1, GameEngine.boxSize[1] + 1);

    g.setClip(0, 0, 176, 208);

  }

  private int unusedCount = 0;
  private int questionId = 0;
}
