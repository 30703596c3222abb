/*
 * A round menu button made of up to three layered sprites that rock together around its position.
 * update advances a random-phase counter into a small rocking angle unless rotation is disabled.
 * render draws the button, frame and optional extra sprite at scales raised by addScale and by a
 * 10% boost, and touched tests a circle sized from the frame sprite. getAnimationFrom lets a
 * replacement button continue another button's motion.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class BacteriaButton extends Vector2 {

    float scale;
    float angle;
    MySprite spriteFrame;
    MySprite spriteButton;
    float speed = 0.0001f;
    int counter;
    boolean visible = true;
    Random random = new Random();
    boolean extraScale;
    float addScale;
    MySprite additionalSprite;
    boolean rotationDisabled;

    public BacteriaButton(float x, float y, MySprite spriteFrame, MySprite spriteButton, float scale) {
        super(x, y);
        this.spriteFrame = spriteFrame;
        this.spriteButton = spriteButton;
        this.scale = scale;
        counter = random.nextInt();
    }

    public void setRotationDisabled(boolean rotationDisabled) {
        this.rotationDisabled = rotationDisabled;
    }

    public void setExtraScale(boolean extraScale) {
        this.extraScale = extraScale;
    }

    public boolean hasExtraScale() {
        return extraScale;
    }

    public void setAddScale(float addScale) {
        this.addScale = addScale;
    }


    /**
     * Copying angle, counter and position lets a new button take over without a jump in its
     * rocking.
     */
    public void getAnimationFrom(BacteriaButton b) {
        angle = b.angle;
        counter = b.counter;
        set(b.x, b.y);
    }


    public boolean update() {
        counter++;
        if (!rotationDisabled) {
            // Each term spans ±10, so the rocking stays within ±40 degrees; while disabled, the
            // last angle is kept.
            angle = (float) Math.sin(counter * 0.0018) * 10 + (float) Math.cos(counter * 0.006) * 10 + (float) Math.sin(counter * 0.0013) * 10 + (float) Math.cos(counter * 0.00021) * 10;
        }

        // Always false; the return value carries no information here.
        return false;
    }

    public void setAdditionalSprite(MySprite additionalSprite) {
        this.additionalSprite = additionalSprite;
    }


    public boolean hasAdditionalSprite() {
        return additionalSprite != null;
    }


    public boolean touched(float tx, float ty) {
        // Hit radius is a third of the frame size times (addScale + scale): scale 1, addScale 0.2
        // and size 0.3 give 0.12. The touch is compared with the unshifted x, so it must be in
        // play-area coordinates. A hidden button never matches.
        return visible && new Vector2(tx, ty).dst(this) < (addScale + scale) * spriteFrame.getSize() / 3;
    }

    public void render(SpriteBatch sb, float emuWidth) {
        if (visible) {
            // extraScale enlarges every layer by 10%.
            float extraScaleFactor = hasExtraScale() ? 1.1f : 1f;
            if (spriteButton != null) {
                spriteButton.draw(sb, angle, convertWidth2Screen(x, emuWidth), y, (1f + addScale) * extraScaleFactor, (1f + addScale) * extraScaleFactor, 0.5f, 0.5f);
            }
            if (spriteFrame != null) {
                spriteFrame.draw(sb, angle, convertWidth2Screen(x, emuWidth), y, (scale + addScale) * extraScaleFactor, (scale + addScale) * extraScaleFactor, 0.5f, 0.5f);
            }
            if (additionalSprite != null) {
                // Errors from drawing this layer are caught so the rest of the frame still
                // renders.
                try {
                    additionalSprite.draw(sb, angle, convertWidth2Screen(x, emuWidth), y, (0.8f + addScale) * extraScaleFactor, (0.8f + addScale) * extraScaleFactor, 0.5f, 0.5f);
                } catch (Exception e) {
                }
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // Centers the 4:3 play area horizontally within the viewport width.
    private float convertWidth2Screen(double screenX, float emuWidth) {
        return (float) ((emuWidth - BaseJellyScreen.WIDTH_ASPECT) / 2 + screenX);
    }

    public void dispose() {
        // Only the frame and button sprites are released here; both must be non-null, unlike in
        // render.
        spriteFrame.dispose();
        spriteButton.dispose();
    }
}
