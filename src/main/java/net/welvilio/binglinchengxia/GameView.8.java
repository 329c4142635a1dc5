/*
 * Advances every one of the 100 soldier slots by one frame of battle. Each soldier first ticks the
 * timed effect used by kinds whose kind % 9 is 4 or 7, then works out its ground and air reach,
 * then fills its reload counter. Next it runs one step of a state machine keyed on its UnitAction:
 * walking and waiting soldiers scan the 100 enemy slots (or, for kind % 9 == 7, the wounded allies
 * and the hero), and switch to attacking once reload is full. Attacking soldiers fire projectiles
 * and fall back to waiting, and launched soldiers fly, hit the enemies they overlap and land.
 * Last, the shared status timers count down by one. The soldiers, enemies, soldierTypes and image
 * arrays must already hold 100 soldier and 100 enemy entries, because every loop indexes them
 * without checking.
 */
package net.welvilio.binglinchengxia;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

/**
 * Surface view whose fields hold the whole battle state. updateSoldiers reads and writes that
 * state in place, through the soldiers, enemies, hero, castleHp, trailPoints and bonusScore
 * fields.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
    static String message;
    GameMode gameMode;
    int frameCount;
    /**
     * Index of the soldier whose flight is written into trailPoints. It is only compared with the
     * loop index, so a value outside 0..99 records nothing.
     */
    int trackedSoldier;
    /**
     * Hit points taken from a launched soldier that reaches the ground without having hit an
     * enemy. Zero or a negative value turns the penalty off, because every use is guarded by
     * landingDamage > 0.
     */
    int landingDamage;
    /**
     * Index into stageWidths. Stage 2 also lowers every walking soldier's speed by one, down to a
     * floor of 1.
     */
    int stage;
    /**
     * Read only when gameMode is not PLAY. It picks the airborne pull table (0 or 1), makes
     * landings call collectBonus (0), and rewards soldiers that walk off the right edge (2).
     */
    int bonusType;
    /**
     * Raised by 1000 for each soldier that walks past the right end of the stage while in bonus
     * type 2.
     */
    int bonusScore;
    int phase;
    int wave;
    /**
     * Only castleImages[0] is read here: a third of its width is subtracted to place the castle
     * front that soldiers measure against.
     */
    Bitmap[] castleImages = new Bitmap[2];
    Bitmap[][] soldierImages;
    Bitmap[][][] enemyImages;
    Bitmap[][] flyingEnemyImages;
    Bitmap[] bossImages;
    int[] stageWidths;
    /**
     * Recorded flight path as x, y pairs. An x of -1 marks a free pair, and the first 50 pairs are
     * filled in order and never cleared in this method.
     */
    int[] trailPoints;
    /**
     * Only castleHp[1] is read here. Soldiers facing right stop to attack that castle only while
     * it is above 0.
     */
    int[] castleHp;
    SoldierType[] soldierTypes;
    /**
     * Soldier slots, read at indices 0..99 whether active or not. A support target of 100 stands
     * for the hero instead of a slot.
     */
    Soldier[] soldiers;
    HeroType[] heroTypes;
    Hero hero;
    /**
     * Enemy slots 0..99. Height comes from enemyImages[skin][kind][frame] for kind <= 4, from
     * flyingEnemyImages[kind - 5] for kinds 5..10, and from bossImages otherwise. The air-reach
     * tests count only kinds 6..10 as flying.
     */
    Enemy[] enemies;
    /**
     * Length of each attack animation, indexed by kind % 9. The attack state returns to WAIT after
     * this many frames.
     */
    int[] attackFrames;

    /**
     * Intended to run once per game frame. Every soldier's state change in one call is seen by the
     * soldiers after it in the same call, because targets and hit points are updated in place
     * while the loop runs.
     */
    public void updateSoldiers() {
        // A fresh Random on every call. It is used only for the coin flips that decide whether a
        // kind % 9 == 4 attack uses the strong effect.
        Random random = new Random();
        // All 100 slots are visited, inactive ones too. The effect timers, hit flash, damage marks
        // and status countdowns below run whether or not the soldier is active; only the state
        // machine is gated on active.
        for (int i = 0; i < 100; i++) {
            // running effects of kinds 4 and 7
            if (soldiers[i].kind % 9 == 4 && soldiers[i].effectActive && soldiers[i].target >= 0) {
                // effectTimer is reset to 0 wherever effectActive is set, so it counts frames
                // since the effect started. Only a target of 0 or more keeps it running.
                soldiers[i].effectTimer++;
                // The weak effect stuns its target at frame 6, plays a sound at frame 7 and ends
                // once the timer passes 48. The strong effect plays a different sound at frame 7
                // and lasts until the timer passes 115, about 2.4 times longer.
                if (!soldiers[i].strongEffect) {
                    // The timer passes 6 only once, so the enemy is stunned a single time per
                    // effect, for 60 frames. Here target must be a valid enemy index, and the
                    // walking and waiting code stores one when it starts this kind's attack.
                    if (soldiers[i].effectTimer == 6 && enemies[soldiers[i].target].active) {
                        enemies[soldiers[i].target].stunTimer = 60;
                    }
                    if (soldiers[i].effectTimer == 7) {
                        playSound(26, false);
                    }
                    if (soldiers[i].effectTimer > 48) {
                        soldiers[i].effectActive = false;
                    }
                } else {
                    if (soldiers[i].effectTimer == 7) {
                        playSound(27, false);
                    }
                    if (soldiers[i].effectTimer > 115) {
                        soldiers[i].effectActive = false;
                    }
                }
            } else if (soldiers[i].kind % 9 == 7 && soldiers[i].effectActive && soldiers[i].target >= 0) {
                // For kind % 9 == 7 the effect shows for timer values 1 through 11 and switches
                // off on the twelfth increment.
                soldiers[i].effectTimer++;
                if (soldiers[i].effectTimer > 11) {
                    soldiers[i].effectActive = false;
                }
            }
            // While confused, facing flips before the state step. The same flip is applied again
            // after the state step, and only then does confuseTimer count down.
            if (soldiers[i].confuseTimer > 0) {
                if (soldiers[i].direction == 0) {
                    soldiers[i].direction = 1;
                } else {
                    soldiers[i].direction = 0;
                }
            }
            // Stun and freeze skip the whole state step, including the reload increment. A soldier
            // that is stunned while its reload is half full resumes from the same value.
            if (soldiers[i].active && soldiers[i].stunTimer == 0 && soldiers[i].freezeTimer == 0) {
                // Ground and air reach both start from the soldier's own range. airRange is used
                // only by the enemy search of ranged kinds (kind % 9 of 1 or 5), which checks
                // flying enemies against it.
                int range = soldiers[i].range;
                int airRange = soldiers[i].range;
                if (soldiers[i].kind == 1) {
                    // For kinds 1 and 10, ground reach is 1.5 times the trajectoryDistance of a
                    // flat shot (speed 30 for kind 1, 35 for kind 10, at -30). Air reach is the
                    // distance of a steeper speed-45 shot at -55 minus scale(10). Both are
                    // measured from the soldier's own position.
                    int groundRange = (int) (trajectoryDistance(soldiers[i].posX, soldiers[i].posY, 30, -30, 3) * 1.5);
                    airRange = trajectoryDistance(soldiers[i].posX, soldiers[i].posY, 45, -55, 3) - scale(10);
                    range = groundRange;
                } else if (soldiers[i].kind == 10) {
                    int groundRange = (int) (trajectoryDistance(soldiers[i].posX, soldiers[i].posY, 35, -30, 3) * 1.5);
                    airRange = trajectoryDistance(soldiers[i].posX, soldiers[i].posY, 45, -55, 3) - scale(10);
                    range = groundRange;
                } else if (soldiers[i].kind % 9 == 4) {
                    // Melee-style kinds get a flat bonus instead: kind % 9 of 4 adds 600, of 7
                    // adds 200 and of 8 adds 100. The increase applies to the local range only,
                    // not to the stored field.
                    range += 600;
                } else if (soldiers[i].kind % 9 == 5) {
                    int soldierX = soldiers[i].posX;
                    // For kind % 9 == 5, reach is measured from the point the shot leaves:
                    // scale(80) ahead of the soldier and scale(75) above the top of its first
                    // sprite. The air reach keeps the raw trajectory distance without the 1.5
                    // factor.
                    int groundRange = (int) (trajectoryDistance(scale(80) + soldierX, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), 30, -50, 3) * 1.5);
                    int soldierX2 = soldiers[i].posX;
                    airRange = trajectoryDistance(scale(80) + soldierX2, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), 30, -50, 3);
                    range = groundRange;
                } else if (soldiers[i].kind % 9 == 7) {
                    range += 200;
                } else if (soldiers[i].kind % 9 == 8) {
                    range += 100;
                }
                // The reload target comes from the soldier's type. Kind % 9 == 8 in launchMode 1
                // waits 20 frames longer; a reloadTime of 40, for example, becomes a limit of 60.
                int baseReload = soldierTypes[soldiers[i].kind].reloadTime;
                int reloadLimit;
                if (soldiers[i].kind % 9 == 8 && soldiers[i].launchMode == 1) {
                    baseReload += 20;
                    reloadLimit = baseReload;
                } else {
                    reloadLimit = baseReload;
                }
                // Reload stops at the limit rather than growing without bound. Every attack start
                // tests reload >= reloadLimit and then sets reload to 0.
                if (soldiers[i].reload < reloadLimit) {
                    soldiers[i].reload++;
                }
                // For kind % 9 == 8 in launchMode 1, angle serves as a frame counter outside the
                // SHOOT action. Starting from 0, it reaches 203 after 203 frames and moves the
                // soldier into launchMode 2.
                if (soldiers[i].kind % 9 == 8 && soldiers[i].launchMode == 1 && soldiers[i].action != UnitAction.SHOOT) {
                    soldiers[i].angle++;
                    if (soldiers[i].angle > 202) {
                        soldiers[i].launchMode = 2;
                    }
                }
                // 1 attack, 2 leaving, 4 shot through the air, 5 waiting, 6 walking
                switch (actionSwitchTable()[soldiers[i].action.ordinal()]) {
                    case 1:
                        {
                            // frame counts the attack animation. Any shot fires on a fixed frame
                            // of that count, so each attack fires at most once per volley.
                            soldiers[i].frame++;
                            // Ranged kinds with kind % 9 == 1 shoot only on frame 1. Projectile
                            // 100 is used for kind 1 and 110 for any other kind of this group.
                            if (soldiers[i].kind % 9 == 1) {
                                int speed = 30;
                                if (soldiers[i].kind == 10) {
                                    speed = 35;
                                }
                                if (soldiers[i].frame == 1) {
                                    // Here target holds the aim mode that the enemy search stored,
                                    // not an enemy index. A 0 fires the flat ground shot at -30,
                                    // with the speed 30 or 35 chosen above. Anything else fires
                                    // the fast speed-50 shot at -55 for flying enemies.
                                    if (soldiers[i].target == 0) {
                                        if (soldiers[i].kind == 1) {
                                            fireProjectile(100, soldiers[i].posX + 15, soldiers[i].posY, speed, 3, -30);
                                        } else {
                                            fireProjectile(110, soldiers[i].posX + 15, soldiers[i].posY, speed, 3, -30);
                                        }
                                    } else if (soldiers[i].kind == 1) {
                                        fireProjectile(100, soldiers[i].posX + 15, soldiers[i].posY, 50, 3, -55);
                                    } else {
                                        fireProjectile(110, soldiers[i].posX + 15, soldiers[i].posY, 50, 3, -55);
                                    }
                                }
                            } else if (soldiers[i].kind % 9 == 5 && soldiers[i].frame == 2) {
                                // pick the nearest enemy in reach
                                int target = -1;
                                // The scan keeps the leftmost enemy that is active, alive, to the
                                // right of the soldier and within reach. Kinds 6..10 are tested
                                // against airRange and all others against range, both measured
                                // from posX + scale(80). A tie keeps the lower index. For example,
                                // enemies at x 500 and 420 that are both in reach give target 420.
                                int k = 0;
                                while (k < 100) {
                                    int best;
                                    if (enemies[k].active && enemies[k].hp > 0 && soldiers[i].posX < enemies[k].posX) {
                                        if (enemies[k].kind > 5 && enemies[k].kind < 11 || !inRange(soldiers[i].posX + scale(80), range, enemies[k].posX, enemies[k].width)) {
                                            if (6 <= enemies[k].kind && enemies[k].kind <= 10
                                                    && inRange(soldiers[i].posX + scale(80), airRange, enemies[k].posX, enemies[k].width)) {
                                                if (target == -1) {
                                                    best = k;
                                                } else if (enemies[k].posX < enemies[target].posX) {
                                                    best = k;
                                                } else {
                                                    best = target;
                                                }
                                            } else {
                                                best = target;
                                            }
                                        } else if (target == -1) {
                                            best = k;
                                        } else if (enemies[k].posX < enemies[target].posX) {
                                            best = k;
                                        } else {
                                            best = target;
                                        }
                                    } else {
                                        best = target;
                                    }
                                    k++;
                                    target = best;
                                }
                                if (target != -1) {
                                    // The third trajectoryDistance argument is tried from 0 to 29.
                                    // The step whose landing span, from the distance at step to
                                    // the distance at step + 1, brackets the target's x is used.
                                    // The shot is then fired with step + 1, so it lands at or past
                                    // the enemy. If distance 12 falls short and 13 lands past, the
                                    // soldier fires with 13. If no step brackets the target,
                                    // nothing is fired.
                                    int[] span = new int[2];
                                    for (int step = 0; step < 30; step++) {
                                        span[0] = soldiers[i].posX + scale(80);
                                        int start = span[0];
                                        int soldierX = soldiers[i].posX;
                                        span[0] = trajectoryDistance(scale(80) + soldierX, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), step, -50, 3)
                                                + start;
                                        span[1] = soldiers[i].posX + scale(80);
                                        span[1] += trajectoryDistance(soldiers[i].posX + scale(80), soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75),
                                                step + 1, -50, 3);
                                        if (span[0] <= enemies[target].posX && enemies[target].posX < span[1]) {
                                            // Kind 5 fires projectile 101 and every other kind of
                                            // this group fires 111. The break ends the search
                                            // after the first launch, so one attack sends one
                                            // shot.
                                            if (soldiers[i].kind == 5) {
                                                int soldierX2 = soldiers[i].posX;
                                                fireProjectile(101, scale(80) + soldierX2, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75),
                                                        step + 1, 3, -50);
                                                break;
                                            }
                                            int soldierX2 = soldiers[i].posX;
                                            fireProjectile(111, scale(80) + soldierX2, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), step + 1, 3,
                                                    -50);
                                            break;
                                        }
                                    }
                                } else {
                                    // no enemy: aim at the enemy castle
                                    int[] span = new int[2];
                                    // The castle front is the stage's scaled width, minus a third
                                    // of the castle image width, plus scale(60). Every castle
                                    // range test in this method repeats the same expression.
                                    int castleX = scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60);
                                    int step = 0;
                                    while (step < 30) {
                                        span[0] = soldiers[i].posX + scale(80);
                                        int start = span[0];
                                        int soldierX = soldiers[i].posX;
                                        span[0] = trajectoryDistance(scale(80) + soldierX, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), step, -50, 3)
                                                + start;
                                        span[1] = soldiers[i].posX + scale(80);
                                        span[1] += trajectoryDistance(soldiers[i].posX + scale(80), soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75),
                                                step + 1, -50, 3);
                                        // Steps whose span does not contain castleX are skipped.
                                        // Only the first step that brackets it launches a shot.
                                        if (span[0] > castleX || castleX >= span[1]) {
                                            step++;
                                            continue;
                                        }
                                        if (soldiers[i].kind == 5) {
                                            int soldierX2 = soldiers[i].posX;
                                            fireProjectile(101, scale(80) + soldierX2, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), step + 1, 3,
                                                    -50);
                                        } else {
                                            int soldierX2 = soldiers[i].posX;
                                            fireProjectile(111, scale(80) + soldierX2, soldiers[i].posY - soldierImages[soldiers[i].kind][0].getHeight() - scale(75), step + 1, 3,
                                                    -50);
                                        }
                                        break;
                                    }
                                    // The sound plays after the search whether or not a bracketing
                                    // step was found.
                                    playSound(36, false);
                                }
                            }
                            // The attack lasts attackFrames[kind % 9] frames, and kind % 9 == 4
                            // holds two more. With attackFrames 6, lastFrame is 5 and frame 6
                            // returns the soldier to WAIT. For kind % 9 == 4 lastFrame is 7, so
                            // the return happens at frame 8.
                            int lastFrame = attackFrames[soldiers[i].kind % 9] - 1;
                            if (soldiers[i].kind % 9 == 4) {
                                lastFrame += 2;
                            }
                            if (soldiers[i].frame > lastFrame) {
                                soldiers[i].frame = 0;
                                soldiers[i].action = UnitAction.WAIT;
                            }
                            break;
                        }
                    case 2:
                        soldiers[i].frame++;
                        // Kind % 9 == 5 leaves in place and disappears after its sixth leaving
                        // frame.
                        if (soldiers[i].kind % 9 == 5) {
                            if (soldiers[i].frame > 5) {
                                soldiers[i].active = false;
                                soldiers[i].frame = 0;
                            }
                            break;
                        }
                        // Other kinds step back scale(5), scale(10), scale(15) and scale(20) on
                        // frames 1 to 4, then scale(90) on frame 5. They are deactivated once
                        // frame passes 9, so they vanish after ten leaving frames.
                        if (1 <= soldiers[i].frame && soldiers[i].frame <= 4) {
                            soldiers[i].posX -= scale(soldiers[i].frame * 5);
                        } else if (soldiers[i].frame == 5) {
                            soldiers[i].posX -= scale(90);
                        }
                        if (soldiers[i].frame > 9) {
                            soldiers[i].active = false;
                            soldiers[i].frame = 0;
                        }
                        break;
                    case 4:
                        // In launchMode 0 the soldier follows a ballistic arc until it drops to
                        // its ground line, scale(574) - scale(100) plus groundOffset. Landing sets
                        // posY exactly onto that line, so the next frame takes the landed branch.
                        if (soldiers[i].launchMode == 0) {
                            if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                // A mode-0 flight damages at most one enemy: hasHit blocks every
                                // later scan, and the break stops at the first overlap. The loop
                                // order decides which of several touching enemies takes the hit.
                                if (!soldiers[i].hasHit) {
                                    for (int k = 0; k < 100; k++) {
                                        if (enemies[k].active && enemies[k].hp > 0) {
                                            // Enemy height depends on which image table the kind
                                            // draws from, using the current animation frame. The
                                            // collision box below therefore changes as the enemy
                                            // animates.
                                            int height;
                                            if (enemies[k].kind <= 4) {
                                                height = enemyImages[enemies[k].skin][enemies[k].kind][enemies[k].frame].getHeight();
                                            } else if (5 <= enemies[k].kind && enemies[k].kind <= 10) {
                                                height = flyingEnemyImages[enemies[k].kind - 5][enemies[k].frame].getHeight();
                                            } else {
                                                height = bossImages[enemies[k].frame].getHeight();
                                            }
                                            // The soldier's box starts at posX, is as wide as its
                                            // stored range, is as tall as its current sprite and
                                            // is raised by half the range. The enemy box is
                                            // centred vertically on the enemy's posY. This uses
                                            // the field range, not the local range widened above.
                                            if (overlaps(soldiers[i].posX, soldiers[i].posY - soldiers[i].range / 2, soldiers[i].range,
                                                    soldierImages[soldiers[i].kind][soldiers[i].sprite].getHeight(), enemies[k].posX, enemies[k].posY - height / 2,
                                                    enemies[k].width, height)) {
                                                // Damage comes from the soldier's own damage field.
                                                // hitFlash with a timer of 0 starts the enemy's
                                                // flash, and showDamage receives 2 with the enemy
                                                // index, where soldier damage uses 1 with the
                                                // soldier index.
                                                enemies[k].hp -= soldiers[i].damage;
                                                enemies[k].hitFlash = true;
                                                enemies[k].hitFlashTimer = 0;
                                                showDamage(2, k, soldiers[i].damage);
                                                soldiers[i].hasHit = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Position moves by the current velocity before gravity is added,
                                // so the first frame after launch uses the launch velocity
                                // unchanged.
                                soldiers[i].posX += soldiers[i].velX;
                                soldiers[i].posY += soldiers[i].velY;
                                if (soldiers[i].posY >= scale(574) - scale(100) + soldiers[i].groundOffset) {
                                    soldiers[i].posY = scale(574) - scale(100) + soldiers[i].groundOffset;
                                    // The landing penalty is applied once, on the frame the
                                    // soldier reaches the ground, and only if its flight hit
                                    // nothing. For example, with landingDamage 5 a soldier at 50
                                    // hp lands with 45.
                                    if (!soldiers[i].hasHit && landingDamage > 0) {
                                        soldiers[i].hp -= landingDamage;
                                        showDamage(1, i, landingDamage);
                                    }
                                }
                                // In normal play the downward pull comes from the soldier type's
                                // gravity. In other modes bonusType chooses a fixed pull instead,
                                // and any other bonusType leaves velY unchanged so the soldier
                                // moves in a straight line.
                                if (gameMode == GameMode.PLAY) {
                                    soldiers[i].velY += scale(soldierTypes[soldiers[i].kind].gravity);
                                } else {
                                    switch (bonusType) {
                                        case 0:
                                            {
                                                // Bonus type 0 uses a pull of 4 for kind 1, 3 for
                                                // kind 10 and 10 for every other kind.
                                                int pull = soldiers[i].kind == 1 ? 4 : soldiers[i].kind == 10 ? 3 : 10;
                                                Soldier soldier = soldiers[i];
                                                int velY = soldier.velY;
                                                soldier.velY = scale(pull) + velY;
                                                break;
                                            }
                                        case 1:
                                            {
                                                // Bonus type 1 indexes its pulls by the raw kind.
                                                // pulls[4] is never set and stays 0, so kind 4 keeps
                                                // a constant vertical speed in this mode.
                                                int[] pulls = new int[6];
                                                pulls[0] = 10;
                                                pulls[1] = 8;
                                                pulls[2] = 3;
                                                pulls[3] = 2;
                                                pulls[5] = 12;
                                                Soldier soldier = soldiers[i];
                                                int velY = soldier.velY;
                                                soldier.velY = scale(pulls[soldiers[i].kind]) + velY;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                // The sprite turns 45 per frame and wraps to 0 at 360, so one full
                                // turn takes 8 frames of flight.
                                soldiers[i].angle += 45;
                                if (soldiers[i].angle >= 360) {
                                    soldiers[i].angle = 0;
                                }
                            } else {
                                // collectBonus runs only while frame is still 0. frame then counts
                                // up, so it runs once per landing. After four landed frames the
                                // soldier walks.
                                if (gameMode == GameMode.BONUS && bonusType == 0 && soldiers[i].frame == 0) {
                                    collectBonus(i);
                                }
                                soldiers[i].posY = scale(574) - scale(100) + soldiers[i].groundOffset;
                                soldiers[i].frame++;
                                if (soldiers[i].frame > 3) {
                                    soldiers[i].action = UnitAction.WALK;
                                    soldiers[i].frame = 0;
                                }
                            }
                        } else if (soldiers[i].launchMode == 1) {
                            // launchMode 1 gives each kind % 9 its own airborne move. Each one
                            // ends by settling on the ground line and walking after four grounded
                            // frames.
                            switch (soldiers[i].kind % 9) {
                                case 0:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 0 hits every overlapping enemy for 10 on
                                        // every airborne frame, with no hasHit check and no break.
                                        // An enemy that stays in contact is damaged again each
                                        // frame.
                                        for (int k = 0; k < 100; k++) {
                                            if (enemies[k].active && enemies[k].hp > 0) {
                                                int height;
                                                if (enemies[k].kind <= 4) {
                                                    height = enemyImages[enemies[k].skin][enemies[k].kind][enemies[k].frame].getHeight();
                                                } else if (5 <= enemies[k].kind && enemies[k].kind <= 10) {
                                                    height = flyingEnemyImages[enemies[k].kind - 5][enemies[k].frame].getHeight();
                                                } else {
                                                    height = bossImages[enemies[k].frame].getHeight();
                                                }
                                                if (overlaps(soldiers[i].posX, soldiers[i].posY - soldiers[i].range / 2, soldiers[i].range,
                                                        soldierImages[soldiers[i].kind][soldiers[i].sprite].getHeight(), enemies[k].posX,
                                                        enemies[k].posY - height / 2, enemies[k].width, height)) {
                                                    enemies[k].hp -= 10;
                                                    enemies[k].hitFlash = true;
                                                    enemies[k].hitFlashTimer = 0;
                                                    showDamage(2, k, 10);
                                                    soldiers[i].hasHit = true;
                                                }
                                            }
                                        }
                                        soldiers[i].frame++;
                                        soldiers[i].posX += soldiers[i].velX;
                                        soldiers[i].posY += soldiers[i].velY;
                                        // On landing frame returns to 0, and the landing penalty
                                        // applies only if no enemy was touched during the flight.
                                        if (soldiers[i].posY >= scale(574) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(574) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                            if (!soldiers[i].hasHit && landingDamage > 0) {
                                                soldiers[i].hp -= landingDamage;
                                                showDamage(1, i, landingDamage);
                                            }
                                        }
                                        soldiers[i].velY += scale(soldierTypes[soldiers[i].kind].gravity);
                                        soldiers[i].angle += 45;
                                        if (soldiers[i].angle >= 360) {
                                            soldiers[i].angle = 0;
                                        }
                                        break;
                                    }
                                    soldiers[i].posY = scale(574) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 1:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 1 hops while shooting. It rises scale(5) on
                                        // frames 1 to 3 and scale(30) on frame 4, then drops
                                        // scale(10) per frame from frame 5. Frames 5, 6 and 7 each
                                        // fire a flat speed-25 shot, three shots per hop.
                                        soldiers[i].frame++;
                                        if (5 <= soldiers[i].frame && soldiers[i].frame <= 7) {
                                            if (soldiers[i].kind == 1) {
                                                fireProjectile(100, soldiers[i].posX + 15, soldiers[i].posY, 25, 3, -30);
                                            } else {
                                                fireProjectile(110, soldiers[i].posX + 15, soldiers[i].posY, 25, 3, -30);
                                            }
                                        }
                                        if (soldiers[i].frame >= 6) {
                                            // From frame 6 the x position cycles through
                                            // +scale(5), -scale(5) and no change. The soldier
                                            // shakes in place without drifting.
                                            if ((soldiers[i].frame - 6) % 3 == 0) {
                                                soldiers[i].posX += scale(5);
                                            } else if ((soldiers[i].frame - 6) % 3 == 1) {
                                                soldiers[i].posX -= scale(5);
                                            }
                                        }
                                        if (1 <= soldiers[i].frame && soldiers[i].frame <= 3) {
                                            soldiers[i].posY -= scale(5);
                                        } else if (soldiers[i].frame == 4) {
                                            soldiers[i].posY -= scale(30);
                                        } else if (soldiers[i].frame >= 5) {
                                            soldiers[i].posY += scale(10);
                                        }
                                        // This kind lands on the line scale(480) - scale(100) +
                                        // groundOffset rather than the 574 line that the airborne
                                        // test uses. Landing resets frame to 0.
                                        if (soldiers[i].posY >= scale(480) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                        }
                                        break;
                                    }
                                    if (gameMode == GameMode.BONUS && bonusType == 0 && soldiers[i].frame == 0) {
                                        collectBonus(i);
                                    }
                                    soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 2:
                                case 3:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 2 scans for overlapping enemies on every
                                        // airborne frame. Kind % 9 == 3 scans only until its first
                                        // hit, because the && binds before the ||. Every enemy
                                        // overlapped in a scan loses 30.
                                        if (soldiers[i].kind % 9 == 2 || soldiers[i].kind % 9 == 3 && !soldiers[i].hasHit) {
                                            for (int k = 0; k < 100; k++) {
                                                if (enemies[k].active && enemies[k].hp > 0) {
                                                    int height;
                                                    if (enemies[k].kind <= 4) {
                                                        height = enemyImages[enemies[k].skin][enemies[k].kind][enemies[k].frame].getHeight();
                                                    } else if (5 <= enemies[k].kind && enemies[k].kind <= 10) {
                                                        height = flyingEnemyImages[enemies[k].kind - 5][enemies[k].frame].getHeight();
                                                    } else {
                                                        height = bossImages[enemies[k].frame].getHeight();
                                                    }
                                                    if (overlaps(soldiers[i].posX, soldiers[i].posY - soldiers[i].range / 2, soldiers[i].range,
                                                            soldierImages[soldiers[i].kind][soldiers[i].sprite].getHeight(), enemies[k].posX,
                                                            enemies[k].posY - height / 2, enemies[k].width, height)) {
                                                        enemies[k].hp -= 30;
                                                        enemies[k].hitFlash = true;
                                                        enemies[k].hitFlashTimer = 0;
                                                        showDamage(2, k, 30);
                                                        soldiers[i].hasHit = true;
                                                        if (soldiers[i].kind % 9 == 3) {
                                                            // After its first hit, kind % 9 == 3 bounces back.
                                                            // 15 times the cosine and sine of -2.792... truncate
                                                            // to -14 and -5 before scale is applied.
                                                            soldiers[i].velX = scale((int) (15.0 * Math.cos(-2.792526803190927)));
                                                            soldiers[i].velY = scale((int) (15.0 * Math.sin(-2.792526803190927)));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        soldiers[i].frame++;
                                        // On frame 2 the soldier is moved scale(10) forward and
                                        // scale(40) up. It is given a launch of 30 at 1.2217...
                                        // radians, whose components truncate to 10 and 28 before
                                        // scale.
                                        if (soldiers[i].frame == 2) {
                                            soldiers[i].posX += scale(10);
                                            soldiers[i].posY -= scale(40);
                                            soldiers[i].angle = 90;
                                            soldiers[i].velX = scale((int) (30.0 * Math.cos(1.2217304763960306)));
                                            soldiers[i].velY = scale((int) (30.0 * Math.sin(1.2217304763960306)));
                                        } else if (soldiers[i].frame >= 3) {
                                            soldiers[i].posX += soldiers[i].velX;
                                            soldiers[i].posY += soldiers[i].velY;
                                            // A bounced kind % 9 == 3 falls with an unscaled 3 per
                                            // frame and spins back 45 per frame, wrapping from
                                            // below 0 to 360. Otherwise the fall is 4 per frame
                                            // and the sprite is held at angle 160.
                                            if (soldiers[i].kind % 9 == 3 && soldiers[i].hasHit) {
                                                soldiers[i].velY += 3;
                                                soldiers[i].angle -= 45;
                                                if (soldiers[i].angle < 0) {
                                                    soldiers[i].angle = 360;
                                                }
                                            } else {
                                                soldiers[i].velY += 4;
                                                soldiers[i].angle = 160;
                                            }
                                        }
                                        if (soldiers[i].posY > scale(480) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                            if (!soldiers[i].hasHit && landingDamage > 0) {
                                                soldiers[i].hp -= landingDamage;
                                                showDamage(1, i, landingDamage);
                                            }
                                        }
                                        break;
                                    }
                                    soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 4:
                                    soldiers[i].frame++;
                                    // Kind % 9 == 4 plays a fixed 13-frame sequence and does not
                                    // move through the air. On frame 7 it snaps to the ground, and
                                    // in bonus type 0 it collects the bonus at that moment.
                                    if (soldiers[i].frame == 7) {
                                        if (gameMode == GameMode.BONUS && bonusType == 0) {
                                            collectBonus(i);
                                        }
                                        soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    }
                                    if (soldiers[i].frame > 12) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 5:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 5 rises scale(5) on frames 1 to 3 and then
                                        // falls scale(10) per frame. From frame 4 it alternates
                                        // -scale(5) and +scale(5) on x, so it jitters without
                                        // drifting.
                                        soldiers[i].frame++;
                                        if (soldiers[i].frame >= 4) {
                                            if ((soldiers[i].frame - 4) % 2 == 0) {
                                                soldiers[i].posX -= scale(5);
                                            } else {
                                                soldiers[i].posX += scale(5);
                                            }
                                        }
                                        if (1 <= soldiers[i].frame && soldiers[i].frame <= 3) {
                                            soldiers[i].posY -= scale(5);
                                        } else {
                                            soldiers[i].posY += scale(10);
                                        }
                                        if (soldiers[i].posY > scale(480) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                        }
                                        break;
                                    }
                                    soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 6:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 6 hits at most one enemy for 30 during its
                                        // flight, since hasHit and the break both stop further
                                        // hits.
                                        if (!soldiers[i].hasHit) {
                                            for (int k = 0; k < 100; k++) {
                                                if (enemies[k].active && enemies[k].hp > 0) {
                                                    int height;
                                                    if (enemies[k].kind <= 4) {
                                                        height = enemyImages[enemies[k].skin][enemies[k].kind][enemies[k].frame].getHeight();
                                                    } else if (5 <= enemies[k].kind && enemies[k].kind <= 10) {
                                                        height = flyingEnemyImages[enemies[k].kind - 5][enemies[k].frame].getHeight();
                                                    } else {
                                                        height = bossImages[enemies[k].frame].getHeight();
                                                    }
                                                    if (overlaps(soldiers[i].posX, soldiers[i].posY - soldiers[i].range / 2, soldiers[i].range,
                                                            soldierImages[soldiers[i].kind][soldiers[i].sprite].getHeight(), enemies[k].posX,
                                                            enemies[k].posY - height / 2, enemies[k].width, height)) {
                                                        enemies[k].hp -= 30;
                                                        enemies[k].hitFlash = true;
                                                        enemies[k].hitFlashTimer = 0;
                                                        showDamage(2, k, 30);
                                                        soldiers[i].hasHit = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        soldiers[i].frame++;
                                        // Its launch on frame 1 is 5 at -0.5235... radians. The
                                        // components truncate to 4 and -2 (-2.5 truncates toward
                                        // zero) before scale. From then on the type's gravity is
                                        // added each frame.
                                        if (soldiers[i].frame == 1) {
                                            soldiers[i].velX = scale((int) (5.0 * Math.cos(-0.5235987755982988)));
                                            soldiers[i].velY = scale((int) (5.0 * Math.sin(-0.5235987755982988)));
                                        }
                                        soldiers[i].posX += soldiers[i].velX;
                                        soldiers[i].posY += soldiers[i].velY;
                                        soldiers[i].velY += scale(soldierTypes[soldiers[i].kind].gravity);
                                        soldiers[i].angle += 45;
                                        if (soldiers[i].angle >= 360) {
                                            soldiers[i].angle = 0;
                                        }
                                        if (soldiers[i].posY > scale(480) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                            if (!soldiers[i].hasHit && landingDamage > 0) {
                                                soldiers[i].hp -= landingDamage;
                                                showDamage(1, i, landingDamage);
                                            }
                                        }
                                        break;
                                    }
                                    soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 7:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 7 sinks scale(5) per frame and pushes every
                                        // overlapping enemy scale(5) to the right on each frame.
                                        soldiers[i].frame++;
                                        if (soldiers[i].frame == 1) {
                                            soldiers[i].angle = 0;
                                        }
                                        soldiers[i].posY += scale(5);
                                        if (soldiers[i].posY > scale(480) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                        }
                                        // hasHit is cleared every frame, so angle steps forward at
                                        // most once per frame while any enemy is touched. Here
                                        // angle is a counter that cycles 0 to 4, not a rotation.
                                        soldiers[i].hasHit = false;
                                        // push touched enemies back
                                        for (int k = 0; k < 100; k++) {
                                            if (enemies[k].active && enemies[k].hp > 0) {
                                                int height;
                                                if (enemies[k].kind <= 4) {
                                                    height = enemyImages[enemies[k].skin][enemies[k].kind][enemies[k].frame].getHeight();
                                                } else if (5 <= enemies[k].kind && enemies[k].kind <= 10) {
                                                    height = flyingEnemyImages[enemies[k].kind - 5][enemies[k].frame].getHeight();
                                                } else {
                                                    height = bossImages[enemies[k].frame].getHeight();
                                                }
                                                if (overlaps(soldiers[i].posX, soldiers[i].posY - soldiers[i].range / 2, soldiers[i].range,
                                                        soldierImages[soldiers[i].kind][soldiers[i].sprite].getHeight(), enemies[k].posX,
                                                        enemies[k].posY - height / 2, enemies[k].width, height)) {
                                                    enemies[k].posX += scale(5);
                                                    if (!soldiers[i].hasHit) {
                                                        soldiers[i].hasHit = true;
                                                        soldiers[i].angle++;
                                                        if (soldiers[i].angle > 4) {
                                                            soldiers[i].angle = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                    }
                                    break;
                                case 8:
                                    if (soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset) {
                                        // Kind % 9 == 8 damages every overlapping enemy by 30 on
                                        // every airborne frame.
                                        for (int k = 0; k < 100; k++) {
                                            if (enemies[k].active && enemies[k].hp > 0) {
                                                int height;
                                                if (enemies[k].kind <= 4) {
                                                    height = enemyImages[enemies[k].skin][enemies[k].kind][enemies[k].frame].getHeight();
                                                } else if (5 <= enemies[k].kind && enemies[k].kind <= 10) {
                                                    height = flyingEnemyImages[enemies[k].kind - 5][enemies[k].frame].getHeight();
                                                } else {
                                                    height = bossImages[enemies[k].frame].getHeight();
                                                }
                                                if (overlaps(soldiers[i].posX, soldiers[i].posY - soldiers[i].range / 2, soldiers[i].range,
                                                        soldierImages[soldiers[i].kind][soldiers[i].sprite].getHeight(), enemies[k].posX,
                                                        enemies[k].posY - height / 2, enemies[k].width, height)) {
                                                    enemies[k].hp -= 30;
                                                    enemies[k].hitFlash = true;
                                                    enemies[k].hitFlashTimer = 0;
                                                    showDamage(2, k, 30);
                                                    soldiers[i].hasHit = true;
                                                }
                                            }
                                        }
                                        soldiers[i].frame++;
                                        if (soldiers[i].frame == 1) {
                                            // On the first frame the descent speed is fixed at
                                            // scale applied to the remaining drop to the ground
                                            // line, divided by 3. The speed then stays constant,
                                            // with no gravity, until the soldier reaches the
                                            // ground.
                                            soldiers[i].velY = scale(scale(480) - scale(100) + soldiers[i].groundOffset - soldiers[i].posY) / 3;
                                        }
                                        soldiers[i].posY += soldiers[i].velY;
                                        soldiers[i].angle += 45;
                                        if (soldiers[i].angle >= 360) {
                                            soldiers[i].angle = 0;
                                        }
                                        if (soldiers[i].posY > scale(480) - scale(100) + soldiers[i].groundOffset) {
                                            soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                            soldiers[i].frame = 0;
                                            if (!soldiers[i].hasHit && landingDamage > 0) {
                                                soldiers[i].hp -= landingDamage;
                                                showDamage(1, i, landingDamage);
                                            }
                                        }
                                        break;
                                    }
                                    soldiers[i].posY = scale(480) - scale(100) + soldiers[i].groundOffset;
                                    soldiers[i].frame++;
                                    if (soldiers[i].frame > 3) {
                                        soldiers[i].action = UnitAction.WALK;
                                        soldiers[i].frame = 0;
                                        // Resetting angle on the switch to WALK clears it as a
                                        // rotation. The check before the switch also uses angle as
                                        // a counter for this kind in launchMode 1, so that count
                                        // starts again from 0.
                                        soldiers[i].angle = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // record the flight path of the tracked soldier
                        if (i == trackedSoldier && soldiers[i].posY < scale(574) - scale(100) + soldiers[i].groundOffset && soldiers[i].launchMode == 0) {
                            for (int k = 0; k < 50; k++) {
                                if (trailPoints[k * 2] == -1) {
                                    trailPoints[k * 2] = soldiers[i].posX;
                                    trailPoints[k * 2 + 1] = soldiers[i].posY;
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                        soldiers[i].frame++;
                        // Kind % 9 == 7 looks for an ally to support rather than an enemy. The
                        // ally must be active, not of the same kind group, and wounded below
                        // maxHp. It must also lie ahead in the facing direction and overlap a box
                        // the width of the soldier's reach, 20 tall, against a quarter of the
                        // ally's sprite width. Among those, the smallest posX is kept.
                        if (soldiers[i].kind % 9 == 7) {
                            // look for a wounded ally or the hero to support
                            int target = -1;
                            int k = 0;
                            while (k < 100) {
                                int best;
                                if (soldiers[k].active && soldiers[k].kind % 9 != 7 && overlaps(soldiers[i].posX, soldiers[i].posY, range, 20, soldiers[k].posX, soldiers[k].posY,
                                        soldierImages[soldiers[k].kind][soldiers[k].sprite].getWidth() / 4, 20) && (soldiers[i].direction == 0
                                        && soldiers[k].posX > soldiers[i].posX || soldiers[i].direction == 1 && soldiers[k].posX < soldiers[i].posX)
                                        && soldiers[k].hp < soldiers[k].maxHp) {
                                    if (target == -1) {
                                        best = k;
                                    } else if (soldiers[k].posX < soldiers[target].posX) {
                                        best = k;
                                    } else {
                                        best = target;
                                    }
                                } else {
                                    best = target;
                                }
                                k++;
                                target = best;
                            }
                            // The hero is weighed against the chosen ally with the same facing and
                            // wounded checks. It replaces the ally when there is none or when the
                            // hero's x is smaller. The value 100 marks the hero because real slots
                            // end at 99.
                            if (hero.active && overlaps(soldiers[i].posX, soldiers[i].posY, range, 20, hero.posX, hero.posY, hero.width, 20)
                                    && (soldiers[i].direction == 0 && hero.posX > soldiers[i].posX || soldiers[i].direction == 1 && hero.posX < soldiers[i].posX)
                                    && hero.hp < heroTypes[hero.kind].maxHp) {
                                if (target == -1) {
                                    target = 100;
                                } else if (hero.posX < soldiers[target].posX) {
                                    target = 100;
                                }
                            }
                            // With nothing to support the soldier walks on. With a target but
                            // reload not yet full it keeps waiting, and the search runs again next
                            // frame.
                            if (target == -1) {
                                soldiers[i].frame = 0;
                                soldiers[i].action = UnitAction.WALK;
                                break;
                            }
                            if (soldiers[i].reload >= reloadLimit) {
                                soldiers[i].target = target;
                                soldiers[i].reload = 0;
                                soldiers[i].frame = 0;
                                soldiers[i].effectActive = true;
                                soldiers[i].effectTimer = 0;
                                soldiers[i].action = UnitAction.ATTACK;
                                playSound(14, false);
                            }
                            break;
                        }
                        // Kinds other than the ranged ones (kind % 9 of 1 or 5) engage only while
                        // facing right. The loop stops at the lowest-indexed enemy that is active,
                        // alive, to the right and inside the reach box, which is not always the
                        // nearest one. target equals 100 when no enemy qualifies.
                        if (soldiers[i].kind % 9 != 1 && soldiers[i].kind % 9 != 5) {
                            if (soldiers[i].direction == 0) {
                                int target;
                                for (target = 0; target < 100 && (!enemies[target].active || enemies[target].hp <= 0 || soldiers[i].posX >= enemies[target].posX
                                        || !overlaps(soldiers[i].posX, soldiers[i].posY, range, 20, enemies[target].posX, enemies[target].posY, enemies[target].width, 20)); target++) {}
                                // With no enemy the soldier waits only if its reach, half of range
                                // ahead, touches the castle front and castleHp[1] is above 0. For
                                // example, with range 100 and a castle front at 2000, it keeps
                                // waiting from posX 1950 onward.
                                if (target == 100 && (soldiers[i].posX + range / 2 < scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60)
                                        || soldiers[i].posX + range / 2 >= scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60) && castleHp[1] <= 0)) {
                                    soldiers[i].action = UnitAction.WALK;
                                    soldiers[i].frame = 0;
                                    break;
                                }
                                if (soldiers[i].reload >= reloadLimit) {
                                    // Kind % 9 == 4 always attacks an enemy it found, picking the
                                    // strong effect half the time. Against the castle it attacks
                                    // only when a coin flip succeeds, and that attack always uses
                                    // the strong effect.
                                    if (soldiers[i].kind % 9 == 4) {
                                        if (target < 100) {
                                            soldiers[i].reload = 0;
                                            soldiers[i].effectActive = true;
                                            soldiers[i].effectTimer = 0;
                                            soldiers[i].strongEffect = false;
                                            if (random.nextInt(2) == 0) {
                                                soldiers[i].strongEffect = true;
                                            }
                                            soldiers[i].action = UnitAction.ATTACK;
                                            playSound(14, false);
                                        } else if (random.nextInt(2) == 0) {
                                            soldiers[i].reload = 0;
                                            soldiers[i].effectActive = true;
                                            soldiers[i].effectTimer = 0;
                                            soldiers[i].strongEffect = true;
                                            soldiers[i].action = UnitAction.ATTACK;
                                            playSound(14, false);
                                        } else {
                                            soldiers[i].action = UnitAction.WAIT;
                                        }
                                    } else {
                                        soldiers[i].action = UnitAction.ATTACK;
                                    }
                                    // reload is reset here even when the coin flip kept the
                                    // soldier waiting. A failed flip therefore costs a full reload
                                    // before the next try.
                                    soldiers[i].frame = 0;
                                    soldiers[i].reload = 0;
                                    // An enemy target stores its index and current x. For the
                                    // castle only targetX is set, and target keeps its older
                                    // value.
                                    if (target < 100) {
                                        soldiers[i].target = target;
                                        soldiers[i].targetX = enemies[target].posX;
                                    } else {
                                        soldiers[i].targetX = scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60);
                                    }
                                    if (soldiers[i].kind % 9 == 8) {
                                        playSound(37, false);
                                    }
                                }
                                break;
                            }
                            soldiers[i].action = UnitAction.WALK;
                            soldiers[i].frame = 0;
                            break;
                        }
                        // A ranged soldier facing right searches like the attack step, but
                        // measures both reaches from its own posX. It records in target whether
                        // the chosen enemy is flying (1) or on the ground (0), and the attack step
                        // picks its shot from that value. Kind 5 is treated as ground in this
                        // test.
                        if (soldiers[i].direction == 0) {
                            // target mode 0 aims at ground enemies, 1 at flying ones
                            int target = -1;
                            soldiers[i].target = 0;
                            for (int k = 0; k < 100; k++) {
                                if (enemies[k].active && enemies[k].hp > 0 && soldiers[i].posX < enemies[k].posX) {
                                    if (enemies[k].kind > 5 && enemies[k].kind < 11 || !inRange(soldiers[i].posX, range, enemies[k].posX, enemies[k].width)) {
                                        if (6 <= enemies[k].kind && enemies[k].kind <= 10 && inRange(soldiers[i].posX, airRange, enemies[k].posX, enemies[k].width)) {
                                            if (target == -1) {
                                                soldiers[i].target = 1;
                                                target = k;
                                            } else if (enemies[k].posX < enemies[target].posX) {
                                                soldiers[i].target = 1;
                                                target = k;
                                            }
                                        }
                                    } else if (target == -1) {
                                        soldiers[i].target = 0;
                                        target = k;
                                    } else if (enemies[k].posX < enemies[target].posX) {
                                        soldiers[i].target = 0;
                                        target = k;
                                    }
                                }
                            }
                            // With no enemy in reach and the castle either out of reach or already
                            // destroyed, the soldier returns to walking. If it stays, it attacks
                            // once reload is full and otherwise keeps waiting.
                            if (target == -1 && (soldiers[i].posX + range / 2 < scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60)
                                    || soldiers[i].posX + range / 2 >= scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60) && castleHp[1] <= 0)) {
                                soldiers[i].action = UnitAction.WALK;
                                soldiers[i].frame = 0;
                                break;
                            }
                            if (soldiers[i].reload >= reloadLimit) {
                                soldiers[i].action = UnitAction.ATTACK;
                                soldiers[i].frame = 0;
                                soldiers[i].reload = 0;
                            }
                            break;
                        }
                        // Waiting soldiers facing left, apart from kind % 9 == 7, simply go back
                        // to walking.
                        soldiers[i].action = UnitAction.WALK;
                        soldiers[i].frame = 0;
                        break;
                    case 6:
                        {
                            soldiers[i].frame++;
                            // Walking speed is built in steps. A boost adds hero.speedBonus, a
                            // slow forces the speed to 1, and stage 2 subtracts one with a floor
                            // of 1. For example, speed 3 with a bonus of 2 gives 5, and stage 2
                            // turns that into 4. A slowed soldier on stage 2 drops from 1 to 0 and
                            // is raised back to 1.
                            int speed = soldiers[i].speed;
                            if (soldiers[i].speedBoostTimer > 0) {
                                speed += hero.speedBonus;
                            }
                            if (soldiers[i].slowTimer > 0) {
                                speed = 1;
                            }
                            if (stage == 2 && --speed < 1) {
                                speed = 1;
                            }
                            if (soldiers[i].direction == 0) {
                                Soldier soldier = soldiers[i];
                                soldier.posX = speed + soldier.posX;
                                // Walking past the right edge turns kind % 9 == 7 back. Any other
                                // kind is removed, and in bonus type 2 each removal adds 1000 to
                                // bonusScore.
                                if (soldiers[i].posX > scale(stageWidths[stage])) {
                                    if (soldiers[i].kind % 9 == 7) {
                                        soldiers[i].direction = 1;
                                    } else {
                                        soldiers[i].active = false;
                                        if (gameMode == GameMode.BONUS && bonusType == 2) {
                                            bonusScore += 1000;
                                        }
                                    }
                                }
                            } else {
                                soldiers[i].posX -= speed;
                                // At the left edge kind % 9 == 7 turns around again, while other
                                // kinds are held at x 0.
                                if (soldiers[i].posX < 0) {
                                    if (soldiers[i].kind % 9 == 7) {
                                        soldiers[i].direction = 0;
                                    } else {
                                        soldiers[i].posX = 0;
                                    }
                                }
                            }
                            // found is used only by the ranged walker search further down. It
                            // stays -1 for every other kind.
                            int found = -1;
                            // A walking kind % 9 == 7 runs the same ally and hero search as the
                            // waiting state. A target with reload not full switches it to WAIT,
                            // and from then on the waiting state repeats the search each frame
                            // until the reload is ready.
                            if (soldiers[i].kind % 9 == 7) {
                                int k = 0;
                                int nearest = -1;
                                while (k < 100) {
                                    int best;
                                    if (soldiers[k].active && soldiers[k].kind % 9 != 7 && overlaps(soldiers[i].posX, soldiers[i].posY, range, 20, soldiers[k].posX,
                                            soldiers[k].posY, soldierImages[soldiers[k].kind][soldiers[k].sprite].getWidth() / 4, 20) && (soldiers[i].direction == 0
                                            && soldiers[k].posX > soldiers[i].posX || soldiers[i].direction == 1 && soldiers[k].posX < soldiers[i].posX)
                                            && soldiers[k].hp < soldiers[k].maxHp) {
                                        if (nearest == -1) {
                                            best = k;
                                        } else if (soldiers[k].posX < soldiers[nearest].posX) {
                                            best = k;
                                        } else {
                                            best = nearest;
                                        }
                                    } else {
                                        best = nearest;
                                    }
                                    k++;
                                    nearest = best;
                                }
                                if (hero.active && overlaps(soldiers[i].posX, soldiers[i].posY, range, 20, hero.posX, hero.posY, hero.width, 20)
                                        && (soldiers[i].direction == 0 && hero.posX > soldiers[i].posX || soldiers[i].direction == 1 && hero.posX < soldiers[i].posX)
                                        && hero.hp < heroTypes[hero.kind].maxHp) {
                                    if (nearest == -1) {
                                        nearest = 100;
                                    } else if (hero.posX < soldiers[nearest].posX) {
                                        nearest = 100;
                                    }
                                }
                                if (nearest != -1) {
                                    if (soldiers[i].reload >= reloadLimit) {
                                        soldiers[i].target = nearest;
                                        soldiers[i].reload = 0;
                                        soldiers[i].frame = 0;
                                        soldiers[i].effectActive = true;
                                        soldiers[i].effectTimer = 0;
                                        soldiers[i].action = UnitAction.ATTACK;
                                        playSound(14, false);
                                    } else {
                                        soldiers[i].frame = 0;
                                        soldiers[i].action = UnitAction.WAIT;
                                    }
                                }
                            } else if (soldiers[i].kind % 9 != 1 && soldiers[i].kind % 9 != 5) {
                                if (soldiers[i].direction == 0) {
                                    int k = 0;
                                    // Melee walkers facing right stop at the first overlapping
                                    // enemy in slot order. They attack it when reload is full and
                                    // wait otherwise. The break leaves the scan at the first
                                    // match.
                                    while (k < 100) {
                                        if (!enemies[k].active || enemies[k].hp <= 0 || soldiers[i].posX >= enemies[k].posX
                                                || !overlaps(soldiers[i].posX, soldiers[i].posY, range, 20, enemies[k].posX, enemies[k].posY, enemies[k].width, 20)) {
                                            k++;
                                            continue;
                                        }
                                        if (soldiers[i].reload >= reloadLimit) {
                                            soldiers[i].reload = 0;
                                            soldiers[i].action = UnitAction.ATTACK;
                                            soldiers[i].frame = 0;
                                            if (soldiers[i].kind % 9 == 4) {
                                                soldiers[i].effectActive = true;
                                                soldiers[i].effectTimer = 0;
                                                soldiers[i].strongEffect = false;
                                                if (random.nextInt(2) == 0) {
                                                    soldiers[i].strongEffect = true;
                                                }
                                                playSound(14, false);
                                            }
                                            soldiers[i].target = k;
                                            soldiers[i].targetX = enemies[k].posX;
                                            if (soldiers[i].kind % 9 == 8) {
                                                playSound(37, false);
                                            }
                                        } else {
                                            soldiers[i].frame = 0;
                                            soldiers[i].action = UnitAction.WAIT;
                                        }
                                        break;
                                    }
                                    // The castle check follows the enemy scan. It applies while
                                    // castleHp[1] is above 0 and the soldier's half reach touches
                                    // the castle front, and follows the same coin-flip rule for
                                    // kind % 9 == 4 as the waiting state.
                                    if (castleHp[1] > 0 && soldiers[i].posX + range / 2 >= scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60)) {
                                        if (soldiers[i].reload >= reloadLimit) {
                                            if (soldiers[i].kind % 9 == 4) {
                                                if (random.nextInt(2) == 0) {
                                                    soldiers[i].effectActive = true;
                                                    soldiers[i].effectTimer = 0;
                                                    soldiers[i].strongEffect = true;
                                                    soldiers[i].action = UnitAction.ATTACK;
                                                    playSound(14, false);
                                                } else {
                                                    soldiers[i].action = UnitAction.WAIT;
                                                }
                                            } else {
                                                soldiers[i].action = UnitAction.ATTACK;
                                            }
                                            soldiers[i].reload = 0;
                                            soldiers[i].frame = 0;
                                            soldiers[i].targetX = scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60);
                                            if (soldiers[i].kind % 9 == 8) {
                                                playSound(37, false);
                                            }
                                        } else {
                                            soldiers[i].frame = 0;
                                            soldiers[i].action = UnitAction.WAIT;
                                        }
                                    }
                                }
                            } else if (soldiers[i].direction == 0) {
                                // Ranged walkers facing right use the same nearest-enemy search as
                                // when waiting. They switch to ATTACK or WAIT as soon as an enemy
                                // is in reach or the living castle is within half their range.
                                soldiers[i].target = 0;
                                for (int k = 0; k < 100; k++) {
                                    if (enemies[k].active && enemies[k].hp > 0 && soldiers[i].posX < enemies[k].posX) {
                                        if (enemies[k].kind > 5 && enemies[k].kind < 11 || !inRange(soldiers[i].posX, range, enemies[k].posX, enemies[k].width)) {
                                            if (6 <= enemies[k].kind && enemies[k].kind <= 10 && inRange(soldiers[i].posX, airRange, enemies[k].posX, enemies[k].width)) {
                                                if (found == -1) {
                                                    soldiers[i].target = 1;
                                                    found = k;
                                                } else if (enemies[k].posX < enemies[found].posX) {
                                                    soldiers[i].target = 1;
                                                    found = k;
                                                }
                                            }
                                        } else if (found == -1) {
                                            soldiers[i].target = 0;
                                            found = k;
                                        } else if (enemies[k].posX < enemies[found].posX) {
                                            soldiers[i].target = 0;
                                            found = k;
                                        }
                                    }
                                }
                                if (found != -1 || soldiers[i].posX + range / 2 >= scale(stageWidths[stage]) - castleImages[0].getWidth() / 3 + scale(60) && castleHp[1] > 0) {
                                    if (soldiers[i].reload >= reloadLimit) {
                                        soldiers[i].action = UnitAction.ATTACK;
                                        soldiers[i].frame = 0;
                                        soldiers[i].reload = 0;
                                    } else {
                                        soldiers[i].action = UnitAction.WAIT;
                                        soldiers[i].frame = 0;
                                    }
                                }
                            }
                            // Walking frames loop 0 through 5. Every switch out of walking resets
                            // frame to 0 first.
                            if (soldiers[i].frame > 5) {
                                soldiers[i].frame = 0;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            // A hit flash started with timer 0 lasts three updates. The timer reaches 3 on the
            // third one, which clears the flash.
            if (soldiers[i].hitFlash) {
                soldiers[i].hitFlashTimer++;
                if (soldiers[i].hitFlashTimer > 2) {
                    soldiers[i].hitFlash = false;
                    soldiers[i].hitFlashTimer = 0;
                }
            }
            // Each of the five damage marks counts up from 0 while it is 0 or more, and is freed
            // back to -1 once it reaches 5. New marks therefore need a free -1 slot.
            for (int k = 0; k < 5; k++) {
                if (soldiers[i].damageMarks[k] >= 0) {
                    soldiers[i].damageMarks[k]++;
                    if (soldiers[i].damageMarks[k] >= 5) {
                        soldiers[i].damageMarks[k] = -1;
                    }
                }
            }
            // The second confusion flip comes before confuseTimer is decremented, so it still runs
            // on the last frame where the timer is 1.
            if (soldiers[i].confuseTimer > 0) {
                if (soldiers[i].direction == 0) {
                    soldiers[i].direction = 1;
                } else {
                    soldiers[i].direction = 0;
                }
            }
            // Every status timer counts down by one per call and stops at 0. These lines run for
            // stunned, frozen and inactive soldiers alike, so a stun of 60 clears after 60 calls
            // no matter what the soldier is doing.
            if (soldiers[i].boostTimer > 0) {
                soldiers[i].boostTimer--;
            }
            if (soldiers[i].speedBoostTimer > 0) {
                soldiers[i].speedBoostTimer--;
            }
            if (soldiers[i].slowTimer > 0) {
                soldiers[i].slowTimer--;
            }
            if (soldiers[i].stunTimer > 0) {
                soldiers[i].stunTimer--;
            }
            if (soldiers[i].freezeTimer > 0) {
                soldiers[i].freezeTimer--;
            }
            if (soldiers[i].confuseTimer > 0) {
                soldiers[i].confuseTimer--;
            }
            if (soldiers[i].guardTimer > 0) {
                soldiers[i].guardTimer--;
            }
        }
    }
}
