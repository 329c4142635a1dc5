/*
 * Draws the short-lived overlay effects for the player, the enemy1 units, their targets and the
 * enemy2 entities. It also prepares and undoes a mission's item and skill setup, loads and frees
 * the UI bitmaps for the current language, and advances the per-tick energy, shield, time and
 * tutorial counters. The static fields (stage, language, frame, scenes, vibrator) are shared by
 * every instance. The arrays of units, triggers, projectiles and item data are instance state that
 * the draw and update methods read. loadLevel copies item data into three buffers before
 * overwriting it, so restoreState must follow it to put the old values back.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//游戏具体逻辑代码
class GameView extends SurfaceView implements SurfaceHolder.Callback{

	/** 基本属性 **/
	static int stage;			    // 当前关卡
	static Vibrator vibrator;
	static String statusText;
	/**
	 * pauseScene and resumeScene use this as an index into scenes, so any value other than -1 must
	 * lie in 0..66.
	 */
	static int frame;		// 当前播放的声音序号，-1 表示无
	public static int language;     // 当前语言
	static SoundClip scenes[] = new SoundClip[67]; // 声音资源
	/**
	 * Column index into levelTable, paired with stage to pick the mission type.
	 */
	int missionIndex;				// 当前任务
	Bitmap aboutImage;
	int selectedIndex;
	boolean paused;           // 是否暂停
	int touchStartX;
	int touchStartY;
	int touchEndX;
	int touchEndY;
	int touchState;
	int menuX;
	int menuY;
	int menuState;
	int cooldownTick;
	/**
	 * Added to every world x coordinate in the draw methods, so world positions are stored
	 * unscrolled.
	 */
	int scrollX;				// 画面滚动的位置
	/**
	 * While positive, each AP grant in updateGame is 2 larger; it counts down only while not
	 * paused.
	 */
	int shieldTicks;
	/**
	 * Clamped to at most 100 by updateGame.
	 */
	int apPoints;
	/**
	 * AP is granted when this passes 10, which is once every 11 calls to updateGame.
	 */
	int energyTicks;
	/**
	 * Stops increasing at 601.
	 */
	int timeElapsed;
	/**
	 * Cycles 0, 1, 2 while tutorialFlags[5] is positive.
	 */
	int animFrame3;
	int bonusIndex2;			// 任务类型

	/** 图像资源 **/
	Bitmap effectBitmaps[]; // 游戏界面素材
	Bitmap iconBitmaps[];	// 各种界面图标
	Bitmap effectImages2[];
	Bitmap bulletSprites[];
	Bitmap arrowImages[];
	Bitmap bannerBitmaps[];
	Bitmap chargeEffects[];
	Bitmap bossImages[];
	Bitmap bombEffects[];
	Bitmap buttonIcons[];
	Bitmap bossEffects[];

	int itemLevels[];
	/**
	 * Index 0 drives AP gain via APUP[itemCounts[0]/5], and APUP has 11 entries, so itemCounts[0]
	 * must stay at or below 54.
	 */
	int itemCounts[];
	int rewardValues[];
	int[][] effectTable;
	int[][] effectTimers;
	boolean unlockedFlags[];
	int activeSkills[];
	UnitState enemy1[];
	Trigger castles[];
	Player player1;
	Monster enemy2[];
	int cooldowns2[];
	Projectile projaArray[];
	int tutorialFlags[];
	int[][] levelTable;
	/**
	 * heroStates, heroAlive and heroHp hold loadLevel's copies of itemCounts (3 entries),
	 * unlockedFlags (8) and itemLevels (18).
	 */
	int heroStates[];
	boolean heroAlive[];
	int heroHp[];
	String[][] storyKo;
	String[][] storyEn;
	/**
	 * Points at storyKo or storyEn itself; selectTexts assigns the reference.
	 */
	String[][] storySlots;

	void drawEffects2() {
		// Only index 0 is set, so indices 1 and 2 are 0; the branch that reads yOffsets[player1.b]
		// has b equal to 2, giving scale(0).
		int[] yOffsets = new int[3];
		yOffsets[0] = 4;
		if(this.player1.a == true) {
			if(this.player1.b == 0)
			{
				if(player1.v[0]>0){
					// With castles[0].e[0] = 20, v[0] = 17 draws with 50, and v[0] from 10 to 16
					// draws with 100.
					if(player1.v[0] == this.castles[player1.b].e[0]-3) {
						drawImage(player1.c+scrollX, scale(30)+player1.d, buttonIcons[2], 50, 0, 0|8);
					}
					else if(castles[0].e[0]-10<=player1.v[0] && player1.v[0]<=castles[0].e[0]-4){
						drawImage(player1.c+scrollX, scale(30)+player1.d, buttonIcons[2], 100, 0, 0|8);
					}
					if(castles[0].e[0]-5<=player1.v[0] && player1.v[0]<=castles[0].e[0]-3){
						// The frame index is e[0]-3-v[0], so v[0] running from e[0]-5 to e[0]-3
						// gives frames 2, 1, 0 of the three-frame strip.
						drawFrame(player1.c+scrollX, scale(40)+player1.d, 3, buttonIcons[4], castles[player1.b].e[0]-3-player1.v[0],100, 0, 0|8);
					}
				}
			}
			else if(this.player1.b == 2)
			{
				// p runs over 0..7; ticks 1..5 use 100 and ticks 0, 6 and 7 use 50.
				if(this.player1.o == true && 0<=player1.p && player1.p<=7) {
					int apchieMent = 50;
					{
						if(1<=player1.p && player1.p<=5) {
							apchieMent = 100;
						}
					}
					drawImage(player1.c+scrollX, player1.d+scale(yOffsets[player1.b])+scale(20), bossImages[0], apchieMent, player1.h, 0|8);
				}
				// With u equal to 1, the window is e[0]-6 to e[0]-1 of castle 2, at 100 in its
				// inner part e[0]-5 to e[0]-2.
				if(this.player1.u ==1  && castles[2].e[0]-6<=player1.v[0] && player1.v[0]<=castles[2].e[0]-1) {
					int apchieMent = 50;
					{
						if(castles[2].e[0]-5<=player1.v[0] && player1.v[0]<=castles[2].e[0]-2) {
							apchieMent = 100;
						}
					}
					drawImage(player1.c+scrollX, player1.d+scale(yOffsets[player1.b])+scale(20), bossImages[0], apchieMent, player1.h, 0|8);
				}

				// Same pattern for u equal to 2, measured on v[1] against castles[2].e[1].
				if(this.player1.u ==2 && castles[2].e[1]-7<=player1.v[1] && player1.v[1]<=castles[2].e[1]+0) {
					int apchieMent = 50;
					{
						if(castles[2].e[1]-5<=player1.v[1] && player1.v[1]<=castles[2].e[1]-1) {
							apchieMent = 100;
						}
					}
					drawImage(player1.c+scrollX, player1.d+scale(yOffsets[player1.b])+scale(20), bossImages[0], apchieMent, player1.h, 0|8);
				}
			}
			// A%3 picks one of three frames, so A = 59 shows frame 2; the value drops to 50 only
			// when A is 60.
			if(this.player1.A > 0) {
				int apchieMent = 100;
				if(this.player1.A==60) {
					apchieMent = 50;
				}
				drawFrame(player1.c+scrollX, player1.d, 3, bombEffects[6], player1.A%3,apchieMent, 0, 1);
			}
			if(this.player1.D>0 && 60<=player1.D && player1.D<=52) {
				if(player1.D==60 || player1.D==53) {
					drawFrame(player1.c+scrollX, player1.d+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 50, 0, 0|8);
				}
				else if(player1.D==52) {
					drawFrame(player1.c+scrollX, player1.d+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 30, 0, 0|8);
				}
				else if(player1.D==58|| player1.D==57) {
					drawFrame(player1.c+scrollX, player1.d+scale(4)+scale(20), 2, bannerBitmaps[0], 1, 100, 0, 0|8);
				}
				else {
					drawFrame(player1.c+scrollX, player1.d+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 100, 0, 0|8);
				}
			}

		}

		// Walks every enemy1 slot, and the a flag skips inactive ones.
		for (int i = 0; i < enemy1.length; ++i) {

			if(this.enemy1[i].a == true) {
				if(this.enemy1[i].z > 0) {
					int apchieMent = 100;
					if(this.enemy1[i].z==60) {
						apchieMent = 50;
					}
					drawFrame(enemy1[i].c+scrollX, enemy1[i].d, 3, bombEffects[6], enemy1[i].z%3,apchieMent, 0, 1);
				}
				if(this.enemy1[i].C>0 && 60<=enemy1[i].C && enemy1[i].C<=52) {
					if(enemy1[i].C==60 || enemy1[i].C==53) {
						drawFrame(enemy1[i].c+scrollX, enemy1[i].d+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 50, 0, 0|8);
					}
					else if(enemy1[i].C==52) {
						drawFrame(enemy1[i].c+scrollX, enemy1[i].d+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 30, 0, 0|8);
					}
					else if(enemy1[i].C==58|| enemy1[i].C==57) {
						drawFrame(enemy1[i].c+scrollX, enemy1[i].d+scale(4)+scale(20), 2, bannerBitmaps[0], 1, 100, 0, 0|8);
					}
					else {
						drawFrame(enemy1[i].c+scrollX, enemy1[i].d+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 100, 0, 0|8);
					}
				}

				// ARCHERY draws the arrow only when b%9 is 4; e of 1 or 4 uses 50, e of 2 or 3
				// uses 100, and other e values draw nothing.
				switch (enemy1[i].f)
				{
					case ARCHERY:
						{
							if(enemy1[i].b%9==4) {
								if(enemy1[i].e==1 || enemy1[i].e==4) {
									drawImage(enemy1[i].c+scrollX, enemy1[i].d, arrowImages[0], 50, 0, 1);
								} else if(enemy1[i].e==2 || enemy1[i].e==3) {
									drawImage(enemy1[i].c+scrollX, enemy1[i].d, arrowImages[0], 100, 0, 1);
								}
							}
						}
						break;
					case EXPLORE:
						{
							// EXPLORE draws once d reaches scale(480)-scale(100)+x and L is 0; e
							// below 3 uses 100, otherwise 50.
							if(enemy1[i].d >= scale(480)-scale(100)+enemy1[i].x && enemy1[i].L== 0) {
								if(enemy1[i].e<3) {
									drawImage(enemy1[i].c+scrollX, enemy1[i].d, effectImages2[6], 100, 0, 1);
								} else {
									drawImage(enemy1[i].c+scrollX, enemy1[i].d, effectImages2[6], 50, 0, 1);
								}

							}
						}
						break;
					default:
						break;
				}

				// r runs from 5 to 11: it uses 50 at 5, 60 at 10, 30 at 11 and 100 otherwise. The
				// effect is drawn on the target, not on the caster.
				if(this.enemy1[i].b%9 == 7 && this.enemy1[i].q == true) {
					if(5<=enemy1[i].r && enemy1[i].r<=11) {
						int apchieMent = 100;
						{
							if(enemy1[i].r==5) {
								apchieMent = 50;
							} else if(enemy1[i].r==10) {
								apchieMent = 60;
							} else if(enemy1[i].r==11) {
								apchieMent = 30;
							}
						}
						// o 为 100 时目标是玩家
						if(enemy1[i].o==100) {
							drawImage(player1.c+scrollX, scale(20)+player1.d, chargeEffects[1], apchieMent, 0, 0|8);
						}
						else {
							// When o is not 100 it is an index into enemy1 and must be a valid
							// slot.
							drawImage(enemy1[enemy1[i].o].c+scrollX, scale(20)+enemy1[enemy1[i].o].d, chargeEffects[1], apchieMent, 0, 0|8);
						}
					}

				}
				// Draws at the unit's p coordinate rather than c, during r 11..20.
				if((enemy1[i].b%9 == 4) && this.enemy1[i].q == true && this.enemy1[i].s == true) {
					if(11<=enemy1[i].r && enemy1[i].r<=20) {
						drawImage(enemy1[i].p+scrollX, scale(10)+enemy1[i].d, bulletSprites[4], 100, 0, 0|8);
					}
				}
			}
		}
		// q[0] holds an enemy1 index, or -1 when there is none; ticks 5 and 14 use 50 and ticks
		// 6..13 use 100.
		if(player1.b == 2) {
			if(this.player1.o==true && player1.q[0]!=-1&& 5<=player1.p && player1.p<=14) {
				int apchieMent = 100;
				{
					if(player1.p==5 || player1.p==14) {
						apchieMent = 50;
					}
				}
				drawImage(enemy1[player1.q[0]].c+scrollX, scale(20)+enemy1[player1.q[0]].d, bossImages[2], apchieMent, 0, 0|8);
			}
			// The window on v[1] runs from e[1]-14 to e[1]-5, using 50 at both ends.
			if(player1.u ==2 && castles[2].e[1]-14<=player1.v[1] && player1.v[1]<=castles[2].e[1]-5) {
				int apchieMent = 100;
				{
					if(player1.v[1]==castles[2].e[1]-14 || player1.v[1]==castles[2].e[1]-5) {
						apchieMent = 50;
					}
				}
				// Marks every listed target in q[1..10], skipping -1, so q needs at least 11
				// entries.
				for (int k = 1; k <11; ++k) {
					if(player1.q[k]!=-1) {
						drawImage(enemy1[player1.q[k]].c+scrollX, scale(20)+enemy1[player1.q[k]].d, bossImages[2], apchieMent, 0, 0|8);
					}
				}
			}

		}

		// enemy2 entries take x from d and y from e, one field later than the enemy1 layout.
		for (int i = 0; i < enemy2.length; ++i) {

			if(enemy2[i].a == true) {
				// y%3 picks the frame, and the value drops to 50 only when y is 40.
				if(this.enemy2[i].y > 0) {
					int apchieMent = 100;
					if(this.enemy2[i].y==40) {
						apchieMent = 50;
					}
					drawFrame(enemy2[i].d+scrollX, enemy2[i].e, 3, bombEffects[6], enemy2[i].y%3,apchieMent, 0, 1);
				}
				if(60<=enemy2[i].v && enemy2[i].v<=52) {
					if(enemy2[i].v==60 || enemy2[i].v==53) {
						drawFrame(enemy2[i].d+scrollX, enemy2[i].e+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 50, 0, 0|8);
					}
					else if(enemy2[i].v==52) {
						drawFrame(enemy2[i].d+scrollX, enemy2[i].e+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 30, 0, 0|8);
					}
					else if(enemy2[i].v==58|| enemy2[i].v==57) {
						drawFrame(enemy2[i].d+scrollX, enemy2[i].e+scale(4)+scale(20), 2, bannerBitmaps[0], 1, 100, 0, 0|8);
					}
					else {
						drawFrame(enemy2[i].d+scrollX, enemy2[i].e+scale(4)+scale(20), 2, bannerBitmaps[0], 0, 100, 0, 0|8);
					}
				}
				// Type 4 shows the arrow only during ATTACK, with the same f pattern as ARCHERY.
				if(enemy2[i].c == 4) {
					if(enemy2[i].g==ActionType.ATTACK) {

						if(enemy2[i].f==1 || enemy2[i].f==4) {
							drawImage(enemy2[i].d+scrollX, enemy2[i].e, arrowImages[0], 50, 0, 1);
						} else if(enemy2[i].f==2 || enemy2[i].f==3) {
							drawImage(enemy2[i].d+scrollX, enemy2[i].e, arrowImages[0], 100, 0, 1);
						}
					}
				}
				else if(enemy2[i].c == 11) {
					// Type 11 during SKILL: f of 1 or 5 uses 50, f from 2 to 4 uses 100.
					if(enemy2[i].g==ActionType.SKILL) {
						if(enemy2[i].f==1 || enemy2[i].f==5) {
							drawImage(enemy2[i].d+scrollX, enemy2[i].e, bossEffects[0], 50, 0, 1);
						} else if(2<=enemy2[i].f && enemy2[i].f<=4) {
							drawImage(enemy2[i].d+scrollX, enemy2[i].e, bossEffects[0], 100, 0, 1);
						}
					}
				}
				else if(12<=enemy2[i].c && enemy2[i].c<=15) {
					// Types 12..15 draw during SKILL, and type 14 also during ATTACK; f of 1 or 6
					// uses 50, f from 2 to 5 uses 100.
					if((enemy2[i].c==14 && enemy2[i].g==ActionType.ATTACK) || enemy2[i].g==ActionType.SKILL) {
						if(enemy2[i].f==1 || enemy2[i].f==6) {
							drawImage(enemy2[i].d+scrollX, enemy2[i].e, bossEffects[0], 50, 0, 1);
						} else if(2<=enemy2[i].f && enemy2[i].f<=5) {
							drawImage(enemy2[i].d+scrollX, enemy2[i].e, bossEffects[0], 100, 0, 1);
						}
					}
				}
			}
		}
	}

	// 绘制单位与投射物的循环特效
	public void drawSummons(){
		// Both loops read exactly 100 slots, so enemy1 and projaArray must each hold at least 100
		// entries.
		for (int i = 0; i < 100; ++i) {
			if((enemy1[i].b%9 == 4) && enemy1[i].q == true && enemy1[i].s == true) {
				if(13<=enemy1[i].r && enemy1[i].r<=113) {
					// The frame is (r-12)%4, so r = 13 gives frame 1 and r = 16 gives frame 0.
					drawFrame(enemy1[i].p+scrollX, scale(10)+enemy1[i].d, 4, bulletSprites[2], ((enemy1[i].r-12)%4), 100, 0, 0|8);
				}
			}
		}
		for (int i = 0; i < 100; ++i) {

			if(projaArray[i].a) {
				// Only projectile types 81 (after i passes 5) and 300 or 400 (after i passes 6)
				// draw; i%4 picks the frame, and e goes in the slot that is 0 in other calls.
				if((projaArray[i].b ==81 && projaArray[i].i>5) || (projaArray[i].b ==300 && projaArray[i].i>6)
				|| (projaArray[i].b ==400 && projaArray[i].i>6)) {
					drawFrame(projaArray[i].c+scrollX, projaArray[i].d-15, 4, bulletSprites[2], ((projaArray[i].i)%4), 100, projaArray[i].e, 0|8);
				}
			}
		}
	}

	void stopVibration() {
		vibrator.cancel();
	}

	void pauseScene() {
		// The -1 check keeps both scene methods from indexing scenes with no clip selected.
		if(frame != -1) {
			scenes[frame].loop();
		}
	}

	void resumeScene() {
		if(frame != -1) {
			scenes[frame].stop();
		}
	}

	//根据语言选择不同的文本内容
	void selectTexts() {
		// Only 0 selects the storyKo table; every other language value, including 2 and 3, gets
		// storyEn.
		if(language == 0) {
			storySlots = storyKo;
		} else {
			storySlots = storyEn;
		}
	}

	//加载关卡
	void loadLevel() {
		//重置冷却时间
		for (int i = 0; i < cooldowns2.length; ++i) {
			// Every cooldown and skill slot starts at -1, and the mission switch then fills only
			// the slots it uses.
			cooldowns2[i] = -1;
		}

		//重置技能
		for (int i = 0; i < activeSkills.length; ++i) {
			activeSkills[i] = -1;
		}

		//保存英雄当前的状态
		for(int i = 0;i < 3;i++)
		{
			// The copy must come before the overwrites below. A second loadLevel without
			// restoreState in between would replace the saved values with mission values.
			heroStates[i] = itemCounts[i] ;
		}
		for(int i = 0;i < 8;i++)
		{
			heroAlive[i] = unlockedFlags[i];
		}
		for(int i = 0;i < 18;i++)
		{
			heroHp[i] = itemLevels[i];
		}

		// With itemCounts[0] at 50, each AP grant uses APUP[10], which is 6 (8 with the shield).
		itemCounts[0] = 50;
		itemCounts[1] = 50;
		itemCounts[2] = 8;

		for(int i = 0;i < 8;i++) {
			unlockedFlags[i] = true;
		}
		//任务类型
		bonusIndex2 = levelTable[stage - 1][missionIndex];
		//根据任务类型，设置关卡
		switch(bonusIndex2) {
			// Case 0 sets three skill slots and puts all 18 item levels at 5.
			case 0:
				{
					activeSkills[0] = 1;
					activeSkills[1] = 10;
					activeSkills[2] = 4;
					for (int i = 0; i < 18; ++i) {
						itemLevels[i] = 5;
					}
				}
				break;

			case 1:
			{
					activeSkills[0] = 0;
					activeSkills[1] = 1;
					activeSkills[2] = 2;
					activeSkills[3] = 3;
					for (int i = 0; i < 18; ++i) {
						itemLevels[i] = 0;
					}
			}
				break;

			// Case 2 leaves itemLevels as they were before loadLevel, unlike cases 0 and 1.
			case 2:
				{
					activeSkills[0] = 0;
					activeSkills[1] = 1;
					activeSkills[2] = 2;
					activeSkills[3] = 3;
			}
				break;

			// Unknown mission types leave every skill slot at -1 and itemLevels unchanged.
			default:
				break;
		}

		//初始化人物信息
		updateActorStats();
	}

	/**
	 * Copies back the buffers loadLevel filled; if loadLevel never ran, the buffers hold whatever
	 * they held before.
	 */
	void restoreState() {
		//恢复英雄信息
		for(int i = 0;i < 3;i++)
		{
			itemCounts[i] = heroStates[i] ;
		}
		for(int i = 0;i < 8;i++)
		{
			unlockedFlags[i] = heroAlive[i];
		}
		for(int i = 0;i < 18;i++)
		{
			itemLevels[i] = heroHp[i];
		}
	}

	/***************************************************************************
	 * 加载资源图片
	 **************************************************************************/
	public void loadImages() {
		// Slot i of effectBitmaps takes name i, so effectBitmaps can hold at most these 36 names;
		// slot 32 is set_cash_button and slot 25 is set_button1.
		String[] imageNames = new String[] { "ui_hp_font","ui_hp_bar",  "ui_ap_font",
				"ui_ap_bar", "ui_coin", "ui_monster_glass_gray",
				"ui_monster_glass", "ui_msp_pointer", "ui_system_button",
				"ui_go_bsck_button", "ui_skill_button", "ui_character_hp_bar",
				"ui_character_hp_hp", "ui_hp_hp", "ui_ap_ap",
				"ui_menu", "ui_map_background", "ui_map_situation",
				"ui_map_situation1", "ui_map_situation2", "ui_icon",
				"ui_touch", "ui_damage", "set_number1", "set_number2",
				"set_button1", "set_key", "set_star",
				"set_herobutton", "set_cash_icon", "ui_touch2",
				"set_tip","set_cash_button", "ui_coin2","ui_coin3","ui_hpap_number" };

		for (int i = 0; i < effectBitmaps.length; i++) {
			effectBitmaps[i] = loadBitmap(imageNames[i]);
		}
		// The default bitmap is recycled before its slot is reloaded with the localized one.
		if (language == 3) {// 中文版购买按钮
			recycleBitmap(effectBitmaps[32]);
			effectBitmaps[32] = loadBitmap("set_cash_button_ch");
		}
		// iconBitmaps[i] takes imageNames1[i-9], so slot 12 starts as pop_menu_popupmenu2 and the
		// array can have at most 19 slots.
		String[] imageNames1 = new String[] { "popselect",
				"pop_menu_bonus", "pop_menu_popupmenu1",
				"pop_menu_popupmenu2", "pop_menu_popupmenu3",
				"pop_menu_popupmenu4", "pop_menu_popupmenu5",
				"pop_menu_popupmenu6", "pop_mission_star3",
				"pop_menu_popupmenu2_en" };
		// Only odd slots below 9 are loaded; slots 0, 2, 4, 6 and 8 are not set here.
		iconBitmaps[1] = loadBitmap("pop1");
		iconBitmaps[3] = loadBitmap("pop3");
		iconBitmaps[5] = loadBitmap("pop5");
		iconBitmaps[7] = loadBitmap("pop7");

		// about资源
		if (language == 1)
			aboutImage = loadBitmap("about_en");
		else
			aboutImage = loadBitmap("about");

		for (int i = 9; i < iconBitmaps.length; i++) {
			iconBitmaps[i] = loadBitmap(imageNames1[i - 9]);
		}

		// Languages 1 and 2 each replace only slot 12, while language 3 replaces six icon slots
		// and two effect slots.
		if (language == 1) {
			recycleBitmap(iconBitmaps[12]);
			iconBitmaps[12] = loadBitmap("pop_menu_popupmenu2_en");
		}

		if (language == 2) {
			recycleBitmap(iconBitmaps[12]);
			iconBitmaps[12] = loadBitmap("pop_menu_popupmenu2_jp");
		}

		// 中文
		else if (language == 3) {
			recycleBitmap(effectBitmaps[0]);
			effectBitmaps[0] = loadBitmap("ui_hp_font_ch");
			recycleBitmap(effectBitmaps[25]);
			effectBitmaps[25] = loadBitmap("set_button1_ch");
			recycleBitmap(iconBitmaps[10]);
			recycleBitmap(iconBitmaps[11]);
			recycleBitmap(iconBitmaps[12]);
			recycleBitmap(iconBitmaps[13]);
			recycleBitmap(iconBitmaps[15]);
			recycleBitmap(iconBitmaps[16]);
			iconBitmaps[10] = loadBitmap("pop_menu_bonus_ch");
			iconBitmaps[11] = loadBitmap("pop_menu_popupmenu1_ch");
			iconBitmaps[12] = loadBitmap("pop_menu_popupmenu2_ch");
			iconBitmaps[13] = loadBitmap("pop_menu_popupmenu3_ch");
			iconBitmaps[15] = loadBitmap("pop_menu_popupmenu5_ch");
			iconBitmaps[16] = loadBitmap("pop_menu_popupmenu6_ch");
		}

	}

	/***************************************************************************
	 * 卸载UI图片
	 **************************************************************************/
	public void recycleImages2() {
		// The localized replacements sit in the same slots, so these loops free them too;
		// aboutImage is not among them.
		for (int i = 0; i < effectBitmaps.length; i++) {
			recycleBitmap(effectBitmaps[i]);
		}
		for (int i = 0; i < iconBitmaps.length; i++) {
			recycleBitmap(iconBitmaps[i]);
		}
	}


	/***************************************************************************
	 * 游戏计算
	 **************************************************************************/

	// 游戏画面刷新
	public void updateGame() {

		// 1.刷新冷却时间
		tickCooldowns();

		// 2.AP 的增加
		energyTicks++;
		// energyTicks climbs to 11, then resets to 0. For example, itemCounts[0] = 30 gives
		// APUP[6], which is 4, or 6 while shieldTicks is positive.
		if(energyTicks > 10) {
			int[] APUP = new int[]			    {1,2,2,3,3,4,4,5,5,5,6};
			if(shieldTicks > 0) {
				int apTemp = apPoints + APUP[itemCounts[0]/5]+2;
				apPoints = apTemp;
			} else {
				int apTemp = apPoints + APUP[itemCounts[0]/5];
				apPoints = apTemp;
			}

			if(apPoints > 100) {
				apPoints = 100;
			}
			energyTicks = 0;

			// AP 到达70点时显示一次教程
			if(apPoints>=70) {
				// The flag makes the tutorial appear only once per flag reset, and scrollX is
				// zeroed just before it is shown.
				if(tutorialFlags[6]==0) {
					scrollX = 0;
					tutorialFlags[6] = 1;
					setOverlay(MessageCode.TUTO);
				}
			}

		}

		// 3.未暂停时计时减少
		if(shieldTicks > 0 && paused == false){
			// AP still accrues while paused; only the shield countdown stops.
			shieldTicks--;
		}

		// 4.刷新时间
		if(timeElapsed < 601) {
			// Capped at 601 ticks.
			timeElapsed++;
		}

		// 5.提示框变化
		if(tutorialFlags[5]>0) {
			// Cycles 0, 1, 2 only while tutorialFlags[5] is positive, and holds its value
			// otherwise.
			animFrame3++;
			if(animFrame3>2) {
				animFrame3 = 0;
			}
		}

	}
}
