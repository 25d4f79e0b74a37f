/*
 * Runs the whole app on one full-screen canvas: the constructor loads images, translated labels,
 * the saved sound setting and the user id, and a worker thread started by startThread repeats
 * tick, paint and a flush about every 100 ms. An integer mode chooses which object gets key
 * presses and drawing: a MiscMenu panel chain, a GameMap screen, the active minigame, the cloth
 * game, a list panel, a ChoicePanel or the playback controller. Opening the menu or setting error
 * state 1 or 2 takes priority over the mode in both keyPressed and paint. Other classes reach the
 * shared layout constants, colours, key state and drawing helpers through the static members and
 * getInstance.
 */
package vboy;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import game.ButtonAction;
import game.ChoicePanel;
import game.GameEngine;
import game.GameMap;
import game.MenuItem;
import game.MiscMenu;
import game.PlaybackController;
import game.PortalClient;
import game.RmsStore;
import game.SelectionMenu;
import game.StringTable;
import game.TextInputScreen;
import game.VGirlMIDlet;

import minigame.GameConfig;
import minigame.actiongame.ActionGame1;
import minigame.actiongame.FireEngineScene;
import minigame.actiongame.LandingGameScreen;
import minigame.actiongame.ActionGame7;
import minigame.actiongame.SwimGame;
import minigame.actiongame.ActionGame6;
import minigame.actiongame.CaptureElle;
import minigame.actiongame.SwimGameScreen;
import minigame.actiongame.ActionGame2;
import minigame.actiongame.FlyPlaneGame;
import minigame.actiongame.Level;
import minigame.actiongame.ActionStage;
import minigame.actiongame.RexJogScene;
import minigame.actiongame.Camera;
import minigame.actiongame.ActionGame12;
import minigame.actiongame.EscapeFromDisco2;
import minigame.clothgame.BaseGame;
import minigame.clothgame.CardCompareGame;
import minigame.sequencegame.SequenceGame25;
import minigame.sequencegame.SequenceGame23;
import minigame.sequencegame.SequenceGame26;
import minigame.sequencegame.SequenceGame24;
import minigame.sequencegame.SequenceGame21;
import minigame.sequencegame.SequenceGame20;
import minigame.sequencegame.SequenceGame22;

