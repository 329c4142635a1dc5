/*
 * Runs one simulation tick for up to 100 enemy slots in a tower-defense style battle against 100
 * soldier slots, a single player unit and a building edge at scale(242) plus a third of
 * buildingImages[0]'s width. The first part spawns enemies from ten spawn slots and one timed boss
 * entry, but only while baseHealth[1] is positive. Each eligible enemy then gets its reach,
 * advances its attack and skill timers, and steps a small state machine of WAIT, WALK, ATTACK,
 * SKILL and DIE. Hits are delivered as spawned effects or as slow, freeze and stun timers written
 * directly on soldiers and the player. Per-enemy countdowns run last, and updateAfterEnemies is
 * called only once every enemy is done.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

/**
 * Holds the battle state shared by the enemy tick: the parallel slot arrays for enemies and
 * soldiers, per-kind tables and the wave and stage counters. In the targeting code, soldier
 * indices 0 to 99 name soldiers, 100 names the player and 200 names the building edge.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Chooses the boss id formula used when spawning. Stages up to 10 use one formula, stages from
	 * 12 another, and stage 11 spawns no timed boss here.
	 */
	static int stage;
	static String statusText;
	int gameStatus;
	int currentWave;
	int difficulty;
	/**
	 * The boss spawns on the tick this equals 600. For stages up to 10 it must also be the last
	 * wave, index waveCounts[stage - 1] - 1.
	 */
	int waveTimer;
	int currentRange;
	/**
	 * The first entry is read as the building image. A third of its width, added to scale(242),
	 * gives the x of the building edge that several kinds attack.
	 */
	Rect bounds = new Rect();
	Bitmap[] buildingImages = new Bitmap[7];
	Bitmap[][] bulletFrames;
	Bitmap[] buffFrames;
	/**
	 * Indexed by stage - 1 to find the wave count for stages 1 to 10.
	 */
	int[] waveCounts;
	/**
	 * Entry 0 must be positive for enemies to seek targets at all. Entry 1 must be positive for
	 * any spawning to happen.
	 */
	int[] baseHealth;
	Soldier[] soldiers;
	Player player;
	MonsterData[] monsterData;
	Monster[] enemies;
	/**
	 * Ten spawn slots, with -1 marking an unused slot. The ones digit minus 1 picks the monster
	 * row and the tens digit minus 1 picks a tier.
	 */
	int[] spawnIds;
	/**
	 * Counts ticks per slot and resets to 0 after each spawn. Slots at -1 do not count.
	 */
	int[] spawnTimers;
	/**
	 * Indexed by enemy kind to give the base frame count of an attack. It is also the divisor of
	 * the bullet frame width for kinds 6 to 10.
	 */
	int[] numSteps;
	/**
	 * Indexed by kind - 11 to give the skill cooldown in ticks for kinds 11 to 15.
	 */
	int[] goldRewards;

	// Advances every enemy by one tick: spawning, targeting, movement, attacks and skills.
	public void updateEnemies() {
		// A new generator is made each call. It is used only for the kind 4 coin flip between slow
		// and freeze.
		Random random = new Random();
		if (baseHealth[1] > 0) {
			// the boss of a stage appears on its last wave
			if (stage <= 10) {
				// Example for stage 3: (2 / 2 + 1) * 10 + 7 + 2 % 2 = 27. For stage 4 it gives 20
				// + 7 + 1 = 28, so each pair of stages shares a tier with ones digit 7 or 8.
				if (currentWave == waveCounts[stage - 1] - 1 && waveTimer == 600) {
					spawnEnemy(((stage - 1) / 2 + 1) * 10 + 7 + (stage - 1) % 2);
				}
			} else if (stage >= 12 && waveTimer == 600) {
				// Example for stage 12 or 13: (0 / 2 + 1) * 10 + 8 = 18. Stage 14 gives 28.
				spawnEnemy(((stage - 12) / 2 + 1) * 10 + 8);
			}
			for (int slot = 0; slot < 10; slot++) {
				if (spawnIds[slot] != -1) {
					spawnTimers[slot]++;
					int interval = 0;
					// Ones digits 1 to 6 read monsterData rows 0 to 5, and higher tiers shorten
					// the interval. For example, id 34 uses row 3 with tens digit 3, so case 2
					// subtracts 5.
					if (spawnIds[slot] % 10 - 1 <= 5) {
						interval = monsterData[spawnIds[slot] % 10 - 1].spawnInterval;
						switch (spawnIds[slot] / 10 - 1) {
							case 2:
								interval -= 5;
								break;
							case 3:
								interval -= 15;
								break;
							case 4:
								interval -= 20;
								break;
							default:
								break;
						}
					} else if (spawnIds[slot] % 10 - 1 == 6) {
						interval = monsterData[spawnIds[slot] % 10 - 1 + (spawnIds[slot] / 10 - 1)].spawnInterval;
					}
					if (spawnTimers[slot] >= interval) {
						spawnEnemy(spawnIds[slot]);
						spawnTimers[slot] = 0;
					}
				}
			}
		}
		// Every slot is visited, including inactive ones. The countdowns at the end of the loop
		// therefore run for all 100 slots each tick.
		for (int i = 0; i < 100; i++) {
			// An enemy still counting down offsetY, or stunned, is frozen for the tick. It gets no
			// timers, no movement and no action.
			if (enemies[i].active && enemies[i].offsetY == 0 && enemies[i].stunTimer == 0) {
				// While tickCount is positive, facing is flipped here and flipped back after the
				// switch. For that tick a facing 0 enemy therefore moves right, and the facing ==
				// 0 checks in WAIT and WALK skip target seeking.
				if (enemies[i].tickCount > 0) {
					if (enemies[i].facing == 0) {
						enemies[i].facing = 1;
					} else {
						enemies[i].facing = 0;
					}
				}
				// Reach starts from the enemy's own scrollY. Kinds 0, 2 and 11 to 13 keep it
				// unchanged, while each kind below replaces it or adds to it.
				int range = enemies[i].scrollY;
				if (enemies[i].kind == 1) {
					// Kind 1's reach is one and a half times the travel of its projectile. The
					// projectile is launched with the same 35, 3 and -30 values that ATTACK passes
					// to spawnEffect for this kind.
					range = (int) (calcTravelX2(enemies[i].posX, enemies[i].posY, 35, -30, 3) * 1.5);
				} else if (enemies[i].kind != 3 && enemies[i].kind != 4) {
					if (enemies[i].kind == 5) {
						// Kind 5's reach adds the bullet width to 1.5 times the travel from the
						// same launch point that ATTACK uses for its first shot.
						range = bulletFrames[0][0].getWidth() + (int) (calcTravelX2(enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49),
								enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() - scale(9), 30, -40, 2) * 1.5);
					} else if (6 <= enemies[i].kind && enemies[i].kind <= 10) {
						// Holds pairs of scaled x and y launch offsets, indexed 2 * moveType and 2
						// * moveType + 1. For example, moveType 1 uses -36 and 150.
						int[] offsets = {-53, 106, -36, 150, -55, 92, -75, 203, -127, 193};
						// Entry 4 is never assigned, so it stays 0 from array creation and
						// moveType 4 reads buffFrames[0].
						int[] imageIndices = new int[5];
						imageIndices[0] = 3;
						imageIndices[1] = 6;
						imageIndices[2] = 5;
						imageIndices[3] = 1;
						int halfWidth = buffFrames[imageIndices[enemies[i].moveType]].getWidth() / 2;
						// startX and startY are the same launch point as effectX and effectY in
						// the ATTACK branch. This keeps the decision to attack consistent with
						// where the shot starts.
						int startX = enemies[i].posX - bulletFrames[enemies[i].kind - 5][0].getWidth() / (numSteps[enemies[i].kind] * 2)
								+ scale(offsets[enemies[i].moveType * 2]) + buffFrames[imageIndices[enemies[i].moveType]].getWidth() / 4;
						int startY = enemies[i].posY + scale(4) - bulletFrames[enemies[i].kind - 5][0].getHeight()
								+ scale(offsets[enemies[i].moveType * 2 + 1]) + buffFrames[imageIndices[enemies[i].moveType]].getHeight();
						// The three inline tables match flightFrames, flightAngles and
						// flightSpeeds in ATTACK. Reach is twice the projectile travel, plus half
						// the buff width, plus twice the horizontal gap between posX and the
						// launch point.
						range = calcTravelX2(startX, startY, (new int[]{30, 30, 15, 30, 15})[enemies[i].moveType],
								(new int[]{30, 30, 30, 30, 30})[enemies[i].moveType], (new int[]{8, 6, 6, 4, 4})[enemies[i].moveType]) * 2
								+ halfWidth + (Math.abs(scale(offsets[enemies[i].moveType * 2]))
								- buffFrames[imageIndices[enemies[i].moveType]].getWidth() / 4
								+ bulletFrames[enemies[i].kind - 5][0].getWidth() / (numSteps[enemies[i].kind] * 2)) * 2;
					} else if (enemies[i].kind == 14) {
						range += 355;
					} else if (enemies[i].kind == 15) {
						range += 700;
					}
				} else {
					// Kinds 3 and 4 reach 600 units beyond their scrollY.
					range += 600;
				}
				// The attack timer climbs to the kind's attackInterval and then holds there. An
				// enemy can therefore strike on the first tick a target appears, and entering
				// ATTACK resets the timer to 0.
				if (enemies[i].attackTimer < monsterData[enemies[i].kind].attackInterval) {
					enemies[i].attackTimer++;
				}
				// Counts down to 0. Skill checks run only at 0, and starting a skill reloads the
				// cooldown from goldRewards.
				if (enemies[i].skillCooldown > 0) {
					enemies[i].skillCooldown--;
				}
				// Incremented before the switch, so the first tick of a fresh action sees
				// frameTimer 1. Effects fire on exact frame numbers.
				enemies[i].frameTimer++;
				switch (enemies[i].action) {
					case ATTACK:
						{
							if (enemies[i].kind == 1) {
								if (enemies[i].frameTimer == 1) {
									// The effect id puts moveType in the tens digit and the kind's
									// effect in the ones digit. The same pattern is used for kinds
									// 3 and 5.
									spawnEffect(enemies[i].moveType * 10 + 1, enemies[i].posX - 15, enemies[i].posY, 35, 3, -30);
								}
							} else if (enemies[i].kind == 3) {
								if (enemies[i].frameTimer == 3) {
									spawnEffect(enemies[i].moveType * 10 + 0, enemies[i].posX - 40, enemies[i].posY - 10, 15, 0, 0);
								}
							} else if (enemies[i].kind == 4) {
								if (enemies[i].frameTimer == 4) {
									enemies[i].variant = 0;
									// About half of the attacks choose variant 1, which slows for
									// 60 ticks. Variant 0 freezes for 40 ticks.
									if (random.nextInt(2) == 0) {
										enemies[i].variant = 1;
									}
									// index of the target soldier, 100 for the player
									int target = -1;
									// Only soldiers to the left of the enemy and inside its reach
									// qualify. Variant 1 keeps the leftmost one and variant 0
									// keeps the one with the largest x, which is the closest.
									for (int j = 0; j < 100; j++) {
										if (soldiers[j].active && soldiers[j].hp > 0
												&& isColliding(enemies[i].posX, enemies[i].posY, range, 20, soldiers[j].posX, soldiers[j].posY, soldiers[j].height, 20)
												&& soldiers[j].posX < enemies[i].posX) {
											if (target == -1) {
												target = j;
											} else if (enemies[i].variant == 1) {
												if (soldiers[j].posX < soldiers[target].posX) {
													target = j;
												}
											} else if (soldiers[j].posX > soldiers[target].posX) {
												target = j;
											}
										}
									}
									// The player competes for the target under the same rule,
									// compared against the chosen soldier's x.
									if (player.active && player.hp > 0 && isColliding(enemies[i].posX, enemies[i].posY, range, 20, player.posX, player.posY, player.height, 20)
											&& player.posX < enemies[i].posX) {
										if (target == -1) {
											target = 100;
										} else if (enemies[i].variant == 1) {
											if (player.posX < soldiers[target].posX) {
												target = 100;
											}
										} else if (player.posX > soldiers[target].posX) {
											target = 100;
										}
									}
									if (target != -1) {
										if (target == 100) {
											// The status spreads to soldiers in a narrow 4-unit
											// box around the struck unit, but only those at or to
											// the right of it.
											for (int j = 0; j < 100; j++) {
												if (soldiers[j].active && soldiers[j].hp > 0
														&& isColliding(player.posX, player.posY, 4, 20, soldiers[j].posX, soldiers[j].posY, 4, 20)
														&& soldiers[j].posX >= player.posX) {
													if (enemies[i].variant == 1) {
														soldiers[j].slowTimer = 60;
													} else {
														soldiers[j].freezeTimer = 40;
													}
												}
											}
											if (enemies[i].variant == 1) {
												player.slowTimer = 60;
											} else {
												player.freezeTimer = 40;
											}
										} else {
											for (int j = 0; j < 100; j++) {
												if (soldiers[j].active && soldiers[j].hp > 0
														&& isColliding(soldiers[target].posX, soldiers[target].posY, 4, 20, soldiers[j].posX, soldiers[j].posY, 4, 20)
														&& soldiers[j].posX >= soldiers[target].posX) {
													if (enemies[i].variant == 1) {
														soldiers[j].slowTimer = 60;
													} else {
														soldiers[j].freezeTimer = 40;
													}
												}
											}
										}
										if (enemies[i].variant == 1) {
											// The sound is played only when some target was found.
											setSoundPlaying(18, false);
										} else {
											setSoundPlaying(19, false);
										}
									}
								}
							} else if (enemies[i].kind == 5) {
								if (enemies[i].frameTimer == 5) {
									int target = -1;
									// Kind 5 aims at the leftmost soldier that isInRange reports
									// within reach. Unlike the other kinds, it ignores the player
									// when aiming.
									for (int j = 0; j < 100; j++) {
										if (soldiers[j].active && soldiers[j].hp > 0 && isInRange(enemies[i].posX, range, soldiers[j].posX, soldiers[j].height)) {
											if (target == -1) {
												target = j;
											} else if (soldiers[j].posX < soldiers[target].posX) {
												target = j;
											}
										}
									}
									if (target != -1) {
										// find the flight step whose segment covers the target
										int[] segment = new int[2];
										// Steps 0 to 29 are tried in order. segment[0] is the left
										// end of the bullet at step and segment[1] at step + 1,
										// and the first step whose span holds the target's x sets
										// the flight length of both shots. If no span holds it, no
										// effect is spawned, although the sound below still plays.
										for (int step = 0; step < 30; step++) {
											segment[0] = enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49) - bulletFrames[0][0].getWidth() / 2;
											segment[0] -= calcTravelX2(enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49),
													enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() - scale(9), step, -50, 2);
											segment[1] = enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49) - bulletFrames[0][0].getWidth() / 2;
											segment[1] -= calcTravelX2(enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49),
													enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() - scale(9), step + 1, -50, 2);
											if (segment[1] <= soldiers[target].posX && soldiers[target].posX < segment[0]) {
												spawnEffect(enemies[i].moveType * 10 + 2, enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49),
														enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() - scale(9), step, 2, -40);
												// The second shot leaves from a launch point one
												// scaled unit further left and 16 scaled units lower
												// than the first.
												spawnEffect(enemies[i].moveType * 10 + 2, enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(50),
														enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() + scale(7), step, 2, -40);
												break;
											}
										}
									} else {
										// With no soldier in reach, both shots fly the full 30
										// steps.
										spawnEffect(enemies[i].moveType * 10 + 2, enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(49),
												enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() - scale(9), 30, 2, -40);
										spawnEffect(enemies[i].moveType * 10 + 2, enemies[i].posX - bulletFrames[0][1].getWidth() / 10 - scale(50),
												enemies[i].posY + scale(4) - bulletFrames[0][1].getHeight() + scale(7), 30, 2, -40);
									}
									setSoundPlaying(39, false);
								}
							} else if (6 <= enemies[i].kind && enemies[i].kind <= 10) {
								int[] offsets = {-53, 106, -36, 150, -55, 92, -75, 203, -127, 193};
								int[] imageIndices = new int[5];
								imageIndices[0] = 3;
								imageIndices[1] = 6;
								imageIndices[2] = 5;
								imageIndices[3] = 1;
								int[] flightFrames = {30, 30, 15, 30, 15};
								int[] flightAngles = {30, 30, 30, 30, 30};
								int[] flightSpeeds = {8, 6, 6, 4, 4};
								int fireFrame = 2;
								// moveTypes 3 and 4 release on frame 3, and the others on frame 2.
								if (enemies[i].moveType >= 3) {
									fireFrame = 3;
								}
								if (enemies[i].frameTimer == fireFrame) {
									int effectX = enemies[i].posX - bulletFrames[enemies[i].kind - 5][0].getWidth() / (numSteps[enemies[i].kind] * 2)
											+ scale(offsets[enemies[i].moveType * 2]) + buffFrames[imageIndices[enemies[i].moveType]].getWidth() / 4;
									int effectY = enemies[i].posY + scale(4) - bulletFrames[enemies[i].kind - 5][0].getHeight()
											+ scale(offsets[enemies[i].moveType * 2 + 1]) + buffFrames[imageIndices[enemies[i].moveType]].getHeight();
									// The effect id is 50 plus moveType. The tables give, for
									// example, 30 frames at speed 8 for moveType 0, and 15 frames
									// at speed 4 for moveType 4.
									spawnEffect(enemies[i].moveType + 50, effectX, effectY, flightFrames[enemies[i].moveType], flightSpeeds[enemies[i].moveType],
											flightAngles[enemies[i].moveType]);
									if (6 <= enemies[i].kind && enemies[i].kind <= 8) {
										setSoundPlaying(28, false);
									} else {
										setSoundPlaying(27, false);
									}
								}
							} else if (enemies[i].kind == 14) {
								if (enemies[i].frameTimer == 6) {
									spawnEffect(70, enemies[i].posX - 100, enemies[i].posY + 30, 14, 0, 0);
								}
							} else if (enemies[i].kind == 15 && enemies[i].frameTimer == 3) {
								spawnEffect(80, enemies[i].posX - 50, enemies[i].posY, 17, 0, 0);
							}
							// The attack lasts numSteps[kind] frames, with 2 extra for kind 4 and
							// 1 extra for kind 5. Kind 13 adds its variant, which cycles 0, 1, 2
							// after each attack, so its attacks last N, N + 1, N + 2 and then
							// repeat.
							int frameCount = numSteps[enemies[i].kind];
							if (enemies[i].kind == 4) {
								frameCount += 2;
							} else if (enemies[i].kind == 5) {
								frameCount++;
							} else if (enemies[i].kind == 13) {
								if (enemies[i].variant == 1) {
									frameCount++;
								} else if (enemies[i].variant == 2) {
									frameCount += 2;
								}
							}
							if (enemies[i].frameTimer >= frameCount) {
								enemies[i].action = UnitAction.WAIT;
								enemies[i].frameTimer = 0;
								if (enemies[i].kind == 13) {
									enemies[i].variant++;
									if (enemies[i].variant > 2) {
										enemies[i].variant = 0;
									}
								}
							}
							break;
						}
					case DIE:
						// On frames 1 to 3 the body is pushed right by scale(10), scale(20) and
						// then scale(30). The slot frees itself on frame 6.
						if (1 <= enemies[i].frameTimer && enemies[i].frameTimer < 4) {
							enemies[i].posX += scale(enemies[i].frameTimer * 10);
						}
						if (enemies[i].frameTimer > 5) {
							enemies[i].active = false;
							enemies[i].frameTimer = 0;
						}
						break;
					case WAIT:
						// With baseHealth[0] at 0, or while facing is flipped, the enemy drops to
						// WALK at the end of this case.
						if (baseHealth[0] > 0 && enemies[i].facing == 0) {
							if (enemies[i].kind >= 11 && enemies[i].skillCooldown == 0) {
								// Skill reach per kind from 11 to 15 adds 300, 300, 150, 300 or
								// 100 to scrollY. For example, kind 13 with scrollY 40 reaches
								// 190.
								int skillRange = enemies[i].scrollY + (new int[]{300, 300, 150, 300, 100})[enemies[i].kind - 11];
								int target;
								// first soldier in front of the enemy within skill range
								for (target = 0; target < 100 && (!soldiers[target].active || soldiers[target].hp <= 0 || enemies[i].posX <= soldiers[target].posX
										|| !isColliding(enemies[i].posX, enemies[i].posY, skillRange, 20, soldiers[target].posX, soldiers[target].posY, soldiers[target].height, 20)); target++) {}
								// A result of 100 means no soldier qualified, so the player and
								// then the building edge are tried next.
								if (target != 100) {
									enemies[i].action = UnitAction.SKILL;
									enemies[i].frameTimer = 0;
									enemies[i].skillCooldown = goldRewards[enemies[i].kind - 11];
								} else if (target == 100) {
									if (player.active && player.hp > 0 && enemies[i].posX > player.posX
											&& isColliding(enemies[i].posX, enemies[i].posY, skillRange, 20, player.posX, player.posY, player.height, 20)) {
										enemies[i].action = UnitAction.SKILL;
										enemies[i].frameTimer = 0;
										enemies[i].skillCooldown = goldRewards[enemies[i].kind - 11];
									} else if ((enemies[i].kind == 12 || enemies[i].kind == 15)
											&& enemies[i].posX - skillRange / 2 <= scale(242) + buildingImages[0].getWidth() / 3) {
										enemies[i].action = UnitAction.SKILL;
										enemies[i].frameTimer = 0;
										enemies[i].skillCooldown = goldRewards[enemies[i].kind - 11];
									}
								}
							}
							if (enemies[i].action != UnitAction.SKILL) {
								int target;
								// first soldier in front of the enemy within attack range
								for (target = 0; target < 100 && (!soldiers[target].active || soldiers[target].hp <= 0 || enemies[i].posX <= soldiers[target].posX
										|| (enemies[i].kind > 5 && enemies[i].kind < 11
										|| !isColliding(enemies[i].posX, enemies[i].posY, range, 20, soldiers[target].posX, soldiers[target].posY, soldiers[target].height, 20))
										&& (6 > enemies[i].kind || enemies[i].kind > 10 || !isInRange(enemies[i].posX, range, soldiers[target].posX, soldiers[target].height))); target++) {}
								if (target != 100) {
									// If a soldier is in reach but the attack timer is not ready,
									// the enemy keeps waiting instead of walking on.
									if (enemies[i].attackTimer >= monsterData[enemies[i].kind].attackInterval) {
										enemies[i].action = UnitAction.ATTACK;
										enemies[i].frameTimer = 0;
										enemies[i].attackTimer = 0;
									}
								} else if (target == 100) {
									if (player.active && player.hp > 0 && enemies[i].posX > player.posX && ((enemies[i].kind <= 5 || enemies[i].kind >= 11)
											&& isColliding(enemies[i].posX, enemies[i].posY, range, 20, player.posX, player.posY, player.height, 20)
											|| 6 <= enemies[i].kind && enemies[i].kind <= 10 && isInRange(enemies[i].posX, range, player.posX, player.height))) {
										if (enemies[i].attackTimer >= monsterData[enemies[i].kind].attackInterval) {
											enemies[i].action = UnitAction.ATTACK;
											enemies[i].frameTimer = 0;
											enemies[i].attackTimer = 0;
											if (enemies[i].kind == 4) {
												setSoundPlaying(14, false);
											}
										}
										// The break keeps the enemy in WAIT while the player is in
										// reach, even when it cannot yet strike.
										break;
									}
									// Kinds other than 4 stand at the building edge once posX -
									// range / 2 reaches it, and strike it when their timer allows.
									if (enemies[i].kind != 4 && enemies[i].posX - range / 2 <= scale(242) + buildingImages[0].getWidth() / 3) {
										if (enemies[i].attackTimer >= monsterData[enemies[i].kind].attackInterval) {
											enemies[i].action = UnitAction.ATTACK;
											enemies[i].frameTimer = 0;
											enemies[i].attackTimer = 0;
										}
										break;
									}
									if (enemies[i].kind != 4 && enemies[i].posX - range / 2 <= scale(242) + buildingImages[0].getWidth() / 3
											&& (enemies[i].posX - range / 2 > scale(242) + buildingImages[0].getWidth() / 3 || baseHealth[0] > 0)) {
										break;
									}
									// Nothing is in reach, so the enemy resumes walking from frame
									// 0.
									enemies[i].action = UnitAction.WALK;
									enemies[i].frameTimer = 0;
								}
							}
							break;
						}
						enemies[i].action = UnitAction.WALK;
						enemies[i].frameTimer = 0;
						break;
					case WALK:
						{
							int speed = enemies[i].speed;
							// Difficulty 2 takes 2 off the speed, and being slowed takes 1 more,
							// each with a floor of 1. For example, speed 4 becomes 2, and then 1
							// when slowed.
							if (difficulty == 2) {
								speed -= 2;
								if (speed < 1) {
									speed = 1;
								}
							}
							// The pre-decrement runs only when slowTimer is positive, because of
							// short-circuit evaluation.
							if (enemies[i].slowTimer > 0 && --speed < 1) {
								speed = 1;
							}
							if (enemies[i].facing == 0) {
								enemies[i].posX -= speed;
							} else {
								enemies[i].posX += speed;
							}
							// An enemy that walks past x 0 is deactivated, but the rest of this
							// tick still runs for it.
							if (enemies[i].posX < 0) {
								enemies[i].active = false;
							}
							if (baseHealth[0] > 0 && enemies[i].facing == 0) {
								if (enemies[i].kind >= 11 && enemies[i].skillCooldown == 0) {
									int skillRange = enemies[i].scrollY + (new int[]{300, 300, 150, 300, 100})[enemies[i].kind - 11];
									int target;
									for (target = 0; target < 100; target++) {
										if (soldiers[target].active && soldiers[target].hp > 0 && enemies[i].posX > soldiers[target].posX
												&& isColliding(enemies[i].posX, enemies[i].posY, skillRange, 20, soldiers[target].posX, soldiers[target].posY, soldiers[target].height, 20)) {
											enemies[i].action = UnitAction.SKILL;
											enemies[i].skillCooldown = goldRewards[enemies[i].kind - 11];
											enemies[i].frameTimer = 0;
											break;
										}
									}
									if (target == 100) {
										if (player.active && player.hp > 0 && enemies[i].posX > player.posX
												&& isColliding(enemies[i].posX, enemies[i].posY, skillRange, 20, player.posX, player.posY, player.height, 20)) {
											enemies[i].action = UnitAction.SKILL;
											enemies[i].frameTimer = 0;
											enemies[i].skillCooldown = goldRewards[enemies[i].kind - 11];
										} else if ((enemies[i].kind == 12 || enemies[i].kind == 15)
												&& enemies[i].posX - skillRange / 2 <= scale(242) + buildingImages[0].getWidth() / 3) {
											enemies[i].action = UnitAction.SKILL;
											enemies[i].frameTimer = 0;
											enemies[i].skillCooldown = goldRewards[enemies[i].kind - 11];
										}
									}
								}
								if (enemies[i].action != UnitAction.SKILL) {
									// Uses the same skip rule as the for loop in WAIT. When a
									// target is found, the enemy stops and either attacks or waits
									// for its timer.
									int target = 0;
									while (target < 100) {
										if (!soldiers[target].active || soldiers[target].hp <= 0 || enemies[i].posX <= soldiers[target].posX || (enemies[i].kind > 5
												&& enemies[i].kind < 11
												|| !isColliding(enemies[i].posX, enemies[i].posY, range, 20, soldiers[target].posX, soldiers[target].posY, soldiers[target].height, 20))
												&& (6 > enemies[i].kind || enemies[i].kind > 10 || !isInRange(enemies[i].posX, range, soldiers[target].posX, soldiers[target].height))) {
											target++;
											continue;
										}
										if (enemies[i].attackTimer >= monsterData[enemies[i].kind].attackInterval) {
											enemies[i].action = UnitAction.ATTACK;
											enemies[i].attackTimer = 0;
											if (enemies[i].kind == 4) {
												setSoundPlaying(14, false);
											}
										} else {
											enemies[i].action = UnitAction.WAIT;
										}
										enemies[i].frameTimer = 0;
										break;
									}
									if (target == 100) {
										if (player.active && player.hp > 0 && enemies[i].posX > player.posX && ((enemies[i].kind <= 5 || enemies[i].kind >= 11)
												&& isColliding(enemies[i].posX, enemies[i].posY, range, 20, player.posX, player.posY, player.height, 20)
												|| 6 <= enemies[i].kind && enemies[i].kind <= 10 && isInRange(enemies[i].posX, range, player.posX, player.height))) {
											if (enemies[i].attackTimer >= monsterData[enemies[i].kind].attackInterval) {
												enemies[i].action = UnitAction.ATTACK;
												enemies[i].attackTimer = 0;
												if (enemies[i].kind == 4) {
													setSoundPlaying(14, false);
												}
											} else {
												enemies[i].action = UnitAction.WAIT;
											}
											enemies[i].frameTimer = 0;
											break;
										}
										// Unlike WAIT, this stop also requires baseHealth[0] to be
										// positive. Kind 4 never stops for the building and keeps
										// walking.
										if (enemies[i].kind != 4 && enemies[i].posX - range / 2 <= scale(242) + buildingImages[0].getWidth() / 3
												&& baseHealth[0] > 0) {
											if (enemies[i].attackTimer >= monsterData[enemies[i].kind].attackInterval) {
												enemies[i].action = UnitAction.ATTACK;
												enemies[i].attackTimer = 0;
											} else {
												enemies[i].action = UnitAction.WAIT;
											}
											enemies[i].frameTimer = 0;
										}
									}
								}
							}
							break;
						}
					case SKILL:
						{
							// The skill lands on frame 5 for kind 11 and on frame 6 for kinds 12
							// to 15.
							if (enemies[i].kind == 11 && enemies[i].frameTimer == 5 || enemies[i].kind == 12 && enemies[i].frameTimer == 6
									|| enemies[i].kind == 13 && enemies[i].frameTimer == 6 || enemies[i].kind == 14 && enemies[i].frameTimer == 6
									|| enemies[i].kind == 15 && enemies[i].frameTimer == 6) {
								int skillRange = enemies[i].scrollY + (new int[]{300, 300, 150, 300, 100})[enemies[i].kind - 11];
								// index of the target soldier, 100 for the player, 200 for the base
								int target = -1;
								// Kinds 11 and 14 keep the leftmost unit in reach, while kinds 12,
								// 13 and 15 keep the one with the largest x.
								for (int j = 0; j < 100; j++) {
									if (soldiers[j].active && soldiers[j].hp > 0
											&& isColliding(enemies[i].posX, enemies[i].posY, skillRange, 20, soldiers[j].posX, soldiers[j].posY, soldiers[j].height, 20)
											&& soldiers[j].posX < enemies[i].posX) {
										if (target == -1) {
											target = j;
										} else if (enemies[i].kind != 11 && enemies[i].kind != 14) {
											if (soldiers[j].posX > soldiers[target].posX) {
												target = j;
											}
										} else if (soldiers[j].posX < soldiers[target].posX) {
											target = j;
										}
									}
								}
								if (player.active && player.hp > 0 && isColliding(enemies[i].posX, enemies[i].posY, skillRange, 20, player.posX, player.posY, player.height, 20)
										&& player.posX < enemies[i].posX) {
									if (target == -1) {
										target = 100;
									} else if (enemies[i].kind != 11 && enemies[i].kind != 14) {
										if (player.posX > soldiers[target].posX) {
											target = 100;
										}
									} else if (player.posX < soldiers[target].posX) {
										target = 100;
									}
								}
								// For kinds 12 and 15 the building overrides any unit target, but
								// only when some unit was found at all.
								if (target != -1 && (enemies[i].kind == 12 || enemies[i].kind == 15)
										&& enemies[i].posX - skillRange / 2 <= scale(242) + buildingImages[0].getWidth() / 3) {
									target = 200;
								}
								if (target != -1) {
									if (target == 100) {
										if (enemies[i].kind == 11) {
											player.slowTimer = 60;
										} else if (enemies[i].kind == 12) {
											spawnEffect(60, player.posX, player.posY + 30, 0, 0, 0);
										} else if (enemies[i].kind == 13) {
											player.stunTimer = 60;
										} else if (enemies[i].kind == 14) {
											spawnEffect(71, player.posX, player.posY + 30, 0, 0, 0);
										} else if (enemies[i].kind == 15) {
											spawnEffect(81, player.posX, player.posY + 30, 0, 0, 0);
										}
										// Kind 11's slow and kind 13's stun spread to soldiers in
										// a 4-unit box at or right of the player.
										if (enemies[i].kind == 11 || enemies[i].kind == 13) {
											for (int j = 0; j < 100; j++) {
												if (soldiers[j].active && soldiers[j].hp > 0
														&& isColliding(player.posX, player.posY, 4, 20, soldiers[j].posX, soldiers[j].posY, 4, 20)
														&& soldiers[j].posX >= player.posX) {
													if (enemies[i].kind == 11) {
														soldiers[j].slowTimer = 60;
													} else if (enemies[i].kind == 13) {
														soldiers[j].stunTimer = 60;
													}
												}
											}
										}
									} else if (target == 200) {
										// Only kind 12 has a building effect, placed at the edge x
										// and at scale(73). Kind 15 chooses the building but
										// spawns nothing here.
										if (enemies[i].kind == 12) {
											spawnEffect(60, scale(242) + buildingImages[0].getWidth() / 3, scale(73), 0, 0, 0);
										}
									} else if (enemies[i].kind != 11 && enemies[i].kind != 13) {
										if (enemies[i].kind == 12) {
											spawnEffect(60, soldiers[target].posX, soldiers[target].posY + 30, 0, 0, 0);
										} else if (enemies[i].kind == 14) {
											spawnEffect(71, soldiers[target].posX, soldiers[target].posY + 30, 0, 0, 0);
										} else if (enemies[i].kind == 15) {
											spawnEffect(81, soldiers[target].posX, soldiers[target].posY + 30, 0, 0, 0);
										}
									} else {
										// This branch handles kinds 11 and 13 on a soldier. The
										// status spreads through a wider 20-unit box at or right
										// of that soldier, and it can also reach the player.
										for (int j = 0; j < 100; j++) {
											if (soldiers[j].active && soldiers[j].hp > 0
													&& isColliding(soldiers[target].posX, soldiers[target].posY, 20, 20, soldiers[j].posX, soldiers[j].posY, 20, 20)
													&& soldiers[j].posX >= soldiers[target].posX) {
												if (enemies[i].kind == 11) {
													soldiers[j].slowTimer = 60;
												} else if (enemies[i].kind == 13) {
													soldiers[j].stunTimer = 60;
												}
											}
										}
										if (player.active && player.hp > 0 && isColliding(soldiers[target].posX, soldiers[target].posY, 20, 20, player.posX, player.posY, 20, 20)
												&& player.posX >= soldiers[target].posX) {
											if (enemies[i].kind == 11) {
												player.slowTimer = 60;
											} else if (enemies[i].kind == 13) {
												player.stunTimer = 60;
											}
										}
									}
								}
							}
							// The skill ends one frame after it lands, at frame 6 for kind 11 and
							// at frame 7 for the others.
							if (enemies[i].frameTimer > (new int[]{5, 6, 6, 6, 6})[enemies[i].kind - 11]) {
								enemies[i].action = UnitAction.WAIT;
								enemies[i].frameTimer = 0;
							}
							if (enemies[i].kind == 13 && enemies[i].frameTimer == 9) {
								vibrate(300);
							}
							break;
						}
					default:
						break;
				}
				// Undoes the flip made before the switch, so facing is unchanged by a reversed
				// tick.
				if (enemies[i].tickCount > 0) {
					if (enemies[i].facing == 0) {
						enemies[i].facing = 1;
					} else {
						enemies[i].facing = 0;
					}
				}
			}
			// Runs even for frozen or inactive slots, which is what lets an enemy held by offsetY
			// or stunTimer resume later.
			if (enemies[i].offsetY > 0) {
				enemies[i].offsetY--;
			}
			if (enemies[i].tickCount > 0) {
				enemies[i].tickCount--;
			}
			if (enemies[i].stunTimer > 0) {
				enemies[i].stunTimer--;
			}
			if (enemies[i].slowTimer > 0) {
				enemies[i].slowTimer--;
			}
		}
		// Runs only after every enemy slot has been updated for this tick.
		updateAfterEnemies();
	}
}
