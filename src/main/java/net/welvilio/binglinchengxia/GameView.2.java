/*
 * Runs the title intro, main menu and world map screens of a SurfaceView game. Each screen has a
 * load method that fills a bitmap array and a recycle method that frees it. A touch handler reads
 * pairs from touchPoints, a tick method advances counters and a draw method paints from the same
 * arrays. The screens share static state (stage, language, cartoonUnlocks, popupMode), and
 * countdownFlag with tickCountdown decides when a screen hands off to the next one. A screen's
 * images must be loaded before its touch or draw methods run, because the hit tests read bitmap
 * widths and heights.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
	static boolean assetsLoaded;
	/**
	 * Six unlock slots holding 0, 1 or 2; slot 5 set to 1 blocks world map taps until loadWorldMap
	 * turns a slot to 2, and saveStageProgress writes all six to a file.
	 */
	static int[] cartoonUnlocks = new int[6];
	 /**
	  * 0 means no popup; 1 shows a popup with a buy box and a close box; 2 shows a popup that any
	  * tap on the screen dismisses.
	  */
	 public static int popupMode = 0;
	 static boolean paused2 = false;
	 /**
	  * Selected world map node, 0 to 20; the first tap on a node selects it and a second tap on
	  * the same node enters it.
	  */
	 static int stage;
	 /**
	  * Values 0 to 3 pick asset variants: 2 loads the "_jp" names, 3 the "_ch" names, and
	  * saveConfig stores it when chosen on the title screen.
	  */
	 public static int language;
	 static int frame,animFrame4;
	 static Context appContext;
	public static boolean cashEnabled = false;
	float scaleX;
	 float scaleY;
	 int touchX;
	 int touchY;
	 int dragPos;
	 int lastY;
	 Scene gameMode;
	 int animTick;
	 /**
	  * While 1, the tick methods call tickCountdown(10), and when that returns false the scene
	  * changes.
	  */
	 int countdownFlag;
	 boolean introReady,dragging,needsRedraw2;
	 int choiceIndex;
	public static final int NUM_MENU_BUTTONS = 5;
	/**
	 * Whether this file exists decides if New Game asks for confirmation and if Load Game can run.
	 */
	private static final String saveFilename = "swgame.txt";
    private static final String cashFilename0 = "swcash.txt";

	 Bitmap aboutImage;
	public static final int BUTTON_NEWGAME = 0;
	/**
	 * Button ID for the "Load Game" button in the main menu.
	 */
	public static final int BUTTON_LOADGAME = 1;
	/**
	 * Button ID for the "Config" button in the main menu.
	 */
	public static final int BUTTON_CONFIG = 2;
	/**
	 * Button ID for the "Help" button in the main menu.
	 */
	public static final int BUTTON_HELP = 3;
	/**
	 * Button ID for the "Exit" button in the main menu.
	 */
	public static final int BUTTON_EXIT = 4;
	static String statusText, assetSuffix;
	int animFrame3;
	int cartoonTimer;
	int tutorialFrame;
	static SoundClip[] scenes = new SoundClip[67];

	public void loadTitleImages()
	{
		// Array order sets the indices used elsewhere: 3 is the boss backdrop, 6 the logo, 10 the
		// touch prompt and 16 the corner image drawn at the right edge; titleBitmaps must hold no
		// more than these 20 names.
		String[] titleDrawableNames = 
			{ "ta_boss_1", "ta_boss_2", "ta_boss_3", "ta_bossback", "ta_fire", "ta_king",  "ta_logo_1", 
				"ta_logo_2", "ta_logo_3", "ta_sword",  "ta_touch", "ta_warrior_1",  "ta_warrior_2", "ta_warrior_3", 
				"ta_warrior_4",  "ta_warrior_back", "ta_x_class", "language1", "language2", "ta_plus" };
		for (int i = 0; i < titleBitmaps.length; ++i)
			
			titleBitmaps[i] = loadBitmap(titleDrawableNames[i]);
		
		// Languages 0 and 1 keep the base logo name, while 2 and 3 swap in their own logo, and 3
		// also swaps the backdrop.
		if (language == 0)
			titleBitmaps[6] = loadBitmap("ta_logo_1");
		 else if (language == 1)
	        	titleBitmaps[6] = loadBitmap("ta_logo_1");
		 else if (language == 2)
				titleBitmaps[6] = loadBitmap("ta_logo_1_jp");
		 else if (language == 3)
		{
			titleBitmaps[6] = loadBitmap("ta_logo_1_ch");
			titleBitmaps[3] = loadBitmap("ta_bossback_ch");
		}

		if (language == 3)
		{
			// The old touch prompt is recycled before the Chinese one takes its slot.
			recycleBitmap(titleBitmaps[10]);
			titleBitmaps[10] = loadBitmap("ta_touch_ch");
		}
		recycleBitmap(titleBitmaps[16]);
	}

	 public void recycleTitleImages() {
		for (int i = 0; i < titleBitmaps.length; ++i)
			recycleBitmap(titleBitmaps[i]);
	}

	public void resetIntro()
	{
		animTick = 0;
		introReady = false;
	}

	public void handleTitleTouch()
	{
		// The title screen reacts only to the third touch pair, which consumeTouch treats as a
		// release.
		if (touchPoints[4] != -1 || touchPoints[5] != -1)
		{
			// Taps are ignored until the intro reaches frame 17, where the looping prompt phase
			// starts.
			if (animTick >= 17)
			{
				if (!introReady)
				{
					if (countdownFlag == 0)
						setTouchMode(false);
				}
				 else
				{
					// The language boxes start at x 60 and are stacked in 70 px rows from y 170,
					// with wider right edges for the lower rows; for example, a tap at (100, 260)
					// falls in the 240–310 row and sets language 1.
					if (60 <= touchPoints[4] && touchPoints[4] < 230 && 170 <= touchPoints[5] && touchPoints[5] < 240)
					{
						GameView.language = 0;
						saveConfig();

						introReady = false;
					}
					 else if (60 <= touchPoints[4] && touchPoints[4] < 230 && 240 <= touchPoints[5] && touchPoints[5] < 310)
					{
						GameView.language = 1;
						saveConfig();

						introReady = false;
					}
					 else if (60 <= touchPoints[4] && touchPoints[4] < 300 && 310 <= touchPoints[5] && touchPoints[5] < 380)
					{
						GameView.language = 2;
						saveConfig();

						introReady = false;
					}
					 else if (60 <= touchPoints[4] && touchPoints[4] < 370 && 380 <= touchPoints[5] && touchPoints[5] < 450)
					{
						GameView.language = 3;
						saveConfig();

						introReady = false;
					}
					// These rebuild the language tables on every tap while the picker shows; a tap
					// outside all rows changes nothing but keeps the picker open.
					selectCardTextures();
					selectIconTextures();
					selectStrings();
					selectNames();
					selectTexts();
				}
			}
			// Runs after every handled release, whether or not a box was hit.
			resetSlots();
		}
	}

	public void advanceIntro()
	{
		// Frames 17 to 22 loop forever; drawIntro hides the prompt at frame 22, because (22 − 17)
		// % 6 is 5, which makes it blink.
		++animTick;
		if (animTick > 22)
			animTick = 17;
		// Only countdown state 1 leads to the main menu, and only once tickCountdown reports it
		// has finished.
		if (countdownFlag == 1 && !tickCountdown(10))
		{
			setScene(Scene.MAINMENU);
			setTouchMode(true);
		}
	}

	public void drawIntro()
	{
		if (animTick >= 8)
			drawBitmapAnchored(0, 0, titleBitmaps[3], 100, 0, 0);
		// During frames 10 to 14 the logo slides in, using x,y offset pairs from introPositions;
		// at frame 12 it reads entries 4 and 5 and adds them to 148 and −120. From frame 15 on it
		// rests at (167, 55).
		if (10 <= animTick && animTick <= 14)
			drawBitmapAnchored(identity(148 + introPositions[(animTick - 10) * 2]), identity(-120 + introPositions[(animTick - 10) * 2 + 1]), titleBitmaps[6], 100, 0, 0);
		 else if (animTick >= 15)
			drawBitmapAnchored(167, 55, titleBitmaps[6], 100, 0, 0);
		if (animTick >= 17)
		{
			if ((animTick - 17) % 6 != 5)
				drawBitmapAnchored(identity(231), identity(408), titleBitmaps[10], 100, 0, 0);
		}
		drawBitmapAnchored(screenWidth, 0, titleBitmaps[16], 100, 0, 2);

		if (countdownFlag > 0)
			drawFade(10);
	}

	void loadMenuImages()
	{
		// Index 0 is the row backdrop, 1 the button strip whose width sets the hit column, 2 the
		// about button and 3 a button with no action.
		menuBitmaps[0] = loadBitmap("menu_menu1");
		menuBitmaps[1] = loadBitmap("menu_menu2");
		menuBitmaps[2] = loadBitmap("menu_menu3");
		menuBitmaps[3] = loadBitmap("null");
		if (language == 3)
		{
			recycleBitmap(menuBitmaps[1]);
			menuBitmaps[1] = loadBitmap("menu_menu2_ch");
			menuBitmaps[2] = loadBitmap("menu_menu3");
		}
		 else
			menuBitmaps[2] = loadBitmap("menu_menu3_en");



		// Lets the activity match its own button to the chosen language.
		MainActivity.selectMoreButton(language);
	}

	void recycleMenuImages()
	{
		for (int i = 0; i < menuBitmaps.length; ++i)
			recycleBitmap(menuBitmaps[i]);
	}

	int blinkFrame;

	public void loadPopupImages()
	{
		 String[] allDrawableNames = { "notice_1", "bar", "chek", "ok", "pop" };

		for (int i = 0; i < overlayImages.length; ++i)
			overlayImages[i] = loadBitmap(allDrawableNames[i]);
		// The saved score is read each time the popup images load.
		loadSavedScore();
	}

	int imageReady,frameCount;

	public void resetMenuFrames()
	{
		blinkFrame = 0;
		imageReady = 0;
		frameCount = 0;
	}

	void consumeTouch()
	{
		// Handles at most one pair per call, in priority order: first pair, then second pair, then
		// third pair.
		if (touchPoints[0] == -1 && touchPoints[1] == -1)
		{
			if (touchPoints[2] == -1 && touchPoints[3] == -1)
			{
				if (touchPoints[4] != -1 ||touchPoints[5] != -1)
				{
					touchX = touchPoints[4];
					touchY = touchPoints[5];
					if (dragging)
						dragging = false;
					// The third pair is cleared after copying and ends any drag, so a release is
					// seen only once.
					touchPoints[4] = -1;
					touchPoints[5] = -1;
				}
			}
			 else
			{
				// A drag pair updates only dragPos and lastY and is then cleared.
				dragPos = touchPoints[2];
				lastY = touchPoints[3];
				touchPoints[2] = -1;
				touchPoints[3] = -1;
			}
		}
		 else 
		{
			// While dragging, a new first pair is dropped; otherwise it is copied but left in
			// place for the screen handlers.
			if (dragging)
			{
				touchPoints[0] = -1;
				touchPoints[1] = -1;
			}
			 else 
			{
				touchX = touchPoints[0];
				touchY = touchPoints[1];
				dragPos = touchPoints[0];
				lastY = touchPoints[1];
			}
		}
	}

	void handleMenuTouch()
	{
		if (touchPoints[0] != -1 || touchPoints[1] != -1)
		{
			if (touchPoints[0] >= identity(730) && touchPoints[0] < identity(730) + menuBitmaps[1].getWidth())
			{
				for (int i = 0; i < NUM_MENU_BUTTONS; ++i)
				{
					// Rows are 89 px tall from y 60; for example, y 200 lies between 149 and 238,
					// so i is 1 (Load Game).
					if (identity(60 + i * 89) <= touchPoints[1] && touchPoints[1] < identity(60 + (i + 1) * 89))
					{
						switch (i)
						{
						case BUTTON_NEWGAME: // NEW GAME
							// An existing save opens the confirm overlay with choiceIndex 1
							// instead of overwriting it at once.
							if (appContext.getFileStreamPath(saveFilename).exists())
							{
								setOverlay(Overlay.NEWGAME);
								choiceIndex = 1;
							}
							else
							{
								resetGame();
								if (appContext.getFileStreamPath(cashFilename0).exists())
									loadCash();
								setTouchMode(false);
                                setSoundPlaying(8, false);
							}
							break;
						case BUTTON_LOADGAME: // LOAD GAME
							if (appContext.getFileStreamPath(saveFilename).exists())
							{
								resetGame();
								loadGame();
								// A chosen hero needs its own images, so every bitmap is recycled
								// first; the 500 ms sleep blocks the calling thread.
								if (player.heroType > 0)
								{
									recycleAllBitmaps();
									loadHeroImages(player.heroType);
									try
									{
										Thread.sleep(500);
									}
									 catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
								loadPlayerStats();
								if (appContext.getFileStreamPath(cashFilename0).exists())
					                loadCash();
								setTouchMode(false);
                                setSoundPlaying(8, false);
							}
							 else
								setOverlay(Overlay.NO_GAMEDATA);
							break;
						case BUTTON_CONFIG: // CONFIG
							setOverlay(Overlay.CONFIG);
							break;
						case BUTTON_HELP: // HELP
							setOverlay(Overlay.HELP);
							break;
						case BUTTON_EXIT: // EXIT
							// Ends the whole process, not just this view.
							System.exit(0);
							break;
						}
						// Leaves the row loop after the first matching row.
						break;
					}
				}
			}
			else if (identity(20) <= touchPoints[0] && touchPoints[0] < identity(20) + menuBitmaps[2].getWidth() && identity(375) <= touchPoints[1] && touchPoints[1] < identity(375 + menuBitmaps[2].getHeight()))
				setOverlay(Overlay.ABOUT);
			else if (identity(40) <= touchPoints[0] && touchPoints[0] < identity(40) + menuBitmaps[3].getWidth() && identity(20) <= touchPoints[1] && touchPoints[1] < identity(20 + menuBitmaps[3].getHeight()))
			{
				// this button has no action
			}
			resetSlots();
		}
	}

	void enterWorldMap()
	{
		// State 2 only runs the countdown; state 1 switches to the world map when the countdown
		// ends and also clears isPaused once MainActivity.initDone is set.
		if (countdownFlag == 2)
			tickCountdown(10);
		 else if (countdownFlag == 1 && !tickCountdown(10))
		{
			setScene(Scene.WORLDMAP);
			setTouchMode(true);
			if (MainActivity.initDone && isPaused)
				isPaused = false;
		}
	}

	public void onIdle()
	{
	}

	void drawMenu()
	{
		for (int i = 0; i < NUM_MENU_BUTTONS; ++i)
		{
			// Uses the same 89 px pitch and x 730 column as handleMenuTouch, so the drawn buttons
			// line up with their hit boxes.
			drawBitmapAnchored(identity(406), identity(5 + i * 89), menuBitmaps[0], 100, 0, 0);
			drawBitmapScaled(identity(730), identity(60 + i * 89), 5, menuBitmaps[1], i, 100, 0, 0);
		}
		drawBitmapAnchored(identity(20), identity(389), menuBitmaps[2], 100, 0, 0);
		drawBitmapAnchored(identity(40), identity(20), menuBitmaps[3], 100, 0, 0);
		if (countdownFlag > 0)
			drawFade(10);
	}

	public void unlockStageOnClear()
	{
		animFrame3 = 0;
		// Only clearing stage 10 with missionRecords[9][9] above 0 sets slot 5, and only the first
		// time, which also restarts cartoonTimer.
		if (stage == 10 && missionRecords[9][9] > 0)
		{
			if (cartoonUnlocks[5] == 0)
			{
				cartoonUnlocks[5] = 1;
				cartoonTimer = 0;
			}
		}
	}

	public void loadWorldMap()
	{
		// Cash state is reloaded every time the map opens.
		loadCash2();
		// Indices follow this order, and levelOrder maps each of the 21 map nodes to one of these
		// images.
		String[] mapDrawableNames = {"world_che", "world_dungeon", "world_map", "world_stage1", "world_stage2", "world_stage3", "world_stage4",
				"world_stage5", "world_start", "world_stage6", "world_stage7", "world_stage8", "world_stage9", "world_stage10" };

		for (int i = 0; i < backgroundImages.length; ++i)
			backgroundImages[i] = loadBitmap(mapDrawableNames[i]);

		
		// Slot 5 at 1 moves slot stage/2 to 2; with stage 10 that slot is 5 itself, which unblocks
		// the map taps.
		if (cartoonUnlocks[5] == 1)
			cartoonUnlocks[stage / 2] = 2;

		if (GameView.language == 0)
		{
			bossEffects[0] = loadBitmap("storypopup");
			bossEffects[1] = loadBitmap("storypopupok");
			bossEffects[2] = loadBitmap("storypopupok");
		}
		 else if (GameView.language == 1)
		{
			bossEffects[0] = loadBitmap("storypopup_en");
			bossEffects[1] = loadBitmap("storypopupok_en");
			bossEffects[2] = loadBitmap("storypopup_need_attack_en");
		}
		 else if (GameView.language == 2)
		{
			bossEffects[0] = loadBitmap("storypopup_jp");
			bossEffects[1] = loadBitmap("storypopupok_jp");
		}
		 else if (GameView.language == 3)
		{
			bossEffects[0] = loadBitmap("storypopup_ch");
			bossEffects[1] = loadBitmap("storypopupok_ch");
			bossEffects[2] = loadBitmap("storypopup_need_attack_ch");
		}
	}

	public void recycleWorldMap()
	{
		for (int i = 0; i < backgroundImages.length; ++i)
			recycleBitmap(backgroundImages[i]);
	}

	int screenWidth, screenHeight, centerX;

	public void handleWorldTouch()
	{
		if (popupMode == 1)
		{
			// The buy box closes the popup and posts showCash to uiHandler, so it runs on the
			// handler's thread and not inside this touch pass.
			if (identity(385) <= touchPoints[0] && touchPoints[0] < identity(686) && identity(440) <= touchPoints[1] && touchPoints[1] < identity(542)) 
			{
                setSoundPlaying(8, false);
                popupMode = 0;
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
                        MainActivity.showCash(language);
					}

				});
				
			}
			else if (identity(979) <= touchPoints[0] && touchPoints[0] < identity(1079) && identity(10) <= touchPoints[1] && touchPoints[1] < identity(110)) 
			{         
                setSoundPlaying(8, false);
                popupMode = 0;
			}
		}
		else if (popupMode == 2)
		{
			// Any tap inside the screen dismisses popup 2.
			if (identity(0) <= touchPoints[0] && touchPoints[0] < identity(screenWidth) && identity(0) <= touchPoints[1] && touchPoints[1] < identity(screenHeight)) 
			{
                setSoundPlaying(8, false);
                popupMode = 0;
			}
			
		}
		else if (touchPoints[0] != -1 || touchPoints[1] != -1)
		{
			// While slot 5 is 1, taps are still cleared but trigger nothing.
			if (cartoonUnlocks[5] != 1)
			{
				// The back hit box uses only the left half of effectBitmaps[25], set against the
				// bottom edge.
				if (identity(1) <= touchPoints[0] && touchPoints[0] < identity(1) + effectBitmaps[25].getWidth() / 2 && (screenHeight - effectBitmaps[25].getHeight()) <= touchPoints[1] && touchPoints[1] < screenHeight) 
				{
					setScene(Scene.MAINMENU);
                    setSoundPlaying(8, false);
				}
				else if (touchPoints[0] >= 0 && touchPoints[0] < effectBitmaps[32].getWidth() && touchPoints[1] >= 0 && touchPoints[1] < effectBitmaps[32].getHeight())
				{
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
                            MainActivity.showCash(language);
						}

					});
				}
				 else
				{
					// Node 0 is the start point, nodes 1 to 10 are stages and nodes 11 to 20 are
					// dungeons.
					for (int i = 0; i < 21; ++i)
					{
						if (spriteX[i] <= touchPoints[0] && touchPoints[0] < spriteX[i] + backgroundImages[levelOrder[i]].getWidth() && spriteY[i] <= touchPoints[1] && touchPoints[1] < spriteY[i] + backgroundImages[levelOrder[i]].getHeight())
						{
							if (i == 0)
								stage = i;
							else if (1 <= i && i <= 10)
							{
								// Stage 1 is always open; other stages also need cashEnabled or
								// MainActivity.unlockPending, and without either they raise popup
								// 1.
								if (i == 1 || cashEnabled || MainActivity.unlockPending) 
								{
									// A stage opens only when the previous stage has at least one
									// star; for example, node 4 checks levelStars[2], and
									// otherwise popup 2 appears.
									if (i == 1 || (i > 1 && levelStars[i - 2] >= 1)) 
									{
										if (stage == i)
											setScene(Scene.MISSION);
										else
											stage = i;
									}
									else
									{
										popupMode = 2;
									}
								}
								else
								{
									if (popupMode == 0)
										popupMode = 1;
								}
							}
							else if (levelStars[i - 11] == 2)
							{
								// A dungeon opens only when its stage has exactly 2 stars; for
								// example, node 11 checks levelStars[0].
								if (stage == i)
									setScene(Scene.SET);
								else
									stage = i;
							}
                            // The sound plays for any node that was hit, locked or not.
                            setSoundPlaying(8, false);
							break;
						}
					}
				}
			}
			
			// The first pair is cleared so the same tap is not handled again next pass.
			touchPoints[0] = -1;
			touchPoints[1] = -1;
			
		}
	}

	public void tickAnimation()
	{
		// Cycles 0, 1, 2.
		++animFrame3;
		if (animFrame3 > 2)
			animFrame3 = 0;

		if (countdownFlag > 0)
			tickCountdown(10);
		// tutorialFrame advances only while a tutorial is active (tutorialFlags[0] not −1).
		if (tutorialFlags[0] != -1)
		{
			++tutorialFrame;
			if (tutorialFrame > 2)
				tutorialFrame = 0;
		}
	}

    Rect bounds = new Rect();

	public static int getDifficulty()
	{

		return animFrame4;
	}
	
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the view.
	 */
	Handler uiHandler = new Handler();
	

	long[] frameTimes = new long[2];

	/**
	 * Holds three x,y pairs; −1 in both halves marks an empty pair.
	 */
	int[] touchPoints = new int[6];
	Random random = new Random();
	 Matrix matrix = new Matrix();

	Bitmap[] heroFrames = new Bitmap[6];
	Bitmap[] digitImages = new Bitmap[11];
	Bitmap[] digitBitmaps = new Bitmap[11];
	 Bitmap[] digitBitmaps2 = new Bitmap[3];
	Bitmap[] explosionFrames = new Bitmap[7];
	Bitmap[] baseImages = new Bitmap[2];
	Bitmap[] buildingImages = new Bitmap[7];
	 Bitmap[] extraImages = new Bitmap[6];
	 Bitmap[][] unitSprites;
	 Bitmap[][][] monsterFrames;
	 Bitmap[] effectBitmaps;
	 Bitmap[] effectImages;
	 Bitmap[] titleBitmaps;
	 Bitmap[] menuBitmaps;
	 Bitmap[] backgroundImages;
	 Bitmap[] cursorImages;
	 Bitmap[] bossEffects;
	 Bitmap[] overlayImages;

	int[] levelStars;
	int[][] missionRecords;
	int bossCount, effectCount,bonusCount,gemCount;
	 int[] objectX,particleY ,introPositions;
	Player player;
	 int[] tutorialFlags, spriteX,spriteY, levelOrder;
	 boolean isPaused;

	static void setSoundPlaying(final int index, boolean bgm)
	{

		// Music records its index in frame and loops; effects play once. The index must be below
		// 67, the size of scenes.
		if (bgm)
		{
			frame = index;
			scenes[index].loop();
		}
		else 
			scenes[index].play();
	}

	static void saveStageProgress()
	{
		try 
		{
			// Mode 0 replaces the file's contents; unlocks {0,0,1,0,0,2} are written as
			// "0,0,1,0,0,2," with a trailing comma.
			FileOutputStream fileOutputStream = appContext.openFileOutput("swcartoon.txt", 0);
			String string = "";

			for (int i = 0; i < cartoonUnlocks.length; ++i)
				string += cartoonUnlocks[i] + ",";
			fileOutputStream.write(string.getBytes());
			fileOutputStream.close();
		} 
		catch (IOException e) 
		{

			// Write errors are only printed, so the caller never learns the save failed.
			e.printStackTrace();
		}
	}

}
