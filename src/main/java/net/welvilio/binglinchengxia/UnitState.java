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
	int targetIndex;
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
