/*
 * Renders one battle unit per call of drawUnit onto the shared static canvas, picking images from
 * the unit's state, its kind and its animation frame. The work runs in a fixed order. An optional
 * tint is set, the body is drawn through a switch on the unit's mapped state, and the tint is
 * cleared. A second switch on the same state adds weapon and movement overlays, and then
 * timer-driven effects, skill lock markers, strike effects, banners, the health bar and floating
 * numbers are layered on top. Every x is shifted by scrollX, and since each later draw covers
 * earlier ones, reordering these blocks changes what appears in front.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Holds the image arrays, the unit pool and the skill state that drawUnit reads. drawUnit calls
 * its drawing helpers unqualified and also rotates the canvas field directly around some of those
 * calls.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
    static String statusText;
    static int frame;
    public static int gameState;
    /**
     * Shared by every draw call, and drawUnit uses it directly for save, rotate and restore, so it
     * must be set before drawUnit runs.
     */
    static Canvas canvas;
    Bitmap bulletIcon;
    /**
     * Added to every unit x before drawing, turning world x into screen x, while unit y is used as
     * it is.
     */
    int scrollX;
    /**
     * The first index is the unit kind and the second an image row; drawUnit reads rows 0 to 5 and
     * also the row named by unit.spriteIndex.
     */
    Bitmap[][] unitSprites;
    Bitmap[] hudImages;
    Bitmap[] effectImages2;
    Bitmap[] bulletSprites;
    Bitmap[] jumpEffects;
    Bitmap[] bannerBitmaps;
    Bitmap[] chargeEffects;
    Bitmap[] lockEffects;
    /**
     * drawUnit reads entries 5, 6 and 7: the burst icon, the charge icon and the charge effect
     * strip.
     */
    Bitmap[] arrowFrames;
    Bitmap[] bombEffects;
    Bitmap[] buttonIcons;
    Bitmap[] arrowImages;
    /**
     * The hit-effect loop in drawUnit reads entries 0 to 99, so this pool must hold at least 100
     * units and every entry must be non-null.
     */
    Unit[] units;
    /**
     * drawUnit reads only entry 2, using its durations[1] to place the phase-two lock animation
     * window.
     */
    SkillInfo[] skillInfos;
    /**
     * Read for skill type 2 only: targets[0] during the active timer window, and targets 1 to 10
     * during phase 2 against timers[1].
     */
    SkillState skillState;
    /**
     * Indexed by kind % 9, giving the frame count passed when a stand pose is drawn from row 0.
     */
    int[] standFrameCounts;
    /**
     * Maps currentFrame in the moving state to a pose. Results 0 to 2 pick a frame from row 1, and
     * results 3 to 5 pick frames 0 to 2 from row 2.
     */
    int[] moveFrameMap;
    /**
     * Per-frame x shift of the generic hit effect, indexed by hitEffectFrame together with
     * hitOffsetY.
     */
    int[] hitOffsetX;
    int[] hitOffsetY;

    /**
     * Draws the unit at index currentUnit, and nothing at all when its exist flag is false. The
     * index is also compared with skill targets and with other units' targetId to find effects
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
        // are picked by currentFrame - 1, so only frames 1 to 4 are valid.
        int[][] fireOffsets2 = {{2, 25, 25, 7, 46, 7}, {3, 58, -20, 44, -13, 18}, {45, 57, 20, 66, -3, 66},
                {53, 40, 32, 60, 15, 65}};
        Unit unit = units[currentUnit];
        if (unit.exist) {
            // Only one tint is applied, by priority: a running hit flash first, then the status
            // flash on every fifth tick of its timer, then the hit effect on its frames 0 and 2.
            // These three conditions are repeated after the body switch to clear the tint, so any
            // change here must be mirrored there or the tint stays on for later draws.
            if (unit.hitFlashTimer > 0) {
                setTintColor(50, 255, 0, 0);
            } else if (unit.statusFlashTimer > 0 && unit.statusFlashTimer % 5 == 0) {
                setTintColor(50, 150, 0, 255);
            } else if (unit.hitEffect && (unit.hitEffectFrame == 0 || unit.hitEffectFrame == 2)) {
                setTintColor(50, 255, 0, 0);
            }
            // The switch keys on the case number that unitStateSwitchMap gives for the state's
            // ordinal, not on the ordinal itself. The label lets the nested switch in case 4 leave
            // the whole body block with break drawBody.
            drawBody: switch (unitStateSwitchMap()[unit.state.ordinal()]) {
                case 1:
                    {
                        // For kind % 9 == 2, frame 3 reuses frame 0 of the three-frame strip
                        // instead of indexing past it.
                        if (unit.kind % 9 == 2) {
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                        unitSprites[unit.kind][0], 0, 100, 0, 8);
                                break;
                            }
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                    unitSprites[unit.kind][0], unit.currentFrame, 100, 0, 8);
                            break;
                        }
                        if (unit.kind % 9 == 4) {
                            // Kind % 9 == 4 has five stand frames, and any currentFrame of 5 or
                            // more falls back to frame 0.
                            if (unit.currentFrame < 5) {
                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 5,
                                        unitSprites[unit.kind][0], unit.currentFrame, 100, 0, 8);
                                break;
                            }
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 5,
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
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                            standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.currentFrame,
                                            200, 100, unit.hitColor, 8);
                                    break;
                                }
                                if (unit.angle == 201) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                            standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.currentFrame,
                                            150, 60, unit.hitColor, 8);
                                    break;
                                }
                                if (unit.angle == 202) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                            standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.currentFrame,
                                            120, 30, unit.hitColor, 8);
                                }
                                break;
                            }
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                    standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.currentFrame, 100,
                                    unit.hitColor, 8);
                            break;
                        }
                        // Kind % 9 == 5 draws an extra row 4 image before its body, so the body
                        // covers it: flat at frame 0, and turned 30 degrees at frame 1 about a
                        // point half that image's height above its anchor. There is no break, so
                        // control continues to the common stand draw below.
                        if (unit.kind % 9 == 5) {
                            if (unit.currentFrame == 0) {
                                drawBitmapScaledByIndex(scrollX + unit.x - identity(55), unit.y - identity(50), 3,
                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                            } else if (unit.currentFrame == 1) {
                                // save and restore bracket the rotation so that later draws on the
                                // shared canvas are not turned.
                                canvas.save();
                                canvas.rotate(30.0F, scrollX + unit.x - identity(40),
                                        unit.y - identity(90) - unitSprites[unit.kind][4].getHeight() / 2);
                                drawBitmapScaledByIndex(scrollX + unit.x - identity(40), unit.y - identity(90), 3,
                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                                canvas.restore();
                            }
                        }
                        // Common stand draw for every kind not handled above, using the frame
                        // count for kind % 9 and the unit's hitColor.
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                standFrameCounts[unit.kind % 9], unitSprites[unit.kind][0], unit.currentFrame, 100,
                                unit.hitColor, 8);
                        break;
                    }
                case 2:
                    // Kind % 9 == 5 moves with a six-frame strip from row 1, indexed directly by
                    // currentFrame. It is lowered by a further identity(20) and skips
                    // moveFrameMap.
                    if (unit.kind % 9 == 5) {
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]) + identity(20),
                                6, unitSprites[unit.kind][1], unit.currentFrame, 100, unit.hitColor, 8);
                        break;
                    }
                    if (unit.kind % 9 == 8) {
                        // Kind % 9 == 8 uses the same pose mapping as other kinds. For variant 1,
                        // poses 0, 1 and 2 go through the twinkle draw with 200,100, 150,60 and
                        // 120,30, just as angle picks them in the stand state.
                        if (moveFrameMap[unit.currentFrame] < 3) {
                            if (unit.variant == 1) {
                                if (moveFrameMap[unit.currentFrame] == 0) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                            unitSprites[unit.kind][1], moveFrameMap[unit.currentFrame], 200, 100,
                                            unit.hitColor, 8);
                                    break;
                                }
                                if (moveFrameMap[unit.currentFrame] == 1) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                            unitSprites[unit.kind][1], moveFrameMap[unit.currentFrame], 150, 60,
                                            unit.hitColor, 8);
                                    break;
                                }
                                if (moveFrameMap[unit.currentFrame] == 2) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                            unitSprites[unit.kind][1], moveFrameMap[unit.currentFrame], 120, 30,
                                            unit.hitColor, 8);
                                }
                                break;
                            }
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                    unitSprites[unit.kind][1], moveFrameMap[unit.currentFrame], 100, unit.hitColor, 8);
                            break;
                        }
                        // Pose 5 fades out with alpha 100 - (currentFrame - 7) * 30, so frames 7,
                        // 8 and 9 give 100, 70 and 40. A currentFrame below 7 would give an alpha
                        // above 100.
                        if (moveFrameMap[unit.currentFrame] == 5) {
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(moveOffsets[unit.kind]), 3,
                                    unitSprites[unit.kind][2], moveFrameMap[unit.currentFrame] - 3,
                                    100 - (unit.currentFrame - 7) * 30, unit.hitColor, 8);
                            break;
                        }
                        // Poses 3 and 4 draw frames 0 and 1 of row 2, positioned with moveOffsets
                        // instead of standOffsets.
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(moveOffsets[unit.kind]), 3,
                                unitSprites[unit.kind][2], moveFrameMap[unit.currentFrame] - 3, 100, unit.hitColor, 8);
                        break;
                    }
                    // For all other kinds, pose 2 for instance draws frame 2 of row 1, and pose 4
                    // draws frame 1 of row 2.
                    if (moveFrameMap[unit.currentFrame] < 3) {
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 3,
                                unitSprites[unit.kind][1], moveFrameMap[unit.currentFrame], 100, unit.hitColor, 8);
                        break;
                    }
                    if (moveFrameMap[unit.currentFrame] == 5) {
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(moveOffsets[unit.kind]), 3,
                                unitSprites[unit.kind][2], moveFrameMap[unit.currentFrame] - 3,
                                100 - (unit.currentFrame - 7) * 30, unit.hitColor, 8);
                        break;
                    }
                    drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(moveOffsets[unit.kind]), 3,
                            unitSprites[unit.kind][2], moveFrameMap[unit.currentFrame] - 3, 100, unit.hitColor, 8);
                    break;
                case 4:
                    {
                        // With variant 1, every branch of the inner switch, default included, ends
                        // in break drawBody. The shared code after that switch therefore runs only
                        // when variant is not 1.
                        if (unit.variant == 1) {
                            switch (unit.kind % 9) {
                                case 0:
                                    {
                                        // This test recurs in most kind branches. While unit.y is
                                        // less than identity(574) - identity(100) + flyOffset the
                                        // airborne images are drawn, and otherwise the row 4 image
                                        // at the stand offset; on the canvas a smaller y is higher
                                        // on screen.
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            // Airborne kind 0 works by frame. Frame 1 draws row 3
                                            // turned by angle about a point half its height above
                                            // the anchor, frames 2 to 5 play frames 0 to 3 of
                                            // arrowImages[3], and frame 6 on holds its frame 4
                                            // turned by angle. Frame 0 draws nothing while
                                            // airborne.
                                            if (unit.currentFrame == 1) {
                                                int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                                                drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y,
                                                        unitSprites[unit.kind][3], 100, 0, 8);
                                                canvas.restore();
                                                break drawBody;
                                            }
                                            if (2 <= unit.currentFrame && unit.currentFrame <= 5) {
                                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 5, arrowImages[3],
                                                        unit.currentFrame - 2, 100, 0, 8);
                                                break drawBody;
                                            }
                                            if (unit.currentFrame >= 6) {
                                                int halfHeight = arrowImages[3].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 5, arrowImages[3], 4, 100,
                                                        0, 8);
                                                canvas.restore();
                                            }
                                            break drawBody;
                                        }
                                        // At or below the line, frame 0 still draws the turned
                                        // frame 4 of arrowImages[3], lowered by identity(30), with
                                        // the pivot lowered by the same amount so the turn keeps
                                        // its centre.
                                        if (unit.currentFrame == 0) {
                                            int halfHeight = arrowImages[3].getHeight() / 2;
                                            canvas.save();
                                            canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight + identity(30));
                                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(30), 5,
                                                    arrowImages[3], 4, 100, 0, 8);
                                            canvas.restore();
                                            break drawBody;
                                        }
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 1:
                                    {
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            // The airborne kind 1 body goes by frame: frames 0 to
                                            // 2 use row 3, frames 3 to 5 play frames 0 to 2 of row
                                            // 0, frames 6 and 7 hold frame 2, and later frames use
                                            // row 4.
                                            if (unit.currentFrame <= 2) {
                                                drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y,
                                                        unitSprites[unit.kind][3], 100, 0, 8);
                                            } else if (3 <= unit.currentFrame && unit.currentFrame <= 5) {
                                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 4,
                                                        unitSprites[unit.kind][0], unit.currentFrame - 3, 100, 0, 8);
                                            } else if (6 <= unit.currentFrame && unit.currentFrame <= 7) {
                                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 4,
                                                        unitSprites[unit.kind][0], 2, 100, 0, 8);
                                            } else {
                                                drawBitmapScaledByIndex(scrollX + unit.x,
                                                        unit.y + identity(standOffsets[unit.kind]), 4,
                                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                                            }
                                            // Vertical shift of the arrowImages[5] effect for
                                            // frames 1 to 3, set one row 3 height above unit.y.
                                            // Frame 2, for example, uses index 1 and so an offset
                                            // of 0.
                                            int[] effectOffsets = {15, 0, -5};
                                            if (1 <= unit.currentFrame && unit.currentFrame <= 3) {
                                                drawBitmapScaledByIndex(scrollX + unit.x,
                                                        unit.y - unitSprites[unit.kind][3].getHeight()
                                                                + identity(effectOffsets[unit.currentFrame - 1]), 3,
                                                        arrowImages[5], unit.currentFrame - 1, 100, 0, 8);
                                                break drawBody;
                                            }
                                            // From frame 4 on, the effect holds its last frame at
                                            // a fixed identity(15) above the row 3 height.
                                            if (unit.currentFrame >= 4) {
                                                drawBitmapScaledByIndex(scrollX + unit.x,
                                                        unit.y - unitSprites[unit.kind][3].getHeight() - identity(15), 3,
                                                        arrowImages[5], 2, 100, 0, 8);
                                            }
                                            break drawBody;
                                        }
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 2:
                                case 3:
                                    {
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            // Frames 1 to 3 add a three-frame effect at the unit's
                                            // hand point, turned -20 degrees about that point and
                                            // drawn with a last argument of 1 instead of 8.
                                            if (1 <= unit.currentFrame && unit.currentFrame <= 3) {
                                                canvas.save();
                                                canvas.rotate(-20.0F, scrollX + unit.handX, unit.handY);
                                                drawBitmapScaledByIndex(scrollX + unit.handX, unit.handY, 3,
                                                        arrowImages[0], unit.currentFrame - 1, 100, 0, 1);
                                                canvas.restore();
                                            }
                                            // Kind 2 always uses row 3, while kind 3 uses row 3
                                            // until turned is set and row 4 after. Either image is
                                            // turned by angle about half its own height above
                                            // unit.y.
                                            if (unit.kind % 9 != 2 && (unit.kind % 9 != 3 || unit.turned)) {
                                                int halfHeight = unitSprites[unit.kind][4].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 4,
                                                        unitSprites[unit.kind][4], 0, 100, 0, 8);
                                                canvas.restore();
                                            } else {
                                                int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                                canvas.save();
                                                canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                                                drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y,
                                                        unitSprites[unit.kind][3], 100, 0, 8);
                                                canvas.restore();
                                            }
                                            // Frame 3 adds arrowImages[1] at the unit's position,
                                            // unrotated, since it comes after the restore.
                                            if (unit.currentFrame == 3) {
                                                drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y, arrowImages[1], 100, 0,
                                                        8);
                                            }
                                            break drawBody;
                                        }
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 4:
                                    // Kind 4 has no height test. Frames 1 to 12 loop a six-frame
                                    // effect with index (currentFrame - 1) % 6, so frame 8 gives
                                    // index 1, and from frame 9 the row 4 image is drawn
                                    // underneath it first.
                                    if (unit.currentFrame >= 9) {
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                    }
                                    if (1 <= unit.currentFrame && unit.currentFrame <= 12) {
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 6, arrowImages[7],
                                                (unit.currentFrame - 1) % 6, 100, 0, 8);
                                    }
                                    break drawBody;
                                case 5:
                                    {
                                        // Airborne kind 5 draws row 2, the same row its other
                                        // states use, with the arrowImages[5] effect identity(10)
                                        // above it. Frames 1 to 3 play effect frames 0 to 2, and
                                        // any other frame holds frame 2.
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y, unitSprites[unit.kind][2],
                                                    100, 0, 8);
                                            if (1 <= unit.currentFrame && unit.currentFrame <= 3) {
                                                drawBitmapScaledByIndex(scrollX + unit.x,
                                                        unit.y - unitSprites[unit.kind][2].getHeight() - identity(10), 3,
                                                        arrowImages[5], unit.currentFrame - 1, 100, 0, 8);
                                                break drawBody;
                                            }
                                            drawBitmapScaledByIndex(scrollX + unit.x,
                                                    unit.y - unitSprites[unit.kind][2].getHeight() - identity(10), 3,
                                                    arrowImages[5], 2, 100, 0, 8);
                                            break drawBody;
                                        }
                                        // On the ground, kind 5 draws the row named by spriteIndex
                                        // instead of row 4.
                                        drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                unitSprites[unit.kind][unit.spriteIndex], 100, 0, 8);
                                        break drawBody;
                                    }
                                case 6:
                                    {
                                        // Airborne kind 6 matches kinds 2 and 3, but always uses
                                        // row 3 and has no frame 3 extra.
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            if (1 <= unit.currentFrame && unit.currentFrame <= 3) {
                                                canvas.save();
                                                canvas.rotate(-20.0F, scrollX + unit.handX, unit.handY);
                                                drawBitmapScaledByIndex(scrollX + unit.handX, unit.handY, 3,
                                                        arrowImages[0], unit.currentFrame - 1, 100, 0, 1);
                                                canvas.restore();
                                            }
                                            int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                            canvas.save();
                                            canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                                            drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y, unitSprites[unit.kind][3],
                                                    100, 0, 8);
                                            canvas.restore();
                                            break drawBody;
                                        }
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 7:
                                    {
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y, unitSprites[unit.kind][3],
                                                    100, 0, 8);
                                            // The arrowImages[2] effect loops three frames by
                                            // currentFrame % 3, centred half a row 3 height above
                                            // unit.y.
                                            drawBitmapScaledByIndex(scrollX + unit.x,
                                                    unit.y - unitSprites[unit.kind][3].getHeight() / 2, 3, arrowImages[2],
                                                    unit.currentFrame % 3, 100, 0, 1);
                                            // For kind 7, angle serves as a frame number. A
                                            // positive angle shows frame angle - 1 of a four-frame
                                            // strip, so it should stay within 1 to 4.
                                            if (unit.angle > 0) {
                                                drawBitmapScaledByIndex(scrollX + unit.x,
                                                        unit.y - unitSprites[unit.kind][3].getHeight() / 2, 4,
                                                        arrowImages[6], unit.angle - 1, 100, 0, 1);
                                            }
                                            break drawBody;
                                        }
                                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                                4, unitSprites[unit.kind][4], 0, 100, 0, 8);
                                        break drawBody;
                                    }
                                case 8:
                                    {
                                        // Airborne kind 8 draws row 3 through the twinkle draw
                                        // inside one rotation. It uses 120,30 at frame 1, 150,60
                                        // at frame 2 and 200,100 otherwise.
                                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                                            int halfHeight = unitSprites[unit.kind][3].getHeight() / 2;
                                            canvas.save();
                                            canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                                            if (unit.currentFrame == 1) {
                                                drawBitmapTwinkle(scrollX + unit.x, unit.y, 1, unitSprites[unit.kind][3], 0,
                                                        120, 30, 0, 8);
                                            } else if (unit.currentFrame == 2) {
                                                drawBitmapTwinkle(scrollX + unit.x, unit.y, 1, unitSprites[unit.kind][3], 0,
                                                        150, 60, 0, 8);
                                            } else {
                                                drawBitmapTwinkle(scrollX + unit.x, unit.y, 1, unitSprites[unit.kind][3], 0,
                                                        200, 100, 0, 8);
                                            }
                                            canvas.restore();
                                            break drawBody;
                                        }
                                        drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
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
                        if (unit.y < identity(574) - identity(100) + unit.flyOffset) {
                            int halfHeight = unitSprites[unit.kind][spriteRow].getHeight() / 2;
                            canvas.save();
                            canvas.rotate(unit.angle, scrollX + unit.x, unit.y - halfHeight);
                            drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y, unitSprites[unit.kind][spriteRow], 100, 0, 8);
                            canvas.restore();
                            break;
                        }
                        // On the ground, kind 5 again uses spriteIndex and the others use row 4.
                        if (unit.kind % 9 == 5) {
                            drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                    unitSprites[unit.kind][unit.spriteIndex], 100, 0, 8);
                            break;
                        }
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
                                unitSprites[unit.kind][4], 0, 100, 0, 8);
                        break;
                    }
                case 5:
                    {
                        // Kind % 9 == 5 draws row 2 as one image with hitColor. Other kinds loop
                        // four frames of row 4 by currentFrame % 4, so frame 6 gives index 2.
                        if (unit.kind % 9 == 5) {
                            drawBitmapAnchoredByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]),
                                    unitSprites[unit.kind][2], 100, unit.hitColor, 8);
                            break;
                        }
                        // Kind % 9 == 8 with variant 1 keeps the same angle-driven twinkle steps
                        // as in the stand state.
                        if (unit.kind % 9 == 8) {
                            if (unit.variant == 1) {
                                if (unit.angle <= 200) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
                                            unitSprites[unit.kind][4], unit.currentFrame % 4, 200, 100, unit.hitColor, 8);
                                    break;
                                }
                                if (unit.angle == 201) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
                                            unitSprites[unit.kind][4], unit.currentFrame % 4, 150, 60, unit.hitColor, 8);
                                    break;
                                }
                                if (unit.angle == 202) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
                                            unitSprites[unit.kind][4], unit.currentFrame % 4, 120, 30, unit.hitColor, 8);
                                }
                                break;
                            }
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
                                    unitSprites[unit.kind][4], unit.currentFrame % 4, 100, unit.hitColor, 8);
                            break;
                        }
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 4,
                                unitSprites[unit.kind][4], unit.currentFrame % 4, 100, unit.hitColor, 8);
                        break;
                    }
                case 6:
                    {
                        // Kind % 9 == 5 plays six frames of row 3, and every other kind plays six
                        // frames of row 5. Both index directly by currentFrame, so frames above 5
                        // are not wrapped here.
                        if (unit.kind % 9 == 5) {
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 6,
                                    unitSprites[unit.kind][3], unit.currentFrame, 100, unit.hitColor, 8);
                            break;
                        }
                        if (unit.kind % 9 == 8) {
                            if (unit.variant == 1) {
                                if (unit.angle <= 200) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 6,
                                            unitSprites[unit.kind][5], unit.currentFrame, 200, 100, unit.hitColor, 8);
                                    break;
                                }
                                if (unit.angle == 201) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 6,
                                            unitSprites[unit.kind][5], unit.currentFrame, 150, 60, unit.hitColor, 8);
                                    break;
                                }
                                if (unit.angle == 202) {
                                    drawBitmapTwinkle(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 6,
                                            unitSprites[unit.kind][5], unit.currentFrame, 120, 30, unit.hitColor, 8);
                                }
                                break;
                            }
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 6,
                                    unitSprites[unit.kind][5], unit.currentFrame, 100, unit.hitColor, 8);
                            break;
                        }
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(standOffsets[unit.kind]), 6,
                                unitSprites[unit.kind][5], unit.currentFrame, 100, unit.hitColor, 8);
                        break;
                    }
                default:
                    break;
            }
            // Mirrors the tint choice made before the body switch. The conditions must match
            // exactly, so that a tint set there is always cleared and no tint is cleared that was
            // never set.
            if (unit.hitFlashTimer > 0) {
                clearTintColor();
            } else if (unit.statusFlashTimer > 0 && unit.statusFlashTimer % 5 == 0) {
                clearTintColor();
            } else if (unit.hitEffect && (unit.hitEffectFrame == 0 || unit.hitEffectFrame == 2)) {
                clearTintColor();
            }
            // Overlays keyed on the same mapped state. They are drawn after the tint is cleared,
            // so they are never tinted.
            drawOverlay: switch (unitStateSwitchMap()[unit.state.ordinal()]) {
                case 1:
                    // This inner switch uses the full kind instead of kind % 9. Kinds nine apart,
                    // such as 2 and 11, use the same effect with their own offsets, and kinds 1,
                    // 5, 10 and 14 get no overlay. Every path ends in break drawOverlay, so case 1
                    // never runs on into case 2.
                    switch (unit.kind) {
                        case 0:
                            // Frames 2 and 3 draw frames 0 and 1 of a two-frame effect. Its x
                            // starts at unit x less an eighth of row 0's width and its y at the
                            // top of the stand image, each shifted by per-kind, per-frame offsets.
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(7),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(25), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(13),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(31), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 2:
                            {
                                // Kinds 2 and 11 use effectImages2[1] and a sixth of the row 0
                                // width, with frame index currentFrame - 2.
                                if (unit.currentFrame != 2 && unit.currentFrame != 3) {
                                    break drawOverlay;
                                }
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 6 + identity(49),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(22), 2, effectImages2[1], unit.currentFrame - 2, 100, 0, 0);
                                break drawOverlay;
                            }
                        case 3:
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(19),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(34), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(24),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(35), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 4:
                        case 13:
                            // Kinds 4 and 13 play frames 0 to 4 of jumpEffects[1] over
                            // currentFrame 2 to 6, at the unit's own position.
                            if (2 <= unit.currentFrame && unit.currentFrame <= 6) {
                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y, 5, jumpEffects[1], unit.currentFrame - 2,
                                        100, 0, 8);
                            }
                            break drawOverlay;
                        case 6:
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(21),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(29), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(17),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(35), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 7:
                            // Kind 7 draws three sprites per frame over frames 1 to 4. Each takes
                            // index i of chargeEffects[0] and its coordinates from row
                            // currentFrame - 1 of fireOffsets, so at frame 2 sprite 1 gets x
                            // offset -23 and y offset 42. They carry the unit's hitColor.
                            if (1 <= unit.currentFrame && unit.currentFrame <= 4) {
                                for (int i = 0; i < 3; i++) {
                                    drawBitmapScaledByIndex(
                                            scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 10
                                                    + identity(fireOffsets[unit.currentFrame - 1][i * 2]),
                                            unit.y + identity(standOffsets[unit.kind])
                                                    - unitSprites[unit.kind][0].getHeight()
                                                    + identity(fireOffsets[unit.currentFrame - 1][i * 2 + 1]),
                                            3, chargeEffects[0], i, 100, unit.hitColor, 0);
                                }
                            }
                            break drawOverlay;
                        case 8:
                            // Kinds 8 and 17 use effectImages2[9] with larger x offsets than the
                            // other two-frame overlays.
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(79),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(2), 2, effectImages2[9], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(93),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(33), 2, effectImages2[9], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 9:
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(37),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(38), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(44),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(57), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 11:
                            {
                                if (unit.currentFrame != 2 && unit.currentFrame != 3) {
                                    break drawOverlay;
                                }
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 6 + identity(62),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(39), 2, effectImages2[1], unit.currentFrame - 2, 100, 0, 0);
                                break drawOverlay;
                            }
                        case 12:
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(30),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(42), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(30),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(42), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 15:
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(24),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(36), 2, effectImages2[0], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(24),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(44), 2, effectImages2[0], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        case 16:
                            // Kind 16 repeats kind 7's three-sprite draw, with positions taken
                            // from fireOffsets2.
                            if (1 <= unit.currentFrame && unit.currentFrame <= 4) {
                                for (int i = 0; i < 3; i++) {
                                    drawBitmapScaledByIndex(
                                            scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 10
                                                    + identity(fireOffsets2[unit.currentFrame - 1][i * 2]),
                                            unit.y + identity(standOffsets[unit.kind])
                                                    - unitSprites[unit.kind][0].getHeight()
                                                    + identity(fireOffsets2[unit.currentFrame - 1][i * 2 + 1]),
                                            3, chargeEffects[0], i, 100, unit.hitColor, 0);
                                }
                            }
                            break drawOverlay;
                        case 17:
                            if (unit.currentFrame == 2) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(76),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(10), 2, effectImages2[9], 0, 100, 0, 0);
                                break drawOverlay;
                            }
                            if (unit.currentFrame == 3) {
                                drawBitmapScaledByIndex(
                                        scrollX + unit.x - unitSprites[unit.kind][0].getWidth() / 8 + identity(94),
                                        unit.y + identity(standOffsets[unit.kind]) - unitSprites[unit.kind][0].getHeight()
                                                + identity(42), 2, effectImages2[9], 1, 100, 0, 0);
                            }
                            break drawOverlay;
                        default:
                            break drawOverlay;
                    }
                case 2:
                    // During pose 5, an effect rises by identity((currentFrame - 7) * 20) and
                    // fades like the body. Frame 8, for example, shows index 1 at alpha 70, 20
                    // units higher.
                    if (moveFrameMap[unit.currentFrame] == 5) {
                        drawBitmapScaledByIndex(
                                scrollX + unit.x - unitSprites[unit.kind][2].getWidth() / 3 + identity(100),
                                unit.y - identity((unit.currentFrame - 7) * 20), 3, effectImages2[5],
                                unit.currentFrame - 7, 100 - (unit.currentFrame - 7) * 30, unit.hitColor, 3);
                    }
                    break;
                case 4:
                    // The overlay tests a different line than the body's 574-based test,
                    // identity(480) - identity(100) + flyOffset, and shows only when unit.y is at
                    // or below it.
                    if (unit.y >= identity(480) - identity(100) + unit.flyOffset) {
                        // Variant 0 plays three frames of effectImages2[7] above the unit. Other
                        // variants show arrowImages[4] frames 0 to 3, and only for kind % 9 == 2.
                        if (unit.variant == 0) {
                            if (unit.currentFrame < 3) {
                                drawBitmapScaledByIndex(scrollX + unit.x, unit.y - identity(30), 3, effectImages2[7],
                                        unit.currentFrame, 100, 0, 4);
                            }
                            break;
                        }
                        if (unit.kind % 9 == 2 && unit.currentFrame < 4) {
                            drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(30), 4, arrowImages[4],
                                    unit.currentFrame, 100, 0, 8);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The second test implies the first, so this runs for chargeTimer 35 and up, with
            // frame 40 - chargeTimer: 40 gives 0 and 35 gives 5. A chargeTimer above 40 would give
            // a negative index, and unlike most offsets the +20 does not pass through identity.
            if (unit.chargeTimer > 0 && unit.chargeTimer >= 35) {
                drawBitmapScaledByIndex(scrollX + unit.x, unit.y + 20, 6, arrowFrames[7], 40 - unit.chargeTimer, 100, 0, 8);
            }
            // The burst shows a looping six-frame effect at the feet, plus an icon above the body
            // that bobs 0 or 5 units on alternate ticks. At burstTimer 60, both are drawn at alpha
            // 50.
            if (unit.burstTimer > 0) {
                int alpha = 100;
                if (unit.burstTimer == 60) {
                    alpha = 50;
                }
                drawBitmapScaledByIndex(scrollX + unit.x, unit.y + 20, 6, bombEffects[5], unit.burstTimer % 6, alpha, 0, 8);
                drawBitmapAnchoredByIndex(scrollX + unit.x,
                        unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight() - 60 + unit.burstTimer % 2 * 5,
                        arrowFrames[5], alpha, 0, 4);
            }
            if (unit.chargeTimer > 0) {
                // At chargeTimer 40 the icon shows at half alpha, and it bobs by chargeTimer % 2 *
                // 5 like the burst icon. Its y uses the same formula as the burst icon, so while
                // both timers run the two icons are drawn at one spot.
                int alpha = unit.chargeTimer == 40 ? 50 : 100;
                drawBitmapAnchoredByIndex(scrollX + unit.x,
                        unit.chargeTimer % 2 * 5 + (unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight() - 60),
                        arrowFrames[6], alpha, 0, 4);
            }
            // stunTimer values 65 to 61 map to frames 0 to 4 of buttonIcons[1], so 63 gives frame
            // 2. Values 60 to 1 instead show a fixed icon identity(30) above the body.
            if (61 <= unit.stunTimer && unit.stunTimer <= 65) {
                drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(20), 5, buttonIcons[1], 65 - unit.stunTimer,
                        100, 0, 8);
            }
            if (unit.stunTimer > 0 && unit.stunTimer <= 60) {
                drawBitmapAnchoredByIndex(scrollX + unit.x,
                        unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight() - identity(30), buttonIcons[2], 100,
                        0, 8);
            }
            // For skill type 2 while it is active, only the first target gets a ten-frame lock
            // effect, shown while skillState.timer is 6 to 15, with frame timer - 6.
            if (skillState.type == 2 && skillState.active && skillState.targets[0] == currentUnit
                    && 6 <= skillState.timer && skillState.timer <= 15) {
                drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(70), 10, lockEffects[3],
                        skillState.timer - 6, 100, 0, 8);
            }
            // In phase 2, targets 1 to 10 share a window on timers[1] from durations[1] - 15 to
            // durations[1] - 6, with frame durations[1] - 6 - timers[1]. With durations[1] at 40,
            // a timer of 25 gives frame 9 and 34 gives frame 0. A unit listed more than once is
            // drawn once per listing.
            if (skillState.type == 2 && skillState.phase == 2
                    && skillInfos[2].durations[1] - 15 <= skillState.timers[1]
                    && skillState.timers[1] <= skillInfos[2].durations[1] - 6) {
                for (int i = 1; i < 11; i++) {
                    if (skillState.targets[i] == currentUnit) {
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(70), 10, lockEffects[3],
                                skillInfos[2].durations[1] - 6 - skillState.timers[1], 100, 0, 8);
                    }
                }
            }
            // hit effect of every kind-7 unit that targets this one
            for (int i = 0; i < 100; i++) {
                Unit other = units[i];
                // Matches only kind % 9 == 7 units whose target flag is set, whose targetId is
                // this index and whose targetIndex is 5 to 11. That gives frames 0 to 6 of the
                // seven-frame strip, and several matching units stack their effects.
                if (other.exist && other.kind % 9 == 7 && other.target && other.targetId == currentUnit
                        && 5 <= other.targetIndex && other.targetIndex <= 11) {
                    drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(20), 7, chargeEffects[2],
                            other.targetIndex - 5, 100, 0, 8);
                }
            }
            // Strike effects for kind % 9 == 4 are placed at targetX rather than unit.x, at
            // heights taken from unit.y, and targetIndex 5 to 12 steps through the sequence.
            // Indices 7 and 8 start the ground strip with frames 0 and 1, and 9 to 12 continue
            // with frame targetIndex - 7, which is 2 to 5.
            if (unit.kind % 9 == 4 && unit.target && unit.strike) {
                if (unit.targetIndex == 5) {
                    drawBitmapScaledByIndex(scrollX + unit.targetX - 50, unit.y - 200, 2, bulletSprites[0], 0, 100, 0, 8);
                } else if (unit.targetIndex == 6) {
                    drawBitmapScaledByIndex(scrollX + unit.targetX - 30, unit.y - 100, 2, bulletSprites[0], 1, 100, 0, 8);
                    drawBitmapScaledByIndex(scrollX + unit.targetX + 50, unit.y - 200, 2, bulletSprites[0], 0, 100, 1, 8);
                } else if (unit.targetIndex == 7) {
                    drawBitmapScaledByIndex(scrollX + unit.targetX - 10, unit.y - 50, 2, bulletSprites[0], 1, 100, 0, 8);
                    drawBitmapScaledByIndex(scrollX + unit.targetX + 30, unit.y - 100, 2, bulletSprites[0], 1, 100, 1, 8);
                    drawBitmapScaledByIndex(scrollX + unit.targetX, unit.y + identity(40), 6, bulletSprites[1], 0, 100, 0,
                            8);
                } else if (unit.targetIndex == 8) {
                    drawBitmapScaledByIndex(scrollX + unit.targetX + 10, unit.y - 50, 2, bulletSprites[0], 1, 100, 1, 8);
                    drawBitmapScaledByIndex(scrollX + unit.targetX, unit.y + identity(40), 6, bulletSprites[1], 1, 100, 0,
                            8);
                } else if (9 <= unit.targetIndex && unit.targetIndex <= 12) {
                    drawBitmapScaledByIndex(scrollX + unit.targetX, unit.y + identity(40), 6, bulletSprites[1],
                            unit.targetIndex - 7, 100, 0, 8);
                }
            }
            if (unit.messageTimer > 0) {
                // messageTimer 59 to 51 map to banner frames 0 to 8, 50 to 3 hold frame 9, and 2
                // and 1 give frames 10 and 11 of the twelve-frame strip. A timer of 60 or more
                // draws nothing.
                if (51 <= unit.messageTimer && unit.messageTimer <= 59) {
                    drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(4) + identity(30), 12, bannerBitmaps[1],
                            59 - unit.messageTimer, 100, 0, 8);
                } else if (3 <= unit.messageTimer && unit.messageTimer <= 50) {
                    drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(4) + identity(30), 12, bannerBitmaps[1], 9,
                            100, 0, 8);
                } else if (1 <= unit.messageTimer && unit.messageTimer <= 2) {
                    drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(4) + identity(30), 12, bannerBitmaps[1],
                            12 - unit.messageTimer, 100, 0, 8);
                }
            }
            if (unit.hitEffect) {
                // Kind % 9 == 2 uses the two-frame bulletIcon with frame hitEffectFrame - 1, so it
                // shows only for hitEffectFrame 1 and 2.
                if (unit.kind % 9 == 2) {
                    if (unit.hitEffectFrame > 0) {
                        drawBitmapScaledByIndex(scrollX + unit.x, unit.y + identity(20), 2, bulletIcon,
                                unit.hitEffectFrame - 1, 100, 0, 8);
                    }
                } else {
                    // Other kinds draw frame hitEffectFrame of a three-frame strip, shifted by
                    // half the unit's speed and by the hitOffsetX and hitOffsetY entries for that
                    // frame. hitEffectFrame must therefore be a valid index into both tables.
                    drawBitmapScaledByIndex(scrollX + unit.x + unit.speed / 2 + hitOffsetX[unit.hitEffectFrame],
                            unit.y + hitOffsetY[unit.hitEffectFrame], 3, effectImages2[4], unit.hitEffectFrame, 100, 1, 7);
                }
            }
            // health bar frame and fill
            if (unit.state != UnitState.SHOOT) {
                drawBitmapAnchoredByIndex(scrollX + unit.x - hudImages[11].getWidth() / 2,
                        unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight() - identity(25), hudImages[11], 100, 0,
                        0);
                drawSprite(scrollX + unit.x - hudImages[11].getWidth() / 2 + identity(4),
                        unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight() - identity(25) + identity(4),
                        identity(unit.hp * 88 / unit.maxHp), hudImages[12].getHeight(), hudImages[12], 0.0F, 0, 100, 0, 0);
            }
            // These offset tables are indexed by a number's type, so each numberTypes entry must
            // be negative for an empty slot or else 0 to 4. Type 2, for example, is drawn 20 left
            // of unit x and 15 above the top of the body image.
            int[] numberOffsetX = {0, -10, -20, -30, -40};
            int[] numberOffsetY = {-20, -25, -15, 0, 20};
            for (int i = 0; i < 5; i++) {
                if (unit.numberTypes[i] >= 0) {
                    // All five slots use hudImages[22] with a count of 10. Type 0 passes 150 and
                    // 100 as the last two arguments, types 1 to 3 pass 0 and 100, and type 4
                    // passes 0 and 50.
                    if (unit.numberTypes[i] == 0) {
                        drawNumberByIndex(numberOffsetX[unit.numberTypes[i]] + (scrollX + unit.x),
                                numberOffsetY[unit.numberTypes[i]]
                                        + (unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight()),
                                10, hudImages[22], unit.numberValues[i], 0, 0, false, 150, 100);
                    } else if (1 <= unit.numberTypes[i] && unit.numberTypes[i] <= 3) {
                        drawNumberByIndex(numberOffsetX[unit.numberTypes[i]] + (scrollX + unit.x),
                                numberOffsetY[unit.numberTypes[i]]
                                        + (unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight()),
                                10, hudImages[22], unit.numberValues[i], 0, 0, false, 0, 100);
                    } else {
                        drawNumberByIndex(numberOffsetX[unit.numberTypes[i]] + (scrollX + unit.x),
                                numberOffsetY[unit.numberTypes[i]]
                                        + (unit.y - unitSprites[unit.kind][unit.spriteIndex].getHeight()),
                                10, hudImages[22], unit.numberValues[i], 0, 0, false, 0, 50);
                    }
                }
            }
        }
    }
}
