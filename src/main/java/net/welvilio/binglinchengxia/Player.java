package net.welvilio.binglinchengxia;

class Player {
int level,exp,gold,diamonds;
int attack,defense,speed;
boolean unlocked;
boolean selected;
int slot;

int hp,mp,skillPoints;
ActorState state;
int cooldown;
int heroId;
boolean dead;
int animFrame;
int maxHp,maxMp;
boolean charging;
int comboCount;
int baseX,baseY;
int lastX,lastY;
int width,height;
int lifeTicks;
int power;
final GameView gameView;
int[] hpArr,mpArr,skillArr,statArr;

/**
 * Array sizes are fixed here: five hp and mp entries, eleven skill entries and two stat entries.
 */
public Player(GameView gameView) {
this.gameView=gameView;
hpArr=new int[5];
mpArr=new int[5];
skillArr=new int[11];
statArr=new int[2];
}
}
