package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Singleton screen controller: configure() picks a mode and initial text, buildScreen() shows the
 * matching screen, and commandAction() handles the result for that same mode.
 */
public final class MenuScreen implements CommandListener {
    // Screen mode
    // Mode < 100: text input screen (only mode 6 stores the text)
    // Mode 101 = stage selector, 102 = message form, 103 = game list
    private int mode;

    private static MenuScreen instance;
    private String text = "";

    // List shown in modes 101 and 103
    private List list;

    // Form shown when mode == 102
    private Form form;

    // Text input box (shown when mode < 100)
    private TextBox textBox;

    // Initial max length of the text box per mode (index = mode)
    public static final int[] maxLengths = new int[] { 15, 50, 15, 8, 15, 15, 50 };

    /**
     * Command type 4 is Command.SCREEN. Submit has priority 0 and skip has 1, so submit ranks
     * first wherever the device orders commands by priority.
     */
    private static final Command skipCommand = new Command(VGirlCanvas.backLabel, 4, 1);
    private static final Command submitCommand = new Command(VGirlCanvas.okLabel, 4, 0);

    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    /**
     * Configure the screen with a mode and pre-filled text value.
     *
     * @param mode  below 100 = text input modes; 101-103 = list and form screens
     * @param text  initial text content for the text box
     */
    public final void configure(int mode, String text) {
        // Drops the screens built for the previous mode so buildScreen() creates fresh ones.
        // Nothing is shown until buildScreen() is called.
        list = null;
        form = null;
        textBox = null;
        this.text = text;
        this.mode = mode;
    }

    /**
     * CommandListener implementation.
     * Handles OK/Back for text screens, item selection for lists.
     */
    public final void commandAction(Command command, Displayable current) {
        if (mode < 100) {
            // Text screen command handling
            boolean isOk = false;
            // Only submitCommand counts as OK. Skip, or any other command, returns to the canvas
            // without storing the text.
            if (command != skipCommand) {
                isOk = command == submitCommand;
            }

            if (isOk) {
                // Validate: reject any character above 127 (extended/Unicode)
                String input = ((TextBox) current).getString();
                for (int i = 0; i < input.length(); i++) {
                    // On rejection the text box stays on screen with its content, so the user can
                    // edit it and submit again.
                    if (input.charAt(i) > 127) {
                        current.setTitle("Ascii Only!");
                        return;
                    }
                }

                // Mode 6 passes the entered text to TextInputScreen
                if (this.mode == 6) {
                    // Only mode 6 stores the result; other text modes just return to the canvas.
                    TextInputScreen.getCurrent().setText(input);
                }
            }

            // Return to the main canvas
            VGirlMIDlet.getInstance().showScreen(VGirlCanvas.getInstance());
        } else {
            // Special screen — check for list selection (modes 101, 103)
            if (this.mode == 101 && (current instanceof List)) {
                // Stage selection list
                List stageList = (List) current;
                // The title check ties this branch to the list that buildScreen() creates for mode
                // 101.
                if (stageList.getTitle().equals("Stage")) {
                    int selectedIndex = stageList.getSelectedIndex();
                    // The stage list holds seven entries, so selections 0 to 6 all pass.
                    if (selectedIndex <= 9) {
                        try {
                            // Failures while halting and disconnecting are ignored, so the canvas
                            // is still shown and the stage report is still sent.
                            GameEngine.getInstance().halt();
                        } catch (Exception ignored) {
                        }

                        try {
                            PortalClient.getInstance().closeConnections();
                            PortalClient.getInstance().stopThread();
                        } catch (Exception ignored) {
                        }

                        VGirlMIDlet.getInstance().showScreen(VGirlCanvas.getInstance());
                        // Sent only after the canvas is shown.
                        PortalClient.getInstance().sendStageReport(selectedIndex);
                    }
                    return;
                }
            } else if (this.mode == 103 && (current instanceof List)) {
                // Game/activity selection list
                List gameList = (List) current;
                int selectedIndex = gameList.getSelectedIndex();
                VGirlMIDlet.getInstance().showScreen(VGirlCanvas.getInstance());
                VGirlCanvas.getInstance().setFromGameList(true);

                // Indexes 0-15:  sendTypedEvent(10100, index + 1)
                // Indexes 16-18: sendEventOnly(3 / 2 / 1)
                // Indexes 19-26: sendTypedEvent(10700, 20 + (index - 19))
                if (selectedIndex >= 0 && selectedIndex <= 15) {
                    // Index 0 sends 1 and index 15 sends 16.
                    PortalClient.getInstance().sendTypedEvent(10100, selectedIndex + 1);
                } else if (selectedIndex == 16) {
                    PortalClient.getInstance().sendEventOnly(3);
                } else if (selectedIndex == 17) {
                    PortalClient.getInstance().sendEventOnly(2);
                } else if (selectedIndex == 18) {
                    PortalClient.getInstance().sendEventOnly(1);
                } else if (selectedIndex >= 19 && selectedIndex <= 26) {
                    // Index 19 sends 20 and index 25 sends 26.
                    PortalClient.getInstance().sendTypedEvent(10700, 20 + (selectedIndex - 19));
                }
            }
        }
    }

