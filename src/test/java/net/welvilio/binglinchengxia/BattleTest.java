/*
 * Plays battles through GameDriver. startStage builds a fresh game and moves it through the game's
 * own setScene steps from the title to PLAY, and startStage1 adds the countdown and the stage-1
 * tutorial taps. Each test then taps the bottom bar, the hero buttons or the menu, or sets view
 * fields directly. It runs ticks and checks the view's state or pixels of the back buffer.
 * Slot-bar taps sit on y 600 at x 45, 135, 225 and 315, one slot every 90 px.
 */
package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
    /**
     * Replaced by each startStage call, so every test plays on a game of its own.
     */
    GameDriver game;
    GameView v;

    /**
     * A new game on stage 1, mission 1 with hero 0 and the given soldiers equipped, through the
     * game's own scene changes (the screens before PLAY are other tests'); then the start
     * countdown and the four taps of the first-battle tutorial.
     */
    void startStage1(int... soldiers) {
        startStage(1, 0, soldiers);
        // Twenty ticks cover the start countdown; by then the first-battle tutorial is the open
        // overlay.
        game.ticks(20);
        assertEquals(MessageCode.TUTO, v.currentOverlay);
        // The tutorial is closed by four taps on the same point; after the fourth no overlay is
        // open.
        for (int i = 0; i < 4; i++) {
            game.tap(533, 370);
        }
        assertFalse(v.overlayOpen);
    }

    /** A new game on the given stage's first mission with the given hero, up to the battle's start. */
    void startStage(int stage, int hero, int... soldiers) {
        // A new driver unregisters the previous driver's payment receiver, so several starts in
        // one test (as in the backdrop test) do not stack receivers.
        game = new GameDriver();
        v = game.view;
        // 45 ticks let the opening run before the scenes are forced in the order TITLE, MAINMENU,
        // WORLDMAP.
        game.ticks(45);
        v.setScene(Scene.TITLE);
        v.setScene(Scene.MAINMENU);
        v.setScene(Scene.WORLDMAP);
        // Game data is reset before the edits below, so they start from new-game values.
        v.resetGameData();
        // as if the second skill slot had been bought on the SET screen
        v.itemCounts[2] = 2;
        // Set before entering MISSION, so the mission page opens on this stage.
        GameView.stage = stage;
        v.setScene(Scene.MISSION);
        v.missionIndex = 0;
        v.setScene(Scene.SET);
        v.setHeroType(hero);
        // Stats are loaded for the chosen hero first, so hp is filled to that hero's maxHp.
        v.loadPlayerStats();
        v.player.hp = v.player.maxHp;
        // Kinds go into the bottom bar in the order given: the first one tapped at x 45, the
        // second at x 135.
        for (int kind : soldiers) {
            v.equipItem(kind);
        }
        v.setScene(Scene.PLAY);
        // The enemy base's health grows by 500 every two stages, by integer division: stages 1 and
        // 2 give 1000, stage 3 gives 1500 and stage 9 gives 3000.
        assertEquals(1000 + 500 * ((stage - 1) / 2), v.baseHealth[1]);
    }

    /**
     * Counts the active soldier slots; unused slots stay in the array, so its length is not a
     * count.
     */
    int soldiers() {
        int n = 0;
        for (UnitState u : v.soldiers) {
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
        // One summon of soldier kind 0 costs 8 AP, taken at the tap; the kind waits in
        // ammoQueue[0] until the cannon fires it.
        assertEquals(ap - 8, v.apPoints);
        assertEquals(0, v.ammoQueue[0]);
        // Within six ticks the cannon fires: the soldier is live in SHOOT, its flight, and the
        // queue slot is back to -1.
        game.ticks(6);
        assertEquals(1, soldiers());
        assertEquals(ActorState.SHOOT, v.soldiers[0].state);
        assertEquals(-1, v.ammoQueue[0]);
        // 25 ticks later the soldier has landed and walks right, its x growing.
        game.ticks(25);
        assertEquals(ActorState.WALK, v.soldiers[0].state);
        int x = v.soldiers[0].posX;
        game.ticks(5);
        assertTrue(v.soldiers[0].posX > x);
        // the next soldier's flight is traced for the next aim
        v.apPoints = 8;
        game.tap(45, 600);
        game.ticks(8);
        assertEquals(ActorState.SHOOT, v.soldiers[1].state);
        // trajectoryDots holds -1 where no dot is set, so a first entry other than -1 means the
        // flight was recorded.
        assertTrue("its path is traced", v.trajectoryDots[0] != -1);
    }

    @Test
    public void aFullyTrainedSwordsmansLeapInFlightDrawsAndLands() {
        startStage1(0);
        // With kind 0 at level 5, a tap on the field while the soldier is in SHOOT switches it to
        // variant 1; it still lands and walks within 40 ticks.
        v.itemLevels[0] = 5;
        v.apPoints = 8;
        game.tap(45, 600);
        game.ticks(6);
        assertEquals(ActorState.SHOOT, v.soldiers[0].state);
        game.tap(600, 250);
        assertEquals(1, v.soldiers[0].variant);
        game.ticks(40);
        assertEquals(ActorState.WALK, v.soldiers[0].state);
    }

    @Test
    public void theCastleItsFlagAndTheSlotIconsDrawAndTheCastlesHitFlashEnds() {
        startStage1(0);
        // Slot 1 holds cannon ammo 101, so the bar draws icon 6 there, beside soldier 0's icon 1
        // in slot 0.
        v.activeSkills[1] = 101;
        // Ten damage on the player's base starts its hit flash, and two ticks bring it back to 0.
        v.damageBase(10, 10);
        game.ticks(2);
        assertEquals(0, v.playerBaseHitFlash);
        // the castle at 242,167, its flag at 335,250, and slots 0 and 1 of the bottom bar
        Bitmap screen = GameView.backBuffer;
        // Each check compares one pixel of an image with the back buffer where that image is
        // drawn, so a missing or moved draw fails it.
        assertEquals(v.buildingImages[0].getPixel(21, 64), screen.getPixel(263, 230));
        assertEquals(v.buildingImages[1].getPixel(21, 64), screen.getPixel(356, 300));
        assertEquals(v.cannonIcons[1].getPixel(7, 64), screen.getPixel(24, 600));
        assertEquals(v.cannonIcons[6].getPixel(7, 64), screen.getPixel(114, 600));
    }

    @Test
    public void tooLittleApOrAFullQueueSummonsNothing() {
        // Two soldiers are equipped, and at the start AP is below one summon's cost.
        startStage1(0, 1);
        game.tap(45, 600);
        // The refused tap opens NOT_ENOUGHT_AP and queues nothing; the tap at 440,420 closes it.
        assertEquals(MessageCode.NOT_ENOUGHT_AP, v.currentOverlay);
        assertEquals(-1, v.ammoQueue[0]);
        game.tap(440, 420);
        assertFalse(v.overlayOpen);
        // Ticks one at a time, so the taps come as soon as 20 AP are banked.
        while (v.apPoints < 20) {
            game.tick();
        }
        // The first summon waits in ammoQueue[0]. The second comes before the cannon fires, so it
        // is refused with SLOT_FULL and ammoQueue[1] stays empty.
        game.tap(45, 600);
        game.tap(135, 600);
        assertTrue(v.overlayOpen);
        assertEquals(MessageCode.SLOT_FULL, v.currentOverlay);
        assertEquals(0, v.ammoQueue[0]);
        assertEquals(-1, v.ammoQueue[1]);
    }

    @Test
    public void theHerosFirstSkillStartsAndWaitsForItsGauge() {
        startStage1();
        game.tap(850, 600);
        assertEquals(ActorState.SKILL, v.player.state);
        assertEquals(1, v.player.skillMode);
        assertTrue(v.player.skillGauges[0] > v.heroTypes[0].skillGaugeMax[0] - 5);
        game.ticks(10);
        // Ten ticks, 800 ms of game time, end the skill.
        assertTrue(v.player.state != ActorState.SKILL);
    }

    @Test
    public void monstersComeInWavesAndTheHeroKillsThemForGold() {
        startStage1();
        boolean spawned = false;
        // Runs at most 600 ticks (48 s at 80 ms) and stops at the first gold; spawned records
        // whether monsters[0] was ever alive along the way.
        for (int t = 0; t < 600 && v.gold == 0; t++) {
            game.tick();
            spawned |= v.monsters[0].alive;
        }
        assertTrue(spawned);
        assertTrue(v.gold > 0);
        assertEquals(Scene.PLAY, game.scene());
    }

    @Test
    public void aFastWinRatesThreeStarsAndOpensTheBonus() {
        startStage1();
        // damageBase(20, 1000) hits the enemy base for its whole stage-1 health, as checked in
        // startStage, so the win shows within ten ticks.
        v.damageBase(20, 1000);
        game.ticks(10);
        assertEquals(MessageCode.RESULT_WIN, v.currentOverlay);
        game.ticks(20);
        assertEquals("the banner shows over the backdrop", v.bitmapsAlt[3].getPixel(4, 120),
                GameView.backBuffer.getPixel(340, 165));
        // This tap moves from the win result to the exp result, and the next one from there to the
        // mission page.
        game.tap(533, 320);
        assertEquals(MessageCode.RESULT_EXP, v.currentOverlay);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        // The quick win gives stage 1, mission 1 three stars, and the three-star bonus lifts the
        // hero to level 2.
        assertEquals(3, v.missionStars[0][0]);
        assertEquals("the 3-star bonus is a level's exp", 2, v.player.level);
        // Returning to the mission page has saved the game to swgame.txt.
        assertTrue(v.appContext.getFileStreamPath("swgame.txt").exists());
        // With three stars, the bonus button under mission 1's banner opens the BONUS scene.
        game.tap(20, 67 + v.bannerImages[0].getHeight() + 20); // the bonus button
        assertEquals(Scene.BONUS, game.scene());
    }

    @Test
    public void aLostBattleCanBeReplayedWithTheBossClockFromZero() {
        startStage1(0);
        // damageBase(10, 1000) hits the player's own base and loses the battle. The low-base
        // tutorial hint opens first and must be tapped away.
        v.damageBase(10, 1000);
        assertEquals("the low-base hint shows first", MessageCode.TUTO, v.currentOverlay);
        game.tap(533, 370);
        game.ticks(10);
        assertEquals(MessageCode.RESULT_LOSE, v.currentOverlay);
        game.ticks(20);
        game.tap(533, 320);
        assertEquals(Scene.MISSION, game.scene());
        // A loss leaves mission 1 at zero stars.
        assertEquals(0, v.missionStars[0][0]);
        game.tap(60, 110); // mission 1
        game.tap(840, 410); // buys unit 0 (free)
        game.tap(219, 146); // and sets it in the bar
        game.tap(1000, 590); // start
        assertEquals(Scene.PLAY, game.scene());
        // waveTimer is set back on entering PLAY, so only the ticks of the start tap can have
        // counted.
        assertTrue("the boss clock starts anew", v.waveTimer <= 2);
    }

    /** One touch event (down, move or up) at a point, followed by a tick. */
    void touch(int action, int x, int y) {
        // Unlike GameDriver.tap, each call sends a single action, so a press, a move and a release
        // can come at different points with a tick between each.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        game.tick();
    }

    @Test
    public void theSlotBarsItemsBoostApHealTheBaseFireAVolleyAndLoadCannonAmmo() {
        startStage1();
        v.shopItems[1] = 1;
        v.shopItems[2] = 1;
        v.shopItems[3] = 1;
        // Cards 200, 201, 202 and 101 fill slots 0 to 3; shopItems 1 to 3 give the item cards one
        // use each.
        v.activeSkills[0] = 200;
        v.activeSkills[1] = 201;
        v.activeSkills[2] = 202;
        v.activeSkills[3] = 101;
        v.baseHealth[0] = 100;
        // Slot 0's card starts shieldTicks above 130, so its effect lasts over 130 ticks.
        game.tap(45, 600);
        assertTrue(v.shieldTicks > 130);
        // Slot 1's card fills the player's base from 100 to 1000 and uses up the one shopItems[2].
        game.tap(135, 600);
        assertEquals(1000, v.baseHealth[0]);
        assertEquals(0, v.shopItems[2]);
        // Slot 2 tilts the cannon to -45 for the volley; within 150 ticks it finishes, with step
        // and angle back to 0.
        game.tap(225, 600);
        assertEquals(-45, v.angle);
        game.ticks(150);
        assertEquals(0, v.step);
        assertEquals(0, v.angle);
        // Slot 3 loads ammo 101 into the queue; six ticks later a projectile of kind 401 is in
        // flight.
        game.tap(315, 600);
        assertEquals(101, v.ammoQueue[0]);
        game.ticks(6);
        boolean fired = false;
        for (Projectile p : v.projectiles) {
            fired |= p.active && p.kind == 401;
        }
        assertTrue(fired);
        game.tick();
        assertTrue("the shot's path is traced", v.trajectoryDots[0] != -1);
    }

    @Test
    public void aDragFromTheCannonAimsItAndTheLaserHitsTheEnemyBase() {
        startStage1();
        // Pressing at 195,350 and dragging 75 px left and 70 px down aims the cannon between -30
        // and -60 degrees with some power; the release ends aiming.
        touch(MotionEvent.ACTION_DOWN, 195, 350);
        touch(MotionEvent.ACTION_MOVE, 120, 420);
        touch(MotionEvent.ACTION_UP, 120, 420);
        assertFalse(v.aiming);
        assertTrue(v.angle < -30 && v.angle > -60);
        assertTrue(v.cannonPower > 0);
        // 80 AP fire the laser at 190,470 and leave 10, so the laser costs 70. After 70 ticks it
        // has stopped and the enemy base is under 1000.
        v.apPoints = 80;
        game.tap(190, 470);
        assertTrue(v.laserFiring);
        assertEquals(10, v.apPoints);
        game.ticks(70);
        assertFalse(v.laserFiring);
        assertTrue(v.baseHealth[1] < 1000);
    }

    @Test
    public void theHeroButtonTurnsTheHeroAndRevivesItWhileRevivalsLast() {
        startStage1();
        // The hero button first turns the hero round (flip 1), and the hero then walks left.
        game.tap(780, 600);
        assertEquals(1, v.player.flip);
        int x = v.player.posX;
        game.ticks(5);
        assertTrue(v.player.posX < x);
        // At 0 hp the hero dies within 20 ticks. The button then revives it only while
        // shopItems[0] holds a revival, which brings it back to full hp and uses the revival up.
        v.player.hp = 0;
        game.ticks(20);
        assertFalse(v.player.active);
        game.tap(780, 600);
        assertFalse(v.player.active);
        v.shopItems[0] = 1;
        game.tap(780, 600);
        assertTrue(v.player.active);
        assertEquals(v.player.maxHp, v.player.hp);
        assertEquals(0, v.shopItems[0]);
    }

    @Test
    public void theArcherWalksOnEveryBackdropSetAndCannonAmmoLands() {
        // Stages 3, 5, 7 and 9 each start a new game with hero 1 and no soldiers; overlays are
        // tapped away only while one is open, at most four taps.
        for (int stage = 3; stage <= 9; stage += 2) {
            startStage(stage, 1);
            game.ticks(20);
            for (int i = 0; i < 4 && v.overlayOpen; i++) {
                game.tap(533, 370);
            }
            int x = v.player.posX;
            game.ticks(5);
            assertTrue(v.player.posX > x);
        }
        // On the last stage, cannon ammo 100 in slot 0 is fired. After 40 ticks its stock has
        // dropped by one to 98, and the battle still runs.
        v.activeSkills[0] = 100;
        game.tap(45, 600);
        game.ticks(40);
        assertEquals(98, v.itemStock[0]);
        assertEquals(Scene.PLAY, game.scene());
    }

    @Test
    public void theHerosSecondSkillStarts() {
        startStage1();
        // The second skill button, at x 955 beside the first at 850.
        game.tap(955, 600);
        assertEquals(ActorState.SKILL, v.player.state);
        assertEquals(2, v.player.skillMode);
        assertTrue(v.player.skillGauges[1] > v.heroTypes[0].skillGaugeMax[1] - 5);
    }

    @Test
    public void theMenuPausesResumesAndQuitsToTheTitle() {
        startStage1();
        // The menu button at 1000,100 pauses the game: waveTimer does not move for 10 ticks, and
        // resuming at 340,270 lets it run again.
        game.tap(1000, 100);
        assertEquals(MessageCode.MENU, v.currentOverlay);
        int timer = v.waveTimer;
        game.ticks(10);
        assertEquals(timer, v.waveTimer);
        game.tap(340, 270);
        assertFalse(v.overlayOpen);
        game.ticks(2);
        assertTrue(v.waveTimer > timer);
        game.tap(1000, 100);
        // The second menu button opens MENU2, whose button at 500,300 quits to the title.
        game.tap(670, 270);
        assertEquals(MessageCode.MENU2, v.currentOverlay);
        game.tap(500, 300);
        assertEquals(Scene.TITLE, game.scene());
    }

    @Test
    public void theMiniMapAndADragScrollTheField() {
        startStage1();
        // 350 px into the 400-px mini map is 350 / 400 of the 1066 px the field scrolls
        game.tap(683, 20);
        assertEquals(-932, v.scrollX);
        touch(MotionEvent.ACTION_DOWN, 700, 250);
        // Dragging 200 px to the right moves the field by the same 200 px, from -932 to -732.
        touch(MotionEvent.ACTION_MOVE, 900, 250);
        assertEquals(-732, v.scrollX);
        touch(MotionEvent.ACTION_UP, 900, 250);
        assertFalse(v.fieldTouched);
    }

    @Test
    public void enoughExperienceLevelsTheHeroUpOnTheExpScreen() {
        startStage1();
        // With 95 exp the win gives enough for level 2; the exp screen applies it within five
        // ticks and sets leveledUp.
        v.player.exp = 95;
        v.damageBase(20, 1000);
        game.ticks(30);
        game.tap(533, 320);
        assertEquals(MessageCode.RESULT_EXP, v.currentOverlay);
        game.ticks(5);
        assertEquals(2, v.player.level);
        assertTrue(v.leveledUp);
    }

    @Test
    public void monstersAndTheHeroStopToStrikeFromTheirReach() {
        startStage1();
        v.spawnMonster(11);
        Monster m = v.monsters[0];
        m.posY = v.player.posY;
        // The centres are one pixel closer than the sum of the two half-widths, so each stands
        // within the other's reach.
        m.posX = v.player.posX + (v.player.width + m.width) / 2 - 1;
        // After one tick to react, neither one moves over the next two.
        game.tick();
        int x = v.player.posX, mx = m.posX;
        game.ticks(2);
        assertEquals(x, v.player.posX);
        assertEquals(mx, m.posX);
        // a monster's shot that stops on the ground line ends there
        v.spawnProjectile(53, mx, 640 - 80, 0, 0, 0);
        Projectile shot = v.projectiles[0];
        assertTrue(shot.active);
        game.ticks(8);
        assertFalse(shot.active);
    }

    @Test
    public void aBossWaitsItsCooldownBetweenSkills() {
        startStage(2, 0);
        game.ticks(20);
        // Stage 2 is started directly, and opening overlays are tapped away while any is open.
        while (v.overlayOpen) {
            game.tap(533, 370);
        }
        v.loadBossImages(); // as the stage's boss mission loads them
        v.spawnMonster(18);
        Monster boss = v.monsters[0];
        boss.posY = v.player.posY;
        boss.posX = v.player.posX + 200;
        int skills = 0;
        // Counts the ticks where the animation turns to SKILL. 60 ticks are 4.8 s of game time,
        // and exactly one start means the cooldown outlasts the rest of that time.
        for (int t = 0; t < 60; t++) {
            boolean before = boss.animation == EnemyAnimation.SKILL;
            game.tick();
            if (!before && boss.animation == EnemyAnimation.SKILL) skills++;
        }
        assertEquals(1, skills);
    }

    @Test
    public void aUsedCardsSlotRefusesUntilItsCooldownEnds() {
        startStage1();
        // Ammo card 100 in slot 0: the first tap takes one from stock and the tap 10 ticks later
        // is refused; after 90 more ticks the slot takes another, so 98 and then 97.
        v.activeSkills[0] = 100;
        game.tap(45, 600);
        game.ticks(10);
        game.tap(45, 600);
        assertEquals(98, v.itemStock[0]);
        game.ticks(90);
        game.tap(45, 600);
        assertEquals(97, v.itemStock[0]);
    }

    @Test
    public void hero2sSkillEffectsHaveTheirImages() {
        // Hero 2's images load with the stage: every healerImages entry and lockEffects[3] are
        // set.
        startStage(1, 2);
        for (Bitmap b : v.healerImages) assertNotNull(b);
        assertNotNull(v.lockEffects[3]);
    }
}
