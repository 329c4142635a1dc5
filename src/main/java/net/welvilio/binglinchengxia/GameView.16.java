/*
 * Handles touches on a six-tab shop and preparation screen, and steps the screen's small animation
 * counters. handleTouch2 reads a pending touch from xy[0] and xy[1] and tests it against hit
 * rectangles built from center, scale() and sprite sizes. The first region that matches handles
 * the touch, and then xy is reset to -1,-1 so each touch is used only once. Purchases, upgrades
 * and slot changes edit the shared gold, coinMoney, item arrays, activeSkills and player, and
 * certain button presses move tutorialFlags forward. updateAnimation cycles animFrame1 and
 * animFrame2 with periods that depend on the open tab and on tutorial state.
 */
package net.welvilio.binglinchengxia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
  /**
   * Picks where the back button leads: stage 10 or lower returns to MISSION, higher stages return
   * to WORLDMAP.
   */
  static int stage;
  static String statusText;
  static int frame;
  Screen screen;
  int statLevel;
  int chapter;
  /**
   * Highlighted entry within the open tab: a grid cell 0..8 in tabs 0, 1, 4 and 5, a list row 0..2
   * in tab 3, and a sub-panel 0..2 in tab 2.
   */
  int selected;
  /**
   * In tab 2 it is the hero candidate and cycles 0,1,2. In tab 5 it is a page offset, so the
   * product index is selected2*9+selected.
   */
  int selected2;
  int animFrame1;
  int gold;
  int coinMoney;
  int enemyCount;
  int animFrame2;
  int screenWidth;
  int screenHeight;
  int center;
  Rect bounds = new Rect();
  Handler uiHandler = new Handler();
  /**
   * Only entries 0 and 1 are used here, as the pending touch x and y. The pair -1,-1 means no
   * touch is waiting.
   */
  int[] xy = new int[6];
  Bitmap[] centerAnims;
  Bitmap[] backgroundImages;
  Bitmap[] effectImages;
  Bitmap[] uiImages;
  Bitmap[] swordFrames;
  Bitmap[] spearFrames;
  Bitmap[] bowFrames;
  /**
   * Indexed selected+chapter*9 for tabs 0 and 1. A value of 1 or more lets the cell be selected, 1
   * means it can be bought, and 2 means it is owned and can be upgraded or assigned.
   */
  int[] itemState;
  int[] itemLevels;
  int[] stageScores;
  /**
   * Entries 0 and 1 are capped at 50 purchases and entry 2 at 8.
   */
  int[] itemCounts;
  boolean[] unlockedFlags;
  /**
   * Eight equip slots, where -1 marks an empty slot.
   */
  int[] activeSkills;
  Effect[] artifacts;
  Trigger[] castles;
  Player player;
  int[] prices;
  int[] cashPrice;
  /**
   * One bought-once flag per tab 4 cell. Each cell is charged from prices at the same index.
   */
  boolean[] cellDone;
  /**
   * Entries 0..2 are stack counts capped at 99. Entries 3 and 4 are one-time flags (0 or 1).
   */
  int[] bonusCount2;
  /**
   * Each tutorial sequence is an integer step that advances on specific taps. The value -1 marks a
   * finished sequence.
   */
  int[] tutorialFlags;
  /**
   * Top y of each of the six side tabs. Entries 0 and 5 also bound the whole tab column.
   */
  int[] tabButtonY;

  // Shop screen touch handling: side tabs, back and play buttons, then the buttons of the open tab.
  public void handleTouch2() {
      // Nothing pending, so there is nothing to reset.
      if (xy[0] == -1 && xy[1] == -1)
        return;

      // Side tab column: its width is one sixth of uiImages[6], and it runs from the top of tab 0
      // to the bottom of tab 5.
      if (center - scale(400) - 100 <= xy[0] && xy[0] < center - scale(400) - 100 + uiImages[6].getWidth() / 6
          && tabButtonY[0] <= xy[1] && xy[1] < tabButtonY[5] + uiImages[6].getHeight()) {
        for (int i = 0; i < 6; i++) {
          // Tapping the tab that is already open does nothing, because of the chapter != i test.
          if (tabButtonY[i] <= xy[1] && xy[1] < tabButtonY[i] + uiImages[6].getHeight() && chapter != i) {
            // Tab 1 opens only when isHiddenUnlocked() is true. Otherwise the NO_HIDDEN message is
            // shown and the loop stops.
            if (i == 1 && isHiddenUnlocked() || i != 1) {
              chapter = i;
              selected = 0;
              selected2 = 0;
              // Opening tab 2 with no hero chosen frees all bitmaps and loads hero images. Because
              // selected was just reset, loadHeroImages always gets 0 here, and the thread then
              // pauses 500 ms.
              if (chapter == 2 && player.heroId == -1) {
                recycleAllBitmaps();
                loadHeroImages(selected);
                try {
                  Thread.sleep(500);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              // Each tab opening moves its own tutorial sequence one step, but only from the one
              // expected step.
              if (chapter == 2 && tutorialFlags[2] == 2)
                tutorialFlags[2] = 3;
              if (chapter == 4 && tutorialFlags[3] == 1)
                tutorialFlags[3] = 2;
              if (chapter == 3 && tutorialFlags[4] == 1)
                tutorialFlags[4] = 2;
              playSound(9, false);
              break;
            } else {
              if (i == 1 && !isHiddenUnlocked()) {
                setState(MessageCode.NO_HIDDEN);
              }
              break;
            }
          }
        }
      } else if (scale(1) <= xy[0] && xy[0] < uiImages[3].getWidth() / 2
          && screenHeight - scale(6) - uiImages[3].getHeight() <= xy[1] && xy[1] < screenHeight - scale(6)) {
        // Back button at the bottom left, half as wide as uiImages[3].
        if (stage <= 10)
          setState(Screen.MISSION);
        else
          setState(Screen.WORLDMAP);
        playSound(8, false);
      } else if (screenWidth - scale(1) - uiImages[3].getWidth() / 2 <= xy[0]
          && xy[0] < screenWidth - scale(1) && screenHeight - scale(6) - uiImages[3].getHeight() <= xy[1]
          && xy[1] < screenHeight - scale(6)) {
        // Play button at the bottom right. It needs a chosen hero and a true hasActiveEnemy(), and
        // entering play marks tutorial sequence 2 as finished.
        if (player.heroId == -1) {
          setState(MessageCode.NO_HERO);
        } else if (!hasActiveEnemy()) {
          setState(MessageCode.NO_EQUIP);
        } else {
          playSound(8, false);
          setState(Screen.PLAY);
          tutorialFlags[2] = -1;
        }
      } else { 
        // None of the fixed buttons matched, so the open tab's own buttons are tested.
        switch (chapter) {
        case 0:
        case 1:
          // Main action button (buy, upgrade or revive), at the same spot in every tab.
          if (center - scale(-240) <= xy[0] && xy[0] < center - scale(-240) + uiImages[4].getWidth() / 3
              && scale(375) <= xy[1] && xy[1] < scale(375) + uiImages[4].getHeight()) {
            // The global item index is selected + chapter*9, so tab 0 uses items 0..8 and tab 1
            // uses items 9..17.
            if (itemState[selected + chapter * 9] == 1) {
              if (gold >= artifacts[selected + chapter * 9].price) {
                gold -= artifacts[selected + chapter * 9].price;
                itemState[selected + chapter * 9] = 2;
                if (selected + chapter * 9 == 0
                    && tutorialFlags[2] == 0)
                  tutorialFlags[2] = 1;
                playSound(10, false);
              } else {
                setState(MessageCode.NOT_ENOUGHT_MONEY);
              }
            } else if (itemState[selected + chapter * 9] == 2) {
              if (itemLevels[selected + chapter * 9] < 10) {
                // cost = upgradeBase * 2^(level+1) * 0.2, truncated to an int. With upgradeBase
                // 100, level 0 costs 40 and level 9 costs 20480. Nothing happens once the level
                // reaches 10.
                int cost = (int) (artifacts[selected + chapter * 9].upgradeBase
                    * (Math.pow(2, itemLevels[selected + chapter * 9] + 1)) * 0.2f);
                if (gold >= cost) {
                  gold -= cost;
                  itemLevels[selected + chapter * 9]++;
                  // Stats that depend on item levels are recomputed right after the level rises.
                  updateActorStats();
                  playSound(10, false);
                  if (itemLevels[selected + chapter * 9] >= 5
                      && tutorialFlags[7] == 0)
                    tutorialFlags[7] = 1;
                } else {
                  setState(MessageCode.NOT_ENOUGHT_MONEY);
                }
              }
            }
          } else if (center - scale(361) <= xy[0]
              && xy[0] < center - scale(361) + scale(210) + uiImages[7].getWidth() && scale(94) <= xy[1]
              && xy[1] < scale(94) + scale(230) + uiImages[7].getHeight()) {
            // 3x3 grid: cell i sits in column i%3 at 105-unit steps and row i/3 at 115-unit steps.
            // For example, cell 5 is offset scale(210) across and scale(115) down.
            for (int i = 0; i < 9; i++) {
              if (center - scale(361) + scale(i % 3 * 105) <= xy[0]
                  && xy[0] < center - scale(361) + scale(i % 3 * 105) + uiImages[7].getWidth()
                  && scale(94) + scale(i / 3 * 115) <= xy[1]
                  && xy[1] < scale(94) + scale(i / 3 * 115) + uiImages[7].getHeight()) {
                // A first tap selects a cell, but only if its itemState is at least 1. A second
                // tap on the selected, owned cell asks assignSlot to equip it, and a refusal shows
                // CANNOT_SET.
                if (selected != i && itemState[chapter * 9 + i] >= 1) {
                  selected = i;
                  playSound(8, false);
                  break;
                } else if (selected == i) {
                  if (itemState[selected + chapter * 9] == 2) {
                    if (!assignSlot(selected + chapter * 9)) {
                      setState(MessageCode.CANNOT_SET);
                    }
                  }
                }
                // Only one cell can match, so the search stops whether or not anything changed.
                break;
              }
            }
          } else if (center - scale(420) <= xy[0]
              && xy[0] < center - scale(420) + scale(735) + centerAnims[8].getWidth() / 4
              && screenHeight - scale(12) - centerAnims[8].getHeight() <= xy[1]
              && xy[1] < screenHeight - scale(12)) {
            // Bottom row of eight equip slots, 105 units apart. Tapping an occupied slot empties
            // it, while empty slots are skipped so the loop keeps looking.
            for (int i = 0; i < 8; i++) {
              if (center - scale(420) + scale(i * 105) <= xy[0]
                  && xy[0] < center - scale(420) + scale(i * 105) + centerAnims[8].getWidth() / 4
                  && activeSkills[i] != -1) {
                activeSkills[i] = -1;
                playSound(8, false);
                break;
              }
            }
          }
          break;
        case 2:
          // The hero cycle button works only before a hero is chosen. selected2 wraps 0,1,2,0 and
          // the candidate's stats and images are reloaded.
          if (player.heroId == -1 && center - scale(-226) <= xy[0]
              && xy[0] < center - scale(-226) + uiImages[16].getWidth() && scale(239) <= xy[1]
              && xy[1] < scale(239) + uiImages[16].getHeight()) {
            selected2++;
            if (selected2 > 2)
              selected2 = 0;
            loadPlayerStats();
            selected = 0;
            playSound(8, false);
            recycleAllBitmaps();
            loadHeroImages(selected2);
            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // Tutorial steps 4 and 5 of sequence 2 each advance by one per cycle tap.
            if (tutorialFlags[2] == 4 || tutorialFlags[2] == 5)
              tutorialFlags[2]++;
          } else if (center - scale(-240) <= xy[0]
              && xy[0] < center - scale(-240) + uiImages[4].getWidth() / 3 && scale(375) <= xy[1]
              && xy[1] < scale(375) + uiImages[4].getHeight()) {
            // With no hero yet, the action button commits candidate selected2, reloads stats and
            // starts it at full hp.
            if (player.heroId == -1) {
              setSpeedLevel(selected2);
              loadPlayerStats();
              player.hp = player.maxHp;
              playSound(10, false);
              tutorialFlags[2] = 7;
            } else if (player.hp <= 0) {
              if (gold >= player.level * 500) {
                gold -= player.level * 500;
                player.hp = castles[player.heroId].maxHp;
                player.alive = true;
                playSound(10, false);
              } else {
                setState(MessageCode.REBIRTH_NOMONEY);
              }
            } else if (player.level < 50) {
              if (coinMoney >= 1500) {
                coinMoney -= 1500;
                addProgress(100 - player.progress);
                playSound(10, false);
              } else {
                setState(MessageCode.NOT_ENOUGHT_CASH);
              }
            }
          } else if (center - scale(150) - scale(100) <= xy[0]
              && xy[0] < center - scale(150) + scale(100) && scale(120) <= xy[1]
              && xy[1] < scale(120) + scale(120)) {
            // Sub-panel hit areas: these three branches only change selected, which picks the
            // sub-panel shown.
            selected = 0;
          } else if (center - scale(-8) <= xy[0] && xy[0] < center - scale(-8) + uiImages[18].getWidth()
              && scale(242) <= xy[1] && xy[1] < scale(242) + uiImages[18].getHeight()) {
            selected = 1;
            if (tutorialFlags[2] == 3)
              tutorialFlags[2] = 4;
          } else if (center - scale(-117) <= xy[0]
              && xy[0] < center - scale(-117) + uiImages[18].getWidth() && scale(242) <= xy[1]
              && xy[1] < scale(242) + uiImages[18].getHeight()) {
            selected = 2;
          }
          break;
        case 3:
          if (center - scale(-240) <= xy[0] && xy[0] < center - scale(-240) + uiImages[4].getWidth() / 3
              && scale(375) <= xy[1] && xy[1] < scale(375) + uiImages[4].getHeight()) {
            // Items 0 and 1 double in price every five purchases, because count/5 uses integer
            // division: counts 0..4 cost 1000, 5..9 cost 2000. Item 2 doubles on every purchase:
            // count 0 costs 200 and count 7 costs 25600.
            int price;
            if (selected < 2)
              price = (int) (500 * (Math.pow(2, itemCounts[selected] / 5 + 1)));
            else
              price = (int) (100 * (Math.pow(2, itemCounts[selected] + 1)));
            // Gold is checked before the caps. At a cap with enough gold nothing happens, and at a
            // cap without enough gold the money message is still shown.
            if (gold >= price) {
              if (selected < 2 && itemCounts[selected] < 50) {
                gold -= price;
                itemCounts[selected]++;
                // Cannon bitmaps are rebuilt each time item 0 reaches a multiple of 10 (10, 20 …
                // 50).
                if (selected == 0 && itemCounts[selected] % 10 == 0) {
                  recycleCannonBitmaps();
                  loadCannonBitmaps();
                }
                playSound(10, false);
              } else if (selected == 2 && itemCounts[selected] < 8) {
                gold -= price;
                itemCounts[selected]++;
                // The nth purchase of item 2 sets unlockedFlags[n-1], so eight purchases cover
                // indexes 0..7.
                unlockedFlags[itemCounts[2] - 1] = true; 
                playSound(10, false);
                if (tutorialFlags[4] == 3)
                  tutorialFlags[4] = -1;
              }
            } else {
              setState(MessageCode.NOT_ENOUGHT_MONEY);
            }
          } else if (center - scale(10) <= xy[0]
              && xy[0] < center - scale(10) + uiImages[15].getWidth() / 6
              && scale(90) <= xy[1] && xy[1] < scale(280) + uiImages[15].getHeight()) {
            // Three list rows, 95 units apart, starting at scale(90).
            for (int i = 0; i < 3; i++) {
              if (scale(i * 95 + 90) <= xy[1] && xy[1] < scale(i * 95 + 90) + uiImages[15].getHeight()) {
                selected = i;
                playSound(8, false);
                if (selected == 2 && tutorialFlags[4] == 2)
                  tutorialFlags[4] = 3;
              }
            }
          }
          break;
        case 4:
          if (center - scale(-240) <= xy[0] && xy[0] < center - scale(-240) + uiImages[4].getWidth() / 3
              && scale(375) <= xy[1] && xy[1] < scale(375) + uiImages[4].getHeight()) {
            // Each tab 4 cell can be bought once. After that the action button does nothing for
            // it.
            if (!cellDone[selected]) {
              if (gold >= prices[selected]) {
                gold -= prices[selected];
                cellDone[selected] = true;
                playSound(10, false);
                if (selected == 7
                    && tutorialFlags[3] == 3)
                  tutorialFlags[3] = -1;
              } else {
                setState(MessageCode.NOT_ENOUGHT_MONEY);
              }
            }
          } else if (center - scale(361) <= xy[0]
              && xy[0] < center - scale(361) + scale(210) + uiImages[7].getWidth() && scale(94) <= xy[1]
              && xy[1] < scale(94) + scale(230) + uiImages[7].getHeight()) {
            for (int i = 0; i < 9; i++) {
              if (center - scale(361) + scale(i % 3 * 105) <= xy[0]
                  && xy[0] < center - scale(361) + scale(i % 3 * 105) + uiImages[7].getWidth()
                  && scale(94) + scale(i / 3 * 115) <= xy[1]
                  && xy[1] < scale(94) + scale(i / 3 * 115) + uiImages[7].getHeight()) {
                if (selected != i) {
                  selected = i;
                  playSound(8, false);
                  if (selected == 7 && tutorialFlags[3] == 2)
                    tutorialFlags[3] = 3;
                } else if (selected == i) {
                  if (cellDone[i]) {
                    // Cells are passed to assignSlot offset by 100, which keeps them apart from
                    // item indexes 0..17 and from the 200+ range used in tab 5.
                    if (!assignSlot(selected + 100)) {
                      setState(MessageCode.CANNOT_SET);
                    }
                  }
                }
                break;
              }
            }
          } else if (center - scale(302) <= xy[0]
              && xy[0] < center - scale(302) + scale(525) + centerAnims[8].getWidth() / 4
              && screenHeight - scale(12) - centerAnims[8].getHeight() <= xy[1]
              && xy[1] < screenHeight - scale(12)) {
            // Same slot-clearing row as in tabs 0 and 1, but spaced 75 units apart from center -
            // scale(302).
            for (int i = 0; i < 8; i++) {
              if (center - scale(302) + scale(i * 75) <= xy[0]
                  && xy[0] < center - scale(302) + scale(i * 75) + centerAnims[8].getWidth() / 4
                  && activeSkills[i] != -1) {
                activeSkills[i] = -1;
                playSound(8, false);
                break;
              }
            }
          }
          break;
        case 5:
          if (center - scale(-282) <= xy[0] && xy[0] < center - scale(-282) + uiImages[25].getWidth()
              && scale(289) <= xy[1] && xy[1] < scale(289) + uiImages[25].getHeight()) {
            // The info dialog is built and shown through uiHandler, on the thread whose looper
            // that handler uses.
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(R.drawable.cashicon);
                builder.setTitle(R.string.tip);
                LinearLayout layout;
                TextView text;
                text = new TextView(getContext());
                text.setText(getContext().getString(R.string.tooltip4));
                layout = new LinearLayout(getContext());
                layout.addView(text);
                layout.setOrientation(LinearLayout.VERTICAL);
                builder.setView(layout);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                  }
                });
                Dialog d = builder.create();
                d.show();
              }
            });
          } else if (center - scale(-240) <= xy[0]
              && xy[0] < center - scale(-240) + uiImages[4].getWidth() / 3 && scale(375) <= xy[1]
              && xy[1] < scale(375) + uiImages[4].getHeight()) {
            // coinMoney is checked first. Each case then checks its own cap before charging, so a
            // CANNOT_BUY result leaves coinMoney unchanged.
            if (coinMoney >= cashPrice[selected2 * 9 + selected]) {
              switch (selected2 * 9 + selected) {
              case 0:
                // Gold is capped at 99999999, and a purchase that would pass the cap is refused
                // outright, not trimmed.
                if (gold + 25000 <= 99999999) {
                  gold += 25000;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 1:
                if (gold + 100000 <= 99999999) {
                  gold += 100000;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 2:
                // Stacks grow by 5 up to 99. A count of 94 can reach 99, but 95 is refused because
                // 100 is over the cap.
                if (bonusCount2[0] + 5 <= 99) {
                  bonusCount2[0] += 5;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 3:
                if (bonusCount2[1] + 5 <= 99) {
                  bonusCount2[1] += 5;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 4:
                if (bonusCount2[2] + 5 <= 99) {
                  bonusCount2[2] += 5;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 5:
                // One-time purchases: allowed only while the flag is still 0.
                if (bonusCount2[3] == 0) {
                  bonusCount2[3] = 1;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 6:
                if (bonusCount2[4] == 0) {
                  bonusCount2[4] = 1;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              case 7:
                // Refused only when both counters would pass 50. Otherwise both gain 5 and are
                // clamped, so 48 and 20 become 50 and 25.
                if (itemCounts[0] + 5 > 50 && itemCounts[1] + 5 > 50) {
                  setState(MessageCode.CANNOT_BUY);
                } else {
                  itemCounts[0] += 5;
                  if (itemCounts[0] > 50)
                    itemCounts[0] = 50;
                  itemCounts[1] += 5;
                  if (itemCounts[1] > 50)
                    itemCounts[1] = 50;
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  // Cannon bitmaps are rebuilt because itemCounts[0] changed, just as on the gold
                  // purchase path.
                  recycleCannonBitmaps();
                  loadCannonBitmaps();
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                }
                break;
              case 8:
                // Clears the current hero so tab 2 offers the candidate choice again. It is
                // refused when no hero is set.
                if (player.heroId != -1) {
                  player.heroId = -1;
                  loadPlayerStats();
                  coinMoney -= cashPrice[selected2 * 9 + selected];
                  playSound(10, false);
                  setState(MessageCode.CASH_BUY);
                } else {
                  setState(MessageCode.CANNOT_BUY);
                }
                break;
              }
            } else {
              setState(MessageCode.NOT_ENOUGHT_CASH);
            }
          } else if (center - scale(361) <= xy[0]
              && xy[0] < center - scale(361) + scale(210) + uiImages[7].getWidth() && scale(94) <= xy[1]
              && xy[1] < scale(94) + scale(230) + uiImages[7].getHeight()) {
            for (int i = 0; i < 9; i++) {
              if (center - scale(361) + scale(i % 3 * 105) <= xy[0]
                  && xy[0] < center - scale(361) + scale(i % 3 * 105) + uiImages[7].getWidth()
                  && scale(94) + scale(i / 3 * 115) <= xy[1]
                  && xy[1] < scale(94) + scale(i / 3 * 115) + uiImages[7].getHeight()) {
                if (selected != i) {
                  selected = i;
                  playSound(8, false);
                } else if (selected == i) {
                  // Only cells 3..5 can be equipped here. Cell n checks the stack bonusCount2[n-2]
                  // that its product fills, and is passed to assignSlot as 200..202.
                  if (3 <= selected && selected <= 5) {
                    if (bonusCount2[selected - 2] > 0) {
                      if (!assignSlot(selected - 3 + 200)) {
                        setState(MessageCode.CANNOT_SET);
                      }
                    }
                  }
                }
                break;
              }
            }
          } else if (center - scale(420) <= xy[0]
              && xy[0] < center - scale(420) + scale(735) + centerAnims[8].getWidth() / 4
              && screenHeight - scale(12) - centerAnims[8].getHeight() <= xy[1]
              && xy[1] < screenHeight - scale(12)) {
            for (int i = 0; i < 8; i++) {
              if (center - scale(420) + scale(i * 105) <= xy[0]
                  && xy[0] < center - scale(420) + scale(i * 105) + centerAnims[8].getWidth() / 4
                  && activeSkills[i] != -1) {
                activeSkills[i] = -1;
                playSound(8, false);
                break;
              }
            }
          }
          break;
        }
      }
    
    // Marks the touch as handled so a later call does not act on it again.
    xy[0] = -1;
    xy[1] = -1;
  }

  /**
   * Tabs 0 and 1 cycle animFrame1 through 0..3 and tab 2 through 0..9. Other tabs leave it
   * unchanged.
   */
  public void updateAnimation() {
    
    if (chapter >= 0 && chapter <= 1) {
      animFrame1++;
      if (animFrame1 > 3)
        animFrame1 = 0;
    } else if (chapter == 2) {
      animFrame1++;
      if (animFrame1 > 9)
        animFrame1 = 0;
    }
    // animFrame2 cycles 0..2. When both this test and the tutorial test below are true, it
    // advances twice in one call.
    if (player.heroId == -1 && chapter != 2) {
      animFrame2++;
      if (animFrame2 > 2)
        animFrame2 = 0;
    }
    // Any tutorial sequence still in progress keeps animFrame2 moving.
    if (tutorialFlags[2] != -1 || tutorialFlags[3] > 0
        || tutorialFlags[4] > 0) {
      animFrame2++;
      if (animFrame2 > 2)
        animFrame2 = 0;
    }
  }
}
