/*
 * Runs an in-game tutorial as a fixed sequence of twelve steps. Each step pairs a hint sprite at a
 * relative position with one line of caption text. switchToNextStep walks the list and loads each
 * step's sprite and caption layout. render draws the sprite and renderText draws the caption, and
 * both are faded by one shared alpha. resize rebuilds the font from the current screen height and
 * must run before any step loads, which the constructor ensures.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Tutorial {
    /**
     * One tutorial stage. mySprite stays null until stepLoad builds it from spritePath, and only
     * text[0] is ever shown.
     */
    private static class Step {
        MySprite mySprite;
        float posX;
        float posY;
        float angle;
        String spritePath;
        String text[];

        public Step(float posX, float posY, float angle, String spritePath, String text[]) {
            this.posX = posX;
            this.posY = posY;
            this.angle = angle;
            this.spritePath = spritePath;
            this.text = text;
        }
    }

    /**
     * Relative width and height for each hint image, keyed by file name. stepLoad looks up the
     * current step's spritePath here, so every image a step uses needs an entry. The map is
     * static, so each constructor call just overwrites the same keys.
     */
    static HashMap<String, Vector2D> sizeMap = new HashMap<String, Vector2D>();

    /**
     * Null before the first step and again after the last one; render and renderText draw nothing
     * while it is null.
     */
    Step currentStep;
    GlyphLayout glyphLayout = new GlyphLayout();
    BitmapFont font;
    /**
     * Opacity applied to both the sprite and the caption.
     */
    float alpha = 1;
    List<Step> steps;

    public Tutorial() {
        sizeMap.put("tut_arrow1.png", new Vector2D(0.132F, 0.158F));
        sizeMap.put("tut_arrow2.png", new Vector2D(0.19F, 0.143F));
        sizeMap.put("tut_arrow3.png", new Vector2D(0.106F, 0.10F));
        sizeMap.put("tut_path1.png", new Vector2D(0.325F, 0.164F));
        sizeMap.put("tut_path2.png", new Vector2D(0.334F, 0.164F));
        sizeMap.put("tut_path3.png", new Vector2D(0.095F, 0.280F));
        sizeMap.put("tut_path4.png", new Vector2D(0.274F, 0.093F));
        sizeMap.put("tut_path5.png", new Vector2D(0.284F, 0.091F));
        // Steps are added in the order switchToNextStep walks them.
        steps = new Vector<Step>();
        steps.add(new Step(0.110F, 0.340F, 0, "tut_arrow1.png", new String[]{"This is Jelly, it loves to swim and eat!"}));
        steps.add(new Step(0.800F, 0.380F, 0, "tut_arrow3.png", new String[]{"Here is the food we will use to feed Jelly on."}));
        steps.add(new Step(0.300F, 0.270F, 0, "tut_arrow1.png", new String[]{"Here is an area where you can draw a pattern."}));
        steps.add(new Step(0.440F, 0.500F, 0, "tut_path1.png", new String[]{"Jelly will learn that pattern..."}));
        steps.add(new Step(0.745F, 0.635F, 0, "tut_path2.png", new String[]{"...and it will repeat it as it moves..."}));
        steps.add(new Step(1.050F, 0.760F, 0, "tut_path2.png", new String[]{"...as many times as many tails it has."}));
        steps.add(new Step(1.172F, 0.700F, 0, "tut_path3.png", new String[]{"After Jelly is tired of repeating it will swim..."}));
        steps.add(new Step(1.135F, 0.470F, 0, "tut_path3.png", new String[]{"...to place marked with 'X' using shortest path."}));
        steps.add(new Step(1.050F, 0.220F, 0, "tut_arrow2.png", new String[]{"It ends here if it picked all food available."}));
        steps.add(new Step(0.420F, 0.460F, 0, "tut_path4.png", new String[]{"If you die on obstacle or fail to collect all food..."}));
        steps.add(new Step(0.720F, 0.470F, 0, "tut_path5.png", new String[]{"You start again trying different pattern."}));
        // The only step drawn with a nonzero angle, -30.
        steps.add(new Step(0.970F, 0.410F, -30, "tut_path5.png", new String[]{"Have fun!"}));
        // Creates the font before any step can be loaded, because stepLoad lays out text with it.
        resize();
    }

    public void render(SpriteBatch batch) {
        if (currentStep != null) {
            currentStep.mySprite.setAlpha(alpha);
            // Only posX is converted to screen units; posY is passed to MySprite unconverted.
            currentStep.mySprite.draw(batch, currentStep.angle, JellyScreen.convertWidth2Screen(currentStep.posX), currentStep.posY, 1, 1, 0.5F, 0.5F);
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void renderText(SpriteBatch batch) {
        if (currentStep != null) {
            font.setColor(1, 1, 1, 1);
            // Centres the cached caption horizontally using the width measured in glyphLayout, and
            // raises it to twice the text height; for example, on an 800-pixel-wide screen a
            // 300-pixel line starts at x 250.
            font.getCache().setPosition((Gdx.graphics.getWidth() - glyphLayout.width) / 2, glyphLayout.height * 2);
            font.getCache().draw(batch, alpha);
        }
    }

    /**
     * Per-frame hook that only updates the fade level.
     */
    public void step(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Call again after the screen height changes so the caption keeps its size; at 1080 pixels
     * high the font size is 75 (1080 × 0.07 = 75.6, truncated).
     */
    public void resize() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("blackjack.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int) (Gdx.graphics.getHeight() * 0.07F);
        // Releases the previous font's resources before it is replaced.
        if (font != null) font.dispose();
        font = generator.generateFont(parameter);
        generator.dispose(); // don't forget to dispose to avoid memory leaks!
        // Re-measures and re-caches the current caption, since the old layout and cache were built
        // with the disposed font.
        if (glyphLayout != null) {
            glyphLayout.reset();
            if (currentStep != null) {
                glyphLayout.setText(font, currentStep.text[0]);
                font.getCache().setText(currentStep.text[0], 0, 0);
            }
        }
    }

    /**
     * Builds the step's sprite at the size from sizeMap and caches its caption at 0,0; renderText
     * moves the cache into place on each draw. Requires currentStep to be non-null and the font to
     * exist.
     */
    private void stepLoad() {
        Vector2D spriteSize = sizeMap.get(currentStep.spritePath);
        currentStep.mySprite = new MySprite(currentStep.spritePath, (float) spriteSize.x, (float) spriteSize.y);
        if (glyphLayout != null) {
            glyphLayout.reset();
            if (currentStep != null) {
                glyphLayout.setText(font, currentStep.text[0]);
                font.getCache().setText(currentStep.text[0], 0, 0);
            }
        }
    }

    /**
     * Returns true when a step is now active. The first call starts step 0 and each later call
     * moves to the next. The call after the last step clears currentStep and returns false, so a
     * further call starts again from step 0.
     */
    public boolean switchToNextStep() {
        boolean ret = false;
        if (currentStep == null) {
            currentStep = steps.get(0);
            stepLoad();
            ret = true;
        } else if (steps.indexOf(currentStep) == steps.size() - 1) {
            currentStep = null;
        } else {
            int index = steps.indexOf(currentStep);
            currentStep = steps.get(index + 1);
            stepLoad();
            ret = true;
        }
        return ret;
    }
}
