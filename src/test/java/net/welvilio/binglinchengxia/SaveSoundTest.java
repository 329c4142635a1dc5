package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.time.Duration;

import mp.MpUtils;
import net.welvilio.binglinchengxia.pay.MyPaymentStatusReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** Saves read back by a second MainActivity, music and effects, pause and resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSoundTest {
    @Before
    public void registerSounds() {
        // Test only: Robolectric's MediaPlayer plays nothing it has no media info for, and would
        // leave every AudioClip without a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** From the start through the opening story and the title to the main menu. */
    private static GameDriver toMenu() {
        GameDriver game = new GameDriver();
        game.ticks(41);
        for (int i = 0; i < 3; i++) {
            game.tap(533, 320);
        }
        game.ticks(20); // the title's intro
        game.tap(533, 320);
        game.ticks(30);
        assertEquals(Scene.MAINMENU, game.scene());
        return game;
    }

    private static void pay(GameDriver game, String product, String amount) {
        Intent status = new Intent();
        status.putExtra("product_name", product);
        status.putExtra("billing_status", MpUtils.MESSAGE_STATUS_BILLED);
        status.putExtra("credit_amount", amount);
        new MyPaymentStatusReceiver().onReceive(game.activity, status);
        game.idle();
    }

    @Test
    public void aRestartKeepsTheHeroProgressSettingsDiamondsItemsTheMapUnlockAndCartoons() {
        GameDriver game = toMenu();
        game.tap(780, 280); // CONFIG
        game.tap(600, 260); // volume 3 -> 4
        game.tap(380, 260); // vibration off
        game.tap(490, 440); // back, saves the settings
        game.tap(780, 100); // NEW GAME: the starting 1000 diamonds
        game.ticks(30);
        GameView view = game.view;
        // What a little play leaves: a hero, a mission won with 3 stars, gold, items.
        view.addMoney(1500);
        view.missionStars[0][0] = 3;
        view.shopItems[1] = 5;
        view.player.heroId = 1;
        view.player.level = 5;
        view.player.exp = 28;
        pay(game, "Diamonds", "300"); // saves diamonds, items and progress
        pay(game, "MapUnlock", null);
        GameView.cartoonUnlocks[0] = 2; // as the end of a cartoon saves it
        GameView.saveCartoon();
        game.controller.pause().stop().destroy();
        // A new process starts the statics afresh.
        GameView.cashEnabled = false;
        GameView.cartoonUnlocks = new int[6];

        GameDriver again = toMenu();
        assertEquals(1, again.view.player.heroId);
        again.tap(780, 190); // LOAD GAME
        again.ticks(30);
        assertEquals(Scene.WORLDMAP, again.scene());
        view = again.view;
        assertEquals(4, GameView.volume);
        assertFalse(GameView.vibrationEnabled);
        view.vibrate(300);
        assertFalse(shadowOf(GameView.vibrator).isVibrating());
        assertEquals(1500, view.gold);
        assertEquals(3, view.missionStars[0][0]);
        assertEquals(1300, view.coinMoney);
        assertEquals(5, view.shopItems[1]);
        assertTrue(GameView.cashEnabled);
        assertEquals(2, GameView.cartoonUnlocks[0]);
        assertEquals(1, view.player.heroId);
        assertEquals(5, view.player.level);
        assertEquals(28, view.player.exp);
    }

    @Test
    public void emptySaveFilesLoadAsMissingOnesAndTheGameStarts() throws Exception {
        GameDriver game = new GameDriver();
        GameView view = game.view;
        // as a write cut short leaves them
        for (String name : new String[] {"swconfig.txt", "swgame.txt", "swgame2.txt", "swcash.txt", "swcash2.txt", "swcartoon.txt"}) {
            game.activity.openFileOutput(name, 0).close();
        }
        Thread load = new Thread(() -> {
            view.loadConfig();
            view.loadGame();
            view.loadCash();
            view.loadCash2();
        });
        load.setDaemon(true);
        load.start();
        load.join(10000);
        assertFalse("the loaders return", load.isAlive());
        game.controller.pause().stop().destroy();
        toMenu();
        assertEquals(3, GameView.volume);
    }

    @Test
    public void pauseStopsTheMusicAndVibrationAndResumeStartsTheMusicAgain() {
        GameDriver game = new GameDriver();
        game.ticks(41);
        assertEquals(Scene.OPENING, game.scene());
        AudioClip music = GameView.loadedSounds[54];
        assertTrue(music.playing);
        game.view.vibrate(0);
        assertTrue(shadowOf(GameView.vibrator).isVibrating());
        game.controller.pause();
        assertFalse(music.playing);
        assertFalse(shadowOf(GameView.vibrator).isVibrating());
        game.controller.resume();
        assertTrue(music.playing);
        for (int i = 0; i < 3; i++) {
            game.tap(533, 320);
        }
        assertFalse("the story's music ends with it", music.playing);
        assertTrue(GameView.loadedSounds[48].playing);

        // A cartoon playing when the app is left ends, and its music waits for the return.
        GameView.stage = 2;
        MainActivity.videoView.videoPath = "about.png";
        game.view.stopAllSounds();
        MainActivity.videoView.surfaceCreated(MainActivity.videoView.getHolder());
        game.controller.pause();
        game.idle();
        assertEquals(2, GameView.cartoonUnlocks[1]);
        assertFalse(GameView.loadedSounds[48].playing);
        game.controller.resume();
        assertTrue(GameView.loadedSounds[48].playing);
    }

    @Test
    public void aMutedVolumeSilencesTheEffects() {
        GameDriver game = toMenu();
        AudioClip popup = GameView.loadedSounds[50];
        game.tap(780, 280); // CONFIG opens with the popup sound
        assertTrue(popup.playing);
        for (int i = 0; i < 3; i++) {
            game.tap(600, 260); // volume 3 -> 4 -> 5 -> 0
        }
        assertEquals(0, GameView.volume);
        game.tap(490, 440); // back
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        game.idle();
        assertFalse("the popup sound has ended", popup.playing);
        game.tap(780, 280);
        assertEquals(MessageCode.CONFIG, game.view.currentOverlay);
        assertFalse(popup.playing);
    }
}
