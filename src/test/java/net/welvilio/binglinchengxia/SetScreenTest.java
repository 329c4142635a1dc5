/*
 * Robolectric tests of the SET preparation screen and its cash shop tab. Each test first calls
 * newGameAtSet, which fills the shared game and view fields, and then taps tabs, grid cells, bar
 * slots and the action button through helpers that turn indices into screen points. The tests
 * check gold, diamonds (coinMoney), item arrays, the hero and the overlays each tap opens. A new
 * game starts with 1000 diamonds, so diamondsToGold leaves 900 diamonds and 25000 gold for buys
 * that cost gold.
 */
package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import mp.MpUtils;
import mp.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The SET preparation screen and the cash shop, driven by taps. A new game is started with the
 * game's own resetGameData and brought to stage 1's SET screen through setScene (the screens before
 * it belong to other jobs). Tabs sit at x 78, y 117 + 75 per tab; the action button at 840, 410.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetScreenTest {
    /**
     * These are tab indices for tab(i): HERO gives y 267 and CASH gives y 492. Index 1 is not used
     * here.
     */
    static final int UNIT = 0, HERO = 2, CANNON = 3, CARD = 4, CASH = 5;

    /**
     * JUnit makes a new instance for each test, so these fields are never shared between tests.
     */
    GameDriver game;
    GameView view;

    void newGameAtSet() {
        game = new GameDriver();
        view = game.view;
        // Forty-five ticks run past the 41-tick logo before the scenes are forced.
        game.ticks(45);
        view.resetGameData();
        view.setScene(Scene.WORLDMAP);
        // The stage is set before MISSION and SET are entered.
        GameView.stage = 1;
        view.setScene(Scene.MISSION);
        view.setScene(Scene.SET);
        // One tick runs the SET scene before the first tap.
        game.tick();
    }

    void tab(int i) {
        game.tap(78, 117 + 75 * i);
    }

    void cell(int i) {
        // The grid has three columns 105 px apart and rows 115 px apart. For example, cell 4 is
        // column 1, row 1, at (324, 261), and cell 8 is at (429, 376).
        game.tap(219 + 105 * (i % 3), 146 + 115 * (i / 3));
    }

    void action() {
        game.tap(840, 410);
    }

    void slot(int i) {
        game.tap(137 + 105 * i, 580);
    }

    void overlayShown(MessageCode code) {
        assertTrue(code + " expected", view.overlayOpen);
        assertEquals(code, view.currentOverlay);
        // The tap at (533, 100) closes the overlay, and the next assertion proves it did.
        game.tap(533, 100);
        assertFalse(view.overlayOpen);
    }

    /** A yes/no popup: the second tap on "no" closes it. */
    void answeredNo(MessageCode code) {
        assertEquals(code, view.currentOverlay);
        game.tap(585, 393);
        game.tap(585, 393);
        assertFalse(view.overlayOpen);
    }

    /** Tab 5, product 0: 100 diamonds buy 25000 gold. */
    void diamondsToGold() {
        tab(CASH);
        action();
        overlayShown(MessageCode.CASH_BUY);
    }

    @Test
    public void unitsAreBoughtAndUpgradedWithGold() {
        newGameAtSet();
        assertEquals(Scene.SET, game.scene());
        // Unit 1 costs more gold than a new game has, so its state stays 1. Unit 0 is free and
        // goes to state 2.
        cell(1);
        action();
        overlayShown(MessageCode.NOT_ENOUGHT_MONEY);
        assertEquals(1, view.itemState[1]);
        cell(0);
        action();
        assertEquals("unit 0 is free", 2, view.itemState[0]);
        // Upgrading the bought unit needs gold. After the 25000 gold, one upgrade costs 400.
        action();
        overlayShown(MessageCode.NOT_ENOUGHT_MONEY);
        diamondsToGold();
        tab(UNIT);
        action();
        assertEquals(1, view.itemLevels[0]);
        assertEquals(25000 - 400, view.gold);
    }

    /** Whether the default text colour shows within 20 px of a point of the screen. */
    boolean textAt(int x, int y) {
        // The scan covers a 40 by 20 px box centred on the point.
        for (int i = x - 20; i < x + 20; i++)
            for (int j = y - 10; j < y + 10; j++)
                if (GameView.backBuffer.getPixel(i, j) == Color.rgb(114, 143, 172)) return true;
        return false;
    }

    /** The middle of an overlay, where its message is written. */
    Bitmap message() {
        // The copy is 460 by 100 px from (300, 250), so later draws do not change it.
        return Bitmap.createBitmap(GameView.backBuffer, 300, 250, 460, 100);
    }

    @Test
    public void diamondsBecomeGoldAndItems() {
        newGameAtSet();
        tab(CASH);
        // Pixel (112, 119) of uiImages[32] must appear at (800, 340) of the screen.
        assertEquals("the gift draws beside the product", view.uiImages[32].getPixel(112, 119),
                GameView.backBuffer.getPixel(800, 340));
        action();
        Bitmap bought = message();
        overlayShown(MessageCode.CASH_BUY);
        assertEquals(25000, view.gold);
        assertEquals(900, view.coinMoney);
        cell(2);
        action();
        // The first message was copied before its overlay closed, so it can be compared with the
        // second.
        assertFalse("each product its own message", bought.sameAs(message()));
        overlayShown(MessageCode.CASH_BUY);
        // Cell 2 costs 50 diamonds, 900 down to 850, and gives 5 of item 0.
        assertEquals(5, view.shopItems[0]);
        cell(8);
        action();
        overlayShown(MessageCode.CANNOT_BUY);
        assertEquals("no hero to reset", 850, view.coinMoney);
    }

    @Test
    public void aHeroIsChosenRevivedAndLevelledWithDiamonds() {
        newGameAtSet();
        tab(HERO);
        // The tap at (830, 280) moves the hero choice to index 1, and the action button takes that
        // hero at full hp.
        game.tap(830, 280);
        assertEquals(1, view.dragOffsetX);
        action();
        assertEquals(1, view.player.heroId);
        assertEquals(view.player.maxHp, view.player.hp);
        assertNotNull(view.heroBitmaps[4]);
        for (int bar = 0; bar < 3; bar++)
            assertEquals("hp, attack and speed bars reach x 585", view.uiImages[1].getPixel(200 * bar + 20, 8),
                    GameView.backBuffer.getPixel(585, 103 + 38 * bar));
        // With a living hero the action button asks for diamonds, and the new game has too few.
        action();
        answeredNo(MessageCode.NOT_ENOUGHT_CASH);
        // With zero hp the same button offers a revival instead. It costs 500 gold once gold is
        // there.
        view.player.hp = 0;
        action();
        assertTrue("Yes and No are drawn on their cursor boxes", textAt(415, 395) && textAt(585, 395));
        answeredNo(MessageCode.REBIRTH_NOMONEY);
        diamondsToGold();
        tab(HERO);
        action();
        assertEquals(view.heroTypes[1].maxHp, view.player.hp);
        assertEquals(25000 - 500, view.gold);
    }

    @Test
    public void cannonItemsCostGoldAndOpenSlots() {
        newGameAtSet();
        tab(CANNON);
        // The tap at y 90 + 95 * 2 + 40 = 320 picks the cannon list's third row, and buying it
        // unlocks slot flag 1. The first row at y 130 is bought next, and the two cost 1400 gold
        // together.
        game.tap(600, 90 + 95 * 2 + 40);
        action();
        overlayShown(MessageCode.NOT_ENOUGHT_MONEY);
        diamondsToGold();
        tab(CANNON);
        game.tap(600, 90 + 95 * 2 + 40);
        action();
        assertEquals(2, view.itemCounts[2]);
        assertTrue(view.unlockedFlags[1]);
        game.tap(600, 130);
        action();
        assertEquals(1, view.itemCounts[0]);
        assertEquals(25000 - 400 - 1000, view.gold);
    }

    @Test
    public void cardsGoIntoAndOutOfTheBar() {
        newGameAtSet();
        cell(0);
        action();
        // Tapping a bought unit's cell puts it into bar slot 0.
        cell(0);
        assertEquals(0, view.activeSkills[0]);
        diamondsToGold();
        tab(CARD);
        action();
        assertTrue(view.cellDone[0]);
        cell(0);
        overlayShown(MessageCode.CANNOT_SET);
        // Tapping bar slot 0 empties it (-1), so the card can go in as 100.
        slot(0);
        assertEquals("the unit leaves the bar", -1, view.activeSkills[0]);
        cell(0);
        assertEquals(100, view.activeSkills[0]);
        cell(0);
        // A second tap on the same card is refused and leaves the bar unchanged.
        overlayShown(MessageCode.CANNOT_SET);
        assertArrayEquals(new int[] {100, -1, -1, -1, -1, -1, -1, -1}, view.activeSkills);
    }

    @Test
    public void startNeedsAHeroAndAUnit() {
        newGameAtSet();
        // The start button sits at (1000, 590). It is refused first for lack of a hero and then
        // for lack of a unit in the bar.
        game.tap(1000, 590);
        overlayShown(MessageCode.NO_HERO);
        tab(HERO);
        action();
        game.tap(1000, 590);
        overlayShown(MessageCode.NO_EQUIP);
        tab(UNIT);
        action();
        cell(0);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the start button is enough to leave SET.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1000, 590, 0));
        // the touch half of a tick only: drawing the battle is the battle's job
        view.updateState();
        assertEquals(Scene.PLAY, game.scene());
    }

    @Test
    public void diamondsAreBoughtInTheCashShopAndKeptAfterARestart() {
        newGameAtSet();
        tab(HERO);
        action();
        // The second action asks for diamonds, and Yes at (415, 393) opens the shop instead of
        // closing the popup.
        action();
        assertEquals(MessageCode.NOT_ENOUGHT_CASH, view.currentOverlay);
        game.tap(415, 393);
        assertEquals(MessageCode.CASH_SHOP, view.currentOverlay);
        game.tap(700, 180);
        assertEquals(1, view.itemIndex);
        game.tap(500, 550);
        // The buy tap fails through a toast and leaves the diamonds unchanged.
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, view.coinMoney);

        Intent paid = new Intent(PaymentActivity.ACTION_PAYMENT_STATUS);
        paid.putExtra("billing_status", MpUtils.MESSAGE_STATUS_BILLED);
        paid.putExtra("product_name", "Diamonds");
        paid.putExtra("credit_amount", "550");
        RuntimeEnvironment.getApplication().sendBroadcast(paid);
        // The broadcast has reached the receiver once this tick has run, which adds the 550
        // diamonds (1000 + 550 = 1550).
        game.tick();
        assertEquals(1550, view.coinMoney);
        assertEquals("charged notice", 2, view.popupType);
        game.tap(533, 320);
        assertEquals(0, view.popupType);
        game.tap(950, 90);
        assertFalse(view.overlayOpen);

        game.controller.pause().stop().destroy();
        game = new GameDriver();
        // A new driver reads the diamonds back from the saved state, but the chosen hero was never
        // saved, so heroId is 0.
        assertEquals(1550, game.view.coinMoney);
        assertEquals(0, game.view.player.heroId);
    }
}
