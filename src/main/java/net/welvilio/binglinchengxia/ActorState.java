/*
 * Lists the states that Player and UnitState keep in their state field.
 */
package net.welvilio.binglinchengxia;

public enum ActorState {
    ATTACK, DIE, DIE2, SHOOT, WAIT, WALK, SKILL
}
