/*
 * Draws one battle actor per call to drawActor, reading its state from the Actor at that index of
 * enemies2 and its images from the bitmap arrays held on the view. The actor's action ordinal goes
 * through actionTypeMap() to choose an animation family. Within that family, idx chooses the sheet
 * set: monsterFrames for idx 0–4, bulletFrames row idx-5 for idx 5–10, and bossFrames above that.
 * After the body come untinted overlays in a fixed order: weapon or skill effects, hit effect,
 * attack marker, banner, health bar and floating numbers. Every x coordinate is shifted by
 * scrollX, so all layers scroll together.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.brisarex.log.Logger;

/**
 * SurfaceView that also implements SurfaceHolder.Callback. The drawing code below takes its images
 * from the bitmap arrays and its positions from the Actor objects held in enemies2.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static, so the value is shared by every GameView instance rather than held per view.
     */
    static String statusText;

    static int frame;

    static Bitmap backgroundBitmap2;

    /**
     * Added to every x coordinate drawActor passes on, turning an actor's posX into a screen x;
     * for example, posX 120 with scrollX -40 draws at 80.
     */
    int scrollX;

    /**
     * Indexed [kind][idx][sheet] and used only for actors with idx 0–4. Sheet 1 serves action type
     * 2, sheets 2 and 3 serve the two halves of type 3, sheet 9 serves type 10 and sheet 10 serves
     * type 11. Sheet frameNo supplies the height used to place the health bar.
     */
    Bitmap[][][] monsterFrames;
    /**
     * Row idx-5 belongs to actors with idx 5–10, so row 0 is idx 5. Sheets 0–3 of a row follow the
     * action types. Sheets [0][0] and [0][1] also size and draw the paired effect sprites of idx
     * 5.
     */
    Bitmap[][] bulletFrames;
    /**
     * Flat list of sheets for idx 11 and above. It is picked by boss, by frameNo or by a fixed
     * number that depends on idx and action type.
     */
    Bitmap[] bossFrames;
    /**
     * Entry 11 is the health bar frame, entry 12 its fill, and entry 22 the digit strip handed to
     * drawNumber.
     */
    Bitmap[] effectBitmaps;
    /**
     * Entry 4 holds the attack marker. It is split into three frames, and the actor's slot selects
     * one of them.
     */
    Bitmap[] effectImages2;
    /**
     * Entry 1 is the five-frame overlay drawn during attack frames 2–6 of an idx 4 actor.
     */
    Bitmap[] arrowImages;
    /**
     * Entry 1 is a twelve-frame strip, and the actor's timer walks through it.
     */
    Bitmap[] bannerBitmaps;
    /**
     * Entry 0 is the two-frame overlay drawn during attack frames 2–3 of an idx 0 actor.
     */
    Bitmap[] arrowFrames;
    /**
     * Entry 5 is the six-frame hit effect, cycled by effectTimer modulo 6.
     */
    Bitmap[] hitEffectBitmaps;
    /**
     * Overlays for idx 6–10 actors, chosen by kind. In most branches kind 0 uses entry 3, kind 1
     * uses 6, kind 2 uses 5, kind 3 uses 1 and kind 4 uses 0. The width of the chosen entry is
     * divided by 4 to centre it.
     */
    Bitmap[] buffFrames;
    /**
     * Entry 1 is the five-frame skill effect drawn over actors with idx 11–15.
     */
    Bitmap[] bossEffects;

    /**
     * Every branch of drawActor reads the Actor at the given index. That entry must therefore be
     * non-null, and the index must lie inside the array.
     */
    Actor[] enemies2;

    /**
     * Indexed by the actor's slot. The value is subtracted from the x of the attack marker,
     * shifting it left.
     */
    int[] attackOffsets;
    /**
     * Indexed by the actor's slot. The value is added to the y of the attack marker.
     */
    int[] defenseOffsets;
    // frame count of the attack animation, per unit index
    int[] frameCounts;

    /**
     * Does nothing when the actor is inactive. Otherwise it draws the body sprite, then the
     * overlays in a fixed order, so later layers cover earlier ones. idx must be a valid index
     * into enemies2. The actor's frameIndex, slot and slots values must stay inside the lookup
     * tables used below.
     */
    public void drawActor(int idx) {
        if (enemies2[idx].active) {
            // The same condition is tested again after the body switch to call clearColorFilter().
            // Both tests must stay identical, or the colour set here carries over onto the
            // overlays and onto the next actor drawn.
            if ((enemies2[idx].attacking || enemies2[idx].defending) && (enemies2[idx].slot == 0 || enemies2[idx].slot == 2))
                setTintColor(50, 255, 0, 0);

            // actionTypeMap() is indexed by the action's ordinal. Only types 2, 3, 10, 11 and 12
            // draw a body. Any other type skips the body, but the overlays after the switch are
            // still drawn.
            switch (actionTypeMap()[enemies2[idx].action.ordinal()]) {
                // The case breaks at the first matching idx branch. So idx 0–3, 4, 5, 6–10, 13 and
                // 14 are handled in turn, and every other idx falls through to bossFrames[0].
                case 2: {
                    // idx 0–3 play sheet 1 directly, with frameIndex as the frame and
                    // frameCounts[idx] as the number of frames.
                    if (enemies2[idx].idx <= 3) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1],
                                enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    // idx 4 remaps frameIndex onto the sheet: 0–2 stay the same, 3 shows frame 1,
                    // 4–5 show frames 3–4 and 6 shows frame 0. For example, frameIndex 5 draws
                    // frame 4, and a frameIndex above 6 draws no body at all.
                    if (enemies2[idx].idx == 4) {
                        if (enemies2[idx].frameIndex <= 2) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                    monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1],
                                    enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        if (enemies2[idx].frameIndex == 3) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                    monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1],
                                    1, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        if (4 <= enemies2[idx].frameIndex && enemies2[idx].frameIndex <= 5) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                    monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1],
                                    enemies2[idx].frameIndex - 1, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        if (enemies2[idx].frameIndex == 6) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                    monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1],
                                    0, 100, enemies2[idx].dir, 8);
                        }
                        break;
                    }
                    // frameIndex selects a step: step 0 for frames 0–1, step 1 for frame 2 and
                    // step 2 for anything higher. For example, frameIndex 2 gives step 1, which
                    // places the two sprites at offsets (58, 16) and (54, 37).
                    if (enemies2[idx].idx == 5) {
                        // x/y offsets of the two effect sprites, four values per step
                        int[] offsets = {36, 10, 32, 32, 58, 16, 54, 37, 69, 19, 65, 40};
                        int step;
                        if (enemies2[idx].frameIndex <= 1) {
                            step = 0;
                        } else if (enemies2[idx].frameIndex == 2) {
                            step = 1;
                        } else {
                            step = 2;
                        }
                        // The two copies of bulletFrames[0][0] appear only through frame 4. Each
                        // is shifted left by a tenth of the width of bulletFrames[0][1] and up by
                        // its full height.
                        if (enemies2[idx].frameIndex <= 4) {
                            drawBitmapAnchored(offsets[step * 4] + scrollX + enemies2[idx].posX - bulletFrames[0][1].getWidth() / 10,
                                    offsets[step * 4 + 1] + enemies2[idx].posY + identity(4) - bulletFrames[0][1].getHeight(),
                                    bulletFrames[0][0], 100, enemies2[idx].dir, 0);
                            drawBitmapAnchored(offsets[step * 4 + 2] + scrollX + enemies2[idx].posX - bulletFrames[0][1].getWidth() / 10,
                                    offsets[step * 4 + 3] + enemies2[idx].posY + identity(4) - bulletFrames[0][1].getHeight(),
                                    bulletFrames[0][0], 100, enemies2[idx].dir, 0);
                        }
                        // Frames 0–2 pass through unchanged, 3 and 4 both show frame 3, and
                        // anything higher shows frame 4. For example, frameIndex 6 gives 4.
                        int animFrame = enemies2[idx].frameIndex <= 2 ? enemies2[idx].frameIndex
                                : enemies2[idx].frameIndex != 3 && enemies2[idx].frameIndex != 4 ? 4 : 3;
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                bulletFrames[enemies2[idx].idx - 5][1],
                                animFrame, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    // Overlays for kinds 0 and 2 are drawn before the body, so they sit behind it.
                    // Overlays for kinds 1, 3 and 4 are drawn after it, in front. Each overlay x
                    // is posX minus half a frame width, plus the table offset and a quarter of the
                    // buff width. For example, a 600-pixel sheet with frameCounts 3 subtracts 100.
                    if (6 <= enemies2[idx].idx && enemies2[idx].idx <= 10) {
                        if (enemies2[idx].kind == 0) {
                            if ((enemies2[idx].frameIndex == 0) || (enemies2[idx].frameIndex == 1)) {
                                // Two (x, y) pairs read at frameIndex*2, so only frames 0 and 1
                                // have an entry.
                                int[] offsets = {-5, 85, 15, 91};
                                drawBitmapScaled(scrollX + enemies2[idx].posX - bulletFrames[enemies2[idx].idx - 5][0].getWidth() / (frameCounts[enemies2[idx].idx] * 2)
                                                + identity(offsets[enemies2[idx].frameIndex * 2]) + buffFrames[3].getWidth() / 4,
                                        buffFrames[3].getHeight() + identity(offsets[enemies2[idx].frameIndex * 2 + 1])
                                                + enemies2[idx].posY + identity(4) - bulletFrames[enemies2[idx].idx - 5][0].getHeight(), 2,
                                        buffFrames[3], 0, 100, enemies2[idx].dir, 8);
                            }
                        } else if (enemies2[idx].kind == 2 && ((enemies2[idx].frameIndex == 0) || (enemies2[idx].frameIndex == 1))) {
                            int[] offsets = {-7, 71, -3, 68};
                            drawBitmapScaled(scrollX + enemies2[idx].posX - bulletFrames[enemies2[idx].idx - 5][0].getWidth() / (frameCounts[enemies2[idx].idx] * 2)
                                            + identity(offsets[enemies2[idx].frameIndex * 2]) + buffFrames[5].getWidth() / 4,
                                    buffFrames[5].getHeight() + identity(offsets[enemies2[idx].frameIndex * 2 + 1])
                                            + enemies2[idx].posY + identity(4) - bulletFrames[enemies2[idx].idx - 5][0].getHeight(), 2,
                                    buffFrames[5], 0, 100, enemies2[idx].dir, 8);
                        }
                        // The body of idx 6–10 in action type 2 passes 0 where the other branches
                        // pass the actor's dir.
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx],
                                bulletFrames[enemies2[idx].idx - 5][0],
                                enemies2[idx].frameIndex, 100, 0, 8);
                        // Kind 1 shows its overlay only on frames 0–1. Any other frame leaves the
                        // case early.
                        if (enemies2[idx].kind == 1) {
                            if (enemies2[idx].frameIndex != 0 && enemies2[idx].frameIndex != 1) {
                                break;
                            }
                            int[] offsets = {24, 105, 19, 98};
                            drawBitmapScaled(scrollX + enemies2[idx].posX - bulletFrames[enemies2[idx].idx - 5][0].getWidth() / (frameCounts[enemies2[idx].idx] * 2)
                                            + identity(offsets[enemies2[idx].frameIndex * 2]) + buffFrames[6].getWidth() / 4,
                                    buffFrames[6].getHeight() + identity(offsets[enemies2[idx].frameIndex * 2 + 1])
                                            + enemies2[idx].posY + identity(4) - bulletFrames[enemies2[idx].idx - 5][0].getHeight(), 2,
                                    buffFrames[6], 0, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        // Kinds 3 and 4 show their overlay on frames 1–2. They subtract 1 from
                        // frameIndex so that those frames land on table pairs 0 and 1.
                        if (enemies2[idx].kind == 3) {
                            if (enemies2[idx].frameIndex != 1 && enemies2[idx].frameIndex != 2) {
                                break;
                            }
                            int[] offsets = {33, 81, 29, 118};
                            drawBitmapScaled(scrollX + enemies2[idx].posX - bulletFrames[enemies2[idx].idx - 5][0].getWidth() / (frameCounts[enemies2[idx].idx] * 2)
                                            + identity(offsets[(enemies2[idx].frameIndex - 1) * 2]) + buffFrames[1].getWidth() / 4,
                                    buffFrames[1].getHeight() + identity(offsets[(enemies2[idx].frameIndex - 1) * 2 + 1])
                                            + enemies2[idx].posY + identity(4) - bulletFrames[enemies2[idx].idx - 5][0].getHeight(), 2,
                                    buffFrames[1], 0, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        if (enemies2[idx].kind == 4 && ((enemies2[idx].frameIndex == 1) || (enemies2[idx].frameIndex == 2))) {
                            int[] offsets = {9, 82, -18, 107};
                            drawBitmapScaled(scrollX + enemies2[idx].posX - bulletFrames[enemies2[idx].idx - 5][0].getWidth() / (frameCounts[enemies2[idx].idx] * 2)
                                            + identity(offsets[(enemies2[idx].frameIndex - 1) * 2]) + buffFrames[0].getWidth() / 4,
                                    buffFrames[0].getHeight() + identity(offsets[(enemies2[idx].frameIndex - 1) * 2 + 1])
                                            + enemies2[idx].posY + identity(4) - bulletFrames[enemies2[idx].idx - 5][0].getHeight(), 2,
                                    buffFrames[0], 0, 100, enemies2[idx].dir, 8);
                        }
                        break;
                    }
                    // The frame count is boss plus frameCounts[13], and the sheet is
                    // bossFrames[boss]. For example, boss 1 with frameCounts[13] equal to 4 plays
                    // 5 frames from bossFrames[1].
                    if (enemies2[idx].idx == 13) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), enemies2[idx].boss + frameCounts[enemies2[idx].idx],
                                bossFrames[enemies2[idx].boss],
                                enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    if (enemies2[idx].idx == 14) {
                        // Maps frameIndex 0–6 onto a three-frame sheet. frameIndex must stay below
                        // 7, the length of this table, or the lookup throws
                        // ArrayIndexOutOfBoundsException.
                        int[] frames = {0, 1, 2, 1, 2, 2, 0};
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 3, bossFrames[0],
                                frames[enemies2[idx].frameIndex], 100, enemies2[idx].dir, 8);
                        break;
                    }
                    drawBitmapScaled(scrollX + enemies2[idx].posX,
                            enemies2[idx].posY + identity(4), frameCounts[enemies2[idx].idx], bossFrames[0],
                            enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                    break;
                }
                // Action type 3 splits into two three-frame sheets. Frames 0–2 come from the first
                // sheet. Frames 3–5 come from the next sheet, drawn with identity(27) instead of
                // identity(4) in the y sum and with 3 taken off the frame. frameIndex 6 or higher
                // draws no body.
                case 3: {
                    if (enemies2[idx].idx <= 4) {
                        if (enemies2[idx].frameIndex < 3) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), 3,
                                    monsterFrames[enemies2[idx].kind][enemies2[idx].idx][2],
                                    enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        if (3 <= enemies2[idx].frameIndex && enemies2[idx].frameIndex < 6) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(27), 3,
                                    monsterFrames[enemies2[idx].kind][enemies2[idx].idx][3],
                                    enemies2[idx].frameIndex - 3, 100, enemies2[idx].dir, 8);
                        }
                        break;
                    }
                    // idx 5 uses a single eight-frame sheet, and frameIndex is passed straight
                    // through.
                    if (enemies2[idx].idx == 5) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 8,
                                bulletFrames[enemies2[idx].idx - 5][2],
                                enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    if (6 <= enemies2[idx].idx && enemies2[idx].idx <= 10) {
                        if (enemies2[idx].frameIndex < 3) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), 3,
                                    bulletFrames[enemies2[idx].idx - 5][1],
                                    enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                            break;
                        }
                        if (3 <= enemies2[idx].frameIndex && enemies2[idx].frameIndex < 6) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(27), 3,
                                    bulletFrames[enemies2[idx].idx - 5][2],
                                    enemies2[idx].frameIndex - 3, 100, enemies2[idx].dir, 8);
                        }
                        break;
                    }
                    // Sets the first of the two boss sheets: 4 for idx 13, 1 for idx 14 and 2
                    // otherwise. The second half uses the sheet after it. For example, idx 13 at
                    // frameIndex 3 draws bossFrames[5] frame 0.
                    int bossFrame;
                    if (enemies2[idx].idx == 13) {
                        bossFrame = 4;
                    } else if (enemies2[idx].idx == 14) {
                        bossFrame = 1;
                    } else {
                        bossFrame = 2;
                    }
                    if (enemies2[idx].frameIndex < 3) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 3, bossFrames[bossFrame],
                                enemies2[idx].frameIndex, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    if (3 <= enemies2[idx].frameIndex && enemies2[idx].frameIndex < 6) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(27), 3,
                                bossFrames[bossFrame + 1],
                                enemies2[idx].frameIndex - 3, 100, enemies2[idx].dir, 8);
                    }
                    break;
                }
                // Action type 10 loops its animation by taking frameIndex modulo the frame count.
                // idx 5 is the exception: it always shows frame 0.
                case 10: {
                    if (enemies2[idx].idx <= 4) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 3,
                                monsterFrames[enemies2[idx].kind][enemies2[idx].idx][9],
                                enemies2[idx].frameIndex % 3, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    if (enemies2[idx].idx == 5) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4,
                                bulletFrames[enemies2[idx].idx - 5][3],
                                0, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    // idx 8 is tested before the 6–10 range. It therefore cycles four frames of
                    // sheet 3 and never gets a buff overlay.
                    if (enemies2[idx].idx == 8) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4,
                                bulletFrames[enemies2[idx].idx - 5][3],
                                enemies2[idx].frameIndex % 4, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    if (6 <= enemies2[idx].idx && enemies2[idx].idx <= 10) {
                        if (enemies2[idx].kind == 0) {
                            // The last term makes the overlay bob. frameIndex%3%2*8 gives 0, 8, 0
                            // across each three frames; for example, frameIndex 4 gives 4%3 = 1,
                            // then 1%2 = 1, so 8. The kind 2 overlay has no such term and stays
                            // still.
                            drawBitmapScaled(buffFrames[3].getWidth() / 4 + scrollX + enemies2[idx].posX - enemies2[idx].width / 2 + identity(13),
                                    buffFrames[3].getHeight() + enemies2[idx].posY + identity(4)
                                            - bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight() + identity(90)
                                            + identity(enemies2[idx].frameIndex % 3 % 2 * 8), 2,
                                    buffFrames[3], 0, 100, enemies2[idx].dir, 8);
                        } else if (enemies2[idx].kind == 1) {
                            drawBitmapScaled(buffFrames[6].getWidth() / 4 + scrollX + enemies2[idx].posX - enemies2[idx].width / 2 + identity(36),
                                    buffFrames[6].getHeight() + enemies2[idx].posY + identity(4)
                                            - bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight() + identity(103)
                                            + identity(enemies2[idx].frameIndex % 3 % 2 * 7), 2,
                                    buffFrames[6], 0, 100, enemies2[idx].dir, 8);
                        } else if (enemies2[idx].kind == 2) {
                            drawBitmapScaled(buffFrames[5].getWidth() / 4 + scrollX + enemies2[idx].posX - enemies2[idx].width / 2 + identity(21),
                                    buffFrames[5].getHeight() + enemies2[idx].posY + identity(4)
                                            - bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight() + identity(72), 2,
                                    buffFrames[5], 0, 100, enemies2[idx].dir, 8);
                        }
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 3,
                                bulletFrames[enemies2[idx].idx - 5][3],
                                enemies2[idx].frameIndex % 3, 100, enemies2[idx].dir, 8);
                        break;
                    }
                    // Actors above idx 10 in this action draw bossFrames[frameNo] as a four-frame
                    // loop.
                    drawBitmapScaled(scrollX + enemies2[idx].posX,
                            enemies2[idx].posY + identity(4), 4,
                            bossFrames[enemies2[idx].frameNo],
                            enemies2[idx].frameIndex % 4, 100, enemies2[idx].dir, 8);
                    break;
                }
                // Action type 11 chooses a two-frame loop of sheet 10 for idx 0 and 4, and for
                // kind 4 with idx 1 or 3. Other idx 1–3 get a seven-frame loop; for example, kind
                // 2 with idx 2 at frameIndex 9 shows frame 2.
                case 11:
                    if ((enemies2[idx].idx == 0) || (enemies2[idx].idx == 4)) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 2,
                                monsterFrames[enemies2[idx].kind][enemies2[idx].idx][10],
                                enemies2[idx].frameIndex % 2, 100, enemies2[idx].dir, 8);
                    } else if ((enemies2[idx].kind == 4) && (enemies2[idx].idx == 1)) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 2,
                                monsterFrames[enemies2[idx].kind][enemies2[idx].idx][10],
                                enemies2[idx].frameIndex % 2, 100, enemies2[idx].dir, 8);
                    } else if ((enemies2[idx].kind == 4) && (enemies2[idx].idx == 3)) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 2,
                                monsterFrames[enemies2[idx].kind][enemies2[idx].idx][10],
                                enemies2[idx].frameIndex % 2, 100, enemies2[idx].dir, 8);
                    } else if ((enemies2[idx].idx >= 1) && (enemies2[idx].idx <= 3)) {
                        // Logs kind, idx and frameIndex each time this branch draws, so it fires
                        // once per frame while such an actor is in action type 11.
                        Logger.logDebug(" kind = " + enemies2[idx].kind + " idx = " + enemies2[idx].idx + "anim = " + enemies2[idx].frameIndex);
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 7,
                                monsterFrames[enemies2[idx].kind][enemies2[idx].idx][10],
                                enemies2[idx].frameIndex % 7, 100, enemies2[idx].dir, 8);
                    } else if (enemies2[idx].idx == 5) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4,
                                bulletFrames[enemies2[idx].idx - 5][3],
                                enemies2[idx].frameIndex % 4, 100, enemies2[idx].dir, 8);
                    } else if (enemies2[idx].idx == 8) {
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4,
                                bulletFrames[enemies2[idx].idx - 5][3],
                                enemies2[idx].frameIndex % 4, 100, enemies2[idx].dir, 8);
                    } else if ((enemies2[idx].idx >= 6) && (enemies2[idx].idx <= 10)) {
                        // This chain tests idx == 6 first, then kind. So an idx 6 actor always
                        // gets the buffFrames[3] overlay whatever its kind, while idx 7–10 actors
                        // get an overlay only for kind 1 or 2.
                        if (enemies2[idx].idx == 6) {
                            drawBitmapScaled(buffFrames[3].getWidth() / 4 + scrollX + enemies2[idx].posX - enemies2[idx].width / 2 + identity(13),
                                    buffFrames[3].getHeight() + enemies2[idx].posY + identity(4)
                                            - bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight() + identity(90)
                                            + identity(enemies2[idx].frameIndex % 3 % 2 * 8), 2,
                                    buffFrames[3], 0, 100, enemies2[idx].dir, 8);
                        } else if (enemies2[idx].kind == 1) {
                            drawBitmapScaled(buffFrames[6].getWidth() / 4 + scrollX + enemies2[idx].posX - enemies2[idx].width / 2 + identity(36),
                                    buffFrames[6].getHeight() + enemies2[idx].posY + identity(4)
                                            - bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight() + identity(103)
                                            + identity(enemies2[idx].frameIndex % 3 % 2 * 7), 2,
                                    buffFrames[6], 0, 100, enemies2[idx].dir, 8);
                        } else if (enemies2[idx].kind == 2) {
                            drawBitmapScaled(buffFrames[5].getWidth() / 4 + scrollX + enemies2[idx].posX - enemies2[idx].width / 2 + identity(21),
                                    buffFrames[5].getHeight() + enemies2[idx].posY + identity(4)
                                            - bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight() + identity(72), 2,
                                    buffFrames[5], 0, 100, enemies2[idx].dir, 8);
                        }
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 3,
                                bulletFrames[enemies2[idx].idx - 5][3],
                                enemies2[idx].frameIndex % 3, 100, enemies2[idx].dir, 8);
                    } else {
                        // Sheet 7 (idx 13) is looped over two frames. Sheet 4 (idx 14) and sheet 5
                        // (every other idx) are looped over six.
                        int bossFrame;
                        if (enemies2[idx].idx == 13) {
                            bossFrame = 7;
                        } else if (enemies2[idx].idx == 14) {
                            bossFrame = 4;
                        } else {
                            bossFrame = 5;
                        }
                        Logger.logDebug("iBoss[ntem ] = " + bossFrame);
                        if (bossFrame == 7) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), 2,
                                    bossFrames[bossFrame],
                                    enemies2[idx].frameIndex % 2, 100, enemies2[idx].dir, 8);
                        } else {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY + identity(4), 6,
                                    bossFrames[bossFrame],
                                    enemies2[idx].frameIndex % 6, 100, enemies2[idx].dir, 8);
                        }
                    }
                    break;
                // Each idx in 11–15 has its own table that maps frameIndex onto sheet frames. The
                // idx 11 table has six entries, so frameIndex must stay in 0–5 there, and in 0–6
                // for the others. Any idx outside 11–15 draws no body.
                case 12:
                    if (enemies2[idx].idx == 11) {
                        int[] frames = {0, 1, 2, 1, 2, 3};
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4, bossFrames[1],
                                frames[enemies2[idx].frameIndex], 100, enemies2[idx].dir, 8);
                        break;
                    } else if (enemies2[idx].idx == 12) {
                        int[] frames = {0, 1, 2, 1, 2, 3, 0};
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4, bossFrames[1],
                                frames[enemies2[idx].frameIndex], 100, enemies2[idx].dir, 8);
                        break;
                    } else if (enemies2[idx].idx == 13) {
                        // idx 13 uses the four-frame sheet bossFrames[3], ending on frame 1
                        // instead of 0.
                        int[] frames = {0, 1, 2, 3, 2, 3, 1};
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4, bossFrames[3],
                                frames[enemies2[idx].frameIndex], 100, enemies2[idx].dir, 8);
                        break;
                    } else if (enemies2[idx].idx == 14) {
                        int[] frames = {0, 1, 2, 1, 2, 2, 0};
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 3, bossFrames[0],
                                frames[enemies2[idx].frameIndex], 100, enemies2[idx].dir, 8);
                        break;
                    } else if (enemies2[idx].idx == 15) {
                        int[] frames = {0, 1, 2, 1, 2, 3, 0};
                        drawBitmapScaled(scrollX + enemies2[idx].posX,
                                enemies2[idx].posY + identity(4), 4, bossFrames[1],
                                frames[enemies2[idx].frameIndex], 100, enemies2[idx].dir, 8);
                    }
                    break;
                default:
                    break;
            }

            // Runs after the body switch, so the colour set before it applies to the body sprite
            // only.
            if ((enemies2[idx].attacking || enemies2[idx].defending) && (enemies2[idx].slot == 0 || enemies2[idx].slot == 2))
                clearColorFilter();

            // Weapon and skill overlays are keyed on idx alone and drawn after the colour is
            // cleared. So they are never coloured, and they always pass 0 instead of the actor's
            // dir.
            switch (enemies2[idx].idx) {
                case 0:
                    // On attack frames 2 and 3, arrowFrames[0] shows frames 0 and 1. The overlay
                    // is shifted left by an eighth of the width of sheet 1 and raised by that
                    // sheet's height.
                    if (enemies2[idx].action == Action.ATTACK) {
                        if ((enemies2[idx].frameIndex == 2) || (enemies2[idx].frameIndex == 3)) {
                            drawBitmapScaled((scrollX + enemies2[idx].posX - monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1].getWidth() / 8 + identity(3)),
                                    enemies2[idx].posY + identity(4) - monsterFrames[enemies2[idx].kind][enemies2[idx].idx][1].getHeight() + identity(33), 2,
                                    arrowFrames[0],
                                    enemies2[idx].frameIndex - 2, 100, 0, 0);
                        }
                    }
                    break;
                case 4:
                    // On attack frames 2–6, arrowImages[1] shows frames 0–4, anchored at the
                    // actor's raw posY without the identity(4) offset.
                    if (enemies2[idx].action == Action.ATTACK) {
                        if ((2 <= enemies2[idx].frameIndex) && (enemies2[idx].frameIndex <= 6)) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY, 5,
                                    arrowImages[1]
                                    , enemies2[idx].frameIndex - 2, 100, 0, 8);
                        }
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    // SKILL triggers the effect for any idx from 11 to 15, but ATTACK triggers it
                    // only for idx 14. Frames 1–5 map to effect frames 0–4.
                    if ((enemies2[idx].idx == 14 && enemies2[idx].action == Action.ATTACK) || (enemies2[idx].action == Action.SKILL)) {
                        if (1 <= enemies2[idx].frameIndex && enemies2[idx].frameIndex <= 5) {
                            drawBitmapScaled(scrollX + enemies2[idx].posX,
                                    enemies2[idx].posY, 5, bossEffects[1],
                                    enemies2[idx].frameIndex - 1, 100, 0, 8);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The hit effect cycles six frames on effectTimer. The argument that other calls set
            // to 100 drops to 50 on the tick where effectTimer is exactly 40. For example,
            // effectTimer 40 draws frame 4 with 50.
            if ((enemies2[idx].effectTimer > 0)) {
                int textColor = (enemies2[idx].effectTimer == 40) ? 50 : 100;
                drawBitmapScaled(scrollX + enemies2[idx].posX, enemies2[idx].posY + 20, 6,
                        hitEffectBitmaps[5],
                        enemies2[idx].effectTimer % 6, textColor, 0, 8);
            }
            // Drawn only while attacking and timer is 0. The marker is drawn from a three-frame
            // sheet, with the slot as the frame. Its x is moved left by half the actor's width
            // plus attackOffsets[slot], and its y is moved by defenseOffsets[slot].
            if (enemies2[idx].attacking && (enemies2[idx].timer == 0)) {
                int deployType = 3;
                drawBitmapScaled(scrollX + enemies2[idx].posX - enemies2[idx].width / 2 - attackOffsets[enemies2[idx].slot],
                        enemies2[idx].posY + defenseOffsets[enemies2[idx].slot], deployType,
                        effectImages2[4], enemies2[idx].slot, 100, 0, 3);
            }
            // The banner follows a countdown. Timer 59–51 plays frames 0–8 as 59 minus timer, 50–3
            // holds frame 9, and 2–1 plays frames 10–11 as 12 minus timer. For example, timer 55
            // shows frame 4, and timer 1 shows frame 11. A timer above 59 draws nothing.
            if (enemies2[idx].timer > 0) {
                if (51 <= enemies2[idx].timer && enemies2[idx].timer <= 59) {
                    drawBitmapScaled(scrollX + enemies2[idx].posX,
                            enemies2[idx].posY + identity(4) + identity(30), 12, bannerBitmaps[1],
                            59 - enemies2[idx].timer, 100, 0, 8);
                } else if (3 <= enemies2[idx].timer && enemies2[idx].timer <= 50) {
                    drawBitmapScaled(scrollX + enemies2[idx].posX,
                            enemies2[idx].posY + identity(4) + identity(30), 12, bannerBitmaps[1], 9,
                            100, 0, 8);
                } else if (1 <= enemies2[idx].timer && enemies2[idx].timer <= 2) {
                    drawBitmapScaled(scrollX + enemies2[idx].posX,
                            enemies2[idx].posY + identity(4) + identity(30), 12, bannerBitmaps[1],
                            12 - enemies2[idx].timer, 100, 0, 8);
                }
            }

            // The height of sheet frameNo in the actor's own sheet family sets how far above posY
            // the health bar and the floating numbers are placed.
            int nHeight;
            if (enemies2[idx].idx <= 4) {
                nHeight = monsterFrames[enemies2[idx].kind][enemies2[idx].idx][enemies2[idx].frameNo].getHeight();
            } else if (5 <= enemies2[idx].idx && enemies2[idx].idx <= 10) {
                nHeight = bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight();
            } else {
                nHeight = bossFrames[enemies2[idx].frameNo].getHeight();
            }
            // health bar frame and fill
            drawBitmapAnchored(scrollX + enemies2[idx].posX - effectBitmaps[11].getWidth() / 2,
                    enemies2[idx].posY - nHeight - identity(25),
                    effectBitmaps[11],
                    100, 0, 0);
            // The fill width is health*88/maxHealth in integer maths, so full health gives 88 and
            // half of 60 (30) gives 44. A maxHealth of 0 throws ArithmeticException, and health
            // above maxHealth makes the fill wider than 88. The fill is inset by identity(4) on
            // both axes inside the frame.
            drawSprite(scrollX + enemies2[idx].posX - effectBitmaps[11].getWidth() / 2 + identity(4),
                    enemies2[idx].posY - nHeight - identity(25) + identity(4),
                    identity(enemies2[idx].health * 88 / enemies2[idx].maxHealth),
                    effectBitmaps[12].getHeight(),
                    effectBitmaps[12],
                    0.0F, 0, 100, 0, 0);

            // Offsets indexed by a slots value from 0 to 4: offA is added to x and offB to y. For
            // example, value 2 places the number 20 to the right and 15 up from the top of the
            // sprite.
            int[] offA = {0, 10, 20, 30, 40};
            int[] offB = {-20, -25, -15, 0, 20};
            // slots and numbers are walked in parallel over five entries. A negative slots entry
            // means no number, and any other value must be 0–4 to index offA and offB.
            for (int i = 0; i < 5; i++) {
                if (enemies2[idx].slots[i] >= 0) {

                    if (enemies2[idx].idx <= 4) {
                        nHeight = monsterFrames[enemies2[idx].kind][enemies2[idx].idx][enemies2[idx].frameNo].getHeight();
                    } else if (5 <= enemies2[idx].idx && enemies2[idx].idx <= 10) {
                        nHeight = bulletFrames[enemies2[idx].idx - 5][enemies2[idx].frameNo].getHeight();
                    } else {
                        nHeight = bossFrames[enemies2[idx].frameNo].getHeight();
                    }
                    // A slots value of 0 passes 150 and 100 as the last two arguments, values 1–3
                    // pass 0 and 100, and 4 passes 0 and 50.
                    if (enemies2[idx].slots[i] == 0) {
                        drawNumber(scrollX + enemies2[idx].posX + offA[enemies2[idx].slots[i]],
                                enemies2[idx].posY - nHeight + offB[enemies2[idx].slots[i]],
                                10,
                                effectBitmaps[22],
                                enemies2[idx].numbers[i], 0, 0, false, 150, 100);
                    } else if (1 <= enemies2[idx].slots[i] && enemies2[idx].slots[i] <= 3) {
                        drawNumber(scrollX + enemies2[idx].posX + offA[enemies2[idx].slots[i]],
                                enemies2[idx].posY - nHeight + offB[enemies2[idx].slots[i]],
                                10,
                                effectBitmaps[22],
                                enemies2[idx].numbers[i], 0, 0, false, 0, 100);
                    } else {
                        drawNumber(scrollX + enemies2[idx].posX + offA[enemies2[idx].slots[i]],
                                enemies2[idx].posY - nHeight + offB[enemies2[idx].slots[i]],
                                10,
                                effectBitmaps[22],
                                enemies2[idx].numbers[i], 0, 0, false, 0, 50);
                    }
                }
            }

        }
    }
}
