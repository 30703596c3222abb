package pl.evrelia.jelly_feed;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

/**
 * A bumper: a fixed paddle the size of its sprite, .125 by .25 times its scale, turned by angle
 * about the sprite's pivot at (1, 0.5), as Bacteria.render draws it. The half at the pivot
 * bounces the jelly, the far half kills it. At angle 0 both long faces are vertical.
 */
public class Bumper extends Bacteria {

    static final float WIDTH = .125f;
    static final float HEIGHT = .25f;

    public Bumper(float x, float y, MySprite sprite, float scale, float angle) {
        super(x, y, sprite, scale, 0, false, TYPE_BUMPER);
        this.angle = angle;
    }

    /**
     * Keeps the bumper's place and angle: only the blink and death counters run.
     */
    @Override
    public boolean update() {
        float keptAngle = angle;
        boolean dead = super.update();
        angle = keptAngle;
        additionalPos.setZero();
        return dead;
    }

    public boolean overlapsBump(Circle c) {
        return overlapsHalf(c, -WIDTH / 2);
    }

    public boolean overlapsKill(Circle c) {
        return overlapsHalf(c, -WIDTH);
    }

    /**
     * Turns the circle into the unrotated frame around the pivot and tests it against the half
     * of the paddle that starts at left (in unscaled units, from the pivot).
     */
    private boolean overlapsHalf(Circle c, float left) {
        double rad = Math.toRadians(angle);
        float dx = c.x - (x + WIDTH / 2);
        float dy = c.y - y;
        float localX = (float) (dx * Math.cos(rad) + dy * Math.sin(rad));
        float localY = (float) (-dx * Math.sin(rad) + dy * Math.cos(rad));
        Rectangle half = new Rectangle(left * dist, -HEIGHT / 2 * dist, WIDTH / 2 * dist, HEIGHT * dist);
        return Intersector.overlaps(new Circle(localX, localY, c.radius), half);
    }
}
