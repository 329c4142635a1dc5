/*
 * Lists the animation values a Monster's animation field can take.
 */
package net.welvilio.binglinchengxia;

public enum EnemyAnimation {
ANGRY,ATTACK,DIE,DIE2,DOWN,JUMP,MISS,SMALL,TEARS,WAIT,WALK,SKILL
}
