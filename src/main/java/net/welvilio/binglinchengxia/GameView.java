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

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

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
     */
    static int stage = 1;
    /**
     * Static and starting false, so the flag persists across view instances once set.
     */
    static boolean assetsLoaded = false;
    /**
     * Six entries, all zero at class load, shared by every instance.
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

    float touchX;
    float touchY;

    int offsetX;
    int offsetY;
    int dragStartX;
    int dragStartY;

    Bitmap aboutImage;
    Bitmap arrowBitmap;

    Scene gameMode;
    Scene nextState;

    int scrollX;
    int scrollY;
    int pageIndex;
    int loadProgress;
    boolean imageReady;
    int animFrame;
    int frameCount;
    int animStep;
    int coinRate;
    int tickCount;
    int gold;
    int score;

    Bitmap bulletIcon;
    Bitmap bombBitmap;
    Bitmap backgroundImage;

    int killCount;
    int bonusScore;
    int comboCount;
    int coinCount;
    int powerLevel;
    int bossHealth;
    int waveCount;
    boolean isHardMode;
    boolean gameOverShown;
    int hintIndex;
    int dialogTimer;
    int effectTick;
    int energyCount;
    int hpLeft;
    int groundDamage;
    int bossCount;
    int stageTimer;
    int cashBonus;
    int gemCount;
    int bonusLimit;
    int hitState;
    int deathState;
    int energyTicks;
    int blinkFrame;
    int proximityAlpha;
    int effectCount;
    boolean paused;
    int countdown;
    int attackRange;
    int selectedHero;
    int selectedSlot;
    int selectedItem;
    boolean dragging;
    int dragOffsetX;
    int dragOffsetY;
    int menuIndex;
    boolean needsRedraw;
    boolean needsUpdate;

    Overlay currentScreen;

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
    int choiceIndex;
    String playerName;
    int menuTimer;
    int introTimer;
    boolean introShown;
    int giftIndex;
    int giftTimer;
    int tutorialStep;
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
    int[] heroSlots = new int[6];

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
    Bitmap[] explosionFrames = new Bitmap[3];
    Bitmap[] buildingImages = new Bitmap[7];
    Bitmap[] baseImages = new Bitmap[2];
    Bitmap[] heroSprites = new Bitmap[7];
    Bitmap[] buttonImages = new Bitmap[6];

    /**
     * The sprite, frame and image arrays from here on have no initializer, so each stays null
     * until assigned.
     */
    Bitmap[][] unitSprites;
    Bitmap[][][] monsterFrames;
    Bitmap[][] bulletFrames;
    Bitmap[] bossFrames;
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
    Bitmap[] buffFrames;
    Bitmap[] buttonIcons;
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
    int[] cooldowns;
    int[][] levelTable;
    boolean[][] levelCleared;
    int[][] levelScores;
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
    int[] itemCounts;
    int[] itemPrices;

    /**
     * These object arrays and the single player reference start null.
     */
    Particle[] particles;
    Monster[] monsters;
    Projectile[] projectiles;
    Effect[] effects;
    Player player;
    Item[] items;
    Obstacle[] obstacles;
    int[] effectTimers;
    int[] effectDamages;
    Skill[] skills;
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
    int[] tutorialFlags;
    long[] scores;
    int[] drawOrder;
    int[] drawKeys;
    int[] shieldTicks;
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
    String[][] itemNames;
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
}
