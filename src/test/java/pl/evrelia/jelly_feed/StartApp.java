package pl.evrelia.jelly_feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (not a test: surefire's default names leave it out). Starts AndroidLauncher
 * under Robolectric through GameDriver and plays as a user: main menu, Play, the first level on
 * the select screen, its tutorial, then a drawn pattern that finishes it. Prints each screen
 * reached and the analytics hits the game sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private GameDriver driver;

    private void reached() {
        System.out.println("=== screen: " + driver.screen().getClass().getSimpleName());
    }

    @Test
    public void start() {
        driver = new GameDriver();
        reached();
        JellyScreen level = driver.enterLevel();
        reached();
        while (level.tutorial != null) driver.tap(.3, .5);
        double x = level.currentLevel.start.x, y = level.currentLevel.start.y;
        driver.drag(new double[][]{{x, y}, {x + .3, y}});
        driver.until("the level's end", 20, () -> level.state == JellyScreen.STATE.STATE_OUTRO);
        driver.run(3.5f);
        System.out.println("=== finished level 0, now on level " + level.currentLevelIndex + ": " + level.currentLevel.name);
        System.out.println("=== analytics: " + driver.analytics());
    }
}
