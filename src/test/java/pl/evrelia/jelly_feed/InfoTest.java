/*
 * Drives the real app from the main menu to the credits screen and checks its version line, that a
 * resize keeps the managed texture count, that the text scrolls by itself and follows a drag, that
 * tapping the link line opens the browser with an analytics event, and that the exit button leads
 * back to the menu.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void creditsScrollShowTheVersionOpenLinksAndGoBack() {
        GameDriver driver = new GameDriver();
        driver.run(3.5f);
        // The info button sits .15 in from the screen's right edge; the 3.5 s before lets the menu
        // intro end, and the 7.1 s after covers the outro and the info screen's intro.
        driver.tap(4 / 3.0 - GameDriver.LEFT_EDGE - .15, .5);
        driver.run(7.1f);
        JellyInfoScreen info = (JellyInfoScreen) driver.screen();
        assertEquals("Version Android 1.0", info.TEXTS[2]);
        // a resize rebuilds the font and releases the old one
        int textures = Texture.getNumManagedTextures();
        driver.game().resize(GameDriver.WIDTH, GameDriver.HEIGHT);
        assertEquals(textures, Texture.getNumManagedTextures());

        float scrolled = info.levelOffset;
        driver.run(1);
        assertTrue(info.levelOffset > scrolled);
        scrolled = info.levelOffset;
        driver.drag(new double[][]{{.2, .3}, {.2, .5}, {.2, .7}});
        // The drag moves the finger .4 up, from y .3 to .7, and the offset follows it one for one
        // within .01.
        assertEquals(scrolled + .4, info.levelOffset, .01);

        // the link line "studio.example" is the sixth line from the top of the scrolling text
        float lineHeight = info.glyphLayout.height * 1.2f / GameDriver.HEIGHT;
        // lineHeight turns the layout's pixel height, plus a fifth for spacing, into game units by
        // dividing by the 720-pixel screen height; 6.5 of them below the scrolled offset lands on
        // the link line.
        driver.tap(2 / 3.0, info.levelOffset - 6.5 * lineHeight);
        assertEquals("http://studio.example", shadowOf(driver.activity).getNextStartedActivity().getDataString());
        assertTrue(driver.analytics().contains("ACTION LINK EVRELIA -1"));

        // The exit button at the top left ends the screen, and the 3.6 s covers its outro.
        driver.tap(MenuTest.EXIT_X, .08);
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellyMenuScreen);
    }
}
