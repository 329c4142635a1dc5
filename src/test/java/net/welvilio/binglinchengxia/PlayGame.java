package net.welvilio.binglinchengxia;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the game from MainActivity, as README says: not part of the test suite, run with
 * mvn test -Dtest=PlayGame -Dticks=N -Dtaps="x,y;x,y" [-Dpng=target/screen.png]
 * It runs N ticks, then for each tap (game coordinates) the tap and N more ticks, prints the scene
 * and overlay it ends in and saves the screen to the PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
    @Test
    public void play() throws IOException {
        int ticks = Integer.parseInt(System.getProperty("ticks", "50"));
        String taps = System.getProperty("taps", "").trim();
        GameDriver game = new GameDriver();
        game.ticks(ticks);
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            String[] xy = tap.trim().split(",");
            game.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
            game.ticks(ticks);
        }
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            GameView.backgroundBitmap2.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("scene: " + game.scene() + ", overlay: "
                + (game.view.gameOver2 ? game.view.currentScreen : "none") + ", screen saved to " + png);
    }
}
