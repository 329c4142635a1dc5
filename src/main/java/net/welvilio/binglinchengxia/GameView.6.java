/*
 * Advances the player Hero by one game tick, using the enemy units, monsters, castles and stage
 * data held in the view's fields. update first applies any confusion flip to the direction. Then,
 * only while the hero is active and neither damaged nor stunned, it sets its reach for its type,
 * counts its attack cooldown and runs the branch that stateSwitchTable maps its ActorState to,
 * where it walks, picks targets, attacks, is knocked back or plays a skill. Afterwards it ages the
 * flash and effect frames, undoes the direction flip and counts every timer down toward zero, so a
 * timer set to n blocks the state logic for n ticks.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Both statics are shared by every GameView instance and are left unchanged by update.
     */
    static String statusText;
    static int animFrame = 0;
    GameData gameData;
    Bitmap arrowBitmap;
    int difficulty;
    int screenWidth;
    int screenHeight;
    float scaleX;
    float scaleY;
    Bitmap[] itemBitmaps = new Bitmap[2];
    /**
     * Indexed by unit type and then pose; update takes a quarter of the chosen bitmap's width as
     * that enemy's collision width.
     */
    Bitmap[][] unitSpriteSheet;
    /**
     * Indexed by difficulty; the hero's x is clamped to this width, and the enemy castle threshold
     * is measured back from it.
     */
    int[] stageWidths;
    /**
     * Entry 1 must be above zero before the hero will start an attack at the castle threshold.
     */
    int[] castleHp;
    /**
     * update scans exactly slots 0 to 99, so the array must hold at least 100 entries, inactive
     * ones included.
     */
    EnemyUnit[] enemyUnits;
    Castle[] castles;
    Hero player;
    /**
     * Also scanned over slots 0 to 99; only active entries with hp above zero can stop the hero.
     */
    Monster[] enemyMonsters;
    /**
     * Indexed by player.type; the attack branch ends when the frame count reaches this value.
     */
    int[] attackFrames;

    public void update() {
        // 攻撃エフェクトのフレームを進める
        if (player.type == 2 && player.attackEffect) {
            // The effect lasts 16 updates: frames 1 through 15 keep it on, and reaching 16 turns
            // it off.
            player.attackEffectFrame++;
            if (player.attackEffectFrame > 15) {
                player.attackEffect = false;
            }
        }
        // 混乱中は向きを反転する
        if (player.confuseTimer > 0) {
            // The flip comes before the state logic, so movement and targeting on this tick use
            // the reversed direction. A matching flip further down undoes it, because confuseTimer
            // is only decremented after both flips.
            if (player.direction == 0) {
                player.direction = 1;
            } else {
                player.direction = 0;
            }
        }
        // Damage or stun freezes state, frame and cooldown entirely, while the timers at the end
        // of update still run.
        if (player.active && player.damageTimer == 0 && player.stunTimer == 0) {
            // 攻撃範囲を求める
            int attackFromX = player.range;
            int attackToX;
            if (player.type == 1) {
                // Type 1 measures both reaches with calcTravelX from the hero's position, adding
                // half the arrow width; the near reach is scaled by 1.5 and cast back to int.
                attackFromX = arrowBitmap.getWidth() / 2 + (int) (calcTravelX(player.x, player.y, 45, -30, 5) * 1.5);
                attackToX = arrowBitmap.getWidth() / 2 + calcTravelX(player.x, player.y, 51, -70, 10);
            } else if (player.type == 2) {
                // Type 2 reaches 300 beyond its base range and has no long-shot reach.
                attackFromX += 300;
                attackToX = 0;
            } else {
                attackToX = 0;
            }

            // Number of ticks the cooldown must count up to before a new attack can start.
            int baseMoveSpeed = player.attackInterval;
            // For type 0, once timers[0] exceeds castles[0].hp[0] minus 100, the wait halves by
            // integer division. With hp 500, a timer of 450 exceeds 400, and an interval of 31
            // becomes 15.
            if (player.type == 0 && player.timers[0] > castles[0].hp[0] - 100) {
                baseMoveSpeed /= 2;
            }

            // 攻撃待機のインターバルをカウントする
            if (player.cooldown < baseMoveSpeed) {
                player.cooldown++;
            }

            // The frame advances before the switch, so the first tick in a new state sees frame 1.
            player.frame++;

            // 状態ごとの処理
            switch (stateSwitchTable()[player.state.ordinal()]) {
                case 1:
                    // Arrows are released once, on frame 2, through three effect calls. longShot
                    // was set when the target was chosen and selects the far parameters.
                    if (player.type == 1 && player.frame == 2) {
                        if (!player.longShot) {
                            spawnEffect(102, player.x, player.y, 45, 5, -30);
                            spawnEffect(102, player.x, player.y, 47, 5, -30);
                            spawnEffect(102, player.x, player.y, 49, 5, -30);
                        } else {
                            spawnEffect(102, player.x, player.y, 73, 10, -70);
                            spawnEffect(102, player.x, player.y, 74, 10, -70);
                            spawnEffect(102, player.x, player.y, 75, 10, -70);
                        }
                    }
                    // With attackFrames[type] of 6, the branch returns to WAIT when the frame
                    // reaches 6.
                    if (player.frame > attackFrames[player.type] - 1) {
                        player.frame = 0;
                        player.state = ActorState.WAIT;
                    }
                    break;
                case 2:
                    // 後ろへ押し戻されてから消える
                    if (1 <= player.frame && player.frame <= 4) {
                        player.x -= identity(player.frame * 5);
                    } else if (player.frame == 5) {
                        player.x -= identity(90);
                    }
                    if (player.frame > 7) {
                        player.frame = 0;
                        player.active = false;
                    }
                    break;
                case 5:
                    if (player.type == 2) {
                        // 進行方向にいる一番近い敵を探す
                        int enemyMusou = -1;
                        for (int i = 0; i < 100; i++) {
                            if (enemyUnits[i].active && enemyUnits[i].type % 9 != 7 && isColliding(player.x, player.y, attackFromX, 20, enemyUnits[i].x, enemyUnits[i].y,
                                    unitSpriteSheet[enemyUnits[i].type][enemyUnits[i].pose].getWidth() / 4, 20) && (player.direction == 0 && enemyUnits[i].x > player.x
                                    || player.direction == 1 && enemyUnits[i].x < player.x) && enemyUnits[i].hits < enemyUnits[i].maxHits) {
                                // Keeps the smallest x among the candidates: with candidates at x
                                // 400 and then 350, the unit at 350 wins.
                                if (enemyMusou == -1) {
                                    enemyMusou = i;
                                } else if (enemyUnits[i].x < enemyUnits[enemyMusou].x) {
                                    enemyMusou = i;
                                }
                            }
                        }
                        // With no candidate, type 2 goes back to walking.
                        if (enemyMusou == -1) {
                            player.frame = 0;
                            player.state = ActorState.WALK;
                            break;
                        }
                        // If a target is found but the cooldown is not ready, the state stays
                        // unchanged, and the scan is retried next tick.
                        if (player.cooldown >= baseMoveSpeed) {
                            player.targets[0] = enemyMusou;
                            player.cooldown = 0;
                            player.frame = 0;
                            player.attackEffect = true;
                            player.attackEffectFrame = 0;
                            player.state = ActorState.ATTACK;
                            // Only type 2 records its target in targets[0] and starts the attack
                            // effect that is counted at the top of update.
                            setSoundPlaying(14, false);
                        }
                        break;
                    }
                    // Types 0 and 1 only look for monsters when facing direction 0; any other
                    // direction goes straight to walking.
                    if (player.direction == 0) {
                        int enemyCount;
                        // Stops at the first monster in front, checking melee reach before long
                        // range. For type 1, a monster in long range sets longShot so the attack
                        // branch spawns the far arrows.
                        for (enemyCount = 0; enemyCount < 100; enemyCount++) {
                            if (enemyMonsters[enemyCount].active && enemyMonsters[enemyCount].hp > 0) {
                                if (player.x < enemyMonsters[enemyCount].x
                                        && isColliding(player.x, player.y, attackFromX, 20, enemyMonsters[enemyCount].x, enemyMonsters[enemyCount].y, enemyMonsters[enemyCount].width, 20)) {
                                    player.longShot = false;
                                    break;
                                }
                                if (player.type == 1 && player.x < enemyMonsters[enemyCount].x && isInRange(player.x, attackToX, enemyMonsters[enemyCount].x, enemyMonsters[enemyCount].width)) {
                                    player.longShot = true;
                                    break;
                                }
                            }
                        }
                        // enemyCount stays below 100 only when the loop broke on a target. A
                        // target with the cooldown not ready leaves the state as it is.
                        if (enemyCount != 100) {
                            if (player.cooldown >= baseMoveSpeed) {
                                player.cooldown = 0;
                                player.state = ActorState.ATTACK;
                                player.frame = 0;
                            }
                            break;
                        }
                        // 敵の城の前まで来ていれば城を攻撃する
                        if (player.x + attackFromX / 2 >= identity(stageWidths[difficulty]) - itemBitmaps[0].getWidth() / 3 + identity(60)
                                && (player.x + attackFromX / 2 < identity(stageWidths[difficulty]) - itemBitmaps[0].getWidth() / 3 + identity(60) || castleHp[1] > 0)) {
                            if (player.cooldown >= baseMoveSpeed) {
                                player.cooldown = 0;
                                player.state = ActorState.ATTACK;
                                player.frame = 0;
                            }
                            break;
                        }
                        player.state = ActorState.WALK;
                        player.frame = 0;
                        break;
                    }
                    player.state = ActorState.WALK;
                    player.frame = 0;
                    break;
                case 6:
                    {
                        // Whenever y differs from identity(480) minus identity(90), it is set to
                        // identity(574) minus identity(90).
                        if (player.y != identity(480) - identity(90)) {
                            player.y = identity(574) - identity(90);
                        }
                        // Slow forces a speed of 1. Difficulty 2 then subtracts 2 with a floor of
                        // 1, so speed 4 becomes 2 and speeds 1 to 3 become 1.
                        int moveSpeed = player.speed;
                        if (player.slowTimer > 0) {
                            moveSpeed = 1;
                        }
                        if (difficulty == 2) {
                            moveSpeed -= 2;
                            if (moveSpeed < 1) {
                                moveSpeed = 1;
                            }
                        }
                        if (player.direction == 0) {
                            player.x += identity(moveSpeed);
                        } else {
                            player.x -= identity(moveSpeed);
                        }
                        // Keeps x between 0 and the stage width for the current difficulty.
                        if (player.x > identity(stageWidths[difficulty])) {
                            player.x = identity(stageWidths[difficulty]);
                        }
                        if (player.x < 0) {
                            player.x = 0;
                        }
                        // The walk animation cycles through frames 0 to 11.
                        if (player.frame > 11) {
                            player.frame = 0;
                        }
                        // While walking, type 2 runs the same smallest-x target scan. It attacks
                        // if the cooldown is ready, otherwise it switches to WAIT, and it keeps
                        // walking when nothing is found.
                        if (player.type == 2) {
                            int enemyMusou = -1;
                            for (int i = 0; i < 100; i++) {
                                if (enemyUnits[i].active && enemyUnits[i].type % 9 != 7 && isColliding(player.x, player.y, attackFromX, 20, enemyUnits[i].x, enemyUnits[i].y,
                                        unitSpriteSheet[enemyUnits[i].type][enemyUnits[i].pose].getWidth() / 4, 20) && (player.direction == 0
                                        && enemyUnits[i].x > player.x || player.direction == 1 && enemyUnits[i].x < player.x)
                                        && enemyUnits[i].hits < enemyUnits[i].maxHits) {
                                    if (enemyMusou == -1) {
                                        enemyMusou = i;
                                    } else if (enemyUnits[i].x < enemyUnits[enemyMusou].x) {
                                        enemyMusou = i;
                                    }
                                }
                            }
                            if (enemyMusou != -1) {
                                if (player.cooldown >= baseMoveSpeed) {
                                    player.targets[0] = enemyMusou;
                                    player.cooldown = 0;
                                    player.frame = 0;
                                    player.attackEffect = true;
                                    player.attackEffectFrame = 0;
                                    player.state = ActorState.ATTACK;
                                    setSoundPlaying(14, false);
                                    break;
                                }
                                player.frame = 0;
                                player.state = ActorState.WAIT;
                            }
                            break;
                        }
                        // While walking forward, the first monster in reach stops the hero: ATTACK
                        // if the cooldown is ready, otherwise WAIT. longShot records which reach
                        // matched.
                        if (player.direction == 0) {
                            for (int enemyCount = 0; enemyCount < 100; enemyCount++) {
                                if (enemyMonsters[enemyCount].active && enemyMonsters[enemyCount].hp > 0) {
                                    if (player.x < enemyMonsters[enemyCount].x
                                            && isColliding(player.x, player.y, attackFromX, 20, enemyMonsters[enemyCount].x, enemyMonsters[enemyCount].y, enemyMonsters[enemyCount].width, 20)) {
                                        if (player.cooldown >= baseMoveSpeed) {
                                            player.cooldown = 0;
                                            player.state = ActorState.ATTACK;
                                        } else {
                                            player.state = ActorState.WAIT;
                                        }
                                        player.frame = 0;
                                        player.longShot = false;
                                        break;
                                    }
                                    if (player.type == 1 && player.x < enemyMonsters[enemyCount].x && isInRange(player.x, attackToX, enemyMonsters[enemyCount].x, enemyMonsters[enemyCount].width)) {
                                        if (player.cooldown >= baseMoveSpeed) {
                                            player.cooldown = 0;
                                            player.state = ActorState.ATTACK;
                                        } else {
                                            player.state = ActorState.WAIT;
                                        }
                                        player.frame = 0;
                                        player.longShot = true;
                                        break;
                                    }
                                }
                            }
                            // 敵の城の前まで来ていれば城を攻撃する
                            if (player.state != ActorState.ATTACK && castleHp[1] > 0 && player.direction == 0
                                    && player.x + attackFromX / 2 >= identity(stageWidths[difficulty]) - itemBitmaps[0].getWidth() / 3 + identity(60)) {
                                if (player.cooldown >= baseMoveSpeed) {
                                    player.cooldown = 0;
                                    player.state = ActorState.ATTACK;
                                } else {
                                    player.state = ActorState.WAIT;
                                }
                                player.frame = 0;
                                player.longShot = false;
                            }
                        }
                        break;
                    }
                case 7:
                    // スキルごとの処理
                    switch (player.type) {
                        case 0:
                            if (player.frame == 2) {
                                // Type 0 vibrates on frame 2 whatever the skill.
                                vibrate(300);
                            }
                            if (player.skill == 1) {
                                if (player.frame > 7) {
                                    player.frame = 0;
                                    player.state = ActorState.WAIT;
                                }
                                break;
                            }
                            if (player.skill == 2) {
                                if (player.frame == 4) {
                                    // Frame 4 both spawns the effect and ends the skill, since the
                                    // exit check runs after the spawn.
                                    spawnEffect(120, player.x + 150, player.y + 30, 40, 0, 0);
                                }
                                if (player.frame > 3) {
                                    player.frame = 0;
                                    player.state = ActorState.WAIT;
                                }
                            }
                            break;
                        case 1:
                            if (player.skill == 1) {
                                if (player.frame == 2) {
                                    // The shot launches on frame 2, the same tick that the skill
                                    // ends.
                                    spawnShot(0, player.x + identity(120), player.y - identity(94));
                                    vibrate(100);
                                }
                                if (player.frame > 2) {
                                    player.frame = 0;
                                    player.state = ActorState.WAIT;
                                }
                                break;
                            }
                            if (player.skill == 2) {
                                if (player.frame == 1) {
                                    vibrate(500);
                                }
                                if (player.frame == 6) {
                                    // Frame 6 spawns the effect and ends the skill on the same
                                    // tick.
                                    spawnEffect(130, player.x + identity(120), player.y - identity(50), 0, 0, 0);
                                }
                                if (player.frame > 5) {
                                    player.frame = 0;
                                    player.state = ActorState.WAIT;
                                }
                            }
                            break;
                        case 2:
                            if (player.skill == 1) {
                                if (player.frame == 1) {
                                    vibrate(500);
                                }
                                if (player.frame == 5) {
                                    // Frame 5 gives every active enemy unit an effectTimer of 65
                                    // and plays sound 15 once.
                                    for (int i = 0; i < 100; i++) {
                                        if (enemyUnits[i].active) {
                                            enemyUnits[i].effectTimer = 65;
                                        }
                                    }
                                    setSoundPlaying(15, false);
                                }
                                if (player.frame > 6) {
                                    player.frame = 0;
                                    player.state = ActorState.WAIT;
                                }
                                break;
                            }
                            if (player.skill == 2) {
                                if (player.frame == 5) {
                                    vibrate(500);
                                }
                                if (player.frame > 7) {
                                    player.frame = 0;
                                    player.state = ActorState.WAIT;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // The flash lasts three ticks: frames 1 and 2 keep it, and frame 3 clears it.
        if (player.hitFlash) {
            player.hitFlashFrame++;
            if (player.hitFlashFrame > 2) {
                player.hitFlashFrame = 0;
                player.hitFlash = false;
            }
        }

        // Each of the five slots is idle at -1. A slot set to 0 elsewhere counts up to 5 and
        // returns to -1, so it shows frames 0 to 4.
        for (int i = 0; i < 5; i++) {
            if (player.effectFrames[i] >= 0) {
                player.effectFrames[i]++;
                if (player.effectFrames[i] >= 5) {
                    player.effectFrames[i] = -1;
                }
            }
        }

        // Only the first two timers are counted down here, and they stop at zero.
        for (int i = 0; i < 2; i++) {
            if (player.timers[i] > 0) {
                player.timers[i]--;
            }
        }

        // Undoes the flip made at the top of update, since confuseTimer has not been decremented
        // yet; on the tick it reaches zero, both flips still ran.
        if (player.confuseTimer > 0) {
            if (player.direction == 0) {
                player.direction = 1;
            } else {
                player.direction = 0;
            }
        }

        // These run after the state logic, so a stun or damage timer of 1 still blocks this tick
        // and frees the hero on the next.
        if (player.invincibleTimer > 0) {
            player.invincibleTimer--;
        }
        if (player.slowTimer > 0) {
            player.slowTimer--;
        }
        if (player.damageTimer > 0) {
            player.damageTimer--;
        }
        if (player.stunTimer > 0) {
            player.stunTimer--;
        }
        if (player.confuseTimer > 0) {
            player.confuseTimer--;
        }
    }
}
