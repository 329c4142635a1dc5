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
boolean active; // hero is on the field
int posX, posY; // hero position
int attackDelay; // ticks the cooldown counts to before an attack
int skillMode; // skill in use, 1 or 2
boolean longShot; // type 1 aims at the far reach
boolean attackEffect; // type 2 swing effect running
int attackEffectFrame; // frame of the type 2 swing effect
boolean hitFlash; // flash after being hit
int hurtTimer; // ticks of the current hit flash (0..2)
int invincibleTimer; // ticks left invincible
int slowTimer; // ticks left slowed
int freezeTimer; // ticks left frozen (blocks state logic)
int stunTimer; // ticks left stunned (blocks state logic)
int confuseTimer; // ticks left confused (direction flipped)
int spriteIndex; // hero sheet whose height places overhead marks and hitbox
boolean guarding; // guard effect shown
byte guardStage; // guard effect stage 0 to 2
int burnTimer; // burn countdown, 3 damage when %5 == 3
int splashCount; // touches of a lingering shot, every fifth hurts
int zoneTicks; // ticks inside a damage zone, every twentieth hurts
int speedBonus; // added to the walk speed of boosted soldiers
int moveFrame; // walk frame, resetPlayer clears it
int stateTimer; // ticks in the current state, resetPlayer clears it
boolean attacking; // attack in progress, resetPlayer clears it
int statusTimer; // resetPlayer clears it
int buffTimer; // buff countdown, resetPlayer clears it
int debuffTimer; // debuff countdown, resetPlayer clears it
int effectTimer; // effect countdown, resetPlayer clears it
int hitCount; // hits this battle, resetPlayer clears it
int killCount; // kills this battle, resetPlayer clears it
final GameView gameView;
int[] damageNumbers,damageSteps,targets,skillGauges;
int iceTimer; // ice banner countdown (60; 30 damage at 2)
int flip; // 0 forward (right), 1 back: the walking direction and the draw flip

/**
 * Array sizes are fixed here: five damage numbers and their steps, eleven targets and two skill gauges.
 */
public Player(GameView gameView) {
this.gameView=gameView;
damageNumbers=new int[5];
damageSteps=new int[5];
targets=new int[11];
skillGauges=new int[2];
}
}
