/*
 * Holds attack, max hp, speed and attack delay, plus two skill-gauge maximums, each copied once
 * from the constructor, with a reference to the game view.
 */
package net.welvilio.binglinchengxia;

class Trigger {
   int attack,maxHp,speed,attackDelay;
   int[] skillGaugeMax;
   final GameView gameView;

    /**
     * skillGaugeMax holds exactly two values, gauge0 first and then gauge1.
     */
    public Trigger(GameView gameView,int attack,int maxHp,int speed,int attackDelay,int gauge0,int gauge1) {
	this.gameView=gameView;
	skillGaugeMax=new int[2];
	this.attack=attack;
	this.maxHp=maxHp;
	this.speed=speed;
	this.attackDelay=attackDelay;
	this.skillGaugeMax[0]=gauge0;
	this.skillGaugeMax[1]=gauge1;
    }
}
