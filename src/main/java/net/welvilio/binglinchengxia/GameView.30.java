/*
 * Runs the game's screen and its saved state from one SurfaceView. init sizes a fixed logical
 * canvas against the device display, creates an offscreen bitmap at that logical size, allocates
 * the pools of units, projectiles, map objects and panels, loads saved data and settings, and
 * opens the logo scene. The surface callbacks own a GameThread: surfaceCreated makes and starts
 * one, surfaceDestroyed stops it and joins it before dropping the reference, and window focus
 * turns it on or off. Each scene has its own group of methods with its own timer fields
 * (initLogo/updateLogo/drawLogo, initOpening/updateOpening/onOpeningTouch), and initBattle and
 * resetGameData reset battle and progress state wholesale. Many fields are static, so every
 * instance shares them.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import net.brisarex.log.Logger;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so it outlives any one view; resetGameData sets it back to 0.
     */
    static int stageProgress;
    static Vibrator vibrator;
    static String textValue;
    static String extraText;
    static Context context;
    static int currentBgm;
    static int volume;
    static boolean vibrationEnabled;
    public static int language;
    /**
     * Created in init at the logical gameWidth x gameHeight size, not at screen size, so
     * everything drawn through it uses game coordinates.
     */
    static Canvas offscreenCanvas;
    static Bitmap offscreenBitmap;
    static int settingValue = 1;
    static boolean settingFlag = false;
    /**
     * Six static counters that resetGameData zeroes along with the rest of the progress.
     */
    static int[] sharedCounters = new int[6];
    /**
     * Game pixels per screen pixel, the reverse of scaleX; it stays 1.0 when the screen width
     * already equals gameWidth.
     */
    float inverseScaleX;
    float inverseScaleY;
    int touchStartX;
    int touchStartY;
    int touchEndX;
    int touchEndY;
    Bitmap cursorImage;
    Bitmap resultBackImage;
    Scene currentScene;
    int logoTimer;
    int openingPage;
    int openingFrame;
    Bitmap shadowImage;
    Bitmap titleLogoImage;
    Bitmap pauseImage;
    int comboCount;
    int maxCombo;
    int damageDealt;
    int damageTaken;
    int selectedSlot;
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
    int money;
    int coins;
    /**
     * Stays 0 until resetGameData first runs; while it is 0, the next reset grants the starting
     * coins and then sets it to 1.
     */
    int initialized;
    int cameraX;
    int cameraY;
    boolean battlePaused;
    int mapIndex;
    int battleFrame;
    int spawnTimer;
    int killCount;
    int waveCount;
    boolean bossAppeared;
    int bossTimer;
    int rewardMoney;
    int rewardExp;
    boolean rewardGiven;
    boolean resultShown;
    int resultTimer;
    int skillTimer;
    int skillCooldown;
    int effectTimer;
    int shakeTimer;
    int flashTimer;
    int messageTimer;
    int messageIndex;
    int spawnCount;
    int elapsedSeconds;
    boolean levelUpFlag;
    int tutorialStep;
    /**
     * 0 means no fade; drawFade treats 1 as fading to black and any other positive value as fading
     * back in.
     */
    int fadeMode;
    int fadeFrame;
    int zoneTotal;
    int zoneBonus;
    int coinChangeType;
    int gameWidth;
    int gameHeight;
    int centerX;
    int centerY;
    int originX;
    int originY;
    int screenWidth;
    int screenHeight;
    /**
     * Screen pixels per game pixel. With gameWidth 1066 on a 2132-pixel-wide screen, scaleX is 2.0
     * and inverseScaleX is 0.5.
     */
    float scaleX;
    float scaleY;
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();
    private final Paint paint = new Paint();
    /**
     * A value of -1 marks a slot as not pressed; init sets all six to -1, and onOpeningTouch reads
     * slots 4 and 5.
     */
    int[] pressedKeys = new int[6];
    Bitmap[] backgroundImages = new Bitmap[6];
    Bitmap[] numberImages = new Bitmap[11];
    Bitmap[] smallNumberImages = new Bitmap[11];
    Bitmap[] buttonImages = new Bitmap[3];
    Bitmap[] menuImages = new Bitmap[7];
    Bitmap[] arrowImages = new Bitmap[2];
    Bitmap[] iconImages = new Bitmap[7];
    Bitmap[] frameImages = new Bitmap[6];
    Bitmap[][] unitImages;
    Bitmap[][][] unitAnimImages;
    Bitmap[] effectImages;
    Bitmap[] mapImages;
    Bitmap[] hpBarImages;
    Bitmap[] logoImages;
    Bitmap[] openingImages;
    Bitmap[] titleImages;
    Bitmap[] shopImages;
    Bitmap[] stageImages;
    Bitmap[] stageIconImages;
    Bitmap[] worldImages;
    Bitmap[] resultImages;
    Bitmap[] itemImages;
    Bitmap[] skillImages;
    Bitmap[] enemyImages;
    Bitmap[] bossImages;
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
    int[][] stageRanks;
    boolean[][] stageUnlocked;
    int[][] stageScores;
    int[] itemCounts;
    int[] itemFlags;
    int[] questProgress;
    int[] questTargets;
    int[] questRewards;
    int[] upgradeLevels;
    boolean[] slotUnlocked;
    int[] slotContents;
    int[] energyTable;
    int[] mapEnergyTable;
    int[] battleParams;
    int[][] teamCounts;
    int[][] teamSlots;
    boolean[] itemSlotOpen;
    int[] equippedItems;
    int[] itemCooldowns;
    Unit[] units;
    Panel[] panels;
    PlayerData player;
    Effect[] effects;
    Projectile[] projectiles;
    MapObject[] mapObjects;
    boolean[] achievements;
    int[] shopLevels;
    long[] timestamps;
    int[] tutorialFlags;
    /**
     * Left edge of each zone; checkZone treats a zone as 64 game pixels wide from this edge, with
     * values taken from the same index of zoneValues.
     */
    int[] zoneX;
    int[] zoneValues;
    int[] unitZoneValue;
    int[] unitZoneTimer;
    /**
     * A slot is free when its timer is 0; addPopup claims the first free slot among the first 100.
     */
    int[] popupTimers;
    int[] popupValues;
    public GameThread gameThread;

    /**
     * The order matters: display size comes before the scale factors, createImageArrays must come
     * before clearBitmaps because clearBitmaps walks arrays such as unitImages that have no
     * initializer, and allocateArrays must come before the pool loops below, which fill
     * projectiles and mapObjects up to index 99 and panels up to index 17.
     */
    public void init() {
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
        Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        gameWidth = scale(1066);
        gameHeight = scale(640);
        centerX = gameWidth / 2;
        centerY = gameHeight / 2;
        originX = centerX - scale(gameWidth / 2);
        originY = centerY - scale(gameHeight / 2);
        scaleX = 1.0F;
        scaleY = 1.0F;
        inverseScaleX = 1.0F;
        inverseScaleY = 1.0F;
        // The ratios are computed only when the sizes differ; otherwise both stay at exactly 1.0.
        if (screenWidth != gameWidth) {
            scaleX = (float) screenWidth / gameWidth;
            inverseScaleX = (float) gameWidth / screenWidth;
        }
        if (screenHeight != gameHeight) {
            scaleY = (float) screenHeight / gameHeight;
            inverseScaleY = (float) gameHeight / screenHeight;
        }
        offscreenBitmap = Bitmap.createBitmap(gameWidth, gameHeight, Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(offscreenBitmap);
        vibrationEnabled = true;
        volume = 3;
        language = 1;
        createImageArrays();
        clearBitmaps();
        for (int i = 0; i < 6; i++) {
            pressedKeys[i] = -1;
        }
        touchStartX = 0;
        touchStartY = 0;
        touchEndX = 0;
        touchEndY = 0;
        cameraX = 0;
        cameraY = 0;
        allocateArrays();
        loadSettings();
        loadData();
        // Both arrays have to hold at least 100 entries, because initBattle later clears all 100
        // of them.
        for (int i = 0; i < 100; i++) {
            projectiles[i] = new Projectile(this);
            mapObjects[i] = new MapObject(this);
        }
        for (int i = 0; i < 18; i++) {
            panels[i] = new Panel(this);
        }
        fadeMode = 0;
        fadeFrame = 0;
        currentBgm = -1;
        // The language set above is only a default, because the locale check that follows
        // overrides it.
        initSound(context);
        // Chinese locales use language 3, all others language 1
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            language = 3;
        } else {
            language = 1;
        }
        changeScene(Scene.LOGO);
        loadRecords();
        loadOptions();
        initSoundPool();
        initMusic();
        playMusic();
    }

    /**
     * Clamps the result to the range 0 to 99999999; for example, money 50 with amount -80 gives
     * -30, which becomes 0.
     */
    public void addMoney(int amount) {
        money += amount;
        if (money < 0) {
            money = 0;
        } else if (money > 99999999) {
            money = 99999999;
        }
    }

    /**
     * Wipes all progress, unit levels, items, achievements, shop levels and quests back to their
     * starting values. It grants 1000 coins and saves them only the first time, while initialized
     * is still 0. In debug mode it then writes large values over the reset state.
     */
    public void resetGameData() {
        int index = 0;
        for (int i = 0; i < unitLevels.length; i++) {
            unitLevels[i] = 0;
        }
        stageProgress = 0;
        for (int i = 0; i < stageRanks.length; i++) {
            for (int j = 0; j < stageRanks[i].length; j++) {
                stageRanks[i][j] = 0;
                stageUnlocked[i][j] = false;
                stageScores[i][j] = 0;
            }
        }
        money = 0;
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
            itemFlags[i] = 0;
        }
        resetUnits();
        // Unlike the other two entries, the third upgrade level starts at 1 rather than 0.
        upgradeLevels[0] = 0;
        upgradeLevels[1] = 0;
        upgradeLevels[2] = 1;
        player.selectedIndex = -1;
        player.level = 1;
        player.exp = 0;
        // Runs after level and exp are set, so the derived stats are computed from level 1.
        updatePlayerStats();
        // Only the first eight item slots are reset here; all of them start closed and empty (-1).
        for (int i = 0; i < 8; i++) {
            itemSlotOpen[i] = false;
            equippedItems[i] = -1;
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
        for (int i = 0; i < sharedCounters.length; i++) {
            sharedCounters[i] = 0;
        }
        tutorialStep = 0;
        resetQuests();
        if (initialized == 0) {
            initialized = 1;
            coins = 1000;
            saveCoins();
        }
        if (MainActivity.debugMode) {
            money = 10000000;
            for (int i = 0; i < unitLevels.length; i++) {
                unitLevels[i] = 2;
            }
            for (int i = 0; i < stageRanks.length; i++) {
                for (int j = 0; j < stageRanks[i].length; j++) {
                    stageRanks[i][j] = 3;
                    stageUnlocked[i][j] = true;
                }
            }
            // This needs stageRanks to be at least 10 by 10; it leaves that single stage at rank 0
            // after every other stage was set to 3.
            stageRanks[9][9] = 0;
            for (; index < itemCounts.length; index++) {
                itemCounts[index] = 2;
            }
            coins = 999999;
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
            if (equippedItems[i] == itemId) {
                return result;
            }
        }
        // Put the item into the first open, empty slot
        for (int i = 0; i < 8; i++) {
            if (itemSlotOpen[i] && equippedItems[i] == -1) {
                equippedItems[i] = itemId;
                playSound(8, false);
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
     * for the current mapIndex.
     */
    public void initBattle() {
        cameraX = 0;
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
            slotContents[i] = -1;
        }
        // Slot 0 is always open. Slot 1 opens when upgradeLevels[0] is 15 or more, so that
        // upgradeLevels[0]/5 is at least 3, and slot 2 opens at 40 or more.
        slotUnlocked[0] = true;
        if (upgradeLevels[0] / 5 >= 3) {
            slotUnlocked[1] = true;
        }
        if (upgradeLevels[0] / 5 >= 8) {
            slotUnlocked[2] = true;
        }
        selectedSlot = 0;
        selectedUnit = 0;
        resetSlots();
        victory = false;
        defeat = false;
        cooldownBase = 55;
        // Subtracts 1 + 2 + ... + n, where n is upgradeLevels[1]/5. For example, upgradeLevels[1]
        // = 12 gives n = 2 and cooldownBase = 55 - 1 - 2 = 52.
        for (int i = 0; i < upgradeLevels[1] / 5; i++) {
            cooldownBase -= i + 1;
        }
        // Uses the same n as the cooldown loop, so energyTable needs an entry for every n that
        // upgradeLevels[1] can reach.
        battleParams[0] = energyTable[upgradeLevels[1] / 5];
        battleParams[1] = mapEnergyTable[mapIndex];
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
        skillCooldown = 0;
        effectTimer = 0;
        shakeTimer = 0;
        flashTimer = 0;
        messageTimer = 0;
        messageIndex = 0;
        for (int i = 0; i < 8; i++) {
            itemCooldowns[i] = 0;
        }
        resetBattleUnits();
        // This assumes units, effects, projectiles and mapObjects each hold at least 100 entries.
        for (int i = 0; i < 100; i++) {
            units[i].active = false;
            units[i].marked = false;
            effects[i].active = false;
            projectiles[i].active = false;
            mapObjects[i].active = false;
        }
        spawnCount = 0;
        rewardMoney = 0;
        rewardExp = 0;
        rewardGiven = false;
        resultShown = false;
        resultTimer = 0;
        // The battle's start time in milliseconds, recorded together with elapsedSeconds being
        // reset to 0.
        timestamps[0] = System.currentTimeMillis();
        elapsedSeconds = 0;
        initMapObjects();
        // Place the fixed objects of each map
        switch (mapIndex) {
            case 0:
                spawnObject(100, 463, 253);
                spawnObject(100, 982, 253);
                break;
            case 1:
                // Map 1 places its objects a fixed distance above the bottom of the game area,
                // while the other maps use absolute y values; map 2 and any other index get no
                // fixed objects.
                spawnObject(101, 500, gameHeight - 73);
                spawnObject(101, 1086, gameHeight - 73);
                break;
            case 3:
                spawnObject(102, 694, 232);
                spawnObject(102, 1156, 232);
                break;
            case 4:
                spawnObject(103, 755, 337);
                spawnObject(103, 1354, 337);
                spawnObject(104, 1847, 254);
                break;
            default:
                break;
        }
        // Any level bought in shop entry 4 adds effect 200 near the top-left, at positions passed
        // through scale.
        if (shopLevels[4] > 0) {
            spawnEffect(200, scale(55), scale(100), 0, 0, 0);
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
                updatePlayerStats();
                levelUpFlag = true;
                playSound(66, false);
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
        for (int i = 0; i < enemyImages.length; i++) {
            enemyImages[i] = null;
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
     * Adds to coins without any clamp, marks the change type as 2, and writes both the coin count
     * and the game data right away.
     */
    public void addCoins(int amount) {
        coinChangeType = 2;
        coins += amount;
        saveCoins();
        saveData();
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
                gameThread.setActive(false);
            } else {
                gameThread.setActive(true);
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
     * stops at 90. The fifth fillRect argument is the amount that drawLogo passes as 100 for its
     * full white fill.
     */
    public void drawFade(int duration) {
        int step = 100 / duration;
        // Mode 1 fades to black, any other mode fades back in
        if (fadeMode == 1) {
            fillRect(0, 0, gameWidth, gameHeight, step * fadeFrame, 0, 0, 0, true);
        } else {
            fillRect(0, 0, gameWidth, gameHeight, 100 - step * fadeFrame, 0, 0, 0, true);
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
     * Moves to the title on the 41st update; drawLogo switches from the first logo image to the
     * second at tick 30.
     */
    public void updateLogo() {
        logoTimer++;
        if (logoTimer > 40) {
            changeScene(Scene.TITLE);
        }
    }

    /**
     * A unit counts as in a zone when zoneX[z] <= x < zoneX[z] + 64, and only the first matching
     * zone counts. Its value is added to zoneTotal, recorded for the unit, and shown for 5 ticks.
     * The bonus goes up a tier when a threshold is crossed; for example, a total of 7600 gives
     * 3000. It is never lowered here.
     */
    void checkZone(int unitIndex) {
        int index = 0;
        int zone = 0;
        while (zone < zoneX.length) {
            if (zoneX[zone] > units[unitIndex].x || units[unitIndex].x >= zoneX[zone] + 64) {
                zone++;
                continue;
            }
            zoneTotal += zoneValues[zone];
            unitZoneValue[unitIndex] = zoneValues[zone];
            unitZoneTimer[unitIndex] = 5;
            if (zoneTotal >= 9000) {
                zoneBonus = 10000;
            } else if (zoneTotal >= 7500) {
                zoneBonus = 3000;
            } else if (zoneTotal >= 6000) {
                zoneBonus = 1000;
            }
            return;
        }
        // Outside every zone: a trap object (type 201) under the unit kills it
        for (; index < mapObjects.length; index++) {
            if (mapObjects[index].active && mapObjects[index].type == 201 && mapObjects[index].x - 25 <= units[unitIndex].x && units[unitIndex].x < mapObjects[index].x + 25) {
                units[unitIndex].state = ActorState.DIE;
                mapObjects[index].state = 1;
                return;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * A fresh GameThread is created whenever surfaceDestroyed has cleared the old one, since a
     * Java thread can be started only once. A scene still at START is sent on to the title before
     * the thread runs.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (gameThread == null) {
            gameThread = new GameThread(this, holder);
        }
        if (currentScene == Scene.START) {
            changeScene(Scene.TITLE);
        }
        resumeMusic();
        gameThread.setActive(true);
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
        pauseSounds();
        stopMusic();
        gameThread.setActive(false);
        gameThread.setRunning(false);
        while (retry != 0) {
            try {
                gameThread.join();
                retry = 0;
            } catch (InterruptedException e) {
                Logger.log("thread err = " + gameThread.isAlive());
            }
        }
        gameThread = null;
    }

    /**
     * Paints the whole game area white first, so the logo image is drawn over a clean background
     * each frame.
     */
    public void drawLogo() {
        fillRect(0, 0, gameWidth, gameHeight, 100, 255, 255, 255, true);
        if (logoTimer < 30) {
            drawImage(0, 0, logoImages[0], 100, 0, 0);
        } else {
            drawImage(0, 0, logoImages[1], 100, 0, 0);
        }
    }

    /**
     * Sets state 1 on only the first active type-201 object whose x + 25 falls inside [projectile
     * x - 64, projectile x + 64). checkZone instead centres its ±25 window on the object's x.
     */
    void checkProjectileHit(int projectileIndex) {
        for (int i = 0; i < mapObjects.length; i++) {
            if (mapObjects[i].active && mapObjects[i].type == 201 && projectiles[projectileIndex].x - 64 <= mapObjects[i].x + 25 && mapObjects[i].x + 25 < projectiles[projectileIndex].x + 64) {
                mapObjects[i].state = 1;
                break;
            }
        }
    }

    public void initOpening() {
        openingPage = 0;
        openingFrame = 0;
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
     * page 2 stops the music and goes to the title. resetKeys then clears the presses, so one tap
     * moves forward by only one page.
     */
    public void onOpeningTouch() {
        if (pressedKeys[4] != -1 || pressedKeys[5] != -1) {
            switch (openingPage) {
                case 0:
                case 1:
                    openingFrame = 0;
                    openingPage++;
                    break;
                case 2:
                    openingFrame = 0;
                    openingPage = 0;
                    stopMusic();
                    changeScene(Scene.TITLE);
                    break;
                default:
                    break;
            }
            resetKeys();
        }
    }

    /**
     * Loops the frame counter for the current page: pages 0 and 1 run frames 0 to 19, and page 2
     * runs frames 0 to 13. For example, on page 2 frame 13 goes to 14, which wraps to 0.
     */
    public void updateOpening() {
        openingFrame++;
        switch (openingPage) {
            case 0:
            case 1:
                if (openingFrame > 19) {
                    openingFrame = 0;
                }
                break;
            case 2:
                if (openingFrame > 13) {
                    openingFrame = 0;
                }
                break;
            default:
                break;
        }
    }
}
