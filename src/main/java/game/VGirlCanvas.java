/*
 * Runs the whole MIDlet screen. An integer mode decides which sub-screen gets keys in keyPressed
 * and which one paint draws. A render thread in run calls tick and paint about every 100 ms, and
 * keeps going until stopThread clears the thread field or startThread replaces it. The canvas owns
 * the menu stack (MiscMenu objects chained through their parent), the map screens keyed by
 * chapter, the active minigame in gameScreen, and the cloth game, choice panel and text input
 * screen; setMode, resetState and disposeAll release them. The constructor loads localized labels
 * once into public static arrays, and an RMS record store keeps the sound setting and user id
 * between runs. Static helpers draw the shared chrome (header, panels, list rows with a scroll
 * bar, the loading animation, soft keys) and report held keys through the decimal keyBits sum.
 */
package game;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import minigame.GameConfig;
import minigame.actiongame.ActionGame1;
import minigame.actiongame.ActionGame12;
import minigame.actiongame.ActionGame2;
import minigame.actiongame.ActionGame6;
import minigame.actiongame.ActionGame7;
import minigame.actiongame.ActionStage;
import minigame.actiongame.Camera;
import minigame.actiongame.CaptureElle;
import minigame.actiongame.EscapeFromDisco2;
import minigame.actiongame.FireEngineScene;
import minigame.actiongame.FlyPlaneGame;
import minigame.actiongame.LandingGameScreen;
import minigame.actiongame.Level;
import minigame.actiongame.RexJogScene;
import minigame.actiongame.SwimGame;
import minigame.actiongame.SwimGameScreen;
import minigame.clothgame.BaseGame;
import minigame.clothgame.CardCompareGame;
import minigame.sequencegame.SequenceGame20;
import minigame.sequencegame.SequenceGame21;
import minigame.sequencegame.SequenceGame22;
import minigame.sequencegame.SequenceGame23;
import minigame.sequencegame.SequenceGame24;
import minigame.sequencegame.SequenceGame25;
import minigame.sequencegame.SequenceGame26;

// 应用画布
public final class VGirlCanvas extends GameCanvas implements Runnable {

    VGirlMIDlet midlet;
    private static VGirlCanvas instance;
    /**
     * Shared by any class through the static field and seeded once from the clock when the class
     * loads.
     */
    public static Random random = new Random(System.currentTimeMillis());
    private static Font font;
    public Thread thread = null;
    /**
     * Ring of loading pictures. loadLoadingImages gives it one slot, addLoadingFrame overwrites
     * the slots in turn, and nextLoadingImage reads them in turn.
     */
    private Image[] loadingImages;
    private Image loadingImage;
    /**
     * tick advances this modulo 8, and drawLoading compares it with each index of dotPositions, so
     * exactly one of the eight loading dots is red on each frame.
     */
    private int frameIndex = 0;
    private int loadingIndex = 0;
    /**
     * Next slot addLoadingFrame writes. It wraps to 0 at the array length, so with one slot it
     * stays 0.
     */
    private int loadWriteIndex = 0;
    /**
     * Frames shown by nextLoadingImage since the last addLoadingFrame. isLoaded answers true once
     * this reaches 1.
     */
    private int loadedCount = 0;

    /**
     * Top-left corner of the black outline that drawLoading draws around the loading picture.
     */
    private static final int[] loadingBorder = {
            3, 19
    };

    /**
     * Source x, y, width and height in the misc icon sheet of the graphic drawLoading places at
     * loadingBarPos while no bytes have been read yet.
     */
    private final int[] loadingIconSrc = {
            2, 33, 39, 12
    };
    /**
     * Source offset (first two values) and clip size (last two) of the graphic drawLoading draws
     * at the left edge just under the loading picture.
     */
    private final int[] loadingIconDst = {
            60, 16, 79, 17
    };
    /**
     * Offset into the misc icon sheet of the header graphic that drawBackground clips to the
     * panelSize box at originPos.
     */
    private final int[] bgOffset = {
            40, 35
    };
    /**
     * Header box width and height. The height also fixes headerHeight and the top edge of the
     * loading fill.
     */
    private static final int[] panelSize = {
            63, 13
    };
    private static final int[] loadingBarPos = {
            124, 186
    };
    public static final int[] iconCellSize = {
            15, 15
    };
    public static final int[][] iconSheetOffsets = {
            {0, 0}, {15, 0}, {30, 0}, {45, 0}, {60, 0}, {75, 0}, {90, 0}, {105, 0}
    };
    /**
     * Eight loading dots 6 pixels apart on one row. drawLoading reads the x of entry 0 as the left
     * edge of its byte progress bar.
     */
    public static final int[][] dotPositions = {
            {120, 198}, {126, 198}, {132, 198}, {138, 198}, {144, 198}, {150, 198}, {156, 198}, {162, 198}
    };

    private final int[] loadingBarSize = {
            4, 4
    };
    /**
     * drawLoading sets this and tick clears it. When a frame passes without the loading screen,
     * run clears loadingImage, so the next loading screen starts on the next picture.
     */
    private boolean drawn;
    /**
     * Current screen code, -1 until the constructor calls setModeNoClear(0). keyPressed, paint,
     * tick and setMode all branch on it.
     */
    private int mode = -1;
    public static final int[] originPos = {
            0, 0
    };
    /**
     * Header spot just right of the panel graphic: x = 63 + 2 = 65, y = 1. The stage title and the
     * countdown both draw here.
     */
    private final int[] menuPos = {
            panelSize[0] + 2, 1
    };
    private final int[] iconOffset = {
            57, 30
    };
    private final int[] iconSize = {
            7, 7
    };

    private Image splashImage;

    private Player player;
    public static int colorDark = 0x48C0FF;
    public static int colorGold = 0xFFD200;
    public static int colorRed = 0xFF0000;
    public static int colorNavy = 0x2881AF;
    public static int colorBlue = 0x9BE6FF;
    public static int colorOrange = 0xFF6600;
    public static int scoreLimit = 7983;
    public static int timeLimit = 14937;
    public static int colorGreen = 0x2F6B93;
    public static final int[] bgColors =
            {
                    0xCFC6B5, 0x2C4356
            };
    public static final int[] redColors =
            {
                    0xFFD200, 0x00B4FF
            };
    public static final int[] selectColors =
            {
                    0xFFEB90, 0x65D2FF
            };
    public static final int[] selectEdgeColors =
            {
                    0xA68900, 0x0075A6
            };
    public static final int[] normalTextColors =
            {
                    0x7E796F, 0x6F7E8B
            };
    public static final int[] selectTextColors =
            {
                    0x5F511F, 0xFFFFFF
            };
    public static final int[] frameColors =
            {
                    0xEAE6DF, 0xB4CDE2
            };
    public static final int[] frameInnerColors =
            {
                    0x878176, 0xB4CDE2
            };
    public static final int[] frameEdgeColors =
            {
                    0xEAE6DF, 0xB4CDE2
            };
    public static final int[] whiteColors =
            {
                    0xFFFFFF, 0xFFFFFF
            };
    public static final int[] panelColors =
            {
                    0xBEBEBE, 0xBEBEBE
            };
    public static final int[] panelEdgeColors =
            {
                    0x696969, 0x696969
            };
    public static final int[] loadingColors =
            {
                    0x989185, 0x5987AD
            };
    /**
     * Index into every two-entry color array. setMode resets it to 0.
     */
    private int animCount;
    public static final int[] paletteAll =
            {
                    0xFFCC00, 0xFFFF00, 0x00FFFF, 0x00FF33, 0x990000, 0x663366, 0x531041, 0x24649A, 0xA33169
            };
    /**
     * 13 + 1 = 14. Everything below this line starts under the header.
     */
    private static final int headerHeight = panelSize[1] + 1;
    /**
     * Top-left corner of the content panel: x 8, y 14 + 3 = 17.
     */
    public static int[] softKeyBox = {
            8, headerHeight + 3
    };
    /**
     * Panel extent: width 160 + 16 - 2 * 8 = 160, height 182 - 14 - 4 = 164. drawPanel fills its
     * white area 16 pixels narrower than this.
     */
    public static int[] screenBox = {
            160 + 16 - 2 * softKeyBox[0], 182 - headerHeight - 4
    };
    private Image titleTextImage;
    private Image miscIconsImage;
    private int scrollStep;
    private static final int[][] scrollIconSrc = {
            {
                    105, 20
            }, {
            105, 24
    }
    };
    private static final int[] scrollIconSize = {
            7, 4
    };
    /**
     * Content origin inside the panel: x 8 + 10 = 18, y 17 + 3 = 20.
     */
    public static final int[] contentBox = {
            softKeyBox[0] + 10, softKeyBox[1] + 3
    };
    /**
     * 160 - (18 - 8) - 16 = 134. leftEdgeX below is 10 pixels left of this, at 124.
     */
    public static final int rightEdgeX = screenBox[0] - (contentBox[0] - softKeyBox[0]) - 16;
    public static final int leftEdgeX = rightEdgeX - 10;
    private static final int[] softKeySize = {
            40, 19
    };
    public static final int[] helpBox = {
            41, 30
    };
    public static final int[] cursorBox = {
            6, 9
    };
    public static String okLabel;
    public static String answerLabel;
    public static String loadingLabel;
    public static String backLabel;
    /**
     * Indexed by the left and right arguments of drawSoftKeys. The constructor fixes the order,
     * running from back at 0 to no at 12.
     */
    public static String[] softKeyLabels = new String[13];
    public static String replayError;
    public static String retryRtspMessage;
    public static String retryHttpMessage;
    /**
     * Two rows of seven menu labels. setPaused picks entries from both rows by index.
     */
    public static String[][] menuLabels = new String[2][7];
    public static String inputLabel;
    public static String waitLabel;
    public static String aboutContent;
    /**
     * Row 0 holds help titles and row 1 the matching texts. openHelp pairs them by column.
     */
    public static String[][] helpContent = new String[2][11];
    public static boolean debugOn;
    /**
     * Decimal sum that tick rebuilds every frame, one digit per held key: fire 1, left 10, right
     * 100, up 1000, down 10000. The largest sum, 11111, fits in a short.
     */
    public static short keyBits;
    private GameMap currentScreen;
    private GameMap mainScreen;
    /**
     * GameMap screens keyed by Integer chapter. openScreen adds, findScreen looks up, and
     * removeScreen and resetState remove.
     */
    private Hashtable screenTable;
    /**
     * Created by enterStage. setMode starts its playback in modes 717 and 501 and reads its track
     * name when entering 503.
     */
    private PlaybackController stageState;
    /**
     * Top of the menu stack. Each MiscMenu links to the one below through getParent, and null
     * means no menu is open.
     */
    private MiscMenu menuStack;
    private MiscMenu helpMenu;
    private TextInputScreen subScreen;

