/*
 * Drives the level select screen under Robolectric through GameDriver, which takes taps and drags
 * as screen fractions and runs the game for a given number of seconds. selectScreen unlocks the
 * listed levels in the shared Settings, waits out the main menu, taps its centre and waits for the
 * select screen. The tests then reach levels by their positions on screen. The ad tests rest on
 * the reward video stub: a video loads only when a test calls simulateLoad after the game has
 * asked for one. Accepting an offer without a loaded video yields the no-ad dialog.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectLevelTest {
    /**
     * The x fraction where the current level sits; the others lie .4 apart, so with level 0
     * centred, level 1 is at CENTRE + .4 and level 2 at CENTRE + .8.
     */
    static final double CENTRE = 2 / 3.0;

    static double levelY(int index) {
        // Levels follow a sine wave in y: level 2 sits at .5 + sin(1.6) × .15, about .65.
        return .5 + Math.sin(index * .8) * .15;
    }

    private GameDriver selectScreen(int... unlocked) {
        GameDriver driver = new GameDriver();
        for (int level : unlocked) Settings.getInstance().setLevelLocked(level, false);
        driver.run(3.5f);
        driver.tap(CENTRE, .5);
        driver.run(3.6f);
        driver.run(3.5f);
        assertTrue(driver.screen() instanceof JellySelectLevelScreen);
        return driver;
    }

    @Test
    public void dragCentresALevelShowsItsNameAndTapStartsIt() {
        GameDriver driver = selectScreen(2);
        JellySelectLevelScreen screen = (JellySelectLevelScreen) driver.screen();
        assertEquals("1. First Bite", screen.currentLevel.name);

        // A leftward drag of .8, two level spacings, centres level 2; the final point is held for
        // two more samples.
        driver.drag(new double[][]{{CENTRE, .5}, {CENTRE - .3, .5}, {CENTRE - .6, .5}, {CENTRE - .8, .5}, {CENTRE - .8, .5}, {CENTRE - .8, .5}});
        assertEquals(2, screen.currentLevelIndex);
        assertEquals("3. Second Helping", screen.currentLevel.name);
        driver.run(2);

        // Level 2 is now at the centre, at the height given by levelY.
        driver.tap(CENTRE, levelY(2));
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellyScreen);
        assertEquals(2, ((JellyScreen) driver.screen()).currentLevelIndex);
        // The press is reported to analytics with the level's index.
        assertTrue(driver.analytics().contains("ACTION LEVEL PRESSED 2"));
    }

    @Test
    public void lockedLevelOffersAnAdToUnlock() {
        GameDriver driver = selectScreen();
        // Level 2, at CENTRE + .8, is refused while level 1 is still locked.
        driver.tap(CENTRE + .8, levelY(2));
        assertEquals("Unlock previous level first!", driver.dialog());
        driver.run(2);

        driver.tap(CENTRE + .4, levelY(1));
        assertEquals("This level is locked, unlock it?", driver.dialog());
        // With no video loaded, accepting gives the no-ad dialog and the level stays locked.
        driver.accept();
        driver.until("no ad dialog", 5, () -> "No Ad available, try again later!".equals(driver.dialog()));
        assertTrue(Settings.getInstance().isLevelLocked(1));
        driver.run(2);

        unlockWithAVideo(driver, CENTRE + .4, 1);
        // Unlocking also makes level 1 the selected level.
        assertEquals(1, Settings.getInstance().getLevelIndex());
        // buttons is private and is read by reflection; the unlocked level's button has lost its
        // additional sprite.
        List<BacteriaButton> buttons = (List<BacteriaButton>) GameDriver.getField(driver.screen(), "buttons");
        assertFalse(buttons.get(1).hasAdditionalSprite());

        // the shown video is used up: another is asked for, so a later request gets a reward too
        driver.accept();
        driver.run(1);
        unlockWithAVideo(driver, CENTRE + .8, 2);
    }

    /** With a reward video loaded, taps the locked level, accepts the offer and waits for the unlock. */
    private static void unlockWithAVideo(GameDriver driver, double x, int level) {
        // simulateLoad fills only a request the game has already made, so the video is ready
        // before the tap.
        driver.rewardedVideo().simulateLoad();
        driver.tap(x, levelY(level));
        driver.accept();
        driver.until("unlocked dialog", 5, () -> "Level unlocked!".equals(driver.dialog()));
        assertFalse(Settings.getInstance().isLevelLocked(level));
    }

    @Test
    public void backFromAMidGameLevelOffersToUnlockTheNextOne() {
        GameDriver driver = new GameDriver();
        Settings.getInstance().setLevelIndex(4);
        Settings.getInstance().setLevelLocked(4, false);
        driver.enterLevel();
        // Taps the exit button at the top; leaving level 4 lands on the select screen with an
        // offer for level 5.
        driver.tap(MenuTest.EXIT_X, .08);
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellySelectLevelScreen);
        assertEquals("Do you want to unlock next level?", driver.dialog());

        driver.rewardedVideo().simulateLoad();
        driver.accept();
        driver.until("unlocked dialog", 5, () -> "Level unlocked!".equals(driver.dialog()));
        assertFalse(Settings.getInstance().isLevelLocked(5));
        // Watching the video unlocks level 5 and selects it.
        assertEquals(5, Settings.getInstance().getLevelIndex());
    }

    @Test
    public void backButtonReturnsToTheMainMenu() {
        GameDriver driver = selectScreen();
        // Counts of managed textures and shaders on the first visit, compared after the round trip
        // through the menu.
        int textures = Texture.getNumManagedTextures(), shaders = ShaderProgram.getNumManagedShaderPrograms();
        driver.tap(MenuTest.EXIT_X, .08);
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellyMenuScreen);
        assertNull(driver.dialog());

        // back again: the screens left behind have released their textures and renderers
        driver.run(3.5f);
        driver.tap(CENTRE, .5);
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellySelectLevelScreen);
        assertEquals(textures, Texture.getNumManagedTextures());
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
    }
}
