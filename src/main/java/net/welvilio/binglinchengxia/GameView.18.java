/*
 * Loads and releases the bitmaps for the interface, buildings and the current stage's scenery, and
 * advances that scenery's animation. loadStageImages derives difficulty from the static stage and
 * gameMode, then fills heroFrames and digitImages with that set's images. updateBackground reads
 * the same difficulty to pick which animation runs and which stageWidths entry bounds scrolling
 * and respawns, so loadStageImages must run first. recycleImages and recycleStageImages walk the
 * same arrays that loadUiImages2 and loadStageImages fill.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    
    // Game state variables
    static int stage;
    /**
     * loadStageImages reads stage to pick the image set, so stage must hold the target stage
     * before that call.
     */
    static String statusText;
    
    // Instance variables
    int difficulty;
    Random random = new Random();
    
    // Bitmap arrays
    Bitmap[] heroFrames = new Bitmap[6]; // Background images
    /**
     * Eleven slots match the largest entry of objCountsPerDifficulty (set 1), so every set's
     * objects fit.
     */
    Bitmap[] digitImages = new Bitmap[11]; // Background object images
    Bitmap[] baseImages = new Bitmap[2]; // Monster building images
    Bitmap[] buildingImages = new Bitmap[7]; // Building images
    
    /**
     * loadUiImages2 fills bitmapsAlt up to its length from uiNames, so its length must not exceed
     * 17.
     */
    Bitmap[] cashBitmaps, bitmapsAlt, effectImages2, bulletSprites, arrowImages, bossImages;
    
    // UI state
    int imageReady;
    Scene gameMode;
    boolean introReady;
    int frameCount;
    
    // Background scrolling
    int scrollX;
    /**
     * While dragging, updateBackground subtracts dragPos from touchX to get scrollX.
     */
    int dragPos;
    boolean dragging;
    int touchX;
    int screenWidth;
    int[] cooldowns;
    /**
     * Indexed by difficulty; gives the scene width that limits scrolling and the range for
     * respawned objects and particles.
     */
    int[] stageWidths;
    /**
     * Slot 0 is a looping animation counter for sets 0, 1, 2 and 4; slot 1 times particle
     * reshuffles in set 1.
     */
    int[] frameCounters;
    int[] objectX;
    int[] objectY;
    int[] particleX;
    int[] particleY;
    int[] particleFrame;
    public static int language; // 1, 2 and 3 select localized images
    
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
}
