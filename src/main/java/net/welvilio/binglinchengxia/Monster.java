package net.welvilio.binglinchengxia;

class Monster {
    int hp, attack, posX, posY, width, height, frame;
    int speed, range, target, delay, cooldown, wave, lane, row, stepCount;
    int facing, spawnTime, killCount, reward, bossLevel, hitCount;
    int maxHp;
    boolean attacking, stunned, alive;
    EnemyAnimation animation;
    int[] damageNumbers, atkArr;
    boolean hitFlash; // struck by a blow; flashes until hurtTimer passes 2
    boolean flash; // struck by lingering damage (beam, fire touches); shares hurtTimer
    int hurtTimer; // ticks of the current hit flash
    int[] effectFrames; // five hit-effect slots: frame 0..4, -1 free
    int effectTimer; // ticks of a skill mark on the monster (skill 402 sets 20)
    int kind; // monster type 0..15 (row of monsterStats)
    int level; // monster tier, first index of monsterFrames; score times level + 1
    int frameIndex; // animation frame counter of the current animation
    int variant; // phase of type 13 (0..2)
    int zoneTicks; // ticks inside a damage zone, every twentieth hurts
    int stunTimer; // stun countdown (60); no attack and no death while above 0
    int confuseTimer; // countdown set to 80 by shot 403
    int freezeTimer; // countdown set to 40 by marker shot 407
    int defense; // spawnMonster sets it: the type's monsterStats attackInterval plus tier bonuses
    int dyingTimer; // spawnMonster clears it for a reused slot
    int slowTimer; // slow countdown
    int burnTimer; // burn countdown
    int poisonTimer; // poison countdown
    int knockbackTimer; // knock-back countdown
    int shockTimer; // shock countdown
    int skillCooldown; // ticks until types 11..15 may use their skill again
    final GameView gameView;

    /**
     * damageNumbers, atkArr and effectFrames get five entries each; every other field starts at its default.
     */
    public Monster(GameView gameView) {
	this.gameView=gameView;
	damageNumbers= new int[5];
	atkArr = new int[5];
	effectFrames = new int[5];
    }
}
