package net.welvilio.binglinchengxia;

class Particle {
int x,y,vx,vy,life;
final GameView gameView;

/**
 * Only gameView is set; position, velocity and life start at zero.
 */
public Particle(GameView gameView) {
this.gameView=gameView;
}
}
