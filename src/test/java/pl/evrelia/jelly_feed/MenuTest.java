/*
 * Tests the main menu's buttons with real taps: play and info lead to their screens once the outro
 * ends, share and sound act at once, exit finishes the activity, and reset asks before clearing
 * progress. Each test starts a fresh driver and waits 3.5 s for the menu intro before tapping.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Button x positions are measured from the screen's edges, not the 4/3 area, since the 1280 by
     * 720 screen is wider: LEFT_EDGE is about -.222, so EXIT_X is about -.142 and SIDE_RIGHT_X
     * about 1.356.
     */
    static final double EXIT_X = GameDriver.LEFT_EDGE + .08, SIDE_LEFT_X = GameDriver.LEFT_EDGE + .2, SIDE_RIGHT_X = 4 / 3.0 - GameDriver.LEFT_EDGE - .2;

    private GameDriver menu() {
        GameDriver driver = new GameDriver();
        driver.run(3.5f);
        return driver;
    }

    @Test
    public void playLeadsToLevelSelectAfterTheOutro() {
        GameDriver driver = menu();
        driver.tap(2 / 3.0, .5);
        // The switch falls between 3 and 3.6 s after the tap: the menu is still shown at 3 s and
        // the select screen at 3.6 s.
        driver.run(3);
        assertTrue(driver.screen() instanceof JellyMenuScreen);
        driver.run(.6f);
        assertTrue(driver.screen() instanceof JellySelectLevelScreen);
        assertTrue(driver.analytics().contains("ACTION BUTTON PLAY -1"));
        driver.run(1);
        // A switch is asked for on every step after the outro, yet the select screen's view must
        // be sent only once.
        assertEquals(1, driver.analytics().stream().filter("screen SELECT_LEVEL"::equals).count());
    }

    @Test
    public void infoLeadsToTheInfoScreen() {
        GameDriver driver = menu();
        driver.tap(4 / 3.0 - GameDriver.LEFT_EDGE - .15, .5);
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellyInfoScreen);
        assertFalse(((JellyInfoScreen) driver.screen()).finished);
    }

    @Test
    public void shareOpensTheShareChooserWithTheLinkText() {
        GameDriver driver = menu();
        // Sharing starts the chooser at once, with no outro, so the intent is read right after the
        // tap.
        driver.tap(SIDE_LEFT_X, .2);
        Intent chooser = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, check out this game: https://"));
    }

    @Test
    public void soundToggleStopsAndRestartsMusicAndIsKeptAcrossStarts() {
        GameDriver driver = menu();
        MusicPlayer music = MusicPlayer.getInstance();
        driver.tap(SIDE_RIGHT_X, .2);
        assertFalse(Settings.getInstance().isSoundEnabled());
        assertFalse(music.musicBobber.isPlaying());
        driver.tap(SIDE_RIGHT_X, .2);
        assertTrue(Settings.getInstance().isSoundEnabled());
        assertTrue(music.musicBobber.isPlaying());
        // A third tap leaves sound off for the restart below to read back.
        driver.tap(SIDE_RIGHT_X, .2);

        // A second driver clears the singletons and starts the app again, so the menu must take
        // sound off from stored preferences.
        GameDriver restarted = menu();
        JellyMenuScreen screen = (JellyMenuScreen) restarted.screen();
        assertFalse(screen.soundOnButton.visible);
        assertTrue(screen.soundOffButton.visible);
        assertFalse(MusicPlayer.getInstance().musicBobber.isPlaying());
    }

    @Test
    public void exitFinishesTheActivityAfterTheOutro() {
        GameDriver driver = menu();
        driver.tap(EXIT_X, .08);
        driver.run(3);
        // The activity finishes only after the outro, between 3 and 3.6 s after the tap.
        assertFalse(driver.activity.isFinishing());
        driver.run(.6f);
        assertTrue(driver.activity.isFinishing());
    }

    @Test
    public void resetProgressAsksFirstAndOnlyAcceptResets() {
        GameDriver driver = menu();
        Settings settings = Settings.getInstance();
        // Progress up to level 3 is set by hand so that reject, which keeps it, and accept, which
        // clears it, can be told apart.
        settings.setLevelIndex(3);
        for (int i = 1; i <= 3; i++) settings.setLevelLocked(i, false);

        // The reset button shares the exit button's x, half way up the screen.
        driver.tap(EXIT_X, .5);
        assertEquals("RESET game progress? Are you sure?", driver.dialog());
        driver.reject();
        // The dialog's answer arrives on real time, not game time, so the test waits for the
        // cancel event instead of stepping frames.
        driver.until("reject", 5, () -> driver.analytics().contains("ACTION BUTTON RESET CANCEL -1"));
        assertEquals(3, settings.getLevelIndex());
        assertFalse(settings.isLevelLocked(3));

        driver.run(1);
        // The count is taken before the dialog opens, so the later check covers both the dialog
        // and the font rebuilt by the resize below.
        int textures = Texture.getNumManagedTextures();
        driver.tap(EXIT_X, .5);
        driver.game().resize(GameDriver.WIDTH, GameDriver.HEIGHT);
        driver.accept();
        // a second tap during the outro starts nothing again
        driver.tap(.9667, .33);
        driver.until("accept", 5, () -> driver.analytics().contains("ACTION BUTTON RESET CONFIRM -1"));
        driver.run(1);
        assertEquals(1, driver.analytics().stream().filter("ACTION BUTTON RESET CONFIRM -1"::equals).count());
        // the dialog, and the font that its resize rebuilt, are released once it is gone
        assertEquals(textures, Texture.getNumManagedTextures());
        assertEquals(0, settings.getLevelIndex());
        assertFalse(settings.isLevelLocked(0));
        // Every level from 1 to 39 comes back locked, and only level 0 stays open.
        for (int i = 1; i < 40; i++) assertTrue(settings.isLevelLocked(i));
    }
}
