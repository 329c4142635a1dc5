/*
 * Draws parts of the game screen on a SurfaceView: the shop purchase dialog and its popups,
 * shadows under units, a start countdown, and depth-sorted entity drawing; it also starts the
 * first unit that is eligible to shoot. The methods share state through instance fields. itemIndex
 * picks one shop item across several parallel arrays, popupType picks the overlay drawn over the
 * shop, and counter2 drives both drawCountdown and updateTutorial. sortDrawOrder fills drawOrder
 * and drawKeys, which drawSortedEntities then reads, so it must run first in each frame.
 */
package net.welvilio.binglinchengxia;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	static String statusText;
	/**
	 * Chooses the text set: 0 gives Korean, 1 English, 2 Japanese, and any other value Chinese;
	 * loadCountImages also swaps in a different second count image when it is 3.
	 */
	public static int language;
	static Bitmap sharedBitmap;
	Bitmap shadowBitmap;
	Scene gameMode;
	int auxValue;
	int auxValue2;
	int auxValue3;
	boolean auxFlag;
	boolean auxFlag2;
	int auxValue4;
	int auxValue5;
	int coinMoney;
	int scrollX;
	/**
	 * Countdown step: values 1..12 show the number sheet, 13..17 show the second count image, and
	 * anything above 17 makes updateTutorial finish the countdown.
	 */
	int counter2;
	int bonusIndex2;
	/**
	 * Overlay drawn over the shop: 1 is the purchase confirmation, 2 the charge-complete notice, 3
	 * the too-much-cash notice; any other value draws no overlay.
	 */
	int popupType;
	/**
	 * Shared index into cashAmounts, discountPercents, cashLabels, itemNames and the four-entry
	 * slot tables in drawShopDialog, so it must stay in 0..3.
	 */
	int itemIndex;
	int screenWidth;
	int screenHeight;
	int centerX;
	int attackRange;
	Bitmap[] effectBitmaps;
	Bitmap[] iconBitmaps;
	Bitmap[] shopBitmaps;
	Bitmap[] bulletBitmaps;
	int[] enemyScores;
	int[] auxValues;
	int[] auxValues2;
	int[] auxValues3;
	UnitState[] enemies;
	Player player;
	Monster[] enemies2;
	int[] tutorialFlags;
	/**
	 * Entity codes in draw order: 0..99 index enemies, 100..199 index enemies2 offset by 100, 200
	 * is the player, and -1 marks an empty slot.
	 */
	int[] drawOrder;
	/**
	 * Sort key for the drawOrder entry at the same position; the two arrays are always swapped
	 * together.
	 */
	int[] drawKeys;
	String[] cashLabels;
	String[] itemNames;
	int[] discountPercents;
	int[] cashAmounts;

	/**
	 * Draws the full shop screen in a fixed order: background, coin count, the four item slots,
	 * localized price text, the OK button, and last the overlay chosen by popupType, so the
	 * overlay covers everything else.
	 */
	public void drawShopDialog() {
		int i2, j;
		// Tiles shopBitmaps[1] over the area; the +1 covers the remainder. For example, with a
		// 64-pixel tile, 800/64 = 12 and +1 gives 13 columns, which covers 832.
		for (i2 = 0; i2 < identity(800) / shopBitmaps[1].getWidth() + 1; i2++) {
			for (j = 0; j < identity(480) / shopBitmaps[1].getHeight() + 1; j++) {
				drawBitmapAnchored(i2 * shopBitmaps[1].getWidth(), j * shopBitmaps[1].getHeight(), shopBitmaps[1], 100, 0, 0);
			}
		}
		drawBitmapAnchored(centerX, attackRange, shopBitmaps[8], 100, 0, 1);
		// 코인 영역
		drawBitmapAnchored(identity(152), identity(42), shopBitmaps[0], 100, 0, 0);
		drawNumber(identity(175), identity(61), 11, effectBitmaps[24],
				coinMoney, 7, -7, 0, 10);// 코인 표시
		drawBitmapAnchored(identity(155), identity(23), shopBitmaps[10], 100, 0, 0);
		drawBitmapAnchored(identity(centerX), identity(82), shopBitmaps[11], 100, 0, 1);
		drawBitmapAnchored(identity(879), identity(45), shopBitmaps[4], 100, 0, 0);

		// The four item slots form a 2x2 grid; the selection frame is drawn 6 left and 6 down from
		// the chosen slot, before the slot images.
		int[] abx = { 151, 563, 151, 563 };
		int[] aby = { 121, 121, 256, 256 };
		drawBitmapAnchored(identity(abx[itemIndex] - 6),
				identity(aby[itemIndex] + 6), shopBitmaps[6], 100, 0, 0);
		for (j = 0; j < 4; j++) {
			// Every slot uses the same sheet with 4 passed as the count, and j as the frame, so
			// slot j shows frame j.
			drawBitmapScaled(identity(abx[j]), identity(aby[j]), 4, shopBitmaps[5], j,
					100, 0, 0);
		}
		int[] abx2 = { 312, 726, 312, 726 };
		int[] aby2 = { 139, 139, 274, 274 };
		for (j = 0; j < 4; j++) {
			drawBitmapScaled(identity(abx2[j]), identity(aby2[j]), 4, shopBitmaps[12], j,
					100, 0, 0);
		}
		// ==============
		// 대사날리기
		// ==============

		if (language == 0) {

			drawText(identity(140), identity(400),
					cashAmounts[itemIndex] + " cash 를 ", 100, 0, 0, 0, 0, true,
					22);
			drawText(identity(320), identity(400), discountPercents[itemIndex]
					+ "%", 100, 255, 0, 0, 0, true, 28);
			drawText(identity(380), identity(400), "할인된 금액", 100, 0, 0, 0, 0,
					true, 22);
			drawText(identity(140), identity(430), cashLabels[itemIndex]
					+ "원에 구매하시겠습니까?", 100, 0, 0, 0, 0, true, 22);

		} else if (language == 1) {

			drawText(identity(355), identity(450), cashAmounts[itemIndex]
					+ " CASH ", 100, 0, 0, 0, 0, true, 22);
			drawText(identity(495), identity(450), discountPercents[itemIndex]
					+ "%", 100, 255, 0, 0, 0, true, 28);
			drawText(identity(565), identity(450), "discount  $", 100, 0, 0, 0,
					0, true, 22);
			drawText(identity(140), identity(405), itemNames[itemIndex], 100, 0,
					0, 0, 0, true, 22);
			drawText(identity(centerX), identity(485),
					"Do you want to buy?", 100, 0, 0, 0, 1, true, 22);

		} else if (language == 2) {

			drawText(identity(140), identity(380), cashAmounts[itemIndex]
					+ " CASH ", 100, 0, 0, 0, 0, true, 22);
			drawText(identity(310), identity(380), discountPercents[itemIndex]
					+ "%", 100, 255, 0, 0, 0, true, 28);
			drawText(identity(350), identity(380), "セール価格", 100, 0, 0, 0, 0,
					true, 22);
			drawText(identity(140), identity(405), "$" + itemNames[itemIndex]
					+ "で購買しますか？", 100, 0, 0, 0, 0, true, 22);

		} else {

			// In the Chinese text, a zero discount shows only the plain price line.
			if (discountPercents[itemIndex] == 0) {
				String Tmp = "购买" + cashAmounts[itemIndex] + "冰源石仅需"
						+ itemNames[itemIndex] + "元";

				drawText(centerX, identity(450), Tmp, 100, 0, 0, 0,
						1, true, 22);
			} else {
				String Tmp;
				// Splits the percentage into tens and units digits. For example, 85 gives i=8 and
				// t=5, so the text reads 8.5; 70 gives t=0, so only 7 is shown.
				int i = discountPercents[itemIndex] / 10;
				int t = discountPercents[itemIndex] % 10;

				if (t == 0) {
					Tmp = "购买" + cashAmounts[itemIndex] + "冰源石即享" + i
							+ "折,折后仅需" + itemNames[itemIndex] + "元";
				} else {
					Tmp = "购买" + cashAmounts[itemIndex] + "冰源石即享" + i + "."
							+ t + "折,折后仅需" + itemNames[itemIndex] + "元";
				}

				drawText(centerX, identity(450), Tmp, 100, 0, 0,
						0, 1, true, 22);
			}
			drawText(identity(centerX), identity(485), "快来抢购吧~", 100,
					0, 0, 0, 1, true, 22);
		}

		// ok버튼
		drawBitmapAnchored(identity(416), identity(503), shopBitmaps[2], 100, 0, 0);

		// Darkens the whole screen with a translucent fill before the confirmation box, so the
		// shop stays visible behind it.
		if (popupType == 1) {// 검은 배경 띄우기
			drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0,
					true);// 반투명

			// Builds the box from three frames of shopBitmaps[8], stepped by a third of its width:
			// frame 0 on the left, frame 1 twice in the middle, and frame 2 on the right. With a
			// 300-pixel bitmap the pieces start at identity(231) plus 0, 100, 200 and 300.
			drawBitmapScaled(identity(231), identity(109), 3, shopBitmaps[8], 0, 100, 0,
					0);
			drawBitmapScaled(identity(231) + shopBitmaps[8].getWidth() / 3, identity(109),
					3, shopBitmaps[8], 1, 100, 0, 0);
			drawBitmapScaled(identity(231) + shopBitmaps[8].getWidth() / 3 * 2,
					identity(109), 3, shopBitmaps[8], 1, 100, 0, 0);
			drawBitmapScaled(identity(231) + shopBitmaps[8].getWidth() / 3 * 3,
					identity(109), 3, shopBitmaps[8], 2, 100, 0, 0);

			if (language == 0) {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " cash'를", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), "구입하시겠습니까? ", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), cashLabels[itemIndex]
						+ "원의 정보이용료와 소량의", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(230), "통화료가 부과됩니다.", 100, 0, 0, 0, 1, true, 18);

			} else if (language == 1) {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " CASH'", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), "discount $" + cashLabels[itemIndex],
						100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), "Do you want to buy?", 100,
						0, 0, 0, 1, true, 18);

			} else if (language == 2) {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " CASHを'", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), cashLabels[itemIndex]
						+ "情報利用料と少量の", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), "通話料が賦課されます", 100, 0, 0,
						0, 1, true, 18);

			} else {

				drawText(identity(400), identity(160), "'" + cashAmounts[itemIndex]
						+ " cash'", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(180), "您想购买冰源石吗? ", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(210), "$" + cashLabels[itemIndex]
						+ "元的通信使用费和少量的", 100, 0, 0, 0, 1, true, 18);
				drawText(identity(400), identity(230), "通话费", 100, 0, 0, 0, 1,
						true, 18);
			}

			// Two buttons share the shopBitmaps[9] sheet, as frames 0 and 1.
			drawBitmapScaled(identity(282), identity(257), 3, shopBitmaps[9], 0, 100, 0,
					0);
			drawBitmapScaled(identity(449), identity(257), 3, shopBitmaps[9], 1, 100, 0,
					0);

		} else if (popupType == 2) {
			// Charge-complete notice. The Chinese branch places its text around centerX with
			// larger fonts, while the other languages use fixed x positions.
			drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0,
					true);// 반투명
			// 알림창 배경
			drawBitmapAnchored(identity(centerX), identity(attackRange),
					iconBitmaps[1], 100, 0, 1);

			if (language == 0) {

				drawText(identity(400), identity(220), cashAmounts[itemIndex]
						+ " CASH가 충전되었습니다.", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250), "구매해주셔서 감사합니다.", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "확인", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 1) {

				drawText(identity(400), identity(220), "Charged "
						+ cashAmounts[itemIndex] + " CASH.", 100, 0, 0, 0, 1,
						false, 20);
				drawText(identity(400), identity(250), "Thank you for buying.",
						100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "OK", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 2) {

				drawText(identity(400), identity(220), cashAmounts[itemIndex]
						+ "CASHがチャージされました.", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250), "ご購入ありがとうございます。", 100,
						0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "確認", 100, 0, 0, 0, 1,
						false, 20);

			} else {

				drawText(identity(centerX), identity(265), "已充值"
						+ cashAmounts[itemIndex] + " 冰源石.", 100, 255, 255,
						255, 1, false, 36);
				drawText(identity(centerX), identity(331), "谢谢惠顾。", 100, 0, 0,
						0, 1, false, 30);
				// 확인버튼 관련
				drawBitmapAnchored(identity(centerX), identity(390),
						iconBitmaps[9], 100, 0, 1);
				drawText(identity(centerX), identity(400), "确认", 100,
						255, 255, 255, 1, false, 36);

			}

		} else if (popupType == 3) {
			// Notice shown when the held cash is too high to buy more. Unlike popupType 2, its
			// background is placed at fixed coordinates rather than centerX and attackRange.
			drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0,
					true);// 반투명
			drawBitmapAnchored(identity(400), identity(240), iconBitmaps[1],
					100, 0, 1);

			if (language == 0) {

				drawText(identity(400), identity(220), "보유 캐시가 너무 많아", 100, 0,
						0, 0, 1, false, 20);
				drawText(identity(400), identity(250), "더이상 구매할 수 없습니다.", 100, 0,
						0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "확인", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 1) {

				drawText(identity(400), identity(220),
						"There are too many Item.", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250),
						"Can't buy anymore.", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "Ok", 100, 0, 0, 0, 1,
						false, 20);

			} else if (language == 2) {

				drawText(identity(400), identity(220),
						"保有したキャッシュがあまりにも多くて", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250),
						"これ以上購入することができません.", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "はい", 100, 0, 0, 0, 1,
						false, 20);

			} else {

				drawText(identity(400), identity(220),
						"已有的冰源石太多", 100, 0, 0, 0, 1, false, 20);
				drawText(identity(400), identity(250),
						"不能再购买", 100, 0, 0, 0, 1, false, 20);
				// 확인버튼 관련
				drawBitmapAnchored(identity(375), identity(280), iconBitmaps[9],
						100, 0, 1);
				drawText(identity(420), identity(285), "确认", 100, 0, 0, 0, 1,
						false, 20);

			}

		}

		return;

	}

	/**
	 * Draws shadows only: the player's first, then one per active unit in both pools. Shadows are
	 * picked as frames 0..2 of the three-frame shadowBitmap, and each is offset by scrollX.
	 */
	public void drawSprites() {
		if (player.active) {
			// Facing 0 uses shadow frame 2, and any other facing uses frame 1.
			int i2 = player.facing == 0 ? 2 : 1;
			drawBitmapScaled(player.posX + scrollX, player.posY, 3, shadowBitmap, i2, 100, 0, 1);
		}

		for (int i = 0; i < 100; i++) {
			if (enemies[i].active) {
				int k = 0;
				// Shadow size depends on type % 9: class 5, or class 8 in state 1, gets frame 2;
				// class 8 in state 0 gets frame 1; every other class gets frame 0.
				if (enemies[i].type % 9 == 5
						|| (enemies[i].type % 9 == 8 && enemies[i].state == 1))
					k = 2;
				else if (enemies[i].type % 9 == 8 && enemies[i].state == 0)
					k = 1;
				// A unit whose posY is above its ground line has its shadow pinned to groundOffset
				// + identity(480) - identity(100) + identity(94), so the shadow stays on the
				// ground while the unit rises. Otherwise the shadow is drawn at posY.
				if (enemies[i].posY < identity(574) - identity(100) + enemies[i].groundOffset)
					drawBitmapScaled(enemies[i].posX + scrollX, enemies[i].groundOffset
							+ (identity(480) - identity(100) + identity(94)), 3, shadowBitmap, k,
							100, 0, 1);
				else
					drawBitmapScaled(enemies[i].posX + scrollX, enemies[i].posY, 3,
							shadowBitmap, k, 100, 0, 1);
			}
		}

		for (int i3 = 0; i3 < 100; i3++) {
			if (enemies2[i3].active) {
				int j = 0;
				// Kinds 5, 9, 10, 11 and 15 get frame 2; kinds 6, 7, 12, 13 and 14 get frame 1;
				// all other kinds get frame 0.
				if (enemies2[i3].kind == 11 || enemies2[i3].kind == 15 || enemies2[i3].kind == 9
						|| enemies2[i3].kind == 10 || enemies2[i3].kind == 5)
					j = 2;
				else if (enemies2[i3].kind == 12 || enemies2[i3].kind == 13 || enemies2[i3].kind == 14
						|| enemies2[i3].kind == 6 || enemies2[i3].kind == 7)
					j = 1;
				// Kinds 6..10 always have their shadow on a fixed ground line, whatever their
				// posY.
				if (enemies2[i3].kind > 5 && enemies2[i3].kind < 11)
					drawBitmapScaled(enemies2[i3].posX + scrollX, identity(480) - identity(110) + identity(94),
							3, shadowBitmap, j, 100, 0, 1);
				else
					drawBitmapScaled(enemies2[i3].posX + scrollX, enemies2[i3].posY, 3, shadowBitmap, j, 100, 0, 1);
			}
		}
	}

	/**
	 * Scans enemies in index order and starts at most one shot per call. The first active unit
	 * whose action is SHOOT, whose enemyScores entry for its full type is at least 5, and whose
	 * state is 0 moves to state 1. It records its start position and restarts shotTimer, and the
	 * method returns true; if no unit qualifies it returns false.
	 */
	public boolean triggerShot() {
		for (int i = 0; i < 100; i++) {
			if (enemies[i].active && enemies[i].action == UnitAction.SHOOT
					&& enemyScores[enemies[i].type] >= 5 && enemies[i].state == 0) {
				enemies[i].ready = false;
				enemies[i].state = 1;
				enemies[i].startX = enemies[i].posX;
				enemies[i].startY = enemies[i].posY;
				enemies[i].shotTimer = 0;
				// Maps type % 9 to a sound index: classes 1 and 5 share sound 1, and classes 4 and
				// 7 share sound 4.
				int[] a2 = { 0, 1, 2, 3, 4, 1, 5, 4, 6 };// 테이블
				setSoundPlaying(a2[enemies[i].type % 9], false);
				return true;
			}
		}

		return false;
	}

	public void loadCountImages() {
		// The second count image is loaded unconditionally first; for language 3 it is released
		// and replaced, so only the replacement stays referenced.
		bulletBitmaps[0] = loadBitmap("start_count1");
		bulletBitmaps[1] = loadBitmap("start_count2");
		if (language == 3) {
			recycleBitmap(bulletBitmaps[1]);
			bulletBitmaps[1] = loadBitmap("start_count2_ch");
		}
	}

	/**
	 * Releases both count bitmaps, so drawCountdown must not be called with these images
	 * afterwards unless loadCountImages runs again.
	 */
	public void recycleCountImages() {
		recycleBitmap(bulletBitmaps[0]);
		recycleBitmap(bulletBitmaps[1]);
	}

	/**
	 * Advances the countdown by one step per call. Once counter2 passes 17, every call releases
	 * the count images and may set overlays.
	 */
	public void updateTutorial() {
		counter2 += 1;
		if (counter2 > 17) {
			recycleCountImages();
			// Setting flag 5 means this first-time tutorial shows only once, while flag 7 equal to
			// 1 shows the tutorial every time.
			if (tutorialFlags[5] == 0) {
				tutorialFlags[5] = 1;
				setOverlay(Overlay.TUTO);
			}
			if (tutorialFlags[7] == 1) {
				setOverlay(Overlay.TUTO);
			}
			if (gameMode == Scene.BONUS) {
				// Only bonusIndex2 values 0..2 select an explanation overlay; other values set
				// none.
				switch (bonusIndex2) {
				case 0:
					setOverlay(Overlay.BONUS_EX1);
					break;
				case 1:
					setOverlay(Overlay.BONUS_EX2);
					break;
				case 2:
					setOverlay(Overlay.BONUS_EX3);
					break;
				}
			}
		}
	}

	public void drawCountdown() {
		// Steps 1..12 show frame 2 - (counter2 - 1) / 4 of the three-frame sheet. For example,
		// counter2 = 1..4 gives frame 2, 5..8 gives frame 1, and 9..12 gives frame 0. The first
		// step of each group of four passes 200 and 30 instead of 100 and 100.
		if (1 <= counter2 && counter2 <= 12) {
			int width = 100;
			int height = 100;

			if (((counter2 - 1) % 4) == 0) {
				width = 200;
				height = 30;
			} else if (((counter2 - 1) % 4) == 0) {
				width = 300;
				height = 60;
			} else {
				width = 100;
				height = 100;
			}
			drawBitmapRepeated(centerX, attackRange, 3, bulletBitmaps[0],
					2 - ((counter2 - 1) / 4), width, height, 0, 1);
		} else if (13 <= counter2 && counter2 <= 17) {
			int width = 100;
			int height = 100;
			// Steps 13 and 14 pass 180/30 and 150/60, then 15..17 pass 100/100.
			if (counter2 == 13) {
				width = 180;
				height = 30;
			} else if (counter2 == 14) {
				width = 150;
				height = 60;
			} else {
				width = 100;
				height = 100;
			}
			drawBitmapRepeated(centerX, attackRange, 1, bulletBitmaps[1],
					0, width, height, 0, 1);
		}
	}

	// sort by y so that entities lower on screen are drawn later
	void sortDrawOrder() {
		// Keys for enemies use their ground line, identity(480) - identity(100) + groundOffset,
		// not posY, so a raised unit sorts by where it stands. enemies2 and the player use posY.
		int i, j;
		// Clearing to -1 marks every slot free; entities are then placed into the first free slot
		// in the order enemies, enemies2, player.
		for (i = 0; i < drawOrder.length; i++)
			drawOrder[i] = -1;
		for (i = 0; i < enemies.length; i++) {
			if (enemies[i].active) {
				for (j = 0; j < drawOrder.length; j++) {
					if (drawOrder[j] == -1) {
						drawOrder[j] = i;
						drawKeys[j] = (identity(480) - identity(100) + enemies[i].groundOffset);
						break;
					}
				}
			}
		}
		for (i = 0; i < enemies2.length; i++) {
			if (enemies2[i].active) {
				for (j = 0; j < drawOrder.length; j++) {
					if (drawOrder[j] == -1) {
						drawOrder[j] = i + 100;
						drawKeys[j] = enemies2[i].posY;
						break;
					}
				}
			}
		}
		if (player.active) {
			for (j = 0; j < drawOrder.length; j++) {
				if (drawOrder[j] == -1) {
					drawOrder[j] = 200;
					drawKeys[j] = player.posY;
					break;
				}
			}
		}
		// Bubble sort in ascending key order over positions 0..200, so drawOrder and drawKeys need
		// at least 201 entries. Empty slots keep whatever key was left in drawKeys and may end up
		// between real entries, but drawSortedEntities skips them.
		for (i = 200; i >= 1; i--) {
			for (j = 0; j < i; j++) {
				if (drawKeys[j] > drawKeys[j + 1]) {
					int tempKey = drawKeys[j];
					drawKeys[j] = drawKeys[j + 1];
					drawKeys[j + 1] = tempKey;
					int tempIdx = drawOrder[j];
					drawOrder[j] = drawOrder[j + 1];
					drawOrder[j + 1] = tempIdx;
				}
			}
		}
	}

	/**
	 * Decodes each code from sortDrawOrder and draws lowest key first, so later entries appear in
	 * front. Codes of -1 match no branch and draw nothing.
	 */
	void drawSortedEntities() {
		for (int i = 0; i < drawOrder.length; i++) {
			if (drawOrder[i] >= 0 && drawOrder[i] < 100)
				drawUnit(drawOrder[i]);
			else if (100 <= drawOrder[i] && drawOrder[i] < 200)
				drawActor(drawOrder[i] - 100);
			else if (drawOrder[i] == 200)
				drawPlayer();
		}
	}

}
