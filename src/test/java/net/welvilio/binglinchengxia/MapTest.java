/*
 * Tests the world map, which newGameOnTheMap reaches through the opening, the title and New Game;
 * all taps land on fixed node centres. GameView.mapPopup shows which box is up: 0 none, 1 the
 * unlock offer on a locked stage, 2 the unlocked notice. A stage node opens on its second tap,
 * since the first only selects it. Billing results are delivered straight to
 * MyPaymentStatusReceiver. Cartoons run on Robolectric's media player shadow, and their outcome is
 * read from the view flags and the saved cartoon file.
 */
package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mp.MpUtils;
import net.welvilio.binglinchengxia.pay.MyPaymentStatusReceiver;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The world map, the mission page, the map-unlock purchase and the stage cartoons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the menu's backdrop draws partly off the legacy canvas
public class MapTest {
    // Centres of world-map nodes and buttons (allocateArrays' layout, placeholder sizes).
    // The buy box is tapped where it lies over stage node 8.
    static final int[] START = {204, 320}, STAGE1 = {336, 194}, STAGE2 = {468, 194};
    /**
     * The dungeon nodes share stage 1's column: dungeon 11 at the top, dungeon 20 at the bottom.
     */
    static final int[] DUNGEON11 = {336, 68}, DUNGEON20 = {336, 572};
    static final int[] BUY = {600, 500}, CLOSE = {1017, 55}, CASH = {90, 45}, BACK = {40, 600};
    // Mission columns on the mission page: mission 1 and mission 2.
    static final int[] MISSION1 = {60, 110}, MISSION2 = {265, 110};

    /** From the start through the opening to the title, then New Game on the main menu. */
    GameDriver newGameOnTheMap() {
        GameDriver game = new GameDriver();
        // 41 ticks and three taps at the centre take the opening to the title.
        game.ticks(41);
        for (int i = 0; i < 3; i++) {
            game.tap(533, 320);
        }
        game.view.setScene(Scene.MAINMENU); // the title's way to the menu is MenuTest's
        // New Game on the main menu; 20 ticks let the map come in.
        game.tap(800, 100);
        game.ticks(20);
        assertEquals(Scene.WORLDMAP, game.scene());
        return game;
    }

    static void tap(GameDriver game, int[] xy) {
        game.tap(xy[0], xy[1]);
    }

    /** A tap whose release is only handed to the touch pass, without drawing the SET screen. */
    static void tapIntoSet(GameDriver game, int[] xy) {
        long now = SystemClock.uptimeMillis();
        game.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        game.tick();
        game.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        // updateState handles the release where tick would also draw the next scene.
        game.view.updateState();
    }