    /**
     * Build the UI for the current configured mode.
     */
    public final void buildScreen() {
        if (mode < 100) {
            // Text input screen; constraint 0 is TextField.ANY.
            textBox = new TextBox(VGirlCanvas.inputLabel, text, maxLengths[mode], 0);
            textBox.addCommand(skipCommand);
            textBox.addCommand(submitCommand);
            // Caps the box at 10 characters whatever maxLengths gave, and pre-filled text longer
            // than that is truncated.
            textBox.setMaxSize(10);
            textBox.setCommandListener(this);
            VGirlMIDlet.getInstance().showScreen(textBox);
        } else {
            // Special screen
            if (mode == 102) {
                // Message form
                form = new Form(VGirlCanvas.loadingLabel);
                form.append(VGirlCanvas.waitLabel);
                VGirlMIDlet.getInstance().showScreen(form);
            } else if (mode == 103) {
                // Mode 103: game/activity selection menu
                makeGameList();
            } else if (mode == 101) {
                // Stage selection list (stage 0 through stage 6)
                list = new List("Stage", 3);
                list.append("Stage 0", null);
                list.append("Stage 1", null);
                list.append("Stage 2", null);
                list.append("Stage 3", null);
                list.append("Stage 4", null);
                list.append("Stage 5", null);
                list.append("Stage 6", null);

                try {
                    // Blocks the calling thread for one second before the list is shown; an
                    // interrupt only shortens the wait.
                    Thread.sleep(1000L);
                } catch (Exception ignored) {
                }

                // Type 3 lists are List.IMPLICIT, so choosing an entry calls commandAction()
                // directly.
                list.setCommandListener(instance);
                VGirlMIDlet.getInstance().showScreen(list);
            }
        }
    }

    /**
     * Build and show the mode-103 game/activity list.
     */
    private void makeGameList() {
        // The order of these entries fixes the indexes that commandAction() maps to events in mode
        // 103. Inserting or reordering an entry changes which event each one sends.
        list = new List("Game", 3);
        list.append("(U)Healthy food", null);
        list.append("(U)Help in cafe", null);
        list.append("(U)Escape girl", null);
        list.append("(U)Fly plane", null);
        list.append("(U)Land plane", null);
        list.append("(U)Find house", null);
        list.append("(U)No sweet", null);
        list.append("(U)Catch Elle", null);
        list.append("(U)Drive fire engine", null);
        list.append("(U)Rex swim", null);
        list.append("(U)Rex photo", null);
        list.append("(U)Baxter fish", null);
        list.append("(U)Smach the butt", null);
        list.append("Rex swim2", null);
        list.append("(U)Rex jog", null);
        list.append("Escape girl2", null);
        list.append("(U)Card game", null);
        list.append("(U)Dressing room", null);
        list.append("(U)Rex dressing", null);
        list.append("(U)Jacky sing", null);
        list.append("(U)Jacky drum", null);
        list.append("(U)Jacky dance", null);
        list.append("(U)Rex fire", null);
        list.append("(U)Kai office", null);
        list.append("(U)Kai mod", null);
        list.append("Rex kiss", null);

        try {
            Thread.sleep(1000L);
        } catch (Exception ignored) {
        }

        list.setCommandListener(instance);
        VGirlMIDlet.getInstance().showScreen(list);
    }
}
