/*
 * Shared base for the game's screens: it owns the camera, sprite batch and a field of drifting
 * background particles, advances logic in fixed steps and forwards touches to an optional modal
 * dialog. Each frame, render(float) first runs update, which calls step as many times as the
 * elapsed time allows, and then draws the background and particles. Subclasses call renderDialog
 * after their own drawing, because the dialog opens its own batch and shape passes. A screen built
 * with another screen as particleSource shares that screen's particle list, so the particles carry
 * on unchanged when screens change.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;
import java.util.Vector;

public abstract class BaseJellyScreen implements Screen, InputProcessor {

    /**
     * Width of the 4:3 play area in world units, whose height is 1; the coordinate conversions
     * centre this area inside a wider viewport.
     */
    public static final float WIDTH_ASPECT = (float) 4 / 3;
    /**
     * Length of one logic step, about 1/60 s, so step runs roughly 60 times per second whatever
     * the frame rate.
     */
    private static final float LOGIC_UPDATE_INTERVAL = 0.01667f;
    /**
     * Static, so every screen and the static convertWidth2Screen share it; each constructor
     * replaces it, which leaves the most recently built screen's camera in use.
     */
    protected static OrthographicCamera camera;
    private static int counter = 0;
    float timeSum;
    Random random = new Random();
    JellyFeedGame game;
    boolean exitRight;
    protected SpriteBatch batch;
    protected Viewport viewport;
    private ShapeRenderer shapeRenderer;
    private Vector<Particle> particles = new Vector<Particle>();
    private Texture background;
    private Sprite backgroundSprite;
    private Texture smallDotTexture;
    private Sprite smallDotSprite;
    private Texture mediumDotTexture;
    private Sprite mediumDotSprite;
    private Texture bigDotTexture;
    private Sprite bigDotSprite;
    private Dialog dialog;
    private float particleScrollOffset;

    /**
     * Draws the background and particles in one batch pass. The viewport width and scroll offset
     * are passed so each particle can place itself, and subclasses draw over the result.
     */
    protected void render() {
        camera.update();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        backgroundSprite.setColor(1, 1, 1, 1);
        backgroundSprite.draw(batch);
        for (Particle p : particles) {
            p.render(batch, camera.viewportWidth, particleScrollOffset);
        }
        batch.end();
    }

    /**
     * Must be called outside a batch begin/end pair, because the dialog begins and ends the batch
     * and shape renderer itself.
     */
    protected void renderDialog() {
        if (dialog != null)
            dialog.render(batch, shapeRenderer, camera.viewportWidth);
    }


    /**
     * Maps alpha linearly from [from, to] onto [0, 1] and clamps the result: with from 0.2 and to
     * 0.5, alpha 0.35 gives 0.5, 0.1 gives 0 and 0.9 gives 1.
     */
    protected static float alphaFromTo(float alpha, float from, float to) {
        return Math.min(1, Math.max(0, (alpha - from) / (to - from)));
    }

    /**
     * Cosine ease from 0 to 1: x 0 gives cos(pi)/2+0.5 = 0, x 0.5 gives 0.5 and x 1 gives 1.
     */
    protected static float logoPosition(float x) {
        return (float) (Math.cos((1 + x) * Math.PI) / 2 + 0.5);
    }

    /**
     * A damped sine that starts at 0 and settles near 1 with decaying overshoot. For x 0 it gives
     * sin(-pi/2)+1 = 0, and at x 1 the factor 2^-10 leaves about 1.001.
     */
    public static float buttonPosition(float x) {
        float period = 0.4f;
        return (float) (Math.pow(2, -10 * x) * Math.sin((x - period / 4) * (2 * Math.PI) / period) + 1);
    }

    public void setParticleScrollOffset(float particleScrollOffset) {
        this.particleScrollOffset = particleScrollOffset;
    }

    protected void step() {
        for (Particle p: particles) {
            p.update();
        }
        ++counter;
        // When the dialog's outro ends, step returns true and the dialog is released here, so
        // renderDialog and touchDown see null afterwards.
        if (dialog != null) {
            if (dialog.step()) {
                dialog.dispose();
                dialog = null;
            }
        }
    }

    /**
     * A fixed-step accumulator: it keeps stepping while any time is owed, so timeSum ends between
     * minus one interval and zero, and the next frame pays that back. With timeSum 0 and delta
     * 0.05, three steps run and about -0.00001 is carried over.
     */
    public void update(float delta) {
        timeSum += delta;
        while (timeSum > 0) {
            step();
            timeSum -= LOGIC_UPDATE_INTERVAL;
        }
    }

    public BaseJellyScreen(JellyFeedGame game, BaseJellyScreen particleSource) {
        Gdx.app.log("Screen", "Attached");
        this.game = game;
        exitRight = Settings.getInstance().isExitRight();
        System.out.println("isExitRight " + exitRight);
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        // The world is at least 4/3 by 1; on screens of another shape one dimension is extended,
        // and the width conversions below offset for the extra width.
        viewport = new ExtendViewport(WIDTH_ASPECT, 1, camera);
        viewport.apply();
        // Centres the camera so that world (0,0) is the bottom-left corner of the view.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        shapeRenderer = new ShapeRenderer();
        // The newest screen takes all input, so touches reach this screen's touchDown.
        Gdx.input.setInputProcessor(this);

        background = new Texture(Gdx.files.internal("background.jpg"));
        backgroundSprite = new Sprite(background);
        // Using the same Vector keeps the particles continuous across screens, and the dot
        // textures are loaded only when there is no source.
        if (particleSource != null) {
            particles = particleSource.particles;
        } else {
            smallDotTexture = new Texture(Gdx.files.internal("dot.png"));
            smallDotSprite = new Sprite(smallDotTexture);
            float dotSize = 1f / 20;
            smallDotSprite.setSize(dotSize, dotSize);
            // Puts the origin at the sprite's top-right corner.
            smallDotSprite.setOrigin(smallDotSprite.getWidth(), smallDotSprite.getHeight());

            mediumDotTexture = new Texture(Gdx.files.internal("dot_medium.png"));
            mediumDotSprite = new Sprite(mediumDotTexture);
            mediumDotSprite.setSize(dotSize, dotSize);
            mediumDotSprite.setOrigin(mediumDotSprite.getWidth(), mediumDotSprite.getHeight());

            bigDotTexture = new Texture(Gdx.files.internal("dot_big.png"));
            bigDotSprite = new Sprite(bigDotTexture);
            bigDotSprite.setSize(dotSize, dotSize);
            bigDotSprite.setOrigin(bigDotSprite.getWidth(), bigDotSprite.getHeight());

            particles = new Vector<Particle>();
            int i;
            // Adds 40 small, 10 medium and 5 big dots spread over the 4:3 area. The last argument
            // is random in [0,1), [0,4) and [0,10) respectively.
            for (i = 0; i < 40; ++i) particles.add(new Particle(random.nextFloat() * WIDTH_ASPECT, random.nextFloat(), smallDotSprite, random.nextFloat()));
            for (i = 0; i < 10; ++i) particles.add(new Particle(random.nextFloat() * WIDTH_ASPECT, random.nextFloat(), mediumDotSprite, random.nextFloat() * 4));
            for (i = 0; i < 5; ++i) particles.add(new Particle(random.nextFloat() * WIDTH_ASPECT, random.nextFloat(), bigDotSprite, random.nextFloat() * 10));
        }
    }

    @Override
    public void render(float delta) {
        update(delta);
        render();
    }

    /**
     * The dot textures are left: the particles that draw them are handed on to the next screen.
     */
    @Override
    public void dispose() {
        background.dispose();
        batch.dispose();
        shapeRenderer.dispose();
        if (dialog != null) dialog.dispose();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        // A square as wide as the viewport, so the background always spans the full width.
        backgroundSprite.setSize(camera.viewportWidth, camera.viewportWidth);
        camera.update();
        // The dialog's overlay is drawn with this renderer, so its projection must follow the new
        // camera.
        shapeRenderer.setProjectionMatrix(camera.combined);
        // Lets the dialog rebuild its font for the new pixel height.
        if (dialog != null) dialog.resize();
        Gdx.app.log("Screen", "resize " + camera.viewportWidth + "  " + camera.viewportHeight);
    }

    /**
     * A null callback hides the matching button.
     */
    protected void showDialog(String message, Runnable onAccept, Runnable onReject) {
        dialog = new Dialog(message, onAccept, onReject);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float x = convertWidthPx2Float(screenX);
        float y = convertHeightPx2Float(screenY);
        // Without a dialog, every touch is reported as unhandled.
        return dialog != null && dialog.touchDown(x, y);
    }

    protected float convertWidth2GameUnits(float in) {
        // Turns a world x into play-area x by removing the margin to the left of the centred 4:3
        // area.
        return in - ((camera.viewportWidth - WIDTH_ASPECT) / 2);
    }

    /**
     * Converts pixels to play-area x. On a 16:9 screen the viewport is about 1.778 wide and the
     * margin is 0.222, so the left edge maps to -0.222 and the screen centre to 0.667, the middle
     * of the 4:3 area.
     */
    protected float convertWidthPx2Float(int w) {
        float tw = (float) w / Gdx.graphics.getWidth() * camera.viewportWidth;
        return tw - ((camera.viewportWidth - WIDTH_ASPECT) / 2);
    }

    public static float convertWidth2Screen(double w) {
        // The inverse of convertWidth2GameUnits: adds the margin back to a play-area x.
        return (float) ((camera.viewportWidth - WIDTH_ASPECT) / 2 + w);
    }

    /**
     * Flips screen y, which grows downward, so 0 is the bottom and 1 the top.
     */
    protected float convertHeightPx2Float(int h) {
        return 1f - (float) h / Gdx.graphics.getHeight();
    }
}
