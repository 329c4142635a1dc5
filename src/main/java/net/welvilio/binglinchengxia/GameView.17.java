/*
 * Draws one frame of a tabbed menu screen. First come a dimmed backdrop, a tab strip and a
 * currency readout. A switch on chapter then draws the tab's body, and the frame ends with two
 * corner buttons and an eight-slot skill bar. The body reads shared fields: dragStartY is the
 * selected cell or option, and dragOffsetX is the page or hero variant. It also reads the
 * itemState, itemLevels, itemCounts and bonusCount2 tables, and tutorialFlags steps that place a
 * pointer which animFrame3 moves. Greyed controls sit between setTintColor and clearColorFilter,
 * so each tint must be cleared again or later draws inherit it.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Drawing of the menu screens. Members used here but declared elsewhere in this class:
//   int identity(int value)
//   void clearColorFilter()
//   boolean hasActiveEnemy()
//   int countDigits(int value)
//   void drawFilledRect(int x, int y, int w, int h, int a, int b, int c, int d, boolean flag)
//   void drawBitmapAnchored(int x, int y, Bitmap bitmap, int alpha, int p1, int p2)
//   void drawBitmapScaled(int x, int y, int frame, Bitmap bitmap, int index, int alpha, int p1, int p2)
//   void drawBitmapRepeated(int x, int y, int frame, Bitmap bitmap, int index, int alpha, int p1, int p2, int p3)
//   void drawBitmapRegion(int x, int y, int w, int h, Bitmap bitmap, float srcX, int srcY, int alpha, int p1, int p2)
//   void drawNumber(int x, int y, int frame, Bitmap bitmap, int value, int p1, int p2, int p3, int p4)
//   void drawDigits(int x, int y, int frame, Bitmap bitmap, int value, int p1, int p2, boolean flag, int p3, int p4)
//   void drawText(int x, int y, String text, int alpha, int r, int g, int b, int p1, boolean flag, int size)
//   void setTintColor(int a, int r, int g, int b)
class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Only the value 1 is tested below, where it shifts several labels, digits and text rows;
	 * every other value uses the default layout.
	 */
	public static int language;

	static int frame;
	static String statusText;
	
	int screenWidth;
	int screenHeight;
	int centerX;
	int gold;
	int coinMoney;
	int dragStartY;
	int dragOffsetX;
	int difficulty;
	/**
	 * Compared with Overlay.REBIRTH_NOMONEY to decide whether the readout shows coinMoney instead
	 * of gold.
	 */
	Overlay currentScreen;
	int animFrame2;
	int animFrame3;
	boolean gameOver2;
	int chapter;
	Player player;
	int[] itemState;
	int[] itemLevels;
	boolean[] unlockedFlags;
	String[][] currentStrings;
	String[][] currentNames;
	int[] activeSkills;
	int[] itemCounts;
	int[] bonusCount2;
	Hero[] upgrades;
	Enemy[] actorStats;
	boolean[] cellDone;
	int[] prices;
	String[][] activeCardNames;
	int[] tutorialFlags;
	int[] expTable;
	int[] cashPrice;
	String[][] activeIconNames;
	
	/**
	 * Fixed sizes; drawScene reads only digitBitmaps 0 and 1, explosionFrames 1 and 6, and
	 * heroSprites 2 and 4.
	 */
	Bitmap[] digitBitmaps = new Bitmap[11];
	Bitmap[] explosionFrames = new Bitmap[7];
	Bitmap[] heroSprites = new Bitmap[6];
	Bitmap[] uiImages;
	Bitmap[][] unitSprites;
	Bitmap[] effectBitmaps;
	
	/**
	 * Issues draw calls in painter's order, so later calls cover earlier ones; it changes only
	 * dragOffsetX and tint state and leaves all other fields unchanged.
	 */
	public void drawScene(){
		// Drawn first so the whole menu sits over a uniform dimmed layer.
		drawFilledRect(0, 0, screenWidth, screenHeight, 80, 0, 0, 0, true);
		drawBitmapAnchored(centerX-identity(400)-90, identity(5), uiImages[5], 100,0,0);
		// The tab strip frame is picked by chapter, and its vertical position comes from
		// expTable[chapter]; expTable is used here as a per-tab y offset.
		drawBitmapScaled(centerX-identity(400)-100, identity(expTable[chapter]), 6, uiImages[6], chapter, 100,0,0);
		// && binds tighter than ||, so coinMoney is shown in three cases: tab 2 with an owned,
		// living hero; tab 5; or gameOver2 on the REBIRTH_NOMONEY screen. Any other state shows
		// gold.
		if(chapter==2&&player.heroIndex!=-1&&player.hp>0||chapter==5||gameOver2&&currentScreen==Overlay.REBIRTH_NOMONEY){
			drawBitmapAnchored(centerX-identity(-114), identity(0), uiImages[30], 100,0,0);
			drawNumber(centerX-identity(-200), identity(32),11, uiImages[21],coinMoney, 8,-7,0,10);
		} else
			drawNumber(centerX-identity(-200), identity(32),11, uiImages[21],gold, 8,-7,0,10);
		
		// Tutorial pointers on the tab strip; they reuse expTable rows 2, 4 and 3 as y positions
		// and drift diagonally by 5 units per animFrame3 step.
		if(tutorialFlags[2]==2)
			drawBitmapAnchored(centerX-identity(500)+identity(animFrame3*5), identity(expTable[2])-identity(20)+identity(animFrame3*5),effectBitmaps[31], 100,0,0);
		if(tutorialFlags[3]==1)
			drawBitmapAnchored(centerX-identity(500)+identity(animFrame3*5), identity(expTable[4])-identity(20)+identity(animFrame3*5),effectBitmaps[31], 100,0,0);
		if(tutorialFlags[4]==1)
			drawBitmapAnchored(centerX-identity(500)+identity(animFrame3*5), identity(expTable[3])-identity(20)+identity(animFrame3*5),effectBitmaps[31], 100,0,0);
		
		switch(chapter){
		case 2:
			// When a hero is owned, the shown variant is forced to that hero and overrides the
			// page the player had browsed to. Without one, dragOffsetX keeps the browsed value.
			if(player.heroIndex != -1)
				dragOffsetX = player.heroIndex;
			// Language 1 moves the level label and its digits 10 pixels.
			if(language==1){
				drawBitmapAnchored(centerX-identity(290)+10, identity(90), uiImages[28], 100,0, 0);
				drawDigits(centerX-identity(225)-10, identity(90),10, uiImages[29], player.level, 2,0,false,0,100);
			} else {
				drawBitmapAnchored(centerX-identity(290), identity(90), uiImages[28], 100,0, 0);
				drawDigits(centerX-identity(225), identity(90),10, uiImages[29], player.level, 2,0,false,0,100);
			}
			
			if(language!=1)
				drawBitmapScaled(centerX-identity(205), identity(80),3, uiImages[27], dragOffsetX, 100,0,0);
			// A hero with hp at or below zero has its sprite drawn under tint; the tint is cleared
			// right after the switch.
			if(player.hp<=0)
				setTintColor(50,0,0,0);
			// Variants 0 and 1 share the 10-frame sheet heroSprites[4], and variant 2 uses the
			// 12-frame heroSprites[2]. Any other value draws no sprite.
			switch(dragOffsetX){
				case 0:drawBitmapRepeated(centerX-identity(230), identity(120),10, heroSprites[4],animFrame2, 100,100,0,4);break;
				case 1:drawBitmapRepeated(centerX-identity(230), identity(120),10, heroSprites[4],animFrame2, 100,100,0,4);break;
				case 2:drawBitmapRepeated(centerX-identity(230), identity(120),12, heroSprites[2],animFrame2, 100,100,0,4);break;
			}
			if(player.hp<=0)
				clearColorFilter();
			// dragStartY 0 lists the rows of currentStrings[18+variant]. Otherwise rows come from
			// currentNames at 2*variant+(dragStartY-1), so variant 1 with dragStartY 2 reads
			// currentNames[3]. Rows are spaced 28 units apart, starting at 360.
			if(dragStartY==0){
				for (int i = 0; i < currentStrings[18+dragOffsetX].length; i++){
					if(language == 1)
						drawText(centerX - identity(340), identity(360+28*i), currentStrings[18+dragOffsetX][i],100, 114, 143, 172,0, true, 24);
					else
						drawText(centerX - identity(340), identity(360+28*i), currentStrings[18+dragOffsetX][i],100, 114, 143, 172,0, true, 24);
				}
			} else {
				for(int i=0;i<currentNames[2*dragOffsetX+(dragStartY-1)].length;i++)
					drawText(centerX - identity(340), identity(360+28*i), currentNames[2*dragOffsetX+(dragStartY-1)][i],100, 0, 114, 143,172, true, 24);
			}
			drawBitmapAnchored(centerX-identity(-26), identity(89), uiImages[0], 100,0, 0);
			drawBitmapAnchored(centerX-identity(-218), identity(89), uiImages[23], 100,0, 0);
			int[] heroBufs= {player.attack,player.speed,player.range,player.mana};
			// Bar width is value*quarterWidth/max, with the multiply done first so integer
			// division keeps precision. For example, attack 935 with a quarter width of 100 gives
			// 935*100/1870 = 50 pixels. Mana uses a fixed divisor of 100.
			int[] heroBufMaxs={1870,90,8};
			
			// stat bars: each stat uses its own quarter of uiImages[1]
			drawBitmapRegion(centerX-identity(-32), identity(95)+identity(0), heroBufs[0]*(uiImages[1].getWidth()/4)/heroBufMaxs[0], uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*0,0,100,0,0);
			drawBitmapRegion(centerX-identity(-32), identity(96)+identity(40), heroBufs[1]*(uiImages[1].getWidth()/4)/heroBufMaxs[1], uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*1,0,100,0,0);
			drawBitmapRegion(centerX-identity(-32), identity(95)+identity(77), heroBufs[2]*(uiImages[1].getWidth()/4)/heroBufMaxs[2], uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*2,0,100,0,0);
			drawBitmapRegion(centerX-identity(-223), identity(95), heroBufs[3]*(uiImages[1].getWidth()/4)/100, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*3,0,100,0,0);
			
			// The three stat labels are frames 0 to 2 of uiImages[2], one per bar row 38 units
			// apart, shifted 30 units left for language 1.
			for(int i=0;i<3;i++){
				if(language==1)
					drawBitmapScaled(centerX-identity(-54), identity(97)+identity(38*i), 3, uiImages[2], i,100, 0,0);
				else
					drawBitmapScaled(centerX-identity(-24), identity(97)+identity(38*i), 3, uiImages[2], i,100, 0,0);
			}
			drawBitmapAnchored(centerX-identity(-214), identity(95), uiImages[24], 100,0,0);
			
			// effectBitmaps[10] holds 12 frames, four per variant; this pair uses frames 4*variant
			// and 4*variant+2, so variant 2 shows frames 8 and 10.
			drawBitmapScaled(centerX-identity(-8), identity(242), 12, effectBitmaps[10], dragOffsetX*4, 100,0,0);
			drawBitmapScaled(centerX-identity(-117), identity(242), 12, effectBitmaps[10], 2+dragOffsetX*4, 100,0,0);
			
			if(tutorialFlags[2]==3)
				drawBitmapAnchored(centerX-identity(-8)+identity(animFrame3*5), identity(242)+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
			
			// The button at uiImages[16] and its tutorial pointer are greyed whenever a hero is
			// owned.
			if(player.heroIndex != -1)
				setTintColor(50,0,0,0);
			
			drawBitmapAnchored(centerX-identity(-226), identity(239),uiImages[16],100,0,0);
			if(tutorialFlags[2]==4||tutorialFlags[2]==5)
				drawBitmapAnchored(centerX-identity(-226)+identity(animFrame3*5), identity(239)+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
			
			if(player.heroIndex != -1)
				clearColorFilter();
			
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			
			if(player.heroIndex != -1){
				if(player.hp>0)
					drawBitmapAnchored(centerX-identity(10), identity(373),uiImages[31],100,0,0);
			}
			
			// Price shown at the bottom: 0 with no hero, 500 per level when hp is 0 or below
			// (level 12 gives 6000), and 1500 otherwise.
			int o=(player.heroIndex==-1 ? 0 : (player.hp<=0 ? 500*player.level : 1500));
			int scale=(uiImages[21].getWidth()/12-9),buf=scale*(6-countDigits(o));
			if(countDigits(o)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],o, 7,-7,0,10);
			
			// Action button frame: 2 with no hero, 1 when hp is 0 or below, 0 otherwise. Frame 0
			// is greyed once level reaches 50.
			if(player.heroIndex == -1)
				drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			else if(player.hp<=0)
				drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 1,100, 0,0);
			else {
				if(player.level==50)setTintColor(50,0,0,0);
				drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 0,100, 0,0);
				if(player.level==50)clearColorFilter();
			}
			
			if(tutorialFlags[2]==6)
				drawBitmapAnchored(centerX-identity(-240)+identity(animFrame3*5), identity(375)+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
			break;
		// o, scale and buf were declared in case 2, but the switch body is one scope, so this case
		// and the later ones assign them before reading.
		case 5:
			// Page 0 shows the full nine-cell grid; any other page shows only its first cell.
			if(dragOffsetX==0)
				o=9;
			else
				o=1;
			for (int i = 0; i < o; i++) {
				// Cells fill a 3-wide grid with 105-unit columns and 115-unit rows, so cell i sits
				// at column i%3 and row i/3.
				drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[7],100,0,0);
				// Cells 0 and 1 share icon frame 0. Later cells use i-1+9*page, so cell 4 on page
				// 0 shows frame 3.
				if(i<=1){
					drawBitmapScaled(centerX-identity(361)+identity(105*((i)%3))+uiImages[7].getWidth()/2,identity(94)+identity(115*((i)/3))+uiImages[7].getHeight()/2,8,uiImages[26],0,100,0,1);
				} else {
					drawBitmapScaled(centerX-identity(361)+identity(105*((i)%3))+uiImages[7].getWidth()/2,identity(94)+identity(115*((i)/3))+uiImages[7].getHeight()/2,8,uiImages[26],i-1+9*dragOffsetX,100,0,1);
				}
				// Cells 2 to 4 show the counts bonusCount2[0..2]. Cells 2 to 6 are dimmed at half
				// alpha while bonusCount2[i-2] is zero or less.
				if(2<=i&&i<=4){
					drawDigits(centerX-identity(361)+identity(105*((i)%3))+identity(30), identity(94)+identity(115*((i)/3))+identity(55), 14, uiImages[17], bonusCount2[i-2], 2, -5, false, 0, 100);
				}
				if(2<=i&&i<=6&&bonusCount2[i-2]<=0) {
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[22],50,0,0);
				}
			}
			// The selection frame follows dragStartY through the same grid math. For example, 7
			// gives column 1 and row 2, offsets 105 and 230.
			drawBitmapAnchored(centerX-identity(360)+identity(105*((dragStartY)%3)),identity(95)+identity(115*((dragStartY)/3)),uiImages[8],100,0,0);
			
			// Cells 0 and 1 on page 0 share the large icon frame 0, matching the grid. All other
			// cells use dragStartY-1+9*page.
			if(dragOffsetX==0&&dragStartY<=1)
				drawBitmapScaled(centerX-identity(-40), identity(163),8, uiImages[26], 0,100,0,0);
			else
				drawBitmapScaled(centerX-identity(-40), identity(163),8, uiImages[26], dragStartY-1+9*dragOffsetX,100,0,0);
			
			// The description, cashPrice and the grid all index by dragStartY+9*page, so the
			// tables must line up entry for entry.
			for (int i = 0; i < activeIconNames[dragStartY+9*dragOffsetX].length; i++)
				drawText(centerX - identity(-130), identity(180+28*i), activeIconNames[dragStartY+9*dragOffsetX][i],100, 255, 255, 255,0, true, 24);
			
			drawBitmapAnchored(centerX-identity(-182)+identity(100), identity(289),uiImages[25],100,0,0);
			drawBitmapAnchored(centerX+identity(155), identity(221),uiImages[32],100,0,0);
			
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			
			drawBitmapAnchored(centerX-identity(10),identity(373),uiImages[31],100,0,0);
			
			o = cashPrice[dragStartY+9*dragOffsetX];
			scale=(uiImages[21].getWidth()/12-9);
			buf=scale*(6-countDigits(o));
			if(countDigits(o)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],o, 7,-7,0,10);
			// Greys the buy button when gold plus 20000 or 70000 would pass 99999999 or a bonus
			// count plus 5 would pass 99. It also greys it when bonusCount2[3] or [4] is already
			// 1, when both item counts plus 5 would pass 50, or when cell 8 is chosen with no
			// hero. The same test is repeated below to clear the tint, so both copies must stay
			// identical.
			if(dragStartY==0&&(gold+20000)>99999999||dragStartY==1&&(gold+70000)>99999999||dragStartY==2&&(bonusCount2[0]+5)>99||dragStartY==3&&(bonusCount2[1]+5)>99||dragStartY==4&&(bonusCount2[2]+5)>99||dragStartY==5&&bonusCount2[3]==1||dragStartY==6&&bonusCount2[4]==1
					||dragStartY==7&&(itemCounts[0]+5)>50&&(itemCounts[1]+5)>50||dragStartY==8&&player.heroIndex==-1)
				setTintColor(50,0,0,0);
			
			drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			if(dragStartY==0&&(gold+20000)>99999999||dragStartY==1&&(gold+70000)>99999999||dragStartY==2&&(bonusCount2[0]+5)>99||dragStartY==3&&(bonusCount2[1]+5)>99||dragStartY==4&&(bonusCount2[2]+5)>99||dragStartY==5&&bonusCount2[3]==1||dragStartY==6&&bonusCount2[4]==1
					||dragStartY==7&&(itemCounts[0]+5)>50&&(itemCounts[1]+5)>50||dragStartY==8&&player.heroIndex==-1)
				clearColorFilter();
			break;
		// Tabs 0 and 1 share one grid; entry index is chapter*9+cell, so tab 1 covers entries 9 to
		// 17.
		case 1:
		case 0:
			for (int i = 0; i < 9; i++) {
				drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[7],100,0,0);
				// State 0 shows the uiImages[9] placeholder. State 1 or more shows the unit icon,
				// and states 0 and 1 are both dimmed, so only state 2 or more appears at full
				// brightness.
				if(itemState[(chapter*9+i)]>=1){
					// units already placed in a skill slot are not shown in the grid
					boolean flagB = true;
					// All eight slots are scanned; an entry already placed in any slot leaves its
					// grid cell empty.
					for(int ii=0;ii<8;ii++)
						if(activeSkills[ii]==(chapter*9+i))
							flagB = false;
					if(flagB)
						drawBitmapScaled(centerX-identity(361)+identity(105*((i)%3))+(uiImages[7].getWidth()/2),identity(94)+identity(115*((i)/3))+(uiImages[7].getHeight()/2),9,explosionFrames[1],i,100,0,1);
				} else {
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3))+(uiImages[7].getWidth()/2),identity(94)+identity(115*((i)/3))+(uiImages[7].getHeight()/2),uiImages[9],100,0,1);
				}
				if(itemState[(chapter*9+i)]<=1)
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[22],50,0,0);
			}
			drawBitmapAnchored(centerX-identity(361)+identity(105*((dragStartY)%3)),identity(95)+identity(115*((dragStartY)/3)),uiImages[8],100,0,0);
			
			if(tutorialFlags[2]==1)
				drawBitmapAnchored(centerX-identity(361)+identity(5*animFrame3), identity(94)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			
			// Cell 5 previews with row 3 of its sprite set at 6 frames, other cells with row 4 at
			// 4 frames. Below it, ten empty pips in two rows of five are drawn, then itemLevels of
			// them are overdrawn as filled.
			if(itemState[dragStartY+(chapter*9)]>=1){
				if(dragStartY==5)
					drawBitmapRepeated(centerX - identity(-80), identity(170),6, unitSprites[dragStartY+(chapter*9)][3],animFrame2,100,100,0,1);
				else
					drawBitmapRepeated(centerX - identity(-80), identity(170),4, unitSprites[dragStartY+(chapter*9)][4],animFrame2,100,100,0,1);
				for (int i = 0; i < 10; i++)
					drawBitmapScaled(centerX-identity(-179) + i % 5 * uiImages[12].getWidth() / 2, identity(123) + (int) (i / 5) * uiImages[12].getHeight(),2, uiImages[12], 0,100,0,0);
				for (int i = 0; i < itemLevels[dragStartY+(chapter*9)]; i++)
					drawBitmapScaled(centerX-identity(-179) + i % 5 * uiImages[12].getWidth() / 2, identity(123) + (int) (i / 5) * uiImages[12].getHeight(),2, uiImages[12], 1,100,0,0);
			}
			
			drawBitmapAnchored(centerX-identity(10), identity(246),uiImages[0],100,0,0);
			if(itemState[dragStartY+(chapter*9)]>=1){
				// Each bar adds the upgrades entry to the actorStats entry and scales by fixed
				// maxima 900, 90 and 8. A combined speed of 45 fills half the quarter width.
				drawBitmapRegion(centerX-identity(4), identity(252)+identity(0), (upgrades[dragStartY+(chapter*9)].attack+actorStats[dragStartY+(chapter*9)].attack)*(uiImages[1].getWidth()/4)/900, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*0,0,100,0,0);
				drawBitmapRegion(centerX-identity(4), identity(252)+identity(40), (upgrades[dragStartY+(chapter*9)].speed+actorStats[dragStartY+(chapter*9)].speed)*(uiImages[1].getWidth()/4)/90, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*1,0,100,0,0);
				drawBitmapRegion(centerX-identity(4), identity(251)+identity(78), (upgrades[dragStartY+(chapter*9)].range+actorStats[dragStartY+(chapter*9)].range)*(uiImages[1].getWidth()/4)/8, uiImages[1].getHeight(),uiImages[1],uiImages[1].getWidth()/4*2,0,100,0,0);
			}
			for (int i = 0; i < 3; i++){
				if(language==1)
					drawBitmapScaled(centerX-identity(-49), identity(253)+identity(39*i), 3, uiImages[2], i,100, 0,0);
				else
					drawBitmapScaled(centerX-identity(-79), identity(253)+identity(39*i), 3, uiImages[2], i,100, 0,0);
			}
			for (int i = 0; i < currentStrings[dragStartY+(chapter*9)].length; i++){
				if(language == 1)
					drawText(centerX - identity(-179), identity(245+25*i), currentStrings[dragStartY+(chapter*9)][i],100, 255,255,255,0, true, 21);
				else
					drawText(centerX - identity(-179), identity((245+25*i)+30), currentStrings[dragStartY+(chapter*9)][i],100, 255,255,255,0, true, 21);
			}
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			// State 1 shows the base price. State 2 below level 10 shows
			// upgradeCost*2^(level+1)*0.2, so upgradeCost 100 at level 2 gives 100*8*0.2 = 160.
			// Level 10 or any other state shows 0.
			int costInt=0;
			if(itemState[dragStartY+(chapter*9)]==1)
				costInt = upgrades[dragStartY+(chapter*9)].price;
			else if(itemState[dragStartY+(chapter*9)]==2&&itemLevels[dragStartY+(chapter*9)]<10)
				costInt = (int)(upgrades[dragStartY+(chapter*9)].upgradeCost*Math.pow(2,itemLevels[dragStartY+(chapter*9)]+1)*.2f);
			scale=(uiImages[21].getWidth()/12-9);
			buf=scale*(6-countDigits(costInt));
			if(countDigits(costInt)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],costInt, 7,-7,0,10);
			if(itemState[dragStartY+(chapter*9)]==1)
				drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			else if(itemState[dragStartY+(chapter*9)]==2){
				// Level 10 is the top, so the upgrade button is greyed there.
				if(itemLevels[dragStartY+(chapter*9)]==10)
					setTintColor(50,0,0,0);
				drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 0,100, 0,0);
				if(itemLevels[dragStartY+(chapter*9)]==10)
					clearColorFilter();
			}
			
			// The first tutorial step points at the bottom button, shifted 20 units left of the
			// other pointers.
			if(tutorialFlags[2]==0)
				drawBitmapAnchored(centerX-identity(-240)+identity(5*animFrame3-20), identity(375)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			break;
		// Three options in a column 95 units apart. Options 0 and 1 count in fives with up to ten
		// pips (count 50). Option 2 counts singly with up to eight pips.
		case 3:
			drawBitmapRepeated(centerX - identity(310), identity(107),6, digitBitmaps[1],0,80,100,0,0);
			// The second sprite's frame steps once per ten of itemCounts[1].
			drawBitmapRepeated(centerX - identity(275), identity(160),6, digitBitmaps[0],itemCounts[1]/10,80,100,0,0);
			for (int i = 0; i < currentStrings[dragStartY+21].length; i++)
				drawText(centerX - identity(290), identity(330+28*i), currentStrings[dragStartY+21][i],100, 114, 143, 172,0, true, 24);
			for(int i=0;i<3;i++){
				// Each option has two frames, with the selected one using the odd frame 2*i+1.
				if(i==dragStartY)
					drawBitmapScaled(centerX-identity(10), identity(90+95*i),6, uiImages[15], 2*i+1,100, 0,0);
				else
					drawBitmapScaled(centerX-identity(10), identity(90+95*i),6, uiImages[15], 2*i+0,100, 0,0);
				if(i==2&&tutorialFlags[4]==2)
					drawBitmapAnchored(centerX-identity(11)+identity(5*animFrame3), identity(90+95*i)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
				if (i<2){
					for (int ii = 0; ii < 10; ii++)
						drawBitmapScaled(centerX-identity(-103) + ii % 5 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 5) * uiImages[12].getHeight(), 2,uiImages[12], 0,100,0,0);
					for (int ii = 0; ii < itemCounts[i]/5; ii++)
						drawBitmapScaled(centerX-identity(-103) + ii % 5 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 5) * uiImages[12].getHeight(), 2,uiImages[12], 1,100,0,0);
					drawBitmapAnchored(centerX - identity(-305), identity(107)+identity(95*i),uiImages[13],100,0,0);
					// Any remainder below five fills that many fifths of uiImages[14]; count 23
					// shows four pips and three fifths of the bar.
					if(itemCounts[i]%5>0)
						drawBitmapRegion(centerX - identity(-305), identity(107)+identity(95*i), uiImages[14].getWidth()/5*(itemCounts[i]%5),uiImages[14].getHeight(),uiImages[14],0.0F,0,100,0,0);
				} else {
					for (int ii = 0; ii < 8; ii++)
						drawBitmapScaled(centerX-identity(-103) + ii % 4 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 4) * uiImages[12].getHeight(), 2,uiImages[12], 0,100,0,0);
					for (int ii = 0; ii < itemCounts[i]; ii++)
						drawBitmapScaled(centerX-identity(-103) + ii % 4 * uiImages[12].getWidth() / 2, identity(97+95*i) + identity(ii / 4) * uiImages[12].getHeight(), 2,uiImages[12], 1,100,0,0);
				}
			}
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			
			// Options 0 and 1 cost 500*2^(count/5+1), so 23 gives 500*32 = 16000. Option 2 costs
			// 100*2^(count+1), so 3 gives 1600.
			if(dragStartY<2)
				costInt = (int)(500*Math.pow(2, (int)((itemCounts[dragStartY]/5)+1)));
			else
				costInt = (int)(100*Math.pow(2, (int)(itemCounts[dragStartY]+1)));
			
			scale=(uiImages[21].getWidth()/12-9);
			buf=scale*(6-countDigits(costInt));
			if(countDigits(costInt)>3)
				buf-=scale;
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],costInt, 7,-7,0,10);
			// Buttons grey out at the caps of 50 for options 0 and 1 and 8 for option 2; the
			// matching test below clears the tint.
			if(dragStartY<2&&itemCounts[dragStartY]==50||dragStartY==2&&itemCounts[dragStartY]==8)
				setTintColor(50,0,0,0);
			drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 0,100, 0,0);
			if(tutorialFlags[4]==3)
				drawBitmapAnchored(centerX-identity(-240)+identity(5*animFrame3), identity(375)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			if(dragStartY<2&&itemCounts[dragStartY]==50||dragStartY==2&&itemCounts[dragStartY]==8)
				clearColorFilter();
			break;
		// Card grid: all nine cards are always drawn, and any cell whose cellDone is false is
		// covered at full alpha.
		case 4:
			for (int i = 0; i < 9; i++) {
				drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[7],100,0,0);
				drawBitmapScaled(centerX-identity(361)+identity(105*((i)%3))+uiImages[7].getWidth()/2,identity(94)+identity(115*((i)/3))+uiImages[7].getHeight()/2,9,explosionFrames[6],i,100,0,1);
				if(!cellDone[i])
					drawBitmapAnchored(centerX-identity(361)+identity(105*((i)%3)),identity(94)+identity(115*((i)/3)),uiImages[22],100,0,0);
			}
			drawBitmapAnchored(centerX-identity(361)+identity(105*((dragStartY)%3)),identity(95)+identity(115*((dragStartY)/3)),uiImages[8],100,0,0);
			
			if(tutorialFlags[3]==2)
				drawBitmapAnchored(centerX-identity(361)+identity(105)+identity(5*animFrame3), identity(94)+identity(230)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			
			drawBitmapScaled(centerX-identity(-40), identity(163),9,explosionFrames[6], dragStartY,100,0,0);
			
			for (int i = 0; i < activeCardNames[dragStartY].length; i++)
				drawText(centerX - identity(-130), identity(180+28*i), activeCardNames[dragStartY][i],100, 255, 255, 255,0, true, 24);
			
			drawBitmapAnchored(centerX-identity(10), identity(379),uiImages[11],100,0,0);
			// The price comes straight from prices[dragStartY], and the buy button is greyed once
			// that cell is done.
			o = prices[dragStartY];
			
			drawNumber(centerX-identity(-42), identity(385),11, uiImages[21],o, 7,-7,0,10);
			if(cellDone[dragStartY])
				setTintColor(50,0,0,0);
			drawBitmapScaled(centerX-identity(-240), identity(375),3, uiImages[4], 2,100, 0,0);
			if(tutorialFlags[3]==3)
				drawBitmapAnchored(centerX-identity(-240)+identity(5*animFrame3), identity(375)+identity(5*animFrame3),effectBitmaps[31], 100,0,7);
			if(cellDone[dragStartY])
				clearColorFilter();
			break;
		}
		
		// Corner buttons are drawn outside the switch, so every tab gets them. The right one is
		// greyed while hasActiveEnemy returns false.
		drawBitmapScaled(identity(1), screenHeight-identity(6),2, uiImages[3], 0,100,0,3);
		if(!hasActiveEnemy())
			setTintColor(50,0,0,0);
		drawBitmapScaled(screenWidth-identity(1), screenHeight-identity(6),2, uiImages[3], 1,100,0,7);
		if(tutorialFlags[2]==7)
			drawBitmapAnchored(screenWidth-identity(1)-uiImages[3].getWidth()/2+identity(animFrame3*5), screenHeight-identity(6)-uiImages[3].getHeight()+identity(animFrame3*5),effectBitmaps[31], 100,0,7);
		if(!hasActiveEnemy())
			clearColorFilter();
		
		// skill slots along the bottom edge
		for(int i=0;i<8;i++){
			// Slot codes 9 to 99 use background frame 1, and all others use frame 0.
			if(activeSkills[i]>=9&&activeSkills[i]<100)
				drawBitmapScaled(centerX-identity(420)+identity(105*i),screenHeight-identity(12), 4, effectBitmaps[8],1,100,0,3);
			else
				drawBitmapScaled(centerX-identity(420)+identity(105*i),screenHeight-identity(12), 4, effectBitmaps[8],0,100,0,3);
			// Locked slots add the uiImages[9] overlay on top of whatever they hold.
			if(!unlockedFlags[i])
				drawBitmapAnchored(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2),uiImages[9],100,0,1);
			// Codes 0 to 17 show a unit icon at code%9, so 13 shows frame 4. Codes 100 to 199 show
			// card code-100. Codes 200 and 201 show item icons with counts bonusCount2[1] and [2],
			// and 202 shows an icon with no count. Any other code, such as a negative one, leaves
			// only the background.
			if(activeSkills[i]>=0&&activeSkills[i]<18) {
				drawBitmapScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 9, explosionFrames[1],activeSkills[i]%9,100,0,1);
			} else if(100<=activeSkills[i]&&activeSkills[i]<200) {
				drawBitmapScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 9, explosionFrames[6],activeSkills[i]-100,100,0,1);
			}else if(activeSkills[i]==200){
				drawBitmapScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 8, effectBitmaps[29],2,100,0,1);
				drawDigits(centerX-identity(420)+identity(105*i)+(identity(30)), screenHeight-identity(12)-(identity(25)), 14, uiImages[17], bonusCount2[1], 2, -5, false, 0, 100);
			}else if(activeSkills[i]==201){
				drawBitmapScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 8, effectBitmaps[29],3,100,0,1);
				drawDigits(centerX-identity(420)+identity(105*i)+(identity(30)), screenHeight-identity(12)-(identity(25)), 14, uiImages[17], bonusCount2[2], 2, -5, false, 0, 100);
			}else if(activeSkills[i]==202){
				drawBitmapScaled(centerX-identity(420)+identity(105*i)+(effectBitmaps[8].getWidth()/8),screenHeight-identity(12)-(effectBitmaps[8].getHeight()/2), 8, effectBitmaps[29],4,100,0,1);
			}
		}
	}
}
