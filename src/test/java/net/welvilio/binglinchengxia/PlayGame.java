package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the game from MainActivity, as README says: not part of the test suite, run with
 * mvn test -Dtest=PlayGame -Dticks=N -Dtaps="x,y;x,y,n" [-Dpng=target/screen.png]
 * It runs N ticks, then for each tap (game coordinates) the tap and N more ticks (or n, where the
 * tap gives a third number; "skip" taps a cartoon's skip button), prints the scene and overlay it ends in and saves the screen to the
 * PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
    @Test
    public void play() throws IOException {
        int ticks = Integer.parseInt(System.getProperty("ticks", "50"));
        String taps = System.getProperty("taps", "").trim();
        // Every sound and cartoon is two seconds of media to Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        GameDriver game = new GameDriver();
        game.ticks(ticks);
        showCartoon();
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            String[] xy = tap.trim().split(",");
            if (xy[0].trim().equals("skip")) {
                MainActivity.skipButton.performClick();
                game.idle();
            } else {
                game.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
            }
            showCartoon();
            game.ticks(xy.length > 2 ? Integer.parseInt(xy[2].trim()) : ticks);
            showCartoon();
        }
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            GameView.backBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("scene: " + game.scene() + ", overlay: "
                + (game.view.overlayOpen ? game.view.currentOverlay : "none")
                + (MainActivity.cartoonPlaying ? ", a cartoon plays" : "") + ", screen saved to " + png);
    }

    private boolean cartoonSurface;

    /** Robolectric creates no surface: the video view gets one when it is shown, as on a device. */
    private void showCartoon() {
        Vview video = MainActivity.videoView;
        boolean shown = video.getVisibility() == View.VISIBLE;
        if (shown && !cartoonSurface) {
            video.surfaceCreated(video.getHolder());
        }
        cartoonSurface = shown;
    }
}
