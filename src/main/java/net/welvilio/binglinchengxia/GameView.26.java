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
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Stage numbers start at 1: methods index per-level arrays with stage - 1, so stage 1 uses
     * slot 0.
     */
    static int stage;
    static String statusText;
    static Context appContext;
    static int animFrame4;
    static boolean paused2;
    public static int language;
    /**
     * Six entries, written and read back by saveGame and loadGame in slot order.
     */
    static int[] cartoonUnlocks = new int[6];
    /**
     * Persisted twice: as the last field of swgame.txt and alone in swcash2.txt.
     */
    public static boolean cashEnabled = false;
    int effectTick;
    int cartoonStage;
    boolean needsRedraw;
    int frameCounter;
    int gold;
    int coinMoney;
    int cashBonus;
    int scrollX;
    int activeLevels;
    boolean dragging;
    int comboCount;
    int centerX;
    int centerY;
    int cloudOffset;
    int angle;
    boolean needsRedraw2;
    int coinRate;
    int towerSlots;
    int bossHealth;
    int waveCount;
    int difficulty;
    int hitState;
    int apPoints;
    int bonusIndex2;
    int score;
    int bonusLimit;
    int stageTimer;
    int killCount2;
    int screenWidth;
    int screenHeight;
    Rect srcRect = new Rect();
    Rect bounds = new Rect();
    Bitmap[] effectBitmaps;
    Bitmap[] bitmapsAlt;
    Bitmap[] effectImages2;
    /**
     * Grade per level, 0, 1 or 2, set by updateLevelStatus; a grade of at least 1 lets
     * unlockLevelItems open that level's items.
     */
    int[] levelStars;
    int[] cooldowns;
    int[][] enemyPosTable;
    boolean[][] levelFlags;
    int[][] gridMarks;
    /**
     * State for 18 items; 0 is locked, and the unlock code only raises 0 to 1, so larger values
     * are never lowered there.
     */
    int[] itemState;
    int[] itemLevels;
    int[] playerPosX;
    int[] playerPosY;
    int[] itemPosX;
    int[] itemPosY;
    int[] objectX;
    int[] objectY;
    int[] frameCounters;
    int[] itemCounts;
    int[] baseHealth;
    boolean[] unlockedFlags;
    /**
     * A slot value of -1 means empty; hasActiveEnemy counts a slot only when its value is 0 to 17.
     */
    int[] activeSkills;
    UnitState[] enemies;
    Player player;
    Price[] prices2;
    Monster[] enemies2;
    boolean[] cellDone;
    int[] bonusCount2;
    /**
     * Slot 0 holds the highest stage below 10 reached, or -1 once stage 10 is reached; slot 1 is
     * either 1 or -1.
     */
    int[] tutorialFlags;
    int[] menuPosX;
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
     * Writes "animFrame4,paused2,language," to swconfig.txt; mode 0 is Context.MODE_PRIVATE, which
     * replaces the previous file.
     */
    public void saveConfig() {
        try {
            FileOutputStream fos = appContext.openFileOutput("swconfig.txt", 0);
            String str = "";
            String wStr = new StringBuilder(String.valueOf(str)).append(animFrame4).append(",").toString();
            fos.write((new StringBuilder(String.valueOf((new StringBuilder(String.valueOf(wStr)).append(paused2).append(",").toString()))).append(language).append(",").toString()).getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads swconfig.txt back by position into animFrame4 and paused2. A missing file throws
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
            animFrame4 = Integer.parseInt(strs[0]);
            paused2 = Boolean.parseBoolean(strs[1]);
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
     * and gives every enemies2 slot a new Monster tied to this view.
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
        for (int i = 0; i < this.enemies2.length; i++) {
            this.enemies2[i] = new Monster(this);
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
                            this.enemies[i].visible = false;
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
                        drawNumber((this.enemies[i2].x - 35) + this.scrollX, this.enemies[i2].y - 150, 14, this.effectBitmaps[23], this.fireTimers[i2], 0, 0, false, 0, 100 - ((5 - this.hitTimers[i2]) * 25));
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
                            drawBitmapScaled((j * 40) + 400 + this.scrollX, (k * 40) + 40, 4, this.effectBitmaps[34], this.gridEffects[j][k] - 1, 100, 0, 0);
                        } else if (this.gridEffects[j][k] < 0) {
                            // A negative value v shows frame v + 4, so -1 shows frame 3 and -4
                            // shows frame 0.
                            drawBitmapScaled((j * 40) + 400 + this.scrollX, (k * 40) + 40, 4, this.bitmapsAlt[12], this.gridEffects[j][k] + 4, 100, 0, 8);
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
                drawScaledPiece(identity(71), identity(19), identity((((this.apPoints - 1) % 20) + 1) * this.effectBitmaps[14].getWidth() / 5 / 20), identity(this.effectBitmaps[14].getHeight()), this.effectBitmaps[14], (this.effectBitmaps[14].getWidth() / 5) * ((this.apPoints - 1) / 20), 0, 100, 0, 0);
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
                drawScaledPiece(identity(71), identity(19), identity((((this.apPoints - 1) % 20) + 1) * this.effectBitmaps[14].getWidth() / 5 / 20), identity(this.effectBitmaps[14].getHeight()), this.effectBitmaps[14], (this.effectBitmaps[14].getWidth() / 5) * ((this.apPoints - 1) / 20), 0, 100, 0, 0);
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

}
