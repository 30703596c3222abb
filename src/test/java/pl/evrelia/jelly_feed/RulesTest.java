/*
 * Checks the game's rules with plain JUnit, with no Android runner. Program replays are turned
 * into a Timeline, and Bumper's kill and bounce sides are probed with ball-sized circles. A
 * hand-built Timeline is queried between and beyond its events. The level list is edited and
 * persisted as JSON through a SaverInterface. straightRight builds one fixed pattern that the
 * replay tests reuse, and last reads a timeline's final point. Level.load, insert, swap and save
 * are static calls on a list that new Level().load then reads, so the level test's steps only hold
 * in the order written.
 */
package pl.evrelia.jelly_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Circle;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import pl.evrelia.jelly_feed.levels.BacteriaHelper;
import pl.evrelia.jelly_feed.levels.Level;

/** The rules the play screen rests on: replay, bumpers, timeline and the level list. */
public class RulesTest {

    /** A pattern drawn to the right from (.2, .5) to (.4, .5) in the screen's .02 steps. */
    private static Program straightRight() {
        Program program = new Program(null);
        // Eleven points, i from 0 to 10, so ten steps of .02 cover the .2 span.
        for (int i = 0; i <= 10; i++) program.add(new Vector2D(.2 + i * .02, .5));
        program.finishProgram();
        return program;
    }

    private static Vector2D last(Timeline timeline) {
        return timeline.getEventAtIndex(timeline.size() - 1).getPoint();
    }

    @Test
    public void replayRepeatsThePatternFromItsEndThenWalksToTheExit() {
        // Replay starts at the pattern's end, (.4, .5), and plays the drawn steps twice: 1 + 2 ×
        // 10 = 21 events, ending at .4 + 2 × .2 = .8 on the same y.
        Timeline twice = straightRight().getTimeLine(2, null, Collections.emptyList());
        assertEquals(21, twice.size());
        assertEquals(.8, last(twice).x, 1e-4);
        assertEquals(.5, last(twice).y, 1e-4);

        Timeline toExit = straightRight().getTimeLine(1, new Vector2D(.6, .8), Collections.emptyList());
        // Progress is spread by event count: event 0 is at 0 and event 1 at 1/size.
        assertEquals(0, toExit.getEventAtIndex(0).getProgress(), 0);
        assertEquals(1f / toExit.size(), toExit.getEventAtIndex(1).getProgress(), 1e-6);
        // After one replay to (.6, .5), the path walks toward the exit and stops within one .02
        // step of it.
        assertTrue(last(toExit).distance(new Vector2D(.6, .8)) <= .02);
    }

    @Test
    public void bumperBouncesOnOneSideAndKillsOnTheOther() {
        // Scale 1 at angle 0 puts the kill side toward smaller x and the bounce side toward larger
        // x, each probed with a circle of radius .025.
        Bumper upright = new Bumper(.6f, .5f, null, 1, 0);
        assertTrue(upright.overlapsKill(new Circle(.52f, .5f, .025f)));
        assertFalse(upright.overlapsBump(new Circle(.52f, .5f, .025f)));
        assertTrue(upright.overlapsBump(new Circle(.68f, .5f, .025f)));
        assertFalse(upright.overlapsKill(new Circle(.68f, .5f, .025f)));
        // A circle well above the bumper touches neither side.
        assertFalse(upright.overlapsKill(new Circle(.6f, .7f, .025f)));

        // Turned by 90 degrees, the bounce side faces larger y and the kill side faces smaller y.
        Bumper turned = new Bumper(.6f, .5f, null, 1, 90);
        assertTrue(turned.overlapsBump(new Circle(.6625f, .52f, .025f)));
        assertTrue(turned.overlapsKill(new Circle(.6625f, .36f, .025f)));
        assertFalse(turned.overlapsKill(new Circle(.6625f, .52f, .025f)));

        // Scale 2 reaches x .45, which scale 1 does not, so the sides' reach grows with scale.
        assertTrue(new Bumper(.6f, .5f, null, 2, 0).overlapsKill(new Circle(.45f, .5f, .025f)));
        assertFalse(upright.overlapsKill(new Circle(.45f, .5f, .025f)));

        Bumper stays = new Bumper(.6f, .5f, null, 1, 30);
        // A hundred updates leave the angle and offset as they were: this bumper neither turns nor
        // drifts by itself.
        for (int i = 0; i < 100; i++) stays.update();
        assertEquals(30, stays.getAngle(), 0);
        assertEquals(0, stays.additionalPos.len(), 0);
    }

