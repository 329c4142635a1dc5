/*
 * Lists ten scene values, START through BONUS, in declaration order.
 */
package net.welvilio.binglinchengxia;

public enum Scene {
    START, LOGO, OPENING, TITLE, MAINMENU, WORLDMAP, MISSION, SET, PLAY, BONUS
}
