package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bonus stage of mission 1 of stage 1, entered by the bonus button under its banner on the
 * mission page. The screens before the mission page are not all usable yet, so the game is brought
 * there from the title through its own setScene, with the state of a mission won with three stars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusTest {
    GameDriver game;
    GameView view;

    @Before
    public void wonMissionOnItsPage() {
        game = new GameDriver();
        game.ticks(41);
        game.tap(533, 320);
        game.tap(533, 320);
        game.tap(533, 320);
        view = game.view;
        view.setScene(Scene.MAINMENU);
        GameView.stage = 1;
        GameView.cartoonUnlocks[0] = 2;
        view.player.heroId = 0;
        view.enemyPosTable[0][0] = 3;
        view.levelFlags[0][0] = true;
        view.setScene(Scene.MISSION);
        game.tick();
    }

    void tapBonusButton() {
        game.tap(20, 67 + view.bannerImages[0].getHeight() + 20);
    }

    @Test
    public void aBonusStageIsPlayedToItsSavedResult() {
        tapBonusButton();
        assertEquals(Scene.BONUS, game.scene());
        game.ticks(20);
        assertEquals(MessageCode.BONUS_EX1, view.currentScreen);
        game.tap(533, 320);
        int ticks = 0;
        while (!view.gameOver2 && ticks++ < 4000) {
            game.tick();
        }
        assertEquals("ten soldiers went out", 10, view.killCount2);
        assertEquals("none landed on a zone", MessageCode.RESULT_LOSE, view.currentScreen);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        assertEquals("the bonus rules are undone", 0, view.itemCounts[0]);
        view.gridMarks[0][0] = 0;
        view.levelFlags[0][0] = true;
        view.loadGame();
        assertEquals("one try is used", 1, view.gridMarks[0][0]);
        assertFalse("the bonus is closed", view.levelFlags[0][0]);
    }

    @Test
    public void aWonBonusIsPlayedOnlyOnce() {
        view.gridMarks[0][0] = 4;
        tapBonusButton();
        assertEquals(Scene.MISSION, game.scene());
        assertEquals(MessageCode.BONUS_ONE, view.currentScreen);
    }

    @Test
    public void aRetryNeeds500Gold() {
        view.gridMarks[0][0] = 1;
        view.levelFlags[0][0] = false;
        view.gold = 499;
        tapBonusButton();
        assertEquals(MessageCode.BONUS_CLOSE, view.currentScreen);
        game.tap(350, 300);
        assertEquals(MessageCode.NOT_ENOUGHT_MONEY, view.currentScreen);
        assertFalse(view.levelFlags[0][0]);
        assertEquals(499, view.gold);
    }

    @Test
    public void threeTriesUseTheRetriesUp() {
        view.gridMarks[0][0] = 3;
        view.levelFlags[0][0] = false;
        tapBonusButton();
        assertEquals(Scene.MISSION, game.scene());
        assertEquals(MessageCode.BONUS_NOMORE, view.currentScreen);
        assertTrue(view.gameOver2);
    }
}
