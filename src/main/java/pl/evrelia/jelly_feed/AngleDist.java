/*
 * Polar pair stored in Vector2D's fields: x holds the angle and y the distance. This class adds a
 * setter only for the angle.
 */
package pl.evrelia.jelly_feed;

public class AngleDist extends Vector2D {


    public AngleDist(double angle, double dist) {
        super(angle, dist);
    }

    public void setAngle(double angle) {
        x = angle;
    }

    public double getAngle() {
        return x;
    }

    public double getDist() {
        return y;
    }

    @Override
    public String toString() {
        return "AngleDist a:" + getAngle() + "  dist:" + getDist();
    }

}
