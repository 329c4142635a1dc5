/*
 * Draws the active entries of a fixed 100-slot effect pool onto the shared static canvas.
 * drawEffects walks the effects in slot order. For each one it picks a sprite sheet and a sheet
 * frame from the effect's type and its frame counter, then calls drawFrame, drawBitmap or
 * drawRect. The effect's x is shifted by cameraX and its y is passed through unchanged. Some types
 * tilt by speedX or angle inside a canvas save/restore pair, and a few read units through the
 * effect's target index. The bitmaps, effects, units and canvas must all be set before the call;
 * this code only reads effect state and never advances frames.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Implements SurfaceHolder.Callback as well as being a SurfaceView. In the shown part it holds the
 * bitmap tables, camera and screen size, and the unit and effect pools that drawEffects reads.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
    static String statusMessage;
    /**
     * Static, so every instance draws onto one shared canvas. drawEffects calls save, rotate and
     * restore on it directly, so it must be non-null before any tilted effect is drawn.
     */
    static Canvas canvas;
    /**
     * Two-frame sheet used by types 102 and 130: type 102 shows frame 0 and then frame 1, while
     * type 130 always shows frame 1.
     */
    Bitmap impactBitmap;
    /**
     * Sheet drawn for the opening frames of types 71 and 402, before their full-screen fade.
     */
    Bitmap flashBitmap;
    /**
     * Added to every effect's x, and to a target unit's x, to get the screen x. No vertical offset
     * is ever applied, so y values are used as stored.
     */
    int cameraX;
    /**
     * Width and height of the full-screen rectangle in the fading flashes; screenHeight also sets
     * the bottom band tested by types 404 and 405.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Seven slots, but only index 6 is read here, as a sheet whose frame is chosen by skill type:
     * 0 for types 300 and 400, and type minus 400 for types 401 to 408.
     */
    Bitmap[] skillIconBitmaps = new Bitmap[7];
    /**
     * Indexed by row and then sheet; types 101 and 111 read sheet 4 of rows 5 and 14.
     */
    Bitmap[][] unitBitmaps;
    /**
     * Only entry [0][0] is read, drawn whole and tilted by type 2 and its group.
     */
    Bitmap[][] enemyUnitBitmaps;
    /**
     * Index 2 is the tilted sheet for types 100 and 110.
     */
    Bitmap[] enemyArrowBitmaps;
    /**
     * Index 1 is read by types 81, 300 and 400.
     */
    Bitmap[] blastBitmaps;
    /**
     * Index 2 is shown whole on frame 1 of types 401 and 403.
     */
    Bitmap[] strikeBitmaps;
    /**
     * Index 3 serves the untilted group of types 0 to 40, and index 1 the tilted group of types 1
     * to 41.
     */
    Bitmap[] arrowBitmaps;
    /**
     * Indexes 0 to 4 are read by the 400-range skills, and index 3 also by type 54.
     */
    Bitmap[] skillBitmaps;
    /**
     * Indexes 0 to 6 are all read here; indexes 3, 6 and 5 are reached through the lookup table in
     * types 50 to 52.
     */
    Bitmap[] trapBitmaps;
    Bitmap[] hitBitmaps;
    /**
     * Index 2 is the looping sheet for types 70 and 80.
     */
    Bitmap[] fireBitmaps;
    /**
     * Indexes 0 to 4 are all used: 0 and 1 by type 60, and 2 to 4 by types 200 and 403.
     */
    Bitmap[] magicBitmaps;
    boolean[][] stateFlags;
    /**
     * Looked up by an effect's target index in types 406 and 408, so those sprites follow the
     * unit's current position each frame.
     */
    Unit[] units;
    /**
     * Read as a pool of at least 100 slots with every slot non-null. Inactive slots stay in place
     * and are skipped rather than removed.
     */
    Effect[] effects;

    // Draws every active effect, offset by the camera position.
    public void drawEffects() {
        // The bound is fixed at 100 rather than effects.length. A shorter array throws
        // ArrayIndexOutOfBoundsException and a null slot throws NullPointerException, and in both
        // cases later slots are not drawn. Slots draw in index order, so a later slot paints over
        // an earlier one.
        for (int index = 0; index < 100; index++) {
            if (effects[index].active) {
                // Types are grouped either by tens or by exact value; a type not listed falls to
                // default and draws nothing.
                switch (effects[index].type) {
                    case 0:
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                        {
                            // Frames 0 to 2 show their own sheet frame, after which the sprite
                            // holds on sheet frame 1. For example, frame 7 still draws sheet frame
                            // 1.
                            if (effects[index].frame <= 2) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 3, arrowBitmaps[3], effects[index].frame, 100, 0, 8);
                                break;
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 3, arrowBitmaps[3], 1, 100, 0, 8);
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
                            if (effects[index].speedX < -5) {
                                // The rotation pivots at the screen x and at height/2 above y. A
                                // speedX of -8 tilts the arrow 15 degrees about that point, while
                                // any speedX from -5 to 5 inclusive leaves it upright.
                                canvas.rotate(15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else if (-5 <= effects[index].speedX && effects[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else {
                                canvas.rotate(-15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            }
                            // Frames past 2 freeze on sheet frame 2, the last frame reached,
                            // unlike the untilted group, which falls back to frame 1.
                            if (effects[index].frame <= 2) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 3, arrowBitmaps[1], effects[index].frame, 100, 0, 8);
                            } else {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 3, arrowBitmaps[1], 2, 100, 0, 8);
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
                            // draws the whole of enemyUnitBitmaps[0][0] with no frame choice.
                            if (effects[index].speedX < -5) {
                                canvas.rotate(15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else if (-5 <= effects[index].speedX && effects[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else {
                                canvas.rotate(-15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            }
                            int cameraX = this.cameraX;
                            drawBitmap(effects[index].x + cameraX, effects[index].y, enemyUnitBitmaps[0][0], 100, 0, 8);
                            canvas.restore();
                            break;
                        }
                    case 50:
                    case 51:
                    case 52:
                        {
                            // Frames 1 and 2 add sheet frames 0 and 1 of trapBitmaps[4], drawn 40
                            // below y. They are drawn before the main trap image, so the trap
                            // paints on top of them.
                            if (effects[index].frame == 1 || effects[index].frame == 2) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y + 40, 2, trapBitmaps[4], effects[index].frame - 1, 100, 0, 8);
                            }
                            // Maps the type offset to a trap sheet: type 50 gives index 3, type 51
                            // gives 6 and type 52 gives 5. The case labels keep the offset within
                            // 0 to 2.
                            int[] trapIndices = {3, 6, 5};
                            // Frames 0 and 1 show sheet frame 0, and every later frame shows sheet
                            // frame 1.
                            if (effects[index].frame <= 1) {
                                drawFrame(this.cameraX + effects[index].x, effects[index].y, 2, trapBitmaps[trapIndices[effects[index].type - 50]], 0, 100, 0, 8);
                                break;
                            }
                            drawFrame(this.cameraX + effects[index].x, effects[index].y, 2, trapBitmaps[trapIndices[effects[index].type - 50]], 1, 100, 0, 8);
                            break;
                        }
                    case 53:
                        {
                            // Frame 0 shows frame 1 of trapBitmaps[1]. From frame 1 on,
                            // trapBitmaps[2] is stepped with the frame shifted back by one, so
                            // frame 4 draws sheet frame 3.
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 2, trapBitmaps[1], 1, 100, 0, 8);
                                break;
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 7, trapBitmaps[2], effects[index].frame - 1, 100, 0, 8);
                            break;
                        }
                    case 54:
                        {
                            // Follows the same pattern as type 53, with trapBitmaps[0] at frame 0
                            // and skillBitmaps[3] afterwards.
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 2, trapBitmaps[0], 1, 100, 0, 8);
                                break;
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 7, skillBitmaps[3], effects[index].frame - 1, 100, 0, 8);
                            break;
                        }
                    case 60:
                        {
                            // On frame 1 only, magicBitmaps[1] is drawn first so that the current
                            // frame of magicBitmaps[0] lands over it. The second draw has no guard
                            // and happens on every frame.
                            if (effects[index].frame == 1) {
                                int cameraX = this.cameraX;
                                drawBitmap(effects[index].x + cameraX, effects[index].y, magicBitmaps[1], 100, 0, 8);
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 6, magicBitmaps[0], effects[index].frame, 100, 0, 8);
                            break;
                        }
                    case 70:
                        {
                            // Frame 0 is the opening image. Frames 1 to 21 alternate sheet frames
                            // 1 and 2 through (frame-1)%2+1, so frame 4 gives 2. From frame 22 the
                            // sheet frame is frame-19, continuing at 3, 4 and onward. The effect's
                            // flip value is passed through in every branch.
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 7, fireBitmaps[2], 0, 100, effects[index].flip, 8);
                                break;
                            }
                            if (1 <= effects[index].frame && effects[index].frame <= 21) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 7, fireBitmaps[2], (effects[index].frame - 1) % 2 + 1, 100, effects[index].flip, 8);
                                break;
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 7, fireBitmaps[2], effects[index].frame - 19, 100, effects[index].flip, 8);
                            break;
                        }
                    case 71:
                        {
                            if (effects[index].frame <= 1) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 2, flashBitmap, effects[index].frame, 100, effects[index].flip, 8);
                                break;
                            }
                            // Fading white flash over the whole screen
                            int width = this.screenWidth;
                            int height = this.screenHeight;
                            // The frame picks the first value passed to drawRect from 100, 60 and
                            // 30, so frames 2, 3 and 4 give a falling sequence. Frame 5 or later
                            // would index past the three-entry table and throw, so this type must
                            // end by frame 4.
                            int step = effects[index].frame - 2;
                            drawRect(0, 0, width, height, (new int[]{100, 60, 30})[step], 255, 255, 255, true);
                            break;
                        }
                    case 80:
                        {
                            // Frames 0 to 2 play in. Frames 3 to 37 cycle sheet frames 3, 4 and 5
                            // through (frame-3)%3+3, so frame 10 gives 4. Frames 38 to 40 count
                            // back down as 40-frame, giving 2, 1 and 0.
                            if (effects[index].frame <= 2) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 6, fireBitmaps[2], effects[index].frame, 100, effects[index].flip, 8);
                                break;
                            }
                            if (3 <= effects[index].frame && effects[index].frame <= 37) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 6, fireBitmaps[2], (effects[index].frame - 3) % 3 + 3, 100, effects[index].flip, 8);
                                break;
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 6, fireBitmaps[2], 40 - effects[index].frame, 100, effects[index].flip, 8);
                            break;
                        }
                    case 81:
                        // Only frames 0 to 5 draw anything; later frames draw nothing while the
                        // slot stays active.
                        if (effects[index].frame <= 5) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 6, blastBitmaps[1], effects[index].frame, 100, effects[index].flip, 8);
                        }
                        break;
                    case 100:
                    case 110:
                        {
                            canvas.save();
                            // The signs are reversed relative to the group of types 1 to 41: a
                            // speedX below -5 tilts by -15 degrees, and one above 5 tilts by +15.
                            if (effects[index].speedX < -5) {
                                canvas.rotate(-15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else if (-5 <= effects[index].speedX && effects[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else {
                                canvas.rotate(15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            }
                            if (effects[index].frame <= 2) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 3, enemyArrowBitmaps[2], effects[index].frame, 100, 0, 8);
                            } else {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 3, enemyArrowBitmaps[2], 2, 100, 0, 8);
                            }
                            canvas.restore();
                            break;
                        }
                    case 101:
                    case 111:
                        {
                            int spriteIndex;
                            // Type 101 draws row 5 of unitBitmaps and type 111 draws row 14, both
                            // from sheet 4.
                            if (effects[index].type == 101) {
                                spriteIndex = 5;
                            } else {
                                spriteIndex = 14;
                            }
                            // Frames after 0 play the sheet unrotated; only frame 0 is rotated, by
                            // the effect's angle.
                            if (effects[index].frame > 0) {
                                drawFrame(this.cameraX + effects[index].x, effects[index].y, 3, unitBitmaps[spriteIndex][4], effects[index].frame, 100, 0, 8);
                                break;
                            }
                            canvas.save();
                            // Unlike the speed-based tilts, the pivot height here comes from the
                            // bitmap's own height, not the effect's height field.
                            canvas.rotate(effects[index].angle, this.cameraX + effects[index].x, effects[index].y - unitBitmaps[spriteIndex][4].getHeight() / 2);
                            drawFrame(this.cameraX + effects[index].x, effects[index].y, 3, unitBitmaps[spriteIndex][4], 0, 100, 0, 8);
                            canvas.restore();
                            break;
                        }
                    case 102:
                        {
                            canvas.save();
                            if (effects[index].speedX < -5) {
                                canvas.rotate(-15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else if (-5 <= effects[index].speedX && effects[index].speedX <= 5) {
                                canvas.rotate(0.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            } else {
                                canvas.rotate(15.0F, this.cameraX + effects[index].x, effects[index].y - effects[index].height / 2);
                            }
                            // Frame 0 shows sheet frame 0 and every later frame shows sheet frame
                            // 1. The tilt uses the same reversed speedX signs as types 100 and
                            // 110.
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 2, impactBitmap, 0, 100, 0, 8);
                            } else {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 2, impactBitmap, 1, 100, 0, 8);
                            }
                            canvas.restore();
                            break;
                        }
                    case 120:
                        {
                            int cameraX = this.cameraX;
                            // The sheet frame equals the effect frame directly, with no clamp or
                            // loop applied here.
                            drawFrame(effects[index].x + cameraX, effects[index].y, 7, hitBitmaps[1], effects[index].frame, 100, 0, 8);
                            break;
                        }
                    case 130:
                        {
                            int cameraX = this.cameraX;
                            // Always draws sheet frame 1 of impactBitmap, with no tilt and no
                            // frame dependence.
                            drawFrame(effects[index].x + cameraX, effects[index].y, 2, impactBitmap, 1, 100, 0, 8);
                            break;
                        }
                    case 200:
                        // Outside frames 173 to 196, the magicBitmaps[2] sheet cycles as frame%3,
                        // so frame 100 gives sheet frame 1. Inside that window magicBitmaps[3]
                        // replaces it: frames 173 to 192 hold sheet frame 7, and frames 193 to 196
                        // step through 7, 8, 9 and 7. Frames 197 to 200 return to the cycle.
                        if (effects[index].frame > 172 && effects[index].frame < 197) {
                            if (173 <= effects[index].frame && effects[index].frame <= 192) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 10, magicBitmaps[3], 7, 100, 0, 4);
                            } else if (193 <= effects[index].frame && effects[index].frame <= 196) {
                                int drawX = this.cameraX + effects[index].x;
                                int drawY = effects[index].y;
                                Bitmap bitmap = magicBitmaps[3];
                                int step = effects[index].frame - 193;
                                drawFrame(drawX, drawY, 10, bitmap, (new int[]{7, 8, 9, 7})[step], 100, 0, 4);
                            }
                        } else {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 3, magicBitmaps[2], effects[index].frame % 3, 100, 0, 4);
                        }
                        // Frames 195 to 200 also draw magicBitmaps[4] frames 0 to 5, placed half
                        // the height of magicBitmaps[2] below y. This overlaps the last two steps
                        // of the window above and the return to the cycle.
                        if (195 <= effects[index].frame && effects[index].frame <= 200) {
                            int cameraX = this.cameraX;
                            int drawX = effects[index].x + cameraX;
                            int drawY = effects[index].y;
                            drawFrame(drawX, magicBitmaps[2].getHeight() / 2 + drawY, 6, magicBitmaps[4], effects[index].frame - 195, 100, 0, 4);
                        }
                        break;
                    case 300:
                        // Frame 0 shows frame 0 of the skill icon sheet, frames 1 to 6 play
                        // blastBitmaps[1] frames 0 to 5, and any later frame draws nothing. Type
                        // 400 repeats this exactly.
                        if (effects[index].frame == 0) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 0, 100, 0, 3);
                            break;
                        }
                        if (1 <= effects[index].frame && effects[index].frame <= 6) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 6, blastBitmaps[1], effects[index].frame - 1, 100, effects[index].flip, 8);
                        }
                        break;
                    case 400:
                        if (effects[index].frame == 0) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 0, 100, 0, 3);
                            break;
                        }
                        if (1 <= effects[index].frame && effects[index].frame <= 6) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 6, blastBitmaps[1], effects[index].frame - 1, 100, effects[index].flip, 8);
                        }
                        break;
                    case 401:
                        // Frame 0 shows icon frame 1, and frame 1 draws the whole strikeBitmaps[2]
                        // image with the effect's flip. Later frames draw nothing.
                        if (effects[index].frame == 0) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 1, 100, 0, 3);
                            break;
                        }
                        if (effects[index].frame == 1) {
                            int cameraX = this.cameraX;
                            drawBitmap(effects[index].x + cameraX, effects[index].y, strikeBitmaps[2], 100, effects[index].flip, 8);
                        }
                        break;
                    case 402:
                        {
                            // Frame 0 shows icon frame 2, frames 1 and 2 step through flashBitmap,
                            // and frames 3 to 5 fill the screen with the 100, 60, 30 sequence. A
                            // frame of 6 would index past that table, so this type must end by
                            // frame 5.
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 2, 100, 0, 3);
                                break;
                            }
                            if (1 <= effects[index].frame && effects[index].frame <= 2) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 2, flashBitmap, effects[index].frame - 1, 100, effects[index].flip, 8);
                                break;
                            }
                            int width = this.screenWidth;
                            int height = this.screenHeight;
                            int step = effects[index].frame - 3;
                            drawRect(0, 0, width, height, (new int[]{100, 60, 30})[step], 255, 255, 255, true);
                            break;
                        }
                    case 403:
                        // Frames 0 and 1 repeat type 401's opening with icon frame 3. From frame
                        // 2, magicBitmaps[3] plays while rising and then runs back at its top
                        // height.
                        if (effects[index].frame == 0) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 3, 100, 0, 3);
                        } else if (effects[index].frame == 1) {
                            int cameraX = this.cameraX;
                            drawBitmap(effects[index].x + cameraX, effects[index].y, strikeBitmaps[2], 100, effects[index].flip, 8);
                        } else if (2 <= effects[index].frame && effects[index].frame <= 11) {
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
                            if (effects[index].frame <= 7) {
                                drawFrame(this.cameraX + effects[index].x, effects[index].y - offsets[effects[index].frame - 2], 10, magicBitmaps[3], effects[index].frame - 2, 100, 0, 8);
                            } else {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y - 230, 10, magicBitmaps[3], effects[index].frame - 2, 100, 0, 8);
                            }
                        } else if (12 <= effects[index].frame && effects[index].frame <= 14) {
                            // Frames 12 to 14 run the sheet backwards as 19-frame, so frames 12,
                            // 13 and 14 show sheet frames 7, 6 and 5 at the same height.
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y - 230, 10, magicBitmaps[3], 19 - effects[index].frame, 100, 0, 8);
                        }
                        // Frames 11 to 16 also play magicBitmaps[4] frames 0 to 5 at the unraised
                        // y, independently of the chain above.
                        if (11 <= effects[index].frame && effects[index].frame <= 16) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 6, magicBitmaps[4], effects[index].frame - 11, 100, 0, 8);
                        }
                        break;
                    case 404:
                        {
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 4, 100, 0, 3);
                                // At frame 0, frame 0 of skillBitmaps[2] is added only when y lies
                                // within the scaled 80 above the screen's bottom edge. Later
                                // frames draw that sheet at any height.
                                if (effects[index].y >= this.screenHeight - scale(80)) {
                                    int offsetX = this.cameraX;
                                    drawFrame(effects[index].x + offsetX, effects[index].y, 4, skillBitmaps[2], 0, 100, 0, 8);
                                }
                                break;
                            }
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 4, skillBitmaps[2], effects[index].frame, 100, 0, 8);
                            break;
                        }
                    case 405:
                        {
                            if (effects[index].frame == 0) {
                                int cameraX = this.cameraX;
                                drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 5, 100, 0, 3);
                                // Uses the same bottom-band test as type 404, but both draws of
                                // skillBitmaps[2] sit a scaled 20 lower.
                                if (effects[index].y >= this.screenHeight - scale(80)) {
                                    int offsetX = this.cameraX;
                                    int drawX = effects[index].x + offsetX;
                                    int drawY = effects[index].y;
                                    drawFrame(drawX, scale(20) + drawY, 4, skillBitmaps[2], 0, 100, 0, 8);
                                }
                                break;
                            }
                            int cameraX = this.cameraX;
                            int drawX = effects[index].x + cameraX;
                            int drawY = effects[index].y;
                            drawFrame(drawX, scale(20) + drawY, 4, skillBitmaps[2], effects[index].frame, 100, 0, 8);
                            break;
                        }
                    case 406:
                        // The icon covers frames 0 and 1, so frame 1 shows both it and the first
                        // skillBitmaps[1] frame. That sheet is drawn a scaled 20 right and 40
                        // down, and frames 1 to 4 step it from sheet frame 0 to 3.
                        if (effects[index].frame <= 1) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 6, 100, 0, 3);
                        }
                        if (1 <= effects[index].frame && effects[index].frame <= 4) {
                            int baseX = this.cameraX + effects[index].x;
                            int drawX = scale(20) + baseX;
                            int drawY = effects[index].y;
                            drawFrame(drawX, scale(40) + drawY, 4, skillBitmaps[1], effects[index].frame - 1, 100, 0, 8);
                        }
                        // Effect on the targeted unit
                        if (effects[index].frame >= 1 && effects[index].target != -1) {
                            int cameraX = this.cameraX;
                            drawFrame(units[effects[index].target].x + cameraX, units[effects[index].target].y, 9, skillBitmaps[0], effects[index].frame - 1, 100, 0, 8);
                        }
                        break;
                    case 407:
                        // Matches type 406 with icon frame 7, but has no target sprite.
                        if (effects[index].frame <= 1) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 7, 100, 0, 3);
                        }
                        if (1 <= effects[index].frame && effects[index].frame <= 4) {
                            int baseX = this.cameraX + effects[index].x;
                            int drawX = scale(20) + baseX;
                            int drawY = effects[index].y;
                            drawFrame(drawX, scale(40) + drawY, 4, skillBitmaps[1], effects[index].frame - 1, 100, 0, 8);
                        }
                        break;
                    case 408:
                        if (effects[index].frame <= 1) {
                            int cameraX = this.cameraX;
                            drawFrame(effects[index].x + cameraX, effects[index].y, 9, skillIconBitmaps[6], 8, 100, 0, 3);
                        }
                        if (1 <= effects[index].frame && effects[index].frame <= 4) {
                            int baseX = this.cameraX + effects[index].x;
                            int drawX = scale(20) + baseX;
                            int drawY = effects[index].y;
                            drawFrame(drawX, scale(40) + drawY, 4, skillBitmaps[1], effects[index].frame - 1, 100, 0, 8);
                        }
                        // Works like type 406, but draws skillBitmaps[4] 10 below the target
                        // unit's y.
                        if (effects[index].frame >= 1 && effects[index].target != -1) {
                            int cameraX = this.cameraX;
                            drawFrame(units[effects[index].target].x + cameraX, units[effects[index].target].y + 10, 6, skillBitmaps[4], effects[index].frame - 1, 100, 0, 8);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