    /**
     * Media time at the last progress checkpoint of checkStream. streamLastTime below holds the
     * wall-clock time of that same checkpoint.
     */
    private long streamStartTime;
    private long streamLastTime;
    private boolean streamFlag;
    /**
     * Index of the mark whose span holds the current media time, or -1 before the first mark.
     */
    private int streamIndex;
    private Image backImage;
    private long tickStart;
    /**
     * drawBackground resets this on every paint: 2 while a countdown runs and blinkTimer is below
     * 20, otherwise 0. The countdown is drawn only at 2.
     */
    private int pressState;
    /**
     * Step counter for the timing machine in tick. drawBackground sets it back to 0 on every
     * paint.
     */
    private int idleCount;
    private Calendar calendar;

    /**
     * Last code given to handleError. While it is 1 or 2, the error menu takes all keys and
     * painting.
     */
    private int errorMode = 0;
    private static long nowMillis;
    private int errorCode;
    /**
     * While this is not -1, paint shows the loading screen instead of the current mode.
     */
    private long pendingTime = -1L;
    private boolean fromGameList;
    private boolean arcadeMode;
    private Hashtable tabTable;
    private int score;
    private int level;
    private int stage = -1;
    /**
     * First-in, first-out queue of Integer codes filled by queueEvent and drained by pollEvent.
     */
    private Vector eventQueue = new Vector();
    public GameConfig gameScreen;
    private int savedMapId;
    private int savedLocationId;
    private BaseGame clothGame;
    private ChoicePanel choicePanel;
    private boolean paused;

    private int menuWidth;

    private StringTable textTable;
    /**
     * Keeps the sound setting and user id under the keys "soundValue" and "userId".
     */
    private RmsStore recordStore = new RmsStore("vboyRMS", 20, (byte) 0);
    /**
     * "1" means sound on and "0" means off. isSoundOn treats any value other than "0" as on.
     */
    private String soundValue = "0";

    public String userId = "-1";
    public static boolean firstRun = true;
    /**
     * When true, the header alternates between the stage title and the time left from
     * countdownStart.
     */
    public boolean countdownOn;
    public int countdownSeconds;
    public long countdownStart;
    /**
     * Counts down by one on each paint from 40 and wraps back to 40 below 0. Below 20, with a
     * countdown running, the header shows the countdown.
     */
    private int blinkTimer;
    private Image digitImage;
    public int[] digitOffset;
    public int[] digitSize;
    public int[] digitSrc;
    public int[] countdownSize;

    /**
     * Sets everything up before the first frame. It loads the sprite sheets and loading picture,
     * enters mode 0, fills the static label arrays from the string table, restores the sound
     * setting and reads the user id.
     */
    public VGirlCanvas(VGirlMIDlet midlet) {
        super(false);
        countdownOn = false;
        countdownSeconds = 0;
        countdownStart = System.currentTimeMillis();
        blinkTimer = 0;
        digitOffset = new int[]
                {
                        0, 0
                };
        digitSize = new int[]
                {
                        8, 9
                };
        digitSrc = new int[]
                {
                        0, 9
                };
        countdownSize = new int[]
                {
                        32, 9
                };

        setFullScreenMode(true);
        this.midlet = midlet;
        nowMillis = System.currentTimeMillis();
        calendar = Calendar.getInstance();
        calendar.getTimeZone();
        // The calendar is pinned to GMT+8 whatever zone the device reports.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        loadImages();
        loadLoadingImages();
        // This runs before screenTable and instance are set. The mode 0 path in setMode reads
        // neither: it loads the splash and starts the five-second timer.
        setModeNoClear(0);
        screenTable = new Hashtable();
        score = 0;
        instance = this;
        textTable = new StringTable(1);
        textTable.translate("LOCATION_LABEL");
        textTable.translate("PLAY_LABEL");
        textTable.translate("REPLAY_LABEL");
        textTable.translate("YES_LABEL");
        textTable.translate("NO_LABEL");
        okLabel = textTable.translate("OK_LABEL");
        textTable.translate("LOGOUT_LABEL");
        answerLabel = textTable.translate("ANSWER_PLEASE_LABEL");
        textTable.translate("MENU_LABEL");
        loadingLabel = textTable.translate("LOADING_LABEL");
        textTable.translate("CONTINUE_LABEL");
        backLabel = textTable.translate("BACK_LABEL");
        textTable.translate("QUIT_LABEL");
        textTable.translate("CANCEL_LABEL");
        textTable.translate("NEXT_LABEL");
        textTable.translate("START_LABEL");
        textTable.translate("CONFIRM_LABEL");
        // Callers of drawSoftKeys pass indexes in this order, so for example 4 is confirm and 7 is
        // retry.
        softKeyLabels[0] = textTable.translate("BACK_LABEL");
        softKeyLabels[1] = textTable.translate("MENU_LABEL");
        softKeyLabels[2] = textTable.translate("NEXT_LABEL");
        softKeyLabels[3] = textTable.translate("SAVE_LABEL");
        softKeyLabels[4] = textTable.translate("CONFIRM_LABEL");
        softKeyLabels[5] = textTable.translate("CANCEL_LABEL");
        softKeyLabels[6] = textTable.translate("QUIT_LABEL");
        softKeyLabels[7] = textTable.translate("RETRY_LABEL");
        softKeyLabels[8] = textTable.translate("START_LABEL");
        softKeyLabels[9] = textTable.translate("STOP_LABEL");
        softKeyLabels[10] = textTable.translate("SPIN_LABEL");
        softKeyLabels[11] = textTable.translate("YES_LABEL");
        softKeyLabels[12] = textTable.translate("NO_LABEL");
        replayError = textTable.translate("REPLAY_ERROR");
        textTable.translate("RETRY_LABEL");
        textTable.translate("QUIT_LABEL");
        menuLabels[0][0] = textTable.translate("CONNECT_LABEL");
        menuLabels[0][1] = textTable.translate("HELP_LABEL");
        menuLabels[0][2] = textTable.translate("SOUND_ON_LABEL");
        menuLabels[0][3] = textTable.translate("ABOUT_LABEL");
        menuLabels[0][4] = textTable.translate("QUIT_LABEL");
        menuLabels[0][5] = textTable.translate("SOUND_OFF_LABEL");
        menuLabels[0][6] = textTable.translate("UNSUBSCRIPTION_LABEL");
        menuLabels[1][0] = textTable.translate("CONTINUE_LABEL");
        menuLabels[1][1] = textTable.translate("HELP_LABEL");
        menuLabels[1][2] = textTable.translate("SOUND_ON_LABEL");
        menuLabels[1][3] = textTable.translate("ABOUT_LABEL");
        menuLabels[1][4] = textTable.translate("LOGOUT_LABEL");
        menuLabels[1][5] = textTable.translate("SOUND_OFF_LABEL");
        menuLabels[1][6] = textTable.translate("UNSUBSCRIPTION_LABEL");
        inputLabel = textTable.translate("INPUT_LABEL");
        waitLabel = textTable.translate("WAIT_LABEL");
        aboutContent = textTable.translate("ABOUT_CONTENT");
        helpContent[0][0] = textTable.translate("HELP_CONTENT[0][0]");
        helpContent[0][1] = textTable.translate("HELP_CONTENT[0][1]");
        helpContent[0][2] = textTable.translate("HELP_CONTENT[0][2]");
        helpContent[0][3] = textTable.translate("HELP_CONTENT[0][3]");
        helpContent[0][4] = textTable.translate("HELP_CONTENT[0][4]");
        helpContent[0][5] = textTable.translate("HELP_CONTENT[0][5]");
        helpContent[0][6] = textTable.translate("HELP_CONTENT[0][6]");
        helpContent[0][7] = textTable.translate("HELP_CONTENT[0][7]");
        helpContent[0][8] = textTable.translate("HELP_CONTENT[0][8]");
        helpContent[0][9] = textTable.translate("HELP_CONTENT[0][9]");
        helpContent[0][10] = textTable.translate("HELP_CONTENT[0][10]");
        helpContent[1][0] = textTable.translate("HELP_CONTENT[1][0]");
        helpContent[1][1] = textTable.translate("HELP_CONTENT[1][1]");
        helpContent[1][2] = textTable.translate("HELP_CONTENT[1][2]");
        helpContent[1][3] = textTable.translate("HELP_CONTENT[1][3]");
        helpContent[1][4] = textTable.translate("HELP_CONTENT[1][4]");
        helpContent[1][5] = textTable.translate("HELP_CONTENT[1][5]");
        helpContent[1][6] = textTable.translate("HELP_CONTENT[1][6]");
        helpContent[1][7] = textTable.translate("HELP_CONTENT[1][7]");
        helpContent[1][8] = textTable.translate("HELP_CONTENT[1][8]");
        helpContent[1][9] = textTable.translate("HELP_CONTENT[1][9]");
        helpContent[1][10] = textTable.translate("HELP_CONTENT[1][10]");
        retryRtspMessage = textTable.translate("RETRY_RTSP_OPTION_MESSAGE_NOKIA");
        retryHttpMessage = textTable.translate("RETRY_HTTP_OPTION_MESSAGE_NOKIA");
        textTable.translate("SUBSCRIPTION_TIMEOUT_MESSAGE_NOKIA");
        byte[] data;
        // A stored "0" turns sound off and any other stored value turns it on. With no record,
        // sound is turned on and "1" is written.
        if ((data = recordStore.load("soundValue")) != null) {
            soundValue = null;
            soundValue = new String(data);
            if (soundValue.equals("0")) {
                setSound(false);
            } else {
                setSound(true);
            }
        } else {
            setSound(true);
        }
        // Uses the stored user id, or stores "-1" when there is none.
        loadUserId();
        pressState = 0;
        blinkTimer = 40;
    }

