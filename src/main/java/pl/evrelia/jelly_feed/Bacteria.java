/*
 * A food item, bacterium or bumper, drawn as a drifting, turning sprite around a fixed base
 * position. Each update advances a randomly seeded counter that drives a wandering angle and a
 * tiny drift, and counts down the blink and removal timers. render reads those timers: while
 * blinking it hides the sprite on alternate 8-frame stretches, and during removal it shrinks,
 * spins and slides the sprite. update returns true on the frame the removal countdown reaches
 * zero.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Bacteria extends Vector2 {

    public static final int TYPE_FOOD = 0;
    public static final int TYPE_BACTERIA = 1;
    public static final int TYPE_BACTERIA_SMALL = 2;
    public static final int TYPE_BUMPER = 3;
    float speed = 0.0001f;
    float dist;
    float originalDist;
    float radius;
    float angle;
    int counter;
    Random random = new Random();
    Vector2 additionalPos = new Vector2();
    MySprite sprite;
    public int id;
    boolean food;
    int blinkTimer;
    private static final int BLINK_TIME = 200;

    public static final int DIE_TIME = 10;
    float xDelta, yDelta;
    /**
     * -1 means no removal is pending. update keeps decrementing it, so it reaches 0 only DIE_TIME
     * updates after remove.
     */
    int dieCounter = -1;

    int type;

    public Bacteria(float x, float y, MySprite sprite, float dist, float radius, boolean food, int type) {
        super(x, y);
        this.food = food;
        this.sprite = sprite;
        this.radius = radius;
        // A random starting phase keeps separate instances from moving in step.
        counter = random.nextInt();
        this.dist = dist;
        this.originalDist = dist;
        this.type = type;
    }

    public float getAngle() {
        return angle;
    }


    public void setDist(float dist) {
        this.dist = dist;
    }

    public float getDist() {
        return dist;
    }

    public int getType() {
        return type;
    }

    public boolean isFood() {
        return food;
    }

    /**
     * Scales with dist, which render shrinks during removal, so the hit radius shrinks along with
     * the sprite.
     */
    public float getRadius() {
        return radius * dist;
    }

    public void remove(Vector2 delta) {
        xDelta = delta.x;
        yDelta = delta.y;
        // Starts the DIE_TIME-step removal, during which the sprite moves toward this offset while
        // it shrinks.
        dieCounter = DIE_TIME;
    }

    public boolean update() {
        blinkTimer--;
        counter++;
        dieCounter--;
        // Four sinusoids of amplitude 180 give a slowly wandering heading between -720 and 720
        // degrees.
        angle = (float) Math.sin(counter * 0.0018) * 180 + (float) Math.cos(counter * 0.006) * 180 + (float) Math.sin(counter * 0.0013) * 180 + (float) Math.cos(counter * 0.00021) * 180;
        // Speed magnitude is at most 0.000045, and because it changes sign the drift can reverse.
        speed = (float) Math.sin(counter * 0.00018) * 0.00003f + (float) Math.cos(counter * 0.00007) * 0.000015f;
        float dX = (float) (speed * Math.cos(Math.toRadians(angle)));
        float dY = (float) (speed * Math.sin(Math.toRadians(angle)));
        // The 0.99999 decay bounds the accumulated drift near 0.000045 / 0.00001 = 4.5 units per
        // axis.
        additionalPos = additionalPos.add(dX, dY).scl(0.99999f);

        return dieCounter == 0;
    }


    public void blink() {
        blinkTimer = BLINK_TIME;
    }

    public void setAlpha(float alpha) {
        sprite.setAlpha(alpha);
    }

    public void render(SpriteBatch sb, float emuWidth, float xOffset, float yOffset) {

        // While blinking, the sprite shows only when blinkTimer / 8 is odd: 200 gives 25 and
        // draws, 199 to 192 give 24 and hide, 191 to 184 draw again.
        if (blinkTimer <= 0 || blinkTimer / 8 % 2 != 0) {
            if (dieCounter > 0) {
                // At dieCounter 5, prog is 0.5, so the sprite is drawn at half size, halfway to
                // the delta offset, and turned 150 degrees further. The shrink is written back
                // into dist.
                float prog = dieCounter / (float) DIE_TIME;
                dist = originalDist * (prog);
                sprite.draw(sb, angle + (DIE_TIME - dieCounter) * 30, xOffset + convertWidth2Screen(x + additionalPos.x + (1 - prog) * xDelta, emuWidth), y + yOffset + additionalPos.y + (1 - prog) * yDelta, dist, dist, 0.5f, 0.5f);
            } else {
                // Only x is shifted for the viewport; y is used as given plus yOffset.
                sprite.draw(sb, angle, xOffset + convertWidth2Screen(x + additionalPos.x, emuWidth), y + yOffset + additionalPos.y, dist, dist, 0.5f, 0.5f);
            }
        }
    }


    // Centers the 4:3 play area horizontally within the viewport width.
    protected float convertWidth2Screen(double screenX, float emuWidth) {
        // If emuWidth exceeds WIDTH_ASPECT by 0.4, every x shifts right by 0.2; a narrower
        // viewport gives a negative shift.
        return (float) ((emuWidth - BaseJellyScreen.WIDTH_ASPECT) / 2 + screenX);
    }

}
