/*
 * Starts the app and checks that the main menu comes up first, that four seconds later its track
 * is the current music and playing, and that the menu's screen view reached analytics.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchOpensTheMainMenuWithItsMusic() {
        GameDriver driver = new GameDriver();
        assertTrue(driver.screen() instanceof JellyMenuScreen);
        driver.run(4);
        MusicPlayer music = MusicPlayer.getInstance();
        assertTrue(music.getCurrentMusic() == music.musicBobber && music.musicBobber.isPlaying());
        assertTrue(driver.analytics().contains("screen MAIN MENU"));
    }
}
