/*
 * Draws the overlay layer of each frame: dialogs, tutorial hints, upgrade animations and one-line
 * status messages. drawScreenContent first lays down a backdrop chosen from currentScreen. It then
 * maps the screen through caseIndexMap() to a case that either draws its own widgets or only picks
 * a localized message into statusText. Last, it renders that message centered, except on the
 * screens excluded at the end. Text follows the static language code, and timed effects only read
 * animStep2. Positions come from centerX and attackRange plus fixed offsets passed through
 * identity(). The cash shop skips all of this and is drawn by drawShopDialog instead.
 */
package net.welvilio.binglinchengxia;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 此类用于重绘游戏界面
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Static, so one value is shared by every GameView; drawScreenContent never reads it.
	 */
	static String 		TAG;
	
	int 		scrollX;
	int 		dragStartY;
	/**
	 * Every dialog takes its vertical position from this value, for example the unit name at
	 * attackRange-identity(110) and the buttons below it at attackRange+identity(50).
	 */
	int 		attackRange;		//画面中心点y
	/**
	 * Besides being the horizontal anchor, it is the wrap width of the final status text, and
	 * centerX/30 is passed to countLines when that text is vertically centered.
	 */
	int 		centerX ;			//画面中心点x
	Bitmap 		aboutImage;
	/**
	 * Only the full-screen tints use these: the dim layer behind result screens, the red wash in
	 * the cannon animation and the white flash in the star animation.
	 */
	int screenWidth, screenHeight;
	
	//////////////////////// 各画面界面显示////////////////////////////
	//对话框中当前选择项
	int 		choiceIndex;	
	//开关图标状态
	static boolean 		paused2;		
	
	///////////////////////// 本模块中使用的对象////////////////////////
	Player 		player;
	/**
	 * The checks always run 0, 1, 2 in that order, so every other value, negative ones included,
	 * falls through to the Chinese text.
	 */
	public static int 		language; //0=韩语,1=英语,2=日语,其他=中文
	/**
	 * Only slots 2 and 4 are read here, as the looping player-type animations on the experience
	 * screen; slot 4 serves types 0 and 1, slot 2 serves type 2.
	 */
	Bitmap[] 	digitBitmaps = new Bitmap[6];
	/**
	 * bitmapsAlt holds the upgrade and experience art (slots 0, 1, 3 to 12 and 14 are read),
	 * effectBitmaps gives the number glyphs in 23 and a button in 28, and iconBitmaps holds the
	 * backdrop pieces, panels, slots and the selection cursor in slot 9.
	 */
	Bitmap[] 	bitmapsAlt, effectBitmaps, iconBitmaps;
	/**
	 * Indexed as [bossCount][3] or [bossCount][4] on the unit description screen, so each row
	 * needs at least five frame sets.
	 */
	Bitmap[][] 	unitSprites;
	/**
	 * The length of row bossCount decides how many description lines case 21 draws; an empty row
	 * draws none.
	 */
	String[][] 	currentStrings;		//兵种说明文字
	
	/////////////////////////各画面共同变量////////////////////////////
	Overlay currentScreen; 
	/**
	 * bonusScore == 0 selects the "no experience gained" message on the experience screen.
	 * powerLevel picks the star count: up to 20 gives one star, 21 to 40 two, above 40 three.
	 */
	int 		bonusScore, powerLevel;  //bonusScore：获得的经验值
	/**
	 * Static and shared; case 20 only prints it as a number through drawNumber.
	 */
	static int 		animFrame4;
	/**
	 * Every timed effect reads this counter and never changes it. It selects fade alphas, sprite
	 * frames and which elements have appeared so far.
	 */
	int 		animStep2;		 //动画帧计数
	/**
	 * bossCount must stay within 0..17, because each name table in case 21 has 18 entries and the
	 * lookup indexes them directly.
	 */
	int 		bossCount, effectCount;		 //bossCount：兵种说明画面中的兵种下标，effectCount：兵种动画帧
	/**
	 * Indexes a nine-entry message table, so it must be 0..8 whenever case 16 is shown.
	 */
	int 		bonusIndex;		 //商店购买结果下标
	/**
	 * Case 29 puts this text directly in front of the localized "cash received" phrase, with no
	 * separator added.
	 */
	String		playerName;
	/**
	 * Read as three (x, y) pairs from indices 0..5, each an offset from the dialog center; the
	 * array needs at least six elements.
	 */
	int			hpOffsets[];	 //图标坐标偏移量
	/**
	 * Chooses between two versions of the experience screen. True plays the bitmapsAlt[14] effect
	 * and fades in "level up" text from step 11. False plays bitmapsAlt[12] and fades in
	 * experience text from step 5.
	 */
	boolean 	isHardMode;		 //为true时显示升级动画
	
	/**
	 * Only indices 5, 6 and 7 are read. Values 1 to 4 in index 5 pick one of four hints. Otherwise
	 * index 6 == 1 picks the cannon special hint, and otherwise index 7 == 1 picks the level-5
	 * hint.
	 */
	int[] 		tutorialFlags;

	/**
	 * 绘制游戏各画面
	 */
	public void drawScreenContent() 
	{
		// Alpha curve for the white flash on animation steps 4 to 7: step 4 → 33, 5 → 66, 6 → 100,
		// 7 → 66, indexed by animStep2-4.
		int[] animAlpha3 = { 33, 66, 100, 66 };
		
		////////////////////////////////////////1.画面公共背景///////////////////////////////////////////
		if(currentScreen == Overlay.CASH_SHOP)
			drawShopDialog();
		else 
		{
			// Result screens get a black layer at alpha 80 over the whole screen. The backdrop
			// chain below draws nothing more for win and lose, so this dimmed layer is their whole
			// background.
			if(currentScreen == Overlay.RESULT_WIN || currentScreen == Overlay.RESULT_LOSE || currentScreen == Overlay.RESULT_EXP)
				drawFilledRect(0, 0,  screenWidth, screenHeight, 80,0,0,0, true);
			
			// Menu-like screens build their backdrop from three separate pieces (iconBitmaps 3, 5
			// and 7) placed at fixed offsets from the center, all with anchor mode 0.
			if (currentScreen == Overlay.MENU || currentScreen == Overlay.MENU2 || currentScreen == Overlay.CONFIG || currentScreen == Overlay.HELP 
				|| currentScreen == Overlay.ABOUT || currentScreen == Overlay.RESULT_EXP) 
			{
				drawBitmapAnchored( centerX-identity(250),attackRange-identity(240), iconBitmaps[3], 100, 0, 0);
				drawBitmapAnchored( centerX+identity(52),attackRange-identity(191), iconBitmaps[5], 100, 0, 0);
				drawBitmapAnchored( centerX-identity(212),attackRange+identity(72), iconBitmaps[7], 100, 0, 0);

			}else if(currentScreen == Overlay.TUTO) {
				// The tutorial uses the single centered panel iconBitmaps[1] with anchor mode 1.
				// The final else draws the same panel for every screen not listed, and the empty
				// branch leaves win and lose with only the dim layer.
				drawBitmapAnchored( identity(centerX), identity(attackRange), iconBitmaps[1], 100, 0, 1);
			} else if(currentScreen == Overlay.RESULT_WIN || currentScreen == Overlay.RESULT_LOSE) {
			} else 
					drawBitmapAnchored( identity(centerX), identity(attackRange), iconBitmaps[1], 100, 0, 1);
			
			// Starts empty each frame. Cases that draw their own widgets reset it to "", so the
			// shared text at the end only shows the messages chosen by the simpler cases.
			String statusText = "";
			
			// caseIndexMap() turns the enum ordinal into the case number, so case numbers do not
			// follow declaration order. A screen that reaches no case still gets its backdrop and
			// the status-text step.
			switch (caseIndexMap()[currentScreen.ordinal()])
			{
			// Cases 1 to 6 only choose the message. Drawing happens once, after the switch,
			// through drawTextWrapped.
			case  1 : 			// 无法继续装备
								if (language == 0)			statusText = "더 이상 장착할 수 없습니다.";
								else if (language == 1)		statusText = "Can't equip anymore.";
								else if (language == 2)		statusText = "これ以上、装着できません";
								else 						statusText = "无法继续武装。";
								break;
								
					
			case  2 : 			// 未选择英雄
								if(language == 0)			statusText = "영웅을 선택해 주세요.";
								else if(language == 1)		statusText = "Hero did not selected.";
								else if(language == 2)		statusText = "英雄を選択してください";
								else 						statusText = "请选择一个英雄。";
								break;
			
			case  3 : 			// 未装备士兵
								if(language == 0)			statusText = "병사를 장착해 주세요.";
								else if(language == 1)		statusText = "Please, Equip soldier";
								else if(language == 2)		statusText = "兵士を装着してください";
								else 						statusText = "请选择一个士兵。";
								break;
			case  4 : 			// 还没有得到隐藏兵
								if(language == 0)			statusText = "아직 히든 병사를 얻지 못했습니다.";
								else if(language == 1)		statusText = "Didn't get the hidden soldier yet.";
								else if(language == 2)		statusText = "まだHidden兵士を得ることができなかったです";
								else 						statusText = "还没有得到强化兵。";
								break;
			case  5 : 			// 金子不足
								if(language == 0)			statusText = "보유금이 부족합니다.";
								else if(language == 1)		statusText = "Gold is not enough.";
								else if(language == 2)		statusText = "ゴールドが足りません。";
								else 						statusText = "金子不足。";
								break;

			case 6 :			// AP不足
								if(language == 0)			statusText = "AP가 부족합니다.";
								else if(language == 1)		statusText = "Not enough AP.";
								else if(language == 2)		statusText = "APが足りません。";
								else 						statusText = "AP不足，请等待。";
								break;
		
			case  7 : 			// 现金不足，是否充值
								// Cursor x is choiceIndex*170+415, giving 415 for choice 0 and 585
								// for choice 1. These match the Yes and No labels drawn at 415 and
								// 585 in the English and Chinese layouts.
								drawBitmapAnchored(identity(choiceIndex*170+415), identity(393), iconBitmaps[9], 100, 0, 1);
								if(language == 0)	
								{
									drawText(identity(400), identity(210), "보유캐시가 부족합니다.", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(400), identity(240), "충전하시겠습니까?", 		100, 0, 0, 0, 1, false, 20);
									drawText(identity(350), identity(285), "네", 				100, 0, 0, 0, 1, false, 20);
									drawText(identity(450), identity(285), "아니오", 			100, 0, 0, 0, 1, false, 20);
									statusText = "";
								}
								else if(language == 1)		
								{  
									// In English the first line is drawn in white (255,255,255)
									// and the remaining lines in black. Korean and Japanese draw
									// all four lines black at fixed coordinates.
									drawText(identity(this.centerX), identity(235), "You need more cash.", 100, 255, 255, 255, 1, false, 20);
									drawText(identity(this.centerX), identity(301), "Do you want to go cash charge screen.", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(415), identity(405), "Yes", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(585), identity(405), "No", 100, 0, 0, 0, 1, false, 20);
									statusText = "";
								}
								else if(language == 2)
								{
									drawText(identity(400), identity(210), "所有キャッシュが足りません。", 100, 0, 0, 0, 1, false, 20);
									drawText(identity(400), identity(240), "チャージしますか？", 		100, 0, 0, 0, 1, false, 20);
									drawText(identity(350), identity(285), "はい", 				100, 0, 0, 0, 1, false, 20);
									drawText(identity(450), identity(285), "いいえ", 			100, 0, 0, 0, 1, false, 20);
									statusText = "";
								}
								else
								{
									// The Chinese layout uses larger fonts (36 for the heading and
									// buttons, 30 for the question) at the same positions as
									// English.
									drawText(identity(this.centerX), identity(235), "冰源石不足。", 100, 255, 255, 255, 1, false, 36);
									drawText(identity(this.centerX), identity(301), "要转向冰源石充值画面吗？", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(415), identity(405), "是", 100, 0, 0, 0, 1, false, 36);
									drawText(identity(585), identity(405), "否", 100, 0, 0, 0, 1, false, 36);
									statusText = "";
								}
								break;
								
			case 8 :			// 大炮强化动画
									// Red wash on steps 1 and 2 with alpha animStep2*25, so 25
									// then 50. From step 2 on, the full-screen picture
									// bitmapsAlt[4] is drawn at the origin and stays.
									if (1 <= animStep2 && animStep2 <= 2)
										drawFilledRect(0, 0, screenWidth, screenHeight, animStep2*25, 255,0,0, true);
										
									if(animStep2 >= 2)  drawBitmapAnchored(identity(0),identity(0), bitmapsAlt[4], 100, 0, 0);
															
									// Each spark runs in a 5-step cycle and shows frames 0..3 of
									// the 4-frame strip, then hides for one step. Steps 3, 4, 5, 6
									// draw frames 0, 1, 2, 3; step 7 draws nothing; step 8
									// restarts at frame 0.
									if (animStep2 >= 3 && (animStep2 - 3) % 5 < 4)		    //5帧周期中显示前4帧
									{  
										// Subtracting a negative identity offset places the sprite
										// right of center, e.g. centerX-identity(-61) is 61 units
										// to the right.
										drawBitmapScaled(this.centerX-identity(163), identity(256), 4, bitmapsAlt[5], (animStep2 - 3)%5, 100, 0, 0);
										drawBitmapScaled(this.centerX-identity(-61), identity(333), 4, bitmapsAlt[5], (animStep2 - 3)%5, 100, 0, 0);
										drawBitmapScaled(this.centerX-identity(-103), identity(256), 4, bitmapsAlt[5], (animStep2 - 3)%5, 100, 0, 0);
									}
									
									// This pair runs the same 5-step cycle, started two steps
									// later at step 5, so it is out of phase with the first three
									// sparks.
									if (animStep2 >= 5 && (animStep2 - 5) % 5 < 4)		   //5帧周期中显示前4帧
									{  
										drawBitmapScaled(this.centerX-identity(11), identity(307), 4, bitmapsAlt[5], (animStep2 - 5)%5, 100, 0, 0);
										drawBitmapScaled(this.centerX-identity(-150), identity(250), 4, bitmapsAlt[5], (animStep2 - 5)%5, 100, 0, 0);
									}
									break;
									
			case 9 :			// 星级动画
								// The banner bitmapsAlt[3] fades in with alpha (animStep2-7)*25:
								// step 8 → 25, 9 → 50, 10 → 75. From step 11 it stays at 100.
								if (8<=animStep2 && animStep2<=10)
									drawBitmapAnchored(this.centerX-identity(299-102),identity(45), bitmapsAlt[3], (animStep2 - 7) * 25, 0, 0);    
								else if (animStep2 >= 11) 
									drawBitmapAnchored(this.centerX-identity(299-102),identity(45), bitmapsAlt[3], 100, 0, 0);
								
								// The background bitmapsAlt[0] ramps to 25, 50 and 75 on steps 1
								// to 3 and stays opaque from step 4. The white flash on steps 4 to
								// 7 therefore covers a fully drawn background.
								if (1<=animStep2 && animStep2<=3)
									drawBitmapAnchored( 0, 0, bitmapsAlt[0], animStep2 * 25, 0, 0);
								else if (animStep2 >= 4)
									drawBitmapAnchored( 0, 0, bitmapsAlt[0], 100, 0, 0);
									
								//白色闪光
								if (4<=animStep2 && animStep2<=7)
									drawFilledRect(0, 0, screenWidth, screenHeight, animAlpha3[animStep2-4], 255,255,255, true);
								//按powerLevel显示1~3个星
								if(animStep2 >= 8)          
								{   if(powerLevel <= 20) {
										// One star, for powerLevel at most 20: half alpha on step
										// 8, its first visible step, then full alpha.
										if(animStep2 == 8)
											drawBitmapAnchored(this.centerX-identity(37),identity(12), bitmapsAlt[1], 50, 0, 0);
										else
											drawBitmapAnchored(this.centerX-identity(37),identity(12), bitmapsAlt[1], 100, 0, 0);
									
									}else if( 20<powerLevel && powerLevel<=40) {
										// Two stars for powerLevel 21 to 40, e.g. 35. The left
										// star appears on step 8 and the right one on step 9, each
										// at half alpha on its first step.
										if(animStep2 == 8)
											drawBitmapAnchored(this.centerX-identity(72),identity(14), bitmapsAlt[1], 50, 0, 0);
										else
											drawBitmapAnchored(this.centerX-identity(72),identity(14), bitmapsAlt[1], 100, 0, 0);
									
										// This guard holds the second star back until step 9.
										// Without it the star would show at full alpha on step 8.
										if (animStep2 >= 9) {
											if(animStep2 == 9)
												drawBitmapAnchored(this.centerX-identity(2),identity(14), bitmapsAlt[1], 50, 0, 0);
											else
												drawBitmapAnchored(this.centerX-identity(2),identity(14), bitmapsAlt[1], 100, 0, 0);
										}
										
									}else {
										// Three stars for powerLevel above 40, shown on steps 8, 9
										// and 10 in turn. The middle one sits higher (y 4 against
										// 23), and each star is drawn at half alpha on its first
										// step.
										if(animStep2 == 8)
											drawBitmapAnchored(this.centerX-identity(99),identity(23), bitmapsAlt[1], 50, 0, 0);
										else
											drawBitmapAnchored(this.centerX-identity(99),identity(23), bitmapsAlt[1], 100, 0, 0);
											
										if (animStep2 >= 9) {
											if(animStep2 == 9)
												drawBitmapAnchored(this.centerX-identity(40),identity(4), bitmapsAlt[1], 50, 0, 0);
											else
												drawBitmapAnchored(this.centerX-identity(40),identity(4), bitmapsAlt[1], 100, 0, 0);
										}
											
										// The third star sits right of center because of the
										// negative offset, and only appears from step 10.
										if (animStep2 >= 10) {
											if(animStep2 == 10)
												drawBitmapAnchored(this.centerX-identity(-19),identity(23), bitmapsAlt[1], 50, 0, 0);
											else
												drawBitmapAnchored(this.centerX-identity(-19),identity(23), bitmapsAlt[1], 100, 0, 0);
										}
									}										
								}
								// The stars are drawn after the white flash on each frame, so they
								// sit above it.
								break;
									
		  	// An empty English text still takes the shared status-text path at the end; it just
		  	// draws an empty string.
		  	case  10 :		// 没有装载
								if (language == 0)			statusText = "적재가 되어 있지 않습니다.";
								else if (language == 1)		statusText = "";
								else if (language == 2)		statusText = "積もっていないです";
								else 						statusText = "没有装载";
								break;		
		    
			// Cases 11 to 15 follow the same pattern: pick a message only and leave drawing to the
			// code after the switch.
			case  11 :			// 无法继续装载
								if (language == 0)			statusText = "더 이상 적재할 수 없습니다.";
								else if (language == 1)		statusText = "Can't load anymore.";
								else if (language == 2)		statusText = "これ以上、積むことができません。";
								else 						statusText = "无法继续装载。";
								break;
								
			case  12 : 			// 目前无法使用的功能
								if (language == 0)			statusText = "아직 사용할 수 없는 기능입니다.";
								else if (language == 1)		statusText = "";
								else if (language == 2)		statusText = "まだ使うことができない機能です";
								else 						statusText = "目前无法使用的功能";
								break;
								
			case  13 : 			// 开发中的兵种
								if (language == 0)			statusText = "현재 개발중인 유닛입니다.";
								else if (language == 1)		statusText = "";
								else if (language == 2)		statusText = "現在開発中のユニットです";
								else 						statusText = "目前开发中的Unit";
								break;			
		     
			case  14 :			// 没有储存数据
								if (language == 0)			statusText = "세이브 파일이 없습니다.";
								else if (language == 1)		statusText = "No saved data.";
								else if (language == 2)		statusText = "保存したファイルがないです.";
								else 						statusText = "无存储数据。";
								break;
		
			case  15 :			// 无法继续购买
								if (language == 0)			statusText = "더 이상 구매할 수 없습니다.";
								else if (language == 1)		statusText = "Can't buy anymore.";
								else if (language == 2)		statusText = "これ以上購入することができません.";
								else 						statusText = "无法继续购买。";
								break;
			
			case  16 : 			// 购买结果
								if (language == 0) 	
								{
									// Each language keeps its own nine-entry table in the same
									// order, so bonusIndex selects the matching purchase in every
									// language. A bonusIndex outside 0..8 throws
									// ArrayIndexOutOfBoundsException.
									String[] messages = { 
													"25000G가 충전되었습니다.",
													"100000G가 충전되었습니다.",
													"영웅 부활서 5개를 구매하셨습니다. ",
													"AP 회복 포션 5개를 구매하셨습니다.",
													"HP 회복 포션 5개를 구매하셨습니다.",
													"폭격을 구매하셨습니다.",
													"먹구름을 구매하셨습니다. *게임 진행 중 드래그하여 움직일 수 있습니다.",
													"대포가 강화되었습니다.",		
													"영웅이 초기화되었습니다.",} ;
									statusText = messages[bonusIndex];
								}
								else if(language == 1)		
								{
									String[] messages = { 
													"Bought 25000Gold.",
													"Bought 100000Gold.",
													"Bought hero resurrection.",
													"Bought AP potion.",
													"Bought HP potion.",
													"Bought Bombing.",
													"Bought Dark cloud. Can check out during play.",
													"Cannon's POWER, BUILD Level increased.",		
													"Can reselect hero.",} ;							
									statusText = messages[bonusIndex];
								}
								else if(language == 2)		
								{
									String[] messages = { 
													"25,000ゴールドを購入しました。",
													"100,000ゴールドを購入しました。",
													"英雄復活書を購入しました。",
													"APポーションを購入しました。",
													"HPポーションを購入しました。",
													"爆撃を購入しました。",
													"黒雲を購入しました。",
													"大砲のレベルが上昇しました。",		
													"英雄を再選択することができます。",} ;								
									statusText = messages[bonusIndex];
								}
								else 							
								{  
									String[] messages = { 
													"您购买了25,000金子。",
													"您购买了100,000金子。",
													"您购买了英雄复活书。",
													"您购买了AP点。",
													"您购买了HP点。",
													"您购买了炮击。",
													"您购买了乌云。您可以在游戏中确认。",
													"大炮的POWER、BUILD已升级。",		
													"您可以重新选择英雄。请确认英雄标。",} ;
									statusText = messages[bonusIndex];
								}
								break;			
				
			case 17 :
								// Case 17 draws frame 0 of the three-frame panel iconBitmaps[16],
								// then three slot frames, then an icon inside each slot.
								drawBitmapScaled(this.centerX-identity(109), this.attackRange-identity(180),  3, iconBitmaps[16], 0, 100, 0, 0);

								// i1*2 and i1*2+1 walk the offset pairs (0,1), (2,3), (4,5),
								// placing one slot frame per pair.
								for (int i1 = 0; i1 < 3; i1++) {
									drawBitmapAnchored(this.centerX+identity(hpOffsets[i1*2]), this.attackRange+identity(hpOffsets[i1*2+1]),iconBitmaps[14], 100, 0, 0);
								}
								// The slot icons use frames 0, 1 and 3 of the 4-frame strip
								// iconBitmaps[13], placed at the same offset pairs as the frames
								// so each icon lands in its slot.
								drawBitmapScaled(this.centerX+identity(hpOffsets[0]), this.attackRange+identity(hpOffsets[1]), 4, iconBitmaps[13],  0, 100, 0, 0);
								drawBitmapScaled(this.centerX+identity(hpOffsets[2]), this.attackRange+identity(hpOffsets[3]), 4, iconBitmaps[13],  1, 100, 0, 0);
								drawBitmapScaled(this.centerX+identity(hpOffsets[4]), this.attackRange+identity(hpOffsets[5]), 4, iconBitmaps[13],  3, 100, 0, 0);
								statusText = "";
								break;
							
			case 18 :	
								// Case 18 uses panel frame 1 with a single slot holding icon frame
								// 3, plus iconBitmaps[15] below it.
								drawBitmapScaled(this.centerX-identity(109), this.attackRange-identity(181),  3, iconBitmaps[16], 1, 100, 0, 0);          
								drawBitmapAnchored( this.centerX-identity(88),this.attackRange-identity(85), iconBitmaps[14], 100, 0, 0);
								drawBitmapScaled(this.centerX-identity(91),this.attackRange-identity(82),  4, iconBitmaps[13],  3, 100, 0, 0);
								drawBitmapAnchored(this.centerX-identity(93),this.attackRange+identity(81), iconBitmaps[15], 100, 0, 0);
								statusText = "";
								break;  			
								
			case  19 : 			// 新游戏确认
								// Cursor x is choiceIndex*130+460 (300+30+130), so choice 0 → 460
								// and choice 1 → 590.
								drawBitmapAnchored(identity(choiceIndex*130+300+30+130), identity(380), iconBitmaps[9], 100, 0, 1);
								if(language == 0)	
								{
									drawText(identity(this.centerX), identity(200), "NEW GAME을 선택하면", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(225), "저장된 게임이 삭제됩니다.", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(250), "계속 하시겠습니까?",100, 0, 0, 0, 1, false, 30);
									drawText(identity(350), identity(285), "네", 			100, 0, 0, 0, 1, false, 30);
									drawText(identity(450), identity(285), "아니오", 	100, 0, 0, 0, 1, false, 30);
									statusText = "";
								}
								else if(language == 1)		
								{    
									// English and Chinese center the text block on centerX and
									// place the two choices at centerX-70 and centerX+60. Korean
									// and Japanese use fixed coordinates instead.
									drawText(identity(this.centerX), identity(240), "Selected New Game.", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(285), "saved data is deleted.", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(330), "Do you want to continue?",100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX-70), identity(390), "Yes", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX+60), identity(390), "No",100, 0, 0, 0, 1, false, 30);
									statusText = "";
								}
								else if(language == 2)
								{
									drawText(identity(this.centerX), identity(200), "New Gameを選択されました。", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(225), "保存されたデータが削除されます。", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(250), "続けますか？", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(350), identity(285), "はい", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(450), identity(285), "いいえ", 100, 0, 0, 0, 1, false, 30);
									statusText = "";
								} 
								else {
									drawText(identity(this.centerX), identity(240), "您选择了新游戏。", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(285), "原先的数据和购买的，", 100, 0, 0, 0, 1, false, 30);
									drawText(identity(this.centerX), identity(330), "金币会清零，继续吗？", 100, 0, 0, 0, 1, false, 30);
									// Only the Chinese Yes/No labels are white. Every other
									// language draws them black.
									drawText(identity(this.centerX-70), identity(390), "是", 100, 255, 255, 255, 1, false, 30);
									drawText(identity(this.centerX+60), identity(390), "否", 100, 255, 255, 255, 1, false, 30);
									statusText = "";
								}
								break;
								
			case  20 :
								// Case 20 draws panel frame 2, two slots, and the two frames of
								// iconBitmaps[12] with anchor mode 4. The extra plain pixel terms
								// (-55, -70, -25) are added outside identity.
								drawBitmapScaled(this.centerX-identity(54)-55, this.attackRange-identity(180),  3, iconBitmaps[16], 2, 100, 0, 0);
								drawBitmapAnchored(this.centerX-identity(130)-70, this.attackRange-identity(85),iconBitmaps[14], 100, 0, 0);
								drawBitmapAnchored(this.centerX+identity(27), this.attackRange-identity(85),iconBitmaps[14], 100, 0, 0);
								drawBitmapScaled(this.centerX-identity(66)-25, this.attackRange-identity(75)-identity(15),  2, iconBitmaps[12],  0, 100, 0, 4);
								// paused2 is static, so this toggle icon shows the shared state:
								// frame 0 when true, frame 1 when false.
								if (paused2) 
									drawBitmapScaled(this.centerX-identity(92)-50, this.attackRange-identity(42)+20,  2, iconBitmaps[11],  0, 100, 0, 0);
								else 
									drawBitmapScaled(this.centerX-identity(92)-50, this.attackRange-identity(42)+20,  2, iconBitmaps[11],  1, 100, 0, 0);
								drawBitmapScaled(this.centerX+identity(126), this.attackRange-identity(75)-10,  2, iconBitmaps[12],  1, 100, 0, 4);
								// animFrame4 is printed here as a number with the glyph sheet
								// effectBitmaps[23].
								drawNumber(this.centerX+identity(113), this.attackRange-identity(42)+28, 14, effectBitmaps[23], animFrame4,  1, 0, false, 0, 100);
								drawBitmapAnchored(this.centerX-identity(46)-40, this.attackRange+identity(90), iconBitmaps[15], 100, 0, 0);
								statusText = "";
								break;
				
			case 21 :			// 兵种说明画面
								// Units with bossCount % 9 == 5 animate from frame set 3 and all
								// others from set 4. That is index 5 of either group of nine, so
								// bossCount 5 and 14 both match.
								if (bossCount % 9 == 5)
									drawBitmapRepeated(this.centerX-identity(70), this.attackRange-identity(50), 4, unitSprites[bossCount][3],  effectCount, 100, 100, 0, 1);
								else
									drawBitmapRepeated(this.centerX-identity(70), this.attackRange-identity(50), 4, unitSprites[bossCount][4],  effectCount, 100, 100, 0, 1);
								if(language == 0)
								{
									// Every name table holds the nine base units followed by their
									// hidden versions in the same order, which is why bossCount
									// and bossCount+9 are the same unit's two forms.
									drawText(this.centerX, this.attackRange-identity(110), new String[] {"검병","궁병", "창병","기마병","마법병","투석기","도끼병","사제","코끼리병","히든 검병","히든 궁병", "히든 창병", "히든 기마병","히든 마법병", "히든 투석기","히든 도끼병","히든 사제", "히든 코끼리병"}[bossCount], 100, 255, 255, 255, 0, true, 24);
								}else if(language == 1){
									drawText(this.centerX, this.attackRange-identity(110), new String[] {"sword","bow","spear","cavalry","magic","catapult","axe","healer","elephant","H.sword","H.bow","H.spear","H.cavalry","H.magic","H.catapult","H.axe","H.healer","H.elephant"}[bossCount],100, 255, 255, 255, 0, true, 24);
								}else if(language == 2){
									drawText(this.centerX, this.attackRange-identity(110), new String[] {"剣兵","弓兵", "槍兵","騎馬兵","魔法兵","投石器","斧兵","祭司","象","H.剣兵","H.弓兵", "H.槍兵", "H.騎馬兵","H.魔法兵", "H.投石器","H.斧兵","H.祭司", "H.象"}[bossCount], 100, 255, 255, 255, 0, true, 24);
								}else{
									drawText(this.centerX, this.attackRange-identity(110), new String[] {"小剑兵","快弩手","磁力兵","狂刀骑士","红胡法士","弓弩女侠","烈斧战士","圣堂祭祀","长矛霸士","强化小剑兵","强化快弩手","强化磁力兵","强化狂刀骑士","强化红胡法士",
										"强化弓弩女侠","强化烈斧战士","强化圣堂祭祀","强化长矛霸士"}[bossCount], 100, 255, 255, 255, 0, true, 24);
								}
		
								for (int i1 = 0; i1 < currentStrings[bossCount].length; i1++) 
								{
									drawText(this.centerX, this.attackRange-identity(80-i1*28), currentStrings[bossCount][i1], 100, 114, 147, 172, 0, true, 24);
								}
								
								// The English layout places both buttons 35 units lower (85
								// instead of 50, 65 instead of 30) than the other languages.
								if (language == 1) 
								{
									drawBitmapAnchored( centerX-identity(151),attackRange+identity(85), iconBitmaps[15], 100, 0, 0);
									drawBitmapAnchored(centerX+identity(88), attackRange+identity(65), effectBitmaps[28],100, 0, 0);
									statusText = "";
								}
								else
								{
									drawBitmapAnchored( centerX-identity(151),attackRange+identity(50), iconBitmaps[15], 100, 0, 0);
									drawBitmapAnchored(centerX+identity(88), attackRange+identity(30), effectBitmaps[28],100, 0, 0);
									statusText = "";
								}
								break;
				
			case  22 :	// about
								// The about picture is anchored at the same offset (-250, -240) as
								// the first menu backdrop piece, so it covers that area.
								drawBitmapAnchored( this.centerX-identity(250) , this.attackRange-identity(240), aboutImage, 100, 0, 0);
								statusText = "";
								break;
				
			case  23 :	// 教程提示
								// Korean and Japanese hints use fixed coordinates around x 400,
								// size 20. English and Chinese hints are placed relative to
								// centerX and attackRange, size 30.
								if(language == 0)
								{
									// The first matching flag wins: tutorialFlags[5] values 1 to
									// 4, then tutorialFlags[6] == 1, then tutorialFlags[7] == 1.
									// If none match, only the Confirm button is drawn.
									if (tutorialFlags[5] == 1) {
										drawText(identity(400), identity(120), "터치하면 영웅의 이동방향을", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "결정할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(400), identity(120), "터치하면 각 스킬을", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "사용할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(400), identity(120), "버튼을 뒤로 당겨 대포의", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "각과 힘을 조절할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(400), identity(120), "터치하면 병사가", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "대포에서 발사됩니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(400), identity(120), "버튼을 터치하면 대포의", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "필살기를 사용할 수 있습니다.", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(400), identity(110), "병사의 강화 레벨이 5에 도달하면", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(130), "병사를 날린 후 화면의 빈공간을 ", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(150), "터치해 보세요.", 100, 0, 0, 0, 1, false, 20);
									}
									
									// The level-5 hint has three lines ending at y 150, so the
									// button and its label move down 10 to 175/180 to stay below
									// the text.
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(360), identity(165+10), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170+10), "확인", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									}
									else
									{
										drawBitmapAnchored(identity(360), identity(165), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170), "확인", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									}

								}
								else if(language == 1)
								{
									if (tutorialFlags[5] == 1) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "Touch to determine", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "hero's move direction.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "When you touch,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "can use each skill.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "Pull back button", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "can adjust cannon's angle and power.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "When you touch,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "soldiers shoot from the cannon.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "when you touch the button,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "can use cannon's lethal moves.", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(this.centerX), identity(this.attackRange-80), "When reach soldier tighten level 5,", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-50), "after shoot the soldiers", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "try to touch screen free space.", 100, 0, 0, 0, 1, false, 30);
									}
									
									// In English both branches place the button at the same spot,
									// because the three-line hint starts higher (attackRange-80)
									// instead.
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(this.centerX), identity(this.attackRange+50), iconBitmaps[9], 100, 0, 1);
										drawText(identity(this.centerX), identity(this.attackRange+60), "Confirm", 100, 0, 0, 0, 1, false, 30);
										statusText = "";
									} else {
										drawBitmapAnchored(identity(this.centerX), identity(this.attackRange+50), iconBitmaps[9], 100, 0, 1);
										drawText(identity(this.centerX), identity(this.attackRange+60), "Confirm", 100, 0, 0, 0, 1, false, 30);
										statusText = "";
									}
								}
								else if(language == 2)
								{
									if (tutorialFlags[5] == 1) {
										drawText(identity(400), identity(120), "タップすると、英雄の移動方向を", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "決定することができます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(400), identity(120), "タップすると、各スキルを", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "使用することができます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(400), identity(120), "ボタンを引くと、大砲の", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "角度と力を調節できます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(400), identity(120), "タップすると、兵士が", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "大砲から発射されます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(400), identity(120), "ボタンをタップすると、", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(140), "大砲の必殺技を使用することができます。", 100, 0, 0, 0, 1, false, 20);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(400), identity(110), "兵士の強化レベルが5になったら、", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(130), "兵士を飛ばした後、画面の空いた ", 100, 0, 0, 0, 1, false, 20);
										drawText(identity(400), identity(150), "空間をタップしてみてください。", 100, 0, 0, 0, 1, false, 20);
									}
									
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(360), identity(165+10), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170+10), "確認", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									} else {
										drawBitmapAnchored(identity(360), identity(165), iconBitmaps[9], 100, 0, 1);
										drawText(identity(400+20), identity(170), "確認", 100, 0, 0, 0, 1, false, 20);
										statusText = "";
									}
									
								}
								else
								{
									if (tutorialFlags[5] == 1) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "触摸可决定英雄的", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "移动方向。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 2) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "触摸可使用", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "各种技术。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 3) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "可向后拉按键以调节", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "大炮的角度和力量。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[5] == 4) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "触摸的话，士兵从", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "大炮中发射出去。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[6] == 1) {
										drawText(identity(this.centerX), identity(this.attackRange-50), "触摸按键，可使用", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "大炮的必杀技。", 100, 0, 0, 0, 1, false, 30);
									} else if (tutorialFlags[7] == 1) {
										drawText(identity(this.centerX), identity(this.attackRange-80), "可在士兵强化级别5上使用。", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-50), "打飞士兵后请触摸一下画面中", 100, 0, 0, 0, 1, false, 30);
										drawText(identity(this.centerX), identity(this.attackRange-20), "落空的空间。", 100, 0, 0, 0, 1, false, 30);
									}
									
									if ( tutorialFlags[7] == 1) {
										drawBitmapAnchored(identity(this.centerX), identity(this.attackRange+50), iconBitmaps[9], 100, 0, 1);
										// The Chinese Confirm label is drawn white; the other
										// languages draw it black.
										drawText(identity(this.centerX), identity(this.attackRange+60), "确认", 100, 255, 255, 255, 1, false, 30);
										statusText = "";
									}
									else
									{
										drawBitmapAnchored(identity(this.centerX), identity(this.attackRange+50), iconBitmaps[9], 100, 0, 1);
										drawText(identity(this.centerX), identity(this.attackRange+60), "确认", 100, 255, 255, 255, 1, false, 30);
										statusText = "";
									}
								}
								break;
			
			case  24 :			// 经验/升级画面
								// Level badge: frame bitmapsAlt[7], then player.level drawn with
								// the glyphs of bitmapsAlt[8], then frame player.type of the type
								// icons in bitmapsAlt[6].
								drawBitmapAnchored( this.centerX-identity(70) , identity(71+52), bitmapsAlt[7], 100, 0, 0);
								drawNumber(this.centerX-identity(20)+20 , identity(105)+18, 10, bitmapsAlt[8], player.level , 2, 0, false, 0, 100); 
								drawBitmapScaled(this.centerX+identity(30), identity(105)+18, 3, bitmapsAlt[6],  player.type, 100, 0, 0);
								
								// Types 0 and 1 share the 10-frame strip digitBitmaps[4] looped by
								// animStep2%10. Type 2 loops the 12-frame digitBitmaps[2]. Any
								// other type draws no animation.
								switch (player.type) {
								case  0 :
								case  1 : drawBitmapRepeated(this.centerX-identity(60), identity(170),  10, digitBitmaps[4], animStep2%10,  100, 100, 0, 4);
										  break;
								case  2 : drawBitmapRepeated(this.centerX-identity(60), identity(170),  12, digitBitmaps[2],  animStep2%12,  100, 100, 0, 4);
										  break;
								default : break;
								}
								
								// Both modes play a five-frame effect on steps 6 to 10 with frame
								// animStep2-6, so 0..4. Hard mode uses the repeated draw of
								// bitmapsAlt[14], the other mode the scaled draw of
								// bitmapsAlt[12].
								if (isHardMode)
								{
									if (6 <= animStep2 && animStep2 <= 10){
										drawBitmapRepeated(this.centerX-identity(60), identity(300),  5, bitmapsAlt[14], animStep2-6, 100, 100, 0, 8);
									}
								}
								else
								{
									if (6 <= animStep2 && animStep2 <= 10){
										drawBitmapScaled(this.centerX-identity(60), identity(300),  5, bitmapsAlt[12], animStep2-6, 100, 0, 8);
									}
								}
								
								drawBitmapAnchored( this.centerX+identity(5), identity(170), bitmapsAlt[11], 100, 0, 0);
								// The bar takes the fourth quarter of bitmapsAlt[9] (source x =
								// width/4*3) and clips it to gauge percent. With width 400 and
								// gauge 50: (400/4)=100, 50*100/100 = 50 px drawn from source x
								// 300. The multiplication comes before /100, so small gauges are
								// not rounded to zero early.
								drawSprite( this.centerX+identity(12), identity(180)-5, player.gauge*(bitmapsAlt[9].getWidth() /4)/100, 
									bitmapsAlt[9].getHeight(),bitmapsAlt[9], bitmapsAlt[9].getWidth()/4*3, 0, 100, 0, 0);	//经验条

								// The frame bitmapsAlt[10] is drawn after the bar so it covers the
								// bar's edges.
								drawBitmapAnchored( this.centerX+identity(3), identity(174), bitmapsAlt[10], 100, 0, 0);
								
								if (isHardMode)
								{
									// Level-up text fades in: step 11 → alpha 0, 12 → 30, and from
									// 13 on the default 100 stays.
									int displayAlpha = 100;
									if (11 <= animStep2 && animStep2 <= 12)   {	displayAlpha = (animStep2-11)*30;}
									if (animStep2 >= 11)
									{ 
										if (language == 0)
										{ 
											drawText(this.centerX+identity(20), identity(240),"레벨 업을", 		displayAlpha, 0, 0, 0, 0, false, 16);
											drawText(this.centerX+identity(20), identity(260),"하였습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
											statusText = "";
										}
										else if (language == 1)
										{ 
											drawText(this.centerX+identity(20), identity(240),"Level", 		displayAlpha, 0, 0, 0, 0, false, 16);
											drawText(this.centerX+identity(20), identity(260),"Up!",	displayAlpha, 0, 0, 0, 0, false, 16);
											statusText = "";
										}
										else if (language == 2)
										{ 
											drawText(this.centerX+identity(20), identity(240),"レベルアップ",		displayAlpha, 0, 0, 0, 0, false, 16);
											drawText(this.centerX+identity(20), identity(260),"しました!",	displayAlpha, 0, 0, 0, 0, false, 16);
											statusText = "";
										}
										else 
										{  
											// The Chinese branch draws one line and leaves
											// statusText as it was set at the start, which is "".
											drawText(this.centerX+identity(20), identity(240),"已升级", 		displayAlpha, 0, 0, 0, 0, false, 16);
										}

									}
								} 
								else 
								{
									int displayAlpha = 100;
									// Same fade as hard mode but starting at step 5: step 5 → 0,
									// step 6 → 30, full alpha from step 7.
									if (5 <= animStep2 && animStep2 <= 6)   {	displayAlpha = (animStep2-5)*30;}
									if (animStep2 >= 5)
									{ 
										if (language == 0)
										{ 
											// The order of checks decides the message: level 50 or
											// more shows the max-level text even when experience
											// was gained, then bonusScore == 0 shows "no
											// experience", and otherwise "experience rose".
											if (player.level >= 50)
											{ 
												drawText(this.centerX+identity(20), identity(240),"최고 레벨에", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"도달했습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"획득한 경험치가", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"없습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else
											{ 
												drawText(this.centerX+identity(20), identity(240),"경험치가", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"상승했습니다.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
										}
										else if (language == 1)
										{  
											if (player.level >= 50)
											{ 
												drawText(this.centerX+identity(20), identity(240),"Max", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"Level!", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"No", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"Exp", 		displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else
											{ 
												drawText(this.centerX+identity(20), identity(240),"Exp", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"Up!", 		displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
										}
										else if (language == 2)
										{ 
											if (player.level >= 50)
											{ 
												drawText(this.centerX+identity(20), identity(240),"最高レベルに", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"到逹しました.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"獲得した経験値", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"がないです", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else 
											{ 
												drawText(this.centerX+identity(20), identity(240),"経験値が", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"上昇しました.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
										}
										else 
										{  
											if (player.level >= 50)
												drawText(this.centerX+identity(20), identity(240),"已达到最高水平", 		displayAlpha, 0, 0, 0, 0, false, 16);
											else if (bonusScore == 0)
											{ 
												drawText(this.centerX+identity(20), identity(240),"没有获得", 		displayAlpha, 0, 0, 0, 0, false, 16);
												drawText(this.centerX+identity(20), identity(260),"的经验值.", 	displayAlpha, 0, 0, 0, 0, false, 16);
												statusText = "";
											}
											else
												drawText(this.centerX+identity(20), identity(240),"经验值已上升", 		displayAlpha, 0, 0, 0, 0, false, 16);

										}

									}
								}
								break;
				
			case 26 :			// 金子不足，是否使用现金复活
							// Same cursor formula as case 7: choice 0 → 415, choice 1 → 585.
							drawBitmapAnchored( identity(choiceIndex*170+415),identity(393), iconBitmaps[9], 100, 0, 1);
							if(language == 0) 	
							{
								drawText(identity(this.centerX), identity(210), "골드가 부족합니다.", 100, 0, 0, 0, 1, false, 20);
								drawText(identity(this.centerX), identity(240), "500 캐시를 사용하여 부활하시겠습니까?",100, 0, 0, 0, 1, false, 20);
								drawText(identity(350), identity(285), "네", 				100, 0, 0, 0, 1, false, 20);
								drawText(identity(450), identity(285), "아니오", 			100, 0, 0, 0, 1, false, 20);
								statusText = "";
							}
							else if(language == 1)		
							{  
								// English and Chinese use a white 36-size heading. Korean and
								// Japanese use black 20-size text at the higher rows 210/240.
								drawText(identity(this.centerX), identity(235), "Insufficient gold.", 100, 255, 255, 255, 1, false, 36);
								drawText(identity(this.centerX), identity(285), "Do you want to use '500 Cash' resurrect?", 100, 0, 0, 0, 1, false, 30);
								drawText(identity(350), identity(405), "Yes", 100, 0, 0, 0, 1, false, 36);
								drawText(identity(450), identity(405), "No", 100, 0, 0, 0, 1, false, 36);
								statusText = "";
							}
							else if(language == 2)
							{
								drawText(identity(this.centerX), identity(210), "ゴールドが足りません。", 100, 0, 0, 0, 1, false, 20);
								drawText(identity(this.centerX), identity(240), "500キャッシュで復活させますか？",100, 0, 0, 0, 1, false, 20);
								drawText(identity(350), identity(285), "はい", 100, 0, 0, 0, 1, false, 20);
								drawText(identity(450), identity(285), "いいえ", 100, 0, 0, 0, 1, false, 20);
								statusText = "";
							}
							else
							{
								drawText(identity(this.centerX), identity(235), "金子不足", 100, 255, 255, 255, 1, false, 36);
								drawText(identity(this.centerX), identity(285), "要使用500冰源石来复活吗？", 100, 0, 0, 0, 1, false, 30);
								drawText(identity(415), identity(405), "是", 100, 0, 0, 0, 1, false, 36);
								drawText(identity(585), identity(405), "否", 100, 0, 0, 0, 1, false, 36);
								statusText = "";
							}
								break;
		  
			case 27 :			// FULL版本奖励提示
								// Body lines are left-aligned (mode 0) from centerX-identity(150).
								// The Korean cursor uses choiceIndex*100+300 (300 or 400), while
								// the other languages use choiceIndex*125+280 (280 or 405).
								if(language == 0)			{drawText((this.centerX)-identity(150), identity(210), "지금 FULL 버전을 받아주시는", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "모든 분들에게 6000 CASH를", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "보너스로 드립니다~!", 100, 0, 0, 0, 0, false, 20);
															   drawText(identity(350), identity(285), "연결", 100, 0, 0, 0, 1, false, 20);
							        	    				   drawText(identity(450), identity(285), "취소", 100, 0, 0, 0, 1, false, 20);
							        	    				   drawBitmapAnchored(identity(choiceIndex*100+300), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";}
								else if(language == 1)		{drawText((this.centerX)-identity(150), identity(210), "When you download", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "'FULL version' will be paid!", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "'6000 CASH'", 100, 0, 0, 0, 0, false, 20);
															   drawText(identity(340), identity(285), "Connect", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawText(identity(460), identity(285), "Cancel", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawBitmapAnchored(identity(choiceIndex*125+280), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";}
								else if(language == 2)		{drawText((this.centerX)-identity(150), identity(210), "今 FULL バージョンを受けてくれる", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "すべての方々に 6000キャッシュを", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "ボーナスで差し上げます。", 100, 0, 0, 0, 0, false, 20);
															   drawText(identity(340), identity(285), "連結", 100, 0, 0, 0, 1, false, 20);
						        	    				       drawText(identity(460), identity(285), "取り消し", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawBitmapAnchored(identity(choiceIndex*125+280), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";}
								else 						{drawText((this.centerX)-identity(150), identity(210), "现在下载Full版本的", 100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(230), "所有人将得到", 	100, 0, 0, 0, 0, false, 20);
															   drawText((this.centerX)-identity(150), identity(250), "6000Cash奖金", 	100, 0, 0, 0, 0, false, 20);
															   drawText(identity(340), identity(285), "连接", 100, 0, 0, 0, 1, false, 20);
						        	    				       drawText(identity(460), identity(285), "取消", 100, 0, 0, 0, 1, false, 20);
						        	    				   	   drawBitmapAnchored(identity(choiceIndex*125+280), identity(280), iconBitmaps[9], 100, 0, 1);
			                                                   statusText = "";} 
								break;

			case 28 :			// 没有礼物
								if(language == 0)			{statusText = "받은 선물이 없습니다."; }
								else if(language == 1)		{statusText = "There is no gift.";}
								else if(language == 2)		{statusText = "受けた贈り物がないです."; }
								else 						{statusText = "没有收到的礼物";}
								break;	
								
			// The message is built by plain concatenation, so it shows exactly what playerName
			// holds in front of the phrase.
			case 29 :		    if(language == 0)			{statusText = playerName +"캐시를 받았습니다."; }
								else if(language == 1)		{statusText = playerName + "CASH get!"; }
								else if(language == 2)		{statusText = playerName + "キャッシュを受けました!";}
								else 						{statusText = playerName + "已收到冰源石";}
								break;	
	  			
			case 30 :			// 通信不顺畅
								if ( language == 0 )		{statusText = "통신이 원활하지 않습니다."; }
								else if ( language == 1 )	{statusText = "Communication does not facilitate."; }
								else if ( language == 2 )	{statusText = "通信がなだらかではない."; }
								else 						{statusText = "通信不顺畅";} 
								break;
								
			case 31 :			// 只能清除一次
								if ( language == 0 )		{statusText = "한 번만 클리어할 수 있습니다."; }
								else if ( language == 1 )	{statusText = "Can be cleared only once."; }
								else if ( language == 2 )	{statusText = "一度だけクリアすることができます."; }
								else 						{statusText = "只能清除一次";} 
								break;
								
			case 32 :			// 重试需要500金子
								// The labels depend on language, but the cursor drawn after the
								// if-chain is shared: choiceIndex*80+320 gives 320 or 400.
								if(language == 0)			{drawText(identity(400), identity(210), "재시도를 하기 위해서는", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "500Gold가 필요합니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "네", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "아니오", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "Would you like to retry?", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "cost : 500Gold", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "Yes", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "No", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "やり直しをするためには?", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "500ゴールドが必要です", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "はい", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "いいえ", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "为了继续玩", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(240), "需要500金子", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(350), identity(285), "是", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(450), identity(285), "否", 100, 0, 0, 0, 1, false, 20);}
								drawBitmapAnchored(identity(choiceIndex*80+320), identity(280), iconBitmaps[9], 100, 0, 1);
								statusText = "";
								break;
								
			case 33 :			// 重试次数已用完
								// This dialog has no choices and no cursor; only the text lines
								// are drawn.
								if(language == 0)			{drawText(identity(400), identity(210), "더 이상 재시도하실 수 없습니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "3번의 재시도 횟수를 모두", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "사용하셨습니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "Retry is not possible.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "You can play", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "only three times.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "これ以上やり直すことができません.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "3回のやり直し回数を", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "皆使いました.", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "不能再继续", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "已使用3次尝试次数", 100, 0, 0, 0, 1, false, 20);}
								statusText = "";
								break;
								
			case 34 :			// 任务说明：避开地雷安全着陆
								// Cases 34 to 36 draw fixed mission descriptions centered at x 400
								// on rows 210, 230 and 250.
								if(language == 0)			{drawText(identity(400), identity(210), "지뢰를 피해 병사를 무사히", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "착지시키는 미션입니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "자동으로 병사를 발사합니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "The mission is to avoid mines", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "for soldiers to safe landing.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "Automatic launch soldiers.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "地雷を避けて兵士を無事に", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "着地させるミッションです.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "自動で兵士を発射します.", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "任务是避地雷", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "安全的把士兵着陆", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "自动发射士兵", 100, 0, 0, 0, 1, false, 20);}
								statusText = "";
								break;
								
			case 35 : 			// 任务说明：发射士兵获得铜币
								if(language == 0)			{drawText(identity(400), identity(210), "병사를 발사하여 동전을 획득", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "하는 미션입니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "The mission is to launch", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "the soldiers get coins.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "兵士を発射して小銭を", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "獲得するミッションです.", 100, 0, 0, 0, 1, false, 20);}
								else 						{drawText(identity(400), identity(210), "任务是发射士兵", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "获得铜币", 100, 0, 0, 0, 1, false, 20);}
								statusText = "";
								break;
								
			case 36 :			// 任务说明：避开地雷安全移动
								// statusText stays "" from its start, so the shared status line
								// draws nothing extra here.
								if(language == 0)			{drawText(identity(400), identity(210), "지뢰를 피해 병사를 무사히", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(230), "이동시키는 미션입니다.", 100, 0, 0, 0, 1, false, 20);
															 drawText(identity(400), identity(250), "병사는 자동으로 등장합니다.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 1)		{drawText(identity(400), identity(210), "The mission is to avoid mines", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "for soldiers to safe moving.", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(250), "Soldiers will appear automatically.", 100, 0, 0, 0, 1, false, 20);}
								else if(language == 2)		{drawText(identity(400), identity(210), "地雷を避けて兵士を無事に", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(230), "移動させるミッションです.", 100, 0, 0, 0, 1, false, 20);
								 							 drawText(identity(400), identity(250), "兵士は自動で登場します.", 100, 0, 0, 0, 1, false, 20);}
								else						{drawText(identity(400), identity(210), "任务是避地雷", 100, 0, 0, 0, 1, false, 20);
			 												 drawText(identity(400), identity(230), "安全的把士兵移开", 100, 0, 0, 0, 1, false, 20);
			 												 drawText(identity(400), identity(250), "士兵自动登场", 100, 0, 0, 0, 1, false, 20);}
								break;
								
			// Screens without a case keep the empty status text and get only the backdrop.
			default : break;
			}
			
			//以下画面之外显示状态文字
			if (currentScreen != Overlay.RESULT_WIN && currentScreen!= Overlay.RESULT_LOSE && currentScreen != Overlay.MENU && currentScreen != Overlay.MENU2 && currentScreen != Overlay.CONFIG
				&& currentScreen != Overlay.NEWGAME && currentScreen != Overlay.TUTO && currentScreen != Overlay.RESULT_EXP && currentScreen != Overlay.RESULT_EXP && currentScreen != Overlay.NOT_ENOUGHT_CASH
					&& currentScreen != Overlay.BONUS_CLOSE && currentScreen != Overlay.BONUS_NOMORE)
			{
				// The text is wrapped to width centerX and lifted 10 units for each unit
				// countLines reports, so a longer message starts higher. For example, with centerX
				// 400, countLines gets 13 as its second argument, and a result of 3 moves the text
				// up 30 from attackRange. Screens in the exclusion list above draw their own
				// content and skip this step.
				drawTextWrapped( identity(centerX), identity(attackRange)-countLines(statusText, centerX/30)*10, statusText, 0,centerX, 0, 10, 100, 0, 0, 0, 1, false, 30);
			}
		}
	}
	
	
}
