/*
 * Advances and draws a fixed pool of 100 Effect2 slots: updateEffects moves each active slot's
 * frame, state and timer on according to its type, and drawEffects renders the same slots from
 * those fields, shifted by scrollX. Types 0, 200 and 201 play one animation and then clear active.
 * Types 100, 102 and 104 idle, and every 60 ticks pick a random enemy near them from enemies or
 * enemies2, which switches them to an attack animation (state 1). The two methods share state only
 * through the Effect2 fields, gameMode and bonusIndex2, so drawEffects shows whatever the last
 * updateEffects call left.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView
extends SurfaceView
implements SurfaceHolder.Callback {
    Random random = new Random();
    int bonusIndex2;
    static String statusText;
    int pageIndex;
    /**
     * Compared against Scene.PLAY and Scene.BONUS to decide whether targets start an attack and
     * whether type 201 ends.
     */
    Scene gameMode;
    /**
     * Added to every effect x when drawing.
     */
    int scrollX;
    Bitmap digitImages[] = new Bitmap[11];
    /**
     * Scanned over indices 0..99 for targets, so this must hold at least 100 entries.
     */
    UnitState enemies[];
    Bitmap effectImages2[];
    Bitmap bombEffects[];
    Bitmap buttonIcons[];
    /**
     * Also scanned over indices 0..99; a target taken from here is stored as index + 100 so it can
     * share one int with indices into enemies.
     */
    Monster enemies2[];
    /**
     * Both methods walk indices 0..99 without a length check, so the pool must hold at least 100
     * non-null slots.
     */
    Effect2 effects[];
    int gridMarks[][];

    /**
     * Moves every active slot one tick on; slots with types not listed here (101, 103) are left
     * unchanged and never expire in this method.
     */
    public void updateEffects() {
        int i = 0;
        while (i < 100) {
            if (this.effects[i].active) {
                switch (this.effects[i].type) {
                    case 0: {
                        // Frames 0-3 step up one per tick, then the slot holds at frame 4, because
                        // this method never moves it from 4 to 5. From 5 it steps on to 8 and is
                        // turned off.
                        if (this.effects[i].frame < 4) {
                            Effect2 effect2 = this.effects[i];
                            ++effect2.frame;
                            break;
                        }
                        if (this.effects[i].frame < 5) break;
                        Effect2 effect3 = this.effects[i];
                        ++effect3.frame;
                        if (this.effects[i].frame < 8) break;
                        this.effects[i].active = false;
                        break;
                    }
                    case 100: 
                    case 102: 
                    case 104: {
                        // Type 100 always cycles frames 0-3, and a wrap ends any attack. Types 102
                        // and 104 animate only while attacking and stop at frame 0 after 6 and 5
                        // frames.
                        if (this.effects[i].type == 100) {
                            Effect2 effect4 = this.effects[i];
                            ++effect4.frame;
                            if (this.effects[i].frame >= 4) {
                                this.effects[i].frame = 0;
                                if (this.effects[i].state == 1) {
                                    this.effects[i].state = 0;
                                }
                            }
                        } else if (this.effects[i].type == 102) {
                            if (this.effects[i].state == 1) {
                                Effect2 effect5 = this.effects[i];
                                ++effect5.frame;
                                if (this.effects[i].frame >= 6) {
                                    this.effects[i].frame = 0;
                                    this.effects[i].state = 0;
                                }
                            }
                        } else if (this.effects[i].type == 104 && this.effects[i].state == 1) {
                            Effect2 effect6 = this.effects[i];
                            ++effect6.frame;
                            if (this.effects[i].frame >= 5) {
                                this.effects[i].frame = 0;
                                this.effects[i].state = 0;
                            }
                        }
                        Effect2 effect7 = this.effects[i];
                        ++effect7.timer;
                        // every 60 ticks, pick a random target in range
                        if (this.effects[i].timer != 60) break;
                        // Ten slots are filled with -1, but the scans stop after 9 hits, so at
                        // least the last slot always stays -1.
                        int[] arrn = new int[10];
                        int n = 0;
                        // The search centre depends on the type: for x = 200, type 100 searches
                        // 190..210, type 102 searches 320..340 (x + 130 ± 10), and type 104
                        // searches 200..220.
                        if (this.effects[i].type == 100) {
                            n = this.effects[i].x;
                        } else if (this.effects[i].type == 102) {
                            n = this.effects[i].x + 130;
                        } else if (this.effects[i].type == 104) {
                            n = this.effects[i].x + 10;
                        }
                        int j = 0;
                        while (j < 10) {
                            arrn[j] = -1;
                            ++j;
                        }
                        // A coin toss picks which list is searched, so one scan never mixes
                        // enemies and enemies2.
                        if (this.random.nextInt(2) == 0) {
                            int n2 = 0;
                            int k = 0;
                            while (k < 100) {
                                // An enemy qualifies when x is within 10 of the centre and y lies
                                // in the band from identity(480) - identity(100) to that plus
                                // identity(20).
                                if (this.enemies[k].active && n - 10 <= this.enemies[k].x && this.enemies[k].x <= n + 10 && this.identity(480) - this.identity(100) <= this.enemies[k].y && this.enemies[k].y <= this.identity(480) - this.identity(100) + this.identity(20)) {
                                    arrn[n2] = k;
                                    if (++n2 >= 9) break;
                                }
                                ++k;
                            }
                        } else {
                            int n3 = 0;
                            int k = 0;
                            while (k < 100) {
                                // Only enemies2 entries with lane below 5 are eligible.
                                if (this.enemies2[k].active && this.enemies2[k].lane < 5 && n - 10 <= this.enemies2[k].x && this.enemies2[k].x <= n + 10 && this.identity(480) - this.identity(100) <= this.enemies2[k].y && this.enemies2[k].y <= this.identity(480) - this.identity(100) + this.identity(20)) {
                                    arrn[n3] = k + 100;
                                    if (++n3 >= 9) break;
                                }
                                ++k;
                            }
                        }
                        // Hits fill arrn from index 0 with no gaps, so counting the non -1 entries
                        // gives the hit count, and nextInt(n4) picks uniformly among the filled
                        // slots.
                        int n4 = 0;
                        int n5 = 0;
                        while (n5 < 10) {
                            if (arrn[n5] != -1) {
                                ++n4;
                            }
                            ++n5;
                        }
                        this.effects[i].target = -1;
                        if (n4 > 0) {
                            this.effects[i].target = arrn[this.random.nextInt(n4)];
                        }
                        // A target is recorded even in BONUS mode, but the attack animation starts
                        // only outside it.
                        if (this.effects[i].target != -1 && this.gameMode != Scene.BONUS) {
                            this.effects[i].state = 1;
                        }
                        // The timer and frame are both cleared, so the next search comes 60 ticks
                        // later and any attack starts from frame 0.
                        this.effects[i].timer = 0;
                        this.effects[i].frame = 0;
                        break;
                    }
                    case 200: {
                        // Frame 0 steps to 1, frame 1 holds because this method never moves it on,
                        // and from 2 it steps on until 4, where the slot is turned off.
                        if (this.effects[i].frame < 1) {
                            Effect2 effect8 = this.effects[i];
                            ++effect8.frame;
                            break;
                        }
                        if (this.effects[i].frame < 2) break;
                        Effect2 effect9 = this.effects[i];
                        ++effect9.frame;
                        if (this.effects[i].frame < 4) break;
                        this.effects[i].active = false;
                        break;
                    }
                    case 201: {
                        // Frame 0 is a resting state this method never leaves. Once frame is above
                        // 0 it runs to 8 and then returns to 0.
                        if (this.effects[i].frame <= 0) break;
                        Effect2 effect10 = this.effects[i];
                        ++effect10.frame;
                        if (this.effects[i].frame < 8) break;
                        // The operators group as PLAY || (BONUS && bonusIndex2 == 2), so the slot
                        // ends only in those cases and otherwise rearms at frame 0.
                        if (this.gameMode == Scene.PLAY || this.gameMode == Scene.BONUS && this.bonusIndex2 == 2) {
                            this.effects[i].active = false;
                        }
                        this.effects[i].frame = 0;
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Renders every active slot at scrollX + x, picking a bitmap and frame index from its type,
     * frame and state.
     */
    public void drawEffects() {
        int i = 0;
        while (i < 100) {
            if (this.effects[i].active) {
                switch (this.effects[i].type) {
                    case 0: {
                        int n = this.scrollX;
                        // The base icon is drawn on every frame, and the overlays below are
                        // layered over it.
                        this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.buttonIcons[2], 100, 0, 8);
                        if (this.effects[i].frame <= 3) {
                            int n2 = this.scrollX;
                            this.drawBitmapScaled(n2 + this.effects[i].x, this.effects[i].y, 4, this.buttonIcons[1], this.effects[i].frame, 100, 0, 8);
                            break;
                        }
                        // Frame 4 adds no overlay. From frame 5 the frame index is frame - 5, so
                        // frames 5-7 show images 0-2.
                        if (this.effects[i].frame < 5) break;
                        int n3 = this.scrollX;
                        this.drawBitmapScaled(n3 + this.effects[i].x, this.effects[i].y - this.identity(13), 3, this.buttonIcons[3], this.effects[i].frame - 5, 100, 0, 8);
                        if (this.effects[i].frame == 5 || this.effects[i].frame == 6) {
                            int n4 = this.scrollX;
                            // The second image rises by identity((frame - 5) * 5): frame 5 adds
                            // identity(0) and frame 7 adds identity(10).
                            this.drawBitmapScaled(n4 + this.effects[i].x + this.identity(30), this.effects[i].y - this.identity(30) - this.identity((this.effects[i].frame - 5) * 5), 3, this.effectImages2[5], this.effects[i].frame - 5, 100, 0, 8);
                            break;
                        }
                        int n5 = this.scrollX;
                        // Frame 7, the last before updateEffects turns the slot off at 8, draws
                        // the rising image with 50 where frames 5 and 6 pass 100.
                        this.drawBitmapScaled(n5 + this.effects[i].x + this.identity(30), this.effects[i].y - this.identity(30) - this.identity((this.effects[i].frame - 5) * 5), 3, this.effectImages2[5], this.effects[i].frame - 5, 50, 0, 8);
                        break;
                    }
                    case 100: {
                        // State 0 is the idle image. In state 1 the attack image plays, and from
                        // frame 2 a second image is added at index frame - 2, giving 0 and 1 for
                        // frames 2 and 3.
                        if (this.effects[i].state == 0) {
                            int n = this.scrollX;
                            this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 4, this.digitImages[7], this.effects[i].frame, 100, 0, 0);
                            break;
                        }
                        this.drawBitmapScaled(this.scrollX + this.effects[i].x - this.identity(24), this.effects[i].y - this.identity(46), 4, this.digitImages[5], this.effects[i].frame, 100, 0, 0);
                        if (this.effects[i].frame < 2) break;
                        this.drawBitmapScaled(this.scrollX + this.effects[i].x - this.identity(24) - this.identity(24), this.effects[i].y - this.identity(46) + this.identity(96), 2, this.digitImages[6], this.effects[i].frame - 2, 100, 0, 0);
                        break;
                    }
                    case 101: {
                        int n = this.scrollX;
                        this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.digitImages[5], 100, 0, 0);
                        break;
                    }
                    case 102: {
                        // Nothing is drawn while idle.
                        if (this.effects[i].state != 1) break;
                        // Frames 0-3 play forward. Frames 4 and 5 use 5 - frame, giving indices 1
                        // and 0, so the animation plays back to its start.
                        if (this.effects[i].frame <= 3) {
                            int n = this.scrollX;
                            this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 4, this.digitImages[5], this.effects[i].frame, 100, 0, 0);
                        } else {
                            int n = this.scrollX;
                            this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 4, this.digitImages[5], 5 - this.effects[i].frame, 100, 0, 0);
                        }
                        // The extra image shows only on frames 3 and 4, at indices 0 and 1.
                        if (3 > this.effects[i].frame || this.effects[i].frame > 4) break;
                        this.drawBitmapScaled(this.scrollX + this.effects[i].x + this.identity(115), this.effects[i].y + this.identity(118), 2, this.digitImages[6], this.effects[i].frame - 3, 100, 0, 0);
                        break;
                    }
                    case 103: {
                        int n = this.scrollX;
                        this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.digitImages[8], 100, 0, 0);
                        break;
                    }
                    case 104: {
                        int n = this.scrollX;
                        // Drawn in both states, indexed by frame, which updateEffects advances
                        // only while attacking.
                        this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 5, this.digitImages[7], this.effects[i].frame, 100, 0, 0);
                        break;
                    }
                    case 200: {
                        // The first image shows index 0 on frame 0 and index 1 after that. From
                        // frame 2 the second image adds index frame - 2, which reaches only 0 and
                        // 1 because the slot turns off at 4.
                        if (this.effects[i].frame == 0) {
                            int n = this.scrollX;
                            this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 2, this.bombEffects[7], 0, 100, 0, 8);
                        } else {
                            int n = this.scrollX;
                            this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 2, this.bombEffects[7], 1, 100, 0, 8);
                        }
                        if (this.effects[i].frame < 2) break;
                        int n = this.scrollX;
                        this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 2, this.bombEffects[8], this.effects[i].frame - 2, 100, 0, 8);
                        break;
                    }
                    case 201: {
                        // In BONUS with bonusIndex2 0 the resting image is always drawn, anchored
                        // with 1 instead of 8, and the animation is layered over it at a raw 20
                        // below. This y offset is not passed through identity.
                        if (this.gameMode == Scene.BONUS && this.bonusIndex2 == 0) {
                            int n = this.scrollX;
                            this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.bombEffects[9], 100, 0, 1);
                            if (this.effects[i].frame <= 0) break;
                            int n2 = this.scrollX;
                            this.drawBitmapScaled(n2 + this.effects[i].x, this.effects[i].y + 20, 7, this.bombEffects[3], this.effects[i].frame - 1, 100, 0, 8);
                            break;
                        }
                        // Elsewhere the resting image shows only at frame 0. Frames 1-7 show
                        // animation images 0-6, since updateEffects resets frame at 8.
                        if (this.effects[i].frame == 0) {
                            int n = this.scrollX;
                            this.drawBitmapAnchored(n + this.effects[i].x, this.effects[i].y, this.bombEffects[9], 100, 0, 8);
                            break;
                        }
                        int n = this.scrollX;
                        this.drawBitmapScaled(n + this.effects[i].x, this.effects[i].y, 7, this.bombEffects[3], this.effects[i].frame - 1, 100, 0, 8);
                    }
                }
            }
            ++i;
        }
    }
}
