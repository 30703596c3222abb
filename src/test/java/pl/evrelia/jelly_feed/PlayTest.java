/*
 * Plays levels through the real input path: a fresh driver is pointed at a level and unlocks it,
 * the test draws a path from the level's start, and the game replays it. Checks cover the
 * tutorial, finishing levels with the rating, interstitial and last-level steps, the three ways to
 * fail, the back button, and the level editor's keys down to saving, loading and thumbnails.
 * Drawing and replay run on real time, so waits go through the driver's until with timeouts.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import pl.evrelia.jelly_feed.levels.Level;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Set by enter, which each test calls once.
     */
    private GameDriver driver;

    /**
     * The index is stored and unlocked before the menu is left, so the select screen opens on that
     * level and enterLevel taps it.
     */
    private JellyScreen enter(int level) {
        driver = new GameDriver();
        Settings.getInstance().setLevelIndex(level);
        Settings.getInstance().setLevelLocked(level, false);
        return driver.enterLevel();
    }

    /** Draws from the level's start along the given offsets. */
    private void draw(JellyScreen screen, double[][] offsets) {
        // Offsets are added to the level's start: with STRAIGHT and a start at (.2, .5) the drag
        // runs from (.2, .5) to (.5, .5).
        double[][] path = new double[offsets.length][];
        for (int i = 0; i < offsets.length; i++) {
            path[i] = new double[]{screen.currentLevel.start.x + offsets[i][0], screen.currentLevel.start.y + offsets[i][1]};
        }
        driver.drag(path);
    }

    private void playToTheOutro(JellyScreen screen, double[][] offsets) {
        draw(screen, offsets);
        // The release ends the drawing and the state moves to following within two seconds;
        // reaching the exit may take up to fifteen.
        driver.until("the replay", 2, () -> screen.state == JellyScreen.STATE.STATE_FOLLOW);
        driver.until("the exit", 15, () -> screen.state == JellyScreen.STATE.STATE_OUTRO);
    }

    /**
     * A .3 move to the right, level with the start.
     */
    static final double[][] STRAIGHT = {{0, 0}, {.3, 0}};

    @Test
    public void tutorialCaptionsComeFirstOnTheFirstLevel() {
        JellyScreen screen = enter(0);
        // Eleven taps page through the tutorial while drawing stays off; the twelfth closes it,
        // hands over to the program and logs that drawing started.
        for (int tap = 1; tap < 12; tap++) {
            driver.tap(.3, .5);
            assertNotNull(screen.tutorial);
            assertNull(screen.program);
        }
        driver.tap(.3, .5);
        assertNull(screen.tutorial);
        assertNotNull(screen.program);
        assertTrue(driver.analytics().contains("ACTION STARTED DRAWING -1"));
    }

    @Test
    public void drawnPatternIsReplayedToTheExitAndFinishesTheLevel() {
        JellyScreen screen = enter(0);
        while (screen.tutorial != null) driver.tap(.3, .5);
        playToTheOutro(screen, STRAIGHT);
        // At least one food was eaten on the way, and eaten bacteria leave the list.
        assertTrue(screen.foodPicked >= 1);
        assertTrue(screen.bacterias.size() < screen.currentLevel.bacterias.length);
        // After the 3.5 s outro the same screen object has moved on to level 1 and stored it as
        // current and unlocked.
        driver.run(3.5f);
        assertEquals(1, screen.currentLevelIndex);
        assertEquals(1, Settings.getInstance().getLevelIndex());
        assertFalse(Settings.getInstance().isLevelLocked(1));
        assertTrue(driver.analytics().contains("STATE LEVEL SUCCESS -1"));
    }

    @Test
    public void finishingLevelFiveAsksForARatingAndShowsALoadedInterstitial() {
        JellyScreen screen = enter(4);
        // Marks the interstitial as loaded so it is shown when level five ends; it is shown, never
        // pressed.
        driver.interstitial().simulateLoad();
        playToTheOutro(screen, STRAIGHT);
        driver.run(3.5f);
        assertEquals(5, screen.currentLevelIndex);
        // Finishing index 4 moves to index 5 and asks for a rating.
        assertEquals("Do you like the game so far?", driver.dialog());
        assertTrue(driver.analytics().contains("STATE INTERSTITIAL SHOWED -1"));
        assertFalse(driver.analytics().contains("ACTION INTERSTITIAL PRESSED -1"));

        driver.accept();
        // Accepting stores that the user rated and opens the store app's market link; both happen
        // off the render thread, so the test waits for each.
        driver.until("rating", 5, () -> Settings.getInstance().hasUserRated());
        driver.until("store page", 5, () -> shadowOf(driver.activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=pl.evrelia.jelly_feed", shadowOf(driver.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingRejectedSendsFeedbackByEmail() {
        JellyScreen screen = enter(4);
        playToTheOutro(screen, STRAIGHT);
        driver.run(3.5f);
        // Rejecting also counts as rated, and opens an email chooser for feedback instead of the
        // store.
        driver.reject();
        driver.until("rating", 5, () -> Settings.getInstance().hasUserRated());
        driver.until("email", 5, () -> shadowOf(driver.activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(driver.activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@game-studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("JellyFeed feedback.", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void finishingTheLastLevelOpensTheInfoScreenWithTheFinishedLines() {
        // Index 39 is the last level; finishing it leads to the info screen with its finished
        // text, not to a further level.
        JellyScreen screen = enter(39);
        playToTheOutro(screen, new double[][]{{0, 0}, {.2, 0}});
        driver.run(3.5f);
        JellyInfoScreen info = (JellyInfoScreen) driver.screen();
        assertEquals("You have finished the last level!", info.TEXTS[1]);
    }

    @Test
    public void touchingBacteriaKillsTheJellyAndRestarts() {
        JellyScreen screen = enter(5);
        // The path runs down and right into level six's bacteria; the failure is logged with a
        // value of 0, the screen goes back to learning and the fail counter rises.
        draw(screen, new double[][]{{0, 0}, {.25, -.15}});
        driver.until("death", 10, () -> driver.analytics().contains("STATE LEVEL FAILED BOTH 0"));
        assertEquals(JellyScreen.STATE.STATE_LEARN, screen.state);
        assertTrue(screen.jellyFailCounter > 0);
    }

    @Test
    public void tooLittleFoodRestartsWithTheUneatenFoodBlinking() {
        JellyScreen screen = enter(1);
        draw(screen, STRAIGHT);
        // Level two's straight path reaches the exit without enough food; afterwards a bacterium's
        // blink timer runs exactly when it is food, and the level index stays 1.
        driver.until("arrival", 10, () -> driver.analytics().contains("STATE LEVEL FAILED NOT ENOUGH 0"));
        assertEquals(JellyScreen.STATE.STATE_LEARN, screen.state);
        for (Bacteria b : screen.bacterias) assertEquals(b.isFood(), b.blinkTimer > 0);
        assertEquals(1, screen.currentLevelIndex);
    }

    @Test
    public void replayThatRunsOutOfTimeFails() throws InterruptedException {
        JellyScreen screen = enter(1);
        draw(screen, STRAIGHT);
        // no frames: the jelly never gets to the exit before the replay's time is up
        Thread.sleep(5000);
        assertEquals(JellyScreen.STATE.STATE_LEARN, screen.state);
        // the level is rebuilt on the render thread, not under its feet
        assertFalse(driver.analytics().contains("STATE LEVEL FAILED NOT ENOUGH 0"));
        // One frame is enough for the render thread to rebuild the level and log the failure.
        driver.frame(1 / 60f);
        assertTrue(driver.analytics().contains("STATE LEVEL FAILED NOT ENOUGH 0"));
    }

    @Test
    public void backButtonReturnsToLevelSelect() {
        enter(1);
        // The exit button during play goes back to level select after the outro, with no dialog
        // left open.
        driver.tap(MenuTest.EXIT_X, .08);
        driver.run(3.6f);
        assertTrue(driver.screen() instanceof JellySelectLevelScreen);
        assertNull(driver.dialog());
    }

    @Test
    public void editorKeysEditSaveAndLoadTheLevels() throws Exception {
        JellyScreen screen = enter(1);
        Level level = screen.currentLevel;
        int given = level.bacterias.length;
        // Editor keys act at the hovered mouse position, so each hover sets where the next keys
        // place or move things.
        driver.hover(.9, .3);
        driver.key(KeyEvent.KEYCODE_E);
        assertEquals(JellyScreen.STATE.STATE_EDIT, screen.state);
        driver.key(KeyEvent.KEYCODE_F);
        driver.hover(.9, .6);
        driver.key(KeyEvent.KEYCODE_M);
        driver.key(KeyEvent.KEYCODE_R);
        driver.key(KeyEvent.KEYCODE_4);
        // Checked by result: after these keys the last bacterium is a bumper turned 15 degrees
        // with dist 1.1.
        Bacteria bumper = screen.bacterias.lastElement();
        assertTrue(bumper instanceof Bumper);
        assertEquals(15, bumper.getAngle(), 1e-6);
        assertEquals(1.1, bumper.getDist(), 1e-6);
        driver.hover(1.1, .3);
        driver.key(KeyEvent.KEYCODE_B);
        driver.key(KeyEvent.KEYCODE_D);
        driver.key(KeyEvent.KEYCODE_N);
        driver.key(KeyEvent.KEYCODE_3);
        // Three bacteria were added in all, the last a small bacterium with dist .9.
        assertEquals(given + 3, screen.bacterias.size());
        assertEquals(Bacteria.TYPE_BACTERIA_SMALL, screen.bacterias.lastElement().getType());
        assertEquals(.9, screen.bacterias.lastElement().getDist(), 1e-6);

        driver.key(KeyEvent.KEYCODE_T);
        driver.hover(1.2, .5);
        driver.key(KeyEvent.KEYCODE_Y);
        driver.hover(.1, .9);
        driver.key(KeyEvent.KEYCODE_U);
        driver.hover(.5, .2);
        driver.key(KeyEvent.KEYCODE_K);
        driver.key(KeyEvent.KEYCODE_2);
        // the repeat count picks one of the four jelly sprites, so it stays within 1 to 4
        for (int i = 0; i < 2; i++) driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 4; i++) driver.key(KeyEvent.KEYCODE_DPAD_UP);
        driver.key(KeyEvent.KEYCODE_6);
        // Each placed x reads .01 more than the hovered one: hovers at 1.1, 1.2 and .5 give 1.11,
        // 1.21 and .51.
        assertEquals(1.11, level.start.x, 1e-3);
        assertEquals(1.21, level.end.x, 1e-3);
        assertEquals(.9, level.learnArea.cornerA.y, 1e-3);
        assertEquals(.51, level.learnArea.cornerB.x, 1e-3);
        double before = level.end.x;
        driver.key(KeyEvent.KEYCODE_9);
        // Key 9 scales end.x by 1.01 and takes .005: from 1.21 it gives about 1.2171.
        assertEquals(before * 1.01 - .005, level.end.x, 1e-4);

        // S writes levels.json to the app's files directory; the bumper was the second of the
        // three additions, so it sits at index given + 1 in the saved level.
        driver.key(KeyEvent.KEYCODE_S);
        File file = new File(driver.activity.getFilesDir(), "levels.json");
        Level.LevelsCapsule saved = new Gson().fromJson(new String(Files.readAllBytes(file.toPath())), Level.LevelsCapsule.class);
        Level written = saved.levels.get(1);
        assertEquals(given + 3, written.bacterias.length);
        assertEquals(15, written.bacterias[given + 1].angle, 1e-6);
        assertEquals(level.levelSuccesMinFood, written.levelSuccesMinFood);
        // Two steps down and four up end at 4 from any starting count, since the count is held
        // between 1 and 4.
        assertEquals(4, written.repeatPatternCount);

        driver.key(KeyEvent.KEYCODE_L);
        // After L, loading level 1 gives the original count again, without the saved edits.
        assertEquals(given, new Level().load(1).bacterias.length);
        driver.key(KeyEvent.KEYCODE_O);
        // O writes level 1's thumbnail as thumb_1.png in local storage.
        assertTrue(Gdx.files.local("thumb_1.png").exists());
        driver.key(KeyEvent.KEYCODE_I);
        // After I, level 1 loads as NONAME while level 2 keeps its own name.
        assertEquals("NONAME", new Level().load(1).name);
        assertEquals("2. Straight Ahead", new Level().load(2).name);
    }
}
