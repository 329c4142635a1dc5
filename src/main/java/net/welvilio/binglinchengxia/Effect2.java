package net.welvilio.binglinchengxia;

/**
 * One slot of the battle's map-object pool (towers, traps, mines and their animations).
 */
class Effect2 {
    boolean active; // slot in use
    int type; // object type code (0, 100-104 towers and traps, 200, 201)
    int x; // stage x
    int y; // stage y
    int frame; // animation frame
    int state; // 0 idle, 1 attacking or triggered
    int timer; // ticks since the last target search
    int target; // chosen target: soldier index, monster index + 100, or -1
    int width; // width of one animation frame
    int height; // height of one animation frame
    final GameView gameView;

    public Effect2(GameView gameView) {
        this.gameView = gameView;
    }
}
