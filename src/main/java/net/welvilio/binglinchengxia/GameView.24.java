/*
 * Draws the battle HUD on a SurfaceView and handles taps on popup overlays. drawHud draws the
 * castle HP bars, the level gauge, gold, active effects and the play clock, then calls
 * drawProgressBar for the map strip and drawSlots for the unit and item slots. handleTouch4 reads
 * the pending tap from touch, picks a branch by currentScreen, changes overlayShown, currentScreen
 * or scene, saves where needed, and always clears the tap at the end. advanceAnimations is the
 * per-frame counter step: the result screens, the hint animation and the tutorial arrows all read
 * the counters it moves. Static fields keep mission, sound and context values shared by every
 * instance.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    static int mission;
    static String status;
    static Context context;
    static int mode;
    static int volume;
    static boolean soundOn;
    /**
     * Sixty-seven sound slots shared by all instances; handleTouch4 sets the volume on entry 48,
     * 45 or 43 depending on the scene and the stage being played.
     */
    static SoundClip[] sounds = new SoundClip[67];
    Scene scene;
    int hintIndex;
    int hintCounter;
    int page;
    int elapsed;
    int stepCount;
    boolean paused;
    int waveIndex;
    int tickCount;
    int frameIndex;
    int gold;
    int crystal;
    int bonusCount;
    int scrollX;
    int combo;
    int mapIndex;
    int spawnTimer;
    boolean overlayShown;
    /**
     * Chooses the branch handleTouch4 takes for a tap and which counter advanceAnimations moves
     * each frame.
     */
    MessageCode currentScreen;
    /**
     * Two-tap confirmation on yes/no popups: the first tap on a button only sets selection to 0 or
     * 1, and a second tap on the already selected button acts.
     */
    int selection;
    /**
     * Frames counted on the result screens; taps there are ignored until it passes 15, and
     * RESULT_EXP adds experience during its first four frames.
     */
    int framecount;
    int level;
    int expGained;
    /**
     * Cycles 0 to 2 while TUTO is shown; tutorial arrows are shifted by 5 units per step, so they
     * bob diagonally.
     */
    int tutorialFrame;
    int rewardType;
    int rewardAmount;
    int screenW;
    int screenH;
    int centerX;
    int centerY;
    Rect srcRect = new Rect();
    Rect bounds = new Rect();
    Handler uiHandler = new Handler();
    /**
     * Pending tap: index 0 is x and index 1 is y, and -1 in both means there is no tap; only those
     * two entries are read here.
     */
    int[] touch = new int[6];
    Bitmap[] iconImages = new Bitmap[7];
    Bitmap[] hudImages;
    Bitmap[] popupImages;
    int[] stageCounts;
    /**
     * Indexed by [mission - 1][page], the same as stageStates.
     */
    boolean[][] bonusOpen;
    /**
     * Indexed by [mission - 1][page]; a win outside PLAY sets the entry to 4, and a loss or
     * experience screen outside PLAY adds one to it.
     */
    int[][] stageStates;
    int[] prices;
    int[] counts;
    int[] mapLengths;
    int[] levels;
    int[] limits;
    int[] offsets;
    int[] upgrades;
    /**
     * Indexed by upgrades[1] / 5, so upgrade values 10 to 14 all use entry 2.
     */
    int[] castleMaxHp;
    int[] enemyCastleMaxHp;
    /**
     * Entry 0 is the left castle, measured against castleMaxHp, and entry 1 is the right castle,
     * measured against enemyCastleMaxHp[mapIndex].
     */
    int[] castleHp;
    boolean[] slotAvailable;
    /**
     * Slot codes: 0 to 17 are units (9 to 17 get the second background frame, and the icon frame
     * is code % 9), 100 to 199 are items at index code - 100, and 200, 201 and 202 have their own
     * icons.
     */
    int[] slotItems;
    /**
     * Counted down by tickCooldowns; the values 2 and 1 also tint the slot in drawSlots.
     */
    int[] slotCooldowns;
    UnitData[] unitData;
    Soldier[] soldiers;
    UnitUpgrade[] unitUpgrades;
    HeroType[] heroTypes;
    Player player;
    EffectType[] effectTypes;
    Enemy[] enemies;
    /**
     * Ten entries, -1 meaning empty; otherwise the ones digit minus one is the icon and type index
     * and the tens digit minus one is the level, so 32 gives type 1 and level 2.
     */
    int[] effects;
    /**
     * Elapsed time for the matching effects entry; the gauge empties as it nears the effect's
     * duration.
     */
    int[] effectTimes;
    int[] itemCounts;
    int[] itemCooldowns;
    /**
     * Entry 0 is shown on the hero button while the hero is dead; entries 1 and 2 are shown under
     * slots coded 200 and 201.
     */
    int[] counters;
    /**
     * Entry 0 is the start time in milliseconds for the live clock; entry 1 is an elapsed time in
     * milliseconds shown while the win overlay is up.
     */
    long[] times;
    /**
     * Entry 5 runs through tutorial steps 1 to 4 and becomes -1 when done; entries 6 and 7 are 1
     * while pending and -1 once the tutorial screen is tapped past them.
     */
    int[] tutorialSteps;
    /**
     * Pairs of x and y offsets from the screen centre for the three MENU buttons, read as [button
     * * 2] and [button * 2 + 1].
     */
    int[] menuButtonOffsets;

    /**
     * Draws from back to front: castle bars, level, gold, effect icons, the map strip, the clock,
     * the slots, then the hero and skill buttons, so later elements cover earlier ones.
     */
    public void drawHud() {
        drawBitmapAnchored(identity(93), identity(20), hudImages[1], 100, 0, 0);
        // Bar width is scaled by HP: 50 of 200 HP on a 400-pixel image draws 100 pixels.
        drawBitmapClipped(identity(96), identity(24), identity(castleHp[0] * hudImages[13].getWidth() / castleMaxHp[upgrades[1] / 5]), identity(hudImages[13].getHeight()), hudImages[13], 0.0f, 0, 100, 0, 0);
        drawBitmapAnchored(identity(6), identity(5), hudImages[0], 100, 0, 0);
        drawNumber(identity(138), identity(30), 10, hudImages[35], castleHp[0], 5, 0, false, 0, 100);
        drawBitmapAnchored(identity(93), identity(71), hudImages[3], 100, 0, 0);
        // The gauge image holds five segments side by side, and each block of 20 levels uses the
        // next one. For level 27, the source x is one segment width in, and 7/20 of that segment
        // is drawn.
        drawBitmapClipped(identity(96), identity(75), identity(((level - 1) % 20 + 1) * hudImages[14].getWidth() / 5 / 20), hudImages[14].getHeight(), hudImages[14], (level - 1) / 20 * (hudImages[14].getWidth() / 5), 0, 100, 0, 0);
        drawBitmapAnchored(identity(6), identity(64), hudImages[2], 100, 0, 0);
        drawNumber(identity(148), identity(76), 10, hudImages[35], level, 0, 0, false, 0, 100);
        drawBitmapAnchored(screenW - identity(55) - identity(179) - identity(90), identity(20), hudImages[1], 100, 0, 0);
        // The enemy bar fills from the right: the destination x moves left by the filled width,
        // and the source x starts at width minus filled width, so the right end of the image is
        // what stays visible.
        drawBitmapClipped(identity(800) - identity(59) + identity(231) - identity(castleHp[1] * hudImages[13].getWidth() / enemyCastleMaxHp[mapIndex]), identity(hudImages[13].getHeight()), identity(castleHp[1] * hudImages[13].getWidth() / enemyCastleMaxHp[mapIndex]), identity(hudImages[13].getHeight()), hudImages[13], hudImages[13].getWidth() - castleHp[1] * hudImages[13].getWidth() / enemyCastleMaxHp[mapIndex], 0, 100, 0, 0);
        drawBitmapAnchored(screenW - identity(6), identity(5), hudImages[0], 100, 0, 2);
        drawNumber(screenW - identity(55) - identity(229), identity(24), 10, hudImages[35], castleHp[1], 5, 0, false, 0, 100);
        drawBitmapAnchored(identity(8), identity(110), hudImages[4], 100, 0, 0);
        // The gold number starts 23 units after the right edge of the gold icon.
        int goldX = identity(8) + hudImages[4].getWidth();
        drawNumber(identity(23) + goldX, identity(120), 14, hudImages[23], gold, 0, 0, false, 0, 100);
        // Counts the icons drawn so far for the layout: four per row, 34 units apart going left
        // from 946, with rows 35 units down. The fifth icon (shown = 4) starts the second row.
        int shown = 0;
        for (int effect = 9; effect >= 0; effect--) {
            if (effects[effect] != -1) {
                int iconX = identity(946) - identity(shown % 4 * 34);
                int iconTop = identity(56);
                drawFrame(iconX, identity(shown / 4 * 35) + iconTop, 7, hudImages[6], effects[effect] % 10 - 1, 100, 0, 0);
                int duration = 0;
                // Types 0 to 5 take their duration from their own effectTypes entry, less 5, 15 or
                // 20 at levels 2, 3 and 4; for example, 31 is type 0 at level 2, so it gets its
                // duration minus 5.
                if (effects[effect] % 10 - 1 <= 5) {
                    duration = effectTypes[effects[effect] % 10 - 1].duration;
                    switch (effects[effect] / 10 - 1) {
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
                } else if (effects[effect] % 10 - 1 == 6) {
                    duration = effectTypes[effects[effect] % 10 - 1 + (effects[effect] / 10 - 1)].duration;
                }
                // Remaining time gauge over the effect icon
                drawBitmapClipped(identity(946) - identity(shown % 4 * 34), identity(56) + identity(shown / 4 * 35), hudImages[5].getWidth() / 7, (duration - effectTimes[effect]) * hudImages[5].getHeight() / duration, hudImages[5], hudImages[5].getWidth() / 7 * (effects[effect] % 10 - 1), 0, 100, 0, 0);
                shown++;
            }
        }
        drawProgressBar();
        drawBitmapAnchored(screenW - identity(75), identity(69), hudImages[15], 100, 0, 0);
        // Play time: [0] seconds, [1] minutes
        int[] clock = new int[2];
        // While the win overlay is up, the clock shows the stored times[1]; otherwise it counts
        // live from times[0]. 125000 ms shows 2 minutes and 5 seconds.
        if (overlayShown && currentScreen == MessageCode.RESULT_WIN) {
            clock[0] = (int) (times[1] / 1000L % 60L);
            clock[1] = (int) (times[1] / 1000L / 60L);
        } else {
            clock[0] = (int) ((System.currentTimeMillis() - times[0]) / 1000L % 60L);
            clock[1] = (int) ((System.currentTimeMillis() - times[0]) / 1000L / 60L);
        }
        // Each digit is drawn on its own as MM:SS from right-aligned positions, with frame 13 of
        // the same 14-frame sheet between minutes and seconds.
        drawNumber(screenW - identity(125), screenH - identity(100) - identity(50), 14, hudImages[23], clock[1] / 10, 0, 0, true, 0, 100);
        drawNumber(screenW - identity(100), screenH - identity(100) - identity(50), 14, hudImages[23], clock[1] % 10, 0, 0, true, 0, 100);
        drawFrame(screenW - identity(75), screenH - identity(100) - identity(50), 14, hudImages[23], 13, 100, 0, 0);
        drawNumber(screenW - identity(50), screenH - identity(100) - identity(50), 14, hudImages[23], clock[0] / 10, 0, 0, true, 0, 100);
        drawNumber(screenW - identity(25), screenH - identity(100) - identity(50), 14, hudImages[23], clock[0] % 10, 0, 0, true, 0, 100);
        drawSlots();
        // A living hero shows frame 0 when player.state is 0 and frame 1 otherwise; a dead hero
        // shows frame 3 with counters[0] while it is positive, and frame 4 after that.
        if (player.hp > 0) {
            if (player.state == 0) {
                drawFrame(identity(730), identity(640), 5, hudImages[9], 0, 100, 0, 3);
            } else {
                drawFrame(identity(730), identity(640), 5, hudImages[9], 1, 100, 0, 3);
            }
            // Tutorial step 1 points the arrow at the hero button, step 2 at the first skill
            // button, and step 4 (in drawSlots) at the first slot.
            if (tutorialSteps[5] == 1) {
                int baseX = identity(730);
                int arrowX = identity(tutorialFrame * 5) + baseX;
                int baseY = identity(630) - hudImages[9].getHeight();
                drawBitmapAnchored(arrowX, identity(tutorialFrame * 5) + baseY, hudImages[31], 100, 0, 7);
            }
        } else if (counters[0] > 0) {
            drawFrame(identity(735), identity(640), 5, hudImages[9], 3, 100, 0, 3);
            int baseX = identity(735);
            drawNumber(identity(30) + baseX, identity(630) - identity(25), 14, hudImages[23], counters[0], 2, -5, false, 0, 100);
        } else {
            drawFrame(identity(735), identity(640), 5, hudImages[9], 4, 100, 0, 3);
        }
        for (int skill = 0; skill < 2; skill++) {
            int buttonX = identity(720) + identity(118);
            // Each hero type owns four frames, two per skill, and the odd frame of each pair is
            // the fill; type 1 skill 1 uses frame 6 with fill frame 7.
            drawFrame(identity(skill * 105) + buttonX, identity(640), 12, hudImages[10], skill * 2 + player.type * 4, 100, 0, 3);
            if (player.gauge[skill] > 0) {
                int gaugeX = identity(720) + identity(118);
                // Fill height is gauge over the type's maxGauge for that skill, so a half-full
                // gauge draws half the button height.
                drawBitmapClipped(identity(skill * 105) + gaugeX, identity(640) - hudImages[10].getHeight(), hudImages[10].getWidth() / 12, player.gauge[skill] * hudImages[10].getHeight() / heroTypes[player.type].maxGauge[skill], hudImages[10], hudImages[10].getWidth() / 12 * (player.type * 4 + skill * 2 + 1), 0, 100, 0, 0);
            }
            if (skill == 0 && tutorialSteps[5] == 2) {
                int baseX = identity(720) + identity(118);
                int arrowX = identity(tutorialFrame * 5) + baseX;
                int baseY = identity(640) - hudImages[10].getHeight();
                drawBitmapAnchored(arrowX, identity(tutorialFrame * 5) + baseY, hudImages[31], 100, 0, 7);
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
        drawBitmapAnchored(centerX, identity(6), hudImages[16], 100, 0, 4);
        int screens = mapLengths[mapIndex] / screenW;
        int middleWidth = hudImages[16].getWidth() / screens - (hudImages[17].getWidth() + hudImages[19].getWidth());
        int offset = Math.abs(scrollX) * hudImages[16].getWidth() / mapLengths[mapIndex];
        drawBitmapAnchored(centerX - hudImages[16].getWidth() / 2 + offset, identity(7), hudImages[17], 100, 0, 0);
        // The middle of the box is made by drawing hudImages[18] once per pixel of middleWidth,
        // one pixel further right each time.
        for (int i = 0; i < middleWidth; i++) {
            drawBitmapAnchored(centerX - hudImages[16].getWidth() / 2 + hudImages[17].getWidth() + i + offset, identity(7), hudImages[18], 100, 0, 0);
        }
        drawBitmapAnchored(centerX - hudImages[16].getWidth() / 2 + hudImages[17].getWidth() + middleWidth + offset, identity(7), hudImages[19], 100, 0, 0);
        // Markers use each x scaled to the strip width: frame 2 for the player, 1 for soldiers and
        // 0 for enemies; both loops walk 100 entries and skip those not alive.
        if (player.alive) {
            int left = centerX - hudImages[16].getWidth() / 2;
            drawFrame(player.x * hudImages[16].getWidth() / mapLengths[mapIndex] + left, identity(16), 3, hudImages[7], 2, 100, 0, 0);
        }
        for (int i = 0; i < 100; i++) {
            if (soldiers[i].alive) {
                int left = centerX - hudImages[16].getWidth() / 2;
                drawFrame(soldiers[i].x * hudImages[16].getWidth() / mapLengths[mapIndex] + left, identity(16), 3, hudImages[7], 1, 100, 0, 0);
            }
        }
        for (int i = 0; i < 100; i++) {
            if (enemies[i].alive) {
                int left = centerX - hudImages[16].getWidth() / 2;
                drawFrame(enemies[i].x * hudImages[16].getWidth() / mapLengths[mapIndex] + left, identity(16), 3, hudImages[7], 0, 100, 0, 0);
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
            if (slotItems[slot] >= 9 && slotItems[slot] < 100) {
                drawFrameScaled(identity(slot * 90), identity(640), 4, hudImages[8], 1, 97, 100, 0, 3);
            } else {
                drawFrameScaled(identity(slot * 90), identity(640), 4, hudImages[8], 0, 97, 100, 0, 3);
            }
            // The shade's height is remaining cooldown over the full cooldown: code 202 always
            // uses 600, items use itemCooldowns, and units use the unit cooldown plus the upgrade
            // bonus. 150 remaining of 600 shades a quarter of the height.
            if (slotCooldowns[slot] > 0) {
                int total;
                if (slotItems[slot] == 202) {
                    total = 600;
                } else if (slotItems[slot] >= 100) {
                    total = itemCooldowns[slotItems[slot] - 100];
                } else {
                    total = unitData[slotItems[slot]].cooldown + unitUpgrades[slotItems[slot]].cooldownBonus;
                }
                if (slotItems[slot] >= 9 && slotItems[slot] < 100) {
                    drawBitmapPiece(identity(slot * 90), identity(640) - hudImages[8].getHeight() + 5, 4, slotCooldowns[slot] * hudImages[8].getHeight() / total, hudImages[8], 3, 97, 97, 100, 0, 0);
                } else {
                    drawBitmapPiece(identity(slot * 90), identity(640) - hudImages[8].getHeight() + 5, 4, slotCooldowns[slot] * hudImages[8].getHeight() / total, hudImages[8], 2, 97, 97, 100, 0, 0);
                }
            }
            if (!slotAvailable[slot]) {
                int slotX = identity(slot * 90);
                drawFrameScaled(hudImages[8].getWidth() / 8 + slotX, identity(640) - hudImages[8].getHeight() / 2, 1, hudImages[26], 0, 97, 100, 0, 1);
            }
            // Unit slots show the unit icon and the cost after upgrade: base cost plus costBonus.
            if (slotItems[slot] >= 0 && slotItems[slot] < 18) {
                int slotX = identity(slot * 90);
                drawFrameScaled(hudImages[8].getWidth() / 8 + slotX, identity(640) - hudImages[8].getHeight() / 2, 9, iconImages[1], slotItems[slot] % 9, 97, 100, 0, 1);
                int textLeft = identity(slot * 90);
                int textX = identity(30) + textLeft;
                int textY = identity(640) - identity(30);
                Bitmap digits = hudImages[23];
                int cost = unitData[slotItems[slot]].cost;
                drawNumber(textX, textY, 14, digits, unitUpgrades[slotItems[slot]].costBonus + cost, 2, 0, false, 0, 100);
            } else if (100 <= slotItems[slot] && slotItems[slot] < 200) {
                int slotX = identity(slot * 90);
                drawFrame(hudImages[8].getWidth() / 8 + slotX, identity(640) - hudImages[8].getHeight() / 2, 9, iconImages[6], slotItems[slot] - 100, 100, 0, 1);
                int count = itemCounts[slotItems[slot] - 100];
                int textLeft = identity(slot * 90);
                drawNumber(identity(30) + textLeft, identity(640) - identity(30), 14, hudImages[23], count, 2, 0, false, 0, 100);
            } else if (slotItems[slot] == 200) {
                int slotX = identity(slot * 90);
                drawFrame(hudImages[8].getWidth() / 8 + slotX, identity(640) - hudImages[8].getHeight() / 2, 8, hudImages[29], 2, 100, 0, 1);
                int textLeft = identity(slot * 90);
                drawNumber(identity(30) + textLeft, screenH - identity(25), 14, hudImages[23], counters[1], 2, -5, false, 0, 100);
            } else if (slotItems[slot] == 201) {
                int slotX = identity(slot * 90);
                drawFrame(hudImages[8].getWidth() / 8 + slotX, identity(640) - hudImages[8].getHeight() / 2, 8, hudImages[29], 3, 100, 0, 1);
                int textLeft = identity(slot * 90);
                drawNumber(identity(30) + textLeft, screenH - identity(25), 14, hudImages[23], counters[2], 2, -5, false, 0, 100);
            } else if (slotItems[slot] == 202) {
                int slotX = identity(slot * 90);
                drawFrame(hudImages[8].getWidth() / 8 + slotX, identity(640) - hudImages[8].getHeight() / 2, 8, hudImages[29], 4, 100, 0, 1);
            }
            if (slot == 0 && tutorialSteps[5] == 4) {
                int baseX = identity(slot * 90) + identity(30);
                int arrowX = identity(tutorialFrame * 5) + baseX;
                int baseY = identity(640) - hudImages[8].getHeight();
                drawBitmapAnchored(arrowX, identity(tutorialFrame * 5) + baseY, hudImages[31], 100, 0, 7);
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
     * tap ends in resetTouch, so each tap acts once.
     */
    public void handleTouch4() {
        if (touch[0] != -1 || touch[1] != -1) {
            if (currentScreen == MessageCode.MENU) {
                // The first of the three boxes that contains the tap wins: 0 closes the menu
                // (calling vibrate with 50000 when paused), 1 opens CONFIG, and 2 opens MENU2.
                for (int button = 0; button < 3; button++) {
                    if (centerX + identity(menuButtonOffsets[button * 2]) <= touch[0] && touch[0] < centerX + identity(menuButtonOffsets[button * 2]) + popupImages[14].getWidth()
                            && centerY + identity(menuButtonOffsets[button * 2 + 1]) <= touch[1] && touch[1] < centerY + identity(menuButtonOffsets[button * 2 + 1]) + popupImages[14].getHeight()) {
                        switch (button) {
                            case 0:
                                overlayShown = false;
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
                if (centerX - identity(88) <= touch[0] && touch[0] < centerX - identity(88) + popupImages[14].getWidth() && centerY - identity(85) <= touch[1]
                        && touch[1] < centerY - identity(85) + popupImages[14].getHeight()) {
                    overlayShown = false;
                    resumeScene();
                    setScene(Scene.TITLE);
                } else if (centerX - identity(93) <= touch[0] && touch[0] < centerX - identity(93) + popupImages[15].getWidth() && centerY + identity(81) <= touch[1]
                        && touch[1] < centerY + identity(81) + popupImages[15].getHeight()) {
                    currentScreen = MessageCode.MENU;
                }
            } else if (currentScreen == MessageCode.NEWGAME) {
                // Confirming restarts the game: resetProgress, initGameData, then loadCash only if
                // swcash.txt exists in app storage, then setTouchMode(false).
                if (identity(380 - popupImages[9].getHeight() / 2) <= touch[1] && touch[1] < identity(popupImages[9].getHeight() / 2 + 480)) {
                    if (identity(430 - popupImages[9].getWidth() / 2) <= touch[0] && touch[0] < identity(popupImages[9].getWidth() / 2 + 430)) {
                        if (selection != 0) {
                            selection = 0;
                        } else {
                            overlayShown = false;
                            resetProgress();
                            initGameData();
                            if (context.getFileStreamPath("swcash.txt").exists()) {
                                loadCash();
                            }
                            setTouchMode(false);
                        }
                    } else if (identity(560 - popupImages[9].getWidth() / 2) <= touch[0] && touch[0] < identity(popupImages[9].getWidth() / 2 + 569)) {
                        if (selection != 1) {
                            selection = 1;
                        } else {
                            overlayShown = false;
                        }
                    }
                }
            } else if (currentScreen == MessageCode.RESULT_WIN) {
                // Ignored until more than 15 frames have passed. In PLAY it moves to RESULT_EXP;
                // in other scenes it grants reward type 1, marks the stage state 4, saves three
                // times, and goes back to MISSION.
                if (framecount > 15) {
                    if (scene == Scene.PLAY) {
                        setOverlay(MessageCode.RESULT_EXP);
                    } else {
                        switch (rewardType) {
                            case 1:
                                addReward(rewardAmount);
                                break;
                            default:
                                break;
                        }
                        stageStates[mission - 1][page] = 4;
                        saveGame();
                        storeState();
                        saveCashAndItems();
                        overlayShown = false;
                        setScene(Scene.MISSION);
                    }
                }
            } else if (currentScreen != MessageCode.RESULT_LOSE && currentScreen != MessageCode.RESULT_EXP) {
                if (currentScreen == MessageCode.CONFIG) {
                    if (centerX - identity(200) <= touch[0] && touch[0] < centerX - identity(200) + popupImages[14].getWidth() && centerY - identity(85) <= touch[1]
                            && touch[1] < centerY - identity(85) + popupImages[14].getHeight()) {
                        soundOn = !soundOn;
                    } else if (centerX + identity(27) <= touch[0] && touch[0] < centerX + identity(27) + popupImages[14].getWidth() && centerY - identity(85) <= touch[1]
                            && touch[1] < centerY - identity(85) + popupImages[14].getHeight()) {
                        // Volume cycles 0 to 5 and is applied at once to the sound that is
                        // playing.
                        volume++;
                        if (volume >= 6) {
                            volume = 0;
                        }
                        if (scene == Scene.MAINMENU) {
                            sounds[48].setVolume(volume);
                        } else if (scene == Scene.PLAY) {
                            // The last stage of missions 1 to 10, and any stage of mission 11 or
                            // later, uses sound 45; other stages use 43. Mission 3 with 5 stages
                            // on page 4 picks 45.
                            if (mission <= 10 && page == stageCounts[mission - 1] - 1 || mission >= 11) {
                                sounds[45].setVolume(volume);
                            } else {
                                sounds[43].setVolume(volume);
                            }
                        }
                    } else if (centerX - identity(86) <= touch[0] && touch[0] < centerX - identity(86) + popupImages[15].getWidth() && centerY + identity(90) <= touch[1]
                            && touch[1] < centerY + identity(90) + popupImages[15].getHeight()) {
                        // Back closes the overlay in MAINMENU or returns to MENU elsewhere;
                        // saveConfig runs in both cases.
                        if (scene == Scene.MAINMENU) {
                            overlayShown = false;
                        } else {
                            currentScreen = MessageCode.MENU;
                        }
                        saveConfig();
                    }
                } else if (currentScreen == MessageCode.HELP) {
                    if (centerX + identity(88) <= touch[0] && touch[0] < centerX + identity(88) + hudImages[28].getWidth() && centerY + identity(37) <= touch[1]
                            && touch[1] < centerY + identity(37) + hudImages[28].getHeight()) {
                        // The next-hint box cycles hintIndex through 0 to 17.
                        hintIndex++;
                        if (hintIndex > 17) {
                            hintIndex = 0;
                        }
                    } else if (centerX - identity(151) <= touch[0] && touch[0] < centerX - identity(151) + popupImages[15].getWidth() && centerY + identity(50) <= touch[1]
                            && touch[1] < centerY + identity(50) + popupImages[15].getHeight()) {
                        overlayShown = false;
                    }
                } else if (currentScreen == MessageCode.TUTO) {
                    // Any tap moves the tutorial on: steps 1 to 3 count up, step 4 finishes part
                    // 5, then pending parts 6 and 7 are cleared in order. The overlay closes only
                    // when nothing after the finished part is still pending.
                    if (tutorialSteps[5] > 0 && tutorialSteps[5] < 4) {
                        tutorialSteps[5]++;
                    } else if (tutorialSteps[5] == 4) {
                        tutorialSteps[5] = -1;
                        if (tutorialSteps[6] <= 0 && tutorialSteps[7] <= 0) {
                            overlayShown = false;
                        }
                    } else if (tutorialSteps[6] == 1) {
                        tutorialSteps[6] = -1;
                        if (tutorialSteps[7] <= 0) {
                            overlayShown = false;
                        }
                    } else if (tutorialSteps[7] == 1) {
                        tutorialSteps[7] = -1;
                        overlayShown = false;
                    }
                } else if (currentScreen == MessageCode.CASH_SHOP) {
                    handleTouch3();
                } else if (currentScreen == MessageCode.NOT_ENOUGHT_CASH) {
                    // Confirming posts showDialog(1) through uiHandler, so the dialog opens when
                    // that handler runs the message, not inside this touch call.
                    if (identity(393 - popupImages[9].getHeight() / 2) <= touch[1] && touch[1] < identity(popupImages[9].getHeight() / 2 + 393)) {
                        if (identity(415 - popupImages[9].getWidth() / 2) <= touch[0] && touch[0] < identity(popupImages[9].getWidth() / 2 + 415)) {
                            if (selection != 0) {
                                selection = 0;
                            } else {
                                final GameView view = this;
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        view.showDialog(1);
                                    }
                                });
                            }
                        } else if (identity(585 - popupImages[9].getWidth() / 2) <= touch[0]
                                && touch[0] < identity(popupImages[9].getWidth() + 585 + popupImages[9].getWidth() / 2)) {
                            if (selection != 1) {
                                selection = 1;
                            } else {
                                overlayShown = false;
                            }
                        }
                    }
                } else if (currentScreen == MessageCode.REBIRTH_NOMONEY) {
                    if (identity(393 - popupImages[9].getHeight() / 2) <= touch[1] && touch[1] < identity(popupImages[9].getHeight() / 2 + 393)) {
                        if (identity(415 - popupImages[9].getWidth() / 2) <= touch[0] && touch[0] < identity(popupImages[9].getWidth() / 2 + 415)) {
                            if (selection != 0) {
                                selection = 0;
                            } else if (crystal >= 500) {
                                crystal -= 500;
                                player.hp = heroTypes[player.type].maxHp;
                                player.alive = true;
                                setSoundPlaying(10, false);
                                overlayShown = false;
                            } else {
                                setOverlay(MessageCode.NOT_ENOUGHT_CASH);
                            }
                        } else if (identity(585 - popupImages[9].getWidth() / 2) <= touch[0]
                                && touch[0] < identity(popupImages[9].getWidth() + 585 + popupImages[9].getWidth() / 2)) {
                            if (selection != 1) {
                                selection = 1;
                            } else {
                                overlayShown = false;
                            }
                        }
                    }
                } else if (currentScreen == MessageCode.FREE) {
                    // Uses fixed scaled boxes: x from 300 to 400 confirms and x from 400 to 500
                    // cancels, both with y from 250 to 350.
                    if (identity(250) <= touch[1] && touch[1] < identity(350)) {
                        if (identity(300) <= touch[0] && touch[0] < identity(400)) {
                            if (selection != 0) {
                                selection = 0;
                            } else {
                                overlayShown = false;
                                final GameView view = this;
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        view.showDialog(3);
                                    }
                                });
                            }
                        } else if (identity(400) <= touch[0] && touch[0] < identity(500)) {
                            if (selection != 1) {
                                selection = 1;
                            } else {
                                overlayShown = false;
                            }
                        }
                    }
                } else if (currentScreen == MessageCode.BONUS_CLOSE) {
                    if (identity(250) <= touch[1] && touch[1] < identity(350)) {
                        if (identity(300) <= touch[0] && touch[0] < identity(400)) {
                            if (selection != 0) {
                                selection = 0;
                            } else if (gold >= 500) {
                                gold -= 500;
                                bonusOpen[mission - 1][page] = true;
                                setSoundPlaying(10, false);
                                overlayShown = false;
                            } else {
                                setOverlay(MessageCode.NOT_ENOUGHT_MONEY);
                            }
                        } else if (identity(400) <= touch[0] && touch[0] < identity(500)) {
                            if (selection != 1) {
                                selection = 1;
                            } else {
                                overlayShown = false;
                            }
                        }
                    }
                } else {
                    // Any other screen closes on any tap.
                    overlayShown = false;
                }
            } else if (framecount > 15) {
                if (scene == Scene.PLAY) {
                    if (currentScreen == MessageCode.RESULT_EXP) {
                        updateProgress();
                    }
                } else {
                    bonusOpen[mission - 1][page] = false;
                    stageStates[mission - 1][page]++;
                    saveGame();
                }
                storeState();
                saveCashAndItems();
                overlayShown = false;
                if (scene == Scene.PLAY) {
                    if (mission <= 10) {
                        if (page == stageCounts[mission - 1] - 1 && currentScreen == MessageCode.RESULT_EXP) {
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
            resetTouch();
        }
    }

    /**
     * In RESULT_EXP, a quarter of expGained is added on each of the first four frames. Integer
     * division drops the remainder, so 103 adds 25 four times, 100 in all. hintCounter cycles 0 to
     * 3 and tutorialFrame cycles 0 to 2.
     */
    public void advanceAnimations() {
        if (currentScreen == MessageCode.RESULT_WIN || currentScreen == MessageCode.RESULT_LOSE || currentScreen == MessageCode.RESULT_EXP) {
            framecount++;
            if (currentScreen == MessageCode.RESULT_EXP && framecount <= 4) {
                addProgress(expGained / 4);
            }
        } else if (currentScreen == MessageCode.HELP) {
            hintCounter++;
            if (hintCounter > 3) {
                hintCounter = 0;
            }
        } else if (currentScreen == MessageCode.TUTO) {
            tutorialFrame++;
            if (tutorialFrame > 2) {
                tutorialFrame = 0;
            }
        }
    }
}
