/*
 * Turns queued touch coordinates into battle actions and steps and draws the cannon, its
 * ammunition queue and the base on an Android SurfaceView. The actions are summon slots, items,
 * hero skills, cannon aiming, the laser, the menu, mini map scrolling and field taps. The caller
 * must fill touchEvents; handleTouchInput consumes one pending event per call and sets shared
 * fields such as aiming, paused, step and waveCount. updateGameLogic2 advances those counters once
 * per tick and fires queued shots. drawCannonScene and drawWaveIndicator then read the same
 * counters to pick animation frames. loadCannonBitmaps must run before drawing, and
 * recycleCannonBitmaps releases what it loaded.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.FileInputStream;
import java.io.IOException;

class GameView extends SurfaceView
      implements SurfaceHolder.Callback {
   static String assetSuffix;
   static String statusText;
   static Context appContext;
   static int frame;
   static boolean soundOn;
   /**
    * Shared drawing target; drawCannonScene calls save, rotate and restore on it, so it must be
    * set before any drawing method runs.
    */
   static Canvas canvas;
   /**
    * Stays at 1 unless loadSavedScore reads a saved value.
    */
   static int difficulty2 = 1;
   static boolean initialized = false;
   static int[] statCounters = new int[6];
   public static int bonusState = 0;
   int touchX;
   int touchY;
   int dragX;
   int dragY;
   /**
    * PLAY enables the laser button and puts the menu button at y 69; BONUS puts the menu button at
    * y 10.
    */
   Scene gameMode;
   int targetIndex;
   Bitmap backgroundBitmap;
   Bitmap foregroundBitmap;
   /**
    * Barrel offset subtracted from the cannon's x when drawn: power / 3 while aiming, then shrunk
    * by the recoil steps in updateGameLogic2.
    */
   int hintIndex;
   int blinkIndex;
   int bonusTimer;
   /**
    * True while the laser sequence runs; updateGameLogic2 clears it once waveCount reaches 61.
    */
   boolean paused;
   /**
    * Set once the free laser shot for a low base has been spent, so the next shot costs 70 points
    * again.
    */
   boolean needsRedraw;
   int deathState2;
   int hitTimer;
   int deathState1;
   int dialogTimer;
   /**
    * Stage scroll offset, kept between -(stageWidths[difficulty] - viewWidth) and 0; adding it to
    * a stage x gives a screen x.
    */
   int scrollX;
   /**
    * At most one of aiming, itemTouched and fieldTouched is started per touch-down, and the
    * matching touch-up clears it.
    */
   boolean fieldTouched;
   int difficulty;
   /**
    * Barrel angle in degrees, clamped to -90..0 while aiming.
    */
   int angle;
   /**
    * Angle to restore after a volley or the laser; -100 means nothing is saved.
    */
   int savedAngle;
   /**
    * Drag power from 0 to 100, measured while aiming.
    */
   int towerSlots;
   /**
    * Power scaled by the cannon level, computed in updateGameLogic2.
    */
   int coinRate;
   boolean aiming;
   /**
    * Tick counter of the running cannon or laser sequence; 0 means the cannon is idle.
    */
   int waveCount;
   int shieldTicks;
   /**
    * Automatic volley shots still to fire; while it is above 0, new aiming is refused.
    */
   int step;
   boolean itemTouched;
   int comboCount3;
   int apPoints;
   int animFrame3;
   int countdownFlag;
   int viewWidth;
   int screenWidth;
   int miniMapCenterX;
   final Paint paint = new Paint();
   // Pending touch coordinates: down (0, 1), move (2, 3), up (4, 5); -1 once consumed.
   int[] touchEvents = new int[6];
   Bitmap[] cannonBitmaps = new Bitmap[11];
   Bitmap[] cannonEffects = new Bitmap[3];
   Bitmap[] cannonIcons = new Bitmap[7];
   Bitmap[] castleBitmaps = new Bitmap[7];
   Bitmap[] effectBitmaps;
   Bitmap[] soldierBitmaps;
   Bitmap[] enemyBitmaps;
   Bitmap[] heroBitmaps;
   Bitmap[] itemBitmaps;
   Bitmap[] menuBitmaps;
   Bitmap[] bossEffects;
   Bitmap[] bossBitmaps;
   Bitmap[] extraBitmaps;
   int[] stageWidths;
   int[] stageScores;
   /**
    * Index 0 is the cannon level, used for its bitmap and power bonus; index 1 is the base level,
    * used for base HP and the base frame.
    */
   int[] itemCounts;
   boolean[] boughtFlags;
   /**
    * Three-entry ammunition queue: codes 0..99 spawn units, 100..199 spawn effects, -1 is empty,
    * and the entries are kept packed at the front.
    */
   int[] itemCooldowns;
   /**
    * Fifty x, y pairs of trajectory dots in stage coordinates; an x of -1 marks an empty pair.
    */
   int[] enemyScores;
   int[] baseHpTable;
   int[] baseHealth;
   int[][] edgePoints;
   /**
    * Slot codes for the eight bottom-bar buttons, and their cooldowns below; a slot reacts only
    * when its cooldown is 0.
    */
   int[] activeSkills;
   int[] slotCooldowns;
   UnitType[] unitStats;
   ActorStat[] actorStats;
   Trigger[] castles;
   Player player;
   Monster[] monsters;
   Projectile[] projectiles;
   int[] itemDurations;
   /**
    * Stock counts: 0 revives the hero, 1 shields, 2 heals the base, 3 enables the volley, 4
    * enables the item touch.
    */
   int[] bonusCount2;
   int[] tutorialFlags;

   /**
    * Handles one pending event per call in priority order: touch-down first, then move, then
    * touch-up. A down is ignored while a gesture is active. Otherwise it is tested against screen
    * regions in a fixed order, and the first region hit wins.
    */
   public void handleTouchInput() {
      if (touchEvents[0] == -1 && touchEvents[1] == -1) {
         if (touchEvents[2] == -1 && touchEvents[3] == -1) {
            // A touch-up ends whichever gesture is active, checked in the order aiming, item,
            // field.
            if (touchEvents[4] != -1 || touchEvents[5] != -1) {
               touchX = touchEvents[4];
               touchY = touchEvents[5];
               if (aiming) {
                  aiming = false;
               } else if (itemTouched) {
                  itemTouched = false;
               } else if (fieldTouched) {
                  fieldTouched = false;
               }

               touchEvents[4] = -1;
               touchEvents[5] = -1;
            }
         } else {
            // A move only updates the drag point that updateGameLogic2 uses for aim.
            dragX = touchEvents[2];
            dragY = touchEvents[3];
            touchEvents[2] = -1;
            touchEvents[3] = -1;
         }
      } else if (!aiming && !itemTouched && !fieldTouched) {
         touchX = touchEvents[0];
         touchY = touchEvents[1];
         dragX = touchEvents[0];
         dragY = touchEvents[1];
         // Bottom bar: 720 wide, split into eight 90-wide slots; for example touchX 200 falls in
         // slot 2 (180 to 270).
         if (identity(0) <= touchX && touchX < identity(720) && identity(640) - effectBitmaps[8].getHeight() <= touchY && touchY < identity(640)) {
            if (step <= 0 && !paused) {
               for(int index = 0; index < 8; ++index) {
                  if (identity(index * 90) <= touchX && touchX < identity((index + 1) * 90) && slotCooldowns[index] == 0) {
                     // Slot codes: below 200 are units, 200 to 202 are consumable items.
                     if (activeSkills[index] >= 0 && activeSkills[index] < 200) {
                        if (trySummon(activeSkills[index])) {
                           if (activeSkills[index] >= 100) {
                              // Codes 100 to 199 take their cooldown from itemDurations, for
                              // example code 105 uses itemDurations[5]; lower codes use the unit
                              // cooldown plus the actor bonus.
                              slotCooldowns[index] = itemDurations[activeSkills[index] - 100];
                           } else {
                              slotCooldowns[index] = unitStats[activeSkills[index]].cooldown + actorStats[activeSkills[index]].cooldownBonus;
                           }

                           // Starts the firing sequence when the cannon is idle, so
                           // updateGameLogic2 fires the queue at tick 6.
                           if (waveCount == 0) {
                              waveCount = 1;
                           }
                        }
                     } else if (activeSkills[index] == 200 && bonusCount2[1] > 0) {
                        shieldTicks = 140;
                        --bonusCount2[1];
                     } else if (activeSkills[index] == 201 && bonusCount2[2] > 0) {
                        baseHealth[0] += 1000;
                        // The heal is capped by the base level's HP: with itemCounts[1] = 12 the
                        // cap is baseHpTable[2].
                        if (baseHealth[0] > baseHpTable[itemCounts[1] / 5]) {
                           baseHealth[0] = baseHpTable[itemCounts[1] / 5];
                        }

                        --bonusCount2[2];
                     } else if (activeSkills[index] == 202 && bonusCount2[3] > 0) {
                        // Starts a ten-shot volley at -45 degrees; the current angle is saved and
                        // restored when the volley ends.
                        step = 10;
                        waveCount = 1;
                        savedAngle = angle;
                        angle = -45;
                        slotCooldowns[index] = 600;
                     }
                     // The bar stops at the first slot under the finger that is ready, whether or
                     // not its action succeeded.
                     break;
                  }
               }
            }

            touchEvents[0] = -1;
            touchEvents[1] = -1;
         } else if (identity(730) <= touchX && touchX < identity(730) + effectBitmaps[9].getWidth() / 5 && identity(640) - effectBitmaps[9].getHeight() <= touchY && touchY < identity(640)) {
            if (player.hp > 0) {
               if (player.moveMode == 0) {
                  player.moveMode = 1;
                  player.state = ActorState.WALK;
               } else {
                  player.moveMode = 0;
               }

               player.frame = 0;
            } else if (bonusCount2[0] > 0) {
               player.hp = player.maxHp;
               resetPlayer();
               --bonusCount2[0];
            }
         } else if (identity(720) + identity(118) <= touchX && touchX < identity(720) + identity(118) + identity(105) + effectBitmaps[10].getWidth() && identity(640) - effectBitmaps[10].getHeight() <= touchY && touchY < identity(640) && player.alive && (player.state == ActorState.WAIT || player.state == ActorState.WALK)) {
            for(int index = 0; index < 2; ++index) {
               if (identity(720) + identity(118) + identity(index * 105) <= touchX && touchX < identity(720) + identity(118) + identity((index + 1) * 105) && player.skillCooldowns[index] == 0) {
                  player.skillIndex = index + 1;
                  // The cooldown comes from the castles entry for the hero type; resetting frame
                  // to 0 restarts the skill animation.
                  player.skillCooldowns[index] = castles[player.heroType].skillCooldowns[index];
                  player.frame = 0;
                  player.state = ActorState.SKILL;
                  if (player.heroType == 2 && player.skillIndex == 2) {
                     assignTargets();
                  }

                  switch(player.heroType) {
                  case 0:
                     if (player.skillIndex == 1) {
                        setSoundPlaying(16, false);
                     } else {
                        setSoundPlaying(27, false);
                     }
                     break;
                  case 1:
                     if (player.skillIndex == 1) {
                        setSoundPlaying(14, false);
                     } else {
                        setSoundPlaying(17, false);
                     }
                     break;
                  case 2:
                     setSoundPlaying(14, false);
                  }
               }
            }
         } else if (checkBonusHit() || triggerShot()) {
            touchEvents[0] = -1;
            touchEvents[1] = -1;
         } else if (scrollX + identity(190) - effectBitmaps[30].getWidth() / 2 <= touchX && touchX < scrollX + identity(190) + effectBitmaps[30].getWidth() / 2 && identity(462) - effectBitmaps[30].getHeight() / 2 <= touchY && touchY < identity(368) + identity(94) + effectBitmaps[30].getHeight() / 2 && waveCount == 0 && (apPoints >= 70 || baseHealth[0] <= 100 && !needsRedraw) && gameMode == Scene.PLAY) {
            // One free laser shot is allowed while the base is low; otherwise it costs 70 points.
            if (baseHealth[0] > 100 || needsRedraw) {
               apPoints -= 70;
            } else {
               needsRedraw = true;
            }

            // Sets paused, which makes updateGameLogic2 run the laser sequence from waveCount 0;
            // the angle is saved and flattened to 0 meanwhile.
            savedAngle = angle;
            angle = 0;
            hintIndex = 0;
            waveCount = 0;
            paused = true;
            resetSoldierCounters();
            setTouchMode(false);
            setSoundPlaying(31, false);
         } else if (scrollX + identity(195) - effectBitmaps[30].getWidth() / 2 <= touchX && touchX < scrollX + identity(195) + effectBitmaps[30].getWidth() / 2 && identity(364) - effectBitmaps[30].getHeight() / 2 <= touchY && touchY < identity(364) + effectBitmaps[31].getHeight() / 2) {
            if (step <= 0) {
               aiming = true;
               scrollX = 0;
            } else {
               touchEvents[0] = -1;
               touchEvents[1] = -1;
            }
         } else if (viewWidth - identity(75) <= touchX && touchX < viewWidth - identity(75) + effectBitmaps[15].getWidth() && (gameMode == Scene.PLAY && identity(69) <= touchY && touchY < identity(69) + effectBitmaps[15].getHeight() || gameMode == Scene.BONUS && identity(10) <= touchY && touchY < identity(10) + effectBitmaps[15].getHeight())) {
            setOverlay(MessageCode.MENU);
            if (paused) {
               stopVibration();
            }
         } else if (miniMapCenterX - effectBitmaps[16].getWidth() / 2 <= touchX && touchX < miniMapCenterX + effectBitmaps[16].getWidth() / 2 && identity(7) <= touchY && touchY < identity(7) + effectBitmaps[16].getHeight() + identity(30)) {
            // Touch on the mini map scrolls the stage.
            scrollX = -((touchX - (miniMapCenterX - effectBitmaps[16].getWidth() / 2)) * ((stageWidths[difficulty] - viewWidth) / effectBitmaps[16].getWidth()));
            if (scrollX > 0) {
               scrollX = 0;
            }

            if (scrollX < -(stageWidths[difficulty] - viewWidth)) {
               scrollX = -(stageWidths[difficulty] - viewWidth);
            }
         } else if (bonusCount2[4] > 0 && scrollX + projectiles[0].x - bossEffects[2].getWidth() / 6 <= touchX && touchX < scrollX + projectiles[0].x + bossEffects[2].getWidth() / 6 && projectiles[0].y <= touchY && touchY < projectiles[0].y + bossEffects[2].getHeight()) {
            itemTouched = true;
         } else {
            // Field touch: subtracting the non-positive scrollX turns touchX into a stage
            // coordinate.
            touchX -= scrollX;
            fieldTouched = true;
         }

         touchEvents[0] = -1;
         touchEvents[1] = -1;
      } else {
         touchEvents[0] = -1;
         touchEvents[1] = -1;
      }

   }

   /**
    * The body bitmap depends on the cannon level: itemCounts[0] = 25 loads "cannon3". Slots 2 to 6
    * of cannonBitmaps are not loaded here; slots 7 to 10 hold the laser sheets.
    */
   public void loadCannonBitmaps() {
      String[] names = new String[]{"cannon_laser0", "cannon_laser1", "cannon_laser2", "cannon_laser3"};
      cannonBitmaps[0] = loadBitmap("cannon0");
      cannonBitmaps[1] = loadBitmap("cannon" + (itemCounts[0] / 10 + 1));

      int index;
      for(index = 7; index < cannonBitmaps.length; ++index) {
         cannonBitmaps[index] = loadBitmap(names[index - 7]);
      }

      names = new String[]{"cannoneff_1", "cannoneff_2", "cannoneff_3"};

      for(index = 0; index < 3; ++index) {
         cannonEffects[index] = loadBitmap(names[index]);
      }

      names = new String[]{"cannonicon_1", "cannonicon_2", "cannonicon_3", "cannonicon_4", "cannonicon_5", "cannonicon_6", "cannonball"};

      for(index = 0; index < 7; ++index) {
         cannonIcons[index] = loadBitmap(names[index]);
      }

   }

   /**
    * Passes every slot of the three cannon arrays to recycleBitmap, including slots that
    * loadCannonBitmaps never fills.
    */
   public void recycleCannonBitmaps() {
      int index;
      for(index = 0; index < cannonBitmaps.length; ++index) {
         recycleBitmap(cannonBitmaps[index]);
      }

      for(index = 0; index < cannonEffects.length; ++index) {
         recycleBitmap(cannonEffects[index]);
      }

      for(index = 0; index < cannonIcons.length; ++index) {
         recycleBitmap(cannonIcons[index]);
      }

   }

   /**
    * Runs one tick of one of three modes. The laser sequence runs while paused, the aim
    * measurement while aiming, and otherwise the firing sequence or the idle blink.
    */
   public void updateGameLogic2() {
      if (countdownFlag > 0) {
         tickCountdown(4);
      }

      // Laser timeline: vibration starts at tick 3, damage lands from 9 to 57, touch mode returns
      // at 59, and the angle is restored at 61.
      if (paused) {
         ++waveCount;
         if (waveCount == 3) {
            vibrate(50000);
         }

         if (waveCount == 59) {
            setTouchMode(true);
            stopVibration();
         }

         if (waveCount >= 61) {
            angle = savedAngle;
            savedAngle = -100;
            waveCount = 0;
            paused = false;
         }

         if (paused && 9 <= waveCount && waveCount <= 57) {
            int damage = 5;
            // Damage grows with base level: itemCounts[1] = 35 gives level 7 and damage 5 + 6 / 3
            // = 7.
            if (itemCounts[1] / 5 > 3) {
               damage += (itemCounts[1] / 5 - 1) / 3;
            }

            for(int index = 0; index < 100; ++index) {
               if (monsters[index].alive) {
                  ++monsters[index].hitTicks;
                  // Each live monster is hit once every 5 ticks, counted by its own hitTicks.
                  if (monsters[index].hitTicks >= 5) {
                     monsters[index].hp -= damage;
                     monsters[index].hit = true;
                     monsters[index].hitFrame = 0;
                     addItem(2, index, damage);
                     monsters[index].hitTicks = 0;
                  }
               }
            }

            if (baseHealth[1] > 0) {
               ++comboCount3;
               if (comboCount3 >= 5) {
                  damageBase(20, damage);
                  comboCount3 = 0;
               }
            }

            // Returns so the firing code below never runs during the laser.
            return;
         }
      } else if (aiming) {
         int dx;
         // Angle and power come from dragging back from the touch-down point.
         if (dragX <= touchX && dragY >= touchY) {
            dx = identity(touchX) - identity(dragX);
            angle = (int)(-Math.atan2((double)(identity(dragY) - identity(touchY)), (double)dx) * 180.0D / 3.141592653589793D);
            if (angle > 0) {
               angle = 0;
            } else if (angle < -90) {
               angle = -90;
            }
         }

         dx = identity(touchX) - identity(dragX);
         int dy = identity(dragY) - identity(touchY);
         // Negative components are zeroed, so a drag the other way gives no power; dx 60 and dy 80
         // give power 100.
         if (dx < 0) {
            dx = 0;
         }

         if (dy < 0) {
            dy = 0;
         }

         towerSlots = (int)Math.sqrt((double)(dy * dy + dx * dx));
         if (towerSlots > 100) {
            towerSlots = 100;
         } else if (towerSlots < 0) {
            towerSlots = 0;
         }

         int[] powerBonus = new int[]{0, 0, 1, 2, 3, 4, 6, 8, 10, 12, 15};
         // itemCounts[0] / 5 must stay within 0..10 for this table; with itemCounts[0] = 12 the
         // rate is (1 + 40) * power / 100.
         coinRate = powerBonus[itemCounts[0] / 5] + 40;
         coinRate = towerSlots * coinRate / 100;
         hintIndex = towerSlots / 3;
      } else {
         if (waveCount == 0) {
            // While idle, blinkIndex cycles 0 to 3 to pick the pulsing alpha in drawCannonScene.
            ++blinkIndex;
            if (blinkIndex > 3) {
               blinkIndex = 0;
            }
         } else {
            ++waveCount;
            // Tick 6 fires: either the front queue entry or one volley shot.
            if (waveCount == 6) {
               if (step <= 0) {
                  for(int index = 0; index < 3; ++index) {
                     if (itemCooldowns[index] >= 0 && itemCooldowns[index] < 100) {
                        spawnUnit(itemCooldowns[index]);
                        // Unit codes whose remainder by 9 is 8 play sound 29 instead of 42.
                        if (itemCooldowns[index] % 9 != 8) {
                           setSoundPlaying(42, false);
                        } else {
                           setSoundPlaying(29, false);
                        }

                        itemCooldowns[index] = -1;

                        // Packs the queue after removing an entry: [3, 105, -1] becomes [105, -1,
                        // -1].
                        for(int shift = index; shift < 2; ++shift) {
                           if (itemCooldowns[shift + 1] >= 0) {
                              itemCooldowns[shift] = itemCooldowns[shift + 1];
                              itemCooldowns[shift + 1] = -1;
                           }
                        }
                        break;
                     }

                     if (100 <= itemCooldowns[index] && itemCooldowns[index] < 200) {
                        int effectId = itemCooldowns[index] + 300;
                        int baseX = identity(280) + cannonIcons[6].getWidth() / 9;
                        // angle / 90 is integer division, so the muzzle offset is 0 for -89..0 and
                        // -120 only at -90.
                        int effectX = identity(angle / 90 * 120) + baseX;
                        int baseY = identity(211) + cannonIcons[6].getHeight();
                        spawnEffect(effectId, effectX, identity(angle / 90 * 120) + baseY, 0, 3, 0);
                        itemCooldowns[index] = -1;

                        for(int shift = index; shift < 2; ++shift) {
                           if (itemCooldowns[shift + 1] >= 0) {
                              itemCooldowns[shift] = itemCooldowns[shift + 1];
                              itemCooldowns[shift + 1] = -1;
                           }
                        }

                        setSoundPlaying(42, false);
                        break;
                     }
                  }
               } else {
                  int baseX = identity(280) + cannonIcons[6].getWidth() / 9;
                  int effectX = identity(0) + baseX;
                  int baseY = identity(211) + cannonIcons[6].getHeight();
                  spawnEffect(300, effectX, identity(0) + baseY, 0, 3, 0);
                  --step;
                  setSoundPlaying(42, false);
               }

               // After a shot the trajectory dots are cleared and the device vibrates briefly.
               clearBulletQueue();
               vibrate(200);
            }

            // Recoil of the barrel.
            if (4 <= waveCount && waveCount <= 6) {
               hintIndex -= 5;
            } else {
               if (waveCount == 7 || waveCount == 8) {
                  hintIndex /= 2;
               } else if (waveCount == 9) {
                  hintIndex = 0;
               }
            }

            // The angle saved by the volley or laser comes back at tick 12, once no volley shots
            // remain.
            if (step == 0 && savedAngle != -100 && waveCount == 12) {
               angle = savedAngle;
               savedAngle = -100;
            }

            // After tick 12 the sequence restarts at 1 while volley shots or queued ammunition
            // remain; otherwise the cannon goes idle.
            if (waveCount > 12) {
               waveCount = 0;
               if (step > 0) {
                  waveCount = 1;
               } else {
                  for(int index = 0; index < 3; ++index) {
                     if (itemCooldowns[index] >= 0) {
                        waveCount = 1;
                        hintIndex = towerSlots / 3;
                        return;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Reads the whole file until end of stream and stores its first comma-separated field as
    * difficulty2; an IOException leaves the old value.
    */
   public void loadSavedScore() {
      try {
         FileInputStream stream = appContext.openFileInput("Ignore.txt");
         byte[] data = new byte[stream.available()];

         while(stream.read(data) != -1) {
         }

         stream.close();
         difficulty2 = Integer.parseInt((new String(data)).split(",")[0]);
      } catch (IOException e) {
      }

   }

   /**
    * Chooses frames from the same waveCount timelines that updateGameLogic2 advances, drawing in
    * stage coordinates offset by scrollX.
    */
   public void drawCannonScene() {
      int[] blinkAlphas = new int[]{33, 66, 100, 66};
      if (!paused) {
         // Barrel and muzzle flash rotate together about one pivot; the restore below must match
         // this save.
         if (angle != 0) {
            canvas.save();
            canvas.rotate((float)angle, (float)(scrollX + identity(55) + identity(139)), (float)(identity(174) + identity(209)));
         }

         if (4 <= waveCount && waveCount <= 9) {
            drawBitmapScaled(scrollX + identity(228) - hintIndex, identity(283), 6, cannonEffects[2], waveCount - 4, 100, 0, 0);
         }

         if (1 <= waveCount && waveCount <= 6) {
            drawBitmapScaled(scrollX + identity(55) - hintIndex, identity(268), 6, cannonBitmaps[1], waveCount - 1, 100, 0, 0);
         } else {
            drawBitmapScaled(scrollX + identity(55) - hintIndex, identity(268), 6, cannonBitmaps[1], 0, 100, 0, 0);
         }

         if (angle != 0) {
            canvas.restore();
         }
      } else {
         int x;
         if (9 <= waveCount && waveCount <= 57) {
            // Beam tiles use sheets of 6 frames, so each tile is width / 6 wide; the count adds 1
            // to cover the stage's remainder.
            drawBitmapScaled(identity(270) + scrollX, identity(224), 3, cannonBitmaps[8], (waveCount - 9) % 3, 100, 0, 0);

            for(int index = 0; index < stageWidths[difficulty] / (cannonBitmaps[9].getWidth() / 6) + 1; ++index) {
               x = scrollX + identity(270) + cannonBitmaps[8].getWidth() / 3;
               drawBitmapScaled(x + cannonBitmaps[9].getWidth() * index / 6, identity(224), 6, cannonBitmaps[9], (waveCount - 9) % 3, 100, 0, 0);
            }

            x = scrollX + identity(270) + cannonBitmaps[8].getWidth() / 3;
            // Two sparks move 100 px per tick and wrap every 6 ticks.
            drawBitmapAnchored(x + (waveCount - 9) % 6 * identity(100), identity(264), cannonBitmaps[10], 100, 0, 0);
            x = scrollX + identity(270) + cannonBitmaps[8].getWidth() / 3 + identity(600);
            drawBitmapAnchored(x + (waveCount - 9) % 6 * identity(100), identity(290), cannonBitmaps[10], 100, 0, 0);
         } else if (58 <= waveCount && waveCount <= 60) {
            // Ticks 58 to 60 show fade frames 3 to 5 of the beam.
            for(int index = 0; index < stageWidths[difficulty] / (cannonBitmaps[9].getWidth() / 6) + 1; ++index) {
               x = scrollX + identity(270);
               drawBitmapScaled(x + cannonBitmaps[9].getWidth() * index / 6, identity(224), 6, cannonBitmaps[9], (waveCount - 58) % 3 + 3, 100, 0, 0);
            }
         }

         if (3 <= waveCount && waveCount <= 8) {
            drawBitmapScaled(identity(55) + scrollX, identity(264), 6, cannonBitmaps[1], waveCount - 3, 100, 0, 0);
         } else {
            drawBitmapScaled(identity(55) + scrollX, identity(268), 6, cannonBitmaps[1], 0, 100, 0, 0);
         }
      }

      // The base frame follows base level: itemCounts[1] / 10.
      drawBitmapScaled(identity(100) + scrollX, identity(332), 6, cannonBitmaps[0], itemCounts[1] / 10, 100, 0, 0);
      if (!paused) {
         if (1 <= waveCount && waveCount <= 3) {
            canvas.save();
            canvas.rotate((float)angle, (float)(scrollX + identity(55) + identity(139)), (float)(identity(174) + identity(89)));
            drawBitmapScaled(scrollX + identity(155) - hintIndex, identity(204), 3, cannonEffects[1], waveCount - 1, 100, 0, 0);
            canvas.restore();
         }

         if (6 <= waveCount && waveCount <= 9) {
            int x = identity(50) + scrollX;
            int y = identity(332) + cannonBitmaps[0].getHeight() / 6;
            drawBitmapScaled(x, identity(20) + y, 4, cannonEffects[0], waveCount - 6, 100, 0, 3);
         }

         if (!aiming) {
            if (waveCount == 0) {
               // The pulsing copy uses blinkAlphas, which cycles 33, 66, 100, 66.
               drawBitmapScaled(identity(195) + scrollX, identity(364), 2, effectBitmaps[21], 1, blinkAlphas[blinkIndex], 0, 1);
               drawBitmapScaled(identity(195) + scrollX, identity(364), 2, effectBitmaps[21], 0, 100, 0, 1);
               if (tutorialFlags[5] == 3) {
                  int x = scrollX + identity(195) + identity(animFrame3 * 5);
                  drawBitmapAnchored(x, identity(364) + identity(animFrame3 * 5), effectBitmaps[31], 100, 0, 7);
               }

               // Same condition as the laser touch check, so the button is only drawn when it
               // would respond.
               if (gameMode == Scene.PLAY && (apPoints >= 70 || baseHealth[0] <= 100 && !needsRedraw)) {
                  drawBitmapScaled(identity(190) + scrollX, identity(462), 2, effectBitmaps[30], 1, blinkAlphas[blinkIndex], 0, 1);
                  drawBitmapScaled(identity(190) + scrollX, identity(462), 2, effectBitmaps[30], 0, 100, 0, 1);
               }
            }
         } else {
            drawBitmapAnchored(identity(150) + scrollX, identity(251), cannonIcons[2], 100, 0, 0);
            canvas.save();
            // The needle rotates about its own corner by the current aim angle.
            canvas.rotate((float)angle, (float)(scrollX + identity(180)), (float)identity(304));
            canvas.drawBitmap(cannonIcons[3], (float)(scrollX + identity(180)), (float)identity(304), paint);
            canvas.restore();
            drawBitmapAnchored(identity(150) + scrollX, identity(290), cannonIcons[4], 100, 0, 0);
            // Shows the power as three digits, then frame 10 of the same digit sheet.
            drawNumber(identity(170) + scrollX, identity(324), 11, cannonIcons[5], towerSlots, 3, 0, false, 0, 100);
            int x = scrollX + identity(170);
            drawBitmapScaled(identity(100) + x, identity(324), 11, cannonIcons[5], 10, 100, 0, 0);
         }

         // x, y pairs of the three ammunition slots.
         int[] slotPositions = new int[]{43, 210, 15, 272, 43, 334};

         for(int index = 0; index < 3; ++index) {
            // A tint is applied only for unbought slots and cleared right after, so other drawing
            // keeps its colours.
            if (!boughtFlags[index]) {
               setTintColor(50, 0, 0, 0);
            }

            drawBitmapScaled(identity(slotPositions[index * 2]) + scrollX, identity(slotPositions[index * 2 + 1]), 2, cannonIcons[0], 1, 100, 0, 0);
            if (!boughtFlags[index]) {
               clearColorFilter();
            }

            if (9 <= itemCooldowns[index] && itemCooldowns[index] <= 17) {
               drawBitmapScaled(identity(slotPositions[index * 2]) + scrollX, identity(slotPositions[index * 2 + 1]), 2, cannonIcons[0], 0, 100, 0, 0);
            }

            // Codes 0 to 17 show icon frame code % 9, for example 12 gives frame 3; codes 9 to 17
            // also draw the slot's frame 0.
            if (itemCooldowns[index] >= 0 && itemCooldowns[index] <= 17) {
               int x = scrollX + identity(slotPositions[index * 2]) + cannonIcons[0].getWidth() / 4;
               int y = identity(slotPositions[index * 2 + 1]);
               drawBitmapScaled(x, y + cannonIcons[0].getHeight() / 2, 9, cannonIcons[1], itemCooldowns[index] % 9, 100, 0, 1);
            } else if (100 <= itemCooldowns[index] && itemCooldowns[index] < 200) {
               int x = scrollX + identity(slotPositions[index * 2]) + cannonIcons[0].getWidth() / 4;
               int y = identity(slotPositions[index * 2 + 1]);
               drawBitmapScaled(x, y + cannonIcons[0].getHeight() / 2, 9, cannonIcons[6], itemCooldowns[index] - 100, 100, 0, 1);
            }
         }

         // Draws the 50 trajectory dot pairs, skipping empty ones, after shifting x by scrollX.
         for(int index = 0; index < 50; ++index) {
            if (enemyScores[index * 2] != -1) {
               drawCircleArc(scrollX + enemyScores[index * 2], enemyScores[index * 2 + 1], 10, 10, 50, 255, 255, 255, true);
            }
         }

      } else {
         if (3 <= waveCount && waveCount <= 6) {
            drawBitmapScaled(identity(155) + scrollX, identity(204), 4, cannonBitmaps[7], waveCount - 3, 100, 0, 0);
         }

      }
   }

   /**
    * Resets all 100 entries of enemyScores, that is all 50 x, y pairs.
    */
   public void clearBulletQueue() {
      for(int index = 0; index < 100; ++index) {
         enemyScores[index] = -1;
      }

   }

   /**
    * Once per tick: deathState2 cycles 0 to 2 as an animation frame, hitTimer counts down to 0,
    * and five edgePoints counters run from 0 to 4 before going back to -1.
    */
   public void updateWaveTimers() {
      ++deathState2;
      if (deathState2 > 2) {
         deathState2 = 0;
      }

      if (hitTimer > 0) {
         --hitTimer;
      }

      if (deathState1 > 0) {
         --deathState1;
         // When deathState1 counts down to 3, dialogTimer becomes 2, which shows castle frame 2
         // and hides the overlay in drawWaveIndicator.
         if (deathState1 == 3) {
            dialogTimer = 2;
         }
      }

      for(int index = 0; index < 5; ++index) {
         if (edgePoints[0][index] >= 0) {
            ++edgePoints[0][index];
            if (edgePoints[0][index] >= 5) {
               edgePoints[0][index] = -1;
            }
         }
      }

   }

   /**
    * The hit flash maps hitTimer 2 to frame 0 and 1 to frame 1; the tint lasts only while hitTimer
    * is 2 and is cleared at the end.
    */
   public void drawWaveIndicator() {
      if (hitTimer == 2) {
         setTintColor(50, 255, 0, 0);
      }

      drawBitmapScaled(identity(242) + scrollX, identity(167), 3, castleBitmaps[0], dialogTimer, 100, 0, 0);
      int x;
      int y;
      if (hitTimer > 0) {
         x = scrollX + identity(242) + identity(101);
         y = identity(167);
         drawBitmapScaled(x, y + identity(196), 2, castleBitmaps[6], 2 - hitTimer, 100, 0, 0);
         x = scrollX + identity(242) + identity(101);
         y = identity(167);
         drawBitmapScaled(x, y + identity(196), 2, castleBitmaps[3], 2 - hitTimer, 100, 1, 0);
      }

      if (dialogTimer != 2) {
         x = scrollX + identity(242) + identity(93);
         y = identity(167);
         // dialogTimer 0 or 1 picks overlay castleBitmaps[1] or [2].
         drawBitmapScaled(x, y + identity(83), 3, castleBitmaps[dialogTimer + 1], deathState2, 100, 0, 0);
      }

      if (hitTimer == 2) {
         clearColorFilter();
      }

   }

   /**
    * The do-while counts at least one digit, so 0 gives 1 and 305 gives 3; negative values also
    * give 1, since value / 10 is never positive.
    */
   public int countDigits(int value) {
      int digits = 0;

      do {
         ++digits;
      } while((value /= 10) > 0);

      return digits;
   }
}
