/*
 * Part of a SurfaceView game screen: it manages the purchase screen, fills status slots, derives
 * actor stats from item levels and draws numbers and ellipses. Every drawing call paints onto the
 * static canvas with the shared paint, so a canvas must be assigned before any draw method runs.
 * The purchase screen loads its bitmaps with loadLocalizedBitmaps, reads touches from heroSlots in
 * handleTouch3 and, on close, frees those bitmaps with recycleCashBitmaps. The saved currency and
 * unlock values come from comma-separated files in app-private storage.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.FileInputStream;
import java.io.IOException;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
   /**
    * Created with no looper argument, so posted runnables run on the looper of the thread that
    * built this view.
    */
   Handler uiHandler = new Handler();
   Monster[] enemies2;
   Player player;
   final Paint paint = new Paint();
   int centerX2;
   int centerY;
   public static int language;
   int[] bonusCount2;
   int hintIndex;
   /**
    * Static, so the six unlock values loaded by loadCartoon are shared by every GameView instance.
    */
   static int[] cartoonUnlocks = new int[6];
   boolean[] boughtFlags;
   int[] itemCounts;
   int itemIndex;
   int popupType;
   boolean gameOver2;
   int coupon;
   int coin;
   int[] cashAmounts;
   Bitmap[] cashBitmaps;
   static Context appContext;
   int comboCount;
   int comboCount2;
   int bonusCount;
   static Canvas canvas;
   /**
    * Entries 0 and 1 hold a pending touch position that handleTouch3 tests against button
    * rectangles; -1 in both means no pending touch.
    */
   int[] heroSlots = new int[6];
   int[] itemLevels;

   public void initWaves() {
      // castles must already be allocated with at least three elements, or these stores throw.
      castles[0] = new Trigger(this, 10, 400, 3, 15, 800, 400);
      castles[1] = new Trigger(this, 10, 300, 2, 20, 1000, 600);
      castles[2] = new Trigger(this, 30, 350, 2, 20, 1000, 600);
   }

   // Puts the value into the first free slot (state -1) of the chosen target.
   public void addItem(int kind, int index, int value) {
      int slot;
      // Kinds other than 0, 1, 2, 10 and 20 store nothing. When all five slots of the target are
      // in use, the value is dropped without notice.
      switch (kind) {
         case 0:
            for (slot = 0; slot < 5; slot++) {
               if (player.slotStates[slot] == -1) {
                  player.slotStates[slot] = 0;
                  player.slotValues[slot] = value;
                  return;
               }
            }
            break;
         case 1:
            for (slot = 0; slot < 5; slot++) {
               if (enemies[index].slotStates[slot] == -1) {
                  enemies[index].slotStates[slot] = 0;
                  enemies[index].slotValues[slot] = value;
                  return;
               }
            }
            break;
         case 2:
            for (slot = 0; slot < 5; slot++) {
               if (enemies2[index].slotStates[slot] == -1) {
                  enemies2[index].slotStates[slot] = 0;
                  enemies2[index].slotValues[slot] = value;
                  return;
               }
            }
            break;
         // For kinds 10 and 20, edgePoints row 0 or 1 plays the role of slotStates and the same
         // row of cornerPoints holds the values.
         case 10:
            for (slot = 0; slot < 5; slot++) {
               if (edgePoints[0][slot] == -1) {
                  edgePoints[0][slot] = 0;
                  cornerPoints[0][slot] = value;
                  return;
               }
            }
            break;
         case 20:
            for (slot = 0; slot < 5; slot++) {
               if (edgePoints[1][slot] == -1) {
                  edgePoints[1][slot] = 0;
                  cornerPoints[1][slot] = value;
                  return;
               }
            }
      }
   }

   int[][] cornerPoints;
   int[][] edgePoints;

   // Draws an ellipse centred on (centerX2, centerY); the position arguments are not used.
   void drawCircleArc(int x, int y, int width, int height, int alphaPercent, int red, int green, int blue, boolean fill) {
      this.paint.setARGB(alphaPercent * 255 / 100, red, green, blue);
      if (fill) {
         this.paint.setStyle(Paint.Style.FILL);
      } else {
         this.paint.setStyle(Paint.Style.STROKE);
      }

      int cx = this.centerX2;
      int cy = this.centerY;
      canvas.drawArc(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2), 0.0F, 360.0F, true, this.paint);
      // After a translucent draw the alpha goes back to 100 percent, so later draws sharing this
      // paint are not faded.
      if (alphaPercent < 100) {
         this.setAlphaPercent(100);
      }

   }

   int[] particleY;
   Effect[] upgrades;
   UnitState[] enemies;
   Particle[] actorStats;
   int[] cashAmounts2;
   Trigger[] castles;

   // Draws the number digit by digit from a strip of digit frames, right to left,
   // with a separator frame after every third digit.
   void drawNumber(int x, int y, int frames, Bitmap bitmap, int number, int minDigits, int spacing, int separatorOffsetY, int separatorFrame) {
      if (bitmap != null && !bitmap.isRecycled()) {
         int value = Math.abs(number);
         int digitWidth = bitmap.getWidth() / frames;
         // The early return at the bottom of the loop stops drawing once the remaining value is
         // zero, so no leading zeros are drawn.
         int digits = this.countDigits(value);
         // Padding shifts the number right to keep it right-aligned within minDigits, plus one
         // extra cell for each separator the wider number would have had.
         if (minDigits > digits) {
            x += (minDigits - digits) * (digitWidth + spacing);
            if ((minDigits - 1) / 3 > (digits - 1) / 3) {
               x += ((minDigits - 1) / 3 - (digits - 1) / 3) * (digitWidth + spacing);
            }
         }

         int drawn = 0;

         for (int pos = digits - 1; pos >= 0; pos--) {
            // Trace for 1234 with four digits and no padding, where w is digitWidth + spacing: 4
            // lands at x+4w, 3 at x+3w and 2 at x+2w. The separator goes at x+w and 1 at x, which
            // yields "1,234".
            this.drawBitmapScaled((digitWidth + spacing) * pos + x + (digits - 1) / 3 * (digitWidth + spacing) - drawn / 3 * (digitWidth + spacing), y, frames, bitmap, value % 10, 100, 0, 0);
            drawn++;
            // Testing drawn < digits keeps a separator from being placed in front of the leftmost
            // digit, for example none for 123.
            if (drawn % 3 == 0 && drawn < digits) {
               this.drawBitmapScaled((digitWidth + spacing) * pos + x + (digits - 1) / 3 * (digitWidth + spacing) - drawn / 3 * (digitWidth + spacing), y + separatorOffsetY, frames, bitmap, separatorFrame, 100, 0, 0);
            }

            value /= 10;
            if (value <= 0) {
               return;
            }
         }
      }

   }

   // True when two spans, given by centre and size, overlap.
   boolean isOverlapping(int center1, int size1, int center2, int size2) {
      // The sizes are halved by shifting, so odd sizes round down. For example, centres 10 and 20
      // with sizes 8 and 12 give 10 <= 4 + 6, which counts as overlapping.
      return Math.abs(center2 - center1) <= (size1 >> 1) + (size2 >> 1);
   }

   public void updateActorStats() {
      // All four arrays need at least 18 entries. Indices 0 to 8 use the 0.05 y factor and 9 to 17
      // use 0.07.
      for (int i = 0; i < 18; ++i) {
         // itemLevels[i] / 2 is integer division done before the multiply. Level 5 gives 2 * 0.5 =
         // 1.0, so x equals upgrades[i].x, while halfLevel becomes 2, fifthLevel 1 and
         // scaledHalfLevel 20.
         actorStats[i].x = (int)(upgrades[i].x * (itemLevels[i] / 2 * 0.5));
         if (i < 9) {
            actorStats[i].y = (int)(upgrades[i].y * (itemLevels[i] * 0.05));
         } else {
            actorStats[i].y = (int)(upgrades[i].y * (itemLevels[i] * 0.07));
         }

         actorStats[i].fifthLevel = itemLevels[i] / 5;
         actorStats[i].halfLevel = itemLevels[i] / 2;
         actorStats[i].scaledHalfLevel = itemLevels[i] / 2 * 10;
      }

   }

   void resetShop() {
      // Returns the purchase screen to its base page with the first option selected.
      popupType = 0;
      itemIndex = 0;
   }

   static String statusText;
   static boolean gameOver;

   void loadCash() {
      int index = 0;
      try {
         FileInputStream stream = appContext.openFileInput("swcash.txt");
         synchronized (stream) {
            byte[] bytes = new byte[stream.available()];

            // Reads repeatedly until end of stream. The buffer is sized by available(), so it
            // holds the whole file only if available() reports the full length.
            while (stream.read(bytes) != -1) {
            }

            stream.close();
            // Expected layout is coupon, coin and then five cash amounts, seven comma-separated
            // integers in all. Only IOException is caught, so a missing file leaves coupon, coin
            // and cashAmounts2 unchanged.
            String[] parts = (new String(bytes)).split(",");
            this.coupon = Integer.parseInt(parts[0]);
            this.coin = Integer.parseInt(parts[1]);
            int partIndex = 2;

            while (true) {
               if (index >= 5) {
                  break;
               }

               this.cashAmounts2[index] = Integer.parseInt(parts[partIndex]);
               index++;
               partIndex++;
            }
         }
      } catch (IOException e) {
      }

   }

   void loadCartoon() {
      try {
         int partIndex = 0;
         FileInputStream stream = appContext.openFileInput("swcartoon.txt");
         byte[] bytes = new byte[stream.available()];

         while (stream.read(bytes) != -1) {
         }

         stream.close();
         String[] parts = (new String(bytes)).split(",");

         // Takes the first six comma-separated integers of the file in order, one for each unlock
         // entry.
         for (int i = 0; i < cartoonUnlocks.length; ++i) {
            cartoonUnlocks[i] = Integer.parseInt(parts[partIndex]);
            ++partIndex;
         }
      } catch (IOException e) {
      }

   }

   void recycleCashBitmaps() {
      for (int i = 0; i < cashBitmaps.length; ++i) {
         recycleBitmap(cashBitmaps[i]);
      }
   }

   void loadLocalizedBitmaps() {
      String[] cashBitmapNames = new String[]{
            "cash", "cash_bg", "cash_buy1", "cash_buy2", "cash_close",
            "cash_coupon1", "cash_coupon2", "cash_number", "cash_pop1", "cash_pop2",
            "cash_sale1", "cash_sale2", "cash_sale3"
      };
      int i;
      // cashBitmaps must have no more entries than the thirteen names, since index i reads
      // cashBitmapNames[i].
      for (i = 0; i < cashBitmaps.length; ++i) {
         cashBitmaps[i] = loadBitmap(cashBitmapNames[i]);
      }

      // Each replaced bitmap is recycled before its language variant is loaded, which frees the
      // default image. Language 2 keeps the default image at index 12.
      if (language == 1) {
         recycleBitmap(cashBitmaps[2]);
         recycleBitmap(cashBitmaps[9]);
         recycleBitmap(cashBitmaps[11]);
         recycleBitmap(cashBitmaps[12]);
         cashBitmaps[2] = loadBitmap("cash_buy1_en");
         cashBitmaps[9] = loadBitmap("cash_pop2_en");
         cashBitmaps[11] = loadBitmap("cash_sale2_en");
         cashBitmaps[12] = loadBitmap("cash_sale3");
      } else if (language == 2) {
         recycleBitmap(cashBitmaps[2]);
         recycleBitmap(cashBitmaps[9]);
         recycleBitmap(cashBitmaps[11]);
         cashBitmaps[2] = loadBitmap("cash_buy1_jp");
         cashBitmaps[9] = loadBitmap("cash_pop2_jp");
         cashBitmaps[11] = loadBitmap("cash_sale2_jp");
      } else if (language == 3) {
         recycleBitmap(cashBitmaps[2]);
         recycleBitmap(cashBitmaps[9]);
         recycleBitmap(cashBitmaps[11]);
         recycleBitmap(cashBitmaps[12]);
         cashBitmaps[2] = loadBitmap("cash_buy1_ch");
         cashBitmaps[9] = loadBitmap("cash_pop2_ch");
         cashBitmaps[11] = loadBitmap("cash_sale2_ch");
         cashBitmaps[12] = loadBitmap("cash_sale3_ch");
      }
   }

   protected void handleTouch3() {
      // Runs only when a touch is pending. Both coordinates are reset to -1 at the end, so each
      // touch is handled exactly once.
      if (this.heroSlots[0] != -1 || this.heroSlots[1] != -1) {
         if (this.popupType == 0) {
            // The buy button's hit area is sized from the cash_buy1 bitmap at index 2, so a
            // localized image changes the tappable area.
            if (identity(416) <= this.heroSlots[0] && this.heroSlots[0] < identity(446) + this.cashBitmaps[2].getWidth() && identity(503) <= this.heroSlots[1] && this.heroSlots[1] < identity(503) + this.cashBitmaps[2].getHeight()) {
               // The purchase goes ahead only if the resulting coin total stays within 9999999.
               // Otherwise popupType 3 shows a popup that any touch dismisses.
               if (this.coin + this.cashAmounts[this.itemIndex] <= 9999999) {
                  // The purchase is posted to uiHandler rather than run here, so it executes on
                  // the handler's thread.
                  this.uiHandler.post(new BuyClickRunnable(this));
               } else {
                  this.popupType = 3;
               }
            } else if (identity(879) <= this.heroSlots[0] && this.heroSlots[0] < identity(879) + this.cashBitmaps[4].getWidth() && identity(45) <= this.heroSlots[1] && this.heroSlots[1] < identity(45) + this.cashBitmaps[4].getHeight()) {
               // Closing frees the purchase bitmaps and clears gameOver2. loadLocalizedBitmaps
               // must run again before this screen can be drawn or touched.
               this.recycleCashBitmaps();
               this.gameOver2 = false;
            } else {
               // Four option cells form a 2x2 grid: the columns start at 151 and 563 and the rows
               // at 121 and 256. Each cell is a quarter of bitmap 5's width wide.
               int[] optionX = new int[]{151, 563, 151, 563};
               int[] optionY = new int[]{121, 121, 256, 256};

               for (int option = 0; option < 4; option++) {
                  if (identity(optionX[option]) <= this.heroSlots[0] && this.heroSlots[0] < identity(optionX[option]) + this.cashBitmaps[5].getWidth() / 4 && identity(optionY[option]) <= this.heroSlots[1] && this.heroSlots[1] < identity(optionY[option]) + this.cashBitmaps[5].getHeight()) {
                     this.itemIndex = option;
                  }
               }
            }
         } else if (this.popupType == 1) {
            // Confirm and cancel buttons each span a third of bitmap 9's width and share the row
            // at 257.
            if (identity(282) <= this.heroSlots[0] && this.heroSlots[0] < identity(282) + this.cashBitmaps[9].getWidth() / 3 && identity(257) <= this.heroSlots[1] && this.heroSlots[1] < identity(257) + this.cashBitmaps[9].getHeight()) {
               this.setSoundPlaying(8, false);
               if (this.coin + this.cashAmounts[this.itemIndex] <= 9999999) {
                  this.uiHandler.post(new ConfirmBuyRunnable(this));
               } else {
                  this.popupType = 3;
               }
            } else if (identity(449) <= this.heroSlots[0] && this.heroSlots[0] < identity(449) + this.cashBitmaps[9].getWidth() / 3 && identity(257) <= this.heroSlots[1] && this.heroSlots[1] < identity(257) + this.cashBitmaps[9].getHeight()) {
               this.setSoundPlaying(8, false);
               this.popupType = 0;
            }
         } else if (this.popupType == 2 || this.popupType == 3) {
            this.setSoundPlaying(8, false);
            this.popupType = 0;
         }

         this.heroSlots[0] = -1;
         this.heroSlots[1] = -1;
      }

   }
}