    /**
     * Acts only while firstRun is true. A stored record becomes userId. A missing record, or a
     * failure while building the string, falls through to saveUserId("-1"), which writes the
     * default back.
     */
    public final void loadUserId() {
        if (firstRun) {
            byte data[];
            if ((data = recordStore.load("userId")) != null) {
                try {
                    userId = new String(data);
                    return;
                } catch (Exception exception) {
                }
            }
            saveUserId("-1");
        }
    }

    /**
     * userId is set before the write, so the in-memory value changes even when the save throws.
     * The failure is only logged.
     */
    public final void saveUserId(String s) {
        try {
            userId = s;
            recordStore.save("userId", s.getBytes());
            PortalClient.logMessage("save userId:" + s);
            System.out.println("RSM: write userId(" + s + ")");
        } catch (Exception exception) {
            s = exception.toString();
            PortalClient.logMessage("UID E:" + s);
        }
    }

    /**
     * Starts a countdown of i seconds from now. blinkTimer goes back to 40, so the countdown first
     * shows after 20 paints and then alternates every 20.
     */
    public final void startCountdown(int i) {
        countdownSeconds = i;
        countdownStart = System.currentTimeMillis();
        blinkTimer = 40;
        countdownOn = true;
    }
//倒计时画面
    private void drawCountdown(Graphics graphics) {
        // Draws minutes and seconds as glyphs cut from the digitImage strip, to the right of a
        // label taken from the same image. Nothing is drawn unless countdownOn is set.
        if (countdownOn) {
            // Seconds left, floored at 0 once the time has run out.
            int i = countdownSeconds - (int) ((System.currentTimeMillis() - countdownStart) / 1000L);
            if (i < 0) {
                i = 0;
            }
            // Minutes are capped at 99 so that two glyphs are always enough.
            int j = i / 60;
            if (j > 99) {
                j = 99;
            }
            i %= 60;
            int[] ai;
            (ai = new int[5])[0] = j / 10;
            ai[1] = j % 10;
            ai[2] = 11;
            ai[3] = i / 10;
            ai[4] = i % 10;
            // The label occupies a countdownSize box at menuPos.
            graphics.setClip(menuPos[0], menuPos[1], countdownSize[0], countdownSize[1]);
            graphics.drawImage(digitImage, menuPos[0] - digitSrc[0], menuPos[1] - digitSrc[1], 0);
            for (int k = 0; k < ai.length; k++) {
                // Glyph k goes 5 pixels past the label at x + k * 8, clipped to one 8 by 9 cell.
                // The strip is shifted left by glyph * 8 so that only that glyph shows.
                graphics.setClip(countdownSize[0] + 5 + menuPos[0] + k * digitSize[0], menuPos[1], digitSize[0], digitSize[1]);
                graphics.drawImage(digitImage, (countdownSize[0] + 5 + menuPos[0] + k * digitSize[0]) - (digitOffset[0] + ai[k] * digitSize[0]), menuPos[1] - digitOffset[1], 0);
            }

        }
    }

    public final StringTable getTextTable() {
        return textTable;
    }

    /**
     * Tabs are keyed by the decimal string of their action parameter. Returns null when no tab was
     * ever added or the key is missing.
     */
    public final MenuItem getTab(int i) {
        if (tabTable == null) {
            return null;
        } else {
            return (MenuItem) tabTable.get(Integer.toString(i));
        }
    }

