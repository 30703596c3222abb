/*
 * Checks the Android side of the platform services through the real activity: the store page,
 * email and version calls, pausing and resuming the music, and the stored settings, both their
 * first-start defaults and their survival across a restart.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /**
     * Registers an activity in Robolectric's package manager that answers intents with the given
     * action and data scheme, so a started intent of that kind resolves.
     */
    private static void handles(GameDriver driver, String action, String scheme) throws Exception {
        ShadowPackageManager packages = shadowOf(driver.activity.getPackageManager());
        ComponentName app = new ComponentName("some.app", "some.app." + scheme);
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void emailStorePageAndVersionReachAndroid() throws Exception {
        GameDriver driver = new GameDriver();
        JellyFeedGame game = driver.game();
        // With activity checks on, starting an intent that no activity resolves throws, as on a
        // device, which is what makes the first store call fail.
        shadowOf(driver.activity.getApplication()).checkActivities(true);
        assertEquals("Android 1.0", game.getVersion());

        game.openPlayStore("some.game");
        // No app handles https yet, so the store call ends in the toast.
        assertEquals("Could not open the store app or page.", ShadowToast.getTextOfLatestToast());
        handles(driver, Intent.ACTION_VIEW, "https");
        game.openPlayStore("some.game");
        // Once https resolves, the store call opens the web page for the package it was given.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=some.game"), shadowOf(driver.activity).getNextStartedActivity().getData());

        handles(driver, Intent.ACTION_SENDTO, "mailto");
        game.sendEmail("a@b.example", "Hi there", "Body");
        Intent mail = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Address and subject go into the mailto URI percent-encoded: the '@' as %40 and the space
        // as %20.
        assertEquals("mailto:a%40b.example?subject=Hi%20there&body=Body", mail.getDataString());
    }

    @Test
    public void pauseStopsTheMusicAndResumePlaysItAgain() throws InterruptedException {
        GameDriver driver = new GameDriver();
        driver.run(1);
        MusicPlayer music = MusicPlayer.getInstance();
        assertTrue(music.musicBobber.isPlaying());
        driver.controller.pause();
        // libGDX runs the game's pause on the GL surface's own thread
        for (int wait = 0; wait < 200 && !driver.analytics().contains("STATE PAUSE -1"); wait++) Thread.sleep(10);
        assertFalse(music.musicBobber.isPlaying());
        assertTrue(driver.analytics().contains("STATE PAUSE -1"));
        driver.controller.resume();
        // One frame after resume lets the game's resume run before the music is checked.
        driver.frame(1 / 60f);
        assertTrue(music.musicBobber.isPlaying());
        assertTrue(driver.analytics().contains("STATE RESUME -1"));
    }

    @Test
    public void settingsDefaultOnAFirstStart() {
        // The driver clears the Settings singleton first, so these values are read from a first
        // start's storage.
        new GameDriver();
        Settings settings = Settings.getInstance();
        assertTrue(settings.isExitRight());
        assertTrue(settings.isSoundEnabled());
        assertFalse(settings.hasUserRated());
        assertEquals(0, settings.getLevelIndex());
        assertFalse(settings.isLevelLocked(0));
        assertTrue(settings.isLevelLocked(1));
    }

    @Test
    public void preferencesPersistAcrossStarts() {
        new GameDriver();
        Settings settings = Settings.getInstance();
        settings.setSoundEnabled(false);
        settings.setExitRight(false);
        settings.setLevelIndex(7);
        settings.setLevelLocked(7, false);
        settings.setHasUserRated(true);

        // Starting again with the singleton cleared forces Settings to read back what the first
        // start stored.
        new GameDriver();
        settings = Settings.getInstance();
        assertFalse(settings.isSoundEnabled());
        assertFalse(settings.isExitRight());
        assertEquals(7, settings.getLevelIndex());
        assertFalse(settings.isLevelLocked(7));
        assertTrue(settings.hasUserRated());
    }
}