public final class VGirlCanvas
extends GameCanvas
implements Runnable {
	/**
	 * Assigned partway through the constructor, after setMode(0) has already run, so code reached
	 * from that first setMode still sees whatever an earlier construction left here.
	 */
	private static VGirlCanvas instance = null;
	public static int colorBlue = 4767999;
	public static int colorGold = 16765440;
	public static int colorRed = 16711680;
	public static int colorNavy = 2654639;
	public static int colorCyan = 10217215;
	public static int colorOrange = 16737792;
	public static int colorGreen = 7983;
	public static int colorTeal = 14937;
	public static int colorPurple = 3107731;
	/**
	 * Each two-entry colour array here and below is indexed by getSubState(); changeMode puts
	 * subState back to 0 on every mode switch.
	 */
	public static final int[] bgColors = { 13616821, 2900822 };
	public static final int[] buttonColors = { 16765440, 46335 };
	public static final int[] selectColors = { 16771984, 6673151 };
	public static final int[] selectDarkColors = { 10914048, 30118 };
	public static final int[] textColors = { 8288623, 7306891 };
	public static final int[] labelColors = { 6246687, 16777215 };

	public static final int[] listColors = { 15394527, 11849186 };
	public static final int[] listAltColors = { 8880502, 11849186 };
	public static final int[] scrollColors = { 15394527, 11849186 };
	public static final int[] panelColors = { 16777215, 16777215 };

	public static final int[] frameColors = { 12500670, 12500670 };

	public static final int[] frameAltColors = { 6908265, 6908265 };
	public static final int[] scrollTrack = { 9998725, 5867437 };
	public static final int[] palette = { 16763904, 16776960, 65535, 65331, 10027008, 6697830, 5443649, 2385050, 10695017 };
	public static final int[] iconSize = { 41, 22 };
	public static final int[] boxSize = { 63, 17 };
	private static final int[] rectPos = { 5, 35 };
	public static final int[] iconRect = { 104, 24, 42, 12 };
	private static final int[] progressRect = { 82, 42, 79, 19 };
	private static final int[] barRect = { 124, 186 };
	public static final int[] cellSize = { 20, 20 };
	/**
	 * The second coordinates are written as offsets minus one, so the first six cells sit at y 0
	 * and the last two at y 21, each 20 pixels apart in x.
	 */
	public static final int[][] gridCells = { { 0, 1 - 1 }, { 20, 1 - 1 }, { 40, 1 - 1 }, { 60, 1 - 1 }, { 80, 1 - 1 }, { 100, 1 - 1 }, { 0, 22 - 1 }, { 20, 22 - 1 } };
	public static final int[][] frameCells = { { 120, 198 }, { 126, 198 }, { 132, 198 }, { 138, 198 }, { 144, 198 }, { 150, 198 }, { 156, 198 }, { 162, 198 } };
	private final int[] dotSize = { 4, 4 };
	/**
	 * Derived from boxSize: 17 + 1 = 18, the first row below the status strip.
	 */
	private static final int bottomY = boxSize[1] + 1;
	private static final int panelGap = 8;
	/**
	 * Worked out at class load as {8, 21}; the array is public and not final, so other code can
	 * move the panel after these derived values are fixed.
	 */
	public static int[] panelOrigin = { panelGap, bottomY + 3 };
	/**
	 * Worked out as 240 - 2*8 = 224 wide and 294 - 18 - 4 = 272 tall.
	 */
	public static int[] panelSize = { 240 - 2 * panelOrigin[0], 294 - bottomY - 4 };
	public static final int[] origin = { 0, 0 };
	private final int[] shadowOffset = { 57, 30 };
	private static final int[][] scrollArrowPos = { { 105, 20 }, { 105, 24 } };
	private static final int[] scrollArrowSize = { 7, 4 };
	/**
	 * With the values above this is {18, 24}; listWidth is 224 - 10 - 16 = 198 and listEnd is 188.
	 */
	public static final int[] listOrigin = { panelOrigin[0] + 10, panelOrigin[1] + 3 };
	public static final int listWidth = panelSize[0] - (listOrigin[0] - panelOrigin[0]) - 16;
	public static final int listEnd = listWidth - 10;
	private static final int[] softKeySize = { 45, 22 };

	public static final int[] msgBoxSize = { 41, 30 };
	public static final int[] barOffset = { 6, 9 };
	/**
	 * Rebuilt at the start of every tick as a decimal number with one digit per held key, so the
	 * static isLeftHeld-style readers can test single digits.
	 */
	public static short keyBits = 0;
	
	public static String okLabel;

	public static String answerLabel;

	public static String loadingLabel;

	public static String backLabel;

	/**
	 * Indexed by the leftKey and rightKey arguments of drawSoftKeys; the thirteen slots are filled
	 * in the constructor.
	 */
	public static String[] softLabels = new String[13];

	public static String replayError;

	public static String retryRtspMessage;

	public static String retryHttpMessage;

	/**
	 * Row 0 holds the entries for the logged-out menu and row 1 those for the in-session menu;
	 * setMenuState mixes entries from both rows.
	 */
	public static String[][] menuLabels = new String[2][7];

	public static String inputLabel;

	public static String waitLabel;

	public static String aboutText;

	/**
	 * Row 0 holds help titles and row 1 the matching bodies, paired by index in openHelpPanel.
	 */
	public static String[][] helpText = new String[2][11];

	public static Random random = new Random(System.currentTimeMillis());

	public static boolean debugOverlay;

	/**
	 * Shared by every instance and replaced on each setLargeFont or setSmallFont call; lineHeight
	 * and changeMode(100) read whichever font was set last, and paint sets the small font only
	 * while this is still null.
	 */
	private static Font font = null;

	/**
	 * The worker loop in run keeps going only while this field still refers to the thread running
	 * it, so replacing it or setting it to null ends the old loop after its current pass.
	 */
	public Thread thread = null;

	/**
	 * Three frames that drawLoading cycles through; addLoadingImage overwrites them in ring order.
	 */
	private Image[] loadingImages;

	VGirlMIDlet midlet;

	private Image loadingImage;

	/**
	 * Advanced modulo 8 in every tick; drawLoading draws the dot at this index in the second
	 * colour.
	 */
	private int dotIndex = 0;

	/**
	 * Index of the frame last picked by nextLoadingImage; it starts at 0, so the first frame shown
	 * is index 1.
	 */
	private int loadingIndex = 0;

	private int loadingWriteIndex = 0;

	/**
	 * Counts frames shown since the last addLoadingImage; isLoadingReady reports true once it
	 * reaches 1.
	 */
	private int loadingCount = 0;

	/**
	 * Set by drawLoading and cleared at the end of tick; run drops the loading frame when no
	 * loading screen was drawn in between, so the next loading screen moves on to another frame.
	 */
	private boolean repainted;

	/**
	 * Stays -1 only until the constructor calls setMode(0).
	 */
	private int mode = -1;

	/**
	 * Counts down from 40 once per drawStatus call and wraps back to 40; below 20 a running timer
	 * takes the status slot.
	 */
	private int blinkCounter;

	private int score;

	private int level;

	/**
	 * -1 until openScreenPanel stores an id; drawStatus draws it as digits and setMenuState offers
	 * logout instead of quit once it is 0 or more.
	 */
	private int pendingId;

	/**
	 * FIFO of mode numbers that tick drains one at a time while the mode is 600.
	 */
	private Vector queue;

	public GameConfig activeGame;

	private int savedMapId;

	private int savedLocationId;

	private BaseGame clothGame;

	/**
	 * Exists only while the mode is 770; changeMode releases it on every switch.
	 */
	private ChoicePanel panelUi;

	private boolean inMenu;

	/**
	 * The screen that keyPressed and paint use in modes 727 and 503; getScreen replaces it with
	 * whichever registered screen it looks up.
	 */
	private GameMap screen;

	/**
	 * The GameMap opened with mode 3; resetScreens copies its map and building ids before
	 * releasing it.
	 */
	private GameMap mainScreen;

	/**
	 * Screens registered by openScreen under their mode number as an Integer key.
	 */
	private Hashtable screens;

	private PlaybackController subScreen;

	/**
	 * Top of a MiscMenu chain linked through getParent; pushPanel and setMenuState add children,
	 * and popPanel and clearPanels walk back up.
	 */
	private MiscMenu panel;

	private MiscMenu helpPanel;

	private TextInputScreen listPanel;

	private StringTable labels;

	private int subState;

	private Image titleImage;

	private Image iconImage;

	private Image backgroundImage;

	/**
	 * Holds the last media time that counted as progress in updateStream, not a byte count.
	 */
	private long lastBytes;

	/**
	 * frameTime at the last sign of playback progress; updateStream treats more than 20000 ms
	 * since then as a stall.
	 */
	private long lastCheck;

	private boolean streamFlag;

	/**
	 * Index of the mark that the current media time falls in, or -1 before the first mark.
	 */
	private int streamIndex;

	/**
	 * Changed by both tick and drawStatus; in drawStatus a value of 2 shows the countdown timer
	 * and 0 shows the pendingId badge.
	 */
	private int tickPhase;

	private boolean busy;

	private boolean inputLocked;

	/**
	 * -1 means not paused; any other value makes paint show the loading screen.
	 */
	private long pausedSince;

	private RmsStore store;

	private String soundValue;

	private Image splashImage;

	private Image digitImage;

	private Hashtable itemMap;

	/**
	 * Stays 0 until the first tick records frameTime here.
	 */
	private long lastTickMs;

	private int tickCount;

	private Calendar calendar;

	/**
	 * Values 1 and 2 route keys and drawing to the retry panel; 3 and 4 only trigger retries in
	 * setErrorState.
	 */
	private int errorState;

	/**
	 * Static so the worker thread, tick, updateStream and resetStream all read the same start time
	 * of the current frame.
	 */
	private static long frameTime;

	private int errorCode;

	// horizontal inset of the dialog label box
	private int offset;

	/**
	 * Time of the last backlight call; tick calls VGirlMIDlet.setBacklight at most once every
	 * 15000 ms.
	 */
	private long lastSoundTick;

	private Player musicPlayer;

	/**
	 * Worked out only when entering mode 100, from the panel height and the current font.
	 */
	private int id;

	/**
	 * The string "-1" marks that no user id has been stored yet.
	 */
	public String userId;

	public static boolean firstRun = true;

	/**
	 * The timer fields are set together by startTimer and read only by drawTimer and drawStatus.
	 */
	public boolean timerRunning;

	public int timerSeconds;

	public long timerStart;

	/**
	 * Added to each digit's source position in the digit image, so nonzero values shift which part
	 * of the strip shows through each clip.
	 */
	public int[] shakeOffset;

	public int[] digitSize;

	public int[] digitOffset;

	public int[] timerClip;

	/**
	 * Sets up the canvas in a fixed order: timer and store fields, full-screen mode, title and
	 * loading images, then mode 0 (splash), then labels, the stored sound setting and the user id.
	 */
	public VGirlCanvas(VGirlMIDlet midlet) {
		// Passing false to GameCanvas keeps keyPressed calls coming as well as the polled
		// getKeyStates bits that tick reads.
		super(false);
		this.lastSoundTick = 0;
		this.errorState = 0;
		this.pausedSince = -1L;
		this.pendingId = -1;
		this.queue = new Vector();
		this.store = new RmsStore("vboyRMS",20,(byte)0);
		this.soundValue = "0";
		this.userId = "-1";
		this.timerRunning = false;
		this.timerSeconds = 0;
		this.timerStart = System.currentTimeMillis();
		this.blinkCounter = 0;
		this.shakeOffset = new int[]{0,0};
		this.digitSize = new int[]{11,12};
		this.digitOffset = new int[]{0,12};
		this.timerClip = new int[]{44,13};
		setFullScreenMode(true);
		this.midlet = midlet;
		frameTime = System.currentTimeMillis();
		this.calendar = Calendar.getInstance();
		this.calendar.getTimeZone();
		// Moves the calendar to a fixed GMT+8 zone, whatever zone the device reports.
		this.calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		// The images must load before setMode(0), since paint in modes 0 and 508 and drawStatus
		// use them.
		loadTitleImages();
		loadLoadingImages();
		setMode(0);

		this.screens = new Hashtable();

		this.score = 0;

		instance = this;

		// Each translate call looks up one key; only the results kept in the static label fields
		// are used later by menus, soft keys and dialogs.
		this.labels = new StringTable(1);
		this.labels.translate("LOCATION_LABEL");
		this.labels.translate("PLAY_LABEL");
		this.labels.translate("REPLAY_LABEL");
		this.labels.translate("YES_LABEL");
		this.labels.translate("NO_LABEL");

		okLabel = this.labels.translate("OK_LABEL");
		this.labels.translate("LOGOUT_LABEL");
		answerLabel = this.labels.translate("ANSWER_PLEASE_LABEL");
		this.labels.translate("MENU_LABEL");
		loadingLabel = this.labels.translate("LOADING_LABEL");
		this.labels.translate("CONTINUE_LABEL");
		backLabel = this.labels.translate("BACK_LABEL");
		this.labels.translate("QUIT_LABEL");
		this.labels.translate("CANCEL_LABEL");
		this.labels.translate("NEXT_LABEL");
		this.labels.translate("START_LABEL");
		this.labels.translate("CONFIRM_LABEL");
		softLabels[0] = this.labels.translate("BACK_LABEL");
		softLabels[1] = this.labels.translate("MENU_LABEL");
		softLabels[2] = this.labels.translate("NEXT_LABEL");
		softLabels[3] = this.labels.translate("SAVE_LABEL");
		softLabels[4] = this.labels.translate("CONFIRM_LABEL");
		softLabels[5] = this.labels.translate("CANCEL_LABEL");
		softLabels[6] = this.labels.translate("QUIT_LABEL");
		softLabels[7] = this.labels.translate("RETRY_LABEL");
		softLabels[8] = this.labels.translate("START_LABEL");
		softLabels[9] = this.labels.translate("STOP_LABEL");
		softLabels[10] = this.labels.translate("SPIN_LABEL");
		softLabels[11] = this.labels.translate("YES_LABEL");
		softLabels[12] = this.labels.translate("NO_LABEL");

		replayError = this.labels.translate("REPLAY_ERROR");
		this.labels.translate("RETRY_LABEL");
		this.labels.translate("QUIT_LABEL");
		menuLabels[0][0] = this.labels.translate("CONNECT_LABEL");
		menuLabels[0][1] = this.labels.translate("HELP_LABEL");

		menuLabels[0][2] = this.labels.translate("SOUND_ON_LABEL");
		menuLabels[0][3] = this.labels.translate("ABOUT_LABEL");
		menuLabels[0][4] = this.labels.translate("QUIT_LABEL");
		menuLabels[0][5] = this.labels.translate("SOUND_OFF_LABEL");
		
		menuLabels[0][6] = this.labels.translate("UNSUBSCRIPTION_LABEL");
		menuLabels[1][0] = this.labels.translate("CONTINUE_LABEL");
		menuLabels[1][1] = this.labels.translate("HELP_LABEL");
		menuLabels[1][2] = this.labels.translate("SOUND_ON_LABEL");
		menuLabels[1][3] = this.labels.translate("ABOUT_LABEL");
		menuLabels[1][4] = this.labels.translate("LOGOUT_LABEL");
		menuLabels[1][5] = this.labels.translate("SOUND_OFF_LABEL");
		menuLabels[1][6] = this.labels.translate("UNSUBSCRIPTION_LABEL");
		inputLabel = this.labels.translate("INPUT_LABEL");
		waitLabel = this.labels.translate("WAIT_LABEL");
		aboutText = this.labels.translate("ABOUT_CONTENT");
		helpText[0][0] = this.labels.translate("HELP_CONTENT[0][0]");
		helpText[0][1] = this.labels.translate("HELP_CONTENT[0][1]");
		helpText[0][2] = this.labels.translate("HELP_CONTENT[0][2]");
		helpText[0][3] = this.labels.translate("HELP_CONTENT[0][3]");
		helpText[0][4] = this.labels.translate("HELP_CONTENT[0][4]");
		helpText[0][5] = this.labels.translate("HELP_CONTENT[0][5]");
		helpText[0][6] = this.labels.translate("HELP_CONTENT[0][6]");
		helpText[0][7] = this.labels.translate("HELP_CONTENT[0][7]");
		helpText[0][8] = this.labels.translate("HELP_CONTENT[0][8]");
		helpText[0][9] = this.labels.translate("HELP_CONTENT[0][9]");
		helpText[0][10] = this.labels.translate("HELP_CONTENT[0][10]");
		helpText[1][0] = this.labels.translate("HELP_CONTENT[1][0]");
		helpText[1][1] = this.labels.translate("HELP_CONTENT[1][1]");
		helpText[1][2] = this.labels.translate("HELP_CONTENT[1][2]");
		helpText[1][3] = this.labels.translate("HELP_CONTENT[1][3]");
		helpText[1][4] = this.labels.translate("HELP_CONTENT[1][4]");
		helpText[1][5] = this.labels.translate("HELP_CONTENT[1][5]");
		helpText[1][6] = this.labels.translate("HELP_CONTENT[1][6]");
		helpText[1][7] = this.labels.translate("HELP_CONTENT[1][7]");
		helpText[1][8] = this.labels.translate("HELP_CONTENT[1][8]");
		helpText[1][9] = this.labels.translate("HELP_CONTENT[1][9]");
		helpText[1][10] = this.labels.translate("HELP_CONTENT[1][10]");
		retryRtspMessage = this.labels.translate("RETRY_RTSP_OPTION_MESSAGE_NOKIA");
		retryHttpMessage = this.labels.translate("RETRY_HTTP_OPTION_MESSAGE_NOKIA");
		this.labels.translate("SUBSCRIPTION_TIMEOUT_MESSAGE_NOKIA");
		// A stored value of "0" turns sound off and any other stored value turns it on; with
		// nothing stored, sound starts on and "1" is written back by setSound.
		byte[] storedSound;
		if ((storedSound = this.store.load("soundValue")) != null) {
			this.soundValue = null;
			this.soundValue = new String(storedSound);
			setSound(!this.soundValue.equals("0"));
		} else
			setSound(true);

		loadUserId();
		this.tickPhase = 0;
		// Starts the blink countdown at its maximum, so the first 20 status paints show the badge
		// before a running timer is shown.
		this.blinkCounter = 40;
	}

	/**
	 * Reads the id only while firstRun is true; a stored id is adopted as is, and with nothing
	 * stored "-1" is saved so later loads find a value.
	 */
	public void loadUserId() {
		if (firstRun) {
			byte[] storedId;
			if ((storedId = this.store.load("userId")) != null) {
				try {
					this.userId = new String(storedId);
				} catch (Exception ex) {
					saveUserId("-1");
				}
				return;
			}
			saveUserId("-1");
		}
	}

	/**
	 * The field is updated before the write, so even if the store throws the in-memory id is the
	 * new one and only a log line records the failure.
	 */
	public void saveUserId(String userId) {
		try {
			this.userId = userId;
			this.store.save("userId",userId.getBytes());
			PortalClient.logMessage("save userId:" + userId);
			System.out.println("RSM: write userId(" + userId + ")");
		} catch (Exception ex) {
			PortalClient.logMessage("UID E:" + ex.toString());
		}
	}

	/**
	 * Restarts the countdown from now and resets the blink counter, so the status area shows the
	 * badge for 20 paints before the timer appears.
	 */
	public void startTimer(int amount) {
		this.timerSeconds = amount;
		this.timerStart = System.currentTimeMillis();
		this.blinkCounter = 40;
		this.timerRunning = true;
	}

	/**
	 * Builds five glyph indices, minutes tens, minutes ones, colon, seconds tens and seconds ones,
	 * and draws each through an 11-pixel clip. For example, 125 s with 10 s gone leaves 115,
	 * giving 1 min 55 s and glyphs 0,1,11,5,5; minutes are capped at 99 and the remainder never
	 * falls below 0.
	 */
	private void drawTimer(Graphics graphics) {
		if (this.timerRunning){
			long elapsed = System.currentTimeMillis() - this.timerStart;
			int remaining = Math.max(0,(int)(this.timerSeconds - elapsed / 1000L));
			int remainingMinutes = Math.min(99,remaining / 60);
			int remainingSeconds = remaining % 60;
			int[] digits = new int[5];
			digits[0] = remainingMinutes / 10;
			digits[1] = remainingMinutes % 10;
			// index 11 is the colon glyph
			digits[2] = 11;
			digits[3] = remainingSeconds / 10;
			digits[4] = remainingSeconds % 10;
			// Draws the label part of the digit image first; anchor is {65, 1}, so the digits
			// start at 65 + 44 + 5 = 114 and each one moves 11 pixels right.
			graphics.setClip(anchor[0],anchor[1],this.timerClip[0],this.timerClip[1]);
			graphics.drawImage(this.digitImage,anchor[0] - this.digitOffset[0],anchor[1] - this.digitOffset[1],0);
             			
			for (int digit = 0; digit < digits.length; ++digit){
				graphics.setClip(this.timerClip[0] + 5 + anchor[0] + digit * this.digitSize[0],anchor[1],this.digitSize[0],this.digitSize[1]);
				graphics.drawImage(this.digitImage,this.timerClip[0] + 5 + anchor[0] + digit * this.digitSize[0] - (this.shakeOffset[0] + digits[digit] * this.digitSize[0]),anchor[1] - this.shakeOffset[1],0);
			}
		}
	}

	public StringTable getLabels() {
		return this.labels;
	}

	/**
	 * Items are keyed by the decimal string of their action parameter, so a missing map or an
	 * unknown index both give null.
	 */
	public MenuItem getItem(int index) {
		if (this.itemMap == null)
			return null;
		return (MenuItem)this.itemMap.get(Integer.toString(index));
	}

	public int getScore() {
		return this.score;
	}

	public int getLevel() {
		return this.level;
	}

	/**
	 * A later item with the same action parameter replaces the earlier one.
	 */
	public void putItem(MenuItem menuItem) {
		if (this.itemMap == null)
			this.itemMap = new Hashtable();
		this.itemMap.put(Integer.toString(menuItem.getActionParam()),menuItem);
	}

	public void clearItems() {
		if (this.itemMap != null)
			this.itemMap.clear();
	}

	public void addScore(int score) {
		this.score += score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setLevel(int score) {
		this.level = score;
	}

	public int getPendingId() {
		return this.pendingId;
	}

	public void queueId(int id) {
		this.queue.addElement(new Integer(id));
	}

	/**
	 * Removes from the front, so ids come out in the order queueId added them; -1 means the queue
	 * is empty.
	 */
	public int pollQueue() {
		if (this.queue.size() == 0)
			return -1;
		int value = ((Integer)this.queue.elementAt(0)).intValue();
		this.queue.removeElementAt(0);
		return value;
	}

	public boolean isInMenu() {
		return this.inMenu;
	}

	/**
	 * Both branches persist the flag as "1" or "0"; a failed store write is ignored, and the
	 * in-memory value still changes.
	 */
	public void setSound(boolean sound) {
		if (sound){
			System.out.println("set sound on");
			this.soundValue = "1";
			try{
				this.store.save("soundValue",this.soundValue.getBytes());
			} catch (Exception ex) {}
		}
		else{
			System.out.println("set sound off");
			this.soundValue = "0";
			try{
				this.store.save("soundValue",this.soundValue.getBytes());
			} catch (Exception ex) {}

		}
	}

	public boolean isSoundOn() {
		if (this.soundValue.equals("0"))
			return false;
		return true;
	}

	/**
	 * Opening stacks a new menu on the current panel or, with no panel, opens a root one; the
	 * items follow the session state: continue (code -100), help, a sound entry, about, then quit
	 * when pendingId is -1 or logout (code 7400) otherwise. Closing pops a child panel, or with no
	 * parent resumes the minigame clock in modes 750 and 753 and closes the panel.
	 */
	public void setMenuState(boolean menuState) {
		this.inMenu = menuState;

		if (this.inMenu) {
			if (getCurrentPanel() != null) {
				this.panel = new MiscMenu(this.panel,this.panel.getMenuType(),-1);
			} else {
				openPanel(this.mode,-1);
			}
			if (this.pendingId == -1) {
			}
			this.panel.addCodeItem(menuLabels[1][0],-100,-100);
			this.panel.addTextItem(menuLabels[0][1],"");
			// When sound is off the entry added is the SOUND_OFF label, and when it is on the
			// SOUND_ON label.
			if (this.soundValue.equals("0"))
				this.panel.addTextItem(menuLabels[0][5],"");
			else
				this.panel.addTextItem(menuLabels[0][2],"");
			this.panel.addTextItem(menuLabels[0][3],aboutText);
			if (this.pendingId == -1) {
				this.panel.addTextItem(menuLabels[0][4],"");
			} else {
				this.panel.addCodeItem(menuLabels[1][4],7400,0);
			}
		} else {
			if (this.panel.getParent() != null)
				popPanel();
			else {
				if ((getMode() == 750) || (getMode() == 753))
					this.activeGame.clock.resume();
				closePanel();
			}
		}
	}

	public void loadBackground(byte[] data, int offset, int length) throws Exception {
		this.backgroundImage = Image.createImage(data, offset, length);
	}

	public Image getBackground() {
		return this.backgroundImage;
	}

	/**
	 * Each release step has its own try so a failure in one, for example on a null player, does
	 * not skip the others; the reference is then dropped and a collection requested.
	 */
	private void releasePlayer() {
		try {
			this.musicPlayer.deallocate();
		} catch (Exception ex) {
		}
		try {
			this.musicPlayer.stop();
		} catch (Exception ex) {
		}
		try {
			this.musicPlayer.close();
		} catch (Exception ex) {
		}
		this.musicPlayer = null;
		System.gc();
	}

	public ChoicePanel getPanelUi() {
		return this.panelUi;
	}

	public BaseGame createClothGame(byte[] sequence, int difficulty) {
		this.clothGame = new BaseGame(sequence, difficulty);
		return this.clothGame;
	}

	public BaseGame createClothGameSimple(byte[] sequence, int difficulty) {
		this.clothGame = new CardCompareGame(sequence, difficulty);
		return this.clothGame;
	}

	/**
	 * Tears down every screen, game and panel before making a new playback controller, then
	 * records the id that drawStatus shows and setMenuState tests.
	 */
	public void openScreenPanel(int id) {

		resetScreens();

		this.subScreen = new PlaybackController();
		this.pendingId = id;
	}

	/**
	 * Empties the whole panel chain first, so the new panel is always a root with no parent.
	 */
	public MiscMenu openPanel(int mode, int param) {
		clearPanels();

		this.panel = new MiscMenu(null, mode, param);

		return getCurrentPanel();
	}

	/**
	 * The child keeps the parent's menu type and uses parameter 0; popPanel returns to the parent.
	 */
	public MiscMenu pushPanel() {
		this.panel = new MiscMenu(this.panel, this.panel.getMenuType(), 0);

		return this.panel;
	}

	/**
	 * Clears the busy flag, closes the current panel and makes its parent current; when there was
	 * no parent, the current GameMap's startMap runs. With no panel at all, the call to getParent
	 * throws before anything changes.
	 */
	public MiscMenu popPanel() {
		setBusy(false);
		MiscMenu parentPanel = this.panel.getParent();
		closePanel();
		if (parentPanel == null)
			this.screen.startMap();
		this.panel = parentPanel;
		return getCurrentPanel();
	}

	public MiscMenu getCurrentPanel() {
		return this.panel;
	}

	/**
	 * Builds a child menu with one text item per help title and body pair, 11 in all, and makes it
	 * the current panel so popPanel returns to the menu underneath.
	 */
	public void openHelpPanel() {
		this.helpPanel = null;
		this.helpPanel = new MiscMenu(this.panel,this.panel.getMenuType(),0);
		for (int i = 0; i < helpText[0].length; i++)
			this.helpPanel.addTextItem(helpText[0][i],helpText[1][i]);
		this.panel = this.helpPanel;
	}

	public void clearClothGame() {
		this.clothGame = null;
	}

	/**
	 * Closes panels from the top up to the root; when panel is already null the exception from
	 * getParent ends the loop and is swallowed.
	 */
	private void clearPanels() {
		try {
			MiscMenu parentPanel;
			do {
				parentPanel = this.panel.getParent();
				closePanel();
				this.panel = parentPanel;
			} while (parentPanel != null);
		} catch (Exception ex) {
		}
	}

	public void closePanel() {
		if (this.panel != null)
			this.panel.release();
		this.panel = null;
	}

	/**
	 * Releases the current screen before building the new one; mode 3 also replaces and releases
	 * the previous main screen, and the new screen is registered under its mode for getScreen.
	 */
	public void openScreen(int mode, int state, byte[] labels) {
		if (this.screen != null) {
			this.screen.release();
			this.screen = null;
		}

		this.screen = new GameMap(mode, state, labels);
		if (mode == 3) {
			if (this.mainScreen != null) {
				this.mainScreen.release();
				this.mainScreen = null;
			}
			this.mainScreen = this.screen;
		}
		this.screens.put(new Integer(mode), this.screen);
	}

	/**
	 * Makes the looked-up screen current as a side effect; an id with no entry sets the current
	 * screen to null and returns null.
	 */
	public GameMap getScreen(int id) {
		try {
			this.screen = (GameMap) this.screens.get(new Integer(id));
			return this.screen;
		} catch (Exception ex) {
		}
		return null;
	}

	public GameMap getCurrentScreen() {
		return this.screen;
	}

	public GameMap getMainScreen() {
		return this.mainScreen;
	}

	public TextInputScreen openListPanel(int param) {
		this.listPanel = new TextInputScreen(param);
		return this.listPanel;
	}

	public void clearListPanel() {
		this.listPanel = null;
	}

	public void releaseActiveGame() {
		if (this.activeGame != null)
			this.activeGame.release();
		this.activeGame = null;
	}

	/**
	 * Resets the current screen, removes the entry keyed by its chapter and clears the reference;
	 * with no current screen the exception is swallowed and nothing changes.
	 */
	public void removeCurrentScreen() {
		try {
			this.screen.reset();
			this.screens.remove(new Integer(this.screen.chapter));
			this.screen = null;
		} catch (Exception ex) {
		}
	}

	public int getSavedMapId() {
		return this.savedMapId;
	}

	public int getSavedLocationId() {
		return this.savedLocationId;
	}

	/**
	 * The map id and building id are copied from the main screen before it is released, so getSavedMapId and
	 * getSavedLocationId still report them afterwards.
	 */
	private void resetScreens() {

		if (this.subScreen != null) {
			this.subScreen.release();
			this.subScreen = null;
		}

		releaseActiveGame();

		clearListPanel();

		// These ids must be read before the main screen is released below.
		if (this.mainScreen != null) {
			this.savedMapId = this.mainScreen.chapter;
			this.savedLocationId = this.mainScreen.getCurrentBuildingId();
		}

		if (this.screen != null) {
			this.screen.release();
			this.screen = null;
		}

		if (this.mainScreen != null) {
			this.mainScreen.release();
			this.mainScreen = null;
		}

		// Each remaining registered screen is reset and removed under its chapter value as it is
		// enumerated; a failure on one entry is swallowed and the loop moves on.
		if (this.screens != null) {
			Enumeration screenEnumeration = this.screens.elements();
			while (screenEnumeration.hasMoreElements()) {
				try {
					GameMap screenState = (GameMap) screenEnumeration
							.nextElement();
					screenState.reset();
					this.screens.remove(new Integer(screenState.chapter));
				} catch (Exception ex) {
				}
			}
		}
		clearPanels();
		System.gc();
	}

	private void releaseScreenImages() {
		releaseBackground();
		this.titleImage = null;
		this.iconImage = null;

	}

	private void releaseLoadingImages() {
		if (this.loadingImages != null) {
			for (int i = 0; i < this.loadingImages.length; i++)
				this.loadingImages[i] = null;
			this.loadingImages = null;
		}
		this.loadingImage = null;
	}

	/**
	 * Dropping the reference is all it does; the null test only skips an assignment.
	 */
	public void releaseSplash() {
		if (this.splashImage != null)
			this.splashImage = null;
	}

	public void releaseBackground() {
		this.backgroundImage = null;
	}

	/**
	 * Loads each image only if it is not already there, so repeated calls are cheap; a failed load
	 * leaves that image null without stopping the rest.
	 */
	public void loadTitleImages() {
		try {
			if (this.titleImage == null)
				this.titleImage = Image.createImage("/title_text.png");
			if (this.iconImage == null)
				this.iconImage = Image.createImage("/misc_icons.png");
			if (this.digitImage == null)
				this.digitImage = Image.createImage("/minigameText2.png");
		} catch (Exception exception) {
		}
	}

	public void clearLoadingImage() {
		this.loadingImage = null;
	}

	public static VGirlCanvas getInstance() {
		return instance;
	}

	public Image getIconImage() {
		return this.iconImage;
	}

	public int getSubState() {
		return this.subState;
	}

	/**
	 * Writes into the ring at loadingWriteIndex and wraps after the third slot; loadingCount goes
	 * back to 0 so isLoadingReady is false until nextLoadingImage shows a frame again.
	 */
	public void addLoadingImage(byte[] data, int offset,
			int length) throws Exception {
		this.loadingImages[this.loadingWriteIndex] = Image.createImage(
				data, offset, length);
		this.loadingWriteIndex += 1;
		if (this.loadingWriteIndex >= this.loadingImages.length)
			this.loadingWriteIndex = 0;
		this.loadingCount = 0;
	}

	public void loadSplash(byte[] data, int offset, int length)
			throws Exception {
		this.splashImage = Image.createImage(data, offset,
				length);
	}

	/**
	 * A missing resource leaves its slot null; drawLoading then falls back to drawing the loading
	 * label when it fails on that slot.
	 */
	private void loadLoadingImages() {
		this.loadingImages = new Image[3];
		for (int i = 0; i < this.loadingImages.length; i++)
			try {
				this.loadingImages[i] = Image.createImage("/loading" + (i + 1)
						+ ".jpg");
			} catch (Exception ex) {
			}
	}

	/**
	 * Moves to the next slot in the ring, 0 to 1 to 2 and back to 0, and counts the frame as
	 * shown.
	 */
	private void nextLoadingImage() {
		this.loadingCount += 1;

		this.loadingIndex += 1;
		if (this.loadingIndex >= this.loadingImages.length)
			this.loadingIndex = 0;
		System.out.println("loadImgIndex " + this.loadingIndex);
		this.loadingImage = this.loadingImages[this.loadingIndex];
	}

	public boolean isLoadingReady() {
		return this.loadingCount >= 1;
	}

	public void setErrorCode(int code) {
		setErrorState(code);
	}

	/**
	 * Codes 1 and 2 open a retry panel with parameter 7, showing the server message plus the
	 * engine's last error for 2 or the numeric code for 1; code 3 repeats the last portal request
	 * and code 4 retries the engine. Other codes are only stored.
	 */
	public void setErrorState(int code) {
		this.errorCode = code;
		this.errorState = code;

		if ((this.errorState == 1) || (this.errorState == 2)) {
			openPanel(getMode(), 7);
			if (this.errorState == 2) {
				panel.addHelpText(retryRtspMessage + " " + GameEngine.lastError);
			} else if (this.errorState == 1) {
				panel.addHelpText(retryHttpMessage + "Error: " + this.errorCode);
			}
		} else if (this.errorState == 3) {
			PortalClient.getInstance().retryRequest();
		} else if (this.errorState == 4) {
			GameEngine.retry();
		}
	}

	public int getErrorState() {
		return this.errorState;
	}

	/**
	 * Closes dialogs and stops the engine, ignoring any failure, then switches to mode 800 with a
	 * panel (parameter 6) holding the message, which keyPressed and paint route to in that mode.
	 */
	public void showMessage(String message) {
		VGirlMIDlet.closeDialogs();
		try {
			GameEngine.getInstance().shutdown();
		} catch (Exception ex) {
		}

		setMode(800);
		openPanel(800, 6);
		this.panel.addHelpText(message);
	}

	public void setMode(int newMode) {
		changeMode(newMode);
	}

	/**
	 * Switches to mode 753, builds the sequence game for the type and sets its phase to 103;
	 * unlike startActionGame, any earlier active game is not released first.
	 */
	public void startSequenceGame(byte gameType, int level) {
		setMode(753);

		if (gameType == 23)
			this.activeGame = new SequenceGame23(game.VGirlCanvas.getInstance(), gameType, level);
		else if (gameType == 22)
			this.activeGame = new SequenceGame22(game.VGirlCanvas.getInstance(), (byte) 22, level);
		else if (gameType == 20)
			this.activeGame = new SequenceGame20(game.VGirlCanvas.getInstance(), (byte) 20, level);
		else if (gameType == 24)
			this.activeGame = new SequenceGame24(game.VGirlCanvas.getInstance(), (byte) 24, level);
		else if (gameType == 25)
			this.activeGame = new SequenceGame25(game.VGirlCanvas.getInstance(), (byte) 25, level);
		else if (gameType == 26)
			this.activeGame = new SequenceGame26(game.VGirlCanvas.getInstance(), (byte) 26, level);
		else if (gameType == 21)
			this.activeGame = new SequenceGame21(game.VGirlCanvas.getInstance(), (byte) 21, level);
		else {
			this.activeGame.setPhase((byte) 103);
			return;
		}

		this.activeGame.setPhase((byte) 103);
	}

	/**
	 * Switches to mode 750, releases any previous game, builds the action game that matches
	 * gameType and sets its phase to 100.
	 */
	public void startActionGame(byte gameType) {
		setMode(750);
		if (this.activeGame != null) {
			this.activeGame.release();
			this.activeGame = null;
		}
		if (gameType == 1)
			this.activeGame = new ActionGame1(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 3)
			this.activeGame = new ActionStage(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 16)
			this.activeGame = new EscapeFromDisco2(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 5)
			this.activeGame = new LandingGameScreen(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 7)
			this.activeGame = new ActionGame7(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 10)
			this.activeGame = new SwimGameScreen(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 2)
			this.activeGame = new ActionGame2(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 6)
			this.activeGame = new ActionGame6(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 9)
			this.activeGame = new FireEngineScene(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 11)
			this.activeGame = new Camera(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 8)
			this.activeGame = new CaptureElle(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 4)
			this.activeGame = new FlyPlaneGame(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 12)
			this.activeGame = new ActionGame12(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 13)
			this.activeGame = new Level(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 14)
			this.activeGame = new SwimGame(game.VGirlCanvas.getInstance(), gameType);
		else if (gameType == 15)
			this.activeGame = new RexJogScene(game.VGirlCanvas.getInstance(), gameType);
		else {
			this.activeGame.setPhase((byte) 100);
			return;
		}

		this.activeGame.setPhase((byte) 100);
	}

	/**
	 * Every switch releases the choice panel, clears the loading frame and sets subState to 0;
	 * leaving mode 501 with a game running finishes that game. Mode-specific setup follows and
	 * most branches return at once.
	 */
	public void changeMode(int newMode) {
		if (this.panelUi != null) {
			this.panelUi.release();
			this.panelUi = null;
		}
		clearLoadingImage();
		if ((this.mode == 501) && (newMode != 501) && (this.activeGame != null)) {
			this.activeGame.finish();
			this.activeGame = null;
		}
		this.mode = newMode;
		this.subState = 0;

		PortalClient.logMessage("CsMode: " + this.mode);

		if ((this.mode == 0) || (this.mode == 508)) {
			if (this.mode == 0) {
				try {
					this.splashImage = Image.createImage("/splash1_motorola.jpg");
				} catch (Exception ex) {
				}
			}

			// leaves the splash screen after five seconds
			new Thread() {
				public void run() {
					try {
						Thread.sleep(5000L);
					} catch (Exception ex) {
					}
					if (VGirlCanvas.this.mode == 0) {
						PortalClient.getInstance().sendLaunchInfo();
						return;
					}
					if (VGirlCanvas.this.mode == 508) {
						VGirlCanvas.this.setMode(600);
					}
				}
			}
			.start();
			return;
		}

		if (this.mode == 100) {
			releasePlayer();
			// Number of panel rows that fit at the current font height less 4, halved; with a
			// 14-pixel font that is 272 / 10 = 27, then 13.
			this.id = panelSize[1] / (font.getHeight() - 4);
			this.id /= 2;
			return;
		}

		if (this.mode == 17100) {
			PortalClient.getInstance().sendLaunchInfo();
			return;
		}

		if (this.mode == 770) {
			this.panelUi = new ChoicePanel();
			return;
		}

		// The current screen gets the background image and a new building, then the track name
		// from the playback controller; any failure is printed and the mode still changes.
		if (this.mode == 503) {
			try {

				this.screen.setMapImage(this.backgroundImage);
				this.screen.selectNextBuilding();
				this.screen.setMode(0);
				this.screen.setTextSpeed(this.subScreen.getTrackName(), 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

		if (this.mode == 727) {
			clearPanels();
			this.screen.setMode(0);
			this.screen.selectNextBuilding();
			return;
		}

		// Both modes start playback on the controller made by openScreenPanel.
		if ((this.mode == 717) || (this.mode == 501)) {
			this.subScreen.startPlayback();
			return;
		}
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * Routes the key by priority: a retry panel for error states 1 and 2, the menu (ignored while
	 * the portal thread is busy), then the handler for the current mode. On the splash screen, key
	 * code -7 destroys the MIDlet and any other key sends launch info.
	 */
	public void keyPressed(int keyCode) {
		try {
			int gameAction = getGameAction(keyCode);
		} catch (Exception ex) {
		}

		if ((getErrorState() == 1) || (getErrorState() == 2)) {
			this.panel.onKey(keyCode);
			return;
		}

		if (this.inMenu) {
			if (PortalClient.getInstance().isThreadRunning()) {
				return;
			}
			this.panel.onKey(keyCode);
			return;
		}

		if (this.mode == 0) {
			if (keyCode == -7) {
				midlet.notifyDestroyed();
			} else {
				PortalClient.getInstance().sendLaunchInfo();
			}
			return;
		}

		if (this.mode == 508) {
			setMode(600);
			return;
		}

		if ((this.mode == 750) || (this.mode == 753)) {
			this.activeGame.handleKey(keyCode);
			return;
		}

		if ((this.mode == 717) || (this.mode == 501) || (this.mode == 502)) {
			PlaybackController.handleKey(keyCode);
			return;
		}

		if (this.mode == 770) {
			this.panelUi.handleKey(keyCode);
			return;
		}

		if ((this.mode == 727) || (this.mode == 503)) {
			this.screen.handleKey(keyCode);
			return;
		}

		if (this.mode == 400) {
			this.listPanel.onKey(keyCode);
			return;
		}

		if ((this.mode == 747) || (this.mode == 757) || (this.mode == 737) || (this.mode == 751) || (this.mode == 780)) {
			this.panel.onKey(keyCode);
			return;
		}

		if (this.mode == 800) {
			this.panel.onKey(keyCode);
			return;
		}

		if (this.mode == 760)
			this.clothGame.onKey(keyCode);
		
	}

	public void keyReleased(int keyCode) {
		long now = System.currentTimeMillis();
		try {
			int gameAction = getGameAction(keyCode);
		} catch (Exception ex) {
		}
	}

	/**
	 * Unless the MIDlet is marked paused, losing the screen shuts the game down.
	 */
	public void hideNotify() {
		if (!VGirlMIDlet.getPaused()) {
			PortalClient.logMessage("80hideNotify");
			this.midlet.shutdownGame();
		}
	}

	/**
	 * Restarts the worker thread and refreshes the dialog unless the MIDlet is paused; the paused
	 * flag is cleared either way, so the next hide or show acts normally.
	 */
	public void showNotify() {
		PortalClient.logMessage("95 showNotify");

		if (!VGirlMIDlet.getPaused()) {
			if (this.pendingId >= 0)
				PortalClient.logCode(90);
			startThread();
			VGirlMIDlet.refreshDialog();
		}
		VGirlMIDlet.setPaused(false);
	}

	/**
	 * Each pass updates frameTime, runs tick, then draws; when the engine's player is past
	 * UNREALIZED it paints straight into the off-screen buffer and flushes only the areas above
	 * and below the engine's control strip, otherwise it asks the system to repaint. Errors are
	 * logged and the loop continues.
	 */
	public void run() {
		Thread currentThread = Thread.currentThread();
		while (currentThread == this.thread) {
			Graphics g = getGraphics();
			frameTime = System.currentTimeMillis();
			try {
				tick();
			} catch (Exception ex) {
				ex.printStackTrace();
				PortalClient.getInstance();
				PortalClient.logMessage("tick:" + ex.toString());
			}
			try {
				if (isGameReady()) {

					paint(g);

					flushGraphics(0, 0, 240, GameEngine.controlPos[1] - 5);

					// With a visible engine panel the lower flush starts above the selection panel
					// so the panel area is shown; otherwise it starts 5 pixels below the control
					// strip.
					if ((GameEngine.getInstance().hasPanel()) && (!GameEngine.getInstance().getPanel().isHidden()))
						flushGraphics(0, SelectionMenu.panelPos[1] + SelectionMenu.highlightSize[1] - SelectionMenu.panelSize[1] - 4, 240,
								320 - (SelectionMenu.panelPos[1] + SelectionMenu.highlightSize[1] - SelectionMenu.panelSize[1]) + 4);
					else {
						flushGraphics(0, GameEngine.controlPos[1] + GameEngine.controlSize[1] + 5,
								240, 320 - (GameEngine.controlPos[1] + GameEngine.controlSize[1]));
					}
					updateStream();
				} else {
					repaint();
				}

				try {
					Thread.sleep(100L);
				} catch (Exception ex) {
				}

				if (!this.repainted)
					clearLoadingImage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A new thread replaces the field, so any older loop stops on its next check; the active
	 * game's clock is resumed if there is one.
	 */
	public synchronized void startThread() {
		this.thread = new Thread(this);
		this.thread.start();
		try {
			this.activeGame.clock.resume();
		} catch (Exception ex) {
		}
	}

	/**
	 * Clearing the field ends the loop after its current pass; pausing the game's clock and the
	 * game is skipped silently when there is no active game.
	 */
	public synchronized void stopThread() {
		this.thread = null;
		try {
			this.activeGame.clock.pause();
			this.activeGame.pause();
		} catch (Exception ex) {
		}
	}

	public boolean isStopped() {

		if (this.thread == null)
			return true;

		return false;
	}

	/**
	 * Samples held keys, drains one queued mode while in mode 600, advances the status-area
	 * counters, steps the active game or cloth game unless the menu is open, and pings the
	 * backlight every 15 s.
	 */
	private void tick() {
		keyBits = 0;
		int keyStates = getKeyStates();
		// each held direction adds its own decimal digit: left 10, right 100, up 1000, down 10000, fire 1
		if ((keyStates & 0x4) != 0)
			keyBits = (short) (keyBits + 10);
		if ((keyStates & 0x20) != 0)
			keyBits = (short) (keyBits + 100);
		if ((keyStates & 0x2) != 0)
			keyBits = (short) (keyBits + 1000);
		if ((keyStates & 0x40) != 0)
			keyBits = (short) (keyBits + 10000);
		if ((keyStates & 0x100) != 0)
			keyBits = (short) (keyBits + 1);

		// Only positive ids switch the mode; an empty queue gives -1 and so does nothing.
		if (this.mode == 600) {
			int nextMode = getInstance().pollQueue();
			if (nextMode > 0) {
				setMode(nextMode);
			}
		}
		// tickCount climbs from 0 to 5, waits at 5 until 8000 ms pass since lastTickMs (or 2000 ms
		// in phase 2), climbs from 6 to 10, then the phase advances and the count restarts. Past
		// phase 3 the phase goes to 2 when no whole minute is left of the MIDlet's elapsed-time
		// budget, otherwise to 0.
		if (this.lastTickMs == 0) {
			this.lastTickMs = frameTime;
		} else if ((this.tickCount < 5) || ((this.tickCount > 5) && (this.tickCount < 10))) {
			this.tickCount += 1;
		} else if (this.tickCount == 10) {
			if (this.tickPhase == 2) {
				this.tickPhase = 3;
				this.tickCount = 5;
			} else {
				this.lastTickMs = frameTime;
				this.tickPhase += 1;
				if (this.tickPhase > 3) {
					long remaining = VGirlMIDlet.getElapsedTime() - (frameTime - VGirlMIDlet.getStartDate().getTime());
					int remainingMinutes = (int) (remaining / 1000L / 60L);

					if (remainingMinutes <= 0) {
						this.tickPhase = 2;
					} else {
						this.tickPhase = 0;
					}
				}
				this.tickCount = 0;
			}
		} else {
			if ((frameTime - this.lastTickMs >= 2000L) && (this.tickPhase == 2)) {
				this.tickCount = 10;
			} else if (frameTime - this.lastTickMs >= 8000L) {
				this.tickCount += 1;
			}
		}

		// Keeps dotIndex in 0..7, one step per tick, matching the eight dot cells drawn by
		// drawLoading.
		this.dotIndex = (++this.dotIndex % 8);

		if (!this.inMenu) {
			if ((this.mode == 750) || (this.mode == 753)) {
				if (this.activeGame != null)
					this.activeGame.tick();
			} else if ((this.mode == 760) && (this.clothGame != null))
				this.clothGame.update();
		}

		if (System.currentTimeMillis() - this.lastSoundTick >= 15000L) {
			this.lastSoundTick = System.currentTimeMillis();

			VGirlMIDlet.setBacklight();
		}

		this.repainted = false;
	}

	public void resetStream() {
		this.lastBytes = 0L;
		this.lastCheck = frameTime;
	}

	/**
	 * Does nothing while the engine shows a panel. Otherwise it marks playback as started, finds
	 * the mark interval that the media time divided by 1000 falls in, and restarts the engine when
	 * the media time has not moved 100000 units within 20000 ms.
	 */
	private void updateStream() {
		try {
			long playTime = GameEngine.getInstance().getMediaTime();
			if (GameEngine.getInstance().hasPanel()) {
				return;
			}
			if (playTime > 0L) {
				setStreamFlag(true);
			}

			// Scans from the last mark down. With mark times 0, 30 and 60 and a scaled time of 45,
			// the last mark fails (45 is not above 60), mark 1 fits 30 <= 45 <= 60, so streamIndex
			// becomes 1; a time below mark 0 gives -1.
			for (int mark = GameEngine.getInstance().getMarkCount() - 1; mark >= 0; mark--) {
				if (mark == 0) {
					if (playTime / 1000L < GameEngine.getInstance().getMarkTime(mark))
						this.streamIndex = -1;
					else {
						this.streamIndex = 0;
					}
					break;
				}

				if (mark != GameEngine.getInstance().getMarkCount() - 1) {
					if ((GameEngine.getInstance().getMarkTime(mark) > playTime / 1000L)
							|| (playTime / 1000L > GameEngine.getInstance().getMarkTime(mark + 1)))
						continue;
					this.streamIndex = mark;
					break;
				}

				if (playTime / 1000L <= GameEngine.getInstance().getMarkTime(mark))
					continue;
				this.streamIndex = mark;
				break;
			}

			// Progress of at least 100000 since the last record resets the stall clock; smaller
			// movements do not.
			if (playTime - this.lastBytes >= 100000L) {
				this.lastBytes = playTime;
				this.lastCheck = frameTime;
			} else if ((playTime > 0L) && (frameTime - this.lastCheck > 20000L)) {
				// playback has stalled for more than 20 seconds
				GameEngine.getInstance().stop();
				GameEngine.getInstance().close();
				PortalClient.getInstance();
				PortalClient.logMessage("9693 streamTO-" + (frameTime - this.lastCheck));
				this.lastCheck = frameTime;
				GameEngine.retry();
			}
		} catch (Exception ex) {
		}
	}

	public void setInputLocked(boolean flag) {
		this.inputLocked = flag;
	}

	public boolean isInputLocked() {
		return this.inputLocked;
	}

	public void setBusy(boolean flag) {
		this.busy = flag;
	}

	public boolean isBusy() {
		return this.busy;
	}

	public boolean isStreamFlag() {
		return this.streamFlag;
	}

	public void setStreamFlag(boolean streamFlag) {
		this.streamFlag = streamFlag;
	}

	public int getStreamIndex() {
		return this.streamIndex;
	}

	/**
	 * Returns 6/5 of the current font height, raised to minHeight + 4 when it does not exceed
	 * minHeight: a 14-pixel font gives 16, and with minHeight 20 the result is 24.
	 */
	public static int lineHeight(int minHeight) {
		int height = font.getHeight() * 6 / 5;
		try {
			if (height <= minHeight) {
				height = minHeight + 4;
			}

		} catch (Exception ex) {
		}

		return height;
	}

	public static Font setLargeFont(Graphics g) {
		// Face 0, style 0 and size 16 are the system face, plain style and large size; the font is
		// also stored in the shared static.
		font = Font.getFont(0, 0, 16);
		g.setFont(font);

		return font;
	}

	public static Font setSmallFont(Graphics g) {

		// Size 8 is the small size; the chosen font becomes the shared static that lineHeight and
		// drawList measure with.
		font = Font.getFont(0, 0, 8);
		g.setFont(font);

		return font;
	}

	public static Font getFont() {
		return font;
	}

	/**
	 * Draws the status strip first (its errors are ignored), then one layer chosen by priority:
	 * the menu, the retry panel, the loading screen while the portal is active or paused, the
	 * splash, then the object for the current mode. Any drawing error is swallowed so the loop
	 * keeps running.
	 */
	public void paint(Graphics g) {
		try {
			if (font == null) {
				setSmallFont(g);
			}
			try {
				drawStatus(g);
			} catch (Exception ex) {
			}
			g.setClip(0, 0, 240, 320);
			if (this.inMenu) {
				this.panel.paint(g);
			} else if ((getErrorState() == 1) || (getErrorState() == 2)){
				this.panel.paint(g);
			}else if ((PortalClient.isActive()) || (this.pausedSince != -1L)) {
				drawLoading(g);
			} else if ((this.mode == 0) || (this.mode == 508)) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				// Anchor 20 is TOP|LEFT, so the splash is centred by subtracting half its size
				// from the 240x320 screen.
				g.drawImage(this.splashImage,
						(240 - this.splashImage.getWidth()) / 2,
						(320 - this.splashImage.getHeight()) / 2, 20);
			} else if ((this.mode == 302) || (this.mode == 301) || (this.mode == 99999) || (this.mode == 77723) || 
				(this.mode == 17001) || (this.mode == 17003) || (this.mode == 17002) || (this.mode == 17004) || 
 	        		(this.mode == 17005) || (this.mode == 17006) || (this.mode == 17007) || (this.mode == 17008) || 
					(this.mode == 102001) || (this.mode == 102002) || (this.mode == 102003)) {
				this.panel.paint(g);
			} else if ((this.mode == 750) || (this.mode == 753)) {
				this.activeGame.paint(g);
			} else if ((this.mode == 727) || (this.mode == 503)) {
				this.screen.paint(g);
			} else if ((this.mode == 737) || (this.mode == 757) || (this.mode == 747) || (this.mode == 751) || (this.mode == 780)) {
				this.panel.paint(g);
			} else if (this.mode == 300) {
				this.panel.paint(g);
			} else if (this.mode == 400) {
				this.listPanel.paint(g);
			} else if (this.mode == 600) {
				drawLoading(g);
			} else if ((this.mode == 501) || (this.mode == 717) || (this.mode == 502)) {
				PlaybackController.paint(g);
			} else if (this.mode == 770) {
				this.panelUi.render(g);
			} else if (this.mode == 800) {
				this.panel.paint(g);
			} else if (this.mode == 760) {
				this.clothGame.paint(g);
			}
		} catch (Exception ex) {
		}
		// Overlays the current mode, free and total heap in thousands of bytes, and the first 14
		// portal log lines at 13-pixel spacing; anchor 36 is BOTTOM|LEFT, putting the memory line
		// on the bottom edge.
		if (debugOverlay) {
			g.setClip(0, 0, 240, 320);
			setSmallFont(g);
			String memoryInfo = "Mode " + this.mode
					+ " "
					+ (int) (Runtime.getRuntime().freeMemory() / 1000L) + "/"
					+ (int) (Runtime.getRuntime().totalMemory() / 1000L);
			g.setColor(16776960);

			g.setColor(16711680);
			for (int i = 0; i < 14; i++) {
				g.drawString(PortalClient.getLogLine(i), 1, 13 * i + 13, 20);
			}
			g.drawString(memoryInfo, 1, 319, 36);
		}
	}

	/**
	 * Top-left corner of the status badge, {65, 1}, just right of the icon box; drawTimer draws
	 * from the same corner.
	 */
	private final int[] anchor = { boxSize[0] + 2, 1 };
	private final int[] arrowOffset = { 7, 7 };

	/**
	 * Clears the screen to the sub-state background, draws the icon box, and uses blinkCounter to
	 * alternate every 20 paints between the pendingId badge and, while the timer runs, the
	 * countdown.
	 */
	private void drawStatus(Graphics g) {
		int[] anchor = { 0, 0 };
		int[] anchor2 = { 0, 13 };
		int[] anchor3 = { 9, 13 };
		int[] anchor4 = { 44, 0 };
		int[] anchor5 = { 64, 13 };
		int[] anchor6 = { 44, 13 };
		int[] anchor7 = { 0, 26 };
		int[] anchor8 = { 108, 13 };

		g.setColor(bgColors[getInstance().getSubState()]);
		g.fillRect(0, 0, 240, 320);

		int extraWidth = Math.abs(5 - this.tickCount);

		g.setClip(origin[0], origin[1], boxSize[0], boxSize[1]);
		g.drawImage(this.iconImage, origin[0] - iconSize[0], origin[1] - iconSize[1], 20);

		int[] addition = { -1, -1 };

		int[] additionSize = { -1, -1 };
		// tickCount is zeroed here on every paint, so the tickCount/5 terms below are zero and
		// each badge piece is drawn at full height.
		this.tickCount = 0;
		this.blinkCounter -= 1;
		if (this.blinkCounter < 0)
			this.blinkCounter = 40;
		if (this.timerRunning && 
				(this.blinkCounter - 20 < 0))
		{
			this.tickPhase = 2;
		}
		else
			this.tickPhase = 0;
		if ((this.pendingId >= 0) && (this.tickPhase == 0)) {
			if (this.pendingId == 0) {
				g.setClip(this.anchor[0], this.anchor[1],
						anchor6[0], anchor6[1] - anchor6[1] * this.tickCount / 5);
				g.drawImage(this.titleImage, this.anchor[0] - anchor[0], this.anchor[1] - anchor[1] - anchor6[1] * this.tickCount / 5, 20);

				g.setClip(this.anchor[0] + anchor6[0] + 2, this.anchor[1],
						anchor5[0], anchor5[1] - anchor3[1] * this.tickCount / 5);
				g.drawImage(this.titleImage, this.anchor[0] + anchor6[0] + 2 - anchor4[0], this.anchor[1] - anchor4[1] - anchor3[1] * this.tickCount / 5, 20);
			} else {
				if (this.pendingId == 6) {
					g.setClip(this.anchor[0], this.anchor[1],
							anchor8[0], anchor8[1] - anchor8[1] * this.tickCount / 5);
					g.drawImage(this.titleImage, this.anchor[0] - anchor7[0], this.anchor[1] - anchor7[1] - anchor8[1] * this.tickCount / 5, 20);
				} else {
					g.setClip(this.anchor[0], this.anchor[1],
							anchor5[0], anchor5[1] - anchor3[1] * this.tickCount / 5);
					g.drawImage(this.titleImage, this.anchor[0] - anchor4[0], this.anchor[1] - anchor4[1] - anchor3[1] * this.tickCount / 5, 20);
					// Draws each decimal digit of pendingId from a strip of 9-pixel glyphs in the
					// title image; for pendingId 12 the digits 1 and 2 sit 9 pixels apart, each
					// source shifted left by its digit times 9.
					for (int j = 0; j < ("" + this.pendingId).length(); j++) {
						g.setClip(this.anchor[0] + anchor5[0] + j * anchor3[0] + 2, this.anchor[1],
								anchor3[0], anchor3[1] - anchor3[1] * this.tickCount / 5);
						try {
							g.drawImage(this.titleImage,
									this.anchor[0] + anchor5[0] + j * anchor3[0] + 2 - anchor2[0] - Integer.parseInt(("" + this.pendingId).substring(j, j + 1)) * anchor3[0],
									this.anchor[1] - anchor3[1] * this.tickCount / 5 - anchor2[1],
									20);
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
		} else if (this.tickPhase == 2)
		{
			drawTimer(g);
		}
		
		if ((addition[0] != -1) && (addition[1] != -1)) {
			g.setClip(236 - additionSize[0], this.anchor[1], additionSize[0], additionSize[1]);
			g.drawImage(this.titleImage, 236 - additionSize[0] - addition[0], this.anchor[1] - addition[1], 20);

			g.setClip(234 - additionSize[0] - this.arrowOffset[0], this.anchor[1] + (additionSize[1] - this.arrowOffset[1]) / 2, this.arrowOffset[0], this.arrowOffset[1]);
			g.drawImage(this.iconImage, 234 - additionSize[0] - this.arrowOffset[0] - shadowOffset[0], this.anchor[1] + (additionSize[1] - this.arrowOffset[1]) / 2 - shadowOffset[1], 20);
		}

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Fills a box 3 pixels outside the panel rectangle with a black outline, then a rounded inner
	 * area 16 pixels narrower, leaving a strip on the right for drawScrollbar.
	 */
	public static void drawPanelBox(Graphics g) {
		g.setColor(scrollTrack[getInstance().getSubState()]);
		g.fillRect(panelOrigin[0] - 3, panelOrigin[1] - 3, panelSize[0] + 5, panelSize[1] + 5);
		g.setColor(0);
		g.drawRect(panelOrigin[0] - 3, panelOrigin[1] - 3, panelSize[0] + 5, panelSize[1] + 5);

		g.setColor(panelColors[getInstance().getSubState()]);
		g.fillRoundRect(panelOrigin[0], panelOrigin[1], panelSize[0] - 16, panelSize[1], 3, 3);
	}

	/**
	 * Each element of groups is either a Vector of strings or a ButtonAction. A failed cast to Vector
	 * treats the element as one row holding its text. The list is shifted up so the selected group
	 * sits at the top, less activeIndex rows.
	 */
	public void drawList(Graphics g, Vector groups, int x, int y, int scrollY, int width, int height, int selectedGroup, int activeIndex, Image icons, int[][] iconOffsets, int[] iconClip, boolean highlight, int visibleCount) {
		setSmallFont(g);

		int itemHeight = font.getHeight() * 6 / 5;

		try {
			itemHeight = lineHeight(iconClip[1]);
		} catch (Exception ex) {
		}

		// Rows above the selected group. With group sizes 2, 1 and 3, selectedGroup 2 and
		// activeIndex 1, three rows precede it and one is kept, so the list moves up two rows and
		// the selected group lands on the second visible row. If any group before it is not a
		// Vector, each group counts as one row.
		int totalRowsBefore = 0;
		try {
			for (int i = 0; i < selectedGroup; i++)
				totalRowsBefore += ((Vector) groups.elementAt(i)).size();
		} catch (Exception ex) {
			totalRowsBefore = 0;
			for (int i = 0; i < selectedGroup; i++)
				totalRowsBefore++;
		}
		if (activeIndex >= 0)
			totalRowsBefore -= activeIndex;

		int rowOffset = -totalRowsBefore * itemHeight;
		int rowCounter = 0;

		for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
			Vector items;
			try {
				items = (Vector) groups.elementAt(groupIndex);
			} catch (Exception ex) {
				items = new Vector();
				items.addElement(((ButtonAction) groups.elementAt(groupIndex)).getLabel());
			}

			int itemCount = items.size();
			int itemX = x + 3;
			int highlightHeight = itemHeight * itemCount - 2;
			int itemY;
			try {
				itemY = y + rowCounter * itemHeight + 1 + rowOffset + (itemHeight - iconClip[1]) / 2 - 2;
			} catch (Exception ex) {
				itemY = y + rowCounter * itemHeight + 1 + rowOffset;
			}

			int clipY = y;
			int clipHeight = height - 4;
			int iconDrawHeight = highlightHeight;

			// Shrinks the icon height to the part inside the list clip: 0 when the row starts at
			// or below the bottom edge, cut at the bottom, or cut at the top.
			if (icons != null)
			{
				iconDrawHeight = iconClip[1];
				
				if (itemY >= clipY + clipHeight)
				{
					iconDrawHeight = 0;
				} else if (itemY + iconDrawHeight > clipY + clipHeight)
				{
					iconDrawHeight -= itemY + iconDrawHeight - (clipY + clipHeight);
				}
				else if (itemY < clipY)
				{
					iconDrawHeight -= clipY - itemY;
				}
					
			}

			// The highlight box is drawn only when a full row height fits inside the list area, so
			// rows cut by either edge show no frame.
			if (highlight) {
				int rowTop = y + rowCounter * itemHeight + 1 + rowOffset;
				if ((rowTop >= y) && (rowTop + itemHeight <= y + height))
				{
					if (selectedGroup == groupIndex)
						drawFramedClipped(g, selectColors[getInstance().getSubState()], selectDarkColors[getInstance().getSubState()],
								buttonColors[getInstance().getSubState()], x, y + rowCounter * itemHeight + 1 + rowOffset,
								width, itemHeight * itemCount - 2, iconDrawHeight);
					else
						drawFramedClipped(g, listColors[getInstance().getSubState()], listColors[getInstance().getSubState()],
								listColors[getInstance().getSubState()], x, y + rowCounter * itemHeight + 1 + rowOffset,
								width, itemHeight * itemCount - 2, iconDrawHeight);
				}
			}
			
			if (icons != null)
			{
				boolean iconVisible = true;
				
				if ((itemY > clipY + clipHeight) || (itemY + iconDrawHeight < clipY))
				{
					iconVisible = false;
				}
				
				if (iconVisible)
				{
					if (itemY < clipY)
					{
						g.setClip(itemX, clipY, iconClip[0], iconDrawHeight);
					}
					else
					{
						g.setClip(itemX, itemY, iconClip[0], iconDrawHeight);
					}
					
					g.drawImage(icons, itemX - iconOffsets[groupIndex][0], itemY - iconOffsets[groupIndex][1], 20);
				}
				
				itemX += iconClip[0] + 4;
			}

			// Text is clipped to the list area less 4 pixels at the bottom; each string advances
			// rowCounter so later groups start below it.
			g.setClip(x, y, width, height - 4);

			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
				int textColor;
				if ((selectedGroup == groupIndex) && (highlight))
					textColor = labelColors[getInstance().getSubState()];
				else
					textColor = textColors[getInstance().getSubState()];
				g.setColor(textColor);

				String label = (String) items.elementAt(itemIndex);
				int textY = y + rowCounter * itemHeight + (itemHeight - font.getHeight()) / 2 + rowOffset + 2;
				g.drawString(label, itemX, textY, 20);

				rowCounter++;
			}
		}
		g.setClip(0, 0, 320, 320);

		// With a positive activeIndex the bar has one position per group; otherwise it has one per
		// scroll position, groups minus visible count plus one, at least 1: 10 groups with 6
		// visible give 5.
		if (activeIndex >= 0) {
			drawScrollbar(g, height, panelOrigin[0] + panelSize[0] - 16 + 1 + 1, scrollY, selectedGroup, groups.size());
		} else {
			int scrollRange = groups.size() - visibleCount + 1;
			if (scrollRange <= 0)
				scrollRange = 1;
			
			drawScrollbar(g, height, panelOrigin[0] + panelSize[0] - 16 + 1 + 1, scrollY, selectedGroup, scrollRange);
		}
	}

	/**
	 * Draws a 14-pixel-wide bar: up arrow button, white track, thumb and down arrow button.
	 * activeIndex is clamped to 0..itemCount-1. For height 100 and 5 items, the track is 101 - 28
	 * = 73 and the thumb (73-2)/5 = 14 pixels, plus the 1-pixel remainder, at y + 14 +
	 * activeIndex*14.
	 */
	public void drawScrollbar(Graphics g, int height, int x, int y,
			int activeIndex, int itemCount) {
		if (activeIndex < 0) {
			activeIndex = 0;
		}
		height++;
		x++;
		int[] arbitraryDimensions = new int[2];
		arbitraryDimensions[0] = 14;
		arbitraryDimensions[1] = 0;
		height -= 14 * 2;

		g.setColor(16777215);
		g.fillRect(x, y + 14, 14, height);

		if (activeIndex >= itemCount)
			activeIndex = itemCount - 1;

		arbitraryDimensions[1] = ((height - 2) / itemCount);
		// When the track is too short for one pixel per item, a 2-pixel thumb is placed
		// proportionally and pinned against the bottom button when it would overlap it.
		if (arbitraryDimensions[1] <= 1) {
			arbitraryDimensions[1] = 2;
			if (y + activeIndex * height / itemCount + 14 + arbitraryDimensions[1] >= y + 14 + height - 2)
				fillFramed(g, scrollColors[getInstance().getSubState()],
						listAltColors[getInstance().getSubState()],
						listColors[getInstance().getSubState()], x, y + 14 + height - 2 - arbitraryDimensions[1],
						arbitraryDimensions[0], arbitraryDimensions[1]);
			else
				fillFramed(g, scrollColors[getInstance().getSubState()],
						listAltColors[getInstance().getSubState()],
						listColors[getInstance().getSubState()], x, y + activeIndex
								* height / itemCount + 14, arbitraryDimensions[0],
						arbitraryDimensions[1]);
		} else
			fillFramed(g, scrollColors[getInstance().getSubState()],
					listAltColors[getInstance().getSubState()],
					listColors[getInstance().getSubState()], x, y + activeIndex
							* arbitraryDimensions[1] + 14, arbitraryDimensions[0],
					arbitraryDimensions[1] + (height - 2 - (height - 2)
							/ itemCount * itemCount));
		fillFramed(g, scrollColors[getInstance().getSubState()],
				listAltColors[getInstance().getSubState()],
				listColors[getInstance().getSubState()], x, y, 14, 14);
		fillFramed(g, scrollColors[getInstance().getSubState()],
				listAltColors[getInstance().getSubState()],
				listColors[getInstance().getSubState()], x, y + 14 + height - 2, 14, 14);
		g.setClip(x + 3, y + 4, scrollArrowSize[0],
				scrollArrowSize[1]);
		g.drawImage(this.iconImage,
				x + 3 - scrollArrowPos[0][0],
				y + 4 - scrollArrowPos[0][1], 20);
		g.setClip(x + 3, y + 14 + height - 2 + 4,
				scrollArrowSize[0], scrollArrowSize[1]);
		g.drawImage(
				this.iconImage,
				x + 3 - scrollArrowPos[1][0],
				y + 14 + height - 2 + 4 - scrollArrowPos[1][1], 20);
		g.setClip(0, 0, 320, 320);
	}

	/**
	 * Fills everything below the status strip, shows the current loading frame centred, then
	 * either a 46-pixel progress bar while portal bytes are arriving or the label and eight
	 * animated dots. Any failure, such as a missing frame, falls back to the loading text centred
	 * at 120,160 with anchor 17, TOP|HCENTER.
	 */
	public void drawLoading(Graphics g) {
		this.repainted = true;

		g.setClip(0, 0, 240, 320);
		g.setColor(scrollTrack[getSubState()]);
		g.fillRect(0, boxSize[1] + 3, 240, 320 - boxSize[1] - 3);

		try {
			if (this.loadingImage == null)
				nextLoadingImage();
			g.drawImage(this.loadingImage,
					(240 - this.loadingImage.getWidth()) / 2,
					(320 - this.loadingImage.getHeight()) / 2, 20);

			g.setColor(0);
			g.drawRect(rectPos[0], rectPos[1],
					this.loadingImage.getWidth() - 1,
					this.loadingImage.getHeight() - 1);

			g.setClip(0, (320 + this.loadingImage.getHeight()) / 2 + 2 + 2,
					progressRect[2],
					progressRect[3]);
			g.drawImage(this.iconImage,
					-progressRect[0],
					(320 + this.loadingImage.getHeight()) / 2 + 2 + 2 - progressRect[1],
					20);

			PortalClient.getInstance();
			if (PortalClient.getBytesRead() > 0) {
				g.setClip(0, 0, 240, 320);
				g.setColor(16777215);
				
				g.fillRect(frameCells[0][0] + 64, (320 + this.loadingImage.getHeight()) / 2 + 2 + 4,
						46,
						this.dotSize[1] * 3);
				
				g.setColor(16711680);
				int barX = frameCells[0][0] + 64;
				int barY = (320 + this.loadingImage.getHeight()) / 2 + 2 + 4;
				PortalClient.getInstance();
				// Bar width is proportional to bytes read: 300 of 1200 bytes gives 46*300/1200 =
				// 11 pixels.
				g.fillRect(barX, barY,
						46 * PortalClient.getBytesRead() / PortalClient.getInstance().getContentLength(),
						this.dotSize[1] * 3);
				return;
			}
			
			g.setClip(barRect[0] + 64, (320 + this.loadingImage.getHeight()) / 2 + 2 + 2, iconRect[2], iconRect[3]);
			g.drawImage(this.iconImage,
					barRect[0] - iconRect[0] + 64,
					(320 + this.loadingImage.getHeight()) / 2 + 2 + 2 - iconRect[1], 20);

			g.setClip(0, 0, 240, 320);
			
			for (int dot = 0; dot < frameCells.length; dot++) {
				int dotColor;
				if (dot == this.dotIndex)
					dotColor = 16711680;
				else
					dotColor = 16777215;
				g.setColor(dotColor);
				g.fillRect(frameCells[dot][0] + 64,
						(320 + this.loadingImage.getHeight()) / 2 + 2 + 4 + iconRect[3],
						this.dotSize[0], this.dotSize[1]);
			}
		} catch (Exception ex) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.drawString(loadingLabel, 120, 160, 17);
		}
	}

	private static void drawFramed(Graphics g, int bgColor, int dotColor,
			int borderColor, int x, int y, int width, int height) {
		drawFramedClipped(g, bgColor, dotColor, borderColor, x, y, width,
				height, height);
	}

	/**
	 * Three rounded rectangles, each 1 pixel further in, leave bgColor on the top and left edge,
	 * dotColor on the bottom and right edge, and borderColor inside. A positive clipHeight limits
	 * drawing to that many rows from y and restores the full screen clip afterwards; 0 or less
	 * leaves the clip unchanged.
	 */
	private static void drawFramedClipped(Graphics g, int bgColor, int dotColor,
			int borderColor, int x, int y, int width, int height,
			int clipHeight) {
		if (clipHeight > 0)
			g.setClip(x, y, width, clipHeight);
		g.setColor(bgColor);
		g.fillRoundRect(x, y, width, height, 3, 3);
		g.setColor(dotColor);
		g.fillRoundRect(x + 1, y + 1, width - 1, height - 1, 3, 3);
		g.setColor(borderColor);
		g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 3, 3);
		if (clipHeight > 0)
			g.setClip(0, 0, 240, 320);
	}

	/**
	 * The label box sits 4 pixels below the GameMap rectangle. It is moved right by offset and
	 * made narrower by the same amount.
	 */
	public void drawDialog(Graphics g, String text) {
		g.setClip(0, 0, 240, 320);

		g.setColor(0);
		g.drawRect(GameMap.viewOrigin[0], GameMap.viewOrigin[1], GameMap.viewSize[0] - 1, GameMap.viewSize[1] - 1);

		int[] offset = { GameMap.viewSize[0] - this.offset, GameEngine.buttonSize[1] };
		
		int[] pos = { (240 - GameMap.viewSize[0]) / 2 + this.offset, GameMap.viewOrigin[1] + GameMap.viewSize[1] + 4 };

		drawFramed(g, selectColors[getSubState()],
				selectDarkColors[getSubState()],
				buttonColors[getSubState()], 
				pos[0],
				pos[1],
				offset[0], 
				offset[1]);

		g.setColor(labelColors[getSubState()]);
		
		Font font = setSmallFont(g);
		// The label starts 3 pixels in and is centred in the box height less 4, then moved down 4
		// pixels in total.
		g.drawString(text, 
				pos[0]
				+ 3,
				pos[1]
				+ 2
				+ (offset[1] - 4 - font.getHeight()) / 2
				+ 2,
				20);
	}

	/**
	 * Same three-layer edge effect as drawFramedClipped but with square corners and no clipping.
	 */
	private static void fillFramed(Graphics g, int bgColor, int dotColor,
			int borderColor, int x, int y, int width, int height) {
		g.setColor(bgColor);
		g.fillRect(x, y, width, height);
		g.setColor(dotColor);
		g.fillRect(x + 1, y + 1, width - 1, height - 1);
		g.setColor(borderColor);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
	}

	private static boolean isGameReady() {
		if ((GameEngine.getInstance() == null) || (GameEngine.getInstance().getPlayer() == null)) {
			return false;
		}
		// 100 is Player.UNREALIZED
		return GameEngine.getInstance().getPlayer().getState() != 100;
	}

	/**
	 * A negative key index skips that side. Highlighted left labels 4 and 7 get a box 17 pixels
	 * wider; the right label uses anchor 24, TOP|RIGHT, so it ends at x 239.
	 */
	public static void drawSoftKeys(Graphics g, int leftKey, int rightKey,
			boolean highlight) {
		setSmallFont(g);

		if (leftKey >= 0) {
			if (highlight) {
				if ((leftKey == 4) || (leftKey == 7)) {
					drawFramed(g, frameColors[getInstance().getSubState()],
							frameAltColors[getInstance().getSubState()],
							frameAltColors[getInstance().getSubState()], -3, 320 - softKeySize[1], softKeySize[0] + 3 + 17 + 0, softKeySize[1] + 3);
				} else {
					drawFramed(g, frameColors[getInstance().getSubState()], frameAltColors[getInstance().getSubState()], frameAltColors[getInstance().getSubState()], -3, 320 - softKeySize[1], softKeySize[0] + 3, softKeySize[1] + 3);
				}
			}

			g.setColor(16777215);
			g.drawString(softLabels[leftKey], 1, 320 - softKeySize[1] + 2, 20);
			g.setClip(0, 0, 240, 320);
		}

		if (rightKey >= 0) {
			if (highlight) {
				drawFramed(g, frameColors[getInstance().getSubState()], frameAltColors[getInstance().getSubState()], frameAltColors[getInstance().getSubState()], 239 - (softKeySize[0] + 3) + 3 - 17, 320 - softKeySize[1], softKeySize[0] + 3 + 17, softKeySize[1] + 3);
			}

			g.setColor(16777215);
			g.drawString(softLabels[rightKey], 239, 320 - softKeySize[1] + 2, 24);
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Each key is a decimal digit of keyBits (see tick): with up and left held, keyBits is 1010 and
	 * this returns true.
	 */
	public static boolean isLeftHeld() {
		return keyBits / 10 % 10 == 1;
	}

	public static boolean isRightHeld() {
		return keyBits / 100 % 10 == 1;
	}

	public static boolean isFireHeld() {
		return keyBits % 10 == 1;
	}

	public static boolean isUpHeld() {
		return keyBits / 1000 % 10 == 1;
	}

	public static boolean isDownHeld() {
		// Down is the leading digit, at most 1 since keyBits never exceeds 11111, so no modulo is
		// needed.
		return keyBits / 10000 == 1;
	}

	/**
	 * Drops every screen, panel, game, image and the player; resetScreens runs late so it also
	 * clears the main screen and any registered screens that the earlier steps did not remove.
	 */
	public void resetAll() {
		releaseSplash();
		clearPanels();
		clearListPanel();
		clearItems();
		removeCurrentScreen();
		releaseBackground();
		releaseLoadingImages();
		clearLoadingImage();
		releaseActiveGame();
		closePanel();
		clearClothGame();
		releasePlayer();
		resetScreens();
		releaseScreenImages();
	}
}
