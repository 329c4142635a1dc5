package net.welvilio.binglinchengxia;

class Monster {
    int hp, attack, posX, posY, width, height, frame;
    int speed, range, target, delay, cooldown, wave, lane, row, stepCount;
    int facing, spawnTime, killCount, reward, bossLevel, hitCount;
    int maxHp;
    boolean attacking, stunned, alive;
    EnemyAnimation animation;
    int[] hpArr, atkArr;
    final GameView gameView;

    /**
     * hpArr and atkArr get five entries each; every other field starts at its default.
     */
    public Monster(GameView gameView) {
	this.gameView=gameView;
	hpArr= new int[5];
	atkArr = new int[5];
    }
}
