/*
 * Robolectric tests that drive the game with GameDriver taps and ticks from the logo through the
 * title to the main menu, then check its rows, overlays, settings, save file and exit paths. Each
 * test builds on toTitle or toMenu: toMenu calls toTitle, and tapRow turns a row number into a
 * tap. Tests check GameView and MainActivity fields directly, including statics such as language,
 * volume and loadedSounds. The @Before hook must run before any GameDriver is made, so that the
 * effect clips asserted as playing get media info.
 */
package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/**
 * The title screen, the main menu and its overlays, driven by taps from MainActivity. Native
 * graphics, as the menu's backdrop draws at negative offsets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /**
     * All five rows share this x. Only the y changes per row, in tapRow.
     */
    static final int MENU_X = 760;

    /** Gives every sound a second of media, so that the clips can start. */
    @Before
    public void soundsCanPlay() {
        // The info is a 1000 ms duration with no preparation delay, so checks such as
        // loadedSounds[8].playing can pass right after a tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** From the logo through the story to the title, with its intro played up to the prompt. */
    static GameDriver toTitle() {
        GameDriver game = new GameDriver();
        // StartTest shows the logo leaves on tick 41. The three centre taps then step through the
        // story to the title.
        game.ticks(41);
        for (int i = 0; i < 3; i++) {
            game.tap(533, 320);
        }
        // Without these ticks the next tap in toMenu would come before the prompt and be ignored,
        // as the first test shows.
        game.ticks(17);
        return game;
    }

    static GameDriver toMenu() {
        GameDriver game = toTitle();
        game.tap(533, 320);
        // The first test shows the fade ends after more than 5 and at most 15 ticks, so 25 leaves
        // a margin.
        game.ticks(25);
        // Failing here points at the shared timing rather than at each test that calls toMenu.
        assertEquals(Scene.MAINMENU, game.scene());
        return game;
    }

    /** Taps row 0 (New Game) to 4 (Exit) of the main menu. */
    static void tapRow(GameDriver game, int row) {
        // Rows are 89 px apart from y 60, tapped 40 px below each row's top: row 0 gives y 100,
        // row 2 gives 278 and row 4 gives 456.
        game.tap(MENU_X, 60 + row * 89 + 40);
    }

    static void assertOverlay(GameDriver game, MessageCode overlay) {
        // The flag is checked first, so a closed overlay fails with its own message instead of a
        // code mismatch.
        assertTrue("an overlay shows", game.view.overlayOpen);
        assertEquals(overlay, game.view.currentOverlay);
    }

    @Test
    public void theTitleWaitsForItsPromptThenATapFadesToTheMenu() {
        GameDriver game = new GameDriver();
        game.ticks(41);
        for (int i = 0; i < 3; i++) {
            game.tap(533, 320);
        }
        assertEquals(Scene.TITLE, game.scene());
        game.tap(533, 320);
        game.ticks(20);
        // This tap comes too early, so the 20 ticks still leave the title in place.
        assertEquals("taps before the prompt are ignored", Scene.TITLE, game.scene());
        // Three taps plus 20 ticks put the title's counter between 17 and 22, which allows some
        // slack in when it started.
        assertTrue(game.view.animTick >= 17 && game.view.animTick <= 22);
        // The pixel at (1, 1) of titleBitmaps[16] must appear at (1060, 5) of the back buffer.
        assertEquals("the corner image draws at the right edge", game.view.titleBitmaps[16].getPixel(1, 1),
                GameView.backBuffer.getPixel(1060, 5));
        game.tap(533, 320);
        game.ticks(5);
        // Five ticks after the accepted tap the scene is still TITLE. Ten more reach the menu.
        assertEquals("the fade runs first", Scene.TITLE, game.scene());
        game.ticks(10);
        assertEquals(Scene.MAINMENU, game.scene());
        // The activity's buttons stay hidden; the menu picks the more button of the language.
        assertEquals(View.GONE, MainActivity.fullButton.getVisibility());
        assertEquals(View.GONE, MainActivity.moreButtons[0].getVisibility());
        // Slot 0 holds the same object as slot language + 1, so it is the button picked for the
        // current language.
        assertSame(MainActivity.moreButtons[GameView.language + 1], MainActivity.moreButtons[0]);
        // The flag is cleared first, so the assertion proves this click set it. The click works
        // even though the button is GONE.
        MainActivity.buttonConsumed = false;
        MainActivity.moreButtons[0].performClick();
        assertTrue(MainActivity.buttonConsumed);
        assertEquals(Scene.MAINMENU, game.scene());
    }

    @Test
    public void theLanguagePickerAndTheConfigChangeTheSettings() {
        GameDriver game = toTitle();
        // The starting value is checked so that the later 2 can only come from the picker.
        assertEquals(1, GameView.language);
        game.tap(40, 40);
        assertTrue("the plus button opens the picker", game.view.languagePickerOpen);
        game.tap(100, 330); // Japanese
        assertEquals(2, GameView.language);
        assertFalse(game.view.languagePickerOpen);
        game.tap(533, 320);
        game.ticks(25);
        tapRow(game, 2);
        assertOverlay(game, MessageCode.CONFIG);
        game.tap(400, 300); // vibration
        assertFalse(GameView.vibrationEnabled);
        game.tap(620, 300); // volume
        // Volume starts at 3, as SaveSoundTest shows when the config is empty, and one tap raises
        // it to 4.
        assertEquals(4, GameView.volume);
        game.tap(500, 440); // back
        // The back tap at (500, 440) closes the config overlay.
        assertFalse(game.view.overlayOpen);
    }

    @Test
    public void newGameWithoutASaveFadesToTheWorldMap() {
        GameDriver game = toMenu();
        tapRow(game, 0);
        assertFalse(game.view.overlayOpen);
        // The row tap plays the click right away, before the fade.
        assertTrue("the click sounds", GameView.loadedSounds[8].playing);
        game.ticks(11);
        assertEquals(Scene.WORLDMAP, game.scene());
    }

    @Test
    public void newGameOverASaveAsksFirstAndClearsTheGradesAndCards() {
        GameDriver game = toMenu();
        // These set values give the save something to hold, so the later checks show that New Game
        // cleared them.
        game.view.levelStars[0] = 1; // stage 1 cleared, stage 2 open
        game.view.cellDone[0] = true; // card 0 bought
        game.view.saveGame();
        tapRow(game, 0);
        assertOverlay(game, MessageCode.NEWGAME);
        game.ticks(2);
        // No starts selected, so one tap on it closes the prompt without clearing anything.
        game.tap(565, 400); // No, already selected
        assertFalse(game.view.overlayOpen);
        tapRow(game, 0);
        // With No selected, the first tap on Yes only moves the selection and the second confirms.
        // That is why the same point is tapped twice.
        game.tap(430, 400); // selects Yes
        assertOverlay(game, MessageCode.NEWGAME);
        game.tap(430, 400); // confirms
        assertFalse(game.view.overlayOpen);
        // Both the file and the values in memory are cleared before the fade to the world map.
        assertFalse("the old save is gone", game.activity.getFileStreamPath("swgame.txt").exists());
        assertEquals(0, game.view.levelStars[0]);
        assertFalse(game.view.cellDone[0]);
        game.ticks(11);
        assertEquals(Scene.WORLDMAP, game.scene());
    }

    @Test
    public void loadGameReadsTheSaveBack() {
        GameDriver game = toMenu();
        game.view.gold = 4321;
        game.view.saveGame();
        // Zeroing gold means 4321 can only come back from reading the file.
        game.view.gold = 0;
        tapRow(game, 1);
        assertEquals(4321, game.view.gold);
        game.ticks(11);
        assertEquals(Scene.WORLDMAP, game.scene());
    }

    @Test
    public void loadGameWithoutASaveSaysSo() {
        GameDriver game = toMenu();
        tapRow(game, 1);
        assertOverlay(game, MessageCode.NO_GAMEDATA);
        game.ticks(2);
        game.tap(533, 320);
        assertFalse(game.view.overlayOpen);
        // Closing the message leaves the player on the menu.
        assertEquals(Scene.MAINMENU, game.scene());
    }

    @Test
    public void helpPagesTurnAndClose() {
        GameDriver game = toMenu();
        tapRow(game, 3);
        assertOverlay(game, MessageCode.HELP);
        // Two points of the page must differ, which shows a unit was drawn over the background.
        assertNotEquals("the page draws its unit", GameView.backBuffer.getPixel(330, 300),
                GameView.backBuffer.getPixel(463, 270));
        // The index counts 1 to 17 and then wraps: the 18th tap gives 18 % 18 = 0, back to the
        // first unit.
        for (int page = 1; page <= 18; page++) {
            game.tap(640, 370); // next
            assertEquals(page % 18, game.view.helpUnit);
        }
        game.tap(400, 390); // back
        assertFalse(game.view.overlayOpen);
    }

    @Test
    public void aTapBesideTheButtonsChangesNothing() {
        GameDriver game = toMenu();
        // (300, 200) lies left of the menu rows and away from the about corner.
        game.tap(300, 200);
        assertEquals(Scene.MAINMENU, game.scene());
        assertFalse(game.view.overlayOpen);
    }

    @Test
    public void aboutShowsAndAnyTapClosesIt() {
        GameDriver game = toMenu();
        // About opens from the lower left corner, not from a menu row.
        game.tap(40, 400);
        assertOverlay(game, MessageCode.ABOUT);
        assertNotNull(game.view.aboutImage);
        game.ticks(2);
        game.tap(533, 320);
        assertFalse(game.view.overlayOpen);
    }

    @Test
    public void exitEndsTheProcess() {
        GameDriver game = toMenu();
        SecurityManager old = System.getSecurityManager();
        // The manager turns System.exit into an exception carrying the status. The empty
        // checkPermission lets every other check, including the restore in finally, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            tapRow(game, 4);
            // Reached only if the Exit row returns without calling System.exit.
            fail("Exit did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void backOpensTheQuitDialogWhereNoStaysAndYesEnds() {
        GameDriver game = toMenu();
        // Back is sent to the activity, not the view, and opens an AlertDialog that
        // ShadowAlertDialog can fetch.
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the tasks the click posted before the dialog and process state are checked.
        game.idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Scene.MAINMENU, game.scene());

        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.idle();
        // Yes ends the app through Process, which ShadowProcess records as a kill of this pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
