/*
 * Draws the stage-select page and keeps the language-dependent text tables and UI bitmaps that
 * other screens read. drawStageSelect reads the static stage, pageIndex and the per-stage tables
 * cooldowns and enemyPosTable to decide how many slots to draw and how each one looks. The static
 * language value picks the text tables in selectStrings and selectNames and the image variants in
 * loadUiImages, so these must run again after language changes. loadUiImages fills uiImages and
 * releaseUiImages recycles the same slots.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so every GameView shares it. drawStageSelect uses it 1-based: it indexes per-stage
     * tables with stage - 1 and also draws it as a number.
     */
    static int stage;
    static String currentMessage;
    /**
     * 0 selects the Ko tables, 1 En and 2 Ja. Every other value, negatives included, falls through
     * to the Zh tables. In loadUiImages only 3 swaps in the _ch images.
     */
    public static int language;
    /**
     * Read at stage / 2, so stage must stay at or below 11 to stay inside the six slots. A value
     * of 1 makes drawStageSelect draw nothing.
     */
    static int[] cartoonUnlocks = new int[6];
    int pageIndex;
    Bitmap backgroundImage;
    int chapter;
    int dragStartY;
    int dragOffsetX;
    int animFrame2;
    boolean optionEnabled;
    int animFrame3;
    int screenWidth;
    int screenHeight;
    int centerX;
    Bitmap[] effectBitmaps;
    Bitmap[] effectImages;
    Bitmap[] iconImages;
    Bitmap[] buttonImages;
    Bitmap[] bombImages;
    Bitmap[] scoreImages;
    Bitmap[] frameImages;
    Bitmap[] uiImages;
    Bitmap[] panelImages;
    /**
     * In drawStageSelect, cooldowns[stage - 1] is the total slot count for a stage. Page 1 shows
     * the slots past the first five.
     */
    int[] cooldowns;
    /**
     * Indexed by row stage - 1 and by slot. The value is how many effectBitmaps[27] icons that
     * slot draws. A value of at least 1 also opens the next slot and shows its connector.
     */
    int[][] enemyPosTable;
    /**
     * Entry 1 holds a page column from 0 to 4 for the animated pointer, or -1 for none.
     */
    int[] tutorialFlags;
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
                drawBitmapScaled(centerX - identity(518) + identity(i * 205), identity(67), 2, frameImages[0], 1, 100,
                        0, 0);

                for (int yy = 0; yy < enemyPosTable[stage - 1][pageIndex * 5 + i]; yy++) {

                    drawBitmapScaled(centerX - identity(507) + identity(i * 205) + yy * effectBitmaps[27].getWidth()/2, identity(132), 2,
                            effectBitmaps[27], 1, 100, 0, 0);

                }

            } else {
                // left-right distance
                drawBitmapScaled(centerX - identity(518) + identity(i * 205), identity(67), 2, frameImages[0], 0, 100, 0,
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
                        (centerX - identity(532) + frameImages[0].getWidth() / 2 + identity(3)) + identity(i * 205),
                        (identity(67) + frameImages[0].getHeight() / 2), frameImages[2], 100, 0, 5);
                // On the last column, effectBitmaps[31] is also drawn, shifted by animFrame3 * 5
                // on both axes so it moves as animFrame3 changes.
                if (i == 4) {

                    drawBitmapAnchored(
                            (centerX - identity(518) + frameImages[0].getWidth() / 2 + identity(13) + identity(i * 205))
                                    + identity(this.animFrame3 * 5),
                            (identity(67) + frameImages[0].getHeight() / 2 - identity(10)) + identity(this.animFrame3 * 5),
                            effectBitmaps[31], 100, 0, 7);
                }
            } else {
                // Otherwise the first slot of page 1 gets the connector at its left edge, with a
                // final argument of 6 instead of 5.
                if (pageIndex == 1 && i == 0)
                    drawBitmapAnchored(centerX - identity(518) - identity(3), (identity(67) + frameImages[0].getHeight() / 2),
                            frameImages[2], 100, 0, 6);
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
        drawBitmapScaled(identity(1), screenHeight, 2, effectBitmaps[25], 0, 100, 0, 3);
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
}
