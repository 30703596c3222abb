/*
 * Mutable 2D vector of doubles for game positions, with conversions to and from libGDX's float
 * Vector2.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.math.Vector2;

public class Vector2D {
    public double x, y;
    public boolean flag;
    public int index;

    public Vector2D() {

    }

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;

    }

    public Vector2D(Vector2D v) {
        this.x = v.x;
        this.y = v.y;
    }

    public double distance(Vector2 v) {
        return Vector2D.distance(x, y, v.x, v.y);
    }

    public double distance(Vector2D v) {
        double x_d = v.x - this.x;
        double y_d = v.y - this.y;
        return Math.sqrt(x_d * x_d + y_d * y_d);
    }

    /**
     * The mixed double and float parameters let callers pass a Vector2's float components
     * directly.
     */
    public static double distance(double x1, double y1, float x2, float y2) {
        double x_d = x2 - x1;
        double y_d = y2 - y1;
        return Math.sqrt(x_d * x_d + y_d * y_d);
    }

    /**
     * add and mul return new vectors, while addToMe and scaleMe change this one and return it for
     * chaining.
     */
    public Vector2D add(Vector2D v) {
        return new Vector2D(x + v.x, y + v.y);
    }

    public Vector2D add(Vector2 v) {
        return new Vector2D(x + v.x, y + v.y);
    }

    public Vector2D addToMe(Vector2 v) {
        this.x += v.x;
        this.y += v.y;
        return this;
    }

    public Vector2D scaleMe(float f) {
        this.x *= f;
        this.y *= f;
        return this;
    }

    public Vector2D mul(double gain) {
        return new Vector2D(x * gain, y * gain);
    }

    /**
     * Returns a new unit vector, so (3,4) becomes (0.6,0.8); a zero vector yields (0,0) instead of
     * dividing by zero.
     */
    public Vector2D normalize() {
        Vector2D ret = new Vector2D();
        double norm = Math.sqrt(x * x + y * y);
        if (norm != 0) {
            ret.x = x / norm;
            ret.y = y / norm;
        }
        return ret;
    }

    @Override
    public String toString() {
        return "x:" + x + " y:" + y;
    }

    public Vector2 toVector2() {
        // Narrows both components to float.
        return new Vector2((float) this.x, (float) this.y);
    }
}
