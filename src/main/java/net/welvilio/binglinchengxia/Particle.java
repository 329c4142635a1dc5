package net.welvilio.binglinchengxia;

class Particle {
int attackBonus,hpBonus,vx,vy,life;
int rangeBonus; // actorStats: range added by the upgrade level (level / 5)
int costBonus; // actorStats: summon cost added by the upgrade level (level / 2)
int cooldownBonus; // actorStats: summon cooldown added by the upgrade level (level / 2 * 10)
final GameView gameView;

/**
 * Only gameView is set; the bonuses, velocity and life start at zero.
 */
public Particle(GameView gameView) {
this.gameView=gameView;
}
}
