package net.welvilio.binglinchengxia;

/**
 * One row of the monster stat table, indexed by monster type (0 to 15).
 */
class Price {
    int attack; // damage of the type's hits and shots
    int health; // starting health
    int speed; // walk step per tick
    int attackInterval; // ticks between attacks (spawnMonster copies it as the monster's defense)
    int spawnInterval; // ticks between spawns from a spawn slot, 0 for types never spawned from a slot
    final GameView gameView;

    /**
     * Plain holder; every field is copied straight from the arguments.
     */
    public Price(GameView gameView,int attack,int health,int speed,int attackInterval,int spawnInterval) {
	this.gameView=gameView;
	this.attack=attack;
	this.health=health;
	this.speed=speed;
	this.attackInterval=attackInterval;
	this.spawnInterval=spawnInterval;
    }
}
