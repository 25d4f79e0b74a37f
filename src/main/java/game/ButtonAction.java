package game;

import javax.microedition.midlet.MIDlet;

/**
 * Action configuration for a single button: a label, an action type
 * and two action parameters.
 */
public final class ButtonAction {

    private int extra;       // second action parameter (see execute())
    private int buttonType;   // action dispatch ID
    private String label;     // display text on the button
    private int value;        // first action parameter

    /**
     * Create a button action configuration.
     *
     * @param extra      second action parameter
     * @param buttonType action dispatch ID
     * @param label      display text shown on the button
     * @param value      first action parameter
     */
    public ButtonAction(int extra, int buttonType, String label, int value) {
        this.extra = extra;
        this.buttonType = buttonType;
        this.value = value;
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Fire this button's action, dispatched on the button type.
     */
    public final void execute() {
        // All types except 2 and 45 halt the engine first.
        if (this.buttonType != 2 && this.buttonType != 45) {
            // Types 2 and 45 act on the running state themselves, so only they skip the halt.
            GameEngine.getInstance().halt();
        }

        // Log the action type for debugging
        PortalClient.getInstance();
        // Logged before dispatch, so unknown types are logged too.
        PortalClient.logMessage("ButType: " + this.buttonType);

        // Dispatch on button type
        switch (this.buttonType) {
            // By this point an unknown type has already halted the engine and been logged.
            default:
                return;  // no-op for unrecognized types

            case 2:
                if (GameEngine.getInstance() != null) {
                    GameEngine.getInstance().advance();
                    // With no active entry after advance(), the replay error is shown and the
                    // engine is not resumed.
                    if (GameEngine.getInstance().getActive() == null) {
                        VGirlCanvas.getInstance().showMessage(VGirlCanvas.replayError);
                        return;
                    }
                    GameEngine.getInstance().resume();
                    return;
                }
                // Reached only when there is no engine.
                break;

            case 6:
                PortalClient.getInstance().sendType6400();
                break;

            case 14:
                PortalClient.getInstance().sendType6600();
                break;

            case 25:
                PortalClient.getInstance().sendType7300();
                break;

            case 26:
                PortalClient.getInstance().sendGameChoice(this.value, this.extra);
                break;

            case 28:
                // No-op
                break;

            case 31:
                PortalClient.getInstance().sendHeartbeat();
                break;

            case 32:
                // Exit game — MIDlet.notifyDestroyed()
                VGirlMIDlet.getInstance().notifyDestroyed();
                break;

            case 34:
                VGirlCanvas.getInstance().getMainScreen().refresh();
                break;

            case 35:
                // Without a current screen, send the saved location with 1;
                // otherwise confirm the current screen.
                if (VGirlCanvas.getInstance().getCurrentScreen() == null) {
                    PortalClient.getInstance().sendLocation(
                        VGirlCanvas.getInstance().getSavedLocationId(),
                        VGirlCanvas.getInstance().getSavedMapId(),
                        1);
                } else {
                    VGirlCanvas.getInstance().getCurrentScreen().confirm();
                }
                break;

            case 36:
                // Switch to the current menu's type.
                VGirlCanvas.getInstance().setModeNoClear(
                    VGirlCanvas.getInstance().currentMenu().getMenuType());
                break;

            case 37:
                PortalClient.getInstance().sendType7000();
                break;

            case 38:
                PortalClient.getInstance().sendType8500();
                break;

            case 43:
                // Send a single event ID to the server.
                PortalClient.getInstance().sendEvent(this.value);
                break;

            case 44:
                // Add Score — add value to the score.
                // extra == -1: send level and composite score.
                // otherwise: PortalClient.startGame(extra).
                {
                    // The score is added before either branch, so the reported score already
                    // includes value: a score of 40 with value 10 reports 50.
                    VGirlCanvas.getInstance().addScore(this.value);
                    // An extra of -1 chooses reporting; any other extra is passed to startGame().
                    if (this.extra == -1) {
                        int level = VGirlCanvas.getInstance().getLevel();
                        int score = VGirlCanvas.getInstance().getScore();
                        System.out.println("[Composite Score: " + score + "] sent");
                        PortalClient.getInstance().sendEventScoreReset(level, score);
                    } else {
                        int score = VGirlCanvas.getInstance().getScore();
                        System.out.println("[Composite Score: " + score + "]");
                        PortalClient.getInstance();
                        PortalClient.startGame(this.extra);
                    }
                }
                break;

            case 45:
                VGirlCanvas.getInstance().setPaused(true);
                break;

            case 46:
                // [Cancel] — cancel the current screen.
                VGirlCanvas.getInstance().getCurrentScreen().cancel();
                break;

            case 47:
                // <<Prev — go back one level.
                {
                    // getTab() reads the level back after setLevel(), so it uses whatever
                    // setLevel() stored.
                    int prevLevel = VGirlCanvas.getInstance().getLevel() - 1;
                    VGirlCanvas.getInstance().setLevel(prevLevel);
                    MenuItem prevTab = VGirlCanvas.getInstance().getTab(VGirlCanvas.getInstance().getLevel());
                    PlaybackController.getInstance().setScript(prevTab);
                    // The mode is set only after the script has been swapped.
                    VGirlCanvas.getInstance().setMode(501);
                }
                break;

            case 48:
                // Next>> — advance one level.
                {
                    int nextLevel = VGirlCanvas.getInstance().getLevel() + 1;
                    VGirlCanvas.getInstance().setLevel(nextLevel);
                    MenuItem nextTab = VGirlCanvas.getInstance().getTab(VGirlCanvas.getInstance().getLevel());
                    PlaybackController.getInstance().setScript(nextTab);
                    VGirlCanvas.getInstance().setMode(501);
                }
                break;
        }
    }
}
