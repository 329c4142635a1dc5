/*
 * Runs one combat step for a side-scrolling battle: melee swings, healing skills, beam and area
 * attacks, projectile hits, lingering zone effects and damage over time, then deaths, score and
 * the end-of-stage result. The player's own side is the player object and the enemies array, which
 * face right and only hit targets with a larger posX. The opposing side is the enemies2 array,
 * which faces left. Each side also has a base whose health sits in baseHealth. Every pass writes
 * hp, timers and counters straight into the shared actor arrays. The later death and result checks
 * therefore see every hit dealt earlier in the same call.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Stage number counted from 1, since every table lookup subtracts one from it. Stages up to 10
     * record their rating in enemyPosTable, and later stages record it in levelStars.
     */
    static int stage;

    static String statusText;

    /**
     * Column index used with stage - 1 into enemyPosTable, gridMarks and levelFlags when a win is
     * recorded.
     */
    int effectTick;
    /**
     * Must be 0, with gameOver2 false, for a loss to be declared once baseHealth[0] reaches zero.
     */
    int deathState1;
    int splashCounter;
    /**
     * Index into stageWidths. The right-hand base's x position is derived from
     * stageWidths[difficulty] in every reach and hitbox check against baseHealth[1].
     */
    int difficulty;
    boolean gameOver2;
    /**
     * Result rating built on a win from elapsed time (10, 20 or 30) plus a score from killCount
     * (10, 20 or 30). It always ends in the range 20 to 60.
     */
    int powerLevel;
    /**
     * Must be 0, with gameOver2 false, for a win to be declared once baseHealth[1] reaches zero.
     */
    int deathState2;
    /**
     * Running count of weak touches on the right-hand base. Every fifth touch calls damageBase(20,
     * 1) and resets it to 0. A full-damage projectile hit on that base also resets it.
     */
    int bossHealth;
    /**
     * Incremented once for each entry of the enemies array that newly enters DIE. On a win, a
     * lower count raises powerLevel.
     */
    int killCount;
    /**
     * Bonus set on a win from the powerLevel band and player.level. It stays 0 when the stage
     * already held a high enough rating.
     */
    int bonusScore;

    int x;
    int y;
    int screenWidth;
    int screenHeight;
    float scaleW;

    Rect srcRect = new Rect();

    Random random = new Random();
    /**
     * Only baseImages[0] is read here. Its width and height size the right-hand base's hitbox and
     * reach line.
     */
    Bitmap[] baseImages = new Bitmap[2];
    /**
     * buildingImages[0] sizes the left-hand base, whose health is baseHealth[0].
     */
    Bitmap[] buildingImages = new Bitmap[7];
    /**
     * cardBitmaps[player.cardIndex] gives the player's hitbox height when projectiles from the
     * opposing side are tested against it.
     */
    Bitmap[] cardBitmaps = new Bitmap[6];
    /**
     * Indexed by full type and frame, and used to get the hitbox height of entries in the enemies
     * array.
     */
    Bitmap[][] unitSprites;//图片角色兵种动画
    /**
     * Indexed [level][type][frame], and supplies hitbox heights for enemies2 entries of type 0 to
     * 4.
     */
    Bitmap[][][] monsterFrames;//怪物loop图片动画
    /**
     * Indexed [type - 5][frame] for enemies2 types 5 to 10.
     */
    Bitmap[][] bulletFrames;
    /**
     * Indexed by frame only, for enemies2 types above 10.
     */
    Bitmap[] bossFrames;
    /**
     * bulletSprites[1] and bulletSprites[2] widths set the half-width of the two beam attacks from
     * type-4 units, and how far each beam reaches toward the right-hand base.
     */
    Bitmap[] bulletSprites;

    /**
     * Per-stage rating for stages above 10, raised but never lowered on a win.
     */
    int[] levelStars;
    /**
     * Per-stage, per-column rating for stages 1 to 10, from 1 to 3, raised but never lowered on a
     * win.
     */
    int[][] enemyPosTable;
    /**
     * Set to true for a stage column when its rating reaches 3 while the matching gridMarks cell
     * is 0.
     */
    boolean[][] levelFlags;
    /**
     * Read only as a condition for setting levelFlags.
     */
    int[][] gridMarks;
    int[] stageWidths;
    /**
     * Index 0 is the left base attacked by enemies2 through damageBase(10, ...). Index 1 is the
     * right base attacked by the player's side through damageBase(20, ...). Each damage path first
     * checks that the relevant entry is above zero.
     */
    int[] baseHealth;

    /**
     * upgrades[n].value plus actorStats[n].value gives the damage of projectile kinds 100, 110,
     * 101 and 111, using n = 1, 10, 5 and 14.
     */
    Effect[] upgrades;
    /**
     * The player's own units, despite the name. Every loop walks exactly 100 entries, so the array
     * must hold at least 100.
     */
    UnitState[] enemies;
    Particle[] actorStats;
    /**
     * castles[player.unitType].maxHp caps healing on the player. castles[2].frames[1] sets the
     * frame on which the mass heal fires.
     */
    Trigger[] castles;
    Player player;
    /**
     * Damage table for opposing-side projectiles below kind 100, read at indexes 1, 2, 5 and 6 to
     * 15.
     */
    Price[] prices2;
    /**
     * Opposing units. Every loop walks 100 entries, and effect targets 100 to 199 map onto this
     * array by subtracting 100.
     */
    Monster[] enemies2;
    /**
     * A shared pool of 100 shots for both sides. Kinds 100 and above belong to the player's side,
     * and kinds below 100 belong to the opposing side.
     */
    Projectile[] projectiles;
    /**
     * Area and trap effects. The meaning of target and state depends on kind.
     */
    Effect2[] effects;
    /**
     * Indexed by projectile kind minus 400, so kinds 400, 401, 403 and 406 read entries 0, 1, 3
     * and 6.
     */
    int[] effectDamages;
    /**
     * scores[0] holds a start time in milliseconds. scores[1] receives the elapsed time when the
     * right-hand base falls.
     */
    long[] scores;

    /**
     * Applies every hit of the current frame in a fixed order: friendly melee and heals, beams,
     * friendly shots, marker shots, effects on enemies2, enemy melee, timed damage, enemy shots,
     * effects on the player's side, burns, then deaths and the result. Damage only lowers hp here.
     * Deaths are collected at the end, so a target pushed to zero hp or below can still be hit
     * again by later passes in the same call.
     */
    public void updateFrame2() {
        if (player.active) {
            if (player.unitType == 0) {
                if (player.action == ActorState.ATTACK) {
                    // State 2 is the single frame of the swing that deals damage. The player's
                    // melee has no break, so it hits every overlapping target ahead of it in one
                    // swing.
                    if (player.state == 2) {
                        for (int i = 0; i < 100; i++) {
                            if (enemies2[i].active && enemies2[i].hp > 0) {
                                // The posX comparison limits hits to targets in front, meaning to
                                // the right of the attacker. The fixed height of 20 makes the
                                // overlap test effectively horizontal.
                                if (player.posX < enemies2[i].posX && isColliding(player.posX, player.posY, player.width, 20
                                        , enemies2[i].posX, enemies2[i].posY, enemies2[i].width, 20)) {
                                    enemies2[i].hp = enemies2[i].hp - player.attack;
                                    enemies2[i].dirty = true;
                                    enemies2[i].hurtTimer = 0;
                                    addItem(2, i, player.attack);

                                    setSoundPlaying(37, false);
                                }
                            }
                        }
                        // The swing reaches the right-hand base when the attacker's centre, posX
                        // plus half its width, passes the base's front edge. That edge is the
                        // stage-width position minus a third of the base image width plus
                        // identity(60).
                        if (baseHealth[1] > 0 && player.posX + player.width / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                            damageBase(20, player.attack);

                            setSoundPlaying(37, false);
                        }
                    }
                }
            }
        }
        // Melee for the player's units. Only type classes 0, 2, 3, 6 and 8, taken as type % 9,
        // swing here. For example type 11 is class 2, so it pierces.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                if (enemies[i].type % 9 == 0 || enemies[i].type % 9 == 2 || enemies[i].type % 9 == 3 || enemies[i].type % 9 == 6 || enemies[i].type % 9 == 8) {
                    if (enemies[i].action == ActorState.ATTACK) {
                        if (enemies[i].state == 2) {
                            // Reach equals the unit's width. Class 8 adds 100, so a class-8 unit
                            // of width 40 reaches 140.
                            int range = enemies[i].width;
                            if (enemies[i].type % 9 == 8) {
                                range += 100;
                            }

                            // Example: a class-8 unit with special 1, attack 20 and timer2 above 0
                            // deals 20 + 5 + 10 = 35. timer2 is set to 200 by projectile kind 408.
                            int dmg = enemies[i].attack;
                            if (enemies[i].type % 9 == 8 && enemies[i].special == 1) {
                                dmg += 5;
                            }
                            if (enemies[i].timer2 > 0) {
                                dmg += 10;
                            }
                            for (int h = 0; h < 100; h++) {
                                if (enemies2[h].active && enemies2[h].hp > 0) {
                                    if (enemies[i].posX < enemies2[h].posX && isColliding(enemies[i].posX, enemies[i].posY, range, 20
                                            , enemies2[h].posX, enemies2[h].posY, enemies2[h].width, 20)) {
                                        enemies2[h].hp = enemies2[h].hp - dmg;
                                        enemies2[h].dirty = true;
                                        enemies2[h].hurtTimer = 0;
                                        addItem(2, h, dmg);

                                        if (enemies[i].type % 9 == 0 || enemies[i].type % 9 == 3 || enemies[i].type % 9 == 6) {
                                            setSoundPlaying(32, false);
                                        } else if (enemies[i].type % 9 == 2) {
                                            setSoundPlaying(33, false);
                                        }
                                        // 2 与 6 可穿透，其余命中一个即停
                                        if (enemies[i].type % 9 != 2 && enemies[i].type % 9 != 6) {
                                            // Zeroing range records that a single-target class hit
                                            // something. The base check below relies on this so
                                            // that such a swing never also damages the base.
                                            range = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Classes 0, 3 and 8 reach the base only when no unit was hit. Classes
                            // 2 and 6 always test the base too, because they pierce.
                            if ((enemies[i].type % 9 == 0 || enemies[i].type % 9 == 3 ||
                                    enemies[i].type % 9 == 8) && range != 0 ||
                                    enemies[i].type % 9 == 2 || enemies[i].type % 9 == 6) {
                                if (baseHealth[1] > 0) {
                                    if (enemies[i].posX + range / 2 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                        damageBase(20, dmg);
                                        if (enemies[i].type % 9 == 0 || enemies[i].type % 9 == 3 ||
                                                enemies[i].type % 9 == 6) {
                                            setSoundPlaying(32, false);
                                        } else if (enemies[i].type % 9 == 2) {
                                            setSoundPlaying(33, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Skill 8 of a unitType-2 player restores player.attack to the unit in skillArr[0], capped
        // at its maxHp. Dead or inactive units are skipped.
        if (player.active) {
            if (player.unitType == 2) {
                if (player.skillReady) {
                    if (player.skillIndex == 8) {
                        if (enemies[player.skillArr[0]].active
                                && enemies[player.skillArr[0]].action != ActorState.DIE) {
                            enemies[player.skillArr[0]].hp += player.attack;
                            if (enemies[player.skillArr[0]].hp > enemies[player.skillArr[0]].maxHp) {
                                enemies[player.skillArr[0]].hp = enemies[player.skillArr[0]].maxHp;
                            }
                        }
                    }
                }
            }
        }

        if (player.active) {
            if (player.unitType == 2) {
                if (player.mode == 2) {
                    // The mass heal fires on one frame only: when statArr[1] is 8 less than
                    // castles[2].frames[1]. Each of skillArr[1] to skillArr[10] gains five times
                    // player.attack, so attack 12 restores 60.
                    if (player.statArr[1] == castles[2].frames[1] - 8) {
                        for (int i = 1; i < 11; i++) {
                            // A slot holding -1 is empty and must be skipped, because it would
                            // otherwise index enemies with -1.
                            if (player.skillArr[i] != -1) {
                                if (enemies[player.skillArr[i]].active
                                        && enemies[player.skillArr[i]].action != ActorState.DIE) {
                                    enemies[player.skillArr[i]].hp += player.attack * 5;
                                    if (enemies[player.skillArr[i]].hp > enemies[player.skillArr[i]].maxHp) {
                                        enemies[player.skillArr[i]].hp = enemies[player.skillArr[i]].maxHp;
                                    }
                                    setSoundPlaying(17, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Armed class-7 units of kind 8 heal every call for as long as armed stays set. Their
        // target is either a unit index or the sentinel 100.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                if (enemies[i].type % 9 == 7 && enemies[i].armed) {
                    if (enemies[i].kind == 8) {
                        // target 为 100 时治疗主角
                        if (enemies[i].target == 100) {
                            if (player.active && player.action != ActorState.DIE) {
                                player.hp += 20;
                                // The player's cap comes from castles by unitType, not from a
                                // maxHp field on the player.
                                if (player.hp > castles[player.unitType].maxHp) {
                                    player.hp = castles[player.unitType].maxHp;
                                }
                                setSoundPlaying(20, false);
                            }
                        } else {
                            // Unit targets gain the healer's attack value, clamped to that unit's
                            // maxHp.
                            if (enemies[enemies[i].target].active
                                    && enemies[enemies[i].target].action != ActorState.DIE) {
                                enemies[enemies[i].target].hp += enemies[i].attack;
                                if (enemies[enemies[i].target].hp > enemies[enemies[i].target].maxHp) {
                                    enemies[enemies[i].target].hp = enemies[enemies[i].target].maxHp;
                                }
                                setSoundPlaying(20, false);
                            }
                        }

                    }
                }
            }
        }

        // Armed class-4 units have three attack modes chosen by disabled and kind. All of them
        // apply damage every call while armed.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active) {
                if (enemies[i].type % 9 == 4 && enemies[i].armed) {
                    // Kind 47 strikes its stored enemies2 target directly. Unlike the other hits,
                    // it does not set dirty or reset hurtTimer.
                    if (!enemies[i].disabled && enemies[i].kind == 47) {
                        if (enemies2[enemies[i].target].active) {
                            if (enemies2[enemies[i].target].hp > 0) {
                                enemies2[enemies[i].target].hp -= enemies[i].attack;
                                addItem(2, enemies[i].target, enemies[i].attack);
                            }
                        }
                    } else if (enemies[i].disabled && enemies[i].kind == 7) {
                        // Kind 7 with disabled set is a beam centred on skillX, with a half-width
                        // of a sixth of the bulletSprites[1] width. It deals full attack each call
                        // to every monster whose posY lies between identity(380) and
                        // identity(400), inclusive.
                        for (int k = 0; k < 100; k++) {
                            if (enemies2[k].active && enemies2[k].hp > 0) {
                                if (isInRange(enemies[i].skillX, bulletSprites[1].getWidth() / 6, enemies2[k].posX, enemies2[k].width)
                                        && identity(380) <= enemies2[k].posY && enemies2[k].posY <= identity(400)) {
                                    enemies2[k].hp -= enemies[i].attack;
                                    enemies2[k].flash = true;
                                    enemies2[k].hurtTimer = 0;
                                    addItem(2, k, enemies[i].attack);
                                }
                            }
                        }
                        // The beam touches the right-hand base once skillX plus a twelfth of the
                        // sprite width passes the base's front edge.
                        if (baseHealth[1] > 0) {
                            if (enemies[i].skillX + bulletSprites[1].getWidth() / 12 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                damageBase(20, enemies[i].attack);
                            }
                        }
                    } else if (enemies[i].disabled && 13 <= enemies[i].kind && enemies[i].kind <= 113) {
                        // Kinds 13 to 113 with disabled set are a weaker beam. Each overlapping
                        // monster builds hitCount and loses 1 hp on every fifth overlap, then the
                        // count restarts. For example, 10 calls in range cost 2 hp.
                        for (int k = 0; k < 100; k++) {
                            if (enemies2[k].active && enemies2[k].hp > 0) {
                                if (isInRange(enemies[i].skillX, bulletSprites[2].getWidth() / 4, enemies2[k].posX, enemies2[k].width)
                                        && identity(380) <= enemies2[k].posY && enemies2[k].posY < identity(400)) {
                                    enemies2[k].hitCount++;
                                    if (enemies2[k].hitCount >= 5) {
                                        enemies2[k].hp--;
                                        enemies2[k].flash = true;
                                        enemies2[k].hurtTimer = 0;
                                        enemies2[k].hitCount = 0;
                                        addItem(2, k, 1);
                                    }
                                }
                            }
                        }
                        // The same five-touch rule applies to the base through bossHealth. Every
                        // fifth touch deals 1 damage.
                        if (baseHealth[1] > 0) {
                            if (enemies[i].skillX + bulletSprites[2].getWidth() / 8 >= identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 3 + identity(60)) {
                                bossHealth++;
                                if (bossHealth >= 5) {
                                    damageBase(20, 1);
                                    bossHealth = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Shots from the player's side are kinds 100 and above. The large condition selects the
        // step of each kind's animation on which it may deal damage. For example, kind 200 hits
        // only at step 196, and kind 403 only at step 12.
        for (int i = 0; i < 100; i++) { //子弹碰撞
            if (!projectiles[i].active) {
                continue;
            }
            // Kinds 101 and 111 hit only while step is 0. They set step to 1 on their first hit,
            // so each of them damages at most one target.
            if (100 <= projectiles[i].kind && projectiles[i].kind < 200 && (projectiles[i].kind != 101 && projectiles[i].kind != 111)
                    || ((projectiles[i].kind == 101 || projectiles[i].kind == 111) && projectiles[i].step == 0)
                    || (projectiles[i].kind == 200 && projectiles[i].step == 196)
                    || (projectiles[i].kind == 300 && projectiles[i].step > 0)
                    || (projectiles[i].kind == 400 && (projectiles[i].step == 1 || projectiles[i].step >= 7))
                    || (projectiles[i].kind == 401 && projectiles[i].step > 0)
                    || (projectiles[i].kind == 403 && projectiles[i].step == 12)
                    || (projectiles[i].kind == 407 && projectiles[i].step == 0)) {
                // Kinds 407 and 408 keep damage 0. Kind 120 deals half of player.attack,
                // truncated, so attack 15 gives 7.
                int damage = 0;
                if (projectiles[i].kind == 100) {
                    damage = upgrades[1].value + actorStats[1].value;
                } else if (projectiles[i].kind == 110) {
                    damage = upgrades[10].value + actorStats[10].value;
                } else if (projectiles[i].kind == 101) {
                    damage = upgrades[5].value + actorStats[5].value;
                } else if (projectiles[i].kind == 111) {
                    damage = upgrades[14].value + actorStats[14].value;
                } else if (projectiles[i].kind == 102 || projectiles[i].kind == 130) {
                    damage = player.attack;
                } else if (projectiles[i].kind == 120) {
                    damage = (int) (player.attack * 0.5);
                } else if (projectiles[i].kind == 200) {
                    damage = 20;
                } else if (projectiles[i].kind == 300) {
                    damage = 50;
                } else if (projectiles[i].kind == 400) {
                    // Kinds 400, 401 and 403 look up effectDamages at their offset from 400.
                    damage = effectDamages[projectiles[i].kind - 400];
                } else if (projectiles[i].kind == 401) {
                    damage = effectDamages[projectiles[i].kind - 400];
                } else if (projectiles[i].kind == 403) {
                    damage = effectDamages[projectiles[i].kind - 400];
                }
                // The local y shadows the field y. For most kinds it is the top of the shot, posY
                // minus half its height. Kind 200 uses posY plus half its height instead.
                int y = projectiles[i].posY
                        - projectiles[i].height / 2;
                if (projectiles[i].kind == 200) {
                    y = projectiles[i].posY + projectiles[i].height / 2;
                }
                for (int j = 0; j < 100; j++) {
                    if (enemies2[j].active) {
                        if (enemies2[j].hp > 0) {
                            // A monster's hitbox height is its current frame's image height, taken
                            // from one of three tables by type. The box is centred vertically on
                            // posY.
                            int frameHeight = 0;
                            if (enemies2[j].type <= 4) {
                                frameHeight = monsterFrames[enemies2[j].level][enemies2[j].type][enemies2[j].frame].getHeight();
                            } else {
                                if (5 <= enemies2[j].type && enemies2[j].type <= 10) {
                                    frameHeight = bulletFrames[enemies2[j].type - 5][enemies2[j].frame].getHeight();
                                } else {
                                    frameHeight = bossFrames[enemies2[j].frame].getHeight();
                                }
                            }
                            // active is tested again inside the loop because kind 130 can
                            // deactivate itself partway through the sweep.
                            if (projectiles[i].active && isColliding(projectiles[i].posX, y
                                    , projectiles[i].width, projectiles[i].height, enemies2[j].posX, enemies2[j].posY - frameHeight / 2
                                    , enemies2[j].width, frameHeight)) {
                                // Kinds 300 and 400 from step 7 onward act as lingering ground
                                // damage. They only affect monsters in the identity(380) to
                                // identity(400) band, and only through the five-touch hitCount
                                // rule.
                                if ((projectiles[i].kind == 300 || projectiles[i].kind == 400) && projectiles[i].step >= 7) {
                                    if (identity(380) <= enemies2[j].posY && enemies2[j].posY < identity(400)) {
                                        enemies2[j].hitCount++;
                                        if (enemies2[j].hitCount >= 5) {
                                            enemies2[j].hp--;
                                            enemies2[j].flash = true;
                                            enemies2[j].hurtTimer = 0;
                                            enemies2[j].hitCount = 0;
                                            addItem(2, j, 1);
                                        }
                                    }
                                } else {
                                    // Kind 407 deals no damage. It only stores the first
                                    // overlapping monster as its target, which the marker pass
                                    // below uses at step 2.
                                    if (projectiles[i].kind == 407) {
                                        projectiles[i].target = j;
                                        break;
                                    } else {
                                        enemies2[j].hp -= damage;
                                        enemies2[j].dirty = true;
                                        enemies2[j].hurtTimer = 0;
                                        addItem(2, j, damage);

                                        if (projectiles[i].kind == 100 || projectiles[i].kind == 110 || projectiles[i].kind == 102 || projectiles[i].kind == 130) {
                                            setSoundPlaying(35, false);
                                        } else if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                            setSoundPlaying(37, false);
                                        } else if (projectiles[i].kind == 120) {
                                            setSoundPlaying(37, false);
                                        }
                                        // Kind 130 pierces. It stays active until its tenth hit.
                                        if (projectiles[i].kind == 130) {
                                            projectiles[i].hits++;
                                            if (projectiles[i].hits >= 10) {
                                                projectiles[i].active = false;
                                            }
                                        } else if (projectiles[i].kind == 401) {
                                            // Kind 401 sets timer to 60. Monsters attack only
                                            // while timer is 0, and their death is processed only
                                            // then too. Kind 403 sets timer2 to 80.
                                            enemies2[j].timer = 60;
                                        } else if (projectiles[i].kind == 403) {
                                            enemies2[j].timer2 = 80;
                                        }
                                        // Kinds 100, 102 and 110 vanish on their first hit and
                                        // stop sweeping. Kind 120 and the lingering kinds keep
                                        // hitting every call while they overlap.
                                        if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                            projectiles[i].step = 1;
                                        } else if (projectiles[i].kind == 100 || projectiles[i].kind == 102 || projectiles[i].kind == 110) {
                                            projectiles[i].active = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Any shot still active after the monster sweep is tested against the right-hand
                // base. A single-hit shot that already struck a monster cannot therefore hit the
                // base as well.
                if (projectiles[i].active) {
                    if (baseHealth[1] > 0) {
                        if (isColliding(projectiles[i].posX, y
                                , projectiles[i].width, projectiles[i].height
                                , identity(stageWidths[difficulty]) - baseImages[0].getWidth() / 6 + identity(30)
                                , identity(436) - baseImages[0].getHeight() / 2, baseImages[0].getWidth() / 3 - identity(60), baseImages[0].getHeight())
                                ) {
                            // Lingering ground damage on the base uses the shared bossHealth
                            // five-touch counter.
                            if ((projectiles[i].kind == 300 || projectiles[i].kind == 400) && projectiles[i].step >= 7) {
                                bossHealth += 1;
                                if (bossHealth >= 5) {
                                    damageBase(20, 1);
                                    bossHealth = 0;
                                }
                            } else {
                                // A full hit resets bossHealth, so partial touches from beams and
                                // ground effects restart their count.
                                damageBase(20, damage);
                                bossHealth = 0;
                                if (projectiles[i].kind == 100 || projectiles[i].kind == 110 || projectiles[i].kind == 102 || projectiles[i].kind == 130) {
                                    setSoundPlaying(35, false);
                                } else if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                    setSoundPlaying(37, false);
                                } else if (projectiles[i].kind == 120) {
                                    setSoundPlaying(37, false);
                                }
                                if (projectiles[i].kind == 130) {
                                    projectiles[i].hits++;
                                    if (projectiles[i].hits >= 10) {
                                        projectiles[i].active = false;
                                    }
                                }
                                if (projectiles[i].kind == 101 || projectiles[i].kind == 111) {
                                    projectiles[i].step = 1;
                                } else if (projectiles[i].kind == 100 || projectiles[i].kind == 102 || projectiles[i].kind == 110) {
                                    projectiles[i].active = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Marker shots pick a target on one step and apply their effect on a later step. The
        // effect covers every candidate within 5 pixels of the target's posX. Kind 406 heals
        // allied units, 407 marks monsters, and 408 buffs melee units.
        for (int i = 0; i < 100; i++) {
            if (projectiles[i].active && projectiles[i].kind == 406) {
                if (projectiles[i].step == 0) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                if (isColliding(projectiles[i].posX, projectiles[i].posY - projectiles[i].height / 2
                                        , projectiles[i].width, projectiles[i].height, enemies[j].posX, enemies[j].posY - unitSprites[enemies[j].type][enemies[j].frame].getHeight() / 2
                                        , enemies[j].width, unitSprites[enemies[j].type][enemies[j].frame].getHeight())) {
                                    // No break here, so when several units overlap, the last one
                                    // in array order becomes the target.
                                    projectiles[i].target = j;
                                }
                            }
                        }
                    }
                } else if (projectiles[i].step == 5) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                // The ±5 window lets stacked units standing at almost the same x
                                // share the heal from effectDamages[6], each capped at its maxHp.
                                if (enemies[projectiles[i].target].posX - 5 <= enemies[j].posX
                                        && enemies[j].posX <= enemies[projectiles[i].target].posX + 5) {
                                    enemies[j].hp += effectDamages[projectiles[i].kind - 400];
                                    if (enemies[j].hp > enemies[j].maxHp) {
                                        enemies[j].hp = enemies[j].maxHp;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (projectiles[i].active && projectiles[i].kind == 407) {
                if (projectiles[i].step == 2) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies2[j].active) {
                            if (enemies2[j].hp > 0) {
                                if (enemies2[projectiles[i].target].posX - 5 <= enemies2[j].posX
                                        && enemies2[j].posX <= enemies2[projectiles[i].target].posX + 5) {
                                    // Marked monsters get timer3 = 40.
                                    enemies2[j].timer3 = 40;
                                }
                            }
                        }
                    }
                }
            } else if (projectiles[i].active && projectiles[i].kind == 408) {
                if (projectiles[i].step == 0) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                if (
                                        (enemies[j].type % 9 == 0 || enemies[j].type % 9 == 2 || enemies[j].type % 9 == 3 ||
                                                enemies[j].type % 9 == 6 || enemies[j].type % 9 == 8)
                                       ) {
                                    if (isColliding(projectiles[i].posX, projectiles[i].posY - projectiles[i].height / 2
                                            , projectiles[i].width, projectiles[i].height, enemies[j].posX, enemies[j].posY - unitSprites[enemies[j].type][enemies[j].frame].getHeight() / 2
                                            , enemies[j].width, unitSprites[enemies[j].type][enemies[j].frame].getHeight())) {
                                        // Only melee classes 0, 2, 3, 6 and 8 can be chosen as
                                        // targets, matching the classes that read timer2 in their
                                        // damage.
                                        projectiles[i].target = j;
                                    }
                                }
                            }
                        }
                    }
                } else if (projectiles[i].step == 2) {
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (
                                    (enemies[j].type % 9 == 0 || enemies[j].type % 9 == 2 || enemies[j].type % 9 == 3 ||
                                            enemies[j].type % 9 == 6 || enemies[j].type % 9 == 8)
                                   ) {
                                if (enemies[projectiles[i].target].posX - 5 <= enemies[j].posX
                                        && enemies[j].posX <= enemies[projectiles[i].target].posX + 5) {
                                    // timer2 = 200 adds 10 to each melee swing of the affected
                                    // units for as long as it stays above zero. This window does
                                    // not require hp above zero.
                                    enemies[j].timer2 = 200;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Effects acting on enemies2. Effects that reach the player's side are handled in a
        // separate pass after the enemy shots.
        for (int i = 0; i < 100; i++) {
            if (effects[i].active) {
                switch (effects[i].kind) {
                    case 0:
                        // Kind 0 is a trap. It removes outright any monster of type 5 or below
                        // within 5 pixels and sets state to 5. Because the monster becomes
                        // inactive at once, the death pass never scores it.
                        for (int k = 0; k < 100; k++) {
                            if (enemies2[k].active) {
                                if (enemies2[k].hp > 0) {
                                    if (enemies2[k].type <= 5) {
                                        if (effects[i].posX - 5 <= enemies2[k].posX) {
                                            if (enemies2[k].posX < effects[i].posX + 5) {
                                                enemies2[k].hp = 0;
                                                enemies2[k].active = false;
                                                effects[i].state = 5;
                                                setSoundPlaying(23, false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 100:
                    case 102:
                    case 104:
                        // target holds an encoded index. Values 100 to 199 refer to
                        // enemies2[target - 100], and 0 to 99 refer to the enemies array in the
                        // later pass. Setting it to -1 makes the removal happen only once.
                        if (100 <= effects[i].target && effects[i].target < 200) {
                            if ((effects[i].kind == 100 && effects[i].state == 2)
                                    || (effects[i].kind == 102 && effects[i].state == 3)
                                    || (effects[i].kind == 104 && effects[i].state == 2)
                            ) {
                                enemies2[effects[i].target - 100].hp = 0;
                                enemies2[effects[i].target - 100].active = false;
                                effects[i].target = -1;
                            }
                        }
                        break;
                    case 101:
                    case 103:
                        // Kinds 101 and 103 are damage zones whose test point is the effect's
                        // centre. Each overlapping monster gains zoneTicks and takes 5 damage on
                        // every twentieth tick. For example, 45 ticks inside give 10 damage with 5
                        // ticks carried over.
                        for (int k = 0; k < 100; k++) {
                            if (enemies2[k].active) {
                                int x = effects[i].posX + effects[i].width / 2;
                                int y = effects[i].posY + effects[i].height / 2;
                                if (isColliding(enemies2[k].posX, enemies2[k].posY, enemies2[k].width, 20
                                        , x, y, effects[i].width, effects[i].height
                                )) {
                                    enemies2[k].zoneTicks++;
                                    if (enemies2[k].zoneTicks >= 20) {
                                        int damage = 5;
                                        enemies2[k].hp -= damage;
                                        enemies2[k].dirty = true;
                                        enemies2[k].hurtTimer = 0;
                                        addItem(2, k, damage);
                                        enemies2[k].zoneTicks = 0;
                                    }
                                }
                            }
                        }
                        break;
                    case 200:
                        // Kind 200 removes at most the monsters found while state is 1, within 50
                        // pixels either side. It then switches to state 2, so later monsters in
                        // the same sweep are spared.
                        for (int l = 0; l < 100; l++) {
                            if (enemies2[l].active) {
                                if (enemies2[l].hp > 0) {
                                    if (enemies2[l].type <= 5) {
                                        if (effects[i].state == 1) {
                                            if (effects[i].posX - 50 <= enemies2[l].posX) {
                                                if (enemies2[l].posX < effects[i].posX + 50) {
                                                    enemies2[l].hp = 0;
                                                    enemies2[l].active = false;
                                                    effects[i].state = 2;
                                                    setSoundPlaying(23, false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 201:
                        // Kind 201 arms, moving to state 1, once any enemies2 entry's posX comes
                        // within 25 pixels. In state 2 it deals 20 each call to every overlapping
                        // active monster.
                        if (effects[i].state == 0) {
                            for (int m = 0; m < 100; m++) {
                                if (effects[i].posX - 25 <= enemies2[m].posX) {
                                    if (enemies2[m].posX < effects[i].posX + 25) {
                                        effects[i].state = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        if (effects[i].state == 2) {
                            for (int m = 0; m < 100; m++) {
                                if (enemies2[m].active) {
                                    if (isColliding(enemies2[m].posX, enemies2[m].posY, enemies2[m].width, 20
                                            , effects[i].posX, effects[i].posY - effects[i].height / 2, effects[i].width, effects[i].height)) {
                                        enemies2[m].hp -= 20;
                                        enemies2[m].dirty = true;
                                        enemies2[m].hurtTimer = 0;
                                        addItem(2, m, 20);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // 怪物攻击
        for (int i = 0; i < 100; i++) {
            // Enemy melee. A monster attacks only while its timer is 0, so shot kind 401 holds it
            // back for the 60 set there.
            if (enemies2[i].active) {
                if (enemies2[i].timer == 0 && enemies2[i].action == EnemyAnimation.ATTACK) {
                    // Each type has its own damaging frame. Type 13 has three phases, and the
                    // frame moves from state 2 to 3 to 4 as its phase rises.
                    if ((enemies2[i].type == 0 || enemies2[i].type == 2) && enemies2[i].state == 2
                            || (enemies2[i].type == 11 && enemies2[i].state == 5)
                            || (enemies2[i].type == 12 && enemies2[i].state == 3)
                            || (enemies2[i].type == 13) && enemies2[i].phase == 0 && enemies2[i].state == 2
                            || (enemies2[i].type == 13) && enemies2[i].phase == 1 && enemies2[i].state == 3
                            || (enemies2[i].type == 13) && enemies2[i].phase == 2 && enemies2[i].state == 4

                            ) {
                        int range = enemies2[i].width;
                        int dmg = enemies2[i].damage;
                        // Type 13 adds 10 per phase. A base damage of 30 in phase 2 deals 50.
                        if (enemies2[i].type == 13) {
                            dmg += enemies2[i].phase * 10;
                        }

                        for (int h = 0; h < 100; h++) {
                            if (enemies[h].active
                                    && enemies[h].hp > 0
                                    && enemies2[i].posX > enemies[h].posX) {
                                // A class-7 unit with special 1 cannot be hit while its posY is
                                // above identity(480) - identity(100) + offset.
                                if (isColliding(enemies2[i].posX, enemies2[i].posY, enemies2[i].width, 20
                                        , enemies[h].posX, enemies[h].posY, enemies[h].width, 20)
                                        //解除瞬移喵尔
                                        && !(enemies[h].type % 9 == 7 && enemies[h].special == 1
                                        && enemies[h].posY < identity(480) - identity(100) + enemies[h].offset)
                                        ) {

                                    if (enemies2[i].type == 0) {
                                        setSoundPlaying(32, false);
                                    }
                                    else if (enemies2[i].type == 2) {
                                        setSoundPlaying(33, false);
                                    } else if (enemies2[i].type == 11) {
                                        setSoundPlaying(33, false);
                                    } else if (enemies2[i].type == 12) {
                                        setSoundPlaying(32, false);
                                    } else if (enemies2[i].type == 13) {
                                        setSoundPlaying(37, false);
                                    }
                                    enemies[h].hp -= dmg;
                                    enemies[h].dirty = true;
                                    enemies[h].hurtTimer = 0;
                                    addItem(1, h, dmg);

                                    // Types 0, 12 and 13 stop after one unit and zero range, which
                                    // also spares the player and the base. Types 2 and 11 keep
                                    // sweeping.
                                    if (enemies2[i].type == 0 || enemies2[i].type == 12 || enemies2[i].type == 13) {
                                        range = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        if (range != 0) {
                            if (player.active && player.hp > 0) {
                                if (enemies2[i].posX > player.posX
                                        && isColliding(enemies2[i].posX, enemies2[i].posY, enemies2[i].width, 20
                                        , player.posX, player.posY, player.width, 20)) {

                                    // Type 0 that strikes the player also zeroes range, so it
                                    // never reaches the base on the same swing. Types 12 and 13
                                    // only get here when no unit was hit.
                                    if (enemies2[i].type == 0) {
                                        range = 0;
                                    }
                                    player.hp -= dmg;
                                    player.dirty = true;
                                    player.hurtTimer = 0;
                                    addItem(0, 0, dmg);

                                    if (enemies2[i].type == 0) {
                                        setSoundPlaying(32, false);
                                    }
                                    else if (enemies2[i].type == 2) {
                                        setSoundPlaying(33, false);
                                    } else if (enemies2[i].type == 11) {
                                        setSoundPlaying(33, false);
                                    } else if (enemies2[i].type == 12) {
                                        setSoundPlaying(32, false);
                                    } else if (enemies2[i].type == 13) {
                                        setSoundPlaying(37, false);
                                    }
                                }
                            }
                        }
                        if (range != 0) {
                            if (baseHealth[0] > 0) {
                                // The monster reaches the left-hand base when its leading edge,
                                // posX minus half its reach, is at or left of identity(242) plus a
                                // third of the base image width.
                                if (enemies2[i].posX - range / 2 <= identity(242) + buildingImages[0].getWidth() / 3) {
                                    damageBase(10, dmg);
                                    if (enemies2[i].type == 0) {
                                        setSoundPlaying(32, false);
                                    }
                                    else if (enemies2[i].type == 2) {
                                        setSoundPlaying(33, false);
                                    } else if (enemies2[i].type == 11) {
                                        setSoundPlaying(33, false);
                                    } else if (enemies2[i].type == 12) {
                                        setSoundPlaying(32, false);
                                    } else if (enemies2[i].type == 13) {
                                        setSoundPlaying(37, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        int unitIndex;
        // Units take 30 damage on the call where timer3 equals 2, skipping the airborne class-7
        // case. The threshold here uses identity(574), not identity(480).
        for (unitIndex = 0; unitIndex < 100; unitIndex++) {
            if (enemies[unitIndex].active && enemies[unitIndex].hp > 0) {
                if (!(enemies[unitIndex].type % 9 == 7 && enemies[unitIndex].special == 1 && enemies[unitIndex].posY < identity(574) - identity(100) + enemies[unitIndex].offset)) {
                    if (enemies[unitIndex].timer3 == 2) {
                        int damage = 30;
                        enemies[unitIndex].hp -= damage;
                        addItem(1, unitIndex, damage);
                    }
                }
            }
        }
        // The player takes 30 when stateFlag is 2. unitIndex has already finished the loop above
        // at 100 when it is passed here.
        if (player.active && player.hp > 0) {
            if (player.stateFlag == 2) {
                int damage = 30;
                player.hp -= damage;
                addItem(0, unitIndex, damage);
            }
        }

        // Shots from the opposing side, kinds below 100. Kinds 50 to 59 damage only at step 2 and
        // kind 60 only at step 1. All other kinds below 100 are always live.
        for (int i = 0; i < 100; i++) {
            if (projectiles[i].active && projectiles[i].kind < 100) {
                if ((50 <= projectiles[i].kind && projectiles[i].kind < 60 && projectiles[i].step == 2)
                        || (projectiles[i].kind == 60 && projectiles[i].step == 1)
                        || projectiles[i].kind < 50
                        || projectiles[i].kind > 60
                        ) {
                    int damage = 0;
                    // For kinds below 50, the last digit picks the base damage and the tens digit
                    // adds a bonus. For example, kind 32 deals prices2[5].value + 10, and kind 40
                    // deals prices2[2].value + 15.
                    if (projectiles[i].kind < 50) {
                        if (projectiles[i].kind % 10 == 0) {
                            damage = prices2[2].value;
                        } else if (projectiles[i].kind % 10 == 1) {
                            damage = prices2[1].value;
                        } else if (projectiles[i].kind % 10 == 2) {
                            damage = prices2[5].value;
                        }
                        switch (projectiles[i].kind / 10) {
                            case 1:
                                damage += 3;
                                break;
                            case 2:
                                damage += 5;
                                break;
                            case 3:
                                damage += 10;
                                break;
                            case 4:
                                damage += 15;
                                break;
                            default:
                                break;
                        }
                    } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                        // Kinds 50 to 59 map to prices2[6] to prices2[15]. For example, kind 53
                        // reads prices2[9].
                        damage = prices2[projectiles[i].kind - 50 + 6].value;
                    } else if (projectiles[i].kind == 60) {
                        damage = prices2[12].value;
                    } else if (projectiles[i].kind == 70) {
                        damage = prices2[14].value;
                    } else if (projectiles[i].kind == 80) {
                        damage = prices2[15].value;
                    } else if (projectiles[i].kind == 81) {
                        // Kind 81 deals 50 only up to step 5. From step 6 it switches to the
                        // five-touch rule dealing 10.
                        if (projectiles[i].step <= 5) {
                            damage = 50;
                        }
                    }
                    for (int j = 0; j < 100; j++) {
                        if (enemies[j].active) {
                            if (enemies[j].hp > 0) {
                                // Units are tested with a box centred on posY, using the current
                                // frame's image height.
                                if (projectiles[i].active && isColliding(projectiles[i].posX, projectiles[i].posY
                                        - projectiles[i].height / 2, projectiles[i].width, projectiles[i].height
                                        , enemies[j].posX, enemies[j].posY - unitSprites[enemies[j].type][enemies[j].frame].getHeight() / 2
                                        , enemies[j].width, unitSprites[enemies[j].type][enemies[j].frame].getHeight()
                                )
                                        //瞬移的喵尔在空中时不会被攻击
                                        && !(enemies[j].type % 9 == 7 && enemies[j].special == 1
                                        && enemies[j].posY < identity(480) - identity(100) + enemies[j].offset)) {
                                    if (projectiles[i].kind < 50) {
                                        if (projectiles[i].kind % 10 == 0) {
                                            setSoundPlaying(38, false);
                                        } else if (projectiles[i].kind % 10 == 1) {
                                            setSoundPlaying(35, false);
                                        } else if (projectiles[i].kind % 10 == 2) {
                                            setSoundPlaying(40, false);
                                        }
                                    } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                                        if (projectiles[i].kind % 10 <= 2) {
                                            setSoundPlaying(37, false);
                                        } else {
                                            setSoundPlaying(25, false);
                                        }
                                    }

                                    // Kind 71 deals no damage. At step 2 it sets timer to 80 on
                                    // each unit it touches, then moves on to the next unit.
                                    if (projectiles[i].kind == 71) {
                                        if (projectiles[i].step == 2) {
                                            enemies[j].timer = 80;
                                        }
                                        continue;
                                    } else if (projectiles[i].kind == 81 && projectiles[i].step >= 6) {
                                        enemies[j].counter++;
                                        if (enemies[j].counter >= 5) {
                                            enemies[j].counter = 0;
                                            enemies[j].hp -= 10;
                                            enemies[j].dirty = true;
                                            enemies[j].hurtTimer = 0;
                                            addItem(1, j, 10);
                                        }
                                        continue;
                                    } else if (projectiles[i].kind < 50) {
                                        if (projectiles[i].kind % 10 == 0) {
                                            // Kinds below 50 whose last digit is 0 also set
                                            // burnTimer to 100, which drives the 3-damage burn
                                            // ticks further down.
                                            enemies[j].burnTimer = 100;
                                        }
                                    }
                                    enemies[j].hp -= damage;
                                    enemies[j].dirty = true;
                                    enemies[j].hurtTimer = 0;
                                    addItem(1, j, damage);
                                    // Kinds 50 and above pierce through every unit. Kinds below 50
                                    // vanish on their first unit hit.
                                    if (projectiles[i].kind >= 50) {
                                        continue;
                                    }
                                    projectiles[i].active = false;
                                    break;
                                }
                            }
                        }
                    }
                    // Shots still active then test the player, sized by the current card bitmap's
                    // height.
                    if (projectiles[i].active && player.active && player.hp > 0
                            && isColliding(projectiles[i].posX, projectiles[i].posY
                            - projectiles[i].height / 2, projectiles[i].width, projectiles[i].height
                            , player.posX, player.posY - cardBitmaps[player.cardIndex].getHeight() / 2, player.width
                            , cardBitmaps[player.cardIndex].getHeight()
                    )) {
                        if (projectiles[i].kind < 50) {
                            if (projectiles[i].kind % 10 == 0) {
                                setSoundPlaying(38, false);
                            } else if (projectiles[i].kind % 10 == 1) {
                                setSoundPlaying(35, false);
                            } else if (projectiles[i].kind % 10 == 2) {
                                setSoundPlaying(40, false);
                            }
                        } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                            if (projectiles[i].kind % 10 <= 2) {
                                setSoundPlaying(37, false);
                            } else {
                                setSoundPlaying(25, false);
                            }
                        }

                        if (projectiles[i].kind == 71) {
                            if (projectiles[i].step == 2) {
                                player.counter1 = 80;
                            }
                            continue;
                        } else if (projectiles[i].kind == 81 && projectiles[i].step >= 6) {
                            player.counter2++;
                            if (player.counter2 >= 5) {
                                player.counter2 = 0;
                                player.hp -= 10;
                                player.dirty = true;
                                player.hurtTimer = 0;
                                addItem(0, 0, 10);
                            }
                            continue;
                        } else if (projectiles[i].kind < 50) {
                            if (projectiles[i].kind % 10 == 0) {
                                player.flashTimer = 100;
                            }
                        }
                        player.hp -= damage;
                        player.dirty = true;
                        player.hurtTimer = 0;
                        addItem(0, 0, damage);
                        if (projectiles[i].kind < 50) {
                            projectiles[i].active = false;
                        }
                        // After hitting the player the shot skips the base test for this call.
                        // Kinds 50 and above therefore cannot strike both the player and the base
                        // in one frame.
                        continue;
                    }
                    // Kind 71 never damages the left-hand base. The hitbox is one third of
                    // buildingImages[0] wide, offset from identity(242), and centred on
                    // identity(480) - identity(40).
                    if (projectiles[i].active && projectiles[i].kind != 71 && baseHealth[0] > 0) {
                        int y = projectiles[i].posY
                                - projectiles[i].height / 2;
                        if (isColliding(projectiles[i].posX, y
                                , projectiles[i].width
                                , projectiles[i].height
                                , buildingImages[0].getWidth() / 6 + identity(242)
                                , identity(480) - identity(40) - buildingImages[0].getHeight() / 2, buildingImages[0].getWidth() / 3, buildingImages[0].getHeight()
                        )
                        ) {
                            if (projectiles[i].kind < 50) {
                                if (projectiles[i].kind % 10 == 0) {
                                    setSoundPlaying(38, false);
                                } else if (projectiles[i].kind % 10 == 1) {
                                    setSoundPlaying(35, false);
                                } else if (projectiles[i].kind % 10 == 2) {
                                    setSoundPlaying(40, false);
                                }
                            } else if (50 <= projectiles[i].kind && projectiles[i].kind < 60) {
                                if (projectiles[i].kind % 10 <= 2) {
                                    setSoundPlaying(37, false);
                                } else {
                                    setSoundPlaying(25, false);
                                }
                            }

                            // Kind 81's lingering phase damages the base through splashCounter,
                            // dealing 10 on every fifth touch.
                            if (projectiles[i].kind == 81 && projectiles[i].step >= 6) {
                                splashCounter += 1;
                                if (splashCounter >= 5) {
                                    damageBase(10, 10);
                                    splashCounter = 0;
                                }
                            } else {
                                damageBase(10, damage);
                            }
                            if (projectiles[i].kind < 50) {
                                projectiles[i].active = false;
                            }
                        }
                    }
                }
            }
        }

        // Effects acting on the player's side. This pass mirrors the earlier effects pass and runs
        // after the enemy shots.
        for (int i = 0; i < 100; i++) {
            if (effects[i].active) {
                switch (effects[i].kind) {
                    case 100:
                    case 102:
                    case 104:
                        // Targets 0 to 99 remove enemies[target] outright at the same state per
                        // kind as before. Being set inactive, the unit skips the death pass, so
                        // killCount does not change.
                        if (effects[i].target >= 0 && effects[i].target < 100) {
                            if ((effects[i].kind == 100 && effects[i].state == 2)
                                    || (effects[i].kind == 102 && effects[i].state == 3)
                                    || (effects[i].kind == 104 && effects[i].state == 2)
                            ) {
                                enemies[effects[i].target].hp = 0;
                                enemies[effects[i].target].active = false;
                                effects[i].target = -1;
                            }
                        }
                        break;
                    case 101:
                    case 103:
                        // The zone uses the player's own counter3, so its every-twentieth-tick
                        // rhythm is separate from each unit's counter2.
                        if (player.active) {
                            int x = effects[i].posX + effects[i].width / 2;
                            int y = effects[i].posY + effects[i].height / 2;
                            if (isColliding(player.posX, player.posY, player.width, 20
                                    , x, y, effects[i].width, effects[i].height
                            )) {
                                player.counter3++;
                                if (player.counter3 >= 20) {
                                    int damage = 5;
                                    player.hp -= damage;
                                    player.dirty = true;
                                    player.hurtTimer = 0;
                                    addItem(0, 0, damage);
                                    player.counter3 = 0;
                                }
                            }
                        }
                        for (int j = 0; j < 100; j++) {
                            if (enemies[j].active) {
                                int x = effects[i].posX + effects[i].width / 2;
                                int y = effects[i].posY + effects[i].height / 2;
                                if (isColliding(enemies[j].posX, enemies[j].posY, enemies[j].width, 20
                                        , x, y, effects[i].width, effects[i].height
                                )) {
                                    enemies[j].counter2++;
                                    if (enemies[j].counter2 >= 20) {
                                        int damage = 5;
                                        enemies[j].hp -= damage;
                                        enemies[j].dirty = true;
                                        enemies[j].hurtTimer = 0;
                                        addItem(1, j, damage);
                                        enemies[j].counter2 = 0;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Burn on the player costs 3 hp whenever flashTimer leaves a remainder of 3 when divided
        // by 5. For example, values 98, 93 and 88 each tick.
        if (player.active && player.hp > 0) {
            if (player.flashTimer > 0) {
                if (player.flashTimer % 5 == 3) {
                    int damage = 3;
                    player.hp -= damage;
                    addItem(0, 0, damage);
                }
            }
        }
        // Burning units follow the same rule through burnTimer.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active && enemies[i].hp > 0) {
                if (enemies[i].burnTimer > 0) {
                    if (enemies[i].burnTimer % 5 == 3) {
                        int damage = 3;
                        enemies[i].hp -= damage;
                        addItem(1, i, damage);
                    }
                }
            }
        }

        // Death is triggered once, when hp reaches zero or below and the action is not yet DIE.
        // The sound table allows unitType values 0 to 2 only.
        if (player.active && player.hp <= 0 && player.action != ActorState.DIE) {
            int kind = player.unitType;
            setSoundPlaying(new int[]{59, 60, 63}[kind], false);
            player.action = ActorState.DIE;
            player.state = 0;
        }
        // Type % 9 indexes a 9-entry sound table. Deaths counted here feed killCount for the win
        // rating.
        for (int i = 0; i < 100; i++) {
            if (enemies[i].active && enemies[i].hp <= 0 && enemies[i].action != ActorState.DIE) {
                int type = enemies[i].type % 9;
                setSoundPlaying(new int[]{59, 60, 59, 60, 63, 64, 60, 63, 29}[type], false);
                enemies[i].action = ActorState.DIE;
                enemies[i].state = 0;
                killCount++;
                // A class-8 unit with special 1 gets respawn set to 200 when it dies.
                if (enemies[i].type % 9 == 8 && enemies[i].special == 1) {
                    enemies[i].respawn = 200;
                }
            }
        }
        // Monster deaths wait until timer is 0. The 16-entry tables require type 0 to 15.
        for (int i = 0; i < 100; i++) {
            if (enemies2[i].active && enemies2[i].hp <= 0 && enemies2[i].action != EnemyAnimation.DIE && enemies2[i].timer == 0) {
                int kind = enemies2[i].type;
                setSoundPlaying(new int[]{58, 57, 61, 62, 56, 64, 11, 53, 49, 13, 13, 61, 58, 60, 56, 59}[kind], false);
                enemies2[i].action = EnemyAnimation.DIE;
                enemies2[i].state = 0;
                int kind2 = enemies2[i].type;
                // Score is the type's base value times (level + 1) times 0.3, truncated. For
                // example, type 3 at level 1 gives 100 × 2 × 0.3 = 60, and type 11 at level 0
                // gives 1500.
                addScore((int) (new int[]{50, 60, 70, 100, 40, 200, 500, 500, 500, 500, 500
                        , 5000, 10000, 20000, 40000, 100000
                }[kind2] * (enemies2[i].level + 1) * 0.3f));
                // While MainActivity.gameStarted is set, monsters of type 5 or below, or 11 or
                // above, have a 20 in 200 chance of calling spawnEffect at their x.
                if (MainActivity.gameStarted) {
                    if (enemies2[i].type <= 5 || enemies2[i].type >= 11) {
                        if (random.nextInt(200) < 20) {
                            spawnEffect(enemies2[i].posX);
                        }
                    }
                }

                // Types 6 to 10 play the same sound ids as the table entry above.
                switch (enemies2[i].type) {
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
                        break;
                    default:
                        break;
                }
            }
        }
        //胜负条件
        if (baseHealth[0] <= 0 && deathState1 == 0 && !gameOver2) {
            // The loss test comes first, so if both bases fall on the same call the result is a
            // loss.
            setOverlay(GameState.RESULT_LOSE);
            setSoundPlaying(47, false);
        } else if (baseHealth[1] <= 0 && deathState2 == 0 && !gameOver2) {
            // Win reached. The code below rates the clear and updates the per-stage progress
            // tables.
            setOverlay(GameState.RESULT_WIN);

            powerLevel = 0;
            // Elapsed time since scores[0]: up to 60 s earns 30, up to 120 s earns 20, and longer
            // earns 10.
            scores[1] = System.currentTimeMillis() - scores[0];
            if (scores[1] <= 60000) {
                powerLevel = 30;
            } else if (60000 < scores[1] && scores[1] <= 120000) {
                powerLevel = 20;
            } else {
                powerLevel = 10;
            }
            // Fewer friendly deaths earn more: 10 or fewer give 30, 11 to 20 give 20, and more
            // give 10. So a 50 s clear with 15 deaths rates 50.
            if (killCount <= 10) {
                powerLevel += 30;
            } else if (10 < killCount && killCount <= 20) {
                powerLevel += 20;
            } else {
                powerLevel += 10;
            }
            // The bonus is only computed when the stage's stored rating is below its cap: below 3
            // for stages 1 to 10, and below 2 for later stages.
            bonusScore = 0;
            if (stage <= 10) {
                if (enemyPosTable[stage - 1][effectTick] < 3) {
                    int[] powerLevels = {60, 50, 40, 30, 20, 0};
                    for (int i = 0; i < 5; i++) {
                        if ((powerLevels[i + 1] < powerLevel) && (powerLevel <= powerLevels[i])) {
                            // Bands (50,60], (40,50], (30,40], (20,30] and (0,20] give i from 0 to
                            // 4. The bonus is 100 - 5i, minus 5 for every full 10 of player.level.
                            // For example, powerLevel 50 at level 25 gives 100 - 5 - 10 = 85.
                            bonusScore = 100 - i * 5 - player.level / 10 * 5;
                            break;
                        }
                    }
                }
                // Stored rating is (powerLevel - 1) / 20 + 1. So 20 maps to 1, 30 and 40 map to 2,
                // and 50 and 60 map to 3. A lower new rating never replaces a higher stored one.
                if (enemyPosTable[stage - 1][effectTick] < (powerLevel - 1) / 20 + 1) {
                    enemyPosTable[stage - 1][effectTick] = (powerLevel - 1) / 20 + 1;
                }
                // Reaching 3 sets the stage's flag only while the matching gridMarks cell is still
                // 0.
                if (enemyPosTable[stage - 1][effectTick] == 3) {
                    if (gridMarks[stage - 1][effectTick] == 0) {
                        levelFlags[stage - 1][effectTick] = true;
                    }
                }
            } else {
                // Stages above 10 use the per-stage levelStars entry with the same banding. The
                // bonus is only computed while the stored value is below 2.
                if (levelStars[stage - 1] < 2) {
                    int[] powerLevels = {60, 50, 40, 30, 20, 0};
                    for (int i = 0; i < 5; i++) {
                        if ((powerLevels[i + 1] < powerLevel) && (powerLevel <= powerLevels[i])) {
                            bonusScore = 100 - i * 5 - player.level / 10 * 5;
                            break;
                        }
                    }
                }
                // The same (powerLevel - 1) / 20 + 1 rating is stored, only when it is higher than
                // the current value.
                if (levelStars[stage - 1] < (powerLevel - 1) / 20 + 1) {
                    levelStars[stage - 1] = (powerLevel - 1) / 20 + 1;
                }
            }
            setSoundPlaying(46, false);
        }
    }

}
