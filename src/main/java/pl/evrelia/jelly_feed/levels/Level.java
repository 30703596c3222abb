/*
 * Keeps every game level in one static list and moves levels between that list and working copies.
 * Callers save an instance into a slot and load deep copies back out, and insert and swap
 * reorganise the slots. The static save and load turn the whole list into JSON with Gson and back
 * through a SaverInterface. Any index past the end of the list is padded with blank levels first.
 */
package pl.evrelia.jelly_feed.levels;

import com.google.gson.Gson;

import java.util.List;
import java.util.Vector;

import pl.evrelia.jelly_feed.Bacteria;
import pl.evrelia.jelly_feed.Rectangle2D;
import pl.evrelia.jelly_feed.SaverInterface;
import pl.evrelia.jelly_feed.Vector2D;

public class Level {
    /**
     * Shared by all instances and replaced wholesale by the static load.
     */
    private static Vector<Level> levels = new Vector<Level>();
    public String name = "NONAME";
    public Vector2D start = new Vector2D();
    public Vector2D end = new Vector2D();
    public Rectangle2D learnArea = new Rectangle2D(new Vector2D(), new Vector2D());
    public BacteriaHelper[] bacterias = new BacteriaHelper[]{};
    public int levelSuccesMinFood = 0;
    public int maxPathLength;
    public Vector2D locationOnWorldMap = new Vector2D();
    public int repeatPatternCount = 1;

    /**
     * Wraps the list so the JSON has one top-level object with a levels field.
     */
    public static class LevelsCapsule {
        public Vector<Level> levels;

    }

    /**
     * Pads the list so index which exists, then inserts a blank level there; for example, with 2
     * levels, insert(4) pads to 5 and then inserts, leaving 6.
     */
    public static void insert(int which) {
        while (Level.levels.size() < which + 1) {
            levels.add(new Level());
        }
        Level.levels.insertElementAt(new Level(), which);
    }

    /**
     * Moves the level at which one place later, swapping it with its neighbour; for example, [A,
     * B, C] with swap(0) becomes [B, A, C].
     */
    public static void swap(int which) {
        while (Level.levels.size() < which + 2) {
            levels.add(new Level());
        }
        Level.levels.insertElementAt(Level.levels.remove(which), which + 1);
    }


    public void save(int which, List<Bacteria> bacterias) {
        while (Level.levels.size() < which + 1) {
            levels.add(new Level());
        }
        // Copies this level's fields into the stored slot first. The bacterias copied there are
        // then replaced by the array built below, which the stored level and this instance share.
        levels.get(which).set(this);
        this.bacterias = new BacteriaHelper[bacterias.size()];
        for (int i = 0; i < bacterias.size(); i++) {
            Bacteria b = bacterias.get(i);
            // Each bacterium's getDist value is stored as the helper's scale.
            this.bacterias[i] = new BacteriaHelper(new Vector2D(b.x, b.y), b.getType(), b.getDist(), b.getAngle());
        }
        levels.get(which).bacterias = this.bacterias;
        System.out.println("SAVED! " + which);
    }

    /**
     * Returns a fresh deep copy, so edits to it leave the stored level unchanged until it is
     * saved.
     */
    public Level load(int which) {
        while (levels.size() < which + 1) {
            levels.add(new Level());
        }
        Level l = new Level();
        l.set(levels.get(which));
        System.out.println("LOADED! " + which);
        return l;
    }

    /**
     * Deep-copies every field so the two levels share no vectors or bacteria. The name, points,
     * learnArea corners and bacterias of from must be non-null.
     */
    private void set(Level from) {
        this.name = new String(from.name);
        this.start = new Vector2D(from.start);
        this.end = new Vector2D(from.end);
        this.learnArea = new Rectangle2D();
        this.learnArea.cornerA = new Vector2D(from.learnArea.cornerA);
        this.learnArea.cornerB = new Vector2D(from.learnArea.cornerB);
        bacterias = new BacteriaHelper[from.bacterias.length];
        for (int i = 0; i < bacterias.length; i++) {
            bacterias[i] = new BacteriaHelper(new Vector2D(from.bacterias[i].position), from.bacterias[i].type, from.bacterias[i].scale, from.bacterias[i].angle);
        }
        this.levelSuccesMinFood = from.levelSuccesMinFood;
        this.maxPathLength = from.maxPathLength;
        this.locationOnWorldMap = new Vector2D(from.locationOnWorldMap);
        this.repeatPatternCount = from.repeatPatternCount;
    }

    public static void save(SaverInterface saver, Runnable continueRunnable) {
        System.out.println(new Gson().toJson(levels));
        LevelsCapsule lc = new LevelsCapsule();
        lc.levels = levels;
        saver.save(new Gson().toJson(lc));
    }

    public static void load(SaverInterface saver, Runnable continueRunnable) {
        String s = saver.load();
        // A null string, or a parse result without a list, leaves the current levels unchanged.
        if (s != null) {
            LevelsCapsule lc = new Gson().fromJson(s, LevelsCapsule.class);
            if (lc != null && lc.levels != null) {
                Level.levels = lc.levels;
            }
        }
    }
}
