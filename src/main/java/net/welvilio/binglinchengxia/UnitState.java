package net.welvilio.binglinchengxia;

class UnitState {
	int hp, maxHp, mp, maxMp;
	int attack, defense, speed;
	int level, exp, gold;
	boolean alive;
	int cost,range,sightRange,priority;
	boolean active;
	int posX,posY,direction;
	int frameIndex;
	ActorState state;
	int frameCount;
	int waitTime;
	int effectStep; // step of the running attack effect (class 4 / class 7)
	int hitCount;
	boolean facingLeft;
	int lane;
	int row;
	int column;
	boolean attacking;
	int cooldown;
	boolean selected;
	int spriteWidth,spriteHeight,offsetX,offsetY,delay,reach,damage;
	int[] xs, ys;
	int kind; // unit type 0..17 (kind % 9 = class)
	int spriteIndex; // image row of unitSprites[kind] in use
	int groundOffset; // per-unit ground line offset (ground y = 480 - 100 + groundOffset)
	int variant; // 1 = launched/airborne variant of the SHOOT state
	int angle; // rotation while airborne; twinkle step counter for class 8
	int startX, startY; // launch point of a shot
	boolean hasHit; // a flight already struck something
	boolean hitFlash; // struck; flashes until hurtTimer passes 2
	int hurtTimer; // ticks of the current hit flash (0..2)
	int burnTimer; // burning countdown (3 damage when %5 == 3, purple flash when %5 == 0)
	int confuseTimer; // confusion countdown (facing flips)
	int freezeTimer; // freeze countdown (40; skips the state step)
	int slowTimer; // slow countdown (60)
	int stunTimer; // stun countdown (60)
	int iceTimer; // ice banner countdown (60; 30 damage at 2)
	boolean effectActive; // attack effect of class 4 / class 7 running
	int target; // target index, 100 = the hero
	boolean strongEffect; // class 4 attack uses the strong strike
	int targetX; // x where the class 4 strike lands
	int boostTimer; // attack boost countdown (200 from shot 408, +10 melee damage)
	int speedBoostTimer; // speed boost countdown (65 from the type-2 hero skill; adds hero speed bonus)
	int splashCount; // touches of a lingering shot, every fifth hurts
	int zoneTicks; // ticks inside a damage zone, every twentieth hurts
	int respawnTimer; // countdown to respawn (200 for a dead class-8 launched unit)
	int velX, velY; // flight velocity while launched
	int guardTimer; // guard countdown
	boolean marked; // initBattle clears it together with active
	final GameView gameView;
	
	/**
	 * The constructor gives xs and ys five entries each; gameView never changes.
	 */
	public UnitState(GameView gameView) {
		this.gameView=gameView;
		xs = new int[5];
		ys = new int[5];

	}
}
