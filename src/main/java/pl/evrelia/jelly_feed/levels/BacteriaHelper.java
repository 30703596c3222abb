/*
 * Plain data record of one bacterium's position, type, scale and angle, built by Level when saving
 * and copied when loading.
 */
package pl.evrelia.jelly_feed.levels;

import pl.evrelia.jelly_feed.Vector2D;

public class BacteriaHelper {
    public Vector2D position;
    public int type;
    public float scale = 1;
    public float angle;

    public BacteriaHelper(Vector2D pos, int type, float scale, float angle) {
        this.position = pos;
        this.type = type;
        this.scale = scale;
        this.angle = angle;
    }
}
