/*
 * Checks the opening order: the logo lasts 40 ticks, the story waits however long play runs, and
 * only the third tap reaches the title.
 */
package net.welvilio.binglinchengxia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.DISPLAY)
public class StartTest {
    @Test
    public void theLogoGivesWayToTheOpeningStoryAndTapsLeadToTheTitle() {
        GameDriver game = new GameDriver();
        assertEquals(Scene.LOGO, game.scene());
        // This sets the 41 ticks the other tests use to reach the story.
        game.ticks(40);
        assertEquals(Scene.LOGO, game.scene());
        game.tick();
        assertEquals(Scene.OPENING, game.scene());
        game.ticks(100);
        assertEquals("the story waits for the player", Scene.OPENING, game.scene());
        game.tap(533, 320);
        game.tap(533, 320);
        assertEquals(Scene.OPENING, game.scene());
        game.tap(533, 320);
        assertEquals(Scene.TITLE, game.scene());
    }
}
