package net.welvilio.binglinchengxia;

/**
 * One slot of the battle's projectile pool; a slot is in flight while active.
 */
class Projectile {
    boolean active; // slot in flight
    int kind; // type code given at spawn (50-54 traps, 70/80 boss fire, 100-130 soldier shots, 300-408 skills)
    int x; // stage x
    int y; // stage y
    int speedX; // horizontal step per tick
    int speedY; // vertical step per tick
    int gravity; // added to speedY each tick
    int frame; // ticks since spawn, also the animation frame
    int target; // index of the unit it holds on, -1 none
    int flip; // mirror code passed to the draw helpers (1 = horizontal)
    int state; // sub-state, set to 0 at spawn
    int width; // width of one animation frame
    int height; // height of one animation frame
    int hits; // units hit so far (type 130 stops after 10)
    int angle; // spin in degrees while in flight
    final GameView gameView;

    public Projectile(GameView gameView) {
        this.gameView = gameView;
    }
}
