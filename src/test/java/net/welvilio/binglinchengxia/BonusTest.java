/*
 * Every test starts from wonMissionOnItsPage. It reaches the title by the opening's taps, then
 * forces the mission page of stage 1 with mission 1 at three stars, its cartoon seen and its bonus
 * open. Tests then tap the bonus button, play a round with real touches, and read the result
 * overlay and the restored item counts. Through loadGame they also read the saved tries, gold and
 * open flag. bonusTries counts tries: 1 after one loss, 3 leaves none, and 4 marks a cleared
 * bonus.
 */
package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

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
        // 41 ticks and three taps at the screen centre take the opening to the title.
        game.ticks(41);
        game.tap(533, 320);
        game.tap(533, 320);
        game.tap(533, 320);
        view = game.view;
        view.setScene(Scene.MAINMENU);
        GameView.stage = 1;
        // 2 marks stage 1's cartoon as seen, so the mission page does not play it.
        GameView.cartoonUnlocks[0] = 2;
        view.player.heroId = 0;
        view.missionStars[0][0] = 3;
        view.bonusOpen[0][0] = true;
        view.setScene(Scene.MISSION);
        game.tick();
    }

    void tapBonusButton() {
        // The button sits 20 px below the banner, whose top is at y 67; its height comes from the
        // loaded banner image.
        game.tap(20, 67 + view.bannerImages[0].getHeight() + 20);
    }

    @Test
    public void aBonusStageIsPlayedToItsSavedResult() {
        tapBonusButton();
        assertEquals(Scene.BONUS, game.scene());
        game.ticks(20);
        assertEquals(MessageCode.BONUS_EX1, view.currentOverlay);
        // The tap closes the explanation. With no aim, the round runs until its result overlay,
        // capped at 4000 ticks.
        game.tap(533, 320);
        int ticks = 0;
        while (!view.overlayOpen && ticks++ < 4000) {
            game.tick();
        }
        assertEquals("ten soldiers went out", 10, view.soldiersSent);
        assertEquals("none landed on a zone", MessageCode.RESULT_LOSE, view.currentOverlay);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        // itemCounts[0] goes back to its value from before the round.
        assertEquals("the bonus rules are undone", 0, view.itemCounts[0]);
        // Clearing the tries and reopening the bonus before loadGame shows the saved values come
        // back: one try used and the bonus closed.
        view.bonusTries[0][0] = 0;
        view.bonusOpen[0][0] = true;
        view.loadGame();
        assertEquals("one try is used", 1, view.bonusTries[0][0]);
        assertFalse("the bonus is closed", view.bonusOpen[0][0]);
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        game.tick();
    }

    void startTheRound() {
        tapBonusButton();
        game.ticks(20);
        game.tap(533, 320);
    }

    @Test
    public void aBonusStageIsWonByAimingTheCannon() {
        int gold = view.gold;
        int cannon = view.itemCounts[0];
        startTheRound();
        // Press the cannon's aim button and drag back to the lower left, then let go.
        touch(MotionEvent.ACTION_DOWN, 195, 364);
        touch(MotionEvent.ACTION_MOVE, 135, 444);
        touch(MotionEvent.ACTION_UP, 135, 444);
        int ticks = 0;
        while (!view.overlayOpen && ticks++ < 4000) {
            game.tick();
        }
        assertEquals(MessageCode.RESULT_WIN, view.currentOverlay);
        // A score of 9000 or more earns the top reward of 10000 gold.
        assertTrue("soldiers landed on the zones", view.score >= 9000);
        assertEquals("the top gold tier", 10000, view.bonusReward);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        assertEquals("the bonus rules are undone", cannon, view.itemCounts[0]);
        // Gold is zeroed before loadGame, so the loaded gold shows the reward was saved on top of
        // the starting gold.
        view.gold = 0;
        view.bonusTries[0][0] = 0;
        view.loadGame();
        assertEquals(gold + 10000, view.gold);
        assertEquals("the bonus is cleared", 4, view.bonusTries[0][0]);
    }

    @Test
    public void aSoldierSentOnItsSpecialMoveInFlightLandsAndWalks() {
        startTheRound();
        // Waits for the first soldier to be fired, then taps the field while it is in SHOOT.
        while (!view.soldiers[0].active) {
            game.tick();
        }
        game.tap(600, 250);
        assertEquals("the tap starts the archer's hop", 1, view.soldiers[0].variant);
        int ticks = 0;
        while (view.soldiers[0].state == ActorState.SHOOT && ticks++ < 60) {
            game.tick();
        }
        assertEquals(ActorState.WALK, view.soldiers[0].state);
    }

    @Test
    public void inTheMineFieldSoldiersWalkUntilAMineStopsOne() {
        view.missionStars[0][2] = 3;
        view.bonusOpen[0][2] = true;
        // Mission 3's bonus button lies two mission columns to the right: 410 px, with columns 205
        // px apart (60 and 265 on the mission page).
        game.tap(20 + 410, 67 + view.bannerImages[0].getHeight() + 20);
        game.ticks(20);
        assertEquals(MessageCode.BONUS_EX3, view.currentOverlay);
        game.tap(533, 320);
        Effect2 mine = null;
        // Takes the first active effect of type 201 on this field.
        for (Effect2 e : view.effects) {
            if (mine == null && e.active && e.type == 201) {
                mine = e;
            }
        }
        int ticks = 0;
        // The mine's frame leaves 0 when it goes off; up to 400 ticks are allowed.
        while (mine.frame == 0 && ticks++ < 400) {
            game.tick();
        }
        boolean died = false;
        for (UnitState unit : view.soldiers) {
            // A dying soldier within 25 px of the mine's x counts as the one it stopped.
            died |= unit.active && unit.state == ActorState.DIE && Math.abs(unit.posX - mine.x) <= 25;
        }
        assertTrue("a soldier walked onto the mine and set it off", died);
        game.ticks(10);
        assertFalse("the mine is gone", mine.active);
    }

    @Test
    public void quittingABonusFromItsMenuUndoesItsRules() {
        int cannon = view.itemCounts[0];
        startTheRound();
        // 1000,20 opens the menu. The next two taps are written as offsets from the screen centre
        // 533,320, each 10 px inside the named point, and they lead to the title.
        game.tap(1000, 20);
        game.tap(533 + 72 + 10, 320 - 64 + 10);
        game.tap(533 - 88 + 10, 320 - 85 + 10);
        assertEquals(Scene.TITLE, game.scene());
        // Quitting also restores itemCounts[0].
        assertEquals(cannon, view.itemCounts[0]);
    }

    @Test
    public void aWonBonusIsPlayedOnlyOnce() {
        // 4 tries marks the bonus as cleared, so the button refuses with BONUS_ONE and the page
        // stays.
        view.bonusTries[0][0] = 4;
        tapBonusButton();
        assertEquals(Scene.MISSION, game.scene());
        assertEquals(MessageCode.BONUS_ONE, view.currentOverlay);
    }

    @Test
    public void aRetryNeeds500Gold() {
        view.bonusTries[0][0] = 1;
        view.bonusOpen[0][0] = false;
        // 499 is one short of the 500 a retry needs, so the confirm tap at 350,300 shows
        // NOT_ENOUGHT_MONEY and takes no gold.
        view.gold = 499;
        tapBonusButton();
        assertEquals(MessageCode.BONUS_CLOSE, view.currentOverlay);
        game.tap(350, 300);
        assertEquals(MessageCode.NOT_ENOUGHT_MONEY, view.currentOverlay);
        assertFalse(view.bonusOpen[0][0]);
        assertEquals(499, view.gold);
    }

    @Test
    public void threeTriesUseTheRetriesUp() {
        // With three tries used and the bonus closed, no retry is left: BONUS_NOMORE opens instead
        // of the retry offer.
        view.bonusTries[0][0] = 3;
        view.bonusOpen[0][0] = false;
        tapBonusButton();
        assertEquals(Scene.MISSION, game.scene());
        assertEquals(MessageCode.BONUS_NOMORE, view.currentOverlay);
        assertTrue(view.overlayOpen);
    }
}