    public final int getScore() {
        return score;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * A later item with the same action parameter replaces the earlier one.
     */
    public final void putTab(MenuItem menuitem) {
        if (tabTable == null) {
            tabTable = new Hashtable();
        }
        tabTable.put(Integer.toString(menuitem.getActionParam()), menuitem);
    }

    public final void clearTabs() {
        if (tabTable != null) {
            tabTable.clear();
        }
    }

    public final void addScore(int i) {
        score += i;
    }

    public final void setScore(int i) {
        score = i;
    }

    public final void setLevel(int i) {
        level = i;
    }

    public final int getStage() {
        return stage;
    }

    public final void queueEvent(int i) {
        eventQueue.addElement(new Integer(i));
    }

    /**
     * Removes and returns the oldest queued code, or -1 when the queue is empty. In mode 600, tick
     * switches to a polled code only when it is above 0.
     */
    public final int pollEvent() {
        int i;
        if (eventQueue.size() == 0) {
            return -1;
        }
        i = ((Integer) eventQueue.elementAt(0)).intValue();
        eventQueue.removeElementAt(0);
        return i;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * The in-memory flag changes first. A failed save is ignored, so the new setting then lasts
     * only for this run.
     */
    public final void setSound(boolean flag) {
        if (flag) {
            System.out.println("set sound on");
            soundValue = "1";
            try {
                recordStore.save("soundValue", soundValue.getBytes());
            } catch (Exception exception) {
            }
        } else {
            System.out.println("set sound off");
            soundValue = "0";
            try {
                recordStore.save("soundValue", soundValue.getBytes());
            } catch (Exception exception1) {
            }
        }
    }

    public final boolean isSoundOn() {
        if (soundValue.equals("0"))
            return false;
        else
            return true;
    }
//游戏暂停
    public final void setPaused(boolean flag) {
        // Pausing stacks a pause menu of the same type on an open menu, or opens a root one for
        // the current mode. Its items are continue, help, a sound entry, about, and a last entry:
        // plain quit text outside a stage, a code item for logout inside one.
        paused = flag;
        if (paused) {
            if (currentMenu() != null)
                menuStack = new MiscMenu(menuStack, menuStack.getMenuType(), -1);
            else
                openMenu(mode, -1);
            if (stage == -1) ;
            menuStack.addCodeItem(menuLabels[1][0], -100, -100);
            menuStack.addTextItem(menuLabels[0][1], "");
            // While sound is off the entry shows the sound-off label, otherwise the sound-on
            // label.
            if (soundValue.equals("0"))
                menuStack.addTextItem(menuLabels[0][5], "");
            else
                menuStack.addTextItem(menuLabels[0][2], "");
            menuStack.addTextItem(menuLabels[0][3], aboutContent);
            if (stage == -1)
                menuStack.addTextItem(menuLabels[0][4], "");
            else
                menuStack.addCodeItem(menuLabels[1][4], 7400, 0);
        } else {
            // Unpausing pops one level if the pause menu was stacked. Otherwise it closes the menu
            // and, in minigame modes 750/753, resumes the minigame's clock.
            if (menuStack.getParent() != null) {
                popMenu();
            } else {
                if (getMode() == 750 || getMode() == 753)
                    gameScreen.clock.resume();
                closeMenu();
            }
        }
    }

    /**
     * Decodes an encoded image from the byte range into backImage and throws on bad data. Entering
     * mode 503 hands this image to the current map.
     */
    public final void loadFrame(byte data[], int offset, int length)
            throws Exception {
        backImage = Image.createImage(data, offset, length);
    }

    public final Image getBackImage() {
        return backImage;
    }

    /**
     * Each step is wrapped separately, so a null or already closed player does not stop the rest.
     * The field is then cleared and a collection is requested.
     */
    private void releasePlayer() {
        try {
            player.deallocate();
        } catch (Exception _ex) {
        }
        try {
            player.stop();
        } catch (Exception _ex) {
        }
        try {
            player.close();
        } catch (Exception _ex) {
        }
        player = null;
        System.gc();
    }

    public final ChoicePanel getChoicePanel() {
        return choicePanel;
    }

    /**
     * Replaces the cloth game that tick updates and paint draws in mode 760.
     */
    public final BaseGame createClothGame(byte data[], int gameType) {
        clothGame = new BaseGame(data, gameType);
        return clothGame;
    }
//取衣服游戏
    public final BaseGame createClothGameSimple(byte data[], int gameType) {
        clothGame = new CardCompareGame(data, gameType);
        return clothGame;
    }
//开始一个关卡
    public final void enterStage(int i) {
        // resetState tears down the previous stage before the new controller is created, so only
        // the stage number carries over. getStage returns -1 until the first call.
        resetState();
        stageState = new PlaybackController();
        stage = i;
    }
//打开菜单
    public final MiscMenu openMenu(int i, int j) {
        // Every stacked menu is closed first, so the new menu is the only entry and has no parent.
        clearMenus();
        menuStack = new MiscMenu(null, i, j);
        return currentMenu();
    }
//将菜单推入栈
    public final MiscMenu pushMenu() {
        // The new menu takes the current top's type and links to it as parent, so an open menu is
        // required.
        menuStack = new MiscMenu(menuStack, menuStack.getMenuType(), 0);
        return menuStack;
    }
//从栈中弹出菜单
    public final MiscMenu popMenu() {
        // Arcade mode is cleared on every pop. Popping the root menu restarts the current map
        // screen and leaves the stack empty, so the return value is then null.
        setArcadeMode(false);
        MiscMenu miscmenu = menuStack.getParent();
        closeMenu();
        if (miscmenu == null)
            currentScreen.startMap();
        menuStack = miscmenu;
        return currentMenu();
    }

    public final MiscMenu currentMenu() {
        return menuStack;
    }

    /**
     * Stacks a help menu on the current menu with one item per column of helpContent, 11 in all.
     * popMenu returns to the menu below.
     */
    public final void openHelp() {
        helpMenu = null;
        helpMenu = new MiscMenu(menuStack, menuStack.getMenuType(), 0);
        for (int i = 0; i < helpContent[0].length; ) {
            helpMenu.addTextItem(helpContent[0][i], helpContent[1][i]);
            i++;
        }

        menuStack = helpMenu;
    }

    public final void clearCloth() {
        clothGame = null;
    }

    /**
     * Releases menus from the top down until the parent chain ends. With no menu open, the first
     * getParent throws and the catch ends the call with menuStack still null.
     */
    private void clearMenus() {
        try {
            MiscMenu miscmenu;
            do {
                miscmenu = menuStack.getParent();
                closeMenu();
                menuStack = miscmenu;
            } while (miscmenu != null);
        } catch (Exception _ex) {
            return;
        }
    }

    /**
     * Releases only the top menu and empties the field; the parent chain is not walked.
     */
    public final void closeMenu() {
        if (menuStack != null)
            menuStack.release();
        menuStack = null;
    }
//打开游戏地图
    public final void openScreen(int chapterId, int numBuildings, byte mapImageData[]) {
        // The previous current screen is released before the new one is built. Chapter 3 is also
        // kept as mainScreen so that resetState can save its chapter and building. An earlier
        // table entry for the same chapter is overwritten.
        if (currentScreen != null) {
            currentScreen.release();
            currentScreen = null;
        }
        currentScreen = new GameMap(chapterId, numBuildings, mapImageData);
        if (chapterId == 3) {
            if (mainScreen != null) {
                mainScreen.release();
                mainScreen = null;
            }
            mainScreen = currentScreen;
        }
        screenTable.put(new Integer(chapterId), currentScreen);
    }

    /**
     * Makes the stored screen for chapter i current. An unknown chapter sets currentScreen to
     * null, and null is returned.
     */
    public final GameMap findScreen(int i) {
        try {
            currentScreen = (GameMap) screenTable.get(new Integer(i));
            return currentScreen;
        } catch (Exception exception) {
        }
        return null;
    }

    public final GameMap getCurrentScreen() {
        return currentScreen;
    }

    public final GameMap getMainScreen() {
        return mainScreen;
    }

    public final TextInputScreen openSub(int i) {
        subScreen = new TextInputScreen(i);
        return subScreen;
    }

    public final void clearSub() {
        subScreen = null;
    }

    public final void clearGame() {
        if (gameScreen != null)
            gameScreen.release();
        gameScreen = null;
    }

    /**
     * Resets the current screen and drops it from the table. With no current screen, the exception
     * is swallowed and nothing changes.
     */
    public final void removeScreen() {
        try {
            currentScreen.reset();
            screenTable.remove(new Integer(currentScreen.chapter));
            currentScreen = null;
        } catch (Exception exception) {
        }
    }

    public final int getSavedMapId() {
        return savedMapId;
    }

    public final int getSavedLocationId() {
        return savedLocationId;
    }

    /**
     * Releases the playback controller, minigame, text input, map screens and menus, then requests
     * a collection.
     */
    private void resetState() {
        if (stageState != null) {
            stageState.release();
            stageState = null;
        }
        clearGame();
        clearSub();
        // The chapter and building are saved before the screens are released, so
        // getSavedMapId/getSavedLocationId still answer after a reset.
        if (mainScreen != null) {
            savedMapId = mainScreen.chapter;
            savedLocationId = mainScreen.getCurrentBuildingId();
        }
        if (currentScreen != null) {
            currentScreen.release();
            currentScreen = null;
        }
        if (mainScreen != null) {
            mainScreen.release();
            mainScreen = null;
        }
        // Every remaining table entry is reset and removed, so the table is empty afterwards.
        if (screenTable != null) {
            for (Enumeration enumeration = screenTable.elements(); enumeration.hasMoreElements(); ) {
                try {
                    GameMap gamemap = (GameMap) enumeration.nextElement();
                    gamemap.reset();
                    screenTable.remove(new Integer(gamemap.chapter));
                } catch (Exception exception1) {
                }
            }

        }
        clearMenus();
        System.gc();
    }
//释放图片资源
    private void releaseImages() {
        // Drops the back image and both shared sprite sheets. loadImages reloads the sheets when
        // needed.
        releaseBack();
        titleTextImage = null;
        miscIconsImage = null;
    }

    /**
     * Empties each slot before dropping the array, along with the picture currently shown.
     */
    private void releaseLoading() {
        if (loadingImages != null) {
            for (int i = 0; i < loadingImages.length; i++)
                loadingImages[i] = null;

            loadingImages = null;
        }
        loadingImage = null;
    }

    public final void releaseSplash() {
        if (splashImage != null)
            splashImage = null;
    }

    public final void releaseBack() {
        backImage = null;
    }

    //加载图片
    public final void loadImages() {
        // Each sprite sheet is loaded only when absent, so repeat calls cost little. All three
        // share one try, so a failure leaves any later sheet unloaded.
        try {
            if (titleTextImage == null)
                titleTextImage = Image.createImage("/title_text.png");
            if (miscIconsImage == null)
                miscIconsImage = Image.createImage("/misc_icons.png");
            if (digitImage == null)
                digitImage = Image.createImage("/minigameText2.png");
        } catch (Exception _ex) {
        }
    }

    public final void clearLoadingImage() {
        loadingImage = null;
    }

    public static VGirlCanvas getInstance() {
        return instance;
    }

    public final Image getMiscIcons() {
        return miscIconsImage;
    }

    public final int getAnimCount() {
        return animCount;
    }
//加载动画
    public final void addLoadingFrame(byte data[], int offset, int length)
            throws Exception {
        // Decodes a frame into the next ring slot, wrapping the write index at the array length.
        loadingImages[loadWriteIndex] = Image.createImage(data, offset, length);
        loadWriteIndex++;
        if (loadWriteIndex >= loadingImages.length)
            loadWriteIndex = 0;
        // Resetting the count makes isLoaded false until nextLoadingImage shows a frame again.
        loadedCount = 0;
    }
//加载初始界面
    public final void loadSplash(byte data[], int offset, int length)
            throws Exception {
        splashImage = Image.createImage(data, offset, length);
    }
//初始化加载
    private void loadLoadingImages() {
        // Loads /loading1.jpg into the single slot. A missing resource leaves the slot null, and
        // drawLoading then falls back to plain text.
        loadingImages = new Image[1];
        for (int i = 0; i < loadingImages.length; i++)
            try {
                loadingImages[i] = Image.createImage("/loading" + (i + 1) + ".jpg");
            } catch (Exception _ex) {
            }

    }
//下一次加载
    private void nextLoadingImage() {
        // Moves the read index forward, wrapping to 0, and counts one shown frame. With one slot
        // it always picks slot 0.
        loadedCount++;
        loadingIndex++;
        if (loadingIndex >= loadingImages.length)
            loadingIndex = 0;
        System.out.println("loadImgIndex " + loadingIndex);
        loadingImage = loadingImages[loadingIndex];
    }

    public final boolean isLoaded() {
        if (loadedCount >= 1)
            return true;
        else
            return false;
    }

    /**
     * Same as handleError(i).
     */
    public final void updateFrame(int i) {
        handleError(i);
    }
//报错信息处理
    public final void handleError(int i) {
        // Records the code in both errorCode and errorMode.
        errorCode = i;
        errorMode = i;
        // Codes 1 and 2 open an error menu of type 7 that then takes every key and paint. Code 3
        // repeats the portal request and code 4 restarts the engine. Any other code only records
        // the value, which also ends the error menu's hold on keys and painting.
        if (errorMode == 1 || errorMode == 2) {
            openMenu(getMode(), 7);
            if (errorMode == 2) {
                menuStack.addHelpText(retryRtspMessage + " " + GameEngine.lastError);
            } else if (errorMode == 1) {
                menuStack.addHelpText(retryHttpMessage + "Error: " + errorCode);
            }
        } else if (errorMode == 3) {
            PortalClient.getInstance().retryRequest();
        } else if (errorMode == 4)
            GameEngine.retry();
    }

    public final int getErrorMode() {
        return errorMode;
    }

    public final void setModeNoClear(int i) {
        setMode(i);
    }

    /**
     * Tears down what the old mode owned (choice panel, loading picture, and the minigame when
     * leaving 501), stores the new mode, resets animCount, then runs the setup step for the new
     * mode.
     */
    public final void setMode(int i) {
        if (choicePanel != null) {
            choicePanel.release();
            choicePanel = null;
        }
        clearLoadingImage();
        // Only a move out of 501 finishes the minigame. Setting 501 again keeps it.
        if (mode == 501 && i != 501 && gameScreen != null) {
            gameScreen.finish();
            gameScreen = null;
        }
        mode = i;
        animCount = 0;
        PortalClient.logMessage("CsMode: " + mode);
        if (mode != 0 && mode != 508) {
            if (mode == 100) {
                releasePlayer();
                // Scroll step is half the number of rows of font height less 4 that fit in the
                // panel height. For example, a font height of 16 gives 164 / 12 = 13, halved to 6.
                // The font must already be set by paint or a font helper.
                scrollStep = screenBox[1] / (font.getHeight() - 4);
                scrollStep /= 2;
            } else if (mode == 17100) {
                PortalClient.getInstance().sendLaunchInfo();
            } else if (mode == 770) {
                choicePanel = new ChoicePanel();
            } else if (mode == 503) {
                try {
                    // Hands the downloaded back image to the map, moves it to its next building
                    // and shows the track name. Any failure is printed, and the mode still
                    // changes.
                    currentScreen.setMapImage(backImage);
                    currentScreen.selectNextBuilding();
                    currentScreen.setMode(0);
                    currentScreen.setTextSpeed(stageState.getTrackName(), 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (mode == 727) {
                clearMenus();
                currentScreen.setMode(0);
                currentScreen.selectNextBuilding();
            } else if (mode == 717 || mode == 501) {
                stageState.startPlayback();
            }
        } else {
            if (mode == 0)
                try {
                    // Mode 0 loads its splash picture here. Mode 508 keeps whatever splashImage
                    // already holds.
                    splashImage = Image.createImage("/splash1_motorola.jpg");
                } catch (Exception _ex) {
                }
            // 闪屏停留五秒后自动进入下一步
            (new Thread() {

                public final void run() {
                    try {
                        Thread.sleep(5000L);
                    } catch (Exception _ex) {
                    }
                    // The mode is checked again after five seconds, so if a key already moved on
                    // from 0 or 508 the timer does nothing. Mode 0 sends launch info, and 508
                    // switches to 600.
                    if (mode == 0)
                        PortalClient.getInstance().sendLaunchInfo();
                    else if (mode == 508)
                        setModeNoClear(600);
                }
            }
            ).start();
        }
    }

    public final int getMode() {
        return mode;
    }
//按键事件处理
    public final void keyPressed(int i) {
        // Routes a key by priority. An error menu from handleError takes every key first. Next
        // comes the pause menu, but only while the portal thread is idle. Last is whatever the
        // current mode owns.
        int j;
        try {
            j = getGameAction(i);
        } catch (Exception _ex) {
        }
        //错误提示菜单
        if (getErrorMode() == 1 || getErrorMode() == 2) {
            menuStack.onKey(i);
        } else {
            if (paused) {
                if (!PortalClient.getInstance().isThreadRunning())
                    menuStack.onKey(i);
            } else {
                if (mode == 0) {
                    // On the splash, key code -7 ends the MIDlet and any other key skips to
                    // sending launch info.
                    if (i == -7)
                        midlet.notifyDestroyed();
                    else
                        PortalClient.getInstance().sendLaunchInfo();
                } else if (mode == 508) {
                    setModeNoClear(600);
                } else if (mode == 750 || mode == 753) {
                    gameScreen.handleKey(i);
                } else if (mode == 717 || mode == 501 || mode == 502) {
                    // PlaybackController.handleKey is called on the class, so no stageState
                    // instance is needed here.
                    PlaybackController.handleKey(i);
                } else if (mode == 770) {
                    choicePanel.handleKey(i);
                } else if (mode == 727 || mode == 503) {
                    currentScreen.handleKey(i);
                } else if (mode == 400) {
                    subScreen.onKey(i);

                } else if (mode == 747 || mode == 757 || mode == 737 || mode == 751 || mode == 780) {
                    menuStack.onKey(i);
                } else if (mode == 800) {
                    menuStack.onKey(i);
                } else if (mode == 760) {
                    clothGame.onKey(i);
                }
            }
        }
    }

    public final void keyReleased(int i) {
        long l = System.currentTimeMillis();
        int j;
        try {
            j = getGameAction(i);
        } catch (Exception _ex) {
        }
    }

    /**
     * When the MIDlet is not paused, losing visibility shuts the game down through the MIDlet.
     */
    public final void hideNotify() {
        {
            if (!VGirlMIDlet.getPaused()) {
                PortalClient.logMessage("80hideNotify");
                midlet.shutdownGame();
            }
        }
    }

    /**
     * Unless the MIDlet is paused, restarts the render thread and refreshes the dialog. Either way
     * it clears the MIDlet's paused flag, so the next show restarts.
     */
    public final void showNotify() {
        {
            PortalClient.logMessage("95 showNotify");
            if (!VGirlMIDlet.getPaused()) {
                if (stage >= 0)
                    PortalClient.logCode(90);
                startThread();
                VGirlMIDlet.refreshDialog();
            }
            VGirlMIDlet.setPaused(false);
        }
    }

    public final void run() {
        Thread current;
        // The loop runs only while this thread is still the one in the field. stopThread or a
        // later startThread ends it after its current pass.
        for (current = Thread.currentThread(); current == thread; ) {
            Graphics graphics = getGraphics();
            nowMillis = System.currentTimeMillis();
            try {
                // An exception in tick is logged and the frame still paints.
                tick();
            } catch (Exception exception) {
                exception.printStackTrace();
                PortalClient.logMessage("tick:" + exception.toString());
            }
            try {
                if (isPlayerReady()) {
                    paint(graphics);
                    // Only the screen outside the engine control strip is flushed: first
                    // everything above controlPos[1], then either the area from the top of a
                    // visible selection panel down, or everything below the controls.
                    flushGraphics(0, 0, 176, GameEngine.controlPos[1] - 1);
                    if (GameEngine.getInstance().hasPanel() && !GameEngine.getInstance().getPanel().isHidden())
                        flushGraphics(0, (SelectionMenu.panelPos[1] + SelectionMenu.highlightSize[1]) - SelectionMenu.panelSize[1] - 4, 176, (208 - (SelectionMenu.panelPos[1] + SelectionMenu.highlightSize[1] - SelectionMenu.panelSize[1])) + 4);
                    else
                        flushGraphics(0, GameEngine.controlPos[1] + GameEngine.controlSize[1], 176, 208 - (GameEngine.controlPos[1] + GameEngine.controlSize[1]));
                    // Stall detection runs only after a frame has actually been painted and
                    // flushed.
                    checkStream();
                } else {
                    // Without a realized player, repaint asks the system to call paint instead of
                    // the loop flushing directly.
                    repaint();
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception exception) {
                }
                // tick clears drawn and drawLoading sets it. A pass that did not draw the loading
                // screen drops the loading picture.
                if (!drawn)
                    clearLoadingImage();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
//启动绘制线程
    public final synchronized void startThread() {
        // The new thread replaces the field, so any loop still running exits. Resuming the
        // minigame's clock fails quietly when no minigame exists.
        thread = new Thread(this);
        thread.start();
        try {
            gameScreen.clock.resume();
        } catch (Exception _ex) {
        }
    }
//停止绘制线程
    public final synchronized void stopThread() {
        // Clearing the field ends the run loop after its current pass. Pausing the minigame fails
        // quietly when none exists.
        thread = null;
        try {
            gameScreen.clock.pause();
            gameScreen.pause();
        } catch (Exception _ex) {
        }
    }

    public final boolean isStopped() {
        if (thread == null)
            return true;
        else
            return false;
    }
//游戏驱动核心
    private void tick() {
        // Per-frame logic: rebuild keyBits, take a queued mode in 600, step the timing counters,
        // advance the dot frame, then update the active minigame or cloth game unless paused.
        keyBits = 0;
        int i;
        // GameCanvas key bits LEFT 4, RIGHT 0x20, UP 2, DOWN 0x40 and FIRE 0x100 become 10, 100,
        // 1000, 10000 and 1. Holding up and fire gives 1001.
        if ((i = getKeyStates()) != 0 && (i & 4) != 0)
            keyBits += 10;
        if ((i & 0x20) != 0)
            keyBits += 100;
        if ((i & 2) != 0)
            keyBits += 1000;
        if ((i & 0x40) != 0)
            keyBits += 10000;
        if ((i & 0x100) != 0)
            keyBits++;
        if (mode == 600) {
            int j;
            if ((j = getInstance().pollEvent()) > 0)
                setModeNoClear(j);
        }
        // Counter machine. The first call only stamps tickStart. idleCount then climbs one per
        // tick to 5, waits at 5 until 8 seconds have passed since tickStart (2 seconds when
        // pressState is 2), climbs again to 10, and at 10 advances pressState.
        if (tickStart == 0L) {
            tickStart = nowMillis;
        } else if (idleCount < 5 || idleCount > 5 && idleCount < 10) {
            idleCount++;
        } else {
            if (idleCount == 10) {
                // From state 2, the step at 10 moves to 3 and goes back to the wait at 5 without
                // restamping tickStart.
                if (pressState == 2) {
                    pressState = 3;
                    idleCount = 5;
                } else {
                    tickStart = nowMillis;
                    pressState++;
                    if (pressState > 3) {
                        long l;
                        int k2;
                        // Whole minutes of getElapsedTime minus the time since the start date. At
                        // 0 or below pressState becomes 2, otherwise 0.
                        if ((k2 = (int) ((l = VGirlMIDlet.getElapsedTime() - (nowMillis - VGirlMIDlet.getStartDate().getTime())) / 1000L / 60L)) <= 0)
                            pressState = 2;
                        else
                            pressState = 0;
                    }
                    idleCount = 0;
                }
            } else if (nowMillis - tickStart >= 2000L && pressState == 2) {
                idleCount = 10;
            } else if (nowMillis - tickStart >= 8000L) {
                idleCount++;
            }
        }
        // Cycles 0 to 7, matching the eight entries of dotPositions.
        frameIndex = ++frameIndex % 8;
        // While paused, the minigame and cloth game freeze. Only the menu reacts.
        if (!paused) {
            if (mode == 750 || mode == 753) {
                if (gameScreen != null)
                    gameScreen.tick();
            } else if (mode == 760) {
                if (clothGame != null)
                    clothGame.update();
            }
        }
        // The backlight flash of 600000 ms is renewed every tick, which keeps the backlight on
        // while the loop runs.
        Display.getDisplay(VGirlMIDlet.getInstance()).flashBacklight(600000);
        drawn = false;
    }

    /**
     * Opens a fresh stall window. checkStream measures its 20-second limit from now, and any media
     * time counts as new progress.
     */
    public final void resetTimers() {
        streamStartTime = 0L;
        streamLastTime = nowMillis;
    }
//检查播放进度，超时则重连
    private void checkStream() {
        // Works out which mark holds the current media time, then restarts the engine when
        // playback stalls. Skipped entirely while the engine shows a panel. Any exception aborts
        // quietly.
        try {
            long l = GameEngine.getInstance().getMediaTime();
            if (GameEngine.getInstance().hasPanel())
                return;
            // streamFlag is only ever set true here, as soon as the media time is positive.
            if (l > 0L)
                setStreamFlag(true);
            int i = GameEngine.getInstance().getMarkCount();
            // Scans marks from last to first, comparing l / 1000 with each mark time. With marks
            // 10, 30, 60: a value of 45 stops at j = 1 (30 ≤ 45 ≤ 60), 70 stops at 2 (past the
            // last mark), and 5 reaches j = 0 and gives -1.
            for (int j = i - 1; j >= 0;) {
                if (j == 0) {
                    if (l / 1000L < GameEngine.getInstance().getMarkTime(j))
                        streamIndex = -1;
                    else
                        streamIndex = 0;
                    break;
                }
                if (j == GameEngine.getInstance().getMarkCount() - 1) {
                    if (l / 1000L > GameEngine.getInstance().getMarkTime(j)) {
                        streamIndex = j;
                        break;
                    }
                } else if (GameEngine.getInstance().getMarkTime(j) <= l / 1000L && l / 1000L <= GameEngine.getInstance().getMarkTime(j + 1)) {
                    streamIndex = j;
                    break;
                }
                j--;
            }

            // Progress under 100000 media units since the checkpoint counts as stalled once more
            // than 20 seconds of wall time have passed. The engine is then stopped, closed, logged
            // and retried, and the clock restamped. Larger progress moves the checkpoint instead.
            if (l - streamStartTime < 100000L) {
                if (l > 0L && nowMillis - streamLastTime > 20000L) {
                    GameEngine.getInstance().stop();
                    GameEngine.getInstance().close();
                    PortalClient.getInstance();
                    PortalClient.logMessage("9693 streamTO-" + (nowMillis - streamLastTime));
                    streamLastTime = nowMillis;
                    GameEngine.retry();
                }
            } else {
                streamStartTime = l;
                streamLastTime = nowMillis;
            }
        } catch (Exception _ex) {
        }
    }

    public final void setFromGameList(boolean flag) {
        fromGameList = flag;
    }

    public final boolean isFromGameList() {
        return fromGameList;
    }

    public final void setArcadeMode(boolean flag) {
        arcadeMode = flag;
    }

    public final boolean isArcadeMode() {
        return arcadeMode;
    }

    public final boolean isStreamFlag() {
        return streamFlag;
    }

    public final void setStreamFlag(boolean flag) {
        streamFlag = flag;
    }

    public final int getStreamIndex() {
        return streamIndex;
    }

    public static Font getFont() {
        return font;
    }

    /**
     * Sets the shared static font to the large system font. Every later getFont or
     * computeLineHeight call then measures with it.
     */
    public static Font useLargeFont(Graphics graphics) {
        font = Font.getFont(0, 0, 16);
        graphics.setFont(font);
        return font;
    }

    /**
     * Small system font. drawList, drawTitle, drawSoftKeys and the debug overlay switch to it
     * before drawing.
     */
    public static Font useSmallFont(Graphics graphics) {
        font = Font.getFont(0, 0, 8);
        graphics.setFont(font);
        return font;
    }

    /**
     * Row height is the font height * 6 / 5, or i + 4 when that does not exceed i. For example, a
     * font of 15 gives 18; an icon of 15 keeps 18; an icon of 20 gives 24.
     */
    public static int computeLineHeight(int i) {
        int j = (font.getHeight() * 6) / 5;
        try {
            if (j <= i)
                j = i + 4;
        } catch (Exception _ex) {
        }
        return j;
    }
//场景画面
    public final void paint(Graphics graphics) {
        // Draws the header background, then one owner by priority: the pause menu, an error menu,
        // the loading screen while the portal is busy or pendingTime is set, the splash, and last
        // the owner of the current mode. Exceptions are swallowed so a frame never stops the loop.
        try {
            // The font is set lazily on the first paint, so setMode(100) must not run before a
            // paint or a font helper call.
            if (font == null)
                useSmallFont(graphics);
            try {
                drawBackground(graphics);
            } catch (Exception _ex) {
            }
            graphics.setClip(0, 0, 176, 208);
            if (paused)
                menuStack.paint(graphics);
            else if (getErrorMode() == 1 || getErrorMode() == 2) {
                menuStack.paint(graphics);
            } else if (PortalClient.isActive() || pendingTime != -1L) {
                drawLoading(graphics);
            } else if (mode == 0 || mode == 508) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 176, 208);
                // The splash is centered on the 176 by 208 screen over black.
                graphics.drawImage(splashImage, (176 - splashImage.getWidth()) / 2,
                        (208 - splashImage.getHeight()) / 2, 20);
            } else if (mode == 302 || mode == 301 || mode == 99999 || mode == 77723 || mode == 17001
                    || mode == 17003 || mode == 17002 || mode == 17004 || mode == 17005 || mode == 17006 ||
                    mode == 17007 || mode == 17008 || mode == 102001 || mode == 102002 || mode == 102003) {
                menuStack.paint(graphics);
            } else if (mode == 750 || mode == 753) {
                //小游戏界面刷新
                gameScreen.paint(graphics);
            } else if (mode == 727 || mode == 503) {
                currentScreen.paint(graphics);
            } else if (mode == 737 || mode == 757 || mode == 747 || mode == 751 || mode == 780) {
                menuStack.paint(graphics);
            } else if (mode == 300) {
                menuStack.paint(graphics);
            } else if (mode == 400) {
                subScreen.paint(graphics);
            } else if (mode == 600) {
                //加载场景动画
                drawLoading(graphics);
            } else if (mode == 501 || mode == 717 || mode == 502) {
                //播放界面刷新
                PlaybackController.paint(graphics);
            } else if (mode == 770) {
                choicePanel.render(graphics);
            } else if (mode == 800) {
                menuStack.paint(graphics);
            } else if (mode == 760) {
                clothGame.paint(graphics);
            }
        } catch (Exception _ex) {
        }
        if (debugOn) {
            graphics.setClip(0, 0, 176, 208);
            useSmallFont(graphics);
            String s = "Mode " + mode + " " + ((int) (Runtime.getRuntime().freeMemory() / 1000L)) + "/" + ((int) (Runtime.getRuntime().totalMemory() / 1000L));
            graphics.setColor(0xFFFF00);
            graphics.setColor(0xFF0000);
            for (int i = 0; i < 14; i++)
                graphics.drawString(PortalClient.getLogLine(i), 1, 13 * i + 13, 20);

            graphics.drawString(s, 1, 207, 36);
        }
    }
//画出背景
    private void drawBackground(Graphics graphics) {
        // Fills the screen with the background color and draws the header graphic. Then it shows
        // either the stage title or, every other 20 paints while a countdown runs, the countdown.
        int[] ai = {
                0, 0
        };
        int[] ai1 = {
                32, 10
        };
        int[] ai2 = {
                0, 10
        };
        int[] ai3 = {
                7, 10
        };
        int[] ai4 = {
                33, 0
        };
        int[] ai5 = {
                49, 10
        };
        int[] ai6 = {
                0, 20
        };
        int[] ai7 = {
                86, 10
        };
        graphics.setColor(bgColors[getInstance().getAnimCount()]);
        graphics.fillRect(0, 0, 176, 208);
        Math.abs(5 - idleCount);
        graphics.setClip(originPos[0], originPos[1], panelSize[0], panelSize[1]);
        graphics.drawImage(miscIconsImage, -bgOffset[0] + originPos[0], -bgOffset[1] + originPos[1], 20);
        int[] ai9 = {-1, -1};
        int[] ai10 = {-1, -1};
        idleCount = 0;


        // blinkTimer cycles 40 down to 0, so the countdown shows for about 20 of every 41 paints.
        blinkTimer--;
        if (blinkTimer < 0)
            blinkTimer = 40;
        pressState = 0;
        if(countdownOn && blinkTimer < 20)
            pressState = 2;
        // Stage 0 and stage 6 draw fixed title sprites. Any other stage draws a word sprite
        // followed by its number.
        if(stage >= 0 && pressState == 0) {
            if (stage == 0) {
                graphics.setClip(menuPos[0], menuPos[1], ai1[0], ai1[1]);
                graphics.drawImage(titleTextImage, menuPos[0] - ai[0], menuPos[1] - ai[1], 20);
                graphics.setClip(menuPos[0] + ai1[0] + 2, menuPos[1], ai5[0], ai5[1]);
                graphics.drawImage(titleTextImage, (menuPos[0] + ai1[0] + 2) - ai4[0], menuPos[1] - ai4[1], 20);
            } else if (stage == 6) {
                graphics.setClip(menuPos[0], menuPos[1], ai7[0], ai7[1]);
                graphics.drawImage(titleTextImage, menuPos[0] - ai6[0], menuPos[1] - ai6[1], 20);
            } else {
                graphics.setClip(menuPos[0], menuPos[1], ai5[0], ai5[1]);
                graphics.drawImage(titleTextImage, menuPos[0] - ai4[0], menuPos[1] - ai4[1], 20);
                // Each decimal digit of the stage is cut from a row of 7 pixel wide digits. For
                // stage 12, digit 1 sits at x 65 + 49 + 2 = 116, shifted 7 pixels into the row,
                // and digit 2 sits 7 pixels further right.
                for (int j4 = 0; j4 < ("" + stage).length(); j4++) {
                    graphics.setClip(menuPos[0] + ai5[0] + j4 * ai3[0] + 2, menuPos[1], ai3[0], ai3[1]);
                    try {
                        graphics.drawImage(titleTextImage, ((menuPos[0] + ai5[0] + j4 * ai3[0] + 2) - ai2[0]) - Integer.parseInt(("" + stage).substring(j4, j4 + 1)) * ai3[0], menuPos[1] - ai2[1], 20);
                    } catch (Exception _ex) {
                    }
                }
            }
        } else if(pressState == 2) {
            drawCountdown(graphics);
        }
        if (ai9[0] != -1 && ai9[1] != -1) {
            graphics.setClip(172 - ai10[0], menuPos[1], ai10[0], ai10[1]);
            graphics.drawImage(titleTextImage, (172 - ai10[0]) - ai9[0], menuPos[1] - ai9[1], 20);
            graphics.setClip(170 - ai10[0] - iconSize[0], menuPos[1] + (ai10[1] - iconSize[1]) / 2, iconSize[0], iconSize[1]);
            graphics.drawImage(miscIconsImage, (170 - ai10[0] - iconSize[0]) - iconOffset[0], (menuPos[1] + (ai10[1] - iconSize[1]) / 2) - iconOffset[1], 20);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the content frame: a filled, black-outlined box 3 pixels outside softKeyBox and
     * screenBox, with a white rounded area inside.
     */
    public static void drawPanel(Graphics graphics) {
        graphics.setColor(loadingColors[getInstance().getAnimCount()]);
        graphics.fillRect(softKeyBox[0] - 3, softKeyBox[1] - 3, screenBox[0] + 5, screenBox[1] + 5);
        graphics.setColor(0);
        graphics.drawRect(softKeyBox[0] - 3, softKeyBox[1] - 3, screenBox[0] + 5, screenBox[1] + 5);
        graphics.setColor(whiteColors[getInstance().getAnimCount()]);
        graphics.fillRoundRect(softKeyBox[0], softKeyBox[1], screenBox[0] - 16, screenBox[1], 3, 3);
    }

    /**
     * Draws list rows at x i and y j, width l, height i1. vector1 holds per-row Vectors of lines,
     * or ButtonAction items, which count as one line each. j1 is the selected row. k1, when 0 or
     * more, is the line slot at which the selected row sits; otherwise the selected row goes to
     * the top. An optional icon per row comes from image at ai[row] with size ai1. The scroll bar
     * goes at y k, and l1 is the visible row count.
     */
    public final void drawList(Graphics graphics, Vector vector1, int i, int j,
                               int k, int l, int i1, int j1, int k1, Image image,
                               int ai[][], int ai1[], boolean flag, int l1) {
        useSmallFont(graphics);
        // Starting row height. If ai1 is null, computeLineHeight throws and this value stays.
        int i2 = (font.getHeight() * 6) / 5;
        try {
            i2 = computeLineHeight(ai1[1]);
        } catch (Exception _ex) {
        }
        int j2 = 0;
        try {
            // Counts the lines before the selected row. If the rows are not Vectors, the catch
            // counts one line per row.
            for (int k2 = 0; k2 < j1; k2++)
                j2 += ((Vector) vector1.elementAt(k2)).size();

        } catch (Exception _ex) {
            j2 = 0;
            for (int l2 = 0; l2 < j1; l2++)
                j2++;

        }
        // Scrolling offset. With 14 pixel rows of one line each, selected row 3 and k1 = 1, the
        // count is 2, so all rows shift up by 28 and row 3 lands at j + 15, the second slot.
        if (k1 >= 0)
            j2 -= k1;
        int i3 = -(j2 * i2);
        int j3 = 0;
        for (int k3 = 0; k3 < vector1.size(); k3++) {
            Vector vector2;
            try {
                vector2 = (Vector) vector1.elementAt(k3);
            } catch (Exception _ex) {
                vector2 = new Vector();
                vector2.addElement(((ButtonAction) vector1.elementAt(k3)).getLabel());
            }
            int l3 = vector2.size();
            int k4 = i + 3;
            // Frame height for a row covering l3 lines.
            int i5 = i2 * l3 - 2;
            int j5;
            try {
                // Icon y, centered in the first line of the row. When ai1 is null, the catch uses
                // the row top instead.
                j5 = (j + j3 * i2 + 1 + i3 + (i2 - ai1[1]) / 2) - 2;
            } catch (Exception _ex) {
                j5 = j + j3 * i2 + 1 + i3;
            }
            int l5 = i1 - 4;
            // The icon height is cut to the visible band: 0 when the icon starts below it, trimmed
            // when it crosses the bottom, or trimmed by the part above the top.
            if (image != null) {
                i5 = ai1[1];
                if (j5 >= j + l5) {
                    i5 = 0;
                } else if (j5 + i5 > j + l5) {
                    i5 -= j5 + i5 - (j + l5);
                } else if (j5 < j)
                    i5 -= j - j5;
            }
            // A row frame is drawn only when the row lies fully inside the list box. The selected
            // row gets the highlight colors.
            if (flag && j + j3 * i2 + 1 + i3 >= j && j + j3 * i2 + 1 + i3 + i2 <= j + i1)
                if (j1 == k3)
                    fillFrameBorder(graphics, selectColors[getAnimCount()], selectEdgeColors[getAnimCount()], redColors[getAnimCount()], i, j + j3 * i2 + 1 + i3, l, i2 * l3 - 2, i5);
                else
                    fillFrameBorder(graphics, frameColors[getAnimCount()], frameColors[getAnimCount()], frameColors[getAnimCount()], i, j + j3 * i2 + 1 + i3, l, i2 * l3 - 2, i5);
            if (image != null) {
                boolean flag1 = true;
                if (j5 > j + l5 || j5 + i5 < j)
                    flag1 = false;
                else if (j5 < j)
                    graphics.setClip(k4, j, ai1[0], i5);
                else
                    graphics.setClip(k4, j5, ai1[0], i5);
                if (flag1)
                    graphics.drawImage(image, k4 - ai[k3][0], j5 - ai[k3][1], 20);
                // Row text starts 4 pixels past the icon column when icons are used.
                k4 += ai1[0] + 4;
            }
            // Text is clipped to the list box less 4 pixels of height, so rows scrolled out of
            // range do not spill.
            graphics.setClip(i, j, l, l5);
            for (int k5 = 0; k5 < l3; k5++) {
                if (j1 == k3 && flag)
                    graphics.setColor(selectTextColors[getAnimCount()]);
                else
                    graphics.setColor(normalTextColors[getAnimCount()]);
                graphics.drawString((String) vector2.elementAt(k5), k4, (j + j3 * i2
                        + (i2 - font.getHeight()) / 2 + i3) + 2, 20);
                j3++;
            }
        }

        graphics.setClip(0, 0, 208, 208);
        // With k1 given, the bar spans all rows. Otherwise it spans size - l1 + 1 scroll
        // positions, at least 1.
        if (k1 >= 0) {
            drawScrollBar(graphics, i1, (softKeyBox[0] + screenBox[0] - 16) + 1 + 1, k, j1, vector1.size());
        } else {
            int count = (vector1.size() - l1) + 1;
            if (count <= 0)
                count = 1;
            drawScrollBar(graphics, i1, (softKeyBox[0] + screenBox[0] - 16) + 1 + 1, k, j1, count);
        }
    }

    /**
     * Draws a vertical scroll bar at x j and y k for a box of height i. The thumb marks position l
     * of i1 positions. It is white, 14 pixels wide, and has a 14 by 14 arrow cap at each end.
     */
    public final void drawScrollBar(Graphics graphics, int i, int j, int k,
                                    int l, int i1) {
        if (l < 0)
            l = 0;
        i++;
        j++;
        int[] ai = new int[2];
        ai[0] = 14;
        ai[1] = 0;
        // Track length is height + 1 minus both caps. For example, a height of 99 gives 100 - 28 =
        // 72.
        i -= 28;
        graphics.setColor(0xffffff);
        graphics.fillRect(j, k + 14, 14, i);
        // The position is clamped to the last slot.
        if (l >= i1)
            l = i1 - 1;
        // Thumb length is the track less 2, divided by the count, e.g. 70 / 5 = 14. Position 2
        // then places it at k + 14 + 28.
        ai[1] = (i - 2) / i1;
        // Thumbs thinner than 2 pixels are drawn 2 pixels tall, at a proportional position, and
        // clamped so they stay above the bottom cap.
        if (ai[1] <= 1) {
            ai[1] = 2;
            if (k + (l * i) / i1 + 14 + ai[1] >= (k + 14 + i) - 2)
                fillRectBorder(graphics, frameEdgeColors[getAnimCount()], frameInnerColors[getAnimCount()], frameColors[getAnimCount()], j, (k + 14 + i) - 2 - ai[1], ai[0], ai[1]);
            else
                fillRectBorder(graphics, frameEdgeColors[getAnimCount()], frameInnerColors[getAnimCount()], frameColors[getAnimCount()], j, k + (l * i) / i1 + 14, ai[0], ai[1]);
        } else {
            // The thumb also absorbs the remainder of the division, so the last slot reaches the
            // end of the track.
            fillRectBorder(graphics, frameEdgeColors[getAnimCount()], frameInnerColors[getAnimCount()], frameColors[getAnimCount()], j, k + l * ai[1] + 14, ai[0], ai[1] + ((i - 2) - ((i - 2) / i1) * i1));
        }
        fillRectBorder(graphics, frameEdgeColors[getAnimCount()], frameInnerColors[getAnimCount()], frameColors[getAnimCount()], j, k, 14, 14);
        fillRectBorder(graphics, frameEdgeColors[getAnimCount()], frameInnerColors[getAnimCount()], frameColors[getAnimCount()], j, (k + 14 + i) - 2, 14, 14);
        graphics.setClip(j + 3, k + 4, scrollIconSize[0], scrollIconSize[1]);
        graphics.drawImage(miscIconsImage, (j + 3) - scrollIconSrc[0][0], (k + 4) - scrollIconSrc[0][1], 20);
        graphics.setClip(j + 3, (k + 14 + i) - 2 + 4, scrollIconSize[0], scrollIconSize[1]);
        graphics.drawImage(miscIconsImage,
                (j + 3) - scrollIconSrc[1][0],
                ((k + 14 + i) - 2 + 4) - scrollIconSrc[1][1], 20);
        graphics.setClip(0, 0, 208, 208);
    }

    /**
     * Draws the loading screen: a colored fill under the header, the centered loading picture,
     * then either a byte progress bar or the animated dots. A failure anywhere falls back to the
     * centered loading label.
     */
    public final void drawLoading(Graphics graphics) {
        // Marks this frame as showing loading, so the run loop keeps the current picture.
        drawn = true;
        int i = 176;

        graphics.setClip(0, 0, i, 208);
        graphics.setColor(loadingColors[getAnimCount()]);
        graphics.fillRect(0, panelSize[1] + 3, i, 208 - panelSize[1] - 3);
        try {
            // The first loading frame after a clear fetches the next picture from the ring.
            if (loadingImage == null)
                nextLoadingImage();
            int i2 = (i - loadingImage.getWidth()) / 2;
            int k2 = (208 - loadingImage.getHeight()) / 2;
            graphics.drawImage(loadingImage, i2, k2, 20);
            graphics.setColor(0);
            graphics.drawRect(loadingBorder[0], loadingBorder[1], loadingImage.getWidth() - 1, loadingImage.getHeight() - 1);
            graphics.setClip(0, (208 + loadingImage.getHeight()) / 2 + 2 + 2, loadingIconDst[2], loadingIconDst[3]);
            graphics.drawImage(miscIconsImage, 0 - loadingIconDst[0], ((208 + loadingImage.getHeight()) / 2 + 2 + 2) - loadingIconDst[1], 20);

            PortalClient.getInstance();
            if (PortalClient.getBytesRead() > 0) {
                graphics.setClip(0, 0, i, 208);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(dotPositions[0][0], (208 + loadingImage.getHeight()) / 2 + 2 + 4, 46, loadingBarSize[1] * 3);
                graphics.setColor(0xFF0000);
                PortalClient.getInstance();
                // Bar width is 46 pixels scaled by the bytes read over the content length. For
                // example, 500 of 2000 bytes gives 46 * 500 / 2000 = 11.
                int tempWidth = 46 * PortalClient.getBytesRead() / PortalClient.getInstance().getContentLength();
                graphics.fillRect(dotPositions[0][0], (208 + loadingImage.getHeight()) / 2 + 2 + 4, tempWidth, loadingBarSize[1] * 3);
            } else {
                graphics.setClip(loadingBarPos[0], (208 + loadingImage.getHeight()) / 2 + 2 + 2, loadingIconSrc[2], loadingIconSrc[3]);
                graphics.drawImage(miscIconsImage, (loadingBarPos[0] - loadingIconSrc[0]), ((208 + loadingImage.getHeight()) / 2 + 2 + 2) - loadingIconSrc[1], 20);
                graphics.setClip(0, 0, i, 208);
                // Before any bytes arrive, eight small dots are drawn and the one matching
                // frameIndex is red, so the red dot steps along each tick.
                for (int i3 = 0; i3 < dotPositions.length; i3++) {
                    if (i3 == frameIndex)
                        graphics.setColor(0xFF0000);
                    else
                        graphics.setColor(0xFFFFFF);
                    graphics.fillRect(dotPositions[i3][0], ((208 + loadingImage.getHeight()) / 2 + 2) + 4 + loadingIconSrc[3], loadingBarSize[0], loadingBarSize[1]);
                }

            }
        } catch (Exception _ex) {
            graphics.setClip(0, 0, i, 208);
            graphics.setColor(0);
            // Anchor 17 is TOP | HCENTER, so the label is centered at x 88, half the 176 pixel
            // width.
            graphics.drawString(loadingLabel, 88, 104, 17);
        }
    }

    /**
     * Draws a three-layer frame clipped to exactly its own height.
     */
    private static void fillFrame(Graphics graphics, int i, int j, int k, int l, int i1, int j1, int k1) {
        fillFrameBorder(graphics, i, j, k, l, i1, j1, k1, k1);
    }

    /**
     * Stacks three rounded rectangles in colors i, j and k, each inset by one pixel so the first
     * two show as edges. l1 above 0 clips the frame to that height, and the full screen clip is
     * restored afterwards.
     */
    private static void fillFrameBorder(Graphics graphics, int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        if (l1 > 0)
            graphics.setClip(l, i1, j1, l1);
        graphics.setColor(i);
        graphics.fillRoundRect(l, i1, j1, k1, 3, 3);
        graphics.setColor(j);
        graphics.fillRoundRect(l + 1, i1 + 1, j1 - 1, k1 - 1, 3, 3);
        graphics.setColor(k);
        graphics.fillRoundRect(l + 1, i1 + 1, j1 - 2, k1 - 2, 3, 3);
        if (l1 > 0)
            graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Outlines the map view in black and draws a highlighted caption box under it, indented 35
     * pixels from the view's left edge, with s in the small font.
     */
    public final void drawTitle(Graphics graphics, String s) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.drawRect(GameMap.viewOrigin[0], GameMap.viewOrigin[1], GameMap.viewSize[0] - 1, GameMap.viewSize[1] - 1);
        menuWidth = 35;
        int[] frameSize = {GameMap.viewSize[0] - menuWidth, GameEngine.buttonSize[1]};
        int[] framePos = {(176 - GameMap.viewSize[0]) / 2 + menuWidth, GameMap.viewOrigin[1] + GameMap.viewSize[1] + 4};
        fillFrame(graphics, selectColors[getAnimCount()], selectEdgeColors[getAnimCount()], redColors[getAnimCount()], framePos[0], framePos[1], frameSize[0], frameSize[1]);
        graphics.setColor(selectTextColors[getAnimCount()]);
        Font smallFont = useSmallFont(graphics);
        graphics.drawString(s, framePos[0] + 3, framePos[1] + 2 + (frameSize[1] - 4 - smallFont.getHeight()) / 2 + 2, 20);
    }

    /**
     * Square version of fillFrameBorder: three filled rectangles inset by one pixel each, with no
     * clipping.
     */
    private static void fillRectBorder(Graphics graphics, int i, int j, int k, int l, int i1, int j1, int k1) {
        graphics.setColor(i);
        graphics.fillRect(l, i1, j1, k1);
        graphics.setColor(j);
        graphics.fillRect(l + 1, i1 + 1, j1 - 1, k1 - 1);
        graphics.setColor(k);
        graphics.fillRect(l + 1, i1 + 1, j1 - 2, k1 - 2);
    }

    /**
     * The engine player counts as ready once it exists and is past the UNREALIZED state (100). The
     * run loop then draws and flushes directly.
     */
    private static boolean isPlayerReady() {
        if (GameEngine.getInstance() != null && GameEngine.getInstance().getPlayer() != null)
            if (GameEngine.getInstance().getPlayer().getState() != 100)
                return true;
            else
                return false;
        return false;
    }

    /**
     * Draws the left soft key label i at x 1 and the right label j anchored TOP | RIGHT at x 175.
     * Both are optional: -1 omits that side. When flag is set, each label gets a grey frame 19
     * pixels tall at the bottom edge.
     */
    public static void drawSoftKeys(Graphics graphics, int i, int j, boolean flag) {
        useSmallFont(graphics);
        if (i >= 0) {
            if (flag) {
                if (i == 4 || i == 7)
                    fillFrame(graphics, panelColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], -3 - 0, 208 - softKeySize[1], softKeySize[0] + 3 + 0, softKeySize[1] + 3);
                else
                    fillFrame(graphics, panelColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], -3, 208 - softKeySize[1], softKeySize[0] + 3, softKeySize[1] + 3);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(softKeyLabels[i], 1, 208 - softKeySize[1] + 2, 20);
            graphics.setClip(0, 0, 176, 208);
        }
        if (j >= 0) {
            if (flag) {
                if (j == 9 || j == 2 || j == 7 || j == 8 || j == 10 || j == 4 || j == 0)
                    fillFrame(graphics, panelColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], (175 - (softKeySize[0] + 3) + 3) - 0, 208 - softKeySize[1], softKeySize[0] + 3 + 0, softKeySize[1] + 3);
                else
                    fillFrame(graphics, panelColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], panelEdgeColors[getInstance().getAnimCount()], 175 - (softKeySize[0] + 3) + 3, 208 - softKeySize[1], softKeySize[0] + 3, softKeySize[1] + 3);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(softKeyLabels[j], 175, 208 - softKeySize[1] + 2, 24);
            graphics.setClip(0, 0, 176, 208);
        }
    }

    /**
     * keyBits is a decimal sum, one digit a key: left is the tens digit, so 1010 (up and left)
     * has it.
     */
    public static boolean isLeftHeld() {
        if (keyBits / 10 % 10 == 1)
            return true;
        else
            return false;
    }

    /**
     * Right is the hundreds digit of keyBits.
     */
    public static boolean isRightHeld() {
        if (keyBits / 100 % 10 == 1)
            return true;
        else
            return false;
    }

    /**
     * Fire is the units digit of keyBits.
     */
    public static boolean isFireHeld() {
        if (keyBits % 10 == 1)
            return true;
        else
            return false;
    }

    /**
     * Up is the thousands digit of keyBits.
     */
    public static boolean isUpHeld() {
        if (keyBits / 1000 % 10 == 1)
            return true;
        else
            return false;
    }

    /**
     * Down is the ten-thousands digit of keyBits.
     */
    public static boolean isDownHeld() {
        // The whole quotient is compared because the digit is leading; the largest sum, 11111,
        // gives 1.
        if (keyBits / 10000 == 1)
            return true;
        else
            return false;
    }

    /**
     * Releases every resource the canvas holds. resetState runs near the end to clear the stage
     * and map screens once more, and the shared sprite sheets go last.
     */
    public final void disposeAll() {
        releaseSplash();
        clearMenus();
        clearSub();
        clearTabs();
        removeScreen();
        releaseBack();
        releaseLoading();
        clearLoadingImage();
        clearGame();
        closeMenu();
        clearCloth();
        releasePlayer();
        resetState();
        releaseImages();
    }

    /**
     * Switches to mode 753, builds the sequence game for types 20 to 26, and sets it to phase 103.
     * For any other type, the phase goes to whatever gameScreen already holds.
     */
    public final void openSequenceGame(byte gameType, int roundCount) {
        setModeNoClear(753);
        if (gameType == 23)
            gameScreen = new SequenceGame23(this, gameType, roundCount);
        else if (gameType == 22)
            gameScreen = new SequenceGame22(this, (byte) 22, roundCount);
        else if (gameType == 20)
            gameScreen = new SequenceGame20(this, (byte) 20, roundCount);
        else if (gameType == 24)
            gameScreen = new SequenceGame24(this, (byte) 24, roundCount);
        else if (gameType == 25)
            gameScreen = new SequenceGame25(this, (byte) 25, roundCount);
        else if (gameType == 26)
            gameScreen = new SequenceGame26(this, (byte) 26, roundCount);
        else if (gameType == 21)
            gameScreen = new SequenceGame21(this, (byte) 21, roundCount);
        else {
            gameScreen.setPhase((byte) 103);
            return;
        }
        gameScreen.setPhase((byte) 103);
    }
//开始动作小游戏
    public final void openActionGame(byte gameType) {
        // Switches to mode 750 and releases any previous minigame. It then builds the action game
        // for types 1 to 16 and sets it to phase 100.
        setModeNoClear(750);
        if (gameScreen != null) {
            gameScreen.release();
            gameScreen = null;
        }
        if (gameType == 1)
            gameScreen = new ActionGame1(getInstance(), gameType);
        else if (gameType == 3)
            gameScreen = new ActionStage(getInstance(), gameType);
        else if (gameType == 16)
            gameScreen = new EscapeFromDisco2(getInstance(), gameType);
        else if (gameType == 5)
            gameScreen = new LandingGameScreen(getInstance(), gameType);
        else if (gameType == 7)
            gameScreen = new ActionGame7(getInstance(), gameType);
        else if (gameType == 10)
            gameScreen = new SwimGameScreen(getInstance(), gameType);
        else if (gameType == 2)
            gameScreen = new ActionGame2(getInstance(), gameType);
        else if (gameType == 6)
            gameScreen = new ActionGame6(getInstance(), gameType);
        else if (gameType == 9)
            gameScreen = new FireEngineScene(getInstance(), gameType);
        else if (gameType == 11)
            gameScreen = new Camera(getInstance(), gameType);
        else if (gameType == 8)
            gameScreen = new CaptureElle(getInstance(), gameType);
        else if (gameType == 4)
            gameScreen = new FlyPlaneGame(getInstance(), gameType);
        else if (gameType == 12)
            gameScreen = new ActionGame12(getInstance(), gameType);
        else if (gameType == 13)
            gameScreen = new Level(getInstance(), gameType);
        else if (gameType == 14)
            gameScreen = new SwimGame(getInstance(), gameType);
        else if (gameType == 15)
            gameScreen = new RexJogScene(getInstance(), gameType);
        else {
            gameScreen.setPhase((byte) 100);
            return;
        }
        gameScreen.setPhase((byte) 100);
    }

    /**
     * Closes dialogs, shuts down the engine, then shows s as help text in a fresh type-800 menu
     * that takes keys and painting in mode 800.
     */
    public final void showMessage(String s) {
        VGirlMIDlet.closeDialogs();
        try {
            GameEngine.getInstance().shutdown();
        } catch (Exception _ex) {
        }
        setModeNoClear(800);
        openMenu(800, 6);
        menuStack.addHelpText(s);
    }
}