    @Test
    public void replayIsReflectedOffABumpersBounceSide() {
        // At 180 degrees the bounce side faces smaller x, toward the pattern moving right.
        List<Bumper> facingLeft = Collections.singletonList(new Bumper(.6f, .5f, null, 1, 180));
        Timeline timeline = straightRight().getTimeLine(2, null, facingLeft);
        boolean bounced = false;
        double furthest = 0;
        for (int i = 0; i < timeline.size(); i++) {
            Vector2D p = timeline.getEventAtIndex(i).getPoint();
            // hasBoinkSound marks the event where the path met the bounce side.
            bounced |= timeline.getEventAtIndex(i).hasBoinkSound();
            furthest = Math.max(furthest, p.x);
            // No replay sample may touch the kill side.
            assertFalse(facingLeft.get(0).overlapsKill(new Circle((float) p.x, (float) p.y, .025f)));
        }
        assertTrue(bounced);
        assertTrue(furthest < .6625 - .025);
        // Once reflected, the replay ends left of the bumper, still at y .5.
        assertTrue(last(timeline).x < .6);
        assertEquals(.5, last(timeline).y, 1e-4);
    }

    @Test
    public void timelineInterpolatesClampsAndReportsABounceOnce() {
        Timeline timeline = new Timeline();
        // Three events at progress 0, .5 and 1; only the middle one carries the bounce flag.
        timeline.add(0, new Vector2D(0, 0), false, 0);
        timeline.add(.5f, new Vector2D(1, 2), true, 1);
        timeline.add(1, new Vector2D(3, 2), false, 1);
        // At .25, halfway to the second event, the point is halfway from (0, 0) to (1, 2).
        assertEquals(.5, timeline.getPointAt(.25f).x, 1e-6);
        assertEquals(1, timeline.getPointAt(.25f).y, 1e-6);
        // The flag shows at .6, the first query past the bounce event, and is gone by .7.
        assertTrue(timeline.getPointAt(.6f).flag);
        assertFalse(timeline.getPointAt(.7f).flag);
        assertEquals(1, timeline.getPointAt(.7f).index);
        // Progress outside 0 to 1 is clamped to the first and last points.
        assertEquals(0, timeline.getPointAt(-1).x, 1e-6);
        assertEquals(3, timeline.getPointAt(2).x, 1e-6);
    }

    @Test
    public void levelsInsertSwapSaveAndLoad() {
        // A one-element array lets the anonymous saver replace the stored JSON; it starts with two
        // levels, A and B.
        final String[] stored = {"{\"levels\":[{\"name\":\"A\"},{\"name\":\"B\"}]}"};
        SaverInterface saver = new SaverInterface() {
            public void save(String json) {
                stored[0] = json;
            }

            public String load() {
                return stored[0];
            }
        };
        Level.load(saver, null);
        // Inserting at 1 puts a NONAME level there and shifts B to index 2.
        Level.insert(1);
        assertEquals("NONAME", new Level().load(1).name);
        assertEquals("B", new Level().load(2).name);
        // swap(0) exchanges levels 0 and 1, so the list reads NONAME, A, B.
        Level.swap(0);
        assertEquals("NONAME", new Level().load(0).name);
        assertEquals("A", new Level().load(1).name);

        Level edited = new Level().load(2);
        edited.repeatPatternCount = 3;
        Vector<Bacteria> bacterias = new Vector<>();
        bacterias.add(new Bumper(.7f, .4f, null, 1.5f, 45));
        // The edit reaches the list only through save(2, ...), and Level.save then writes the
        // whole list as JSON into stored.
        edited.save(2, bacterias);
        Level.save(saver, null);
        // Loading JSON with no levels key leaves level 2 as B.
        Level.load(new SaverInterface() {
            public void save(String json) {
            }

            public String load() {
                return "{}";
            }
        }, null);
        assertEquals("B", new Level().load(2).name);

        // The insert shifts B to index 3, so finding B at 2 after the reload shows that the saved
        // JSON replaced the list.
        Level.insert(0);
        Level.load(saver, null);
        Level reloaded = new Level().load(2);
        assertEquals("B", reloaded.name);
        assertEquals(3, reloaded.repeatPatternCount);
        // The bumper comes back as a BacteriaHelper record of its type, scale, angle and position.
        BacteriaHelper bumper = reloaded.bacterias[0];
        assertEquals(Bacteria.TYPE_BUMPER, bumper.type);
        assertEquals(1.5, bumper.scale, 1e-6);
        assertEquals(45, bumper.angle, 1e-6);
        assertEquals(.7, bumper.position.x, 1e-6);
    }
}
