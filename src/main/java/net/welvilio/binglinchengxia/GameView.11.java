/*
 * Holds the effect bitmaps, fixed pools of 100 projectiles and 100 soldiers, and the camera scroll
 * state for a side-scrolling battle view. loadEffectBitmaps fills the effect arrays from named
 * images, and recycleBitmaps releases them, so the two bracket the period when the images are in
 * use. Each tick, updateProjectiles advances every active projectile according to its type code,
 * and tickSoldierStates ages per-soldier flash and effect timers. The projectile step also writes
 * into soldier timers, the scroll offset and a path buffer, so it shares state with the soldier
 * pool and the camera. resetSoldierCounters clears per-soldier hit counts and the combo counter.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback{
	static String statusText;
	Scene gameMode;
	static int[]cartoonUnlocks=new int[6];
	Bitmap backgroundBitmap;
	Bitmap bombBitmap;
	Bitmap[] buildingImages=new Bitmap[7];
	Bitmap[] bitmapsAlt;
	Bitmap bulletIcon;
	/**
	 * Horizontal camera offset, zero or negative; case 200 clamps it to the range from
	 * -(stageWidths[difficulty] - screenWidth) to 0 and subtracts it from dragPos to turn a screen
	 * position into a stage position.
	 */
	int scrollX;
	int dragPos;
	boolean isDragging;
	int difficulty;
	/**
	 * Indexed by difficulty; it sets both the camera clamp in case 200 and the right-hand exit
	 * bound for case 130.
	 */
	int[] stageWidths;
	int[][] enemyPosTable;
	int bonusIndex2;
	/**
	 * When this is -1, the dragged projectile in case 200 also moves the camera.
	 */
	int coinCount;
	int attackRange;
	int screenWidth;
	int screenHeight;
	
	int blinkFrame;
	int imageReady;
	
	/**
	 * When this is 400 or more, updateProjectiles compares it with i + 100 to choose the
	 * projectile whose path is recorded into enemyScores.
	 */
	int gameOver;
	/**
	 * The update loop indexes this from 0 to 99, so it needs at least 100 non-null entries;
	 * enemies2 has the same requirement.
	 */
	Projectile[] projectiles;
	Monster[] enemies2;
	/**
	 * Read as up to 50 (x, y) pairs; an x of -1 marks a free pair, and new points go into the
	 * first free one.
	 */
	int[]enemyScores;
	Bitmap[] effectImages2;
	Bitmap[] bulletSprites;
	Bitmap[] arrowImages;
	Bitmap[] bannerBitmaps;
	Bitmap[] chargeEffects;
	Bitmap[] arrowFrames;
	Bitmap[] bombEffects;
	Bitmap[] hitFrames;
	Bitmap[] jumpEffects;
	int[] cooldowns;
	
	int comboCount3;

	
	/**
	 * Called once per tick; it assumes enemies2 holds 100 non-null soldiers and changes only their
	 * flash and effect-slot timers.
	 */
	public  void tickSoldierStates()
	{
		for(int i=0;i<100;i++)
		{
			if(enemies2[i].hitFlash||enemies2[i].damageFlash)
			{
				enemies2[i].flashFrame++;
				// A flash set with flashFrame at 0 counts 1, 2, 3 over three ticks and clears both
				// flags on the third, so hit and damage flashes share one three-tick timer.
				if(enemies2[i].flashFrame>2)
				{
					enemies2[i].flashFrame=0;
					enemies2[i].hitFlash=false;
					enemies2[i].damageFlash=false;
				}
			}
			// each running effect slot counts up to 5 frames, then is freed (-1)
			for(int j=0;j<5;j++)
			{
				if(enemies2[i].effectFrames[j]>=0)
				{
					enemies2[i].effectFrames[j]++;
					if(enemies2[i].effectFrames[j]>=5)
					{
						enemies2[i].effectFrames[j]=-1;
					}
				}
			}
		}
		
		
	}
	
	
	/**
	 * Clears every soldier's hitCounter and comboCount3 together, so the combo count and the
	 * per-soldier counts restart from the same point.
	 */
	public  void resetSoldierCounters() {
		for (int i = 0; i < 100; i++) {
			enemies2[i].hitCounter = 0;
		}
		comboCount3 = 0;
	}
	
	/**
	 * Every target array must already be allocated before this runs. Most loops run to the array's
	 * length, so no array may be longer than its name list or the index runs past the names.
	 */
	public void loadEffectBitmaps()
	{
		String[] effectFilesNames = new String[]
	            {"eff_attack1","eff_attack2","eff_attack3",
				"eff_hero_boss_attack","eff_blood","eff_ghost","eff_shoot_1",
	            "eff_shoot_2","eff_hit","eff_attack4"};
		for(int i=0;i<effectImages2.length;i++)
		{
			effectImages2[i]=loadBitmap(effectFilesNames[i]);
		}
		
		String[] fireBallFileNames = new String[]
	            {"eff_fire_1","eff_fire_2","eff_fire_3",
				"eff_fire_4","eff_fire_5","eff_fire_building"};
		for(int i=0;i<6;i++)
		{
			bulletSprites[i]=loadBitmap(fireBallFileNames[i]);
		}
		
		String[] magicBulletFileNames = new String[]
	            {"eff_magician_1","eff_magician_2"};
		for(int i=0;i<2;i++)
		{
			arrowImages[i]=loadBitmap(magicBulletFileNames[i]);
		}
		
		
		String[] frostArrowFileNames = new String[]
	            {"eff_ice_1","eff_ice_2","eff_ice_lightning_item"};
		for(int i=0;i<bannerBitmaps.length;i++)
		{
			bannerBitmaps[i]=loadBitmap(frostArrowFileNames[i]);
		}
		
		
		String[] auraEffectFileNames = new String[]
	            {"eff_heal1","eff_heal2","eff_heal3"};
		for(int i=0;i<3;i++)
		{
			chargeEffects[i]=loadBitmap(auraEffectFileNames[i]);
		}
		
		
		String[] soldierEffectFileNames = new String[]
	            {"eff_mon1_effect","eff_mon2_effect",
				"eff_mon3_effect","eff_mon4_effect",
				"eff_mon5_effect_miss","eff_mon5_effect_one_1",
				"eff_mon5_effect_two_1","eff_mon5_effect_two_2"};
		for(int i=0;i<arrowFrames.length;i++)
		{
			arrowFrames[i]=loadBitmap(soldierEffectFileNames[i]);
		}
		
		
		String[] specialEffectFileNames = new String[]
	            {"eff_bomb_cure","eff_bomb_effect_1",
				"eff_bomb_effect_2","eff_bomb_explosion",
				"eff_bomb_lure","eff_bomb_slow_1",
				"eff_bomb_slow_2","eff_bomb_tremor_1",
				"eff_bomb_tremor_2"};
		// Stops one short of the array's length so that the last slot is left for the landmine
		// image below; with nine names, the array can hold at most ten slots.
		for(int i=0;i<bombEffects.length-1;i++)
		{
			bombEffects[i]=loadBitmap(specialEffectFileNames[i]);
		}
		
		// the last slot holds the landmine image
		bombEffects[bombEffects.length-1]=loadBitmap("eff_landmine");
		
		
		String[] lightningEffectFileNames = new String[]
	            {"eff_lightning1","eff_lightning2","eff_lightning_cloud_item",
				"eff_lightning_item1","eff_lightning_item2"};
		for(int i=0;i<hitFrames.length;i++)
		{
			hitFrames[i]=loadBitmap(lightningEffectFileNames[i]);
		}
		
		backgroundBitmap=loadBitmap("shadow");
		
		
		String[] defenseEffectFileNames = new String[]
	            {"eff_jump1","eff_jump2","eff_defense1","eff_defense2",
				"eff_cha2_dust","eff_parachute",
				"eff_shield3","eff_teleportation"};
		for(int i=0;i<jumpEffects.length;i++)
		{
			jumpEffects[i]=loadBitmap(defenseEffectFileNames[i]);
		}
		
		
		bombBitmap=loadBitmap("eff_light");
		bulletIcon=loadBitmap("eff_shield");	
	}
	
	
	
	/**
	 * Releases every effect array plus buildingImages and bitmapsAlt, which loadEffectBitmaps does
	 * not fill. Every array must be non-null here, and the images must not be drawn after this
	 * until they are loaded again.
	 */
	void recycleBitmaps() {
		for (int i = 0; i < effectImages2.length; i++) {
			recycleBitmap(effectImages2[i]);
		}
		
		for (int i = 0; i < buildingImages.length; i++) {
			recycleBitmap(buildingImages[i]);
		}
		
		for (int i = 0; i < bitmapsAlt.length; i++) {
			recycleBitmap(bitmapsAlt[i]);
		}
		
		for (int i = 0; i < bulletSprites.length; i++) {
			recycleBitmap(bulletSprites[i]);
		}
		
		
		for (int i = 0; i < arrowImages.length; i++) {
			recycleBitmap(arrowImages[i]);
		}
		
		for (int i = 0; i < bannerBitmaps.length; i++) {
			recycleBitmap(bannerBitmaps[i]);
		}
		
		for (int i = 0; i < chargeEffects.length; i++) {
			recycleBitmap(chargeEffects[i]);
		}
		
		
		for (int i = 0; i < arrowFrames.length; i++) {
			recycleBitmap(arrowFrames[i]);
		}
		
		for (int i = 0; i < bombEffects.length; i++) {
			recycleBitmap(bombEffects[i]);
		}
		
		
		for (int i = 0; i < hitFrames.length; i++) {
			recycleBitmap(hitFrames[i]);
		}
		
		
		recycleBitmap(backgroundBitmap);
		
		for (int i = 0; i < jumpEffects.length; i++) {
			recycleBitmap(jumpEffects[i]);
		}
		recycleBitmap(bombBitmap);
	}
	
	
