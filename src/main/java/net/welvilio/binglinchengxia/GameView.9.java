/*
 * Loads and releases the sprite bitmaps a game stage needs, chosen from the static stage number
 * and a per-stage formation of two-digit monster codes. initFormation fills cooldowns2 with the
 * codes for the current stage, using effectTick and the counts in cooldowns. loadMonsterImages
 * calls it first, then maps each code to a ground-monster sheet in monsterFrames or to a ballista
 * or flying sheet in bulletFrames. loadBossImages adds either one flying monster on odd stages 1
 * to 9, or a boss sheet plus magic effects. The recycle methods walk the whole arrays, so whatever
 * either loader filled is released.
 */
package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Shared across instances; it picks the formation table (xy for 1 to 10, xy1 for 11 to 20) and
	 * which boss or flying sheet loadBossImages reads.
	 */
	static int stage;

	boolean start1;
	int state;
	int mode;
	int phase;
	/**
	 * Added to the stage's starting row in xy, so it selects which row of a stage up to 10 is
	 * used; stages above 10 ignore it.
	 */
	int effectTick;
	int step;

	/**
	 * Indexed [k][l][j]: k is the code's tens digit minus 1, l its units digit minus 1, and j one
	 * of the 11 animation names per monster; this file only ever fills slots 1, 2, 3, 9 and 10.
	 */
	Bitmap monsterFrames[][][];
	/**
	 * Row 0 holds the ballista and rows 1 to 5 the five flying monsters, four frames each;
	 * loadMonsterImages and loadBossImages share this row numbering.
	 */
	Bitmap bulletFrames[][];
	/**
	 * Filled from slot 0 with as many frames as the current boss has (5 to 8); slots past that
	 * count keep what they held.
	 */
	Bitmap bossFrames[];
	Bitmap buffFrames[];
	/**
	 * loadBossImages puts the two magic effects in slots 0 and 1; slots 2 and 3 depend on the
	 * stage.
	 */
	Bitmap bossEffects[];

	int min_rt[];
	/**
	 * Read by initFormation only for stages up to 10: entries 0 to stage-2 are summed to find
	 * where the stage's rows start in xy.
	 */
	int cooldowns[];
	/**
	 * Formation codes for the current wave, with -1 marking an empty slot; it must have room for
	 * the longest row, 7 codes.
	 */
	int cooldowns2[];
	/**
	 * initFormation zeroes its first 10 entries, so it needs at least 10.
	 */
	int delays[];
	
	/**
	 * Must run after stage, effectTick and cooldowns are set, because initFormation reads them and
	 * overwrites cooldowns2 before it is decoded here.
	 */
	public void loadMonsterImages() {
		initFormation();
		for (int i = 0; i < cooldowns2.length; i ++) {
			if (cooldowns2[i] == -1) continue;
			int k = 0, l = 0;
			// units digit up to 6 selects a ground monster, above that a ballista or flying one
			if (cooldowns2[i] % 10 <= 6) {
				l = cooldowns2[i] % 10 - 1; 
				k = cooldowns2[i] / 10 - 1;
			} else {
				// Example: code 17 gives l = 6 (chicken) and code 57 gives l = 6 + 4 = 10 (black),
				// which land in bulletFrames rows 1 and 5.
				l = cooldowns2[i] % 10 - 1 + cooldowns2[i] / 10 - 1;
				k = 0;
			}
			
			// A code ending in 6 gives l = 5, which also falls to the else branch and loads the
			// ballista into bulletFrames[0].
			if (l < 5) {
				final String[] bitName = {
						"mon_na1_angry" ,  "mon_na1_attack" ,  "mon_na1_die1" ,  "mon_na1_die2" ,
						"mon_na1_down" ,  "mon_na1_jump" ,  "mon_na1_miss" ,  "mon_na1_smile" ,
						"mon_na1_tears" ,  "mon_na1_wait" ,  "mon_na1_walk" ,  "mon_na2_angry" ,
						"mon_na2_attack" ,  "mon_na2_die1" ,  "mon_na2_die2" ,  "mon_na2_down" ,
						"mon_na2_jump" ,  "mon_na2_miss" ,  "mon_na2_smile" ,  "mon_na2_tears" ,  
						"mon_na2_wait" ,  "mon_na2_walk" ,  "mon_na3_angry" ,  "mon_na3_attack" ,
						"mon_na3_die1" ,  "mon_na3_die2" ,  "mon_na3_down" ,  "mon_na3_jump" ,
						"mon_na3_miss" ,  "mon_na3_smile" ,  "mon_na3_tears" ,  "mon_na3_wait" ,
						"mon_na3_walk" ,  "mon_na4_angry" ,  "mon_na4_attack" ,  "mon_na4_die1" ,
						"mon_na4_die2" ,  "mon_na4_down" ,  "mon_na4_jump" ,  "mon_na4_miss" ,
						"mon_na4_smile" ,  "mon_na4_tears" ,  "mon_na4_wait" ,  "mon_na4_walk" ,
						"mon_na5_angry" ,  "mon_na5_attack" ,  "mon_na5_die1" ,  "mon_na5_die2" ,
						"mon_na5_down" ,  "mon_na5_jump" ,  "mon_na5_miss" ,  "mon_na5_smile" ,
						"mon_na5_tears" ,  "mon_na5_wait" ,  "mon_na5_walk" ,  "mon_go1_angry" ,
						"mon_go1_attack" ,  "mon_go1_die1" ,  "mon_go1_die2" ,  "mon_go1_down" ,
						"mon_go1_jump" ,  "mon_go1_miss" ,  "mon_go1_small" ,  "mon_go1_tears" ,
						"mon_go1_wait" ,  "mon_go1_walk" ,  "mon_go2_angry" ,  "mon_go2_attack" ,
						"mon_go2_die1" ,  "mon_go2_die2" ,  "mon_go2_down" ,  "mon_go2_jump" ,
						"mon_go2_miss" ,  "mon_go2_smaill" ,  "mon_go2_tears" ,  "mon_go2_wait" ,
						"mon_go2_walk" ,  "mon_go3_angry" ,  "mon_go3_attack" ,  "mon_go3_die1" ,
						"mon_go3_die2" ,  "mon_go3_down" ,  "mon_go3_jump" ,  "mon_go3_miss" ,
						"mon_go3_smaill" ,  "mon_go3_tears" ,  "mon_go3_wait" ,  "mon_go3_walk" ,
						"mon_go4_angry" ,  "mon_go4_attack" ,  "mon_go4_die1" ,  "mon_go4_die2" ,
						"mon_go4_down" ,  "mon_go4_jump" ,  "mon_go4_miss" ,  "mon_go4_smaill" ,
						"mon_go4_tears" ,  "mon_go4_wait" ,  "mon_go4_walk" ,  "mon_go5_angry" ,
						"mon_go5_attack" ,  "mon_go5_die1" ,  "mon_go5_die2" ,  "mon_go5_down" ,
						"mon_go5_jump" ,  "mon_go5_miss" ,  "mon_go5_smaill" ,  "mon_go5_tears" ,
						"mon_go5_wait" ,  "mon_go5_walk" ,  "mon_sn1_angry" ,  "mon_sn1_attack" ,
						"mon_sn1_die1" ,  "mon_sn1_die2" ,  "mon_sn1_down" ,  "mon_sn1_jump" ,
						"mon_sn1_miss" ,  "mon_sn1_smile" ,  "mon_sn1_tears" ,  "mon_sn1_wait" ,
						"mon_sn1_walk" ,  "mon_sn2_angry" ,  "mon_sn2_attack" ,  "mon_sn2_die1" ,
						"mon_sn2_die2" ,  "mon_sn2_down" ,  "mon_sn2_jump" ,  "mon_sn2_miss" ,
						"mon_sn2_smile" ,  "mon_sn2_tears" ,  "mon_sn2_wait" ,  "mon_sn2_walk" ,
						"mon_sn3_angry" ,  "mon_sn3_attack" ,  "mon_sn3_die1" ,  "mon_sn3_die2" ,
						"mon_sn3_down" ,  "mon_sn3_jump" ,  "mon_sn3_miss" ,  "mon_sn3_smile" ,
						"mon_sn3_tears" ,  "mon_sn3_wait" ,  "mon_sn3_walk" ,  "mon_sn4_angry" ,
						"mon_sn4_attack" ,  "mon_sn4_die1" ,  "mon_sn4_die2" ,  "mon_sn4_down" ,
						"mon_sn4_jump" ,  "mon_sn4_miss" ,  "mon_sn4_smile" ,  "mon_sn4_tears" ,
						"mon_sn4_wait" ,  "mon_sn4_walk" ,  "mon_sn5_angry" ,  "mon_sn5_attack" ,
						"mon_sn5_die1" ,  "mon_sn5_die2" ,  "mon_sn5_down" ,  "mon_sn5_jump" ,
						"mon_sn5_miss" ,  "mon_sn5_smile" ,  "mon_sn5_tears" ,  "mon_sn5_wait" ,
						"mon_sn5_walk" ,  "mon_mu1_angry" ,  "mon_mu1_attack" ,  "mon_mu1_die1" ,
						"mon_mu1_die2" ,  "mon_mu1_down" ,  "mon_mu1_jump" ,  "mon_mu1_miss" ,
						"mon_mu1_smile" ,  "mon_mu1_tears" ,  "mon_mu1_wait" ,  "mon_mu1_walk" ,
						"mon_mu2_angry" ,  "mon_mu2_attack" ,  "mon_mu2_die1" ,  "mon_mu2_die2" ,
						"mon_mu2_down" ,  "mon_mu2_jump" ,  "mon_mu2_miss" ,  "mon_mu2_smile" ,
						"mon_mu2_tears" ,  "mon_mu2_wait" ,  "mon_mu2_walk" ,  "mon_mu3_angry" ,  
						"mon_mu3_attack" ,  "mon_mu3_die1" ,  "mon_mu3_die2" ,  "mon_mu3_down" ,
						"mon_mu3_jump" ,  "mon_mu3_miss" ,  "mon_mu3_smile" ,  "mon_mu3_tears" ,  
						"mon_mu3_wait" ,  "mon_mu3_walk" ,  "mon_mu4_angry" ,  "mon_mu4_attack" ,
						"mon_mu4_die1" ,  "mon_mu4_die2" ,  "mon_mu4_down" ,  "mon_mu4_jump" ,
						"mon_mu4_miss" ,  "mon_mu4_smile" ,  "mon_mu4_tears" ,  "mon_mu4_wait" ,  
						"mon_mu4_walk" ,  "mon_mu5_angry" ,  "mon_mu5_attack" ,  "mon_mu5_die1" ,
						"mon_mu5_die2" ,  "mon_mu5_down" ,  "mon_mu5_jump" ,  "mon_mu5_miss" ,  
						"mon_mu5_smile" ,  "mon_mu5_tears" ,  "mon_mu5_wait" ,  "mon_mu5_walk" ,
						"mon_el1_angry" ,  "mon_el1_attack" ,  "mon_el1_die1" ,  "mon_el1_die2" ,  
						"mon_el1_down" ,  "mon_el1_jump" ,  "mon_el1_miss" ,  "mon_el1_smile" ,
						"mon_el1_tears" ,  "mon_el1_wait" ,  "mon_el1_walk" ,  "mon_el2_angry" ,
						"mon_el2_attack" ,  "mon_el2_die1" ,  "mon_el2_die2" ,  "mon_el2_down" ,
						"mon_el2_jump" ,  "mon_el2_miss" ,  "mon_el2_smile" ,  "mon_el2_tears" ,
						"mon_el2_wait" ,  "mon_el2_walk" ,  "mon_el3_angry" ,  "mon_el3_attack" ,
						"mon_el3_die1" ,  "mon_el3_die2" ,  "mon_el3_down" ,  "mon_el3_jump" ,
						"mon_el3_miss" ,  "mon_el3_smile" ,  "mon_el3_tears" ,  "mon_el3_wait" ,  
						"mon_el3_walk" ,  "mon_el4_angry" ,  "mon_el4_attack" ,  "mon_el4_die1" ,
						"mon_el4_die2" ,  "mon_el4_down" ,  "mon_el4_jump" ,  "mon_el4_miss" ,
						"mon_el4_smile" ,  "mon_el4_tears" ,  "mon_el4_wait" ,  "mon_el4_walk" ,  
						"mon_el5_angry" ,  "mon_el5_attack" ,  "mon_el5_die1" ,  "mon_el5_die2" ,
						"mon_el5_down" ,  "mon_el5_jump" ,  "mon_el5_miss" ,  "mon_el5_smile" ,  
						"mon_el5_tears" ,  "mon_el5_wait" ,  "mon_el5_walk" 
				};
				
				for (int j = 0; j < 11; j ++) {
					// Skips slot 0 and slots 4 to 8, so only the attack, die1, die2, wait and walk
					// frames are loaded.
					if (j == 0 || 4 <= j && j <= 8) continue;
					// Each monster owns 11 consecutive names and each tens-digit group 55; for
					// code 23, k = 1 and l = 2, so j = 1 gives index 78, mon_go3_attack.
					String bname = bitName[k*55 + l*11 + j];
					monsterFrames[k][l][j] =  loadBitmap(bname);
				}
			} else {
				final String[] bulletBitName ={
						"mon_ballista_arrow" ,  "mon_ballista_attack" ,  "mon_ballista_die" ,  "mon_ballista_walk" ,
						"mon_fly_chicken_attack" ,  "mon_fly_chicken_die1" ,  "mon_fly_chicken_die2" ,  "mon_fly_chicken_wing" ,
						"mon_fly_wyvern_attack" ,  "mon_fly_wyvern_die1" ,  "mon_fly_wyvern_die2" ,  "mon_fly_wyvern_wing" ,
						"mon_fly_penguin_attack" ,  "mon_fly_penguin_die1" ,  "mon_fly_penguin_die2" ,  "mon_fly_penguin_wing" ,
						"mon_fly_bons_attack" ,  "mon_fly_bons_die1" ,  "mon_fly_bons_die2" ,  "mon_fly_bons_wing" ,                                  
						"mon_fly_black_attack" ,  "mon_fly_black_die1" ,  "mon_fly_black_die2" ,  "mon_fly_black_wing" 
				};
				for (int j = 0; j < 4; j ++) {
					// Four names per sheet; l - 5 runs from 0 (ballista) to 5 (black), matching
					// the bulletFrames rows.
					String bname = bulletBitName[(l - 5)*4 + j];
					bulletFrames[l - 5][j] = loadBitmap(bname);
				}
			}
		}
		
		String[] buffBitName = {
				"eff_mon_fly_black_effect" ,  "eff_mon_fly_bons_effect_1" ,  "eff_mon_fly_bons_effect_2" ,  
				"eff_mon_fly_chicken_effect" ,  "eff_mon_fly_effect" ,  "eff_mon_fly_penguin_effect" ,
				"eff_mon_fly_wyvern_effect" 
				
		};
		// Bounded by buffFrames.length rather than the name list, so the field must hold no more
		// than the 7 names listed.
		for (int i = 0; i < buffFrames.length; i ++) {
			buffFrames[i] = loadBitmap(buffBitName[i]);
		}
	}
	
	/**
	 * Visits every slot, including ones neither loader filled, so recycleBitmap receives whatever
	 * those slots hold.
	 */
	public void recycleMonsterImages() {
		for (int k = 0; k < monsterFrames.length; k ++)
			for (int i = 0; i < monsterFrames[k].length; i ++) {
				for (int j = 0; j < monsterFrames[k][i].length; j ++) {
					recycleBitmap(monsterFrames[k][i][j]);
				}
			}
		
		for (int i = 0; i < bulletFrames.length; i ++) {
			for (int j = 0; j < bulletFrames[i].length; j ++) {
				recycleBitmap(bulletFrames[i][j]);
			}
		}
		
		for (int i = 0; i < buffFrames.length; i ++) {
			recycleBitmap(buffFrames[i]);
		}
		
	}
	
	public void loadBossImages() {
		// Odd stages 1 to 9 have no boss: they load one flying monster and return before any boss
		// or effect image is loaded.
		if (stage <= 10 && stage % 2 == 1) {
			String[] bulletBitName = {
					"mon_fly_chicken_attack" ,  "mon_fly_chicken_die1" ,  "mon_fly_chicken_die2" ,  "mon_fly_chicken_wing" ,
					"mon_fly_wyvern_attack" ,  "mon_fly_wyvern_die1" ,  "mon_fly_wyvern_die2" ,  "mon_fly_wyvern_wing" ,
					"mon_fly_penguin_attack" ,  "mon_fly_penguin_die1" ,  "mon_fly_penguin_die2" ,  "mon_fly_penguin_wing" ,
					"mon_fly_bons_attack" ,  "mon_fly_bons_die1" ,  "mon_fly_bons_die2" ,  "mon_fly_bons_wing" ,                                  
					"mon_fly_black_attack" ,  "mon_fly_black_die1" ,  "mon_fly_black_die2" ,  "mon_fly_black_wing" 
			};
			for (int j = 0; j < 4; j ++) {
				// stage/2 picks the sheet and stage/2 + 1 is the matching bulletFrames row: stage
				// 1 loads chicken names 0 to 3 into row 1, and stage 3 loads wyvern into row 2.
				String bname = bulletBitName[((stage/2) * 4) + j];
				bulletFrames[stage/2 + 1][j] = loadBitmap(bname);
			}
			return;
		}
		final String[] bitName = {
				"boss1_attack" ,  "boss1_attack_magic" ,  "boss1_die1" ,  "boss1_die2" ,  
				"boss1_wait" ,  "boss1_walk" ,  "boss2_attack" ,  "boss2_attack_magic" ,  
				"boss2_die1" ,  "boss2_die2" ,  "boss2_wait" ,  "boss2_walk" ,  
				"boss3_attack1" ,  "boss3_attack2" ,  "boss3_attack3" ,  "boss3_attack_magic" ,
				"boss3_die1" ,  "boss3_die2" ,  "boss3_wait" ,  "boss3_walk" ,  "boss4_attack_magic" ,
				"boss4_die1" ,  "boss4_die2" ,  "boss4_wait" ,  "boss4_walk" ,  "boss5_attack" ,  
				"boss5_attack_magic" ,  "boss5_die1" ,  "boss5_die2" ,  "boss5_wait" ,  "boss5_walk" 
		};
		
		// Frame count per boss in bitName order; the counts sum to 31, the list length, and the
		// running sum gives each boss's first name.
		final int[] bossNum = {6,6,8,5,6};
		// Even stages 2 to 10 use boss (stage-1)/2: stage 6 gives boss index 2, temp = 6 + 6 = 12,
		// loading the 8 boss3 names 12 to 19.
		if (stage <= 10) {
			int temp = 0;
			for (int i = 0; i < (stage - 1)/2; i ++) {
				temp += bossNum[i];
			}
			
			for (int i = 0; i < bossNum[(stage - 1)/2]; i ++) {
				bossFrames[i] = loadBitmap(bitName[temp + i]);
			}
		} else if (stage >= 12) {
			int temp = 0;
			for (int i = 0; i < (stage - 12)/2; i ++) {
				temp += bossNum[i];
			}
			
			for (int i = 0; i < bossNum[(stage - 12)/2]; i ++) {
				bossFrames[i] = loadBitmap(bitName[temp + i]);
			}
		}
		
		final String[] bitName2 = {
				"eff_boss_magic1" ,  "eff_boss_magic2" ,  "eff_boss1_attack1" ,
				"eff_boss1_attack2" ,  "eff_boss5_attack" ,  "eff_hero_wave2"
		};
		bossEffects[0] = loadBitmap(bitName2[0]);
		bossEffects[1] = loadBitmap(bitName2[1]);	
		// These stage sets are the ones that load boss1 (2, 12, 13), boss4 (8, 18, 19) and boss5
		// (10, 20); other bosses get only the two magic effects, and boss4's slot 2 is the hero
		// wave image.
		if (stage == 2 || stage == 12 || stage == 13) {
			bossEffects[2] = loadBitmap(bitName2[2]);
			bossEffects[3] = loadBitmap(bitName2[3]);
		}
		else if (stage == 8||stage==18||stage==19) bossEffects[2] = loadBitmap(bitName2[5]);
		else if (stage == 10||stage==20) bossEffects[2] = loadBitmap(bitName2[4]);
	}
	
	/**
	 * The flying sheet loaded for odd stages sits in bulletFrames, so it is released by
	 * recycleMonsterImages, not here.
	 */
	public void recycleBossImages() {
		for (int i = 0; i < bossFrames.length; i ++) {
			recycleBitmap(bossFrames[i]);
		}
		for (int i = 0; i < bossEffects.length; i ++) {
			recycleBitmap(bossEffects[i]);			
		}		
	}
	public void initFormation() {
		// Rows for stages 1 to 10, laid out stage after stage; each code's tens and units digits
		// are decoded by loadMonsterImages.
		int xy[][] = {
				{11},{11,12},{11,13},{11,12,15},{11,12,15}, //1-5
				{11,12,13,15},{11,12,13,14},{11,12,14,15},{11,13,14,16},{11,12,14,15}, //6-10
				{12,13,14,15},{11,12,13,14,15},{11,13,14,15,17},{11,12,13,14,21,23},{11,12,13,17,21,23},//11-15
				{12,13,15,17,23,22}, {13,14,17,22,23,25},{22,23,24,25,27},{21,23,25,26},{21,23,24,25,26}, //16-20
				{21,22,23,24,25},{21,22,23,24,26,27}, {21,22,23,24,25,26},{21,22,23,24,25,26},{21,22,23,24,32},///21-25
				{21,22,23,31,33},{21,22,26,31,33},{31,32,33,34,35},{32,33,34,35,36},{31,32,34,35,36}, //26-30
				{31,32,33,35,36,},{31,32,33,34,35},{31,32,33,34,35},{31,33,34,35,36},{31,32,33,34,36},//31-35
				{31,32,33,34,35,36},{31,32,33,34,35,36},{31,32,33,34,35,36},{31,32,33,34,35,36},{11,17,22,33,44},//36-40
				{11,22,27,33,45},{11,22,36,44},{33,34,41,42,45},{41,42,43,44,45,46},{41,42,43,44,45,46},
				{41,42,43,44,45},{41,42,43,44,45},{41,42,43,44,45},{41,42,43,44,45,47},{41,42,43,44,45,46,47},
				{41,42,43,44,45},{41,42,43,44,45,46},{41,42,43,44,45,46},{41,42,43,44,45,46,47},{41,42,43,44,45,46},///41-55
				{14,21,32,43,47,55},{21,32,43,47,54,55,56},{33,35,42,44,46,47,51},{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},
				{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},{47,51,52,53,54,55,56},{51,52,53,54,55,56},//56-65
				{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},//66-70
				{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57}//71-75
		};
		
		// One row per stage 11 to 20, indexed by stage - 11.
		int xy1[][] = {
			{11,12,13,17},{11,12,13,14,17},{21,22,23,24,25,27},{21,22,23,24,25,26,27},{31,32,33,34,35,36,37},
			{31,32,33,34,35,36,37},{41,42,43,44,45,46,47},{41,42,43,44,45,46,47},{51,52,53,54,55,56,57},{51,52,53,54,55,56,57}							
		};
		
		// Clearing first keeps every entry past the copied row at -1, which loadMonsterImages
		// skips.
		for (int i = 0; i < cooldowns2.length; i++) {
			cooldowns2[i] = -1;
		}
		
		if (stage <= 10) {
			int temp = 0;
			// Example: with cooldowns[0] = 2 and cooldowns[1] = 3, stage 3 and effectTick 1 select
			// xy[6] = {11,12,13,14}.
			for (int i = 0; i < (stage - 1); i ++) temp += cooldowns[i];			
			for (int i = 0; i < xy[effectTick + temp].length; i ++) {
				cooldowns2[i] = xy[effectTick+ temp][i];
			}
		} else {
			for (int i = 0; i < xy1[stage-11].length; i ++) {
				cooldowns2[i] = xy1[stage - 11][i];
			}
		}

		for (int i = 0; i < 10; i++) delays[i] = 0;
	}

}
