package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
    GameDriver game;
    GameView v;

    /**
     * A new game on stage 1, mission 1 with hero 0 and the given soldiers equipped, through the
     * game's own scene changes (the screens before PLAY are other issues'); then the start
     * countdown and the four taps of the first-battle tutorial.
     */
    void startStage1(int... soldiers) {
        game = new GameDriver();
        v = game.view;
        game.ticks(45);
        v.setScene(Scene.TITLE);
        v.setScene(Scene.MAINMENU);
        v.setScene(Scene.WORLDMAP);
        v.resetGameData();
        // as if the second skill slot had been bought on the SET screen
        v.itemCounts[2] = 2;
        GameView.stage = 1;
        v.setScene(Scene.MISSION);
        v.effectTick = 0;
        v.setScene(Scene.SET);
        v.setSpeedLevel(0);
        v.loadPlayerStats();
        v.player.hp = v.player.maxHp;
        for (int kind : soldiers) {
            v.equipItem(kind);
        }
        v.setScene(Scene.PLAY);
        assertEquals(1000, v.baseHealth[1]);
        game.ticks(20);
        assertEquals(MessageCode.TUTO, v.currentScreen);
        for (int i = 0; i < 4; i++) {
            game.tap(533, 370);
        }
        assertFalse(v.gameOver2);
    }

    int soldiers() {
        int n = 0;
        for (UnitState u : v.enemies) {
            if (u.active) n++;
        }
        return n;
    }

    @Test
    public void aSummonedSoldierIsFiredFromTheCannonAndWalks() {
        startStage1(0);
        game.ticks(90);
        int ap = v.apPoints;
        game.tap(45, 600);
        assertEquals(ap - 8, v.apPoints);
        assertEquals(0, v.itemCooldowns[0]);
        game.ticks(6);
        assertEquals(1, soldiers());
        assertEquals(ActorState.SHOOT, v.enemies[0].state);
        assertEquals(-1, v.itemCooldowns[0]);
        game.ticks(25);
        assertEquals(ActorState.WALK, v.enemies[0].state);
        int x = v.enemies[0].posX;
        game.ticks(5);
        assertTrue(v.enemies[0].posX > x);
    }

    @Test
    public void tooLittleApOrAFullQueueSummonsNothing() {
        startStage1(0, 1);
        game.tap(45, 600);
        assertEquals(MessageCode.NOT_ENOUGHT_AP, v.currentScreen);
        assertEquals(-1, v.itemCooldowns[0]);
        game.tap(440, 420);
        assertFalse(v.gameOver2);
        while (v.apPoints < 20) {
            game.tick();
        }
        game.tap(45, 600);
        game.tap(135, 600);
        assertTrue(v.gameOver2);
        assertEquals(MessageCode.SLOT_FULL, v.currentScreen);
        assertEquals(0, v.itemCooldowns[0]);
        assertEquals(-1, v.itemCooldowns[1]);
    }

    @Test
    public void theHerosFirstSkillStartsAndWaitsForItsGauge() {
        startStage1();
        game.tap(850, 600);
        assertEquals(ActorState.SKILL, v.player.state);
        assertEquals(1, v.player.skillMode);
        assertTrue(v.player.statArr[0] > v.castles[0].frames[0] - 5);
        game.ticks(10);
        assertTrue(v.player.state != ActorState.SKILL);
    }

    @Test
    public void monstersComeInWavesAndTheHeroKillsThemForGold() {
        startStage1();
        boolean spawned = false;
        for (int t = 0; t < 600 && v.gold == 0; t++) {
            game.tick();
            spawned |= v.monsters[0].alive;
        }
        assertTrue(spawned);
        assertTrue(v.gold > 0);
        assertEquals(Scene.PLAY, game.scene());
    }

    @Test
    public void destroyingTheEnemyBaseWinsAndSavesTheStars() {
        startStage1();
        v.damageBase(20, 1000);
        game.ticks(10);
        assertEquals(MessageCode.RESULT_WIN, v.currentScreen);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(MessageCode.RESULT_EXP, v.currentScreen);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        assertTrue(v.enemyPosTable[0][0] > 0);
        assertTrue(v.player.exp > 0);
        assertTrue(v.appContext.getFileStreamPath("swgame.txt").exists());
    }

    @Test
    public void losingTheOwnBaseLosesTheBattle() {
        startStage1();
        v.damageBase(10, 1000);
        assertEquals("the low-base hint shows first", MessageCode.TUTO, v.currentScreen);
        game.tap(533, 370);
        game.ticks(10);
        assertEquals(MessageCode.RESULT_LOSE, v.currentScreen);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        assertEquals(0, v.enemyPosTable[0][0]);
    }
}
