/*
 * Draws the layered backdrop for the stage that difficulty selects, and places that stage's moving
 * objects. randomizeObjects clears the shared object and particle arrays through resetState2, then
 * refills them with random positions for stages 0 and 1. drawScene2 reads those same arrays,
 * together with frameCounters, each time it runs. Each scenery piece is drawn at scrollX plus a
 * fixed stage-relative x from per-stage tables, so changing scrollX shifts the whole backdrop at
 * once. The bitmap arrays, stageWidths, frameCounters and the five-slot arrays must be assigned
 * before either method is called, since both dereference them without checks.
 */
package net.welvilio.binglinchengxia;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Picks the switch branch in both methods and indexes stageWidths. Values 0 to 4 have scenery,
	 * and only 0 and 1 get randomized objects.
	 */
	int difficulty;
	int screenWidth;
	int screenHeight;

    /**
     * Added to every stage-relative x in drawScene2, except the two fixed overlays in stages 1 and
     * 2, so every piece moves by the same amount.
     */
    int scrollX;

    /**
     * drawScene2 uses slots 0 to 5 as backdrop layers; slot 0 is drawn for every stage.
     */
    Bitmap[] heroFrames = new Bitmap[6];
    /**
     * Eleven slots; drawScene2 reads indexes 0 to 10 as scenery and animated sprites, depending on
     * the stage.
     */
    Bitmap[] digitImages = new Bitmap[11];
    Bitmap[] bannerBitmaps;
	Bitmap[] chargeEffects;
	Bitmap[] bossImages;
	int[] stageWidths;
    /**
     * objectX, objectY, particleX, particleY and particleFrame are read and written only at
     * indexes 0 to 4, so each needs at least five slots.
     */
    int[] objectX;
    int[] objectY;
    int[] particleX;
    int[] particleY;
    int[] particleFrame;
    /**
     * Index 0 is passed as a frame to drawBitmapScaled. Index 1 selects an entry of the
     * three-entry scale table in stage 1, so it must stay between 0 and 2.
     */
    int[] frameCounters;
    static String statusText;

	// Draws the scrolling background layers of the current stage.
	public void drawScene2() {
	
		// The tables are rebuilt on each call. A y table enters as screenHeight - identity(640 - y
		// - bitmap height); for example, groundY 105 with a 50-high heroFrames[1] gives
		// screenHeight - identity(485).
		int[] groundX = { 49, 265, 551, 725, 951, 1175, 1464 };
		int[] groundY = { 105, 140, 111, 160, 160, 109, 108 };

		int[] dirtX = { 45, 153, 247, 350, 448, 552, 662, 752, 842, 951, 1050, 1143, 1243, 1344, 1457 };
		int[] dirtY = { 271, 270, 271, 271, 276, 272, 276, 270, 277, 277, 276, 271, 276, 266, 271 };

		int[] iceX = { 56, 352, 662, 1030, 1372 };

		int[] tree2X = { 226, 581, 906, 1271 };
		int[] bushX = { 289, 813, 1183, 1451 };

		int[] tree1X = { 23, 343, 447, 739, 1018, 1272 };
		int[] snowX = { 66, 198, 1061, 1316 };
		int[] rockX = { 100, 277, 480, 636, 811, 918, 1130, 1409 };
		int[] rockY = { 128, 109, 128, 61, 128, 61, 111, 128 };
		// Stays zero except slots 1 and 4. It is passed per rock as drawBitmapAnchored's fifth
		// argument and must match rockX in length, or indexing throws.
		int[] rockFlipX = new int[8];
		rockFlipX[1] = 1;
		rockFlipX[4] = 1;

		int[] cloudX = { 22, 568, 1101 };
		int[] cloudBigX = { 272, 885, 1365 };
		int[] iceRockLX = { 23, 418, 909, 1294 };
		int[] iceRockSX = { 229, 667, 1157, 1520 };
		int[] seaRockX = { 135, 500, 836, 1205 };
		int[] bridgeX = { 200, 622, 925, 1119, 1510, 2031 };

		int[] bridgeDirtX = { 34, 334, 844, 1248, 1770, 1889, 2278 };
		int[] bridgeStoneX = { 79, 389, 472, 671, 959, 1070, 1347, 1446, 1598, 1930, 2109 };
		int[] bridgeStoneY = { 158, 158, 176, 159, 159, 159, 159, 177, 158, 158, 158 };

		int[] snowmanX = { 133, 666, 1171, 1590, 1845 };
		int[] snowmanY = { 366, 371, 365, 362, 381 };
		int[] snowmanHatX = { 272, 885, 1365 };
		int[] giantStoneX = { 445, 811, 1254, 1834, 2089 };
		int[] giantStoneY = { 344, 343, 347, 347, 345 };

		int[] baseRockX = { 114, 502, 1061, 1320, 1636, 2060, 2337 };
		int[] baseRockY = { 328, 329, 327, 333, 327, 327, 333 };
		int[] baseDirtX = { 168, 859, 1777, 2217 };
		int[] baseDirtY = { 304, 302, 305, 305 };

		int[] topRockX = { 234, 442, 802, 1040, 1277, 1454 };
		int[] rockPileX = { 17, 375, 651, 1142 };
		int[] springX = { 20, 286, 517, 783, 1074, 1416 };
		int[] stonePlatformX = { 80, 529, 877, 1303 };
		int[] stoneTowerX = { 25, 447, 819, 1057 };
		int[] stoneTowerY = { 358, 358, 362, 360 };

		int[] hatSnowmanX = { 702, 1168 };
		int[] snowBannerX = { 570, 1268 };
		int[] snowFarPeakX = { 52, 210, 370, 764, 965, 1017, 1432, 1498, 1525 };
		int[] snowFarPeakY = { 344, 352, 347, 344, 360, 346, 346, 362, 353 };
		int[] snowMidPeakX = { 117, 583, 840, 1330, 1742, 2108 };
		int[] snowBigPeakX = { 596, 1343, 1753 };
		int[] snowPeak2X = { 112, 369, 718, 908, 1135, 1263, 1500, 1800, 2060, 2201 };
		int[] snowPeak2Y = { 319, 319, 319, 315, 311, 310, 311, 311, 312, 317 };
		// Ten entries to pair one-to-one with snowPeak2X. Slots 3, 5, 7 and 8 pass 1 and the rest
		// pass 0.
		int[] snowPeak2Flip = new int[10];
		snowPeak2Flip[3] = 1;
		snowPeak2Flip[5] = 1;
		snowPeak2Flip[7] = 1;
		snowPeak2Flip[8] = 1;

		int[] snowRockX = { 51, 251, 317, 470, 651, 815, 905, 1084, 1264, 1450, 1545, 1800, 2060, 2152 };
		int[] snowRockY = { 325, 325, 334, 323, 323, 323, 329, 324, 324, 324, 324, 324, 324, 329 };
		int[] snowRockSmallX = { 99, 289, 706, 1125, 1584, 2192 };
		int[] snowRockSmallY = { 331, 325, 333, 326, 324, 331 };

		// Both branches tile heroFrames[0] the same way. The copy count is screenWidth / bitmap
		// width + 1; with a width of 800 and a bitmap width of 200 that gives 5, and the extra
		// copy covers any leftover partial width. The step between copies is identity(200), not
		// the bitmap width.
		if (difficulty >= 0 && difficulty < 4) {
			for (int i = 0; i < screenWidth / heroFrames[0].getWidth() + 1; i++) {
				drawBitmapAnchored(identity(200) * i + scrollX, identity(640), heroFrames[0], 100, 0, 3);
			}
		} else {
			for (int i = 0; i < screenWidth / heroFrames[0].getWidth() + 1; i++) {
				drawBitmapAnchored(identity(200) * i + scrollX, identity(640), heroFrames[0], 100, 0, 3);
			}
		}

		// A difficulty outside 0 to 4 matches no case, so only the strip above is drawn. The case
		// order does not matter because every case ends in break.
		switch (difficulty) {
		case 0:
			// Full-width layers repeat stageWidths[difficulty] / width + 1 times. With a stage
			// width of 1500 and a tile width of 400 that is 4 copies, ending at x 1200 + 400 =
			// 1600, which is past the stage edge.
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[5].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[5].getWidth(), screenHeight - identity(309), heroFrames[5], 100, 0, 3);
			}
			for (int i = 0; i < groundX.length; i++) {
				drawBitmapAnchored(scrollX + groundX[i], screenHeight - identity(640 - groundY[i] - heroFrames[1].getHeight()), heroFrames[1], 100, 0, 3);
			}
			for (int i = 0; i < dirtX.length; i++) {
				drawBitmapAnchored(scrollX + dirtX[i], screenHeight - identity(640 - dirtY[i] - heroFrames[4].getHeight()), heroFrames[4], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), identity(640), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < iceX.length; i++) {
				drawBitmapAnchored(scrollX + iceX[i], screenHeight - identity(393 - digitImages[2].getHeight()), digitImages[2], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[3].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[3].getWidth(), identity(590), heroFrames[3], 100, 0, 3);
			}
			for (int i = 0; i < cloudX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudX[i]), identity(640) - identity(103), digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < cloudBigX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudBigX[i]), identity(640) - identity(95), digitImages[4], 100, 0, 3);
			}
			for (int i = 0; i < tree2X.length; i++) {
				drawBitmapAnchored(scrollX + identity(tree2X[i]), screenHeight - identity(341 - digitImages[1].getHeight()), digitImages[1], 100, 0, 3);
			}
			for (int i = 0; i < bushX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bushX[i]), screenHeight - identity(324 - digitImages[0].getHeight()), digitImages[0], 100, 0, 3);
			}
			// objectY is passed raw here, while objectX goes through identity. The y values come
			// from randomizeObjects case 0, where they range from -199 to 0.
			for (int i = 0; i < 5; i++) {
				drawBitmapScaled(identity(objectX[i]) + scrollX, objectY[i], 6, digitImages[8], frameCounters[0], 100, 0, 0);
			}
			break;
		case 1:
			// frameCounters[1] picks 50, 100 or 50 as the scale argument for all five particles.
			// Any other value throws ArrayIndexOutOfBoundsException.
			int[] scaleArr = { 50, 100, 50 };
			for (int i = 0; i < 5; i++) {
				// particleX and particleY are already passed through identity in randomizeObjects
				// and pass through it again here.
				drawBitmapScaled(identity(particleX[i]) + scrollX, identity(particleY[i]), 2, digitImages[10], particleFrame[i],
						scaleArr[frameCounters[1]], 0, 0);
			}

			// No scrollX term, so this overlay keeps a fixed screen position while the scenery
			// around it moves.
			drawBitmapAnchored(identity(448), identity(27), digitImages[6], 100, 0, 0);
			for (int i = 0; i < tree1X.length; i++) {
				drawBitmapAnchored(scrollX + identity(tree1X[i]), identity(640) - identity(141), heroFrames[3], 100, 0, 3);
			}
			for (int i = 0; i < snowX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowX[i]), identity(640) - identity(198), heroFrames[4], 100, 0, 3);
			}
			for (int i = 0; i < rockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(rockX[i]), identity(640) - identity(rockY[i]), heroFrames[1], 100, rockFlipX[i], 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), identity(590), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < cloudX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudX[i]), identity(640) - identity(103), digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < cloudBigX.length; i++) {
				drawBitmapAnchored(scrollX + identity(cloudBigX[i]), identity(640) - identity(95), digitImages[4], 100, 0, 3);
			}
			for (int i = 0; i < iceRockLX.length; i++) {
				drawBitmapAnchored(scrollX + identity(iceRockLX[i]), identity(640) - identity(119), digitImages[1], 100, 0, 3);
			}
			for (int i = 0; i < iceRockSX.length; i++) {
				drawBitmapAnchored(scrollX + identity(iceRockSX[i]), identity(640) - identity(125), digitImages[2], 100, 0, 3);
			}
			for (int i = 0; i < seaRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(seaRockX[i]), identity(640) - identity(115), digitImages[0], 100, 0, 3);
			}
			// Even slots draw digitImages[8] and odd slots draw digitImages[9]. Adding i to the
			// frame staggers the animation; with frameCounters[0] at 3, slot 2 shows frame (3 + 2)
			// % 4 = 1.
			for (int i = 0; i < 5; i++) {
				if (i % 2 == 0) {
					drawBitmapScaled(scrollX + identity(objectX[i]), identity(objectY[i]), 4, digitImages[8], (frameCounters[0] + i) % 4,
							100, 0, 0);
				} else {
					drawBitmapScaled(scrollX + identity(objectX[i]), identity(objectY[i]), 4, digitImages[9], (frameCounters[0] + i) % 4,
							100, 0, 0);
				}
			}
			// The two sprites run two frames apart. When the first shows frame 1, the second shows
			// (1 + 2) % 4 = 3.
			drawBitmapScaled(scrollX + identity(570), identity(640) - identity(200), 4, digitImages[7], frameCounters[0], 100, 0, 0);
			drawBitmapScaled(scrollX + identity(980), identity(640) - identity(220), 4, digitImages[7], (frameCounters[0] + 2) % 4, 100,
					0, 0);
			break;
		case 4:
			// Twelve fixed copies spaced 200 apart, starting at 62; the last sits at 62 + 11 * 200
			// = 2262 before identity.
			for (int i = 0; i < 12; i++) {
				drawBitmapScaled(scrollX + identity(62 + i * 200), screenHeight - identity(561 - digitImages[1].getHeight()), 3,
						digitImages[1], frameCounters[0], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[1].getWidth() + 1; i++) {
				// mcRandom only holds the tile width here, read once per iteration.
				final int mcRandom = heroFrames[1].getWidth();
				drawBitmapAnchored(scrollX + i * mcRandom, identity(590), heroFrames[1], 100, 0, 3);
			}
			for (int i = 0; i < snowMidPeakX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowMidPeakX[i]), screenHeight - identity(360 - digitImages[4].getHeight()), digitImages[4],
						100, 0, 3);
			}
			for (int i = 0; i < snowBigPeakX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowBigPeakX[i]), screenHeight - identity(368 - digitImages[5].getHeight()), digitImages[5],
						100, 0, 3);
			}
			for (int i = 0; i < snowPeak2X.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowPeak2X[i]), screenHeight - identity(640 - snowPeak2Y[i] - digitImages[3].getHeight()),
						digitImages[3], 100, snowPeak2Flip[i], 3);
			}
			for (int i = 0; i < snowRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowRockX[i]), screenHeight - identity(640 - snowRockY[i] - digitImages[0].getHeight()),
						digitImages[0], 100, 0, 3);
			}
			for (int i = 0; i < snowRockSmallX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowRockSmallX[i]),
						screenHeight - identity(640 - snowRockSmallY[i] - digitImages[2].getHeight()), digitImages[2], 100, 0, 3);
			}
			break;
		case 2:
			// Like the stage 1 overlay, this has no scrollX offset, so it keeps a fixed screen
			// position.
			drawBitmapAnchored(identity(448), identity(27), digitImages[5], 100, 0, 0);
			for (int i = 0; i < bridgeX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bridgeX[i]), screenHeight - identity(372 - heroFrames[4].getHeight()), heroFrames[4],
						100, 0, 3);
			}
			for (int i = 0; i < bridgeDirtX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bridgeDirtX[i]), screenHeight - identity(429 - heroFrames[5].getHeight()), heroFrames[5],
						100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), screenHeight - identity(269), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < bridgeStoneX.length; i++) {
				drawBitmapAnchored(scrollX + identity(bridgeStoneX[i]), screenHeight - identity(640 - bridgeStoneY[i] - heroFrames[1].getHeight()),
						heroFrames[1], 100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[3].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[3].getWidth(), identity(590), heroFrames[3], 100, 0, 3);
			}
			for (int i = 0; i < snowmanX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowmanX[i]), screenHeight - identity(640 - snowmanY[i] - digitImages[3].getHeight()),
						digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < snowmanHatX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowmanHatX[i]), screenHeight - identity(288 - digitImages[4].getHeight()), digitImages[4],
						100, 0, 3);
			}
			for (int i = 0; i < giantStoneX.length; i++) {
				drawBitmapAnchored(scrollX + identity(giantStoneX[i]), screenHeight - identity(640 - giantStoneY[i] - digitImages[2].getHeight()),
						digitImages[2], 100, 0, 3);
			}
			for (int i = 0; i < baseRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(baseRockX[i]), screenHeight - identity(640 - baseRockY[i] - digitImages[1].getHeight()),
						digitImages[1], 100, 0, 3);
			}
			for (int i = 0; i < baseDirtX.length; i++) {
				drawBitmapAnchored(scrollX + identity(baseDirtX[i]), screenHeight - identity(640 - baseDirtY[i] - digitImages[0].getHeight()),
						digitImages[0], 100, 0, 3);
			}
			// Each column draws digitImages[6] twice, 480 apart vertically at
			// identity(frameCounters[0] * 30) and identity(that - 480). For example,
			// frameCounters[0] = 4 gives 120 and -360.
			for (int i = 0; i < stageWidths[difficulty] / digitImages[6].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * digitImages[6].getWidth(), identity(frameCounters[0] * 30), digitImages[6], 100, 0, 0);
				drawBitmapAnchored(scrollX + i * digitImages[6].getWidth(), identity(frameCounters[0] * 30 - 480), digitImages[6], 100, 0, 0);
			}
			break;
		case 3:
			for (int i = 0; i < topRockX.length; i++) {
				drawBitmapAnchored(scrollX + identity(topRockX[i]), screenHeight - identity(376 - heroFrames[3].getHeight()), heroFrames[3], 100,
						0, 3);
			}
			for (int i = 0; i < rockPileX.length; i++) {
				drawBitmapAnchored(scrollX + identity(rockPileX[i]), screenHeight - identity(391 - heroFrames[4].getHeight()), heroFrames[4],
						100, 0, 3);
			}
			for (int i = 0; i < springX.length; i++) {
				drawBitmapAnchored(scrollX + identity(springX[i]), screenHeight - identity(497 - heroFrames[1].getHeight()), heroFrames[1], 100,
						0, 3);
			}
			for (int i = 0; i < stonePlatformX.length; i++) {
				drawBitmapAnchored(scrollX + identity(stonePlatformX[i]), screenHeight - identity(409 - digitImages[0].getHeight()), digitImages[0],
						100, 0, 3);
			}
			for (int i = 0; i < stageWidths[difficulty] / heroFrames[2].getWidth() + 1; i++) {
				drawBitmapAnchored(scrollX + i * heroFrames[2].getWidth(), identity(590), heroFrames[2], 100, 0, 3);
			}
			for (int i = 0; i < stoneTowerX.length; i++) {
				drawBitmapAnchored(scrollX + identity(stoneTowerX[i]), screenHeight - identity(640 - stoneTowerY[i] - digitImages[3].getHeight()),
						digitImages[3], 100, 0, 3);
			}
			for (int i = 0; i < hatSnowmanX.length; i++) {
				drawBitmapAnchored(scrollX + identity(hatSnowmanX[i]), screenHeight - identity(271 - digitImages[4].getHeight()), digitImages[4],
						100, 0, 3);
			}
			// The y offset uses the height of digitImages[3], but the bitmap drawn is
			// digitImages[1].
			for (int i = 0; i < snowBannerX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowBannerX[i]), screenHeight - identity(303 - digitImages[3].getHeight()), digitImages[1],
						100, 0, 3);
			}
			for (int i = 0; i < snowFarPeakX.length; i++) {
				drawBitmapAnchored(scrollX + identity(snowFarPeakX[i]), screenHeight - identity(640 - snowFarPeakY[i] - digitImages[2].getHeight()),
						digitImages[2], 100, 0, 3);
			}
			break;
		}

	}

	/**
	 * Zeroes the two frame counters and all five slots of each object and particle array. Stages
	 * that randomizeObjects does not fill keep these zeros.
	 */
	public void resetState2() {
		frameCounters[0] = 0;
		frameCounters[1] = 0;
		for (int i = 0; i < 5; i++) {
			objectX[i] = 0;
			objectY[i] = 0;
			particleX[i] = 0;
			particleY[i] = 0;
			particleFrame[i] = 0;
		}
	}

	/**
	 * Always clears state before filling it, so nothing from an earlier stage remains. For
	 * difficulty values other than 0 and 1, everything is left at zero.
	 */
	public void randomizeObjects() {
		// A fresh Random is created on each call, so layouts differ between calls, with no seed to
		// reproduce them.
		Random mcRandom = new Random();
		resetState2();
		int i;
		switch (difficulty) {
		case 0:
			for (i = 0; i < 5; i++) {
				// nextInt needs a positive bound, so stageWidths[difficulty] must be above zero or
				// IllegalArgumentException is thrown. x lands in 0 to width - 1, and y in -199 to
				// 0, at or above the top edge.
				objectX[i] = mcRandom.nextInt(stageWidths[difficulty]);
				objectY[i] = -mcRandom.nextInt(200);
			}
			break;
		case 1:
			for (i = 0; i < 5; i++) {
				// Objects start past the stage's right end, from stageWidth to stageWidth + 499;
				// with a stage width of 1500 that is 1500 to 1999. y lands in 0 to 249.
				objectX[i] = stageWidths[difficulty] + mcRandom.nextInt(500);
				objectY[i] = mcRandom.nextInt(250);
			}
			for (i = 0; i < 5; i++) {
				// Stored after identity, unlike the object positions. particleFrame is 0 or 1 and
				// is passed as drawBitmapScaled's frame argument in stage 1.
				particleX[i] = identity(mcRandom.nextInt(stageWidths[difficulty]));
				particleY[i] = identity(mcRandom.nextInt(140));
				particleFrame[i] = mcRandom.nextInt(2);
			}
			break;
		}
	}


}