/**
 * Advances all 100 projectile slots by one tick, switching on the type code. Most types count
 * frame up to a fixed lifetime and then clear active. Ballistic types add speedY to y and
 * identity(gravity) to speedY, and they treat screenHeight - identity(80) as the ground line.
 * Codes below 100 move left (x -= speedX) and codes of 100 and above move right.
 */
public  void updateProjectiles() {
	for (int i = 0; i < 100; i++) {
		if (projectiles[i].active == true) {
			switch (projectiles[i].type) {
			
			

			// Straight leftward shots with no gravity; they expire when frame passes 20, which is
			// 21 ticks after starting at 0.
			case 0:
			case 10:
			case 20:
			case 30:
			case 40: {
				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame > 20) {
					projectiles[i].active = false;
				}

			}
				break;

			
			// Leftward arcs that are removed as soon as y passes the ground line. For example, if
			// identity(gravity) gave 2 and speedY began at -6, y would change by -6, -4, -2, 0,
			// +2, rising and then falling.
			case 1:
			case 11:
			case 21:
			case 31:
			case 41: {
				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;

				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);

				projectiles[i].frame++;
				

				if (projectiles[i].y > screenHeight - identity(80)) {
					projectiles[i].active = false;
				}

			}
				break;

			
			// Moves exactly like the 1/11/21/31/41 group; only the type code differs.
			case 2:
			case 12:
			case 22:
			case 32:
			case 42: {
				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;

				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);

				projectiles[i].frame++;

				if (projectiles[i].y > screenHeight - identity(80)) {

					projectiles[i].active = false;
				}

			}
				break;

			
			// They fly until they reach the ground line and then stop moving there. They stay for
			// 3 grounded ticks (frame 0, 1 and 2) before they are removed.
			case 50:
			case 51:
			case 52: {

				if (projectiles[i].y < (screenHeight - identity(80))) {

					projectiles[i].x = projectiles[i].x
							- projectiles[i].speedX;

					projectiles[i].y = projectiles[i].y
							+ projectiles[i].speedY;

					projectiles[i].speedY = projectiles[i].speedY
							+ identity(projectiles[i].gravity);
					
					
				}
				if (projectiles[i].y >= (screenHeight - identity(80))) {
					projectiles[i].frame++;
					if (projectiles[i].frame >= 3) {
						projectiles[i].active = false;
					}

				}
			}
				break;

			

			case 53:
			case 54: {

				if (projectiles[i].y < (screenHeight - identity(80))) {

					projectiles[i].x = projectiles[i].x
							- projectiles[i].speedX;

					projectiles[i].y = projectiles[i].y
							+ projectiles[i].speedY;

					projectiles[i].speedY = projectiles[i].speedY
							+ identity(projectiles[i].gravity);
				}
				// Counting starts only when y is strictly past the ground line, and the projectile
				// is removed at frame 8.
				if (projectiles[i].y > (screenHeight - identity(80))) {
					projectiles[i].frame++;
					if (projectiles[i].frame >= 8) {
						projectiles[i].active = false;
					}

				}
			}
				break;

			
			// Stays in place and is removed after its sixth tick, once frame passes 5.
			case 60: {

				projectiles[i].frame++;
				if (projectiles[i].frame > 5) {
					projectiles[i].active = false;
				}
			}
				break;

			
			case 70: {

				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame >= 25) {
					projectiles[i].active = false;
				}
			}
				break;

			// Types 71 and 81 never move and only count frames, lasting 5 and 105 ticks
			// respectively.
			case 71: {

				projectiles[i].frame++;
				if (projectiles[i].frame >= 5) {
					projectiles[i].active = false;
				}

			}
				break;

			
			case 80: {

				projectiles[i].x = projectiles[i].x
						- projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame >= 40) {
					projectiles[i].active = false;
				}

			}
				break;

			case 81: {

				projectiles[i].frame++;
				if (projectiles[i].frame >= 105) {
					projectiles[i].active = false;
				}

			}
				break;

			

			// The same arc as the leftward 1/2 groups, mirrored to move right.
			case 100:
			case 110: {

				projectiles[i].x = projectiles[i].x
						+ projectiles[i].speedX;

				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;

				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);

				projectiles[i].frame++;
				if (projectiles[i].y > (screenHeight - identity(80))) {
					projectiles[i].active = false;
				}

			}
				break;

			
			// Rightward arcs that spin until they land, then play a 3-tick impact.
			case 101:
			case 111: {

				
				if ((projectiles[i].y < (screenHeight - identity(80)))) {
					
					projectiles[i].x = projectiles[i].x
							+ projectiles[i].speedX;
					projectiles[i].y = projectiles[i].y
							+ projectiles[i].speedY;
					projectiles[i].speedY = projectiles[i].speedY
							+ identity(projectiles[i].gravity);

					// spin while in flight
					projectiles[i].angle = projectiles[i].angle + 30;
					// The angle steps 0, 30 … 360 and then wraps to 0 on the next step, because
					// 390 passes the check.
					if (projectiles[i].angle > 360) {
						projectiles[i].angle = 0;
					}

					
				}

				// The frame > 0 test keeps the impact count running once it has started, even if y
				// no longer passes the ground line. Sound 37 plays only on the tick when frame is
				// still 0.
				if ((projectiles[i].y > (screenHeight - identity(80)))
						|| projectiles[i].frame > 0) {

					
					if (projectiles[i].frame == 0) {
						setSoundPlaying(37, false);
					}
					
					projectiles[i].frame++;
					if (projectiles[i].frame >= 3) {
						projectiles[i].active = false;
					}

				}

			}
				break;

		
			case 102: {
				
				projectiles[i].x = projectiles[i].x
						+ projectiles[i].speedX;
				projectiles[i].y = projectiles[i].y
						+ projectiles[i].speedY;
				projectiles[i].speedY = projectiles[i].speedY
						+ identity(projectiles[i].gravity);
				projectiles[i].frame++;
				
				if (projectiles[i].y > (screenHeight - identity(80))) {
					projectiles[i].active = false;
				}

			}
				break;

			// Moves right with no gravity for 7 ticks, until frame passes 6.
			case 120: {

				projectiles[i].x = projectiles[i].x
						+ projectiles[i].speedX;

				projectiles[i].frame++;
				if (projectiles[i].frame > 6) {
					projectiles[i].active = false;
				}

			}
				break;

			

			// Has no frame limit; it is removed only once x passes the stage width given by
			// identity(stageWidths[difficulty]).
			case 130: {
				projectiles[i].x=projectiles[i].x+projectiles[i].speedX;
				if(projectiles[i].x>identity(stageWidths[difficulty]))
				{
					projectiles[i].active = false;
					
				}
			}
				break;

			

			// A drag-controlled projectile. It is never deactivated here, and its frame wraps from
			// 199 back to 0, so it lives until other code clears it.
			case 200: {

				if (isDragging == true) 
				{
					

					// dragPos is in screen space, so subtracting scrollX, which is zero or
					// negative, gives the stage position.
					projectiles[i].x = dragPos - scrollX;
					if (coinCount == -1) {

						// keep the view on this projectile, clamped to the stage
						scrollX = -projectiles[i].x
								+ identity(400);
						
						
						if(scrollX>0)
						{
							scrollX=0;
						}
						// With a stage width of 1600 and a screen width of 800, scrollX is held
						// between -800 and 0, so the view never shows past either end of the
						// stage.
						if(scrollX<-(stageWidths[difficulty]-screenWidth))
						{
							scrollX=-(stageWidths[difficulty]-screenWidth);
						}
						
					}

				}

				projectiles[i].frame++;
				if (projectiles[i].frame >= 200) {
					projectiles[i].frame = 0;
				}

			}
				break;
				
				
				// Types 300 to 405 follow the same pattern: a rightward arc until the ground line,
				// then a grounded countdown. The lengths are 106 ticks for 300, 7 for 400, 2 for
				// 401 and 6 for 402.
				case 300:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;
						if (projectiles[i].frame >= 106) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				
				case 400:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;
						if (projectiles[i].frame >= 7) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 401:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;
						if (projectiles[i].frame >= 2) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 402:
				{
					if (projectiles[i].y < (screenHeight-identity(80)))
					{

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;
						
						projectiles[i].speedY=projectiles[i].speedY
								+identity(projectiles[i].gravity);
					}
					
					if(projectiles[i].y >=(screenHeight-identity(80)))
					{

						projectiles[i].frame++;

						// on the third frame every living soldier is affected
						if (projectiles[i].frame == 3) {
							for (int j = 0; j < 100; j++) {
								if (enemies2[j].active == true) {
									if (enemies2[j].hp > 0) {
										// Only soldiers that are active with hp above 0 get
										// effectTimer 20; soldiers that are dead or inactive are
										// skipped.
										enemies2[j].effectTimer = 20;
									}
								}
							}
						}

						if (projectiles[i].frame >= 6) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 403: {
					if (projectiles[i].y < (screenHeight - identity(80))) {

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {
						// checkTargetHit runs before the increment, when frame equals 13. That is
						// the fourteenth grounded tick if frame starts at 0, and it happens only
						// in the BONUS scene when bonusIndex2 is 2.
						if(gameMode==Scene.BONUS)
						{
							if(bonusIndex2==2)
							{
								if (projectiles[i].frame == 13) {
									checkTargetHit(i);
								}
							}
						}

						projectiles[i].frame++;
						if (projectiles[i].frame >= 17) {
							projectiles[i].active = false;
						}

					}
					
				}
				break;
				
				case 404: {
					if (projectiles[i].y < (screenHeight - identity(80))) {

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].frame++;
						// The increment comes first, so spawnEffect(200) fires on the first
						// grounded tick. Type 405 fires spawnEffect(201) on the second tick
						// instead.
						if (projectiles[i].frame == 1) {
							spawnEffect(200, projectiles[i].x,
									projectiles[i].y);
						}
						if (projectiles[i].frame >= 4) {
							projectiles[i].active = false;
						}

					}

				}
				break;
				
				case 405: {

					if (projectiles[i].y < (screenHeight - identity(80))) {

						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].frame++;

						if (projectiles[i].frame == 2) {
							spawnEffect(201, projectiles[i].x,
									projectiles[i].y);
						}

						if (projectiles[i].frame >= 4) {
							projectiles[i].active = false;
						}

					}

				}

				break;
				
				case 406: {
					

					// A target of -1 means free flight. Any other value freezes the projectile in
					// place while it counts to its lifetime: 10 ticks for 406, 4 for 407 and 7 for
					// 408.
					if (projectiles[i].target == -1) {
						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);

					} else {
						projectiles[i].frame++;
						if (projectiles[i].frame >= 10) {
							projectiles[i].active = false;
						}
					}

					// Reaching the ground line removes it whether or not it has a target, so it
					// can end before its frame count runs out.
					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].active = false;
					}

				}

				break;
				case 407: {
					if (projectiles[i].target == -1) {
						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);

					} else {
						projectiles[i].frame++;
						if (projectiles[i].frame >= 4) {
							projectiles[i].active = false;
						}
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {
						projectiles[i].active = false;
					}

				}

				break;
				
				case 408: {
					if (projectiles[i].target == -1) {
						projectiles[i].x = projectiles[i].x
								+ projectiles[i].speedX;

						projectiles[i].y = projectiles[i].y
								+ projectiles[i].speedY;

						projectiles[i].speedY = projectiles[i].speedY
								+ identity(projectiles[i].gravity);

					} else {
						projectiles[i].frame++;
						if (projectiles[i].frame >= 7) {
							projectiles[i].active = false;
						}
					}

					if (projectiles[i].y >= (screenHeight - identity(80))) {

						projectiles[i].active = false;
					}
				}

				break;
				
			}

			// record the flight path of the tracked projectile into the first free pair
			if (gameOver >= 400) {

				// The point is recorded only while the projectile is still above the ground line.
				// If all 50 pairs are filled, the point is dropped.
				if ((i + 100) == gameOver) {
					if (projectiles[i].y < (screenHeight - identity(80))) {
						for (int j = 0; j < 50; j++) {
							if (enemyScores[j * 2] == -1) {
								enemyScores[j * 2] = projectiles[i].x;
								enemyScores[j * 2+ 1] = projectiles[i].y;
								break;
							}
						}
					}

				}

			}

		}
	}

}

}
