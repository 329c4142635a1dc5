/*
 * Holds nine integer stats together with the game view that built it; the constructor copies each
 * argument into the field of the same name.
 */
package net.welvilio.binglinchengxia;

class Effect {
    int attack, maxHp, speed,cooldown, reload, cost,launchPull,price,upgradeCost;
    final GameView gameView;

    public Effect(GameView gameView,int attack,int maxHp,int speed,int cooldown,int reload,int cost,int launchPull,int price,int upgradeCost) {
	this.gameView=gameView;
	this.attack=attack;
	this.maxHp=maxHp;
	this.speed=speed;
	this.cooldown=cooldown;
	this.reload=reload;
	this.cost=cost;
	this.launchPull=launchPull;
	this.price=price;
	this.upgradeCost=upgradeCost;
    }
}