    static void sendMapUnlockStatus(int status) {
        // Only the product name and the billing status are set. The receiver is called directly,
        // and the main looper is idled so any work it posted runs.
        Intent intent = new Intent();
        intent.putExtra("product_name", "MapUnlock");
        intent.putExtra("billing_status", status);
        new MyPaymentStatusReceiver().onReceive(MainActivity.instance, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stageOneOpensALockedStageIsRefusedAndBackLeadsToTheMenu() {
        GameDriver game = newGameOnTheMap();
        // On a new game stage 2 is locked, so a tap opens the unlock offer.
        tap(game, STAGE2);
        assertEquals("a locked stage offers the unlock", 1, GameView.mapPopup);
        tap(game, CLOSE);
        assertEquals(0, GameView.mapPopup);
        tap(game, STAGE1);
        assertEquals("the first tap selects", 1, GameView.stage);
        assertEquals(Scene.WORLDMAP, game.scene());
        // Tapping START sets the stage back to 0, and BACK leads to the main menu.
        tap(game, START);
        assertEquals(0, GameView.stage);
        tap(game, BACK);
        assertEquals(Scene.MAINMENU, game.scene());
    }

    @Test
    public void everyOfferOfTheUnlockEndsUnpaidAndTheMapStaysLocked() {
        GameDriver game = newGameOnTheMap();
        tap(game, STAGE2);
        // The purchase fails, as the toast shows, and the box closes without its tap reaching
        // stage node 8 under it.
        tap(game, BUY);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals("the tap on the box is not read again by the stage under it", 0, GameView.mapPopup);
        tap(game, CASH);
        // FREE is opened directly; its Connect button may need a second tap when the first only
        // moves the cursor.
        game.view.setOverlay(MessageCode.FREE);
        tap(game, new int[] {350, 300}); // Connect (a first tap moves the cursor onto it)
        if (game.view.overlayOpen) {
            tap(game, new int[] {350, 300});
        }
        // Three offers bring three failure toasts and leave cash disabled, so stage 2 still offers
        // the unlock.
        assertEquals("the buy box, the cash button and FREE each asked", 3, ShadowToast.shownToastCount());
        assertFalse(GameView.cashEnabled);
        tap(game, STAGE2);
        assertEquals(1, GameView.mapPopup);
        tap(game, CLOSE);
    }

    @Test
    public void aPaidUnlockOpensTheMapAndOutlastsARestart() throws Exception {
        GameDriver game = newGameOnTheMap();
        // A billed MapUnlock status enables cash and opens notice 2 at once.
        sendMapUnlockStatus(MpUtils.MESSAGE_STATUS_BILLED);
        assertTrue(GameView.cashEnabled);
        assertEquals(2, GameView.mapPopup);
        tap(game, STAGE2);
        assertEquals("any tap closes the notice", 0, GameView.mapPopup);

        // A new driver stands for a restart. The unlock still holds, but stage 2 shows the notice
        // until stage 1 is cleared.
        game = newGameOnTheMap();
        tap(game, STAGE2);
        assertEquals("unlocked, but stage 1 is not cleared yet", 2, GameView.mapPopup);
        tap(game, STAGE2);
        // With stage 1 cleared, the next two taps select stage 2 and then open its mission page.
        game.view.levelStars[0] = 1; // stage 1 cleared
        tap(game, STAGE2);
        tap(game, STAGE2);
        assertEquals(Scene.MISSION, game.scene());
        assertEquals(2, GameView.stage);
    }

    @Test
    public void aDungeonOpensItsPreparationScreenAndBackLeadsToTheMap() {
        GameDriver game = newGameOnTheMap();
        // levelStars of 2 for stages 1 and 10 open the dungeons. Two taps on dungeon 20 open its
        // SET screen with backdrop set 4.
        game.view.levelStars[0] = 2; // stages 1 and 10 cleared with every mission at 3 stars
        game.view.levelStars[9] = 2;
        tap(game, DUNGEON20);
        tap(game, DUNGEON20);
        assertEquals(Scene.SET, game.scene());
        assertEquals("the last dungeon draws the fifth backdrop set", 4, GameView.backdropSet);
        tap(game, BACK);
        assertEquals(Scene.WORLDMAP, game.scene());
        // Dungeon 11 opens the same way and sets stage 11.
        tap(game, DUNGEON11);
        tap(game, DUNGEON11);
        assertEquals(Scene.SET, game.scene());
        assertEquals(11, GameView.stage);
    }

    @Test
    public void anOpenMissionLeadsToPreparationAndBackToTheMap() {
        GameDriver game = newGameOnTheMap();
        GameView.cartoonUnlocks[0] = 2; // stage 1's cartoon already seen
        tap(game, STAGE1);
        tap(game, STAGE1);
        assertEquals(Scene.MISSION, game.scene());
        tap(game, BACK);
        assertEquals(Scene.WORLDMAP, game.scene());
        // Stage 1 stays selected after BACK, so one tap reopens its mission page.
        tap(game, STAGE1);
        // Mission 2 stays shut until mission 1 is won; mission 1 leads to SET with missionIndex 0.
        tap(game, MISSION2);
        assertEquals("mission 2 waits for mission 1", Scene.MISSION, game.scene());
        tapIntoSet(game, MISSION1);
        assertEquals(Scene.SET, game.scene());
        assertEquals(0, game.view.missionIndex);
    }

    @Test
    public void aStageCartoonPlaysAndSkippingOrItsEndMarksItSeen() throws Exception {
        // Every video reports 3000 ms, so idling 4 s below plays it to the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        GameDriver game = newGameOnTheMap();
        tap(game, STAGE1);
        tap(game, STAGE1);
        Vview video = MainActivity.videoView;
        assertEquals("cartoon1.mp4", video.videoPath);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, game.view.getVisibility());
        video.surfaceCreated(video.getHolder()); // Robolectric creates no surface itself
        // While the cartoon plays, taps on the mission page do nothing.
        tap(game, MISSION1);
        assertEquals("the page waits for the cartoon", Scene.MISSION, game.scene());
        // Skipping marks stage 1's cartoon with 2, hides the video, shows the game view again and
        // saves the marks as comma-separated values, stage 1 first.
        MainActivity.skipButton.performClick();
        game.idle();
        assertEquals(2, GameView.cartoonUnlocks[0]);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, game.view.getVisibility());
        File saved = MainActivity.instance.getFileStreamPath("swcartoon.txt");
        assertEquals("2,0,0,0,0,0,", new String(Files.readAllBytes(saved.toPath())));

        GameView.cartoonUnlocks[0] = 0; // unseen again: this time it plays to its end
        // BACK and a single tap on the still-selected stage 1 start the cartoon again.
        tap(game, BACK);
        tap(game, STAGE1);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.surfaceCreated(video.getHolder());
        // Four seconds outlast the 3000-ms video, so its end marks it seen and brings the game
        // view back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, GameView.cartoonUnlocks[0]);
        assertEquals(View.VISIBLE, game.view.getVisibility());
    }

    @Test
    public void theCurrentStageMarkerStepsThroughItsFrames() {
        GameDriver game = newGameOnTheMap();
        Bitmap marker = game.view.iconBitmaps[17];
        int w = marker.getWidth(), h = marker.getHeight();
        int[] strip = new int[w * h]; // frame 1 of 3 green, the others clear
        for (int i = 0; i < strip.length; i++) {
            // Green fills the middle third's columns, leaving a margin at each edge: for a 90-px
            // strip that is columns 32 to 58.
            strip[i] = i % w > w / 3 + 1 && i % w < 2 * w / 3 - 1 ? Color.GREEN : 0;
        }
        game.view.iconBitmaps[17] = Bitmap.createBitmap(strip, w, h, Bitmap.Config.ARGB_8888);
        boolean green = false;
        // Three ticks step the marker through its three frames; green on any one back buffer shows
        // the middle frame was drawn.
        for (int t = 0; t < 3; t++) {
            game.tick();
            Bitmap screen = GameView.backBuffer;
            int[] px = new int[screen.getWidth() * screen.getHeight()];
            screen.getPixels(px, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
            green |= java.util.Arrays.stream(px).anyMatch(c -> c == Color.GREEN);
        }
        assertTrue(green);
    }
}
