/*
 * Declares the state of a game surface view and allocates none of its content beyond empty
 * containers. Static fields hold values shared by every instance for as long as the class is
 * loaded: settings, screen size, drawing targets, loaded sounds and unlock flags. Instance fields
 * hold per-view counters, flags, bitmaps, lookup tables and text tables. Arrays with an
 * initializer are created when the view is constructed and start filled with null, zero or false.
 * Arrays and objects declared without one stay null until assigned, so any read of them must come
 * after that assignment.
 */
package net.welvilio.binglinchengxia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import net.brisarex.log.Logger;

/**
 * As a SurfaceHolder.Callback, an instance can receive the holder's surface created, changed and
 * destroyed notifications once it is registered with a holder.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {

    static int language;
    static Vibrator vibrator;
    static String assetSuffix;
    static String statusText;
    static Context appContext;

    /**
     * These four private static tables have no initializer, so they stay null until assigned, and
     * indexing one before then throws NullPointerException.
     */
    private static int[] sceneOrdinalMap;
    private static int[] heroActionOrdinalMap;
    private static int[] monsterActionOrdinalMap;
    private static int[] popupMessageOrdinalMap;

    static int screenWidth;
    static int screenHeight;
    static boolean musicEnabled;
    /**
     * Picks the switch branch in drawScene2 and randomizeObjects and indexes stageWidths. Values 0
     * to 4 have scenery, and only 0 and 1 get randomized objects.
     */
    public static int difficulty;

    /**
     * Static, so one canvas reference is shared by all instances rather than held per view.
     */
    static Canvas canvas;
    static Bitmap backgroundBitmap;

    /**
     * Holds 67 slots, indices 0 to 66, all null at class load, and shared by every instance; an
     * index of 67 or more throws ArrayIndexOutOfBoundsException.
     */
    static AudioClip[] loadedSounds = new AudioClip[67];

    /**
     * Starts at 1 rather than 0 and is static, so a value set here outlives any single view
     * instance in the same process.
     * Selected world map node, 0 to 20; the first tap on a node selects it and a second tap on
     * the same node enters it.
     */
    static int stage = 1;
    /**
     * Static and starting false, so the flag persists across view instances once set.
     */
    static boolean assetsLoaded = false;
    /**
     * Six entries, all zero at class load, shared by every instance.
     * One entry for every two stages below 10: 0 means not unlocked, 1 means unlocked but not yet
     * shown, and 2 means shown.
     */
    static int[] cartoonUnlocks = new int[6];

    /**
     * These four public static values can be changed from any class in the process, and their
     * starting values are 0 or false.
     */
    public static int bonusCount = 0;
    public static boolean cashEnabled = false;
    public static boolean shopEnabled = false;
    public static boolean gamePaused = false;

    int touchX;
    int touchY;

    int offsetX;
    int offsetY;
    int dragStartX;
    /**
     * SET screen: highlighted entry within the open tab: a grid cell 0..8 in tabs 0, 1, 4 and 5, a
     * list row 0..2 in tab 3, and a sub-panel 0..2 in tab 2.
     */
    int dragStartY;

    Bitmap aboutImage;
    Bitmap arrowBitmap;

    Scene gameMode;
    Scene nextState;

    /**
     * Stage scroll offset, kept between -(stageWidths[difficulty] - viewWidth) and 0; adding it to
     * a stage x gives a screen x.
     */
    int scrollX;
    int scrollY;
    int pageIndex;
    int imageReady;
    int animFrame;
    int frameCount;
    int animStep;
    /**
     * Power scaled by the cannon level, computed in updateGameLogic2.
     */
    int coinRate;
    int tickCount;
    int gold;
    int score;

    Bitmap bulletIcon;
    Bitmap bombBitmap;
    Bitmap backgroundImage;

    int killCount;
    /**
     * Experience gained on the result screens; 0 selects the "no experience gained" message.
     */
    int bonusScore;
    int comboCount;
    int coinCount;
    /**
     * Star rating of a clear: up to 20 gives one star, 21 to 40 two, above 40 three.
     */
    int powerLevel;
    int bossHealth;
    /**
     * Tick counter of the running cannon or laser sequence; 0 means the cannon is idle.
     */
    int waveCount;
    /**
     * Chooses between two versions of the experience screen: true plays the level-up animation.
     */
    boolean isHardMode;
    boolean gameOverShown;
    int hintIndex;
    int dialogTimer;
    int effectTick;
    int energyCount;
    int hpLeft;
    int groundDamage;
    /**
     * Unit shown on the HELP (unit description) screen, 0 to 17; each name table has 18
     * entries. The next button cycles it and setOverlay(HELP) resets it to 0.
     */
    int bossCount;
    int stageTimer;
    int cashBonus;
    int gemCount;
    int bonusLimit;
    int hitState;
    int deathState;
    /**
     * AP is granted when this passes 10, which is once every 11 calls to updateGame.
     */
    int energyTicks;
    int blinkFrame;
    int proximityAlpha;
    /**
     * Animation frame of the unit on the HELP screen; cycles 0 to 3.
     */
    int effectCount;
    /**
     * True while the laser sequence runs; updateGameLogic2 clears it once waveCount reaches 61.
     */
    boolean paused;
    int countdown;
    int attackRange;
    int selectedHero;
    int selectedSlot;
    int selectedItem;
    boolean dragging;
    /**
     * SET screen: in tab 2 it is the hero candidate and cycles 0,1,2. In tab 5 it is a page offset,
     * so the product index is dragOffsetX*9+dragStartY.
     */
    int dragOffsetX;
    int dragOffsetY;
    int menuIndex;
    /**
     * Set once the free laser shot for a low base has been spent, so the next shot costs 70 points
     * again.
     */
    boolean needsRedraw;
    boolean needsUpdate;

    /**
     * Overlay shown while gameOver2 is set; chooses the branch of the overlay touch handler and
     * the case of drawScreenContent.
     */
    MessageCode currentScreen;

    int overlayTimer;
    int overlayStep;
    int overlayX;
    int overlayY;
    int shopIndex;
    int shopPage;
    int itemIndex;
    int itemCount;
    int upgradeLevel;
    int upgradeIndex;
    int upgradeCost;
    /**
     * Two-tap confirmation on yes/no popups: the first tap on a button only sets choiceIndex to 0
     * or 1, and a second tap on the already selected button acts. The cursor is drawn on it.
     */
    int choiceIndex;
    String playerName;
    int menuTimer;
    int introTimer;
    boolean introShown;
    int giftIndex;
    int giftTimer;
    int tutorialStep;
    /**
     * Indexes a nine-entry purchase message table, so it must be 0..8 whenever CASH_BUY is shown.
     */
    int bonusIndex;
    int bonusPoints;
    int bonusTimer;
    int bonusCountdown;
    int comboTimer;
    int rankIndex;
    int rankPage;
    int frameInterval;
    int centerX;
    int centerY;
    int viewWidth;
    int viewHeight;
    int tickIndex;
    int dataIndex;
    int soundIndex;
    float scaleX;
    float scaleY;

    /**
     * Both rectangles are created once per view, so code can reuse them by setting their bounds
     * instead of allocating new ones.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, and that
     * thread must have a Looper or construction throws.
     */
    Handler uiHandler = new Handler();

    /**
     * Final fixes the Paint reference, but its color, style and other settings can still be
     * changed.
     */
    final Paint paint = new Paint();
    private final Paint textPaint = new Paint();
    /**
     * Two entries, both zero at construction.
     */
    long[] frameTimes = new long[2];
    /**
     * Six entries, all zero at construction.
     */
    int[] xy = new int[6];

    /**
     * Seeded by the default constructor, so each view gets a different sequence.
     */
    Random random = new Random();
    /**
     * Starts as the identity matrix.
     */
    Matrix matrix = new Matrix();

    /**
     * Each fixed-size bitmap array below is created at construction with every entry null, so an
     * entry must be assigned before it is drawn.
     */
    Bitmap[] heroFrames = new Bitmap[6];
    Bitmap[] digitBitmaps = new Bitmap[11];
    Bitmap[] smallDigitBitmaps = new Bitmap[11];
    Bitmap[] explosionFrames = new Bitmap[7];
    Bitmap[] buildingImages = new Bitmap[7];
    Bitmap[] baseImages = new Bitmap[2];
    Bitmap[] heroSprites = new Bitmap[7];
    Bitmap[] buttonImages = new Bitmap[6];

    /**
     * The sprite, frame and image arrays from here on have no initializer, so each stays null
     * until assigned.
     */
    Bitmap[][] unitSprites;
    /**
     * Indexed [k][l][j]: k is the code's tens digit minus 1, l its units digit minus 1, and j one
     * of the 11 animation names per monster; loadMonsterImages only fills slots 1, 2, 3, 9 and 10.
     */
    Bitmap[][][] monsterFrames;
    /**
     * Row 0 holds the ballista and rows 1 to 5 the five flying monsters, four frames each;
     * loadMonsterImages and loadBossImages share this row numbering.
     */
    Bitmap[][] bulletFrames;
    /**
     * Filled from slot 0 with as many frames as the current boss has (5 to 8); slots past that
     * count keep what they held.
     */
    Bitmap[] bossFrames;
    /**
     * Entry 11 is the health bar frame, entry 12 its fill, and entry 22 the digit strip handed to
     * drawNumber.
     */
    Bitmap[] effectBitmaps;
    Bitmap[] iconBitmaps;
    Bitmap[] effectImages;
    Bitmap[] frameImages;
    Bitmap[] bombImages;
    Bitmap[] backgroundImages;
    Bitmap[] bannerImages;
    Bitmap[] uiImages;
    Bitmap[] cashBitmaps;
    Bitmap[] menuImages;
    Bitmap[] hitEffectImages;
    Bitmap[] bulletSprites;
    Bitmap[] arrowImages;
    Bitmap[] titleImages;
    Bitmap[] chargeEffects;
    Bitmap[] bossImages;
    Bitmap[] arrowFrames;
    Bitmap[] bombEffects;
    /**
     * Overlays for monster kinds 6–10, chosen by level. In most branches level 0 uses entry 3,
     * level 1 uses 6, level 2 uses 5, level 3 uses 1 and level 4 uses 0. The width of the chosen
     * entry is divided by 4 to centre it.
     */
    Bitmap[] buffFrames;
    Bitmap[] buttonIcons;
    /**
     * Entry 1 is the five-frame skill effect drawn over monsters with kind 11–15.
     */
    Bitmap[] bossEffects;
    Bitmap[] hitFrames;
    Bitmap[] jumpEffects;
    Bitmap[] shotFrames;
    Bitmap[] bulletBitmaps;
    Bitmap[] cursorImages;
    Bitmap[] overlayImages;
    Bitmap[] popupImages;

    /**
     * These per-level, per-hero, spawn, wave and item tables have no initializer, so each is null
     * until assigned.
     */
    int[] levelStars;
    /**
     * In drawStageSelect, cooldowns[stage - 1] is the total slot count for a stage. Page 1 shows
     * the slots past the first five.
     */
    int[] cooldowns;
    int[][] levelTable;
    boolean[][] levelCleared;
    int[][] levelScores;
    /**
     * heroStates, heroAlive and heroHp hold loadLevel's copies of itemCounts (3 entries),
     * unlockedFlags (8) and itemLevels (18).
     */
    int[] heroStates;
    int[] heroHp;
    int[] heroLevels;
    int[] heroExp;
    int[] heroAttack;
    int[] heroDefense;
    int[] heroSpeed;
    int[] heroRange;
    int[] heroCost;
    int[] slotHeroes;
    boolean[] heroAlive;
    int[] heroTimers;
    int[] skillCooldowns;
    int[] spawnDelays;
    int[] spawnCounts;
    int[] spawnTypes;
    int[][] waveTable;
    int[][] waveTimes;
    boolean[] itemOwned;
    /**
     * Index 0 drives AP gain via APUP[itemCounts[0]/5], and APUP has 11 entries, so itemCounts[0]
     * must stay at or below 54.
     */
    int[] itemCounts;
    int[] itemPrices;

    /**
     * These object arrays and the single player reference start null.
     */
    Particle[] particles;
    Monster[] monsters;
    Projectile[] projectiles;
    Effect2[] effects;
    Player player;
    Effect[] items;
    Effect2[] obstacles;
    int[] effectTimers;
    int[] effectDamages;
    Trigger[] skills;
    Trigger[] triggers;

    /**
     * These value and text tables start null; the string tables are two-dimensional, and each row
     * is a separate array that must also be assigned.
     */
    int[] bonusValues;
    String[][] storyTexts;
    String[][] helpTexts;
    String[][] heroTexts;
    String[][] itemTexts;
    String[][] skillTexts;
    int[] cashAmounts;
    int[] cashPrices;
    int[] discountPercents;
    int[] itemIndices;
    String[][] menuTexts;
    String[][] tutorialTexts;
    String[][] rankTexts;
    String[][] shopTexts;
    String[][] giftTexts;
    boolean[] tutorialDone;
    /**
     * Entry 5 runs through tutorial steps 1 to 4 and becomes -1 when done; entries 6 and 7 are 1
     * while pending and -1 once the tutorial screen is tapped past them.
     */
    int[] tutorialFlags;
    /**
     * Entry 0 is the battle start time in milliseconds for the live clock; entry 1 is the clear
     * time shown while the win overlay is up.
     */
    long[] scores;
    int[] drawOrder;
    int[] drawKeys;
    /**
     * While positive, each AP grant in updateGame is 2 larger; it counts down only while not
     * paused.
     */
    int shieldTicks;
    int[][] heroPositions;
    int[] comboValues;
    boolean[] bossAlive;
    int[] bossHp;
    int[] bossX;
    int[] bossY;
    int[] bossStates;
    int[] bossTimers;
    int[] bossTypes;
    int[][] bossPatterns;
    int[] rewardGold;
    int[] rewardGems;
    int[] rewardItems;
    int[] rewardExp;
    long[] bestTimes;
    boolean newRecord;

    /**
     * These unit, monster, skill, item, upgrade, achievement and mission tables start null, and
     * upgradeCount starts at 0.
     */
    int[] unitHp;
    int[] unitAttack;
    int[] unitDefense;
    int[] unitSpeed;
    int[] unitRange;
    int[] unitCost;
    int[] unitCooldown;
    int[] unitExp;
    int[] monsterHp;
    int[] monsterAttack;
    int[] monsterDefense;
    int[] monsterSpeed;
    int[] monsterRange;
    int[] monsterGold;
    int[] monsterExp;
    int[] skillDamage;
    int[] skillCost;
    int[] skillCooldown;
    int[] skillRange;
    int[] itemEffect;
    int[] itemCost;
    int[] itemDuration;
    int[] upgradeCosts;
    int[] upgradeValues;
    int[] upgradeLimits;
    int upgradeCount;
    int[] achievementGoals;
    int[] achievementRewards;
    int[] achievementProgress;
    int[] missionGoals;
    int[] missionRewards;
    int[] missionProgress;
    int[] missionTypes;

    /**
     * These name and description tables start null, and each row is its own array.
     */
    String[][] heroNames;
    String[][] heroDescriptions;
    String[][] monsterNames;
    String[][] monsterDescriptions;
    String[][] skillNames;
    String[][] skillDescriptions;
    String[] itemNames;
    String[][] itemDescriptions;
    String[][] upgradeNames;
    String[][] upgradeDescriptions;

    /**
     * These gift, rank, cash and notice tables, and the ending and credit texts, start null.
     */
    int[] giftItems;
    int[] giftCounts;
    int[] giftChances;
    int[] rankScores;
    int[] rankLevels;
    int[] rankRewards;
    int[] cashItemIds;
    int[] cashItemCounts;
    int[] cashItemPrices;
    String[] cashLabels;
    String[] rankNames;
    int[] noticeIds;
    int[] noticeTimes;
    String[][] noticeTexts;
    String[][] endingTexts;
    String[][] creditTexts;

    /**
     * Public and null until assigned, so other classes can read or set it directly.
     */
    public RenderThread gameThread;

    /*
     * Runs the title intro, main menu and world map screens of a SurfaceView game. Each screen has a
     * load method that fills a bitmap array and a recycle method that frees it. A touch handler reads
     * pairs from xy, a tick method advances counters and a draw method paints from the same
     * arrays. The screens share static state (stage, language, cartoonUnlocks, bonusCount3), and
     * fadeMode with updateFade decides when a screen hands off to the next one. A screen's
     * images must be loaded before its touch or draw methods run, because the hit tests read bitmap
     * widths and heights.
     */

	 /**
	  * 0 means no popup; 1 shows a popup with a buy box and a close box; 2 shows a popup that any
	  * tap on the screen dismisses.
	  */
	 public static int bonusCount3 = 0;
	 static int currentBgm,volume;
	/**
	 * While dragging, updateBackground subtracts dragPos from touchX to get scrollX.
	 */
	 int dragPos;
	 int lastY;
	 int animTick;
	 /**
	  * While 1, the tick methods call updateFade(10), and when that returns false the scene
	  * changes.
	  */
	 int fadeMode;
	 boolean introReady,needsRedraw2;
	public static final int NUM_MENU_BUTTONS = 5;
	/**
	 * Whether this file exists decides if New Game asks for confirmation and if Load Game can run.
	 */
	private static final String saveFilename = "swgame.txt";
    private static final String cashFilename0 = "swcash.txt";

	public static final int BUTTON_NEWGAME = 0;
	/**
	 * Button ID for the "Load Game" button in the main menu.
	 */
	public static final int BUTTON_LOADGAME = 1;
	/**
	 * Button ID for the "Config" button in the main menu.
	 */
	public static final int BUTTON_CONFIG = 2;
	/**
	 * Button ID for the "Help" button in the main menu.
	 */
	public static final int BUTTON_HELP = 3;
	/**
	 * Button ID for the "Exit" button in the main menu.
	 */
	public static final int BUTTON_EXIT = 4;
	int animFrame3;
	int cartoonTimer;
	int tutorialFrame;

	public void loadTitleImages()
	{
		// Array order sets the indices used elsewhere: 3 is the boss backdrop, 6 the logo, 10 the
		// touch prompt and 16 the corner image drawn at the right edge; titleBitmaps must hold no
		// more than these 20 names.
		String[] titleDrawableNames = 
			{ "ta_boss_1", "ta_boss_2", "ta_boss_3", "ta_bossback", "ta_fire", "ta_king",  "ta_logo_1", 
				"ta_logo_2", "ta_logo_3", "ta_sword",  "ta_touch", "ta_warrior_1",  "ta_warrior_2", "ta_warrior_3", 
				"ta_warrior_4",  "ta_warrior_back", "ta_x_class", "language1", "language2", "ta_plus" };
		for (int i = 0; i < titleBitmaps.length; ++i)
			
			titleBitmaps[i] = loadBitmap(titleDrawableNames[i]);
		
		// Languages 0 and 1 keep the base logo name, while 2 and 3 swap in their own logo, and 3
		// also swaps the backdrop.
		if (language == 0)
			titleBitmaps[6] = loadBitmap("ta_logo_1");
		 else if (language == 1)
	        	titleBitmaps[6] = loadBitmap("ta_logo_1");
		 else if (language == 2)
				titleBitmaps[6] = loadBitmap("ta_logo_1_jp");
		 else if (language == 3)
		{
			titleBitmaps[6] = loadBitmap("ta_logo_1_ch");
			titleBitmaps[3] = loadBitmap("ta_bossback_ch");
		}

		if (language == 3)
		{
			// The old touch prompt is recycled before the Chinese one takes its slot.
			recycleBitmap(titleBitmaps[10]);
			titleBitmaps[10] = loadBitmap("ta_touch_ch");
		}
		recycleBitmap(titleBitmaps[16]);
	}

	 public void recycleTitleImages() {
		for (int i = 0; i < titleBitmaps.length; ++i)
			recycleBitmap(titleBitmaps[i]);
	}

	public void resetIntro()
	{
		animTick = 0;
		introReady = false;
	}

	public void handleTitleTouch()
	{
		// The title screen reacts only to the third touch pair, which consumeTouch treats as a
		// release.
		if (xy[4] != -1 || xy[5] != -1)
		{
			// Taps are ignored until the intro reaches frame 17, where the looping prompt phase
			// starts.
			if (animTick >= 17)
			{
				if (!introReady)
				{
					if (fadeMode == 0)
						setTouchMode(false);
				}
				 else
				{
					// The language boxes start at x 60 and are stacked in 70 px rows from y 170,
					// with wider right edges for the lower rows; for example, a tap at (100, 260)
					// falls in the 240–310 row and sets language 1.
					if (60 <= xy[4] && xy[4] < 230 && 170 <= xy[5] && xy[5] < 240)
					{
						GameView.language = 0;
						saveConfig();

						introReady = false;
					}
					 else if (60 <= xy[4] && xy[4] < 230 && 240 <= xy[5] && xy[5] < 310)
					{
						GameView.language = 1;
						saveConfig();

						introReady = false;
					}
					 else if (60 <= xy[4] && xy[4] < 300 && 310 <= xy[5] && xy[5] < 380)
					{
						GameView.language = 2;
						saveConfig();

						introReady = false;
					}
					 else if (60 <= xy[4] && xy[4] < 370 && 380 <= xy[5] && xy[5] < 450)
					{
						GameView.language = 3;
						saveConfig();

						introReady = false;
					}
					// These rebuild the language tables on every tap while the picker shows; a tap
					// outside all rows changes nothing but keeps the picker open.
					selectCardTextures();
					selectIconTextures();
					selectStrings();
					selectNames();
					selectTexts();
				}
			}
			// Runs after every handled release, whether or not a box was hit.
			resetSlots();
		}
	}

	String[][] cardNamesKo, cardNamesEn, cardNamesJa, cardNamesZh;
	String[][] iconNamesKo, iconNamesEn, iconNamesJa, iconNamesZh;

	/**
	 * Points activeCardNames at the card text table of the current language: 0 Ko, 1 En, 2 Ja and
	 * any other value Zh. It assigns the reference, not a copy.
	 */
	void selectCardTextures()
	{
		if (language == 0)
			activeCardNames = cardNamesKo;
		 else if (language == 1)
			activeCardNames = cardNamesEn;
		 else if (language == 2)
			activeCardNames = cardNamesJa;
		 else
			activeCardNames = cardNamesZh;
	}

	/**
	 * Same rule as selectCardTextures, for activeIconNames.
	 */
	void selectIconTextures()
	{
		if (language == 0)
			activeIconNames = iconNamesKo;
		 else if (language == 1)
			activeIconNames = iconNamesEn;
		 else if (language == 2)
			activeIconNames = iconNamesJa;
		 else
			activeIconNames = iconNamesZh;
	}

	public void advanceIntro()
	{
		// Frames 17 to 22 loop forever; drawIntro hides the prompt at frame 22, because (22 − 17)
		// % 6 is 5, which makes it blink.
		++animTick;
		if (animTick > 22)
			animTick = 17;
		// Only fade mode 1 leads to the main menu, and only once updateFade reports it
		// has finished.
		if (fadeMode == 1 && !updateFade(10))
		{
			setScene(Scene.MAINMENU);
			setTouchMode(true);
		}
	}

	public void drawIntro()
	{
		if (animTick >= 8)
			drawBitmapAnchored(0, 0, titleBitmaps[3], 100, 0, 0);
		// During frames 10 to 14 the logo slides in, using x,y offset pairs from introPositions;
		// at frame 12 it reads entries 4 and 5 and adds them to 148 and −120. From frame 15 on it
		// rests at (167, 55).
		if (10 <= animTick && animTick <= 14)
			drawBitmapAnchored(identity(148 + introPositions[(animTick - 10) * 2]), identity(-120 + introPositions[(animTick - 10) * 2 + 1]), titleBitmaps[6], 100, 0, 0);
		 else if (animTick >= 15)
			drawBitmapAnchored(167, 55, titleBitmaps[6], 100, 0, 0);
		if (animTick >= 17)
		{
			if ((animTick - 17) % 6 != 5)
				drawBitmapAnchored(identity(231), identity(408), titleBitmaps[10], 100, 0, 0);
		}
		drawBitmapAnchored(screenWidth, 0, titleBitmaps[16], 100, 0, 2);

		if (fadeMode > 0)
			drawFade(10);
	}

	void loadMenuImages()
	{
		// Index 0 is the row backdrop, 1 the button strip whose width sets the hit column, 2 the
		// about button and 3 a button with no action.
		menuBitmaps[0] = loadBitmap("menu_menu1");
		menuBitmaps[1] = loadBitmap("menu_menu2");
		menuBitmaps[2] = loadBitmap("menu_menu3");
		menuBitmaps[3] = loadBitmap("null");
		if (language == 3)
		{
			recycleBitmap(menuBitmaps[1]);
			menuBitmaps[1] = loadBitmap("menu_menu2_ch");
			menuBitmaps[2] = loadBitmap("menu_menu3");
		}
		 else
			menuBitmaps[2] = loadBitmap("menu_menu3_en");

		// Lets the activity match its own button to the chosen language.
		MainActivity.selectMoreButton(language);
	}

	void recycleMenuImages()
	{
		for (int i = 0; i < menuBitmaps.length; ++i)
			recycleBitmap(menuBitmaps[i]);
	}

	public void loadPopupImages()
	{
		 String[] allDrawableNames = { "notice_1", "bar", "chek", "ok", "pop" };

		for (int i = 0; i < overlayImages.length; ++i)
			overlayImages[i] = loadBitmap(allDrawableNames[i]);
		// The saved score is read each time the popup images load.
		loadSavedScore();
	}

	public void resetMenuFrames()
	{
		blinkFrame = 0;
		imageReady = 0;
		frameCount = 0;
	}

	/**
	 * Marks all three pairs of xy empty (−1), so a handled touch is not seen again.
	 */
	void resetSlots()
	{
		for (int i = 0; i < xy.length; ++i)
			xy[i] = -1;
	}

	void consumeTouch()
	{
		// Handles at most one pair per call, in priority order: first pair, then second pair, then
		// third pair.
		if (xy[0] == -1 && xy[1] == -1)
		{
			if (xy[2] == -1 && xy[3] == -1)
			{
				if (xy[4] != -1 ||xy[5] != -1)
				{
					touchX = xy[4];
					touchY = xy[5];
					if (dragging)
						dragging = false;
					// The third pair is cleared after copying and ends any drag, so a release is
					// seen only once.
					xy[4] = -1;
					xy[5] = -1;
				}
			}
			 else
			{
				// A drag pair updates only dragPos and lastY and is then cleared.
				dragPos = xy[2];
				lastY = xy[3];
				xy[2] = -1;
				xy[3] = -1;
			}
		}
		 else 
		{
			// While dragging, a new first pair is dropped; otherwise it is copied but left in
			// place for the screen handlers.
			if (dragging)
			{
				xy[0] = -1;
				xy[1] = -1;
			}
			 else 
			{
				touchX = xy[0];
				touchY = xy[1];
				dragPos = xy[0];
				lastY = xy[1];
			}
		}
	}

	void handleMenuTouch()
	{
		if (xy[0] != -1 || xy[1] != -1)
		{
			if (xy[0] >= identity(730) && xy[0] < identity(730) + menuBitmaps[1].getWidth())
			{
				for (int i = 0; i < NUM_MENU_BUTTONS; ++i)
				{
					// Rows are 89 px tall from y 60; for example, y 200 lies between 149 and 238,
					// so i is 1 (Load Game).
					if (identity(60 + i * 89) <= xy[1] && xy[1] < identity(60 + (i + 1) * 89))
					{
						switch (i)
						{
						case BUTTON_NEWGAME: // NEW GAME
							// An existing save opens the confirm overlay with choiceIndex 1
							// instead of overwriting it at once.
							if (appContext.getFileStreamPath(saveFilename).exists())
							{
								setOverlay(MessageCode.NEWGAME);
								choiceIndex = 1;
							}
							else
							{
								resetGameData();
								if (appContext.getFileStreamPath(cashFilename0).exists())
									loadCash();
								setTouchMode(false);
                                setSoundPlaying(8, false);
							}
							break;
						case BUTTON_LOADGAME: // LOAD GAME
							if (appContext.getFileStreamPath(saveFilename).exists())
							{
								resetGameData();
								loadGame();
								// A chosen hero needs its own images, so every bitmap is recycled
								// first; the 500 ms sleep blocks the calling thread.
								if (player.heroId > 0)
								{
									recycleAllBitmaps();
									loadHeroImages(player.heroId);
									try
									{
										Thread.sleep(500);
									}
									 catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
								loadPlayerStats();
								if (appContext.getFileStreamPath(cashFilename0).exists())
					                loadCash();
								setTouchMode(false);
                                setSoundPlaying(8, false);
							}
							 else
								setOverlay(MessageCode.NO_GAMEDATA);
							break;
						case BUTTON_CONFIG: // CONFIG
							setOverlay(MessageCode.CONFIG);
							break;
						case BUTTON_HELP: // HELP
							setOverlay(MessageCode.HELP);
							break;
						case BUTTON_EXIT: // EXIT
							// Ends the whole process, not just this view.
							System.exit(0);
							break;
						}
						// Leaves the row loop after the first matching row.
						break;
					}
				}
			}
			else if (identity(20) <= xy[0] && xy[0] < identity(20) + menuBitmaps[2].getWidth() && identity(375) <= xy[1] && xy[1] < identity(375 + menuBitmaps[2].getHeight()))
				setOverlay(MessageCode.ABOUT);
			else if (identity(40) <= xy[0] && xy[0] < identity(40) + menuBitmaps[3].getWidth() && identity(20) <= xy[1] && xy[1] < identity(20 + menuBitmaps[3].getHeight()))
			{
				// this button has no action
			}
			resetSlots();
		}
	}

	void enterWorldMap()
	{
		// State 2 only runs the fade; state 1 switches to the world map when the fade
		// ends and also clears isPaused once MainActivity.initDone is set.
		if (fadeMode == 2)
			updateFade(10);
		 else if (fadeMode == 1 && !updateFade(10))
		{
			setScene(Scene.WORLDMAP);
			setTouchMode(true);
			if (MainActivity.initDone && isPaused)
				isPaused = false;
		}
	}

	public void onIdle()
	{
	}

	void drawMenu()
	{
		for (int i = 0; i < NUM_MENU_BUTTONS; ++i)
		{
			// Uses the same 89 px pitch and x 730 column as handleMenuTouch, so the drawn buttons
			// line up with their hit boxes.
			drawBitmapAnchored(identity(406), identity(5 + i * 89), menuBitmaps[0], 100, 0, 0);
			drawSpriteScaled(identity(730), identity(60 + i * 89), 5, menuBitmaps[1], i, 100, 0, 0);
		}
		drawBitmapAnchored(identity(20), identity(389), menuBitmaps[2], 100, 0, 0);
		drawBitmapAnchored(identity(40), identity(20), menuBitmaps[3], 100, 0, 0);
		if (fadeMode > 0)
			drawFade(10);
	}

	public void unlockStageOnClear()
	{
		animFrame3 = 0;
		// Only clearing stage 10 with enemyPosTable[9][9] above 0 sets slot 5, and only the first
		// time, which also restarts cartoonTimer.
		if (stage == 10 && enemyPosTable[9][9] > 0)
		{
			if (cartoonUnlocks[5] == 0)
			{
				cartoonUnlocks[5] = 1;
				cartoonTimer = 0;
			}
		}
	}

	public void loadWorldMap()
	{
		// Cash state is reloaded every time the map opens.
		loadCash2();
		// Indices follow this order, and levelOrder maps each of the 21 map nodes to one of these
		// images.
		String[] mapDrawableNames = {"world_che", "world_dungeon", "world_map", "world_stage1", "world_stage2", "world_stage3", "world_stage4",
				"world_stage5", "world_start", "world_stage6", "world_stage7", "world_stage8", "world_stage9", "world_stage10" };

		for (int i = 0; i < backgroundImages.length; ++i)
			backgroundImages[i] = loadBitmap(mapDrawableNames[i]);

		
		// Slot 5 at 1 moves slot stage/2 to 2; with stage 10 that slot is 5 itself, which unblocks
		// the map taps.
		if (cartoonUnlocks[5] == 1)
			cartoonUnlocks[stage / 2] = 2;

		if (GameView.language == 0)
		{
			cursorImages[0] = loadBitmap("storypopup");
			cursorImages[1] = loadBitmap("storypopupok");
			cursorImages[2] = loadBitmap("storypopupok");
		}
		 else if (GameView.language == 1)
		{
			cursorImages[0] = loadBitmap("storypopup_en");
			cursorImages[1] = loadBitmap("storypopupok_en");
			cursorImages[2] = loadBitmap("storypopup_need_attack_en");
		}
		 else if (GameView.language == 2)
		{
			cursorImages[0] = loadBitmap("storypopup_jp");
			cursorImages[1] = loadBitmap("storypopupok_jp");
		}
		 else if (GameView.language == 3)
		{
			cursorImages[0] = loadBitmap("storypopup_ch");
			cursorImages[1] = loadBitmap("storypopupok_ch");
			cursorImages[2] = loadBitmap("storypopup_need_attack_ch");
		}
	}

	public void recycleWorldMap()
	{
		for (int i = 0; i < backgroundImages.length; ++i)
			recycleBitmap(backgroundImages[i]);
	}

	public void handleWorldTouch()
	{
		if (bonusCount3 == 1)
		{
			// The buy box closes the popup and posts showCash to uiHandler, so it runs on the
			// handler's thread and not inside this touch pass.
			if (identity(385) <= xy[0] && xy[0] < identity(686) && identity(440) <= xy[1] && xy[1] < identity(542)) 
			{
                setSoundPlaying(8, false);
                bonusCount3 = 0;
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
                        MainActivity.showCash(language);
					}

				});
				
			}
			else if (identity(979) <= xy[0] && xy[0] < identity(1079) && identity(10) <= xy[1] && xy[1] < identity(110)) 
			{         
                setSoundPlaying(8, false);
                bonusCount3 = 0;
			}
		}
		else if (bonusCount3 == 2)
		{
			// Any tap inside the screen dismisses popup 2.
			if (identity(0) <= xy[0] && xy[0] < identity(screenWidth) && identity(0) <= xy[1] && xy[1] < identity(screenHeight)) 
			{
                setSoundPlaying(8, false);
                bonusCount3 = 0;
			}
			
		}
		else if (xy[0] != -1 || xy[1] != -1)
		{
			// While slot 5 is 1, taps are still cleared but trigger nothing.
			if (cartoonUnlocks[5] != 1)
			{
				// The back hit box uses only the left half of effectBitmaps[25], set against the
				// bottom edge.
				if (identity(1) <= xy[0] && xy[0] < identity(1) + effectBitmaps[25].getWidth() / 2 && (screenHeight - effectBitmaps[25].getHeight()) <= xy[1] && xy[1] < screenHeight) 
				{
					setScene(Scene.MAINMENU);
                    setSoundPlaying(8, false);
				}
				else if (xy[0] >= 0 && xy[0] < effectBitmaps[32].getWidth() && xy[1] >= 0 && xy[1] < effectBitmaps[32].getHeight())
				{
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
                            MainActivity.showCash(language);
						}

					});
				}
				 else
				{
					// Node 0 is the start point, nodes 1 to 10 are stages and nodes 11 to 20 are
					// dungeons.
					for (int i = 0; i < 21; ++i)
					{
						if (spriteX[i] <= xy[0] && xy[0] < spriteX[i] + backgroundImages[levelOrder[i]].getWidth() && spriteY[i] <= xy[1] && xy[1] < spriteY[i] + backgroundImages[levelOrder[i]].getHeight())
						{
							if (i == 0)
								stage = i;
							else if (1 <= i && i <= 10)
							{
								// Stage 1 is always open; other stages also need cashEnabled or
								// MainActivity.unlockPending, and without either they raise popup
								// 1.
								if (i == 1 || cashEnabled || MainActivity.unlockPending) 
								{
									// A stage opens only when the previous stage has at least one
									// star; for example, node 4 checks levelStars[2], and
									// otherwise popup 2 appears.
									if (i == 1 || (i > 1 && levelStars[i - 2] >= 1)) 
									{
										if (stage == i)
											setScene(Scene.MISSION);
										else
											stage = i;
									}
									else
									{
										bonusCount3 = 2;
									}
								}
								else
								{
									if (bonusCount3 == 0)
										bonusCount3 = 1;
								}
							}
							else if (levelStars[i - 11] == 2)
							{
								// A dungeon opens only when its stage has exactly 2 stars; for
								// example, node 11 checks levelStars[0].
								if (stage == i)
									setScene(Scene.SET);
								else
									stage = i;
							}
                            // The sound plays for any node that was hit, locked or not.
                            setSoundPlaying(8, false);
							break;
						}
					}
				}
			}
			
			// The first pair is cleared so the same tap is not handled again next pass.
			xy[0] = -1;
			xy[1] = -1;
			
		}
	}

	public void tickAnimation()
	{
		// Cycles 0, 1, 2.
		++animFrame3;
		if (animFrame3 > 2)
			animFrame3 = 0;

		if (fadeMode > 0)
			updateFade(10);
		// tutorialFrame advances only while a tutorial is active (tutorialFlags[0] not −1).
		if (tutorialFlags[0] != -1)
		{
			++tutorialFrame;
			if (tutorialFrame > 2)
				tutorialFrame = 0;
		}
	}

    Rect bounds = new Rect();

	public static int getDifficulty()
	{

		return volume;
	}

	/**
	 * Eleven slots match the largest entry of objCountsPerDifficulty (set 1), so every set's
	 * objects fit.
	 */
	Bitmap[] digitImages = new Bitmap[11];
	 Bitmap[] digitBitmaps2 = new Bitmap[3];
	 Bitmap[] extraImages = new Bitmap[6];
	 Bitmap[] titleBitmaps;
	 Bitmap[] menuBitmaps;

	/**
	 * Indexed by row stage - 1 and by slot. The value is how many effectBitmaps[27] icons that
	 * slot draws. A value of at least 1 also opens the next slot and shows its connector.
	 */
	int[][] enemyPosTable;
	/**
	 * objectX, objectY, particleX, particleY and particleFrame are read and written only at
	 * indexes 0 to 4, so each needs at least five slots.
	 */
	 int[] objectX,particleY ,introPositions;
	 int[] spriteX,spriteY, levelOrder;
	 boolean isPaused;

	static void setSoundPlaying(final int index, boolean bgm)
	{

		// Music records its index in currentBgm and loops; effects play once. The index must be below
		// 67, the size of loadedSounds.
		if (bgm)
		{
			currentBgm = index;
			loadedSounds[index].loop();
		}
		else 
			loadedSounds[index].play();
	}

	static void saveStageProgress()
	{
		try 
		{
			// Mode 0 replaces the file's contents; unlocks {0,0,1,0,0,2} are written as
			// "0,0,1,0,0,2," with a trailing comma.
			FileOutputStream fileOutputStream = appContext.openFileOutput("swcartoon.txt", 0);
			String string = "";

			for (int i = 0; i < cartoonUnlocks.length; ++i)
				string += cartoonUnlocks[i] + ",";
			fileOutputStream.write(string.getBytes());
			fileOutputStream.close();
		} 
		catch (IOException e) 
		{

			// Write errors are only printed, so the caller never learns the save failed.
			e.printStackTrace();
		}
	}

    /*
     * Draws part of the game screen and runs its logic: the level map, the mission pages and their
     * touch handling, damage to the two bases, a pool of effects, and sprite drawing from sheet
     * regions with anchoring, alpha and mirroring. Mission flow depends on each cartoonUnlocks entry
     * going from 0 to 1 in unlockMission and from 1 to 2 in loadMissionImages, and handleTouch ignores
     * taps while the entry is 1. All drawing uses the static canvas and one shared Paint. Alpha and
     * colour filter are set on that Paint around single draws and then put back, so callers must pair
     * them. Images come through loadBitmap, which returns null on failure, and drawSprite skips null
     * or recycled bitmaps.
     */

    int baseHpMaxTable[];
    
    int coinCount2; 

    int hitState2;      
    int deathState2; 
    
    int deathState1; 
    
   
    int drawOrder2[];
    int baseHpTable[];
    int[] baseHealth;
    Effect[] upgrades;
    UnitState[] enemies;

    Bitmap[] bulletFrames2;

    /**
     * Skipped entirely while cartoonUnlocks[5] is 1. Otherwise it draws the 21 map entries in
     * drawOrder2 order. Entry 0 is always drawn. Entries above 10 appear only when levelStars for
     * entry minus 11 equals 2. Entries 2 to 10 are darkened and locked when levelStars for the
     * entry before them is below 1.
     */
    public void drawMap() {
        int index;
        if(cartoonUnlocks[5] != 1)
        {
            drawBitmapAnchored(centerX, centerY, backgroundImages[2], 100, 0, 1);
            int l = 0;
            do
            {
                if(l >= 21)
                    break;
                if(drawOrder2[l] == 0)
                    drawBitmapAnchored(identity(spriteX[drawOrder2[l]]), identity(spriteY[drawOrder2[l]]), backgroundImages[levelOrder[drawOrder2[l]]], 0, 0, 0);
                else
                if(drawOrder2[l] > 10)
                {
                    if(levelStars[drawOrder2[l] - 11] == 2)
                        drawBitmapAnchored(identity(spriteX[drawOrder2[l]]), identity(spriteY[drawOrder2[l]]), backgroundImages[levelOrder[drawOrder2[l]]], 100, 0, 0);
                } else
                {
                    // Locked levels are drawn darkened with a lock icon on top
                    if(drawOrder2[l] > 1 && levelStars[drawOrder2[l] - 2] < 1)
                        setTintColor(50, 0, 0, 0);
                    drawBitmapAnchored(identity(spriteX[drawOrder2[l]]), identity(spriteY[drawOrder2[l]]), backgroundImages[levelOrder[drawOrder2[l]]], 0, 0, 0);
                    if(drawOrder2[l] > 1 && levelStars[drawOrder2[l] - 2] < 1)
                    {
                        clearColorFilter();
                        drawBitmapAnchored(identity(spriteX[drawOrder2[l]] + 38), identity(spriteY[drawOrder2[l]] + 35), effectBitmaps[26], 100, 0, 0);
                    }
                }
                l++;
            } while(true);
            // The tutorial pointer shifts diagonally by animFrame3 times 5, so it moves 0, 5 and
            // 10 pixels as the frame cycles.
            if(tutorialFlags[0] != -1)
                drawBitmapAnchored(identity(spriteX[tutorialFlags[0] + 1] + animFrame3 * 5), identity(spriteY[tutorialFlags[0] + 1] + animFrame3 * 5), effectBitmaps[31], 100, 0, 2);
            // The current-stage marker is centred on stage 0's image and placed a quarter of the
            // way across for every other stage.
            if(stage == 0)
                index = backgroundImages[levelOrder[stage]].getWidth() / 2 + identity(spriteX[stage]);
            else
                index = backgroundImages[levelOrder[stage]].getWidth() / 4 + identity(spriteX[stage]);
            drawBitmapAnchored(index, (spriteY[stage] + backgroundImages[levelOrder[stage]].getHeight()) - identity(20), backgroundImages[0], 100, 0, 3);
            drawSpriteScaled(identity(index - 19), (identity(spriteY[stage]) + backgroundImages[levelOrder[stage]].getHeight()) - backgroundImages[0].getHeight() - identity(19) - identity(20), 3, iconBitmaps[17], blinkFrame, 100, 0, 0);
            drawBitmapAnchored(0, 0, effectBitmaps[32], 100, 0, 0);
            drawSpriteScaled(identity(1), screenHeight, 2, effectBitmaps[25], 0, 100, 0, 3);
            if(bonusCount3 == 1)
                drawBitmapAnchored(0, 0, cursorImages[0], 100, 0, 0);
            else
            if(bonusCount3 == 2)
                drawBitmapAnchored(0, 0, cursorImages[2], 100, 0, 0);
        }
        // The fade is drawn last so that it covers the whole map.
        if(fadeMode > 0)
            drawFade(10);
    }

    /**
     * Clears the page and selected mission. Only odd stages below 10 unlock a cartoon: stage 3
     * sets cartoonUnlocks[1] to 1 if it was 0, and imageReady is set back to 0.
     */
    public void unlockMission()
    {
        pageIndex = 0;
        effectTick = 0;
        if(stage < 10 && stage % 2 == 1 && cartoonUnlocks[stage / 2] == 0)
        {
            cartoonUnlocks[stage / 2] = 1;
            imageReady = 0;
        }
    }

    public void loadMissionImages()
    {
        // bannerImages must hold no more than these six names, or the loop indexes past the array.
        String s[] = {
            "mission_button1", "mission_button2", "mission_line1", "mission_line2", "mission_star1", "mission_star2"
        };
        for(int i = 0; i < bannerImages.length; i++)
            bannerImages[i] = loadBitmap(s[i]);

        // Limits the cartoon check to the stages unlockMission can mark. A pending cartoon (1)
        // becomes shown (2) once the mission images load.
        if(stage >= 10)
            return;
        if(cartoonUnlocks[stage / 2] == 1)
            cartoonUnlocks[stage / 2] = 2;
    }

    public void recycleMissionImages()
    {
        for(int i = 0; i < bannerImages.length; i++)
            recycleBitmap(bannerImages[i]);

        for(int l = 0; l < bulletFrames2.length; l++)
            recycleBitmap(bulletFrames2[l]);

    }

    /**
     * Only acts when a gesture is pending, and skips it while this stage's cartoon is pending. Hit
     * tests run in priority order: top-left button, bottom-left half of the back button,
     * horizontal swipe, then the five mission banners. Reading cooldowns and enemyPosTable at
     * stage - 1 requires stage to be at least 1 here.
     */
    public void handleTouch()
    {
        if(xy[4] != -1 || xy[5] != -1)
        {
            if(cartoonUnlocks[stage / 2] != 1)
                if(0 <= xy[0] && xy[0] < effectBitmaps[32].getWidth() && 0 <= xy[1] && xy[1] < effectBitmaps[32].getHeight())
                    uiHandler.post(new Runnable() {

                        public void run()
                        {
                            MainActivity.showCash(language);
                        }

                    });
                else
                if(identity(1) <= xy[0] && xy[0] < identity(1) + effectBitmaps[25].getWidth() / 2 && screenHeight - effectBitmaps[25].getHeight() <= xy[1] && xy[1] < screenHeight)
                {
                    setScene(Scene.WORLDMAP);
                    setSoundPlaying(8, false);
                } else
                if(Math.abs(xy[4] - xy[0]) > screenWidth / 4 && cooldowns[stage - 1] > 5)
                {
                    // Swipe switches between the two mission pages
                    if(xy[4] < xy[0])
                        pageIndex = 1;
                    else
                        pageIndex = 0;
                } else
                {
                    for(int i = 0; i < 5; i++)
                    {
                        if(enemyPosTable[stage - 1][pageIndex * 5 + i] >= 3 && centerX - identity(518) + identity(i * 205) <= xy[0] && xy[0] < centerX - identity(518) + identity(i * 205) + iconBitmaps[10].getWidth() && identity(67) + bannerImages[0].getHeight() <= xy[1] && xy[1] < identity(67) + bannerImages[0].getHeight() + iconBitmaps[10].getHeight())
                        {
                            effectTick = pageIndex * 5 + i;
                            openBonus();
                            break;
                        }
                        // Mission m = pageIndex*5+i is picked when the tap falls inside column i,
                        // whose width is half the banner image. Mission 0 is always selectable,
                        // and any other m needs enemyPosTable[stage - 1][m - 1] to be at least 1.
                        // Example: page 1, column 2 gives m 7, which checks entry 6.
                        if((centerX - identity(518) + identity(i * 205) > xy[0] || xy[0] >= (centerX - identity(518) + identity(i * 205)) + bannerImages[0].getWidth() / 2) || (identity(67) > xy[1] || xy[1] >= identity(67) + bannerImages[0].getHeight()) || (pageIndex * 5 + i != 0 && (pageIndex * 5 + i <= 0 || enemyPosTable[stage - 1][pageIndex * 5 + i - 1] < 1)))
                            continue;
                        effectTick = pageIndex * 5 + i;
                        setSoundPlaying(8, false);
                        setScene(Scene.SET);
                    }

                }
            resetSlots();
        }
    }

    /**
     * The bonus button of a mission won with three stars: a won bonus (gridMarks 4) is not played
     * again, an open one (levelFlags) starts, three tries use the retries up, and otherwise a
     * retry is offered for 500 gold.
     */
    void openBonus()
    {
        if(gridMarks[stage - 1][effectTick] == 4)
            setOverlay(MessageCode.BONUS_ONE);
        else
        if(levelFlags[stage - 1][effectTick])
        {
            loadLevel();
            setScene(Scene.BONUS);
        } else
        if(gridMarks[stage - 1][effectTick] >= 3)
            setOverlay(MessageCode.BONUS_NOMORE);
        else
            setOverlay(MessageCode.BONUS_CLOSE);
    }

    /**
     * Steps the countdown, then cycles animFrame3 through 0, 1, 2. This happens while tutorial
     * flag 1 is set, or on page 0 once mission 4's entry is at least 1 and the stage cooldown
     * exceeds 5; && binds before ||.
     */
    public void advanceAnimation()
    {
        if(fadeMode > 0)
            updateFade(10);
        if(tutorialFlags[1] != -1 || pageIndex == 0 && enemyPosTable[stage - 1][4] >= 1 && cooldowns[stage - 1] > 5)
        {
            animFrame3++;
            if(animFrame3 > 2)
                animFrame3 = 0;
        }
    }

    // Horizontal distance covered by a thrown object until it falls below the ground line
    int calcTravelX(int i, int j, int k, int l, int i1)
    {
        // k is the launch speed and l the angle in degrees; the cosine and sine split it into
        // fixed horizontal and starting vertical steps, and i1 is added to the vertical step on
        // each pass. The parameter i is not read.
        int j1 = 0;
        int k1 = identity((int)((double)k * Math.cos(((double)l * 3.1415926535897931D) / 180D)));
        int l1 = identity((int)((double)k * Math.sin(((double)l * 3.1415926535897931D) / 180D)));
        do
        {
            // The loop only ends when j passes the limit, so the inputs must make j grow past it.
            // If j starts past the limit, 0 is returned.
            if(j > identity(484))
                break;
            j1 += k1;
            j += l1;
            l1 += identity(i1);
            if(j > identity(484))
                break;
        } while(true);
        return j1;
    }

    /**
     * Ceiling division: a 7-character string with i = 3 gives 2, plus 1 for the remainder, so 3.
     * An empty string gives 0, and i = 0 throws ArithmeticException.
     */
    public int countLines(String s, int i)
    {
        int j = s.length() / i;
        if(s.length() % i != 0)
            j++;
        return j;
    }

    /**
     * Each character ORs its nibble into the low 4 bits, then the value shifts left 4 for every
     * character except the last. Characters that are not hex digits add 0 but still shift. With
     * ten characters the first two are shifted out of the 32-bit int.
     */
    public int parseHex(char ac[])
    {
        int i = 0;
        for(int j = 0; j < ac.length; j++)
        {
            if('0' <= ac[j] && ac[j] <= '9')
                i |= ac[j] - 48;
            else
            if('a' <= ac[j] && ac[j] <= 'f')
                i |= (ac[j] - 97) + 10;
            else
            if('A' <= ac[j] && ac[j] <= 'F')
                i |= (ac[j] - 65) + 10;
            if(j != ac.length - 1)
                i <<= 4;
        }

        return i;
    }

    /**
     * Opens name plus ".png" from the app assets. Any exception, including a missing file, leaves
     * the result null.
     */
    Bitmap loadBitmap(String s)
    {
        Bitmap bitmap = null;
        AssetManager assetmanager = getResources().getAssets();
        String s1 = (new StringBuilder(String.valueOf(s))).append(".png").toString();
        try
        {
            InputStream inputstream = assetmanager.open(s1);
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeStream(inputstream, null, options);
        }
        catch(Exception _ex) { }
        return bitmap;
    }

    public void initUnits()
    {
        // Fills slots 0 to 17, so upgrades must have at least 18 entries; the constructor
        // arguments are passed through unchanged.
        upgrades[0] = new Effect(this, 10, 200, 2, 10, 60, 8, 3, 0, 1000);
        upgrades[1] = new Effect(this, 8, 200, 2, 20, 80, 12, 3, 100, 1500);
        upgrades[2] = new Effect(this, 10, 400, 2, 20, 120, 25, 3, 1000, 3000);
        upgrades[3] = new Effect(this, 6, 300, 6, 4, 150, 30, 3, 5000, 2500);
        upgrades[4] = new Effect(this, 14, 150, 2, 50, 180, 50, 3, 20000, 4000);
        upgrades[5] = new Effect(this, 18, 350, 1, 50, 200, 40, 3, 40000, 5000);

        upgrades[6] = new Effect(this, 20, 300, 1, 40, 140, 60, 3, 80000, 8000);
        upgrades[7] = new Effect(this, 20, 200, 2, 15, 160, 30, 3, 50000, 10000);
        upgrades[8] = new Effect(this, 24, 550, 1, 25, 300, 90, 3, 100000, 20000);

        upgrades[9] = new Effect(this, 8, 250, 2, 8, 70, 10, 3, 5000, 1500);
        upgrades[10] = new Effect(this, 10, 200, 1, 16, 100, 20, 3, 5000, 3000);
        upgrades[11] = new Effect(this, 10, 500, 3, 20, 130, 30, 3, 10000, 2500);
        upgrades[12] = new Effect(this, 10, 350, 6, 6, 160, 40, 3, 20000, 4000);

        upgrades[13] = new Effect(this, 20, 250, 2, 45, 250, 60, 3, 50000, 5000);
        upgrades[14] = new Effect(this, 15, 200, 1, 40, 140, 30, 3, 100000, 8000);
        upgrades[15] = new Effect(this, 14, 400, 2, 8, 200, 60, 3, 150000, 10000);

        upgrades[16] = new Effect(this, 24, 200, 2, 10, 180, 50, 3, 120000, 20000);
        upgrades[17] = new Effect(this, 24, 600, 2, 10, 300, 90, 3, 200000, 25000);

        for(int i = 0; i < enemies.length; i++)
            enemies[i] = new UnitState(this);

    }

    /**
     * Maps 0 to 100 onto 0 to 255 with integer division: 50 gives 127 and 100 gives 255.
     */
    public void setAlphaPercent(int i)
    {
        int j = (i * 255) / 100;
        paint.setAlpha(j);
    }

    /**
     * side 10 hits the base at index 0 and side 20 the base at index 1; any other value does
     * nothing. Health is clamped at 0, and reaching 0 sets that side's death state to 6, plays
     * sound 7 and vibrates for 300.
     */
    public void damageBase(int side, int damage)
    {
        switch(side)
        {
        case 10: {
            addItem(10, 0, damage);
            baseHealth[0] -= damage;
            bonusPoints = 2;
            // The half-health trigger fires once, because it only runs while dialogTimer is 0. The
            // threshold comes from baseHpTable at itemCounts[1]/5, so a count of 7 uses entry 1.
            if(dialogTimer == 0 && baseHealth[0] <= baseHpTable[itemCounts[1] / 5] / 2)
                dialogTimer = 1;
            if(baseHealth[0] <= 0)
            {
                baseHealth[0] = 0;
                deathState1 = 6;
                setSoundPlaying(7, false);
                vibrate(300);
            }
            // Shows the tutorial overlay only the first time this base falls to 100 or below,
            // recorded in tutorialFlags[6].
            if(baseHealth[0] <= 100 && !needsRedraw && tutorialFlags[6] == 0)
            {
                scrollX = 0;
                tutorialFlags[6] = 1;
                setOverlay(MessageCode.TUTO);
            }
        }break;

        case 20: {
            addItem(20, 0, damage);
            baseHealth[1] -= damage;
            hitState2 = 2;
            if(coinCount2 == 0 && baseHealth[1] <= baseHpMaxTable[difficulty] / 2)
                coinCount2 = 1;
            if(baseHealth[1] <= 0)
            {
                baseHealth[1] = 0;
                deathState2 = 6;
                setSoundPlaying(7, false);
                vibrate(300);
            }
        }break;
        }
    }

    /**
     * srcX and srcY are the destination point, and tilePosX and tilePosY are the top-left of the
     * region read from the bitmap. Empty sizes and null or recycled bitmaps draw nothing.
     */
    public void drawSprite(int srcX, int srcY, float cropWidth, int cropHeight, Bitmap bitmap2, float tilePosX, int tilePosY, int alpha, int flipMode, int anchorIndex)
    {
        if(bitmap2 == null)
            return;
        if(bitmap2.isRecycled())
            return;
        if(cropWidth <= 0.0F)
            return;
        if(cropHeight <= 0)
            return;
        
        // Moves the destination so the given point becomes the chosen anchor. Example for case 1:
        // a 40 by 30 region at (100, 100) is drawn from (80, 85). 0 and unlisted values keep the
        // top-left.
        switch(anchorIndex)
        {
        case 1:
            srcX = (int)((float)srcX - cropWidth / 2.0F);
            srcY -= cropHeight / 2;
            break;

        case 2:
            srcX = (int)((float)srcX - cropWidth);
            break;

        case 3:
            srcY -= cropHeight;
            break;

        case 4:
            srcX = (int)((float)srcX - cropWidth / 2.0F);
            break;

        case 5:
            srcY -= cropHeight / 2;
            break;

        case 6:
            srcX = (int)((float)srcX - cropWidth);
            srcY -= cropHeight / 2;
            break;

        case 7:
            srcX = (int)((float)srcX - cropWidth);
            srcY -= cropHeight;
            break;

        case 8:
            srcX = (int)((float)srcX - cropWidth / 2.0F);
            srcY -= cropHeight;
            break;
            
        }

        // Alpha is changed only below 100 and set back to 100 afterwards, so the shared Paint
        // stays opaque for later draws.
        if(alpha < 100)
            setAlphaPercent(alpha);
        if(flipMode == 0)
        {
            srcRect.top = (int)tilePosY;
            srcRect.left = (int)tilePosX;
            srcRect.right = (int)((float)(int)tilePosX + cropWidth);
            srcRect.bottom = (int)tilePosY + cropHeight;
            bounds.top = srcY;
            bounds.left = srcX;
            bounds.right = (int)((float)srcX + cropWidth);
            bounds.bottom = srcY + cropHeight;
            canvas.drawBitmap(bitmap2, srcRect, bounds, paint);
        } else
        {
            // Mirrored drawing: clip to the target area and flip through the matrix
            canvas.save();
            // The clip limits the flipped full bitmap to the destination box. With the negative
            // scale in mode 1, source column tilePosX maps to srcX + cropWidth and column tilePosX
            // + cropWidth maps to srcX, which mirrors the region into the box.
            canvas.clipRect(srcX, srcY, srcX + cropWidth, (float)srcY + (float)cropHeight);
            matrix.reset();
            if(flipMode == 1)
            {
                matrix.setTranslate((float)srcX + tilePosX + cropWidth, srcY);
                matrix.preScale(-1F, 1.0F);
            } else
            if(flipMode == 2)
            {
                matrix.setTranslate(srcX, (float)srcY + (float)tilePosY + (float)cropHeight);
                matrix.preScale(1.0F, -1F);
            } else
            if(flipMode == 3)
            {
                matrix.setTranslate((float)srcX + tilePosX + cropWidth, (float)srcY + (float)tilePosY + (float)cropHeight);
                matrix.preScale(-1F, -1F);
            }
            // Flags 3 turn on anti-aliasing and bitmap filtering for the transformed draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.drawBitmap(bitmap2, matrix, paint);
            canvas.restore();
        }
        if(alpha < 100)
            setAlphaPercent(100);
    }

    /**
     * Takes the first inactive slot of the 100 and returns after filling one. When all slots are
     * active nothing is spawned. Kinds not listed keep the width and height left in that slot from
     * its last use.
     */
    public void spawnEffect(int i, int j, int k)
    {
        for(int l = 0; l < 100; l++)
        {
            if(effects[l].active)
                continue;
            effects[l].active = true;
            effects[l].type = i;
            effects[l].x = j;
            effects[l].y = k + 94;
            effects[l].timer = 0;
            effects[l].state = 0;
            effects[l].frame = 0;
            effects[l].target = -1;
            switch(i)
            {
            default:
                break;
           
			case 100:
				// The width is divided by the number of frames laid side by side in the sheet, for
				// example four for kind 100.
				effects[l].width = digitImages[7].getWidth() / 4;
				effects[l].height = digitImages[7].getHeight();
				break;
				
			case 104:
				effects[l].width = digitImages[7].getWidth() / 5;
				effects[l].height = digitImages[7].getHeight();
				break;
				
			case 102:
				effects[l].width = digitImages[5].getWidth() / 4;
				effects[l].height = digitImages[5].getHeight();
				break;
				
			case 103:
				effects[l].width = digitImages[8].getWidth();
				effects[l].height = digitImages[8].getHeight();
				break;
				
			case 101:
				effects[l].width = digitImages[5].getWidth();
				effects[l].height = digitImages[5].getHeight();
				// Kind 101 is raised by its own height, so k + 94 becomes its bottom edge.
				effects[l].y -= effects[l].height;
				break;
				
			case 201:
				effects[l].width = bombEffects[3].getWidth() / 7;
				effects[l].height = bombEffects[3].getHeight();
				break;
				
			case 200:
				effects[l].width = bombEffects[7].getWidth() / 2;
				effects[l].height = bombEffects[7].getHeight();
				break;
				
			case 0:
				effects[l].width = buttonIcons[2].getWidth();
				effects[l].height = buttonIcons[2].getHeight();
				break;
     
            }
            break; 
        }

    }

    // Builds a 0xAARRGGBB colour from an alpha percentage and RGB values and applies it as a tint
    public void setTintColor(int j, int k, int l, int i1)
    {
    	final char[] nibbleTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int[] channels = new int[4];
        char[] digits = new char[10];
       
        channels[0] = (j * 255) / 100;
        channels[1] = k;
        channels[2] = l;
        channels[3] = i1;
        // The "0x" prefix adds nothing to the parsed value, because '0' is zero and 'x' matches no
        // hex range.
        digits[0] = '0';
        digits[1] = 'x';
        for(int j1 = 0; j1 < 4; j1++)
        {
            digits[j1 * 2 + 2] = nibbleTable[channels[j1] / 16];
            digits[j1 * 2 + 2 + 1] = nibbleTable[channels[j1] % 16];
        }

        int k1 = parseHex(digits);
        paint.setColorFilter(new PorterDuffColorFilter(k1, android.graphics.PorterDuff.Mode.SRC_ATOP));
    }

    // Removes the tint that setTintColor put on the shared Paint, so later draws use the plain colours
    public void clearColorFilter()
    {
        paint.setColorFilter(null);
    }

    /*
     * Holds the projectile spawning and drawing helpers for the game's SurfaceView. spawnEffect fills
     * a free slot in the projectiles array with a velocity and a frame size for its type, so later
     * drawing can cut one frame from a sprite sheet. The draw methods paint onto the static canvas and
     * share the paint, srcRect, bounds and matrix fields, which every call overwrites. Sheets are
     * horizontal strips of equal frames: a frame count divides the width, an index picks the column,
     * and an anchor code shifts the point that x and y name.
     */

    // Activates the first free one of the 100 projectile slots with the given effect type.
    void spawnEffect(int effectType, int x, int y, int size, int gravity, int angleDeg)
    {
        // Slots are scanned from index 0, so the lowest free slot is reused first; the projectiles
        // array must hold at least 100 entries.
        int i = 0;
        do
        {
            // When all 100 slots are busy the request is dropped silently: no slot is overwritten
            // and nothing tells the caller.
            if(i >= 100)
            {
                return;
            }
            if(!projectiles[i].active)
            {
                projectiles[i].active = true;
                projectiles[i].kind = effectType;
                projectiles[i].x = x;
                projectiles[i].y = y;
                // frame restarts at 0 and target is reset to -1 so that neither carries over from
                // the slot's earlier use.
                projectiles[i].frame = 0;
                projectiles[i].gravity = gravity;
                projectiles[i].target = -1;
                // Any type from 300 up records the slot in gameOver as index plus 100; slot 7
                // gives 107, so the value stored here is never below 100.
                if(effectType >= 300)
                    gameOver = i + 100;
                // Each case sets flip, state, speed and the size of one animation frame. A type
                // with no case keeps whatever flip, state, speed and frame size the slot held
                // before.
                switch(effectType)
                {
                case 50: // '2'
                case 51: // '3'
                case 52: // '4'
                case 53: // '5'
                case 54: // '6'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    // Velocity is the polar vector of speed size at angleDeg, truncated to int
                    // before identity: size 10 at 45 degrees gives 7 and 7, and at 90 degrees
                    // gives 0 and 10 because the tiny cosine truncates to 0.
                    projectiles[i].speedX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].speedY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    // Maps types 50 to 54 onto buffFrames indices 3, 6, 5, 1 and 0; type 52 reads
                    // anims[2] and so uses buffFrames[5]. Each of those sheets is split into two
                    // frames.
                    int anims[] = {
                        3, 6, 5, 1, 0
                    };
                    projectiles[i].width = buffFrames[anims[projectiles[i].kind - 50]].getWidth() / 2;
                    projectiles[i].height = buffFrames[anims[projectiles[i].kind - 50]].getHeight();
                    break;

                case 300:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    // Speed falls as step rises: step 9 gives 16 and step 5 gives 32. The fixed
                    // angle of -45 degrees makes the parts equal and opposite, so step 5 gives 22
                    // and -22.
                    projectiles[i].speedX = identity((int)(((double)(16 + (9 - step) * 4) * Math.cos(-0.7853981633974483D))));
                    projectiles[i].speedY = identity((int)(((double)(16 + (9 - step) * 4) * Math.sin(-0.7853981633974483D))));
                    projectiles[i].width = bulletSprites[1].getWidth() / 6;
                    projectiles[i].height = bulletSprites[1].getHeight();
                    break;

                // A stationary effect whose sheet, hitFrames[4], is split into six frames.
                case 200: // '\310'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = 0;
                    projectiles[i].speedY = 0;
                    projectiles[i].width = hitFrames[4].getWidth() / 6;
                    projectiles[i].height = hitFrames[4].getHeight();
                    break;

                // Types 0, 10, 20, 30 and 40 fly horizontally at speed size with no vertical
                // motion.
                case 0: // '\0'
                case 10: // '\n'
                case 20: // '\024'
                case 30: // '\036'
                case 40: // '('
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity(size);
                    projectiles[i].speedY = 0;
                    projectiles[i].width = arrowFrames[3].getWidth() / 3;
                    projectiles[i].height = arrowFrames[3].getHeight();
                    // setSoundPlaying(34, false) is called for this group and also for types 102,
                    // 1 to 41 and 100 and 110.
                    setSoundPlaying(34, false);
                    break;

                case 2:
                case 12:
                case 22:
                case 32:
                case 42:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].speedY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    // This group's frame size is the whole of bulletFrames[0][0] rather than a
                    // fraction of a strip.
                    projectiles[i].width = bulletFrames[0][0].getWidth();
                    projectiles[i].height = bulletFrames[0][0].getHeight();
                    break;

                case 102: // 'f'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].speedY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].width = arrowBitmap.getWidth() / 2;
                    projectiles[i].height = arrowBitmap.getHeight();
                    setSoundPlaying(34, false);
                    break;

                // Types 400 to 408 take speed and direction from the fields coinRate and angle, so
                // the size and angleDeg arguments are ignored for them; those fields must be set
                // before spawning.
                case 400:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = bulletSprites[1].getWidth() / 6;
                    projectiles[i].height = bulletSprites[1].getHeight();
                    break;

                case 401:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = bannerBitmaps[2].getWidth();
                    projectiles[i].height = bannerBitmaps[2].getHeight();
                    break;

                case 402:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = 0;
                    projectiles[i].height = 0;
                    break;

                case 403:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = hitFrames[4].getWidth() / 6;
                    projectiles[i].height = hitFrames[1].getHeight();
                    break;

                case 404:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = 0;
                    projectiles[i].height = 0;
                    break;

                case 405:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = 0;
                    projectiles[i].height = 0;
                    break;

                case 406:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    // explosionFrames[6] is split into nine frames; explosionFrames has seven
                    // entries, so index 6 is its last.
                    projectiles[i].width = explosionFrames[6].getWidth() / 9;
                    projectiles[i].height = explosionFrames[6].getHeight();
                    break;

                case 407:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = explosionFrames[6].getWidth() / 9;
                    projectiles[i].height = explosionFrames[6].getHeight();
                    break;

                case 408:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].speedY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
                    projectiles[i].width = explosionFrames[6].getWidth() / 9;
                    projectiles[i].height = explosionFrames[6].getHeight();
                    break;

                // A stationary effect that also calls vibrate(500).
                case 60: // '<'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = 0;
                    projectiles[i].speedY = 0;
                    projectiles[i].width = hitFrames[0].getWidth() / 6;
                    projectiles[i].height = hitFrames[0].getHeight();
                    vibrate(500);
                    break;
                case 130:
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    // Type 130 has a fixed horizontal speed of 15 and is the only type here that
                    // resets hits to 0.
                    projectiles[i].speedX = identity(15);
                    projectiles[i].speedY = 0;
                    projectiles[i].width = arrowBitmap.getWidth() / 2;
                    projectiles[i].height = arrowBitmap.getHeight();
                    projectiles[i].hits = 0;
                    break;
                case 70: // 'F'
                    // Types 70 and 71 are the only ones given flip 1; every other case sets flip
                    // 0.
                    projectiles[i].flip = 1;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity(size);
                    projectiles[i].speedY = 0;
                    // The same bossEffects[2] sheet is divided into seven frames here but six for
                    // type 80, so the two types cut frames of different widths from one image.
                    projectiles[i].width = bossEffects[2].getWidth() / 7;
                    projectiles[i].height = bossEffects[2].getHeight();
                    break;

                case 71: // 'G'
                    projectiles[i].flip = 1;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = 0;
                    projectiles[i].speedY = 0;
                    projectiles[i].width = bombBitmap.getWidth() / 2;
                    projectiles[i].height = bombBitmap.getHeight();
                    vibrate(500);
                    break;

                case 80: // 'P'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity(size);
                    projectiles[i].speedY = 0;
                    projectiles[i].width = bossEffects[2].getWidth() / 6;
                    projectiles[i].height = bossEffects[2].getHeight();
                    break;

                case 81: // 'Q'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = 0;
                    projectiles[i].speedY = 0;
                    projectiles[i].width = bulletSprites[1].getWidth() / 6;
                    projectiles[i].height = bulletSprites[1].getHeight();
                    vibrate(600);
                    break;

                case 1: // '\001'
                case 11: // '\013'
                case 21: // '\025'
                case 31: // '\037'
                case 41: // ')'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].speedY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].width = arrowFrames[1].getWidth() / 3;
                    projectiles[i].height = arrowFrames[1].getHeight();
                    setSoundPlaying(34, false);
                    break;

                case 120: // 'x'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity(size);
                    projectiles[i].speedY = 0;
                    projectiles[i].width = buttonIcons[1].getWidth() / 7;
                    projectiles[i].height = buttonIcons[1].getHeight();
                    break;

                case 100: // 'd'
                case 110: // 'n'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].speedY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].width = effectImages2[2].getWidth() / 3;
                    projectiles[i].height = effectImages2[2].getHeight();
                    setSoundPlaying(34, false);
                    break;

                case 101: // 'e'
                case 111: // 'o'
                    projectiles[i].flip = 0;
                    projectiles[i].state = 0;
                    projectiles[i].speedX = identity((int)((double)size * Math.cos((3.1415926535897931D * (double)angleDeg) / 180D)));
                    projectiles[i].speedY = identity((int)((double)size * Math.sin((3.1415926535897931D * (double)angleDeg) / 180D)));
                    // Type 101 uses unitSprites[5] and 111 uses unitSprites[14]; entry 4 of that
                    // row is split into three frames.
                    int sprite = effectType != 101 ? 14 : 5;
                    projectiles[i].width = unitSprites[sprite][4].getWidth() / 3;
                    projectiles[i].height = unitSprites[sprite][4].getHeight();
                    break;
                }
                // Leaves the scan loop after the first free slot is filled, so one call activates
                // at most one slot.
                break;
            }
            i++;
        } while(true);
    }

    /**
     * Draws a rectangle offset by originX and originY; alphaPercent 50 maps to 50 * 255 / 100 =
     * 127 in integer math. fill picks the style on the shared paint, and that style stays set for
     * later draws.
     */
    void drawFilledRect(int x, int y, int w, int h, int alphaPercent, int r, int g, int b, boolean fill)
    {
        paint.setARGB(alphaPercent * 255 / 100, r, g, b);
        if(fill)
            paint.setStyle(android.graphics.Paint.Style.FILL);
        else
            paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawRect(originX + x, originY + y, originX + x + w, originY + y + h, paint);
        // At 100 percent the ARGB call already set full alpha, so the reset is only needed when
        // alpha was lowered.
        if(alphaPercent < 100)
            setAlphaPercent(100);
    }
    
    
	/**
	 * Draws frame row of a strip split into h equal frames, taking source rows 0 to w and scaling
	 * by percentages. Unlike drawFilledRect, x and y are used as given, with no originX or
	 * originY added.
	 */
	public void drawBitmapPiece(int x, int y, int h, int w, Bitmap bmp, int row, int scaleWPct, int scaleHPct, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled()) return;
        // Integer division: a 100-pixel strip with h 3 gives 33-pixel frames, and a strip narrower
        // than h gives 0 and draws nothing.
        int srcW = bmp.getWidth() / h;
        if(srcW <= 0 || w <= 0){
        return;
        }
        int srcX = srcW * row;
        srcRect.top = 0;
        srcRect.left = srcX;
        srcRect.right = srcX + srcW;
        srcRect.bottom = w;
        // Scaling uses integer percent, so a 33-pixel frame at 150 gives 49.
        int dstW = (srcW * scaleWPct) / 100;
        int dstH = (w * scaleHPct) / 100;
        // The anchor says which point of the scaled frame x,y names: 0 or any unlisted value is
        // top-left, 1 centre, 2 top-right, 3 bottom-left, 4 top-centre, 5 left-middle, 6
        // right-middle, 7 bottom-right, 8 bottom-centre. A 40 by 20 frame with anchor 1 at (100,
        // 50) is drawn from (80, 40).
        switch(anchor)
        {
        case 1: // '\001'
            x -= dstW / 2;
            y -= dstH / 2;
            break;
        case 2: // '\002'
            x -= dstW;
            break;
        case 3: // '\003'
            y -= dstH;
            break;
        case 4: // '\004'
            x -= dstW / 2;
            break;
        case 5: // '\005'
            y -= dstH / 2;
            break;
        case 6: // '\006'
            x -= dstW;
            y -= dstH / 2;
            break;
        case 7: // '\007'
            x -= dstW;
            y -= dstH;
            break;
        case 8: // '\b'
            x -= dstW / 2;
            y -= dstH;
            break;
		}
		if (alphaPct < 100) {
			setAlphaPercent(alphaPct);
		}
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// With no flip the source frame is stretched into bounds, which is where the scale
		// percentages take effect.
		if (flip == 0) {
			bounds.top = y;
			bounds.left = x;
			bounds.right = x + dstW;
			bounds.bottom = y + dstH;
			canvas.drawBitmap(bmp, srcRect, bounds, paint);
		} else {
			// Flipped drawing saves the canvas, clips to the destination rectangle and draws the
			// whole bitmap through matrix. The matrix holds only a translation and a -1 scale, so
			// on this path the percentages only size the clip; a flip value other than 1 to 3
			// leaves the matrix at identity.
			canvas.save();
			canvas.clipRect(x, y, x + dstW, y + dstH);
			matrix.reset();
			if (flip == 1) {
				// setTranslate followed by preScale mirrors the bitmap about its own origin first
				// and then moves it, so the mirrored image extends left of the translation point.
				matrix.setTranslate(dstW + (srcX + x), y);
				matrix.preScale(-1f, 1f);
			} else if (flip == 2) {
				matrix.setTranslate(x, y + 0 + dstH);
				matrix.preScale(1f, -1f);
			} else if (flip == 3) {
				matrix.setTranslate(dstW + (srcX + x), y + 0 + dstH);
				matrix.preScale(-1f, -1f);
			}
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(bmp, matrix, paint);
			// restore drops the clip so later draws are not confined to this rectangle.
			canvas.restore();
		}
		if (alphaPct < 100)
			setAlphaPercent(100);
	}
    

    /**
     * Draws frame row of a strip of h frames at natural size through drawSprite. Width and offset
     * are computed in float, so a 100-pixel strip with h 3 gives frames 33.33 wide and frame 2
     * starts at 66.67, with none of the drift integer truncation would add.
     */
    public void drawSpriteScaled(int x, int y, int h, Bitmap bmp, int row, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled())
            return;
        Bitmap bmp2 = uiImages[6];
        float srcW = (float)bmp.getWidth() / (float)h;
        float srcX = srcW * (float)row;
        drawSprite(x, y, srcW, bmp.getHeight(), bmp, srcX, 0, alphaPct, flip, anchor);
    }

    /**
     * Uniform-scale form of drawBitmapFrameAt: the single scalePct is passed as both the width and
     * the height percentage.
     */
    public void drawBitmapRepeated(int x, int y, int h, Bitmap bmp, int row, int scalePct, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled()){
            return;
        }
        drawBitmapFrameAt(x, y, h, bmp, row, scalePct, scalePct, alphaPct, flip, anchor);
    }

    /**
     * Same steps as drawBitmapPiece, except the source frame always spans the bitmap's full height
     * and a zero height also stops the draw.
     */
    public void drawBitmapFrameAt(int x, int y, int h, Bitmap bmp, int row, int scaleWPct, int scaleHPct, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled())
            return;
        int srcW = bmp.getWidth() / h;
        int srcH = bmp.getHeight();
        if(srcW <= 0 || srcH <= 0)
        {
            return;
        } else
        {
            int srcX = srcW * row;
            srcRect.top = 0;
            srcRect.left = srcX;
            srcRect.right = srcX + srcW;
            srcRect.bottom = srcH;
            int dstW = (srcW * scaleWPct) / 100;
            int dstH = (srcH * scaleHPct) / 100;
            switch(anchor)
            {
            case 1: // '\001'
                x -= dstW / 2;
                y -= dstH / 2;
                break;
            case 2: // '\002'
                x -= dstW;
                break;
            case 3: // '\003'
                y -= dstH;
                break;
            case 4: // '\004'
                x -= dstW / 2;
                break;
            case 5: // '\005'
                y -= dstH / 2;
                break;
            case 6: // '\006'
                x -= dstW;
                y -= dstH / 2;
                break;
            case 7: // '\007'
                x -= dstW;
                y -= dstH;
                break;
            case 8: // '\b'
                x -= dstW / 2;
                y -= dstH;
                break;
			}
			if (alphaPct < 100) {
				setAlphaPercent(alphaPct);
			}
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			if (flip == 0) {
				bounds.top = y;
				bounds.left = x;
				bounds.right = x + dstW;
				bounds.bottom = y + dstH;
				canvas.drawBitmap(bmp, srcRect, bounds, paint);
			} else {
				canvas.save();
				canvas.clipRect(x, y, x + dstW, y + dstH);
				matrix.reset();
				if (flip == 1) {
					matrix.setTranslate(dstW + (srcX + x), y);
					matrix.preScale(-1f, 1f);
				} else if (flip == 2) {
					matrix.setTranslate(x, y + 0 + dstH);
					matrix.preScale(1f, -1f);
				} else if (flip == 3) {
					matrix.setTranslate(dstW + (srcX + x), y + 0 + dstH);
					matrix.preScale(-1f, -1f);
				}
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(bmp, matrix, paint);
				canvas.restore();
			}
			if (alphaPct < 100)
				setAlphaPercent(100);
		}

	}

	// Draws the digits of num from a strip of digit frames, optionally padded with zeros to minDigits.
	public void drawNumber(int x, int y, int h, Bitmap bmp, int num,
			int minDigits, int pad, boolean leading, int scalePct, int alphaPct) {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		// Negative numbers are drawn by their absolute value, with no minus sign.
		int val = num;
		if (num < 0) {
			val = -num;
		}
		// Each digit cell advances by one frame width plus pad pixels; the scale percentage does
		// not change this step.
		int digitW = bmp.getWidth() / h;
		int digits = countDigits(val);
		// Example: num 42, minDigits 4 and leading true draw two padding frames of digit 0, at x
		// and at x + digitW + pad.
		if (leading && digits < minDigits) {
			int pad2 = minDigits - digits;
			for (int i = 0; i < pad2; i++) {
				// scalePct 0 selects the unscaled drawSpriteScaled path; any other value draws at
				// that percentage through drawBitmapRepeated.
				if (scalePct == 0) {
					drawSpriteScaled(x + i * (digitW + pad), y, h, bmp, 0,
							alphaPct, 0, 0);
				} else {
					drawBitmapRepeated(x + i * (digitW + pad), y, h, bmp, 0,
							scalePct, alphaPct, 0, 0);
				}
			}
		}
		// The real digits start after the padding cells even when leading is false, so a short
		// number is right-aligned in a field of minDigits cells: 42 with minDigits 4 starts two
		// cells to the right.
		if (minDigits > digits) {
			x += (minDigits - digits) * (digitW + pad);
		}

		// Digits go from the last cell back to the first, using val % 10 as the frame index, so
		// the strip needs frames for digits 0 to 9 at indices 0 to 9. For 42, cell 1 gets 2 and
		// cell 0 gets 4.
		for (int i = digits - 1; i >= 0; i--) {
			if (scalePct == 0) {
				drawSpriteScaled(x + i * (digitW + pad), y, h, bmp, val % 10,
						alphaPct, 0, 0);
			} else {
				drawBitmapRepeated(x + i * (digitW + pad), y, h, bmp, val % 10,
						scalePct, alphaPct, 0, 0);
			}
			val /= 10;
			// Stops once the remaining value is used up, so no more digits are drawn than val
			// actually has.
			if (val <= 0)
				break;
		}

	}
	
	/**
	 * Draws a whole bitmap at natural size with the same anchor codes as drawBitmapPiece; a bitmap
	 * with zero width or height draws nothing.
	 */
	public void drawBitmapAnchored(int x, int y, Bitmap bmp, int alphaPct, int flip, int anchor)
    {
        if(bmp == null || bmp.isRecycled()){
        return;
        }
        int dstW = bmp.getWidth();
        int dstH = bmp.getHeight();
        if(dstW <= 0 || dstH <= 0)
        {
        } 
        else
        {
            switch(anchor)
            {
            case 1: // '\001'
                x -= dstW / 2;
                y -= dstH / 2;
                break;
            case 2: // '\002'
                x -= dstW;
                break;
            case 3: // '\003'
                y -= dstH;
                break;
            case 4: // '\004'
                x -= dstW / 2;
                break;
            case 5: // '\005'
                y -= dstH / 2;
                break;
            case 6: // '\006'
                x -= dstW;
                y -= dstH / 2;
                break;
            case 7: // '\007'
                x -= dstW;
                y -= dstH;
                break;
            case 8: // '\b'
                x -= dstW / 2;
                y -= dstH;
                break;
			}
			if (alphaPct < 100) {
				setAlphaPercent(alphaPct);
			}
			if (flip == 0) {
				// Only this unflipped path adds originX and originY; the flip matrix translates
				// by x and y alone and no clip is applied.
				canvas.drawBitmap(bmp, originX + x, originY + y, paint);
			} else {
				canvas.save();
				matrix.reset();
				if (flip == 1) {
					matrix.setTranslate(x + dstW + 0, y + 0);
					matrix.preScale(-1f, 1f);
				} else if (flip == 2) {
					matrix.setTranslate(x, y + 0 + dstH);
					matrix.preScale(1f, -1f);
				} else if (flip == 3) {
					matrix.setTranslate(x + dstW + 0, y + 0 + dstH);
					matrix.preScale(-1f, -1f);
				}
				canvas.drawBitmap(bmp, matrix, paint);
				canvas.restore();
			}
			if (alphaPct < 100)
				setAlphaPercent(100);
		}

	}
	
	
	/**
	 * Draws txt as fixed-length slices, one per line, starting at character lineStart. Each slice
	 * holds lineW / fontPx characters, so with 20-pixel text and lineW 200 each line takes 10
	 * characters, and line i sits (fontPx + lineSpacing) * i below y.
	 */
	void drawText(int x, int y, String txt, int lineStart, int lineW,
			int maxLines, int lineSpacing, int alphaPct, int r, int g, int b,
			int align, boolean center, int fontSize) {
		// The font size goes through identity first; the result is raised to at least 20 below,
		// which also keeps the division by it above zero.
		int fontPx = identity(fontSize);
		switch (align) {
		case 0: /* '\0' */
			textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
			break;

		case 1: /* '\001' */
			textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
			break;

		case 2: /* '\002' */
			textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
			break;
		}
		int alpha255 = (alphaPct * 255) / 100;
		// Black, with all three channels 0, is replaced by the colour 114, 143, 172, so pure black
		// text cannot be drawn through this method.
		if (r == 0 && g == 0 && b == 0) {
			r = 114;
			g = 143;
			b = 172;
		}
		textPaint.setARGB(alpha255, r, g, b);
		if (fontPx < 20) {
			fontPx = 20;
		}
		textPaint.setTextSize(fontPx);
		textPaint.setAntiAlias(true);
		int stepPx = lineW / fontPx;
		// maxLines 0 asks countLines for the line count at this slice length.
		if (maxLines == 0) {
			maxLines = countLines(txt, stepPx);
		}
		for (int i = 0; i < maxLines; i++) {
			// The last slice is cut at the end of the text so the end index never passes
			// txt.length().
			if (lineStart + stepPx > txt.length())
				canvas.drawText(txt, lineStart, txt.length(), originX + x,
						originY + y + (fontPx + lineSpacing) * i, textPaint);
			else
				canvas.drawText(txt, lineStart, lineStart + stepPx, originX
						+ x, originY + y + (fontPx + lineSpacing) * i,
						textPaint);
			lineStart += stepPx;
		}
	}

    /**
     * Direction in degrees for projectile types 400 to 408.
     */
    int angle;
    Bitmap effectImages2[];
    Bitmap bannerBitmaps[];
    /**
     * Set by spawnEffect to slot index plus 100 when a type of 300 or more is spawned. When it is
     * 400 or more, updateProjectiles records the path of projectile gameOver - 100 into
     * trajectoryDots.
     */
    int gameOver;
    /**
     * Horizontal offset added to x by drawFilledRect, drawText and unflipped drawBitmapAnchored;
     * originY plays the same role for y.
     */
    int originX;
    int originY;
    /**
     * Sets the speed of type 300 as 16 + (9 - step) * 4.
     */
    int step;
    

    /*
     * Runs the game screen on a SurfaceView. It switches between scenes such as logo, opening, title,
     * main menu, world map, mission, setup, battle and bonus, loading each scene's images and music
     * and releasing those of the scene being left. Touch events are scaled and stored for later
     * polling. Drawing helpers render text and two structures on the scrolling field, with their hit
     * flashes, floating numbers and destruction effects, onto the shared static canvas, and
     * updateEffects2 advances the counters they read. The player's battle state is rebuilt from
     * per-hero base stats plus level bonuses.
     */

   int chapter;
   int splashCounter;
   int comboCount2;
   int animStep2;
   int screenWidth2;
   boolean gameOver2;
   /**
    * Indexed by hero type: x is base attack, y base max HP, width base defense and height base
    * attack delay, as read by resetPlayer and loadPlayerStats.
    */
   Trigger[] castles;
   int[] stageWidths;
   int[] activeSkills;
   /**
    * Two rows of five values each, row 0 for the structure drawn by drawEffects3 and row 1 for the
    * one drawn by drawBubble, passed to drawNumber as the value each floating number shows.
    */
   int[][] cornerPoints;
   /**
    * Same two-by-five layout as cornerPoints; each entry is an animation step from 0 to 4 for that
    * floating number, and -1 marks the slot as unused.
    */
   int[][] edgePoints;
   Bitmap[] heroBitmaps = new Bitmap[6];
   Bitmap[] bitmapsAlt;

   void drawText(int x, int y, String text, int alphaPercent, int red, int green, int blue, int align, boolean styleFlag, int size) {
      int minSize = 20;
      // The size passes through identity and is then raised to at least 20, so a requested 12 is
      // drawn at 20.
      int scaledSize = this.identity(size);
      // Any other align value leaves the paint's previous alignment in place, because the paint is
      // reused across calls.
      switch (align) {
         case 0:
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            break;
         case 1:
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            break;
         case 2:
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            break;
         default:
            break;
      }

      // black means the default text colour
      if (red == 0 && green == 0 && blue == 0) {
         red = 114;
         green = 143;
         blue = 172;
      }

      // alphaPercent runs from 0 to 100 and is mapped onto 0..255 with integer division, so 50
      // gives 127 and 100 gives 255.
      int alpha = alphaPercent * 255 / 100;
      this.textPaint.setARGB(alpha, red, green, blue);
      int textSize = scaledSize >= 20 ? scaledSize : minSize;
      this.textPaint.setTextSize(textSize);
      this.textPaint.setAntiAlias(true);
      // x and y are offsets from (originX, originY), not absolute canvas coordinates.
      canvas.drawText(text, this.originX + x, this.originY + y, this.textPaint);
   }

   public void loadSounds(Context context) {
      int[] soundIds = new int[]{
         R.raw.air_effect_1, R.raw.air_effect_2, R.raw.air_effect_3, R.raw.air_effect_4, R.raw.air_effect_5,
         R.raw.air_effect_6, R.raw.air_effect_7, R.raw.build_destroy, R.raw.button1, R.raw.button2,
         R.raw.cash, R.raw.chicken, R.raw.coin, R.raw.dragon, R.raw.effect01,
         R.raw.effect02, R.raw.effect03, R.raw.effect04, R.raw.effect05, R.raw.effect06,
         R.raw.effect07, R.raw.effect08, R.raw.effect09, R.raw.effect10, R.raw.effect11,
         R.raw.effect12, R.raw.effect13, R.raw.effect14, R.raw.effect15, R.raw.elephant_flight,
         R.raw.ex, R.raw.finish, R.raw.hit01, R.raw.hit02, R.raw.hit03,
         R.raw.hit04, R.raw.hit05, R.raw.hit06, R.raw.hit07, R.raw.hit08,
         R.raw.hit09, R.raw.hit10, R.raw.hit11, R.raw.mission_battle, R.raw.mission_bonus,
         R.raw.mission_boss, R.raw.mission_clear, R.raw.mission_fail, R.raw.mission_main, R.raw.penguin,
         R.raw.popup, R.raw.sinario_enter, R.raw.walk, R.raw.wyvern, R.raw.opening,
         R.raw.daeri_title, R.raw.die01, R.raw.die02, R.raw.die03, R.raw.die04,
         R.raw.die05, R.raw.die06, R.raw.die07, R.raw.die08, R.raw.die09,
         R.raw.coin2, R.raw.lvup
      };

      // Each clip's index in loadedSounds is its position in soundIds, which is how the numbers
      // passed to setSoundPlaying line up: 48 is mission_main, 54 is opening, 45 is mission_boss.
      for (int i = 0; i < loadedSounds.length; i++) {
         loadedSounds[i] = new AudioClip(context, soundIds[i]);
      }
   }

   public void recycleBitmap(Bitmap bitmap) {
      // Accepts null entries, so callers can sweep arrays that are only partly loaded.
      if (bitmap != null) {
         bitmap.recycle();
      }
   }

   // stores scaled touch coordinates: [0..1] down, [2..3] move, [4..5] up
   void handleTouch(MotionEvent event) {
      // getAction is not masked, so pointer-down and pointer-up events of extra fingers carry
      // index bits, fall into the default case and are ignored; only 0 (down), 1 (up) and 2 (move)
      // are stored.
      switch (event.getAction()) {
         case 0:
            this.xy[0] = (int)event.getX();
            this.xy[1] = (int)event.getY();
            // Raw view coordinates are multiplied by inverseScaleX and inverseScaleY and then
            // truncated, e.g. x 300 with inverseScaleX 1.5 is stored as 450.
            this.xy[0] = (int)(this.xy[0] * this.inverseScaleX);
            this.xy[1] = (int)(this.xy[1] * this.inverseScaleY);
            break;
         case 1:
            this.xy[4] = (int)event.getX();
            this.xy[5] = (int)event.getY();
            this.xy[4] = (int)(this.xy[4] * this.inverseScaleX);
            this.xy[5] = (int)(this.xy[5] * this.inverseScaleY);
            break;
         case 2:
            this.xy[2] = (int)event.getX();
            this.xy[3] = (int)event.getY();
            this.xy[2] = (int)(this.xy[2] * this.inverseScaleX);
            this.xy[3] = (int)(this.xy[3] * this.inverseScaleY);
            break;
         default:
            break;
      }
   }

   public void setScene(Scene scene) {
      // MISSION falls through into SET, and SET into PLAY, unless MainActivity.initDone is set
      switch (scene) {
         case LOGO:
            this.loadLogoImages();
            this.initLogo();
            MainActivity.setAdVisible(false);
            break;
         case OPENING:
            if (this.gameMode == Scene.LOGO) {
               this.releaseLogoImages();
            }
            this.loadOpeningImages();
            this.loadOpeningScript();
            this.initOpening();
            setSoundPlaying(54, true);
            break;
         case TITLE:
            // What is released depends on gameMode, which still holds the scene being left,
            // because gameMode is only overwritten at the end of setScene.
            if (this.gameMode == Scene.OPENING) {
               this.releaseOpeningImages();
            } else if (this.gameMode == Scene.PLAY) {
               this.recycleImages2();
               this.releaseMenuExtras();
               this.recycleAllBitmaps();
               this.drawTiles();
               this.recycleStageImages();
               this.recycleImages();
               this.recycleBossImages();
            }

            this.loadTitleImages();
            this.resetIntro();
            setSoundPlaying(48, true);
            break;
         case MAINMENU:
            if (this.gameMode == Scene.TITLE) {
               this.recycleTitleImages();
            } else if (this.gameMode == Scene.WORLDMAP) {
               this.recycleWorldMap();
            }

            this.loadMenuImages();
            this.loadPopupImages();
            this.resetMenuFrames();
            this.loadStageImages();
            this.loadImages();
            this.loadMenuExtras();
            break;
         case WORLDMAP:
            if (this.gameMode == Scene.MAINMENU) {
               this.recycleStageImages();
               this.recycleImages2();
               this.recycleMenuImages();
               // Entering the world map from the main menu resets the static stage number to 0.
               stage = 0;
            } else if (this.gameMode == Scene.MISSION) {
               this.recycleImages2();
               this.recycleMissionImages();
            } else if (this.gameMode == Scene.SET) {
               this.releaseUiImages();
               this.recycleImages2();
               this.recycleAllBitmaps();
               this.drawTiles();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            } else if (this.gameMode == Scene.PLAY) {
               this.recycleAllBitmaps();
               this.drawTiles();
               this.recycleStageImages();
               this.recycleImages2();
               this.recycleImages();
               this.recycleBossImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            }

            this.loadWorldMap();
            this.unlockStageOnClear();
            break;
         case MISSION:
            if (this.gameMode == Scene.WORLDMAP) {
               this.recycleWorldMap();
               // Coming from the world map starts the mission list at its first page.
               this.pageIndex = 0;
            } else if (this.gameMode == Scene.SET) {
               this.releaseUiImages();
               this.recycleAllBitmaps();
               this.drawTiles();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            } else if (this.gameMode == Scene.PLAY) {
               this.recycleAllBitmaps();
               this.drawTiles();
               this.recycleStageImages();
               this.recycleImages();
               this.recycleBossImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            } else if (this.gameMode == Scene.BONUS) {
               this.recycleImages2();
               this.drawTiles();
               this.recycleAllBitmaps();
               this.recycleStageImages();
               this.recycleImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            }

            this.loadMissionImages();
            this.unlockMission();
            this.loadImages();
            if (MainActivity.initDone) {
               break;
            }
         case SET:
            if (this.gameMode == Scene.MISSION || this.gameMode == Scene.WORLDMAP) {
               if (this.gameMode == Scene.MISSION) {
                  this.recycleMissionImages();
               } else {
                  this.recycleWorldMap();
                  this.loadImages();
               }

               // Only entering setup from a mission or the world map clears the eight active skill
               // slots and switches to clip 43 (mission_battle); returning from elsewhere keeps
               // the chosen skills.
               for (int i = 0; i < 8; i++) {
                  this.activeSkills[i] = -1;
               }

               this.stopAllSounds();
               setSoundPlaying(43, true);
            }

            this.resetState();
            this.loadUiImages();
            this.loadSetIcons();
            this.loadStageImages();
            // A heroId of -1 falls back to hero 0's sprites.
            if (this.player.heroId == -1) {
               this.loadHeroImages(0);
            } else {
               this.loadHeroImages(this.player.heroId);
            }

            this.loadUnitImages();
            // Each tutorial flag is only raised from 0 to 1, so a flag already at another value is
            // not overwritten.
            if (this.gold >= 10000 && this.tutorialFlags[3] == 0) {
               this.tutorialFlags[3] = 1;
            }

            if (stage == 1 && this.effectTick == 1 && this.tutorialFlags[4] == 0) {
               this.tutorialFlags[4] = 1;
            }

            if (MainActivity.initDone) {
               break;
            }
         case PLAY:
            this.releaseUiImages();
            this.recycleStageImages();
            this.loadStageImages();
            this.loadUiImages2();
            // stage - 1 indexes cooldowns, so stage must be at least 1 whenever it is 10 or less.
            // Example: stage 3 with cooldowns[2] = 5 loads boss images only when effectTick is 4;
            // stages 12 and up always load them.
            if (stage <= 10 && this.effectTick == this.cooldowns[stage - 1] - 1 || stage >= 12) {
               this.loadBossImages();
            }

            this.initBattle();
            this.resetBattleObjects();
            // The same last-round test picks clip 45 (mission_boss), which here also plays for
            // every stage from 11 up; otherwise the music already playing from setup is kept.
            if (stage <= 10 && this.effectTick == this.cooldowns[stage - 1] - 1 || stage >= 11) {
               this.stopAllSounds();
               setSoundPlaying(45, true);
            }
            break;
         case BONUS:
            this.recycleMissionImages();
            this.loadBonusImages();
            this.loadImages();
            this.loadUnitImages();
            this.loadHeroImages(this.player.heroId);
            this.loadStageImages();
            this.loadUiImages2();
            this.initBattle();
            this.resetBattleObjects();
            this.resetScreen();
            this.counter2 = 0;
            this.loadCountImages();
            this.stopAllSounds();
            setSoundPlaying(44, true);
            break;
         default:
            break;
      }

      // nextState ends up holding the scene just left, and gameMode the new one.
      this.nextState = this.gameMode;
      this.gameMode = scene;
   }

   public void setOverlay(MessageCode overlay) {
      this.currentScreen = overlay;
      this.gameOver2 = true;
      // All overlays other than the three result screens play clip 50, the popup sound, once
      // without looping.
      if (overlay != MessageCode.RESULT_LOSE && overlay != MessageCode.RESULT_WIN && overlay != MessageCode.RESULT_EXP) {
         setSoundPlaying(50, false);
      }

      if (overlay == MessageCode.HELP) {
         this.bossCount = 0;
      } else if (overlay != MessageCode.RESULT_WIN && overlay != MessageCode.RESULT_LOSE && overlay != MessageCode.RESULT_EXP) {
         if (overlay == MessageCode.CASH_SHOP) {
            this.loadLocalizedBitmaps();
            this.resetShop();
            this.choiceIndex = 0;
         }
      } else {
         // All three result screens clear animStep2 and isHardMode.
         this.animStep2 = 0;
         this.isHardMode = false;
      }

      if (MainActivity.initDone && overlay != MessageCode.RESULT_WIN && overlay == MessageCode.RESULT_LOSE) {
      }
   }

   public void setTouchMode(boolean enabled) {
      // fadeMode becomes 1 when disabled and 2 when enabled, and either way the tick counter
      // restarts from 0.
      if (!enabled) {
         this.fadeMode = 1;
      } else {
         this.fadeMode = 2;
      }

      this.fadeFrame = 0;
   }

   // boxes given by centre and size
   boolean isColliding(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Edges that touch count as a hit. Example: x1=0, w1=10, x2=8, w2=6 gives 8 <= 5 + 3, so
      // true. Shifting halves odd widths downward, so 7 counts as 3.
      return Math.abs(x2 - x1) <= (w1 >> 1) + (w2 >> 1) && Math.abs(y2 - y1) <= (h1 >> 1) + (h2 >> 1);
   }

   public void drawEffects3() {
      // bonusPoints 2 tints the structure red and the filter is cleared afterwards, so only this
      // structure's drawing is affected.
      if (this.bonusPoints == 2) {
         setTintColor(50, 255, 0, 0);
      }

      int baseScrollX = this.scrollX;
      this.drawSpriteScaled(this.identity(242) + baseScrollX, this.identity(389), 3, this.buildingImages[5], this.dialogTimer, 100, 0, 0);
      if (this.bonusPoints > 0) {
         int left = this.scrollX + this.identity(242);
         int effectX = this.identity(46) + left;
         int top = this.identity(167);
         // The hit layers use frame 2 - bonusPoints, so 2 shows frame 0 and 1 shows frame 1.
         this.drawSpriteScaled(effectX, this.identity(253) + top, 2, this.buildingImages[6], 2 - this.bonusPoints, 100, 0, 0);
         int left2 = this.scrollX + this.identity(242);
         int effectX2 = this.identity(46) + left2;
         int top2 = this.identity(167);
         this.drawSpriteScaled(effectX2, this.identity(253) + top2, 2, this.buildingImages[3], 2 - this.bonusPoints, 100, 1, 0);
      }

      if (this.bonusPoints == 2) {
         clearColorFilter();
      }

      // Negative x offsets make row 0's numbers drift left as their step rises from 0 to 4; each
      // offsets array has five entries, one per step.
      int[] offsetsX = new int[5];
      offsetsX[1] = -10;
      offsetsX[2] = -20;
      offsetsX[3] = -30;
      offsetsX[4] = -40;
      int[] offsetsY = new int[5];
      offsetsY[0] = -20;
      offsetsY[1] = -25;
      offsetsY[2] = -15;
      offsetsY[4] = 20;

      for (int i = 0; i < 5; i++) {
         if (this.edgePoints[0][i] >= 0) {
            // Step 0 passes 150 as the ninth drawNumber argument; steps 1 to 3 pass 0 with 100
            // last, and step 4 drops the last argument to 50.
            if (this.edgePoints[0][i] == 0) {
               int baseX = this.scrollX + this.identity(242) + this.identity(46);
               int numberX = offsetsX[this.edgePoints[0][i]] + baseX;
               int baseY = this.identity(167) + this.identity(253);
               this.drawNumber(numberX, offsetsY[this.edgePoints[0][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[0][i], 0, 0, false, 150, 100);
            } else if (1 <= this.edgePoints[0][i] && this.edgePoints[0][i] <= 3) {
               int baseX = this.scrollX + this.identity(242) + this.identity(46);
               int numberX = offsetsX[this.edgePoints[0][i]] + baseX;
               int baseY = this.identity(167) + this.identity(253);
               this.drawNumber(numberX, offsetsY[this.edgePoints[0][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[0][i], 0, 0, false, 0, 100);
            } else {
               int baseX = this.scrollX + this.identity(242) + this.identity(46);
               int numberX = offsetsX[this.edgePoints[0][i]] + baseX;
               int baseY = this.identity(167) + this.identity(253);
               this.drawNumber(numberX, offsetsY[this.edgePoints[0][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[0][i], 0, 0, false, 0, 50);
            }
         }
      }

      if (this.deathState1 > 0) {
         int left = this.scrollX + this.identity(242);
         // Destruction frames run 6 - deathState1, so as deathState1 falls the frame index rises.
         this.drawBitmapRepeated(this.buildingImages[0].getWidth() / 6 + left, this.identity(640) - this.identity(20), 6, this.bulletSprites[1], 6 - this.deathState1, 200, 100, 0, 8);
      }
   }

   public void updateEffects2() {
      // tickCount cycles 0, 1, 2 and drives the animated overlay frame in drawBubble.
      this.tickCount++;
      if (this.tickCount > 2) {
         this.tickCount = 0;
      }

      if (this.hitState2 > 0) {
         this.hitState2--;
      }

      if (this.deathState2 > 0) {
         this.deathState2--;
         // When the countdown passes 4, coinCount2 is set to 2, which switches the structure in
         // drawBubble to frame 2 and hides its overlay.
         if (this.deathState2 == 4) {
            this.coinCount2 = 2;
         }
      }

      // Only row 1 is advanced here. A live step goes 0 to 4 and is freed to -1 once it reaches 5,
      // which keeps it a valid index into drawBubble's five-entry offset arrays.
      for (int i = 0; i < 5; i++) {
         if (this.edgePoints[1][i] >= 0) {
            this.edgePoints[1][i]++;
            if (this.edgePoints[1][i] >= 5) {
               this.edgePoints[1][i] = -1;
            }
         }
      }
   }

   public void drawBubble() {
      if (this.hitState2 == 2) {
         setTintColor(30, 255, 0, 0);
      }

      int baseScrollX = this.scrollX;
      // The structure sits at stageWidths[difficulty] plus scrollX, and coinCount2 picks its
      // frame.
      this.drawSpriteScaled(this.identity(this.stageWidths[this.difficulty]) + baseScrollX, this.identity(530), 3, this.baseImages[0], this.coinCount2, 100, 0, 7);
      if (this.coinCount2 != 2) {
         int left = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3;
         int overlayX = this.identity(43) + left;
         int top = this.identity(530) - this.baseImages[0].getHeight();
         this.drawSpriteScaled(overlayX, this.identity(243) + top, 3, this.baseImages[1], this.tickCount, 100, 0, 0);
      }

      if (this.hitState2 == 2) {
         clearColorFilter();
      }

      // hitState2 counts down in updateEffects2, so 2 gives frame 0 with a red tint and 1 gives
      // frame 1 without it.
      if (this.hitState2 > 0) {
         int hitX1 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 - this.identity(8);
         int top1 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawSpriteScaled(hitX1, this.identity(108) + top1, 2, this.buildingImages[6], 2 - this.hitState2, 100, 0, 0);
         int hitX2 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 - this.identity(8);
         int top2 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawSpriteScaled(hitX2, this.identity(108) + top2, 2, this.buildingImages[3], 2 - this.hitState2, 100, 0, 0);
         int left3 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3;
         int hitX3 = this.identity(163) + left3;
         int top3 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawSpriteScaled(hitX3, this.identity(169) + top3, 2, this.buildingImages[6], 2 - this.hitState2, 100, 0, 0);
         int left4 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3;
         int hitX4 = this.identity(163) + left4;
         int top4 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawSpriteScaled(hitX4, this.identity(169) + top4, 2, this.buildingImages[3], 2 - this.hitState2, 100, 1, 0);
      }

      // These x offsets are positive, so row 1's numbers drift right, unlike drawEffects3.
      int[] offsetsX = new int[5];
      offsetsX[1] = 10;
      offsetsX[2] = 20;
      offsetsX[3] = 30;
      offsetsX[4] = 40;
      int[] offsetsY = new int[5];
      offsetsY[0] = -20;
      offsetsY[1] = -25;
      offsetsY[2] = -15;
      offsetsY[4] = 20;

      for (int i = 0; i < 5; i++) {
         if (this.edgePoints[1][i] >= 0) {
            if (this.edgePoints[1][i] == 0) {
               int baseX = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + this.identity(100);
               int numberX = offsetsX[this.edgePoints[1][i]] + baseX;
               int baseY = this.identity(530) - this.baseImages[0].getHeight() + this.identity(170);
               this.drawNumber(numberX, offsetsY[this.edgePoints[1][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[1][i], 0, 0, false, 150, 100);
            } else if (1 <= this.edgePoints[1][i] && this.edgePoints[1][i] <= 3) {
               int baseX = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + this.identity(100);
               int numberX = offsetsX[this.edgePoints[1][i]] + baseX;
               int baseY = this.identity(530) - this.baseImages[0].getHeight() + this.identity(170);
               this.drawNumber(numberX, offsetsY[this.edgePoints[1][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[1][i], 0, 0, false, 0, 100);
            } else {
               int baseX = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + this.identity(100);
               int numberX = offsetsX[this.edgePoints[1][i]] + baseX;
               int baseY = this.identity(530) - this.baseImages[0].getHeight() + this.identity(170);
               this.drawNumber(numberX, offsetsY[this.edgePoints[1][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[1][i], 0, 0, false, 0, 50);
            }
         }
      }

      if (this.deathState2 > 0) {
         // deathState2 also counts down in updateEffects2, so the frame 6 - deathState2 advances
         // each tick, e.g. 4 gives frame 2.
         this.drawBitmapRepeated(this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 6, this.identity(530), 6, this.bulletSprites[1], 6 - this.deathState2, 200, 100, 0, 8);
      }
   }

   /**
    * bombEffects and buttonIcons have no initializer here, so they must be assigned first or this
    * throws NullPointerException. Recycled bitmaps stay in their arrays and must be reloaded
    * before they are drawn again.
    */
   public void recycleAllBitmaps() {
      for (int i = 0; i < this.heroBitmaps.length; i++) {
         this.recycleBitmap(this.heroBitmaps[i]);
      }

      for (int i = 0; i < this.bombEffects.length; i++) {
         this.recycleBitmap(this.bombEffects[i]);
      }

      for (int i = 0; i < this.buttonIcons.length; i++) {
         this.recycleBitmap(this.buttonIcons[i]);
      }
   }

   public void resetPlayer() {
      this.player.posX = 0;
      // Every reset places the player at the left edge, standing above the ground line.
      this.player.posY = this.identity(574) - this.identity(90);
      this.player.moveFrame = 0;
      this.player.state = ActorState.WALK;
      this.player.stateTimer = 0;
      this.player.attacking = false;
      this.player.hitFlash = false;
      // attackDelay is set before loadPlayerStats, which subtracts its level reduction from this
      // value. heroId must be a valid castles index here; -1 would throw.
      this.player.attackDelay = this.castles[this.player.heroId].height;
      // Types 0 and 1 use sprite 4 split into 10 frames, type 2 uses sprite 2 split into 12; other
      // types keep whatever sprite values were there before.
      switch (this.player.heroId) {
         case 0:
         case 1:
            this.player.spriteIndex = 4;
            this.player.width = this.heroBitmaps[this.player.spriteIndex].getWidth() / 10;
            break;
         case 2:
            this.player.spriteIndex = 2;
            this.player.width = this.heroBitmaps[this.player.spriteIndex].getWidth() / 12;
            break;
         default:
            break;
      }

      this.player.animFrame = 0;
      this.player.statArr[0] = 0;
      this.player.statArr[1] = 0;

      for (int i = 0; i < 11; i++) {
         this.player.skillArr[i] = -1;
      }

      this.loadPlayerStats();
      // Only a player with hp above zero is refilled to maxHp and made active; otherwise hp and
      // active are left unchanged.
      if (this.player.hp > 0) {
         this.player.hp = this.player.maxHp;
         this.player.active = true;
      }

      // cooldown copies attackDelay after the level reduction has been applied.
      this.player.cooldown = this.player.attackDelay;

      for (int i = 0; i < 5; i++) {
         this.player.mpArr[i] = -1;
      }

      this.player.statusTimer = 0;
      this.player.buffTimer = 0;
      this.player.debuffTimer = 0;
      this.player.effectTimer = 0;
      this.player.comboCount = 0;
      this.player.hitCount = 0;
      this.player.killCount = 0;
   }

   // base stats of the hero type, raised by the player's level
   public void loadPlayerStats() {
      int heroType;
      // With no hero chosen (-1), dragOffsetX picks which castles entry supplies the stats.
      if (this.player.heroId == -1) {
         heroType = this.dragOffsetX;
      } else {
         heroType = this.player.heroId;
      }

      this.player.maxHp = this.castles[heroType].y;
      this.player.attack = this.castles[heroType].x;
      this.player.defense = this.castles[heroType].width;
      // Bonuses use integer division and adjust attackDelay relative to its current value, so a
      // second call subtracts again. Example for type 0 at level 25: attack +12, maxHp +750,
      // defense +2, attackDelay -2.
      switch (heroType) {
         case 0:
            this.player.attack += this.player.level / 2;
            this.player.maxHp += this.player.level * 30;
            this.player.defense += this.player.level / 10;
            this.player.attackDelay -= this.player.level / 10;
            break;
         case 1:
            // Type 1 gains attack only in steps of 5 per ten levels, so level 19 gives +5 attack
            // and -4 attack delay.
            this.player.attack += this.player.level / 10 * 5;
            this.player.maxHp += this.player.level * 2;
            this.player.defense += this.player.level / 10;
            this.player.attackDelay -= this.player.level / 10 * 4;
            break;
         case 2:
            this.player.attack += this.player.level / 2;
            this.player.maxHp += this.player.level * 20;
            this.player.defense += this.player.level / 15;
            this.player.attackDelay -= this.player.level / 10;
            break;
         default:
            break;
      }
   }
   /**
    * Loads the hero sheets of one hero type into heroBitmaps; recycleAllBitmaps releases them. The
    * code holds no image names for the hero sheets, so nothing is loaded and heroBitmaps keeps
    * what it holds.
    */
   public void loadHeroImages(int heroType) {
      for (int i = 0; i < heroBitmaps.length; i++) {
         heroBitmaps[i] = loadBitmap("cha_hero");
      }
   }

   /**
    * Loads the unit sprites that drawTiles releases. The code holds no image names for them, so
    * unitSprites keeps what it holds.
    */
   public void loadUnitImages() {
      for (int i = 0; i < unitSprites.length; i++) {
         for (int j = 0; j < unitSprites[i].length; j++) {
            unitSprites[i][j] = loadBitmap("cha_unit");
         }
      }
   }

   /**
    * Loads the setup screen's set icons. The code holds no image names for them, so nothing is
    * loaded.
    */
   public void loadSetIcons() {
   }

   /**
    * Loads the bonus scene's own images: the code names none of its own, but the bonus is entered
    * from the mission page, not past the setup screen, so it loads the cannon's images itself.
    */
   public void loadBonusImages() {
      this.loadCannonBitmaps();
   }

   /**
    * Loads the extra main menu images that releaseMenuExtras frees on the way back to the title.
    * The code holds no image names for them, so nothing is loaded.
    */
   public void loadMenuExtras() {
   }

   /**
    * Counterpart of loadMenuExtras, which loads nothing, so there is nothing to release.
    */
   public void releaseMenuExtras() {
   }

   /**
    * Puts the battle's objects back to their start after initBattle: the player via resetPlayer,
    * and both structures with no hit, no destruction, their first frame and no floating numbers.
    */
   public void resetBattleObjects() {
      this.resetPlayer();
      this.dialogTimer = 0;
      this.bonusPoints = 0;
      this.deathState1 = 0;
      this.coinCount2 = 0;
      this.hitState2 = 0;
      this.deathState2 = 0;
      for (int i = 0; i < 5; i++) {
         this.edgePoints[0][i] = -1;
         this.edgePoints[1][i] = -1;
      }
   }

    /*
     * Advances the hero (player) by one game tick, using the enemy units, monsters, castles and stage
     * data held in the view's fields. update first applies any confusion flip to the direction. Then,
     * only while the hero is active and neither frozen nor stunned, it sets its reach for its type,
     * counts its attack cooldown and runs the branch for its ActorState,
     * where it walks, picks targets, attacks, is knocked back or plays a skill. Afterwards it ages the
     * flash and effect frames, undoes the direction flip and counts every timer down toward zero, so a
     * timer set to n blocks the state logic for n ticks.
     */

    /**
     * Indexed by player.heroId; the attack branch ends when the frame count reaches this value.
     */
    int[] attackFrames;

    public void update() {
        // 攻撃エフェクトのフレームを進める
        if (player.heroId == 2 && player.attackEffect) {
            // The effect lasts 16 updates: frames 1 through 15 keep it on, and reaching 16 turns
            // it off.
            player.attackEffectFrame++;
            if (player.attackEffectFrame > 15) {
                player.attackEffect = false;
            }
        }
        // 混乱中は向きを反転する
        if (player.confuseTimer > 0) {
            // The flip comes before the state logic, so movement and targeting on this tick use
            // the reversed direction. A matching flip further down undoes it, because confuseTimer
            // is only decremented after both flips.
            if (player.flip == 0) {
                player.flip = 1;
            } else {
                player.flip = 0;
            }
        }
        // Freeze or stun holds state, frame and cooldown entirely, while the timers at the end
        // of update still run.
        if (player.active && player.freezeTimer == 0 && player.stunTimer == 0) {
            // 攻撃範囲を求める
            int attackFromX = player.range;
            int attackToX;
            if (player.heroId == 1) {
                // Type 1 measures both reaches with calcTravelX from the hero's position, adding
                // half the arrow width; the near reach is scaled by 1.5 and cast back to int.
                attackFromX = arrowBitmap.getWidth() / 2 + (int) (calcTravelX(player.posX, player.posY, 45, -30, 5) * 1.5);
                attackToX = arrowBitmap.getWidth() / 2 + calcTravelX(player.posX, player.posY, 51, -70, 10);
            } else if (player.heroId == 2) {
                // Type 2 reaches 300 beyond its base range and has no long-shot reach.
                attackFromX += 300;
                attackToX = 0;
            } else {
                attackToX = 0;
            }

            // Number of ticks the cooldown must count up to before a new attack can start.
            int baseMoveSpeed = player.attackDelay;
            // For type 0, once statArr[0] exceeds castles[0].frames[0] minus 100, the wait halves by
            // integer division. With hp 500, a timer of 450 exceeds 400, and an interval of 31
            // becomes 15.
            if (player.heroId == 0 && player.statArr[0] > castles[0].frames[0] - 100) {
                baseMoveSpeed /= 2;
            }

            // 攻撃待機のインターバルをカウントする
            if (player.cooldown < baseMoveSpeed) {
                player.cooldown++;
            }

            // The frame advances before the switch, so the first tick in a new state sees frame 1.
            player.animFrame++;

            // 状態ごとの処理
            switch (player.state) {
                case ATTACK:
                    // Arrows are released once, on frame 2, through three effect calls. longShot
                    // was set when the target was chosen and selects the far parameters.
                    if (player.heroId == 1 && player.animFrame == 2) {
                        if (!player.longShot) {
                            spawnEffect(102, player.posX, player.posY, 45, 5, -30);
                            spawnEffect(102, player.posX, player.posY, 47, 5, -30);
                            spawnEffect(102, player.posX, player.posY, 49, 5, -30);
                        } else {
                            spawnEffect(102, player.posX, player.posY, 73, 10, -70);
                            spawnEffect(102, player.posX, player.posY, 74, 10, -70);
                            spawnEffect(102, player.posX, player.posY, 75, 10, -70);
                        }
                    }
                    // With attackFrames[type] of 6, the branch returns to WAIT when the frame
                    // reaches 6.
                    if (player.animFrame > attackFrames[player.heroId] - 1) {
                        player.animFrame = 0;
                        player.state = ActorState.WAIT;
                    }
                    break;
                case DIE:
                    // 後ろへ押し戻されてから消える
                    if (1 <= player.animFrame && player.animFrame <= 4) {
                        player.posX -= identity(player.animFrame * 5);
                    } else if (player.animFrame == 5) {
                        player.posX -= identity(90);
                    }
                    if (player.animFrame > 7) {
                        player.animFrame = 0;
                        player.active = false;
                    }
                    break;
                case WAIT:
                    if (player.heroId == 2) {
                        // 進行方向にいる一番近い敵を探す
                        int enemyMusou = -1;
                        for (int i = 0; i < 100; i++) {
                            if (enemies[i].active && enemies[i].kind % 9 != 7 && isColliding(player.posX, player.posY, attackFromX, 20, enemies[i].posX, enemies[i].posY,
                                    unitSprites[enemies[i].kind][enemies[i].spriteIndex].getWidth() / 4, 20) && (player.flip == 0 && enemies[i].posX > player.posX
                                    || player.flip == 1 && enemies[i].posX < player.posX) && enemies[i].hp < enemies[i].maxHp) {
                                // Keeps the smallest x among the candidates: with candidates at x
                                // 400 and then 350, the unit at 350 wins.
                                if (enemyMusou == -1) {
                                    enemyMusou = i;
                                } else if (enemies[i].posX < enemies[enemyMusou].posX) {
                                    enemyMusou = i;
                                }
                            }
                        }
                        // With no candidate, type 2 goes back to walking.
                        if (enemyMusou == -1) {
                            player.animFrame = 0;
                            player.state = ActorState.WALK;
                            break;
                        }
                        // If a target is found but the cooldown is not ready, the state stays
                        // unchanged, and the scan is retried next tick.
                        if (player.cooldown >= baseMoveSpeed) {
                            player.skillArr[0] = enemyMusou;
                            player.cooldown = 0;
                            player.animFrame = 0;
                            player.attackEffect = true;
                            player.attackEffectFrame = 0;
                            player.state = ActorState.ATTACK;
                            // Only type 2 records its target in skillArr[0] and starts the attack
                            // effect that is counted at the top of update.
                            setSoundPlaying(14, false);
                        }
                        break;
                    }
                    // Types 0 and 1 only look for monsters when facing direction 0; any other
                    // direction goes straight to walking.
                    if (player.flip == 0) {
                        int enemyCount;
                        // Stops at the first monster in front, checking melee reach before long
                        // range. For type 1, a monster in long range sets longShot so the attack
                        // branch spawns the far arrows.
                        for (enemyCount = 0; enemyCount < 100; enemyCount++) {
                            if (monsters[enemyCount].alive && monsters[enemyCount].hp > 0) {
                                if (player.posX < monsters[enemyCount].posX
                                        && isColliding(player.posX, player.posY, attackFromX, 20, monsters[enemyCount].posX, monsters[enemyCount].posY, monsters[enemyCount].width, 20)) {
                                    player.longShot = false;
                                    break;
                                }
                                if (player.heroId == 1 && player.posX < monsters[enemyCount].posX && isInRange(player.posX, attackToX, monsters[enemyCount].posX, monsters[enemyCount].width)) {
                                    player.longShot = true;
                                    break;
                                }
                            }
                        }
                        // enemyCount stays below 100 only when the loop broke on a target. A
                        // target with the cooldown not ready leaves the state as it is.
                        if (enemyCount != 100) {
                            if (player.cooldown >= baseMoveSpeed) {
                                player.cooldown = 0;
                                player.state = ActorState.ATTACK;
                                player.animFrame = 0;
                            }
                            break;
                        }
                        // 敵の城の前まで来ていれば城を攻撃する
                        if (player.posX + attackFromX / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)
                                && (player.posX + attackFromX / 2 < identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60) || baseHealth[1] > 0)) {
                            if (player.cooldown >= baseMoveSpeed) {
                                player.cooldown = 0;
                                player.state = ActorState.ATTACK;
                                player.animFrame = 0;
                            }
                            break;
                        }
                        player.state = ActorState.WALK;
                        player.animFrame = 0;
                        break;
                    }
                    player.state = ActorState.WALK;
                    player.animFrame = 0;
                    break;
                case WALK:
                    {
                        // Whenever y differs from identity(480) minus identity(90), it is set to
                        // identity(574) minus identity(90).
                        if (player.posY != identity(480) - identity(90)) {
                            player.posY = identity(574) - identity(90);
                        }
                        // Slow forces a speed of 1. Difficulty 2 then subtracts 2 with a floor of
                        // 1, so speed 4 becomes 2 and speeds 1 to 3 become 1.
                        int moveSpeed = player.speed;
                        if (player.slowTimer > 0) {
                            moveSpeed = 1;
                        }
                        if (difficulty == 2) {
                            moveSpeed -= 2;
                            if (moveSpeed < 1) {
                                moveSpeed = 1;
                            }
                        }
                        if (player.flip == 0) {
                            player.posX += identity(moveSpeed);
                        } else {
                            player.posX -= identity(moveSpeed);
                        }
                        // Keeps x between 0 and the stage width for the current difficulty.
                        if (player.posX > identity(stageWidths[difficulty])) {
                            player.posX = identity(stageWidths[difficulty]);
                        }
                        if (player.posX < 0) {
                            player.posX = 0;
                        }
                        // The walk animation cycles through frames 0 to 11.
                        if (player.animFrame > 11) {
                            player.animFrame = 0;
                        }
                        // While walking, type 2 runs the same smallest-x target scan. It attacks
                        // if the cooldown is ready, otherwise it switches to WAIT, and it keeps
                        // walking when nothing is found.
                        if (player.heroId == 2) {
                            int enemyMusou = -1;
                            for (int i = 0; i < 100; i++) {
                                if (enemies[i].active && enemies[i].kind % 9 != 7 && isColliding(player.posX, player.posY, attackFromX, 20, enemies[i].posX, enemies[i].posY,
                                        unitSprites[enemies[i].kind][enemies[i].spriteIndex].getWidth() / 4, 20) && (player.flip == 0
                                        && enemies[i].posX > player.posX || player.flip == 1 && enemies[i].posX < player.posX)
                                        && enemies[i].hp < enemies[i].maxHp) {
                                    if (enemyMusou == -1) {
                                        enemyMusou = i;
                                    } else if (enemies[i].posX < enemies[enemyMusou].posX) {
                                        enemyMusou = i;
                                    }
                                }
                            }
                            if (enemyMusou != -1) {
                                if (player.cooldown >= baseMoveSpeed) {
                                    player.skillArr[0] = enemyMusou;
                                    player.cooldown = 0;
                                    player.animFrame = 0;
                                    player.attackEffect = true;
                                    player.attackEffectFrame = 0;
                                    player.state = ActorState.ATTACK;
                                    setSoundPlaying(14, false);
                                    break;
                                }
                                player.animFrame = 0;
                                player.state = ActorState.WAIT;
                            }
                            break;
                        }
                        // While walking forward, the first monster in reach stops the hero: ATTACK
                        // if the cooldown is ready, otherwise WAIT. longShot records which reach
                        // matched.
                        if (player.flip == 0) {
                            for (int enemyCount = 0; enemyCount < 100; enemyCount++) {
                                if (monsters[enemyCount].alive && monsters[enemyCount].hp > 0) {
                                    if (player.posX < monsters[enemyCount].posX
                                            && isColliding(player.posX, player.posY, attackFromX, 20, monsters[enemyCount].posX, monsters[enemyCount].posY, monsters[enemyCount].width, 20)) {
                                        if (player.cooldown >= baseMoveSpeed) {
                                            player.cooldown = 0;
                                            player.state = ActorState.ATTACK;
                                        } else {
                                            player.state = ActorState.WAIT;
                                        }
                                        player.animFrame = 0;
                                        player.longShot = false;
                                        break;
                                    }
                                    if (player.heroId == 1 && player.posX < monsters[enemyCount].posX && isInRange(player.posX, attackToX, monsters[enemyCount].posX, monsters[enemyCount].width)) {
                                        if (player.cooldown >= baseMoveSpeed) {
                                            player.cooldown = 0;
                                            player.state = ActorState.ATTACK;
                                        } else {
                                            player.state = ActorState.WAIT;
                                        }
                                        player.animFrame = 0;
                                        player.longShot = true;
                                        break;
                                    }
                                }
                            }
                            // 敵の城の前まで来ていれば城を攻撃する
                            if (player.state != ActorState.ATTACK && baseHealth[1] > 0 && player.flip == 0
                                    && player.posX + attackFromX / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                if (player.cooldown >= baseMoveSpeed) {
                                    player.cooldown = 0;
                                    player.state = ActorState.ATTACK;
                                } else {
                                    player.state = ActorState.WAIT;
                                }
                                player.animFrame = 0;
                                player.longShot = false;
                            }
                        }
                        break;
                    }
                case SKILL:
                    // スキルごとの処理
                    switch (player.heroId) {
                        case 0:
                            if (player.animFrame == 2) {
                                // Type 0 vibrates on frame 2 whatever the skill.
                                vibrate(300);
                            }
                            if (player.skillMode == 1) {
                                if (player.animFrame > 7) {
                                    player.animFrame = 0;
                                    player.state = ActorState.WAIT;
                                }
                                break;
                            }
                            if (player.skillMode == 2) {
                                if (player.animFrame == 4) {
                                    // Frame 4 both spawns the effect and ends the skill, since the
                                    // exit check runs after the spawn.
                                    spawnEffect(120, player.posX + 150, player.posY + 30, 40, 0, 0);
                                }
                                if (player.animFrame > 3) {
                                    player.animFrame = 0;
                                    player.state = ActorState.WAIT;
                                }
                            }
                            break;
                        case 1:
                            if (player.skillMode == 1) {
                                if (player.animFrame == 2) {
                                    // The shot launches on frame 2, the same tick that the skill
                                    // ends.
                                    spawnEffect(0, player.posX + identity(120), player.posY - identity(94));
                                    vibrate(100);
                                }
                                if (player.animFrame > 2) {
                                    player.animFrame = 0;
                                    player.state = ActorState.WAIT;
                                }
                                break;
                            }
                            if (player.skillMode == 2) {
                                if (player.animFrame == 1) {
                                    vibrate(500);
                                }
                                if (player.animFrame == 6) {
                                    // Frame 6 spawns the effect and ends the skill on the same
                                    // tick.
                                    spawnEffect(130, player.posX + identity(120), player.posY - identity(50), 0, 0, 0);
                                }
                                if (player.animFrame > 5) {
                                    player.animFrame = 0;
                                    player.state = ActorState.WAIT;
                                }
                            }
                            break;
                        case 2:
                            if (player.skillMode == 1) {
                                if (player.animFrame == 1) {
                                    vibrate(500);
                                }
                                if (player.animFrame == 5) {
                                    // Frame 5 gives every active own unit a speedBoostTimer of 65
                                    // and plays sound 15 once.
                                    for (int i = 0; i < 100; i++) {
                                        if (enemies[i].active) {
                                            enemies[i].speedBoostTimer = 65;
                                        }
                                    }
                                    setSoundPlaying(15, false);
                                }
                                if (player.animFrame > 6) {
                                    player.animFrame = 0;
                                    player.state = ActorState.WAIT;
                                }
                                break;
                            }
                            if (player.skillMode == 2) {
                                if (player.animFrame == 5) {
                                    vibrate(500);
                                }
                                if (player.animFrame > 7) {
                                    player.animFrame = 0;
                                    player.state = ActorState.WAIT;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // The flash lasts three ticks: frames 1 and 2 keep it, and frame 3 clears it.
        if (player.hitFlash) {
            player.hurtTimer++;
            if (player.hurtTimer > 2) {
                player.hurtTimer = 0;
                player.hitFlash = false;
            }
        }

        // Each of the five slots is idle at -1. A slot set to 0 elsewhere counts up to 5 and
        // returns to -1, so it shows frames 0 to 4.
        for (int i = 0; i < 5; i++) {
            if (player.mpArr[i] >= 0) {
                player.mpArr[i]++;
                if (player.mpArr[i] >= 5) {
                    player.mpArr[i] = -1;
                }
            }
        }

        // Only the two skill gauges in statArr are counted down here, and they stop at zero.
        for (int i = 0; i < 2; i++) {
            if (player.statArr[i] > 0) {
                player.statArr[i]--;
            }
        }

        // Undoes the flip made at the top of update, since confuseTimer has not been decremented
        // yet; on the tick it reaches zero, both flips still ran.
        if (player.confuseTimer > 0) {
            if (player.flip == 0) {
                player.flip = 1;
            } else {
                player.flip = 0;
            }
        }

        // These run after the state logic, so a stun or freeze timer of 1 still blocks this tick
        // and frees the hero on the next.
        if (player.invincibleTimer > 0) {
            player.invincibleTimer--;
        }
        if (player.slowTimer > 0) {
            player.slowTimer--;
        }
        if (player.freezeTimer > 0) {
            player.freezeTimer--;
        }
        if (player.stunTimer > 0) {
            player.stunTimer--;
        }
        if (player.confuseTimer > 0) {
            player.confuseTimer--;
        }
    }

    // Horizontal overlap of two spans given by centre and width, the one-axis form of isColliding
    boolean isInRange(int x1, int w1, int x2, int w2) {
        return Math.abs(x2 - x1) <= (w1 >> 1) + (w2 >> 1);
    }

    /*
     * Draws one player character onto a SurfaceView each frame and picks which damaged enemies ahead
     * of the player it should target. drawPlayer reads the shared player, enemies and castles state
     * and the loaded bitmap arrays. It draws in layers: an optional tint, the body sprite chosen by
     * player.state and player.heroId, removal of the tint, skill effects, timed overlays, charge effects
     * tied to enemies, the guard effect, a health bar and up to five popup numbers. assignTargets
     * fills player.targets slots 1 to 10 from the enemies array, and drawTiles passes every
     * unitSprites bitmap to recycleBitmap.
     */

/**
 * Most drawing goes through drawBitmapScaled, whose sixth argument is the value the bomb code
 * names alphaValue. It is 100 for normal drawing and 50 in the special cases noted below.
 */

    int cellWidth;
    /**
     * actionFrames is indexed by player.heroId, frameLimits by player.animFrame in the DIE state,
     * and attackOffsets and defenseOffsets by player.guardStage, so each array must cover those
     * ranges.
     */
    int[] actionFrames, frameLimits, attackOffsets, defenseOffsets;

    /**
     * Draws nothing unless player.active is set. After the body sprite, the same tint conditions
     * are tested again so the filter is cleared exactly when it was set. This keeps it from
     * carrying over onto the effect layers.
     */
    public void drawPlayer() {

        if (player.active) {

            // jumpHeights ends as {4, 0, 0}, and specialJumps gives the y offset for later hit
            // frames. Both are indexed by player.heroId, so kind must be 0, 1 or 2.
            int[] jumpHeights = new int[3];
            jumpHeights[0] = 4;
            int[] specialJumps = {61, 54, 44};

            // The tint applies only on ticks where burnTimer is a positive multiple of 5, for
            // example 10 or 5 but not 7. This branch takes precedence over the red one.
            if ((player.burnTimer > 0) && (player.burnTimer % 5 == 0)){
                setTintColor(50, 150, 0, 255);

            }else if ((player.guarding && (player.guardStage == 0 || player.guardStage == 2)) ||
                    (player.heroId == 0 && castles[0].frames[0] - 100 < player.statArr[0] && player.statArr[0] <= castles[0].frames[0] - 2)){
                // Red is used while guarding in stage 0 or 2, or for kind 0 when statArr[0]
                // is within 100 of the castle edge. With frames[0] = 500, that range is 401 to 498
                // inclusive.
                setTintColor(50, 255, 0, 0);
            }

            // 人物绘制

            switch (player.state) {

                // Kinds 0 and 1 step through sheet 0, with actionFrames supplying the frame count.
                // Kind 2 loops 12 frames of sheet 2 using frameIndex modulo 12.
                case ATTACK:
                    if ((player.heroId == 0) || (player.heroId == 1)) {
                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), actionFrames[player.heroId],
                                heroFrames[0], player.animFrame, 100, player.flip, 8);
                    }else {
                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 12,
                                heroFrames[2], player.animFrame % 12, 100, player.flip, 8);
                    }
                    break;

                case DIE:
                    // Selects the sheet pair: kind 2 uses sheets 0 and 1, and kinds 0 and 1 use
                    // sheets 2 and 3.
                    int meleeAttackInc = player.heroId == 2 ? 0 : 2;

                    // frameLimits maps frameIndex to a combined frame number. Values 0 to 2 come
                    // from the first sheet at the base height. Values 3 and up come from the
                    // second sheet, shifted down by 3 and placed at specialJumps. For example,
                    // value 4 draws frame 1 of the second sheet, and value 5 draws frame 2 with 50
                    // instead of 100.
                    if (frameLimits[player.animFrame] < 3) {
                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 3,
                                heroFrames[meleeAttackInc], frameLimits[player.animFrame], 100, player.flip, 8);
                    } else if ((3 <= frameLimits[player.animFrame]) && (frameLimits[player.animFrame] < 5)) {
                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(specialJumps[player.heroId]), 3,
                                heroFrames[meleeAttackInc + 1], frameLimits[player.animFrame] - 3, 100, player.flip, 8);
                    } else {
                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(specialJumps[player.heroId]), 3,
                                heroFrames[meleeAttackInc + 1], frameLimits[player.animFrame] - 3, 50, player.flip, 8);
                    }
                    break;

                case WALK:
                    int rageFrameCount;
                    int facingDirection;

                    // facingDirection holds a heroFrames index here. Kinds 0 and 1 loop 10
                    // frames of sheet 4, and kind 2 loops 12 frames of sheet 2.
                    if ((player.heroId == 0) || (player.heroId == 1)) {
                        facingDirection = 4;
                        rageFrameCount = 10;
                    }else {
                        facingDirection = 2;
                        rageFrameCount = 12;
                    }

                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), rageFrameCount,
                            heroFrames[facingDirection], player.animFrame % rageFrameCount, 100, player.flip, 8);
                    break;

                case WAIT:
                    int distantFacingDirection;
                    // Kinds 0 and 1 use sheet 5 and kind 2 uses sheet 2. Both branches below loop
                    // 12 frames with frameIndex modulo 12.
                    distantFacingDirection = (player.heroId == 0) || (player.heroId == 1) ? 5 : 2;

                    if ((player.heroId == 0) || (player.heroId == 1)) {

                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 12,
                                heroFrames[distantFacingDirection], player.animFrame % 12, 100, player.flip, 8);
                    }else {
                        drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 12,
                                heroFrames[distantFacingDirection], player.animFrame % 12, 100, player.flip, 8);
                    }

                    break;

                case SKILL:
                    switch (player.heroId) {
                        case 0:
                            // For kind 0, skillMode 1 plays frames 0 to 2 of an 8-frame strip on
                            // sheet 1, then shows frame 0 for any later frameIndex. skillMode 2
                            // repeats the ATTACK drawing, and other modes draw no body.
                            if (player.skillMode == 1) {
                                if (player.animFrame <= 2)
                                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 8,
                                            heroFrames[1], player.animFrame, 100, player.flip, 8);
                                else
                                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 8,
                                            heroFrames[1], 0, 100, player.flip, 8);
                            } else if (player.skillMode == 2){
                                drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), actionFrames[player.heroId],
                                        heroFrames[0], player.animFrame, 100, player.flip, 8);
                            }
                            break;
                        case 1:
                            if (player.skillMode == 1) {
                                drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 8,
                                        heroFrames[1], player.animFrame, 100, player.flip, 8);
                            } else if (player.skillMode == 2){
                                // Kind 1 in skillMode 2 plays frames 0 to 3 of a 5-frame strip on
                                // sheet 0 and stays on frame 3 once frameIndex passes 3.
                                if (player.animFrame <= 3)
                                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 5, heroFrames[0], player.animFrame, 100, player.flip, 8);
                                else
                                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 5, heroFrames[0], 3, 100, player.flip, 8);

                            }
                            break;
                        case 2:
                            // The strip is declared as 12 frames, but frameIndex modulo 4 cycles
                            // only the first four.
                            drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 12,
                                    heroFrames[2], player.animFrame % 4, 100, player.flip, 8);
                            break;
                    }
                    break;

                default:
                    break;
            }

            // 清除色彩

            if ((player.burnTimer > 0) && (player.burnTimer % 5 == 0)){
                clearColorFilter();

            }else if ((player.guarding && (player.guardStage == 0 || player.guardStage == 2)) ||
                    (player.heroId == 0 && castles[0].frames[0] - 100 < player.statArr[0] && player.statArr[0] <= castles[0].frames[0] - 2)){

                clearColorFilter();
            }

            // 技能特效绘制

            switch (player.state) {
                case ATTACK:
                    switch (player.heroId) {
                        case 0:
                            if (player.animFrame == 2){
                                // Kind 0 shows the two frames of effectImages2[3] only on body
                                // frames 2 and 3. Its position is taken from one eighth of sheet
                                // 0's width and the sheet's full height, so it follows that
                                // sheet's size.
                                drawSpriteScaled(
                                        player.posX + scrollX - heroFrames[0].getWidth() / 8 + identity(31), player.posY + identity(3) - heroFrames[0].getHeight() + identity(43),
                                        2, effectImages2[3], 0, 100, 0, 0);
                            }else if (player.animFrame == 3){
                                drawSpriteScaled(
                                        player.posX + scrollX - heroFrames[0].getWidth() / 8 + identity(38), player.posY + identity(3) - heroFrames[0].getHeight() + identity(66),
                                        2, effectImages2[3], 1, 100, 0, 0);
                            }
                            break;
                        case 2:
                            // Kind 2 overlays the six frames of bossImages[1] in step with body
                            // frames 0 to 5, offset by identity(20) in y.
                            if (0 <= player.animFrame && player.animFrame <= 5){
                                drawSpriteScaled(
                                        player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]) + identity(20),
                                        6, bossImages[1], player.animFrame, 100, player.flip, 8);
                            }
                            break;
                    }
                    break;

                case SKILL:
                    // Each effect frame is the body frame minus the start of its window. Kind 0
                    // maps frames 2 to 6 onto buttonIcons[3] frames 0 to 4. Kind 1 maps frames 1
                    // to 5 onto buttonIcons[0] frames 0 to 4, shifted by identity(40) in x. Kind 2
                    // maps frames 1 to 6 onto frames 0 to 5.
                    switch (player.heroId) {
                        case 0:
                            if (player.skillMode == 1 && (2 <= player.animFrame) && (player.animFrame <= 6)) {
                                drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]), 5, buttonIcons[3],
                                        player.animFrame - 2, 100, 0, 8);
                            }
                            break;
                        case 1:
                            if (player.skillMode == 2 && (1 <= player.animFrame) && (player.animFrame <= 5)) {
                                drawSpriteScaled(player.posX + scrollX + identity(40), player.posY + identity(jumpHeights[player.heroId]) + identity(20),
                                        5, buttonIcons[0], player.animFrame - 1, 100, 0, 8);
                            }
                            break;
                        case 2:
                            if (player.skillMode == 1 && (1 <= player.animFrame) && (player.animFrame <= 6)) {
                                drawSpriteScaled(player.posX + scrollX, player.posY + identity(jumpHeights[player.heroId]) + identity(20),
                                        6, buttonIcons[0], player.animFrame - 1, 100, 0, 8);
                            }
                            break;
                    }
                    break;

                default:
                    break;
            }

            if (player.slowTimer > 0) {
                int alphaValue = 100;
                // Only the tick where slowTimer is exactly 60 uses 50; all other ticks use 100.
                // The ground effect loops six frames with slowTimer modulo 6.
                if (player.slowTimer == 60)
                    alphaValue = 50;
                drawSpriteScaled(player.posX + scrollX, player.posY + 20,
                        6, bombEffects[5], player.slowTimer % 6, alphaValue,
                        0, 8);
                // The overhead marker sits 60 above the current sheet's height and moves 5 on odd
                // timer values, so it alternates position every tick.
                drawBitmapAnchored(player.posX + scrollX,
                        player.posY - heroFrames[player.spriteIndex].getHeight() - 60 + (player.slowTimer % 2) * 5,
                        arrowFrames[5], alphaValue,
                        0, 4);
            }

            if (player.freezeTimer > 0) {
                int alphaValue = 100;
                // Same rule as the slow overlay, but 50 is used only when freezeTimer equals 40.
                if (player.freezeTimer == 40)
                    alphaValue = 50;
                drawBitmapAnchored(player.posX + scrollX,
                        player.posY - heroFrames[player.spriteIndex].getHeight() - 60+ (player.freezeTimer % 2) * 5,
                        arrowFrames[6], alphaValue,
                        0, 4);
                // freezeTimer 40 gives frame 0 and 35 gives frame 5 of arrowFrames[7]; for
                // example, 38 gives frame 2.
                if (player.freezeTimer >= 35){
                    drawSpriteScaled(player.posX + scrollX, player.posY + 20,
                            6, arrowFrames[7], 40 - player.freezeTimer, 100,
                            0, 8);
                }
            }

            if (player.iceTimer > 0) {
                // The 12-frame banner has three phases. Values 59 to 51 map to frames 0 to 8,
                // values 50 to 3 stay on frame 9, and values 2 and 1 map to frames 10 and 11
                // through 12 - timer. Values of 60 and above draw nothing.
                if (51 <= player.iceTimer && player.iceTimer <= 59){
                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(4) + identity(30),
                            12, bannerBitmaps[1], 59 - player.iceTimer, 100,
                            0, 8);
                }else if (3 <= player.iceTimer && player.iceTimer <= 50) {
                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(4) + identity(30),
                            12, bannerBitmaps[1], 9, 100,
                            0, 8);
                }else if (1 <= player.iceTimer && player.iceTimer <= 2) {
                    drawSpriteScaled(player.posX + scrollX, player.posY + identity(4) + identity(30),
                            12, bannerBitmaps[1], 12 - player.iceTimer, 100,
                            0, 8);
                }
            }

            // 敌方种类为 7 的单位在完全显示时，于玩家位置绘制充能特效
            for (int i = 0; i < 100; i++) {
                if (enemies[i].kind % 9 == 7) {
                    if (enemies[i].effectActive && (enemies[i].target == 100)) {
                        // A target of 100 is the hero. Effect step (targetIndex) 5 to 11 selects
                        // charge frames 0 to 6. The effect is drawn at the player's position, not
                        // at the unit's.
                        if ((5 <= enemies[i].targetIndex && enemies[i].targetIndex <= 11)){
                            drawSpriteScaled(
                                    player.posX + scrollX, player.posY + identity(20),
                                    7, chargeEffects[2], enemies[i].targetIndex - 5, 100, 0, 8);
                        }
                    }
                }
            }

            if (player.guarding){
                // guardStage selects the x offset, the y offset and the frame of the 3-frame guard
                // strip, so it must be 0, 1 or 2.
                byte order = player.guardStage;
                drawSpriteScaled(player.posX + scrollX + player.width / 2 + attackOffsets[order],
                        player.posY + defenseOffsets[order], 3, effectImages2[4], order,
                        100, 1, 7);
            }

            // 生命条
            drawBitmapAnchored(player.posX + scrollX - effectBitmaps[11].getWidth() / 2, player.posY - heroFrames[player.spriteIndex].getHeight() - identity(25),
                    effectBitmaps[11], 100, 0, 0);
            // The fill width is hp * 88 / maxHp in integer math before identity(), inset by
            // identity(4) inside the frame. Health 50 of 200 gives 22, and health 1 of 200 gives 0.
            // maxHp must be nonzero, or the integer division throws ArithmeticException.
            drawSprite(player.posX + scrollX - effectBitmaps[11].getWidth() / 2 + identity(4), player.posY - heroFrames[player.spriteIndex].getHeight() - identity(25) + identity(4),
                    identity(player.hp * 88 / player.maxHp), effectBitmaps[12].getHeight(), effectBitmaps[12], 0.0F, 0, 100, 0, 0);

            // 状态数字

            int[] offsetX = new int[5];
            // offsetX ends as {0, -10, -20, -30, -40} and offsetY as {-20, -25, -15, 0, 20}. Both
            // are indexed by a popup's slot value, so slot values must stay from 0 to 4.
            offsetX[1] = -10;
            offsetX[2] = -20;
            offsetX[3] = -30;
            offsetX[4] = -40;

            int[] offsetY = new int[5];
            offsetY[0] = -20;
            offsetY[1] = -25;
            offsetY[2] = -15;
            offsetY[4] = 20;

            for (int i = 0; i < 5; i++) {
                // A negative slot marks an unused popup entry. Slot 0 passes 150 where the others
                // pass 0, and slot 4 draws with 50 instead of 100.
                if (player.mpArr[i] >= 0) {
                    if (player.mpArr[i] == 0){
                        drawNumber(player.posX + scrollX + offsetX[player.mpArr[i]],
                                player.posY - heroFrames[player.spriteIndex].getHeight() + offsetY[player.mpArr[i]], 10,
                                effectBitmaps[22], player.hpArr[i], 0, 0, false, 150, 100);}
                    else if (1 <= player.mpArr[i] && player.mpArr[i] <= 3){
                        drawNumber(player.posX + scrollX + offsetX[player.mpArr[i]],
                                player.posY - heroFrames[player.spriteIndex].getHeight() + offsetY[player.mpArr[i]], 10,
                                effectBitmaps[22], player.hpArr[i], 0, 0, false, 0, 100);
                    }else {
                        drawNumber(player.posX + scrollX + offsetX[player.mpArr[i]],
                                player.posY - heroFrames[player.spriteIndex].getHeight() + offsetY[player.mpArr[i]], 10,
                                effectBitmaps[22], player.hpArr[i], 0, 0, false, 0, 50);
                    }
                }
            }
        }
    }

    /**
     * Resets player.skillArr slots 1 to 10 to -1 and refills them with enemy indexes. An enemy
     * qualifies only if it is active, its kind modulo 9 is not 7, its x is greater than the
     * player's, and its hp is below maxHp. Slot 0 is never touched here.
     */
    public void assignTargets() {
        int assignedCount = 0;

        for (int i = 1; i < 11; i++) {
            player.skillArr[i] = -1;
        }

        for (int i = 0; i < 100; i++) {
            if ((enemies[i].active) &&
                    (enemies[i].kind % 9 != 7) && (enemies[i].posX > player.posX) &&
                    (enemies[i].hp < enemies[i].maxHp)) {
                // All slots were just reset, so while filling, the first free slot is always the
                // next one in order. assignedCount stops at 10, so every later candidate takes the
                // replacement branch, where every slot already holds a valid index.
                if (assignedCount < 10) {
                    for (int j = 1; j < 11; j++) {
                        if (player.skillArr[j] == -1) {
                            player.skillArr[j] = i;
                            break;
                        }
                    }

                    assignedCount++;
                }else {
                    // 已满 10 个目标时，替换第一个比当前敌人更靠后的目标
                    for (int j = 1; j < 11; j++) {
                        // If slots 1 and 2 hold enemies at x 300 and 500, an enemy at 400 replaces
                        // slot 2. The scan stops at the first match, which is not necessarily the
                        // farthest target.
                        if (enemies[i].posX < enemies[player.skillArr[j]].posX) {
                            player.skillArr[j] = i;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls recycleBitmap on every bitmap, row by row, and draws nothing. unitSprites and each of
     * its rows must be non-null.
     */
    public void drawTiles() {
        for (int i = 0; i < unitSprites.length; i++) {
            {
                for (int j = 0; j < unitSprites[i].length; j++) {
                    recycleBitmap(unitSprites[i][j]);
                }
            }
        }
    }

    /*
     * Advances every one of the 100 soldier slots by one frame of battle. Each soldier first ticks the
     * timed effect used by kinds whose kind % 9 is 4 or 7, then works out its ground and air reach,
     * then fills its reload counter. Next it runs one step of a state machine keyed on its ActorState:
     * walking and waiting soldiers scan the 100 enemy slots (or, for kind % 9 == 7, the wounded allies
     * and the hero), and switch to attacking once reload is full. Attacking soldiers fire projectiles
     * and fall back to waiting, and launched soldiers fly, hit the enemies they overlap and land.
     * Last, the shared status timers count down by one. The soldiers, enemies, upgrades and image
     * arrays must already hold 100 soldier and 100 enemy entries, because every loop indexes them
     * without checking.
     */

/**
 * Surface view whose fields hold the whole battle state. updateSoldiers reads and writes that
 * state in place, through the soldiers, enemies, hero, baseHealth, trajectoryDots and bonusScore
 * fields.
 */

    static String message;
    /**
     * Hit points taken from a launched soldier that reaches the ground without having hit an
     * enemy. Zero or a negative value turns the penalty off, because every use is guarded by
     * landingDamage > 0.
     */
    int landingDamage;
    /**
     * Read only when gameMode is not PLAY. It picks the airborne pull table (0 or 1), makes
     * landings call checkZone (0), and rewards soldiers that walk off the right edge (2).
     */
    int bonusIndex2;
    int phase;
    int wave;
    /**
     * Recorded flight path as x, y pairs. An x of -1 marks a free pair, and the first 50 pairs are
     * filled in order and never cleared in this method.
     */
    int[] trajectoryDots;
    /**
     * Length of each attack animation, indexed by kind % 9. The attack state returns to WAIT after
     * this many frames.
     */
    int[] standFrameCounts;

    /**
     * Intended to run once per game frame. Every soldier's state change in one call is seen by the
     * soldiers after it in the same call, because targets and hit points are updated in place
     * while the loop runs.
     */
    public void updateSoldiers() {
        // A fresh Random on every call. It is used only for the coin flips that decide whether a
        // kind % 9 == 4 attack uses the strong effect.
        Random random = new Random();
        // All 100 slots are visited, inactive ones too. The effect timers, hit flash, damage marks
        // and status countdowns below run whether or not the soldier is active; only the state
        // machine is gated on active.
        for (int i = 0; i < 100; i++) {
            // running effects of kinds 4 and 7
            if (enemies[i].kind % 9 == 4 && enemies[i].effectActive && enemies[i].target >= 0) {
                // targetIndex is reset to 0 wherever effectActive is set, so it counts frames
                // since the effect started. Only a target of 0 or more keeps it running.
                enemies[i].targetIndex++;
                // The weak effect stuns its target at frame 6, plays a sound at frame 7 and ends
                // once the timer passes 48. The strong effect plays a different sound at frame 7
                // and lasts until the timer passes 115, about 2.4 times longer.
                if (!enemies[i].strongEffect) {
                    // The timer passes 6 only once, so the enemy is stunned a single time per
                    // effect, for 60 frames. Here target must be a valid enemy index, and the
                    // walking and waiting code stores one when it starts this kind's attack.
                    if (enemies[i].targetIndex == 6 && monsters[enemies[i].target].alive) {
                        monsters[enemies[i].target].stunTimer = 60;
                    }
                    if (enemies[i].targetIndex == 7) {
                        setSoundPlaying(26, false);
                    }
                    if (enemies[i].targetIndex > 48) {
                        enemies[i].effectActive = false;
                    }
                } else {
                    if (enemies[i].targetIndex == 7) {
                        setSoundPlaying(27, false);
                    }
                    if (enemies[i].targetIndex > 115) {
                        enemies[i].effectActive = false;
                    }
                }
            } else if (enemies[i].kind % 9 == 7 && enemies[i].effectActive && enemies[i].target >= 0) {
                // For kind % 9 == 7 the effect shows for timer values 1 through 11 and switches
                // off on the twelfth increment.
                enemies[i].targetIndex++;
                if (enemies[i].targetIndex > 11) {
                    enemies[i].effectActive = false;
                }
            }
            // While confused, facing flips before the state step. The same flip is applied again
            // after the state step, and only then does confuseTimer count down.
            if (enemies[i].confuseTimer > 0) {
                if (enemies[i].direction == 0) {
                    enemies[i].direction = 1;
                } else {
                    enemies[i].direction = 0;
                }
            }
            // Stun and freeze skip the whole state step, including the reload increment. A soldier
            // that is stunned while its reload is half full resumes from the same value.
            if (enemies[i].active && enemies[i].stunTimer == 0 && enemies[i].freezeTimer == 0) {
                // Ground and air reach both start from the soldier's own range. airRange is used
                // only by the enemy search of ranged kinds (kind % 9 of 1 or 5), which checks
                // flying enemies against it.
                int range = enemies[i].range;
                int airRange = enemies[i].range;
                if (enemies[i].kind == 1) {
                    // For kinds 1 and 10, ground reach is 1.5 times the calcTravelX of a
                    // flat shot (speed 30 for kind 1, 35 for kind 10, at -30). Air reach is the
                    // distance of a steeper speed-45 shot at -55 minus identity(10). Both are
                    // measured from the soldier's own position.
                    int groundRange = (int) (calcTravelX(enemies[i].posX, enemies[i].posY, 30, -30, 3) * 1.5);
                    airRange = calcTravelX(enemies[i].posX, enemies[i].posY, 45, -55, 3) - identity(10);
                    range = groundRange;
                } else if (enemies[i].kind == 10) {
                    int groundRange = (int) (calcTravelX(enemies[i].posX, enemies[i].posY, 35, -30, 3) * 1.5);
                    airRange = calcTravelX(enemies[i].posX, enemies[i].posY, 45, -55, 3) - identity(10);
                    range = groundRange;
                } else if (enemies[i].kind % 9 == 4) {
                    // Melee-style kinds get a flat bonus instead: kind % 9 of 4 adds 600, of 7
                    // adds 200 and of 8 adds 100. The increase applies to the local range only,
                    // not to the stored field.
                    range += 600;
                } else if (enemies[i].kind % 9 == 5) {
                    int soldierX = enemies[i].posX;
                    // For kind % 9 == 5, reach is measured from the point the shot leaves:
                    // identity(80) ahead of the soldier and identity(75) above the top of its first
                    // sprite. The air reach keeps the raw trajectory distance without the 1.5
                    // factor.
                    int groundRange = (int) (calcTravelX(identity(80) + soldierX, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), 30, -50, 3) * 1.5);
                    int soldierX2 = enemies[i].posX;
                    airRange = calcTravelX(identity(80) + soldierX2, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), 30, -50, 3);
                    range = groundRange;
                } else if (enemies[i].kind % 9 == 7) {
                    range += 200;
                } else if (enemies[i].kind % 9 == 8) {
                    range += 100;
                }
                // The reload target comes from the soldier's type. Kind % 9 == 8 in variant 1
                // waits 20 frames longer; a life of 40, for example, becomes a limit of 60.
                int baseReload = upgrades[enemies[i].kind].life;
                int reloadLimit;
                if (enemies[i].kind % 9 == 8 && enemies[i].variant == 1) {
                    baseReload += 20;
                    reloadLimit = baseReload;
                } else {
                    reloadLimit = baseReload;
                }
                // Reload stops at the limit rather than growing without bound. Every attack start
                // tests reload >= reloadLimit and then sets reload to 0.
                if (enemies[i].cooldown < reloadLimit) {
                    enemies[i].cooldown++;
                }
                // For kind % 9 == 8 in variant 1, angle serves as a frame counter outside the
                // SHOOT action. Starting from 0, it reaches 203 after 203 frames and moves the
                // soldier into variant 2.
                if (enemies[i].kind % 9 == 8 && enemies[i].variant == 1 && enemies[i].state != ActorState.SHOOT) {
                    enemies[i].angle++;
                    if (enemies[i].angle > 202) {
                        enemies[i].variant = 2;
                    }
                }
                // 1 attack, 2 leaving, 4 shot through the air, 5 waiting, 6 walking
                switch (enemies[i].state) {
                    case ATTACK:
                        {
                            // frame counts the attack animation. Any shot fires on a fixed frame
                            // of that count, so each attack fires at most once per volley.
                            enemies[i].frameIndex++;
                            // Ranged kinds with kind % 9 == 1 shoot only on frame 1. Projectile
                            // 100 is used for kind 1 and 110 for any other kind of this group.
                            if (enemies[i].kind % 9 == 1) {
                                int speed = 30;
                                if (enemies[i].kind == 10) {
                                    speed = 35;
                                }
                                if (enemies[i].frameIndex == 1) {
                                    // Here target holds the aim mode that the enemy search stored,
                                    // not an enemy index. A 0 fires the flat ground shot at -30,
                                    // with the speed 30 or 35 chosen above. Anything else fires
                                    // the fast speed-50 shot at -55 for flying enemies.
                                    if (enemies[i].target == 0) {
                                        if (enemies[i].kind == 1) {
                                            spawnEffect(100, enemies[i].posX + 15, enemies[i].posY, speed, 3, -30);
                                        } else {
                                            spawnEffect(110, enemies[i].posX + 15, enemies[i].posY, speed, 3, -30);
                                        }
                                    } else if (enemies[i].kind == 1) {
                                        spawnEffect(100, enemies[i].posX + 15, enemies[i].posY, 50, 3, -55);
                                    } else {
                                        spawnEffect(110, enemies[i].posX + 15, enemies[i].posY, 50, 3, -55);
                                    }
                                }
                            } else if (enemies[i].kind % 9 == 5 && enemies[i].frameIndex == 2) {
                                // pick the nearest enemy in reach
                                int target = -1;
                                // The scan keeps the leftmost enemy that is active, alive, to the
                                // right of the soldier and within reach. Kinds 6..10 are tested
                                // against airRange and all others against range, both measured
                                // from posX + identity(80). A tie keeps the lower index. For example,
                                // enemies at x 500 and 420 that are both in reach give target 420.
                                int k = 0;
                                while (k < 100) {
                                    int best;
                                    if (monsters[k].alive && monsters[k].hp > 0 && enemies[i].posX < monsters[k].posX) {
                                        if (monsters[k].kind > 5 && monsters[k].kind < 11 || !isInRange(enemies[i].posX + identity(80), range, monsters[k].posX, monsters[k].width)) {
                                            if (6 <= monsters[k].kind && monsters[k].kind <= 10
                                                    && isInRange(enemies[i].posX + identity(80), airRange, monsters[k].posX, monsters[k].width)) {
                                                if (target == -1) {
                                                    best = k;
                                                } else if (monsters[k].posX < monsters[target].posX) {
                                                    best = k;
                                                } else {
                                                    best = target;
                                                }
                                            } else {
                                                best = target;
                                            }
                                        } else if (target == -1) {
                                            best = k;
                                        } else if (monsters[k].posX < monsters[target].posX) {
                                            best = k;
                                        } else {
                                            best = target;
                                        }
                                    } else {
                                        best = target;
                                    }
                                    k++;
                                    target = best;
                                }
                                if (target != -1) {
                                    // The third calcTravelX argument is tried from 0 to 29.
                                    // The step whose landing span, from the distance at step to
                                    // the distance at step + 1, brackets the target's x is used.
                                    // The shot is then fired with step + 1, so it lands at or past
                                    // the enemy. If distance 12 falls short and 13 lands past, the
                                    // soldier fires with 13. If no step brackets the target,
                                    // nothing is fired.
                                    int[] span = new int[2];
                                    for (int step = 0; step < 30; step++) {
                                        span[0] = enemies[i].posX + identity(80);
                                        int start = span[0];
                                        int soldierX = enemies[i].posX;
                                        span[0] = calcTravelX(identity(80) + soldierX, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), step, -50, 3)
                                                + start;
                                        span[1] = enemies[i].posX + identity(80);
                                        span[1] += calcTravelX(enemies[i].posX + identity(80), enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75),
                                                step + 1, -50, 3);
                                        if (span[0] <= monsters[target].posX && monsters[target].posX < span[1]) {
                                            // Kind 5 fires projectile 101 and every other kind of
                                            // this group fires 111. The break ends the search
                                            // after the first launch, so one attack sends one
                                            // shot.
                                            if (enemies[i].kind == 5) {
                                                int soldierX2 = enemies[i].posX;
                                                spawnEffect(101, identity(80) + soldierX2, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75),
                                                        step + 1, 3, -50);
                                                break;
                                            }
                                            int soldierX2 = enemies[i].posX;
                                            spawnEffect(111, identity(80) + soldierX2, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), step + 1, 3,
                                                    -50);
                                            break;
                                        }
                                    }
                                } else {
                                    // no enemy: aim at the enemy castle
                                    int[] span = new int[2];
                                    // The castle front is the stage's scaled width, minus a third
                                    // of the castle image width, plus identity(60). Every castle
                                    // range test in this method repeats the same expression.
                                    int castleX = identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60);
                                    int step = 0;
                                    while (step < 30) {
                                        span[0] = enemies[i].posX + identity(80);
                                        int start = span[0];
                                        int soldierX = enemies[i].posX;
                                        span[0] = calcTravelX(identity(80) + soldierX, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), step, -50, 3)
                                                + start;
                                        span[1] = enemies[i].posX + identity(80);
                                        span[1] += calcTravelX(enemies[i].posX + identity(80), enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75),
                                                step + 1, -50, 3);
                                        // Steps whose span does not contain castleX are skipped.
                                        // Only the first step that brackets it launches a shot.
                                        if (span[0] > castleX || castleX >= span[1]) {
                                            step++;
                                            continue;
                                        }
                                        if (enemies[i].kind == 5) {
                                            int soldierX2 = enemies[i].posX;
                                            spawnEffect(101, identity(80) + soldierX2, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), step + 1, 3,
                                                    -50);
                                        } else {
                                            int soldierX2 = enemies[i].posX;
                                            spawnEffect(111, identity(80) + soldierX2, enemies[i].posY - unitSprites[enemies[i].kind][0].getHeight() - identity(75), step + 1, 3,
                                                    -50);
                                        }
                                        break;
                                    }
                                    // The sound plays after the search whether or not a bracketing
                                    // step was found.
                                    setSoundPlaying(36, false);
                                }
                            }
                            // The attack lasts standFrameCounts[kind % 9] frames, and kind % 9 == 4
                            // holds two more. With standFrameCounts 6, lastFrame is 5 and frame 6
                            // returns the soldier to WAIT. For kind % 9 == 4 lastFrame is 7, so
                            // the return happens at frame 8.
                            int lastFrame = standFrameCounts[enemies[i].kind % 9] - 1;
                            if (enemies[i].kind % 9 == 4) {
                                lastFrame += 2;
                            }
                            if (enemies[i].frameIndex > lastFrame) {
                                enemies[i].frameIndex = 0;
                                enemies[i].state = ActorState.WAIT;
                            }
                            break;
                        }
                    case DIE:
                        enemies[i].frameIndex++;
                        // Kind % 9 == 5 leaves in place and disappears after its sixth leaving
                        // frame.
                        if (enemies[i].kind % 9 == 5) {
                            if (enemies[i].frameIndex > 5) {
                                enemies[i].active = false;
                                enemies[i].frameIndex = 0;
                            }
                            break;
                        }
                        // Other kinds step back identity(5), identity(10), identity(15) and identity(20) on
                        // frames 1 to 4, then identity(90) on frame 5. They are deactivated once
                        // frame passes 9, so they vanish after ten leaving frames.
                        if (1 <= enemies[i].frameIndex && enemies[i].frameIndex <= 4) {
                            enemies[i].posX -= identity(enemies[i].frameIndex * 5);
                        } else if (enemies[i].frameIndex == 5) {
                            enemies[i].posX -= identity(90);
                        }
                        if (enemies[i].frameIndex > 9) {
                            enemies[i].active = false;
                            enemies[i].frameIndex = 0;
                        }
                        break;
                    case SHOOT:
                        // In variant 0 the soldier follows a ballistic arc until it drops to
                        // its ground line, identity(574) - identity(100) plus groundOffset. Landing sets
                        // posY exactly onto that line, so the next frame takes the landed branch.
                        if (enemies[i].variant == 0) {
                            if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                // A mode-0 flight damages at most one enemy: hasHit blocks every
                                // later scan, and the break stops at the first overlap. The loop
                                // order decides which of several touching enemies takes the hit.
                                if (!enemies[i].hasHit) {
                                    for (int k = 0; k < 100; k++) {
                                        if (monsters[k].alive && monsters[k].hp > 0) {
                                            // Enemy height depends on which image table the kind
                                            // draws from, using the current animation frame. The
                                            // collision box below therefore changes as the enemy
                                            // animates.
                                            int height;
                                            if (monsters[k].kind <= 4) {
                                                height = monsterFrames[monsters[k].level][monsters[k].kind][monsters[k].frame].getHeight();
                                            } else if (5 <= monsters[k].kind && monsters[k].kind <= 10) {
                                                height = bulletFrames[monsters[k].kind - 5][monsters[k].frame].getHeight();
                                            } else {
                                                height = bossFrames[monsters[k].frame].getHeight();
                                            }
                                            // The soldier's box starts at posX, is as wide as its
                                            // stored range, is as tall as its current sprite and
                                            // is raised by half the range. The enemy box is
                                            // centred vertically on the enemy's posY. This uses
                                            // the field range, not the local range widened above.
                                            if (isColliding(enemies[i].posX, enemies[i].posY - enemies[i].range / 2, enemies[i].range,
                                                    unitSprites[enemies[i].kind][enemies[i].spriteIndex].getHeight(), monsters[k].posX, monsters[k].posY - height / 2,
                                                    monsters[k].width, height)) {
                                                // Damage comes from the soldier's own damage field.
                                                // hitFlash with a timer of 0 starts the enemy's
                                                // flash, and addItem receives 2 with the enemy
                                                // index, where soldier damage uses 1 with the
                                                // soldier index.
                                                monsters[k].hp -= enemies[i].damage;
                                                monsters[k].hitFlash = true;
                                                monsters[k].hurtTimer = 0;
                                                addItem(2, k, enemies[i].damage);
                                                enemies[i].hasHit = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Position moves by the current velocity before gravity is added,
                                // so the first frame after launch uses the launch velocity
                                // unchanged.
                                enemies[i].posX += enemies[i].velX;
                                enemies[i].posY += enemies[i].velY;
                                if (enemies[i].posY >= identity(574) - identity(100) + enemies[i].groundOffset) {
                                    enemies[i].posY = identity(574) - identity(100) + enemies[i].groundOffset;
                                    // The landing penalty is applied once, on the frame the
                                    // soldier reaches the ground, and only if its flight hit
                                    // nothing. For example, with landingDamage 5 a soldier at 50
                                    // hp lands with 45.
                                    if (!enemies[i].hasHit && landingDamage > 0) {
                                        enemies[i].hp -= landingDamage;
                                        addItem(1, i, landingDamage);
                                    }
                                }
                                // In normal play the downward pull comes from the soldier type's
                                // gravity. In other modes bonusIndex2 chooses a fixed pull instead,
                                // and any other bonusIndex2 leaves velY unchanged so the soldier
                                // moves in a straight line.
                                if (gameMode == Scene.PLAY) {
                                    enemies[i].velY += identity(upgrades[enemies[i].kind].width);
                                } else {
                                    switch (bonusIndex2) {
                                        case 0:
                                            {
                                                // Bonus type 0 uses a pull of 4 for kind 1, 3 for
                                                // kind 10 and 10 for every other kind.
                                                int pull = enemies[i].kind == 1 ? 4 : enemies[i].kind == 10 ? 3 : 10;
                                                UnitState soldier = enemies[i];
                                                int velY = soldier.velY;
                                                soldier.velY = identity(pull) + velY;
                                                break;
                                            }
                                        case 1:
                                            {
                                                // Bonus type 1 indexes its pulls by the raw kind.
                                                // pulls[4] is never set and stays 0, so kind 4 keeps
                                                // a constant vertical speed in this mode.
                                                int[] pulls = new int[6];
                                                pulls[0] = 10;
                                                pulls[1] = 8;
                                                pulls[2] = 3;
                                                pulls[3] = 2;
                                                pulls[5] = 12;
                                                UnitState soldier = enemies[i];
                                                int velY = soldier.velY;
                                                soldier.velY = identity(pulls[enemies[i].kind]) + velY;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                // The sprite turns 45 per frame and wraps to 0 at 360, so one full
                                // turn takes 8 frames of flight.
                                enemies[i].angle += 45;
                                if (enemies[i].angle >= 360) {
                                    enemies[i].angle = 0;
                                }
                            } else {
                                // checkZone runs only while frame is still 0. frame then counts
                                // up, so it runs once per landing. After four landed frames the
                                // soldier walks.
                                if (gameMode == Scene.BONUS && bonusIndex2 == 0 && enemies[i].frameIndex == 0) {
                                    checkZone(i);
                                }
                                enemies[i].posY = identity(574) - identity(100) + enemies[i].groundOffset;
                                enemies[i].frameIndex++;
                                if (enemies[i].frameIndex > 3) {
                                    enemies[i].state = ActorState.WALK;
                                    enemies[i].frameIndex = 0;
                                }
                            }
                        } else if (enemies[i].variant == 1) {
                            // variant 1 gives each kind % 9 its own airborne move. Each one
                            // ends by settling on the ground line and walking after four grounded
                            // frames.
                            switch (enemies[i].kind % 9) {
                                case 0:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 0 hits every overlapping enemy for 10 on
                                        // every airborne frame, with no hasHit check and no break.
                                        // An enemy that stays in contact is damaged again each
                                        // frame.
                                        for (int k = 0; k < 100; k++) {
                                            if (monsters[k].alive && monsters[k].hp > 0) {
                                                int height;
                                                if (monsters[k].kind <= 4) {
                                                    height = monsterFrames[monsters[k].level][monsters[k].kind][monsters[k].frame].getHeight();
                                                } else if (5 <= monsters[k].kind && monsters[k].kind <= 10) {
                                                    height = bulletFrames[monsters[k].kind - 5][monsters[k].frame].getHeight();
                                                } else {
                                                    height = bossFrames[monsters[k].frame].getHeight();
                                                }
                                                if (isColliding(enemies[i].posX, enemies[i].posY - enemies[i].range / 2, enemies[i].range,
                                                        unitSprites[enemies[i].kind][enemies[i].spriteIndex].getHeight(), monsters[k].posX,
                                                        monsters[k].posY - height / 2, monsters[k].width, height)) {
                                                    monsters[k].hp -= 10;
                                                    monsters[k].hitFlash = true;
                                                    monsters[k].hurtTimer = 0;
                                                    addItem(2, k, 10);
                                                    enemies[i].hasHit = true;
                                                }
                                            }
                                        }
                                        enemies[i].frameIndex++;
                                        enemies[i].posX += enemies[i].velX;
                                        enemies[i].posY += enemies[i].velY;
                                        // On landing frame returns to 0, and the landing penalty
                                        // applies only if no enemy was touched during the flight.
                                        if (enemies[i].posY >= identity(574) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(574) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                            if (!enemies[i].hasHit && landingDamage > 0) {
                                                enemies[i].hp -= landingDamage;
                                                addItem(1, i, landingDamage);
                                            }
                                        }
                                        enemies[i].velY += identity(upgrades[enemies[i].kind].width);
                                        enemies[i].angle += 45;
                                        if (enemies[i].angle >= 360) {
                                            enemies[i].angle = 0;
                                        }
                                        break;
                                    }
                                    enemies[i].posY = identity(574) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 1 hops while shooting. It rises identity(5) on
                                        // frames 1 to 3 and identity(30) on frame 4, then drops
                                        // identity(10) per frame from frame 5. Frames 5, 6 and 7 each
                                        // fire a flat speed-25 shot, three shots per hop.
                                        enemies[i].frameIndex++;
                                        if (5 <= enemies[i].frameIndex && enemies[i].frameIndex <= 7) {
                                            if (enemies[i].kind == 1) {
                                                spawnEffect(100, enemies[i].posX + 15, enemies[i].posY, 25, 3, -30);
                                            } else {
                                                spawnEffect(110, enemies[i].posX + 15, enemies[i].posY, 25, 3, -30);
                                            }
                                        }
                                        if (enemies[i].frameIndex >= 6) {
                                            // From frame 6 the x position cycles through
                                            // +identity(5), -identity(5) and no change. The soldier
                                            // shakes in place without drifting.
                                            if ((enemies[i].frameIndex - 6) % 3 == 0) {
                                                enemies[i].posX += identity(5);
                                            } else if ((enemies[i].frameIndex - 6) % 3 == 1) {
                                                enemies[i].posX -= identity(5);
                                            }
                                        }
                                        if (1 <= enemies[i].frameIndex && enemies[i].frameIndex <= 3) {
                                            enemies[i].posY -= identity(5);
                                        } else if (enemies[i].frameIndex == 4) {
                                            enemies[i].posY -= identity(30);
                                        } else if (enemies[i].frameIndex >= 5) {
                                            enemies[i].posY += identity(10);
                                        }
                                        // This kind lands on the line identity(480) - identity(100) +
                                        // groundOffset rather than the 574 line that the airborne
                                        // test uses. Landing resets frame to 0.
                                        if (enemies[i].posY >= identity(480) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                        }
                                        break;
                                    }
                                    if (gameMode == Scene.BONUS && bonusIndex2 == 0 && enemies[i].frameIndex == 0) {
                                        checkZone(i);
                                    }
                                    enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 2:
                                case 3:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 2 scans for overlapping enemies on every
                                        // airborne frame. Kind % 9 == 3 scans only until its first
                                        // hit, because the && binds before the ||. Every enemy
                                        // overlapped in a scan loses 30.
                                        if (enemies[i].kind % 9 == 2 || enemies[i].kind % 9 == 3 && !enemies[i].hasHit) {
                                            for (int k = 0; k < 100; k++) {
                                                if (monsters[k].alive && monsters[k].hp > 0) {
                                                    int height;
                                                    if (monsters[k].kind <= 4) {
                                                        height = monsterFrames[monsters[k].level][monsters[k].kind][monsters[k].frame].getHeight();
                                                    } else if (5 <= monsters[k].kind && monsters[k].kind <= 10) {
                                                        height = bulletFrames[monsters[k].kind - 5][monsters[k].frame].getHeight();
                                                    } else {
                                                        height = bossFrames[monsters[k].frame].getHeight();
                                                    }
                                                    if (isColliding(enemies[i].posX, enemies[i].posY - enemies[i].range / 2, enemies[i].range,
                                                            unitSprites[enemies[i].kind][enemies[i].spriteIndex].getHeight(), monsters[k].posX,
                                                            monsters[k].posY - height / 2, monsters[k].width, height)) {
                                                        monsters[k].hp -= 30;
                                                        monsters[k].hitFlash = true;
                                                        monsters[k].hurtTimer = 0;
                                                        addItem(2, k, 30);
                                                        enemies[i].hasHit = true;
                                                        if (enemies[i].kind % 9 == 3) {
                                                            // After its first hit, kind % 9 == 3 bounces back.
                                                            // 15 times the cosine and sine of -2.792... truncate
                                                            // to -14 and -5 before scale is applied.
                                                            enemies[i].velX = identity((int) (15.0 * Math.cos(-2.792526803190927)));
                                                            enemies[i].velY = identity((int) (15.0 * Math.sin(-2.792526803190927)));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        enemies[i].frameIndex++;
                                        // On frame 2 the soldier is moved identity(10) forward and
                                        // identity(40) up. It is given a launch of 30 at 1.2217...
                                        // radians, whose components truncate to 10 and 28 before
                                        // scale.
                                        if (enemies[i].frameIndex == 2) {
                                            enemies[i].posX += identity(10);
                                            enemies[i].posY -= identity(40);
                                            enemies[i].angle = 90;
                                            enemies[i].velX = identity((int) (30.0 * Math.cos(1.2217304763960306)));
                                            enemies[i].velY = identity((int) (30.0 * Math.sin(1.2217304763960306)));
                                        } else if (enemies[i].frameIndex >= 3) {
                                            enemies[i].posX += enemies[i].velX;
                                            enemies[i].posY += enemies[i].velY;
                                            // A bounced kind % 9 == 3 falls with an unscaled 3 per
                                            // frame and spins back 45 per frame, wrapping from
                                            // below 0 to 360. Otherwise the fall is 4 per frame
                                            // and the sprite is held at angle 160.
                                            if (enemies[i].kind % 9 == 3 && enemies[i].hasHit) {
                                                enemies[i].velY += 3;
                                                enemies[i].angle -= 45;
                                                if (enemies[i].angle < 0) {
                                                    enemies[i].angle = 360;
                                                }
                                            } else {
                                                enemies[i].velY += 4;
                                                enemies[i].angle = 160;
                                            }
                                        }
                                        if (enemies[i].posY > identity(480) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                            if (!enemies[i].hasHit && landingDamage > 0) {
                                                enemies[i].hp -= landingDamage;
                                                addItem(1, i, landingDamage);
                                            }
                                        }
                                        break;
                                    }
                                    enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 4:
                                    enemies[i].frameIndex++;
                                    // Kind % 9 == 4 plays a fixed 13-frame sequence and does not
                                    // move through the air. On frame 7 it snaps to the ground, and
                                    // in bonus type 0 it collects the bonus at that moment.
                                    if (enemies[i].frameIndex == 7) {
                                        if (gameMode == Scene.BONUS && bonusIndex2 == 0) {
                                            checkZone(i);
                                        }
                                        enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    }
                                    if (enemies[i].frameIndex > 12) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 5:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 5 rises identity(5) on frames 1 to 3 and then
                                        // falls identity(10) per frame. From frame 4 it alternates
                                        // -identity(5) and +identity(5) on x, so it jitters without
                                        // drifting.
                                        enemies[i].frameIndex++;
                                        if (enemies[i].frameIndex >= 4) {
                                            if ((enemies[i].frameIndex - 4) % 2 == 0) {
                                                enemies[i].posX -= identity(5);
                                            } else {
                                                enemies[i].posX += identity(5);
                                            }
                                        }
                                        if (1 <= enemies[i].frameIndex && enemies[i].frameIndex <= 3) {
                                            enemies[i].posY -= identity(5);
                                        } else {
                                            enemies[i].posY += identity(10);
                                        }
                                        if (enemies[i].posY > identity(480) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                        }
                                        break;
                                    }
                                    enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 6:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 6 hits at most one enemy for 30 during its
                                        // flight, since hasHit and the break both stop further
                                        // hits.
                                        if (!enemies[i].hasHit) {
                                            for (int k = 0; k < 100; k++) {
                                                if (monsters[k].alive && monsters[k].hp > 0) {
                                                    int height;
                                                    if (monsters[k].kind <= 4) {
                                                        height = monsterFrames[monsters[k].level][monsters[k].kind][monsters[k].frame].getHeight();
                                                    } else if (5 <= monsters[k].kind && monsters[k].kind <= 10) {
                                                        height = bulletFrames[monsters[k].kind - 5][monsters[k].frame].getHeight();
                                                    } else {
                                                        height = bossFrames[monsters[k].frame].getHeight();
                                                    }
                                                    if (isColliding(enemies[i].posX, enemies[i].posY - enemies[i].range / 2, enemies[i].range,
                                                            unitSprites[enemies[i].kind][enemies[i].spriteIndex].getHeight(), monsters[k].posX,
                                                            monsters[k].posY - height / 2, monsters[k].width, height)) {
                                                        monsters[k].hp -= 30;
                                                        monsters[k].hitFlash = true;
                                                        monsters[k].hurtTimer = 0;
                                                        addItem(2, k, 30);
                                                        enemies[i].hasHit = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        enemies[i].frameIndex++;
                                        // Its launch on frame 1 is 5 at -0.5235... radians. The
                                        // components truncate to 4 and -2 (-2.5 truncates toward
                                        // zero) before scale. From then on the type's gravity is
                                        // added each frame.
                                        if (enemies[i].frameIndex == 1) {
                                            enemies[i].velX = identity((int) (5.0 * Math.cos(-0.5235987755982988)));
                                            enemies[i].velY = identity((int) (5.0 * Math.sin(-0.5235987755982988)));
                                        }
                                        enemies[i].posX += enemies[i].velX;
                                        enemies[i].posY += enemies[i].velY;
                                        enemies[i].velY += identity(upgrades[enemies[i].kind].width);
                                        enemies[i].angle += 45;
                                        if (enemies[i].angle >= 360) {
                                            enemies[i].angle = 0;
                                        }
                                        if (enemies[i].posY > identity(480) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                            if (!enemies[i].hasHit && landingDamage > 0) {
                                                enemies[i].hp -= landingDamage;
                                                addItem(1, i, landingDamage);
                                            }
                                        }
                                        break;
                                    }
                                    enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 7:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 7 sinks identity(5) per frame and pushes every
                                        // overlapping enemy identity(5) to the right on each frame.
                                        enemies[i].frameIndex++;
                                        if (enemies[i].frameIndex == 1) {
                                            enemies[i].angle = 0;
                                        }
                                        enemies[i].posY += identity(5);
                                        if (enemies[i].posY > identity(480) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                        }
                                        // hasHit is cleared every frame, so angle steps forward at
                                        // most once per frame while any enemy is touched. Here
                                        // angle is a counter that cycles 0 to 4, not a rotation.
                                        enemies[i].hasHit = false;
                                        // push touched enemies back
                                        for (int k = 0; k < 100; k++) {
                                            if (monsters[k].alive && monsters[k].hp > 0) {
                                                int height;
                                                if (monsters[k].kind <= 4) {
                                                    height = monsterFrames[monsters[k].level][monsters[k].kind][monsters[k].frame].getHeight();
                                                } else if (5 <= monsters[k].kind && monsters[k].kind <= 10) {
                                                    height = bulletFrames[monsters[k].kind - 5][monsters[k].frame].getHeight();
                                                } else {
                                                    height = bossFrames[monsters[k].frame].getHeight();
                                                }
                                                if (isColliding(enemies[i].posX, enemies[i].posY - enemies[i].range / 2, enemies[i].range,
                                                        unitSprites[enemies[i].kind][enemies[i].spriteIndex].getHeight(), monsters[k].posX,
                                                        monsters[k].posY - height / 2, monsters[k].width, height)) {
                                                    monsters[k].posX += identity(5);
                                                    if (!enemies[i].hasHit) {
                                                        enemies[i].hasHit = true;
                                                        enemies[i].angle++;
                                                        if (enemies[i].angle > 4) {
                                                            enemies[i].angle = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                    }
                                    break;
                                case 8:
                                    if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset) {
                                        // Kind % 9 == 8 damages every overlapping enemy by 30 on
                                        // every airborne frame.
                                        for (int k = 0; k < 100; k++) {
                                            if (monsters[k].alive && monsters[k].hp > 0) {
                                                int height;
                                                if (monsters[k].kind <= 4) {
                                                    height = monsterFrames[monsters[k].level][monsters[k].kind][monsters[k].frame].getHeight();
                                                } else if (5 <= monsters[k].kind && monsters[k].kind <= 10) {
                                                    height = bulletFrames[monsters[k].kind - 5][monsters[k].frame].getHeight();
                                                } else {
                                                    height = bossFrames[monsters[k].frame].getHeight();
                                                }
                                                if (isColliding(enemies[i].posX, enemies[i].posY - enemies[i].range / 2, enemies[i].range,
                                                        unitSprites[enemies[i].kind][enemies[i].spriteIndex].getHeight(), monsters[k].posX,
                                                        monsters[k].posY - height / 2, monsters[k].width, height)) {
                                                    monsters[k].hp -= 30;
                                                    monsters[k].hitFlash = true;
                                                    monsters[k].hurtTimer = 0;
                                                    addItem(2, k, 30);
                                                    enemies[i].hasHit = true;
                                                }
                                            }
                                        }
                                        enemies[i].frameIndex++;
                                        if (enemies[i].frameIndex == 1) {
                                            // On the first frame the descent speed is fixed at
                                            // scale applied to the remaining drop to the ground
                                            // line, divided by 3. The speed then stays constant,
                                            // with no gravity, until the soldier reaches the
                                            // ground.
                                            enemies[i].velY = identity(identity(480) - identity(100) + enemies[i].groundOffset - enemies[i].posY) / 3;
                                        }
                                        enemies[i].posY += enemies[i].velY;
                                        enemies[i].angle += 45;
                                        if (enemies[i].angle >= 360) {
                                            enemies[i].angle = 0;
                                        }
                                        if (enemies[i].posY > identity(480) - identity(100) + enemies[i].groundOffset) {
                                            enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                            enemies[i].frameIndex = 0;
                                            if (!enemies[i].hasHit && landingDamage > 0) {
                                                enemies[i].hp -= landingDamage;
                                                addItem(1, i, landingDamage);
                                            }
                                        }
                                        break;
                                    }
                                    enemies[i].posY = identity(480) - identity(100) + enemies[i].groundOffset;
                                    enemies[i].frameIndex++;
                                    if (enemies[i].frameIndex > 3) {
                                        enemies[i].state = ActorState.WALK;
                                        enemies[i].frameIndex = 0;
                                        // Resetting angle on the switch to WALK clears it as a
                                        // rotation. The check before the switch also uses angle as
                                        // a counter for this kind in variant 1, so that count
                                        // starts again from 0.
                                        enemies[i].angle = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // record the flight path of the tracked soldier
                        if (i == gameOver && enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset && enemies[i].variant == 0) {
                            for (int k = 0; k < 50; k++) {
                                if (trajectoryDots[k * 2] == -1) {
                                    trajectoryDots[k * 2] = enemies[i].posX;
                                    trajectoryDots[k * 2 + 1] = enemies[i].posY;
                                    break;
                                }
                            }
                        }
                        break;
                    case WAIT:
                        enemies[i].frameIndex++;
                        // Kind % 9 == 7 looks for an ally to support rather than an enemy. The
                        // ally must be active, not of the same kind group, and wounded below
                        // maxHp. It must also lie ahead in the facing direction and overlap a box
                        // the width of the soldier's reach, 20 tall, against a quarter of the
                        // ally's sprite width. Among those, the smallest posX is kept.
                        if (enemies[i].kind % 9 == 7) {
                            // look for a wounded ally or the hero to support
                            int target = -1;
                            int k = 0;
                            while (k < 100) {
                                int best;
                                if (enemies[k].active && enemies[k].kind % 9 != 7 && isColliding(enemies[i].posX, enemies[i].posY, range, 20, enemies[k].posX, enemies[k].posY,
                                        unitSprites[enemies[k].kind][enemies[k].spriteIndex].getWidth() / 4, 20) && (enemies[i].direction == 0
                                        && enemies[k].posX > enemies[i].posX || enemies[i].direction == 1 && enemies[k].posX < enemies[i].posX)
                                        && enemies[k].hp < enemies[k].maxHp) {
                                    if (target == -1) {
                                        best = k;
                                    } else if (enemies[k].posX < enemies[target].posX) {
                                        best = k;
                                    } else {
                                        best = target;
                                    }
                                } else {
                                    best = target;
                                }
                                k++;
                                target = best;
                            }
                            // The hero is weighed against the chosen ally with the same facing and
                            // wounded checks. It replaces the ally when there is none or when the
                            // hero's x is smaller. The value 100 marks the hero because real slots
                            // end at 99.
                            if (player.active && isColliding(enemies[i].posX, enemies[i].posY, range, 20, player.posX, player.posY, player.width, 20)
                                    && (enemies[i].direction == 0 && player.posX > enemies[i].posX || enemies[i].direction == 1 && player.posX < enemies[i].posX)
                                    && player.hp < castles[player.heroId].y) {
                                if (target == -1) {
                                    target = 100;
                                } else if (player.posX < enemies[target].posX) {
                                    target = 100;
                                }
                            }
                            // With nothing to support the soldier walks on. With a target but
                            // reload not yet full it keeps waiting, and the search runs again next
                            // frame.
                            if (target == -1) {
                                enemies[i].frameIndex = 0;
                                enemies[i].state = ActorState.WALK;
                                break;
                            }
                            if (enemies[i].cooldown >= reloadLimit) {
                                enemies[i].target = target;
                                enemies[i].cooldown = 0;
                                enemies[i].frameIndex = 0;
                                enemies[i].effectActive = true;
                                enemies[i].targetIndex = 0;
                                enemies[i].state = ActorState.ATTACK;
                                setSoundPlaying(14, false);
                            }
                            break;
                        }
                        // Kinds other than the ranged ones (kind % 9 of 1 or 5) engage only while
                        // facing right. The loop stops at the lowest-indexed enemy that is active,
                        // alive, to the right and inside the reach box, which is not always the
                        // nearest one. target equals 100 when no enemy qualifies.
                        if (enemies[i].kind % 9 != 1 && enemies[i].kind % 9 != 5) {
                            if (enemies[i].direction == 0) {
                                int target;
                                for (target = 0; target < 100 && (!monsters[target].alive || monsters[target].hp <= 0 || enemies[i].posX >= monsters[target].posX
                                        || !isColliding(enemies[i].posX, enemies[i].posY, range, 20, monsters[target].posX, monsters[target].posY, monsters[target].width, 20)); target++) {}
                                // With no enemy the soldier waits only if its reach, half of range
                                // ahead, touches the castle front and baseHealth[1] is above 0. For
                                // example, with range 100 and a castle front at 2000, it keeps
                                // waiting from posX 1950 onward.
                                if (target == 100 && (enemies[i].posX + range / 2 < identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)
                                        || enemies[i].posX + range / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60) && baseHealth[1] <= 0)) {
                                    enemies[i].state = ActorState.WALK;
                                    enemies[i].frameIndex = 0;
                                    break;
                                }
                                if (enemies[i].cooldown >= reloadLimit) {
                                    // Kind % 9 == 4 always attacks an enemy it found, picking the
                                    // strong effect half the time. Against the castle it attacks
                                    // only when a coin flip succeeds, and that attack always uses
                                    // the strong effect.
                                    if (enemies[i].kind % 9 == 4) {
                                        if (target < 100) {
                                            enemies[i].cooldown = 0;
                                            enemies[i].effectActive = true;
                                            enemies[i].targetIndex = 0;
                                            enemies[i].strongEffect = false;
                                            if (random.nextInt(2) == 0) {
                                                enemies[i].strongEffect = true;
                                            }
                                            enemies[i].state = ActorState.ATTACK;
                                            setSoundPlaying(14, false);
                                        } else if (random.nextInt(2) == 0) {
                                            enemies[i].cooldown = 0;
                                            enemies[i].effectActive = true;
                                            enemies[i].targetIndex = 0;
                                            enemies[i].strongEffect = true;
                                            enemies[i].state = ActorState.ATTACK;
                                            setSoundPlaying(14, false);
                                        } else {
                                            enemies[i].state = ActorState.WAIT;
                                        }
                                    } else {
                                        enemies[i].state = ActorState.ATTACK;
                                    }
                                    // reload is reset here even when the coin flip kept the
                                    // soldier waiting. A failed flip therefore costs a full reload
                                    // before the next try.
                                    enemies[i].frameIndex = 0;
                                    enemies[i].cooldown = 0;
                                    // An enemy target stores its index and current x. For the
                                    // castle only targetX is set, and target keeps its older
                                    // value.
                                    if (target < 100) {
                                        enemies[i].target = target;
                                        enemies[i].targetX = monsters[target].posX;
                                    } else {
                                        enemies[i].targetX = identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60);
                                    }
                                    if (enemies[i].kind % 9 == 8) {
                                        setSoundPlaying(37, false);
                                    }
                                }
                                break;
                            }
                            enemies[i].state = ActorState.WALK;
                            enemies[i].frameIndex = 0;
                            break;
                        }
                        // A ranged soldier facing right searches like the attack step, but
                        // measures both reaches from its own posX. It records in target whether
                        // the chosen enemy is flying (1) or on the ground (0), and the attack step
                        // picks its shot from that value. Kind 5 is treated as ground in this
                        // test.
                        if (enemies[i].direction == 0) {
                            // target mode 0 aims at ground enemies, 1 at flying ones
                            int target = -1;
                            enemies[i].target = 0;
                            for (int k = 0; k < 100; k++) {
                                if (monsters[k].alive && monsters[k].hp > 0 && enemies[i].posX < monsters[k].posX) {
                                    if (monsters[k].kind > 5 && monsters[k].kind < 11 || !isInRange(enemies[i].posX, range, monsters[k].posX, monsters[k].width)) {
                                        if (6 <= monsters[k].kind && monsters[k].kind <= 10 && isInRange(enemies[i].posX, airRange, monsters[k].posX, monsters[k].width)) {
                                            if (target == -1) {
                                                enemies[i].target = 1;
                                                target = k;
                                            } else if (monsters[k].posX < monsters[target].posX) {
                                                enemies[i].target = 1;
                                                target = k;
                                            }
                                        }
                                    } else if (target == -1) {
                                        enemies[i].target = 0;
                                        target = k;
                                    } else if (monsters[k].posX < monsters[target].posX) {
                                        enemies[i].target = 0;
                                        target = k;
                                    }
                                }
                            }
                            // With no enemy in reach and the castle either out of reach or already
                            // destroyed, the soldier returns to walking. If it stays, it attacks
                            // once reload is full and otherwise keeps waiting.
                            if (target == -1 && (enemies[i].posX + range / 2 < identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)
                                    || enemies[i].posX + range / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60) && baseHealth[1] <= 0)) {
                                enemies[i].state = ActorState.WALK;
                                enemies[i].frameIndex = 0;
                                break;
                            }
                            if (enemies[i].cooldown >= reloadLimit) {
                                enemies[i].state = ActorState.ATTACK;
                                enemies[i].frameIndex = 0;
                                enemies[i].cooldown = 0;
                            }
                            break;
                        }
                        // Waiting soldiers facing left, apart from kind % 9 == 7, simply go back
                        // to walking.
                        enemies[i].state = ActorState.WALK;
                        enemies[i].frameIndex = 0;
                        break;
                    case WALK:
                        {
                            enemies[i].frameIndex++;
                            // Walking speed is built in steps. A boost adds player.speedBonus, a
                            // slow forces the speed to 1, and stage 2 subtracts one with a floor
                            // of 1. For example, speed 3 with a bonus of 2 gives 5, and stage 2
                            // turns that into 4. A slowed soldier on stage 2 drops from 1 to 0 and
                            // is raised back to 1.
                            int speed = enemies[i].speed;
                            if (enemies[i].speedBoostTimer > 0) {
                                speed += player.speedBonus;
                            }
                            if (enemies[i].slowTimer > 0) {
                                speed = 1;
                            }
                            if (difficulty == 2 && --speed < 1) {
                                speed = 1;
                            }
                            if (enemies[i].direction == 0) {
                                UnitState soldier = enemies[i];
                                soldier.posX = speed + soldier.posX;
                                // Walking past the right edge turns kind % 9 == 7 back. Any other
                                // kind is removed, and in bonus type 2 each removal adds 1000 to
                                // bonusLimit.
                                if (enemies[i].posX > identity(stageWidths[difficulty])) {
                                    if (enemies[i].kind % 9 == 7) {
                                        enemies[i].direction = 1;
                                    } else {
                                        enemies[i].active = false;
                                        if (gameMode == Scene.BONUS && bonusIndex2 == 2) {
                                            bonusLimit += 1000;
                                        }
                                    }
                                }
                            } else {
                                enemies[i].posX -= speed;
                                // At the left edge kind % 9 == 7 turns around again, while other
                                // kinds are held at x 0.
                                if (enemies[i].posX < 0) {
                                    if (enemies[i].kind % 9 == 7) {
                                        enemies[i].direction = 0;
                                    } else {
                                        enemies[i].posX = 0;
                                    }
                                }
                            }
                            // found is used only by the ranged walker search further down. It
                            // stays -1 for every other kind.
                            int found = -1;
                            // A walking kind % 9 == 7 runs the same ally and hero search as the
                            // waiting state. A target with reload not full switches it to WAIT,
                            // and from then on the waiting state repeats the search each frame
                            // until the reload is ready.
                            if (enemies[i].kind % 9 == 7) {
                                int k = 0;
                                int nearest = -1;
                                while (k < 100) {
                                    int best;
                                    if (enemies[k].active && enemies[k].kind % 9 != 7 && isColliding(enemies[i].posX, enemies[i].posY, range, 20, enemies[k].posX,
                                            enemies[k].posY, unitSprites[enemies[k].kind][enemies[k].spriteIndex].getWidth() / 4, 20) && (enemies[i].direction == 0
                                            && enemies[k].posX > enemies[i].posX || enemies[i].direction == 1 && enemies[k].posX < enemies[i].posX)
                                            && enemies[k].hp < enemies[k].maxHp) {
                                        if (nearest == -1) {
                                            best = k;
                                        } else if (enemies[k].posX < enemies[nearest].posX) {
                                            best = k;
                                        } else {
                                            best = nearest;
                                        }
                                    } else {
                                        best = nearest;
                                    }
                                    k++;
                                    nearest = best;
                                }
                                if (player.active && isColliding(enemies[i].posX, enemies[i].posY, range, 20, player.posX, player.posY, player.width, 20)
                                        && (enemies[i].direction == 0 && player.posX > enemies[i].posX || enemies[i].direction == 1 && player.posX < enemies[i].posX)
                                        && player.hp < castles[player.heroId].y) {
                                    if (nearest == -1) {
                                        nearest = 100;
                                    } else if (player.posX < enemies[nearest].posX) {
                                        nearest = 100;
                                    }
                                }
                                if (nearest != -1) {
                                    if (enemies[i].cooldown >= reloadLimit) {
                                        enemies[i].target = nearest;
                                        enemies[i].cooldown = 0;
                                        enemies[i].frameIndex = 0;
                                        enemies[i].effectActive = true;
                                        enemies[i].targetIndex = 0;
                                        enemies[i].state = ActorState.ATTACK;
                                        setSoundPlaying(14, false);
                                    } else {
                                        enemies[i].frameIndex = 0;
                                        enemies[i].state = ActorState.WAIT;
                                    }
                                }
                            } else if (enemies[i].kind % 9 != 1 && enemies[i].kind % 9 != 5) {
                                if (enemies[i].direction == 0) {
                                    int k = 0;
                                    // Melee walkers facing right stop at the first overlapping
                                    // enemy in slot order. They attack it when reload is full and
                                    // wait otherwise. The break leaves the scan at the first
                                    // match.
                                    while (k < 100) {
                                        if (!monsters[k].alive || monsters[k].hp <= 0 || enemies[i].posX >= monsters[k].posX
                                                || !isColliding(enemies[i].posX, enemies[i].posY, range, 20, monsters[k].posX, monsters[k].posY, monsters[k].width, 20)) {
                                            k++;
                                            continue;
                                        }
                                        if (enemies[i].cooldown >= reloadLimit) {
                                            enemies[i].cooldown = 0;
                                            enemies[i].state = ActorState.ATTACK;
                                            enemies[i].frameIndex = 0;
                                            if (enemies[i].kind % 9 == 4) {
                                                enemies[i].effectActive = true;
                                                enemies[i].targetIndex = 0;
                                                enemies[i].strongEffect = false;
                                                if (random.nextInt(2) == 0) {
                                                    enemies[i].strongEffect = true;
                                                }
                                                setSoundPlaying(14, false);
                                            }
                                            enemies[i].target = k;
                                            enemies[i].targetX = monsters[k].posX;
                                            if (enemies[i].kind % 9 == 8) {
                                                setSoundPlaying(37, false);
                                            }
                                        } else {
                                            enemies[i].frameIndex = 0;
                                            enemies[i].state = ActorState.WAIT;
                                        }
                                        break;
                                    }
                                    // The castle check follows the enemy scan. It applies while
                                    // baseHealth[1] is above 0 and the soldier's half reach touches
                                    // the castle front, and follows the same coin-flip rule for
                                    // kind % 9 == 4 as the waiting state.
                                    if (baseHealth[1] > 0 && enemies[i].posX + range / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                        if (enemies[i].cooldown >= reloadLimit) {
                                            if (enemies[i].kind % 9 == 4) {
                                                if (random.nextInt(2) == 0) {
                                                    enemies[i].effectActive = true;
                                                    enemies[i].targetIndex = 0;
                                                    enemies[i].strongEffect = true;
                                                    enemies[i].state = ActorState.ATTACK;
                                                    setSoundPlaying(14, false);
                                                } else {
                                                    enemies[i].state = ActorState.WAIT;
                                                }
                                            } else {
                                                enemies[i].state = ActorState.ATTACK;
                                            }
                                            enemies[i].cooldown = 0;
                                            enemies[i].frameIndex = 0;
                                            enemies[i].targetX = identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60);
                                            if (enemies[i].kind % 9 == 8) {
                                                setSoundPlaying(37, false);
                                            }
                                        } else {
                                            enemies[i].frameIndex = 0;
                                            enemies[i].state = ActorState.WAIT;
                                        }
                                    }
                                }
                            } else if (enemies[i].direction == 0) {
                                // Ranged walkers facing right use the same nearest-enemy search as
                                // when waiting. They switch to ATTACK or WAIT as soon as an enemy
                                // is in reach or the living castle is within half their range.
                                enemies[i].target = 0;
                                for (int k = 0; k < 100; k++) {
                                    if (monsters[k].alive && monsters[k].hp > 0 && enemies[i].posX < monsters[k].posX) {
                                        if (monsters[k].kind > 5 && monsters[k].kind < 11 || !isInRange(enemies[i].posX, range, monsters[k].posX, monsters[k].width)) {
                                            if (6 <= monsters[k].kind && monsters[k].kind <= 10 && isInRange(enemies[i].posX, airRange, monsters[k].posX, monsters[k].width)) {
                                                if (found == -1) {
                                                    enemies[i].target = 1;
                                                    found = k;
                                                } else if (monsters[k].posX < monsters[found].posX) {
                                                    enemies[i].target = 1;
                                                    found = k;
                                                }
                                            }
                                        } else if (found == -1) {
                                            enemies[i].target = 0;
                                            found = k;
                                        } else if (monsters[k].posX < monsters[found].posX) {
                                            enemies[i].target = 0;
                                            found = k;
                                        }
                                    }
                                }
                                if (found != -1 || enemies[i].posX + range / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60) && baseHealth[1] > 0) {
                                    if (enemies[i].cooldown >= reloadLimit) {
                                        enemies[i].state = ActorState.ATTACK;
                                        enemies[i].frameIndex = 0;
                                        enemies[i].cooldown = 0;
                                    } else {
                                        enemies[i].state = ActorState.WAIT;
                                        enemies[i].frameIndex = 0;
                                    }
                                }
                            }
                            // Walking frames loop 0 through 5. Every switch out of walking resets
                            // frame to 0 first.
                            if (enemies[i].frameIndex > 5) {
                                enemies[i].frameIndex = 0;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            // A hit flash started with timer 0 lasts three updates. The timer reaches 3 on the
            // third one, which clears the flash.
            if (enemies[i].hitFlash) {
                enemies[i].hurtTimer++;
                if (enemies[i].hurtTimer > 2) {
                    enemies[i].hitFlash = false;
                    enemies[i].hurtTimer = 0;
                }
            }
            // Each of the five damage marks counts up from 0 while it is 0 or more, and is freed
            // back to -1 once it reaches 5. New marks therefore need a free -1 slot.
            for (int k = 0; k < 5; k++) {
                if (enemies[i].ys[k] >= 0) {
                    enemies[i].ys[k]++;
                    if (enemies[i].ys[k] >= 5) {
                        enemies[i].ys[k] = -1;
                    }
                }
            }
            // The second confusion flip comes before confuseTimer is decremented, so it still runs
            // on the last frame where the timer is 1.
            if (enemies[i].confuseTimer > 0) {
                if (enemies[i].direction == 0) {
                    enemies[i].direction = 1;
                } else {
                    enemies[i].direction = 0;
                }
            }
            // Every status timer counts down by one per call and stops at 0. These lines run for
            // stunned, frozen and inactive soldiers alike, so a stun of 60 clears after 60 calls
            // no matter what the soldier is doing.
            if (enemies[i].boostTimer > 0) {
                enemies[i].boostTimer--;
            }
            if (enemies[i].speedBoostTimer > 0) {
                enemies[i].speedBoostTimer--;
            }
            if (enemies[i].slowTimer > 0) {
                enemies[i].slowTimer--;
            }
            if (enemies[i].stunTimer > 0) {
                enemies[i].stunTimer--;
            }
            if (enemies[i].freezeTimer > 0) {
                enemies[i].freezeTimer--;
            }
            if (enemies[i].confuseTimer > 0) {
                enemies[i].confuseTimer--;
            }
            if (enemies[i].guardTimer > 0) {
                enemies[i].guardTimer--;
            }
        }
    }

    /*
     * Loads and releases the sprite bitmaps a game stage needs, chosen from the static stage number
     * and a per-stage formation of two-digit monster codes. initFormation fills cooldowns2 with the
     * codes for the current stage, using effectTick and the counts in cooldowns. loadMonsterImages
     * calls it first, then maps each code to a ground-monster sheet in monsterFrames or to a ballista
     * or flying sheet in bulletFrames. loadBossImages adds either one flying monster on odd stages 1
     * to 9, or a boss sheet plus magic effects. The recycle methods walk the whole arrays, so whatever
     * either loader filled is released.
     */

	boolean start1;

	int min_rt[];
	/**
	 * Formation codes for the current wave, with -1 marking an empty slot; it must have room for
	 * the longest row, 7 codes.
	 */
	int cooldowns2[];
	/**
	 * initFormation zeroes its first 10 entries, so it needs at least 10.
	 */
	int delays[];
	
	/**
	 * Must run after stage, effectTick and cooldowns are set, because initFormation reads them and
	 * overwrites cooldowns2 before it is decoded here.
	 */
	public void loadMonsterImages() {
		initFormation();
		for (int i = 0; i < cooldowns2.length; i ++) {
			if (cooldowns2[i] == -1) continue;
			int k = 0, l = 0;
			// units digit up to 6 selects a ground monster, above that a ballista or flying one
			if (cooldowns2[i] % 10 <= 6) {
				l = cooldowns2[i] % 10 - 1; 
				k = cooldowns2[i] / 10 - 1;
			} else {
				// Example: code 17 gives l = 6 (chicken) and code 57 gives l = 6 + 4 = 10 (black),
				// which land in bulletFrames rows 1 and 5.
				l = cooldowns2[i] % 10 - 1 + cooldowns2[i] / 10 - 1;
				k = 0;
			}
			
			// A code ending in 6 gives l = 5, which also falls to the else branch and loads the
			// ballista into bulletFrames[0].
			if (l < 5) {
				final String[] bitName = {
						"mon_na1_angry" ,  "mon_na1_attack" ,  "mon_na1_die1" ,  "mon_na1_die2" ,
						"mon_na1_down" ,  "mon_na1_jump" ,  "mon_na1_miss" ,  "mon_na1_smile" ,
						"mon_na1_tears" ,  "mon_na1_wait" ,  "mon_na1_walk" ,  "mon_na2_angry" ,
						"mon_na2_attack" ,  "mon_na2_die1" ,  "mon_na2_die2" ,  "mon_na2_down" ,
						"mon_na2_jump" ,  "mon_na2_miss" ,  "mon_na2_smile" ,  "mon_na2_tears" ,  
						"mon_na2_wait" ,  "mon_na2_walk" ,  "mon_na3_angry" ,  "mon_na3_attack" ,
						"mon_na3_die1" ,  "mon_na3_die2" ,  "mon_na3_down" ,  "mon_na3_jump" ,
						"mon_na3_miss" ,  "mon_na3_smile" ,  "mon_na3_tears" ,  "mon_na3_wait" ,
						"mon_na3_walk" ,  "mon_na4_angry" ,  "mon_na4_attack" ,  "mon_na4_die1" ,
						"mon_na4_die2" ,  "mon_na4_down" ,  "mon_na4_jump" ,  "mon_na4_miss" ,
						"mon_na4_smile" ,  "mon_na4_tears" ,  "mon_na4_wait" ,  "mon_na4_walk" ,
						"mon_na5_angry" ,  "mon_na5_attack" ,  "mon_na5_die1" ,  "mon_na5_die2" ,
						"mon_na5_down" ,  "mon_na5_jump" ,  "mon_na5_miss" ,  "mon_na5_smile" ,
						"mon_na5_tears" ,  "mon_na5_wait" ,  "mon_na5_walk" ,  "mon_go1_angry" ,
						"mon_go1_attack" ,  "mon_go1_die1" ,  "mon_go1_die2" ,  "mon_go1_down" ,
						"mon_go1_jump" ,  "mon_go1_miss" ,  "mon_go1_small" ,  "mon_go1_tears" ,
						"mon_go1_wait" ,  "mon_go1_walk" ,  "mon_go2_angry" ,  "mon_go2_attack" ,
						"mon_go2_die1" ,  "mon_go2_die2" ,  "mon_go2_down" ,  "mon_go2_jump" ,
						"mon_go2_miss" ,  "mon_go2_smaill" ,  "mon_go2_tears" ,  "mon_go2_wait" ,
						"mon_go2_walk" ,  "mon_go3_angry" ,  "mon_go3_attack" ,  "mon_go3_die1" ,
						"mon_go3_die2" ,  "mon_go3_down" ,  "mon_go3_jump" ,  "mon_go3_miss" ,
						"mon_go3_smaill" ,  "mon_go3_tears" ,  "mon_go3_wait" ,  "mon_go3_walk" ,
						"mon_go4_angry" ,  "mon_go4_attack" ,  "mon_go4_die1" ,  "mon_go4_die2" ,
						"mon_go4_down" ,  "mon_go4_jump" ,  "mon_go4_miss" ,  "mon_go4_smaill" ,
						"mon_go4_tears" ,  "mon_go4_wait" ,  "mon_go4_walk" ,  "mon_go5_angry" ,
						"mon_go5_attack" ,  "mon_go5_die1" ,  "mon_go5_die2" ,  "mon_go5_down" ,
						"mon_go5_jump" ,  "mon_go5_miss" ,  "mon_go5_smaill" ,  "mon_go5_tears" ,
						"mon_go5_wait" ,  "mon_go5_walk" ,  "mon_sn1_angry" ,  "mon_sn1_attack" ,
						"mon_sn1_die1" ,  "mon_sn1_die2" ,  "mon_sn1_down" ,  "mon_sn1_jump" ,
						"mon_sn1_miss" ,  "mon_sn1_smile" ,  "mon_sn1_tears" ,  "mon_sn1_wait" ,
						"mon_sn1_walk" ,  "mon_sn2_angry" ,  "mon_sn2_attack" ,  "mon_sn2_die1" ,
						"mon_sn2_die2" ,  "mon_sn2_down" ,  "mon_sn2_jump" ,  "mon_sn2_miss" ,
						"mon_sn2_smile" ,  "mon_sn2_tears" ,  "mon_sn2_wait" ,  "mon_sn2_walk" ,
						"mon_sn3_angry" ,  "mon_sn3_attack" ,  "mon_sn3_die1" ,  "mon_sn3_die2" ,
						"mon_sn3_down" ,  "mon_sn3_jump" ,  "mon_sn3_miss" ,  "mon_sn3_smile" ,
						"mon_sn3_tears" ,  "mon_sn3_wait" ,  "mon_sn3_walk" ,  "mon_sn4_angry" ,
						"mon_sn4_attack" ,  "mon_sn4_die1" ,  "mon_sn4_die2" ,  "mon_sn4_down" ,
						"mon_sn4_jump" ,  "mon_sn4_miss" ,  "mon_sn4_smile" ,  "mon_sn4_tears" ,
						"mon_sn4_wait" ,  "mon_sn4_walk" ,  "mon_sn5_angry" ,  "mon_sn5_attack" ,
						"mon_sn5_die1" ,  "mon_sn5_die2" ,  "mon_sn5_down" ,  "mon_sn5_jump" ,
						"mon_sn5_miss" ,  "mon_sn5_smile" ,  "mon_sn5_tears" ,  "mon_sn5_wait" ,
						"mon_sn5_walk" ,  "mon_mu1_angry" ,  "mon_mu1_attack" ,  "mon_mu1_die1" ,
						"mon_mu1_die2" ,  "mon_mu1_down" ,  "mon_mu1_jump" ,  "mon_mu1_miss" ,
						"mon_mu1_smile" ,  "mon_mu1_tears" ,  "mon_mu1_wait" ,  "mon_mu1_walk" ,
						"mon_mu2_angry" ,  "mon_mu2_attack" ,  "mon_mu2_die1" ,  "mon_mu2_die2" ,
						"mon_mu2_down" ,  "mon_mu2_jump" ,  "mon_mu2_miss" ,  "mon_mu2_smile" ,
						"mon_mu2_tears" ,  "mon_mu2_wait" ,  "mon_mu2_walk" ,  "mon_mu3_angry" ,  
						"mon_mu3_attack" ,  "mon_mu3_die1" ,  "mon_mu3_die2" ,  "mon_mu3_down" ,
						"mon_mu3_jump" ,  "mon_mu3_miss" ,  "mon_mu3_smile" ,  "mon_mu3_tears" ,  
						"mon_mu3_wait" ,  "mon_mu3_walk" ,  "mon_mu4_angry" ,  "mon_mu4_attack" ,
						"mon_mu4_die1" ,  "mon_mu4_die2" ,  "mon_mu4_down" ,  "mon_mu4_jump" ,
						"mon_mu4_miss" ,  "mon_mu4_smile" ,  "mon_mu4_tears" ,  "mon_mu4_wait" ,  
						"mon_mu4_walk" ,  "mon_mu5_angry" ,  "mon_mu5_attack" ,  "mon_mu5_die1" ,
						"mon_mu5_die2" ,  "mon_mu5_down" ,  "mon_mu5_jump" ,  "mon_mu5_miss" ,  
						"mon_mu5_smile" ,  "mon_mu5_tears" ,  "mon_mu5_wait" ,  "mon_mu5_walk" ,
						"mon_el1_angry" ,  "mon_el1_attack" ,  "mon_el1_die1" ,  "mon_el1_die2" ,  
						"mon_el1_down" ,  "mon_el1_jump" ,  "mon_el1_miss" ,  "mon_el1_smile" ,
						"mon_el1_tears" ,  "mon_el1_wait" ,  "mon_el1_walk" ,  "mon_el2_angry" ,
						"mon_el2_attack" ,  "mon_el2_die1" ,  "mon_el2_die2" ,  "mon_el2_down" ,
						"mon_el2_jump" ,  "mon_el2_miss" ,  "mon_el2_smile" ,  "mon_el2_tears" ,
						"mon_el2_wait" ,  "mon_el2_walk" ,  "mon_el3_angry" ,  "mon_el3_attack" ,
						"mon_el3_die1" ,  "mon_el3_die2" ,  "mon_el3_down" ,  "mon_el3_jump" ,
						"mon_el3_miss" ,  "mon_el3_smile" ,  "mon_el3_tears" ,  "mon_el3_wait" ,  
						"mon_el3_walk" ,  "mon_el4_angry" ,  "mon_el4_attack" ,  "mon_el4_die1" ,
						"mon_el4_die2" ,  "mon_el4_down" ,  "mon_el4_jump" ,  "mon_el4_miss" ,
						"mon_el4_smile" ,  "mon_el4_tears" ,  "mon_el4_wait" ,  "mon_el4_walk" ,  
						"mon_el5_angry" ,  "mon_el5_attack" ,  "mon_el5_die1" ,  "mon_el5_die2" ,
						"mon_el5_down" ,  "mon_el5_jump" ,  "mon_el5_miss" ,  "mon_el5_smile" ,  
						"mon_el5_tears" ,  "mon_el5_wait" ,  "mon_el5_walk" 
				};
				
				for (int j = 0; j < 11; j ++) {
					// Skips slot 0 and slots 4 to 8, so only the attack, die1, die2, wait and walk
					// frames are loaded.
					if (j == 0 || 4 <= j && j <= 8) continue;
					// Each monster owns 11 consecutive names and each tens-digit group 55; for
					// code 23, k = 1 and l = 2, so j = 1 gives index 78, mon_go3_attack.
					String bname = bitName[k*55 + l*11 + j];
					monsterFrames[k][l][j] =  loadBitmap(bname);
				}
			} else {
				final String[] bulletBitName ={
						"mon_ballista_arrow" ,  "mon_ballista_attack" ,  "mon_ballista_die" ,  "mon_ballista_walk" ,
						"mon_fly_chicken_attack" ,  "mon_fly_chicken_die1" ,  "mon_fly_chicken_die2" ,  "mon_fly_chicken_wing" ,
						"mon_fly_wyvern_attack" ,  "mon_fly_wyvern_die1" ,  "mon_fly_wyvern_die2" ,  "mon_fly_wyvern_wing" ,
						"mon_fly_penguin_attack" ,  "mon_fly_penguin_die1" ,  "mon_fly_penguin_die2" ,  "mon_fly_penguin_wing" ,
						"mon_fly_bons_attack" ,  "mon_fly_bons_die1" ,  "mon_fly_bons_die2" ,  "mon_fly_bons_wing" ,                                  
						"mon_fly_black_attack" ,  "mon_fly_black_die1" ,  "mon_fly_black_die2" ,  "mon_fly_black_wing" 
				};
				for (int j = 0; j < 4; j ++) {
					// Four names per sheet; l - 5 runs from 0 (ballista) to 5 (black), matching
					// the bulletFrames rows.
					String bname = bulletBitName[(l - 5)*4 + j];
					bulletFrames[l - 5][j] = loadBitmap(bname);
				}
			}
		}
		
		String[] buffBitName = {
				"eff_mon_fly_black_effect" ,  "eff_mon_fly_bons_effect_1" ,  "eff_mon_fly_bons_effect_2" ,  
				"eff_mon_fly_chicken_effect" ,  "eff_mon_fly_effect" ,  "eff_mon_fly_penguin_effect" ,
				"eff_mon_fly_wyvern_effect" 
				
		};
		// Bounded by buffFrames.length rather than the name list, so the field must hold no more
		// than the 7 names listed.
		for (int i = 0; i < buffFrames.length; i ++) {
			buffFrames[i] = loadBitmap(buffBitName[i]);
		}
	}
	
	/**
	 * Visits every slot, including ones neither loader filled, so recycleBitmap receives whatever
	 * those slots hold.
	 */
	public void recycleMonsterImages() {
		for (int k = 0; k < monsterFrames.length; k ++)
			for (int i = 0; i < monsterFrames[k].length; i ++) {
				for (int j = 0; j < monsterFrames[k][i].length; j ++) {
					recycleBitmap(monsterFrames[k][i][j]);
				}
			}
		
		for (int i = 0; i < bulletFrames.length; i ++) {
			for (int j = 0; j < bulletFrames[i].length; j ++) {
				recycleBitmap(bulletFrames[i][j]);
			}
		}
		
		for (int i = 0; i < buffFrames.length; i ++) {
			recycleBitmap(buffFrames[i]);
		}
		
	}
	
	public void loadBossImages() {
		// Odd stages 1 to 9 have no boss: they load one flying monster and return before any boss
		// or effect image is loaded.
		if (stage <= 10 && stage % 2 == 1) {
			String[] bulletBitName = {
					"mon_fly_chicken_attack" ,  "mon_fly_chicken_die1" ,  "mon_fly_chicken_die2" ,  "mon_fly_chicken_wing" ,
					"mon_fly_wyvern_attack" ,  "mon_fly_wyvern_die1" ,  "mon_fly_wyvern_die2" ,  "mon_fly_wyvern_wing" ,
					"mon_fly_penguin_attack" ,  "mon_fly_penguin_die1" ,  "mon_fly_penguin_die2" ,  "mon_fly_penguin_wing" ,
					"mon_fly_bons_attack" ,  "mon_fly_bons_die1" ,  "mon_fly_bons_die2" ,  "mon_fly_bons_wing" ,                                  
					"mon_fly_black_attack" ,  "mon_fly_black_die1" ,  "mon_fly_black_die2" ,  "mon_fly_black_wing" 
			};
			for (int j = 0; j < 4; j ++) {
				// stage/2 picks the sheet and stage/2 + 1 is the matching bulletFrames row: stage
				// 1 loads chicken names 0 to 3 into row 1, and stage 3 loads wyvern into row 2.
				String bname = bulletBitName[((stage/2) * 4) + j];
				bulletFrames[stage/2 + 1][j] = loadBitmap(bname);
			}
			return;
		}
		final String[] bitName = {
				"boss1_attack" ,  "boss1_attack_magic" ,  "boss1_die1" ,  "boss1_die2" ,  
				"boss1_wait" ,  "boss1_walk" ,  "boss2_attack" ,  "boss2_attack_magic" ,  
				"boss2_die1" ,  "boss2_die2" ,  "boss2_wait" ,  "boss2_walk" ,  
				"boss3_attack1" ,  "boss3_attack2" ,  "boss3_attack3" ,  "boss3_attack_magic" ,
				"boss3_die1" ,  "boss3_die2" ,  "boss3_wait" ,  "boss3_walk" ,  "boss4_attack_magic" ,
				"boss4_die1" ,  "boss4_die2" ,  "boss4_wait" ,  "boss4_walk" ,  "boss5_attack" ,  
				"boss5_attack_magic" ,  "boss5_die1" ,  "boss5_die2" ,  "boss5_wait" ,  "boss5_walk" 
		};
		
		// Frame count per boss in bitName order; the counts sum to 31, the list length, and the
		// running sum gives each boss's first name.
		final int[] bossNum = {6,6,8,5,6};
		// Even stages 2 to 10 use boss (stage-1)/2: stage 6 gives boss index 2, temp = 6 + 6 = 12,
		// loading the 8 boss3 names 12 to 19.
		if (stage <= 10) {
			int temp = 0;
			for (int i = 0; i < (stage - 1)/2; i ++) {
				temp += bossNum[i];
			}
			
			for (int i = 0; i < bossNum[(stage - 1)/2]; i ++) {
				bossFrames[i] = loadBitmap(bitName[temp + i]);
			}
		} else if (stage >= 12) {
			int temp = 0;
			for (int i = 0; i < (stage - 12)/2; i ++) {
				temp += bossNum[i];
			}
			
			for (int i = 0; i < bossNum[(stage - 12)/2]; i ++) {
				bossFrames[i] = loadBitmap(bitName[temp + i]);
			}
		}
		
		final String[] bitName2 = {
				"eff_boss_magic1" ,  "eff_boss_magic2" ,  "eff_boss1_attack1" ,
				"eff_boss1_attack2" ,  "eff_boss5_attack" ,  "eff_hero_wave2"
		};
		bossEffects[0] = loadBitmap(bitName2[0]);
		bossEffects[1] = loadBitmap(bitName2[1]);	
		// These stage sets are the ones that load boss1 (2, 12, 13), boss4 (8, 18, 19) and boss5
		// (10, 20); other bosses get only the two magic effects, and boss4's slot 2 is the hero
		// wave image.
		if (stage == 2 || stage == 12 || stage == 13) {
			bossEffects[2] = loadBitmap(bitName2[2]);
			bossEffects[3] = loadBitmap(bitName2[3]);
		}
		else if (stage == 8||stage==18||stage==19) bossEffects[2] = loadBitmap(bitName2[5]);
		else if (stage == 10||stage==20) bossEffects[2] = loadBitmap(bitName2[4]);
	}
	
	/**
	 * The flying sheet loaded for odd stages sits in bulletFrames, so it is released by
	 * recycleMonsterImages, not here.
	 */
	public void recycleBossImages() {
		for (int i = 0; i < bossFrames.length; i ++) {
			recycleBitmap(bossFrames[i]);
		}
		for (int i = 0; i < bossEffects.length; i ++) {
			recycleBitmap(bossEffects[i]);			
		}		
	}
	public void initFormation() {
		// Rows for stages 1 to 10, laid out stage after stage; each code's tens and units digits
		// are decoded by loadMonsterImages.
		int xy[][] = {
				{11},{11,12},{11,13},{11,12,15},{11,12,15}, //1-5
				{11,12,13,15},{11,12,13,14},{11,12,14,15},{11,13,14,16},{11,12,14,15}, //6-10
				{12,13,14,15},{11,12,13,14,15},{11,13,14,15,17},{11,12,13,14,21,23},{11,12,13,17,21,23},//11-15
				{12,13,15,17,23,22}, {13,14,17,22,23,25},{22,23,24,25,27},{21,23,25,26},{21,23,24,25,26}, //16-20
				{21,22,23,24,25},{21,22,23,24,26,27}, {21,22,23,24,25,26},{21,22,23,24,25,26},{21,22,23,24,32},///21-25
				{21,22,23,31,33},{21,22,26,31,33},{31,32,33,34,35},{32,33,34,35,36},{31,32,34,35,36}, //26-30
				{31,32,33,35,36,},{31,32,33,34,35},{31,32,33,34,35},{31,33,34,35,36},{31,32,33,34,36},//31-35
				{31,32,33,34,35,36},{31,32,33,34,35,36},{31,32,33,34,35,36},{31,32,33,34,35,36},{11,17,22,33,44},//36-40
				{11,22,27,33,45},{11,22,36,44},{33,34,41,42,45},{41,42,43,44,45,46},{41,42,43,44,45,46},
				{41,42,43,44,45},{41,42,43,44,45},{41,42,43,44,45},{41,42,43,44,45,47},{41,42,43,44,45,46,47},
				{41,42,43,44,45},{41,42,43,44,45,46},{41,42,43,44,45,46},{41,42,43,44,45,46,47},{41,42,43,44,45,46},///41-55
				{14,21,32,43,47,55},{21,32,43,47,54,55,56},{33,35,42,44,46,47,51},{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},
				{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},{51,52,53,54,55,56},//56-65
				{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},//66-70
				{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57}//71-75
		};
		
		// One row per stage 11 to 20, indexed by stage - 11.
		int xy1[][] = {
			{11,12,13,17},{11,12,13,14,17},{21,22,23,24,25,27},{21,22,23,24,25,26,27},{31,32,33,34,35,36,37},
			{31,32,33,34,35,36,37},{41,42,43,44,45,46,47},{41,42,43,44,45,46,47},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57}							
		};
		
		// Clearing first keeps every entry past the copied row at -1, which loadMonsterImages
		// skips.
		for (int i = 0; i < cooldowns2.length; i++) {
			cooldowns2[i] = -1;
		}
		
		if (stage <= 10) {
			int temp = 0;
			// Example: with cooldowns[0] = 2 and cooldowns[1] = 3, stage 3 and effectTick 1 select
			// xy[6] = {11,12,13,14}.
			for (int i = 0; i < (stage - 1); i ++) temp += cooldowns[i];			
			for (int i = 0; i < xy[effectTick + temp].length; i ++) {
				cooldowns2[i] = xy[effectTick+ temp][i];
			}
		} else {
			for (int i = 0; i < xy1[stage-11].length; i ++) {
				cooldowns2[i] = xy1[stage - 11][i];
			}
		}

		for (int i = 0; i < 10; i++) delays[i] = 0;
	}

    /*
     * Runs one simulation tick for up to 100 enemy slots in a tower-defense style battle against 100
     * soldier slots, a single player unit and a building edge at identity(242) plus a third of
     * buildingImages[0]'s width. The first part spawns enemies from ten spawn slots and one timed boss
     * entry, but only while baseHealth[1] is positive. Each eligible enemy then gets its reach,
     * advances its attack and skill timers, and steps a small state machine of WAIT, WALK, ATTACK,
     * SKILL and DIE. Hits are delivered as spawned effects or as slow, freeze and stun timers written
     * directly on soldiers and the player. Per-enemy countdowns run last, and tickSoldierStates is
     * called only once every enemy is done.
     */

/**
 * Holds the battle state shared by the enemy tick: the parallel slot arrays for enemies and
 * soldiers, per-kind tables and the wave and stage counters. In the targeting code, soldier
 * indices 0 to 99 name soldiers, 100 names the player and 200 names the building edge.
 */

	int gameStatus;
	/**
	 * The boss spawns on the tick this equals 600. For stages up to 10 it must also be the last
	 * wave, index cooldowns[stage - 1] - 1.
	 */
	int waveTimer;
	int currentRange;
	/**
	 * Indexed by enemy kind to give the base frame count of an attack. It is also the divisor of
	 * the bullet frame width for kinds 6 to 10.
	 */
	int[] frameCounts;
	/**
	 * Indexed by kind - 11 to give the skill cooldown in ticks for kinds 11 to 15.
	 */
	int[] goldRewards;

	// Advances every enemy by one tick: spawning, targeting, movement, attacks and skills.
	public void updateEnemies() {
		// A new generator is made each call. It is used only for the kind 4 coin flip between slow
		// and freeze.
		Random random = new Random();
		if (baseHealth[1] > 0) {
			// the boss of a stage appears on its last wave
			if (stage <= 10) {
				// Example for stage 3: (2 / 2 + 1) * 10 + 7 + 2 % 2 = 27. For stage 4 it gives 20
				// + 7 + 1 = 28, so each pair of stages shares a tier with ones digit 7 or 8.
				if (effectTick == cooldowns[stage - 1] - 1 && waveTimer == 600) {
					spawnMonster(((stage - 1) / 2 + 1) * 10 + 7 + (stage - 1) % 2);
				}
			} else if (stage >= 12 && waveTimer == 600) {
				// Example for stage 12 or 13: (0 / 2 + 1) * 10 + 8 = 18. Stage 14 gives 28.
				spawnMonster(((stage - 12) / 2 + 1) * 10 + 8);
			}
			for (int slot = 0; slot < 10; slot++) {
				if (cooldowns2[slot] != -1) {
					delays[slot]++;
					int interval = 0;
					// Ones digits 1 to 6 read prices2 rows 0 to 5, and higher tiers shorten
					// the interval. For example, id 34 uses row 3 with tens digit 3, so case 2
					// subtracts 5.
					if (cooldowns2[slot] % 10 - 1 <= 5) {
						interval = prices2[cooldowns2[slot] % 10 - 1].spawnInterval;
						switch (cooldowns2[slot] / 10 - 1) {
							case 2:
								interval -= 5;
								break;
							case 3:
								interval -= 15;
								break;
							case 4:
								interval -= 20;
								break;
							default:
								break;
						}
					} else if (cooldowns2[slot] % 10 - 1 == 6) {
						interval = prices2[cooldowns2[slot] % 10 - 1 + (cooldowns2[slot] / 10 - 1)].spawnInterval;
					}
					if (delays[slot] >= interval) {
						spawnMonster(cooldowns2[slot]);
						delays[slot] = 0;
					}
				}
			}
		}
		// Every slot is visited, including inactive ones. The countdowns at the end of the loop
		// therefore run for all 100 slots each tick.
		for (int i = 0; i < 100; i++) {
			// An enemy still counting down freezeTimer, or stunned, is frozen for the tick. It gets no
			// timers, no movement and no action.
			if (monsters[i].alive && monsters[i].freezeTimer == 0 && monsters[i].stunTimer == 0) {
				// While confuseTimer is positive, facing is flipped here and flipped back after the
				// switch. For that tick a facing 0 enemy therefore moves right, and the facing ==
				// 0 checks in WAIT and WALK skip target seeking.
				if (monsters[i].confuseTimer > 0) {
					if (monsters[i].facing == 0) {
						monsters[i].facing = 1;
					} else {
						monsters[i].facing = 0;
					}
				}
				// Reach starts from the enemy's own range. Kinds 0, 2 and 11 to 13 keep it
				// unchanged, while each kind below replaces it or adds to it.
				int range = monsters[i].range;
				if (monsters[i].kind == 1) {
					// Kind 1's reach is one and a half times the travel of its projectile. The
					// projectile is launched with the same 35, 3 and -30 values that ATTACK passes
					// to spawnEffect for this kind.
					range = (int) (calcTravelX(monsters[i].posX, monsters[i].posY, 35, -30, 3) * 1.5);
				} else if (monsters[i].kind != 3 && monsters[i].kind != 4) {
					if (monsters[i].kind == 5) {
						// Kind 5's reach adds the bullet width to 1.5 times the travel from the
						// same launch point that ATTACK uses for its first shot.
						range = bulletFrames[0][0].getWidth() + (int) (calcTravelX(monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49),
								monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() - identity(9), 30, -40, 2) * 1.5);
					} else if (6 <= monsters[i].kind && monsters[i].kind <= 10) {
						// Holds pairs of scaled x and y launch offsets, indexed 2 * level and 2
						// * level + 1. For example, level 1 uses -36 and 150.
						int[] offsets = {-53, 106, -36, 150, -55, 92, -75, 203, -127, 193};
						// Entry 4 is never assigned, so it stays 0 from array creation and
						// level 4 reads buffFrames[0].
						int[] imageIndices = new int[5];
						imageIndices[0] = 3;
						imageIndices[1] = 6;
						imageIndices[2] = 5;
						imageIndices[3] = 1;
						int halfWidth = buffFrames[imageIndices[monsters[i].level]].getWidth() / 2;
						// startX and startY are the same launch point as effectX and effectY in
						// the ATTACK branch. This keeps the decision to attack consistent with
						// where the shot starts.
						int startX = monsters[i].posX - bulletFrames[monsters[i].kind - 5][0].getWidth() / (frameCounts[monsters[i].kind] * 2)
								+ identity(offsets[monsters[i].level * 2]) + buffFrames[imageIndices[monsters[i].level]].getWidth() / 4;
						int startY = monsters[i].posY + identity(4) - bulletFrames[monsters[i].kind - 5][0].getHeight()
								+ identity(offsets[monsters[i].level * 2 + 1]) + buffFrames[imageIndices[monsters[i].level]].getHeight();
						// The three inline tables match flightFrames, flightAngles and
						// flightSpeeds in ATTACK. Reach is twice the projectile travel, plus half
						// the buff width, plus twice the horizontal gap between posX and the
						// launch point.
						range = calcTravelX(startX, startY, (new int[]{30, 30, 15, 30, 15})[monsters[i].level],
								(new int[]{30, 30, 30, 30, 30})[monsters[i].level], (new int[]{8, 6, 6, 4, 4})[monsters[i].level]) * 2
								+ halfWidth + (Math.abs(identity(offsets[monsters[i].level * 2]))
								- buffFrames[imageIndices[monsters[i].level]].getWidth() / 4
								+ bulletFrames[monsters[i].kind - 5][0].getWidth() / (frameCounts[monsters[i].kind] * 2)) * 2;
					} else if (monsters[i].kind == 14) {
						range += 355;
					} else if (monsters[i].kind == 15) {
						range += 700;
					}
				} else {
					// Kinds 3 and 4 reach 600 units beyond their range.
					range += 600;
				}
				// The attack timer climbs to the kind's attackInterval and then holds there. An
				// enemy can therefore strike on the first tick a target appears, and entering
				// ATTACK resets the timer to 0.
				if (monsters[i].cooldown < prices2[monsters[i].kind].attackInterval) {
					monsters[i].cooldown++;
				}
				// Counts down to 0. Skill checks run only at 0, and starting a skill reloads the
				// cooldown from goldRewards.
				if (monsters[i].skillCooldown > 0) {
					monsters[i].skillCooldown--;
				}
				// Incremented before the switch, so the first tick of a fresh action sees
				// frameIndex 1. Effects fire on exact frame numbers.
				monsters[i].frameIndex++;
				switch (monsters[i].animation) {
					case ATTACK:
						{
							if (monsters[i].kind == 1) {
								if (monsters[i].frameIndex == 1) {
									// The effect id puts level in the tens digit and the kind's
									// effect in the ones digit. The same pattern is used for kinds
									// 3 and 5.
									spawnEffect(monsters[i].level * 10 + 1, monsters[i].posX - 15, monsters[i].posY, 35, 3, -30);
								}
							} else if (monsters[i].kind == 3) {
								if (monsters[i].frameIndex == 3) {
									spawnEffect(monsters[i].level * 10 + 0, monsters[i].posX - 40, monsters[i].posY - 10, 15, 0, 0);
								}
							} else if (monsters[i].kind == 4) {
								if (monsters[i].frameIndex == 4) {
									monsters[i].variant = 0;
									// About half of the attacks choose variant 1, which slows for
									// 60 ticks. Variant 0 freezes for 40 ticks.
									if (random.nextInt(2) == 0) {
										monsters[i].variant = 1;
									}
									// index of the target soldier, 100 for the player
									int target = -1;
									// Only soldiers to the left of the enemy and inside its reach
									// qualify. Variant 1 keeps the leftmost one and variant 0
									// keeps the one with the largest x, which is the closest.
									for (int j = 0; j < 100; j++) {
										if (enemies[j].active && enemies[j].hp > 0
												&& isColliding(monsters[i].posX, monsters[i].posY, range, 20, enemies[j].posX, enemies[j].posY, enemies[j].spriteWidth, 20)
												&& enemies[j].posX < monsters[i].posX) {
											if (target == -1) {
												target = j;
											} else if (monsters[i].variant == 1) {
												if (enemies[j].posX < enemies[target].posX) {
													target = j;
												}
											} else if (enemies[j].posX > enemies[target].posX) {
												target = j;
											}
										}
									}
									// The player competes for the target under the same rule,
									// compared against the chosen soldier's x.
									if (player.active && player.hp > 0 && isColliding(monsters[i].posX, monsters[i].posY, range, 20, player.posX, player.posY, player.width, 20)
											&& player.posX < monsters[i].posX) {
										if (target == -1) {
											target = 100;
										} else if (monsters[i].variant == 1) {
											if (player.posX < enemies[target].posX) {
												target = 100;
											}
										} else if (player.posX > enemies[target].posX) {
											target = 100;
										}
									}
									if (target != -1) {
										if (target == 100) {
											// The status spreads to soldiers in a narrow 4-unit
											// box around the struck unit, but only those at or to
											// the right of it.
											for (int j = 0; j < 100; j++) {
												if (enemies[j].active && enemies[j].hp > 0
														&& isColliding(player.posX, player.posY, 4, 20, enemies[j].posX, enemies[j].posY, 4, 20)
														&& enemies[j].posX >= player.posX) {
													if (monsters[i].variant == 1) {
														enemies[j].slowTimer = 60;
													} else {
														enemies[j].freezeTimer = 40;
													}
												}
											}
											if (monsters[i].variant == 1) {
												player.slowTimer = 60;
											} else {
												player.freezeTimer = 40;
											}
										} else {
											for (int j = 0; j < 100; j++) {
												if (enemies[j].active && enemies[j].hp > 0
														&& isColliding(enemies[target].posX, enemies[target].posY, 4, 20, enemies[j].posX, enemies[j].posY, 4, 20)
														&& enemies[j].posX >= enemies[target].posX) {
													if (monsters[i].variant == 1) {
														enemies[j].slowTimer = 60;
													} else {
														enemies[j].freezeTimer = 40;
													}
												}
											}
										}
										if (monsters[i].variant == 1) {
											// The sound is played only when some target was found.
											setSoundPlaying(18, false);
										} else {
											setSoundPlaying(19, false);
										}
									}
								}
							} else if (monsters[i].kind == 5) {
								if (monsters[i].frameIndex == 5) {
									int target = -1;
									// Kind 5 aims at the leftmost soldier that isInRange reports
									// within reach. Unlike the other kinds, it ignores the player
									// when aiming.
									for (int j = 0; j < 100; j++) {
										if (enemies[j].active && enemies[j].hp > 0 && isInRange(monsters[i].posX, range, enemies[j].posX, enemies[j].spriteWidth)) {
											if (target == -1) {
												target = j;
											} else if (enemies[j].posX < enemies[target].posX) {
												target = j;
											}
										}
									}
									if (target != -1) {
										// find the flight step whose segment covers the target
										int[] segment = new int[2];
										// Steps 0 to 29 are tried in order. segment[0] is the left
										// end of the bullet at step and segment[1] at step + 1,
										// and the first step whose span holds the target's x sets
										// the flight length of both shots. If no span holds it, no
										// effect is spawned, although the sound below still plays.
										for (int step = 0; step < 30; step++) {
											segment[0] = monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49) - bulletFrames[0][0].getWidth() / 2;
											segment[0] -= calcTravelX(monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49),
													monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() - identity(9), step, -50, 2);
											segment[1] = monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49) - bulletFrames[0][0].getWidth() / 2;
											segment[1] -= calcTravelX(monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49),
													monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() - identity(9), step + 1, -50, 2);
											if (segment[1] <= enemies[target].posX && enemies[target].posX < segment[0]) {
												spawnEffect(monsters[i].level * 10 + 2, monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49),
														monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() - identity(9), step, 2, -40);
												// The second shot leaves from a launch point one
												// scaled unit further left and 16 scaled units lower
												// than the first.
												spawnEffect(monsters[i].level * 10 + 2, monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(50),
														monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() + identity(7), step, 2, -40);
												break;
											}
										}
									} else {
										// With no soldier in reach, both shots fly the full 30
										// steps.
										spawnEffect(monsters[i].level * 10 + 2, monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(49),
												monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() - identity(9), 30, 2, -40);
										spawnEffect(monsters[i].level * 10 + 2, monsters[i].posX - bulletFrames[0][1].getWidth() / 10 - identity(50),
												monsters[i].posY + identity(4) - bulletFrames[0][1].getHeight() + identity(7), 30, 2, -40);
									}
									setSoundPlaying(39, false);
								}
							} else if (6 <= monsters[i].kind && monsters[i].kind <= 10) {
								int[] offsets = {-53, 106, -36, 150, -55, 92, -75, 203, -127, 193};
								int[] imageIndices = new int[5];
								imageIndices[0] = 3;
								imageIndices[1] = 6;
								imageIndices[2] = 5;
								imageIndices[3] = 1;
								int[] flightFrames = {30, 30, 15, 30, 15};
								int[] flightAngles = {30, 30, 30, 30, 30};
								int[] flightSpeeds = {8, 6, 6, 4, 4};
								int fireFrame = 2;
								// levels 3 and 4 release on frame 3, and the others on frame 2.
								if (monsters[i].level >= 3) {
									fireFrame = 3;
								}
								if (monsters[i].frameIndex == fireFrame) {
									int effectX = monsters[i].posX - bulletFrames[monsters[i].kind - 5][0].getWidth() / (frameCounts[monsters[i].kind] * 2)
											+ identity(offsets[monsters[i].level * 2]) + buffFrames[imageIndices[monsters[i].level]].getWidth() / 4;
									int effectY = monsters[i].posY + identity(4) - bulletFrames[monsters[i].kind - 5][0].getHeight()
											+ identity(offsets[monsters[i].level * 2 + 1]) + buffFrames[imageIndices[monsters[i].level]].getHeight();
									// The effect id is 50 plus level. The tables give, for
									// example, 30 frames at speed 8 for level 0, and 15 frames
									// at speed 4 for level 4.
									spawnEffect(monsters[i].level + 50, effectX, effectY, flightFrames[monsters[i].level], flightSpeeds[monsters[i].level],
											flightAngles[monsters[i].level]);
									if (6 <= monsters[i].kind && monsters[i].kind <= 8) {
										setSoundPlaying(28, false);
									} else {
										setSoundPlaying(27, false);
									}
								}
							} else if (monsters[i].kind == 14) {
								if (monsters[i].frameIndex == 6) {
									spawnEffect(70, monsters[i].posX - 100, monsters[i].posY + 30, 14, 0, 0);
								}
							} else if (monsters[i].kind == 15 && monsters[i].frameIndex == 3) {
								spawnEffect(80, monsters[i].posX - 50, monsters[i].posY, 17, 0, 0);
							}
							// The attack lasts frameCounts[kind] frames, with 2 extra for kind 4 and
							// 1 extra for kind 5. Kind 13 adds its variant, which cycles 0, 1, 2
							// after each attack, so its attacks last N, N + 1, N + 2 and then
							// repeat.
							int frameCount = frameCounts[monsters[i].kind];
							if (monsters[i].kind == 4) {
								frameCount += 2;
							} else if (monsters[i].kind == 5) {
								frameCount++;
							} else if (monsters[i].kind == 13) {
								if (monsters[i].variant == 1) {
									frameCount++;
								} else if (monsters[i].variant == 2) {
									frameCount += 2;
								}
							}
							if (monsters[i].frameIndex >= frameCount) {
								monsters[i].animation = EnemyAnimation.WAIT;
								monsters[i].frameIndex = 0;
								if (monsters[i].kind == 13) {
									monsters[i].variant++;
									if (monsters[i].variant > 2) {
										monsters[i].variant = 0;
									}
								}
							}
							break;
						}
					case DIE:
						// On frames 1 to 3 the body is pushed right by identity(10), identity(20) and
						// then identity(30). The slot frees itself on frame 6.
						if (1 <= monsters[i].frameIndex && monsters[i].frameIndex < 4) {
							monsters[i].posX += identity(monsters[i].frameIndex * 10);
						}
						if (monsters[i].frameIndex > 5) {
							monsters[i].alive = false;
							monsters[i].frameIndex = 0;
						}
						break;
					case WAIT:
						// With baseHealth[0] at 0, or while facing is flipped, the enemy drops to
						// WALK at the end of this case.
						if (baseHealth[0] > 0 && monsters[i].facing == 0) {
							if (monsters[i].kind >= 11 && monsters[i].skillCooldown == 0) {
								// Skill reach per kind from 11 to 15 adds 300, 300, 150, 300 or
								// 100 to range. For example, kind 13 with range 40 reaches
								// 190.
								int skillRange = monsters[i].range + (new int[]{300, 300, 150, 300, 100})[monsters[i].kind - 11];
								int target;
								// first soldier in front of the enemy within skill range
								for (target = 0; target < 100 && (!enemies[target].active || enemies[target].hp <= 0 || monsters[i].posX <= enemies[target].posX
										|| !isColliding(monsters[i].posX, monsters[i].posY, skillRange, 20, enemies[target].posX, enemies[target].posY, enemies[target].spriteWidth, 20)); target++) {}
								// A result of 100 means no soldier qualified, so the player and
								// then the building edge are tried next.
								if (target != 100) {
									monsters[i].animation = EnemyAnimation.SKILL;
									monsters[i].frameIndex = 0;
									monsters[i].skillCooldown = goldRewards[monsters[i].kind - 11];
								} else if (target == 100) {
									if (player.active && player.hp > 0 && monsters[i].posX > player.posX
											&& isColliding(monsters[i].posX, monsters[i].posY, skillRange, 20, player.posX, player.posY, player.width, 20)) {
										monsters[i].animation = EnemyAnimation.SKILL;
										monsters[i].frameIndex = 0;
										monsters[i].skillCooldown = goldRewards[monsters[i].kind - 11];
									} else if ((monsters[i].kind == 12 || monsters[i].kind == 15)
											&& monsters[i].posX - skillRange / 2 <= identity(242) + buildingImages[0].getWidth() / 3) {
										monsters[i].animation = EnemyAnimation.SKILL;
										monsters[i].frameIndex = 0;
										monsters[i].skillCooldown = goldRewards[monsters[i].kind - 11];
									}
								}
							}
							if (monsters[i].animation != EnemyAnimation.SKILL) {
								int target;
								// first soldier in front of the enemy within attack range
								for (target = 0; target < 100 && (!enemies[target].active || enemies[target].hp <= 0 || monsters[i].posX <= enemies[target].posX
										|| (monsters[i].kind > 5 && monsters[i].kind < 11
										|| !isColliding(monsters[i].posX, monsters[i].posY, range, 20, enemies[target].posX, enemies[target].posY, enemies[target].spriteWidth, 20))
										&& (6 > monsters[i].kind || monsters[i].kind > 10 || !isInRange(monsters[i].posX, range, enemies[target].posX, enemies[target].spriteWidth))); target++) {}
								if (target != 100) {
									// If a soldier is in reach but the attack timer is not ready,
									// the enemy keeps waiting instead of walking on.
									if (monsters[i].cooldown >= prices2[monsters[i].kind].attackInterval) {
										monsters[i].animation = EnemyAnimation.ATTACK;
										monsters[i].frameIndex = 0;
										monsters[i].cooldown = 0;
									}
								} else if (target == 100) {
									if (player.active && player.hp > 0 && monsters[i].posX > player.posX && ((monsters[i].kind <= 5 || monsters[i].kind >= 11)
											&& isColliding(monsters[i].posX, monsters[i].posY, range, 20, player.posX, player.posY, player.width, 20)
											|| 6 <= monsters[i].kind && monsters[i].kind <= 10 && isInRange(monsters[i].posX, range, player.posX, player.width))) {
										if (monsters[i].cooldown >= prices2[monsters[i].kind].attackInterval) {
											monsters[i].animation = EnemyAnimation.ATTACK;
											monsters[i].frameIndex = 0;
											monsters[i].cooldown = 0;
											if (monsters[i].kind == 4) {
												setSoundPlaying(14, false);
											}
										}
										// The break keeps the enemy in WAIT while the player is in
										// reach, even when it cannot yet strike.
										break;
									}
									// Kinds other than 4 stand at the building edge once posX -
									// range / 2 reaches it, and strike it when their timer allows.
									if (monsters[i].kind != 4 && monsters[i].posX - range / 2 <= identity(242) + buildingImages[0].getWidth() / 3) {
										if (monsters[i].cooldown >= prices2[monsters[i].kind].attackInterval) {
											monsters[i].animation = EnemyAnimation.ATTACK;
											monsters[i].frameIndex = 0;
											monsters[i].cooldown = 0;
										}
										break;
									}
									if (monsters[i].kind != 4 && monsters[i].posX - range / 2 <= identity(242) + buildingImages[0].getWidth() / 3
											&& (monsters[i].posX - range / 2 > identity(242) + buildingImages[0].getWidth() / 3 || baseHealth[0] > 0)) {
										break;
									}
									// Nothing is in reach, so the enemy resumes walking from frame
									// 0.
									monsters[i].animation = EnemyAnimation.WALK;
									monsters[i].frameIndex = 0;
								}
							}
							break;
						}
						monsters[i].animation = EnemyAnimation.WALK;
						monsters[i].frameIndex = 0;
						break;
					case WALK:
						{
							int speed = monsters[i].speed;
							// Difficulty 2 takes 2 off the speed, and being slowed takes 1 more,
							// each with a floor of 1. For example, speed 4 becomes 2, and then 1
							// when slowed.
							if (difficulty == 2) {
								speed -= 2;
								if (speed < 1) {
									speed = 1;
								}
							}
							// The pre-decrement runs only when slowTimer is positive, because of
							// short-circuit evaluation.
							if (monsters[i].slowTimer > 0 && --speed < 1) {
								speed = 1;
							}
							if (monsters[i].facing == 0) {
								monsters[i].posX -= speed;
							} else {
								monsters[i].posX += speed;
							}
							// An enemy that walks past x 0 is deactivated, but the rest of this
							// tick still runs for it.
							if (monsters[i].posX < 0) {
								monsters[i].alive = false;
							}
							if (baseHealth[0] > 0 && monsters[i].facing == 0) {
								if (monsters[i].kind >= 11 && monsters[i].skillCooldown == 0) {
									int skillRange = monsters[i].range + (new int[]{300, 300, 150, 300, 100})[monsters[i].kind - 11];
									int target;
									for (target = 0; target < 100; target++) {
										if (enemies[target].active && enemies[target].hp > 0 && monsters[i].posX > enemies[target].posX
												&& isColliding(monsters[i].posX, monsters[i].posY, skillRange, 20, enemies[target].posX, enemies[target].posY, enemies[target].spriteWidth, 20)) {
											monsters[i].animation = EnemyAnimation.SKILL;
											monsters[i].skillCooldown = goldRewards[monsters[i].kind - 11];
											monsters[i].frameIndex = 0;
											break;
										}
									}
									if (target == 100) {
										if (player.active && player.hp > 0 && monsters[i].posX > player.posX
												&& isColliding(monsters[i].posX, monsters[i].posY, skillRange, 20, player.posX, player.posY, player.width, 20)) {
											monsters[i].animation = EnemyAnimation.SKILL;
											monsters[i].frameIndex = 0;
											monsters[i].skillCooldown = goldRewards[monsters[i].kind - 11];
										} else if ((monsters[i].kind == 12 || monsters[i].kind == 15)
												&& monsters[i].posX - skillRange / 2 <= identity(242) + buildingImages[0].getWidth() / 3) {
											monsters[i].animation = EnemyAnimation.SKILL;
											monsters[i].frameIndex = 0;
											monsters[i].skillCooldown = goldRewards[monsters[i].kind - 11];
										}
									}
								}
								if (monsters[i].animation != EnemyAnimation.SKILL) {
									// Uses the same skip rule as the for loop in WAIT. When a
									// target is found, the enemy stops and either attacks or waits
									// for its timer.
									int target = 0;
									while (target < 100) {
										if (!enemies[target].active || enemies[target].hp <= 0 || monsters[i].posX <= enemies[target].posX || (monsters[i].kind > 5
												&& monsters[i].kind < 11
												|| !isColliding(monsters[i].posX, monsters[i].posY, range, 20, enemies[target].posX, enemies[target].posY, enemies[target].spriteWidth, 20))
												&& (6 > monsters[i].kind || monsters[i].kind > 10 || !isInRange(monsters[i].posX, range, enemies[target].posX, enemies[target].spriteWidth))) {
											target++;
											continue;
										}
										if (monsters[i].cooldown >= prices2[monsters[i].kind].attackInterval) {
											monsters[i].animation = EnemyAnimation.ATTACK;
											monsters[i].cooldown = 0;
											if (monsters[i].kind == 4) {
												setSoundPlaying(14, false);
											}
										} else {
											monsters[i].animation = EnemyAnimation.WAIT;
										}
										monsters[i].frameIndex = 0;
										break;
									}
									if (target == 100) {
										if (player.active && player.hp > 0 && monsters[i].posX > player.posX && ((monsters[i].kind <= 5 || monsters[i].kind >= 11)
												&& isColliding(monsters[i].posX, monsters[i].posY, range, 20, player.posX, player.posY, player.width, 20)
												|| 6 <= monsters[i].kind && monsters[i].kind <= 10 && isInRange(monsters[i].posX, range, player.posX, player.width))) {
											if (monsters[i].cooldown >= prices2[monsters[i].kind].attackInterval) {
												monsters[i].animation = EnemyAnimation.ATTACK;
												monsters[i].cooldown = 0;
												if (monsters[i].kind == 4) {
													setSoundPlaying(14, false);
												}
											} else {
												monsters[i].animation = EnemyAnimation.WAIT;
											}
											monsters[i].frameIndex = 0;
											break;
										}
										// Unlike WAIT, this stop also requires baseHealth[0] to be
										// positive. Kind 4 never stops for the building and keeps
										// walking.
										if (monsters[i].kind != 4 && monsters[i].posX - range / 2 <= identity(242) + buildingImages[0].getWidth() / 3
												&& baseHealth[0] > 0) {
											if (monsters[i].cooldown >= prices2[monsters[i].kind].attackInterval) {
												monsters[i].animation = EnemyAnimation.ATTACK;
												monsters[i].cooldown = 0;
											} else {
												monsters[i].animation = EnemyAnimation.WAIT;
											}
											monsters[i].frameIndex = 0;
										}
									}
								}
							}
							break;
						}
					case SKILL:
						{
							// The skill lands on frame 5 for kind 11 and on frame 6 for kinds 12
							// to 15.
							if (monsters[i].kind == 11 && monsters[i].frameIndex == 5 || monsters[i].kind == 12 && monsters[i].frameIndex == 6
									|| monsters[i].kind == 13 && monsters[i].frameIndex == 6 || monsters[i].kind == 14 && monsters[i].frameIndex == 6
									|| monsters[i].kind == 15 && monsters[i].frameIndex == 6) {
								int skillRange = monsters[i].range + (new int[]{300, 300, 150, 300, 100})[monsters[i].kind - 11];
								// index of the target soldier, 100 for the player, 200 for the base
								int target = -1;
								// Kinds 11 and 14 keep the leftmost unit in reach, while kinds 12,
								// 13 and 15 keep the one with the largest x.
								for (int j = 0; j < 100; j++) {
									if (enemies[j].active && enemies[j].hp > 0
											&& isColliding(monsters[i].posX, monsters[i].posY, skillRange, 20, enemies[j].posX, enemies[j].posY, enemies[j].spriteWidth, 20)
											&& enemies[j].posX < monsters[i].posX) {
										if (target == -1) {
											target = j;
										} else if (monsters[i].kind != 11 && monsters[i].kind != 14) {
											if (enemies[j].posX > enemies[target].posX) {
												target = j;
											}
										} else if (enemies[j].posX < enemies[target].posX) {
											target = j;
										}
									}
								}
								if (player.active && player.hp > 0 && isColliding(monsters[i].posX, monsters[i].posY, skillRange, 20, player.posX, player.posY, player.width, 20)
										&& player.posX < monsters[i].posX) {
									if (target == -1) {
										target = 100;
									} else if (monsters[i].kind != 11 && monsters[i].kind != 14) {
										if (player.posX > enemies[target].posX) {
											target = 100;
										}
									} else if (player.posX < enemies[target].posX) {
										target = 100;
									}
								}
								// For kinds 12 and 15 the building overrides any unit target, but
								// only when some unit was found at all.
								if (target != -1 && (monsters[i].kind == 12 || monsters[i].kind == 15)
										&& monsters[i].posX - skillRange / 2 <= identity(242) + buildingImages[0].getWidth() / 3) {
									target = 200;
								}
								if (target != -1) {
									if (target == 100) {
										if (monsters[i].kind == 11) {
											player.slowTimer = 60;
										} else if (monsters[i].kind == 12) {
											spawnEffect(60, player.posX, player.posY + 30, 0, 0, 0);
										} else if (monsters[i].kind == 13) {
											player.stunTimer = 60;
										} else if (monsters[i].kind == 14) {
											spawnEffect(71, player.posX, player.posY + 30, 0, 0, 0);
										} else if (monsters[i].kind == 15) {
											spawnEffect(81, player.posX, player.posY + 30, 0, 0, 0);
										}
										// Kind 11's slow and kind 13's stun spread to soldiers in
										// a 4-unit box at or right of the player.
										if (monsters[i].kind == 11 || monsters[i].kind == 13) {
											for (int j = 0; j < 100; j++) {
												if (enemies[j].active && enemies[j].hp > 0
														&& isColliding(player.posX, player.posY, 4, 20, enemies[j].posX, enemies[j].posY, 4, 20)
														&& enemies[j].posX >= player.posX) {
													if (monsters[i].kind == 11) {
														enemies[j].slowTimer = 60;
													} else if (monsters[i].kind == 13) {
														enemies[j].stunTimer = 60;
													}
												}
											}
										}
									} else if (target == 200) {
										// Only kind 12 has a building effect, placed at the edge x
										// and at identity(73). Kind 15 chooses the building but
										// spawns nothing here.
										if (monsters[i].kind == 12) {
											spawnEffect(60, identity(242) + buildingImages[0].getWidth() / 3, identity(73), 0, 0, 0);
										}
									} else if (monsters[i].kind != 11 && monsters[i].kind != 13) {
										if (monsters[i].kind == 12) {
											spawnEffect(60, enemies[target].posX, enemies[target].posY + 30, 0, 0, 0);
										} else if (monsters[i].kind == 14) {
											spawnEffect(71, enemies[target].posX, enemies[target].posY + 30, 0, 0, 0);
										} else if (monsters[i].kind == 15) {
											spawnEffect(81, enemies[target].posX, enemies[target].posY + 30, 0, 0, 0);
										}
									} else {
										// This branch handles kinds 11 and 13 on a soldier. The
										// status spreads through a wider 20-unit box at or right
										// of that soldier, and it can also reach the player.
										for (int j = 0; j < 100; j++) {
											if (enemies[j].active && enemies[j].hp > 0
													&& isColliding(enemies[target].posX, enemies[target].posY, 20, 20, enemies[j].posX, enemies[j].posY, 20, 20)
													&& enemies[j].posX >= enemies[target].posX) {
												if (monsters[i].kind == 11) {
													enemies[j].slowTimer = 60;
												} else if (monsters[i].kind == 13) {
													enemies[j].stunTimer = 60;
												}
											}
										}
										if (player.active && player.hp > 0 && isColliding(enemies[target].posX, enemies[target].posY, 20, 20, player.posX, player.posY, 20, 20)
												&& player.posX >= enemies[target].posX) {
											if (monsters[i].kind == 11) {
												player.slowTimer = 60;
											} else if (monsters[i].kind == 13) {
												player.stunTimer = 60;
											}
										}
									}
								}
							}
							// The skill ends one frame after it lands, at frame 6 for kind 11 and
							// at frame 7 for the others.
							if (monsters[i].frameIndex > (new int[]{5, 6, 6, 6, 6})[monsters[i].kind - 11]) {
								monsters[i].animation = EnemyAnimation.WAIT;
								monsters[i].frameIndex = 0;
							}
							if (monsters[i].kind == 13 && monsters[i].frameIndex == 9) {
								vibrate(300);
							}
							break;
						}
					default:
						break;
				}
				// Undoes the flip made before the switch, so facing is unchanged by a reversed
				// tick.
				if (monsters[i].confuseTimer > 0) {
					if (monsters[i].facing == 0) {
						monsters[i].facing = 1;
					} else {
						monsters[i].facing = 0;
					}
				}
			}
			// Runs even for frozen or inactive slots, which is what lets an enemy held by freezeTimer
			// or stunTimer resume later.
			if (monsters[i].freezeTimer > 0) {
				monsters[i].freezeTimer--;
			}
			if (monsters[i].confuseTimer > 0) {
				monsters[i].confuseTimer--;
			}
			if (monsters[i].stunTimer > 0) {
				monsters[i].stunTimer--;
			}
			if (monsters[i].slowTimer > 0) {
				monsters[i].slowTimer--;
			}
		}
		// Runs only after every enemy slot has been updated for this tick.
		tickSoldierStates();
	}

    /*
     * Holds the effect bitmaps, fixed pools of 100 projectiles and 100 soldiers, and the camera scroll
     * state for a side-scrolling battle view. loadEffectBitmaps fills the effect arrays from named
     * images, and recycleBitmaps releases them, so the two bracket the period when the images are in
     * use. Each tick, updateProjectiles advances every active projectile according to its type code,
     * and tickSoldierStates ages per-soldier flash and effect timers. The projectile step also writes
     * into soldier timers, the scroll offset and a path buffer, so it shares state with the soldier
     * pool and the camera. resetSoldierCounters clears per-soldier hit counts and the combo counter.
     */

	Bitmap shadowBitmap;
	
	int comboCount3;

	
	/**
	 * Called once per tick; it assumes monsters holds 100 non-null soldiers and changes only their
	 * flash and effect-slot timers.
	 */
	public  void tickSoldierStates()
	{
		for(int i=0;i<100;i++)
		{
			if(monsters[i].hitFlash||monsters[i].flash)
			{
				monsters[i].hurtTimer++;
				// A flash set with hurtTimer at 0 counts 1, 2, 3 over three ticks and clears both
				// flags on the third, so hit and damage flashes share one three-tick timer.
				if(monsters[i].hurtTimer>2)
				{
					monsters[i].hurtTimer=0;
					monsters[i].hitFlash=false;
					monsters[i].flash=false;
				}
			}
			// each running effect slot counts up to 5 frames, then is freed (-1)
			for(int j=0;j<5;j++)
			{
				if(monsters[i].effectFrames[j]>=0)
				{
					monsters[i].effectFrames[j]++;
					if(monsters[i].effectFrames[j]>=5)
					{
						monsters[i].effectFrames[j]=-1;
					}
				}
			}
		}
		
		
	}
	
	
	/**
	 * Clears every monster's hitCount and comboCount3 together, so the combo count and the
	 * per-soldier counts restart from the same point.
	 */
	public  void resetSoldierCounters() {
		for (int i = 0; i < 100; i++) {
			monsters[i].hitCount = 0;
		}
		comboCount3 = 0;
	}
	
	/**
	 * Every target array must already be allocated before this runs. Most loops run to the array's
	 * length, so no array may be longer than its name list or the index runs past the names.
	 */
	public void loadEffectBitmaps()
	{
		String[] effectFilesNames = new String[]
	            {"eff_attack1","eff_attack2","eff_attack3",
				"eff_hero_boss_attack","eff_blood","eff_ghost","eff_shoot_1",
	            "eff_shoot_2","eff_hit","eff_attack4"};
		for(int i=0;i<effectImages2.length;i++)
		{
			effectImages2[i]=loadBitmap(effectFilesNames[i]);
		}
		
		String[] fireBallFileNames = new String[]
	            {"eff_fire_1","eff_fire_2","eff_fire_3",
				"eff_fire_4","eff_fire_5","eff_fire_building"};
		for(int i=0;i<6;i++)
		{
			bulletSprites[i]=loadBitmap(fireBallFileNames[i]);
		}
		
		String[] magicBulletFileNames = new String[]
	            {"eff_magician_1","eff_magician_2"};
		for(int i=0;i<2;i++)
		{
			arrowImages[i]=loadBitmap(magicBulletFileNames[i]);
		}
		
		
		String[] frostArrowFileNames = new String[]
	            {"eff_ice_1","eff_ice_2","eff_ice_lightning_item"};
		for(int i=0;i<bannerBitmaps.length;i++)
		{
			bannerBitmaps[i]=loadBitmap(frostArrowFileNames[i]);
		}
		
		
		String[] auraEffectFileNames = new String[]
	            {"eff_heal1","eff_heal2","eff_heal3"};
		for(int i=0;i<3;i++)
		{
			chargeEffects[i]=loadBitmap(auraEffectFileNames[i]);
		}
		
		
		String[] soldierEffectFileNames = new String[]
	            {"eff_mon1_effect","eff_mon2_effect",
				"eff_mon3_effect","eff_mon4_effect",
				"eff_mon5_effect_miss","eff_mon5_effect_one_1",
				"eff_mon5_effect_two_1","eff_mon5_effect_two_2"};
		for(int i=0;i<arrowFrames.length;i++)
		{
			arrowFrames[i]=loadBitmap(soldierEffectFileNames[i]);
		}
		
		
		String[] specialEffectFileNames = new String[]
	            {"eff_bomb_cure","eff_bomb_effect_1",
				"eff_bomb_effect_2","eff_bomb_explosion",
				"eff_bomb_lure","eff_bomb_slow_1",
				"eff_bomb_slow_2","eff_bomb_tremor_1",
				"eff_bomb_tremor_2"};
		// Stops one short of the array's length so that the last slot is left for the landmine
		// image below; with nine names, the array can hold at most ten slots.
		for(int i=0;i<bombEffects.length-1;i++)
		{
			bombEffects[i]=loadBitmap(specialEffectFileNames[i]);
		}
		
		// the last slot holds the landmine image
		bombEffects[bombEffects.length-1]=loadBitmap("eff_landmine");
		
		
		String[] lightningEffectFileNames = new String[]
	            {"eff_lightning1","eff_lightning2","eff_lightning_cloud_item",
				"eff_lightning_item1","eff_lightning_item2"};
		for(int i=0;i<hitFrames.length;i++)
		{
			hitFrames[i]=loadBitmap(lightningEffectFileNames[i]);
		}
		
		shadowBitmap=loadBitmap("shadow");
		
		
		String[] defenseEffectFileNames = new String[]
	            {"eff_jump1","eff_jump2","eff_defense1","eff_defense2",
				"eff_cha2_dust","eff_parachute",
				"eff_shield3","eff_teleportation"};
		for(int i=0;i<jumpEffects.length;i++)
		{
			jumpEffects[i]=loadBitmap(defenseEffectFileNames[i]);
		}
		
		
		bombBitmap=loadBitmap("eff_light");
		bulletIcon=loadBitmap("eff_shield");	
	}
	
	
	
	/**
	 * Releases every effect array plus buildingImages and bitmapsAlt, which loadEffectBitmaps does
	 * not fill. Every array must be non-null here, and the images must not be drawn after this
	 * until they are loaded again.
	 */
	void recycleBitmaps() {
		for (int i = 0; i < effectImages2.length; i++) {
			recycleBitmap(effectImages2[i]);
		}
		
		for (int i = 0; i < buildingImages.length; i++) {
			recycleBitmap(buildingImages[i]);
		}
		
		for (int i = 0; i < bitmapsAlt.length; i++) {
			recycleBitmap(bitmapsAlt[i]);
		}
		
		for (int i = 0; i < bulletSprites.length; i++) {
			recycleBitmap(bulletSprites[i]);
		}
		
		
		for (int i = 0; i < arrowImages.length; i++) {
			recycleBitmap(arrowImages[i]);
		}
		
		for (int i = 0; i < bannerBitmaps.length; i++) {
			recycleBitmap(bannerBitmaps[i]);
		}
		
		for (int i = 0; i < chargeEffects.length; i++) {
			recycleBitmap(chargeEffects[i]);
		}
		
		
		for (int i = 0; i < arrowFrames.length; i++) {
			recycleBitmap(arrowFrames[i]);
		}
		
		for (int i = 0; i < bombEffects.length; i++) {
			recycleBitmap(bombEffects[i]);
		}
		
		
		for (int i = 0; i < hitFrames.length; i++) {
			recycleBitmap(hitFrames[i]);
		}
		
		
		recycleBitmap(shadowBitmap);
		
		for (int i = 0; i < jumpEffects.length; i++) {
			recycleBitmap(jumpEffects[i]);
		}
		recycleBitmap(bombBitmap);
	}
	
	
/**
 * Advances all 100 projectile slots by one tick, switching on the type code. Most types count
 * frame up to a fixed lifetime and then clear active. Ballistic types add speedY to y and
 * identity(gravity) to speedY, and they treat screenHeight - identity(80) as the ground line.
 * Codes below 100 move left (x -= speedX) and codes of 100 and above move right.
 */
public  void updateProjectiles() {
	for (int i = 0; i < 100; i++) {
		if (projectiles[i].active == true) {
			switch (projectiles[i].kind) {
			
			

			// Straight leftward shots with no gravity; they expire when frame passes 20, which is
			// 21 ticks after starting at 0.
			case 0:
			case 10:
			case 20:
			case 30:
			case 40: {
				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame > 20) {
					projectiles[i].active = false;
				}

			}
				break;

			
			// Leftward arcs that are removed as soon as y passes the ground line. For example, if
			// identity(gravity) gave 2 and speedY began at -6, y would change by -6, -4, -2, 0,
			// +2, rising and then falling.
			case 1:
			case 11:
			case 21:
			case 31:
			case 41: {
				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;

				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);

				projectiles[i].frame++;
				

				if (projectiles[i].y > screenHeight - identity(80)) {
					projectiles[i].active = false;
				}

			}
				break;

			
			// Moves exactly like the 1/11/21/31/41 group; only the type code differs.
			case 2:
			case 12:
			case 22:
			case 32:
			case 42: {
				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;

				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);

				projectiles[i].frame++;

				if (projectiles[i].y > screenHeight - identity(80)) {

					projectiles[i].active = false;
				}

			}
				break;

			
			// They fly until they reach the ground line and then stop moving there. They stay for
			// 3 grounded ticks (frame 0, 1 and 2) before they are removed.
			case 50:
			case 51:
			case 52: {

				if (projectiles[i].y < (screenHeight - identity(80))) {

					projectiles[i].x = projectiles[i].x
							- projectiles[i].speedX;

					projectiles[i].y = projectiles[i].y
							+ projectiles[i].speedY;

					projectiles[i].speedY = projectiles[i].speedY
							+ identity(projectiles[i].gravity);
					
					
				}
				if (projectiles[i].y >= (screenHeight - identity(80))) {
					projectiles[i].frame++;
					if (projectiles[i].frame >= 3) {
						projectiles[i].active = false;
					}

				}
			}
				break;

			

			case 53:
			case 54: {

				if (projectiles[i].y < (screenHeight - identity(80))) {

					projectiles[i].x = projectiles[i].x
							- projectiles[i].speedX;

					projectiles[i].y = projectiles[i].y
							+ projectiles[i].speedY;

					projectiles[i].speedY = projectiles[i].speedY
							+ identity(projectiles[i].gravity);
				}
				// Counting starts only when y is strictly past the ground line, and the projectile
				// is removed at frame 8.
				if (projectiles[i].y > (screenHeight - identity(80))) {
					projectiles[i].frame++;
					if (projectiles[i].frame >= 8) {
						projectiles[i].active = false;
					}

				}
			}
				break;

			
			// Stays in place and is removed after its sixth tick, once frame passes 5.
			case 60: {

				projectiles[i].frame++;
				if (projectiles[i].frame > 5) {
					projectiles[i].active = false;
				}
			}
				break;

			
			case 70: {

				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame >= 25) {
					projectiles[i].active = false;
				}
			}
				break;

			// Types 71 and 81 never move and only count frames, lasting 5 and 105 ticks
			// respectively.
			case 71: {

				projectiles[i].frame++;
				if (projectiles[i].frame >= 5) {
					projectiles[i].active = false;
				}

			}
				break;

			
			case 80: {

				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame >= 40) {
					projectiles[i].active = false;
				}

			}
				break;

			case 81: {

				projectiles[i].frame++;
				if (projectiles[i].frame >= 105) {
					projectiles[i].active = false;
				}

			}
				break;

			

			// The same arc as the leftward 1/2 groups, mirrored to move right.
			case 100:
			case 110: {

				projectiles[i].x = projectiles[i].x
						+ projectiles[i].speedX;

				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;

				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);

				projectiles[i].frame++;
				if (projectiles[i].y > (screenHeight - identity(80))) {
					projectiles[i].active = false;
				}

			}
				break;

			
			// Rightward arcs that spin until they land, then play a 3-tick impact.
			case 101:
			case 111: {

				
				if ((projectiles[i].y < (screenHeight - identity(80)))) {
					
					projectiles[i].x = projectiles[i].x
							+ projectiles[i].speedX;
					projectiles[i].y = projectiles[i].y
							+ projectiles[i].speedY;
					projectiles[i].speedY = projectiles[i].speedY
							+ identity(projectiles[i].gravity);

					// spin while in flight
					projectiles[i].angle = projectiles[i].angle + 30;
					// The angle steps 0, 30 … 360 and then wraps to 0 on the next step, because
					// 390 passes the check.
					if (projectiles[i].angle > 360) {
						projectiles[i].angle = 0;
					}

					
				}

				// The frame > 0 test keeps the impact count running once it has started, even if y
				// no longer passes the ground line. Sound 37 plays only on the tick when frame is
				// still 0.
				if ((projectiles[i].y > (screenHeight - identity(80)))
						|| projectiles[i].frame > 0) {

					
					if (projectiles[i].frame == 0) {
						setSoundPlaying(37, false);
					}
					
					projectiles[i].frame++;
					if (projectiles[i].frame >= 3) {
						projectiles[i].active = false;
					}

				}

			}
				break;

		
			case 102: {
				
				projectiles[i].x = projectiles[i].x
						+ projectiles[i].speedX;
				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;
				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);
				projectiles[i].frame++;
				
				if (projectiles[i].y > (screenHeight - identity(80))) {
					projectiles[i].active = false;
				}

			}
				break;

			// Moves right with no gravity for 7 ticks, until frame passes 6.
			case 120: {

				projectiles[i].x = projectiles[i].x
						+ projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame > 6) {
					projectiles[i].active = false;
				}

			}
				break;

			

			// Has no frame limit; it is removed only once x passes the stage width given by
			// identity(stageWidths[difficulty]).
			case 130: {
				projectiles[i].x=projectiles[i].x+projectiles[i].speedX;
				if(projectiles[i].x>identity(stageWidths[difficulty]))
				{
					projectiles[i].active = false;
					
				}
			}
				break;

			

			// A drag-controlled projectile. It is never deactivated here, and its frame wraps from
			// 199 back to 0, so it lives until other code clears it.
			case 200: {

				if (itemTouched == true) 
				{
					

					// dragX is in screen space, so subtracting scrollX, which is zero or
					// negative, gives the stage position.
					projectiles[i].x = dragX - scrollX;
					if (coinCount == -1) {

						// keep the view on this projectile, clamped to the stage
						scrollX = -projectiles[i].x
								+ identity(400);
						
						
						if(scrollX>0)
						{
							scrollX=0;
						}
						// With a stage width of 1600 and a screen width of 800, scrollX is held
						// between -800 and 0, so the view never shows past either end of the
						// stage.
						if(scrollX<-(stageWidths[difficulty]-screenWidth))
						{
							scrollX=-(stageWidths[difficulty]-screenWidth);
						}
						
					}

				}

				projectiles[i].frame++;
				if (projectiles[i].frame >= 200) {
					projectiles[i].frame = 0;
				}

			}
				break;
				
				
				// Types 300 to 405 follow the same pattern: a rightward arc until the ground line,
				// then a grounded countdown. The lengths are 106 ticks for 300, 7 for 400, 2 for
				// 401 and 6 for 402.
				case 300:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;
						if (projectiles[i].frame >= 106) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				
				case 400:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;
						if (projectiles[i].frame >= 7) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 401:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;
						if (projectiles[i].frame >= 2) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 402:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;

						// on the third frame every living soldier is affected
						if (projectiles[i].frame == 3) {
							for (int j = 0; j < 100; j++) {
								if (monsters[j].alive == true) {
									if (monsters[j].hp > 0) {
										// Only soldiers that are active with hp above 0 get
										// effectTimer 20; soldiers that are dead or inactive are
										// skipped.
										monsters[j].effectTimer = 20;
									}
								}
							}
						}

						if (projectiles[i].frame >= 6) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 403: {
					if (projectiles[i].y < (screenHeight - identity(80))) {

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {
						// checkProjectileHit runs before the increment, when frame equals 13. That is
						// the fourteenth grounded tick if frame starts at 0, and it happens only
						// in the BONUS scene when bonusIndex2 is 2.
						if(gameMode==Scene.BONUS)
						{
							if(bonusIndex2==2)
							{
								if (projectiles[i].frame == 13) {
									checkProjectileHit(i);
								}
							}
						}

						projectiles[i].frame++;
						if (projectiles[i].frame >= 17) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 404: {
					if (projectiles[i].y < (screenHeight - identity(80))) {

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].frame++;
						// The increment comes first, so spawnEffect(200) fires on the first
						// grounded tick. Type 405 fires spawnEffect(201) on the second tick
						// instead.
						if (projectiles[i].frame == 1) {
							spawnEffect(200, projectiles[i].x,
									projectiles[i].y);
						}
						if (projectiles[i].frame >= 4) {
							projectiles[i].active = false;
						}

					}

				}
				break;
				
				case 405: {

					if (projectiles[i].y < (screenHeight - identity(80))) {

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].frame++;

						if (projectiles[i].frame == 2) {
							spawnEffect(201, projectiles[i].x,
									projectiles[i].y);
						}

						if (projectiles[i].frame >= 4) {
							projectiles[i].active = false;
						}

					}

				}

				break;
				
				case 406: {
					

					// A target of -1 means free flight. Any other value freezes the projectile in
					// place while it counts to its lifetime: 10 ticks for 406, 4 for 407 and 7 for
					// 408.
					if (projectiles[i].target == -1) {
						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);

					} else {
						projectiles[i].frame++;
						if (projectiles[i].frame >= 10) {
							projectiles[i].active = false;
						}
					}

					// Reaching the ground line removes it whether or not it has a target, so it
					// can end before its frame count runs out.
					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].active = false;
					}

				}

				break;
				case 407: {
					if (projectiles[i].target == -1) {
						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);

					} else {
						projectiles[i].frame++;
						if (projectiles[i].frame >= 4) {
							projectiles[i].active = false;
						}
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {
						projectiles[i].active = false;
					}

				}

				break;
				
				case 408: {
					if (projectiles[i].target == -1) {
						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);

					} else {
						projectiles[i].frame++;
						if (projectiles[i].frame >= 7) {
							projectiles[i].active = false;
						}
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].active = false;
					}
				}

				break;
				
			}

			// record the flight path of the tracked projectile into the first free pair
			if (gameOver >= 400) {

				// The point is recorded only while the projectile is still above the ground line.
				// If all 50 pairs are filled, the point is dropped.
				if ((i + 100) == gameOver) {
					if (projectiles[i].y < (screenHeight - identity(80))) {
						for (int j = 0; j < 50; j++) {
							if (trajectoryDots[j * 2] == -1) {
								trajectoryDots[j * 2] = projectiles[i].x;
								trajectoryDots[j * 2+ 1] = projectiles[i].y;
								break;
							}
						}
					}

				}

			}

		}
	}

}

    /*
     * Draws the active entries of a fixed 100-slot effect pool onto the shared static canvas.
     * drawEntities walks the projectiles in slot order. For each one it picks a sprite sheet and a sheet
     * frame from the effect's type and its frame counter, then calls drawSpriteScaled, drawBitmapAnchored or
     * drawFilledRect. The effect's x is shifted by scrollX and its y is passed through unchanged. Some types
     * tilt by speedX or angle inside a canvas save/restore pair, and a few read enemies through the
     * effect's target index. The bitmaps, projectiles, enemies and canvas must all be set before the call;
     * this code only reads effect state and never advances frames.
     */

/**
 * Implements SurfaceHolder.Callback as well as being a SurfaceView. In the shown part it holds the
 * bitmap tables, camera and screen size, and the unit and effect pools that drawEntities reads.
 */

    static String statusMessage;
    boolean[][] stateFlags;

    // Draws every active effect, offset by the camera position.
    public void drawEntities() {
        // The bound is fixed at 100 rather than projectiles.length. A shorter array throws
        // ArrayIndexOutOfBoundsException and a null slot throws NullPointerException, and in both
        // cases later slots are not drawn. Slots draw in index order, so a later slot paints over
        // an earlier one.
        for (int index = 0; index < 100; index++) {
            if (projectiles[index].active) {
                // Types are grouped either by tens or by exact value; a type not listed falls to
                // default and draws nothing.
                switch (projectiles[index].kind) {
                    case 0:
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                        {
                            // Frames 0 to 2 show their own sheet frame, after which the sprite
                            // holds on sheet frame 1. For example, frame 7 still draws sheet frame
                            // 1.
                            if (projectiles[index].frame <= 2) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, arrowFrames[3], projectiles[index].frame, 100, 0, 8);
                                break;
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, arrowFrames[3], 1, 100, 0, 8);
                            break;
                        }
                    case 1:
                    case 11:
                    case 21:
                    case 31:
                    case 41:
                        {
                            // Saving before the rotate and restoring after the draw confines the
                            // tilt to this one effect; without the pair, every later effect in the
                            // loop would inherit the rotation.
                            canvas.save();
                            // Tilt according to horizontal speed
                            if (projectiles[index].speedX < -5) {
                                // The rotation pivots at the screen x and at height/2 above y. A
                                // speedX of -8 tilts the arrow 15 degrees about that point, while
                                // any speedX from -5 to 5 inclusive leaves it upright.
                                canvas.rotate(15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else if (-5 <= projectiles[index].speedX && projectiles[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else {
                                canvas.rotate(-15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            }
                            // Frames past 2 freeze on sheet frame 2, the last frame reached,
                            // unlike the untilted group, which falls back to frame 1.
                            if (projectiles[index].frame <= 2) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, arrowFrames[1], projectiles[index].frame, 100, 0, 8);
                            } else {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, arrowFrames[1], 2, 100, 0, 8);
                            }
                            canvas.restore();
                            break;
                        }
                    case 2:
                    case 12:
                    case 22:
                    case 32:
                    case 42:
                        {
                            canvas.save();
                            // Uses the same tilt thresholds and signs as the group above, but
                            // draws the whole of bulletFrames[0][0] with no frame choice.
                            if (projectiles[index].speedX < -5) {
                                canvas.rotate(15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else if (-5 <= projectiles[index].speedX && projectiles[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else {
                                canvas.rotate(-15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            }
                            int scrollX = this.scrollX;
                            drawBitmapAnchored(projectiles[index].x + scrollX, projectiles[index].y, bulletFrames[0][0], 100, 0, 8);
                            canvas.restore();
                            break;
                        }
                    case 50:
                    case 51:
                    case 52:
                        {
                            // Frames 1 and 2 add sheet frames 0 and 1 of buffFrames[4], drawn 40
                            // below y. They are drawn before the main trap image, so the trap
                            // paints on top of them.
                            if (projectiles[index].frame == 1 || projectiles[index].frame == 2) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y + 40, 2, buffFrames[4], projectiles[index].frame - 1, 100, 0, 8);
                            }
                            // Maps the type offset to a trap sheet: type 50 gives index 3, type 51
                            // gives 6 and type 52 gives 5. The case labels keep the offset within
                            // 0 to 2.
                            int[] trapIndices = {3, 6, 5};
                            // Frames 0 and 1 show sheet frame 0, and every later frame shows sheet
                            // frame 1.
                            if (projectiles[index].frame <= 1) {
                                drawSpriteScaled(this.scrollX + projectiles[index].x, projectiles[index].y, 2, buffFrames[trapIndices[projectiles[index].kind - 50]], 0, 100, 0, 8);
                                break;
                            }
                            drawSpriteScaled(this.scrollX + projectiles[index].x, projectiles[index].y, 2, buffFrames[trapIndices[projectiles[index].kind - 50]], 1, 100, 0, 8);
                            break;
                        }
                    case 53:
                        {
                            // Frame 0 shows frame 1 of buffFrames[1]. From frame 1 on,
                            // buffFrames[2] is stepped with the frame shifted back by one, so
                            // frame 4 draws sheet frame 3.
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, buffFrames[1], 1, 100, 0, 8);
                                break;
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 7, buffFrames[2], projectiles[index].frame - 1, 100, 0, 8);
                            break;
                        }
                    case 54:
                        {
                            // Follows the same pattern as type 53, with buffFrames[0] at frame 0
                            // and bombEffects[3] afterwards.
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, buffFrames[0], 1, 100, 0, 8);
                                break;
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 7, bombEffects[3], projectiles[index].frame - 1, 100, 0, 8);
                            break;
                        }
                    case 60:
                        {
                            // On frame 1 only, hitFrames[1] is drawn first so that the current
                            // frame of hitFrames[0] lands over it. The second draw has no guard
                            // and happens on every frame.
                            if (projectiles[index].frame == 1) {
                                int scrollX = this.scrollX;
                                drawBitmapAnchored(projectiles[index].x + scrollX, projectiles[index].y, hitFrames[1], 100, 0, 8);
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, hitFrames[0], projectiles[index].frame, 100, 0, 8);
                            break;
                        }
                    case 70:
                        {
                            // Frame 0 is the opening image. Frames 1 to 21 alternate sheet frames
                            // 1 and 2 through (frame-1)%2+1, so frame 4 gives 2. From frame 22 the
                            // sheet frame is frame-19, continuing at 3, 4 and onward. The effect's
                            // flip value is passed through in every branch.
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 7, bossEffects[2], 0, 100, projectiles[index].flip, 8);
                                break;
                            }
                            if (1 <= projectiles[index].frame && projectiles[index].frame <= 21) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 7, bossEffects[2], (projectiles[index].frame - 1) % 2 + 1, 100, projectiles[index].flip, 8);
                                break;
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 7, bossEffects[2], projectiles[index].frame - 19, 100, projectiles[index].flip, 8);
                            break;
                        }
                    case 71:
                        {
                            if (projectiles[index].frame <= 1) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, bombBitmap, projectiles[index].frame, 100, projectiles[index].flip, 8);
                                break;
                            }
                            // Fading white flash over the whole screen
                            int width = this.screenWidth;
                            int height = this.screenHeight;
                            // The frame picks the first value passed to drawFilledRect from 100, 60 and
                            // 30, so frames 2, 3 and 4 give a falling sequence. Frame 5 or later
                            // would index past the three-entry table and throw, so this type must
                            // end by frame 4.
                            int step = projectiles[index].frame - 2;
                            drawFilledRect(0, 0, width, height, (new int[]{100, 60, 30})[step], 255, 255, 255, true);
                            break;
                        }
                    case 80:
                        {
                            // Frames 0 to 2 play in. Frames 3 to 37 cycle sheet frames 3, 4 and 5
                            // through (frame-3)%3+3, so frame 10 gives 4. Frames 38 to 40 count
                            // back down as 40-frame, giving 2, 1 and 0.
                            if (projectiles[index].frame <= 2) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, bossEffects[2], projectiles[index].frame, 100, projectiles[index].flip, 8);
                                break;
                            }
                            if (3 <= projectiles[index].frame && projectiles[index].frame <= 37) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, bossEffects[2], (projectiles[index].frame - 3) % 3 + 3, 100, projectiles[index].flip, 8);
                                break;
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, bossEffects[2], 40 - projectiles[index].frame, 100, projectiles[index].flip, 8);
                            break;
                        }
                    case 81:
                        // Only frames 0 to 5 draw anything; later frames draw nothing while the
                        // slot stays active.
                        if (projectiles[index].frame <= 5) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, bulletSprites[1], projectiles[index].frame, 100, projectiles[index].flip, 8);
                        }
                        break;
                    case 100:
                    case 110:
                        {
                            canvas.save();
                            // The signs are reversed relative to the group of types 1 to 41: a
                            // speedX below -5 tilts by -15 degrees, and one above 5 tilts by +15.
                            if (projectiles[index].speedX < -5) {
                                canvas.rotate(-15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else if (-5 <= projectiles[index].speedX && projectiles[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else {
                                canvas.rotate(15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            }
                            if (projectiles[index].frame <= 2) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, effectImages2[2], projectiles[index].frame, 100, 0, 8);
                            } else {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, effectImages2[2], 2, 100, 0, 8);
                            }
                            canvas.restore();
                            break;
                        }
                    case 101:
                    case 111:
                        {
                            int spriteIndex;
                            // Type 101 draws row 5 of unitSprites and type 111 draws row 14, both
                            // from sheet 4.
                            if (projectiles[index].kind == 101) {
                                spriteIndex = 5;
                            } else {
                                spriteIndex = 14;
                            }
                            // Frames after 0 play the sheet unrotated; only frame 0 is rotated, by
                            // the effect's angle.
                            if (projectiles[index].frame > 0) {
                                drawSpriteScaled(this.scrollX + projectiles[index].x, projectiles[index].y, 3, unitSprites[spriteIndex][4], projectiles[index].frame, 100, 0, 8);
                                break;
                            }
                            canvas.save();
                            // Unlike the speed-based tilts, the pivot height here comes from the
                            // bitmap's own height, not the effect's height field.
                            canvas.rotate(projectiles[index].angle, this.scrollX + projectiles[index].x, projectiles[index].y - unitSprites[spriteIndex][4].getHeight() / 2);
                            drawSpriteScaled(this.scrollX + projectiles[index].x, projectiles[index].y, 3, unitSprites[spriteIndex][4], 0, 100, 0, 8);
                            canvas.restore();
                            break;
                        }
                    case 102:
                        {
                            canvas.save();
                            if (projectiles[index].speedX < -5) {
                                canvas.rotate(-15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else if (-5 <= projectiles[index].speedX && projectiles[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            } else {
                                canvas.rotate(15.0F, this.scrollX + projectiles[index].x, projectiles[index].y - projectiles[index].height / 2);
                            }
                            // Frame 0 shows sheet frame 0 and every later frame shows sheet frame
                            // 1. The tilt uses the same reversed speedX signs as types 100 and
                            // 110.
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, arrowBitmap, 0, 100, 0, 8);
                            } else {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, arrowBitmap, 1, 100, 0, 8);
                            }
                            canvas.restore();
                            break;
                        }
                    case 120:
                        {
                            int scrollX = this.scrollX;
                            // The sheet frame equals the effect frame directly, with no clamp or
                            // loop applied here.
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 7, buttonIcons[1], projectiles[index].frame, 100, 0, 8);
                            break;
                        }
                    case 130:
                        {
                            int scrollX = this.scrollX;
                            // Always draws sheet frame 1 of arrowBitmap, with no tilt and no
                            // frame dependence.
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, arrowBitmap, 1, 100, 0, 8);
                            break;
                        }
                    case 200:
                        // Outside frames 173 to 196, the hitFrames[2] sheet cycles as frame%3,
                        // so frame 100 gives sheet frame 1. Inside that window hitFrames[3]
                        // replaces it: frames 173 to 192 hold sheet frame 7, and frames 193 to 196
                        // step through 7, 8, 9 and 7. Frames 197 to 200 return to the cycle.
                        if (projectiles[index].frame > 172 && projectiles[index].frame < 197) {
                            if (173 <= projectiles[index].frame && projectiles[index].frame <= 192) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 10, hitFrames[3], 7, 100, 0, 4);
                            } else if (193 <= projectiles[index].frame && projectiles[index].frame <= 196) {
                                int drawX = this.scrollX + projectiles[index].x;
                                int drawY = projectiles[index].y;
                                Bitmap bitmap = hitFrames[3];
                                int step = projectiles[index].frame - 193;
                                drawSpriteScaled(drawX, drawY, 10, bitmap, (new int[]{7, 8, 9, 7})[step], 100, 0, 4);
                            }
                        } else {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 3, hitFrames[2], projectiles[index].frame % 3, 100, 0, 4);
                        }
                        // Frames 195 to 200 also draw hitFrames[4] frames 0 to 5, placed half
                        // the height of hitFrames[2] below y. This overlaps the last two steps
                        // of the window above and the return to the cycle.
                        if (195 <= projectiles[index].frame && projectiles[index].frame <= 200) {
                            int scrollX = this.scrollX;
                            int drawX = projectiles[index].x + scrollX;
                            int drawY = projectiles[index].y;
                            drawSpriteScaled(drawX, hitFrames[2].getHeight() / 2 + drawY, 6, hitFrames[4], projectiles[index].frame - 195, 100, 0, 4);
                        }
                        break;
                    case 300:
                        // Frame 0 shows frame 0 of the skill icon sheet, frames 1 to 6 play
                        // bulletSprites[1] frames 0 to 5, and any later frame draws nothing. Type
                        // 400 repeats this exactly.
                        if (projectiles[index].frame == 0) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 0, 100, 0, 3);
                            break;
                        }
                        if (1 <= projectiles[index].frame && projectiles[index].frame <= 6) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, bulletSprites[1], projectiles[index].frame - 1, 100, projectiles[index].flip, 8);
                        }
                        break;
                    case 400:
                        if (projectiles[index].frame == 0) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 0, 100, 0, 3);
                            break;
                        }
                        if (1 <= projectiles[index].frame && projectiles[index].frame <= 6) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, bulletSprites[1], projectiles[index].frame - 1, 100, projectiles[index].flip, 8);
                        }
                        break;
                    case 401:
                        // Frame 0 shows icon frame 1, and frame 1 draws the whole bannerBitmaps[2]
                        // image with the effect's flip. Later frames draw nothing.
                        if (projectiles[index].frame == 0) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 1, 100, 0, 3);
                            break;
                        }
                        if (projectiles[index].frame == 1) {
                            int scrollX = this.scrollX;
                            drawBitmapAnchored(projectiles[index].x + scrollX, projectiles[index].y, bannerBitmaps[2], 100, projectiles[index].flip, 8);
                        }
                        break;
                    case 402:
                        {
                            // Frame 0 shows icon frame 2, frames 1 and 2 step through bombBitmap,
                            // and frames 3 to 5 fill the screen with the 100, 60, 30 sequence. A
                            // frame of 6 would index past that table, so this type must end by
                            // frame 5.
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 2, 100, 0, 3);
                                break;
                            }
                            if (1 <= projectiles[index].frame && projectiles[index].frame <= 2) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 2, bombBitmap, projectiles[index].frame - 1, 100, projectiles[index].flip, 8);
                                break;
                            }
                            int width = this.screenWidth;
                            int height = this.screenHeight;
                            int step = projectiles[index].frame - 3;
                            drawFilledRect(0, 0, width, height, (new int[]{100, 60, 30})[step], 255, 255, 255, true);
                            break;
                        }
                    case 403:
                        // Frames 0 and 1 repeat type 401's opening with icon frame 3. From frame
                        // 2, hitFrames[3] plays while rising and then runs back at its top
                        // height.
                        if (projectiles[index].frame == 0) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 3, 100, 0, 3);
                        } else if (projectiles[index].frame == 1) {
                            int scrollX = this.scrollX;
                            drawBitmapAnchored(projectiles[index].x + scrollX, projectiles[index].y, bannerBitmaps[2], 100, projectiles[index].flip, 8);
                        } else if (2 <= projectiles[index].frame && projectiles[index].frame <= 11) {
                            // Rising height for each frame
                            int[] offsets = new int[6];
                            // offsets[0] stays 0, so frame 2 draws at y, frame 3 at y-20, and so
                            // on up to frame 7 at y-230.
                            offsets[1] = 20;
                            offsets[2] = 50;
                            offsets[3] = 100;
                            offsets[4] = 200;
                            offsets[5] = 230;
                            // Frames 8 to 11 hold the top height of 230 while the sheet keeps
                            // advancing as frame-2, giving sheet frames 6 to 9.
                            if (projectiles[index].frame <= 7) {
                                drawSpriteScaled(this.scrollX + projectiles[index].x, projectiles[index].y - offsets[projectiles[index].frame - 2], 10, hitFrames[3], projectiles[index].frame - 2, 100, 0, 8);
                            } else {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y - 230, 10, hitFrames[3], projectiles[index].frame - 2, 100, 0, 8);
                            }
                        } else if (12 <= projectiles[index].frame && projectiles[index].frame <= 14) {
                            // Frames 12 to 14 run the sheet backwards as 19-frame, so frames 12,
                            // 13 and 14 show sheet frames 7, 6 and 5 at the same height.
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y - 230, 10, hitFrames[3], 19 - projectiles[index].frame, 100, 0, 8);
                        }
                        // Frames 11 to 16 also play hitFrames[4] frames 0 to 5 at the unraised
                        // y, independently of the chain above.
                        if (11 <= projectiles[index].frame && projectiles[index].frame <= 16) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 6, hitFrames[4], projectiles[index].frame - 11, 100, 0, 8);
                        }
                        break;
                    case 404:
                        {
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 4, 100, 0, 3);
                                // At frame 0, frame 0 of bombEffects[2] is added only when y lies
                                // within the scaled 80 above the screen's bottom edge. Later
                                // frames draw that sheet at any height.
                                if (projectiles[index].y >= this.screenHeight - identity(80)) {
                                    int offsetX = this.scrollX;
                                    drawSpriteScaled(projectiles[index].x + offsetX, projectiles[index].y, 4, bombEffects[2], 0, 100, 0, 8);
                                }
                                break;
                            }
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 4, bombEffects[2], projectiles[index].frame, 100, 0, 8);
                            break;
                        }
                    case 405:
                        {
                            if (projectiles[index].frame == 0) {
                                int scrollX = this.scrollX;
                                drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 5, 100, 0, 3);
                                // Uses the same bottom-band test as type 404, but both draws of
                                // bombEffects[2] sit a scaled 20 lower.
                                if (projectiles[index].y >= this.screenHeight - identity(80)) {
                                    int offsetX = this.scrollX;
                                    int drawX = projectiles[index].x + offsetX;
                                    int drawY = projectiles[index].y;
                                    drawSpriteScaled(drawX, identity(20) + drawY, 4, bombEffects[2], 0, 100, 0, 8);
                                }
                                break;
                            }
                            int scrollX = this.scrollX;
                            int drawX = projectiles[index].x + scrollX;
                            int drawY = projectiles[index].y;
                            drawSpriteScaled(drawX, identity(20) + drawY, 4, bombEffects[2], projectiles[index].frame, 100, 0, 8);
                            break;
                        }
                    case 406:
                        // The icon covers frames 0 and 1, so frame 1 shows both it and the first
                        // bombEffects[1] frame. That sheet is drawn a scaled 20 right and 40
                        // down, and frames 1 to 4 step it from sheet frame 0 to 3.
                        if (projectiles[index].frame <= 1) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 6, 100, 0, 3);
                        }
                        if (1 <= projectiles[index].frame && projectiles[index].frame <= 4) {
                            int baseX = this.scrollX + projectiles[index].x;
                            int drawX = identity(20) + baseX;
                            int drawY = projectiles[index].y;
                            drawSpriteScaled(drawX, identity(40) + drawY, 4, bombEffects[1], projectiles[index].frame - 1, 100, 0, 8);
                        }
                        // Effect on the targeted unit
                        if (projectiles[index].frame >= 1 && projectiles[index].target != -1) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(enemies[projectiles[index].target].posX + scrollX, enemies[projectiles[index].target].posY, 9, bombEffects[0], projectiles[index].frame - 1, 100, 0, 8);
                        }
                        break;
                    case 407:
                        // Matches type 406 with icon frame 7, but has no target sprite.
                        if (projectiles[index].frame <= 1) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 7, 100, 0, 3);
                        }
                        if (1 <= projectiles[index].frame && projectiles[index].frame <= 4) {
                            int baseX = this.scrollX + projectiles[index].x;
                            int drawX = identity(20) + baseX;
                            int drawY = projectiles[index].y;
                            drawSpriteScaled(drawX, identity(40) + drawY, 4, bombEffects[1], projectiles[index].frame - 1, 100, 0, 8);
                        }
                        break;
                    case 408:
                        if (projectiles[index].frame <= 1) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(projectiles[index].x + scrollX, projectiles[index].y, 9, explosionFrames[6], 8, 100, 0, 3);
                        }
                        if (1 <= projectiles[index].frame && projectiles[index].frame <= 4) {
                            int baseX = this.scrollX + projectiles[index].x;
                            int drawX = identity(20) + baseX;
                            int drawY = projectiles[index].y;
                            drawSpriteScaled(drawX, identity(40) + drawY, 4, bombEffects[1], projectiles[index].frame - 1, 100, 0, 8);
                        }
                        // Works like type 406, but draws bombEffects[4] 10 below the target
                        // unit's y.
                        if (projectiles[index].frame >= 1 && projectiles[index].target != -1) {
                            int scrollX = this.scrollX;
                            drawSpriteScaled(enemies[projectiles[index].target].posX + scrollX, enemies[projectiles[index].target].posY + 10, 6, bombEffects[4], projectiles[index].frame - 1, 100, 0, 8);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Advances and draws a fixed pool of 100 Effect2 slots: updateEffects moves each active slot's
     * frame, state and timer on according to its type, and drawEffects renders the same slots from
     * those fields, shifted by scrollX. Types 0, 200 and 201 play one animation and then clear active.
     * Types 100, 102 and 104 idle, and every 60 ticks pick a random enemy near them from enemies or
     * monsters, which switches them to an attack animation (state 1). The two methods share state only
     * through the Effect2 fields, gameMode and bonusIndex2, so drawEffects shows whatever the last
     * updateEffects call left.
     */

    int gridMarks[][];

    /**
     * Moves every active slot one tick on; slots with types not listed here (101, 103) are left
     * unchanged and never expire in this method.
     */
    public void updateEffects() {
        int i = 0;
        while (i < 100) {
            if (this.effects[i].active) {
                switch (this.effects[i].type) {
                    case 0: {
                        // Frames 0-3 step up one per tick, then the slot holds at frame 4, because
                        // this method never moves it from 4 to 5. From 5 it steps on to 8 and is
                        // turned off.
                        if (this.effects[i].frame < 4) {
                            Effect2 effect2 = this.effects[i];
                            ++effect2.frame;
                            break;
                        }
                        if (this.effects[i].frame < 5) break;
                        Effect2 effect3 = this.effects[i];
                        ++effect3.frame;
                        if (this.effects[i].frame < 8) break;
                        this.effects[i].active = false;
                        break;
                    }
                    case 100: 
                    case 102: 
                    case 104: {
                        // Type 100 always cycles frames 0-3, and a wrap ends any attack. Types 102
                        // and 104 animate only while attacking and stop at frame 0 after 6 and 5
                        // frames.
                        if (this.effects[i].type == 100) {
                            Effect2 effect4 = this.effects[i];
                            ++effect4.frame;
                            if (this.effects[i].frame >= 4) {
                                this.effects[i].frame = 0;
                                if (this.effects[i].state == 1) {
                                    this.effects[i].state = 0;
                                }
                            }
                        } else if (this.effects[i].type == 102) {
                            if (this.effects[i].state == 1) {
                                Effect2 effect5 = this.effects[i];
                                ++effect5.frame;
                                if (this.effects[i].frame >= 6) {
                                    this.effects[i].frame = 0;
                                    this.effects[i].state = 0;
                                }
                            }
                        } else if (this.effects[i].type == 104 && this.effects[i].state == 1) {
                            Effect2 effect6 = this.effects[i];
                            ++effect6.frame;
                            if (this.effects[i].frame >= 5) {
                                this.effects[i].frame = 0;
                                this.effects[i].state = 0;
                            }
                        }
                        Effect2 effect7 = this.effects[i];
                        ++effect7.timer;
                        // every 60 ticks, pick a random target in range
                        if (this.effects[i].timer != 60) break;
                        // Ten slots are filled with -1, but the scans stop after 9 hits, so at
                        // least the last slot always stays -1.
                        int[] arrn = new int[10];
                        int n = 0;
                        // The search centre depends on the type: for x = 200, type 100 searches
                        // 190..210, type 102 searches 320..340 (x + 130 ± 10), and type 104
                        // searches 200..220.
                        if (this.effects[i].type == 100) {
                            n = this.effects[i].x;
                        } else if (this.effects[i].type == 102) {
                            n = this.effects[i].x + 130;
                        } else if (this.effects[i].type == 104) {
                            n = this.effects[i].x + 10;
                        }
                        int j = 0;
                        while (j < 10) {
                            arrn[j] = -1;
                            ++j;
                        }
                        // A coin toss picks which list is searched, so one scan never mixes
                        // enemies and monsters.
                        if (this.random.nextInt(2) == 0) {
                            int n2 = 0;
                            int k = 0;
                            while (k < 100) {
                                // An enemy qualifies when x is within 10 of the centre and y lies
                                // in the band from identity(480) - identity(100) to that plus
                                // identity(20).
                                if (this.enemies[k].active && n - 10 <= this.enemies[k].posX && this.enemies[k].posX <= n + 10 && this.identity(480) - this.identity(100) <= this.enemies[k].posY && this.enemies[k].posY <= this.identity(480) - this.identity(100) + this.identity(20)) {
                                    arrn[n2] = k;
                                    if (++n2 >= 9) break;
                                }
                                ++k;
                            }
                        } else {
                            int n3 = 0;
                            int k = 0;
                            while (k < 100) {
                                // Only monsters entries with lane below 5 are eligible.
                                if (this.monsters[k].alive && this.monsters[k].lane < 5 && n - 10 <= this.monsters[k].posX && this.monsters[k].posX <= n + 10 && this.identity(480) - this.identity(100) <= this.monsters[k].posY && this.monsters[k].posY <= this.identity(480) - this.identity(100) + this.identity(20)) {
                                    arrn[n3] = k + 100;
                                    if (++n3 >= 9) break;
                                }
                                ++k;
                            }
                        }
                        // Hits fill arrn from index 0 with no gaps, so counting the non -1 entries
                        // gives the hit count, and nextInt(n4) picks uniformly among the filled
                        // slots.
                        int n4 = 0;
                        int n5 = 0;
                        while (n5 < 10) {
                            if (arrn[n5] != -1) {
                                ++n4;
                            }
                            ++n5;
                        }
                        this.effects[i].target = -1;
                        if (n4 > 0) {
                            this.effects[i].target = arrn[this.random.nextInt(n4)];
                        }
                        // A target is recorded even in BONUS mode, but the attack animation starts
                        // only outside it.
                        if (this.effects[i].target != -1 && this.gameMode != Scene.BONUS) {
                            this.effects[i].state = 1;
                        }
                        // The timer and frame are both cleared, so the next search comes 60 ticks
                        // later and any attack starts from frame 0.
                        this.effects[i].timer = 0;
                        this.effects[i].frame = 0;
                        break;
                    }
                    case 200: {
                        // Frame 0 steps to 1, frame 1 holds because this method never moves it on,
                        // and from 2 it steps on until 4, where the slot is turned off.
                        if (this.effects[i].frame < 1) {
                            Effect2 effect8 = this.effects[i];
                            ++effect8.frame;
                            break;
                        }
                        if (this.effects[i].frame < 2) break;
                        Effect2 effect9 = this.effects[i];
                        ++effect9.frame;
                        if (this.effects[i].frame < 4) break;
                        this.effects[i].active = false;
                        break;
                    }
                    case 201: {
                        // Frame 0 is a resting state this method never leaves. Once frame is above
                        // 0 it runs to 8 and then returns to 0.
                        if (this.effects[i].frame <= 0) break;
                        Effect2 effect10 = this.effects[i];
                        ++effect10.frame;
                        if (this.effects[i].frame < 8) break;
                        // The operators group as PLAY || (BONUS && bonusIndex2 == 2), so the slot
                        // ends only in those cases and otherwise rearms at frame 0.
                        if (this.gameMode == Scene.PLAY || this.gameMode == Scene.BONUS && this.bonusIndex2 == 2) {
                            this.effects[i].active = false;
                        }
                        this.effects[i].frame = 0;
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Renders every active slot at scrollX + x, picking a bitmap and frame index from its type,
     * frame and state.
     */
    public void drawEffects() {
        int i = 0;
        while (i < 100) {
            if (this.effects[i].active) {
                switch (this.effects[i].type) {
                    case 0: {
                        int n = this.scrollX;
                        // The base icon is drawn on every frame, and the overlays below are
                        // layered over it.
                        this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.buttonIcons[2], 100, 0, 8);
                        if (this.effects[i].frame <= 3) {
                            int n2 = this.scrollX;
                            this.drawSpriteScaled(n2 + this.effects[i].x, this.effects[i].y, 4, this.buttonIcons[1], this.effects[i].frame, 100, 0, 8);
                            break;
                        }
                        // Frame 4 adds no overlay. From frame 5 the frame index is frame - 5, so
                        // frames 5-7 show images 0-2.
                        if (this.effects[i].frame < 5) break;
                        int n3 = this.scrollX;
                        this.drawSpriteScaled(n3 + this.effects[i].x, this.effects[i].y - this.identity(13), 3, this.buttonIcons[3], this.effects[i].frame - 5, 100, 0, 8);
                        if (this.effects[i].frame == 5 || this.effects[i].frame == 6) {
                            int n4 = this.scrollX;
                            // The second image rises by identity((frame - 5) * 5): frame 5 adds
                            // identity(0) and frame 7 adds identity(10).
                            this.drawSpriteScaled(n4 + this.effects[i].x + this.identity(30), this.effects[i].y - this.identity(30) - this.identity((this.effects[i].frame - 5) * 5), 3, this.effectImages2[5], this.effects[i].frame - 5, 100, 0, 8);
                            break;
                        }
                        int n5 = this.scrollX;
                        // Frame 7, the last before updateEffects turns the slot off at 8, draws
                        // the rising image with 50 where frames 5 and 6 pass 100.
                        this.drawSpriteScaled(n5 + this.effects[i].x + this.identity(30), this.effects[i].y - this.identity(30) - this.identity((this.effects[i].frame - 5) * 5), 3, this.effectImages2[5], this.effects[i].frame - 5, 50, 0, 8);
                        break;
                    }
                    case 100: {
                        // State 0 is the idle image. In state 1 the attack image plays, and from
                        // frame 2 a second image is added at index frame - 2, giving 0 and 1 for
                        // frames 2 and 3.
                        if (this.effects[i].state == 0) {
                            int n = this.scrollX;
                            this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 4, this.digitImages[7], this.effects[i].frame, 100, 0, 0);
                            break;
                        }
                        this.drawSpriteScaled(this.scrollX + this.effects[i].x - this.identity(24), this.effects[i].y - this.identity(46), 4, this.digitImages[5], this.effects[i].frame, 100, 0, 0);
                        if (this.effects[i].frame < 2) break;
                        this.drawSpriteScaled(this.scrollX + this.effects[i].x - this.identity(24) - this.identity(24), this.effects[i].y - this.identity(46) + this.identity(96), 2, this.digitImages[6], this.effects[i].frame - 2, 100, 0, 0);
                        break;
                    }
                    case 101: {
                        int n = this.scrollX;
                        this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.digitImages[5], 100, 0, 0);
                        break;
                    }
                    case 102: {
                        // Nothing is drawn while idle.
                        if (this.effects[i].state != 1) break;
                        // Frames 0-3 play forward. Frames 4 and 5 use 5 - frame, giving indices 1
                        // and 0, so the animation plays back to its start.
                        if (this.effects[i].frame <= 3) {
                            int n = this.scrollX;
                            this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 4, this.digitImages[5], this.effects[i].frame, 100, 0, 0);
                        } else {
                            int n = this.scrollX;
                            this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 4, this.digitImages[5], 5 - this.effects[i].frame, 100, 0, 0);
                        }
                        // The extra image shows only on frames 3 and 4, at indices 0 and 1.
                        if (3 > this.effects[i].frame || this.effects[i].frame > 4) break;
                        this.drawSpriteScaled(this.scrollX + this.effects[i].x + this.identity(115), this.effects[i].y + this.identity(118), 2, this.digitImages[6], this.effects[i].frame - 3, 100, 0, 0);
                        break;
                    }
                    case 103: {
                        int n = this.scrollX;
                        this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.digitImages[8], 100, 0, 0);
                        break;
                    }
                    case 104: {
                        int n = this.scrollX;
                        // Drawn in both states, indexed by frame, which updateEffects advances
                        // only while attacking.
                        this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 5, this.digitImages[7], this.effects[i].frame, 100, 0, 0);
                        break;
                    }
                    case 200: {
                        // The first image shows index 0 on frame 0 and index 1 after that. From
                        // frame 2 the second image adds index frame - 2, which reaches only 0 and
                        // 1 because the slot turns off at 4.
                        if (this.effects[i].frame == 0) {
                            int n = this.scrollX;
                            this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 2, this.bombEffects[7], 0, 100, 0, 8);
                        } else {
                            int n = this.scrollX;
                            this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 2, this.bombEffects[7], 1, 100, 0, 8);
                        }
                        if (this.effects[i].frame < 2) break;
                        int n = this.scrollX;
                        this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 2, this.bombEffects[8], this.effects[i].frame - 2, 100, 0, 8);
                        break;
                    }
                    case 201: {
                        // In BONUS with bonusIndex2 0 the resting image is always drawn, anchored
                        // with 1 instead of 8, and the animation is layered over it at a raw 20
                        // below. This y offset is not passed through identity.
                        if (this.gameMode == Scene.BONUS && this.bonusIndex2 == 0) {
                            int n = this.scrollX;
                            this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.bombEffects[9], 100, 0, 1);
                            if (this.effects[i].frame <= 0) break;
                            int n2 = this.scrollX;
                            this.drawSpriteScaled(n2 + this.effects[i].x, this.effects[i].y + 20, 7, this.bombEffects[3], this.effects[i].frame - 1, 100, 0, 8);
                            break;
                        }
                        // Elsewhere the resting image shows only at frame 0. Frames 1-7 show
                        // animation images 0-6, since updateEffects resets frame at 8.
                        if (this.effects[i].frame == 0) {
                            int n = this.scrollX;
                            this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.bombEffects[9], 100, 0, 8);
                            break;
                        }
                        int n = this.scrollX;
                        this.drawSpriteScaled(n + this.effects[i].x, this.effects[i].y, 7, this.bombEffects[3], this.effects[i].frame - 1, 100, 0, 8);
                    }
                }
            }
            ++i;
        }
    }

    /*
     * Runs one combat step for a side-scrolling battle: melee swings, healing skills, beam and area
     * attacks, projectile hits, lingering zone effects and damage over time, then deaths, score and
     * the end-of-stage result. The player's own side is the player object and the enemies array, which
     * face right and only hit targets with a larger posX. The opposing side is the monsters array,
     * which faces left. Each side also has a base whose health sits in baseHealth. Every pass writes
     * hp, timers and counters straight into the shared actor arrays. The later death and result checks
     * therefore see every hit dealt earlier in the same call.
     */

    int x;
    int y;
    float scaleW;

    /**
     * Set to true for a stage column when its rating reaches 3 while the matching gridMarks cell
     * is 0.
     */
    boolean[][] levelFlags;

    /**
     * Per-type upgrade stats: upgrades[n].x plus actorStats[n].x gives the damage of
     * projectile kinds 100, 110, 101 and 111, using n = 1, 10, 5 and 14.
     */
    Particle[] actorStats;
    /**
     * Damage table for opposing-side projectiles below kind 100, read at indexes 1, 2, 5 and 6 to
     * 15.
     */
    Price[] prices2;

    /**
     * Applies every hit of the current frame in a fixed order: friendly melee and heals, beams,
     * friendly shots, marker shots, effects on monsters, enemy melee, timed damage, enemy shots,
     * effects on the player's side, burns, then deaths and the result. Damage only lowers hp here.
     * Deaths are collected at the end, so a target pushed to zero hp or below can still be hit
     * again by later passes in the same call.
     */
    public void updateFrame2() {
        if (player.active) {
            if (player.heroId == 0) {
                if (player.state == ActorState.ATTACK) {
                    // State 2 is the single frame of the swing that deals damage. The player's
                    // melee has no break, so it hits every overlapping target ahead of it in one
                    // swing.
                    if (player.animFrame == 2) {
                        for (int i = 0; i < 100; i++) {
                            if (monsters[i].alive && monsters[i].hp > 0) {
                                // The posX comparison limits hits to targets in front, meaning to
                                // the right of the attacker. The fixed height of 20 makes the
                                // overlap test effectively horizontal.
                                if (player.posX < monsters[i].posX && isColliding(player.posX, player.posY, player.width, 20
                                        , monsters[i].posX, monsters[i].posY, monsters[i].width, 20)) {
                                    monsters[i].hp = monsters[i].hp - player.attack;
                                    monsters[i].hitFlash = true;
                                    monsters[i].hurtTimer = 0;
                                    addItem(2, i, player.attack);

                                    setSoundPlaying(37, false);
                                }
                            }
                        }
                        // The swing reaches the right-hand base when the attacker's centre, posX
                        // plus half its width, passes the base's front edge. That edge is the
                        // stage-width position minus a third of the base image width plus
                        // identity(60).
                        if (baseHealth[1] > 0 && player.posX + player.width / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                            damageBase(20, player.attack);

                            setSoundPlaying(37, false);
                        }
                    }
                }
            }
        }
        // Melee for the player's units. Only type classes 0, 2, 3, 6 and 8, taken as type % 9,
        // swing here. For example type 11 is class 2, so it pierces.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                if (enemies[i].kind % 9 == 0 || enemies[i].kind % 9 == 2 || enemies[i].kind % 9 == 3 || enemies[i].kind % 9 == 6 || enemies[i].kind % 9 == 8) {
                    if (enemies[i].state == ActorState.ATTACK) {
                        if (enemies[i].frameIndex == 2) {
                            // Reach equals the unit's width. Class 8 adds 100, so a class-8 unit
                            // of width 40 reaches 140.
                            int range = enemies[i].spriteWidth;
                            if (enemies[i].kind % 9 == 8) {
                                range += 100;
                            }

                            // Example: a class-8 unit with variant 1, attack 20 and boostTimer above 0
                            // deals 20 + 5 + 10 = 35. boostTimer is set to 200 by projectile kind 408.
                            int dmg = enemies[i].attack;
                            if (enemies[i].kind % 9 == 8 && enemies[i].variant == 1) {
                                dmg += 5;
                            }
                            if (enemies[i].boostTimer > 0) {
                                dmg += 10;
                            }
                            for (int h = 0; h < 100; h++) {
                                if (monsters[h].alive && monsters[h].hp > 0) {
                                    if (enemies[i].posX < monsters[h].posX && isColliding(enemies[i].posX, enemies[i].posY, range, 20
                                            , monsters[h].posX, monsters[h].posY, monsters[h].width, 20)) {
                                        monsters[h].hp = monsters[h].hp - dmg;
                                        monsters[h].hitFlash = true;
                                        monsters[h].hurtTimer = 0;
                                        addItem(2, h, dmg);

                                        if (enemies[i].kind % 9 == 0 || enemies[i].kind % 9 == 3 || enemies[i].kind % 9 == 6) {
                                            setSoundPlaying(32, false);
                                        } else if (enemies[i].kind % 9 == 2) {
                                            setSoundPlaying(33, false);
                                        }
                                        // 2 与 6 可穿透，其余命中一个即停
                                        if (enemies[i].kind % 9 != 2 && enemies[i].kind % 9 != 6) {
                                            // Zeroing range records that a single-target class hit
                                            // something. The base check below relies on this so
                                            // that such a swing never also damages the base.
                                            range = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Classes 0, 3 and 8 reach the base only when no unit was hit. Classes
                            // 2 and 6 always test the base too, because they pierce.
                            if ((enemies[i].kind % 9 == 0 || enemies[i].kind % 9 == 3 ||
                                    enemies[i].kind % 9 == 8) && range != 0 ||
                                    enemies[i].kind % 9 == 2 || enemies[i].kind % 9 == 6) {
                                if (baseHealth[1] > 0) {
                                    if (enemies[i].posX + range / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                        damageBase(20, dmg);
                                        if (enemies[i].kind % 9 == 0 || enemies[i].kind % 9 == 3 ||
                                                enemies[i].kind % 9 == 6) {
                                            setSoundPlaying(32, false);
                                        } else if (enemies[i].kind % 9 == 2) {
                                            setSoundPlaying(33, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Swing-effect frame 8 of a heroId-2 player restores player.attack to the unit in
        // skillArr[0], capped at its maxHp. Dead or inactive units are skipped.
        if (player.active) {
            if (player.heroId == 2) {
                if (player.attackEffect) {
                    if (player.attackEffectFrame == 8) {
                        if (enemies[player.skillArr[0]].active
                                && enemies[player.skillArr[0]].state != ActorState.DIE) {
                            enemies[player.skillArr[0]].hp += player.attack;
                            if (enemies[player.skillArr[0]].hp > enemies[player.skillArr[0]].maxHp) {
                                enemies[player.skillArr[0]].hp = enemies[player.skillArr[0]].maxHp;
                            }
                        }
                    }
                }
            }
        }

        if (player.active) {
            if (player.heroId == 2) {
                if (player.skillMode == 2) {
                    // The mass heal fires on one frame only: when statArr[1] is 8 less than
                    // castles[2].frames[1]. Each of skillArr[1] to skillArr[10] gains five times
                    // player.attack, so attack 12 restores 60.
                    if (player.statArr[1] == castles[2].frames[1] - 8) {
                        for (int i = 1; i < 11; i++) {
                            // A slot holding -1 is empty and must be skipped, because it would
                            // otherwise index enemies with -1.
                            if (player.skillArr[i] != -1) {
                                if (enemies[player.skillArr[i]].active
                                        && enemies[player.skillArr[i]].state != ActorState.DIE) {
                                    enemies[player.skillArr[i]].hp += player.attack * 5;
                                    if (enemies[player.skillArr[i]].hp > enemies[player.skillArr[i]].maxHp) {
                                        enemies[player.skillArr[i]].hp = enemies[player.skillArr[i]].maxHp;
                                    }
                                    setSoundPlaying(17, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Class-7 units with effectActive heal on effect step (targetIndex) 8. Their
        // target is either a unit index or the sentinel 100.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                if (enemies[i].kind % 9 == 7 && enemies[i].effectActive) {
                    if (enemies[i].targetIndex == 8) {
                        // target 为 100 时治疗主角
                        if (enemies[i].target == 100) {
                            if (player.active && player.state != ActorState.DIE) {
                                player.hp += 20;
                                // The player's cap comes from castles by heroId, not from a
                                // maxHp field on the player.
                                if (player.hp > castles[player.heroId].y) {
                                    player.hp = castles[player.heroId].y;
                                }
                                setSoundPlaying(20, false);
                            }
                        } else {
                            // Unit targets gain the healer's attack value, clamped to that unit's
                            // maxHp.
                            if (enemies[enemies[i].target].active
                                    && enemies[enemies[i].target].state != ActorState.DIE) {
                                enemies[enemies[i].target].hp += enemies[i].attack;
                                if (enemies[enemies[i].target].hp > enemies[enemies[i].target].maxHp) {
                                    enemies[enemies[i].target].hp = enemies[enemies[i].target].maxHp;
                                }
                                setSoundPlaying(20, false);
                            }
                        }

                    }
                }
            }
        }

        // Class-4 units with effectActive have three attack modes chosen by strongEffect and the
        // effect step (targetIndex). All of them apply damage every call while effectActive.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                if (enemies[i].kind % 9 == 4 && enemies[i].effectActive) {
                    // Step 47 strikes its stored monsters target directly. Unlike the other hits,
                    // it does not set hitFlash or reset hurtTimer.
                    if (!enemies[i].strongEffect && enemies[i].targetIndex == 47) {
                        if (monsters[enemies[i].target].alive) {
                            if (monsters[enemies[i].target].hp > 0) {
                                monsters[enemies[i].target].hp -= enemies[i].attack;
                                addItem(2, enemies[i].target, enemies[i].attack);
                            }
                        }
                    } else if (enemies[i].strongEffect && enemies[i].targetIndex == 7) {
                        // Step 7 with strongEffect set is a beam centred on targetX, with a half-width
                        // of a sixth of the bulletSprites[1] width. It deals full attack each call
                        // to every monster whose posY lies between identity(380) and
                        // identity(400), inclusive.
                        for (int k = 0; k < 100; k++) {
                            if (monsters[k].alive && monsters[k].hp > 0) {
                                if (isInRange(enemies[i].targetX, bulletSprites[1].getWidth() / 6, monsters[k].posX, monsters[k].width)
                                        && identity(380) <= monsters[k].posY && monsters[k].posY <= identity(400)) {
                                    monsters[k].hp -= enemies[i].attack;
                                    monsters[k].flash = true;
                                    monsters[k].hurtTimer = 0;
                                    addItem(2, k, enemies[i].attack);
                                }
                            }
                        }
                        // The beam touches the right-hand base once targetX plus a twelfth of the
                        // sprite width passes the base's front edge.
                        if (baseHealth[1] > 0) {
                            if (enemies[i].targetX + bulletSprites[1].getWidth() / 12 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                damageBase(20, enemies[i].attack);
                            }
                        }
                    } else if (enemies[i].strongEffect && 13 <= enemies[i].targetIndex && enemies[i].targetIndex <= 113) {
                        // Steps 13 to 113 with strongEffect set are a weaker beam. Each overlapping
                        // monster builds hitCount and loses 1 hp on every fifth overlap, then the
                        // count restarts. For example, 10 calls in range cost 2 hp.
                        for (int k = 0; k < 100; k++) {
                            if (monsters[k].alive && monsters[k].hp > 0) {
                                if (isInRange(enemies[i].targetX, bulletSprites[2].getWidth() / 4, monsters[k].posX, monsters[k].width)
                                        && identity(380) <= monsters[k].posY && monsters[k].posY < identity(400)) {
                                    monsters[k].hitCount++;
                                    if (monsters[k].hitCount >= 5) {
                                        monsters[k].hp--;
                                        monsters[k].flash = true;
                                        monsters[k].hurtTimer = 0;
                                        monsters[k].hitCount = 0;
                                        addItem(2, k, 1);
                                    }
                                }
                            }
                        }
                        // The same five-touch rule applies to the base through bossHealth. Every
                        // fifth touch deals 1 damage.
                        if (baseHealth[1] > 0) {
                            if (enemies[i].targetX + bulletSprites[2].getWidth() / 8 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                bossHealth++;
                                if (bossHealth >= 5) {
                                    damageBase(20, 1);
                                    bossHealth = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Shots from the player's side are kinds 100 and above. The large condition selects the
        // step of each kind's animation on which it may deal damage. For example, kind 200 hits
        // only at step 196, and kind 403 only at step 12.
        for (int i = 0; i < 100; i++) { //子弹碰撞
            if (!projectiles[i].active) {
                continue;
            }
            // Kinds 101 and 111 hit only while step is 0. They set step to 1 on their first hit,
            // so each of them damages at most one target.
            if (100 <= projectiles[i].kind && projectiles[i].kind < 200 && (projectiles[i].kind != 101 && projectiles[i].kind != 111)
                    || ((projectiles[i].kind == 101 || projectiles[i].kind == 111) && projectiles[i].frame == 0)
                    || (projectiles[i].kind == 200 && projectiles[i].frame == 196)
                    || (projectiles[i].kind == 300 && projectiles[i].frame > 0)
                    || (projectiles[i].kind == 400 && (projectiles[i].frame == 1 || projectiles[i].frame >= 7))
                    || (projectiles[i].kind == 401 && projectiles[i].frame > 0)
                    || (projectiles[i].kind == 403 && projectiles[i].frame == 12)
                    || (projectiles[i].kind == 407 && projectiles[i].frame == 0)) {
                // Kinds 407 and 408 keep damage 0. Kind 120 deals half of player.attack,
                // truncated, so attack 15 gives 7.
                int damage = 0;
                if (projectiles[i].kind == 100) {
                    damage = upgrades[1].x + actorStats[1].x;
                } else if (projectiles[i].kind == 110) {
                    damage = upgrades[10].x + actorStats[10].x;
                } else if (projectiles[i].kind == 101) {
                    damage = upgrades[5].x + actorStats[5].x;
                } else if (projectiles[i].kind == 111) {
                    damage = upgrades[14].x + actorStats[14].x;
                } else if (projectiles[i].kind == 102 || projectiles[i].kind == 130) {
                    damage = player.attack;
                } else if (projectiles[i].kind == 120) {
                    damage = (int) (player.attack * 0.5);
                } else if (projectiles[i].kind == 200) {
                    damage = 20;
                } else if (projectiles[i].kind == 300) {
                    damage = 50;
                } else if (projectiles[i].kind == 400) {
                    // Kinds 400, 401 and 403 look up effectDamages at their offset from 400.
                    damage = effectDamages[projectiles[i].kind - 400];
                } else if (projectiles[i].kind == 401) {
                    damage = effectDamages[projectiles[i].kind - 400];
                } else if (projectiles[i].kind == 403) {
                    damage = effectDamages[projectiles[i].kind - 400];
                }
                // The local y shadows the field y. For most kinds it is the top of the shot, posY
                // minus half its height. Kind 200 uses posY plus half its height instead.
                int y = projectiles[i].y
                        - projectiles[i].height / 2;
                if (projectiles[i].kind == 200) {
                    y = projectiles[i].y + projectiles[i].height / 2;
                }
                for (int j = 0; j < 100; j++) {
                    if (monsters[j].alive) {
                        if (monsters[j].hp > 0) {
                            // A monster's hitbox height is its current frame's image height, taken
                            // from one of three tables by type. The box is centred vertically on
                            // posY.
                            int frameHeight = 0;
                            if (monsters[j].kind <= 4) {
                                frameHeight = monsterFrames[monsters[j].level][monsters[j].kind][monsters[j].frame].getHeight();
                            } else {
                                if (5 <= monsters[j].kind && monsters[j].kind <= 10) {
                                    frameHeight = bulletFrames[monsters[j].kind - 5][monsters[j].frame].getHeight();
                                } else {
                                    frameHeight = bossFrames[monsters[j].frame].getHeight();
                                }
                            }
                            // active is tested again inside the loop because kind 130 can
                            // deactivate itself partway through the sweep.
                            if (projectiles[i].active && isColliding(projectiles[i].x, y
                                    , projectiles[i].width, projectiles[i].height, monsters[j].posX, monsters[j].posY - frameHeight / 2
                                    , monsters[j].width, frameHeight)) {
                                // Kinds 300 and 400 from step 7 onward act as lingering ground
                                // damage. They only affect monsters in the identity(380) to
                                // identity(400) band, and only through the five-touch hitCount
                                // rule.
                                if ((projectiles[i].kind == 300 || projectiles[i].kind == 400) && projectiles[i].frame >= 7) {
                                    if (identity(380) <= monsters[j].posY && monsters[j].posY < identity(400)) {
                                        monsters[j].hitCount++;
                                        if (monsters[j].hitCount >= 5) {
                                            monsters[j].hp--;
                                            monsters[j].flash = true;
                                            monsters[j].hurtTimer = 0;
                                            monsters[j].hitCount = 0;
                                            addItem(2, j, 1);
                                        }
                                    }
                                } else {
                                    // Kind 407 deals no damage. It only stores the first
                                    // overlapping monster as its target, which the marker pass
                                    // below uses at step 2.
                                    if (projectiles[i].kind == 407) {
                                        projectiles[i].target = j;
                                        break;
                                    } else {
                                        monsters[j].hp -= damage;
                                        monsters[j].hitFlash = true;
                                        monsters[j].hurtTimer = 0;
                                        addItem(2, j, damage);

                                        if (projectiles[i].kind == 100 || projectiles[i].kind == 110 || projectiles[i].kind == 102 || projectiles[i].kind == 130) {
                                            setSoundPlaying(35, false);
                                        } else if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                            setSoundPlaying(37, false);
                                        } else if (projectiles[i].kind == 120) {
                                            setSoundPlaying(37, false);
                                        }
                                        // Kind 130 pierces. It stays active until its tenth hit.
                                        if (projectiles[i].kind == 130) {
                                            projectiles[i].hits++;
                                            if (projectiles[i].hits >= 10) {
                                                projectiles[i].active = false;
                                            }
                                        } else if (projectiles[i].kind == 401) {
                                            // Kind 401 sets stunTimer to 60. Monsters attack only
                                            // while stunTimer is 0, and their death is processed only
                                            // then too. Kind 403 sets confuseTimer to 80.
                                            monsters[j].stunTimer = 60;
                                        } else if (projectiles[i].kind == 403) {
                                            monsters[j].confuseTimer = 80;
                                        }
                                        // Kinds 100, 102 and 110 vanish on their first hit and
                                        // stop sweeping. Kind 120 and the lingering kinds keep
                                        // hitting every call while they overlap.
                                        if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                            projectiles[i].frame = 1;
                                        } else if (projectiles[i].kind == 100 || projectiles[i].kind == 102 || projectiles[i].kind == 110) {
                                            projectiles[i].active = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Any shot still active after the monster sweep is tested against the right-hand
                // base. A single-hit shot that already struck a monster cannot therefore hit the
                // base as well.
                if (projectiles[i].active) {
                    if (baseHealth[1] > 0) {
                        if (isColliding(projectiles[i].x, y
                                , projectiles[i].width, projectiles[i].height
                                , identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 6 + identity(30)
                                , identity(436) - baseImages[0].getHeight() / 2, baseImages[0].getWidth() / 3 - identity(60), baseImages[0].getHeight())
                                ) {
                            // Lingering ground damage on the base uses the shared bossHealth
                            // five-touch counter.
                            if ((projectiles[i].kind == 300 || projectiles[i].kind == 400) && projectiles[i].frame >= 7) {
                                bossHealth += 1;
                                if (bossHealth >= 5) {
                                    damageBase(20, 1);
                                    bossHealth = 0;
                                }
                            } else {
                                // A full hit resets bossHealth, so partial touches from beams and
                                // ground effects restart their count.
                                damageBase(20, damage);
                                bossHealth = 0;
                                if (projectiles[i].kind == 100 || projectiles[i].kind == 110 || projectiles[i].kind == 102 || projectiles[i].kind == 130) {
                                    setSoundPlaying(35, false);
                                } else if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                    setSoundPlaying(37, false);
                                } else if (projectiles[i].kind == 120) {
                                    setSoundPlaying(37, false);
                                }
                                if (projectiles[i].kind == 130) {
                                    projectiles[i].hits++;
                                    if (projectiles[i].hits >= 10) {
                                        projectiles[i].active = false;
                                    }
                                }
                                if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                    projectiles[i].frame = 1;
                                } else if (projectiles[i].kind == 100 || projectiles[i].kind == 102 || projectiles[i].kind == 110) {
                                    projectiles[i].active = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Marker shots pick a target on one step and apply their effect on a later step. The
        // effect covers every candidate within 5 pixels of the target's posX. Kind 406 heals
        // allied units, 407 marks monsters, and 408 buffs melee units.
        for (int i = 0; i < 100; i++) {
            if (projectiles[i].active && projectiles[i].kind == 406) {
                if (projectiles[i].frame == 0) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                if (isColliding(projectiles[i].x, projectiles[i].y - projectiles[i].height / 2
                                        , projectiles[i].width, projectiles[i].height, enemies[j].posX, enemies[j].posY - unitSprites[enemies[j].kind][enemies[j].spriteIndex].getHeight() / 2
                                        , enemies[j].spriteWidth, unitSprites[enemies[j].kind][enemies[j].spriteIndex].getHeight())) {
                                    // No break here, so when several units overlap, the last one
                                    // in array order becomes the target.
                                    projectiles[i].target = j;
                                }
                            }
                        }
                    }
                } else if (projectiles[i].frame == 5) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                // The ±5 window lets stacked units standing at almost the same x
                                // share the heal from effectDamages[6], each capped at its maxHp.
                                if (enemies[projectiles[i].target].posX - 5 <= enemies[j].posX
                                        && enemies[j].posX <= enemies[projectiles[i].target].posX + 5) {
                                    enemies[j].hp += effectDamages[projectiles[i].kind - 400];
                                    if (enemies[j].hp > enemies[j].maxHp) {
                                        enemies[j].hp = enemies[j].maxHp;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (projectiles[i].active && projectiles[i].kind == 407) {
                if (projectiles[i].frame == 2) {
                    for (int j = 0; j < 100; j++) {
                        if (monsters[j].alive) {
                            if (monsters[j].hp > 0) {
                                if (monsters[projectiles[i].target].posX - 5 <= monsters[j].posX
                                        && monsters[j].posX <= monsters[projectiles[i].target].posX + 5) {
                                    // Marked monsters get freezeTimer = 40.
                                    monsters[j].freezeTimer = 40;
                                }
                            }
                        }
                    }
                }
            } else if (projectiles[i].active && projectiles[i].kind == 408) {
                if (projectiles[i].frame == 0) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                if (
                                        (enemies[j].kind % 9 == 0 || enemies[j].kind % 9 == 2 || enemies[j].kind % 9 == 3 ||
                                                enemies[j].kind % 9 == 6 || enemies[j].kind % 9 == 8)
                                       ) {
                                    if (isColliding(projectiles[i].x, projectiles[i].y - projectiles[i].height / 2
                                            , projectiles[i].width, projectiles[i].height, enemies[j].posX, enemies[j].posY - unitSprites[enemies[j].kind][enemies[j].spriteIndex].getHeight() / 2
                                            , enemies[j].spriteWidth, unitSprites[enemies[j].kind][enemies[j].spriteIndex].getHeight())) {
                                        // Only melee classes 0, 2, 3, 6 and 8 can be chosen as
                                        // targets, matching the classes that read boostTimer in their
                                        // damage.
                                        projectiles[i].target = j;
                                    }
                                }
                            }
                        }
                    }
                } else if (projectiles[i].frame == 2) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (
                                    (enemies[j].kind % 9 == 0 || enemies[j].kind % 9 == 2 || enemies[j].kind % 9 == 3 ||
                                            enemies[j].kind % 9 == 6 || enemies[j].kind % 9 == 8)
                                   ) {
                                if (enemies[projectiles[i].target].posX - 5 <= enemies[j].posX
                                        && enemies[j].posX <= enemies[projectiles[i].target].posX + 5) {
                                    // boostTimer = 200 adds 10 to each melee swing of the affected
                                    // units for as long as it stays above zero. This window does
                                    // not require hp above zero.
                                    enemies[j].boostTimer = 200;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Effects acting on monsters. Effects that reach the player's side are handled in a
        // separate pass after the enemy shots.
        for (int i = 0; i < 100; i++) {
            if (effects[i].active) {
                switch (effects[i].type) {
                    case 0:
                        // Kind 0 is a trap. It removes outright any monster of type 5 or below
                        // within 5 pixels and sets its frame to 5. Because the monster becomes
                        // inactive at once, the death pass never scores it.
                        for (int k = 0; k < 100; k++) {
                            if (monsters[k].alive) {
                                if (monsters[k].hp > 0) {
                                    if (monsters[k].kind <= 5) {
                                        if (effects[i].x - 5 <= monsters[k].posX) {
                                            if (monsters[k].posX < effects[i].x + 5) {
                                                monsters[k].hp = 0;
                                                monsters[k].alive = false;
                                                effects[i].frame = 5;
                                                setSoundPlaying(23, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 100:
                    case 102:
                    case 104:
                        // target holds an encoded index. Values 100 to 199 refer to
                        // monsters[target - 100], and 0 to 99 refer to the enemies array in the
                        // later pass. Setting it to -1 makes the removal happen only once.
                        if (100 <= effects[i].target && effects[i].target < 200) {
                            if ((effects[i].type == 100 && effects[i].frame == 2)
                                    || (effects[i].type == 102 && effects[i].frame == 3)
                                    || (effects[i].type == 104 && effects[i].frame == 2)
                            ) {
                                monsters[effects[i].target - 100].hp = 0;
                                monsters[effects[i].target - 100].alive = false;
                                effects[i].target = -1;
                            }
                        }
                        break;
                    case 101:
                    case 103:
                        // Kinds 101 and 103 are damage zones whose test point is the effect's
                        // centre. Each overlapping monster gains zoneTicks and takes 5 damage on
                        // every twentieth tick. For example, 45 ticks inside give 10 damage with 5
                        // ticks carried over.
                        for (int k = 0; k < 100; k++) {
                            if (monsters[k].alive) {
                                int x = effects[i].x + effects[i].width / 2;
                                int y = effects[i].y + effects[i].height / 2;
                                if (isColliding(monsters[k].posX, monsters[k].posY, monsters[k].width, 20
                                        , x, y, effects[i].width, effects[i].height
                                )) {
                                    monsters[k].zoneTicks++;
                                    if (monsters[k].zoneTicks >= 20) {
                                        int damage = 5;
                                        monsters[k].hp -= damage;
                                        monsters[k].hitFlash = true;
                                        monsters[k].hurtTimer = 0;
                                        addItem(2, k, damage);
                                        monsters[k].zoneTicks = 0;
                                    }
                                }
                            }
                        }
                        break;
                    case 200:
                        // Kind 200 removes at most the monsters found while its frame is 1, within 50
                        // pixels either side. It then switches to frame 2, so later monsters in
                        // the same sweep are spared.
                        for (int l = 0; l < 100; l++) {
                            if (monsters[l].alive) {
                                if (monsters[l].hp > 0) {
                                    if (monsters[l].kind <= 5) {
                                        if (effects[i].frame == 1) {
                                            if (effects[i].x - 50 <= monsters[l].posX) {
                                                if (monsters[l].posX < effects[i].x + 50) {
                                                    monsters[l].hp = 0;
                                                    monsters[l].alive = false;
                                                    effects[i].frame = 2;
                                                    setSoundPlaying(23, false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 201:
                        // Kind 201 arms, moving to frame 1, once any monsters entry's posX comes
                        // within 25 pixels. On frame 2 it deals 20 each call to every overlapping
                        // active monster.
                        if (effects[i].frame == 0) {
                            for (int m = 0; m < 100; m++) {
                                if (effects[i].x - 25 <= monsters[m].posX) {
                                    if (monsters[m].posX < effects[i].x + 25) {
                                        effects[i].frame = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        if (effects[i].frame == 2) {
                            for (int m = 0; m < 100; m++) {
                                if (monsters[m].alive) {
                                    if (isColliding(monsters[m].posX, monsters[m].posY, monsters[m].width, 20
                                            , effects[i].x, effects[i].y - effects[i].height / 2, effects[i].width, effects[i].height)) {
                                        monsters[m].hp -= 20;
                                        monsters[m].hitFlash = true;
                                        monsters[m].hurtTimer = 0;
                                        addItem(2, m, 20);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // 怪物攻击
        for (int i = 0; i < 100; i++) {
            // Enemy melee. A monster attacks only while its stunTimer is 0, so shot kind 401 holds it
            // back for the 60 set there.
            if (monsters[i].alive) {
                if (monsters[i].stunTimer == 0 && monsters[i].animation == EnemyAnimation.ATTACK) {
                    // Each type has its own damaging frame. Type 13 has three phases, and the
                    // frame moves from 2 to 3 to 4 as its variant (phase) rises.
                    if ((monsters[i].kind == 0 || monsters[i].kind == 2) && monsters[i].frameIndex == 2
                            || (monsters[i].kind == 11 && monsters[i].frameIndex == 5)
                            || (monsters[i].kind == 12 && monsters[i].frameIndex == 3)
                            || (monsters[i].kind == 13) && monsters[i].variant == 0 && monsters[i].frameIndex == 2
                            || (monsters[i].kind == 13) && monsters[i].variant == 1 && monsters[i].frameIndex == 3
                            || (monsters[i].kind == 13) && monsters[i].variant == 2 && monsters[i].frameIndex == 4

                            ) {
                        int range = monsters[i].width;
                        int dmg = monsters[i].attack;
                        // Type 13 adds 10 per phase. A base damage of 30 in phase 2 deals 50.
                        if (monsters[i].kind == 13) {
                            dmg += monsters[i].variant * 10;
                        }

                        for (int h = 0; h < 100; h++) {
                            if (enemies[h].active
                                    && enemies[h].hp > 0
                                    && monsters[i].posX > enemies[h].posX) {
                                // A class-7 unit with variant 1 cannot be hit while its posY is
                                // above identity(480) - identity(100) + groundOffset.
                                if (isColliding(monsters[i].posX, monsters[i].posY, monsters[i].width, 20
                                        , enemies[h].posX, enemies[h].posY, enemies[h].spriteWidth, 20)
                                        //解除瞬移喵尔
                                        && !(enemies[h].kind % 9 == 7 && enemies[h].variant == 1
                                        && enemies[h].posY < identity(480) - identity(100) + enemies[h].groundOffset)
                                        ) {

                                    if (monsters[i].kind == 0) {
                                        setSoundPlaying(32, false);
                                    }
                                    else if (monsters[i].kind == 2) {
                                        setSoundPlaying(33, false);
                                    } else if (monsters[i].kind == 11) {
                                        setSoundPlaying(33, false);
                                    } else if (monsters[i].kind == 12) {
                                        setSoundPlaying(32, false);
                                    } else if (monsters[i].kind == 13) {
                                        setSoundPlaying(37, false);
                                    }
                                    enemies[h].hp -= dmg;
                                    enemies[h].hitFlash = true;
                                    enemies[h].hurtTimer = 0;
                                    addItem(1, h, dmg);

                                    // Types 0, 12 and 13 stop after one unit and zero range, which
                                    // also spares the player and the base. Types 2 and 11 keep
                                    // sweeping.
                                    if (monsters[i].kind == 0 || monsters[i].kind == 12 || monsters[i].kind == 13) {
                                        range = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        if (range != 0) {
                            if (player.active && player.hp > 0) {
                                if (monsters[i].posX > player.posX
                                        && isColliding(monsters[i].posX, monsters[i].posY, monsters[i].width, 20
                                        , player.posX, player.posY, player.width, 20)) {

                                    // Type 0 that strikes the player also zeroes range, so it
                                    // never reaches the base on the same swing. Types 12 and 13
                                    // only get here when no unit was hit.
                                    if (monsters[i].kind == 0) {
                                        range = 0;
                                    }
                                    player.hp -= dmg;
                                    player.hitFlash = true;
                                    player.hurtTimer = 0;
                                    addItem(0, 0, dmg);

                                    if (monsters[i].kind == 0) {
                                        setSoundPlaying(32, false);
                                    }
                                    else if (monsters[i].kind == 2) {
                                        setSoundPlaying(33, false);
                                    } else if (monsters[i].kind == 11) {
                                        setSoundPlaying(33, false);
                                    } else if (monsters[i].kind == 12) {
                                        setSoundPlaying(32, false);
                                    } else if (monsters[i].kind == 13) {
                                        setSoundPlaying(37, false);
                                    }
                                }
                            }
                        }
                        if (range != 0) {
                            if (baseHealth[0] > 0) {
                                // The monster reaches the left-hand base when its leading edge,
                                // posX minus half its reach, is at or left of identity(242) plus a
                                // third of the base image width.
                                if (monsters[i].posX - range / 2 <= identity(242) + buildingImages[0].getWidth() / 3) {
                                    damageBase(10, dmg);
                                    if (monsters[i].kind == 0) {
                                        setSoundPlaying(32, false);
                                    }
                                    else if (monsters[i].kind == 2) {
                                        setSoundPlaying(33, false);
                                    } else if (monsters[i].kind == 11) {
                                        setSoundPlaying(33, false);
                                    } else if (monsters[i].kind == 12) {
                                        setSoundPlaying(32, false);
                                    } else if (monsters[i].kind == 13) {
                                        setSoundPlaying(37, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        int unitIndex;
        // Units take 30 damage on the call where iceTimer equals 2, skipping the airborne class-7
        // case. The threshold here uses identity(574), not identity(480).
        for (unitIndex = 0; unitIndex < 100; unitIndex++) {
            if (enemies[unitIndex].active && enemies[unitIndex].hp > 0) {
                if (!(enemies[unitIndex].kind % 9 == 7 && enemies[unitIndex].variant == 1 && enemies[unitIndex].posY < identity(574) - identity(100) + enemies[unitIndex].groundOffset)) {
                    if (enemies[unitIndex].iceTimer == 2) {
                        int damage = 30;
                        enemies[unitIndex].hp -= damage;
                        addItem(1, unitIndex, damage);
                    }
                }
            }
        }
        // The player takes 30 when iceTimer is 2. unitIndex has already finished the loop above
        // at 100 when it is passed here.
        if (player.active && player.hp > 0) {
            if (player.iceTimer == 2) {
                int damage = 30;
                player.hp -= damage;
                addItem(0, unitIndex, damage);
            }
        }

        // Shots from the opposing side, kinds below 100. Kinds 50 to 59 damage only at step 2 and
        // kind 60 only at step 1. All other kinds below 100 are always live.
        for (int i = 0; i < 100; i++) {
            if (projectiles[i].active && projectiles[i].kind < 100) {
                if ((50 <= projectiles[i].kind && projectiles[i].kind < 60 && projectiles[i].frame == 2)
                        || (projectiles[i].kind == 60 && projectiles[i].frame == 1)
                        || projectiles[i].kind < 50
                        || projectiles[i].kind > 60
                        ) {
                    int damage = 0;
                    // For kinds below 50, the last digit picks the base damage and the tens digit
                    // adds a bonus. For example, kind 32 deals prices2[5].attack + 10, and kind 40
                    // deals prices2[2].attack + 15.
                    if (projectiles[i].kind < 50) {
                        if (projectiles[i].kind % 10 == 0) {
                            damage = prices2[2].attack;
                        } else if (projectiles[i].kind % 10 == 1) {
                            damage = prices2[1].attack;
                        } else if (projectiles[i].kind % 10 == 2) {
                            damage = prices2[5].attack;
                        }
                        switch (projectiles[i].kind / 10) {
                            case 1:
                                damage += 3;
                                break;
                            case 2:
                                damage += 5;
                                break;
                            case 3:
                                damage += 10;
                                break;
                            case 4:
                                damage += 15;
                                break;
                            default:
                                break;
                        }
                    } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                        // Kinds 50 to 59 map to prices2[6] to prices2[15]. For example, kind 53
                        // reads prices2[9].
                        damage = prices2[projectiles[i].kind - 50 + 6].attack;
                    } else if (projectiles[i].kind == 60) {
                        damage = prices2[12].attack;
                    } else if (projectiles[i].kind == 70) {
                        damage = prices2[14].attack;
                    } else if (projectiles[i].kind == 80) {
                        damage = prices2[15].attack;
                    } else if (projectiles[i].kind == 81) {
                        // Kind 81 deals 50 only up to step 5. From step 6 it switches to the
                        // five-touch rule dealing 10.
                        if (projectiles[i].frame <= 5) {
                            damage = 50;
                        }
                    }
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                // Units are tested with a box centred on posY, using the current
                                // frame's image height.
                                if (projectiles[i].active && isColliding(projectiles[i].x, projectiles[i].y
                                        - projectiles[i].height / 2, projectiles[i].width, projectiles[i].height
                                        , enemies[j].posX, enemies[j].posY - unitSprites[enemies[j].kind][enemies[j].spriteIndex].getHeight() / 2
                                        , enemies[j].spriteWidth, unitSprites[enemies[j].kind][enemies[j].spriteIndex].getHeight()
                                )
                                        //瞬移的喵尔在空中时不会被攻击
                                        && !(enemies[j].kind % 9 == 7 && enemies[j].variant == 1
                                        && enemies[j].posY < identity(480) - identity(100) + enemies[j].groundOffset)) {
                                    if (projectiles[i].kind < 50) {
                                        if (projectiles[i].kind % 10 == 0) {
                                            setSoundPlaying(38, false);
                                        } else if (projectiles[i].kind % 10 == 1) {
                                            setSoundPlaying(35, false);
                                        } else if (projectiles[i].kind % 10 == 2) {
                                            setSoundPlaying(40, false);
                                        }
                                    } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                                        if (projectiles[i].kind % 10 <= 2) {
                                            setSoundPlaying(37, false);
                                        } else {
                                            setSoundPlaying(25, false);
                                        }
                                    }

                                    // Kind 71 deals no damage. At step 2 it sets confuseTimer to 80 on
                                    // each unit it touches, then moves on to the next unit.
                                    if (projectiles[i].kind == 71) {
                                        if (projectiles[i].frame == 2) {
                                            enemies[j].confuseTimer = 80;
                                        }
                                        continue;
                                    } else if (projectiles[i].kind == 81 && projectiles[i].frame >= 6) {
                                        enemies[j].splashCount++;
                                        if (enemies[j].splashCount >= 5) {
                                            enemies[j].splashCount = 0;
                                            enemies[j].hp -= 10;
                                            enemies[j].hitFlash = true;
                                            enemies[j].hurtTimer = 0;
                                            addItem(1, j, 10);
                                        }
                                        continue;
                                    } else if (projectiles[i].kind < 50) {
                                        if (projectiles[i].kind % 10 == 0) {
                                            // Kinds below 50 whose last digit is 0 also set
                                            // burnTimer to 100, which drives the 3-damage burn
                                            // ticks further down.
                                            enemies[j].burnTimer = 100;
                                        }
                                    }
                                    enemies[j].hp -= damage;
                                    enemies[j].hitFlash = true;
                                    enemies[j].hurtTimer = 0;
                                    addItem(1, j, damage);
                                    // Kinds 50 and above pierce through every unit. Kinds below 50
                                    // vanish on their first unit hit.
                                    if (projectiles[i].kind >= 50) {
                                        continue;
                                    }
                                    projectiles[i].active = false;
                                    break;
                                }
                            }
                        }
                    }
                    // Shots still active then test the player, sized by the current card bitmap's
                    // height.
                    if (projectiles[i].active && player.active && player.hp > 0
                            && isColliding(projectiles[i].x, projectiles[i].y
                            - projectiles[i].height / 2, projectiles[i].width, projectiles[i].height
                            , player.posX, player.posY - heroFrames[player.spriteIndex].getHeight() / 2, player.width
                            , heroFrames[player.spriteIndex].getHeight()
                    )) {
                        if (projectiles[i].kind < 50) {
                            if (projectiles[i].kind % 10 == 0) {
                                setSoundPlaying(38, false);
                            } else if (projectiles[i].kind % 10 == 1) {
                                setSoundPlaying(35, false);
                            } else if (projectiles[i].kind % 10 == 2) {
                                setSoundPlaying(40, false);
                            }
                        } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                            if (projectiles[i].kind % 10 <= 2) {
                                setSoundPlaying(37, false);
                            } else {
                                setSoundPlaying(25, false);
                            }
                        }

                        if (projectiles[i].kind == 71) {
                            if (projectiles[i].frame == 2) {
                                player.confuseTimer = 80;
                            }
                            continue;
                        } else if (projectiles[i].kind == 81 && projectiles[i].frame >= 6) {
                            player.splashCount++;
                            if (player.splashCount >= 5) {
                                player.splashCount = 0;
                                player.hp -= 10;
                                player.hitFlash = true;
                                player.hurtTimer = 0;
                                addItem(0, 0, 10);
                            }
                            continue;
                        } else if (projectiles[i].kind < 50) {
                            if (projectiles[i].kind % 10 == 0) {
                                player.burnTimer = 100;
                            }
                        }
                        player.hp -= damage;
                        player.hitFlash = true;
                        player.hurtTimer = 0;
                        addItem(0, 0, damage);
                        if (projectiles[i].kind < 50) {
                            projectiles[i].active = false;
                        }
                        // After hitting the player the shot skips the base test for this call.
                        // Kinds 50 and above therefore cannot strike both the player and the base
                        // in one frame.
                        continue;
                    }
                    // Kind 71 never damages the left-hand base. The hitbox is one third of
                    // buildingImages[0] wide, offset from identity(242), and centred on
                    // identity(480) - identity(40).
                    if (projectiles[i].active && projectiles[i].kind != 71 && baseHealth[0] > 0) {
                        int y = projectiles[i].y
                                - projectiles[i].height / 2;
                        if (isColliding(projectiles[i].x, y
                                , projectiles[i].width
                                , projectiles[i].height
                                , buildingImages[0].getWidth() / 6 + identity(242)
                                , identity(480) - identity(40) - buildingImages[0].getHeight() / 2, buildingImages[0].getWidth() / 3, buildingImages[0].getHeight()
                        )
                        ) {
                            if (projectiles[i].kind < 50) {
                                if (projectiles[i].kind % 10 == 0) {
                                    setSoundPlaying(38, false);
                                } else if (projectiles[i].kind % 10 == 1) {
                                    setSoundPlaying(35, false);
                                } else if (projectiles[i].kind % 10 == 2) {
                                    setSoundPlaying(40, false);
                                }
                            } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                                if (projectiles[i].kind % 10 <= 2) {
                                    setSoundPlaying(37, false);
                                } else {
                                    setSoundPlaying(25, false);
                                }
                            }

                            // Kind 81's lingering phase damages the base through splashCounter,
                            // dealing 10 on every fifth touch.
                            if (projectiles[i].kind == 81 && projectiles[i].frame >= 6) {
                                splashCounter += 1;
                                if (splashCounter >= 5) {
                                    damageBase(10, 10);
                                    splashCounter = 0;
                                }
                            } else {
                                damageBase(10, damage);
                            }
                            if (projectiles[i].kind < 50) {
                                projectiles[i].active = false;
                            }
                        }
                    }
                }
            }
        }

        // Effects acting on the player's side. This pass mirrors the earlier effects pass and runs
        // after the enemy shots.
        for (int i = 0; i < 100; i++) {
            if (effects[i].active) {
                switch (effects[i].type) {
                    case 100:
                    case 102:
                    case 104:
                        // Targets 0 to 99 remove enemies[target] outright at the same frame per
                        // kind as before. Being set inactive, the unit skips the death pass, so
                        // killCount does not change.
                        if (effects[i].target >= 0 && effects[i].target < 100) {
                            if ((effects[i].type == 100 && effects[i].frame == 2)
                                    || (effects[i].type == 102 && effects[i].frame == 3)
                                    || (effects[i].type == 104 && effects[i].frame == 2)
                            ) {
                                enemies[effects[i].target].hp = 0;
                                enemies[effects[i].target].active = false;
                                effects[i].target = -1;
                            }
                        }
                        break;
                    case 101:
                    case 103:
                        // The zone uses the player's own zoneTicks, so its every-twentieth-tick
                        // rhythm is separate from each unit's zoneTicks.
                        if (player.active) {
                            int x = effects[i].x + effects[i].width / 2;
                            int y = effects[i].y + effects[i].height / 2;
                            if (isColliding(player.posX, player.posY, player.width, 20
                                    , x, y, effects[i].width, effects[i].height
                            )) {
                                player.zoneTicks++;
                                if (player.zoneTicks >= 20) {
                                    int damage = 5;
                                    player.hp -= damage;
                                    player.hitFlash = true;
                                    player.hurtTimer = 0;
                                    addItem(0, 0, damage);
                                    player.zoneTicks = 0;
                                }
                            }
                        }
                        for (int j = 0; j < 100; j++) {
                            if (enemies[j].active) {
                                int x = effects[i].x + effects[i].width / 2;
                                int y = effects[i].y + effects[i].height / 2;
                                if (isColliding(enemies[j].posX, enemies[j].posY, enemies[j].spriteWidth, 20
                                        , x, y, effects[i].width, effects[i].height
                                )) {
                                    enemies[j].zoneTicks++;
                                    if (enemies[j].zoneTicks >= 20) {
                                        int damage = 5;
                                        enemies[j].hp -= damage;
                                        enemies[j].hitFlash = true;
                                        enemies[j].hurtTimer = 0;
                                        addItem(1, j, damage);
                                        enemies[j].zoneTicks = 0;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Burn on the player costs 3 hp whenever burnTimer leaves a remainder of 3 when divided
        // by 5. For example, values 98, 93 and 88 each tick.
        if (player.active && player.hp > 0) {
            if (player.burnTimer > 0) {
                if (player.burnTimer % 5 == 3) {
                    int damage = 3;
                    player.hp -= damage;
                    addItem(0, 0, damage);
                }
            }
        }
        // Burning units follow the same rule through burnTimer.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active && enemies[i].hp > 0) {
                if (enemies[i].burnTimer > 0) {
                    if (enemies[i].burnTimer % 5 == 3) {
                        int damage = 3;
                        enemies[i].hp -= damage;
                        addItem(1, i, damage);
                    }
                }
            }
        }

        // Death is triggered once, when hp reaches zero or below and the action is not yet DIE.
        // The sound table allows heroId values 0 to 2 only.
        if (player.active && player.hp <= 0 && player.state != ActorState.DIE) {
            int kind = player.heroId;
            setSoundPlaying(new int[]{59, 60, 63}[kind], false);
            player.state = ActorState.DIE;
            player.animFrame = 0;
        }
        // Type % 9 indexes a 9-entry sound table. Deaths counted here feed killCount for the win
        // rating.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active && enemies[i].hp <= 0 && enemies[i].state != ActorState.DIE) {
                int type = enemies[i].kind % 9;
                setSoundPlaying(new int[]{59, 60, 59, 60, 63, 64, 60, 63, 29}[type], false);
                enemies[i].state = ActorState.DIE;
                enemies[i].frameIndex = 0;
                killCount++;
                // A class-8 unit with variant 1 gets respawnTimer set to 200 when it dies.
                if (enemies[i].kind % 9 == 8 && enemies[i].variant == 1) {
                    enemies[i].respawnTimer = 200;
                }
            }
        }
        // Monster deaths wait until stunTimer is 0. The 16-entry tables require type 0 to 15.
        for (int i = 0; i < 100; i++) {
            if (monsters[i].alive && monsters[i].hp <= 0 && monsters[i].animation != EnemyAnimation.DIE && monsters[i].stunTimer == 0) {
                int kind = monsters[i].kind;
                setSoundPlaying(new int[]{58, 57, 61, 62, 56, 64, 11, 53, 49, 13, 13, 61, 58, 60, 56, 59}[kind], false);
                monsters[i].animation = EnemyAnimation.DIE;
                monsters[i].frameIndex = 0;
                int kind2 = monsters[i].kind;
                // Score is the type's base value times (level + 1) times 0.3, truncated. For
                // example, type 3 at level 1 gives 100 × 2 × 0.3 = 60, and type 11 at level 0
                // gives 1500.
                addMoney((int) (new int[]{50, 60, 70, 100, 40, 200, 500, 500, 500, 500, 500
                        , 5000, 10000, 20000, 40000, 100000
                }[kind2] * (monsters[i].level + 1) * 0.3f));
                // While MainActivity.gameStarted is set, monsters of type 5 or below, or 11 or
                // above, have a 20 in 200 chance of dropping a box (map object type 0) at their x.
                if (MainActivity.gameStarted) {
                    if (monsters[i].kind <= 5 || monsters[i].kind >= 11) {
                        if (random.nextInt(200) < 20) {
                            spawnEffect(0, monsters[i].posX, identity(370));
                        }
                    }
                }

                // Types 6 to 10 play the same sound ids as the table entry above.
                switch (monsters[i].kind) {
                    case 6:
                        setSoundPlaying(11, false);
                        break;
                    case 7:
                        setSoundPlaying(53, false);
                        break;
                    case 8:
                        setSoundPlaying(49, false);
                        break;
                    case 9:
                    case 10:
                        setSoundPlaying(13, false);
                        break;
                    default:
                        break;
                }
            }
        }
        //胜负条件
        if (baseHealth[0] <= 0 && deathState1 == 0 && !gameOver2) {
            // The loss test comes first, so if both bases fall on the same call the result is a
            // loss.
            setOverlay(MessageCode.RESULT_LOSE);
            setSoundPlaying(47, false);
        } else if (baseHealth[1] <= 0 && deathState2 == 0 && !gameOver2) {
            // Win reached. The code below rates the clear and updates the per-stage progress
            // tables.
            setOverlay(MessageCode.RESULT_WIN);

            powerLevel = 0;
            // Elapsed time since scores[0]: up to 60 s earns 30, up to 120 s earns 20, and longer
            // earns 10.
            scores[1] = System.currentTimeMillis() - scores[0];
            if (scores[1] <= 60000) {
                powerLevel = 30;
            } else if (60000 < scores[1] && scores[1] <= 120000) {
                powerLevel = 20;
            } else {
                powerLevel = 10;
            }
            // Fewer friendly deaths earn more: 10 or fewer give 30, 11 to 20 give 20, and more
            // give 10. So a 50 s clear with 15 deaths rates 50.
            if (killCount <= 10) {
                powerLevel += 30;
            } else if (10 < killCount && killCount <= 20) {
                powerLevel += 20;
            } else {
                powerLevel += 10;
            }
            // The bonus is only computed when the stage's stored rating is below its cap: below 3
            // for stages 1 to 10, and below 2 for later stages.
            bonusScore = 0;
            if (stage <= 10) {
                if (enemyPosTable[stage - 1][effectTick] < 3) {
                    int[] powerLevels = {60, 50, 40, 30, 20, 0};
                    for (int i = 0; i < 5; i++) {
                        if ((powerLevels[i + 1] < powerLevel) && (powerLevel <= powerLevels[i])) {
                            // Bands (50,60], (40,50], (30,40], (20,30] and (0,20] give i from 0 to
                            // 4. The bonus is 100 - 5i, minus 5 for every full 10 of player.level.
                            // For example, powerLevel 50 at level 25 gives 100 - 5 - 10 = 85.
                            bonusScore = 100 - i * 5 - player.level / 10 * 5;
                            break;
                        }
                    }
                }
                // Stored rating is (powerLevel - 1) / 20 + 1. So 20 maps to 1, 30 and 40 map to 2,
                // and 50 and 60 map to 3. A lower new rating never replaces a higher stored one.
                if (enemyPosTable[stage - 1][effectTick] < (powerLevel - 1) / 20 + 1) {
                    enemyPosTable[stage - 1][effectTick] = (powerLevel - 1) / 20 + 1;
                }
                // Reaching 3 sets the stage's flag only while the matching gridMarks cell is still
                // 0.
                if (enemyPosTable[stage - 1][effectTick] == 3) {
                    if (gridMarks[stage - 1][effectTick] == 0) {
                        levelFlags[stage - 1][effectTick] = true;
                    }
                }
            } else {
                // Stages above 10 use the per-stage levelStars entry with the same banding. The
                // bonus is only computed while the stored value is below 2.
                if (levelStars[stage - 1] < 2) {
                    int[] powerLevels = {60, 50, 40, 30, 20, 0};
                    for (int i = 0; i < 5; i++) {
                        if ((powerLevels[i + 1] < powerLevel) && (powerLevel <= powerLevels[i])) {
                            bonusScore = 100 - i * 5 - player.level / 10 * 5;
                            break;
                        }
                    }
                }
                // The same (powerLevel - 1) / 20 + 1 rating is stored, only when it is higher than
                // the current value.
                if (levelStars[stage - 1] < (powerLevel - 1) / 20 + 1) {
                    levelStars[stage - 1] = (powerLevel - 1) / 20 + 1;
                }
            }
            setSoundPlaying(46, false);
        }
    }

    /*
     * Draws the stage-select page and keeps the language-dependent text tables and UI bitmaps that
     * other screens read. drawStageSelect reads the static stage, pageIndex and the per-stage tables
     * cooldowns and enemyPosTable to decide how many slots to draw and how each one looks. The static
     * language value picks the text tables in selectStrings and selectNames and the image variants in
     * loadUiImages, so these must run again after language changes. loadUiImages fills uiImages and
     * releaseUiImages recycles the same slots.
     */

    static String currentMessage;
    int animFrame2;
    boolean optionEnabled;
    Bitmap[] scoreImages;
    String[][] skillDescKo;
    String[][] skillDescEn;
    String[][] skillDescJa;
    String[][] skillDescZh;
    String[][] currentStrings;
    String[][] enemyDescKo;
    String[][] enemyDescEn;
    String[][] enemyDescJa;
    String[][] enemyDescZh;
    String[][] currentNames;

    /**
     * Draws the stage-select page: up to five stage slots per page with their stars,
     * stage numbers and the arrows between them.
     */
    public void drawStageSelect() {
        // Returns before drawScene2, so nothing at all is drawn this frame when the flag is set.
        if (cartoonUnlocks[stage / 2] == 1)
            return;
        int iconSize = 0;
        drawScene2();
        // Drawn after drawScene2 so the full-screen rectangle lies over the scene rather than
        // under it.
        drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0, true);

        // Example: with cooldowns[stage - 1] = 8, page 0 shows 5 slots and page 1 shows 8 - 5 = 3
        // (slots 5 to 7). A count of 5 or less leaves page 1 at 0, so the loop draws no slots.
        if (pageIndex == 0) {
            iconSize = 5;
        } else if (pageIndex == 1 && cooldowns[stage - 1] > 5) {
            iconSize = cooldowns[stage - 1] - 5;
        }

        for (int i = 0; i < iconSize; i++) {
            // Slot n = pageIndex * 5 + i. Slot 0 always opens. A later slot opens only when the
            // slot before it has at least 1 in enemyPosTable. An open slot shows its own value as
            // that many icons, each half an icon width right of the last.
            if (pageIndex * 5 + i == 0
                    || pageIndex * 5 + i > 0 && enemyPosTable[stage - 1][pageIndex * 5 + i - 1] >= 1) {
                // left-right distance
                drawSpriteScaled(centerX - identity(518) + identity(i * 205), identity(67), 2, bannerImages[0], 1, 100,
                        0, 0);

                for (int yy = 0; yy < enemyPosTable[stage - 1][pageIndex * 5 + i]; yy++) {

                    drawSpriteScaled(centerX - identity(507) + identity(i * 205) + yy * effectBitmaps[27].getWidth()/2, identity(132), 2,
                            effectBitmaps[27], 1, 100, 0, 0);

                }
                // A mission won with three stars shows its bonus button under the banner.
                if (enemyPosTable[stage - 1][pageIndex * 5 + i] >= 3)
                    drawBitmapAnchored(centerX - identity(518) + identity(i * 205), identity(67) + bannerImages[0].getHeight(), iconBitmaps[10], 100, 0, 0);

            } else {
                // left-right distance
                drawSpriteScaled(centerX - identity(518) + identity(i * 205), identity(67), 2, bannerImages[0], 0, 100, 0,
                        0);
                drawBitmapAnchored(centerX - identity(475) + identity(i * 205), identity(104), effectBitmaps[26], 100, 0,
                        0);

            }

            // Below 10 one frame of the 14-frame digit sheet is enough. From 10 up, frames 1 and 0
            // are drawn, with the 1 one digit step to the left. The step is a frame width at 80%,
            // e.g. a 700-pixel sheet gives 700 / 14 * 80 / 100 = 40.
            if (stage < 10) {
                drawBitmapRepeated(centerX - identity(485) + identity(i * 208), identity(100), 14, effectBitmaps[23], stage,
                        80, 100, 0, 0);

            } else {
                drawBitmapRepeated(centerX - identity(effectBitmaps[23].getWidth() / 14 * 80 / 100 + 485)
                                + identity(i * 208), identity(100), 14,
                        effectBitmaps[23], 1, 80, 100, 0, 0);
                drawBitmapRepeated(centerX - identity(485) + identity(i * 208), identity(100), 14,
                        effectBitmaps[23], 0, 80, 100, 0, 0);

            }

            // Frame 11 goes one digit step right of the stage number, between it and the slot
            // number.
            drawBitmapRepeated(centerX - identity(485 - effectBitmaps[23].getWidth() / 14 * 80 / 100)
                            + identity(i * 208), identity(100), 14,
                    effectBitmaps[23], 11, 80, 100, 0, 0);

            // Slot numbers are shown 1-based as n + 1. Only slot 9 (page 1, i = 4) reaches 10 and
            // takes the two-digit branch.
            if (pageIndex * 5 + i + 1 < 10) {

                drawBitmapRepeated(centerX - identity(485 - effectBitmaps[23].getWidth() / 14 * 80 / 100 * 2)
                                + identity(i * 208), identity(100), 14,
                        effectBitmaps[23], pageIndex * 5 + i + 1, 80, 100, 0, 0);
            } else {
                drawBitmapRepeated(centerX - identity(485 - effectBitmaps[23].getWidth() / 14 * 80 / 100 * 2)
                                + identity(i * 208), identity(100), 14,
                        effectBitmaps[23], 1, 80, 100, 0, 0);
                drawBitmapRepeated(centerX - identity(485 - effectBitmaps[23].getWidth() / 14 * 80 / 100 * 3)
                                + identity(i * 208), identity(100), 14,
                        effectBitmaps[23], 0, 80, 100, 0, 0);
            }

            // The connector shows only when this slot has a value of at least 1 and is not the
            // last slot, n < cooldowns[stage - 1] - 1.
            if (enemyPosTable[stage - 1][pageIndex * 5 + i] >= 1
                    && pageIndex * 5 + i < cooldowns[stage - 1] - 1) {
                drawBitmapAnchored(
                        (centerX - identity(532) + bannerImages[0].getWidth() / 2 + identity(3)) + identity(i * 205),
                        (identity(67) + bannerImages[0].getHeight() / 2), bannerImages[2], 100, 0, 5);
                // On the last column, effectBitmaps[31] is also drawn, shifted by animFrame3 * 5
                // on both axes so it moves as animFrame3 changes.
                if (i == 4) {

                    drawBitmapAnchored(
                            (centerX - identity(518) + bannerImages[0].getWidth() / 2 + identity(13) + identity(i * 205))
                                    + identity(this.animFrame3 * 5),
                            (identity(67) + bannerImages[0].getHeight() / 2 - identity(10)) + identity(this.animFrame3 * 5),
                            effectBitmaps[31], 100, 0, 7);
                }
            } else {
                // Otherwise the first slot of page 1 gets the connector at its left edge, with a
                // final argument of 6 instead of 5.
                if (pageIndex == 1 && i == 0)
                    drawBitmapAnchored(centerX - identity(518) - identity(3), (identity(67) + bannerImages[0].getHeight() / 2),
                            bannerImages[2], 100, 0, 6);
            }

        }
        // Uses the same 205 column step and animFrame3 shift as the last-column pointer.
        if (tutorialFlags[1] != -1) {
            drawBitmapAnchored((centerX - identity(518) + identity(tutorialFlags[1] * 205)) + identity(this.animFrame3 * 5),
                    (identity(67)) + identity(this.animFrame3 * 5), effectBitmaps[31], 100, 0, 7);
        }
        // Drawn last together with the bottom bar, so both lie over every slot.
        drawBitmapAnchored(0, 0, effectBitmaps[32], 100, 0, 0);
        // Bottom bar
        drawSpriteScaled(identity(1), screenHeight, 2, effectBitmaps[25], 0, 100, 0, 3);
    }

    /**
     * Assigns a reference to one of the four tables, not a copy. Call it again after language
     * changes, or currentStrings keeps the old language.
     */
    void selectStrings() {
        if (language == 0) {
            currentStrings = skillDescKo;
        } else if (language == 1) {
            currentStrings = skillDescEn;
        } else if (language == 2) {
            currentStrings = skillDescJa;
        } else {
            currentStrings = skillDescZh;
        }
    }

    /**
     * Same rule as selectStrings, for currentNames.
     */
    void selectNames() {
        if (language == 0) {
            currentNames = enemyDescKo;
        } else if (language == 1) {
            currentNames = enemyDescEn;
        } else if (language == 2) {
            currentNames = enemyDescJa;
        } else {
            currentNames = enemyDescZh;
        }
    }

    /**
     * The base images load into every slot first. Then language 1, 2 or 3 recycles chosen slots
     * before replacing them, so no replaced bitmap stays loaded. Language 0 keeps the base set.
     * uiImages.length must not exceed the 33 names.
     */
    public void loadUiImages() {
        String[] imgPath = new String[] { "set_bar1", "set_bar2", "set_bar3", "set_button1", "set_button2",
                "set_cha_setting1", "set_cha_setting2", "set_cha_setting3", "set_cha_setting4", "set_key", "set_max",
                "set_money1", "set_star", "set_cannonbar1", "set_cannonbar2", "set_cannonbutton", "set_herobutton",
                "set_number1", "set_skillbutton", "set_tip", "set_cha_setting5", "set_number2", "set_cha_setting6",
                "set_bar4", "set_bar5", "set_cash_button","set_cash_icon", "set_herolevel1", "set_herolevel2",
                "set_herolevel3", "set_cha_setting7", "set_money2" , "gift"};

        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = loadBitmap(imgPath[i]);
        }

        if (language == 1) {
            recycleBitmap(uiImages[5]);
            recycleBitmap(uiImages[6]);
            recycleBitmap(uiImages[27]);
            recycleBitmap(uiImages[32]);
            uiImages[5] = loadBitmap("set_cha_setting1_en");
            uiImages[6] = loadBitmap("set_cha_setting2_en");
            uiImages[27] = loadBitmap("set_herolevel1_en");
            uiImages[32] = loadBitmap("gift_en");

        } else if (language == 2) {
            recycleBitmap(uiImages[5]);
            recycleBitmap(uiImages[6]);
            recycleBitmap(uiImages[27]);
            recycleBitmap(uiImages[32]);
            uiImages[5] = loadBitmap("set_cha_setting1_jp");
            uiImages[6] = loadBitmap("set_cha_setting2_jp");
            uiImages[27] = loadBitmap("set_herolevel1_jp");
            uiImages[32] = loadBitmap("gift_jp");

        } else if (language == 3) {
            recycleBitmap(uiImages[2]);
            recycleBitmap(uiImages[3]);
            recycleBitmap(uiImages[4]);
            recycleBitmap(uiImages[15]);
            recycleBitmap(uiImages[24]);
            recycleBitmap(uiImages[25]);
            recycleBitmap(uiImages[5]);
            recycleBitmap(uiImages[6]);
            recycleBitmap(uiImages[27]);
            recycleBitmap(uiImages[28]);
            recycleBitmap(uiImages[32]);
            
            uiImages[2] = loadBitmap("set_bar3_ch");
            uiImages[3] = loadBitmap("set_button1_ch");
            uiImages[4] = loadBitmap("set_button2_ch");
            uiImages[15] = loadBitmap("set_cannonbutton_ch");
            uiImages[24] = loadBitmap("set_bar5_ch");
            uiImages[25] = loadBitmap("set_cash_button_ch");
            uiImages[5] = loadBitmap("set_cha_setting1_ch");
            uiImages[6] = loadBitmap("set_cha_setting2_ch");
            uiImages[27] = loadBitmap("set_herolevel1_ch");
            uiImages[28] = loadBitmap("set_herolevel2_ch");
            uiImages[32] = loadBitmap("gift_ch");
        }
        recycleBitmap(uiImages[32]);
    }

    /**
     * Recycles each slot but leaves the references in uiImages, so loadUiImages must run before
     * these images are drawn again.
     */
    public void releaseUiImages() {
        for (int i = 0; i < uiImages.length; i++) {
            recycleBitmap(uiImages[i]);
        }
    }

    /**
     * Runs unlockAllEnemies first, then clears chapter, the drag values and animFrame2. pageIndex
     * and animFrame3 keep their values.
     */
    public void resetState() {
        unlockAllEnemies();
        chapter = 0;
        dragStartY = 0;
        dragOffsetX = 0;
        animFrame2 = 0;
    }

    /*
     * Handles touches on a six-tab shop and preparation screen, and steps the screen's small animation
     * counters. handleTouch2 reads a pending touch from xy[0] and xy[1] and tests it against hit
     * rectangles built from centerX, identity() and sprite sizes. The first region that matches handles
     * the touch, and then xy is reset to -1,-1 so each touch is used only once. Purchases, upgrades
     * and slot changes edit the shared gold, coinMoney, item arrays, activeSkills and player, and
     * certain button presses move tutorialFlags forward. updateAnimation cycles animFrame2 and
     * animFrame3 with periods that depend on the open tab and on tutorial state.
     */

  int statLevel;
  int coinMoney;
  int enemyCount;
  Bitmap[] swordFrames;
  Bitmap[] spearFrames;
  Bitmap[] bowFrames;
  /**
   * Indexed dragStartY+chapter*9 for tabs 0 and 1. A value of 1 or more lets the cell be selected, 1
   * means it can be bought, and 2 means it is owned and can be upgraded or assigned.
   */
  int[] itemState;
  int[] itemLevels;
  int[] stageScores;
  boolean[] unlockedFlags;
  int[] prices;
  int[] cashPrice;
  /**
   * One bought-once flag per tab 4 cell. Each cell is charged from prices at the same index.
   */
  boolean[] cellDone;
  /**
   * Entries 0..2 are stack counts capped at 99. Entries 3 and 4 are one-time flags (0 or 1).
   */
  int[] bonusCount2;
  /**
   * Top y of each of the six side tabs. Entries 0 and 5 also bound the whole tab column.
   */
  int[] expTable;

  // Shop screen touch handling: side tabs, back and play buttons, then the buttons of the open tab.
  public void handleTouch2() {
      // Nothing pending, so there is nothing to reset.
      if (xy[0] == -1 && xy[1] == -1)
        return;

      // Side tab column: its width is one sixth of uiImages[6], and it runs from the top of tab 0
      // to the bottom of tab 5.
      if (centerX - identity(400) - 100 <= xy[0] && xy[0] < centerX - identity(400) - 100 + uiImages[6].getWidth() / 6
          && expTable[0] <= xy[1] && xy[1] < expTable[5] + uiImages[6].getHeight()) {
        for (int i = 0; i < 6; i++) {
          // Tapping the tab that is already open does nothing, because of the chapter != i test.
          if (expTable[i] <= xy[1] && xy[1] < expTable[i] + uiImages[6].getHeight() && chapter != i) {
            // Tab 1 opens only when hasUnlockedItem() is true. Otherwise the NO_HIDDEN message is
            // shown and the loop stops.
            if (i == 1 && hasUnlockedItem() || i != 1) {
              chapter = i;
              dragStartY = 0;
              dragOffsetX = 0;
              // Opening tab 2 with no hero chosen frees all bitmaps and loads hero images. Because
              // dragStartY was just reset, loadHeroImages always gets 0 here, and the thread then
              // pauses 500 ms.
              if (chapter == 2 && player.heroId == -1) {
                recycleAllBitmaps();
                loadHeroImages(dragStartY);
                try {
                  Thread.sleep(500);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              // Each tab opening moves its own tutorial sequence one step, but only from the one
              // expected step.
              if (chapter == 2 && tutorialFlags[2] == 2)
                tutorialFlags[2] = 3;
              if (chapter == 4 && tutorialFlags[3] == 1)
                tutorialFlags[3] = 2;
              if (chapter == 3 && tutorialFlags[4] == 1)
                tutorialFlags[4] = 2;
              setSoundPlaying(9, false);
              break;
            } else {
              if (i == 1 && !hasUnlockedItem()) {
                setOverlay(MessageCode.NO_HIDDEN);
              }
              break;
            }
          }
        }
      } else if (identity(1) <= xy[0] && xy[0] < uiImages[3].getWidth() / 2
          && screenHeight - identity(6) - uiImages[3].getHeight() <= xy[1] && xy[1] < screenHeight - identity(6)) {
        // Back button at the bottom left, half as wide as uiImages[3].
        if (stage <= 10)
          setScene(Scene.MISSION);
        else
          setScene(Scene.WORLDMAP);
        setSoundPlaying(8, false);
      } else if (screenWidth - identity(1) - uiImages[3].getWidth() / 2 <= xy[0]
          && xy[0] < screenWidth - identity(1) && screenHeight - identity(6) - uiImages[3].getHeight() <= xy[1]
          && xy[1] < screenHeight - identity(6)) {
        // Play button at the bottom right. It needs a chosen hero and a true hasActiveEnemy(), and
        // entering play marks tutorial sequence 2 as finished.
        if (player.heroId == -1) {
          setOverlay(MessageCode.NO_HERO);
        } else if (!hasActiveEnemy()) {
          setOverlay(MessageCode.NO_EQUIP);
        } else {
          setSoundPlaying(8, false);
          setScene(Scene.PLAY);
          tutorialFlags[2] = -1;
        }
      } else { 
        // None of the fixed buttons matched, so the open tab's own buttons are tested.
        switch (chapter) {
        case 0:
        case 1:
          // Main action button (buy, upgrade or revive), at the same spot in every tab.
          if (centerX - identity(-240) <= xy[0] && xy[0] < centerX - identity(-240) + uiImages[4].getWidth() / 3
              && identity(375) <= xy[1] && xy[1] < identity(375) + uiImages[4].getHeight()) {
            // The global item index is dragStartY + chapter*9, so tab 0 uses items 0..8 and tab 1
            // uses items 9..17.
            if (itemState[dragStartY + chapter * 9] == 1) {
              if (gold >= upgrades[dragStartY + chapter * 9].height) {
                gold -= upgrades[dragStartY + chapter * 9].height;
                itemState[dragStartY + chapter * 9] = 2;
                if (dragStartY + chapter * 9 == 0
                    && tutorialFlags[2] == 0)
                  tutorialFlags[2] = 1;
                setSoundPlaying(10, false);
              } else {
                setOverlay(MessageCode.NOT_ENOUGHT_MONEY);
              }
            } else if (itemState[dragStartY + chapter * 9] == 2) {
              if (itemLevels[dragStartY + chapter * 9] < 10) {
                // cost = id (upgrade cost base) * 2^(level+1) * 0.2, truncated to an int. With id
                // 100, level 0 costs 40 and level 9 costs 20480. Nothing happens once the level
                // reaches 10.
                int cost = (int) (upgrades[dragStartY + chapter * 9].id
                    * (Math.pow(2, itemLevels[dragStartY + chapter * 9] + 1)) * 0.2f);
                if (gold >= cost) {
                  gold -= cost;
                  itemLevels[dragStartY + chapter * 9]++;
                  // Stats that depend on item levels are recomputed right after the level rises.
                  updateActorStats();
                  setSoundPlaying(10, false);
                  if (itemLevels[dragStartY + chapter * 9] >= 5
                      && tutorialFlags[7] == 0)
                    tutorialFlags[7] = 1;
                } else {
                  setOverlay(MessageCode.NOT_ENOUGHT_MONEY);
                }
              }
            }
          } else if (centerX - identity(361) <= xy[0]
              && xy[0] < centerX - identity(361) + identity(210) + uiImages[7].getWidth() && identity(94) <= xy[1]
              && xy[1] < identity(94) + identity(230) + uiImages[7].getHeight()) {
            // 3x3 grid: cell i sits in column i%3 at 105-unit steps and row i/3 at 115-unit steps.
            // For example, cell 5 is offset identity(210) across and identity(115) down.
            for (int i = 0; i < 9; i++) {
              if (centerX - identity(361) + identity(i % 3 * 105) <= xy[0]
                  && xy[0] < centerX - identity(361) + identity(i % 3 * 105) + uiImages[7].getWidth()
                  && identity(94) + identity(i / 3 * 115) <= xy[1]
                  && xy[1] < identity(94) + identity(i / 3 * 115) + uiImages[7].getHeight()) {
                // A first tap selects a cell, but only if its itemState is at least 1. A second
                // tap on the selected, owned cell asks equipItem to equip it, and a refusal shows
                // CANNOT_SET.
                if (dragStartY != i && itemState[chapter * 9 + i] >= 1) {
                  dragStartY = i;
                  setSoundPlaying(8, false);
                  break;
                } else if (dragStartY == i) {
                  if (itemState[dragStartY + chapter * 9] == 2) {
                    if (!equipItem(dragStartY + chapter * 9)) {
                      setOverlay(MessageCode.CANNOT_SET);
                    }
                  }
                }
                // Only one cell can match, so the search stops whether or not anything changed.
                break;
              }
            }
          } else if (centerX - identity(420) <= xy[0]
              && xy[0] < centerX - identity(420) + identity(735) + effectBitmaps[8].getWidth() / 4
              && screenHeight - identity(12) - effectBitmaps[8].getHeight() <= xy[1]
              && xy[1] < screenHeight - identity(12)) {
            // Bottom row of eight equip slots, 105 units apart. Tapping an occupied slot empties
            // it, while empty slots are skipped so the loop keeps looking.
            for (int i = 0; i < 8; i++) {
              if (centerX - identity(420) + identity(i * 105) <= xy[0]
                  && xy[0] < centerX - identity(420) + identity(i * 105) + effectBitmaps[8].getWidth() / 4
                  && activeSkills[i] != -1) {
                activeSkills[i] = -1;
                setSoundPlaying(8, false);
                break;
              }
            }
          }
          break;
        case 2:
          // The hero cycle button works only before a hero is chosen. dragOffsetX wraps 0,1,2,0 and
          // the candidate's stats and images are reloaded.
          if (player.heroId == -1 && centerX - identity(-226) <= xy[0]
              && xy[0] < centerX - identity(-226) + uiImages[16].getWidth() && identity(239) <= xy[1]
              && xy[1] < identity(239) + uiImages[16].getHeight()) {
            dragOffsetX++;
            if (dragOffsetX > 2)
              dragOffsetX = 0;
            loadPlayerStats();
            dragStartY = 0;
            setSoundPlaying(8, false);
            recycleAllBitmaps();
            loadHeroImages(dragOffsetX);
            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // Tutorial steps 4 and 5 of sequence 2 each advance by one per cycle tap.
            if (tutorialFlags[2] == 4 || tutorialFlags[2] == 5)
              tutorialFlags[2]++;
          } else if (centerX - identity(-240) <= xy[0]
              && xy[0] < centerX - identity(-240) + uiImages[4].getWidth() / 3 && identity(375) <= xy[1]
              && xy[1] < identity(375) + uiImages[4].getHeight()) {
            // With no hero yet, the action button commits candidate dragOffsetX, reloads stats and
            // starts it at full hp.
            if (player.heroId == -1) {
              setSpeedLevel(dragOffsetX);
              loadPlayerStats();
              player.hp = player.maxHp;
              setSoundPlaying(10, false);
              tutorialFlags[2] = 7;
            } else if (player.hp <= 0) {
              if (gold >= player.level * 500) {
                gold -= player.level * 500;
                player.hp = castles[player.heroId].y;
                player.active = true;
                setSoundPlaying(10, false);
              } else {
                setOverlay(MessageCode.REBIRTH_NOMONEY);
              }
            } else if (player.level < 50) {
              if (coinMoney >= 1500) {
                coinMoney -= 1500;
                addExp(100 - player.exp);
                setSoundPlaying(10, false);
              } else {
                setOverlay(MessageCode.NOT_ENOUGHT_CASH);
              }
            }
          } else if (centerX - identity(150) - identity(100) <= xy[0]
              && xy[0] < centerX - identity(150) + identity(100) && identity(120) <= xy[1]
              && xy[1] < identity(120) + identity(120)) {
            // Sub-panel hit areas: these three branches only change dragStartY, which picks the
            // sub-panel shown.
            dragStartY = 0;
          } else if (centerX - identity(-8) <= xy[0] && xy[0] < centerX - identity(-8) + uiImages[18].getWidth()
              && identity(242) <= xy[1] && xy[1] < identity(242) + uiImages[18].getHeight()) {
            dragStartY = 1;
            if (tutorialFlags[2] == 3)
              tutorialFlags[2] = 4;
          } else if (centerX - identity(-117) <= xy[0]
              && xy[0] < centerX - identity(-117) + uiImages[18].getWidth() && identity(242) <= xy[1]
              && xy[1] < identity(242) + uiImages[18].getHeight()) {
            dragStartY = 2;
          }
          break;
        case 3:
          if (centerX - identity(-240) <= xy[0] && xy[0] < centerX - identity(-240) + uiImages[4].getWidth() / 3
              && identity(375) <= xy[1] && xy[1] < identity(375) + uiImages[4].getHeight()) {
            // Items 0 and 1 double in price every five purchases, because count/5 uses integer
            // division: counts 0..4 cost 1000, 5..9 cost 2000. Item 2 doubles on every purchase:
            // count 0 costs 200 and count 7 costs 25600.
            int price;
            if (dragStartY < 2)
              price = (int) (500 * (Math.pow(2, itemCounts[dragStartY] / 5 + 1)));
            else
              price = (int) (100 * (Math.pow(2, itemCounts[dragStartY] + 1)));
            // Gold is checked before the caps. At a cap with enough gold nothing happens, and at a
            // cap without enough gold the money message is still shown.
            if (gold >= price) {
              if (dragStartY < 2 && itemCounts[dragStartY] < 50) {
                gold -= price;
                itemCounts[dragStartY]++;
                // Cannon bitmaps are rebuilt each time item 0 reaches a multiple of 10 (10, 20 …
                // 50).
                if (dragStartY == 0 && itemCounts[dragStartY] % 10 == 0) {
                  recycleCannonBitmaps();
                  loadCannonBitmaps();
                }
                setSoundPlaying(10, false);
              } else if (dragStartY == 2 && itemCounts[dragStartY] < 8) {
                gold -= price;
                itemCounts[dragStartY]++;
                // The nth purchase of item 2 sets unlockedFlags[n-1], so eight purchases cover
                // indexes 0..7.
                unlockedFlags[itemCounts[2] - 1] = true; 
                setSoundPlaying(10, false);
                if (tutorialFlags[4] == 3)
                  tutorialFlags[4] = -1;
              }
            } else {
              setOverlay(MessageCode.NOT_ENOUGHT_MONEY);
            }
          } else if (centerX - identity(10) <= xy[0]
              && xy[0] < centerX - identity(10) + uiImages[15].getWidth() / 6
              && identity(90) <= xy[1] && xy[1] < identity(280) + uiImages[15].getHeight()) {
            // Three list rows, 95 units apart, starting at identity(90).
            for (int i = 0; i < 3; i++) {
              if (identity(i * 95 + 90) <= xy[1] && xy[1] < identity(i * 95 + 90) + uiImages[15].getHeight()) {
                dragStartY = i;
                setSoundPlaying(8, false);
                if (dragStartY == 2 && tutorialFlags[4] == 2)
                  tutorialFlags[4] = 3;
              }
            }
          }
          break;
        case 4:
          if (centerX - identity(-240) <= xy[0] && xy[0] < centerX - identity(-240) + uiImages[4].getWidth() / 3
              && identity(375) <= xy[1] && xy[1] < identity(375) + uiImages[4].getHeight()) {
            // Each tab 4 cell can be bought once. After that the action button does nothing for
            // it.
            if (!cellDone[dragStartY]) {
              if (gold >= prices[dragStartY]) {
                gold -= prices[dragStartY];
                cellDone[dragStartY] = true;
                setSoundPlaying(10, false);
                if (dragStartY == 7
                    && tutorialFlags[3] == 3)
                  tutorialFlags[3] = -1;
              } else {
                setOverlay(MessageCode.NOT_ENOUGHT_MONEY);
              }
            }
          } else if (centerX - identity(361) <= xy[0]
              && xy[0] < centerX - identity(361) + identity(210) + uiImages[7].getWidth() && identity(94) <= xy[1]
              && xy[1] < identity(94) + identity(230) + uiImages[7].getHeight()) {
            for (int i = 0; i < 9; i++) {
              if (centerX - identity(361) + identity(i % 3 * 105) <= xy[0]
                  && xy[0] < centerX - identity(361) + identity(i % 3 * 105) + uiImages[7].getWidth()
                  && identity(94) + identity(i / 3 * 115) <= xy[1]
                  && xy[1] < identity(94) + identity(i / 3 * 115) + uiImages[7].getHeight()) {
                if (dragStartY != i) {
                  dragStartY = i;
                  setSoundPlaying(8, false);
                  if (dragStartY == 7 && tutorialFlags[3] == 2)
                    tutorialFlags[3] = 3;
                } else if (dragStartY == i) {
                  if (cellDone[i]) {
                    // Cells are passed to equipItem offset by 100, which keeps them apart from
                    // item indexes 0..17 and from the 200+ range used in tab 5.
                    if (!equipItem(dragStartY + 100)) {
                      setOverlay(MessageCode.CANNOT_SET);
                    }
                  }
                }
                break;
              }
            }
          } else if (centerX - identity(302) <= xy[0]
              && xy[0] < centerX - identity(302) + identity(525) + effectBitmaps[8].getWidth() / 4
              && screenHeight - identity(12) - effectBitmaps[8].getHeight() <= xy[1]
              && xy[1] < screenHeight - identity(12)) {
            // Same slot-clearing row as in tabs 0 and 1, but spaced 75 units apart from centerX -
            // identity(302).
            for (int i = 0; i < 8; i++) {
              if (centerX - identity(302) + identity(i * 75) <= xy[0]
                  && xy[0] < centerX - identity(302) + identity(i * 75) + effectBitmaps[8].getWidth() / 4
                  && activeSkills[i] != -1) {
                activeSkills[i] = -1;
                setSoundPlaying(8, false);
                break;
              }
            }
          }
          break;
        case 5:
          if (centerX - identity(-282) <= xy[0] && xy[0] < centerX - identity(-282) + uiImages[25].getWidth()
              && identity(289) <= xy[1] && xy[1] < identity(289) + uiImages[25].getHeight()) {
            // The info dialog is built and shown through uiHandler, on the thread whose looper
            // that handler uses.
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(R.drawable.cashicon);
                builder.setTitle(R.string.tip);
                LinearLayout layout;
                TextView text;
                text = new TextView(getContext());
                text.setText(getContext().getString(R.string.tooltip4));
                layout = new LinearLayout(getContext());
                layout.addView(text);
                layout.setOrientation(LinearLayout.VERTICAL);
                builder.setView(layout);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                  }
                });
                Dialog d = builder.create();
                d.show();
              }
            });
          } else if (centerX - identity(-240) <= xy[0]
              && xy[0] < centerX - identity(-240) + uiImages[4].getWidth() / 3 && identity(375) <= xy[1]
              && xy[1] < identity(375) + uiImages[4].getHeight()) {
            // coinMoney is checked first. Each case then checks its own cap before charging, so a
            // CANNOT_BUY result leaves coinMoney unchanged.
            if (coinMoney >= cashPrice[dragOffsetX * 9 + dragStartY]) {
              switch (dragOffsetX * 9 + dragStartY) {
              case 0:
                // Gold is capped at 99999999, and a purchase that would pass the cap is refused
                // outright, not trimmed.
                if (gold + 25000 <= 99999999) {
                  gold += 25000;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 1:
                if (gold + 100000 <= 99999999) {
                  gold += 100000;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 2:
                // Stacks grow by 5 up to 99. A count of 94 can reach 99, but 95 is refused because
                // 100 is over the cap.
                if (bonusCount2[0] + 5 <= 99) {
                  bonusCount2[0] += 5;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 3:
                if (bonusCount2[1] + 5 <= 99) {
                  bonusCount2[1] += 5;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 4:
                if (bonusCount2[2] + 5 <= 99) {
                  bonusCount2[2] += 5;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 5:
                // One-time purchases: allowed only while the flag is still 0.
                if (bonusCount2[3] == 0) {
                  bonusCount2[3] = 1;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 6:
                if (bonusCount2[4] == 0) {
                  bonusCount2[4] = 1;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              case 7:
                // Refused only when both counters would pass 50. Otherwise both gain 5 and are
                // clamped, so 48 and 20 become 50 and 25.
                if (itemCounts[0] + 5 > 50 && itemCounts[1] + 5 > 50) {
                  setOverlay(MessageCode.CANNOT_BUY);
                } else {
                  itemCounts[0] += 5;
                  if (itemCounts[0] > 50)
                    itemCounts[0] = 50;
                  itemCounts[1] += 5;
                  if (itemCounts[1] > 50)
                    itemCounts[1] = 50;
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  // Cannon bitmaps are rebuilt because itemCounts[0] changed, just as on the gold
                  // purchase path.
                  recycleCannonBitmaps();
                  loadCannonBitmaps();
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                }
                break;
              case 8:
                // Clears the current hero so tab 2 offers the candidate choice again. It is
                // refused when no hero is set.
                if (player.heroId != -1) {
                  player.heroId = -1;
                  loadPlayerStats();
                  coinMoney -= cashPrice[dragOffsetX * 9 + dragStartY];
                  setSoundPlaying(10, false);
                  setOverlay(MessageCode.CASH_BUY);
                } else {
                  setOverlay(MessageCode.CANNOT_BUY);
                }
                break;
              }
            } else {
              setOverlay(MessageCode.NOT_ENOUGHT_CASH);
            }
          } else if (centerX - identity(361) <= xy[0]
              && xy[0] < centerX - identity(361) + identity(210) + uiImages[7].getWidth() && identity(94) <= xy[1]
              && xy[1] < identity(94) + identity(230) + uiImages[7].getHeight()) {
            for (int i = 0; i < 9; i++) {
              if (centerX - identity(361) + identity(i % 3 * 105) <= xy[0]
                  && xy[0] < centerX - identity(361) + identity(i % 3 * 105) + uiImages[7].getWidth()
                  && identity(94) + identity(i / 3 * 115) <= xy[1]
                  && xy[1] < identity(94) + identity(i / 3 * 115) + uiImages[7].getHeight()) {
                if (dragStartY != i) {
                  dragStartY = i;
                  setSoundPlaying(8, false);
                } else if (dragStartY == i) {
                  // Only cells 3..5 can be equipped here. Cell n checks the stack bonusCount2[n-2]
                  // that its product fills, and is passed to equipItem as 200..202.
                  if (3 <= dragStartY && dragStartY <= 5) {
                    if (bonusCount2[dragStartY - 2] > 0) {
                      if (!equipItem(dragStartY - 3 + 200)) {
                        setOverlay(MessageCode.CANNOT_SET);
                      }
                    }
                  }
                }
                break;
              }
            }
          } else if (centerX - identity(420) <= xy[0]
              && xy[0] < centerX - identity(420) + identity(735) + effectBitmaps[8].getWidth() / 4
              && screenHeight - identity(12) - effectBitmaps[8].getHeight() <= xy[1]
              && xy[1] < screenHeight - identity(12)) {
            for (int i = 0; i < 8; i++) {
              if (centerX - identity(420) + identity(i * 105) <= xy[0]
                  && xy[0] < centerX - identity(420) + identity(i * 105) + effectBitmaps[8].getWidth() / 4
                  && activeSkills[i] != -1) {
                activeSkills[i] = -1;
                setSoundPlaying(8, false);
                break;
              }
            }
          }
          break;
        }
      }
    
    // Marks the touch as handled so a later call does not act on it again.
    xy[0] = -1;
    xy[1] = -1;
  }

  /**
   * Tabs 0 and 1 cycle animFrame2 through 0..3 and tab 2 through 0..9. Other tabs leave it
   * unchanged.
   */
  public void updateAnimation() {
    
    if (chapter >= 0 && chapter <= 1) {
      animFrame2++;
      if (animFrame2 > 3)
        animFrame2 = 0;
    } else if (chapter == 2) {
      animFrame2++;
      if (animFrame2 > 9)
        animFrame2 = 0;
    }
    // animFrame3 cycles 0..2. When both this test and the tutorial test below are true, it
    // advances twice in one call.
    if (player.heroId == -1 && chapter != 2) {
      animFrame3++;
      if (animFrame3 > 2)
        animFrame3 = 0;
    }
    // Any tutorial sequence still in progress keeps animFrame3 moving.
    if (tutorialFlags[2] != -1 || tutorialFlags[3] > 0
        || tutorialFlags[4] > 0) {
      animFrame3++;
      if (animFrame3 > 2)
        animFrame3 = 0;
    }
  }

  /**
   * Commits hero candidate heroType (0..2) as the chosen hero; the SET screen's action button
   * calls it while no hero is chosen, then reloads the stats for that type.
   */
  public void setSpeedLevel(int heroType) {
    player.heroId = heroType;
  }

    /*
     * Draws one frame of a tabbed menu screen. First come a dimmed backdrop, a tab strip and a
     * currency readout. A switch on chapter then draws the tab's body, and the frame ends with two
     * corner buttons and an eight-slot skill bar. The body reads shared fields: dragStartY is the
     * selected cell or option, and dragOffsetX is the page or hero variant. It also reads the
     * itemState, itemLevels, itemCounts and bonusCount2 tables, and tutorialFlags steps that place a
     * pointer which animFrame3 moves. Greyed controls sit between setTintColor and clearColorFilter,
     * so each tint must be cleared again or later draws inherit it.
     */

// Drawing of the menu screens. Members used here but declared elsewhere in this class:
//   int identity(int value)
//   boolean hasActiveEnemy()
//   void clearColorFilter()
//   int countDigits(int value)
//   void drawFilledRect(int x, int y, int w, int h, int a, int b, int c, int d, boolean flag)
//   void drawBitmapAnchored(int x, int y, Bitmap bitmap, int alpha, int p1, int p2)
//   void drawSpriteScaled(int x, int y, int frame, Bitmap bitmap, int index, int alpha, int p1, int p2)
//   void drawBitmapRepeated(int x, int y, int frame, Bitmap bitmap, int index, int alpha, int p1, int p2, int p3)
//   void drawSprite(int x, int y, int w, int h, Bitmap bitmap, float srcX, int srcY, int alpha, int p1, int p2)
//   void drawNumber(int x, int y, int frame, Bitmap bitmap, int value, int p1, int p2, int p3, int p4)
//   void drawNumber(int x, int y, int frame, Bitmap bitmap, int value, int p1, int p2, boolean flag, int p3, int p4)
//   void drawText(int x, int y, String text, int alpha, int r, int g, int b, int p1, boolean flag, int size)
//   void setTintColor(int a, int r, int g, int b)

	
	String[][] activeCardNames;
	String[][] activeIconNames;
	
	/**
	 * Cannon body (1) and base (0) frame sheets; drawScene reads only cannonBitmaps 0 and 1 (besides
	 * explosionFrames 1 and 6, and heroBitmaps 2 and 4).
	 */
	Bitmap[] cannonBitmaps = new Bitmap[11];
	
	/**
	 * Issues draw calls in painter's order, so later calls cover earlier ones; it changes only
	 * dragOffsetX and tint state and leaves all other fields unchanged.
	 */
	public void drawScene(){
		// Drawn first so the whole menu sits over a uniform dimmed layer.
		drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0, true);
		drawBitmapAnchored(centerX-identity(400)-90, identity(5), uiImages[5], 100,0,0);
		// The tab strip frame is picked by chapter, and its vertical position comes from
		// expTable[chapter]; expTable is used here as a per-tab y offset.
		drawSpriteScaled(centerX-identity(400)-100, identity(expTable[chapter]), 6, uiImages[6], chapter, 100,0,0);
		// && binds tighter than ||, so coinMoney is shown in three cases: tab 2 with an owned,
		// living hero; tab 5; or gameOver2 on the REBIRTH_NOMONEY screen. Any other state shows
		// gold.
		if(chapter==2&&player.heroId!=-1&&player.hp>0||chapter==5||gameOver2&&currentScreen==MessageCode.REBIRTH_NOMONEY){
			drawBitmapAnchored(centerX-identity(-114), identity(0), uiImages[30], 100,0,0);
			drawNumber(centerX-identity(-200), identity(32),11, uiImages[21],coinMoney, 8,-7,0,10);
		} else
			drawNumber(centerX-identity(-200), identity(32),11, uiImages[21],gold, 8,-7,0,10);
		
		// Tutorial pointers on the tab strip; they reuse expTable rows 2, 4 and 3 as y positions
		// and drift diagonally by 5 units per animFrame3 step.
		if(tutorialFlags[2]==2)
			drawBitmapAnchored(centerX-identity(500)+identity(animFrame3*5), identity(expTable[2])-identity(20)+identity(animFrame3*5),effectBitmaps[31], 100,0,0);
		if(tutorialFlags[3]==1)
			drawBitmapAnchored(centerX-identity(500)+identity(animFrame3*5), identity(expTable[4])-identity(20)+identity(animFrame3*5),effectBitmaps[31], 100,0,0);
		if(tutorialFlags[4]==1)
			drawBitmapAnchored(centerX-identity(500)+identity(animFrame3*5), identity(expTable[3])-identity(20)+identity(animFrame3*5),effectBitmaps[31], 100,0,0);
		
		switch(chapter){
		case 2:
			// When a hero is owned, the shown variant is forced to that hero and overrides the
			// page the player had browsed to. Without one, dragOffsetX keeps the browsed value.
			if(player.heroId != -1)
				dragOffsetX = player.heroId;
			// Language 1 moves the level label and its digits 10 pixels.
			if(language==1){
				drawBitmapAnchored(centerX-identity(290)+10, identity(90), uiImages[28], 100,0, 0);
				drawNumber(centerX-identity(225)-10, identity(90),10, uiImages[29], player.level, 2,0,false,0,100);
			} else {
				drawBitmapAnchored(centerX-identity(290), identity(90), uiImages[28], 100,0, 0);
				drawNumber(centerX-identity(225), identity(90),10, uiImages[29], player.level, 2,0,false,0,100);
			}
			
			if(language!=1)
				drawSpriteScaled(centerX-identity(205), identity(80),3, uiImages[27], dragOffsetX, 100,0,0);
			// A hero with hp at or below zero has its sprite drawn under tint; the tint is cleared
			// right after the switch.
			if(player.hp<=0)
				setTintColor(50,0,0,0);
			// Variants 0 and 1 share the 10-frame sheet heroBitmaps[4], and variant 2 uses the
			// 12-frame heroBitmaps[2]. Any other value draws no sprite.
			switch(dragOffsetX){
				case 0:drawBitmapRepeated(centerX-identity(230), identity(120),10, heroBitmaps[4],animFrame2, 100,100,0,4);break;
				case 1:drawBitmapRepeated(centerX-identity(230), identity(120),10, heroBitmaps[4],animFrame2, 100,100,0,4);break;
				case 2:drawBitmapRepeated(centerX-identity(230), identity(120),12, heroBitmaps[2],animFrame2, 100,100,0,4);break;
			}
			if(player.hp<=0)
				clearColorFilter();
			// dragStartY 0 lists the rows of currentStrings[18+variant]. Otherwise rows come from
			// currentNames at 2*variant+(dragStartY-1), so variant 1 with dragStartY 2 reads
			// currentNames[3]. Rows are spaced 28 units apart, starting at 360.
			if(dragStartY==0){
				for (int i = 0; i < currentStrings[18+dragOffsetX].length; i++){
					if(language == 1)
						drawText(centerX - identity(340), identity(360+28*i), currentStrings[18+dragOffsetX][i],100, 114, 143, 172,0, true, 24);
					else
						drawText(centerX - identity(340), identity(360+28*i), currentStrings[18+dragOffsetX][i],100, 114, 143, 172,0, true, 24);
				}
			} else {
				for(int i=0;i<currentNames[2*dragOffsetX+(dragStartY-1)].length;i++)
					drawText(centerX - identity(340), identity(360+28*i), currentNames[2*dragOffsetX+(dragStartY-1)][i],100, 0, 114, 143,172, true, 24);
			}
			drawBitmapAnchored(centerX-identity(-26), identity(89), uiImages[0], 100,0, 0);
			drawBitmapAnchored(centerX-identity(-218), identity(89), uiImages[23], 100,0, 0);
			int[] heroBufs= {player.attack,player.speed,player.range,player.mp};
			// Bar width is value*quarterWidth/max, with the multiply done first so integer
			// division keeps precision. For example, attack 935 with a quarter width of 100 gives
			// 935*100/1870 = 50 pixels. Mana uses a fixed divisor of 100.
			int[] heroBufMaxs={1870,90,8};
			
			// stat bars: each stat uses its own quarter of uiImages[1]
			drawSprite(centerX-identity(-32), identity(95)+identity(0), heroBufs[0]*(uiImages[1].getWidth()/4)/heroBufMaxs[0], uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*0,0,100,0,0);
			drawSprite(centerX-identity(-32), identity(96)+identity(40), heroBufs[1]*(uiImages[1].getWidth()/4)/heroBufMaxs[1], uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*1,0,100,0,0);
			drawSprite(centerX-identity(-32), identity(95)+identity(77), heroBufs[2]*(uiImages[1].getWidth()/4)/heroBufMaxs[2], uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*2,0,100,0,0);
			drawSprite(centerX-identity(-223), identity(95), heroBufs[3]*(uiImages[1].getWidth()/4)/100, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*3,0,100,0,0);
			
			// The three stat labels are frames 0 to 2 of uiImages[2], one per bar row 38 units
			// apart, shifted 30 units left for language 1.
			for(int i=0;i<3;i++){
				if(language==1)
					drawSpriteScaled(centerX-identity(-54), identity(97)+identity(38*i), 3, uiImages[2], i,100, 0,0);
				else
					drawSpriteScaled(centerX-identity(-24), identity(97)+identity(38*i), 3, uiImages[2], i,100, 0,0);
			}
			drawBitmapAnchored(centerX-identity(-214), identity(95), uiImages[24], 100,0,0);
			
			// effectBitmaps[10] holds 12 frames, four per variant; this pair uses frames 4*variant
			// and 4*variant+2, so variant 2 shows frames 8 and 10.
			drawSpriteScaled(centerX-identity(-8), identity(242), 12, effectBitmaps[10], dragOffsetX*4, 100,0,0);
			drawSpriteScaled(centerX-identity(-117), identity(242), 12, effectBitmaps[10], 2+dragOffsetX*4, 100,0,0);
			
			if(tutorialFlags[2]==3)
				drawBitmapAnchored(centerX-identity(-8)+identity(animFrame3*5), identity(242)+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
			
			// The button at uiImages[16] and its tutorial pointer are greyed whenever a hero is
			// owned.
			if(player.heroId != -1)
				setTintColor(50,0,0,0);
			
			drawBitmapAnchored(centerX-identity(-226), identity(239),uiImages[16],100,0,0);
			if(tutorialFlags[2]==4||tutorialFlags[2]==5)
				drawBitmapAnchored(centerX-identity(-226)+identity(animFrame3*5), identity(239)+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
			
			if(player.heroId != -1)
				clearColorFilter();
			
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			
			if(player.heroId != -1){
				if(player.hp>0)
					drawBitmapAnchored(centerX-identity(10), identity(373),uiImages[31],100,0,0);
			}
			
			// Price shown at the bottom: 0 with no hero, 500 per level when hp is 0 or below
			// (level 12 gives 6000), and 1500 otherwise.
			int o=(player.heroId==-1 ? 0 : (player.hp<=0 ? 500*player.level : 1500));
			int scale=(uiImages[21].getWidth()/12-9),buf=scale*(6-countDigits(o));
			if(countDigits(o)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],o, 7,-7,0,10);
			
			// Action button frame: 2 with no hero, 1 when hp is 0 or below, 0 otherwise. Frame 0
			// is greyed once level reaches 50.
			if(player.heroId == -1)
				drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			else if(player.hp<=0)
				drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 1,100, 0,0);
			else {
				if(player.level==50)setTintColor(50,0,0,0);
				drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 0,100, 0,0);
				if(player.level==50)clearColorFilter();
			}
			
			if(tutorialFlags[2]==6)
				drawBitmapAnchored(centerX-identity(-240)+identity(animFrame3*5), identity(375)+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
			break;
		// o, scale and buf were declared in case 2, but the switch body is one scope, so this case
		// and the later ones assign them before reading.
		case 5:
			// Page 0 shows the full nine-cell grid; any other page shows only its first cell.
			if(dragOffsetX==0)
				o=9;
			else
				o=1;
			for (int i = 0; i < o; i++) {
				// Cells fill a 3-wide grid with 105-unit columns and 115-unit rows, so cell i sits
				// at column i%3 and row i/3.
				drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[7],100,0,0);
				// Cells 0 and 1 share icon frame 0. Later cells use i-1+9*page, so cell 4 on page
				// 0 shows frame 3.
				if(i<=1){
					drawSpriteScaled(centerX-identity(361)+identity(105*((i)%3))+uiImages[7].getWidth()/2,identity(94)+identity(115*((i)/3))+uiImages[7].getHeight()/2,8,uiImages[26],0,100,0,1);
				} else {
					drawSpriteScaled(centerX-identity(361)+identity(105*((i)%3))+uiImages[7].getWidth()/2,identity(94)+identity(115*((i)/3))+uiImages[7].getHeight()/2,8,uiImages[26],i-1+9*dragOffsetX,100,0,1);
				}
				// Cells 2 to 4 show the counts bonusCount2[0..2]. Cells 2 to 6 are dimmed at half
				// alpha while bonusCount2[i-2] is zero or less.
				if(2<=i&&i<=4){
					drawNumber(centerX-identity(361)+identity(105*((i)%3))+identity(30), identity(94)+identity(115*((i)/3))+identity(55), 14, uiImages[17], bonusCount2[i-2], 2, -5, false, 0, 100);
				}
				if(2<=i&&i<=6&&bonusCount2[i-2]<=0) {
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[22],50,0,0);
				}
			}
			// The selection frame follows dragStartY through the same grid math. For example, 7
			// gives column 1 and row 2, offsets 105 and 230.
			drawBitmapAnchored(centerX-identity(360)+identity(105*((dragStartY)%3)),identity(95)+identity(115*((dragStartY)/3)),uiImages[8],100,0,0);
			
			// Cells 0 and 1 on page 0 share the large icon frame 0, matching the grid. All other
			// cells use dragStartY-1+9*page.
			if(dragOffsetX==0&&dragStartY<=1)
				drawSpriteScaled(centerX-identity(-40), identity(163),8, uiImages[26], 0,100,0,0);
			else
				drawSpriteScaled(centerX-identity(-40), identity(163),8, uiImages[26], dragStartY-1+9*dragOffsetX,100,0,0);
			
			// The description, cashPrice and the grid all index by dragStartY+9*page, so the
			// tables must line up entry for entry.
			for (int i = 0; i < activeIconNames[dragStartY+9*dragOffsetX].length; i++)
				drawText(centerX - identity(-130), identity(180+28*i), activeIconNames[dragStartY+9*dragOffsetX][i],100, 255, 255, 255,0, true, 24);
			
			drawBitmapAnchored(centerX-identity(-182)+identity(100), identity(289),uiImages[25],100,0,0);
			drawBitmapAnchored(centerX+identity(155), identity(221),uiImages[32],100,0,0);
			
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			
			drawBitmapAnchored(centerX-identity(10),identity(373),uiImages[31],100,0,0);
			
			o = cashPrice[dragStartY+9*dragOffsetX];
			scale=(uiImages[21].getWidth()/12-9);
			buf=scale*(6-countDigits(o));
			if(countDigits(o)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],o, 7,-7,0,10);
			// Greys the buy button when gold plus 20000 or 70000 would pass 99999999 or a bonus
			// count plus 5 would pass 99. It also greys it when bonusCount2[3] or [4] is already
			// 1, when both item counts plus 5 would pass 50, or when cell 8 is chosen with no
			// hero. The same test is repeated below to clear the tint, so both copies must stay
			// identical.
			if(dragStartY==0&&(gold+20000)>99999999||dragStartY==1&&(gold+70000)>99999999||dragStartY==2&&(bonusCount2[0]+5)>99||dragStartY==3&&(bonusCount2[1]+5)>99||dragStartY==4&&(bonusCount2[2]+5)>99||dragStartY==5&&bonusCount2[3]==1||dragStartY==6&&bonusCount2[4]==1
					||dragStartY==7&&(itemCounts[0]+5)>50&&(itemCounts[1]+5)>50||dragStartY==8&&player.heroId==-1)
				setTintColor(50,0,0,0);
			
			drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			if(dragStartY==0&&(gold+20000)>99999999||dragStartY==1&&(gold+70000)>99999999||dragStartY==2&&(bonusCount2[0]+5)>99||dragStartY==3&&(bonusCount2[1]+5)>99||dragStartY==4&&(bonusCount2[2]+5)>99||dragStartY==5&&bonusCount2[3]==1||dragStartY==6&&bonusCount2[4]==1
					||dragStartY==7&&(itemCounts[0]+5)>50&&(itemCounts[1]+5)>50||dragStartY==8&&player.heroId==-1)
				clearColorFilter();
			break;
		// Tabs 0 and 1 share one grid; entry index is chapter*9+cell, so tab 1 covers entries 9 to
		// 17.
		case 1:
		case 0:
			for (int i = 0; i < 9; i++) {
				drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[7],100,0,0);
				// State 0 shows the uiImages[9] placeholder. State 1 or more shows the unit icon,
				// and states 0 and 1 are both dimmed, so only state 2 or more appears at full
				// brightness.
				if(itemState[(chapter*9+i)]>=1){
					// units already placed in a skill slot are not shown in the grid
					boolean flagB = true;
					// All eight slots are scanned; an entry already placed in any slot leaves its
					// grid cell empty.
					for(int ii=0;ii<8;ii++)
						if(activeSkills[ii]==(chapter*9+i))
							flagB = false;
					if(flagB)
						drawSpriteScaled(centerX-identity(361)+identity(105*((i)%3))+(uiImages[7].getWidth()/2),identity(94)+identity(115*((i)/3))+(uiImages[7].getHeight()/2),9,explosionFrames[1],i,100,0,1);
				} else {
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3))+(uiImages[7].getWidth()/2),identity(94)+identity(115*((i)/3))+(uiImages[7].getHeight()/2),uiImages[9],100,0,1);
				}
				if(itemState[(chapter*9+i)]<=1)
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[22],50,0,0);
			}
			drawBitmapAnchored(centerX-identity(361)+identity(105*((dragStartY)%3)),identity(95)+identity(115*((dragStartY)/3)),uiImages[8],100,0,0);
			
			if(tutorialFlags[2]==1)
				drawBitmapAnchored(centerX-identity(361)+identity(5*animFrame3), identity(94)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			
			// Cell 5 previews with row 3 of its sprite set at 6 frames, other cells with row 4 at
			// 4 frames. Below it, ten empty pips in two rows of five are drawn, then itemLevels of
			// them are overdrawn as filled.
			if(itemState[dragStartY+(chapter*9)]>=1){
				if(dragStartY==5)
					drawBitmapRepeated(centerX - identity(-80), identity(170),6, unitSprites[dragStartY+(chapter*9)][3],animFrame2,100,100,0,1);
				else
					drawBitmapRepeated(centerX - identity(-80), identity(170),4, unitSprites[dragStartY+(chapter*9)][4],animFrame2,100,100,0,1);
				for (int i = 0; i < 10; i++)
					drawSpriteScaled(centerX-identity(-179) + i % 5 * uiImages[12].getWidth() / 2, identity(123) + (int) (i / 5) * uiImages[12].getHeight(),2, uiImages[12], 0,100,0,0);
				for (int i = 0; i < itemLevels[dragStartY+(chapter*9)]; i++)
					drawSpriteScaled(centerX-identity(-179) + i % 5 * uiImages[12].getWidth() / 2, identity(123) + (int) (i / 5) * uiImages[12].getHeight(),2, uiImages[12], 1,100,0,0);
			}
			
			drawBitmapAnchored(centerX-identity(10), identity(246),uiImages[0],100,0,0);
			if(itemState[dragStartY+(chapter*9)]>=1){
				// Each bar adds the upgrades entry to the actorStats entry and scales by fixed
				// maxima 900 (hp), 90 (attack) and 8 (range). A combined attack of 45 fills half the
				// quarter width.
				drawSprite(centerX-identity(4), identity(252)+identity(0), (upgrades[dragStartY+(chapter*9)].y+actorStats[dragStartY+(chapter*9)].y)*(uiImages[1].getWidth()/4)/900, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*0,0,100,0,0);
				drawSprite(centerX-identity(4), identity(252)+identity(40), (upgrades[dragStartY+(chapter*9)].x+actorStats[dragStartY+(chapter*9)].x)*(uiImages[1].getWidth()/4)/90, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*1,0,100,0,0);
				drawSprite(centerX-identity(4), identity(251)+identity(78), (upgrades[dragStartY+(chapter*9)].type+actorStats[dragStartY+(chapter*9)].rangeBonus)*(uiImages[1].getWidth()/4)/8, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*2,0,100,0,0);
			}
			for (int i = 0; i < 3; i++){
				if(language==1)
					drawSpriteScaled(centerX-identity(-49), identity(253)+identity(39*i), 3, uiImages[2], i,100, 0,0);
				else
					drawSpriteScaled(centerX-identity(-79), identity(253)+identity(39*i), 3, uiImages[2], i,100, 0,0);
			}
			for (int i = 0; i < currentStrings[dragStartY+(chapter*9)].length; i++){
				if(language == 1)
					drawText(centerX - identity(-179), identity(245+25*i), currentStrings[dragStartY+(chapter*9)][i],100, 255,255,255,0, true, 21);
				else
					drawText(centerX - identity(-179), identity((245+25*i)+30), currentStrings[dragStartY+(chapter*9)][i],100, 255,255,255,0, true, 21);
			}
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			// State 1 shows the base price. State 2 below level 10 shows
			// id*2^(level+1)*0.2 (id is the upgrade cost base), so id 100 at level 2 gives
			// 100*8*0.2 = 160.
			// Level 10 or any other state shows 0.
			int costInt=0;
			if(itemState[dragStartY+(chapter*9)]==1)
				costInt = upgrades[dragStartY+(chapter*9)].height;
			else if(itemState[dragStartY+(chapter*9)]==2&&itemLevels[dragStartY+(chapter*9)]<10)
				costInt = (int)(upgrades[dragStartY+(chapter*9)].id*Math.pow(2,itemLevels[dragStartY+(chapter*9)]+1)*.2f);
			scale=(uiImages[21].getWidth()/12-9);
			buf=scale*(6-countDigits(costInt));
			if(countDigits(costInt)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],costInt, 7,-7,0,10);
			if(itemState[dragStartY+(chapter*9)]==1)
				drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			else if(itemState[dragStartY+(chapter*9)]==2){
				// Level 10 is the top, so the upgrade button is greyed there.
				if(itemLevels[dragStartY+(chapter*9)]==10)
					setTintColor(50,0,0,0);
				drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 0,100, 0,0);
				if(itemLevels[dragStartY+(chapter*9)]==10)
					clearColorFilter();
			}
			
			// The first tutorial step points at the bottom button, shifted 20 units left of the
			// other pointers.
			if(tutorialFlags[2]==0)
				drawBitmapAnchored(centerX-identity(-240)+identity(5*animFrame3-20), identity(375)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			break;
		// Three options in a column 95 units apart. Options 0 and 1 count in fives with up to ten
		// pips (count 50). Option 2 counts singly with up to eight pips.
		case 3:
			drawBitmapRepeated(centerX - identity(310), identity(107),6, cannonBitmaps[1],0,80,100,0,0);
			// The second sprite's frame steps once per ten of itemCounts[1].
			drawBitmapRepeated(centerX - identity(275), identity(160),6, cannonBitmaps[0],itemCounts[1]/10,80,100,0,0);
			for (int i = 0; i < currentStrings[dragStartY+21].length; i++)
				drawText(centerX - identity(290), identity(330+28*i), currentStrings[dragStartY+21][i],100, 114, 143, 172,0, true, 24);
			for(int i=0;i<3;i++){
				// Each option has two frames, with the selected one using the odd frame 2*i+1.
				if(i==dragStartY)
					drawSpriteScaled(centerX-identity(10), identity(90+95*i),6, uiImages[15], 2*i+1,100, 0,0);
				else
					drawSpriteScaled(centerX-identity(10), identity(90+95*i),6, uiImages[15], 2*i+0,100, 0,0);
				if(i==2&&tutorialFlags[4]==2)
					drawBitmapAnchored(centerX-identity(11)+identity(5*animFrame3), identity(90+95*i)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
				if (i<2){
					for (int ii = 0; ii < 10; ii++)
						drawSpriteScaled(centerX-identity(-103) + ii % 5 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 5) * uiImages[12].getHeight(), 2,uiImages[12], 0,100,0,0);
					for (int ii = 0; ii < itemCounts[i]/5; ii++)
						drawSpriteScaled(centerX-identity(-103) + ii % 5 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 5) * uiImages[12].getHeight(), 2,uiImages[12], 1,100,0,0);
					drawBitmapAnchored(centerX - identity(-305), identity(107)+identity(95*i),uiImages[13],100,0,0);
					// Any remainder below five fills that many fifths of uiImages[14]; count 23
					// shows four pips and three fifths of the bar.
					if(itemCounts[i]%5>0)
						drawSprite(centerX - identity(-305), identity(107)+identity(95*i), uiImages[14].getWidth()/5*(itemCounts[i]%5),uiImages[14].getHeight(),uiImages[14],0.0F,0,100,0,0);
				} else {
					for (int ii = 0; ii < 8; ii++)
						drawSpriteScaled(centerX-identity(-103) + ii % 4 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 4) * uiImages[12].getHeight(), 2,uiImages[12], 0,100,0,0);
					for (int ii = 0; ii < itemCounts[i]; ii++)
						drawSpriteScaled(centerX-identity(-103) + ii % 4 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 4) * uiImages[12].getHeight(), 2,uiImages[12], 1,100,0,0);
				}
			}
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			
			// Options 0 and 1 cost 500*2^(count/5+1), so 23 gives 500*32 = 16000. Option 2 costs
			// 100*2^(count+1), so 3 gives 1600.
			if(dragStartY<2)
				costInt = (int)(500*Math.pow(2, (int)((itemCounts[dragStartY]/5)+1)));
			else
				costInt = (int)(100*Math.pow(2, (int)(itemCounts[dragStartY]+1)));
			
			scale=(uiImages[21].getWidth()/12-9);
			buf=scale*(6-countDigits(costInt));
			if(countDigits(costInt)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],costInt, 7,-7,0,10);
			// Buttons grey out at the caps of 50 for options 0 and 1 and 8 for option 2; the
			// matching test below clears the tint.
			if(dragStartY<2&&itemCounts[dragStartY]==50||dragStartY==2&&itemCounts[dragStartY]==8)
				setTintColor(50,0,0,0);
			drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 0,100, 0,0);
			if(tutorialFlags[4]==3)
				drawBitmapAnchored(centerX-identity(-240)+identity(5*animFrame3), identity(375)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			if(dragStartY<2&&itemCounts[dragStartY]==50||dragStartY==2&&itemCounts[dragStartY]==8)
				clearColorFilter();
			break;
		// Card grid: all nine cards are always drawn, and any cell whose cellDone is false is
		// covered at full alpha.
		case 4:
			for (int i = 0; i < 9; i++) {
				drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[7],100,0,0);
				drawSpriteScaled(centerX-identity(361)+identity(105*((i)%3))+uiImages[7].getWidth()/2,identity(94)+identity(115*((i)/3))+uiImages[7].getHeight()/2,9,explosionFrames[6],i,100,0,1);
				if(!cellDone[i])
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[22],100,0,0);
			}
			drawBitmapAnchored(centerX-identity(361)+identity(105*((dragStartY)%3)),identity(95)+identity(115*((dragStartY)/3)),uiImages[8],100,0,0);
			
			if(tutorialFlags[3]==2)
				drawBitmapAnchored(centerX-identity(361)+identity(105)+identity(5*animFrame3), identity(94)+identity(230)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			
			drawSpriteScaled(centerX-identity(-40), identity(163),9,explosionFrames[6], dragStartY,100,0,0);
			
			for (int i = 0; i < activeCardNames[dragStartY].length; i++)
				drawText(centerX - identity(-130), identity(180+28*i), activeCardNames[dragStartY][i],100, 255, 255, 255,0, true, 24);
			
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			// The price comes straight from prices[dragStartY], and the buy button is greyed once
			// that cell is done.
			o = prices[dragStartY];
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],o, 7,-7,0,10);
			if(cellDone[dragStartY])
				setTintColor(50,0,0,0);
			drawSpriteScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			if(tutorialFlags[3]==3)
				drawBitmapAnchored(centerX-identity(-240)+identity(5*animFrame3), identity(375)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			if(cellDone[dragStartY])
				clearColorFilter();
			break;
		}
		
		// Corner buttons are drawn outside the switch, so every tab gets them. The right one is
		// greyed while hasActiveEnemy returns false.
		drawSpriteScaled(identity(1), screenHeight-identity(6),2, uiImages[3], 0,100,0,3);
		if(!hasActiveEnemy())
			setTintColor(50,0,0,0);
		drawSpriteScaled(screenWidth-identity(1), screenHeight-identity(6),2, uiImages[3], 1,100,0,7);
		if(tutorialFlags[2]==7)
			drawBitmapAnchored(screenWidth-identity(1)-uiImages[3].getWidth()/2+identity(animFrame3*5), screenHeight-identity(6)-uiImages[3].getHeight()+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
		if(!hasActiveEnemy())
			clearColorFilter();
		
		// skill slots along the bottom edge
		for(int i=0;i<8;i++){
			// Slot codes 9 to 99 use background frame 1, and all others use frame 0.
			if(activeSkills[i]>=9&&activeSkills[i]<100)
				drawSpriteScaled(centerX-identity(420)+identity(105*i),screenHeight-identity(12), 4, effectBitmaps[8],1,100,0,3);
			else
				drawSpriteScaled(centerX-identity(420)+identity(105*i),screenHeight-identity(12), 4, effectBitmaps[8],0,100,0,3);
			// Locked slots add the uiImages[9] overlay on top of whatever they hold.
			if(!unlockedFlags[i])
				drawBitmapAnchored(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2),uiImages[9],100,0,1);
			// Codes 0 to 17 show a unit icon at code%9, so 13 shows frame 4. Codes 100 to 199 show
			// card code-100. Codes 200 and 201 show item icons with counts bonusCount2[1] and [2],
			// and 202 shows an icon with no count. Any other code, such as a negative one, leaves
			// only the background.
			if(activeSkills[i]>=0&&activeSkills[i]<18) {
				drawSpriteScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 9, explosionFrames[1],activeSkills[i]%9,100,0,1);
			} else if(100<=activeSkills[i]&&activeSkills[i]<200) {
				drawSpriteScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 9, explosionFrames[6],activeSkills[i]-100,100,0,1);
			}else if(activeSkills[i]==200){
				drawSpriteScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 8, effectBitmaps[29],2,100,0,1);
				drawNumber(centerX-identity(420)+identity(105*i)+(identity(30)), screenHeight-identity(12)-(identity(25)), 14, uiImages[17], bonusCount2[1], 2, -5, false, 0, 100);
			}else if(activeSkills[i]==201){
				drawSpriteScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 8, effectBitmaps[29],3,100,0,1);
				drawNumber(centerX-identity(420)+identity(105*i)+(identity(30)), screenHeight-identity(12)-(identity(25)), 14, uiImages[17], bonusCount2[2], 2, -5, false, 0, 100);
			}else if(activeSkills[i]==202){
				drawSpriteScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 8, effectBitmaps[29],4,100,0,1);
			}
		}
	}

    /*
     * Loads and releases the bitmaps for the interface, buildings and the current stage's scenery, and
     * advances that scenery's animation. loadStageImages derives difficulty from the static stage and
     * gameMode, then fills heroFrames and digitImages with that set's images. updateBackground reads
     * the same difficulty to pick which animation runs and which stageWidths entry bounds scrolling
     * and respawns, so loadStageImages must run first. recycleImages and recycleStageImages walk the
     * same arrays that loadUiImages2 and loadStageImages fill.
     */

    
    /**
     * Slot 0 is a looping animation counter for sets 0, 1, 2 and 4; slot 1 times particle
     * reshuffles in set 1.
     */
    int[] frameCounters;
    int[] objectY;
    int[] particleX;
    int[] particleFrame;
    
    /**
     * Loads the monster and effect images first, then buildings, bases and interface images, then
     * swaps localized variants into the fixed slots 0, 4, 6 and 7 of bitmapsAlt.
     */
    public void loadUiImages2() {
        loadMonsterImages();
        loadEffectBitmaps();
        String[] buildingNames = new String[]{"building_player1", "building_flag1", "building_flag2", "building_eff1", "building_eff2", "building_player2", "eff_boss3_attack"};
        String[] baseNames = new String[]{"building_monster", "building_monster_fire"};
        String[] uiNames = new String[]{"result_missionclear1", "result_missionclear2", "result_missionclear3", "result_missionclear4", "result_missionfail1", "result_missionfail2", "set_herolevel1", "set_herolevel2", "set_herolevel3", "set_bar2", "set_bar5", "set_bar4", "eff_coin", "eff_hero_berserk1", "eff_hero_berserk2", "eff_hero_berserk3", "set_herolevel1_en"};

        int index;
        for(index = 0; index < this.buildingImages.length; ++index) {
            this.buildingImages[index] = this.loadBitmap(buildingNames[index]);
        }

        for(index = 0; index < this.baseImages.length; ++index) {
            this.baseImages[index] = this.loadBitmap(baseNames[index]);
        }

        for(index = 0; index < this.bitmapsAlt.length; ++index) {
            this.bitmapsAlt[index] = this.loadBitmap(uiNames[index]);
        }

        // Each swap recycles the slot's current bitmap before loading its replacement; language 0
        // or any other value keeps the defaults.
        if (language == 1) {
            this.bitmapsAlt[6] = this.loadBitmap("set_herolevel1_en");
            this.recycleBitmap(this.bitmapsAlt[7]);
            this.bitmapsAlt[7] = this.loadBitmap("set_herolevel2_en");
            this.recycleBitmap(this.bitmapsAlt[0]);
            this.bitmapsAlt[0] = this.loadBitmap("result_missionclear1");
            this.recycleBitmap(this.bitmapsAlt[4]);
            this.bitmapsAlt[4] = this.loadBitmap("result_missionfail1");
        } else if (language == 2) {
            this.recycleBitmap(this.bitmapsAlt[6]);
            this.bitmapsAlt[6] = this.loadBitmap("set_herolevel1_jp");
        } else if (language == 3) {
            this.recycleBitmap(this.bitmapsAlt[6]);
            this.bitmapsAlt[6] = this.loadBitmap("set_herolevel1_ch");
            this.recycleBitmap(this.bitmapsAlt[7]);
            this.bitmapsAlt[7] = this.loadBitmap("set_herolevel2_ch");
            this.recycleBitmap(this.bitmapsAlt[0]);
            this.bitmapsAlt[0] = this.loadBitmap("result_missionclear1_ch");
            this.recycleBitmap(this.bitmapsAlt[4]);
            this.bitmapsAlt[4] = this.loadBitmap("result_missionfail1_ch");
        }

    }

    /**
     * Releases the same groups loadUiImages2 loads, monster and effect images first.
     */
    public void recycleImages() {
        this.recycleMonsterImages();
        this.recycleBitmaps();

        for(int buildingIndex = 0; buildingIndex < this.buildingImages.length; ++buildingIndex) {
            this.recycleBitmap(this.buildingImages[buildingIndex]);
        }

        for(int baseIndex = 0; baseIndex < this.baseImages.length; ++baseIndex) {
            this.recycleBitmap(this.baseImages[baseIndex]);
        }

        for(int uiIndex = 0; uiIndex < this.bitmapsAlt.length; ++uiIndex) {
            this.recycleBitmap(this.bitmapsAlt[uiIndex]);
        }

    }

    public void loadStageImages() {
        // A set's images start at the sum of the counts of all earlier sets in the flat name
        // arrays below.
        int[] bgCountsPerDifficulty = new int[]{6, 5, 6, 5, 2};
        int[] objCountsPerDifficulty = new int[]{9, 11, 7, 7, 9};
        // Background set used by stages 11 to 20
        int[] difficultyMap = new int[10];
        // Indexed by stage - 11, so it covers stages 11 to 20; slot 0 stays 0, so stage 11 uses
        // set 0, and stage 21 or higher would index past the end.
        difficultyMap[1] = 1;
        difficultyMap[2] = 3;
        difficultyMap[3] = 2;
        difficultyMap[4] = 2;
        difficultyMap[5] = 4;
        difficultyMap[6] = 3;
        difficultyMap[7] = 1;
        difficultyMap[8] = 2;
        difficultyMap[9] = 4;
        // The title and mission scenes always use set 0.
        if (gameMode != Scene.TITLE && gameMode != Scene.MISSION) {
            if (stage <= 10) {
                // Integer division pairs stages: 1 and 2 give 0, 7 gives 3, 10 gives 4.
                difficulty = (stage - 1) / 2;
            } else {
                // Stage 14 reads difficultyMap[3], giving set 2.
                difficulty = difficultyMap[stage - 10 - 1];
            }
        } else {
            difficulty = 0;
        }

        String[] bgImageNames = new String[]{
                "stage1_bg_1", "stage1_bg_2", "stage1_bg_3", "stage1_bg_4", "stage1_bg_5", "stage1_bg_6",
                "stage2_bg_1", "stage2_bg_2", "stage2_bg_3", "stage2_bg_4", "stage2_bg_5",
                "stage3_bg_1", "stage3_bg_2", "null", "null", "null", "null",
                "stage4_bg_1", "null", "null", "null", "null",
                "stage5_bg_1", "null"
        };

        int bgOffset = 0;

        int index;
        // For set 2 the offset is 6 + 5 = 11, so stage3_bg_1 lands in heroFrames[0].
        for(index = 0; index < difficulty; ++index) {
            bgOffset += bgCountsPerDifficulty[index];
        }

        for(index = 0; index < bgCountsPerDifficulty[difficulty]; ++index) {
            this.heroFrames[index] = this.loadBitmap(bgImageNames[bgOffset + index]);
        }

        String[] bgObjectImageNames = new String[]{
                "stage1_bgobject_1", "stage1_bgobject_2", "stage1_bgobject_3", "stage1_bgobject_4", "stage1_bgobject_5",
                "stage1_bgobject_6_attack1", "stage1_bgobject_6_attack2", "stage1_bgobject_6_wait", "stage1_bgobject_7",
                "stage2_bgobject_01", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null",
                "null", "null", "null", "null", "null", "null", "null", "null", "null",
                "null", "null", "stage4_bgobject_6_attack1", "stage4_bgobject_6_attack2", "null", "null", "null",
                "null", "null", "stage5_bgobject_6", "stage5_bgobject_7", "stage5_bgobject_8", "stage5_bgobject_9"
        };
        int objectOffset = 0;

        for(index = 0; index < difficulty; ++index) {
            objectOffset += objCountsPerDifficulty[index];
        }

        // For set 2 the object offset is 9 + 11 = 20, and seven objects are loaded from names 20
        // to 26.
        for(index = 0; index < objCountsPerDifficulty[difficulty]; ++index) {
            this.digitImages[index] = this.loadBitmap(bgObjectImageNames[objectOffset + index]);
        }

        this.randomizeObjects();
    }

    /**
     * Walks every slot, not only the current set's count, so slots filled by an earlier, larger
     * set are released too.
     */
    public void recycleStageImages() {
        int index;
        for(index = 0; index < this.heroFrames.length; ++index) {
            this.recycleBitmap(this.heroFrames[index]);
        }

        for(index = 0; index < this.digitImages.length; ++index) {
            this.recycleBitmap(this.digitImages[index]);
        }

    }

    /**
     * Applies drag scrolling, then advances the animation for the current set; call once per frame
     * after loadStageImages.
     */
    public void updateBackground() {
        int index;
        if (dragging) {
            // With touchX 300 and dragPos 500 scrollX becomes -200 before clamping.
            scrollX = touchX - dragPos;
            // Clamps scrollX between identity(screenWidth - stageWidths[difficulty]) and
            // identity(0), so the scene's right edge never moves inside the screen and its left
            // edge never moves past 0.
            if (scrollX < identity(screenWidth - stageWidths[difficulty])) {
                scrollX = identity(screenWidth - stageWidths[difficulty]);
            }

            if (scrollX > 0) {
                scrollX = identity(0);
            }
        }

        switch (difficulty) {
            case 0:
                for(index = 0; index < 5; ++index) {
                    // Objects 0 to 4 fall 0 to 29 units per call; those past identity(330) restart
                    // at a random x within the scene and a y from -199 to 0.
                    objectY[index] += random.nextInt(30);
                    if (objectY[index] > identity(330)) {
                        objectX[index] = random.nextInt(stageWidths[difficulty]);
                        objectY[index] = -random.nextInt(200);
                    }
                }

                ++frameCounters[0];
                if (frameCounters[0] >= 6) {
                    frameCounters[0] = 0;
                }
                break;
            case 1:
                for(index = 0; index < 5; ++index) {
                    // Even objects drift left 4 units per call and odd ones 2, so they move at two
                    // speeds; past -100 they reappear 0 to 499 units beyond the scene's right edge
                    // with y from 0 to 249.
                    if (index % 2 == 0) {
                        objectX[index] -= 4;
                    } else {
                        objectX[index] -= 2;
                    }

                    if (objectX[index] < -100) {
                        objectX[index] = stageWidths[difficulty] + random.nextInt(500);
                        objectY[index] = random.nextInt(250);
                    }
                }

                ++frameCounters[0];
                if (frameCounters[0] >= 4) {
                    frameCounters[0] = 0;
                }

                // Every third call all five particles jump to a random x in the scene and y below
                // identity(140), each taking frame 0 or 1.
                ++frameCounters[1];
                if (frameCounters[1] >= 3) {
                    frameCounters[1] = 0;

                    for(index = 0; index < 5; ++index) {
                        particleX[index] = identity(random.nextInt(stageWidths[difficulty]));
                        particleY[index] = identity(random.nextInt(140));
                        particleFrame[index] = random.nextInt(2);
                    }
                }
                break;
            case 2:
                // Cycles 0 to 15.
                ++frameCounters[0];
                if (frameCounters[0] >= 16) {
                    frameCounters[0] = 0;
                }
                break;
            // Set 3 and any difficulty outside 0 to 4 have no animation.
            case 3:
            default:
                break;
            // Cycles 0 to 2; as the last case it needs no break.
            case 4:
                ++frameCounters[0];
                if (frameCounters[0] >= 3) {
                    frameCounters[0] = 0;
                }
        }

    }

    /*
     * Draws the layered backdrop for the stage that difficulty selects, and places that stage's moving
     * objects. randomizeObjects clears the shared object and particle arrays through resetState2, then
     * refills them with random positions for stages 0 and 1. drawScene2 reads those same arrays,
     * together with frameCounters, each time it runs. Each scenery piece is drawn at scrollX plus a
     * fixed stage-relative x from per-stage tables, so changing scrollX shifts the whole backdrop at
     * once. The bitmap arrays, stageWidths, frameCounters and the five-slot arrays must be assigned
     * before either method is called, since both dereference them without checks.
     */

	// Draws the scrolling background layers of the current stage.
	public void drawScene2() {
	
		// The tables are rebuilt on each call. A y table enters as screenHeight - identity(640 - y
		// - bitmap height); for example, groundY 105 with a 50-high heroFrames[1] gives
		// screenHeight - identity(485).
		int[] groundX = { 49, 265, 551, 725, 951, 1175, 1464 };
		int[] groundY = { 105, 140, 111, 160, 160, 109, 108 };

		int[] dirtX = { 45, 153, 247, 350, 448, 552, 662, 752, 842, 951, 1050, 1143, 1243, 1344, 1457 };
		int[] dirtY = { 271, 270, 271, 271, 276, 272, 276, 270, 277, 277, 276, 271, 276, 266, 271 };

		int[] iceX = { 56, 352, 662, 1030, 1372 };

		int[] tree2X = { 226, 581, 906, 1271 };
		int[] bushX = { 289, 813, 1183, 1451 };

		int[] tree1X = { 23, 343, 447, 739, 1018, 1272 };
		int[] snowX = { 66, 198, 1061, 1316 };
		int[] rockX = { 100, 277, 480, 636, 811, 918, 1130, 1409 };
		int[] rockY = { 128, 109, 128, 61, 128, 61, 111, 128 };
		// Stays zero except slots 1 and 4. It is passed per rock as drawBitmapAnchored's fifth
		// argument and must match rockX in length, or indexing throws.
		int[] rockFlipX = new int[8];
		rockFlipX[1] = 1;
		rockFlipX[4] = 1;

		int[] cloudX = { 22, 568, 1101 };
		int[] cloudBigX = { 272, 885, 1365 };
		int[] iceRockLX = { 23, 418, 909, 1294 };
		int[] iceRockSX = { 229, 667, 1157, 1520 };
		int[] seaRockX = { 135, 500, 836, 1205 };
		int[] bridgeX = { 200, 622, 925, 1119, 1510, 2031 };

		int[] bridgeDirtX = { 34, 334, 844, 1248, 1770, 1889, 2278 };
		int[] bridgeStoneX = { 79, 389, 472, 671, 959, 1070, 1347, 1446, 1598, 1930, 2109 };
		int[] bridgeStoneY = { 158, 158, 176, 159, 159, 159, 159, 177, 158, 158, 158 };

		int[] snowmanX = { 133, 666, 1171, 1590, 1845 };
		int[] snowmanY = { 366, 371, 365, 362, 381 };
		int[] snowmanHatX = { 272, 885, 1365 };
		int[] giantStoneX = { 445, 811, 1254, 1834, 2089 };
		int[] giantStoneY = { 344, 343, 347, 347, 345 };

		int[] baseRockX = { 114, 502, 1061, 1320, 1636, 2060, 2337 };
		int[] baseRockY = { 328, 329, 327, 333, 327, 327, 333 };
		int[] baseDirtX = { 168, 859, 1777, 2217 };
		int[] baseDirtY = { 304, 302, 305, 305 };

		int[] topRockX = { 234, 442, 802, 1040, 1277, 1454 };
		int[] rockPileX = { 17, 375, 651, 1142 };
		int[] springX = { 20, 286, 517, 783, 1074, 1416 };
		int[] stonePlatformX = { 80, 529, 877, 1303 };
		int[] stoneTowerX = { 25, 447, 819, 1057 };
		int[] stoneTowerY = { 358, 358, 362, 360 };

		int[] hatSnowmanX = { 702, 1168 };
		int[] snowBannerX = { 570, 1268 };
		int[] snowFarPeakX = { 52, 210, 370, 764, 965, 1017, 1432, 1498, 1525 };
		int[] snowFarPeakY = { 344, 352, 347, 344, 360, 346, 346, 362, 353 };
		int[] snowMidPeakX = { 117, 583, 840, 1330, 1742, 2108 };
		int[] snowBigPeakX = { 596, 1343, 1753 };
		int[] snowPeak2X = { 112, 369, 718, 908, 1135, 1263, 1500, 1800, 2060, 2201 };
		int[] snowPeak2Y = { 319, 319, 319, 315, 311, 310, 311, 311, 312, 317 };
		// Ten entries to pair one-to-one with snowPeak2X. Slots 3, 5, 7 and 8 pass 1 and the rest
		// pass 0.
		int[] snowPeak2Flip = new int[10];
		snowPeak2Flip[3] = 1;
		snowPeak2Flip[5] = 1;
		snowPeak2Flip[7] = 1;
		snowPeak2Flip[8] = 1;

		int[] snowRockX = { 51, 251, 317, 470, 651, 815, 905, 1084, 1264, 1450, 1545, 1800, 2060, 2152 };
		int[] snowRockY = { 325, 325, 334, 323, 323, 323, 329, 324, 324, 324, 324, 324, 324, 329 };
		int[] snowRockSmallX = { 99, 289, 706, 1125, 1584, 2192 };
		int[] snowRockSmallY = { 331, 325, 333, 326, 324, 331 };

		// Both branches tile heroFrames[0] the same way. The copy count is screenWidth / bitmap
		// width + 1; with a width of 800 and a bitmap width of 200 that gives 5, and the extra
		// copy covers any leftover partial width. The step between copies is identity(200), not
		// the bitmap width.
		if (difficulty >= 0 && difficulty < 4) {
			for (int i = 0; i < screenWidth / heroFrames[0].getWidth() + 1; i++) {
				drawBitmapAnchored(identity(200) * i + scrollX, identity(640), heroFrames[0], 100, 0, 3);
			}
		} else {
			for (int i = 0; i < screenWidth / heroFrames[0].getWidth() + 1; i++) {
				drawBitmapAnchored(identity(200) * i + scrollX, identity(640), heroFrames[0], 100, 0, 3);
			}
		}

		// A difficulty outside 0 to 4 matches no case, so only the strip above is drawn. The case
		// order does not matter because every case ends in break.
		switch (difficulty) {
		case 0:
			// Full-width layers repeat stageWidths[difficulty] / width + 1 times. With a stage
			// width of 1500 and a tile width of 400 that is 4 copies, ending at x 1200 + 400 =
			// 1600, which is past the stage edge.
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[5].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[5].getWidth(), screenHeight - identity(309), heroFrames[5], 100, 0, 3);
			}
			for (int i = 0; i < groundX.length; i++) {
				drawBitmapAnchored(scrollX + groundX[i], screenHeight - identity(640 - groundY[i] - heroFrames[1].getHeight()), heroFrames[1], 100, 0, 3);
			}
			for (int i = 0; i < dirtX.length; i++) {
				drawBitmapAnchored(scrollX + dirtX[i], screenHeight - identity(640 - dirtY[i] - heroFrames[4].getHeight()), heroFrames[4], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), identity(640), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < iceX.length; i++) {
				drawBitmapAnchored(scrollX + iceX[i], screenHeight - identity(393 - digitImages[2].getHeight()), digitImages[2], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[3].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[3].getWidth(), identity(590), heroFrames[3], 100, 0, 3);
			}
			for (int i = 0; i < cloudX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudX[i]), identity(640) - identity(103), digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < cloudBigX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudBigX[i]), identity(640) - identity(95), digitImages[4], 100, 0, 3);
			}
			for (int i = 0; i < tree2X.length; i++) {
				drawBitmapAnchored(scrollX + identity(tree2X[i]), screenHeight - identity(341 - digitImages[1].getHeight()), digitImages[1], 100, 0, 3);
			}
			for (int i = 0; i < bushX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bushX[i]), screenHeight - identity(324 - digitImages[0].getHeight()), digitImages[0], 100, 0, 3);
			}
			// objectY is passed raw here, while objectX goes through identity. The y values come
			// from randomizeObjects case 0, where they range from -199 to 0.
			for (int i = 0; i < 5; i++) {
				drawSpriteScaled(identity(objectX[i]) + scrollX, objectY[i], 6, digitImages[8], frameCounters[0], 100, 0, 0);
			}
			break;
		case 1:
			// frameCounters[1] picks 50, 100 or 50 as the scale argument for all five particles.
			// Any other value throws ArrayIndexOutOfBoundsException.
			int[] scaleArr = { 50, 100, 50 };
			for (int i = 0; i < 5; i++) {
				// particleX and particleY are already passed through identity in randomizeObjects
				// and pass through it again here.
				drawSpriteScaled(identity(particleX[i]) + scrollX, identity(particleY[i]), 2, digitImages[10], particleFrame[i],
						scaleArr[frameCounters[1]], 0, 0);
			}

			// No scrollX term, so this overlay keeps a fixed screen position while the scenery
			// around it moves.
			drawBitmapAnchored(identity(448), identity(27), digitImages[6], 100, 0, 0);
			for (int i = 0; i < tree1X.length; i++) {
				drawBitmapAnchored(scrollX + identity(tree1X[i]), identity(640) - identity(141), heroFrames[3], 100, 0, 3);
			}
			for (int i = 0; i < snowX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowX[i]), identity(640) - identity(198), heroFrames[4], 100, 0, 3);
			}
			for (int i = 0; i < rockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(rockX[i]), identity(640) - identity(rockY[i]), heroFrames[1], 100, rockFlipX[i], 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), identity(590), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < cloudX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudX[i]), identity(640) - identity(103), digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < cloudBigX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudBigX[i]), identity(640) - identity(95), digitImages[4], 100, 0, 3);
			}
			for (int i = 0; i < iceRockLX.length; i++) {
				drawBitmapAnchored(scrollX + identity(iceRockLX[i]), identity(640) - identity(119), digitImages[1], 100, 0, 3);
			}
			for (int i = 0; i < iceRockSX.length; i++) {
				drawBitmapAnchored(scrollX + identity(iceRockSX[i]), identity(640) - identity(125), digitImages[2], 100, 0, 3);
			}
			for (int i = 0; i < seaRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(seaRockX[i]), identity(640) - identity(115), digitImages[0], 100, 0, 3);
			}
			// Even slots draw digitImages[8] and odd slots draw digitImages[9]. Adding i to the
			// frame staggers the animation; with frameCounters[0] at 3, slot 2 shows frame (3 + 2)
			// % 4 = 1.
			for (int i = 0; i < 5; i++) {
				if (i % 2 == 0) {
					drawSpriteScaled(scrollX + identity(objectX[i]), identity(objectY[i]), 4, digitImages[8], (frameCounters[0] + i) % 4,
							100, 0, 0);
				} else {
					drawSpriteScaled(scrollX + identity(objectX[i]), identity(objectY[i]), 4, digitImages[9], (frameCounters[0] + i) % 4,
							100, 0, 0);
				}
			}
			// The two sprites run two frames apart. When the first shows frame 1, the second shows
			// (1 + 2) % 4 = 3.
			drawSpriteScaled(scrollX + identity(570), identity(640) - identity(200), 4, digitImages[7], frameCounters[0], 100, 0, 0);
			drawSpriteScaled(scrollX + identity(980), identity(640) - identity(220), 4, digitImages[7], (frameCounters[0] + 2) % 4, 100,
					0, 0);
			break;
		case 4:
			// Twelve fixed copies spaced 200 apart, starting at 62; the last sits at 62 + 11 * 200
			// = 2262 before identity.
			for (int i = 0; i < 12; i++) {
				drawSpriteScaled(scrollX + identity(62 + i * 200), screenHeight - identity(561 - digitImages[1].getHeight()), 3,
						digitImages[1], frameCounters[0], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[1].getWidth() + 1; i++) {
				// mcRandom only holds the tile width here, read once per iteration.
				final int mcRandom = heroFrames[1].getWidth();
				drawBitmapAnchored(scrollX + i * mcRandom, identity(590), heroFrames[1], 100, 0, 3);
			}
			for (int i = 0; i < snowMidPeakX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowMidPeakX[i]), screenHeight - identity(360 - digitImages[4].getHeight()), digitImages[4],
						100, 0, 3);
			}
			for (int i = 0; i < snowBigPeakX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowBigPeakX[i]), screenHeight - identity(368 - digitImages[5].getHeight()), digitImages[5],
						100, 0, 3);
			}
			for (int i = 0; i < snowPeak2X.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowPeak2X[i]), screenHeight - identity(640 - snowPeak2Y[i] - digitImages[3].getHeight()),
						digitImages[3], 100, snowPeak2Flip[i], 3);
			}
			for (int i = 0; i < snowRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowRockX[i]), screenHeight - identity(640 - snowRockY[i] - digitImages[0].getHeight()),
						digitImages[0], 100, 0, 3);
			}
			for (int i = 0; i < snowRockSmallX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowRockSmallX[i]),
						screenHeight - identity(640 - snowRockSmallY[i] - digitImages[2].getHeight()), digitImages[2], 100, 0, 3);
			}
			break;
		case 2:
			// Like the stage 1 overlay, this has no scrollX offset, so it keeps a fixed screen
			// position.
			drawBitmapAnchored(identity(448), identity(27), digitImages[5], 100, 0, 0);
			for (int i = 0; i < bridgeX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bridgeX[i]), screenHeight - identity(372 - heroFrames[4].getHeight()), heroFrames[4],
						100, 0, 3);
			}
			for (int i = 0; i < bridgeDirtX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bridgeDirtX[i]), screenHeight - identity(429 - heroFrames[5].getHeight()), heroFrames[5],
						100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), screenHeight - identity(269), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < bridgeStoneX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bridgeStoneX[i]), screenHeight - identity(640 - bridgeStoneY[i] - heroFrames[1].getHeight()),
						heroFrames[1], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[3].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[3].getWidth(), identity(590), heroFrames[3], 100, 0, 3);
			}
			for (int i = 0; i < snowmanX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowmanX[i]), screenHeight - identity(640 - snowmanY[i] - digitImages[3].getHeight()),
						digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < snowmanHatX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowmanHatX[i]), screenHeight - identity(288 - digitImages[4].getHeight()), digitImages[4],
						100, 0, 3);
			}
			for (int i = 0; i < giantStoneX.length; i++) {
				drawBitmapAnchored(scrollX + identity(giantStoneX[i]), screenHeight - identity(640 - giantStoneY[i] - digitImages[2].getHeight()),
						digitImages[2], 100, 0, 3);
			}
			for (int i = 0; i < baseRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(baseRockX[i]), screenHeight - identity(640 - baseRockY[i] - digitImages[1].getHeight()),
						digitImages[1], 100, 0, 3);
			}
			for (int i = 0; i < baseDirtX.length; i++) {
				drawBitmapAnchored(scrollX + identity(baseDirtX[i]), screenHeight - identity(640 - baseDirtY[i] - digitImages[0].getHeight()),
						digitImages[0], 100, 0, 3);
			}
			// Each column draws digitImages[6] twice, 480 apart vertically at
			// identity(frameCounters[0] * 30) and identity(that - 480). For example,
			// frameCounters[0] = 4 gives 120 and -360.
			for (int i = 0; i < stageWidths[difficulty] / digitImages[6].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * digitImages[6].getWidth(), identity(frameCounters[0] * 30), digitImages[6], 100, 0, 0);
				drawBitmapAnchored(scrollX + i * digitImages[6].getWidth(), identity(frameCounters[0] * 30 - 480), digitImages[6], 100, 0, 0);
			}
			break;
		case 3:
			for (int i = 0; i < topRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(topRockX[i]), screenHeight - identity(376 - heroFrames[3].getHeight()), heroFrames[3], 100,
						0, 3);
			}
			for (int i = 0; i < rockPileX.length; i++) {
				drawBitmapAnchored(scrollX + identity(rockPileX[i]), screenHeight - identity(391 - heroFrames[4].getHeight()), heroFrames[4],
						100, 0, 3);
			}
			for (int i = 0; i < springX.length; i++) {
				drawBitmapAnchored(scrollX + identity(springX[i]), screenHeight - identity(497 - heroFrames[1].getHeight()), heroFrames[1], 100,
						0, 3);
			}
			for (int i = 0; i < stonePlatformX.length; i++) {
				drawBitmapAnchored(scrollX + identity(stonePlatformX[i]), screenHeight - identity(409 - digitImages[0].getHeight()), digitImages[0],
						100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), identity(590), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < stoneTowerX.length; i++) {
				drawBitmapAnchored(scrollX + identity(stoneTowerX[i]), screenHeight - identity(640 - stoneTowerY[i] - digitImages[3].getHeight()),
						digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < hatSnowmanX.length; i++) {
				drawBitmapAnchored(scrollX + identity(hatSnowmanX[i]), screenHeight - identity(271 - digitImages[4].getHeight()), digitImages[4],
						100, 0, 3);
			}
			// The y offset uses the height of digitImages[3], but the bitmap drawn is
			// digitImages[1].
			for (int i = 0; i < snowBannerX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowBannerX[i]), screenHeight - identity(303 - digitImages[3].getHeight()), digitImages[1],
						100, 0, 3);
			}
			for (int i = 0; i < snowFarPeakX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowFarPeakX[i]), screenHeight - identity(640 - snowFarPeakY[i] - digitImages[2].getHeight()),
						digitImages[2], 100, 0, 3);
			}
			break;
		}

	}

	/**
	 * Zeroes the two frame counters and all five slots of each object and particle array. Stages
	 * that randomizeObjects does not fill keep these zeros.
	 */
	public void resetState2() {
		frameCounters[0] = 0;
		frameCounters[1] = 0;
		for (int i = 0; i < 5; i++) {
			objectX[i] = 0;
			objectY[i] = 0;
			particleX[i] = 0;
			particleY[i] = 0;
			particleFrame[i] = 0;
		}
	}

	/**
	 * Always clears state before filling it, so nothing from an earlier stage remains. For
	 * difficulty values other than 0 and 1, everything is left at zero.
	 */
	public void randomizeObjects() {
		// A fresh Random is created on each call, so layouts differ between calls, with no seed to
		// reproduce them.
		Random mcRandom = new Random();
		resetState2();
		int i;
		switch (difficulty) {
		case 0:
			for (i = 0; i < 5; i++) {
				// nextInt needs a positive bound, so stageWidths[difficulty] must be above zero or
				// IllegalArgumentException is thrown. x lands in 0 to width - 1, and y in -199 to
				// 0, at or above the top edge.
				objectX[i] = mcRandom.nextInt(stageWidths[difficulty]);
				objectY[i] = -mcRandom.nextInt(200);
			}
			break;
		case 1:
			for (i = 0; i < 5; i++) {
				// Objects start past the stage's right end, from stageWidth to stageWidth + 499;
				// with a stage width of 1500 that is 1500 to 1999. y lands in 0 to 249.
				objectX[i] = stageWidths[difficulty] + mcRandom.nextInt(500);
				objectY[i] = mcRandom.nextInt(250);
			}
			for (i = 0; i < 5; i++) {
				// Stored after identity, unlike the object positions. particleFrame is 0 or 1 and
				// is passed as drawBitmapScaled's frame argument in stage 1.
				particleX[i] = identity(mcRandom.nextInt(stageWidths[difficulty]));
				particleY[i] = identity(mcRandom.nextInt(140));
				particleFrame[i] = mcRandom.nextInt(2);
			}
			break;
		}
	}

    /*
     * Turns queued touch coordinates into battle actions and steps and draws the cannon, its
     * ammunition queue and the base on an Android SurfaceView. The actions are summon slots, items,
     * hero skills, cannon aiming, the laser, the menu, mini map scrolling and field taps. The caller
     * must fill xy; handleTouchInput consumes one pending event per call and sets shared
     * fields such as aiming, paused, step and waveCount. updateGameLogic2 advances those counters once
     * per tick and fires queued shots. drawCannonScene and drawWaveIndicator then read the same
     * counters to pick animation frames. loadCannonBitmaps must run before drawing, and
     * recycleCannonBitmaps releases what it loaded.
     */

   static boolean soundOn;
   /**
    * Stays at 1 unless loadSavedScore reads a saved value.
    */
   static int difficulty2 = 1;
   static boolean initialized = false;
   static int[] statCounters = new int[6];
   public static int bonusState = 0;
   int dragX;
   int dragY;
   int targetIndex;
   Bitmap foregroundBitmap;
   /**
    * Barrel offset subtracted from the cannon's x when drawn: power / 3 while aiming, then shrunk
    * by the recoil steps in updateGameLogic2.
    */
   int barrelRecoil;
   int blinkIndex;
   int flagFrame;
   int hitTimer;
   /**
    * At most one of aiming, itemTouched and fieldTouched is started per touch-down, and the
    * matching touch-up clears it.
    */
   boolean fieldTouched;
   /**
    * Angle to restore after a volley or the laser; -100 means nothing is saved.
    */
   int savedAngle;
   /**
    * Drag power from 0 to 100, measured while aiming.
    */
   int towerSlots;
   boolean aiming;
   boolean itemTouched;
   int apPoints;
   int miniMapCenterX;
   Bitmap[] cannonEffects = new Bitmap[3];
   Bitmap[] cannonIcons = new Bitmap[7];
   Bitmap[] castleBitmaps = new Bitmap[7];
   Bitmap[] soldierBitmaps;
   Bitmap[] enemyBitmaps;
   Bitmap[] bossBitmaps;
   Bitmap[] extraBitmaps;
   /**
    * Three-entry ammunition queue: codes 0..99 spawn units, 100..199 spawn effects, -1 is empty,
    * and the entries are kept packed at the front.
    */
   int[] itemCooldowns;
   int[] slotCooldowns;
   int[] itemDurations;

   /**
    * Handles one pending event per call in priority order: touch-down first, then move, then
    * touch-up. A down is ignored while a gesture is active. Otherwise it is tested against screen
    * regions in a fixed order, and the first region hit wins.
    */
   public void handleTouchInput() {
      if (xy[0] == -1 && xy[1] == -1) {
         if (xy[2] == -1 && xy[3] == -1) {
            // A touch-up ends whichever gesture is active, checked in the order aiming, item,
            // field.
            if (xy[4] != -1 || xy[5] != -1) {
               touchX = xy[4];
               touchY = xy[5];
               if (aiming) {
                  aiming = false;
               } else if (itemTouched) {
                  itemTouched = false;
               } else if (fieldTouched) {
                  fieldTouched = false;
               }

               xy[4] = -1;
               xy[5] = -1;
            }
         } else {
            // A move only updates the drag point that updateGameLogic2 uses for aim.
            dragX = xy[2];
            dragY = xy[3];
            xy[2] = -1;
            xy[3] = -1;
         }
      } else if (!aiming && !itemTouched && !fieldTouched) {
         touchX = xy[0];
         touchY = xy[1];
         dragX = xy[0];
         dragY = xy[1];
         // Bottom bar: 720 wide, split into eight 90-wide slots; for example touchX 200 falls in
         // slot 2 (180 to 270).
         if (identity(0) <= touchX && touchX < identity(720) && identity(640) - effectBitmaps[8].getHeight() <= touchY && touchY < identity(640)) {
            if (step <= 0 && !paused) {
               for(int index = 0; index < 8; ++index) {
                  if (identity(index * 90) <= touchX && touchX < identity((index + 1) * 90) && slotCooldowns[index] == 0) {
                     // Slot codes: below 200 are units, 200 to 202 are consumable items.
                     if (activeSkills[index] >= 0 && activeSkills[index] < 200) {
                        if (trySummon(activeSkills[index])) {
                           if (activeSkills[index] >= 100) {
                              // Codes 100 to 199 take their cooldown from itemDurations, for
                              // example code 105 uses itemDurations[5]; lower codes use the unit
                              // cooldown plus the actor bonus.
                              slotCooldowns[index] = itemDurations[activeSkills[index] - 100];
                           } else {
                              slotCooldowns[index] = upgrades[activeSkills[index]].dir + actorStats[activeSkills[index]].cooldownBonus;
                           }

                           // Starts the firing sequence when the cannon is idle, so
                           // updateGameLogic2 fires the queue at tick 6.
                           if (waveCount == 0) {
                              waveCount = 1;
                           }
                        }
                     } else if (activeSkills[index] == 200 && bonusCount2[1] > 0) {
                        shieldTicks = 140;
                        --bonusCount2[1];
                     } else if (activeSkills[index] == 201 && bonusCount2[2] > 0) {
                        baseHealth[0] += 1000;
                        // The heal is capped by the base level's HP: with itemCounts[1] = 12 the
                        // cap is baseHpTable[2].
                        if (baseHealth[0] > baseHpTable[itemCounts[1] / 5]) {
                           baseHealth[0] = baseHpTable[itemCounts[1] / 5];
                        }

                        --bonusCount2[2];
                     } else if (activeSkills[index] == 202 && bonusCount2[3] > 0) {
                        // Starts a ten-shot volley at -45 degrees; the current angle is saved and
                        // restored when the volley ends.
                        step = 10;
                        waveCount = 1;
                        savedAngle = angle;
                        angle = -45;
                        slotCooldowns[index] = 600;
                     }
                     // The bar stops at the first slot under the finger that is ready, whether or
                     // not its action succeeded.
                     break;
                  }
               }
            }

            xy[0] = -1;
            xy[1] = -1;
         } else if (identity(730) <= touchX && touchX < identity(730) + effectBitmaps[9].getWidth() / 5 && identity(640) - effectBitmaps[9].getHeight() <= touchY && touchY < identity(640)) {
            if (player.hp > 0) {
               if (player.flip == 0) {
                  player.flip = 1;
                  player.state = ActorState.WALK;
               } else {
                  player.flip = 0;
               }

               player.animFrame = 0;
            } else if (bonusCount2[0] > 0) {
               player.hp = player.maxHp;
               resetPlayer();
               --bonusCount2[0];
            }
         } else if (identity(720) + identity(118) <= touchX && touchX < identity(720) + identity(118) + identity(105) + effectBitmaps[10].getWidth() && identity(640) - effectBitmaps[10].getHeight() <= touchY && touchY < identity(640) && player.active && (player.state == ActorState.WAIT || player.state == ActorState.WALK)) {
            for(int index = 0; index < 2; ++index) {
               if (identity(720) + identity(118) + identity(index * 105) <= touchX && touchX < identity(720) + identity(118) + identity((index + 1) * 105) && player.statArr[index] == 0) {
                  player.skillMode = index + 1;
                  // The cooldown comes from the castles entry for the hero type; resetting frame
                  // to 0 restarts the skill animation.
                  player.statArr[index] = castles[player.heroId].frames[index];
                  player.animFrame = 0;
                  player.state = ActorState.SKILL;
                  if (player.heroId == 2 && player.skillMode == 2) {
                     assignTargets();
                  }

                  switch(player.heroId) {
                  case 0:
                     if (player.skillMode == 1) {
                        setSoundPlaying(16, false);
                     } else {
                        setSoundPlaying(27, false);
                     }
                     break;
                  case 1:
                     if (player.skillMode == 1) {
                        setSoundPlaying(14, false);
                     } else {
                        setSoundPlaying(17, false);
                     }
                     break;
                  case 2:
                     setSoundPlaying(14, false);
                  }
               }
            }
         } else if (checkBonusHit() || triggerShot()) {
            xy[0] = -1;
            xy[1] = -1;
         } else if (scrollX + identity(190) - effectBitmaps[30].getWidth() / 2 <= touchX && touchX < scrollX + identity(190) + effectBitmaps[30].getWidth() / 2 && identity(462) - effectBitmaps[30].getHeight() / 2 <= touchY && touchY < identity(368) + identity(94) + effectBitmaps[30].getHeight() / 2 && waveCount == 0 && (apPoints >= 70 || baseHealth[0] <= 100 && !needsRedraw) && gameMode == Scene.PLAY) {
            // One free laser shot is allowed while the base is low; otherwise it costs 70 points.
            if (baseHealth[0] > 100 || needsRedraw) {
               apPoints -= 70;
            } else {
               needsRedraw = true;
            }

            // Sets paused, which makes updateGameLogic2 run the laser sequence from waveCount 0;
            // the angle is saved and flattened to 0 meanwhile.
            savedAngle = angle;
            angle = 0;
            barrelRecoil = 0;
            waveCount = 0;
            paused = true;
            resetSoldierCounters();
            setTouchMode(false);
            setSoundPlaying(31, false);
         } else if (scrollX + identity(195) - effectBitmaps[30].getWidth() / 2 <= touchX && touchX < scrollX + identity(195) + effectBitmaps[30].getWidth() / 2 && identity(364) - effectBitmaps[30].getHeight() / 2 <= touchY && touchY < identity(364) + effectBitmaps[31].getHeight() / 2) {
            if (step <= 0) {
               aiming = true;
               scrollX = 0;
            } else {
               xy[0] = -1;
               xy[1] = -1;
            }
         } else if (viewWidth - identity(75) <= touchX && touchX < viewWidth - identity(75) + effectBitmaps[15].getWidth() && (gameMode == Scene.PLAY && identity(69) <= touchY && touchY < identity(69) + effectBitmaps[15].getHeight() || gameMode == Scene.BONUS && identity(10) <= touchY && touchY < identity(10) + effectBitmaps[15].getHeight())) {
            setOverlay(MessageCode.MENU);
            if (paused) {
               stopVibration();
            }
         } else if (miniMapCenterX - effectBitmaps[16].getWidth() / 2 <= touchX && touchX < miniMapCenterX + effectBitmaps[16].getWidth() / 2 && identity(7) <= touchY && touchY < identity(7) + effectBitmaps[16].getHeight() + identity(30)) {
            // Touch on the mini map scrolls the stage.
            scrollX = -((touchX - (miniMapCenterX - effectBitmaps[16].getWidth() / 2)) * ((stageWidths[difficulty] - viewWidth) / effectBitmaps[16].getWidth()));
            if (scrollX > 0) {
               scrollX = 0;
            }

            if (scrollX < -(stageWidths[difficulty] - viewWidth)) {
               scrollX = -(stageWidths[difficulty] - viewWidth);
            }
         } else if (bonusCount2[4] > 0 && scrollX + projectiles[0].x - bossEffects[2].getWidth() / 6 <= touchX && touchX < scrollX + projectiles[0].x + bossEffects[2].getWidth() / 6 && projectiles[0].y <= touchY && touchY < projectiles[0].y + bossEffects[2].getHeight()) {
            itemTouched = true;
         } else {
            // Field touch: subtracting the non-positive scrollX turns touchX into a stage
            // coordinate.
            touchX -= scrollX;
            fieldTouched = true;
         }

         xy[0] = -1;
         xy[1] = -1;
      } else {
         xy[0] = -1;
         xy[1] = -1;
      }

   }

   /**
    * The body bitmap depends on the cannon level: itemCounts[0] = 25 loads "cannon3". Slots 2 to 6
    * of cannonBitmaps are not loaded here; slots 7 to 10 hold the laser sheets.
    */
   public void loadCannonBitmaps() {
      String[] names = new String[]{"cannon_laser0", "cannon_laser1", "cannon_laser2", "cannon_laser3"};
      cannonBitmaps[0] = loadBitmap("cannon0");
      cannonBitmaps[1] = loadBitmap("cannon" + (itemCounts[0] / 10 + 1));

      int index;
      for(index = 7; index < cannonBitmaps.length; ++index) {
         cannonBitmaps[index] = loadBitmap(names[index - 7]);
      }

      names = new String[]{"cannoneff_1", "cannoneff_2", "cannoneff_3"};

      for(index = 0; index < 3; ++index) {
         cannonEffects[index] = loadBitmap(names[index]);
      }

      names = new String[]{"cannonicon_1", "cannonicon_2", "cannonicon_3", "cannonicon_4", "cannonicon_5", "cannonicon_6", "cannonball"};

      for(index = 0; index < 7; ++index) {
         cannonIcons[index] = loadBitmap(names[index]);
      }

   }

   /**
    * Passes every slot of the three cannon arrays to recycleBitmap, including slots that
    * loadCannonBitmaps never fills.
    */
   public void recycleCannonBitmaps() {
      int index;
      for(index = 0; index < cannonBitmaps.length; ++index) {
         recycleBitmap(cannonBitmaps[index]);
      }

      for(index = 0; index < cannonEffects.length; ++index) {
         recycleBitmap(cannonEffects[index]);
      }

      for(index = 0; index < cannonIcons.length; ++index) {
         recycleBitmap(cannonIcons[index]);
      }

   }

   /**
    * Runs one tick of one of three modes. The laser sequence runs while paused, the aim
    * measurement while aiming, and otherwise the firing sequence or the idle blink.
    */
   public void updateGameLogic2() {
      if (fadeMode > 0) {
         updateFade(4);
      }

      // Laser timeline: vibration starts at tick 3, damage lands from 9 to 57, touch mode returns
      // at 59, and the angle is restored at 61.
      if (paused) {
         ++waveCount;
         if (waveCount == 3) {
            vibrate(50000);
         }

         if (waveCount == 59) {
            setTouchMode(true);
            stopVibration();
         }

         if (waveCount >= 61) {
            angle = savedAngle;
            savedAngle = -100;
            waveCount = 0;
            paused = false;
         }

         if (paused && 9 <= waveCount && waveCount <= 57) {
            int damage = 5;
            // Damage grows with base level: itemCounts[1] = 35 gives level 7 and damage 5 + 6 / 3
            // = 7.
            if (itemCounts[1] / 5 > 3) {
               damage += (itemCounts[1] / 5 - 1) / 3;
            }

            for(int index = 0; index < 100; ++index) {
               if (monsters[index].alive) {
                  ++monsters[index].hitCount;
                  // Each live monster is hit once every 5 ticks, counted by its own hitCount.
                  if (monsters[index].hitCount >= 5) {
                     monsters[index].hp -= damage;
                     monsters[index].flash = true;
                     monsters[index].hurtTimer = 0;
                     addItem(2, index, damage);
                     monsters[index].hitCount = 0;
                  }
               }
            }

            if (baseHealth[1] > 0) {
               ++comboCount3;
               if (comboCount3 >= 5) {
                  damageBase(20, damage);
                  comboCount3 = 0;
               }
            }

            // Returns so the firing code below never runs during the laser.
            return;
         }
      } else if (aiming) {
         int dx;
         // Angle and power come from dragging back from the touch-down point.
         if (dragX <= touchX && dragY >= touchY) {
            dx = identity(touchX) - identity(dragX);
            angle = (int)(-Math.atan2((double)(identity(dragY) - identity(touchY)), (double)dx) * 180.0D / 3.141592653589793D);
            if (angle > 0) {
               angle = 0;
            } else if (angle < -90) {
               angle = -90;
            }
         }

         dx = identity(touchX) - identity(dragX);
         int dy = identity(dragY) - identity(touchY);
         // Negative components are zeroed, so a drag the other way gives no power; dx 60 and dy 80
         // give power 100.
         if (dx < 0) {
            dx = 0;
         }

         if (dy < 0) {
            dy = 0;
         }

         towerSlots = (int)Math.sqrt((double)(dy * dy + dx * dx));
         if (towerSlots > 100) {
            towerSlots = 100;
         } else if (towerSlots < 0) {
            towerSlots = 0;
         }

         int[] powerBonus = new int[]{0, 0, 1, 2, 3, 4, 6, 8, 10, 12, 15};
         // itemCounts[0] / 5 must stay within 0..10 for this table; with itemCounts[0] = 12 the
         // rate is (1 + 40) * power / 100.
         coinRate = powerBonus[itemCounts[0] / 5] + 40;
         coinRate = towerSlots * coinRate / 100;
         barrelRecoil = towerSlots / 3;
      } else {
         if (waveCount == 0) {
            // While idle, blinkIndex cycles 0 to 3 to pick the pulsing alpha in drawCannonScene.
            ++blinkIndex;
            if (blinkIndex > 3) {
               blinkIndex = 0;
            }
         } else {
            ++waveCount;
            // Tick 6 fires: either the front queue entry or one volley shot.
            if (waveCount == 6) {
               if (step <= 0) {
                  for(int index = 0; index < 3; ++index) {
                     if (itemCooldowns[index] >= 0 && itemCooldowns[index] < 100) {
                        spawnUnit(itemCooldowns[index]);
                        // Unit codes whose remainder by 9 is 8 play sound 29 instead of 42.
                        if (itemCooldowns[index] % 9 != 8) {
                           setSoundPlaying(42, false);
                        } else {
                           setSoundPlaying(29, false);
                        }

                        itemCooldowns[index] = -1;

                        // Packs the queue after removing an entry: [3, 105, -1] becomes [105, -1,
                        // -1].
                        for(int shift = index; shift < 2; ++shift) {
                           if (itemCooldowns[shift + 1] >= 0) {
                              itemCooldowns[shift] = itemCooldowns[shift + 1];
                              itemCooldowns[shift + 1] = -1;
                           }
                        }
                        break;
                     }

                     if (100 <= itemCooldowns[index] && itemCooldowns[index] < 200) {
                        int effectId = itemCooldowns[index] + 300;
                        int baseX = identity(280) + cannonIcons[6].getWidth() / 9;
                        // angle / 90 is integer division, so the muzzle offset is 0 for -89..0 and
                        // -120 only at -90.
                        int effectX = identity(angle / 90 * 120) + baseX;
                        int baseY = identity(211) + cannonIcons[6].getHeight();
                        spawnEffect(effectId, effectX, identity(angle / 90 * 120) + baseY, 0, 3, 0);
                        itemCooldowns[index] = -1;

                        for(int shift = index; shift < 2; ++shift) {
                           if (itemCooldowns[shift + 1] >= 0) {
                              itemCooldowns[shift] = itemCooldowns[shift + 1];
                              itemCooldowns[shift + 1] = -1;
                           }
                        }

                        setSoundPlaying(42, false);
                        break;
                     }
                  }
               } else {
                  int baseX = identity(280) + cannonIcons[6].getWidth() / 9;
                  int effectX = identity(0) + baseX;
                  int baseY = identity(211) + cannonIcons[6].getHeight();
                  spawnEffect(300, effectX, identity(0) + baseY, 0, 3, 0);
                  --step;
                  setSoundPlaying(42, false);
               }

               // After a shot the trajectory dots are cleared and the device vibrates briefly.
               clearBulletQueue();
               vibrate(200);
            }

            // Recoil of the barrel.
            if (4 <= waveCount && waveCount <= 6) {
               barrelRecoil -= 5;
            } else {
               if (waveCount == 7 || waveCount == 8) {
                  barrelRecoil /= 2;
               } else if (waveCount == 9) {
                  barrelRecoil = 0;
               }
            }

            // The angle saved by the volley or laser comes back at tick 12, once no volley shots
            // remain.
            if (step == 0 && savedAngle != -100 && waveCount == 12) {
               angle = savedAngle;
               savedAngle = -100;
            }

            // After tick 12 the sequence restarts at 1 while volley shots or queued ammunition
            // remain; otherwise the cannon goes idle.
            if (waveCount > 12) {
               waveCount = 0;
               if (step > 0) {
                  waveCount = 1;
               } else {
                  for(int index = 0; index < 3; ++index) {
                     if (itemCooldowns[index] >= 0) {
                        waveCount = 1;
                        barrelRecoil = towerSlots / 3;
                        return;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Reads the whole file until end of stream and stores its first comma-separated field as
    * difficulty2; an IOException leaves the old value.
    */
   public void loadSavedScore() {
      try {
         FileInputStream stream = appContext.openFileInput("Ignore.txt");
         byte[] data = new byte[stream.available()];

         while(stream.read(data) != -1) {
         }

         stream.close();
         difficulty2 = Integer.parseInt((new String(data)).split(",")[0]);
      } catch (IOException e) {
      }

   }

   /**
    * Chooses frames from the same waveCount timelines that updateGameLogic2 advances, drawing in
    * stage coordinates offset by scrollX.
    */
   public void drawCannonScene() {
      int[] blinkAlphas = new int[]{33, 66, 100, 66};
      if (!paused) {
         // Barrel and muzzle flash rotate together about one pivot; the restore below must match
         // this save.
         if (angle != 0) {
            canvas.save();
            canvas.rotate((float)angle, (float)(scrollX + identity(55) + identity(139)), (float)(identity(174) + identity(209)));
         }

         if (4 <= waveCount && waveCount <= 9) {
            drawSpriteScaled(scrollX + identity(228) - barrelRecoil, identity(283), 6, cannonEffects[2], waveCount - 4, 100, 0, 0);
         }

         if (1 <= waveCount && waveCount <= 6) {
            drawSpriteScaled(scrollX + identity(55) - barrelRecoil, identity(268), 6, cannonBitmaps[1], waveCount - 1, 100, 0, 0);
         } else {
            drawSpriteScaled(scrollX + identity(55) - barrelRecoil, identity(268), 6, cannonBitmaps[1], 0, 100, 0, 0);
         }

         if (angle != 0) {
            canvas.restore();
         }
      } else {
         int x;
         if (9 <= waveCount && waveCount <= 57) {
            // Beam tiles use sheets of 6 frames, so each tile is width / 6 wide; the count adds 1
            // to cover the stage's remainder.
            drawSpriteScaled(identity(270) + scrollX, identity(224), 3, cannonBitmaps[8], (waveCount - 9) % 3, 100, 0, 0);

            for(int index = 0; index < stageWidths[difficulty] / (cannonBitmaps[9].getWidth() / 6) + 1; ++index) {
               x = scrollX + identity(270) + cannonBitmaps[8].getWidth() / 3;
               drawSpriteScaled(x + cannonBitmaps[9].getWidth() * index / 6, identity(224), 6, cannonBitmaps[9], (waveCount - 9) % 3, 100, 0, 0);
            }

            x = scrollX + identity(270) + cannonBitmaps[8].getWidth() / 3;
            // Two sparks move 100 px per tick and wrap every 6 ticks.
            drawBitmapAnchored(x + (waveCount - 9) % 6 * identity(100), identity(264), cannonBitmaps[10], 100, 0, 0);
            x = scrollX + identity(270) + cannonBitmaps[8].getWidth() / 3 + identity(600);
            drawBitmapAnchored(x + (waveCount - 9) % 6 * identity(100), identity(290), cannonBitmaps[10], 100, 0, 0);
         } else if (58 <= waveCount && waveCount <= 60) {
            // Ticks 58 to 60 show fade frames 3 to 5 of the beam.
            for(int index = 0; index < stageWidths[difficulty] / (cannonBitmaps[9].getWidth() / 6) + 1; ++index) {
               x = scrollX + identity(270);
               drawSpriteScaled(x + cannonBitmaps[9].getWidth() * index / 6, identity(224), 6, cannonBitmaps[9], (waveCount - 58) % 3 + 3, 100, 0, 0);
            }
         }

         if (3 <= waveCount && waveCount <= 8) {
            drawSpriteScaled(identity(55) + scrollX, identity(264), 6, cannonBitmaps[1], waveCount - 3, 100, 0, 0);
         } else {
            drawSpriteScaled(identity(55) + scrollX, identity(268), 6, cannonBitmaps[1], 0, 100, 0, 0);
         }
      }

      // The base frame follows base level: itemCounts[1] / 10.
      drawSpriteScaled(identity(100) + scrollX, identity(332), 6, cannonBitmaps[0], itemCounts[1] / 10, 100, 0, 0);
      if (!paused) {
         if (1 <= waveCount && waveCount <= 3) {
            canvas.save();
            canvas.rotate((float)angle, (float)(scrollX + identity(55) + identity(139)), (float)(identity(174) + identity(89)));
            drawSpriteScaled(scrollX + identity(155) - barrelRecoil, identity(204), 3, cannonEffects[1], waveCount - 1, 100, 0, 0);
            canvas.restore();
         }

         if (6 <= waveCount && waveCount <= 9) {
            int x = identity(50) + scrollX;
            int y = identity(332) + cannonBitmaps[0].getHeight() / 6;
            drawSpriteScaled(x, identity(20) + y, 4, cannonEffects[0], waveCount - 6, 100, 0, 3);
         }

         if (!aiming) {
            if (waveCount == 0) {
               // The pulsing copy uses blinkAlphas, which cycles 33, 66, 100, 66.
               drawSpriteScaled(identity(195) + scrollX, identity(364), 2, effectBitmaps[21], 1, blinkAlphas[blinkIndex], 0, 1);
               drawSpriteScaled(identity(195) + scrollX, identity(364), 2, effectBitmaps[21], 0, 100, 0, 1);
               if (tutorialFlags[5] == 3) {
                  int x = scrollX + identity(195) + identity(animFrame3 * 5);
                  drawBitmapAnchored(x, identity(364) + identity(animFrame3 * 5), effectBitmaps[31], 100, 0, 7);
               }

               // Same condition as the laser touch check, so the button is only drawn when it
               // would respond.
               if (gameMode == Scene.PLAY && (apPoints >= 70 || baseHealth[0] <= 100 && !needsRedraw)) {
                  drawSpriteScaled(identity(190) + scrollX, identity(462), 2, effectBitmaps[30], 1, blinkAlphas[blinkIndex], 0, 1);
                  drawSpriteScaled(identity(190) + scrollX, identity(462), 2, effectBitmaps[30], 0, 100, 0, 1);
               }
            }
         } else {
            drawBitmapAnchored(identity(150) + scrollX, identity(251), cannonIcons[2], 100, 0, 0);
            canvas.save();
            // The needle rotates about its own corner by the current aim angle.
            canvas.rotate((float)angle, (float)(scrollX + identity(180)), (float)identity(304));
            canvas.drawBitmap(cannonIcons[3], (float)(scrollX + identity(180)), (float)identity(304), paint);
            canvas.restore();
            drawBitmapAnchored(identity(150) + scrollX, identity(290), cannonIcons[4], 100, 0, 0);
            // Shows the power as three digits, then frame 10 of the same digit sheet.
            drawNumber(identity(170) + scrollX, identity(324), 11, cannonIcons[5], towerSlots, 3, 0, false, 0, 100);
            int x = scrollX + identity(170);
            drawSpriteScaled(identity(100) + x, identity(324), 11, cannonIcons[5], 10, 100, 0, 0);
         }

         // x, y pairs of the three ammunition slots.
         int[] slotPositions = new int[]{43, 210, 15, 272, 43, 334};

         for(int index = 0; index < 3; ++index) {
            // A tint is applied only for unbought slots and cleared right after, so other drawing
            // keeps its colours.
            if (!slotUnlocked[index]) {
               setTintColor(50, 0, 0, 0);
            }

            drawSpriteScaled(identity(slotPositions[index * 2]) + scrollX, identity(slotPositions[index * 2 + 1]), 2, cannonIcons[0], 1, 100, 0, 0);
            if (!slotUnlocked[index]) {
               clearColorFilter();
            }

            if (9 <= itemCooldowns[index] && itemCooldowns[index] <= 17) {
               drawSpriteScaled(identity(slotPositions[index * 2]) + scrollX, identity(slotPositions[index * 2 + 1]), 2, cannonIcons[0], 0, 100, 0, 0);
            }

            // Codes 0 to 17 show icon frame code % 9, for example 12 gives frame 3; codes 9 to 17
            // also draw the slot's frame 0.
            if (itemCooldowns[index] >= 0 && itemCooldowns[index] <= 17) {
               int x = scrollX + identity(slotPositions[index * 2]) + cannonIcons[0].getWidth() / 4;
               int y = identity(slotPositions[index * 2 + 1]);
               drawSpriteScaled(x, y + cannonIcons[0].getHeight() / 2, 9, cannonIcons[1], itemCooldowns[index] % 9, 100, 0, 1);
            } else if (100 <= itemCooldowns[index] && itemCooldowns[index] < 200) {
               int x = scrollX + identity(slotPositions[index * 2]) + cannonIcons[0].getWidth() / 4;
               int y = identity(slotPositions[index * 2 + 1]);
               drawSpriteScaled(x, y + cannonIcons[0].getHeight() / 2, 9, cannonIcons[6], itemCooldowns[index] - 100, 100, 0, 1);
            }
         }

         // Draws the 50 trajectory dot pairs, skipping empty ones, after shifting x by scrollX.
         for(int index = 0; index < 50; ++index) {
            if (trajectoryDots[index * 2] != -1) {
               drawCircleArc(scrollX + trajectoryDots[index * 2], trajectoryDots[index * 2 + 1], 10, 10, 50, 255, 255, 255, true);
            }
         }

      } else {
         if (3 <= waveCount && waveCount <= 6) {
            drawSpriteScaled(identity(155) + scrollX, identity(204), 4, cannonBitmaps[7], waveCount - 3, 100, 0, 0);
         }

      }
   }

   /**
    * Puts a slot's code into the first free place of the three-entry ammunition queue. A unit (code
    * below 100) costs its summon cost after upgrade in apPoints, a cannon item (100 to 199) one
    * piece of its stock. A full queue shows SLOT_FULL, too few points NOT_ENOUGHT_AP and an empty
    * stock CANNOT_USE, and then nothing is queued.
    */
   boolean trySummon(int code) {
      int free = -1;
      for(int index = 0; index < 3; ++index) {
         if (itemCooldowns[index] < 0) {
            free = index;
            break;
         }
      }

      if (free < 0) {
         setOverlay(MessageCode.SLOT_FULL);
         return false;
      }

      if (code < 100) {
         int cost = upgrades[code].damage + actorStats[code].costBonus;
         if (apPoints < cost) {
            setOverlay(MessageCode.NOT_ENOUGHT_AP);
            return false;
         }

         apPoints -= cost;
      } else {
         if (itemStock[code - 100] <= 0) {
            setOverlay(MessageCode.CANNOT_USE);
            return false;
         }

         --itemStock[code - 100];
      }

      itemCooldowns[free] = code;
      return true;
   }

   /**
    * Fires a soldier of the given type from the cannon's muzzle: it takes the first free soldier
    * slot and flies in the SHOOT state at the cannon's power (coinRate) and angle, with the stats of
    * its type plus its upgrade bonus.
    */
   void spawnUnit(int kind) {
      for(int i = 0; i < enemies.length; ++i) {
         if (!enemies[i].active) {
            UnitState unit = enemies[i];
            unit.active = true;
            unit.kind = kind;
            unit.state = ActorState.SHOOT;
            unit.variant = 0;
            unit.posX = identity(angle / 90 * 120) + identity(280) + cannonIcons[6].getWidth() / 9;
            unit.posY = identity(angle / 90 * 120) + identity(211) + cannonIcons[6].getHeight();
            unit.velX = identity((int)((double)coinRate * Math.cos((3.1415926535897931D * (double)angle) / 180D)));
            unit.velY = identity((int)((double)coinRate * Math.sin((3.1415926535897931D * (double)angle) / 180D)));
            unit.maxHp = upgrades[kind].y + actorStats[kind].y;
            unit.hp = unit.maxHp;
            unit.attack = upgrades[kind].x + actorStats[kind].x;
            unit.damage = unit.attack;
            unit.speed = upgrades[kind].type;
            unit.spriteWidth = unitSprites[kind][0].getWidth() / 4;
            unit.range = unit.spriteWidth + actorStats[kind].rangeBonus;
            unit.groundOffset = identity(random.nextInt(30));
            unit.direction = 0;
            unit.frameIndex = 0;
            unit.spriteIndex = 0;
            unit.angle = 0;
            unit.cooldown = 0;
            unit.hasHit = false;
            unit.target = -1;
            unit.targetIndex = 0;
            unit.effectActive = false;
            unit.hitFlash = false;
            unit.burnTimer = unit.confuseTimer = unit.freezeTimer = unit.slowTimer = unit.stunTimer = unit.iceTimer = 0;
            unit.boostTimer = unit.speedBoostTimer = unit.splashCount = unit.zoneTicks = unit.respawnTimer = 0;
            for(int slot = 0; slot < 5; ++slot) {
               unit.ys[slot] = -1;
            }
            return;
         }
      }
   }

   /**
    * A tap on a dropped box (map object type 0 that has settled on frame 4) opens it: it moves on
    * to frame 5, where updateEffects plays the rest of its animation. True when a box was hit.
    */
   boolean checkBonusHit() {
      for(int i = 0; i < 100; ++i) {
         if (effects[i].active && effects[i].type == 0 && effects[i].frame == 4
               && scrollX + effects[i].x - effects[i].width / 2 <= touchX && touchX < scrollX + effects[i].x + effects[i].width / 2
               && effects[i].y - effects[i].height <= touchY && touchY < effects[i].y) {
            effects[i].frame = 5;
            setSoundPlaying(8, false);
            return true;
         }
      }

      return false;
   }

   /**
    * Resets all 100 entries of trajectoryDots, that is all 50 x, y pairs.
    */
   public void clearBulletQueue() {
      for(int index = 0; index < 100; ++index) {
         trajectoryDots[index] = -1;
      }

   }

   /**
    * Once per tick: flagFrame cycles 0 to 2 as an animation frame, hitTimer counts down to 0,
    * and five edgePoints counters run from 0 to 4 before going back to -1.
    */
   public void updateWaveTimers() {
      ++flagFrame;
      if (flagFrame > 2) {
         flagFrame = 0;
      }

      if (hitTimer > 0) {
         --hitTimer;
      }

      if (deathState1 > 0) {
         --deathState1;
         // When deathState1 counts down to 3, dialogTimer becomes 2, which shows castle frame 2
         // and hides the overlay in drawWaveIndicator.
         if (deathState1 == 3) {
            dialogTimer = 2;
         }
      }

      for(int index = 0; index < 5; ++index) {
         if (edgePoints[0][index] >= 0) {
            ++edgePoints[0][index];
            if (edgePoints[0][index] >= 5) {
               edgePoints[0][index] = -1;
            }
         }
      }

   }

   /**
    * The hit flash maps hitTimer 2 to frame 0 and 1 to frame 1; the tint lasts only while hitTimer
    * is 2 and is cleared at the end.
    */
   public void drawWaveIndicator() {
      if (hitTimer == 2) {
         setTintColor(50, 255, 0, 0);
      }

      drawSpriteScaled(identity(242) + scrollX, identity(167), 3, castleBitmaps[0], dialogTimer, 100, 0, 0);
      int x;
      int y;
      if (hitTimer > 0) {
         x = scrollX + identity(242) + identity(101);
         y = identity(167);
         drawSpriteScaled(x, y + identity(196), 2, castleBitmaps[6], 2 - hitTimer, 100, 0, 0);
         x = scrollX + identity(242) + identity(101);
         y = identity(167);
         drawSpriteScaled(x, y + identity(196), 2, castleBitmaps[3], 2 - hitTimer, 100, 1, 0);
      }

      if (dialogTimer != 2) {
         x = scrollX + identity(242) + identity(93);
         y = identity(167);
         // dialogTimer 0 or 1 picks overlay castleBitmaps[1] or [2].
         drawSpriteScaled(x, y + identity(83), 3, castleBitmaps[dialogTimer + 1], flagFrame, 100, 0, 0);
      }

      if (hitTimer == 2) {
         clearColorFilter();
      }

   }

   /**
    * The do-while counts at least one digit, so 0 gives 1 and 305 gives 3; negative values also
    * give 1, since value / 10 is never positive.
    */
   public int countDigits(int value) {
      int digits = 0;

      do {
         ++digits;
      } while((value /= 10) > 0);

      return digits;
   }

    /*
     * Part of a SurfaceView game screen: it manages the purchase screen, fills status slots, derives
     * actor stats from item levels and draws numbers and ellipses. Every drawing call paints onto the
     * static canvas with the shared paint, so a canvas must be assigned before any draw method runs.
     * The purchase screen loads its bitmaps with loadLocalizedBitmaps, reads touches from xy in
     * handleTouch3 and, on close, frees those bitmaps with recycleCashBitmaps. The saved currency and
     * unlock values come from comma-separated files in app-private storage.
     */

   int popupType;
   int coupon;

   public void initWaves() {
      // castles must already be allocated with at least three elements, or these stores throw.
      castles[0] = new Trigger(this, 10, 400, 3, 15, 800, 400);
      castles[1] = new Trigger(this, 10, 300, 2, 20, 1000, 600);
      castles[2] = new Trigger(this, 30, 350, 2, 20, 1000, 600);
   }

   // Puts the value into the first free slot (state -1) of the chosen target.
   public void addItem(int kind, int index, int value) {
      int slot;
      // Kinds other than 0, 1, 2, 10 and 20 store nothing. When all five slots of the target are
      // in use, the value is dropped without notice.
      switch (kind) {
         case 0:
            for (slot = 0; slot < 5; slot++) {
               if (player.mpArr[slot] == -1) {
                  player.mpArr[slot] = 0;
                  player.hpArr[slot] = value;
                  return;
               }
            }
            break;
         case 1:
            for (slot = 0; slot < 5; slot++) {
               if (enemies[index].ys[slot] == -1) {
                  enemies[index].ys[slot] = 0;
                  enemies[index].xs[slot] = value;
                  return;
               }
            }
            break;
         case 2:
            for (slot = 0; slot < 5; slot++) {
               if (monsters[index].effectFrames[slot] == -1) {
                  monsters[index].effectFrames[slot] = 0;
                  monsters[index].hpArr[slot] = value;
                  return;
               }
            }
            break;
         // For kinds 10 and 20, edgePoints row 0 or 1 plays the role of the state array and the
         // same row of cornerPoints holds the values.
         case 10:
            for (slot = 0; slot < 5; slot++) {
               if (edgePoints[0][slot] == -1) {
                  edgePoints[0][slot] = 0;
                  cornerPoints[0][slot] = value;
                  return;
               }
            }
            break;
         case 20:
            for (slot = 0; slot < 5; slot++) {
               if (edgePoints[1][slot] == -1) {
                  edgePoints[1][slot] = 0;
                  cornerPoints[1][slot] = value;
                  return;
               }
            }
      }
   }

   // Draws an ellipse centred on (x, y), shifted by the drawing origin (originX, originY).
   void drawCircleArc(int x, int y, int width, int height, int alphaPercent, int red, int green, int blue, boolean fill) {
      this.paint.setARGB(alphaPercent * 255 / 100, red, green, blue);
      if (fill) {
         this.paint.setStyle(Paint.Style.FILL);
      } else {
         this.paint.setStyle(Paint.Style.STROKE);
      }

      int cx = this.originX + x;
      int cy = this.originY + y;
      canvas.drawArc(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2), 0.0F, 360.0F, true, this.paint);
      // After a translucent draw the alpha goes back to 100 percent, so later draws sharing this
      // paint are not faded.
      if (alphaPercent < 100) {
         this.setAlphaPercent(100);
      }

   }

   int[] cashAmounts2;

   // Draws the number digit by digit from a strip of digit frames, right to left,
   // with a separator frame after every third digit.
   void drawNumber(int x, int y, int frames, Bitmap bitmap, int number, int minDigits, int spacing, int separatorOffsetY, int separatorFrame) {
      if (bitmap != null && !bitmap.isRecycled()) {
         int value = Math.abs(number);
         int digitWidth = bitmap.getWidth() / frames;
         // The early return at the bottom of the loop stops drawing once the remaining value is
         // zero, so no leading zeros are drawn.
         int digits = this.countDigits(value);
         // Padding shifts the number right to keep it right-aligned within minDigits, plus one
         // extra cell for each separator the wider number would have had.
         if (minDigits > digits) {
            x += (minDigits - digits) * (digitWidth + spacing);
            if ((minDigits - 1) / 3 > (digits - 1) / 3) {
               x += ((minDigits - 1) / 3 - (digits - 1) / 3) * (digitWidth + spacing);
            }
         }

         int drawn = 0;

         for (int pos = digits - 1; pos >= 0; pos--) {
            // Trace for 1234 with four digits and no padding, where w is digitWidth + spacing: 4
            // lands at x+4w, 3 at x+3w and 2 at x+2w. The separator goes at x+w and 1 at x, which
            // yields "1,234".
            this.drawSpriteScaled((digitWidth + spacing) * pos + x + (digits - 1) / 3 * (digitWidth + spacing) - drawn / 3 * (digitWidth + spacing), y, frames, bitmap, value % 10, 100, 0, 0);
            drawn++;
            // Testing drawn < digits keeps a separator from being placed in front of the leftmost
            // digit, for example none for 123.
            if (drawn % 3 == 0 && drawn < digits) {
               this.drawSpriteScaled((digitWidth + spacing) * pos + x + (digits - 1) / 3 * (digitWidth + spacing) - drawn / 3 * (digitWidth + spacing), y + separatorOffsetY, frames, bitmap, separatorFrame, 100, 0, 0);
            }

            value /= 10;
            if (value <= 0) {
               return;
            }
         }
      }

   }

   // True when two spans, given by centre and size, overlap.
   boolean isOverlapping(int center1, int size1, int center2, int size2) {
      // The sizes are halved by shifting, so odd sizes round down. For example, centres 10 and 20
      // with sizes 8 and 12 give 10 <= 4 + 6, which counts as overlapping.
      return Math.abs(center2 - center1) <= (size1 >> 1) + (size2 >> 1);
   }

   public void updateActorStats() {
      // All four arrays need at least 18 entries. Indices 0 to 8 use the 0.05 y factor and 9 to 17
      // use 0.07.
      for (int i = 0; i < 18; ++i) {
         // itemLevels[i] / 2 is integer division done before the multiply. Level 5 gives 2 * 0.5 =
         // 1.0, so x equals upgrades[i].x, while costBonus becomes 2, rangeBonus 1 and
         // cooldownBonus 20.
         actorStats[i].x = (int)(upgrades[i].x * (itemLevels[i] / 2 * 0.5));
         if (i < 9) {
            actorStats[i].y = (int)(upgrades[i].y * (itemLevels[i] * 0.05));
         } else {
            actorStats[i].y = (int)(upgrades[i].y * (itemLevels[i] * 0.07));
         }

         actorStats[i].rangeBonus = itemLevels[i] / 5;
         actorStats[i].costBonus = itemLevels[i] / 2;
         actorStats[i].cooldownBonus = itemLevels[i] / 2 * 10;
      }

   }

   void resetShop() {
      // Returns the purchase screen to its base page with the first option selected.
      popupType = 0;
      itemIndex = 0;
   }

   void loadCash() {
      int index = 0;
      try {
         FileInputStream stream = appContext.openFileInput("swcash.txt");
         synchronized (stream) {
            byte[] bytes = new byte[stream.available()];

            // Reads repeatedly until end of stream. The buffer is sized by available(), so it
            // holds the whole file only if available() reports the full length.
            while (stream.read(bytes) != -1) {
            }

            stream.close();
            // Expected layout is coupon, coinMoney and then five cash amounts, seven comma-separated
            // integers in all. Only IOException is caught, so a missing file leaves coupon, coinMoney
            // and cashAmounts2 unchanged.
            String[] parts = (new String(bytes)).split(",");
            this.coupon = Integer.parseInt(parts[0]);
            this.coinMoney = Integer.parseInt(parts[1]);
            int partIndex = 2;

            while (true) {
               if (index >= 5) {
                  break;
               }

               this.cashAmounts2[index] = Integer.parseInt(parts[partIndex]);
               index++;
               partIndex++;
            }
         }
      } catch (IOException e) {
      }

   }

   void loadCartoon() {
      try {
         int partIndex = 0;
         FileInputStream stream = appContext.openFileInput("swcartoon.txt");
         byte[] bytes = new byte[stream.available()];

         while (stream.read(bytes) != -1) {
         }

         stream.close();
         String[] parts = (new String(bytes)).split(",");

         // Takes the first six comma-separated integers of the file in order, one for each unlock
         // entry.
         for (int i = 0; i < cartoonUnlocks.length; ++i) {
            cartoonUnlocks[i] = Integer.parseInt(parts[partIndex]);
            ++partIndex;
         }
      } catch (IOException e) {
      }

   }

   void recycleCashBitmaps() {
      for (int i = 0; i < cashBitmaps.length; ++i) {
         recycleBitmap(cashBitmaps[i]);
      }
   }

   void loadLocalizedBitmaps() {
      String[] cashBitmapNames = new String[]{
            "cash", "cash_bg", "cash_buy1", "cash_buy2", "cash_close",
            "cash_coupon1", "cash_coupon2", "cash_number", "cash_pop1", "cash_pop2",
            "cash_sale1", "cash_sale2", "cash_sale3"
      };
      int i;
      // cashBitmaps must have no more entries than the thirteen names, since index i reads
      // cashBitmapNames[i].
      for (i = 0; i < cashBitmaps.length; ++i) {
         cashBitmaps[i] = loadBitmap(cashBitmapNames[i]);
      }

      // Each replaced bitmap is recycled before its language variant is loaded, which frees the
      // default image. Language 2 keeps the default image at index 12.
      if (language == 1) {
         recycleBitmap(cashBitmaps[2]);
         recycleBitmap(cashBitmaps[9]);
         recycleBitmap(cashBitmaps[11]);
         recycleBitmap(cashBitmaps[12]);
         cashBitmaps[2] = loadBitmap("cash_buy1_en");
         cashBitmaps[9] = loadBitmap("cash_pop2_en");
         cashBitmaps[11] = loadBitmap("cash_sale2_en");
         cashBitmaps[12] = loadBitmap("cash_sale3");
      } else if (language == 2) {
         recycleBitmap(cashBitmaps[2]);
         recycleBitmap(cashBitmaps[9]);
         recycleBitmap(cashBitmaps[11]);
         cashBitmaps[2] = loadBitmap("cash_buy1_jp");
         cashBitmaps[9] = loadBitmap("cash_pop2_jp");
         cashBitmaps[11] = loadBitmap("cash_sale2_jp");
      } else if (language == 3) {
         recycleBitmap(cashBitmaps[2]);
         recycleBitmap(cashBitmaps[9]);
         recycleBitmap(cashBitmaps[11]);
         recycleBitmap(cashBitmaps[12]);
         cashBitmaps[2] = loadBitmap("cash_buy1_ch");
         cashBitmaps[9] = loadBitmap("cash_pop2_ch");
         cashBitmaps[11] = loadBitmap("cash_sale2_ch");
         cashBitmaps[12] = loadBitmap("cash_sale3_ch");
      }
   }

   protected void handleTouch3() {
      // Runs only when a touch is pending. Both coordinates are reset to -1 at the end, so each
      // touch is handled exactly once.
      if (this.xy[0] != -1 || this.xy[1] != -1) {
         if (this.popupType == 0) {
            // The buy button's hit area is sized from the cash_buy1 bitmap at index 2, so a
            // localized image changes the tappable area.
            if (identity(416) <= this.xy[0] && this.xy[0] < identity(446) + this.cashBitmaps[2].getWidth() && identity(503) <= this.xy[1] && this.xy[1] < identity(503) + this.cashBitmaps[2].getHeight()) {
               // The purchase goes ahead only if the resulting coinMoney total stays within 9999999.
               // Otherwise popupType 3 shows a popup that any touch dismisses.
               if (this.coinMoney + this.cashAmounts[this.itemIndex] <= 9999999) {
                  // The purchase is posted to uiHandler rather than run here, so it executes on
                  // the handler's thread.
                  this.uiHandler.post(new Runnable() {
                     public void run() {
                        // Starts the diamond payment; a successful result comes back through
                        // MainActivity.onCreditsResult.
                        if (MainActivity.instance != null) {
                           MainActivity.instance.buyDiamond();
                        }
                     }
                  });
               } else {
                  this.popupType = 3;
               }
            } else if (identity(879) <= this.xy[0] && this.xy[0] < identity(879) + this.cashBitmaps[4].getWidth() && identity(45) <= this.xy[1] && this.xy[1] < identity(45) + this.cashBitmaps[4].getHeight()) {
               // Closing frees the purchase bitmaps and clears gameOver2. loadLocalizedBitmaps
               // must run again before this screen can be drawn or touched.
               this.recycleCashBitmaps();
               this.gameOver2 = false;
            } else {
               // Four option cells form a 2x2 grid: the columns start at 151 and 563 and the rows
               // at 121 and 256. Each cell is a quarter of bitmap 5's width wide.
               int[] optionX = new int[]{151, 563, 151, 563};
               int[] optionY = new int[]{121, 121, 256, 256};

               for (int option = 0; option < 4; option++) {
                  if (identity(optionX[option]) <= this.xy[0] && this.xy[0] < identity(optionX[option]) + this.cashBitmaps[5].getWidth() / 4 && identity(optionY[option]) <= this.xy[1] && this.xy[1] < identity(optionY[option]) + this.cashBitmaps[5].getHeight()) {
                     this.itemIndex = option;
                  }
               }
            }
         } else if (this.popupType == 1) {
            // Confirm and cancel buttons each span a third of bitmap 9's width and share the row
            // at 257.
            if (identity(282) <= this.xy[0] && this.xy[0] < identity(282) + this.cashBitmaps[9].getWidth() / 3 && identity(257) <= this.xy[1] && this.xy[1] < identity(257) + this.cashBitmaps[9].getHeight()) {
               this.setSoundPlaying(8, false);
               if (this.coinMoney + this.cashAmounts[this.itemIndex] <= 9999999) {
                  this.uiHandler.post(new Runnable() {
                     public void run() {
                        // The confirmed purchase goes to the same diamond payment.
                        if (MainActivity.instance != null) {
                           MainActivity.instance.buyDiamond();
                        }
                     }
                  });
               } else {
                  this.popupType = 3;
               }
            } else if (identity(449) <= this.xy[0] && this.xy[0] < identity(449) + this.cashBitmaps[9].getWidth() / 3 && identity(257) <= this.xy[1] && this.xy[1] < identity(257) + this.cashBitmaps[9].getHeight()) {
               this.setSoundPlaying(8, false);
               this.popupType = 0;
            }
         } else if (this.popupType == 2 || this.popupType == 3) {
            this.setSoundPlaying(8, false);
            this.popupType = 0;
         }

         this.xy[0] = -1;
         this.xy[1] = -1;
      }

   }

    /*
     * Draws parts of the game screen on a SurfaceView: the shop purchase dialog and its popups,
     * shadows under units, a start countdown, and depth-sorted entity drawing; it also starts the
     * first unit that is eligible to shoot. The methods share state through instance fields. itemIndex
     * picks one shop item across several parallel arrays, popupType picks the overlay drawn over the
     * shop, and counter2 drives both drawCountdown and updateTutorial. sortDrawOrder fills drawOrder
     * and drawKeys, which drawSortedEntities then reads, so it must run first in each frame.
     */

	static Bitmap sharedBitmap;
	int auxValue;
	int auxValue2;
	int auxValue3;
	boolean auxFlag;
	boolean auxFlag2;
	int auxValue4;
	int auxValue5;
	/**
	 * Countdown step: values 1..12 show the number sheet, 13..17 show the second count image, and
	 * anything above 17 makes updateTutorial finish the countdown.
	 */
	int counter2;
	int[] auxValues;
	int[] auxValues2;
	int[] auxValues3;

	/**
	 * Draws the full shop screen in a fixed order: background, coin count, the four item slots,
	 * localized price text, the OK button, and last the overlay chosen by popupType, so the
	 * overlay covers everything else.
	 */
	public void drawShopDialog() {
		int i2, j;
		// Tiles cashBitmaps[1] over the area; the +1 covers the remainder. For example, with a
		// 64-pixel tile, 800/64 = 12 and +1 gives 13 columns, which covers 832.
		for (i2 = 0; i2 < identity(800) / cashBitmaps[1].getWidth() + 1; i2++) {
			for (j = 0; j < identity(480) / cashBitmaps[1].getHeight() + 1; j++) {
				drawBitmapAnchored(i2 * cashBitmaps[1].getWidth(), j * cashBitmaps[1].getHeight(), cashBitmaps[1], 100, 0, 0);
			}
		}
		drawBitmapAnchored(centerX, centerY, cashBitmaps[8], 100, 0, 1);
		// 코인 영역
		drawBitmapAnchored(identity(152), identity(42), cashBitmaps[0], 100, 0, 0);
		drawNumber(identity(175), identity(61), 11, effectBitmaps[24],
				coinMoney, 7, -7, 0, 10);// 코인 표시
		drawBitmapAnchored(identity(155), identity(23), cashBitmaps[10], 100, 0, 0);
		drawBitmapAnchored(identity(centerX), identity(82), cashBitmaps[11], 100, 0, 1);
		drawBitmapAnchored(identity(879), identity(45), cashBitmaps[4], 100, 0, 0);

		// The four item slots form a 2x2 grid; the selection frame is drawn 6 left and 6 down from
		// the chosen slot, before the slot images.
		int[] abx = { 151, 563, 151, 563 };
		int[] aby = { 121, 121, 256, 256 };
		drawBitmapAnchored(identity(abx[itemIndex] - 6),
				identity(aby[itemIndex] + 6), cashBitmaps[6], 100, 0, 0);
		for (j = 0; j < 4; j++) {
			// Every slot uses the same sheet with 4 passed as the count, and j as the frame, so
			// slot j shows frame j.
			drawSpriteScaled(identity(abx[j]), identity(aby[j]), 4, cashBitmaps[5], j,
					100, 0, 0);
		}
		int[] abx2 = { 312, 726, 312, 726 };
		int[] aby2 = { 139, 139, 274, 274 };
		for (j = 0; j < 4; j++) {
			drawSpriteScaled(identity(abx2[j]), identity(aby2[j]), 4, cashBitmaps[12], j,
					100, 0, 0);
		}
		// ==============
		// 대사날리기
		// ==============

		if (language == 0) {

			drawText(identity(140), identity(400),
					cashAmounts[itemIndex] + " cash 를 ", 100, 0, 0, 0, 0, true,
					22);
			drawText(identity(320), identity(400), discountPercents[itemIndex]
					+ "%", 100, 255, 0, 0, 0, true, 28);
			drawText(identity(380), identity(400), "할인된 금액", 100, 0, 0, 0, 0,
					true, 22);
			drawText(identity(140), identity(430), cashLabels[itemIndex]
					+ "원에 구매하시겠습니까?", 100, 0, 0, 0, 0, true, 22);

		} else if (language == 1) {

			drawText(identity(355), identity(450), cashAmounts[itemIndex]
					+ " CASH ", 100, 0, 0, 0, 0, true, 22);
			drawText(identity(495), identity(450), discountPercents[itemIndex]
					+ "%", 100, 255, 0, 0, 0, true, 28);
			drawText(identity(565), identity(450), "discount  $", 100, 0, 0, 0,
					0, true, 22);
			drawText(identity(140), identity(405), itemNames[itemIndex], 100, 0,
					0, 0, 0, true, 22);
			drawText(identity(centerX), identity(485),
					"Do you want to buy?", 100, 0, 0, 0, 1, true, 22);

		} else if (language == 2) {

			drawText(identity(140), identity(380), cashAmounts[itemIndex]
					+ " CASH ", 100, 0, 0, 0, 0, true, 22);
			drawText(identity(310), identity(380), discountPercents[itemIndex]
					+ "%", 100, 255, 0, 0, 0, true, 28);
			drawText(identity(350), identity(380), "セール価格", 100, 0, 0, 0, 0,
					true, 22);
			drawText(identity(140), identity(405), "$" + itemNames[itemIndex]
					+ "で購買しますか？", 100, 0, 0, 0, 0, true, 22);

		} else {

			// In the Chinese text, a zero discount shows only the plain price line.
			if (discountPercents[itemIndex] == 0) {
				String Tmp = "购买" + cashAmounts[itemIndex] + "冰源石仅需"
						+ itemNames[itemIndex] + "元";

				drawText(centerX, identity(450), Tmp, 100, 0, 0, 0,
						1, true, 22);
			} else {
				String Tmp;
				// Splits the percentage into tens and units digits. For example, 85 gives i=8 and
				// t=5, so the text reads 8.5; 70 gives t=0, so only 7 is shown.
				int i = discountPercents[itemIndex] / 10;
				int t = discountPercents[itemIndex] % 10;

				if (t == 0) {
					Tmp = "购买" + cashAmounts[itemIndex] + "冰源石即享" + i
							+ "折,折后仅需" + itemNames[itemIndex] + "元";
				} else {
					Tmp = "购买" + cashAmounts[itemIndex] + "冰源石即享" + i + "."
							+ t + "折,折后仅需" + itemNames[itemIndex] + "元";
				}

				drawText(centerX, identity(450), Tmp, 100, 0, 0,
						0, 1, true, 22);
			}
			drawText(identity(centerX), identity(485), "快来抢购吧~", 100,
					0, 0, 0, 1, true, 22);
		}

		// ok버튼
		drawBitmapAnchored(identity(416), identity(503), cashBitmaps[2], 100, 0, 0);

		// Darkens the whole screen with a translucent fill before the confirmation box, so the
		// shop stays visible behind it.
		if (popupType == 1) {// 검은 배경 띄우기
			drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0,
					true);// 반투명

			// Builds the box from three frames of cashBitmaps[8], stepped by a third of its width:
			// frame 0 on the left, frame 1 twice in the middle, and frame 2 on the right. With a
			// 300-pixel bitmap the pieces start at identity(231) plus 0, 100, 200 and 300.
			drawSpriteScaled(identity(231), identity(109), 3, cashBitmaps[8], 0, 100, 0,
					0);
			drawSpriteScaled(identity(231) + cashBitmaps[8].getWidth() / 3, identity(109),
					3, cashBitmaps[8], 1, 100, 0, 0);
			drawSpriteScaled(identity(231) + cashBitmaps[8].getWidth() / 3 * 2,
					identity(109), 3, cashBitmaps[8], 1, 100, 0, 0);
			drawSpriteScaled(identity(231) + cashBitmaps[8].getWidth() / 3 * 3,
					identity(109), 3, cashBitmaps[8], 2, 100, 0, 0);

			if (language == 0) {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " cash'를", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), "구입하시겠습니까? ", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), cashLabels[itemIndex]
						+ "원의 정보이용료와 소량의", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(230), "통화료가 부과됩니다.", 100, 0, 0, 0, 1, true, 18);

			} else if (language == 1) {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " CASH'", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), "discount $" + cashLabels[itemIndex],
						100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), "Do you want to buy?", 100,
						0, 0, 0, 1, true, 18);

			} else if (language == 2) {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " CASHを'", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), cashLabels[itemIndex]
						+ "情報利用料と少量の", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), "通話料が賦課されます", 100, 0, 0,
						0, 1, true, 18);

			} else {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " cash'", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), "您想购买冰源石吗? ", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), "$" + cashLabels[itemIndex]
						+ "元的通信使用费和少量的", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(230), "通话费", 100, 0, 0, 0, 1,
						true, 18);
			}

			// Two buttons share the cashBitmaps[9] sheet, as frames 0 and 1.
			drawSpriteScaled(identity(282), identity(257), 3, cashBitmaps[9], 0, 100, 0,
					0);
			drawSpriteScaled(identity(449), identity(257), 3, cashBitmaps[9], 1, 100, 0,
					0);

		} else if (popupType == 2) {
			// Charge-complete notice. The Chinese branch places its text around centerX with
			// larger fonts, while the other languages use fixed x positions.
			drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0,
					true);// 반투명
			// 알림창 배경
			drawBitmapAnchored(identity(centerX), identity(centerY),
					iconBitmaps[1], 100, 0, 1);

			if (language == 0) {

				drawText(identity(400), identity(220), cashAmounts[itemIndex]
						+ " CASH가 충전되었습니다.", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250), "구매해주셔서 감사합니다.", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "확인", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 1) {

				drawText(identity(400), identity(220), "Charged "
						+ cashAmounts[itemIndex] + " CASH.", 100, 0, 0, 0, 1,
						false, 20);
				drawText(identity(400), identity(250), "Thank you for buying.",
						100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "OK", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 2) {

				drawText(identity(400), identity(220), cashAmounts[itemIndex]
						+ "CASHがチャージされました.", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250), "ご購入ありがとうございます。", 100,
						0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "確認", 100, 0, 0, 0, 1,
						false, 20);

			} else {

				drawText(identity(centerX), identity(265), "已充值"
						+ cashAmounts[itemIndex] + " 冰源石.", 100, 255, 255,
						255, 1, false, 36);
				drawText(identity(centerX), identity(331), "谢谢惠顾。", 100, 0, 0,
						0, 1, false, 30);
				// 확인버튼 관련
				drawBitmapAnchored(identity(centerX), identity(390),
						iconBitmaps[9], 100, 0, 1);
				drawText(identity(centerX), identity(400), "确认", 100,
						255, 255, 255, 1, false, 36);

			}

		} else if (popupType == 3) {
			// Notice shown when the held cash is too high to buy more. Unlike popupType 2, its
			// background is placed at fixed coordinates rather than centerX and centerY.
			drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0,
					true);// 반투명
			drawBitmapAnchored(identity(400), identity(240), iconBitmaps[1],
					100, 0, 1);

			if (language == 0) {

				drawText(identity(400), identity(220), "보유 캐시가 너무 많아", 100, 0,
						0, 0, 1, false, 20);
				drawText(identity(400), identity(250), "더이상 구매할 수 없습니다.", 100, 0,
						0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "확인", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 1) {

				drawText(identity(400), identity(220),
						"There are too many Item.", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250),
						"Can't buy anymore.", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "Ok", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 2) {

				drawText(identity(400), identity(220),
						"保有したキャッシュがあまりにも多くて", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250),
						"これ以上購入することができません.", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "はい", 100, 0, 0, 0, 1,
						false, 20);

			} else {

				drawText(identity(400), identity(220),
						"已有的冰源石太多", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250),
						"不能再购买", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "确认", 100, 0, 0, 0, 1,
						false, 20);

			}

		}

		return;

	}

	/**
	 * Draws shadows only: the player's first, then one per active unit in both pools. Shadows are
	 * picked as frames 0..2 of the three-frame shadowBitmap, and each is offset by scrollX.
	 */
	public void drawSprites() {
		if (player.active) {
			// Facing 0 uses shadow frame 2, and any other facing uses frame 1.
			int i2 = player.flip == 0 ? 2 : 1;
			drawSpriteScaled(player.posX + scrollX, player.posY, 3, shadowBitmap, i2, 100, 0, 1);
		}

		for (int i = 0; i < 100; i++) {
			if (enemies[i].active) {
				int k = 0;
				// Shadow size depends on type % 9: class 5, or class 8 in state 1, gets frame 2;
				// class 8 in state 0 gets frame 1; every other class gets frame 0.
				if (enemies[i].kind % 9 == 5
						|| (enemies[i].kind % 9 == 8 && enemies[i].variant == 1))
					k = 2;
				else if (enemies[i].kind % 9 == 8 && enemies[i].variant == 0)
					k = 1;
				// A unit whose posY is above its ground line has its shadow pinned to groundOffset
				// + identity(480) - identity(100) + identity(94), so the shadow stays on the
				// ground while the unit rises. Otherwise the shadow is drawn at posY.
				if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset)
					drawSpriteScaled(enemies[i].posX + scrollX, enemies[i].groundOffset
							+ (identity(480) - identity(100) + identity(94)), 3, shadowBitmap, k,
							100, 0, 1);
				else
					drawSpriteScaled(enemies[i].posX + scrollX, enemies[i].posY, 3,
							shadowBitmap, k, 100, 0, 1);
			}
		}

		for (int i3 = 0; i3 < 100; i3++) {
			if (monsters[i3].alive) {
				int j = 0;
				// Kinds 5, 9, 10, 11 and 15 get frame 2; kinds 6, 7, 12, 13 and 14 get frame 1;
				// all other kinds get frame 0.
				if (monsters[i3].kind == 11 || monsters[i3].kind == 15 || monsters[i3].kind == 9
						|| monsters[i3].kind == 10 || monsters[i3].kind == 5)
					j = 2;
				else if (monsters[i3].kind == 12 || monsters[i3].kind == 13 || monsters[i3].kind == 14
						|| monsters[i3].kind == 6 || monsters[i3].kind == 7)
					j = 1;
				// Kinds 6..10 always have their shadow on a fixed ground line, whatever their
				// posY.
				if (monsters[i3].kind > 5 && monsters[i3].kind < 11)
					drawSpriteScaled(monsters[i3].posX + scrollX, identity(480) - identity(110) + identity(94),
							3, shadowBitmap, j, 100, 0, 1);
				else
					drawSpriteScaled(monsters[i3].posX + scrollX, monsters[i3].posY, 3, shadowBitmap, j, 100, 0, 1);
			}
		}
	}

	/**
	 * Scans enemies in index order and starts at most one shot per call. The first active unit
	 * whose action is SHOOT, whose itemLevels entry for its full type is at least 5, and whose
	 * state is 0 moves to state 1. It records its start position and restarts its frame count, and the
	 * method returns true; if no unit qualifies it returns false.
	 */
	public boolean triggerShot() {
		for (int i = 0; i < 100; i++) {
			if (enemies[i].active && enemies[i].state == ActorState.SHOOT
					&& itemLevels[enemies[i].kind] >= 5 && enemies[i].variant == 0) {
				enemies[i].hasHit = false;
				enemies[i].variant = 1;
				enemies[i].startX = enemies[i].posX;
				enemies[i].startY = enemies[i].posY;
				enemies[i].frameIndex = 0;
				// Maps type % 9 to a sound index: classes 1 and 5 share sound 1, and classes 4 and
				// 7 share sound 4.
				int[] a2 = { 0, 1, 2, 3, 4, 1, 5, 4, 6 };// 테이블
				setSoundPlaying(a2[enemies[i].kind % 9], false);
				return true;
			}
		}

		return false;
	}

	public void loadCountImages() {
		// The second count image is loaded unconditionally first; for language 3 it is released
		// and replaced, so only the replacement stays referenced.
		bulletBitmaps[0] = loadBitmap("start_count1");
		bulletBitmaps[1] = loadBitmap("start_count2");
		if (language == 3) {
			recycleBitmap(bulletBitmaps[1]);
			bulletBitmaps[1] = loadBitmap("start_count2_ch");
		}
	}

	/**
	 * Releases both count bitmaps, so drawCountdown must not be called with these images
	 * afterwards unless loadCountImages runs again.
	 */
	public void recycleCountImages() {
		recycleBitmap(bulletBitmaps[0]);
		recycleBitmap(bulletBitmaps[1]);
	}

	/**
	 * Advances the countdown by one step per call. Once counter2 passes 17, every call releases
	 * the count images and may set overlays.
	 */
	public void updateTutorial() {
		counter2 += 1;
		if (counter2 > 17) {
			recycleCountImages();
			// Setting flag 5 means this first-time tutorial shows only once, while flag 7 equal to
			// 1 shows the tutorial every time.
			if (tutorialFlags[5] == 0) {
				tutorialFlags[5] = 1;
				setOverlay(MessageCode.TUTO);
			}
			if (tutorialFlags[7] == 1) {
				setOverlay(MessageCode.TUTO);
			}
			if (gameMode == Scene.BONUS) {
				// Only bonusIndex2 values 0..2 select an explanation overlay; other values set
				// none.
				switch (bonusIndex2) {
				case 0:
					setOverlay(MessageCode.BONUS_EX1);
					break;
				case 1:
					setOverlay(MessageCode.BONUS_EX2);
					break;
				case 2:
					setOverlay(MessageCode.BONUS_EX3);
					break;
				}
			}
		}
	}

	public void drawCountdown() {
		// Steps 1..12 show frame 2 - (counter2 - 1) / 4 of the three-frame sheet. For example,
		// counter2 = 1..4 gives frame 2, 5..8 gives frame 1, and 9..12 gives frame 0. The first
		// step of each group of four passes 200 and 30 instead of 100 and 100.
		if (1 <= counter2 && counter2 <= 12) {
			int width = 100;
			int height = 100;

			if (((counter2 - 1) % 4) == 0) {
				width = 200;
				height = 30;
			} else if (((counter2 - 1) % 4) == 0) {
				width = 300;
				height = 60;
			} else {
				width = 100;
				height = 100;
			}
			drawBitmapRepeated(centerX, centerY, 3, bulletBitmaps[0],
					2 - ((counter2 - 1) / 4), width, height, 0, 1);
		} else if (13 <= counter2 && counter2 <= 17) {
			int width = 100;
			int height = 100;
			// Steps 13 and 14 pass 180/30 and 150/60, then 15..17 pass 100/100.
			if (counter2 == 13) {
				width = 180;
				height = 30;
			} else if (counter2 == 14) {
				width = 150;
				height = 60;
			} else {
				width = 100;
				height = 100;
			}
			drawBitmapRepeated(centerX, centerY, 1, bulletBitmaps[1],
					0, width, height, 0, 1);
		}
	}

	// sort by y so that entities lower on screen are drawn later
	void sortDrawOrder() {
		// Keys for enemies use their ground line, identity(480) - identity(100) + groundOffset,
		// not posY, so a raised unit sorts by where it stands. monsters and the player use posY.
		int i, j;
		// Clearing to -1 marks every slot free; entities are then placed into the first free slot
		// in the order enemies, monsters, player.
		for (i = 0; i < drawOrder.length; i++)
			drawOrder[i] = -1;
		for (i = 0; i < enemies.length; i++) {
			if (enemies[i].active) {
				for (j = 0; j < drawOrder.length; j++) {
					if (drawOrder[j] == -1) {
						drawOrder[j] = i;
						drawKeys[j] = (identity(480) - identity(100) + enemies[i].groundOffset);
						break;
					}
				}
			}
		}
		for (i = 0; i < monsters.length; i++) {
			if (monsters[i].alive) {
				for (j = 0; j < drawOrder.length; j++) {
					if (drawOrder[j] == -1) {
						drawOrder[j] = i + 100;
						drawKeys[j] = monsters[i].posY;
						break;
					}
				}
			}
		}
		if (player.active) {
			for (j = 0; j < drawOrder.length; j++) {
				if (drawOrder[j] == -1) {
					drawOrder[j] = 200;
					drawKeys[j] = player.posY;
					break;
				}
			}
		}
		// Bubble sort in ascending key order over positions 0..200, so drawOrder and drawKeys need
		// at least 201 entries. Empty slots keep whatever key was left in drawKeys and may end up
		// between real entries, but drawSortedEntities skips them.
		for (i = 200; i >= 1; i--) {
			for (j = 0; j < i; j++) {
				if (drawKeys[j] > drawKeys[j + 1]) {
					int tempKey = drawKeys[j];
					drawKeys[j] = drawKeys[j + 1];
					drawKeys[j + 1] = tempKey;
					int tempIdx = drawOrder[j];
					drawOrder[j] = drawOrder[j + 1];
					drawOrder[j + 1] = tempIdx;
				}
			}
		}
	}

	/**
	 * Decodes each code from sortDrawOrder and draws lowest key first, so later entries appear in
	 * front. Codes of -1 match no branch and draw nothing.
	 */
	void drawSortedEntities() {
		for (int i = 0; i < drawOrder.length; i++) {
			if (drawOrder[i] >= 0 && drawOrder[i] < 100)
				drawUnit(drawOrder[i]);
			else if (100 <= drawOrder[i] && drawOrder[i] < 200)
				drawActor(drawOrder[i] - 100);
			else if (drawOrder[i] == 200)
				drawPlayer();
		}
	}

    /*
     * Draws the short-lived overlay effects for the player, the soldiers in enemies, their targets and
     * the monsters. It also prepares and undoes a mission's item and skill setup, loads and frees
     * the UI bitmaps for the current language, and advances the per-tick energy, shield, time and
     * tutorial counters. The static fields (stage, language, currentBgm, loadedSounds, vibrator) are shared by
     * every instance. The arrays of units, triggers, projectiles and item data are instance state that
     * the draw and update methods read. loadLevel copies item data into three buffers before
     * overwriting it, so restoreState must follow it to put the old values back.
     */

//游戏具体逻辑代码

	/** 基本属性 **/
	int selectedIndex;
	int touchStartX;
	int touchStartY;
	int touchEndX;
	int touchEndY;
	int touchState;
	int menuX;
	int menuY;
	int menuState;
	int cooldownTick;

	int rewardValues[];
	int[][] effectTable;
	String[][] storyKo;
	String[][] storyEn;
	/**
	 * Points at storyKo or storyEn itself; selectTexts assigns the reference.
	 */
	String[][] storySlots;

	void drawEffects2() {
		// Only index 0 is set, so indices 1 and 2 are 0; the branch that reads yOffsets[player.heroId]
		// has heroId equal to 2, giving identity(0).
		int[] yOffsets = new int[3];
		yOffsets[0] = 4;
		if(this.player.active == true) {
			if(this.player.heroId == 0)
			{
				if(player.statArr[0]>0){
					// With castles[0].frames[0] = 20, statArr[0] = 17 draws with 50, and statArr[0] from 10
					// to 16 draws with 100.
					if(player.statArr[0] == this.castles[player.heroId].frames[0]-3) {
						drawBitmapAnchored(player.posX+scrollX, identity(30)+player.posY, buttonIcons[2], 50, 0, 0|8);
					}
					else if(castles[0].frames[0]-10<=player.statArr[0] && player.statArr[0]<=castles[0].frames[0]-4){
						drawBitmapAnchored(player.posX+scrollX, identity(30)+player.posY, buttonIcons[2], 100, 0, 0|8);
					}
					if(castles[0].frames[0]-5<=player.statArr[0] && player.statArr[0]<=castles[0].frames[0]-3){
						// The frame index is frames[0]-3-statArr[0], so statArr[0] running from frames[0]-5
						// to frames[0]-3 gives frames 2, 1, 0 of the three-frame strip.
						drawSpriteScaled(player.posX+scrollX, identity(40)+player.posY, 3, buttonIcons[4], castles[player.heroId].frames[0]-3-player.statArr[0],100, 0, 0|8);
					}
				}
			}
			else if(this.player.heroId == 2)
			{
				// attackEffectFrame runs over 0..7; ticks 1..5 use 100 and ticks 0, 6 and 7 use 50.
				if(this.player.attackEffect == true && 0<=player.attackEffectFrame && player.attackEffectFrame<=7) {
					int apchieMent = 50;
					{
						if(1<=player.attackEffectFrame && player.attackEffectFrame<=5) {
							apchieMent = 100;
						}
					}
					drawBitmapAnchored(player.posX+scrollX, player.posY+identity(yOffsets[player.heroId])+identity(20), bossImages[0], apchieMent, player.flip, 0|8);
				}
				// With skillMode equal to 1, the window is frames[0]-6 to frames[0]-1 of castle 2, at 100
				// in its inner part frames[0]-5 to frames[0]-2.
				if(this.player.skillMode ==1  && castles[2].frames[0]-6<=player.statArr[0] && player.statArr[0]<=castles[2].frames[0]-1) {
					int apchieMent = 50;
					{
						if(castles[2].frames[0]-5<=player.statArr[0] && player.statArr[0]<=castles[2].frames[0]-2) {
							apchieMent = 100;
						}
					}
					drawBitmapAnchored(player.posX+scrollX, player.posY+identity(yOffsets[player.heroId])+identity(20), bossImages[0], apchieMent, player.flip, 0|8);
				}

				// Same pattern for skillMode equal to 2, measured on statArr[1] against castles[2].frames[1].
				if(this.player.skillMode ==2 && castles[2].frames[1]-7<=player.statArr[1] && player.statArr[1]<=castles[2].frames[1]+0) {
					int apchieMent = 50;
					{
						if(castles[2].frames[1]-5<=player.statArr[1] && player.statArr[1]<=castles[2].frames[1]-1) {
							apchieMent = 100;
						}
					}
					drawBitmapAnchored(player.posX+scrollX, player.posY+identity(yOffsets[player.heroId])+identity(20), bossImages[0], apchieMent, player.flip, 0|8);
				}
			}
			// slowTimer%3 picks one of three frames, so 59 shows frame 2; the value drops to 50 only
			// when slowTimer is 60.
			if(this.player.slowTimer > 0) {
				int apchieMent = 100;
				if(this.player.slowTimer==60) {
					apchieMent = 50;
				}
				drawSpriteScaled(player.posX+scrollX, player.posY, 3, bombEffects[6], player.slowTimer%3,apchieMent, 0, 1);
			}
			if(this.player.iceTimer>0 && 60<=player.iceTimer && player.iceTimer<=52) {
				if(player.iceTimer==60 || player.iceTimer==53) {
					drawSpriteScaled(player.posX+scrollX, player.posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 50, 0, 0|8);
				}
				else if(player.iceTimer==52) {
					drawSpriteScaled(player.posX+scrollX, player.posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 30, 0, 0|8);
				}
				else if(player.iceTimer==58|| player.iceTimer==57) {
					drawSpriteScaled(player.posX+scrollX, player.posY+identity(4)+identity(20), 2, bannerBitmaps[0], 1, 100, 0, 0|8);
				}
				else {
					drawSpriteScaled(player.posX+scrollX, player.posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 100, 0, 0|8);
				}
			}

		}

		// Walks every enemies slot, and the active flag skips inactive ones.
		for (int i = 0; i < enemies.length; ++i) {

			if(this.enemies[i].active == true) {
				if(this.enemies[i].slowTimer > 0) {
					int apchieMent = 100;
					if(this.enemies[i].slowTimer==60) {
						apchieMent = 50;
					}
					drawSpriteScaled(enemies[i].posX+scrollX, enemies[i].posY, 3, bombEffects[6], enemies[i].slowTimer%3,apchieMent, 0, 1);
				}
				if(this.enemies[i].iceTimer>0 && 60<=enemies[i].iceTimer && enemies[i].iceTimer<=52) {
					if(enemies[i].iceTimer==60 || enemies[i].iceTimer==53) {
						drawSpriteScaled(enemies[i].posX+scrollX, enemies[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 50, 0, 0|8);
					}
					else if(enemies[i].iceTimer==52) {
						drawSpriteScaled(enemies[i].posX+scrollX, enemies[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 30, 0, 0|8);
					}
					else if(enemies[i].iceTimer==58|| enemies[i].iceTimer==57) {
						drawSpriteScaled(enemies[i].posX+scrollX, enemies[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 1, 100, 0, 0|8);
					}
					else {
						drawSpriteScaled(enemies[i].posX+scrollX, enemies[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 100, 0, 0|8);
					}
				}

				// ATTACK draws the arrow only when kind%9 is 4; frameIndex of 1 or 4 uses 50, 2 or 3
				// uses 100, and other frameIndex values draw nothing.
				switch (enemies[i].state)
				{
					case ATTACK:
						{
							if(enemies[i].kind%9==4) {
								if(enemies[i].frameIndex==1 || enemies[i].frameIndex==4) {
									drawBitmapAnchored(enemies[i].posX+scrollX, enemies[i].posY, arrowImages[0], 50, 0, 1);
								} else if(enemies[i].frameIndex==2 || enemies[i].frameIndex==3) {
									drawBitmapAnchored(enemies[i].posX+scrollX, enemies[i].posY, arrowImages[0], 100, 0, 1);
								}
							}
						}
						break;
					case SHOOT:
						{
							// SHOOT draws once posY reaches identity(480)-identity(100)+groundOffset and variant is
							// 0; frameIndex below 3 uses 100, otherwise 50.
							if(enemies[i].posY >= identity(480)-identity(100)+enemies[i].groundOffset && enemies[i].variant== 0) {
								if(enemies[i].frameIndex<3) {
									drawBitmapAnchored(enemies[i].posX+scrollX, enemies[i].posY, effectImages2[6], 100, 0, 1);
								} else {
									drawBitmapAnchored(enemies[i].posX+scrollX, enemies[i].posY, effectImages2[6], 50, 0, 1);
								}

							}
						}
						break;
					default:
						break;
				}

				// targetIndex runs from 5 to 11: it uses 50 at 5, 60 at 10, 30 at 11 and 100 otherwise.
				// The effect is drawn on the target, not on the caster.
				if(this.enemies[i].kind%9 == 7 && this.enemies[i].effectActive == true) {
					if(5<=enemies[i].targetIndex && enemies[i].targetIndex<=11) {
						int apchieMent = 100;
						{
							if(enemies[i].targetIndex==5) {
								apchieMent = 50;
							} else if(enemies[i].targetIndex==10) {
								apchieMent = 60;
							} else if(enemies[i].targetIndex==11) {
								apchieMent = 30;
							}
						}
						// target 为 100 时目标是玩家
						if(enemies[i].target==100) {
							drawBitmapAnchored(player.posX+scrollX, identity(20)+player.posY, chargeEffects[1], apchieMent, 0, 0|8);
						}
						else {
							// When target is not 100 it is an index into enemies and must be a valid
							// slot.
							drawBitmapAnchored(enemies[enemies[i].target].posX+scrollX, identity(20)+enemies[enemies[i].target].posY, chargeEffects[1], apchieMent, 0, 0|8);
						}
					}

				}
				// Draws at the unit's targetX coordinate rather than posX, during targetIndex 11..20.
				if((enemies[i].kind%9 == 4) && this.enemies[i].effectActive == true && this.enemies[i].strongEffect == true) {
					if(11<=enemies[i].targetIndex && enemies[i].targetIndex<=20) {
						drawBitmapAnchored(enemies[i].targetX+scrollX, identity(10)+enemies[i].posY, bulletSprites[4], 100, 0, 0|8);
					}
				}
			}
		}
		// skillArr[0] holds an enemies index, or -1 when there is none; ticks 5 and 14 use 50 and
		// ticks 6..13 use 100.
		if(player.heroId == 2) {
			if(this.player.attackEffect==true && player.skillArr[0]!=-1&& 5<=player.attackEffectFrame && player.attackEffectFrame<=14) {
				int apchieMent = 100;
				{
					if(player.attackEffectFrame==5 || player.attackEffectFrame==14) {
						apchieMent = 50;
					}
				}
				drawBitmapAnchored(enemies[player.skillArr[0]].posX+scrollX, identity(20)+enemies[player.skillArr[0]].posY, bossImages[2], apchieMent, 0, 0|8);
			}
			// The window on statArr[1] runs from frames[1]-14 to frames[1]-5, using 50 at both ends.
			if(player.skillMode ==2 && castles[2].frames[1]-14<=player.statArr[1] && player.statArr[1]<=castles[2].frames[1]-5) {
				int apchieMent = 100;
				{
					if(player.statArr[1]==castles[2].frames[1]-14 || player.statArr[1]==castles[2].frames[1]-5) {
						apchieMent = 50;
					}
				}
				// Marks every listed target in skillArr[1..10], skipping -1, so skillArr needs at least
				// 11 entries.
				for (int k = 1; k <11; ++k) {
					if(player.skillArr[k]!=-1) {
						drawBitmapAnchored(enemies[player.skillArr[k]].posX+scrollX, identity(20)+enemies[player.skillArr[k]].posY, bossImages[2], apchieMent, 0, 0|8);
					}
				}
			}

		}

		// monsters entries take x from posX and y from posY.
		for (int i = 0; i < monsters.length; ++i) {

			if(monsters[i].alive == true) {
				// effectTimer%3 picks the frame, and the value drops to 50 only when it is 40.
				if(this.monsters[i].effectTimer > 0) {
					int apchieMent = 100;
					if(this.monsters[i].effectTimer==40) {
						apchieMent = 50;
					}
					drawSpriteScaled(monsters[i].posX+scrollX, monsters[i].posY, 3, bombEffects[6], monsters[i].effectTimer%3,apchieMent, 0, 1);
				}
				if(60<=monsters[i].stunTimer && monsters[i].stunTimer<=52) {
					if(monsters[i].stunTimer==60 || monsters[i].stunTimer==53) {
						drawSpriteScaled(monsters[i].posX+scrollX, monsters[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 50, 0, 0|8);
					}
					else if(monsters[i].stunTimer==52) {
						drawSpriteScaled(monsters[i].posX+scrollX, monsters[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 30, 0, 0|8);
					}
					else if(monsters[i].stunTimer==58|| monsters[i].stunTimer==57) {
						drawSpriteScaled(monsters[i].posX+scrollX, monsters[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 1, 100, 0, 0|8);
					}
					else {
						drawSpriteScaled(monsters[i].posX+scrollX, monsters[i].posY+identity(4)+identity(20), 2, bannerBitmaps[0], 0, 100, 0, 0|8);
					}
				}
				// Type 4 shows the arrow only during ATTACK, with the same frameIndex pattern as units.
				if(monsters[i].kind == 4) {
					if(monsters[i].animation==EnemyAnimation.ATTACK) {

						if(monsters[i].frameIndex==1 || monsters[i].frameIndex==4) {
							drawBitmapAnchored(monsters[i].posX+scrollX, monsters[i].posY, arrowImages[0], 50, 0, 1);
						} else if(monsters[i].frameIndex==2 || monsters[i].frameIndex==3) {
							drawBitmapAnchored(monsters[i].posX+scrollX, monsters[i].posY, arrowImages[0], 100, 0, 1);
						}
					}
				}
				else if(monsters[i].kind == 11) {
					// Type 11 during SKILL: frameIndex of 1 or 5 uses 50, 2 to 4 uses 100.
					if(monsters[i].animation==EnemyAnimation.SKILL) {
						if(monsters[i].frameIndex==1 || monsters[i].frameIndex==5) {
							drawBitmapAnchored(monsters[i].posX+scrollX, monsters[i].posY, bossEffects[0], 50, 0, 1);
						} else if(2<=monsters[i].frameIndex && monsters[i].frameIndex<=4) {
							drawBitmapAnchored(monsters[i].posX+scrollX, monsters[i].posY, bossEffects[0], 100, 0, 1);
						}
					}
				}
				else if(12<=monsters[i].kind && monsters[i].kind<=15) {
					// Types 12..15 draw during SKILL, and type 14 also during ATTACK; frameIndex of 1 or
					// 6 uses 50, 2 to 5 uses 100.
					if((monsters[i].kind==14 && monsters[i].animation==EnemyAnimation.ATTACK) || monsters[i].animation==EnemyAnimation.SKILL) {
						if(monsters[i].frameIndex==1 || monsters[i].frameIndex==6) {
							drawBitmapAnchored(monsters[i].posX+scrollX, monsters[i].posY, bossEffects[0], 50, 0, 1);
						} else if(2<=monsters[i].frameIndex && monsters[i].frameIndex<=5) {
							drawBitmapAnchored(monsters[i].posX+scrollX, monsters[i].posY, bossEffects[0], 100, 0, 1);
						}
					}
				}
			}
		}
	}

	// 绘制单位与投射物的循环特效
	public void drawSummons(){
		// Both loops read exactly 100 slots, so enemies and projectiles must each hold at least 100
		// entries.
		for (int i = 0; i < 100; ++i) {
			if((enemies[i].kind%9 == 4) && enemies[i].effectActive == true && enemies[i].strongEffect == true) {
				if(13<=enemies[i].targetIndex && enemies[i].targetIndex<=113) {
					// The frame is (targetIndex-12)%4, so 13 gives frame 1 and 16 gives frame 0.
					drawSpriteScaled(enemies[i].targetX+scrollX, identity(10)+enemies[i].posY, 4, bulletSprites[2], ((enemies[i].targetIndex-12)%4), 100, 0, 0|8);
				}
			}
		}
		for (int i = 0; i < 100; ++i) {

			if(projectiles[i].active) {
				// Only projectile kinds 81 (after frame passes 5) and 300 or 400 (after frame passes 6)
				// draw; frame%4 picks the frame, and flip goes in the slot that is 0 in other calls.
				if((projectiles[i].kind ==81 && projectiles[i].frame>5) || (projectiles[i].kind ==300 && projectiles[i].frame>6)
				|| (projectiles[i].kind ==400 && projectiles[i].frame>6)) {
					drawSpriteScaled(projectiles[i].x+scrollX, projectiles[i].y-15, 4, bulletSprites[2], ((projectiles[i].frame)%4), 100, projectiles[i].flip, 0|8);
				}
			}
		}
	}

	void stopVibration() {
		vibrator.cancel();
	}

	void pauseScene() {
		// The -1 check keeps both scene methods from indexing loadedSounds with no clip selected.
		if(currentBgm != -1) {
			loadedSounds[currentBgm].loop();
		}
	}

	void resumeScene() {
		if(currentBgm != -1) {
			loadedSounds[currentBgm].stop();
		}
	}

	//根据语言选择不同的文本内容
	void selectTexts() {
		// Only 0 selects the storyKo table; every other language value, including 2 and 3, gets
		// storyEn.
		if(language == 0) {
			storySlots = storyKo;
		} else {
			storySlots = storyEn;
		}
	}

	//加载关卡
	void loadLevel() {
		//重置冷却时间
		for (int i = 0; i < cooldowns2.length; ++i) {
			// Every cooldown and skill slot starts at -1, and the mission switch then fills only
			// the slots it uses.
			cooldowns2[i] = -1;
		}

		//重置技能
		for (int i = 0; i < activeSkills.length; ++i) {
			activeSkills[i] = -1;
		}

		//保存英雄当前的状态
		for(int i = 0;i < 3;i++)
		{
			// The copy must come before the overwrites below. A second loadLevel without
			// restoreState in between would replace the saved values with mission values.
			heroStates[i] = itemCounts[i] ;
		}
		for(int i = 0;i < 8;i++)
		{
			heroAlive[i] = unlockedFlags[i];
		}
		for(int i = 0;i < 18;i++)
		{
			heroHp[i] = itemLevels[i];
		}

		// With itemCounts[0] at 50, each AP grant uses APUP[10], which is 6 (8 with the shield).
		itemCounts[0] = 50;
		itemCounts[1] = 50;
		itemCounts[2] = 8;

		for(int i = 0;i < 8;i++) {
			unlockedFlags[i] = true;
		}
		//任务类型
		bonusIndex2 = levelTable[stage - 1][effectTick];
		//根据任务类型，设置关卡
		switch(bonusIndex2) {
			// Case 0 sets three skill slots and puts all 18 item levels at 5.
			case 0:
				{
					activeSkills[0] = 1;
					activeSkills[1] = 10;
					activeSkills[2] = 4;
					for (int i = 0; i < 18; ++i) {
						itemLevels[i] = 5;
					}
				}
				break;

			case 1:
			{
					activeSkills[0] = 0;
					activeSkills[1] = 1;
					activeSkills[2] = 2;
					activeSkills[3] = 3;
					for (int i = 0; i < 18; ++i) {
						itemLevels[i] = 0;
					}
			}
				break;

			// Case 2 leaves itemLevels as they were before loadLevel, unlike cases 0 and 1.
			case 2:
				{
					activeSkills[0] = 0;
					activeSkills[1] = 1;
					activeSkills[2] = 2;
					activeSkills[3] = 3;
			}
				break;

			// Unknown mission types leave every skill slot at -1 and itemLevels unchanged.
			default:
				break;
		}

		//初始化人物信息
		updateActorStats();
	}

	/**
	 * Copies back the buffers loadLevel filled; if loadLevel never ran, the buffers hold whatever
	 * they held before.
	 */
	void restoreState() {
		//恢复英雄信息
		for(int i = 0;i < 3;i++)
		{
			itemCounts[i] = heroStates[i] ;
		}
		for(int i = 0;i < 8;i++)
		{
			unlockedFlags[i] = heroAlive[i];
		}
		for(int i = 0;i < 18;i++)
		{
			itemLevels[i] = heroHp[i];
		}
	}

	/***************************************************************************
	 * 加载资源图片
	 **************************************************************************/
	public void loadImages() {
		// Slot i of effectBitmaps takes name i, so effectBitmaps can hold at most these 36 names;
		// slot 32 is set_cash_button and slot 25 is set_button1.
		String[] imageNames = new String[] { "ui_hp_font","ui_hp_bar",  "ui_ap_font",
				"ui_ap_bar", "ui_coin", "ui_monster_glass_gray",
				"ui_monster_glass", "ui_msp_pointer", "ui_system_button",
				"ui_go_bsck_button", "ui_skill_button", "ui_character_hp_bar",
				"ui_character_hp_hp", "ui_hp_hp", "ui_ap_ap",
				"ui_menu", "ui_map_background", "ui_map_situation",
				"ui_map_situation1", "ui_map_situation2", "ui_icon",
				"ui_touch", "ui_damage", "set_number1", "set_number2",
				"set_button1", "set_key", "set_star",
				"set_herobutton", "set_cash_icon", "ui_touch2",
				"set_tip","set_cash_button", "ui_coin2","ui_coin3","ui_hpap_number" };

		for (int i = 0; i < effectBitmaps.length; i++) {
			effectBitmaps[i] = loadBitmap(imageNames[i]);
		}
		// The default bitmap is recycled before its slot is reloaded with the localized one.
		if (language == 3) {// 中文版购买按钮
			recycleBitmap(effectBitmaps[32]);
			effectBitmaps[32] = loadBitmap("set_cash_button_ch");
		}
		// iconBitmaps[i] takes imageNames1[i-9], so slot 12 starts as pop_menu_popupmenu2 and the
		// array can have at most 19 slots.
		String[] imageNames1 = new String[] { "popselect",
				"pop_menu_bonus", "pop_menu_popupmenu1",
				"pop_menu_popupmenu2", "pop_menu_popupmenu3",
				"pop_menu_popupmenu4", "pop_menu_popupmenu5",
				"pop_menu_popupmenu6", "pop_mission_star3",
				"pop_menu_popupmenu2_en" };
		// Only odd slots below 9 are loaded; slots 0, 2, 4, 6 and 8 are not set here.
		iconBitmaps[1] = loadBitmap("pop1");
		iconBitmaps[3] = loadBitmap("pop3");
		iconBitmaps[5] = loadBitmap("pop5");
		iconBitmaps[7] = loadBitmap("pop7");

		// about资源
		if (language == 1)
			aboutImage = loadBitmap("about_en");
		else
			aboutImage = loadBitmap("about");

		for (int i = 9; i < iconBitmaps.length; i++) {
			iconBitmaps[i] = loadBitmap(imageNames1[i - 9]);
		}

		// Languages 1 and 2 each replace only slot 12, while language 3 replaces six icon slots
		// and two effect slots.
		if (language == 1) {
			recycleBitmap(iconBitmaps[12]);
			iconBitmaps[12] = loadBitmap("pop_menu_popupmenu2_en");
		}

		if (language == 2) {
			recycleBitmap(iconBitmaps[12]);
			iconBitmaps[12] = loadBitmap("pop_menu_popupmenu2_jp");
		}

		// 中文
		else if (language == 3) {
			recycleBitmap(effectBitmaps[0]);
			effectBitmaps[0] = loadBitmap("ui_hp_font_ch");
			recycleBitmap(effectBitmaps[25]);
			effectBitmaps[25] = loadBitmap("set_button1_ch");
			recycleBitmap(iconBitmaps[10]);
			recycleBitmap(iconBitmaps[11]);
			recycleBitmap(iconBitmaps[12]);
			recycleBitmap(iconBitmaps[13]);
			recycleBitmap(iconBitmaps[15]);
			recycleBitmap(iconBitmaps[16]);
			iconBitmaps[10] = loadBitmap("pop_menu_bonus_ch");
			iconBitmaps[11] = loadBitmap("pop_menu_popupmenu1_ch");
			iconBitmaps[12] = loadBitmap("pop_menu_popupmenu2_ch");
			iconBitmaps[13] = loadBitmap("pop_menu_popupmenu3_ch");
			iconBitmaps[15] = loadBitmap("pop_menu_popupmenu5_ch");
			iconBitmaps[16] = loadBitmap("pop_menu_popupmenu6_ch");
		}

	}

	/***************************************************************************
	 * 卸载UI图片
	 **************************************************************************/
	public void recycleImages2() {
		// The localized replacements sit in the same slots, so these loops free them too;
		// aboutImage is not among them.
		for (int i = 0; i < effectBitmaps.length; i++) {
			recycleBitmap(effectBitmaps[i]);
		}
		for (int i = 0; i < iconBitmaps.length; i++) {
			recycleBitmap(iconBitmaps[i]);
		}
	}

	/***************************************************************************
	 * 游戏计算
	 **************************************************************************/

	// 游戏画面刷新
	public void updateGame() {

		// 1.刷新冷却时间
		tickCooldowns();

		// 2.AP 的增加
		energyTicks++;
		// energyTicks climbs to 11, then resets to 0. For example, itemCounts[0] = 30 gives
		// APUP[6], which is 4, or 6 while shieldTicks is positive.
		if(energyTicks > 10) {
			int[] APUP = new int[]			    {1,2,2,3,3,4,4,5,5,5,6};
			if(shieldTicks > 0) {
				int apTemp = apPoints + APUP[itemCounts[0]/5]+2;
				apPoints = apTemp;
			} else {
				int apTemp = apPoints + APUP[itemCounts[0]/5];
				apPoints = apTemp;
			}

			if(apPoints > 100) {
				apPoints = 100;
			}
			energyTicks = 0;

			// AP 到达70点时显示一次教程
			if(apPoints>=70) {
				// The flag makes the tutorial appear only once per flag reset, and scrollX is
				// zeroed just before it is shown.
				if(tutorialFlags[6]==0) {
					scrollX = 0;
					tutorialFlags[6] = 1;
					setOverlay(MessageCode.TUTO);
				}
			}

		}

		// 3.未暂停时计时减少
		if(shieldTicks > 0 && paused == false){
			// AP still accrues while paused; only the shield countdown stops.
			shieldTicks--;
		}

		// 4.刷新时间
		if(waveTimer < 601) {
			// Capped at 601 ticks.
			waveTimer++;
		}

		// 5.提示框变化
		if(tutorialFlags[5]>0) {
			// Cycles 0, 1, 2 only while tutorialFlags[5] is positive, and holds its value
			// otherwise.
			animFrame3++;
			if(animFrame3>2) {
				animFrame3 = 0;
			}
		}

	}

    /*
     * Draws the battle HUD on a SurfaceView and handles taps on popup overlays. drawHud draws the
     * castle HP bars, the AP gauge, gold, the spawn slots and the play clock, then calls
     * drawProgressBar for the map strip and drawSlots for the unit and item slots. handleTouch4 reads
     * the pending tap from xy, picks a branch by currentScreen, changes gameOver2, currentScreen
     * or gameMode, saves where needed, and always clears the tap at the end. advanceAnimations is the
     * per-frame counter step: the result screens, the hint animation and the tutorial arrows all read
     * the counters it moves. Static fields keep stage, sound and context values shared by every
     * instance.
     */

    static String status;
    int elapsed;
    int stepCount;
    int waveIndex;
    int frameIndex;
    int combo;
    int spawnTimer;
    int rewardType;
    int rewardAmount;
    int[] counts;
    int[] levels;
    int[] limits;
    int[] offsets;
    /**
     * Per-item stock shown under item slots (codes 100 to 199, index code - 100).
     */
    int[] itemStock;
    /**
     * Pairs of x and y offsets from the screen centre for the three MENU buttons, read as [button
     * * 2] and [button * 2 + 1].
     */
    int[] hpOffsets;

    /**
     * Draws from back to front: castle bars, AP, gold, spawn slot icons, the map strip, the clock,
     * the slots, then the hero and skill buttons, so later elements cover earlier ones.
     */
    public void drawHud() {
        drawBitmapAnchored(identity(93), identity(20), effectBitmaps[1], 100, 0, 0);
        // Bar width is scaled by HP: 50 of 200 HP on a 400-pixel image draws 100 pixels.
        drawSprite(identity(96), identity(24), identity(baseHealth[0] * effectBitmaps[13].getWidth() / baseHpTable[itemCounts[1] / 5]), identity(effectBitmaps[13].getHeight()), effectBitmaps[13], 0.0f, 0, 100, 0, 0);
        drawBitmapAnchored(identity(6), identity(5), effectBitmaps[0], 100, 0, 0);
        drawNumber(identity(138), identity(30), 10, effectBitmaps[35], baseHealth[0], 5, 0, false, 0, 100);
        drawBitmapAnchored(identity(93), identity(71), effectBitmaps[3], 100, 0, 0);
        // The gauge image holds five segments side by side, and each block of 20 levels uses the
        // next one. For apPoints 27, the source x is one segment width in, and 7/20 of that segment
        // is drawn.
        drawSprite(identity(96), identity(75), identity(((apPoints - 1) % 20 + 1) * effectBitmaps[14].getWidth() / 5 / 20), effectBitmaps[14].getHeight(), effectBitmaps[14], (apPoints - 1) / 20 * (effectBitmaps[14].getWidth() / 5), 0, 100, 0, 0);
        drawBitmapAnchored(identity(6), identity(64), effectBitmaps[2], 100, 0, 0);
        drawNumber(identity(148), identity(76), 10, effectBitmaps[35], apPoints, 0, 0, false, 0, 100);
        drawBitmapAnchored(screenWidth - identity(55) - identity(179) - identity(90), identity(20), effectBitmaps[1], 100, 0, 0);
        // The enemy bar fills from the right: the destination x moves left by the filled width,
        // and the source x starts at width minus filled width, so the right end of the image is
        // what stays visible.
        drawSprite(identity(800) - identity(59) + identity(231) - identity(baseHealth[1] * effectBitmaps[13].getWidth() / baseHpMaxTable[difficulty]), identity(effectBitmaps[13].getHeight()), identity(baseHealth[1] * effectBitmaps[13].getWidth() / baseHpMaxTable[difficulty]), identity(effectBitmaps[13].getHeight()), effectBitmaps[13], effectBitmaps[13].getWidth() - baseHealth[1] * effectBitmaps[13].getWidth() / baseHpMaxTable[difficulty], 0, 100, 0, 0);
        drawBitmapAnchored(screenWidth - identity(6), identity(5), effectBitmaps[0], 100, 0, 2);
        drawNumber(screenWidth - identity(55) - identity(229), identity(24), 10, effectBitmaps[35], baseHealth[1], 5, 0, false, 0, 100);
        drawBitmapAnchored(identity(8), identity(110), effectBitmaps[4], 100, 0, 0);
        // The gold number starts 23 units after the right edge of the gold icon.
        int goldX = identity(8) + effectBitmaps[4].getWidth();
        drawNumber(identity(23) + goldX, identity(120), 14, effectBitmaps[23], gold, 0, 0, false, 0, 100);
        // Counts the icons drawn so far for the layout: four per row, 34 units apart going left
        // from 946, with rows 35 units down. The fifth icon (shown = 4) starts the second row.
        int shown = 0;
        for (int effect = 9; effect >= 0; effect--) {
            if (cooldowns2[effect] != -1) {
                int iconX = identity(946) - identity(shown % 4 * 34);
                int iconTop = identity(56);
                drawSpriteScaled(iconX, identity(shown / 4 * 35) + iconTop, 7, effectBitmaps[6], cooldowns2[effect] % 10 - 1, 100, 0, 0);
                int duration = 0;
                // Types 0 to 5 take their duration from their own prices2 spawnInterval, less 5, 15 or
                // 20 at levels 2, 3 and 4; for example, 31 is type 0 at level 2, so it gets its
                // duration minus 5.
                if (cooldowns2[effect] % 10 - 1 <= 5) {
                    duration = prices2[cooldowns2[effect] % 10 - 1].spawnInterval;
                    switch (cooldowns2[effect] / 10 - 1) {
                        case 2:
                            duration -= 5;
                            break;
                        case 3:
                            duration -= 15;
                            break;
                        case 4:
                            duration -= 20;
                            break;
                        default:
                            break;
                    }
                } else if (cooldowns2[effect] % 10 - 1 == 6) {
                    duration = prices2[cooldowns2[effect] % 10 - 1 + (cooldowns2[effect] / 10 - 1)].spawnInterval;
                }
                // Remaining time gauge over the spawn slot icon
                drawSprite(identity(946) - identity(shown % 4 * 34), identity(56) + identity(shown / 4 * 35), effectBitmaps[5].getWidth() / 7, (duration - delays[effect]) * effectBitmaps[5].getHeight() / duration, effectBitmaps[5], effectBitmaps[5].getWidth() / 7 * (cooldowns2[effect] % 10 - 1), 0, 100, 0, 0);
                shown++;
            }
        }
        drawProgressBar();
        drawBitmapAnchored(screenWidth - identity(75), identity(69), effectBitmaps[15], 100, 0, 0);
        // Play time: [0] seconds, [1] minutes
        int[] clock = new int[2];
        // While the win overlay is up, the clock shows the stored scores[1]; otherwise it counts
        // live from scores[0]. 125000 ms shows 2 minutes and 5 seconds.
        if (gameOver2 && currentScreen == MessageCode.RESULT_WIN) {
            clock[0] = (int) (scores[1] / 1000L % 60L);
            clock[1] = (int) (scores[1] / 1000L / 60L);
        } else {
            clock[0] = (int) ((System.currentTimeMillis() - scores[0]) / 1000L % 60L);
            clock[1] = (int) ((System.currentTimeMillis() - scores[0]) / 1000L / 60L);
        }
        // Each digit is drawn on its own as MM:SS from right-aligned positions, with frame 13 of
        // the same 14-frame sheet between minutes and seconds.
        drawNumber(screenWidth - identity(125), screenHeight - identity(100) - identity(50), 14, effectBitmaps[23], clock[1] / 10, 0, 0, true, 0, 100);
        drawNumber(screenWidth - identity(100), screenHeight - identity(100) - identity(50), 14, effectBitmaps[23], clock[1] % 10, 0, 0, true, 0, 100);
        drawSpriteScaled(screenWidth - identity(75), screenHeight - identity(100) - identity(50), 14, effectBitmaps[23], 13, 100, 0, 0);
        drawNumber(screenWidth - identity(50), screenHeight - identity(100) - identity(50), 14, effectBitmaps[23], clock[0] / 10, 0, 0, true, 0, 100);
        drawNumber(screenWidth - identity(25), screenHeight - identity(100) - identity(50), 14, effectBitmaps[23], clock[0] % 10, 0, 0, true, 0, 100);
        drawSlots();
        // A living hero shows frame 0 when player.flip is 0 and frame 1 otherwise; a dead hero
        // shows frame 3 with bonusCount2[0] while it is positive, and frame 4 after that.
        if (player.hp > 0) {
            if (player.flip == 0) {
                drawSpriteScaled(identity(730), identity(640), 5, effectBitmaps[9], 0, 100, 0, 3);
            } else {
                drawSpriteScaled(identity(730), identity(640), 5, effectBitmaps[9], 1, 100, 0, 3);
            }
            // Tutorial step 1 points the arrow at the hero button, step 2 at the first skill
            // button, and step 4 (in drawSlots) at the first slot.
            if (tutorialFlags[5] == 1) {
                int baseX = identity(730);
                int arrowX = identity(tutorialFrame * 5) + baseX;
                int baseY = identity(630) - effectBitmaps[9].getHeight();
                drawBitmapAnchored(arrowX, identity(tutorialFrame * 5) + baseY, effectBitmaps[31], 100, 0, 7);
            }
        } else if (bonusCount2[0] > 0) {
            drawSpriteScaled(identity(735), identity(640), 5, effectBitmaps[9], 3, 100, 0, 3);
            int baseX = identity(735);
            drawNumber(identity(30) + baseX, identity(630) - identity(25), 14, effectBitmaps[23], bonusCount2[0], 2, -5, false, 0, 100);
        } else {
            drawSpriteScaled(identity(735), identity(640), 5, effectBitmaps[9], 4, 100, 0, 3);
        }
        for (int skill = 0; skill < 2; skill++) {
            int buttonX = identity(720) + identity(118);
            // Each hero type owns four frames, two per skill, and the odd frame of each pair is
            // the fill; type 1 skill 1 uses frame 6 with fill frame 7.
            drawSpriteScaled(identity(skill * 105) + buttonX, identity(640), 12, effectBitmaps[10], skill * 2 + player.heroId * 4, 100, 0, 3);
            if (player.statArr[skill] > 0) {
                int gaugeX = identity(720) + identity(118);
                // Fill height is statArr over the type's castles frames entry for that skill, so a half-full
                // gauge draws half the button height.
                drawSprite(identity(skill * 105) + gaugeX, identity(640) - effectBitmaps[10].getHeight(), effectBitmaps[10].getWidth() / 12, player.statArr[skill] * effectBitmaps[10].getHeight() / castles[player.heroId].frames[skill], effectBitmaps[10], effectBitmaps[10].getWidth() / 12 * (player.heroId * 4 + skill * 2 + 1), 0, 100, 0, 0);
            }
            if (skill == 0 && tutorialFlags[5] == 2) {
                int baseX = identity(720) + identity(118);
                int arrowX = identity(tutorialFrame * 5) + baseX;
                int baseY = identity(640) - effectBitmaps[10].getHeight();
                drawBitmapAnchored(arrowX, identity(tutorialFrame * 5) + baseY, effectBitmaps[31], 100, 0, 7);
            }
        }
    }

    /**
     * The strip stands for the whole map. The window box is the strip width divided by the number
     * of screens in the map, minus the two end caps, and it moves by |scrollX| scaled to the
     * strip. With a 3000 map, a 1000 screen and a 300 strip, the box is 100 wide, and scrollX
     * -1500 moves it 150.
     */
    void drawProgressBar() {
        drawBitmapAnchored(centerX, identity(6), effectBitmaps[16], 100, 0, 4);
        int screens = stageWidths[difficulty] / screenWidth;
        int middleWidth = effectBitmaps[16].getWidth() / screens - (effectBitmaps[17].getWidth() + effectBitmaps[19].getWidth());
        int offset = Math.abs(scrollX) * effectBitmaps[16].getWidth() / stageWidths[difficulty];
        drawBitmapAnchored(centerX - effectBitmaps[16].getWidth() / 2 + offset, identity(7), effectBitmaps[17], 100, 0, 0);
        // The middle of the box is made by drawing effectBitmaps[18] once per pixel of middleWidth,
        // one pixel further right each time.
        for (int i = 0; i < middleWidth; i++) {
            drawBitmapAnchored(centerX - effectBitmaps[16].getWidth() / 2 + effectBitmaps[17].getWidth() + i + offset, identity(7), effectBitmaps[18], 100, 0, 0);
        }
        drawBitmapAnchored(centerX - effectBitmaps[16].getWidth() / 2 + effectBitmaps[17].getWidth() + middleWidth + offset, identity(7), effectBitmaps[19], 100, 0, 0);
        // Markers use each x scaled to the strip width: frame 2 for the player, 1 for soldiers and
        // 0 for enemies; both loops walk 100 entries and skip those not alive.
        if (player.active) {
            int left = centerX - effectBitmaps[16].getWidth() / 2;
            drawSpriteScaled(player.posX * effectBitmaps[16].getWidth() / stageWidths[difficulty] + left, identity(16), 3, effectBitmaps[7], 2, 100, 0, 0);
        }
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                int left = centerX - effectBitmaps[16].getWidth() / 2;
                drawSpriteScaled(enemies[i].posX * effectBitmaps[16].getWidth() / stageWidths[difficulty] + left, identity(16), 3, effectBitmaps[7], 1, 100, 0, 0);
            }
        }
        for (int i = 0; i < 100; i++) {
            if (monsters[i].alive) {
                int left = centerX - effectBitmaps[16].getWidth() / 2;
                drawSpriteScaled(monsters[i].posX * effectBitmaps[16].getWidth() / stageWidths[difficulty] + left, identity(16), 3, effectBitmaps[7], 0, 100, 0, 0);
            }
        }
    }

    /**
     * Lowers each of the eight slot cooldowns by one per call and stops at zero.
     */
    void tickCooldowns() {
        for (int i = 0; i < 8; i++) {
            if (slotCooldowns[i] > 0) {
                slotCooldowns[i]--;
            }
        }
    }

    /**
     * For each of the eight slots, drawn 90 units apart, it draws the background, a cooldown
     * shade, an unavailable mark, then the icon and number for that slot's code. A tint set at the
     * start is cleared at the end under the same cooldown test, so slots without a tint are left
     * alone.
     */
    void drawSlots() {
        for (int slot = 0; slot < 8; slot++) {
            if (slotCooldowns[slot] == 2) {
                setTintColor(30, 255, 255, 255);
            } else if (slotCooldowns[slot] == 1) {
                setTintColor(60, 255, 255, 255);
            }
            if (activeSkills[slot] >= 9 && activeSkills[slot] < 100) {
                drawBitmapRepeated(identity(slot * 90), identity(640), 4, effectBitmaps[8], 1, 97, 100, 0, 3);
            } else {
                drawBitmapRepeated(identity(slot * 90), identity(640), 4, effectBitmaps[8], 0, 97, 100, 0, 3);
            }
            // The shade's height is remaining cooldown over the full cooldown: code 202 always
            // uses 600, items use itemDurations, and units use the unit cooldown plus the upgrade
            // bonus. 150 remaining of 600 shades a quarter of the height.
            if (slotCooldowns[slot] > 0) {
                int total;
                if (activeSkills[slot] == 202) {
                    total = 600;
                } else if (activeSkills[slot] >= 100) {
                    total = itemDurations[activeSkills[slot] - 100];
                } else {
                    total = upgrades[activeSkills[slot]].dir + actorStats[activeSkills[slot]].cooldownBonus;
                }
                if (activeSkills[slot] >= 9 && activeSkills[slot] < 100) {
                    drawBitmapPiece(identity(slot * 90), identity(640) - effectBitmaps[8].getHeight() + 5, 4, slotCooldowns[slot] * effectBitmaps[8].getHeight() / total, effectBitmaps[8], 3, 97, 97, 100, 0, 0);
                } else {
                    drawBitmapPiece(identity(slot * 90), identity(640) - effectBitmaps[8].getHeight() + 5, 4, slotCooldowns[slot] * effectBitmaps[8].getHeight() / total, effectBitmaps[8], 2, 97, 97, 100, 0, 0);
                }
            }
            if (!unlockedFlags[slot]) {
                int slotX = identity(slot * 90);
                drawBitmapRepeated(effectBitmaps[8].getWidth() / 8 + slotX, identity(640) - effectBitmaps[8].getHeight() / 2, 1, effectBitmaps[26], 0, 97, 100, 0, 1);
            }
            // Unit slots show the unit icon and the cost after upgrade: base cost plus costBonus.
            if (activeSkills[slot] >= 0 && activeSkills[slot] < 18) {
                int slotX = identity(slot * 90);
                drawBitmapRepeated(effectBitmaps[8].getWidth() / 8 + slotX, identity(640) - effectBitmaps[8].getHeight() / 2, 9, iconImages[1], activeSkills[slot] % 9, 97, 100, 0, 1);
                int textLeft = identity(slot * 90);
                int textX = identity(30) + textLeft;
                int textY = identity(640) - identity(30);
                Bitmap digits = effectBitmaps[23];
                int cost = upgrades[activeSkills[slot]].damage;
                drawNumber(textX, textY, 14, digits, actorStats[activeSkills[slot]].costBonus + cost, 2, 0, false, 0, 100);
            } else if (100 <= activeSkills[slot] && activeSkills[slot] < 200) {
                int slotX = identity(slot * 90);
                drawSpriteScaled(effectBitmaps[8].getWidth() / 8 + slotX, identity(640) - effectBitmaps[8].getHeight() / 2, 9, iconImages[6], activeSkills[slot] - 100, 100, 0, 1);
                int count = itemStock[activeSkills[slot] - 100];
                int textLeft = identity(slot * 90);
                drawNumber(identity(30) + textLeft, identity(640) - identity(30), 14, effectBitmaps[23], count, 2, 0, false, 0, 100);
            } else if (activeSkills[slot] == 200) {
                int slotX = identity(slot * 90);
                drawSpriteScaled(effectBitmaps[8].getWidth() / 8 + slotX, identity(640) - effectBitmaps[8].getHeight() / 2, 8, effectBitmaps[29], 2, 100, 0, 1);
                int textLeft = identity(slot * 90);
                drawNumber(identity(30) + textLeft, screenHeight - identity(25), 14, effectBitmaps[23], bonusCount2[1], 2, -5, false, 0, 100);
            } else if (activeSkills[slot] == 201) {
                int slotX = identity(slot * 90);
                drawSpriteScaled(effectBitmaps[8].getWidth() / 8 + slotX, identity(640) - effectBitmaps[8].getHeight() / 2, 8, effectBitmaps[29], 3, 100, 0, 1);
                int textLeft = identity(slot * 90);
                drawNumber(identity(30) + textLeft, screenHeight - identity(25), 14, effectBitmaps[23], bonusCount2[2], 2, -5, false, 0, 100);
            } else if (activeSkills[slot] == 202) {
                int slotX = identity(slot * 90);
                drawSpriteScaled(effectBitmaps[8].getWidth() / 8 + slotX, identity(640) - effectBitmaps[8].getHeight() / 2, 8, effectBitmaps[29], 4, 100, 0, 1);
            }
            if (slot == 0 && tutorialFlags[5] == 4) {
                int baseX = identity(slot * 90) + identity(30);
                int arrowX = identity(tutorialFrame * 5) + baseX;
                int baseY = identity(640) - effectBitmaps[8].getHeight();
                drawBitmapAnchored(arrowX, identity(tutorialFrame * 5) + baseY, effectBitmaps[31], 100, 0, 7);
            }
            if (slotCooldowns[slot] == 2) {
                clearColorFilter();
            } else if (slotCooldowns[slot] == 1) {
                clearColorFilter();
            }
        }
    }

    /**
     * Does nothing unless a tap is pending. Hit tests compare the tap against boxes built from
     * popup image sizes around centerX and centerY, or at fixed scaled positions. Every handled
     * tap ends in resetSlots, so each tap acts once.
     */
    public void handleTouch4() {
        if (xy[0] != -1 || xy[1] != -1) {
            if (currentScreen == MessageCode.MENU) {
                // The first of the three boxes that contains the tap wins: 0 closes the menu
                // (calling vibrate with 50000 when paused), 1 opens CONFIG, and 2 opens MENU2.
                for (int button = 0; button < 3; button++) {
                    if (centerX + identity(hpOffsets[button * 2]) <= xy[0] && xy[0] < centerX + identity(hpOffsets[button * 2]) + iconBitmaps[14].getWidth()
                            && centerY + identity(hpOffsets[button * 2 + 1]) <= xy[1] && xy[1] < centerY + identity(hpOffsets[button * 2 + 1]) + iconBitmaps[14].getHeight()) {
                        switch (button) {
                            case 0:
                                gameOver2 = false;
                                if (paused) {
                                    vibrate(50000);
                                }
                                break;
                            case 1:
                                currentScreen = MessageCode.CONFIG;
                                break;
                            case 2:
                                currentScreen = MessageCode.MENU2;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
            } else if (currentScreen == MessageCode.MENU2) {
                // The upper box closes the overlay, calls resumeScene, and then switches to TITLE;
                // the lower box returns to MENU.
                if (centerX - identity(88) <= xy[0] && xy[0] < centerX - identity(88) + iconBitmaps[14].getWidth() && centerY - identity(85) <= xy[1]
                        && xy[1] < centerY - identity(85) + iconBitmaps[14].getHeight()) {
                    gameOver2 = false;
                    resumeScene();
                    setScene(Scene.TITLE);
                } else if (centerX - identity(93) <= xy[0] && xy[0] < centerX - identity(93) + iconBitmaps[15].getWidth() && centerY + identity(81) <= xy[1]
                        && xy[1] < centerY + identity(81) + iconBitmaps[15].getHeight()) {
                    currentScreen = MessageCode.MENU;
                }
            } else if (currentScreen == MessageCode.NEWGAME) {
                // Confirming restarts the game: deleteGameSave, resetGameData, then loadCash only if
                // swcash.txt exists in app storage, then setTouchMode(false).
                if (identity(380 - iconBitmaps[9].getHeight() / 2) <= xy[1] && xy[1] < identity(iconBitmaps[9].getHeight() / 2 + 480)) {
                    if (identity(430 - iconBitmaps[9].getWidth() / 2) <= xy[0] && xy[0] < identity(iconBitmaps[9].getWidth() / 2 + 430)) {
                        if (choiceIndex != 0) {
                            choiceIndex = 0;
                        } else {
                            gameOver2 = false;
                            deleteGameSave();
                            resetGameData();
                            if (appContext.getFileStreamPath("swcash.txt").exists()) {
                                loadCash();
                            }
                            setTouchMode(false);
                        }
                    } else if (identity(560 - iconBitmaps[9].getWidth() / 2) <= xy[0] && xy[0] < identity(iconBitmaps[9].getWidth() / 2 + 569)) {
                        if (choiceIndex != 1) {
                            choiceIndex = 1;
                        } else {
                            gameOver2 = false;
                        }
                    }
                }
            } else if (currentScreen == MessageCode.RESULT_WIN) {
                // Ignored until more than 15 frames have passed. In PLAY it moves to RESULT_EXP;
                // in the bonus it grants reward type 1, marks the bonus cleared (gridMarks 4),
                // saves three times, and goes back to MISSION.
                if (animStep2 > 15) {
                    if (gameMode == Scene.PLAY) {
                        setOverlay(MessageCode.RESULT_EXP);
                    } else {
                        switch (rewardType) {
                            case 1:
                                addCoins(rewardAmount);
                                break;
                            default:
                                break;
                        }
                        restoreState();
                        gridMarks[stage - 1][effectTick] = 4;
                        saveGame();
                        saveGame();
                        saveCashAndItems();
                        gameOver2 = false;
                        setScene(Scene.MISSION);
                    }
                }
            } else if (currentScreen != MessageCode.RESULT_LOSE && currentScreen != MessageCode.RESULT_EXP) {
                if (currentScreen == MessageCode.CONFIG) {
                    if (centerX - identity(200) <= xy[0] && xy[0] < centerX - identity(200) + iconBitmaps[14].getWidth() && centerY - identity(85) <= xy[1]
                            && xy[1] < centerY - identity(85) + iconBitmaps[14].getHeight()) {
                        vibrationEnabled = !vibrationEnabled;
                    } else if (centerX + identity(27) <= xy[0] && xy[0] < centerX + identity(27) + iconBitmaps[14].getWidth() && centerY - identity(85) <= xy[1]
                            && xy[1] < centerY - identity(85) + iconBitmaps[14].getHeight()) {
                        // Volume cycles 0 to 5 and is applied at once to the sound that is
                        // playing.
                        volume++;
                        if (volume >= 6) {
                            volume = 0;
                        }
                        if (gameMode == Scene.MAINMENU) {
                            loadedSounds[48].setVolume(volume);
                        } else if (gameMode == Scene.PLAY) {
                            // The last stage of missions 1 to 10, and any stage of mission 11 or
                            // later, uses sound 45; other stages use 43. Mission 3 with 5 stages
                            // on page 4 picks 45.
                            if (stage <= 10 && effectTick == cooldowns[stage - 1] - 1 || stage >= 11) {
                                loadedSounds[45].setVolume(volume);
                            } else {
                                loadedSounds[43].setVolume(volume);
                            }
                        }
                    } else if (centerX - identity(86) <= xy[0] && xy[0] < centerX - identity(86) + iconBitmaps[15].getWidth() && centerY + identity(90) <= xy[1]
                            && xy[1] < centerY + identity(90) + iconBitmaps[15].getHeight()) {
                        // Back closes the overlay in MAINMENU or returns to MENU elsewhere;
                        // saveConfig runs in both cases.
                        if (gameMode == Scene.MAINMENU) {
                            gameOver2 = false;
                        } else {
                            currentScreen = MessageCode.MENU;
                        }
                        saveConfig();
                    }
                } else if (currentScreen == MessageCode.HELP) {
                    if (centerX + identity(88) <= xy[0] && xy[0] < centerX + identity(88) + effectBitmaps[28].getWidth() && centerY + identity(37) <= xy[1]
                            && xy[1] < centerY + identity(37) + effectBitmaps[28].getHeight()) {
                        // The next-hint box cycles bossCount through 0 to 17.
                        bossCount++;
                        if (bossCount > 17) {
                            bossCount = 0;
                        }
                    } else if (centerX - identity(151) <= xy[0] && xy[0] < centerX - identity(151) + iconBitmaps[15].getWidth() && centerY + identity(50) <= xy[1]
                            && xy[1] < centerY + identity(50) + iconBitmaps[15].getHeight()) {
                        gameOver2 = false;
                    }
                } else if (currentScreen == MessageCode.TUTO) {
                    // Any tap moves the tutorial on: steps 1 to 3 count up, step 4 finishes part
                    // 5, then pending parts 6 and 7 are cleared in order. The overlay closes only
                    // when nothing after the finished part is still pending.
                    if (tutorialFlags[5] > 0 && tutorialFlags[5] < 4) {
                        tutorialFlags[5]++;
                    } else if (tutorialFlags[5] == 4) {
                        tutorialFlags[5] = -1;
                        if (tutorialFlags[6] <= 0 && tutorialFlags[7] <= 0) {
                            gameOver2 = false;
                        }
                    } else if (tutorialFlags[6] == 1) {
                        tutorialFlags[6] = -1;
                        if (tutorialFlags[7] <= 0) {
                            gameOver2 = false;
                        }
                    } else if (tutorialFlags[7] == 1) {
                        tutorialFlags[7] = -1;
                        gameOver2 = false;
                    }
                } else if (currentScreen == MessageCode.CASH_SHOP) {
                    handleTouch3();
                } else if (currentScreen == MessageCode.NOT_ENOUGHT_CASH) {
                    // Confirming posts showDialog(1) through uiHandler, so the dialog opens when
                    // that handler runs the message, not inside this touch call.
                    if (identity(393 - iconBitmaps[9].getHeight() / 2) <= xy[1] && xy[1] < identity(iconBitmaps[9].getHeight() / 2 + 393)) {
                        if (identity(415 - iconBitmaps[9].getWidth() / 2) <= xy[0] && xy[0] < identity(iconBitmaps[9].getWidth() / 2 + 415)) {
                            if (choiceIndex != 0) {
                                choiceIndex = 0;
                            } else {
                                final GameView view = this;
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        view.showDialog(1);
                                    }
                                });
                            }
                        } else if (identity(585 - iconBitmaps[9].getWidth() / 2) <= xy[0]
                                && xy[0] < identity(iconBitmaps[9].getWidth() + 585 + iconBitmaps[9].getWidth() / 2)) {
                            if (choiceIndex != 1) {
                                choiceIndex = 1;
                            } else {
                                gameOver2 = false;
                            }
                        }
                    }
                } else if (currentScreen == MessageCode.REBIRTH_NOMONEY) {
                    if (identity(393 - iconBitmaps[9].getHeight() / 2) <= xy[1] && xy[1] < identity(iconBitmaps[9].getHeight() / 2 + 393)) {
                        if (identity(415 - iconBitmaps[9].getWidth() / 2) <= xy[0] && xy[0] < identity(iconBitmaps[9].getWidth() / 2 + 415)) {
                            if (choiceIndex != 0) {
                                choiceIndex = 0;
                            } else if (coinMoney >= 500) {
                                coinMoney -= 500;
                                player.hp = castles[player.heroId].y;
                                player.active = true;
                                setSoundPlaying(10, false);
                                gameOver2 = false;
                            } else {
                                setOverlay(MessageCode.NOT_ENOUGHT_CASH);
                            }
                        } else if (identity(585 - iconBitmaps[9].getWidth() / 2) <= xy[0]
                                && xy[0] < identity(iconBitmaps[9].getWidth() + 585 + iconBitmaps[9].getWidth() / 2)) {
                            if (choiceIndex != 1) {
                                choiceIndex = 1;
                            } else {
                                gameOver2 = false;
                            }
                        }
                    }
                } else if (currentScreen == MessageCode.FREE) {
                    // Uses fixed scaled boxes: x from 300 to 400 confirms and x from 400 to 500
                    // cancels, both with y from 250 to 350.
                    if (identity(250) <= xy[1] && xy[1] < identity(350)) {
                        if (identity(300) <= xy[0] && xy[0] < identity(400)) {
                            if (choiceIndex != 0) {
                                choiceIndex = 0;
                            } else {
                                gameOver2 = false;
                                final GameView view = this;
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        view.showDialog(3);
                                    }
                                });
                            }
                        } else if (identity(400) <= xy[0] && xy[0] < identity(500)) {
                            if (choiceIndex != 1) {
                                choiceIndex = 1;
                            } else {
                                gameOver2 = false;
                            }
                        }
                    }
                } else if (currentScreen == MessageCode.BONUS_CLOSE) {
                    if (identity(250) <= xy[1] && xy[1] < identity(350)) {
                        if (identity(300) <= xy[0] && xy[0] < identity(400)) {
                            if (choiceIndex != 0) {
                                choiceIndex = 0;
                            } else if (gold >= 500) {
                                gold -= 500;
                                levelFlags[stage - 1][effectTick] = true;
                                setSoundPlaying(10, false);
                                gameOver2 = false;
                            } else {
                                setOverlay(MessageCode.NOT_ENOUGHT_MONEY);
                            }
                        } else if (identity(400) <= xy[0] && xy[0] < identity(500)) {
                            if (choiceIndex != 1) {
                                choiceIndex = 1;
                            } else {
                                gameOver2 = false;
                            }
                        }
                    }
                } else {
                    // Any other screen closes on any tap.
                    gameOver2 = false;
                }
            } else if (animStep2 > 15) {
                if (gameMode == Scene.PLAY) {
                    if (currentScreen == MessageCode.RESULT_EXP) {
                        updateLevelStatus();
                    }
                } else {
                    restoreState();
                    levelFlags[stage - 1][effectTick] = false;
                    gridMarks[stage - 1][effectTick]++;
                    saveGame();
                }
                saveGame();
                saveCashAndItems();
                gameOver2 = false;
                if (gameMode == Scene.PLAY) {
                    if (stage <= 10) {
                        if (effectTick == cooldowns[stage - 1] - 1 && currentScreen == MessageCode.RESULT_EXP) {
                            setScene(Scene.WORLDMAP);
                        } else {
                            setScene(Scene.MISSION);
                        }
                    } else {
                        setScene(Scene.WORLDMAP);
                    }
                } else {
                    setScene(Scene.MISSION);
                }
            }
            resetSlots();
        }
    }

    /**
     * In RESULT_EXP, a quarter of bonusScore is added on each of the first four frames. Integer
     * division drops the remainder, so 103 adds 25 four times, 100 in all. effectCount cycles 0 to
     * 3 and tutorialFrame cycles 0 to 2.
     */
    public void advanceAnimations() {
        if (currentScreen == MessageCode.RESULT_WIN || currentScreen == MessageCode.RESULT_LOSE || currentScreen == MessageCode.RESULT_EXP) {
            animStep2++;
            if (currentScreen == MessageCode.RESULT_EXP && animStep2 <= 4) {
                addExp(bonusScore / 4);
            }
        } else if (currentScreen == MessageCode.HELP) {
            effectCount++;
            if (effectCount > 3) {
                effectCount = 0;
            }
        } else if (currentScreen == MessageCode.TUTO) {
            tutorialFrame++;
            if (tutorialFrame > 2) {
                tutorialFrame = 0;
            }
        }
    }

    /**
     * Runs on the UI thread from the confirmed popups of handleTouch4: 1 (NOT_ENOUGHT_CASH) opens
     * the diamond purchase, 3 (FREE) opens the full-version purchase that unlocks the map.
     */
    void showDialog(int id) {
        switch (id) {
            case 1:
                MainActivity.instance.buyDiamond();
                break;
            case 3:
                MainActivity.instance.buyMap();
                break;
            default:
                break;
        }
    }

    /*
     * Draws the overlay layer of each frame: dialogs, tutorial hints, upgrade animations and one-line
     * status messages. drawScreenContent first lays down a backdrop chosen from currentScreen. It then
     * switches on the screen to a case that either draws its own widgets or only picks
     * a localized message into statusText. Last, it renders that message centered, except on the
     * screens excluded at the end. Text follows the static language code, and timed effects only read
     * animStep2. Positions come from centerX and centerY plus fixed offsets passed through
     * identity(). The cash shop skips all of this and is drawn by drawShopDialog instead.
     */

/**
 * 此类用于重绘游戏界面
 */

	/**
	 * Static, so one value is shared by every GameView; drawScreenContent never reads it.
	 */
	static String 		TAG;
	

	/**
	 * 绘制游戏各画面
	 */
	public void drawScreenContent() 
	{
		// Alpha curve for the white flash on animation steps 4 to 7: step 4 → 33, 5 → 66, 6 → 100,
		// 7 → 66, indexed by animStep2-4.
		int[] animAlpha3 = { 33, 66, 100, 66 };
		
		////////////////////////////////////////1.画面公共背景///////////////////////////////////////////
		if(currentScreen == MessageCode.CASH_SHOP)
			drawShopDialog();
		else 
		{
			// Result screens get a black layer at alpha 80 over the whole screen. The backdrop
			// chain below draws nothing more for win and lose, so this dimmed layer is their whole
			// background.
			if(currentScreen == MessageCode.RESULT_WIN || currentScreen == MessageCode.RESULT_LOSE || currentScreen == MessageCode.RESULT_EXP)
				drawFilledRect(0, 0,  screenWidth, screenHeight, 80,0,0,0, true);
			
			// Menu-like screens build their backdrop from three separate pieces (iconBitmaps 3, 5
			// and 7) placed at fixed offsets from the center, all with anchor mode 0.
			if (currentScreen == MessageCode.MENU || currentScreen == MessageCode.MENU2 || currentScreen == MessageCode.CONFIG || currentScreen == MessageCode.HELP 
				|| currentScreen == MessageCode.ABOUT || currentScreen == MessageCode.RESULT_EXP) 
			{
				drawBitmapAnchored( centerX-identity(250),centerY-identity(240), iconBitmaps[3], 100, 0, 0);
				drawBitmapAnchored( centerX+identity(52),centerY-identity(191), iconBitmaps[5], 100, 0, 0);
				drawBitmapAnchored( centerX-identity(212),centerY+identity(72), iconBitmaps[7], 100, 0, 0);

			}else if(currentScreen == MessageCode.TUTO) {
				// The tutorial uses the single centered panel iconBitmaps[1] with anchor mode 1.
				// The final else draws the same panel for every screen not listed, and the empty
				// branch leaves win and lose with only the dim layer.
				drawBitmapAnchored( identity(centerX), identity(centerY), iconBitmaps[1], 100, 0, 1);
			} else if(currentScreen == MessageCode.RESULT_WIN || currentScreen == MessageCode.RESULT_LOSE) {
			} else 
					drawBitmapAnchored( identity(centerX), identity(centerY), iconBitmaps[1], 100, 0, 1);
			
			// Starts empty each frame. Cases that draw their own widgets reset it to "", so the
			// shared text at the end only shows the messages chosen by the simpler cases.
			String statusText = "";
			
			// Each case is the MessageCode it draws. A screen that reaches no case still gets its
			// backdrop and the status-text step.
			switch (currentScreen)
			{
			// CANNOT_SET to NOT_ENOUGHT_AP only choose the message. Drawing happens once, after the
			// switch, through drawText.
			case  CANNOT_SET : 			// 无法继续装备
								if (language == 0)			statusText = "더 이상 장착할 수 없습니다.";
								else if (language == 1)		statusText = "Can't equip anymore.";
								else if (language == 2)		statusText = "これ以上、装着できません";
								else 						statusText = "无法继续武装。";
								break;
								
					
			case  NO_HERO : 			// 未选择英雄
								if(language == 0)			statusText = "영웅을 선택해 주세요.";
								else if(language == 1)		statusText = "Hero did not selected.";
								else if(language == 2)		statusText = "英雄を選択してください";
								else 						statusText = "请选择一个英雄。";
								break;
			
			case  NO_EQUIP : 			// 未装备士兵
								if(language == 0)			statusText = "병사를 장착해 주세요.";
								else if(language == 1)		statusText = "Please, Equip soldier";
								else if(language == 2)		statusText = "兵士を装着してください";
								else 						statusText = "请选择一个士兵。";
								break;
			case  NO_HIDDEN : 			// 还没有得到隐藏兵
								if(language == 0)			statusText = "아직 히든 병사를 얻지 못했습니다.";
								else if(language == 1)		statusText = "Didn't get the hidden soldier yet.";
								else if(language == 2)		statusText = "まだHidden兵士を得ることができなかったです";
								else 						statusText = "还没有得到强化兵。";
								break;
			case  NOT_ENOUGHT_MONEY : 			// 金子不足
								if(language == 0)			statusText = "보유금이 부족합니다.";
								else if(language == 1)		statusText = "Gold is not enough.";
								else if(language == 2)		statusText = "ゴールドが足りません。";
								else 						statusText = "金子不足。";
								break;

			case NOT_ENOUGHT_AP :			// AP不足
								if(language == 0)			statusText = "AP가 부족합니다.";
								else if(language == 1)		statusText = "Not enough AP.";
								else if(language == 2)		statusText = "APが足りません。";
								else 						statusText = "AP不足，请等待。";
								break;
		
			case  NOT_ENOUGHT_CASH : 			// 现金不足，是否充值
								// Cursor x is choiceIndex*170+415, giving 415 for choice 0 and 585
								// for choice 1. These match the Yes and No labels drawn at 415 and
								// 585 in the English and Chinese layouts.
								drawBitmapAnchored(identity(choiceIndex*170+415), identity(393), iconBitmaps[9], 100, 0, 1);
								if(language == 0)	
								{
									drawText(identity(400), identity(210), "보유캐시가 부족합니다.", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(400), identity(240), "충전하시겠습니까?", 		100, 0, 0, 0, 1, false, 20);
									drawText(identity(350), identity(285), "네", 				100, 0, 0, 0, 1, false, 20);
									drawText(identity(450), identity(285), "아니오", 			100, 0, 0, 0, 1, false, 20);
									statusText = "";
								}
								else if(language == 1)		
								{  
									// In English the first line is drawn in white (255,255,255)
									// and the remaining lines in black. Korean and Japanese draw
									// all four lines black at fixed coordinates.
									drawText(identity(this.centerX), identity(235), "You need more cash.", 100, 255, 255, 255, 1, false, 20);
									drawText(identity(this.centerX), identity(301), "Do you want to go cash charge screen.", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(415), identity(405), "Yes", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(585), identity(405), "No", 100, 0, 0, 0, 1, false, 20);
									statusText = "";
								}
								else if(language == 2)
								{
									drawText(identity(400), identity(210), "所有キャッシュが足りません。", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(400), identity(240), "チャージしますか？", 		100, 0, 0, 0, 1, false, 20);
									drawText(identity(350), identity(285), "はい", 				100, 0, 0, 0, 1, false, 20);
									drawText(identity(450), identity(285), "いいえ", 			100, 0, 0, 0, 1, false, 20);
									statusText = "";
								}
								else
								{
									// The Chinese layout uses larger fonts (36 for the heading and
									// buttons, 30 for the question) at the same positions as
									// English.
									drawText(identity(this.centerX), identity(235), "冰源石不足。", 100, 255, 255, 255, 1, false, 36);
									drawText(identity(this.centerX), identity(301), "要转向冰源石充值画面吗？", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(415), identity(405), "是", 100, 0, 0, 0, 1, false, 36);
									drawText(identity(585), identity(405), "否", 100, 0, 0, 0, 1, false, 36);
									statusText = "";
								}
								break;
								
			case RESULT_LOSE :			// 大炮强化动画
									// Red wash on steps 1 and 2 with alpha animStep2*25, so 25
									// then 50. From step 2 on, the full-screen picture
									// bitmapsAlt[4] is drawn at the origin and stays.
									if (1 <= animStep2 && animStep2 <= 2)
										drawFilledRect(0, 0, screenWidth, screenHeight, animStep2*25, 255,0,0, true);
										
									if(animStep2 >= 2)  drawBitmapAnchored(identity(0),identity(0), bitmapsAlt[4], 100, 0, 0);
															
									// Each spark runs in a 5-step cycle and shows frames 0..3 of
									// the 4-frame strip, then hides for one step. Steps 3, 4, 5, 6
									// draw frames 0, 1, 2, 3; step 7 draws nothing; step 8
									// restarts at frame 0.
									if (animStep2 >= 3 && (animStep2 - 3) % 5 < 4)		    //5帧周期中显示前4帧
									{  
										// Subtracting a negative identity offset places the sprite
										// right of center, e.g. centerX-identity(-61) is 61 units
										// to the right.
										drawSpriteScaled(this.centerX-identity(163), identity(256), 4, bitmapsAlt[5], (animStep2 - 3)%5, 100, 0, 0);
										drawSpriteScaled(this.centerX-identity(-61), identity(333), 4, bitmapsAlt[5], (animStep2 - 3)%5, 100, 0, 0);
										drawSpriteScaled(this.centerX-identity(-103), identity(256), 4, bitmapsAlt[5], (animStep2 - 3)%5, 100, 0, 0);
									}
									
									// This pair runs the same 5-step cycle, started two steps
									// later at step 5, so it is out of phase with the first three
									// sparks.
									if (animStep2 >= 5 && (animStep2 - 5) % 5 < 4)		   //5帧周期中显示前4帧
									{  
										drawSpriteScaled(this.centerX-identity(11), identity(307), 4, bitmapsAlt[5], (animStep2 - 5)%5, 100, 0, 0);
										drawSpriteScaled(this.centerX-identity(-150), identity(250), 4, bitmapsAlt[5], (animStep2 - 5)%5, 100, 0, 0);
									}
									break;
									
			case RESULT_WIN :			// 星级动画
								// The banner bitmapsAlt[3] fades in with alpha (animStep2-7)*25:
								// step 8 → 25, 9 → 50, 10 → 75. From step 11 it stays at 100.
								if (8<=animStep2 && animStep2<=10)
									drawBitmapAnchored(this.centerX-identity(299-102),identity(45), bitmapsAlt[3], (animStep2 - 7) * 25, 0, 0);    
								else if (animStep2 >= 11) 
									drawBitmapAnchored(this.centerX-identity(299-102),identity(45), bitmapsAlt[3], 100, 0, 0);
								
								// The background bitmapsAlt[0] ramps to 25, 50 and 75 on steps 1
								// to 3 and stays opaque from step 4. The white flash on steps 4 to
								// 7 therefore covers a fully drawn background.
								if (1<=animStep2 && animStep2<=3)
									drawBitmapAnchored( 0, 0, bitmapsAlt[0], animStep2 * 25, 0, 0);
								else if (animStep2 >= 4)
									drawBitmapAnchored( 0, 0, bitmapsAlt[0], 100, 0, 0);
									
								//白色闪光
								if (4<=animStep2 && animStep2<=7)
									drawFilledRect(0, 0, screenWidth, screenHeight, animAlpha3[animStep2-4], 255,255,255, true);
								//按powerLevel显示1~3个星
								if(animStep2 >= 8)          
								{   if(powerLevel <= 20) {
										// One star, for powerLevel at most 20: half alpha on step
										// 8, its first visible step, then full alpha.
										if(animStep2 == 8)
											drawBitmapAnchored(this.centerX-identity(37),identity(12), bitmapsAlt[1], 50, 0, 0);
										else
											drawBitmapAnchored(this.centerX-identity(37),identity(12), bitmapsAlt[1], 100, 0, 0);
									
									}else if( 20<powerLevel && powerLevel<=40) {
										// Two stars for powerLevel 21 to 40, e.g. 35. The left
										// star appears on step 8 and the right one on step 9, each
										// at half alpha on its first step.
										if(animStep2 == 8)
											drawBitmapAnchored(this.centerX-identity(72),identity(14), bitmapsAlt[1], 50, 0, 0);
										else
											drawBitmapAnchored(this.centerX-identity(72),identity(14), bitmapsAlt[1], 100, 0, 0);
									
										// This guard holds the second star back until step 9.
										// Without it the star would show at full alpha on step 8.
										if (animStep2 >= 9) {
											if(animStep2 == 9)
												drawBitmapAnchored(this.centerX-identity(2),identity(14), bitmapsAlt[1], 50, 0, 0);
											else
												drawBitmapAnchored(this.centerX-identity(2),identity(14), bitmapsAlt[1], 100, 0, 0);
										}
										
									}else {
										// Three stars for powerLevel above 40, shown on steps 8, 9
										// and 10 in turn. The middle one sits higher (y 4 against
										// 23), and each star is drawn at half alpha on its first
										// step.
										if(animStep2 == 8)
											drawBitmapAnchored(this.centerX-identity(99),identity(23), bitmapsAlt[1], 50, 0, 0);
										else
											drawBitmapAnchored(this.centerX-identity(99),identity(23), bitmapsAlt[1], 100, 0, 0);
											
										if (animStep2 >= 9) {
											if(animStep2 == 9)
												drawBitmapAnchored(this.centerX-identity(40),identity(4), bitmapsAlt[1], 50, 0, 0);
											else
												drawBitmapAnchored(this.centerX-identity(40),identity(4), bitmapsAlt[1], 100, 0, 0);
										}
											
										// The third star sits right of center because of the
										// negative offset, and only appears from step 10.
										if (animStep2 >= 10) {
											if(animStep2 == 10)
												drawBitmapAnchored(this.centerX-identity(-19),identity(23), bitmapsAlt[1], 50, 0, 0);
											else
												drawBitmapAnchored(this.centerX-identity(-19),identity(23), bitmapsAlt[1], 100, 0, 0);
										}
									}										
								}
								// The stars are drawn after the white flash on each frame, so they
								// sit above it.
								break;
									
		  	// An empty English text still takes the shared status-text path at the end; it just
		  	// draws an empty string.
		  	case  SLOT_EMPTY :		// 没有装载
								if (language == 0)			statusText = "적재가 되어 있지 않습니다.";
								else if (language == 1)		statusText = "";
								else if (language == 2)		statusText = "積もっていないです";
								else 						statusText = "没有装载";
								break;		
		    
			// SLOT_FULL to CANNOT_BUY follow the same pattern: pick a message only and leave drawing to the
			// code after the switch.
			case  SLOT_FULL :			// 无法继续装载
								if (language == 0)			statusText = "더 이상 적재할 수 없습니다.";
								else if (language == 1)		statusText = "Can't load anymore.";
								else if (language == 2)		statusText = "これ以上、積むことができません。";
								else 						statusText = "无法继续装载。";
								break;
								
			case  CANNOT_USE : 			// 目前无法使用的功能
								if (language == 0)			statusText = "아직 사용할 수 없는 기능입니다.";
								else if (language == 1)		statusText = "";
								else if (language == 2)		statusText = "まだ使うことができない機能です";
								else 						statusText = "目前无法使用的功能";
								break;
								
			case  NOT_YET_UNIT : 			// 开发中的兵种
								if (language == 0)			statusText = "현재 개발중인 유닛입니다.";
								else if (language == 1)		statusText = "";
								else if (language == 2)		statusText = "現在開発中のユニットです";
								else 						statusText = "目前开发中的Unit";
								break;			
		     
			case  NO_GAMEDATA :			// 没有储存数据
								if (language == 0)			statusText = "세이브 파일이 없습니다.";
								else if (language == 1)		statusText = "No saved data.";
								else if (language == 2)		statusText = "保存したファイルがないです.";
								else 						statusText = "无存储数据。";
								break;
		
			case  CANNOT_BUY :			// 无法继续购买
								if (language == 0)			statusText = "더 이상 구매할 수 없습니다.";
								else if (language == 1)		statusText = "Can't buy anymore.";
								else if (language == 2)		statusText = "これ以上購入することができません.";
								else 						statusText = "无法继续购买。";
								break;
			
			case  CASH_BUY : 			// 购买结果
								if (language == 0) 	
								{
									// Each language keeps its own nine-entry table in the same
									// order, so bonusIndex selects the matching purchase in every
									// language. A bonusIndex outside 0..8 throws
									// ArrayIndexOutOfBoundsException.
									String[] messages = { 
													"25000G가 충전되었습니다.",
													"100000G가 충전되었습니다.",
													"영웅 부활서 5개를 구매하셨습니다. ",
													"AP 회복 포션 5개를 구매하셨습니다.",
													"HP 회복 포션 5개를 구매하셨습니다.",
													"폭격을 구매하셨습니다.",
													"먹구름을 구매하셨습니다. *게임 진행 중 드래그하여 움직일 수 있습니다.",
													"대포가 강화되었습니다.",		
													"영웅이 초기화되었습니다.",} ;
									statusText = messages[bonusIndex];
								}
								else if(language == 1)		
								{
									String[] messages = { 
													"Bought 25000Gold.",
													"Bought 100000Gold.",
													"Bought hero resurrection.",
													"Bought AP potion.",
													"Bought HP potion.",
													"Bought Bombing.",
													"Bought Dark cloud. Can check out during play.",
													"Cannon's POWER, BUILD Level increased.",		
													"Can reselect hero.",} ;							
									statusText = messages[bonusIndex];
								}
								else if(language == 2)		
								{
									String[] messages = { 
													"25,000ゴールドを購入しました。",
													"100,000ゴールドを購入しました。",
													"英雄復活書を購入しました。",
													"APポーションを購入しました。",
													"HPポーションを購入しました。",
													"爆撃を購入しました。",
													"黒雲を購入しました。",
													"大砲のレベルが上昇しました。",		
													"英雄を再選択することができます。",} ;								
									statusText = messages[bonusIndex];
								}
								else 							
								{  
									String[] messages = { 
													"您购买了25,000金子。",
													"您购买了100,000金子。",
													"您购买了英雄复活书。",
													"您购买了AP点。",
													"您购买了HP点。",
													"您购买了炮击。",
													"您购买了乌云。您可以在游戏中确认。",
													"大炮的POWER、BUILD已升级。",		
													"您可以重新选择英雄。请确认英雄标。",} ;
									statusText = messages[bonusIndex];
								}
								break;			
				
			case MENU :
								// MENU draws frame 0 of the three-frame panel iconBitmaps[16],
								// then three slot frames, then an icon inside each slot.
								drawSpriteScaled(this.centerX-identity(109), this.centerY-identity(180),  3, iconBitmaps[16], 0, 100, 0, 0);

								// i1*2 and i1*2+1 walk the offset pairs (0,1), (2,3), (4,5),
								// placing one slot frame per pair.
								for (int i1 = 0; i1 < 3; i1++) {
									drawBitmapAnchored(this.centerX+identity(hpOffsets[i1*2]), this.centerY+identity(hpOffsets[i1*2+1]),iconBitmaps[14], 100, 0, 0);
								}
								// The slot icons use frames 0, 1 and 3 of the 4-frame strip
								// iconBitmaps[13], placed at the same offset pairs as the frames
								// so each icon lands in its slot.
								drawSpriteScaled(this.centerX+identity(hpOffsets[0]), this.centerY+identity(hpOffsets[1]), 4, iconBitmaps[13],  0, 100, 0, 0);
								drawSpriteScaled(this.centerX+identity(hpOffsets[2]), this.centerY+identity(hpOffsets[3]), 4, iconBitmaps[13],  1, 100, 0, 0);
								drawSpriteScaled(this.centerX+identity(hpOffsets[4]), this.centerY+identity(hpOffsets[5]), 4, iconBitmaps[13],  3, 100, 0, 0);
								statusText = "";
								break;
							
			case MENU2 :	
								// MENU2 uses panel frame 1 with a single slot holding icon frame
								// 3, plus iconBitmaps[15] below it.
								drawSpriteScaled(this.centerX-identity(109), this.centerY-identity(181),  3, iconBitmaps[16], 1, 100, 0, 0);          
								drawBitmapAnchored( this.centerX-identity(88),this.centerY-identity(85), iconBitmaps[14], 100, 0, 0);
								drawSpriteScaled(this.centerX-identity(91),this.centerY-identity(82),  4, iconBitmaps[13],  3, 100, 0, 0);
								drawBitmapAnchored(this.centerX-identity(93),this.centerY+identity(81), iconBitmaps[15], 100, 0, 0);
								statusText = "";
								break;  			
								
			case  NEWGAME : 			// 新游戏确认
								// Cursor x is choiceIndex*130+460 (300+30+130), so choice 0 → 460
								// and choice 1 → 590.
								drawBitmapAnchored(identity(choiceIndex*130+300+30+130), identity(380), iconBitmaps[9], 100, 0, 1);
								if(language == 0)	
								{
									drawText(identity(this.centerX), identity(200), "NEW GAME을 선택하면", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(225), "저장된 게임이 삭제됩니다.", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(250), "계속 하시겠습니까?",100, 0, 0, 0, 1, false, 30);
									drawText(identity(350), identity(285), "네", 			100, 0, 0, 0, 1, false, 30);
									drawText(identity(450), identity(285), "아니오", 	100, 0, 0, 0, 1, false, 30);
									statusText = "";
								}
								else if(language == 1)		
								{    
									// English and Chinese center the text block on centerX and
									// place the two choices at centerX-70 and centerX+60. Korean
									// and Japanese use fixed coordinates instead.
									drawText(identity(this.centerX), identity(240), "Selected New Game.", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(285), "saved data is deleted.", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(330), "Do you want to continue?",100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX-70), identity(390), "Yes", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX+60), identity(390), "No",100, 0, 0, 0, 1, false, 30);
									statusText = "";
								}
								else if(language == 2)
								{
									drawText(identity(this.centerX), identity(200), "New Gameを選択されました。", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(225), "保存されたデータが削除されます。", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(250), "続けますか？", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(350), identity(285), "はい", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(450), identity(285), "いいえ", 100, 0, 0, 0, 1, false, 30);
									statusText = "";
								} 
								else {
									drawText(identity(this.centerX), identity(240), "您选择了新游戏。", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(285), "原先的数据和购买的，", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(330), "金币会清零，继续吗？", 100, 0, 0, 0, 1, false, 30);
									// Only the Chinese Yes/No labels are white. Every other
									// language draws them black.
									drawText(identity(this.centerX-70), identity(390), "是", 100, 255, 255, 255, 1, false, 30);
									drawText(identity(this.centerX+60), identity(390), "否", 100, 255, 255, 255, 1, false, 30);
									statusText = "";
								}
								break;
								
			case  CONFIG :
								// CONFIG draws panel frame 2, two slots, and the two frames of
								// iconBitmaps[12] with anchor mode 4. The extra plain pixel terms
								// (-55, -70, -25) are added outside identity.
								drawSpriteScaled(this.centerX-identity(54)-55, this.centerY-identity(180),  3, iconBitmaps[16], 2, 100, 0, 0);
								drawBitmapAnchored(this.centerX-identity(130)-70, this.centerY-identity(85),iconBitmaps[14], 100, 0, 0);
								drawBitmapAnchored(this.centerX+identity(27), this.centerY-identity(85),iconBitmaps[14], 100, 0, 0);
								drawSpriteScaled(this.centerX-identity(66)-25, this.centerY-identity(75)-identity(15),  2, iconBitmaps[12],  0, 100, 0, 4);
								// vibrationEnabled is static, so this toggle icon shows the shared state:
								// frame 0 when true, frame 1 when false.
								if (vibrationEnabled) 
									drawSpriteScaled(this.centerX-identity(92)-50, this.centerY-identity(42)+20,  2, iconBitmaps[11],  0, 100, 0, 0);
								else 
									drawSpriteScaled(this.centerX-identity(92)-50, this.centerY-identity(42)+20,  2, iconBitmaps[11],  1, 100, 0, 0);
								drawSpriteScaled(this.centerX+identity(126), this.centerY-identity(75)-10,  2, iconBitmaps[12],  1, 100, 0, 4);
								// volume is printed here as a number with the glyph sheet
								// effectBitmaps[23].
								drawNumber(this.centerX+identity(113), this.centerY-identity(42)+28, 14, effectBitmaps[23], volume,  1, 0, false, 0, 100);
								drawBitmapAnchored(this.centerX-identity(46)-40, this.centerY+identity(90), iconBitmaps[15], 100, 0, 0);
								statusText = "";
								break;
				
			case HELP :			// 兵种说明画面
								// Units with bossCount % 9 == 5 animate from frame set 3 and all
								// others from set 4. That is index 5 of either group of nine, so
								// bossCount 5 and 14 both match.
								if (bossCount % 9 == 5)
									drawBitmapRepeated(this.centerX-identity(70), this.centerY-identity(50), 4, unitSprites[bossCount][3],  effectCount, 100, 100, 0, 1);
								else
									drawBitmapRepeated(this.centerX-identity(70), this.centerY-identity(50), 4, unitSprites[bossCount][4],  effectCount, 100, 100, 0, 1);
								if(language == 0)
								{
									// Every name table holds the nine base units followed by their
									// hidden versions in the same order, which is why bossCount
									// and bossCount+9 are the same unit's two forms.
									drawText(this.centerX, this.centerY-identity(110), new String[] {"검병","궁병", "창병","기마병","마법병","투석기","도끼병","사제","코끼리병","히든 검병","히든 궁병", "히든 창병", "히든 기마병","히든 마법병", "히든 투석기","히든 도끼병","히든 사제", "히든 코끼리병"}[bossCount], 100, 255, 255, 255, 0, true, 24);
								}else if(language == 1){
									drawText(this.centerX, this.centerY-identity(110), new String[] {"sword","bow","spear","cavalry","magic","catapult","axe","healer","elephant","H.sword","H.bow","H.spear","H.cavalry","H.magic","H.catapult","H.axe","H.healer","H.elephant"}[bossCount],100, 255, 255, 255, 0, true, 24);
								}else if(language == 2){
									drawText(this.centerX, this.centerY-identity(110), new String[] {"剣兵","弓兵", "槍兵","騎馬兵","魔法兵","投石器","斧兵","祭司","象","H.剣兵","H.弓兵", "H.槍兵", "H.騎馬兵","H.魔法兵", "H.投石器","H.斧兵","H.祭司", "H.象"}[bossCount], 100, 255, 255, 255, 0, true, 24);
								}else{
									drawText(this.centerX, this.centerY-identity(110), new String[] {"小剑兵","快弩手","磁力兵","狂刀骑士","红胡法士","弓弩女侠","烈斧战士","圣堂祭祀","长矛霸士","强化小剑兵","强化快弩手","强化磁力兵","强化狂刀骑士","强化红胡法士",
										"强化弓弩女侠","强化烈斧战士","强化圣堂祭祀","强化长矛霸士"}[bossCount], 100, 255, 255, 255, 0, true, 24);
								}
		
								for (int i1 = 0; i1 < currentStrings[bossCount].length; i1++) 
								{
									drawText(this.centerX, this.centerY-identity(80-i1*28), currentStrings[bossCount][i1], 100, 114, 147, 172, 0, true, 24);
								}
								
								// The English layout places both buttons 35 units lower (85
								// instead of 50, 65 instead of 30) than the other languages.
								if (language == 1) 
								{
									drawBitmapAnchored( centerX-identity(151),centerY+identity(85), iconBitmaps[15], 100, 0, 0);
									drawBitmapAnchored(centerX+identity(88), centerY+identity(65), effectBitmaps[28],100, 0, 0);
									statusText = "";
								}
								else
								{
									drawBitmapAnchored( centerX-identity(151),centerY+identity(50), iconBitmaps[15], 100, 0, 0);
									drawBitmapAnchored(centerX+identity(88), centerY+identity(30), effectBitmaps[28],100, 0, 0);
									statusText = "";
								}
								break;
				
			case  ABOUT :	// about
								// The about picture is anchored at the same offset (-250, -240) as
								// the first menu backdrop piece, so it covers that area.
								drawBitmapAnchored( this.centerX-identity(250) , this.centerY-identity(240), aboutImage, 100, 0, 0);
								statusText = "";
								break;
				
			case  TUTO :	// 教程提示
								// Korean and Japanese hints use fixed coordinates around x 400,
								// size 20. English and Chinese hints are placed relative to
								// centerX and centerY, size 30.
								if(language == 0)
								{
									// The first matching flag wins: tutorialFlags[5] values 1 to
									// 4, then tutorialFlags[6] == 1, then tutorialFlags[7] == 1.
									// If none match, only the Confirm button is drawn.
									if (tutorialFlags[5] == 1) {
										drawText(identity(400), identity(120), "터치하면 영웅의 이동방향을", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "결정할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(400), identity(120), "터치하면 각 스킬을", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "사용할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(400), identity(120), "버튼을 뒤로 당겨 대포의", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "각과 힘을 조절할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(400), identity(120), "터치하면 병사가", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "대포에서 발사됩니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(400), identity(120), "버튼을 터치하면 대포의", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "필살기를 사용할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(400), identity(110), "병사의 강화 레벨이 5에 도달하면", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(130), "병사를 날린 후 화면의 빈공간을 ", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(150), "터치해 보세요.", 100, 0, 0, 0, 1, false, 20);
									}
									
									// The level-5 hint has three lines ending at y 150, so the
									// button and its label move down 10 to 175/180 to stay below
									// the text.
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(360), identity(165+10), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170+10), "확인", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									}
									else
									{
										drawBitmapAnchored(identity(360), identity(165), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170), "확인", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									}

								}
								else if(language == 1)
								{
									if (tutorialFlags[5] == 1) {
										drawText(identity(this.centerX), identity(this.centerY-50), "Touch to determine", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "hero's move direction.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(this.centerX), identity(this.centerY-50), "When you touch,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "can use each skill.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(this.centerX), identity(this.centerY-50), "Pull back button", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "can adjust cannon's angle and power.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(this.centerX), identity(this.centerY-50), "When you touch,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "soldiers shoot from the cannon.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(this.centerX), identity(this.centerY-50), "when you touch the button,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "can use cannon's lethal moves.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(this.centerX), identity(this.centerY-80), "When reach soldier tighten level 5,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-50), "after shoot the soldiers", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "try to touch screen free space.", 100, 0, 0, 0, 1, false, 30);
									}
									
									// In English both branches place the button at the same spot,
									// because the three-line hint starts higher (centerY-80)
									// instead.
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(this.centerX), identity(this.centerY+50), iconBitmaps[9], 100, 0, 1);
										drawText(identity(this.centerX), identity(this.centerY+60), "Confirm", 100, 0, 0, 0, 1, false, 30);
										statusText = "";
									} else {
										drawBitmapAnchored(identity(this.centerX), identity(this.centerY+50), iconBitmaps[9], 100, 0, 1);
										drawText(identity(this.centerX), identity(this.centerY+60), "Confirm", 100, 0, 0, 0, 1, false, 30);
										statusText = "";
									}
								}
								else if(language == 2)
								{
									if (tutorialFlags[5] == 1) {
										drawText(identity(400), identity(120), "タップすると、英雄の移動方向を", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "決定することができます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(400), identity(120), "タップすると、各スキルを", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "使用することができます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(400), identity(120), "ボタンを引くと、大砲の", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "角度と力を調節できます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(400), identity(120), "タップすると、兵士が", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "大砲から発射されます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(400), identity(120), "ボタンをタップすると、", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "大砲の必殺技を使用することができます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(400), identity(110), "兵士の強化レベルが5になったら、", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(130), "兵士を飛ばした後、画面の空いた ", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(150), "空間をタップしてみてください。", 100, 0, 0, 0, 1, false, 20);
									}
									
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(360), identity(165+10), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170+10), "確認", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									} else {
										drawBitmapAnchored(identity(360), identity(165), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170), "確認", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									}
									
								}
								else
								{
									if (tutorialFlags[5] == 1) {
										drawText(identity(this.centerX), identity(this.centerY-50), "触摸可决定英雄的", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "移动方向。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(this.centerX), identity(this.centerY-50), "触摸可使用", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "各种技术。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(this.centerX), identity(this.centerY-50), "可向后拉按键以调节", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "大炮的角度和力量。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(this.centerX), identity(this.centerY-50), "触摸的话，士兵从", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "大炮中发射出去。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(this.centerX), identity(this.centerY-50), "触摸按键，可使用", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "大炮的必杀技。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(this.centerX), identity(this.centerY-80), "可在士兵强化级别5上使用。", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-50), "打飞士兵后请触摸一下画面中", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.centerY-20), "落空的空间。", 100, 0, 0, 0, 1, false, 30);
									}
									
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(this.centerX), identity(this.centerY+50), iconBitmaps[9], 100, 0, 1);
										// The Chinese Confirm label is drawn white; the other
										// languages draw it black.
										drawText(identity(this.centerX), identity(this.centerY+60), "确认", 100, 255, 255, 255, 1, false, 30);
										statusText = "";
									}
									else
									{
										drawBitmapAnchored(identity(this.centerX), identity(this.centerY+50), iconBitmaps[9], 100, 0, 1);
										drawText(identity(this.centerX), identity(this.centerY+60), "确认", 100, 255, 255, 255, 1, false, 30);
										statusText = "";
									}
								}
								break;
			
			case  RESULT_EXP :			// 经验/升级画面
								// Level badge: frame bitmapsAlt[7], then player.level drawn with
								// the glyphs of bitmapsAlt[8], then frame player.heroId of the type
								// icons in bitmapsAlt[6].
								drawBitmapAnchored( this.centerX-identity(70) , identity(71+52), bitmapsAlt[7], 100, 0, 0);
								drawNumber(this.centerX-identity(20)+20 , identity(105)+18, 10, bitmapsAlt[8], player.level , 2, 0, false, 0, 100); 
								drawSpriteScaled(this.centerX+identity(30), identity(105)+18, 3, bitmapsAlt[6],  player.heroId, 100, 0, 0);
								
								// Types 0 and 1 share the 10-frame strip heroBitmaps[4] looped by
								// animStep2%10. Type 2 loops the 12-frame heroBitmaps[2]. Any
								// other type draws no animation.
								switch (player.heroId) {
								case  0 :
								case  1 : drawBitmapRepeated(this.centerX-identity(60), identity(170),  10, heroBitmaps[4], animStep2%10,  100, 100, 0, 4);
										  break;
								case  2 : drawBitmapRepeated(this.centerX-identity(60), identity(170),  12, heroBitmaps[2],  animStep2%12,  100, 100, 0, 4);
										  break;
								default : break;
								}
								
								// Both modes play a five-frame effect on steps 6 to 10 with frame
								// animStep2-6, so 0..4. Hard mode uses the repeated draw of
								// bitmapsAlt[14], the other mode the scaled draw of
								// bitmapsAlt[12].
								if (isHardMode)
								{
									if (6 <= animStep2 && animStep2 <= 10){
										drawBitmapRepeated(this.centerX-identity(60), identity(300),  5, bitmapsAlt[14], animStep2-6, 100, 100, 0, 8);
									}
								}
								else
								{
									if (6 <= animStep2 && animStep2 <= 10){
										drawSpriteScaled(this.centerX-identity(60), identity(300),  5, bitmapsAlt[12], animStep2-6, 100, 0, 8);
									}
								}
								
								drawBitmapAnchored( this.centerX+identity(5), identity(170), bitmapsAlt[11], 100, 0, 0);
								// The bar takes the fourth quarter of bitmapsAlt[9] (source x =
								// width/4*3) and clips it to exp percent. With width 400 and
								// exp 50: (400/4)=100, 50*100/100 = 50 px drawn from source x
								// 300. The multiplication comes before /100, so small exp values are
								// not rounded to zero early.
								drawSprite( this.centerX+identity(12), identity(180)-5, player.exp*(bitmapsAlt[9].getWidth() /4)/100, 
									bitmapsAlt[9].getHeight(),bitmapsAlt[9], bitmapsAlt[9].getWidth()/4*3, 0, 100, 0, 0);	//经验条

								// The frame bitmapsAlt[10] is drawn after the bar so it covers the
								// bar's edges.
								drawBitmapAnchored( this.centerX+identity(3), identity(174), bitmapsAlt[10], 100, 0, 0);
								
								if (isHardMode)
								{
									// Level-up text fades in: step 11 → alpha 0, 12 → 30, and from
									// 13 on the default 100 stays.
									int displayAlpha = 100;
									if (11 <= animStep2 && animStep2 <= 12)   {	displayAlpha = (animStep2-11)*30;}
									if (animStep2 >= 11)
									{ 
										if (language == 0)
										{ 
											drawText(this.centerX+identity(20), identity(240),"레벨 업을", 		displayAlpha, 0, 0, 0, 0, false, 16);
											drawText(this.centerX+identity(20), identity(260),"하였습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
											statusText = "";
										}
										else if (language == 1)
										{ 
											drawText(this.centerX+identity(20), identity(240),"Level", 		displayAlpha, 0, 0, 0, 0, false, 16);
											drawText(this.centerX+identity(20), identity(260),"Up!",	displayAlpha, 0, 0, 0, 0, false, 16);
											statusText = "";
										}
										else if (language == 2)
										{ 
											drawText(this.centerX+identity(20), identity(240),"レベルアップ",		displayAlpha, 0, 0, 0, 0, false, 16);
											drawText(this.centerX+identity(20), identity(260),"しました!",	displayAlpha, 0, 0, 0, 0, false, 16);
											statusText = "";
										}
										else 
										{  
											// The Chinese branch draws one line and leaves
											// statusText as it was set at the start, which is "".
											drawText(this.centerX+identity(20), identity(240),"已升级", 		displayAlpha, 0, 0, 0, 0, false, 16);
										}

									}
								} 
								else 
								{
									int displayAlpha = 100;
									// Same fade as hard mode but starting at step 5: step 5 → 0,
									// step 6 → 30, full alpha from step 7.
									if (5 <= animStep2 && animStep2 <= 6)   {	displayAlpha = (animStep2-5)*30;}
									if (animStep2 >= 5)
									{ 
										if (language == 0)
										{ 
											// The order of checks decides the message: level 50 or
											// more shows the max-level text even when experience
											// was gained, then bonusScore == 0 shows "no
											// experience", and otherwise "experience rose".
											if (player.level >= 50)
											{ 
												drawText(this.centerX+identity(20), identity(240),"최고 레벨에", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"도달했습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"획득한 경험치가", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"없습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else
											{ 
												drawText(this.centerX+identity(20), identity(240),"경험치가", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"상승했습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
										}
										else if (language == 1)
										{  
											if (player.level >= 50)
											{ 
												drawText(this.centerX+identity(20), identity(240),"Max", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"Level!", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"No", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"Exp", 		displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else
											{ 
												drawText(this.centerX+identity(20), identity(240),"Exp", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"Up!", 		displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
										}
										else if (language == 2)
										{ 
											if (player.level >= 50)
											{ 
												drawText(this.centerX+identity(20), identity(240),"最高レベルに", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"到逹しました.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"獲得した経験値", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"がないです", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else 
											{ 
												drawText(this.centerX+identity(20), identity(240),"経験値が", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"上昇しました.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
										}
										else 
										{  
											if (player.level >= 50)
												drawText(this.centerX+identity(20), identity(240),"已达到最高水平", 		displayAlpha, 0, 0, 0, 0, false, 16);
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"没有获得", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"的经验值.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else
												drawText(this.centerX+identity(20), identity(240),"经验值已上升", 		displayAlpha, 0, 0, 0, 0, false, 16);

										}

									}
								}
								break;
				
			case REBIRTH_NOMONEY :			// 金子不足，是否使用现金复活
							// Same cursor formula as NOT_ENOUGHT_CASH: choice 0 → 415, choice 1 → 585.
							drawBitmapAnchored( identity(choiceIndex*170+415),identity(393), iconBitmaps[9], 100, 0, 1);
							if(language == 0) 	
							{
								drawText(identity(this.centerX), identity(210), "골드가 부족합니다.", 100, 0, 0, 0, 1, false, 20);
								drawText(identity(this.centerX), identity(240), "500 캐시를 사용하여 부활하시겠습니까?",100, 0, 0, 0, 1, false, 20);
								drawText(identity(350), identity(285), "네", 				100, 0, 0, 0, 1, false, 20);
								drawText(identity(450), identity(285), "아니오", 			100, 0, 0, 0, 1, false, 20);
								statusText = "";
							}
							else if(language == 1)		
							{  
								// English and Chinese use a white 36-size heading. Korean and
								// Japanese use black 20-size text at the higher rows 210/240.
								drawText(identity(this.centerX), identity(235), "Insufficient gold.", 100, 255, 255, 255, 1, false, 36);
								drawText(identity(this.centerX), identity(285), "Do you want to use '500 Cash' resurrect?", 100, 0, 0, 0, 1, false, 30);
								drawText(identity(350), identity(405), "Yes", 100, 0, 0, 0, 1, false, 36);
								drawText(identity(450), identity(405), "No", 100, 0, 0, 0, 1, false, 36);
								statusText = "";
							}
							else if(language == 2)
							{
								drawText(identity(this.centerX), identity(210), "ゴールドが足りません。", 100, 0, 0, 0, 1, false, 20);
								drawText(identity(this.centerX), identity(240), "500キャッシュで復活させますか？",100, 0, 0, 0, 1, false, 20);
								drawText(identity(350), identity(285), "はい", 100, 0, 0, 0, 1, false, 20);
								drawText(identity(450), identity(285), "いいえ", 100, 0, 0, 0, 1, false, 20);
								statusText = "";
							}
							else
							{
								drawText(identity(this.centerX), identity(235), "金子不足", 100, 255, 255, 255, 1, false, 36);
								drawText(identity(this.centerX), identity(285), "要使用500冰源石来复活吗？", 100, 0, 0, 0, 1, false, 30);
								drawText(identity(415), identity(405), "是", 100, 0, 0, 0, 1, false, 36);
								drawText(identity(585), identity(405), "否", 100, 0, 0, 0, 1, false, 36);
								statusText = "";
							}
								break;
		  
			case FREE :			// FULL版本奖励提示
								// Body lines are left-aligned (mode 0) from centerX-identity(150).
								// The Korean cursor uses choiceIndex*100+300 (300 or 400), while
								// the other languages use choiceIndex*125+280 (280 or 405).
								if(language == 0)			{drawText((this.centerX)-identity(150), identity(210), "지금 FULL 버전을 받아주시는", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "모든 분들에게 6000 CASH를", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "보너스로 드립니다~!", 100, 0, 0, 0, 0, false, 20);
															   drawText(identity(350), identity(285), "연결", 100, 0, 0, 0, 1, false, 20);
							        	    				   drawText(identity(450), identity(285), "취소", 100, 0, 0, 0, 1, false, 20);
							        	    				   drawBitmapAnchored(identity(choiceIndex*100+300), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";}
								else if(language == 1)		{drawText((this.centerX)-identity(150), identity(210), "When you download", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "'FULL version' will be paid!", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "'6000 CASH'", 100, 0, 0, 0, 0, false, 20);
															   drawText(identity(340), identity(285), "Connect", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawText(identity(460), identity(285), "Cancel", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawBitmapAnchored(identity(choiceIndex*125+280), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";}
								else if(language == 2)		{drawText((this.centerX)-identity(150), identity(210), "今 FULL バージョンを受けてくれる", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "すべての方々に 6000キャッシュを", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "ボーナスで差し上げます。", 100, 0, 0, 0, 0, false, 20);
															   drawText(identity(340), identity(285), "連結", 100, 0, 0, 0, 1, false, 20);
						        	    				       drawText(identity(460), identity(285), "取り消し", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawBitmapAnchored(identity(choiceIndex*125+280), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";}
								else 						{drawText((this.centerX)-identity(150), identity(210), "现在下载Full版本的", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "所有人将得到", 	100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "6000Cash奖金", 	100, 0, 0, 0, 0, false, 20);
															   drawText(identity(340), identity(285), "连接", 100, 0, 0, 0, 1, false, 20);
						        	    				       drawText(identity(460), identity(285), "取消", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawBitmapAnchored(identity(choiceIndex*125+280), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";} 
								break;

			case NOGIFT :			// 没有礼物
								if(language == 0)			{statusText = "받은 선물이 없습니다."; }
								else if(language == 1)		{statusText = "There is no gift.";}
								else if(language == 2)		{statusText = "受けた贈り物がないです."; }
								else 						{statusText = "没有收到的礼物";}
								break;	
								
			// The message is built by plain concatenation, so it shows exactly what playerName
			// holds in front of the phrase.
			case GETGIFT :		    if(language == 0)			{statusText = playerName +"캐시를 받았습니다."; }
								else if(language == 1)		{statusText = playerName + "CASH get!"; }
								else if(language == 2)		{statusText = playerName + "キャッシュを受けました!";}
								else 						{statusText = playerName + "已收到冰源石";}
								break;	
	  			
			case NETERROR :			// 通信不顺畅
								if ( language == 0 )		{statusText = "통신이 원활하지 않습니다."; }
								else if ( language == 1 )	{statusText = "Communication does not facilitate."; }
								else if ( language == 2 )	{statusText = "通信がなだらかではない."; }
								else 						{statusText = "通信不顺畅";} 
								break;
								
			case BONUS_ONE :			// 只能清除一次
								if ( language == 0 )		{statusText = "한 번만 클리어할 수 있습니다."; }
								else if ( language == 1 )	{statusText = "Can be cleared only once."; }
								else if ( language == 2 )	{statusText = "一度だけクリアすることができます."; }
								else 						{statusText = "只能清除一次";} 
								break;
								
			case BONUS_CLOSE :			// 重试需要500金子
								// The labels depend on language, but the cursor drawn after the
								// if-chain is shared: choiceIndex*80+320 gives 320 or 400.
								if(language == 0)			{drawText(identity(400), identity(210), "재시도를 하기 위해서는", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "500Gold가 필요합니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "네", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "아니오", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "Would you like to retry?", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "cost : 500Gold", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "Yes", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "No", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "やり直しをするためには?", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "500ゴールドが必要です", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "はい", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "いいえ", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "为了继续玩", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "需要500金子", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "是", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "否", 100, 0, 0, 0, 1, false, 20);}
								drawBitmapAnchored(identity(choiceIndex*80+320), identity(280), iconBitmaps[9], 100, 0, 1);
								statusText = "";
								break;
								
			case BONUS_NOMORE :			// 重试次数已用完
								// This dialog has no choices and no cursor; only the text lines
								// are drawn.
								if(language == 0)			{drawText(identity(400), identity(210), "더 이상 재시도하실 수 없습니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "3번의 재시도 횟수를 모두", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "사용하셨습니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "Retry is not possible.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "You can play", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "only three times.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "これ以上やり直すことができません.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "3回のやり直し回数を", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "皆使いました.", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "不能再继续", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "已使用3次尝试次数", 100, 0, 0, 0, 1, false, 20);}
								statusText = "";
								break;
								
			case BONUS_EX1 :			// 任务说明：避开地雷安全着陆
								// BONUS_EX1 to BONUS_EX3 draw fixed mission descriptions centered at x 400
								// on rows 210, 230 and 250.
								if(language == 0)			{drawText(identity(400), identity(210), "지뢰를 피해 병사를 무사히", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "착지시키는 미션입니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "자동으로 병사를 발사합니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "The mission is to avoid mines", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "for soldiers to safe landing.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "Automatic launch soldiers.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "地雷を避けて兵士を無事に", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "着地させるミッションです.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "自動で兵士を発射します.", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "任务是避地雷", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "安全的把士兵着陆", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "自动发射士兵", 100, 0, 0, 0, 1, false, 20);}
								statusText = "";
								break;
								
			case BONUS_EX2 : 			// 任务说明：发射士兵获得铜币
								if(language == 0)			{drawText(identity(400), identity(210), "병사를 발사하여 동전을 획득", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "하는 미션입니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "The mission is to launch", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "the soldiers get coins.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "兵士を発射して小銭を", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "獲得するミッションです.", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "任务是发射士兵", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "获得铜币", 100, 0, 0, 0, 1, false, 20);}
								statusText = "";
								break;
								
			case BONUS_EX3 :			// 任务说明：避开地雷安全移动
								// statusText stays "" from its start, so the shared status line
								// draws nothing extra here.
								if(language == 0)			{drawText(identity(400), identity(210), "지뢰를 피해 병사를 무사히", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "이동시키는 미션입니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "병사는 자동으로 등장합니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "The mission is to avoid mines", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "for soldiers to safe moving.", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(250), "Soldiers will appear automatically.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "地雷を避けて兵士を無事に", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "移動させるミッションです.", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(250), "兵士は自動で登場します.", 100, 0, 0, 0, 1, false, 20);}
								else						{drawText(identity(400), identity(210), "任务是避地雷", 100, 0, 0, 0, 1, false, 20);
			 												 drawText(identity(400), identity(230), "安全的把士兵移开", 100, 0, 0, 0, 1, false, 20);
			 												 drawText(identity(400), identity(250), "士兵自动登场", 100, 0, 0, 0, 1, false, 20);}
								break;
								
			// Screens without a case keep the empty status text and get only the backdrop.
			default : break;
			}
			
			//以下画面之外显示状态文字
			if (currentScreen != MessageCode.RESULT_WIN && currentScreen!= MessageCode.RESULT_LOSE && currentScreen != MessageCode.MENU && currentScreen != MessageCode.MENU2 && currentScreen != MessageCode.CONFIG
				&& currentScreen != MessageCode.NEWGAME && currentScreen != MessageCode.TUTO && currentScreen != MessageCode.RESULT_EXP && currentScreen != MessageCode.RESULT_EXP && currentScreen != MessageCode.NOT_ENOUGHT_CASH
					&& currentScreen != MessageCode.BONUS_CLOSE && currentScreen != MessageCode.BONUS_NOMORE)
			{
				// The text is wrapped to width centerX and lifted 10 units for each unit
				// countLines reports, so a longer message starts higher. For example, with centerX
				// 400, countLines gets 13 as its second argument, and a result of 3 moves the text
				// up 30 from centerY. Screens in the exclusion list above draw their own
				// content and skip this step.
				drawText( identity(centerX), identity(centerY)-countLines(statusText, centerX/30)*10, statusText, 0,centerX, 0, 10, 100, 0, 0, 0, 1, false, 30);
			}
		}
	}
	
	

    /*
     * Keeps the game's progress and bonus-mode state in fields of one view and stores them as
     * comma-separated text files in the app's private storage through Context.openFileOutput and
     * openFileInput. After a stage, updateLevelStatus grades it from enemyPosTable into levelStars,
     * then unlockLevelItems uses those grades to open items in itemState, and tutorialFlags records
     * how far play has reached. Each save method writes fields in a fixed order that its load method
     * reads back by position, so the two must change together; saveGame also calls saveLevels, and
     * loadGame calls loadLevels and loadCartoon. The bonus-mode methods switch on bonusIndex2 (0, 1 or
     * 2) to reset, tick and draw that mode's state, and every file method needs appContext set first.
     */

    int cartoonStage;
    int frameCounter;
    int activeLevels;
    int cloudOffset;
    int killCount2;
    int[] playerPosX;
    int[] playerPosY;
    int[] itemPosX;
    int[] itemPosY;
    int[] menuPosX;
    /**
     * Left edge of each zone; checkZone treats a zone as 64 game pixels wide from this edge, with
     * values taken from the same index of floatingY.
     */
    int[] floatingX;
    int[] floatingY;
    int[] fireTimers;
    /**
     * Countdowns parallel to enemies by index; the tick that brings one to zero hides that enemy.
     */
    int[] hitTimers;
    /**
     * Grid cells: a positive value is a frame number 1..4, a negative value counts up to 0, and 0
     * draws nothing.
     */
    int[][] gridEffects;
    int[] costSteps;

    /**
     * Grades the current stage, then updates unlocks and tutorial progress. A zero entry in the
     * stage's enemyPosTable row ends the method early, so unlockLevelItems and the
     * tutorialFlags[0] update are skipped on that call.
     */
    public void updateLevelStatus() {
        int threshold;
        // Only stage 1, with effectTick 0 and enemyPosTable[0][1] still 0, sets the flag to 1;
        // every other call resets it to -1.
        if (stage == 1 && effectTick == 0 && enemyPosTable[0][1] == 0) {
            tutorialFlags[1] = 1;
        } else {
            tutorialFlags[1] = -1;
        }
        // Stages above 10 have no grade slot and go straight to the unlock step.
        if (stage <= 10) {
            // Start at the top grade, then scan the first cooldowns[stage - 1] entries: any 0
            // drops the grade to 0 and returns, any value below 3 lowers it to 1. Example: stage 3
            // with entries {3, 2} gives 1; {3, 0} gives 0 and returns.
            levelStars[stage - 1] = 2;
            int index = 0;
            while (true) {
                if (index < cooldowns[stage - 1]) {
                    if (enemyPosTable[stage - 1][index] == 0) {
                        levelStars[stage - 1] = 0;
                        return;
                    }
                    threshold = enemyPosTable[stage - 1][index];
                    if (threshold < 3) {
                        levelStars[stage - 1] = 1;
                    }
                    index++;
                } else {
                    break;
                }
            }
        }
        unlockLevelItems();
        // Raises tutorialFlags[0] to the highest stage below 10 seen so far unless it is already
        // -1; flag 2 then stage 5 gives 5, and a later stage 3 leaves 5. Stage 10 sets -1, and the
        // first condition keeps it there.
        if (stage < 10 && tutorialFlags[0] != -1 && tutorialFlags[0] < stage) {
            tutorialFlags[0] = stage;
        } else if (stage == 10) {
            tutorialFlags[0] = -1;
        }
    }

    /**
     * Marks the first itemCounts[2] entries of unlockedFlags as true; itemCounts[2] must not
     * exceed unlockedFlags.length.
     */
    public void unlockAllEnemies() {
        int index = 0;
        while (index < itemCounts[2]) {
            unlockedFlags[index] = true;
            index++;
        }
    }

    /**
     * Scans only the first eight slots and stops at the first value in 0..17; -1 and the 103
     * placed by resetScreen in mode 2 do not count.
     */
    public boolean hasActiveEnemy() {
        boolean hasActive = false;
        int i = 0;
        while (true) {
            if (i >= 8) {
                break;
            } else if (activeSkills[i] >= 0 && activeSkills[i] < 18) {
                hasActive = true;
                break;
            } else {
                i++;
            }
        }
        return hasActive;
    }

    /**
     * Items 0 and 1 are always unlocked first. It then finds the single levelIndices entry equal
     * to stage - 1 whose level has at least one star, opens the items at the same position in
     * itemIndices, and returns after that entry.
     */
    public void unlockLevelItems() {
        int index2;
        if (itemState[0] == 0) {
            itemState[0] = 1;
        }
        if (itemState[1] == 0) {
            itemState[1] = 1;
        }
        // Slot 0 keeps its default 0, so clearing stage 1 (stage - 1 = 0) opens items 2 and 3,
        // while stage 5 matches slot 4 and opens items 7 and 8.
        int[] levelIndices = new int[11];
        levelIndices[1] = 1;
        levelIndices[2] = 2;
        levelIndices[3] = 3;
        levelIndices[4] = 4;
        levelIndices[5] = 10;
        levelIndices[6] = 11;
        levelIndices[7] = 12;
        levelIndices[8] = 13;
        levelIndices[9] = 14;
        levelIndices[10] = 15;
        // Items unlocked by clearing the level at the same position in levelIndices
        int[][] itemIndices = {new int[]{2, 3}, new int[]{4}, new int[]{5}, new int[]{6}, new int[]{7, 8}, new int[]{9, 10}, new int[]{11, 12}, new int[]{13}, new int[]{14}, new int[]{15, 16}, new int[]{17}};
        int i = 0;
        while (true) {
            if (i >= levelIndices.length) {
                return;
            }
            if (stage - 1 == levelIndices[i] && levelStars[levelIndices[i]] >= 1) {
                int j = 0;
                while (true) {
                    index2 = j;
                    if (index2 >= itemIndices[i].length) {
                        return;
                    }
                    // Only locked items are raised, so an item whose state is already above 1
                    // keeps its value.
                    if (itemState[itemIndices[i][index2]] == 0) {
                        itemState[itemIndices[i][index2]] = 1;
                    }
                    j = index2 + 1;
                }
            } else {
                i++;
            }
        }
    }

    /**
     * True when any of items 9 through 17 has state 1 or more; items 0 to 8 are not checked.
     */
    public boolean hasUnlockedItem() {
        int i = 0;
        while (i < 9) {
            if (itemState[i + 9] >= 1) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Writes "volume,vibrationEnabled,language," to swconfig.txt; mode 0 is
     * Context.MODE_PRIVATE, which replaces the previous file.
     */
    public void saveConfig() {
        try {
            FileOutputStream fos = appContext.openFileOutput("swconfig.txt", 0);
            String str = "";
            String wStr = new StringBuilder(String.valueOf(str)).append(volume).append(",").toString();
            fos.write((new StringBuilder(String.valueOf((new StringBuilder(String.valueOf(wStr)).append(vibrationEnabled).append(",").toString()))).append(language).append(",").toString()).getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads swconfig.txt back by position into volume and vibrationEnabled. A missing file throws
     * FileNotFoundException, an IOException, so the empty catch leaves both fields as they were.
     */
    public void loadConfig() {
        try {
            FileInputStream fis = appContext.openFileInput("swconfig.txt");
            byte[] data = new byte[fis.available()];
            while (fis.read(data) != -1) {
            }
            fis.close();
            String[] strs = new String(data).split(",");
            volume = Integer.parseInt(strs[0]);
            vibrationEnabled = Boolean.parseBoolean(strs[1]);
        } catch (IOException e) {
        }
    }

    /**
     * Writes the whole progress record to swgame.txt in this order: itemCounts, four player stats,
     * 18 itemState/itemLevels pairs, gold, 10 levelStars, a 10 by 10 walk alternating
     * enemyPosTable and levelFlags, cellDone, tutorialFlags, cartoonUnlocks, 10 by 10 gridMarks,
     * and cashEnabled. loadGame reads in the same order, so new fields belong at the end.
     * saveLevels runs afterwards whether or not this write failed.
     */
    public void saveGame() {
        try {
            FileOutputStream fos = appContext.openFileOutput("swgame.txt", 0);
            String str = "";
            for (int i = 0; i < itemCounts.length; i++) {
                str = new StringBuilder(String.valueOf(str)).append(itemCounts[i]).append(",").toString();
            }

            String wStr = new StringBuilder(String.valueOf(str)).append(player.hp).append(",").toString();
            wStr = new StringBuilder(String.valueOf(wStr)).append(player.maxHp).append(",").toString();
            wStr = new StringBuilder(String.valueOf(wStr)).append(player.attack).append(",").toString();
            wStr = new StringBuilder(String.valueOf(wStr)).append(player.defense).append(",").toString();

            for (int i = 0; i < 18; i++) {
                wStr = new StringBuilder(String.valueOf(wStr)).append(itemState[i]).append(",").toString();
                wStr = new StringBuilder(String.valueOf(wStr)).append(itemLevels[i]).append(",").toString();
            }

            wStr = new StringBuilder(String.valueOf(wStr)).append(gold).append(",").toString();

            for (int i = 0; i < 10; i++) {
                wStr = new StringBuilder(String.valueOf(wStr)).append(levelStars[i]).append(",").toString();
            }

            // Each cell writes two values, the number and then its flag, so this section holds 200
            // entries.
            for (int j = 0; j < 10; j++) {
                for (int k = 0; k < 10; k++) {
                    wStr = new StringBuilder(String.valueOf(wStr)).append(enemyPosTable[j][k]).append(",").toString();
                    wStr = new StringBuilder(String.valueOf(wStr)).append(levelFlags[j][k]).append(",").toString();
                }
            }

            for (int i = 0; i < cellDone.length; i++) {
                wStr = new StringBuilder(String.valueOf(wStr)).append(cellDone[i]).append(",").toString();
            }

            for (int i = 0; i < tutorialFlags.length; i++) {
                wStr = new StringBuilder(String.valueOf(wStr)).append(tutorialFlags[i]).append(",").toString();
            }

            for (int i = 0; i < cartoonUnlocks.length; i++) {
                wStr = new StringBuilder(String.valueOf(wStr)).append(cartoonUnlocks[i]).append(",").toString();
            }

            for (int j = 0; j < 10; j++) {
                for (int k = 0; k < 10; k++) {
                    wStr = new StringBuilder(String.valueOf(wStr)).append(gridMarks[j][k]).append(",").toString();
                }
            }

            // The last field; loadGame reads it only when a value remains at that position.
            wStr = new StringBuilder(String.valueOf(wStr)).append(cashEnabled).append(",").toString();

            fos.write(wStr.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveLevels();
    }

    /**
     * Parses swgame.txt with idx as a running position, filling fields in saveGame's order. Only
     * IOException is caught, so a missing file leaves every field as it was; loadLevels and
     * loadCartoon run afterwards in either case.
     */
    public void loadGame() {
        try {
            FileInputStream fis = appContext.openFileInput("swgame.txt");
            byte[] data = new byte[fis.available()];
            while (fis.read(data) != -1) {
            }
            fis.close();
            // String.split drops trailing empty strings, so the final comma adds no empty element
            // and strs.length equals the number of saved values.
            String[] strs = new String(data).split(",");
            int idx = 0;

            for (int i = 0; i < itemCounts.length; i++) {
                itemCounts[i] = Integer.parseInt(strs[idx]);
                idx++;
            }

            player.hp = Integer.parseInt(strs[idx]);
            idx++;
            player.maxHp = Integer.parseInt(strs[idx]);
            idx++;
            player.attack = Integer.parseInt(strs[idx]);
            idx++;
            player.defense = Integer.parseInt(strs[idx]);
            idx++;

            for (int i = 0; i < 18; i++) {
                itemState[i] = Integer.parseInt(strs[idx]);
                idx++;
                itemLevels[i] = Integer.parseInt(strs[idx]);
                idx++;
            }

            gold = Integer.parseInt(strs[idx]);
            idx++;

            for (int i = 0; i < 10; i++) {
                levelStars[i] = Integer.parseInt(strs[idx]);
                idx++;
            }

            for (int j = 0; j < 10; j++) {
                for (int k = 0; k < 10; k++) {
                    enemyPosTable[j][k] = Integer.parseInt(strs[idx]);
                    idx++;
                    levelFlags[j][k] = Boolean.parseBoolean(strs[idx]);
                    idx++;
                }
            }

            for (int i = 0; i < cellDone.length; i++) {
                cellDone[i] = Boolean.parseBoolean(strs[idx]);
                idx++;
            }

            for (int i = 0; i < tutorialFlags.length; i++) {
                tutorialFlags[i] = Integer.parseInt(strs[idx]);
                idx++;
            }

            for (int i = 0; i < cartoonUnlocks.length; i++) {
                cartoonUnlocks[i] = Integer.parseInt(strs[idx]);
                idx++;
            }

            // Older saves end before the grid marks
            if (idx < strs.length) {
                for (int j = 0; j < 10; j++) {
                    for (int k = 0; k < 10; k++) {
                        gridMarks[j][k] = Integer.parseInt(strs[idx]);
                        idx++;
                    }
                }
            }

            // A save that ends at cartoonUnlocks keeps the current gridMarks and cashEnabled,
            // because idx already equals strs.length.
            if (idx < strs.length) {
                cashEnabled = Boolean.parseBoolean(strs[idx]);
                idx++;
            }
        } catch (IOException e) {
        }
        loadLevels();
        loadCartoon();
    }

    /**
     * Removes both progress files, swgame.txt and swgame2.txt; swconfig.txt and the cash files
     * stay.
     */
    void deleteGameSave() {
        File file = appContext.getFileStreamPath("swgame.txt");
        if (file.exists()) {
            file.delete();
        }
        deleteLevelSave();
    }

    /**
     * Stores bonusCount2 alone in swgame2.txt, one value per slot; loadLevels reads it back into
     * an array of the same length.
     */
    public void saveLevels() {
        try {
            FileOutputStream fos = appContext.openFileOutput("swgame2.txt", 0);
            String str = "";
            for (int i = 0; i < bonusCount2.length; i++) {
                str = new StringBuilder(String.valueOf(str)).append(bonusCount2[i]).append(",").toString();
            }
            fos.write(str.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills bonusCount2 from swgame2.txt in slot order; without the file, the array keeps its
     * current values.
     */
    public void loadLevels() {
        try {
            FileInputStream fis = appContext.openFileInput("swgame2.txt");
            byte[] data = new byte[fis.available()];
            while (fis.read(data) != -1) {
            }
            fis.close();
            String[] strs = new String(data).split(",");
            int idx = 0;

            for (int i = 0; i < bonusCount2.length; i++) {
                bonusCount2[i] = Integer.parseInt(strs[idx]);
                idx++;
            }
        } catch (IOException e) {
        }
    }

    void deleteLevelSave() {
        File file = appContext.getFileStreamPath("swgame2.txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Stores cashEnabled alone in swcash2.txt, a file that deleteGameSave does not remove.
     */
    void saveCash() {
        try {
            FileOutputStream fos = appContext.openFileOutput("swcash2.txt", 0);
            String str = "";
            fos.write((new StringBuilder(String.valueOf(str)).append(cashEnabled).append(",").toString()).getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void loadCash2() {
        try {
            FileInputStream fis = appContext.openFileInput("swcash2.txt");
            byte[] data = new byte[fis.available()];
            while (fis.read(data) != -1) {
            }
            fis.close();
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other first
            // field gives false.
            cashEnabled = Boolean.parseBoolean(new String(data).split(",")[0]);
        } catch (IOException e) {
        }
    }

    /**
     * Writes cashBonus, coinMoney and the first five bonusCount2 values to swcash.txt; bonusCount2
     * needs at least five slots.
     */
    void saveCashAndItems() {
        try {
            FileOutputStream fos = appContext.openFileOutput("swcash.txt", 0);
            synchronized (fos) {
                String str = "";
                str = new StringBuilder(String.valueOf(str)).append(cashBonus).append(",").toString();
                str = new StringBuilder(String.valueOf(str)).append(coinMoney).append(",").toString();
                for (int i = 0; i < 5; i++) {
                    str = new StringBuilder(String.valueOf(str)).append(bonusCount2[i]).append(",").toString();
                }
                fos.write(str.getBytes());
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns its argument unchanged; the drawing code wraps constant coordinates in it.
     */
    int identity(int i) {
        return i;
    }

    // Adds the sine offset to i repeatedly, raising the offset by i4 each step until it is no longer negative.
    int slideAlongArc(int i, int i2, int i3, int i4) {
        // The starting offset is i2 times the sine of i3 degrees, cut toward zero. Example: i=100,
        // i2=10, i3=-90, i4=3 gives offset -10; k goes 90, 83, 79, 78 while the offset climbs -7,
        // -4, -1, 2, and 78 is returned. A zero or positive offset returns i unchanged.
        int k = i;
        int offset = identity((int) (((double) i2) * Math.sin((((double) i3) * 3.141592653589793d) / 180.0d)));
        int i5 = offset;
        while (i5 < 0) {
            k += i5;
            offset = i4;
            i5 += identity(offset);
            if (i5 < 0) {
                continue;
            } else {
                return k;
            }
        }
        return k;
    }

    /**
     * Fills prices2 slots 0 to 15 with fixed Price settings, so prices2 needs at least 16 slots,
     * and gives every monsters slot a new Monster tied to this view.
     */
    public void initTowersAndMonsters() {
        this.prices2[0] = new Price(this, 7, 80, 6, 8, 100);
        this.prices2[1] = new Price(this, 4, 70, 5, 15, 124);
        this.prices2[2] = new Price(this, 10, 120, 8, 22, 147);
        this.prices2[3] = new Price(this, 12, 70, 5, 20, 234);
        this.prices2[4] = new Price(this, 0, 120, 4, 200, 288);
        this.prices2[5] = new Price(this, 32, 150, 2, 40, 343);
        this.prices2[6] = new Price(this, 10, 200, 15, 40, 480);
        this.prices2[7] = new Price(this, 20, 200, 15, 40, 540);
        this.prices2[8] = new Price(this, 20, 300, 20, 40, 80);
        this.prices2[9] = new Price(this, 40, 400, 20, 40, 660);
        this.prices2[10] = new Price(this, 50, 500, 20, 30, 700);
        this.prices2[11] = new Price(this, 10, 1000, 2, 20, 0);
        this.prices2[12] = new Price(this, 8, 1500, 3, 7, 0);
        this.prices2[13] = new Price(this, 5, 2000, 4, 5, 0);
        this.prices2[14] = new Price(this, 10, 2500, 2, 100, 0);
        this.prices2[15] = new Price(this, 12, 3000, 1, 200, 0);
        for (int i = 0; i < this.monsters.length; i++) {
            this.monsters[i] = new Monster(this);
        }
    }

    /**
     * Clears the shared bonus counters, then prepares the mode chosen by bonusIndex2; any other
     * value gets only the shared resets. It ends by clearing baseHealth and setting needsRedraw.
     */
    void resetScreen() {
        this.score = 0;
        this.bonusLimit = 0;
        this.stageTimer = 0;
        this.killCount2 = 0;
        switch (this.bonusIndex2) {
            case 0:
                for (int i = 0; i < this.menuPosX.length; i++) {
                    // Spawns effect 201 for each menuPosX marker, 25 pixels to its right at height
                    // 370.
                    spawnEffect(201, this.menuPosX[i] + 25, 370);
                }
                for (int i2 = 0; i2 < this.fireTimers.length; i2++) {
                    this.fireTimers[i2] = 0;
                }
                for (int i3 = 0; i3 < this.hitTimers.length; i3++) {
                    this.hitTimers[i3] = 0;
                }
                break;
            case 1:
                // Mode 1 starts with 50 apPoints and every grid cell at frame 1, which
                // updateTimers then cycles.
                this.apPoints = 50;
                for (int j = 0; j < this.gridEffects.length; j++) {
                    for (int k = 0; k < this.gridEffects[j].length; k++) {
                        this.gridEffects[j][k] = 1;
                    }
                }
                break;
            case 2:
                this.apPoints = 72;
                for (int i4 = 0; i4 < this.costSteps.length; i4++) {
                    spawnEffect(201, this.costSteps[i4] + 25, 370);
                }
                for (int i5 = 0; i5 < this.activeSkills.length; i5++) {
                    // All slots are emptied before slot 0 gets 103, which lies outside 0..17, so
                    // hasActiveEnemy still finds no active slot.
                    this.activeSkills[i5] = -1;
                }
                this.activeSkills[0] = 103;
                break;
        }
        this.baseHealth[0] = 0;
        this.baseHealth[1] = 0;
        this.needsRedraw = true;
    }

    /**
     * Advances the current mode by one tick; mode 2 has nothing to advance here.
     */
    void updateTimers() {
        switch (this.bonusIndex2) {
            case 0:
                for (int i = 0; i < this.hitTimers.length; i++) {
                    if (this.hitTimers[i] > 0) {
                        // Only running timers count down, and the enemy at the same index is
                        // hidden on the tick that reaches zero.
                        this.hitTimers[i] = this.hitTimers[i] - 1;
                        if (this.hitTimers[i] <= 0) {
                            this.enemies[i].active = false;
                        }
                    }
                }
                break;
            case 1:
                // Positive cells cycle through frames 1..4, negative cells count up towards zero
                for (int j = 0; j < this.gridEffects.length; j++) {
                    for (int k = 0; k < this.gridEffects[j].length; k++) {
                        if (this.gridEffects[j][k] > 0) {
                            // Example: 4 becomes 5 and wraps to 1; -3 becomes -2, then -1, then 0,
                            // where it stops changing and is no longer drawn.
                            this.gridEffects[j][k] = this.gridEffects[j][k] + 1;
                            if (this.gridEffects[j][k] > 4) {
                                this.gridEffects[j][k] = 1;
                            }
                        } else if (this.gridEffects[j][k] < 0) {
                            this.gridEffects[j][k] = this.gridEffects[j][k] + 1;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs the round. Modes 0 and 2 send a soldier from the cannon every 30 or 40 ticks (the
     * countdown drawScreen shows) until 10 or 6 have gone; in mode 1 the player buys them with the
     * round's AP, and their flight collects the coins they cross (100 gold each). Once nothing is
     * left to send and no soldier is out, the round ends: won, with its gold, when bonusLimit is
     * above 0, else lost.
     */
    void updateRound() {
        if (this.bonusIndex2 != 1 && this.killCount2 < (this.bonusIndex2 == 0 ? 10 : 6)) {
            this.stageTimer++;
            if (this.stageTimer >= (this.bonusIndex2 == 0 ? 30 : 40)) {
                spawnUnit(this.bonusIndex2 == 0 ? this.activeSkills[this.killCount2 % 3] : this.killCount2 % 4);
                this.killCount2++;
                this.stageTimer = 0;
            }
            return;
        }
        boolean going = this.itemCooldowns[0] >= 0;
        for (int i = 0; i < this.enemies.length; i++) {
            UnitState unit = this.enemies[i];
            going |= unit.active;
            int j = (unit.posX - 400) / 40;
            int k = (unit.posY - 40) / 40;
            if (this.bonusIndex2 == 1 && unit.active && unit.posX >= 400 && unit.posY >= 40 && j < this.gridEffects.length && k < this.gridEffects[j].length && this.gridEffects[j][k] > 0) {
                this.gridEffects[j][k] = -4;
                this.bonusLimit += 100;
            }
        }
        for (int i = 0; i < 4 && this.bonusIndex2 == 1; i++) {
            going |= this.apPoints >= this.upgrades[this.activeSkills[i]].damage + this.actorStats[this.activeSkills[i]].costBonus;
        }
        if (going) {
            return;
        }
        if (this.bonusLimit > 0) {
            addMoney(this.bonusLimit);
            setOverlay(MessageCode.RESULT_WIN);
        } else {
            setOverlay(MessageCode.RESULT_LOSE);
        }
    }

    /**
     * Draws the mode's world objects shifted by scrollX; mode 2 draws none here.
     */
    void drawObjects() {
        switch (this.bonusIndex2) {
            case 0:
                for (int i = 0; i < this.floatingX.length; i++) {
                    drawBitmapAnchored(this.scrollX + this.floatingX[i], 370, this.effectImages2[6], 100, 0, 0);
                    drawNumber(this.scrollX + this.floatingX[i], 410, 14, this.effectBitmaps[23], this.floatingY[i], 0, 0, false, 0, 100);
                }
                for (int i2 = 0; i2 < this.hitTimers.length; i2++) {
                    if (this.hitTimers[i2] > 0) {
                        // The last argument, 100 in the other calls, falls by 25 for each tick
                        // below 5: timer 5 gives 100, 4 gives 75, and 1 gives 0.
                        drawNumber((this.enemies[i2].posX - 35) + this.scrollX, this.enemies[i2].posY - 150, 14, this.effectBitmaps[23], this.fireTimers[i2], 0, 0, false, 0, 100 - ((5 - this.hitTimers[i2]) * 25));
                    }
                }
                return;
            case 1:
                for (int j = 0; j < this.gridEffects.length; j++) {
                    for (int k = 0; k < this.gridEffects[j].length; k++) {
                        if (this.gridEffects[j][k] > 0) {
                            // Cell (j, k) sits at x = 400 + 40j + scrollX, y = 40 + 40k, and a
                            // positive value v shows frame v - 1 (0..3); cell (2, 1) lands at x
                            // 480 + scrollX, y 80.
                            drawSpriteScaled((j * 40) + 400 + this.scrollX, (k * 40) + 40, 4, this.effectBitmaps[34], this.gridEffects[j][k] - 1, 100, 0, 0);
                        } else if (this.gridEffects[j][k] < 0) {
                            // A negative value v shows frame v + 4, so -1 shows frame 3 and -4
                            // shows frame 0.
                            drawSpriteScaled((j * 40) + 400 + this.scrollX, (k * 40) + 40, 4, this.bitmapsAlt[12], this.gridEffects[j][k] + 4, 100, 0, 8);
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only modes 1 and 2 tick cooldowns on each refresh.
     */
    void refreshHud() {
        switch (this.bonusIndex2) {
            case 1:
                tickCooldowns();
                return;
            case 2:
                tickCooldowns();
                return;
            default:
                return;
        }
    }

    /**
     * Draws the HUD for the current mode, then the progress bar and a corner icon shared by all
     * modes.
     */
    void drawScreen() {
        switch (this.bonusIndex2) {
            case 0:
                drawNumber(10, 10, 14, this.effectBitmaps[23], this.score, 0, 0, false, 0, 100);
                drawBitmapAnchored((identity(4) * 2) + 0, identity(42), this.effectBitmaps[4], 100, 0, 0);
                // identity(4) * 2 is 8, so the number starts 10 pixels to the right of the icon
                // placed at x 8.
                drawNumber(identity(10) + ((identity(4) * 2) + 0) + this.effectBitmaps[4].getWidth(), identity(55), 14, this.effectBitmaps[23], this.bonusLimit, 0, 0, false, 0, 100);
                // The countdown 30 - stageTimer shows only while fewer than 10 kills are counted.
                if (this.killCount2 < 10) {
                    drawNumber(this.scrollX + 155, 150, 14, this.effectBitmaps[23], 30 - this.stageTimer, 0, 0, false, 0, 100);
                    break;
                }
                break;
            case 1:
                drawBitmapAnchored(identity(68), identity(16), this.effectBitmaps[3], 100, 0, 0);
                // effectBitmaps[14] is cut into five equal columns of 20 apPoints each: column
                // (apPoints - 1) / 20 is chosen, and (apPoints - 1) % 20 + 1 twentieths of it are
                // shown. Example: width 500 and apPoints 72 give column 3 at source x 300 and a
                // visible width of 12 * 500 / 5 / 20 = 60; apPoints 0 gives width 0.
                drawSprite(identity(71), identity(19), identity((((this.apPoints - 1) % 20) + 1) * this.effectBitmaps[14].getWidth() / 5 / 20), identity(this.effectBitmaps[14].getHeight()), this.effectBitmaps[14], (this.effectBitmaps[14].getWidth() / 5) * ((this.apPoints - 1) / 20), 0, 100, 0, 0);
                drawBitmapAnchored(identity(10), identity(9), this.effectBitmaps[2], 100, 0, 0);
                drawNumber(identity(110), identity(17), 10, this.effectBitmaps[35], this.apPoints, 0, 0, false, 0, 100);
                drawBitmapAnchored(identity(8), identity(42), this.effectBitmaps[4], 100, 0, 0);
                drawNumber(identity(10) + identity(8) + this.effectBitmaps[4].getWidth(), identity(55), 14, this.effectBitmaps[23], this.bonusLimit, 0, 0, false, 0, 100);
                drawSlots();
                break;
            case 2:
                drawBitmapAnchored(identity(68), identity(16), this.effectBitmaps[3], 100, 0, 0);
                // Same bar and AP number as mode 1, with the score and bonusLimit moved lower; the
                // countdown here starts at 40 and shows while fewer than 6 kills are counted.
                drawSprite(identity(71), identity(19), identity((((this.apPoints - 1) % 20) + 1) * this.effectBitmaps[14].getWidth() / 5 / 20), identity(this.effectBitmaps[14].getHeight()), this.effectBitmaps[14], (this.effectBitmaps[14].getWidth() / 5) * ((this.apPoints - 1) / 20), 0, 100, 0, 0);
                drawBitmapAnchored(identity(10), identity(9), this.effectBitmaps[2], 100, 0, 0);
                drawNumber(identity(110), identity(17), 10, this.effectBitmaps[35], this.apPoints, 0, 0, false, 0, 100);
                drawNumber(10, 50, 14, this.effectBitmaps[23], this.score, 0, 0, false, 0, 100);
                drawBitmapAnchored(identity(4) * 2, 80, this.effectBitmaps[4], 100, 0, 0);
                drawNumber(identity(10) + identity(8) + this.effectBitmaps[4].getWidth(), 93, 14, this.effectBitmaps[23], this.bonusLimit, 0, 0, false, 0, 100);
                if (this.killCount2 < 6) {
                    drawNumber(this.scrollX + 155, 150, 14, this.effectBitmaps[23], 40 - this.stageTimer, 0, 0, false, 0, 100);
                }
                drawSlots();
                break;
        }
        drawProgressBar();
        // Drawn 75 pixels in from the right edge at y 10, in every mode.
        drawBitmapAnchored(this.screenWidth - identity(75), identity(identity(8) + identity(2)), this.effectBitmaps[15], 100, 0, 0);
    }

    /*
     * Renders one battle unit per call of drawUnit onto the shared static canvas, picking images from
     * the unit's state, its kind and its animation frame. The work runs in a fixed order. An optional
     * tint is set, the body is drawn through a switch on the unit's state, and the tint is
     * cleared. A second switch on the same state adds weapon and movement overlays, and then
     * timer-driven effects, skill lock markers, strike effects, banners, the health bar and floating
     * numbers are layered on top. Every x is shifted by scrollX, and since each later draw covers
     * earlier ones, reordering these blocks changes what appears in front.
     */

/**
 * Holds the image arrays, the unit pool and the skill state that drawUnit reads. drawUnit calls
 * its drawing helpers unqualified and also rotates the canvas field directly around some of those
 * calls.
 */

    Bitmap[] lockEffects;
    /**
     * Maps frameIndex in the moving state to a pose. Results 0 to 2 pick a frame from row 1, and
     * results 3 to 5 pick frames 0 to 2 from row 2.
     */
    int[] moveFrameMap;

    /**
     * Draws the unit at index currentUnit, and nothing at all when its exist flag is false. The
     * index is also compared with skill targets and with other units' target to find effects
     * aimed at this unit, so it must be the unit's position in the units array.
     */
    public void drawUnit(int currentUnit) {
        // vertical offset of each unit kind's body sprite
        int[] standOffsets = {3, 3, 6, 0, 0, 1, 8, 4, 6, 2, 4, 8, 4, 2, 12, 1, 10, 3};
        // Vertical offset for move poses 3 to 5, which come from row 2. Like standOffsets it has
        // 18 entries and is indexed by the full kind, so kinds run 0 to 17 and kind % 9 groups
        // them in pairs.
        int[] moveOffsets = {23, 32, 35, 37, 38, 23, 30, 33, 63, 30, 31, 37, 55, 40, 20, 32, 38, 63};
        // x/y pairs of the three fire sprites, one row per frame
        int[][] fireOffsets = {{0, 25, 23, 6, 44, 6}, {0, 57, -23, 42, -18, 18}, {42, 57, 15, 65, -6, 66},
                {46, 41, 25, 60, 7, 66}};
        // Same layout as fireOffsets, but used for kind 16 while fireOffsets serves kind 7. Rows
        // are picked by frameIndex - 1, so only frames 1 to 4 are valid.
        int[][] fireOffsets2 = {{2, 25, 25, 7, 46, 7}, {3, 58, -20, 44, -13, 18}, {45, 57, 20, 66, -3, 66},
                {53, 40, 32, 60, 15, 65}};
        UnitState unit = enemies[currentUnit];
        if (unit.active) {
            // Only one tint is applied, by priority: a running hit flash first, then the status
            // flash on every fifth tick of its timer, then the hit effect on its frames 0 and 2.
            // These three conditions are repeated after the body switch to clear the tint, so any
            // change here must be mirrored there or the tint stays on for later draws.
            if (unit.boostTimer > 0) {
                setTintColor(50, 255, 0, 0);
            } else if (unit.burnTimer > 0 && unit.burnTimer % 5 == 0) {
                setTintColor(50, 150, 0, 255);
            } else if (unit.hitFlash && (unit.hurtTimer == 0 || unit.hurtTimer == 2)) {
                setTintColor(50, 255, 0, 0);
            }
            // The switch keys on the unit's state. The label lets the nested switch in case SHOOT
            // leave the whole body block with break drawBody.
            drawBody: switch (unit.state) {
                case ATTACK:
                    {
                        // For kind % 9 == 2, frame 3 reuses frame 0 of the three-frame strip
                        // instead of indexing past it.
                        if (unit.kind % 9 == 2) {
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                        unitSprites[unit.kind][0], 0, 100, 0, 8);
                                break;
                            }
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                    unitSprites[unit.kind][0], unit.frameIndex, 100, 0, 8);
                            break;
                        }
                        if (unit.kind % 9 == 4) {
                            // Kind % 9 == 4 has five stand frames, and any frameIndex of 5 or
                            // more falls back to frame 0.
                            if (unit.frameIndex < 5) {
                                drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 5,
                                        unitSprites[unit.kind][0], unit.frameIndex, 100, 0, 8);
                                break;
                            }
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 5,
                                    unitSprites[unit.kind][0], 0, 100, 0, 8);
                            break;
                        }
                        if (unit.kind % 9 == 8) {
                            // Variant 1 goes through drawBitmapTwinkle, with its two numeric
                            // arguments stepping from 200,100 to 150,60 and 120,30 as angle goes
                            // from 200 or less to 201 and then 202. Here angle acts as a step
                            // counter, and an angle above 202 draws no body at all.
                            if (unit.variant == 1) {
                                if (unit.angle <= 200) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                            standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.frameIndex,
                                            200, 100, unit.direction, 8);
                                    break;
                                }
                                if (unit.angle == 201) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                            standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.frameIndex,
                                            150, 60, unit.direction, 8);
                                    break;
                                }
                                if (unit.angle == 202) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                            standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.frameIndex,
                                            120, 30, unit.direction, 8);
                                }
                                break;
                            }
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                    standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.frameIndex, 100,
                                    unit.direction, 8);
                            break;
                        }
                        // Kind % 9 == 5 draws an extra row 4 image before its body, so the body
                        // covers it: flat at frame 0, and turned 30 degrees at frame 1 about a
                        // point half that image's height above its anchor. There is no break, so
                        // control continues to the common stand draw below.
                        if (unit.kind % 9 == 5) {
                            if (unit.frameIndex == 0) {
                                drawSpriteScaled(scrollX + unit.posX - identity(55), unit.posY - identity(50), 3,
                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                            } else if (unit.frameIndex == 1) {
                                // save and restore bracket the rotation so that later draws on the
                                // shared canvas are not turned.
                                canvas.save();
                                canvas.rotate(30.0F, scrollX + unit.posX - identity(40),
                                        unit.posY - identity(90) - unitSprites[unit.kind][4].getHeight() / 2);
                                drawSpriteScaled(scrollX + unit.posX - identity(40), unit.posY - identity(90), 3,
                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                                canvas.restore();
                            }
                        }
                        // Common stand draw for every kind not handled above, using the frame
                        // count for kind % 9 and the unit's direction.
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.frameIndex, 100,
                                unit.direction, 8);
                        break;
                    }
                case DIE:
                    // Kind % 9 == 5 moves with a six-frame strip from row 1, indexed directly by
                    // frameIndex. It is lowered by a further identity(20) and skips
                    // moveFrameMap.
                    if (unit.kind % 9 == 5) {
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]) + identity(20),
                                6, unitSprites[unit.kind][1], unit.frameIndex, 100, unit.direction, 8);
                        break;
                    }
                    if (unit.kind % 9 == 8) {
                        // Kind % 9 == 8 uses the same pose mapping as other kinds. For variant 1,
                        // poses 0, 1 and 2 go through the twinkle draw with 200,100, 150,60 and
                        // 120,30, just as angle picks them in the stand state.
                        if (moveFrameMap[unit.frameIndex] < 3) {
                            if (unit.variant == 1) {
                                if (moveFrameMap[unit.frameIndex] == 0) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                            unitSprites[unit.kind][1], moveFrameMap[unit.frameIndex], 200, 100,
                                            unit.direction, 8);
                                    break;
                                }
                                if (moveFrameMap[unit.frameIndex] == 1) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                            unitSprites[unit.kind][1], moveFrameMap[unit.frameIndex], 150, 60,
                                            unit.direction, 8);
                                    break;
                                }
                                if (moveFrameMap[unit.frameIndex] == 2) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                            unitSprites[unit.kind][1], moveFrameMap[unit.frameIndex], 120, 30,
                                            unit.direction, 8);
                                }
                                break;
                            }
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                    unitSprites[unit.kind][1], moveFrameMap[unit.frameIndex], 100, unit.direction, 8);
                            break;
                        }
                        // Pose 5 fades out with alpha 100 - (frameIndex - 7) * 30, so frames 7,
                        // 8 and 9 give 100, 70 and 40. A frameIndex below 7 would give an alpha
                        // above 100.
                        if (moveFrameMap[unit.frameIndex] == 5) {
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(moveOffsets[unit.kind]), 3,
                                    unitSprites[unit.kind][2], moveFrameMap[unit.frameIndex] - 3,
                                    100 - (unit.frameIndex - 7) * 30, unit.direction, 8);
                            break;
                        }
                        // Poses 3 and 4 draw frames 0 and 1 of row 2, positioned with moveOffsets
                        // instead of standOffsets.
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(moveOffsets[unit.kind]), 3,
                                unitSprites[unit.kind][2], moveFrameMap[unit.frameIndex] - 3, 100, unit.direction, 8);
                        break;
                    }
                    // For all other kinds, pose 2 for instance draws frame 2 of row 1, and pose 4
                    // draws frame 1 of row 2.
                    if (moveFrameMap[unit.frameIndex] < 3) {
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 3,
                                unitSprites[unit.kind][1], moveFrameMap[unit.frameIndex], 100, unit.direction, 8);
                        break;
                    }
                    if (moveFrameMap[unit.frameIndex] == 5) {
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(moveOffsets[unit.kind]), 3,
                                unitSprites[unit.kind][2], moveFrameMap[unit.frameIndex] - 3,
                                100 - (unit.frameIndex - 7) * 30, unit.direction, 8);
                        break;
                    }
                    drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(moveOffsets[unit.kind]), 3,
                            unitSprites[unit.kind][2], moveFrameMap[unit.frameIndex] - 3, 100, unit.direction, 8);
                    break;
                case SHOOT:
                    {
                        // With variant 1, every branch of the inner switch, default included, ends
                        // in break drawBody. The shared code after that switch therefore runs only
                        // when variant is not 1.
                        if (unit.variant == 1) {
                            switch (unit.kind % 9) {
                                case 0:
                                    {
                                        // This test recurs in most kind branches. While unit.posY is
                                        // less than identity(574) - identity(100) + groundOffset the
                                        // airborne images are drawn, and otherwise the row 4 image
                                        // at the stand offset; on the canvas a smaller y is higher
                                        // on screen.
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            // Airborne kind 0 works by frame. Frame 1 draws row 3
                                            // turned by angle about a point half its height above
                                            // the anchor, frames 2 to 5 play frames 0 to 3 of
                                            // arrowImages[3], and frame 6 on holds its frame 4
                                            // turned by angle. Frame 0 draws nothing while
                                            // airborne.
                                            if (unit.frameIndex == 1) {
                                                int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                                                drawBitmapAnchored(scrollX + unit.posX, unit.posY,
                                                        unitSprites[unit.kind][3], 100, 0, 8);
                                                canvas.restore();
                                                break drawBody;
                                            }
                                            if (2 <= unit.frameIndex && unit.frameIndex <= 5) {
                                                drawSpriteScaled(scrollX + unit.posX, unit.posY, 5, arrowImages[3],
                                                        unit.frameIndex - 2, 100, 0, 8);
                                                break drawBody;
                                            }
                                            if (unit.frameIndex >= 6) {
                                                int halfHeight = arrowImages[3].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                                                drawSpriteScaled(scrollX + unit.posX, unit.posY, 5, arrowImages[3], 4, 100,
                                                        0, 8);
                                                canvas.restore();
                                            }
                                            break drawBody;
                                        }
                                        // At or below the line, frame 0 still draws the turned
                                        // frame 4 of arrowImages[3], lowered by identity(30), with
                                        // the pivot lowered by the same amount so the turn keeps
                                        // its centre.
                                        if (unit.frameIndex == 0) {
                                            int halfHeight = arrowImages[3].getHeight() / 2;
                                            canvas.save();
                                            canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight + identity(30));
                                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(30), 5,
                                                    arrowImages[3], 4, 100, 0, 8);
                                            canvas.restore();
                                            break drawBody;
                                        }
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 1:
                                    {
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            // The airborne kind 1 body goes by frame: frames 0 to
                                            // 2 use row 3, frames 3 to 5 play frames 0 to 2 of row
                                            // 0, frames 6 and 7 hold frame 2, and later frames use
                                            // row 4.
                                            if (unit.frameIndex <= 2) {
                                                drawBitmapAnchored(scrollX + unit.posX, unit.posY,
                                                        unitSprites[unit.kind][3], 100, 0, 8);
                                            } else if (3 <= unit.frameIndex && unit.frameIndex <= 5) {
                                                drawSpriteScaled(scrollX + unit.posX, unit.posY, 4,
                                                        unitSprites[unit.kind][0], unit.frameIndex - 3, 100, 0, 8);
                                            } else if (6 <= unit.frameIndex && unit.frameIndex <= 7) {
                                                drawSpriteScaled(scrollX + unit.posX, unit.posY, 4,
                                                        unitSprites[unit.kind][0], 2, 100, 0, 8);
                                            } else {
                                                drawSpriteScaled(scrollX + unit.posX,
                                                        unit.posY + identity(standOffsets[unit.kind]), 4,
                                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                                            }
                                            // Vertical shift of the arrowImages[5] effect for
                                            // frames 1 to 3, set one row 3 height above unit.posY.
                                            // Frame 2, for example, uses index 1 and so an offset
                                            // of 0.
                                            int[] effectOffsets = {15, 0, -5};
                                            if (1 <= unit.frameIndex && unit.frameIndex <= 3) {
                                                drawSpriteScaled(scrollX + unit.posX,
                                                        unit.posY - unitSprites[unit.kind][3].getHeight()
                                                                + identity(effectOffsets[unit.frameIndex - 1]), 3,
                                                        arrowImages[5], unit.frameIndex - 1, 100, 0, 8);
                                                break drawBody;
                                            }
                                            // From frame 4 on, the effect holds its last frame at
                                            // a fixed identity(15) above the row 3 height.
                                            if (unit.frameIndex >= 4) {
                                                drawSpriteScaled(scrollX + unit.posX,
                                                        unit.posY - unitSprites[unit.kind][3].getHeight() - identity(15), 3,
                                                        arrowImages[5], 2, 100, 0, 8);
                                            }
                                            break drawBody;
                                        }
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 2:
                                case 3:
                                    {
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            // Frames 1 to 3 add a three-frame effect at the unit's
                                            // hand point, turned -20 degrees about that point and
                                            // drawn with a last argument of 1 instead of 8.
                                            if (1 <= unit.frameIndex && unit.frameIndex <= 3) {
                                                canvas.save();
                                                canvas.rotate(-20.0F, scrollX + unit.startX, unit.startY);
                                                drawSpriteScaled(scrollX + unit.startX, unit.startY, 3,
                                                        arrowImages[0], unit.frameIndex - 1, 100, 0, 1);
                                                canvas.restore();
                                            }
                                            // Kind 2 always uses row 3, while kind 3 uses row 3
                                            // until turned is set and row 4 after. Either image is
                                            // turned by angle about half its own height above
                                            // unit.posY.
                                            if (unit.kind % 9 != 2 && (unit.kind % 9 != 3 || unit.hasHit)) {
                                                int halfHeight = unitSprites[unit.kind][4].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                                                drawSpriteScaled(scrollX + unit.posX, unit.posY, 4,
                                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                                                canvas.restore();
                                            } else {
                                                int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                                                drawBitmapAnchored(scrollX + unit.posX, unit.posY,
                                                        unitSprites[unit.kind][3], 100, 0, 8);
                                                canvas.restore();
                                            }
                                            // Frame 3 adds arrowImages[1] at the unit's position,
                                            // unrotated, since it comes after the restore.
                                            if (unit.frameIndex == 3) {
                                                drawBitmapAnchored(scrollX + unit.posX, unit.posY, arrowImages[1], 100, 0,
                                                        8);
                                            }
                                            break drawBody;
                                        }
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 4:
                                    // Kind 4 has no height test. Frames 1 to 12 loop a six-frame
                                    // effect with index (frameIndex - 1) % 6, so frame 8 gives
                                    // index 1, and from frame 9 the row 4 image is drawn
                                    // underneath it first.
                                    if (unit.frameIndex >= 9) {
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                    }
                                    if (1 <= unit.frameIndex && unit.frameIndex <= 12) {
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY, 6, arrowImages[7],
                                                (unit.frameIndex - 1) % 6, 100, 0, 8);
                                    }
                                    break drawBody;
                                case 5:
                                    {
                                        // Airborne kind 5 draws row 2, the same row its other
                                        // states use, with the arrowImages[5] effect identity(10)
                                        // above it. Frames 1 to 3 play effect frames 0 to 2, and
                                        // any other frame holds frame 2.
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            drawBitmapAnchored(scrollX + unit.posX, unit.posY, unitSprites[unit.kind][2],
                                                    100, 0, 8);
                                            if (1 <= unit.frameIndex && unit.frameIndex <= 3) {
                                                drawSpriteScaled(scrollX + unit.posX,
                                                        unit.posY - unitSprites[unit.kind][2].getHeight() - identity(10), 3,
                                                        arrowImages[5], unit.frameIndex - 1, 100, 0, 8);
                                                break drawBody;
                                            }
                                            drawSpriteScaled(scrollX + unit.posX,
                                                    unit.posY - unitSprites[unit.kind][2].getHeight() - identity(10), 3,
                                                    arrowImages[5], 2, 100, 0, 8);
                                            break drawBody;
                                        }
                                        // On the ground, kind 5 draws the row named by spriteIndex
                                        // instead of row 4.
                                        drawBitmapAnchored(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                unitSprites[unit.kind][unit.spriteIndex], 100, 0, 8);
                                        break drawBody;
                                    }
                                case 6:
                                    {
                                        // Airborne kind 6 matches kinds 2 and 3, but always uses
                                        // row 3 and has no frame 3 extra.
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            if (1 <= unit.frameIndex && unit.frameIndex <= 3) {
                                                canvas.save();
                                                canvas.rotate(-20.0F, scrollX + unit.startX, unit.startY);
                                                drawSpriteScaled(scrollX + unit.startX, unit.startY, 3,
                                                        arrowImages[0], unit.frameIndex - 1, 100, 0, 1);
                                                canvas.restore();
                                            }
                                            int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                            canvas.save();
                                            canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                                            drawBitmapAnchored(scrollX + unit.posX, unit.posY, unitSprites[unit.kind][3],
                                                    100, 0, 8);
                                            canvas.restore();
                                            break drawBody;
                                        }
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 7:
                                    {
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            drawBitmapAnchored(scrollX + unit.posX, unit.posY, unitSprites[unit.kind][3],
                                                    100, 0, 8);
                                            // The arrowImages[2] effect loops three frames by
                                            // frameIndex % 3, centred half a row 3 height above
                                            // unit.posY.
                                            drawSpriteScaled(scrollX + unit.posX,
                                                    unit.posY - unitSprites[unit.kind][3].getHeight() / 2, 3, arrowImages[2],
                                                    unit.frameIndex % 3, 100, 0, 1);
                                            // For kind 7, angle serves as a frame number. A
                                            // positive angle shows frame angle - 1 of a four-frame
                                            // strip, so it should stay within 1 to 4.
                                            if (unit.angle > 0) {
                                                drawSpriteScaled(scrollX + unit.posX,
                                                        unit.posY - unitSprites[unit.kind][3].getHeight() / 2, 4,
                                                        arrowImages[6], unit.angle - 1, 100, 0, 1);
                                            }
                                            break drawBody;
                                        }
                                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 8:
                                    {
                                        // Airborne kind 8 draws row 3 through the twinkle draw
                                        // inside one rotation. It uses 120,30 at frame 1, 150,60
                                        // at frame 2 and 200,100 otherwise.
                                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                                            int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                            canvas.save();
                                            canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                                            if (unit.frameIndex == 1) {
                                                drawBitmapRepeated(scrollX + unit.posX, unit.posY, 1, unitSprites[unit.kind][3], 0,
                                                        120, 30, 0, 8);
                                            } else if (unit.frameIndex == 2) {
                                                drawBitmapRepeated(scrollX + unit.posX, unit.posY, 1, unitSprites[unit.kind][3], 0,
                                                        150, 60, 0, 8);
                                            } else {
                                                drawBitmapRepeated(scrollX + unit.posX, unit.posY, 1, unitSprites[unit.kind][3], 0,
                                                        200, 100, 0, 8);
                                            }
                                            canvas.restore();
                                            break drawBody;
                                        }
                                        drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                                unitSprites[unit.kind][4], 0, 200, 100, 0, 8);
                                        break drawBody;
                                    }
                                default:
                                    break drawBody;
                            }
                        }
                        // Only units whose variant is not 1 reach this point. Kind % 9 == 5 keeps
                        // its airborne image in row 2, and all others in row 3.
                        int spriteRow;
                        if (unit.kind % 9 == 5) {
                            spriteRow = 2;
                        } else {
                            spriteRow = 3;
                        }
                        if (unit.posY < identity(574) - identity(100) + unit.groundOffset) {
                            int halfHeight = unitSprites[unit.kind][spriteRow].getHeight() / 2;
                            canvas.save();
                            canvas.rotate(unit.angle, scrollX + unit.posX, unit.posY - halfHeight);
                            drawBitmapAnchored(scrollX + unit.posX, unit.posY, unitSprites[unit.kind][spriteRow], 100, 0, 8);
                            canvas.restore();
                            break;
                        }
                        // On the ground, kind 5 again uses spriteIndex and the others use row 4.
                        if (unit.kind % 9 == 5) {
                            drawBitmapAnchored(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                    unitSprites[unit.kind][unit.spriteIndex], 100, 0, 8);
                            break;
                        }
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                unitSprites[unit.kind][4], 0, 100, 0, 8);
                        break;
                    }
                case WAIT:
                    {
                        // Kind % 9 == 5 draws row 2 as one image with direction. Other kinds loop
                        // four frames of row 4 by frameIndex % 4, so frame 6 gives index 2.
                        if (unit.kind % 9 == 5) {
                            drawBitmapAnchored(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]),
                                    unitSprites[unit.kind][2], 100, unit.direction, 8);
                            break;
                        }
                        // Kind % 9 == 8 with variant 1 keeps the same angle-driven twinkle steps
                        // as in the stand state.
                        if (unit.kind % 9 == 8) {
                            if (unit.variant == 1) {
                                if (unit.angle <= 200) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                            unitSprites[unit.kind][4], unit.frameIndex % 4, 200, 100, unit.direction, 8);
                                    break;
                                }
                                if (unit.angle == 201) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                            unitSprites[unit.kind][4], unit.frameIndex % 4, 150, 60, unit.direction, 8);
                                    break;
                                }
                                if (unit.angle == 202) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                            unitSprites[unit.kind][4], unit.frameIndex % 4, 120, 30, unit.direction, 8);
                                }
                                break;
                            }
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                    unitSprites[unit.kind][4], unit.frameIndex % 4, 100, unit.direction, 8);
                            break;
                        }
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 4,
                                unitSprites[unit.kind][4], unit.frameIndex % 4, 100, unit.direction, 8);
                        break;
                    }
                case WALK:
                    {
                        // Kind % 9 == 5 plays six frames of row 3, and every other kind plays six
                        // frames of row 5. Both index directly by frameIndex, so frames above 5
                        // are not wrapped here.
                        if (unit.kind % 9 == 5) {
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 6,
                                    unitSprites[unit.kind][3], unit.frameIndex, 100, unit.direction, 8);
                            break;
                        }
                        if (unit.kind % 9 == 8) {
                            if (unit.variant == 1) {
                                if (unit.angle <= 200) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 6,
                                            unitSprites[unit.kind][5], unit.frameIndex, 200, 100, unit.direction, 8);
                                    break;
                                }
                                if (unit.angle == 201) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 6,
                                            unitSprites[unit.kind][5], unit.frameIndex, 150, 60, unit.direction, 8);
                                    break;
                                }
                                if (unit.angle == 202) {
                                    drawBitmapRepeated(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 6,
                                            unitSprites[unit.kind][5], unit.frameIndex, 120, 30, unit.direction, 8);
                                }
                                break;
                            }
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 6,
                                    unitSprites[unit.kind][5], unit.frameIndex, 100, unit.direction, 8);
                            break;
                        }
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(standOffsets[unit.kind]), 6,
                                unitSprites[unit.kind][5], unit.frameIndex, 100, unit.direction, 8);
                        break;
                    }
                default:
                    break;
            }
            // Mirrors the tint choice made before the body switch. The conditions must match
            // exactly, so that a tint set there is always cleared and no tint is cleared that was
            // never set.
            if (unit.boostTimer > 0) {
                clearColorFilter();
            } else if (unit.burnTimer > 0 && unit.burnTimer % 5 == 0) {
                clearColorFilter();
            } else if (unit.hitFlash && (unit.hurtTimer == 0 || unit.hurtTimer == 2)) {
                clearColorFilter();
            }
            // Overlays keyed on the same state. They are drawn after the tint is cleared,
            // so they are never tinted.
            drawOverlay: switch (unit.state) {
                case ATTACK:
                    // This inner switch uses the full kind instead of kind % 9. Kinds nine apart,
                    // such as 2 and 11, use the same effect with their own offsets, and kinds 1,
                    // 5, 10 and 14 get no overlay. Every path ends in break drawOverlay, so case
                    // ATTACK never runs on into case DIE.
                    switch (unit.kind) {
                        case 0:
                            // Frames 2 and 3 draw frames 0 and 1 of a two-frame effect. Its x
                            // starts at unit x less an eighth of row 0's width and its y at the
                            // top of the stand image, each shifted by per-kind, per-frame offsets.
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(7),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(25), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(13),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(31), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 2:
                            {
                                // Kinds 2 and 11 use effectImages2[1] and a sixth of the row 0
                                // width, with frame index frameIndex - 2.
                                if (unit.frameIndex != 2 && unit.frameIndex != 3) {
                                    break drawOverlay;
                                }
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 6 + identity(49),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(22), 2, effectImages2[1], unit.frameIndex - 2, 100, 0, 0);
                                break drawOverlay;
                            }
                        case 3:
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(19),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(34), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(24),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(35), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 4:
                        case 13:
                            // Kinds 4 and 13 play frames 0 to 4 of jumpEffects[1] over
                            // frameIndex 2 to 6, at the unit's own position.
                            if (2 <= unit.frameIndex && unit.frameIndex <= 6) {
                                drawSpriteScaled(scrollX + unit.posX, unit.posY, 5, jumpEffects[1], unit.frameIndex - 2,
                                        100, 0, 8);
                            }
                            break drawOverlay;
                        case 6:
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(21),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(29), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(17),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(35), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 7:
                            // Kind 7 draws three sprites per frame over frames 1 to 4. Each takes
                            // index i of chargeEffects[0] and its coordinates from row
                            // frameIndex - 1 of fireOffsets, so at frame 2 sprite 1 gets x
                            // offset -23 and y offset 42. They carry the unit's direction.
                            if (1 <= unit.frameIndex && unit.frameIndex <= 4) {
                                for (int i = 0; i < 3; i++) {
                                    drawSpriteScaled(
                                            scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 10
                                                    + identity(fireOffsets[unit.frameIndex - 1][i * 2]),
                                            unit.posY + identity(standOffsets[unit.kind])
                                                    - unitSprites[unit.kind][0].getHeight()
                                                    + identity(fireOffsets[unit.frameIndex - 1][i * 2 + 1]),
                                            3, chargeEffects[0], i, 100, unit.direction, 0);
                                }
                            }
                            break drawOverlay;
                        case 8:
                            // Kinds 8 and 17 use effectImages2[9] with larger x offsets than the
                            // other two-frame overlays.
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(79),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(2), 2, effectImages2[9], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(93),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(33), 2, effectImages2[9], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 9:
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(37),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(38), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(44),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(57), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 11:
                            {
                                if (unit.frameIndex != 2 && unit.frameIndex != 3) {
                                    break drawOverlay;
                                }
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 6 + identity(62),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(39), 2, effectImages2[1], unit.frameIndex - 2, 100, 0, 0);
                                break drawOverlay;
                            }
                        case 12:
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(30),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(42), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(30),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(42), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 15:
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(24),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(36), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(24),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(44), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 16:
                            // Kind 16 repeats kind 7's three-sprite draw, with positions taken
                            // from fireOffsets2.
                            if (1 <= unit.frameIndex && unit.frameIndex <= 4) {
                                for (int i = 0; i < 3; i++) {
                                    drawSpriteScaled(
                                            scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 10
                                                    + identity(fireOffsets2[unit.frameIndex - 1][i * 2]),
                                            unit.posY + identity(standOffsets[unit.kind])
                                                    - unitSprites[unit.kind][0].getHeight()
                                                    + identity(fireOffsets2[unit.frameIndex - 1][i * 2 + 1]),
                                            3, chargeEffects[0], i, 100, unit.direction, 0);
                                }
                            }
                            break drawOverlay;
                        case 17:
                            if (unit.frameIndex == 2) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(76),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(10), 2, effectImages2[9], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.frameIndex == 3) {
                                drawSpriteScaled(
                                        scrollX + unit.posX - unitSprites[unit.kind][0].getWidth() / 8 + identity(94),
                                        unit.posY + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(42), 2, effectImages2[9], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        default:
                            break drawOverlay;
                    }
                case DIE:
                    // During pose 5, an effect rises by identity((frameIndex - 7) * 20) and
                    // fades like the body. Frame 8, for example, shows index 1 at alpha 70, 20
                    // units higher.
                    if (moveFrameMap[unit.frameIndex] == 5) {
                        drawSpriteScaled(
                                scrollX + unit.posX - unitSprites[unit.kind][2].getWidth() / 3 + identity(100),
                                unit.posY - identity((unit.frameIndex - 7) * 20), 3, effectImages2[5],
                                unit.frameIndex - 7, 100 - (unit.frameIndex - 7) * 30, unit.direction, 3);
                    }
                    break;
                case SHOOT:
                    // The overlay tests a different line than the body's 574-based test,
                    // identity(480) - identity(100) + groundOffset, and shows only when unit.posY is at
                    // or below it.
                    if (unit.posY >= identity(480) - identity(100) + unit.groundOffset) {
                        // Variant 0 plays three frames of effectImages2[7] above the unit. Other
                        // variants show arrowImages[4] frames 0 to 3, and only for kind % 9 == 2.
                        if (unit.variant == 0) {
                            if (unit.frameIndex < 3) {
                                drawSpriteScaled(scrollX + unit.posX, unit.posY - identity(30), 3, effectImages2[7],
                                        unit.frameIndex, 100, 0, 4);
                            }
                            break;
                        }
                        if (unit.kind % 9 == 2 && unit.frameIndex < 4) {
                            drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(30), 4, arrowImages[4],
                                    unit.frameIndex, 100, 0, 8);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The second test implies the first, so this runs for freezeTimer 35 and up, with
            // frame 40 - freezeTimer: 40 gives 0 and 35 gives 5. A freezeTimer above 40 would give
            // a negative index, and unlike most offsets the +20 does not pass through identity.
            if (unit.freezeTimer > 0 && unit.freezeTimer >= 35) {
                drawSpriteScaled(scrollX + unit.posX, unit.posY + 20, 6, arrowFrames[7], 40 - unit.freezeTimer, 100, 0, 8);
            }
            // The burst shows a looping six-frame effect at the feet, plus an icon above the body
            // that bobs 0 or 5 units on alternate ticks. At slowTimer 60, both are drawn at alpha
            // 50.
            if (unit.slowTimer > 0) {
                int alpha = 100;
                if (unit.slowTimer == 60) {
                    alpha = 50;
                }
                drawSpriteScaled(scrollX + unit.posX, unit.posY + 20, 6, bombEffects[5], unit.slowTimer % 6, alpha, 0, 8);
                drawBitmapAnchored(scrollX + unit.posX,
                        unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight() - 60 + unit.slowTimer % 2 * 5,
                        arrowFrames[5], alpha, 0, 4);
            }
            if (unit.freezeTimer > 0) {
                // At freezeTimer 40 the icon shows at half alpha, and it bobs by freezeTimer % 2 *
                // 5 like the burst icon. Its y uses the same formula as the burst icon, so while
                // both timers run the two icons are drawn at one spot.
                int alpha = unit.freezeTimer == 40 ? 50 : 100;
                drawBitmapAnchored(scrollX + unit.posX,
                        unit.freezeTimer % 2 * 5 + (unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight() - 60),
                        arrowFrames[6], alpha, 0, 4);
            }
            // speedBoostTimer values 65 to 61 map to frames 0 to 4 of buttonIcons[1], so 63 gives frame
            // 2. Values 60 to 1 instead show a fixed icon identity(30) above the body.
            if (61 <= unit.speedBoostTimer && unit.speedBoostTimer <= 65) {
                drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(20), 5, buttonIcons[1], 65 - unit.speedBoostTimer,
                        100, 0, 8);
            }
            if (unit.speedBoostTimer > 0 && unit.speedBoostTimer <= 60) {
                drawBitmapAnchored(scrollX + unit.posX,
                        unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight() - identity(30), buttonIcons[2], 100,
                        0, 8);
            }
            // For skill type 2 while it is active, only the first target gets a ten-frame lock
            // effect, shown while player.attackEffectFrame is 6 to 15, with frame timer - 6.
            if (player.heroId == 2 && player.attackEffect && player.skillArr[0] == currentUnit
                    && 6 <= player.attackEffectFrame && player.attackEffectFrame <= 15) {
                drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(70), 10, lockEffects[3],
                        player.attackEffectFrame - 6, 100, 0, 8);
            }
            // In phase 2, targets 1 to 10 share a window on timers[1] from castles[2].frames[1] - 15 to
            // castles[2].frames[1] - 6, with frame castles[2].frames[1] - 6 - timers[1]. With castles[2].frames[1] at 40,
            // a timer of 25 gives frame 9 and 34 gives frame 0. A unit listed more than once is
            // drawn once per listing.
            if (player.heroId == 2 && player.skillMode == 2
                    && castles[2].frames[1] - 15 <= player.statArr[1]
                    && player.statArr[1] <= castles[2].frames[1] - 6) {
                for (int i = 1; i < 11; i++) {
                    if (player.skillArr[i] == currentUnit) {
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(70), 10, lockEffects[3],
                                castles[2].frames[1] - 6 - player.statArr[1], 100, 0, 8);
                    }
                }
            }
            // hit effect of every kind-7 unit that targets this one
            for (int i = 0; i < 100; i++) {
                UnitState other = enemies[i];
                // Matches only kind % 9 == 7 units whose target flag is set, whose target is
                // this index and whose targetIndex is 5 to 11. That gives frames 0 to 6 of the
                // seven-frame strip, and several matching units stack their effects.
                if (other.active && other.kind % 9 == 7 && other.effectActive && other.target == currentUnit
                        && 5 <= other.targetIndex && other.targetIndex <= 11) {
                    drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(20), 7, chargeEffects[2],
                            other.targetIndex - 5, 100, 0, 8);
                }
            }
            // Strike effects for kind % 9 == 4 are placed at targetX rather than unit.posX, at
            // heights taken from unit.posY, and targetIndex 5 to 12 steps through the sequence.
            // Indices 7 and 8 start the ground strip with frames 0 and 1, and 9 to 12 continue
            // with frame targetIndex - 7, which is 2 to 5.
            if (unit.kind % 9 == 4 && unit.effectActive && unit.strongEffect) {
                if (unit.targetIndex == 5) {
                    drawSpriteScaled(scrollX + unit.targetX - 50, unit.posY - 200, 2, bulletSprites[0], 0, 100, 0, 8);
                } else if (unit.targetIndex == 6) {
                    drawSpriteScaled(scrollX + unit.targetX - 30, unit.posY - 100, 2, bulletSprites[0], 1, 100, 0, 8);
                    drawSpriteScaled(scrollX + unit.targetX + 50, unit.posY - 200, 2, bulletSprites[0], 0, 100, 1, 8);
                } else if (unit.targetIndex == 7) {
                    drawSpriteScaled(scrollX + unit.targetX - 10, unit.posY - 50, 2, bulletSprites[0], 1, 100, 0, 8);
                    drawSpriteScaled(scrollX + unit.targetX + 30, unit.posY - 100, 2, bulletSprites[0], 1, 100, 1, 8);
                    drawSpriteScaled(scrollX + unit.targetX, unit.posY + identity(40), 6, bulletSprites[1], 0, 100, 0,
                            8);
                } else if (unit.targetIndex == 8) {
                    drawSpriteScaled(scrollX + unit.targetX + 10, unit.posY - 50, 2, bulletSprites[0], 1, 100, 1, 8);
                    drawSpriteScaled(scrollX + unit.targetX, unit.posY + identity(40), 6, bulletSprites[1], 1, 100, 0,
                            8);
                } else if (9 <= unit.targetIndex && unit.targetIndex <= 12) {
                    drawSpriteScaled(scrollX + unit.targetX, unit.posY + identity(40), 6, bulletSprites[1],
                            unit.targetIndex - 7, 100, 0, 8);
                }
            }
            if (unit.iceTimer > 0) {
                // iceTimer 59 to 51 map to banner frames 0 to 8, 50 to 3 hold frame 9, and 2
                // and 1 give frames 10 and 11 of the twelve-frame strip. A timer of 60 or more
                // draws nothing.
                if (51 <= unit.iceTimer && unit.iceTimer <= 59) {
                    drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(4) + identity(30), 12, bannerBitmaps[1],
                            59 - unit.iceTimer, 100, 0, 8);
                } else if (3 <= unit.iceTimer && unit.iceTimer <= 50) {
                    drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(4) + identity(30), 12, bannerBitmaps[1], 9,
                            100, 0, 8);
                } else if (1 <= unit.iceTimer && unit.iceTimer <= 2) {
                    drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(4) + identity(30), 12, bannerBitmaps[1],
                            12 - unit.iceTimer, 100, 0, 8);
                }
            }
            if (unit.hitFlash) {
                // Kind % 9 == 2 uses the two-frame bulletIcon with frame hurtTimer - 1, so it
                // shows only for hurtTimer 1 and 2.
                if (unit.kind % 9 == 2) {
                    if (unit.hurtTimer > 0) {
                        drawSpriteScaled(scrollX + unit.posX, unit.posY + identity(20), 2, bulletIcon,
                                unit.hurtTimer - 1, 100, 0, 8);
                    }
                } else {
                    // Other kinds draw frame hurtTimer of a three-frame strip, shifted by
                    // half the unit's speed and by the attackOffsets and defenseOffsets entries for that
                    // frame. hurtTimer must therefore be a valid index into both tables.
                    drawSpriteScaled(scrollX + unit.posX + unit.speed / 2 + attackOffsets[unit.hurtTimer],
                            unit.posY + defenseOffsets[unit.hurtTimer], 3, effectImages2[4], unit.hurtTimer, 100, 1, 7);
                }
            }
            // health bar frame and fill
            if (unit.state != ActorState.SHOOT) {
                drawBitmapAnchored(scrollX + unit.posX - effectBitmaps[11].getWidth() / 2,
                        unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight() - identity(25), effectBitmaps[11], 100, 0,
                        0);
                drawSprite(scrollX + unit.posX - effectBitmaps[11].getWidth() / 2 + identity(4),
                        unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight() - identity(25) + identity(4),
                        identity(unit.hp * 88 / unit.maxHp), effectBitmaps[12].getHeight(), effectBitmaps[12], 0.0F, 0, 100, 0, 0);
            }
            // These offset tables are indexed by a number's type, so each ys entry must
            // be negative for an empty slot or else 0 to 4. Type 2, for example, is drawn 20 left
            // of unit x and 15 above the top of the body image.
            int[] numberOffsetX = {0, -10, -20, -30, -40};
            int[] numberOffsetY = {-20, -25, -15, 0, 20};
            for (int i = 0; i < 5; i++) {
                if (unit.ys[i] >= 0) {
                    // All five slots use effectBitmaps[22] with a count of 10. Type 0 passes 150 and
                    // 100 as the last two arguments, types 1 to 3 pass 0 and 100, and type 4
                    // passes 0 and 50.
                    if (unit.ys[i] == 0) {
                        drawNumber(numberOffsetX[unit.ys[i]] + (scrollX + unit.posX),
                                numberOffsetY[unit.ys[i]]
                                        + (unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight()),
                                10, effectBitmaps[22], unit.xs[i], 0, 0, false, 150, 100);
                    } else if (1 <= unit.ys[i] && unit.ys[i] <= 3) {
                        drawNumber(numberOffsetX[unit.ys[i]] + (scrollX + unit.posX),
                                numberOffsetY[unit.ys[i]]
                                        + (unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight()),
                                10, effectBitmaps[22], unit.xs[i], 0, 0, false, 0, 100);
                    } else {
                        drawNumber(numberOffsetX[unit.ys[i]] + (scrollX + unit.posX),
                                numberOffsetY[unit.ys[i]]
                                        + (unit.posY - unitSprites[unit.kind][unit.spriteIndex].getHeight()),
                                10, effectBitmaps[22], unit.xs[i], 0, 0, false, 0, 50);
                    }
                }
            }
        }
    }

    /*
     * Runs a game surface on a fixed 80 ms step and spawns enemies into a reusable pool. tick compares
     * the current time with the stored last-update time and, once 80 ms have passed, runs updateState,
     * updateGameLogic and then update2. update2 picks which drawing calls to make from the current
     * Scene value. spawnMonster fills the first inactive entry of monsters from a packed two-digit
     * code, taking base stats from prices2 and frame widths from the monsterFrames, bulletFrames and
     * bossFrames tables.
     */

/**
 * Static fields are shared by every instance, while the others belong to one view and are read
 * across its update and draw steps.
 */

    static String currentText;
    static int globalState;
    Bitmap currentForegroundImage;
    Bitmap currentBackgroundImage;
    int stageNumber;
    int countdownTimer;
    float scaleFactor;
    boolean[][] isClear;
    int[] buttonState;
    int[] tower;
    int[] levelRange;
    int[] levelNumber;
    int[] playerGold;
    int[][] soundLockBuffer;
    int[] coolDownTicks;

    /**
     * The switch selects one call sequence per Scene value and does nothing for any other value,
     * but the gameOver2 check after it runs in every mode.
     */
    void update2() {
        switch (gameMode) {
            case MISSION:
                drawStageSelect();
                break;
            case WORLDMAP:
                drawMap();
                break;
            case OPENING:
                drawIntro2();
                break;
            case MAINMENU:
                if (difficulty2 == 0) {
                    onIdle();
                    break;
                }
                drawScene2();
                drawMenu();
                break;
            case TITLE:
                drawIntro();
                break;
            case LOGO:
                drawLogo();
                break;
            case SET:
                drawScene2();
                drawScene();
                break;
            case PLAY:
                drawScene2();
                drawEffects();
                // While paused, a positive fadeMode selects drawFade(4); otherwise a
                // screen-sized rectangle with argument 100 and zero color values is drawn over the
                // scene.
                if (paused) {
                    if (fadeMode > 0) {
                        drawFade(4);
                    } else {
                        drawFilledRect(0, 0, screenWidth, screenHeight, 100, 0x00, 0x00, 0x00, true);
                    }
                }
                drawSprites();
                drawEffects2();
                drawWaveIndicator();
                drawCannonScene();
                drawBubble();
                drawSummons();
                drawSortedEntities();
                drawEntities();
                drawEffects3();
                drawHud();

                // drawCountdown runs only while counter2 is 0 to 17.
                if (counter2 < 18) {
                    drawCountdown();
                }
                break;
            case BONUS:
                drawScene2();
                drawEffects();
                drawObjects();
                drawSprites();
                drawEffects2();
                drawCannonScene();
                drawSortedEntities();
                drawEntities();
                drawScreen();

                if (counter2 < 18) {
                    drawCountdown();
                }
                break;
            default:
                break;
        }
        if (gameOver2) drawScreenContent();
    }

    /**
     * paramInt packs two digits: kind is the tens digit minus 1, and the ones digit selects
     * typeIndex. For example, 23 gives kind 1 and typeIndex 2, 37 gives kind 2 and typeIndex
     * 7-1+2=8, and 48 gives kind 3 and typeIndex 11+3=14. If every slot is active, the call
     * changes nothing.
     */
    public void spawnMonster(int paramInt) {
        Random localRandom = new Random();
        // 占用第一个空闲的怪物槽位
        for (int i = 0; i < this.monsters.length; ++i) {
            if (!this.monsters[i].alive) {
                this.monsters[i].alive = true;
                this.monsters[i].level = (paramInt / 10 - 1);
                int j;
                if (paramInt % 10 <= 6) {
                    this.monsters[i].kind = (paramInt % 10 - 1);
                } else if (paramInt % 10 == 7) {
                    this.monsters[i].kind = (paramInt % 10 - 1 + this.monsters[i].level);
                } else {
                    this.monsters[i].kind = (11 + this.monsters[i].level);
                }
                // Types 0 to 4 use monsterFrames frame 9, and a third of its width becomes width.
                if ((this.monsters[i].kind >= 0) && (this.monsters[i].kind <= 4)) {
                    this.monsters[i].frame = 9;
                    Logger.logDebug("kind = " + this.monsters[i].level + " idx = " + this.monsters[i].kind + " stdimg = " + this.monsters[i].frame);
                    this.monsters[i].width = (this.monsterFrames[this.monsters[i].level][this.monsters[i].kind][this.monsters[i].frame].getWidth() / 3);
                } else {
                    // Types 5 to 10 use frame 3 of their bulletFrames row; types 5 and 8 divide
                    // the width by 4, and the others divide it by 3.
                    if ((5 <= this.monsters[i].kind) && (this.monsters[i].kind <= 10)) {
                        this.monsters[i].frame = 3;
                        if (this.monsters[i].kind == 5) {
                            this.monsters[i].width = (this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getWidth() / 4);
                        } else if (this.monsters[i].kind == 8) {
                            this.monsters[i].width = (this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getWidth() / 4);
                        } else {
                            this.monsters[i].width = (this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getWidth() / 3);
                        }
                    } else {
                        // Types 11 and up use a bossFrames image chosen by standFrame, so
                        // typeIndex 14 uses frame 3, 13 uses frame 6 and any other uses frame 4.
                        if (this.monsters[i].kind == 13) {
                            this.monsters[i].frame = 6;
                        } else if (this.monsters[i].kind == 14) {
                            this.monsters[i].frame = 3;
                        } else {
                            this.monsters[i].frame = 4;
                        }
                        this.monsters[i].width = (this.bossFrames[this.monsters[i].frame].getWidth() / 4);
                    }
                }
                // Types 0 to 4 start further along by identity(60) less a third of the first base
                // image's width; all other types start at the stage width value.
                if (this.monsters[i].kind <= 4) {
                    this.monsters[i].posX = (identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + identity(60));
                } else {
                    this.monsters[i].posX = identity(this.stageWidths[this.difficulty]);
                }
                // Types 6 to 10 get a fixed y per type plus their frame height. Type 5 and types
                // 11 and up fall to the else branch, which gives identity(574) minus identity(100)
                // plus a random 0 to 19.
                if ((this.monsters[i].kind > 5) && (this.monsters[i].kind < 11)) {
                    switch (this.monsters[i].kind) {
                        case 6:
                            this.monsters[i].posY = (identity(197) + this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getHeight());
                            break;
                        case 7:
                            this.monsters[i].posY = (identity(168) + this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getHeight());
                            break;
                        case 8:
                            this.monsters[i].posY = (identity(219) + this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getHeight());
                            break;
                        case 9:
                            this.monsters[i].posY = (identity(144) + this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getHeight());
                            break;
                        case 10:
                            this.monsters[i].posY = (identity(99) + this.bulletFrames[(this.monsters[i].kind - 5)][this.monsters[i].frame].getHeight());
                            break;
                    }
                } else {
                    this.monsters[i].posY = (identity(574) - identity(100) + localRandom.nextInt(20));
                }
                this.monsters[i].frameIndex = 0;
                this.monsters[i].animation = EnemyAnimation.WALK;
                this.monsters[i].maxHp = this.prices2[this.monsters[i].kind].health;
                // Only types 0 to 5 get kind bonuses, and kinds 0 and 3 add no health. For
                // example, kind 2 adds 100 health.
                if (this.monsters[i].kind <= 5) {
                    switch (this.monsters[i].level) {
                        case 1:
                            this.monsters[i].maxHp += 10;
                            break;
                        case 2:
                            this.monsters[i].maxHp += 100;
                            break;
                        case 4:
                            this.monsters[i].maxHp += 30;
                    }
                }
                // Health is copied after the bonus, so every enemy starts at its full maxHealth.
                this.monsters[i].hp = this.monsters[i].maxHp;
                this.monsters[i].hurtTimer = 0;
                this.monsters[i].speed = this.prices2[this.monsters[i].kind].speed;
                this.monsters[i].attack = this.prices2[this.monsters[i].kind].attack;
                this.monsters[i].defense = this.prices2[this.monsters[i].kind].attackInterval;
                // Kind 2 on a type 0 to 5 enemy adds 5 attack, 6 defense and 10 speed, while kind
                // 1 lowers speed by 4.
                if (this.monsters[i].kind <= 5) {
                    switch (this.monsters[i].level) {
                        case 1:
                            this.monsters[i].attack += 3;
                            this.monsters[i].defense += 4;
                            this.monsters[i].speed -= 4;
                            break;
                        case 2:
                            this.monsters[i].attack += 5;
                            this.monsters[i].defense += 6;
                            this.monsters[i].speed += 10;
                            break;
                        case 3:
                            this.monsters[i].attack += 10;
                            this.monsters[i].defense += 4;
                            break;
                        case 4:
                            this.monsters[i].attack += 15;
                            this.monsters[i].defense += 5;
                    }
                }

                // The status slots and effect counters are reset because reused slots would
                // otherwise keep the previous enemy's values.
                for (j = 0; j < 5; ++j) {
                    this.monsters[i].effectFrames[j] = -1;
                }
                this.monsters[i].dyingTimer = 0;
                this.monsters[i].slowTimer = 0;
                this.monsters[i].stunTimer = 0;
                this.monsters[i].burnTimer = 0;
                this.monsters[i].poisonTimer = 0;
                this.monsters[i].freezeTimer = 0;
                this.monsters[i].knockbackTimer = 0;
                this.monsters[i].shockTimer = 0;

                // Only types 6 to 10 call setSoundPlaying on spawn; types 9 and 10 share id 13.
                switch (this.monsters[i].kind) {
                    case 6:
                        setSoundPlaying(11, false);
                        break;
                    case 7:
                        setSoundPlaying(53, false);
                        break;
                    case 8:
                        setSoundPlaying(49, false);
                        break;
                    case 9:
                    case 10:
                        setSoundPlaying(13, false);
                }
                // Sorting happens after posX and posY are set, so the new enemy is ordered by its
                // real position.
                sortDrawOrder();
                // Only current health drops to 1; maxHealth keeps its computed value.
                if (MainActivity.unlockPending)
                    this.monsters[i].hp = 1;

                return;
            }
        }
    }

    /**
     * Hands the pending touch to the handler of what is on screen: while an overlay is shown
     * (gameOver2), the cash shop or the other overlays take it, otherwise the current Scene's own
     * handler does. LOGO takes no touch.
     */
    void updateState() {
        if (gameOver2) {
            if (currentScreen == MessageCode.CASH_SHOP) {
                handleTouch3();
            } else {
                handleTouch4();
            }
            return;
        }
        switch (gameMode) {
            case OPENING:
                onOpeningTouch();
                break;
            case TITLE:
                handleTitleTouch();
                break;
            case MAINMENU:
                handleMenuTouch();
                break;
            case WORLDMAP:
                handleWorldTouch();
                break;
            case MISSION:
                handleTouch();
                break;
            case SET:
                handleTouch2();
                break;
            case PLAY:
            case BONUS:
                handleTouchInput();
                break;
            default:
                break;
        }
    }

    /**
     * Advances one 80 ms step. An overlay only runs its own animations; otherwise the current
     * Scene's updates run. In PLAY, updateFrame2 comes after the movers because it resolves the
     * damage of the frames they just reached; BONUS runs the same movers without it, plus the
     * bonus timers.
     */
    void updateGameLogic() {
        if (gameOver2) {
            advanceAnimations();
            return;
        }
        switch (gameMode) {
            case LOGO:
                updateLogo();
                break;
            case OPENING:
                updateOpening();
                break;
            case TITLE:
                advanceIntro();
                break;
            case MAINMENU:
                enterWorldMap();
                break;
            case WORLDMAP:
                tickAnimation();
                break;
            case MISSION:
                advanceAnimation();
                break;
            case SET:
                updateAnimation();
                break;
            case PLAY:
                updateGame();
                update();
                updateSoldiers();
                updateEnemies();
                updateProjectiles();
                updateEffects();
                updateFrame2();
                updateGameLogic2();
                updateWaveTimers();
                updateEffects2();
                updateBackground();
                updateTutorial();
                break;
            case BONUS:
                update();
                updateSoldiers();
                updateEnemies();
                updateProjectiles();
                updateEffects();
                updateGameLogic2();
                updateWaveTimers();
                updateEffects2();
                updateBackground();
                if (counter2 < 18) {
                    updateTutorial();
                }
                updateTimers();
                refreshHud();
                updateRound();
                break;
            default:
                break;
        }
    }

    /**
     * Stops every loaded clip, music and effects alike. currentBgm keeps its value, so pauseScene
     * can start the same music again later.
     */
    void stopAllSounds() {
        for (int i = 0; i < loadedSounds.length; i++) {
            if (loadedSounds[i] != null) {
                loadedSounds[i].stop();
            }
        }
    }

    /**
     * Can be called as often as wanted, since work only happens after at least 80 ms.
     * frameTimes[0] starts at 0, so the first call always runs a step.
     */
    public void tick() {
        frameTimes[1] = (System.currentTimeMillis() - frameTimes[0]);
        if (frameTimes[1] <= 0) frameTimes[1] = 80;// 保护不要岔过
        // 每80毫秒更新一帧
        if (frameTimes[1] >= 80) {
            // The timestamp is taken before the updates run, so time spent in them counts toward
            // the next 80 ms interval.
            frameTimes[0] = System.currentTimeMillis();
            // Logic runs before update2, so each drawing pass reflects the step just computed.
            updateState();
            updateGameLogic();
            update2();
        }
    }

    /*
     * Draws one battle actor per call to drawActor, reading its state from the Monster at that index of
     * monsters and its images from the bitmap arrays held on the view. The actor's animation chooses
     * an animation family. Within that family, kind chooses the sheet
     * set: monsterFrames for kind 0–4, bulletFrames row kind-5 for kind 5–10, and bossFrames above that.
     * After the body come untinted overlays in a fixed order: weapon or skill effects, hit effect,
     * attack marker, banner, health bar and floating numbers. Every x coordinate is shifted by
     * scrollX, so all layers scroll together.
     */

/**
 * SurfaceView that also implements SurfaceHolder.Callback. The drawing code below takes its images
 * from the bitmap arrays and its positions from the Monster objects held in monsters.
 */

    /**
     * The back buffer: every draw helper paints on canvas, and RenderThread draws this bitmap to
     * the screen, so it must stay static.
     */
    static Bitmap backgroundBitmap2;

    /**
     * Does nothing when the actor is inactive. Otherwise it draws the body sprite, then the
     * overlays in a fixed order, so later layers cover earlier ones. idx must be a valid index
     * into monsters. The actor's frameIndex, hurtTimer and effectFrames values must stay inside the lookup
     * tables used below.
     */
    public void drawActor(int idx) {
        if (monsters[idx].alive) {
            // The same condition is tested again after the body switch to call clearColorFilter().
            // Both tests must stay identical, or the colour set here carries over onto the
            // overlays and onto the next actor drawn.
            if ((monsters[idx].hitFlash || monsters[idx].flash) && (monsters[idx].hurtTimer == 0 || monsters[idx].hurtTimer == 2))
                setTintColor(50, 255, 0, 0);

            // The switch is on the monster's animation. Only ATTACK, DIE, WAIT, WALK and SKILL
            // draw a body. Any other type skips the body, but the overlays after the switch are
            // still drawn.
            switch (monsters[idx].animation) {
                // The case breaks at the first matching kind branch. So kind 0–3, 4, 5, 6–10, 13 and
                // 14 are handled in turn, and every other kind falls through to bossFrames[0].
                case ATTACK: {
                    // kind 0–3 play sheet 1 directly, with frameIndex as the frame and
                    // frameCounts[kind] as the number of frames.
                    if (monsters[idx].kind <= 3) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                monsterFrames[monsters[idx].level][monsters[idx].kind][1],
                                monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                        break;
                    }
                    // kind 4 remaps frameIndex onto the sheet: 0–2 stay the same, 3 shows frame 1,
                    // 4–5 show frames 3–4 and 6 shows frame 0. For example, frameIndex 5 draws
                    // frame 4, and a frameIndex above 6 draws no body at all.
                    if (monsters[idx].kind == 4) {
                        if (monsters[idx].frameIndex <= 2) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                    monsterFrames[monsters[idx].level][monsters[idx].kind][1],
                                    monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                            break;
                        }
                        if (monsters[idx].frameIndex == 3) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                    monsterFrames[monsters[idx].level][monsters[idx].kind][1],
                                    1, 100, monsters[idx].facing, 8);
                            break;
                        }
                        if (4 <= monsters[idx].frameIndex && monsters[idx].frameIndex <= 5) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                    monsterFrames[monsters[idx].level][monsters[idx].kind][1],
                                    monsters[idx].frameIndex - 1, 100, monsters[idx].facing, 8);
                            break;
                        }
                        if (monsters[idx].frameIndex == 6) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                    monsterFrames[monsters[idx].level][monsters[idx].kind][1],
                                    0, 100, monsters[idx].facing, 8);
                        }
                        break;
                    }
                    // frameIndex selects a step: step 0 for frames 0–1, step 1 for frame 2 and
                    // step 2 for anything higher. For example, frameIndex 2 gives step 1, which
                    // places the two sprites at offsets (58, 16) and (54, 37).
                    if (monsters[idx].kind == 5) {
                        // x/y offsets of the two effect sprites, four values per step
                        int[] offsets = {36, 10, 32, 32, 58, 16, 54, 37, 69, 19, 65, 40};
                        int step;
                        if (monsters[idx].frameIndex <= 1) {
                            step = 0;
                        } else if (monsters[idx].frameIndex == 2) {
                            step = 1;
                        } else {
                            step = 2;
                        }
                        // The two copies of bulletFrames[0][0] appear only through frame 4. Each
                        // is shifted left by a tenth of the width of bulletFrames[0][1] and up by
                        // its full height.
                        if (monsters[idx].frameIndex <= 4) {
                            drawBitmapAnchored(offsets[step * 4] + scrollX + monsters[idx].posX - bulletFrames[0][1].getWidth() / 10,
                                    offsets[step * 4 + 1] + monsters[idx].posY + identity(4) - bulletFrames[0][1].getHeight(),
                                    bulletFrames[0][0], 100, monsters[idx].facing, 0);
                            drawBitmapAnchored(offsets[step * 4 + 2] + scrollX + monsters[idx].posX - bulletFrames[0][1].getWidth() / 10,
                                    offsets[step * 4 + 3] + monsters[idx].posY + identity(4) - bulletFrames[0][1].getHeight(),
                                    bulletFrames[0][0], 100, monsters[idx].facing, 0);
                        }
                        // Frames 0–2 pass through unchanged, 3 and 4 both show frame 3, and
                        // anything higher shows frame 4. For example, frameIndex 6 gives 4.
                        int animFrame = monsters[idx].frameIndex <= 2 ? monsters[idx].frameIndex
                                : monsters[idx].frameIndex != 3 && monsters[idx].frameIndex != 4 ? 4 : 3;
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                bulletFrames[monsters[idx].kind - 5][1],
                                animFrame, 100, monsters[idx].facing, 8);
                        break;
                    }
                    // Overlays for kinds 0 and 2 are drawn before the body, so they sit behind it.
                    // Overlays for kinds 1, 3 and 4 are drawn after it, in front. Each overlay x
                    // is posX minus half a frame width, plus the table offset and a quarter of the
                    // buff width. For example, a 600-pixel sheet with frameCounts 3 subtracts 100.
                    if (6 <= monsters[idx].kind && monsters[idx].kind <= 10) {
                        if (monsters[idx].level == 0) {
                            if ((monsters[idx].frameIndex == 0) || (monsters[idx].frameIndex == 1)) {
                                // Two (x, y) pairs read at frameIndex*2, so only frames 0 and 1
                                // have an entry.
                                int[] offsets = {-5, 85, 15, 91};
                                drawSpriteScaled(scrollX + monsters[idx].posX - bulletFrames[monsters[idx].kind - 5][0].getWidth() / (frameCounts[monsters[idx].kind] * 2)
                                                + identity(offsets[monsters[idx].frameIndex * 2]) + buffFrames[3].getWidth() / 4,
                                        buffFrames[3].getHeight() + identity(offsets[monsters[idx].frameIndex * 2 + 1])
                                                + monsters[idx].posY + identity(4) - bulletFrames[monsters[idx].kind - 5][0].getHeight(), 2,
                                        buffFrames[3], 0, 100, monsters[idx].facing, 8);
                            }
                        } else if (monsters[idx].level == 2 && ((monsters[idx].frameIndex == 0) || (monsters[idx].frameIndex == 1))) {
                            int[] offsets = {-7, 71, -3, 68};
                            drawSpriteScaled(scrollX + monsters[idx].posX - bulletFrames[monsters[idx].kind - 5][0].getWidth() / (frameCounts[monsters[idx].kind] * 2)
                                            + identity(offsets[monsters[idx].frameIndex * 2]) + buffFrames[5].getWidth() / 4,
                                    buffFrames[5].getHeight() + identity(offsets[monsters[idx].frameIndex * 2 + 1])
                                            + monsters[idx].posY + identity(4) - bulletFrames[monsters[idx].kind - 5][0].getHeight(), 2,
                                    buffFrames[5], 0, 100, monsters[idx].facing, 8);
                        }
                        // The body of kind 6–10 in action ATTACK passes 0 where the other branches
                        // pass the actor's facing.
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind],
                                bulletFrames[monsters[idx].kind - 5][0],
                                monsters[idx].frameIndex, 100, 0, 8);
                        // Kind 1 shows its overlay only on frames 0–1. Any other frame leaves the
                        // case early.
                        if (monsters[idx].level == 1) {
                            if (monsters[idx].frameIndex != 0 && monsters[idx].frameIndex != 1) {
                                break;
                            }
                            int[] offsets = {24, 105, 19, 98};
                            drawSpriteScaled(scrollX + monsters[idx].posX - bulletFrames[monsters[idx].kind - 5][0].getWidth() / (frameCounts[monsters[idx].kind] * 2)
                                            + identity(offsets[monsters[idx].frameIndex * 2]) + buffFrames[6].getWidth() / 4,
                                    buffFrames[6].getHeight() + identity(offsets[monsters[idx].frameIndex * 2 + 1])
                                            + monsters[idx].posY + identity(4) - bulletFrames[monsters[idx].kind - 5][0].getHeight(), 2,
                                    buffFrames[6], 0, 100, monsters[idx].facing, 8);
                            break;
                        }
                        // Kinds 3 and 4 show their overlay on frames 1–2. They subtract 1 from
                        // frameIndex so that those frames land on table pairs 0 and 1.
                        if (monsters[idx].level == 3) {
                            if (monsters[idx].frameIndex != 1 && monsters[idx].frameIndex != 2) {
                                break;
                            }
                            int[] offsets = {33, 81, 29, 118};
                            drawSpriteScaled(scrollX + monsters[idx].posX - bulletFrames[monsters[idx].kind - 5][0].getWidth() / (frameCounts[monsters[idx].kind] * 2)
                                            + identity(offsets[(monsters[idx].frameIndex - 1) * 2]) + buffFrames[1].getWidth() / 4,
                                    buffFrames[1].getHeight() + identity(offsets[(monsters[idx].frameIndex - 1) * 2 + 1])
                                            + monsters[idx].posY + identity(4) - bulletFrames[monsters[idx].kind - 5][0].getHeight(), 2,
                                    buffFrames[1], 0, 100, monsters[idx].facing, 8);
                            break;
                        }
                        if (monsters[idx].level == 4 && ((monsters[idx].frameIndex == 1) || (monsters[idx].frameIndex == 2))) {
                            int[] offsets = {9, 82, -18, 107};
                            drawSpriteScaled(scrollX + monsters[idx].posX - bulletFrames[monsters[idx].kind - 5][0].getWidth() / (frameCounts[monsters[idx].kind] * 2)
                                            + identity(offsets[(monsters[idx].frameIndex - 1) * 2]) + buffFrames[0].getWidth() / 4,
                                    buffFrames[0].getHeight() + identity(offsets[(monsters[idx].frameIndex - 1) * 2 + 1])
                                            + monsters[idx].posY + identity(4) - bulletFrames[monsters[idx].kind - 5][0].getHeight(), 2,
                                    buffFrames[0], 0, 100, monsters[idx].facing, 8);
                        }
                        break;
                    }
                    // The frame count is variant plus frameCounts[13], and the sheet is
                    // bossFrames[variant]. For example, variant 1 with frameCounts[13] equal to 4 plays
                    // 5 frames from bossFrames[1].
                    if (monsters[idx].kind == 13) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), monsters[idx].variant + frameCounts[monsters[idx].kind],
                                bossFrames[monsters[idx].variant],
                                monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                        break;
                    }
                    if (monsters[idx].kind == 14) {
                        // Maps frameIndex 0–6 onto a three-frame sheet. frameIndex must stay below
                        // 7, the length of this table, or the lookup throws
                        // ArrayIndexOutOfBoundsException.
                        int[] frames = {0, 1, 2, 1, 2, 2, 0};
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 3, bossFrames[0],
                                frames[monsters[idx].frameIndex], 100, monsters[idx].facing, 8);
                        break;
                    }
                    drawSpriteScaled(scrollX + monsters[idx].posX,
                            monsters[idx].posY + identity(4), frameCounts[monsters[idx].kind], bossFrames[0],
                            monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                    break;
                }
                // Action type DIE splits into two three-frame sheets. Frames 0–2 come from the first
                // sheet. Frames 3–5 come from the next sheet, drawn with identity(27) instead of
                // identity(4) in the y sum and with 3 taken off the frame. frameIndex 6 or higher
                // draws no body.
                case DIE: {
                    if (monsters[idx].kind <= 4) {
                        if (monsters[idx].frameIndex < 3) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), 3,
                                    monsterFrames[monsters[idx].level][monsters[idx].kind][2],
                                    monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                            break;
                        }
                        if (3 <= monsters[idx].frameIndex && monsters[idx].frameIndex < 6) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(27), 3,
                                    monsterFrames[monsters[idx].level][monsters[idx].kind][3],
                                    monsters[idx].frameIndex - 3, 100, monsters[idx].facing, 8);
                        }
                        break;
                    }
                    // kind 5 uses a single eight-frame sheet, and frameIndex is passed straight
                    // through.
                    if (monsters[idx].kind == 5) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 8,
                                bulletFrames[monsters[idx].kind - 5][2],
                                monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                        break;
                    }
                    if (6 <= monsters[idx].kind && monsters[idx].kind <= 10) {
                        if (monsters[idx].frameIndex < 3) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), 3,
                                    bulletFrames[monsters[idx].kind - 5][1],
                                    monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                            break;
                        }
                        if (3 <= monsters[idx].frameIndex && monsters[idx].frameIndex < 6) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(27), 3,
                                    bulletFrames[monsters[idx].kind - 5][2],
                                    monsters[idx].frameIndex - 3, 100, monsters[idx].facing, 8);
                        }
                        break;
                    }
                    // Sets the first of the two boss sheets: 4 for kind 13, 1 for kind 14 and 2
                    // otherwise. The second half uses the sheet after it. For example, kind 13 at
                    // frameIndex 3 draws bossFrames[5] frame 0.
                    int bossFrame;
                    if (monsters[idx].kind == 13) {
                        bossFrame = 4;
                    } else if (monsters[idx].kind == 14) {
                        bossFrame = 1;
                    } else {
                        bossFrame = 2;
                    }
                    if (monsters[idx].frameIndex < 3) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 3, bossFrames[bossFrame],
                                monsters[idx].frameIndex, 100, monsters[idx].facing, 8);
                        break;
                    }
                    if (3 <= monsters[idx].frameIndex && monsters[idx].frameIndex < 6) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(27), 3,
                                bossFrames[bossFrame + 1],
                                monsters[idx].frameIndex - 3, 100, monsters[idx].facing, 8);
                    }
                    break;
                }
                // Action type WAIT loops its animation by taking frameIndex modulo the frame count.
                // kind 5 is the exception: it always shows frame 0.
                case WAIT: {
                    if (monsters[idx].kind <= 4) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 3,
                                monsterFrames[monsters[idx].level][monsters[idx].kind][9],
                                monsters[idx].frameIndex % 3, 100, monsters[idx].facing, 8);
                        break;
                    }
                    if (monsters[idx].kind == 5) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4,
                                bulletFrames[monsters[idx].kind - 5][3],
                                0, 100, monsters[idx].facing, 8);
                        break;
                    }
                    // kind 8 is tested before the 6–10 range. It therefore cycles four frames of
                    // sheet 3 and never gets a buff overlay.
                    if (monsters[idx].kind == 8) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4,
                                bulletFrames[monsters[idx].kind - 5][3],
                                monsters[idx].frameIndex % 4, 100, monsters[idx].facing, 8);
                        break;
                    }
                    if (6 <= monsters[idx].kind && monsters[idx].kind <= 10) {
                        if (monsters[idx].level == 0) {
                            // The last term makes the overlay bob. frameIndex%3%2*8 gives 0, 8, 0
                            // across each three frames; for example, frameIndex 4 gives 4%3 = 1,
                            // then 1%2 = 1, so 8. The level 2 overlay has no such term and stays
                            // still.
                            drawSpriteScaled(buffFrames[3].getWidth() / 4 + scrollX + monsters[idx].posX - monsters[idx].width / 2 + identity(13),
                                    buffFrames[3].getHeight() + monsters[idx].posY + identity(4)
                                            - bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight() + identity(90)
                                            + identity(monsters[idx].frameIndex % 3 % 2 * 8), 2,
                                    buffFrames[3], 0, 100, monsters[idx].facing, 8);
                        } else if (monsters[idx].level == 1) {
                            drawSpriteScaled(buffFrames[6].getWidth() / 4 + scrollX + monsters[idx].posX - monsters[idx].width / 2 + identity(36),
                                    buffFrames[6].getHeight() + monsters[idx].posY + identity(4)
                                            - bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight() + identity(103)
                                            + identity(monsters[idx].frameIndex % 3 % 2 * 7), 2,
                                    buffFrames[6], 0, 100, monsters[idx].facing, 8);
                        } else if (monsters[idx].level == 2) {
                            drawSpriteScaled(buffFrames[5].getWidth() / 4 + scrollX + monsters[idx].posX - monsters[idx].width / 2 + identity(21),
                                    buffFrames[5].getHeight() + monsters[idx].posY + identity(4)
                                            - bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight() + identity(72), 2,
                                    buffFrames[5], 0, 100, monsters[idx].facing, 8);
                        }
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 3,
                                bulletFrames[monsters[idx].kind - 5][3],
                                monsters[idx].frameIndex % 3, 100, monsters[idx].facing, 8);
                        break;
                    }
                    // Actors above kind 10 in this action draw bossFrames[frame] as a four-frame
                    // loop.
                    drawSpriteScaled(scrollX + monsters[idx].posX,
                            monsters[idx].posY + identity(4), 4,
                            bossFrames[monsters[idx].frame],
                            monsters[idx].frameIndex % 4, 100, monsters[idx].facing, 8);
                    break;
                }
                // Action type WALK chooses a two-frame loop of sheet 10 for kind 0 and 4, and for
                // level 4 with kind 1 or 3. Other kind 1–3 get a seven-frame loop; for example, level
                // 2 with kind 2 at frameIndex 9 shows frame 2.
                case WALK:
                    if ((monsters[idx].kind == 0) || (monsters[idx].kind == 4)) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 2,
                                monsterFrames[monsters[idx].level][monsters[idx].kind][10],
                                monsters[idx].frameIndex % 2, 100, monsters[idx].facing, 8);
                    } else if ((monsters[idx].level == 4) && (monsters[idx].kind == 1)) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 2,
                                monsterFrames[monsters[idx].level][monsters[idx].kind][10],
                                monsters[idx].frameIndex % 2, 100, monsters[idx].facing, 8);
                    } else if ((monsters[idx].level == 4) && (monsters[idx].kind == 3)) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 2,
                                monsterFrames[monsters[idx].level][monsters[idx].kind][10],
                                monsters[idx].frameIndex % 2, 100, monsters[idx].facing, 8);
                    } else if ((monsters[idx].kind >= 1) && (monsters[idx].kind <= 3)) {
                        // Logs level, kind and frameIndex each time this branch draws, so it fires
                        // once per frame while such an actor is in action WALK.
                        Logger.logDebug(" kind = " + monsters[idx].level + " idx = " + monsters[idx].kind + "anim = " + monsters[idx].frameIndex);
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 7,
                                monsterFrames[monsters[idx].level][monsters[idx].kind][10],
                                monsters[idx].frameIndex % 7, 100, monsters[idx].facing, 8);
                    } else if (monsters[idx].kind == 5) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4,
                                bulletFrames[monsters[idx].kind - 5][3],
                                monsters[idx].frameIndex % 4, 100, monsters[idx].facing, 8);
                    } else if (monsters[idx].kind == 8) {
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4,
                                bulletFrames[monsters[idx].kind - 5][3],
                                monsters[idx].frameIndex % 4, 100, monsters[idx].facing, 8);
                    } else if ((monsters[idx].kind >= 6) && (monsters[idx].kind <= 10)) {
                        // This chain tests kind == 6 first, then level. So a kind 6 actor always
                        // gets the buffFrames[3] overlay whatever its level, while kind 7–10 actors
                        // get an overlay only for level 1 or 2.
                        if (monsters[idx].kind == 6) {
                            drawSpriteScaled(buffFrames[3].getWidth() / 4 + scrollX + monsters[idx].posX - monsters[idx].width / 2 + identity(13),
                                    buffFrames[3].getHeight() + monsters[idx].posY + identity(4)
                                            - bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight() + identity(90)
                                            + identity(monsters[idx].frameIndex % 3 % 2 * 8), 2,
                                    buffFrames[3], 0, 100, monsters[idx].facing, 8);
                        } else if (monsters[idx].level == 1) {
                            drawSpriteScaled(buffFrames[6].getWidth() / 4 + scrollX + monsters[idx].posX - monsters[idx].width / 2 + identity(36),
                                    buffFrames[6].getHeight() + monsters[idx].posY + identity(4)
                                            - bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight() + identity(103)
                                            + identity(monsters[idx].frameIndex % 3 % 2 * 7), 2,
                                    buffFrames[6], 0, 100, monsters[idx].facing, 8);
                        } else if (monsters[idx].level == 2) {
                            drawSpriteScaled(buffFrames[5].getWidth() / 4 + scrollX + monsters[idx].posX - monsters[idx].width / 2 + identity(21),
                                    buffFrames[5].getHeight() + monsters[idx].posY + identity(4)
                                            - bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight() + identity(72), 2,
                                    buffFrames[5], 0, 100, monsters[idx].facing, 8);
                        }
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 3,
                                bulletFrames[monsters[idx].kind - 5][3],
                                monsters[idx].frameIndex % 3, 100, monsters[idx].facing, 8);
                    } else {
                        // Sheet 7 (kind 13) is looped over two frames. Sheet 4 (kind 14) and sheet 5
                        // (every other kind) are looped over six.
                        int bossFrame;
                        if (monsters[idx].kind == 13) {
                            bossFrame = 7;
                        } else if (monsters[idx].kind == 14) {
                            bossFrame = 4;
                        } else {
                            bossFrame = 5;
                        }
                        Logger.logDebug("iBoss[ntem ] = " + bossFrame);
                        if (bossFrame == 7) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), 2,
                                    bossFrames[bossFrame],
                                    monsters[idx].frameIndex % 2, 100, monsters[idx].facing, 8);
                        } else {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY + identity(4), 6,
                                    bossFrames[bossFrame],
                                    monsters[idx].frameIndex % 6, 100, monsters[idx].facing, 8);
                        }
                    }
                    break;
                // Each kind in 11–15 has its own table that maps frameIndex onto sheet frames. The
                // kind 11 table has six entries, so frameIndex must stay in 0–5 there, and in 0–6
                // for the others. Any kind outside 11–15 draws no body.
                case SKILL:
                    if (monsters[idx].kind == 11) {
                        int[] frames = {0, 1, 2, 1, 2, 3};
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4, bossFrames[1],
                                frames[monsters[idx].frameIndex], 100, monsters[idx].facing, 8);
                        break;
                    } else if (monsters[idx].kind == 12) {
                        int[] frames = {0, 1, 2, 1, 2, 3, 0};
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4, bossFrames[1],
                                frames[monsters[idx].frameIndex], 100, monsters[idx].facing, 8);
                        break;
                    } else if (monsters[idx].kind == 13) {
                        // kind 13 uses the four-frame sheet bossFrames[3], ending on frame 1
                        // instead of 0.
                        int[] frames = {0, 1, 2, 3, 2, 3, 1};
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4, bossFrames[3],
                                frames[monsters[idx].frameIndex], 100, monsters[idx].facing, 8);
                        break;
                    } else if (monsters[idx].kind == 14) {
                        int[] frames = {0, 1, 2, 1, 2, 2, 0};
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 3, bossFrames[0],
                                frames[monsters[idx].frameIndex], 100, monsters[idx].facing, 8);
                        break;
                    } else if (monsters[idx].kind == 15) {
                        int[] frames = {0, 1, 2, 1, 2, 3, 0};
                        drawSpriteScaled(scrollX + monsters[idx].posX,
                                monsters[idx].posY + identity(4), 4, bossFrames[1],
                                frames[monsters[idx].frameIndex], 100, monsters[idx].facing, 8);
                    }
                    break;
                default:
                    break;
            }

            // Runs after the body switch, so the colour set before it applies to the body sprite
            // only.
            if ((monsters[idx].hitFlash || monsters[idx].flash) && (monsters[idx].hurtTimer == 0 || monsters[idx].hurtTimer == 2))
                clearColorFilter();

            // Weapon and skill overlays are keyed on kind alone and drawn after the colour is
            // cleared. So they are never coloured, and they always pass 0 instead of the actor's
            // facing.
            switch (monsters[idx].kind) {
                case 0:
                    // On attack frames 2 and 3, arrowFrames[0] shows frames 0 and 1. The overlay
                    // is shifted left by an eighth of the width of sheet 1 and raised by that
                    // sheet's height.
                    if (monsters[idx].animation == EnemyAnimation.ATTACK) {
                        if ((monsters[idx].frameIndex == 2) || (monsters[idx].frameIndex == 3)) {
                            drawSpriteScaled((scrollX + monsters[idx].posX - monsterFrames[monsters[idx].level][monsters[idx].kind][1].getWidth() / 8 + identity(3)),
                                    monsters[idx].posY + identity(4) - monsterFrames[monsters[idx].level][monsters[idx].kind][1].getHeight() + identity(33), 2,
                                    arrowFrames[0],
                                    monsters[idx].frameIndex - 2, 100, 0, 0);
                        }
                    }
                    break;
                case 4:
                    // On attack frames 2–6, arrowImages[1] shows frames 0–4, anchored at the
                    // actor's raw posY without the identity(4) offset.
                    if (monsters[idx].animation == EnemyAnimation.ATTACK) {
                        if ((2 <= monsters[idx].frameIndex) && (monsters[idx].frameIndex <= 6)) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY, 5,
                                    arrowImages[1]
                                    , monsters[idx].frameIndex - 2, 100, 0, 8);
                        }
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    // SKILL triggers the effect for any kind from 11 to 15, but ATTACK triggers it
                    // only for kind 14. Frames 1–5 map to effect frames 0–4.
                    if ((monsters[idx].kind == 14 && monsters[idx].animation == EnemyAnimation.ATTACK) || (monsters[idx].animation == EnemyAnimation.SKILL)) {
                        if (1 <= monsters[idx].frameIndex && monsters[idx].frameIndex <= 5) {
                            drawSpriteScaled(scrollX + monsters[idx].posX,
                                    monsters[idx].posY, 5, bossEffects[1],
                                    monsters[idx].frameIndex - 1, 100, 0, 8);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The hit effect cycles six frames on effectTimer. The argument that other calls set
            // to 100 drops to 50 on the tick where effectTimer is exactly 40. For example,
            // effectTimer 40 draws frame 4 with 50.
            if ((monsters[idx].effectTimer > 0)) {
                int textColor = (monsters[idx].effectTimer == 40) ? 50 : 100;
                drawSpriteScaled(scrollX + monsters[idx].posX, monsters[idx].posY + 20, 6,
                        bombEffects[5],
                        monsters[idx].effectTimer % 6, textColor, 0, 8);
            }
            // Drawn only while hitFlash is set and stunTimer is 0. The marker is drawn from a three-frame
            // sheet, with the hurtTimer as the frame. Its x is moved left by half the actor's width
            // plus attackOffsets[hurtTimer], and its y is moved by defenseOffsets[hurtTimer].
            if (monsters[idx].hitFlash && (monsters[idx].stunTimer == 0)) {
                int deployType = 3;
                drawSpriteScaled(scrollX + monsters[idx].posX - monsters[idx].width / 2 - attackOffsets[monsters[idx].hurtTimer],
                        monsters[idx].posY + defenseOffsets[monsters[idx].hurtTimer], deployType,
                        effectImages2[4], monsters[idx].hurtTimer, 100, 0, 3);
            }
            // The banner follows the stunTimer countdown. Timer 59–51 plays frames 0–8 as 59 minus timer, 50–3
            // holds frame 9, and 2–1 plays frames 10–11 as 12 minus timer. For example, timer 55
            // shows frame 4, and timer 1 shows frame 11. A timer above 59 draws nothing.
            if (monsters[idx].stunTimer > 0) {
                if (51 <= monsters[idx].stunTimer && monsters[idx].stunTimer <= 59) {
                    drawSpriteScaled(scrollX + monsters[idx].posX,
                            monsters[idx].posY + identity(4) + identity(30), 12, bannerBitmaps[1],
                            59 - monsters[idx].stunTimer, 100, 0, 8);
                } else if (3 <= monsters[idx].stunTimer && monsters[idx].stunTimer <= 50) {
                    drawSpriteScaled(scrollX + monsters[idx].posX,
                            monsters[idx].posY + identity(4) + identity(30), 12, bannerBitmaps[1], 9,
                            100, 0, 8);
                } else if (1 <= monsters[idx].stunTimer && monsters[idx].stunTimer <= 2) {
                    drawSpriteScaled(scrollX + monsters[idx].posX,
                            monsters[idx].posY + identity(4) + identity(30), 12, bannerBitmaps[1],
                            12 - monsters[idx].stunTimer, 100, 0, 8);
                }
            }

            // The height of sheet frame in the actor's own sheet family sets how far above posY
            // the health bar and the floating numbers are placed.
            int nHeight;
            if (monsters[idx].kind <= 4) {
                nHeight = monsterFrames[monsters[idx].level][monsters[idx].kind][monsters[idx].frame].getHeight();
            } else if (5 <= monsters[idx].kind && monsters[idx].kind <= 10) {
                nHeight = bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight();
            } else {
                nHeight = bossFrames[monsters[idx].frame].getHeight();
            }
            // health bar frame and fill
            drawBitmapAnchored(scrollX + monsters[idx].posX - effectBitmaps[11].getWidth() / 2,
                    monsters[idx].posY - nHeight - identity(25),
                    effectBitmaps[11],
                    100, 0, 0);
            // The fill width is hp*88/maxHp in integer maths, so full hp gives 88 and
            // half of 60 (30) gives 44. A maxHp of 0 throws ArithmeticException, and hp
            // above maxHp makes the fill wider than 88. The fill is inset by identity(4) on
            // both axes inside the frame.
            drawSprite(scrollX + monsters[idx].posX - effectBitmaps[11].getWidth() / 2 + identity(4),
                    monsters[idx].posY - nHeight - identity(25) + identity(4),
                    identity(monsters[idx].hp * 88 / monsters[idx].maxHp),
                    effectBitmaps[12].getHeight(),
                    effectBitmaps[12],
                    0.0F, 0, 100, 0, 0);

            // Offsets indexed by an effectFrames value from 0 to 4: offA is added to x and offB to y. For
            // example, value 2 places the number 20 to the right and 15 up from the top of the
            // sprite.
            int[] offA = {0, 10, 20, 30, 40};
            int[] offB = {-20, -25, -15, 0, 20};
            // effectFrames and hpArr are walked in parallel over five entries. A negative effectFrames entry
            // means no number, and any other value must be 0–4 to index offA and offB.
            for (int i = 0; i < 5; i++) {
                if (monsters[idx].effectFrames[i] >= 0) {

                    if (monsters[idx].kind <= 4) {
                        nHeight = monsterFrames[monsters[idx].level][monsters[idx].kind][monsters[idx].frame].getHeight();
                    } else if (5 <= monsters[idx].kind && monsters[idx].kind <= 10) {
                        nHeight = bulletFrames[monsters[idx].kind - 5][monsters[idx].frame].getHeight();
                    } else {
                        nHeight = bossFrames[monsters[idx].frame].getHeight();
                    }
                    // An effectFrames value of 0 passes 150 and 100 as the last two arguments, values 1–3
                    // pass 0 and 100, and 4 passes 0 and 50.
                    if (monsters[idx].effectFrames[i] == 0) {
                        drawNumber(scrollX + monsters[idx].posX + offA[monsters[idx].effectFrames[i]],
                                monsters[idx].posY - nHeight + offB[monsters[idx].effectFrames[i]],
                                10,
                                effectBitmaps[22],
                                monsters[idx].hpArr[i], 0, 0, false, 150, 100);
                    } else if (1 <= monsters[idx].effectFrames[i] && monsters[idx].effectFrames[i] <= 3) {
                        drawNumber(scrollX + monsters[idx].posX + offA[monsters[idx].effectFrames[i]],
                                monsters[idx].posY - nHeight + offB[monsters[idx].effectFrames[i]],
                                10,
                                effectBitmaps[22],
                                monsters[idx].hpArr[i], 0, 0, false, 0, 100);
                    } else {
                        drawNumber(scrollX + monsters[idx].posX + offA[monsters[idx].effectFrames[i]],
                                monsters[idx].posY - nHeight + offB[monsters[idx].effectFrames[i]],
                                10,
                                effectBitmaps[22],
                                monsters[idx].hpArr[i], 0, 0, false, 0, 50);
                    }
                }
            }

        }
    }

    /*
     * Runs the game's screen and its saved state from one SurfaceView. init sizes a fixed logical
     * canvas against the device display, creates an offscreen bitmap at that logical size, allocates
     * the pools of units, projectiles, map objects and per-type stats, loads saved data and settings, and
     * opens the logo scene. The surface callbacks own a RenderThread: surfaceCreated makes and starts
     * one, surfaceDestroyed stops it and joins it before dropping the reference, and window focus
     * turns it on or off. Each scene has its own group of methods with its own timer fields
     * (initLogo/updateLogo/drawLogo, initOpening/updateOpening/onOpeningTouch), and initBattle and
     * resetGameData reset battle and progress state wholesale. Many fields are static, so every
     * instance shares them.
     */

    /**
     * Static, so it outlives any one view; resetGameData sets it back to 0.
     */
    static int stageProgress;
    static String textValue;
    static String extraText;
    static boolean vibrationEnabled;
    static int settingValue = 1;
    static boolean settingFlag = false;
    /**
     * Game pixels per screen pixel, the reverse of scale; it stays 1.0 when the screen width
     * already equals screenWidth.
     */
    float inverseScaleX;
    float inverseScaleY;
    Bitmap cursorImage;
    Bitmap resultBackImage;
    int logoTimer;
    Bitmap titleLogoImage;
    Bitmap pauseImage;
    int maxCombo;
    int damageDealt;
    int damageTaken;
    int selectedUnit;
    boolean victory;
    boolean defeat;
    int cooldownBase;
    int spawnedAllies;
    int spawnedEnemies;
    int deadAllies;
    int deadEnemies;
    int allyScore;
    int enemyScore;
    /**
     * Stays 0 until resetGameData first runs; while it is 0, the next reset grants the starting
     * diamonds and then sets it to 1.
     */
    int initialized2;
    int cameraY;
    boolean battlePaused;
    int battleFrame;
    boolean bossAppeared;
    int bossTimer;
    int rewardMoney;
    int rewardExp2;
    boolean rewardGiven;
    boolean resultShown;
    int resultTimer;
    int skillTimer;
    int skillCooldown2;
    int effectTimer;
    int shakeTimer;
    int flashTimer;
    int messageTimer;
    int messageIndex;
    int spawnCount;
    int elapsedSeconds;
    boolean levelUpFlag;
    int fadeFrame;
    int coinChangeType;
    int deviceWidth;
    int deviceHeight;
    /**
     * Screen pixels per game pixel. With screenWidth 1066 on a 2132-pixel-wide screen, scale is 2.0
     * and inverseScaleX is 0.5.
     */
    float scale;
    float scale2;
    Bitmap[] iconImages = new Bitmap[7];
    Bitmap[] numberImages = new Bitmap[11];
    Bitmap[] smallNumberImages = new Bitmap[11];
    Bitmap[][] unitImages;
    Bitmap[][][] unitAnimImages;
    Bitmap[] mapImages;
    Bitmap[] hpBarImages;
    Bitmap[] logoImages;
    Bitmap[] openingImages;
    Bitmap[] shopImages;
    Bitmap[] stageImages;
    Bitmap[] stageIconImages;
    Bitmap[] worldImages;
    Bitmap[] resultImages;
    Bitmap[] itemImages;
    Bitmap[] skillImages;
    Bitmap[] enemyImages2;
    Bitmap[] bulletImages;
    Bitmap[] helpImages;
    Bitmap[] optionImages;
    Bitmap[] dialogImages;
    Bitmap[] rankImages;
    Bitmap[] medalImages;
    Bitmap[] tutorialImages;
    Bitmap[] upgradeImages;
    Bitmap[] statusImages;
    Bitmap[] fontImages;
    Bitmap[] windowImages;
    Bitmap[] miscImages;
    Bitmap[] battleUiImages;
    int[] unitLevels;
    int[] questProgress;
    int[] questTargets;
    int[] questRewards;
    boolean[] slotUnlocked;
    int[] energyTable;
    int[] mapEnergyTable;
    int[] battleParams;
    int[][] teamCounts;
    int[][] teamSlots;
    boolean[] achievements;
    int[] shopLevels;
    long[] timestamps;
    /**
     * A slot is free when its timer is 0; addPopup claims the first free slot among the first 100.
     */
    int[] popupTimers;
    int[] popupValues;

    /**
     * The layout inflater calls this. It keeps the context for the loaders and saves, takes the
     * system vibrator that vibrate and stopVibration use, registers for the surface callbacks and
     * then runs init.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        getHolder().addCallback(this);
        init();
    }

    /**
     * The order matters: display size comes before the scale factors, createImageArrays must come
     * before clearBitmaps because clearBitmaps walks arrays such as unitImages that have no
     * initializer, and allocateArrays must come before the pool loops below, which fill
     * projectiles and effects up to index 99 and actorStats up to index 17.
     */
    public void init() {
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
        Display defaultDisplay = ((WindowManager) appContext.getSystemService("window")).getDefaultDisplay();
        deviceWidth = defaultDisplay.getWidth();
        deviceHeight = defaultDisplay.getHeight();
        screenWidth = identity(1066);
        screenHeight = identity(640);
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        originX = centerX - identity(screenWidth / 2);
        originY = centerY - identity(screenHeight / 2);
        scale = 1.0F;
        scale2 = 1.0F;
        inverseScaleX = 1.0F;
        inverseScaleY = 1.0F;
        // The ratios are computed only when the sizes differ; otherwise both stay at exactly 1.0.
        if (deviceWidth != screenWidth) {
            scale = (float) deviceWidth / screenWidth;
            inverseScaleX = (float) screenWidth / deviceWidth;
        }
        if (deviceHeight != screenHeight) {
            scale2 = (float) deviceHeight / screenHeight;
            inverseScaleY = (float) screenHeight / deviceHeight;
        }
        backgroundBitmap2 = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(backgroundBitmap2);
        vibrationEnabled = true;
        volume = 3;
        language = 1;
        createImageArrays();
        clearBitmaps();
        for (int i = 0; i < 6; i++) {
            xy[i] = -1;
        }
        touchStartX = 0;
        touchStartY = 0;
        touchEndX = 0;
        touchEndY = 0;
        scrollX = 0;
        cameraY = 0;
        allocateArrays();
        loadConfig();
        loadGame();
        // Both arrays have to hold at least 100 entries, because initBattle later clears all 100
        // of them.
        for (int i = 0; i < 100; i++) {
            projectiles[i] = new Projectile(this);
            effects[i] = new Effect2(this);
        }
        for (int i = 0; i < 18; i++) {
            actorStats[i] = new Particle(this);
        }
        fadeMode = 0;
        fadeFrame = 0;
        currentBgm = -1;
        // The language set above is only a default, because the locale check that follows
        // overrides it.
        loadSounds(appContext);
        // Chinese locales use language 3, all others language 1
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            language = 3;
        } else {
            language = 1;
        }
        setScene(Scene.LOGO);
        loadCash();
        loadCash2();
        initSoundPool();
        initMusic();
        pauseScene();
    }

    /**
     * Clamps the result to the range 0 to 99999999; for example, gold 50 with amount -80 gives
     * -30, which becomes 0.
     */
    public void addMoney(int amount) {
        gold += amount;
        if (gold < 0) {
            gold = 0;
        } else if (gold > 99999999) {
            gold = 99999999;
        }
    }

    /**
     * Wipes all progress, unit levels, items, achievements, shop levels and quests back to their
     * starting values. It grants 1000 diamonds and saves them only the first time, while initialized2
     * is still 0. In debug mode it then writes large values over the reset state.
     */
    public void resetGameData() {
        int index = 0;
        for (int i = 0; i < unitLevels.length; i++) {
            unitLevels[i] = 0;
        }
        stageProgress = 0;
        for (int i = 0; i < enemyPosTable.length; i++) {
            for (int j = 0; j < enemyPosTable[i].length; j++) {
                enemyPosTable[i][j] = 0;
                levelFlags[i][j] = false;
                gridMarks[i][j] = 0;
            }
        }
        gold = 0;
        for (int i = 0; i < itemLevels.length; i++) {
            itemLevels[i] = 0;
            itemState[i] = 0;
        }
        initUnits();
        // Unlike the other two entries, the third upgrade level starts at 1 rather than 0.
        itemCounts[0] = 0;
        itemCounts[1] = 0;
        itemCounts[2] = 1;
        player.heroId = -1;
        player.level = 1;
        player.exp = 0;
        // Runs after level and exp are set, so the derived stats are computed from level 1.
        loadPlayerStats();
        // Only the first eight item slots are reset here; all of them start closed and empty (-1).
        for (int i = 0; i < 8; i++) {
            unlockedFlags[i] = false;
            activeSkills[i] = -1;
        }
        resetItems();
        for (int i = 0; i < achievements.length; i++) {
            achievements[i] = false;
        }
        for (int i = 0; i < shopLevels.length; i++) {
            shopLevels[i] = 0;
        }
        for (int i = 0; i < tutorialFlags.length; i++) {
            tutorialFlags[i] = 0;
        }
        for (int i = 0; i < cartoonUnlocks.length; i++) {
            cartoonUnlocks[i] = 0;
        }
        tutorialStep = 0;
        resetQuests();
        if (initialized2 == 0) {
            initialized2 = 1;
            coinMoney = 1000;
            saveCashAndItems();
        }
        if (MainActivity.debugMode) {
            gold = 10000000;
            for (int i = 0; i < unitLevels.length; i++) {
                unitLevels[i] = 2;
            }
            for (int i = 0; i < enemyPosTable.length; i++) {
                for (int j = 0; j < enemyPosTable[i].length; j++) {
                    enemyPosTable[i][j] = 3;
                    levelFlags[i][j] = true;
                }
            }
            // This needs enemyPosTable to be at least 10 by 10; it leaves that single stage at rank 0
            // after every other stage was set to 3.
            enemyPosTable[9][9] = 0;
            for (; index < itemLevels.length; index++) {
                itemLevels[index] = 2;
            }
            coinMoney = 999999;
            return;
        }
    }

    /**
     * Returns false without changing anything if itemId is already in any of the eight slots, so
     * an item is never equipped twice. It also returns false when no open slot is empty.
     */
    public boolean equipItem(int itemId) {
        boolean result = false;
        for (int i = 0; i < 8; i++) {
            if (activeSkills[i] == itemId) {
                return result;
            }
        }
        // Put the item into the first open, empty slot
        for (int i = 0; i < 8; i++) {
            if (unlockedFlags[i] && activeSkills[i] == -1) {
                activeSkills[i] = itemId;
                setSoundPlaying(8, false);
                // Equipping item 0 while tutorial flag 2 is at step 1 moves that flag on to step
                // 2.
                if (itemId == 0 && tutorialFlags[2] == 1) {
                    tutorialFlags[2] = 2;
                }
                return true;
            }
        }
        return result;
    }

    /**
     * Resets every per-battle counter and timer, clears the four 100-entry pools, unlocks item
     * slots from the upgrade levels, derives the energy parameters, and places the fixed objects
     * for the current difficulty.
     */
    public void initBattle() {
        scrollX = 0;
        cameraY = 0;
        battlePaused = false;
        battleFrame = 0;
        spawnTimer = -100;
        killCount = 0;
        waveCount = 0;
        bossAppeared = false;
        bossTimer = 0;
        comboCount = 0;
        maxCombo = 0;
        damageDealt = 0;
        damageTaken = 0;
        for (int i = 0; i < 3; i++) {
            slotUnlocked[i] = false;
            itemCooldowns[i] = -1;
        }
        // Slot 0 is always open. Slot 1 opens when itemCounts[0] is 15 or more, so that
        // itemCounts[0]/5 is at least 3, and slot 2 opens at 40 or more.
        slotUnlocked[0] = true;
        if (itemCounts[0] / 5 >= 3) {
            slotUnlocked[1] = true;
        }
        if (itemCounts[0] / 5 >= 8) {
            slotUnlocked[2] = true;
        }
        selectedSlot = 0;
        selectedUnit = 0;
        resetSlots();
        victory = false;
        defeat = false;
        cooldownBase = 55;
        // Subtracts 1 + 2 + ... + n, where n is itemCounts[1]/5. For example, itemCounts[1]
        // = 12 gives n = 2 and cooldownBase = 55 - 1 - 2 = 52.
        for (int i = 0; i < itemCounts[1] / 5; i++) {
            cooldownBase -= i + 1;
        }
        // Uses the same n as the cooldown loop, so energyTable needs an entry for every n that
        // itemCounts[1] can reach.
        battleParams[0] = energyTable[itemCounts[1] / 5];
        battleParams[1] = mapEnergyTable[difficulty];
        for (int i = 0; i < 5; i++) {
            teamCounts[0][i] = 0;
            teamCounts[1][i] = 0;
            teamSlots[0][i] = -1;
            teamSlots[1][i] = -1;
        }
        spawnedAllies = 0;
        spawnedEnemies = 0;
        deadAllies = 0;
        deadEnemies = 0;
        allyScore = 0;
        enemyScore = 0;
        skillTimer = 0;
        skillCooldown2 = 0;
        effectTimer = 0;
        shakeTimer = 0;
        flashTimer = 0;
        messageTimer = 0;
        messageIndex = 0;
        for (int i = 0; i < 8; i++) {
            slotCooldowns[i] = 0;
        }
        resetBattleUnits();
        // This assumes enemies, monsters, projectiles and effects each hold at least 100 entries.
        for (int i = 0; i < 100; i++) {
            enemies[i].active = false;
            enemies[i].marked = false;
            monsters[i].alive = false;
            projectiles[i].active = false;
            effects[i].active = false;
        }
        spawnCount = 0;
        rewardMoney = 0;
        rewardExp2 = 0;
        rewardGiven = false;
        resultShown = false;
        resultTimer = 0;
        // The battle's start time in milliseconds, recorded together with elapsedSeconds being
        // reset to 0.
        timestamps[0] = System.currentTimeMillis();
        elapsedSeconds = 0;
        initMapObjects();
        // Place the fixed objects of each map
        switch (difficulty) {
            case 0:
                spawnEffect(100, 463, 253);
                spawnEffect(100, 982, 253);
                break;
            case 1:
                // Map 1 places its objects a fixed distance above the bottom of the game area,
                // while the other maps use absolute y values; map 2 and any other index get no
                // fixed objects.
                spawnEffect(101, 500, screenHeight - 73);
                spawnEffect(101, 1086, screenHeight - 73);
                break;
            case 3:
                spawnEffect(102, 694, 232);
                spawnEffect(102, 1156, 232);
                break;
            case 4:
                spawnEffect(103, 755, 337);
                spawnEffect(103, 1354, 337);
                spawnEffect(104, 1847, 254);
                break;
            default:
                break;
        }
        // Any level bought in shop entry 4 adds effect 200 near the top-left, at positions passed
        // through scale.
        if (shopLevels[4] > 0) {
            spawnEffect(200, identity(55), identity(100), 0, 0, 0);
        }
        // This must stay after the mapEnergyTable lookup, because it overwrites that value.
        if (MainActivity.debugMode) {
            battleParams[1] = 1;
        }
    }

    /**
     * Grants at most one level per call and carries the surplus over. For example, level 49 with
     * exp 90 plus 20 gives 110, which becomes level 50 with exp 10; exp is then set to 0, and once
     * the level reaches 50 no further exp is added.
     */
    public void addExp(int amount) {
        if (player.level < 50) {
            player.exp += amount;
            if (player.exp >= 100) {
                player.level++;
                player.exp -= 100;
                if (player.level >= 50) {
                    player.exp = 0;
                }
                loadPlayerStats();
                levelUpFlag = true;
                setSoundPlaying(66, false);
            }
        }
    }

    /**
     * Only drops the references and does not recycle anything, unlike the release methods, which
     * call recycleBitmap. Every array it walks must already exist.
     */
    public void clearBitmaps() {
        int index = 0;
        for (int i = 0; i < backgroundImages.length; i++) {
            backgroundImages[i] = null;
        }
        for (int i = 0; i < numberImages.length; i++) {
            numberImages[i] = null;
        }
        for (int i = 0; i < smallNumberImages.length; i++) {
            smallNumberImages[i] = null;
        }
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = null;
        }
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
        }
        for (int i = 0; i < arrowImages.length; i++) {
            arrowImages[i] = null;
        }
        for (int i = 0; i < unitImages.length; i++) {
            for (int j = 0; j < unitImages[i].length; j++) {
                unitImages[i][j] = null;
            }
        }
        for (int i = 0; i < frameImages.length; i++) {
            frameImages[i] = null;
        }
        for (int i = 0; i < unitAnimImages.length; i++) {
            for (int j = 0; j < unitAnimImages[i].length; j++) {
                for (int k = 0; k < unitAnimImages[i][j].length; k++) {
                    unitAnimImages[i][j][k] = null;
                }
            }
        }
        for (int i = 0; i < skillImages.length; i++) {
            skillImages[i] = null;
        }
        for (int i = 0; i < mapImages.length; i++) {
            mapImages[i] = null;
        }
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = null;
        }
        for (int i = 0; i < hpBarImages.length; i++) {
            hpBarImages[i] = null;
        }
        for (int i = 0; i < worldImages.length; i++) {
            worldImages[i] = null;
        }
        for (int i = 0; i < stageImages.length; i++) {
            stageImages[i] = null;
        }
        for (int i = 0; i < stageIconImages.length; i++) {
            stageIconImages[i] = null;
        }
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i] = null;
        }
        for (int i = 0; i < enemyImages2.length; i++) {
            enemyImages2[i] = null;
        }
        for (int i = 0; i < bossImages.length; i++) {
            bossImages[i] = null;
        }
        for (int i = 0; i < bulletImages.length; i++) {
            bulletImages[i] = null;
        }
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = null;
        }
        for (int i = 0; i < titleImages.length; i++) {
            titleImages[i] = null;
        }
        for (int i = 0; i < openingImages.length; i++) {
            openingImages[i] = null;
        }
        for (int i = 0; i < helpImages.length; i++) {
            helpImages[i] = null;
        }
        for (int i = 0; i < shopImages.length; i++) {
            shopImages[i] = null;
        }
        for (int i = 0; i < optionImages.length; i++) {
            optionImages[i] = null;
        }
        for (int i = 0; i < dialogImages.length; i++) {
            dialogImages[i] = null;
        }
        titleLogoImage = null;
        for (int i = 0; i < rankImages.length; i++) {
            rankImages[i] = null;
        }
        for (int i = 0; i < medalImages.length; i++) {
            medalImages[i] = null;
        }
        for (int i = 0; i < effectImages.length; i++) {
            effectImages[i] = null;
        }
        for (int i = 0; i < tutorialImages.length; i++) {
            tutorialImages[i] = null;
        }
        for (int i = 0; i < upgradeImages.length; i++) {
            upgradeImages[i] = null;
        }
        for (int i = 0; i < resultImages.length; i++) {
            resultImages[i] = null;
        }
        cursorImage = null;
        for (int i = 0; i < statusImages.length; i++) {
            statusImages[i] = null;
        }
        pauseImage = null;
        resultBackImage = null;
        for (int i = 0; i < fontImages.length; i++) {
            fontImages[i] = null;
        }
        for (int i = 0; i < windowImages.length; i++) {
            windowImages[i] = null;
        }
        for (; index < miscImages.length; index++) {
            miscImages[index] = null;
        }
    }

    /**
     * Adds to coinMoney without any clamp, marks the change type as 2, and writes both the coin
     * count and the game data right away.
     */
    public void addCoins(int amount) {
        coinChangeType = 2;
        coinMoney += amount;
        saveCashAndItems();
        saveGame();
    }

    /**
     * Always returns true, so the view consumes every touch event after handing it to handleTouch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    /**
     * Pauses the game thread while the window is out of focus and resumes it when focus returns;
     * it does nothing before a thread exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (gameThread != null) {
            if (!hasWindowFocus) {
                gameThread.setRedraw(false);
            } else {
                gameThread.setRedraw(true);
            }
        }
    }

    /**
     * There is one resource name for each logoImages entry, so logoImages must not hold more than
     * two elements.
     */
    public void loadLogoImages() {
        String[] names = {"logo_ds1", "logo_ds1"};
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = loadBitmap(names[i]);
        }
    }

    /**
     * Returns true while a fade is running. With duration 10, fadeFrame 1 to 10 return true; at 11
     * fadeMode drops to 0 and the call returns false. fadeFrame is left at duration + 1, so
     * whoever starts the next fade has to reset it.
     */
    public boolean updateFade(int duration) {
        boolean fading = false;
        if (fadeMode > 0) {
            fadeFrame++;
            if (fadeFrame > duration) {
                fadeMode = 0;
            } else {
                fading = true;
            }
        }
        return fading;
    }

    public void releaseLogoImages() {
        for (int i = 0; i < logoImages.length; i++) {
            recycleBitmap(logoImages[i]);
        }
    }

    /**
     * step uses integer division, so duration must be positive, and values that do not divide 100
     * never reach a full fade. Duration 10 steps by 10 up to 100, while duration 30 steps by 3 and
     * stops at 90. The fifth drawFilledRect argument is the amount that drawLogo passes as 100 for its
     * full white fill.
     */
    public void drawFade(int duration) {
        int step = 100 / duration;
        // Mode 1 fades to black, any other mode fades back in
        if (fadeMode == 1) {
            drawFilledRect(0, 0, screenWidth, screenHeight, step * fadeFrame, 0, 0, 0, true);
        } else {
            drawFilledRect(0, 0, screenWidth, screenHeight, 100 - step * fadeFrame, 0, 0, 0, true);
        }
    }

    public void initLogo() {
        logoTimer = 0;
    }

    /**
     * A duration of 0 repeats the pattern from index 0 without end: wait 1000 ms, then vibrate
     * 1000 ms, until it is cancelled. Any other value vibrates once for that many milliseconds.
     * Nothing happens when vibration is disabled.
     */
    void vibrate(int duration) {
        if (vibrationEnabled) {
            if (duration == 0) {
                long[] pattern = {1000L, 1000L};
                vibrator.vibrate(pattern, 0);
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    /**
     * Moves to the opening story on the 41st update; drawLogo switches from the first logo image
     * to the second at tick 30.
     */
    public void updateLogo() {
        logoTimer++;
        if (logoTimer > 40) {
            setScene(Scene.OPENING);
        }
    }

    /**
     * A unit counts as in a zone when floatingX[z] <= x < floatingX[z] + 64, and only the first
     * matching zone counts. Its value is added to score, recorded for the unit, and shown for 5
     * ticks.
     * The bonus goes up a tier when a threshold is crossed; for example, a total of 7600 gives
     * 3000. It is never lowered here.
     */
    void checkZone(int unitIndex) {
        int index = 0;
        int zone = 0;
        while (zone < floatingX.length) {
            if (floatingX[zone] > enemies[unitIndex].posX || enemies[unitIndex].posX >= floatingX[zone] + 64) {
                zone++;
                continue;
            }
            score += floatingY[zone];
            fireTimers[unitIndex] = floatingY[zone];
            hitTimers[unitIndex] = 5;
            if (score >= 9000) {
                bonusLimit = 10000;
            } else if (score >= 7500) {
                bonusLimit = 3000;
            } else if (score >= 6000) {
                bonusLimit = 1000;
            }
            return;
        }
        // Outside every zone: a trap object (type 201) under the unit kills it
        for (; index < effects.length; index++) {
            if (effects[index].active && effects[index].type == 201 && effects[index].x - 25 <= enemies[unitIndex].posX && enemies[unitIndex].posX < effects[index].x + 25) {
                enemies[unitIndex].state = ActorState.DIE;
                effects[index].state = 1;
                return;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * A fresh RenderThread is created whenever surfaceDestroyed has cleared the old one, since a
     * Java thread can be started only once. A scene still at START is sent on to the title before
     * the thread runs.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (gameThread == null) {
            gameThread = new RenderThread(this, holder);
        }
        if (gameMode == Scene.START) {
            setScene(Scene.TITLE);
        }
        pauseScene();
        gameThread.setRedraw(true);
        gameThread.setRunning(true);
        gameThread.start();
    }

    /**
     * Sound stops first, then the thread is told to stop. join is retried after every interruption
     * until it succeeds, so the method only returns once the thread has ended. After that the
     * reference is cleared for the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        int retry = 1;
        stopAllSounds();
        resumeScene();
        gameThread.setRedraw(false);
        gameThread.setRunning(false);
        while (retry != 0) {
            try {
                gameThread.join();
                retry = 0;
            } catch (InterruptedException e) {
                Logger.logDebug("thread err = " + gameThread.isAlive());
            }
        }
        gameThread = null;
    }

    /**
     * Paints the whole game area white first, so the logo image is drawn over a clean background
     * each frame.
     */
    public void drawLogo() {
        drawFilledRect(0, 0, screenWidth, screenHeight, 100, 255, 255, 255, true);
        if (logoTimer < 30) {
            drawBitmapAnchored(0, 0, logoImages[0], 100, 0, 0);
        } else {
            drawBitmapAnchored(0, 0, logoImages[1], 100, 0, 0);
        }
    }

    /**
     * Sets state 1 on only the first active type-201 object whose x + 25 falls inside [projectile
     * x - 64, projectile x + 64). checkZone instead centres its ±25 window on the object's x.
     */
    void checkProjectileHit(int projectileIndex) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].active && effects[i].type == 201 && projectiles[projectileIndex].x - 64 <= effects[i].x + 25 && effects[i].x + 25 < projectiles[projectileIndex].x + 64) {
                effects[i].state = 1;
                break;
            }
        }
    }

    public void initOpening() {
        animStep = 0;
        animFrame = 0;
    }

    /**
     * Gives a popup 25 ticks in the first free slot; when all 100 slots are busy the value is
     * dropped silently.
     */
    void addPopup(int value) {
        for (int i = 0; i < 100; i++) {
            if (popupTimers[i] == 0) {
                popupTimers[i] = 25;
                popupValues[i] = value;
                break;
            }
        }
    }

    /**
     * There are 19 names, one for each index, so openingImages must not hold more than 19
     * elements.
     */
    public void loadOpeningImages() {
        String[] names = {"op1_back", "op1_blood", "op1_man", "op1_mark", "op1_shark", "op1_ship", "op2_back", "op2_fire",
                "op2_rain", "op2_ship", "op2_spark", "op2_waves", "op3_back", "op3_mon", "op3_shark", "op3_ship",
                "op_black", "op_waves", "op_wildgoose"};
        for (int i = 0; i < openingImages.length; i++) {
            openingImages[i] = loadBitmap(names[i]);
        }
    }

    public void releaseOpeningImages() {
        for (int i = 0; i < openingImages.length; i++) {
            recycleBitmap(openingImages[i]);
        }
    }

    /**
     * Reacts only when key slot 4 or 5 is pressed. Pages 0 and 1 move on to the next page, and
     * page 2 stops the music and goes to the title. resetSlots then clears the presses, so one tap
     * moves forward by only one page.
     */
    public void onOpeningTouch() {
        if (xy[4] != -1 || xy[5] != -1) {
            switch (animStep) {
                case 0:
                case 1:
                    animFrame = 0;
                    animStep++;
                    break;
                case 2:
                    animFrame = 0;
                    animStep = 0;
                    resumeScene();
                    setScene(Scene.TITLE);
                    break;
                default:
                    break;
            }
            resetSlots();
        }
    }

    /**
     * Loops the frame counter for the current page: pages 0 and 1 run frames 0 to 19, and page 2
     * runs frames 0 to 13. For example, on page 2 frame 13 goes to 14, which wraps to 0.
     */
    public void updateOpening() {
        animFrame++;
        switch (animStep) {
            case 0:
            case 1:
                if (animFrame > 19) {
                    animFrame = 0;
                }
                break;
            case 2:
                if (animFrame > 13) {
                    animFrame = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets every loaded clip to the current volume level, since AudioClip otherwise only applies
     * it when a clip starts.
     */
    void initSoundPool() {
        for (int i = 0; i < loadedSounds.length; i++) {
            if (loadedSounds[i] != null) {
                loadedSounds[i].setVolume(volume);
            }
        }
    }

    /**
     * Starts with no music selected, so pauseScene plays nothing until a scene picks a track.
     */
    void initMusic() {
        currentBgm = -1;
    }

    /**
     * Clears the item queue (-1 = empty) and the eight item slot cooldowns.
     */
    void resetItems() {
        for (int i = 0; i < itemCooldowns.length; i++) {
            itemCooldowns[i] = -1;
        }
        for (int i = 0; i < slotCooldowns.length; i++) {
            slotCooldowns[i] = 0;
        }
    }

    /**
     * Sets every quest's progress back to 0; targets and rewards are fixed tables.
     */
    void resetQuests() {
        for (int i = 0; i < questProgress.length; i++) {
            questProgress[i] = 0;
        }
    }

    /**
     * Clears the per-unit battle values that checkZone and addPopup keep: zone values, zone
     * timers and the popup slots.
     */
    void resetBattleUnits() {
        for (int i = 0; i < fireTimers.length; i++) {
            fireTimers[i] = 0;
            hitTimers[i] = 0;
        }
        for (int i = 0; i < popupTimers.length; i++) {
            popupTimers[i] = 0;
            popupValues[i] = 0;
        }
    }

    /**
     * Starts the zone score of the map from 0 before its fixed objects are placed.
     */
    void initMapObjects() {
        score = 0;
        bonusLimit = 0;
    }

    /**
     * Creates every array and pool that the game indexes, at the sizes it indexes; init calls it
     * before the pool loops fill projectiles, map objects and actorStats.
     */
    void allocateArrays() {
        // arrays of piece base
        drawOrder = new int[201];
        drawKeys = new int[201];
        cashAmounts = new int[4];
        discountPercents = new int[4];
        cashLabels = new String[4];
        itemNames = new String[4];
        heroStates = new int[3];
        heroAlive = new boolean[8];
        heroHp = new int[18];
        levelTable = new int[20][10];
        // The code holds no bonus kinds per mission: missions take kinds 0, 1, 2 in turn.
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 10; j++) {
                levelTable[i][j] = j % 3;
            }
        }
        player = new Player(this);
        scores = new long[2];
        levelStars = new int[10];
        cooldowns = new int[10];
        tutorialFlags = new int[8];
        itemCounts = new int[3];
        projectiles = new Projectile[100];
        effects = new Effect2[100];
        monsters = new Monster[100];
        // arrays of piece 2
        enemyPosTable = new int[10][10];
        objectX = new int[5];
        particleY = new int[5];
        introPositions = new int[10];
        spriteX = new int[21];
        spriteY = new int[21];
        levelOrder = new int[21];
        // arrays of piece 3
        drawOrder2 = new int[21];
        baseHpMaxTable = new int[5];
        baseHpTable = new int[11];
        baseHealth = new int[2];
        upgrades = new Effect[18];
        enemies = new UnitState[100];
        initUnits();
        // arrays of piece 4
        // arrays of piece 5
        castles = new Trigger[3];
        // The code holds no field widths: each backdrop set's field is two screens wide.
        stageWidths = new int[] {2132, 2132, 2132, 2132, 2132};
        activeSkills = new int[8];
        cornerPoints = new int[2][5];
        edgePoints = new int[2][5];
        // arrays of piece 6
        attackFrames = new int[3];
        // arrays of piece 7
        actionFrames = new int[3];
        frameLimits = new int[8];
        // arrays of piece 8
        // arrays of piece 9
        cooldowns2 = new int[10];
        delays = new int[10];
        // arrays of piece 10
        goldRewards = new int[5];
        // arrays of piece 11
        trajectoryDots = new int[100];
        // arrays of piece 12
        // arrays of piece 13
        // arrays of piece 14
        levelFlags = new boolean[10][10];
        gridMarks = new int[10][10];
        // arrays of piece 15
        // arrays of piece 16
        itemState = new int[18];
        prices = new int[9];
        cashPrice = new int[9];
        cellDone = new boolean[9];
        bonusCount2 = new int[5];
        expTable = new int[6];
        // arrays of piece 17
        // arrays of piece 18
        frameCounters = new int[2];
        objectY = new int[5];
        particleX = new int[5];
        particleFrame = new int[5];
        // arrays of piece 19
        // arrays of piece 20
        itemCooldowns = new int[3];
        slotCooldowns = new int[8];
        itemDurations = new int[9];
        // arrays of piece 21
        cashAmounts2 = new int[5];
        actorStats = new Particle[18];
        initWaves();
        // arrays of piece 22
        // arrays of piece 23
        itemLevels = new int[18];
        unlockedFlags = new boolean[8];
        // arrays of piece 24
        itemStock = new int[9];
        hpOffsets = new int[6];
        // arrays of piece 25
        // arrays of piece 26
        fireTimers = new int[100];
        hitTimers = new int[100];
        // The code holds no bonus fields: plain ones, in stage x (mines of mode 0, its zones and
        // their values, mines of mode 2) and a 5 by 5 coin grid for mode 1.
        menuPosX = new int[] {700, 1000};
        floatingX = new int[] {500, 800, 1100};
        floatingY = new int[] {1000, 2000, 3000};
        costSteps = new int[] {600, 900, 1200};
        gridEffects = new int[5][5];
        prices2 = new Price[16];
        initTowersAndMonsters();
        // arrays of piece 27
        standFrameCounts = new int[9];
        moveFrameMap = new int[10];
        attackOffsets = new int[3];
        defenseOffsets = new int[3];
        // arrays of piece 28
        // arrays of piece 29
        frameCounts = new int[16];
        // arrays of piece 30
        unitLevels = new int[18];
        questProgress = new int[0];
        questTargets = new int[0];
        questRewards = new int[0];
        slotUnlocked = new boolean[3];
        energyTable = new int[11];
        mapEnergyTable = new int[5];
        battleParams = new int[2];
        teamCounts = new int[2][5];
        teamSlots = new int[2][5];
        achievements = new boolean[0];
        shopLevels = new int[5];
        timestamps = new long[1];
        popupTimers = new int[100];
        popupValues = new int[100];
        // arrays of piece 31
        loadOpeningScript();
    }

    /**
     * Creates the bitmap arrays that have no initializer, so loaders and clearBitmaps can walk them.
     */
    void createImageArrays() {
        // image arrays of piece base
        cashBitmaps = new Bitmap[13];
        unitSprites = new Bitmap[18][6];
        menuImages = new Bitmap[7];
        frameImages = new Bitmap[6];
        titleImages = new Bitmap[0];
        effectImages = new Bitmap[0];
        bossImages = new Bitmap[3];
        backgroundImages = new Bitmap[14];
        cursorImages = new Bitmap[3];
        overlayImages = new Bitmap[5];
        bannerImages = new Bitmap[6];
        monsterFrames = new Bitmap[5][5][11];
        bossFrames = new Bitmap[8];
        effectBitmaps = new Bitmap[36];
        iconBitmaps = new Bitmap[19];
        bulletSprites = new Bitmap[6];
        arrowImages = new Bitmap[8];
        chargeEffects = new Bitmap[3];
        arrowFrames = new Bitmap[8];
        bombEffects = new Bitmap[10];
        hitFrames = new Bitmap[5];
        jumpEffects = new Bitmap[8];
        buffFrames = new Bitmap[7];
        bulletFrames = new Bitmap[6][4];
        bossEffects = new Bitmap[4];
        buttonIcons = new Bitmap[5];
        uiImages = new Bitmap[33];
        // image arrays of piece 2
        titleBitmaps = new Bitmap[20];
        menuBitmaps = new Bitmap[4];
        // image arrays of piece 3
        bulletFrames2 = new Bitmap[0];
        // image arrays of piece 4
        effectImages2 = new Bitmap[10];
        bannerBitmaps = new Bitmap[3];
        // image arrays of piece 5
        // image arrays of piece 6
        // image arrays of piece 7
        // image arrays of piece 8
        // image arrays of piece 9
        // image arrays of piece 10
        // image arrays of piece 11
        // image arrays of piece 12
        // image arrays of piece 13
        // image arrays of piece 14
        // image arrays of piece 15
        // image arrays of piece 16
        // image arrays of piece 17
        // image arrays of piece 18
        bitmapsAlt = new Bitmap[17];
        // image arrays of piece 19
        // image arrays of piece 20
        // image arrays of piece 21
        // image arrays of piece 22
        bulletBitmaps = new Bitmap[2];
        // image arrays of piece 23
        // image arrays of piece 24
        // image arrays of piece 25
        // image arrays of piece 26
        // image arrays of piece 27
        lockEffects = new Bitmap[4];
        // image arrays of piece 28
        // image arrays of piece 29
        // image arrays of piece 30
        logoImages = new Bitmap[2];
        openingImages = new Bitmap[19];
        unitImages = new Bitmap[0][0];
        unitAnimImages = new Bitmap[0][0][0];
        mapImages = new Bitmap[0];
        hpBarImages = new Bitmap[0];
        shopImages = new Bitmap[0];
        stageImages = new Bitmap[0];
        stageIconImages = new Bitmap[0];
        worldImages = new Bitmap[0];
        resultImages = new Bitmap[0];
        itemImages = new Bitmap[0];
        skillImages = new Bitmap[0];
        enemyImages2 = new Bitmap[0];
        bulletImages = new Bitmap[0];
        helpImages = new Bitmap[0];
        optionImages = new Bitmap[0];
        dialogImages = new Bitmap[0];
        rankImages = new Bitmap[0];
        medalImages = new Bitmap[0];
        tutorialImages = new Bitmap[0];
        upgradeImages = new Bitmap[0];
        statusImages = new Bitmap[0];
        fontImages = new Bitmap[0];
        windowImages = new Bitmap[0];
        miscImages = new Bitmap[0];
        battleUiImages = new Bitmap[0];
        // image arrays of piece 31
    }

    /*
     * Renders one frame of a three-scene illustrated intro on a SurfaceView: animStep picks the scene
     * and animFrame picks where each sprite sits in that frame. drawIntro2 looks up sprite positions
     * in per-sprite coordinate tables and draws backgrounds, then sprites, then a full-screen overlay,
     * in paint order. It then draws two or three caption lines chosen by the static language value.
     * Callers must set animStep and animFrame and fill openingImages and every table before calling,
     * because each lookup indexes them directly.
     */

/**
 * Holds the intro's position tables as instance fields; animStep, animFrame, openingImages and the
 * static language value it reads are shared with the rest of the view.
 */

    //以下坐标表中，每两个元素为一组 (x, y)
    int[] hitBoxA;
    /**
     * hitBoxA, hitBoxB and hitBoxC are read at animFrame in scenes 0 and 1, so each needs one pair
     * per frame those scenes reach.
     */
    int[] hitBoxB;
    int[] hitBoxC;
    /**
     * Only pairs 0 to 2 are read, via animFrame%3, so six entries suffice.
     */
    int[] birdPositions;
    /**
     * Read only while animFrame is below 6, so at most six pairs are used.
     */
    int[] cloudPositions;
    /**
     * Read for frames 1 and 2 at pair animFrame-1, so two pairs are used.
     */
    int[] buttonPosA;
    /**
     * Read from frame 16 onward at pair animFrame-16; frame 18 reads elements 4 and 5.
     */
    int[] buttonPosB;
    /**
     * Read in scene 1 for frames 11 and 12 only, at pair animFrame-11.
     */
    int[] buttonPosC;
    /**
     * Read in scene 1 from frame 12 onward at pair animFrame-12.
     */
    int[] bubblePositions;
    /**
     * Cycled every six frames by animFrame%6; frame 7 reads pair 1, elements 2 and 3.
     */
    int[] cursorPath;
    /**
     * crewPositions, arrowPos, cashPos and oarPositions are read at animFrame in scene 2 only.
     */
    int[] crewPositions;
    int[] arrowPos;
    int[] oarPositions;
    /**
     * Like birdPositions, only pairs 0 to 2 are read, via animFrame%3.
     */
    int[] barPos;
    int[] cashPos;

    /**
     * Draws back to front, so each call paints over the earlier ones; reordering calls changes
     * which sprite ends up on top.
     */
    void drawIntro2(){
        switch(animStep){
            case 0:
                //第一大幕
                drawBitmapAnchored(identity(185), identity(332),openingImages[0],100,0,3);
                // When animFrame%3 is 0 the bird uses sub-frame 1, otherwise sub-frame 0; its
                // position also comes from pair animFrame%3, so frame 4 uses pair 1 with sub-frame
                // 0.
                if(animFrame%3 == 0){
                    drawSpriteScaled(identity(birdPositions[animFrame%3*2]), identity(birdPositions[animFrame%3*2+1]),2, openingImages[18],1,100,0,3);
                }else{
                    drawSpriteScaled(identity(birdPositions[animFrame%3*2]), identity(birdPositions[animFrame%3*2+1]),2, openingImages[18],0,100,0,3);
                }
                // This lower copy of openingImages[17] sits beneath everything drawn before the
                // hitBoxC layer.
                drawBitmapAnchored(identity(hitBoxA[animFrame*2]), identity(hitBoxA[animFrame*2+1]),openingImages[17],100,0,3);
                if(animFrame<6){
                    drawBitmapAnchored(identity(cloudPositions[animFrame*2]),  identity(cloudPositions[animFrame*2+1]),openingImages[2],100, 0,3);
                }
                drawBitmapAnchored(identity(hitBoxB[animFrame*2]), identity(hitBoxB[animFrame*2+1]),openingImages[5],100,0,3);
                if(1<=animFrame&&animFrame<=2){
                    drawBitmapAnchored(identity(buttonPosA[(animFrame-1)*2]), identity(buttonPosA[(animFrame-1)*2+1]),openingImages[3],100,0,3);
                }
                // Frames 14 to 16 step through sub-frames 0 to 2 of openingImages[1] at one fixed
                // point; frame 15 draws sub-frame 1.
                if(14<=animFrame&&animFrame<=16){
                    drawSpriteScaled(identity(227),identity(309),3,openingImages[1],(animFrame-14),100,0,3);
                }

                // There is no upper bound here, so buttonPosB must hold a pair for every frame
                // from 16 up to the last one this scene reaches.
                if(animFrame>=16){
                    drawBitmapAnchored(identity(buttonPosB[(animFrame-16)*2]), identity(buttonPosB[(animFrame-16)*2+1]),openingImages[4],100,0,3);
                }
                // Same image as the hitBoxA layer but drawn last in the scene with flag argument
                // 1, so it covers the scene's other sprites.
                drawBitmapAnchored(identity(hitBoxC[animFrame*2]), identity(hitBoxC[animFrame*2+1]),openingImages[17],100,1,3);
                break;
            case 1:
                //第二大幕
                drawBitmapAnchored(identity(185), identity(332),openingImages[6],100,0,3);
                drawBitmapAnchored(identity(hitBoxA[animFrame*2]), identity(hitBoxA[animFrame*2+1]),openingImages[11],100, 0,3);
                if(animFrame<6){
                    drawBitmapAnchored(identity(cloudPositions[animFrame*2]),  identity(cloudPositions[animFrame*2+1]),openingImages[2],100, 0,3);
                }
                drawBitmapAnchored(identity(hitBoxB[animFrame*2]), identity(hitBoxB[animFrame*2+1]),openingImages[9],100,0,3);
                // Frame 11 uses pair 0 and frame 12 uses pair 1 of buttonPosC.
                if(11<=animFrame&&animFrame<=12){
                    drawBitmapAnchored(identity(buttonPosC[(animFrame-11)*2]), identity(buttonPosC[(animFrame-11)*2+1]),openingImages[10],100,0,3);
                }
                // From frame 12 the bubble moves one pair per frame and loops sub-frames 0 to 3;
                // frame 15 draws pair 3 with sub-frame 3, and frame 16 draws pair 4 with sub-frame
                // 0.
                if(animFrame>=12){
                    drawSpriteScaled(identity(bubblePositions[(animFrame-12)*2]), identity(bubblePositions[(animFrame-12)*2+1]),4, openingImages[7],(animFrame-12)%4,100,0,3);
                }
                drawBitmapAnchored(identity(hitBoxC[animFrame*2]), identity(hitBoxC[animFrame*2+1]),openingImages[11],100,1, 3);
                // Drawn last in this scene, so openingImages[8] appears above all the other sprites
                // in it.
                drawBitmapAnchored(identity(cursorPath[(animFrame%6)*2]), identity(cursorPath[(animFrame%6)*2+1]),openingImages[8],100,0,3);
                break;
            case 2:

                //第三大幕
                drawBitmapAnchored(identity(185), identity(332), openingImages[12], 100, 0,3);
                // Unlike scene 0, sub-frame 1 is shown when animFrame%3 is 1, and this sprite
                // passes flag argument 1.
                if(animFrame%3==1){
                    drawSpriteScaled(identity(barPos[(animFrame%3)*2]), identity(barPos[(animFrame%3)*2+1]),2, openingImages[18],1,100,1,3);
                }else{
                    drawSpriteScaled(identity(barPos[(animFrame%3)*2]), identity(barPos[(animFrame%3)*2+1]),2, openingImages[18],0,100,1,3);
                }
                drawBitmapAnchored(identity(crewPositions[animFrame*2]), identity(crewPositions[animFrame*2+1]),openingImages[17],100,0,3);
                drawBitmapAnchored(identity(arrowPos[animFrame*2]), identity(arrowPos[animFrame*2+1]),openingImages[9],100,0,3);
                drawBitmapAnchored(identity(cashPos[animFrame*2]), identity(cashPos[animFrame*2+1]),openingImages[14],100,0,3);
                drawBitmapAnchored(identity(oarPositions[animFrame*2]), identity(oarPositions[animFrame*2+1]),openingImages[17],100,1,3);
                // Fixed-position sprite drawn after the moving layers, so it covers any of them
                // that overlap it.
                drawBitmapAnchored(identity(414), identity(334),openingImages[13], 100, 0,3);

                break;

        }
        // Takes raw coordinates and last argument 0 instead of identity values and 3. It is drawn
        // for every animStep after the scene, so it covers all sprites but not the captions.
        drawBitmapAnchored(0, 0,openingImages[16],100,0,0);

        // Captions are drawn after the overlay so they stay visible; every branch starts at y 350,
        // steps 20 per line and passes 255,255,255 and size 18.
        if(language == 0){
            switch(animStep){
                case 0:

                    drawText(identity(130), identity(350),"\ud669\uc81c\uc758 \uba85\uc744 \ubc1b\uc544 \uc2e0\ub300\ub959\uc744 \ucc3e\uae30 \uc704\ud574 \ubc14\ub2e4\ub85c \ub098\uc624\uac8c \ub41c \uc288\ud305", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\uc6cc\ub9ac\uc5b4\ud638. \uadf8\ub7ec\ub098 \ubc14\ub2e4\ub294 \uc6b0\ub9ac\ub97c \ubc18\uae30\uc9c0 \uc54a\uc558\ub2e4. \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 1:
                    drawText(identity(130), identity(350),"\ud5d8\ub09c\ud55c \ud30c\ub3c4\uc640 \uc2ec\uc220\uad83\uc740 \ub0a0\uc528\uac00 \ubc30\ub97c \ub36e\uce58\uae30\ub97c \uc218\uc2ed\ubc88. \uacb0\uad6d", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\uc5d0\ub294 \ubc30\uac00 \ud0c0\ubc84\ub9b0\ub2e4\ub294 \ucd5c\uc545\uc758 \uc0c1\ud669\uae4c\uc9c0 \uacaa\uac8c \ub418\uc5c8\ub2e4. \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 2:
                    drawText(identity(130), identity(350),"\uadf8\ub798\ub3c4 \uc6b0\ub9b0 \ud3ec\uae30 \ud558\uc9c0 \uc54a\uc558\uace0, \ub9c8\uce68\ub0b4 \uc2e0\ub300\ub959\uc5d0 \ub3c4\ub2ec\ud558\uac8c \ub418", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\uc5c8\ub2e4. \uadf8\ub7ec\ub098 \uadf8\uacf3\uc740 \uc6b0\ub9ac\uac00 \uc0dd\uac01\ud558\ub358 \uacf3\uc774 \uc544\ub2c8\uc5c8\ub2e4. \u25bc", 100, 255,255,255, 0, false, 18);
                    break;

            }
        }
        else if(language == 1){
            // Only this branch places text at x 400 and passes argument 1 instead of 0, and its
            // scene 0 uses three lines instead of two.
            switch(animStep){
                case 0:
                    drawText(identity(400), identity(350),"Commissioned by the emperor to find the New land,", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(370),"ShootingWarrior was forced to come to the sea.", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(390),"But the sea did not expect to see us. \u25bc", 100, 255,255,255, 1, false, 18);
                    break;
                case 1:
                    drawText(identity(400), identity(350),"Steep wave and the bad weather attacks ship dozens of times.", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(370),"At last the ship was burned away. It\u2019s the worst experience. \u25bc", 100, 255,255,255, 1, false, 18);
                    break;
                case 2:
                    drawText(identity(400), identity(350),"But we did not give up and finally we reached the New Land.", 100, 255,255,255, 1, false, 18);
                    drawText(identity(400), identity(370),"However, the New Land was not the place we imagined before. \u25bc", 100, 255,255,255, 1, false, 18);
                    break;

            }
        }
        else if(language == 2){
            switch(animStep){
                case 0:

                    drawText(identity(130), identity(350),"\u7687\u5e1d\u306e\u547d\u3092\u53d7\u3051\u3001\u65b0\u5927\u9678\u3092\u63a2\u3059\u65c5\u306b\u51fa\u305f\u30b7\u30e5\u30fc\u30c6\u30a3\u30f3\u30b0\u30a6\u30a9\u30fc\u30ea\u30a2\u53f7\u3002", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u3057\u304b\u3057\u3001\u6d77\u306f\u5f7c\u3089\u3092\u6b53\u8fce\u3057\u306a\u304b\u3063\u305f\u3002 \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 1:
                    drawText(identity(130), identity(350),"\u8352\u3044\u6ce2\u3068\u6fc0\u3057\u3044\u5929\u6c17\u304c\u8239\u3092\u8972\u3063\u3066\u304f\u308b\u3053\u3068\u6570\u5341\u56de\u3002\u7d50\u5c40\u306f\u8239\u304c", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u71c3\u3048\u3066\u3057\u307e\u3046\u3068\u3044\u3046\u6700\u60aa\u306e\u72b6\u6cc1\u307e\u3067\u7d4c\u9a13\u3057\u305f\u3002 \u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 2:
                    drawText(identity(130), identity(350),"\u305d\u308c\u3067\u3082\u6211\u3005\u306f\u8ae6\u3081\u305a\u306b\u524d\u306b\u9032\u3093\u3060\u7d50\u679c\u3001",100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u9042\u306b\u65b0\u5927\u9678\u306b\u5230\u9054\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u305f\u3002 \u25bc", 100, 255,255,255, 0, false, 18);
                    break;

            }
        }
        else{
            // Fallback for every language value not matched above, including negative ones.
            switch(animStep){
                case 0:

                    drawText(identity(130), identity(350),"\u53d7\u7687\u5e1d\u4e4b\u547d\uff0c\u4e3a\u5bfb\u627e\u65b0\u5927\u9646\u6765\u5230\u5927\u6d77\u91cc\u7684", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u7a81\u51fb\u6218\u58eb\u53f7\u3002\u4f46\u5927\u6d77\u597d\u50cf\u5e76\u4e0d\u6b22\u8fce\u6211\u4eec\u3002\u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 1:
                    drawText(identity(130), identity(350),"\u5de8\u5927\u7684\u6d77\u6d6a\u548c\u6076\u52a3\u7684\u5929\u6c14\u65e0\u6570\u6b21\u5730\u5a01\u80c1\u6211\u4eec\u7684\u8239\u3002", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u6700\u7ec8\uff0c\u6211\u4eec\u7684\u8239\u90fd\u88ab\u70e7\u6bc1\u4e86\uff0c\u6211\u4eec\u9677\u5165\u4e86\u6700\u4e3a\u8270\u9669\u7684\u5883\u5730\u3002\u25bc", 100, 255,255,255, 0, false, 18);
                    break;
                case 2:
                    drawText(identity(130), identity(350),"\u4f46\u6211\u4eec\u4ecd\u7136\u6ca1\u6709\u653e\u5f03\uff0c\u7ec8\u4e8e\u5230\u8fbe\u4e86\u65b0\u5927\u9646\u3002", 100, 255,255,255, 0, false, 18);
                    drawText(identity(130), identity(370),"\u7136\u800c\uff0c\u8fd9\u91cc\u4e5f\u4e0d\u662f\u6211\u4eec\u6240\u60f3\u7684\u90a3\u7247\u4e50\u571f\u3002\u25bc", 100, 255,255,255, 0, false, 18);
                    break;

            }
        }

    }

    /**
     * Creates the position tables at the sizes drawIntro2 reads while updateOpening runs pages 0
     * and 1 through frames 0 to 19 and page 2 through frames 0 to 13. The code holds no position
     * values for them, so every pair stays at (0, 0).
     */
    void loadOpeningScript(){
        hitBoxA = new int[40];
        hitBoxB = new int[40];
        hitBoxC = new int[40];
        birdPositions = new int[6];
        cloudPositions = new int[12];
        buttonPosA = new int[4];
        buttonPosB = new int[8];
        buttonPosC = new int[4];
        bubblePositions = new int[16];
        cursorPath = new int[12];
        crewPositions = new int[28];
        arrowPos = new int[28];
        cashPos = new int[28];
        oarPositions = new int[28];
        barPos = new int[6];
    }

}
