/*
 * Runs the game screen on a SurfaceView. It switches between scenes such as logo, opening, title,
 * main menu, world map, mission, setup, battle and bonus, loading each scene's images and music
 * and releasing those of the scene being left. Touch events are scaled and stored for later
 * polling. Drawing helpers render text and two structures on the scrolling field, with their hit
 * flashes, floating numbers and destruction effects, onto the shared static canvas, and
 * updateEffects2 advances the counters they read. The player's battle state is rebuilt from
 * per-hero base stats plus level bonuses.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
   static boolean assetsLoaded = false;
   boolean paused;
   int dragPos;
   int dragOffsetX;
   int lastY;
   int dragStartY;
   int pageIndex;
   int choiceIndex;
   int difficulty;
   static int stage;
   int chapter;
   int splashCounter;
   int dialogTimer;
   int effectTick;
   int tickCount;
   int deathState1;
   int effectCount;
   int bonusPoints;
   int bossCount;
   int comboCount2;
   int coinCount2;
   int hitState2;
   int animStep2;
   int deathState2;
   int countdownFlag;
   int countdownTicks;
   int scrollX;
   private final Paint textPaint = new Paint();
   int gold;
   int screenWidth;
   int screenHeight;
   int centerX2;
   int centerY;
   int screenWidth2;
   int animFrame;
   long[] frameTimes = new long[2];
   /**
    * Despite its name, this holds the scaled touch coordinates written by handleTouch; nothing
    * shown here stores hero data in it.
    */
   int[] heroSlots = new int[6];
   static int frame;
   static int animFrame4;
   float scaleX;
   float scaleY;
   boolean gameOver2;
   boolean isHardMode;
   MessageCode currentScreen;
   static String statusText;
   Random random = new Random();
   Scene gameMode;
   Scene nextState;
   Player player;
   /**
    * Indexed by hero type: x is base attack, y base max HP, width base defense and height base
    * attack delay, as read by resetPlayer and loadPlayerStats.
    */
   Castle[] castles;
   int[] tutorialFlags;
   int[] itemCounts;
   boolean[] boughtFlags;
   int[] cooldowns;
   int[] stageWidths;
   int[] activeSkills;
   /**
    * Two rows of five values each, row 0 for the structure drawn by drawEffects3 and row 1 for the
    * one drawn by drawBubble, passed to drawNumber as the value each floating number shows.
    */
   int[][] cornerPoints;
   /**
    * Same two-by-five layout as cornerPoints; each entry is an animation step from 0 to 4 for that
    * floating number, and -1 marks the slot as unused.
    */
   int[][] edgePoints;
   /**
    * The length 67 must equal the number of ids in loadSounds, since that loop runs to this length
    * and reads the id list at the same index.
    */
   static AudioClip[] scenes = new AudioClip[67];
   Bitmap backgroundBitmap;
   Bitmap bulletIcon;
   /**
    * Static and assigned outside these methods; drawText and the draw helpers need it set before
    * they are called.
    */
   static Canvas canvas;
   Matrix matrix = new Matrix();
   Bitmap[] baseImages = new Bitmap[2];
   Bitmap[] buildingImages = new Bitmap[7];
   Bitmap[] heroBitmaps = new Bitmap[6];
   Bitmap[] bossFrames;
   Bitmap[] effectBitmaps;
   Bitmap[] frameImages;
   Bitmap[] buttonImages;
   Bitmap[] bombImages;
   Bitmap[] cashBitmaps;
   Bitmap[] bitmapsAlt;
   Bitmap[] effectImages2;
   Bitmap[] bulletSprites;
   Bitmap[] bossImages;
   Bitmap[] bombEffects;
   Bitmap[] buffFrames;
   Bitmap[] buttonIcons;
   Bitmap[] bulletFrames2;
   Bitmap[] bulletBitmaps;
   Bitmap[] cursorImages;
   Bitmap[] overlayImages;

   void drawText(int x, int y, String text, int alphaPercent, int red, int green, int blue, int align, boolean styleFlag, int size) {
      int minSize = 20;
      // The size passes through identity and is then raised to at least 20, so a requested 12 is
      // drawn at 20.
      int scaledSize = this.identity(size);
      // Any other align value leaves the paint's previous alignment in place, because the paint is
      // reused across calls.
      switch (align) {
         case 0:
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            break;
         case 1:
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            break;
         case 2:
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            break;
         default:
            break;
      }

      // black means the default text colour
      if (red == 0 && green == 0 && blue == 0) {
         red = 114;
         green = 143;
         blue = 172;
      }

      // alphaPercent runs from 0 to 100 and is mapped onto 0..255 with integer division, so 50
      // gives 127 and 100 gives 255.
      int alpha = alphaPercent * 255 / 100;
      this.textPaint.setARGB(alpha, red, green, blue);
      int textSize = scaledSize >= 20 ? scaledSize : minSize;
      this.textPaint.setTextSize(textSize);
      this.textPaint.setAntiAlias(true);
      // x and y are offsets from (centerX2, centerY), not absolute canvas coordinates.
      canvas.drawText(text, this.centerX2 + x, this.centerY + y, this.textPaint);
   }

   public void loadSounds(Context context) {
      int[] soundIds = new int[]{
         R.raw.air_effect_1, R.raw.air_effect_2, R.raw.air_effect_3, R.raw.air_effect_4, R.raw.air_effect_5,
         R.raw.air_effect_6, R.raw.air_effect_7, R.raw.build_destroy, R.raw.button1, R.raw.button2,
         R.raw.cash, R.raw.chicken, R.raw.coin, R.raw.dragon, R.raw.effect01,
         R.raw.effect02, R.raw.effect03, R.raw.effect04, R.raw.effect05, R.raw.effect06,
         R.raw.effect07, R.raw.effect08, R.raw.effect09, R.raw.effect10, R.raw.effect11,
         R.raw.effect12, R.raw.effect13, R.raw.effect14, R.raw.effect15, R.raw.elephant_flight,
         R.raw.ex, R.raw.finish, R.raw.hit01, R.raw.hit02, R.raw.hit03,
         R.raw.hit04, R.raw.hit05, R.raw.hit06, R.raw.hit07, R.raw.hit08,
         R.raw.hit09, R.raw.hit10, R.raw.hit11, R.raw.mission_battle, R.raw.mission_bonus,
         R.raw.mission_boss, R.raw.mission_clear, R.raw.mission_fail, R.raw.mission_main, R.raw.penguin,
         R.raw.popup, R.raw.sinario_enter, R.raw.walk, R.raw.wyvern, R.raw.opening,
         R.raw.daeri_title, R.raw.die01, R.raw.die02, R.raw.die03, R.raw.die04,
         R.raw.die05, R.raw.die06, R.raw.die07, R.raw.die08, R.raw.die09,
         R.raw.coin2, R.raw.lvup
      };

      // Each clip's index in scenes is its position in soundIds, which is how the numbers passed
      // to setSoundPlaying line up: 48 is mission_main, 54 is opening, 45 is mission_boss.
      for (int i = 0; i < scenes.length; i++) {
         scenes[i] = new AudioClip(context, soundIds[i]);
      }
   }

   public void recycleBitmap(Bitmap bitmap) {
      // Accepts null entries, so callers can sweep arrays that are only partly loaded.
      if (bitmap != null) {
         bitmap.recycle();
      }
   }

   // stores scaled touch coordinates: [0..1] down, [2..3] move, [4..5] up
   void handleTouch(MotionEvent event) {
      // getAction is not masked, so pointer-down and pointer-up events of extra fingers carry
      // index bits, fall into the default case and are ignored; only 0 (down), 1 (up) and 2 (move)
      // are stored.
      switch (event.getAction()) {
         case 0:
            this.heroSlots[0] = (int)event.getX();
            this.heroSlots[1] = (int)event.getY();
            // Raw view coordinates are multiplied by scaleX and scaleY and then truncated, e.g. x
            // 300 with scaleX 1.5 is stored as 450.
            this.heroSlots[0] = (int)(this.heroSlots[0] * this.scaleX);
            this.heroSlots[1] = (int)(this.heroSlots[1] * this.scaleY);
            break;
         case 1:
            this.heroSlots[4] = (int)event.getX();
            this.heroSlots[5] = (int)event.getY();
            this.heroSlots[4] = (int)(this.heroSlots[4] * this.scaleX);
            this.heroSlots[5] = (int)(this.heroSlots[5] * this.scaleY);
            break;
         case 2:
            this.heroSlots[2] = (int)event.getX();
            this.heroSlots[3] = (int)event.getY();
            this.heroSlots[2] = (int)(this.heroSlots[2] * this.scaleX);
            this.heroSlots[3] = (int)(this.heroSlots[3] * this.scaleY);
            break;
         default:
            break;
      }
   }

   public void setScene(Scene scene) {
      // MISSION falls through into SET, and SET into PLAY, unless MainActivity.initDone is set
      switch (scene) {
         case LOGO:
            this.loadLogoImages();
            this.initLogo();
            MainActivity.setAdVisible(false);
            break;
         case OPENING:
            this.loadOpeningImages();
            this.loadOpeningScript();
            this.initOpening();
            setSoundPlaying(54, true);
            break;
         case TITLE:
            // What is released depends on gameMode, which still holds the scene being left,
            // because gameMode is only overwritten at the end of setScene.
            if (this.gameMode == Scene.OPENING) {
               this.releaseOpeningImages();
            } else if (this.gameMode == Scene.PLAY) {
               this.releaseCommonImages();
               this.releaseMenuExtras();
               this.recycleAllBitmaps();
               this.releaseUnitImages();
               this.releaseMenuImages();
               this.releaseBattleImages();
               this.releaseBossImages();
            }

            this.loadTitleImages();
            this.initTitle();
            setSoundPlaying(48, true);
            break;
         case MAINMENU:
            if (this.gameMode == Scene.TITLE) {
               this.releaseTitleImages();
            } else if (this.gameMode == Scene.WORLDMAP) {
               this.releaseWorldMapImages();
            }

            this.loadMainMenuImages();
            this.loadMainMenuIcons();
            this.initMainMenu();
            this.loadUiImages(0);
            this.loadCommonImages();
            this.loadMenuExtras();
            break;
         case WORLDMAP:
            if (this.gameMode == Scene.MAINMENU) {
               this.releaseMenuImages();
               this.releaseCommonImages();
               this.releaseMainMenuImages();
               // Entering the world map from the main menu resets the static stage number to 0.
               stage = 0;
            } else if (this.gameMode == Scene.MISSION) {
               this.releaseCommonImages();
               this.releaseMissionImages();
            } else if (this.gameMode == Scene.SET) {
               this.releaseSetImages();
               this.releaseCommonImages();
               this.recycleAllBitmaps();
               this.releaseUnitImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            } else if (this.gameMode == Scene.PLAY) {
               this.recycleAllBitmaps();
               this.releaseUnitImages();
               this.releaseMenuImages();
               this.releaseCommonImages();
               this.releaseBattleImages();
               this.releaseBossImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            }

            this.loadWorldMapImages();
            this.initWorldMap();
            break;
         case MISSION:
            if (this.gameMode == Scene.WORLDMAP) {
               this.releaseWorldMapImages();
               // Coming from the world map starts the mission list at its first page.
               this.pageIndex = 0;
            } else if (this.gameMode == Scene.SET) {
               this.releaseSetImages();
               this.recycleAllBitmaps();
               this.releaseUnitImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            } else if (this.gameMode == Scene.PLAY) {
               this.recycleAllBitmaps();
               this.releaseUnitImages();
               this.releaseMenuImages();
               this.releaseBattleImages();
               this.releaseBossImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            } else if (this.gameMode == Scene.BONUS) {
               this.releaseCommonImages();
               this.releaseUnitImages();
               this.recycleAllBitmaps();
               this.releaseMenuImages();
               this.releaseBattleImages();
               this.stopAllSounds();
               setSoundPlaying(48, true);
            }

            this.loadMissionImages();
            this.initMission();
            this.loadCommonImages();
            if (MainActivity.initDone) {
               break;
            }
         case SET:
            if (this.gameMode == Scene.MISSION || this.gameMode == Scene.WORLDMAP) {
               if (this.gameMode == Scene.MISSION) {
                  this.releaseMissionImages();
               } else {
                  this.releaseWorldMapImages();
                  this.loadCommonImages();
               }

               // Only entering setup from a mission or the world map clears the eight active skill
               // slots and switches to clip 43 (mission_battle); returning from elsewhere keeps
               // the chosen skills.
               for (int i = 0; i < 8; i++) {
                  this.activeSkills[i] = -1;
               }

               this.stopAllSounds();
               setSoundPlaying(43, true);
            }

            this.initSet();
            this.loadSetImages();
            this.loadSetIcons();
            this.loadUiImages(0);
            // A heroType of -1 falls back to hero 0's sprites.
            if (this.player.heroType == -1) {
               this.loadHeroSprites(0);
            } else {
               this.loadHeroSprites(this.player.heroType);
            }

            this.loadUnitImages();
            // Each tutorial flag is only raised from 0 to 1, so a flag already at another value is
            // not overwritten.
            if (this.gold >= 10000 && this.tutorialFlags[3] == 0) {
               this.tutorialFlags[3] = 1;
            }

            if (stage == 1 && this.effectTick == 1 && this.tutorialFlags[4] == 0) {
               this.tutorialFlags[4] = 1;
            }

            if (MainActivity.initDone) {
               break;
            }
         case PLAY:
            this.releaseSetImages();
            this.releaseMenuImages();
            this.loadUiImages(1);
            this.loadBattleImages();
            // stage - 1 indexes cooldowns, so stage must be at least 1 whenever it is 10 or less.
            // Example: stage 3 with cooldowns[2] = 5 loads boss images only when effectTick is 4;
            // stages 12 and up always load them.
            if (stage <= 10 && this.effectTick == this.cooldowns[stage - 1] - 1 || stage >= 12) {
               this.loadBossImages();
            }

            this.initBattle();
            this.resetBattleObjects();
            // The same last-round test picks clip 45 (mission_boss), which here also plays for
            // every stage from 11 up; otherwise the music already playing from setup is kept.
            if (stage <= 10 && this.effectTick == this.cooldowns[stage - 1] - 1 || stage >= 11) {
               this.stopAllSounds();
               setSoundPlaying(45, true);
            }
            break;
         case BONUS:
            this.releaseMissionImages();
            this.loadBonusImages();
            this.loadCommonImages();
            this.loadUnitImages();
            this.loadHeroSprites(this.player.heroType);
            this.loadUiImages(1);
            this.loadBattleImages();
            this.initBattle();
            this.resetBattleObjects();
            this.initBonus();
            this.stopAllSounds();
            setSoundPlaying(44, true);
            break;
         default:
            break;
      }

      // nextState ends up holding the scene just left, and gameMode the new one.
      this.nextState = this.gameMode;
      this.gameMode = scene;
   }

   public void setOverlay(MessageCode overlay) {
      this.currentScreen = overlay;
      this.gameOver2 = true;
      // All overlays other than the three result screens play clip 50, the popup sound, once
      // without looping.
      if (overlay != MessageCode.RESULT_LOSE && overlay != MessageCode.RESULT_WIN && overlay != MessageCode.RESULT_EXP) {
         setSoundPlaying(50, false);
      }

      if (overlay == MessageCode.HELP) {
         this.bossCount = 0;
      } else if (overlay != MessageCode.RESULT_WIN && overlay != MessageCode.RESULT_LOSE && overlay != MessageCode.RESULT_EXP) {
         if (overlay == MessageCode.CASH_SHOP) {
            this.loadCashShopImages();
            this.initCashShop();
            this.choiceIndex = 0;
         }
      } else {
         // All three result screens clear animStep2 and isHardMode.
         this.animStep2 = 0;
         this.isHardMode = false;
      }

      if (MainActivity.initDone && overlay != MessageCode.RESULT_WIN && overlay == MessageCode.RESULT_LOSE) {
      }
   }

   public void setTouchMode(boolean enabled) {
      // countdownFlag becomes 1 when disabled and 2 when enabled, and either way the tick counter
      // restarts from 0.
      if (!enabled) {
         this.countdownFlag = 1;
      } else {
         this.countdownFlag = 2;
      }

      this.countdownTicks = 0;
   }

   // boxes given by centre and size
   boolean isColliding(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Edges that touch count as a hit. Example: x1=0, w1=10, x2=8, w2=6 gives 8 <= 5 + 3, so
      // true. Shifting halves odd widths downward, so 7 counts as 3.
      return Math.abs(x2 - x1) <= (w1 >> 1) + (w2 >> 1) && Math.abs(y2 - y1) <= (h1 >> 1) + (h2 >> 1);
   }

   public void drawEffects3() {
      // bonusPoints 2 tints the structure red and the filter is cleared afterwards, so only this
      // structure's drawing is affected.
      if (this.bonusPoints == 2) {
         setTintColor(50, 255, 0, 0);
      }

      int baseScrollX = this.scrollX;
      this.drawBitmapScaled(this.identity(242) + baseScrollX, this.identity(389), 3, this.buildingImages[5], this.dialogTimer, 100, 0, 0);
      if (this.bonusPoints > 0) {
         int left = this.scrollX + this.identity(242);
         int effectX = this.identity(46) + left;
         int top = this.identity(167);
         // The hit layers use frame 2 - bonusPoints, so 2 shows frame 0 and 1 shows frame 1.
         this.drawBitmapScaled(effectX, this.identity(253) + top, 2, this.buildingImages[6], 2 - this.bonusPoints, 100, 0, 0);
         int left2 = this.scrollX + this.identity(242);
         int effectX2 = this.identity(46) + left2;
         int top2 = this.identity(167);
         this.drawBitmapScaled(effectX2, this.identity(253) + top2, 2, this.buildingImages[3], 2 - this.bonusPoints, 100, 1, 0);
      }

      if (this.bonusPoints == 2) {
         clearColorFilter();
      }

      // Negative x offsets make row 0's numbers drift left as their step rises from 0 to 4; each
      // offsets array has five entries, one per step.
      int[] offsetsX = new int[5];
      offsetsX[1] = -10;
      offsetsX[2] = -20;
      offsetsX[3] = -30;
      offsetsX[4] = -40;
      int[] offsetsY = new int[5];
      offsetsY[0] = -20;
      offsetsY[1] = -25;
      offsetsY[2] = -15;
      offsetsY[4] = 20;

      for (int i = 0; i < 5; i++) {
         if (this.edgePoints[0][i] >= 0) {
            // Step 0 passes 150 as the ninth drawNumber argument; steps 1 to 3 pass 0 with 100
            // last, and step 4 drops the last argument to 50.
            if (this.edgePoints[0][i] == 0) {
               int baseX = this.scrollX + this.identity(242) + this.identity(46);
               int numberX = offsetsX[this.edgePoints[0][i]] + baseX;
               int baseY = this.identity(167) + this.identity(253);
               this.drawNumber(numberX, offsetsY[this.edgePoints[0][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[0][i], 0, 0, false, 150, 100);
            } else if (1 <= this.edgePoints[0][i] && this.edgePoints[0][i] <= 3) {
               int baseX = this.scrollX + this.identity(242) + this.identity(46);
               int numberX = offsetsX[this.edgePoints[0][i]] + baseX;
               int baseY = this.identity(167) + this.identity(253);
               this.drawNumber(numberX, offsetsY[this.edgePoints[0][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[0][i], 0, 0, false, 0, 100);
            } else {
               int baseX = this.scrollX + this.identity(242) + this.identity(46);
               int numberX = offsetsX[this.edgePoints[0][i]] + baseX;
               int baseY = this.identity(167) + this.identity(253);
               this.drawNumber(numberX, offsetsY[this.edgePoints[0][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[0][i], 0, 0, false, 0, 50);
            }
         }
      }

      if (this.deathState1 > 0) {
         int left = this.scrollX + this.identity(242);
         // Destruction frames run 6 - deathState1, so as deathState1 falls the frame index rises.
         this.drawBitmapRepeated(this.buildingImages[0].getWidth() / 6 + left, this.identity(640) - this.identity(20), 6, this.bulletSprites[1], 6 - this.deathState1, 200, 100, 0, 8);
      }
   }

   public void updateEffects2() {
      // tickCount cycles 0, 1, 2 and drives the animated overlay frame in drawBubble.
      this.tickCount++;
      if (this.tickCount > 2) {
         this.tickCount = 0;
      }

      if (this.hitState2 > 0) {
         this.hitState2--;
      }

      if (this.deathState2 > 0) {
         this.deathState2--;
         // When the countdown passes 4, coinCount2 is set to 2, which switches the structure in
         // drawBubble to frame 2 and hides its overlay.
         if (this.deathState2 == 4) {
            this.coinCount2 = 2;
         }
      }

      // Only row 1 is advanced here. A live step goes 0 to 4 and is freed to -1 once it reaches 5,
      // which keeps it a valid index into drawBubble's five-entry offset arrays.
      for (int i = 0; i < 5; i++) {
         if (this.edgePoints[1][i] >= 0) {
            this.edgePoints[1][i]++;
            if (this.edgePoints[1][i] >= 5) {
               this.edgePoints[1][i] = -1;
            }
         }
      }
   }

   public void drawBubble() {
      if (this.hitState2 == 2) {
         setTintColor(30, 255, 0, 0);
      }

      int baseScrollX = this.scrollX;
      // The structure sits at stageWidths[difficulty] plus scrollX, and coinCount2 picks its
      // frame.
      this.drawBitmapScaled(this.identity(this.stageWidths[this.difficulty]) + baseScrollX, this.identity(530), 3, this.baseImages[0], this.coinCount2, 100, 0, 7);
      if (this.coinCount2 != 2) {
         int left = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3;
         int overlayX = this.identity(43) + left;
         int top = this.identity(530) - this.baseImages[0].getHeight();
         this.drawBitmapScaled(overlayX, this.identity(243) + top, 3, this.baseImages[1], this.tickCount, 100, 0, 0);
      }

      if (this.hitState2 == 2) {
         clearColorFilter();
      }

      // hitState2 counts down in updateEffects2, so 2 gives frame 0 with a red tint and 1 gives
      // frame 1 without it.
      if (this.hitState2 > 0) {
         int hitX1 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 - this.identity(8);
         int top1 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawBitmapScaled(hitX1, this.identity(108) + top1, 2, this.buildingImages[6], 2 - this.hitState2, 100, 0, 0);
         int hitX2 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 - this.identity(8);
         int top2 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawBitmapScaled(hitX2, this.identity(108) + top2, 2, this.buildingImages[3], 2 - this.hitState2, 100, 0, 0);
         int left3 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3;
         int hitX3 = this.identity(163) + left3;
         int top3 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawBitmapScaled(hitX3, this.identity(169) + top3, 2, this.buildingImages[6], 2 - this.hitState2, 100, 0, 0);
         int left4 = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3;
         int hitX4 = this.identity(163) + left4;
         int top4 = this.identity(530) - this.baseImages[0].getHeight();
         this.drawBitmapScaled(hitX4, this.identity(169) + top4, 2, this.buildingImages[3], 2 - this.hitState2, 100, 1, 0);
      }

      // These x offsets are positive, so row 1's numbers drift right, unlike drawEffects3.
      int[] offsetsX = new int[5];
      offsetsX[1] = 10;
      offsetsX[2] = 20;
      offsetsX[3] = 30;
      offsetsX[4] = 40;
      int[] offsetsY = new int[5];
      offsetsY[0] = -20;
      offsetsY[1] = -25;
      offsetsY[2] = -15;
      offsetsY[4] = 20;

      for (int i = 0; i < 5; i++) {
         if (this.edgePoints[1][i] >= 0) {
            if (this.edgePoints[1][i] == 0) {
               int baseX = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + this.identity(100);
               int numberX = offsetsX[this.edgePoints[1][i]] + baseX;
               int baseY = this.identity(530) - this.baseImages[0].getHeight() + this.identity(170);
               this.drawNumber(numberX, offsetsY[this.edgePoints[1][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[1][i], 0, 0, false, 150, 100);
            } else if (1 <= this.edgePoints[1][i] && this.edgePoints[1][i] <= 3) {
               int baseX = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + this.identity(100);
               int numberX = offsetsX[this.edgePoints[1][i]] + baseX;
               int baseY = this.identity(530) - this.baseImages[0].getHeight() + this.identity(170);
               this.drawNumber(numberX, offsetsY[this.edgePoints[1][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[1][i], 0, 0, false, 0, 100);
            } else {
               int baseX = this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 3 + this.identity(100);
               int numberX = offsetsX[this.edgePoints[1][i]] + baseX;
               int baseY = this.identity(530) - this.baseImages[0].getHeight() + this.identity(170);
               this.drawNumber(numberX, offsetsY[this.edgePoints[1][i]] + baseY, 10, this.effectBitmaps[22], this.cornerPoints[1][i], 0, 0, false, 0, 50);
            }
         }
      }

      if (this.deathState2 > 0) {
         // deathState2 also counts down in updateEffects2, so the frame 6 - deathState2 advances
         // each tick, e.g. 4 gives frame 2.
         this.drawBitmapRepeated(this.scrollX + this.identity(this.stageWidths[this.difficulty]) - this.baseImages[0].getWidth() / 6, this.identity(530), 6, this.bulletSprites[1], 6 - this.deathState2, 200, 100, 0, 8);
      }
   }

   /**
    * bombEffects and buttonIcons have no initializer here, so they must be assigned first or this
    * throws NullPointerException. Recycled bitmaps stay in their arrays and must be reloaded
    * before they are drawn again.
    */
   public void recycleAllBitmaps() {
      for (int i = 0; i < this.heroBitmaps.length; i++) {
         this.recycleBitmap(this.heroBitmaps[i]);
      }

      for (int i = 0; i < this.bombEffects.length; i++) {
         this.recycleBitmap(this.bombEffects[i]);
      }

      for (int i = 0; i < this.buttonIcons.length; i++) {
         this.recycleBitmap(this.buttonIcons[i]);
      }
   }

   public void resetPlayer() {
      this.player.posX = 0;
      // Every reset places the player at the left edge, standing above the ground line.
      this.player.posY = this.identity(574) - this.identity(90);
      this.player.moveFrame = 0;
      this.player.state = ActorState.WALK;
      this.player.stateTimer = 0;
      this.player.attacking = false;
      this.player.hurt = false;
      // attackDelay is set before loadPlayerStats, which subtracts its level reduction from this
      // value. heroType must be a valid castles index here; -1 would throw.
      this.player.attackDelay = this.castles[this.player.heroType].height;
      // Types 0 and 1 use sprite 4 split into 10 frames, type 2 uses sprite 2 split into 12; other
      // types keep whatever sprite values were there before.
      switch (this.player.heroType) {
         case 0:
         case 1:
            this.player.spriteIndex = 4;
            this.player.frameWidth = this.heroBitmaps[this.player.spriteIndex].getWidth() / 10;
            break;
         case 2:
            this.player.spriteIndex = 2;
            this.player.frameWidth = this.heroBitmaps[this.player.spriteIndex].getWidth() / 12;
            break;
         default:
            break;
      }

      this.player.frameIndex = 0;
      this.player.statArr[0] = 0;
      this.player.statArr[1] = 0;

      for (int i = 0; i < 11; i++) {
         this.player.skillArr[i] = -1;
      }

      this.loadPlayerStats();
      // Only a player with hp above zero is refilled to maxHp and made active; otherwise hp and
      // active are left unchanged.
      if (this.player.hp > 0) {
         this.player.hp = this.player.maxHp;
         this.player.active = true;
      }

      // cooldown copies attackDelay after the level reduction has been applied.
      this.player.cooldown = this.player.attackDelay;

      for (int i = 0; i < 5; i++) {
         this.player.mpArr[i] = -1;
      }

      this.player.statusTimer = 0;
      this.player.buffTimer = 0;
      this.player.debuffTimer = 0;
      this.player.effectTimer = 0;
      this.player.comboCount = 0;
      this.player.hitCount = 0;
      this.player.killCount = 0;
   }

   // base stats of the hero type, raised by the player's level
   public void loadPlayerStats() {
      int heroType;
      // With no hero chosen (-1), dragOffsetX picks which castles entry supplies the stats.
      if (this.player.heroType == -1) {
         heroType = this.dragOffsetX;
      } else {
         heroType = this.player.heroType;
      }

      this.player.maxHp = this.castles[heroType].y;
      this.player.attack = this.castles[heroType].x;
      this.player.defense = this.castles[heroType].width;
      // Bonuses use integer division and adjust attackDelay relative to its current value, so a
      // second call subtracts again. Example for type 0 at level 25: attack +12, maxHp +750,
      // defense +2, attackDelay -2.
      switch (heroType) {
         case 0:
            this.player.attack += this.player.level / 2;
            this.player.maxHp += this.player.level * 30;
            this.player.defense += this.player.level / 10;
            this.player.attackDelay -= this.player.level / 10;
            break;
         case 1:
            // Type 1 gains attack only in steps of 5 per ten levels, so level 19 gives +5 attack
            // and -4 attack delay.
            this.player.attack += this.player.level / 10 * 5;
            this.player.maxHp += this.player.level * 2;
            this.player.defense += this.player.level / 10;
            this.player.attackDelay -= this.player.level / 10 * 4;
            break;
         case 2:
            this.player.attack += this.player.level / 2;
            this.player.maxHp += this.player.level * 20;
            this.player.defense += this.player.level / 15;
            this.player.attackDelay -= this.player.level / 10;
            break;
         default:
            break;
      }
   }
}
