/*
 * Runs a game surface on a fixed 80 ms step and spawns enemies into a reusable pool. tick compares
 * the current time with the stored last-update time and, once 80 ms have passed, runs updateState,
 * updateGameLogic and then update2. update2 picks which drawing calls to make from the current
 * Scene value. spawnMonster fills the first inactive entry of enemies2 from a packed two-digit
 * code, taking base stats from prices2 and frame widths from the gifs, bulletFrames and bossFrames
 * tables.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

import net.brisarex.log.Logger;

/**
 * Static fields are shared by every instance, while the others belong to one view and are read
 * across its update and draw steps.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {

    static String currentText;
    static int globalState;
    public static int language;
    static Bitmap sharedBitmap;
    /**
     * Starts at 1; a value of 0 makes the PAUSE mode call onIdle instead of drawing the scene and
     * menu.
     */
    static int difficulty2 = 1;
    int selectedIndex;
    Bitmap currentForegroundImage;
    Scene gameMode;
    int scrollX;
    Bitmap currentBackgroundImage;
    boolean paused;
    int waveIndex;
    int coinCount;
    int difficulty;
    boolean gameOver2;
    int loadProgress;
    int stageNumber;
    int countdownTimer;
    int countdownFlag;
    int screenWidth;
    int screenHeight;
    int tickCount;
    float scaleFactor;
    Rect bounds = new Rect();
    long[] frameTimes = new long[2]; // [0] 上次更新时间, [1] 距上次更新的毫秒数
    Bitmap[] panelImages = new Bitmap[3];
    Bitmap[] explosionFrames = new Bitmap[7];
    Bitmap[] baseImages = new Bitmap[2];
    /**
     * Indexed as [kind][typeIndex][frame] for enemy types 0 to 4.
     */
    Bitmap[][][] gifs;
    /**
     * Indexed by typeIndex minus 5, then by frame, for enemy types 5 to 10.
     */
    Bitmap[][] bulletFrames;
    Bitmap[] bossFrames;
    Bitmap[] uiImages;
    Bitmap[] bannerBitmaps;
    Bitmap[] iconBitmaps;
    Bitmap[] hitFrames;
    Bitmap[] bulletBitmaps;
    boolean[][] isClear;
    int[] buttonState;
    /**
     * Indexed by difficulty; the entry sets where new enemies start on the x axis.
     */
    int[] stageWidths;
    int[] tower;
    int[] levelRange;
    int[] levelNumber;
    int[] playerGold;
    int[][] soundLockBuffer;
    int[] coolDownTicks;
    /**
     * Holds base health, speed, attack and defense for each enemy typeIndex, so it needs an entry
     * for every type that spawnMonster can produce.
     */
    Price[] prices2;
    /**
     * Fixed pool of enemies; the active flag marks which entries are in use, and freed entries are
     * refilled in place.
     */
    Enemy[] enemies2;

    /**
     * The switch selects one call sequence per Scene value and does nothing for any other value,
     * but the gameOver2 check after it runs in every mode.
     */
    void update2() {
        switch (gameMode) {
            case SELECT:
                drawStageSelect();
                break;
            case TITLE:
                drawMap();
                break;
            case INTRO2:
                drawIntro2();
                break;
            case PAUSE:
                if (difficulty2 == 0) {
                    onIdle();
                    break;
                }
                drawScene2();
                drawMenu();
                break;
            case INTRO:
                drawIntro();
                break;
            case P100:
                drawTitle();
                break;
            case P200:
                drawScene2();
                drawScene();
                break;
            case P300:
                drawScene2();
                drawEffects();
                // While paused, a positive countdownFlag selects drawFade(4); otherwise a
                // screen-sized rectangle with argument 100 and zero color values is drawn over the
                // scene.
                if (paused) {
                    if (countdownFlag > 0) {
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
                drawCooldownIcons();
                drawEffects3();
                drawHud();

                // drawCountdown runs only while loadProgress is 0 to 17.
                if (loadProgress < 18) {
                    drawCountdown();
                }
                break;
            case P500:
                drawScene2();
                drawEffects();
                drawObjects();
                drawSprites();
                drawEffects2();
                drawCannonScene();
                drawSortedEntities();
                drawEntities();
                drawScreen();

                if (loadProgress < 18) {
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
        for (int i = 0; i < this.enemies2.length; ++i) {
            if (!this.enemies2[i].active) {
                this.enemies2[i].active = true;
                this.enemies2[i].kind = (paramInt / 10 - 1);
                int j;
                if (paramInt % 10 <= 6) {
                    this.enemies2[i].typeIndex = (paramInt % 10 - 1);
                } else if (paramInt % 10 == 7) {
                    this.enemies2[i].typeIndex = (paramInt % 10 - 1 + this.enemies2[i].kind);
                } else {
                    this.enemies2[i].typeIndex = (11 + this.enemies2[i].kind);
                }
                // Types 0 to 4 use gifs frame 9, and a third of its width becomes frameWidth.
                if ((this.enemies2[i].typeIndex >= 0) && (this.enemies2[i].typeIndex <= 4)) {
                    this.enemies2[i].standFrame = 9;
                    Logger.logDebug("kind = " + this.enemies2[i].kind + " idx = " + this.enemies2[i].typeIndex + " stdimg = " + this.enemies2[i].standFrame);
                    this.enemies2[i].frameWidth = (this.gifs[this.enemies2[i].kind][this.enemies2[i].typeIndex][this.enemies2[i].standFrame].getWidth() / 3);
                } else {
                    // Types 5 to 10 use frame 3 of their bulletFrames row; types 5 and 8 divide
                    // the width by 4, and the others divide it by 3.
                    if ((5 <= this.enemies2[i].typeIndex) && (this.enemies2[i].typeIndex <= 10)) {
                        this.enemies2[i].standFrame = 3;
                        if (this.enemies2[i].typeIndex == 5) {
                            this.enemies2[i].frameWidth = (this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getWidth() / 4);
                        } else if (this.enemies2[i].typeIndex == 8) {
                            this.enemies2[i].frameWidth = (this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getWidth() / 4);
                        } else {
                            this.enemies2[i].frameWidth = (this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getWidth() / 3);
                        }
                    } else {
                        // Types 11 and up use a bossFrames image chosen by standFrame, so
                        // typeIndex 14 uses frame 3, 13 uses frame 6 and any other uses frame 4.
                        if (this.enemies2[i].typeIndex == 13) {
                            this.enemies2[i].standFrame = 6;
                        } else if (this.enemies2[i].typeIndex == 14) {
                            this.enemies2[i].standFrame = 3;
                        } else {
                            this.enemies2[i].standFrame = 4;
                        }
                        this.enemies2[i].frameWidth = (this.bossFrames[this.enemies2[i].standFrame].getWidth() / 4);
                    }
                }
                // Types 0 to 4 start further along by identity(60) less a third of the first base
                // image's width; all other types start at the stage width value.
                if (this.enemies2[i].typeIndex <= 4) {
                    this.enemies2[i].posX = (identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + identity(60));
                } else {
                    this.enemies2[i].posX = identity(this.stageWidths[this.difficulty]);
                }
                // Types 6 to 10 get a fixed y per type plus their frame height. Type 5 and types
                // 11 and up fall to the else branch, which gives identity(574) minus identity(100)
                // plus a random 0 to 19.
                if ((this.enemies2[i].typeIndex > 5) && (this.enemies2[i].typeIndex < 11)) {
                    switch (this.enemies2[i].typeIndex) {
                        case 6:
                            this.enemies2[i].posY = (identity(197) + this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getHeight());
                            break;
                        case 7:
                            this.enemies2[i].posY = (identity(168) + this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getHeight());
                            break;
                        case 8:
                            this.enemies2[i].posY = (identity(219) + this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getHeight());
                            break;
                        case 9:
                            this.enemies2[i].posY = (identity(144) + this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getHeight());
                            break;
                        case 10:
                            this.enemies2[i].posY = (identity(99) + this.bulletFrames[(this.enemies2[i].typeIndex - 5)][this.enemies2[i].standFrame].getHeight());
                            break;
                    }
                } else {
                    this.enemies2[i].posY = (identity(574) - identity(100) + localRandom.nextInt(20));
                }
                this.enemies2[i].frameIndex = 0;
                this.enemies2[i].animation = EnemyAnimation.WALK;
                this.enemies2[i].maxHealth = this.prices2[this.enemies2[i].typeIndex].health;
                // Only types 0 to 5 get kind bonuses, and kinds 0 and 3 add no health. For
                // example, kind 2 adds 100 health.
                if (this.enemies2[i].typeIndex <= 5) {
                    switch (this.enemies2[i].kind) {
                        case 1:
                            this.enemies2[i].maxHealth += 10;
                            break;
                        case 2:
                            this.enemies2[i].maxHealth += 100;
                            break;
                        case 4:
                            this.enemies2[i].maxHealth += 30;
                    }
                }
                // Health is copied after the bonus, so every enemy starts at its full maxHealth.
                this.enemies2[i].health = this.enemies2[i].maxHealth;
                this.enemies2[i].hitTimer = 0;
                this.enemies2[i].speed = this.prices2[this.enemies2[i].typeIndex].speed;
                this.enemies2[i].attack = this.prices2[this.enemies2[i].typeIndex].attack;
                this.enemies2[i].defense = this.prices2[this.enemies2[i].typeIndex].defense;
                // Kind 2 on a type 0 to 5 enemy adds 5 attack, 6 defense and 10 speed, while kind
                // 1 lowers speed by 4.
                if (this.enemies2[i].typeIndex <= 5) {
                    switch (this.enemies2[i].kind) {
                        case 1:
                            this.enemies2[i].attack += 3;
                            this.enemies2[i].defense += 4;
                            this.enemies2[i].speed -= 4;
                            break;
                        case 2:
                            this.enemies2[i].attack += 5;
                            this.enemies2[i].defense += 6;
                            this.enemies2[i].speed += 10;
                            break;
                        case 3:
                            this.enemies2[i].attack += 10;
                            this.enemies2[i].defense += 4;
                            break;
                        case 4:
                            this.enemies2[i].attack += 15;
                            this.enemies2[i].defense += 5;
                    }
                }

                // The status slots and effect counters are reset because reused slots would
                // otherwise keep the previous enemy's values.
                for (j = 0; j < 5; ++j) {
                    this.enemies2[i].statusSlots[j] = -1;
                }
                this.enemies2[i].dyingTimer = 0;
                this.enemies2[i].slowTicks = 0;
                this.enemies2[i].stunTicks = 0;
                this.enemies2[i].burnTicks = 0;
                this.enemies2[i].poisonTicks = 0;
                this.enemies2[i].freezeTicks = 0;
                this.enemies2[i].knockbackTicks = 0;
                this.enemies2[i].shockTicks = 0;

                // Only types 6 to 10 call setSoundPlaying on spawn; types 9 and 10 share id 13.
                switch (this.enemies2[i].typeIndex) {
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
                    this.enemies2[i].health = 1;

                return;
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
}
