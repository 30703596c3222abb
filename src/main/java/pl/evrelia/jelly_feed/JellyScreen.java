/*
 * Runs one level of the game: the player drags a path inside the level's learn area, and on
 * release the path becomes a timeline that a background thread replays to move the jelly through
 * the level. The render thread calls update, which runs step at a fixed rate; step copies the
 * replayed position into jellyPosition, tests it against bacteria, bumpers, food and the exit, and
 * moves the state machine INTRO → LEARN → FOLLOW → OUTRO. The replay thread and the input handlers
 * share state, jellyPositionAnimated and bubblesOnScreen, and restart joins any running replay
 * before it rebuilds the level's lists. Number keys and letter keys edit, move, scale and save
 * levels.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import pl.evrelia.jelly_feed.levels.BacteriaHelper;
import pl.evrelia.jelly_feed.levels.Level;

/**
 * Uses camera, viewport, game, exitRight, the dialog methods and the pixel-to-unit conversions
 * from BaseJellyScreen.
 */
public class JellyScreen extends BaseJellyScreen {
    /**
     * Length of the death animation in logic steps: restart sets jellyFailCounter to it, step
     * lowers it by one each step, and render draws the death blink while it is above zero. At
     * about 0.0167 s per step, 20 steps last about a third of a second.
     */
    static final int JELLY_FAIL_COUNTER = 20;


    // number of steps for fade
    public static final int INTRO_TIME = 300;
    /**
     * At about 60 steps a second, the 300-step intro lasts about 5 s and the 200-step outro about
     * 3.3 s.
     */
    public static final int OUTRO_TIME = 200;

    /**
     * Length of one logic step in seconds, about 1/60; update runs step once for each such
     * interval of accumulated frame time.
     */
    private static final float LOGIC_UPDATE_INTERVAL = 0.01667f;

    /**
     * The level occupies a box 4/3 units wide and 1 unit high; convertWidth2Screen centres this
     * box horizontally in a wider viewport.
     */
    public static final float WIDTH_ASPECT = 4 / 3.0f;
    /**
     * Offset applied by the editor's move keys to every object for one key press.
     */
    public static final float MOVE_AMOUNT = 0.01f;
    /**
     * The editor's scale keys scale the layout by 1 ± this, that is by 1% per press.
     */
    public static final float SCALE_AMOUNT = 0.01f;
    /**
     * Spacing between recorded path points and between the bubbles left along the path, in level
     * units.
     */
    public static final float MIN_DIST = 0.02f;
    /**
     * Used as the size of each path bubble.
     */
    private static final float JELLY_SIZE = 0.015f;
    /**
     * Collision radius for food and small bacteria; big bacteria use BIG_BACTERIA_RADIUS.
     */
    static float FOOD_RADIUS = 0.025f;
    static float BIG_BACTERIA_RADIUS = 0.1f;

    /**
     * stateCounter counts logic steps since the last switchToState and drives the fades and the
     * learn-area animation.
     */
    STATE state = STATE.STATE_INTRO;
    int stateCounter;
    /**
     * Screen-wide fade value: step sets it from stateCounter during intro and outro and to 1 in
     * the other states.
     */
    float alpha;

    /**
     * Accumulates frame time that update has not yet spent on logic steps.
     */
    float timeSum;
    /**
     * Added to every world position drawn; step sets it to keep the jelly in view during FOLLOW
     * and shrinks it towards zero otherwise.
     */
    float cameraOffsetX, cameraOffsetY;
    /**
     * Logic steps since the screen was created; it drives the jelly's wobble and the bubbles'
     * spin.
     */
    int counter;
    BitmapFont font;
    /**
     * Jelly position in level units, before the centring shift of convertWidth2Screen.
     */
    private Vector2D jellyPosition = new Vector2D();
    /**
     * Food eaten since the last restart; compared with levelSuccesMinFood when the jelly reaches
     * the exit.
     */
    int foodPicked;

    /**
     * jellyAngle is the target heading in degrees; drawnJellyAngle follows it smoothly and is the
     * one drawn.
     */
    private float jellyAngle, drawnJellyAngle;
    /**
     * mouseLocationX/Y is the last hover point, used by the editor keys; mouseX/Y is the last
     * recorded path point while dragging.
     */
    float mouseLocationX, mouseLocationY;
    float mouseX, mouseY;
    /**
     * Grows during intro and outro and is passed, scaled, to the background particle scroll.
     */
    float scrollOffset;
    /**
     * Live objects of the level; eaten food moves from bacterias into shrinkers, which keeps them
     * only until their removal animation ends.
     */
    Vector<Bacteria> bacterias = new Vector<Bacteria>();
    Vector<Bacteria> shrinkers = new Vector<Bacteria>();
    /**
     * Holds the measured size of the level name, used to place the title.
     */
    GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * Non-null only while tutorial steps remain; while it is set, dragging does not record a path
     * and release starts no replay.
     */
    Tutorial tutorial = new Tutorial();

    /**
     * Path being drawn; created on each touch down and cleared by restart.
     */
    Program program;
    /**
     * Background thread that replays the timeline; restart waits for it to end before rebuilding
     * the level.
     */
    Thread replayThread;
    /**
     * Where the outro leads: -1 ends in level selection, any other value loads the next level.
     */
    int nextLevel = -1;

    Random random = new Random();

    SpriteBatch batch;
    ShapeRenderer shapeRenderer;

    private Texture logoTexture;
    private Sprite logoSprite;

    private MySprite frameSmall, exit;

    /**
     * Back button; its y is chosen by updateExitButtonPosition and its x slides with the fade in
     * render.
     */
    BacteriaButton exitButton;
    private MySprite exitSprite, bumperSprite, foodSprite, bacteriaSmallSprite, bacteriaBigSprite;
    private MySprite jellyFishDeath;

    /**
     * Indexed by the level's repeatPatternCount minus one, so that count has to stay between 1 and
     * the number of sprites.
     */
    private MySprite[] jellySprite;

    private Texture bubbles;
    private Sprite bubbleSprite;

    /**
     * Position and angle captured at death, so the death animation stays in place after restart
     * moves the jelly to the level start.
     */
    int jellyFailCounter;
    float jellyFailAngle;
    float jellyFailX, jellyFailY;

    MusicPlayer music;

    Sounds sounds;

    int currentLevelIndex;
    Level currentLevel;

    /**
     * Markers drawn along the path; touch handlers and the replay thread add to it while render
     * iterates it under its lock.
     */
    List<BubbleOnScreen> bubblesOnScreen = new Vector<BubbleOnScreen>();


    /**
     * Written by the replay thread and null when no replay runs; step copies it into
     * jellyPosition.
     */
    Vector2D jellyPositionAnimated;

    /**
     * Wobble scale set each step; restart sets both to 0, so the jelly is drawn at zero size until
     * the next step.
     */
    private float jellyScaleY, jellyScaleX;
    SaverInterface saver;

    /**
     * Ease-in curve: with the power at 1 it returns x squared, so 0.5 maps to 0.25.
     */
    private float accelerate(float x) {
        float ANIMATION_POWER = 1;
        if (ANIMATION_POWER == 1) {
            return x * x;
        } else {
            return (float) Math.pow(x, 2 * ANIMATION_POWER);
        }
    }

    /**
     * Ease-out curve: with the power at 1 it returns 1 − (1 − x)², so 0.5 maps to 0.75.
     */
    private float decelerate(float x) {
        float ANIMATION_POWER = 1;
        if (ANIMATION_POWER == 1) {
            return 1 - (1 - x) * (1 - x);
        } else {
            return 1 - (float) Math.pow(1 - x, 2 * ANIMATION_POWER);
        }
    }

    /**
     * Loads assets and level data, then builds the level through restart; restart lays out the
     * level name with the font, so regenerateFont has to run before it.
     */
    public JellyScreen(JellyFeedGame game, SaverInterface saver, BaseJellyScreen nextScreen) {
        super(game, nextScreen);
        this.saver = saver;
        Gdx.app.log("GameScreen", "Attached");

        // the camera is determined by the original requested size
        this.game = game;
        batch = new SpriteBatch();
        music = MusicPlayer.getInstance();
        music.setCurrentMusic(music.musicGame);
        // Starts silent because step sets the music volume to alpha during the intro fade.
        music.getCurrentMusic().setVolume(0);

        camera = new OrthographicCamera();

        // Keeps at least a 4/3 by 1 world visible and widens the world along whichever axis the
        // window has extra room.
        viewport = new ExtendViewport(WIDTH_ASPECT, 1, camera);
        viewport.apply();

        // Puts the world origin at the bottom-left corner of the view.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);

        shapeRenderer = new ShapeRenderer();
        // Set here and again on resize; the sprite batch instead gets the camera matrix every
        // frame in render.
        shapeRenderer.setProjectionMatrix(camera.combined);
        // Makes this screen receive the keyDown, touch and mouse callbacks below.
        Gdx.input.setInputProcessor(this);


        logoTexture = new Texture(Gdx.files.internal("logo-mobile.png"));
        logoSprite = new Sprite(logoTexture);
        // Logo size is in world units; render centres it at the bottom of the view.
        logoSprite.setSize(.112f, .078f);
        logoSprite.setOrigin(0, 0);




        frameSmall = new MySprite("menu_bacteria_frame_small.png", .128f, .128f);
        exit = new MySprite("menu_back.png", .032f, .032f);
        // Combines the small frame and the back icon into the exit button.
        exitButton = new BacteriaButton(0.08f, 0.08f, frameSmall, exit, 1.0f);


        exitSprite = new MySprite("exit_icon.png", .05f, .05f);

        bumperSprite = new MySprite("bumper.png", Bumper.WIDTH, Bumper.HEIGHT, 1, 0.5f);

        foodSprite = new MySprite("food.png", .05f, .05f);
        bacteriaSmallSprite = new MySprite("bacteria_small.png", .07f, .07f);
        bacteriaBigSprite = new MySprite("bacteria_big.png", .25f, .25f);


        jellyFishDeath = new MySprite("jellyfish_death.png", .1f, .1f, .75f, 0.5f);
        // One jelly sprite per repeat pattern count, from one to four.
        jellySprite = new MySprite[]{
                new MySprite("jellyfish.png", .1f, .1f, .75f, 0.5f),
                new MySprite("jellyfish2.png", .1f, .1f, .75f, 0.5f),
                new MySprite("jellyfish3.png", .1f, .1f, .75f, 0.5f),
                new MySprite("jellyfish4.png", .1f, .1f, .75f, 0.5f)
        };

        bubbles = new Texture(Gdx.files.internal("bubbles.png"));
        bubbles.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Takes the 16×16 region at the texture's corner, scales it to JELLY_SIZE and rotates it
        // about its centre.
        bubbleSprite = new Sprite(bubbles, 0, 0, 16, 16);
        bubbleSprite.setSize(JELLY_SIZE, JELLY_SIZE);
        bubbleSprite.setOrigin(bubbleSprite.getWidth() / 2, bubbleSprite.getHeight() / 2);
        bubbleSprite.setPosition(0, 0);

        bacterias = new Vector<Bacteria>();
        sounds = Sounds.getInstance();
        // Loads the whole level set through the saver; the null means no callback runs after
        // loading.
        Level.load(saver, null);

        // Resumes at the level index that restart stores in Settings.
        currentLevelIndex = Settings.getInstance().getLevelIndex();
        currentLevel = new Level().load(currentLevelIndex);
        // Must run before restart, which lays out the level name with font.
        regenerateFont();
        restart(false, false);


    }

    @Override
    public void render() {
        // Scrolls the background by a fraction of scrollOffset, which moves only during intro and
        // outro.
        setParticleScrollOffset(scrollOffset * 0.005f);
        super.render();

        // Sprites are drawn in world units through the camera.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        int index = 0;
        // Each element passes its own bounds to alphaFromTo along with the shared alpha, so
        // elements can fade at different times.
        float alphaValue = alphaFromTo(.8f, 1);
        int oldBubbleIndex = 0;
        bubbleSprite.setColor(Color.WHITE);
        // Locks the bubble list because the replay thread and the touch handlers add to it while
        // this loop runs; Vector's own methods lock on the same object.
        synchronized (bubblesOnScreen) {

            for (BubbleOnScreen pos : bubblesOnScreen) {
                // Calls setColor only when the index changes from the previous bubble's, so runs
                // with the same index share one call. Index 0, used for hand-drawn bubbles, keeps
                // the white set before the loop; 1 to 4 get a light tint; any other value is
                // white.
                if (pos.index != oldBubbleIndex) {
                    oldBubbleIndex = pos.index;
                    switch (oldBubbleIndex) {
                        case 1:
                            bubbleSprite.setColor(1, 0.9f, 0.9f, 1);
                            break;
                        case 2:
                            bubbleSprite.setColor(0.9f, 1, 0.9f, 1);
                            break;
                        case 3:
                            bubbleSprite.setColor(0.9f, 0.9f, 1, 1);
                            break;
                        case 4:
                            bubbleSprite.setColor(1, 0.9f, 1, 1);
                            break;
                        default:
                            bubbleSprite.setColor(1, 1, 1, 1);
                    }
                }
                // Spins each bubble 3° per logic step, with a phase that depends on its place in
                // the list.
                bubbleSprite.setRotation(index * 567 + counter * 3f);
                // Moves the level x into the centred view and shifts the bubble by 0.6 of its
                // size, then applies the camera offset.
                bubbleSprite.setPosition(
                        convertWidth2Screen(pos.x) - bubbleSprite.getWidth() * 0.6f + cameraOffsetX,
                        (float) pos.y - bubbleSprite.getHeight() * 0.6f + cameraOffsetY);
                // Gives each bubble a fixed scale between 0.8 and 1.4 from its list position.
                bubbleSprite.setScale((float) Math.sin(index * 0.7f) * 0.3f + 1.1f);
                // The alpha draw is used only while the element is fading.
                if (alphaValue != 1) {
                    bubbleSprite.draw(batch, alphaValue);
                } else {
                    bubbleSprite.draw(batch);
                }
                index++;
            }
        }
        // Death blink: on steps where jellyFailCounter/2 is odd, the screen is cleared to black
        // and the death sprite is drawn; otherwise the normal jelly is drawn. Counting down from
        // 20: 20 → normal, 19 and 18 → death, 17 and 16 → normal, and so on.
        if (jellyFailCounter > 0) {
            if (jellyFailCounter / 2 % 2 == 1) {
                Gdx.gl.glClearColor(0, 0, 0, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                // Flips the death sprite vertically every four steps. Its x scale cycles through
                // 0.8, 1.0 and 1.2 with (counter/4)%3 and its y scale uses the same cycle one
                // group later; at 19, x uses 4%3=1 → 1.0 and y uses 23/4=5, 5%3=2 → 1.2.
                if (jellyFailCounter / 4 % 2 == 0)
                    jellyFishDeath.getSprite().setFlip(false, true);
                else
                    jellyFishDeath.getSprite().setFlip(false, false);
                jellyFishDeath.draw(batch, jellyFailAngle, convertWidth2Screen(jellyFailX) + cameraOffsetX, jellyFailY + cameraOffsetY, 1 + (((jellyFailCounter / 4) % 3) - 1) * .2f, 1 + ((((jellyFailCounter + 4) / 4) % 3) - 1) * .2f, 0.75f, 0.5f);
            } else {
                // During the blink the jelly stays at the captured death position and angle, at
                // full size.
                jellySprite[currentLevel.repeatPatternCount - 1].setAlpha(1);
                jellySprite[currentLevel.repeatPatternCount - 1].draw(batch, jellyFailAngle, convertWidth2Screen(jellyFailX) + cameraOffsetX, jellyFailY + cameraOffsetY, 1, 1, 0.75f, 0.5f);
            }
        } else {
            jellySprite[currentLevel.repeatPatternCount - 1].setAlpha(alphaFromTo(0.8f, 1));
            // During the intro the jelly is shifted left by 2/3 of logoPosition(1 − its fade
            // value); in other states it is drawn at its position with the wobble scale.
            jellySprite[currentLevel.repeatPatternCount - 1].draw(batch, drawnJellyAngle, convertWidth2Screen(jellyPosition.x) + cameraOffsetX + (state == STATE.STATE_INTRO ? -0.6666667f * logoPosition(1 - alphaFromTo(0.8f, 1)) : 0), (float) jellyPosition.y + cameraOffsetY, jellyScaleX, jellyScaleY, 0.75f, 0.5f);
        }


        // Staggers the fade window by 0.015 per bacterium: bacterium 0 fades over .5–.6 and
        // bacterium 10 over .65–.75.
        int i = 0;
        for (Bacteria b : bacterias) {
            b.setAlpha(alphaFromTo(.5f + i * .015f, .6f + i * .015f));
            b.render(batch, camera.viewportWidth, cameraOffsetX, cameraOffsetY);
            i++;
        }

        for (Bacteria b : shrinkers) {
            b.render(batch, camera.viewportWidth, cameraOffsetX, cameraOffsetY);
        }
        exitSprite.setAlpha(alphaFromTo(.9f, 1));
        // The exit marker is drawn at the level end with the camera offset; in edit mode the same
        // sprite also marks the start, without the offset.
        exitSprite.draw(batch, 0, convertWidth2Screen(currentLevel.end.x) + cameraOffsetX, (float) currentLevel.end.y + cameraOffsetY, 1, 1, .5f, .5f);

        if (state == STATE.STATE_EDIT) {
            exitSprite.draw(batch, 0, convertWidth2Screen(currentLevel.start.x), (float) currentLevel.start.y, 1, 1, .5f, .5f);
        }
        // Centres the logo horizontally at the bottom of the view.
        logoSprite.setPosition((camera.viewportWidth) / 2 - logoSprite.getWidth() / 2, 0);
        logoSprite.draw(batch);
        if (tutorial != null) {
            // The tutorial fades with intro and outro and is otherwise fully opaque.
            tutorial.setAlpha(state == STATE.STATE_INTRO || state == STATE.STATE_OUTRO ? alphaFromTo(.8f, 1) : 1);
            tutorial.render(batch);
        }
        font.setColor(1, 1, 1, 1);
        // Copied so the world projection can be restored after the text pass.
        Matrix4 originalMatrix = batch.getProjectionMatrix().cpy();

        // text is laid out in screen pixels
        batch.setProjectionMatrix(originalMatrix.cpy().scale(1.f / Gdx.graphics.getHeight(), 1.f / Gdx.graphics.getHeight(), 1f));
        // With p = logoPosition of the .4–.6 window, the title goes from the centre to the
        // top-right corner. At p=0, x = W/2 − w/2 and y = H/2 + h/2, which centres it; at p=1, x =
        // W − w − h/2 and y = H − h/2, which keeps a half-line margin from the right and top
        // edges.
        font.getCache().setPosition(
                Gdx.graphics.getWidth()
                        - (Gdx.graphics.getWidth() / 2
                        + glyphLayout.width / 2) * (1 - logoPosition(alphaFromTo(.4f, .6f)))
                        - (
                        glyphLayout.width
                                + glyphLayout.height / 2) * logoPosition(alphaFromTo(.4f, .6f)),
                Gdx.graphics.getHeight()
                        - (
                        Gdx.graphics.getHeight() / 2
                                - glyphLayout.height / 2) * (1 - logoPosition(alphaFromTo(.4f, .6f))) - glyphLayout.height / 2 * logoPosition(alphaFromTo(.4f, .6f)));
        // In the outro the title uses the .8–1 window; otherwise it uses the 0–.2 window.
        font.getCache().draw(batch, state == STATE.STATE_OUTRO ? alphaFromTo(.8f, 1) : alphaFromTo(0f, .2f));
        if (tutorial != null) {
            tutorial.renderText(batch);
        }

        // Back to world units for the exit button.
        batch.setProjectionMatrix(originalMatrix);

        // Only x is animated here; y keeps the value chosen by updateExitButtonPosition.
        exitButton.set(convertWidth2GameUnits(buttonPosition(alphaFromTo(.8f, 1)) - .92f), exitButton.y);
        exitButton.render(batch, camera.viewportWidth);

        // The batch is closed before the shape renderer draws, so the dashed outlines appear over
        // the sprites.
        batch.end();

        // Outlines the learn area with 30% white while the player can draw and while editing.
        if (state == STATE.STATE_LEARN || state == STATE.STATE_EDIT) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.setColor(1, 1, 1, 0.3f);
            // buttonShift is built from the first 100 steps of the state, clamped to 0..1. Each
            // corner is moved by .15 × (1 − buttonShift), so the outline starts offset by .15 and
            // reaches the exact corners when the shift is 1.
            float buttonShift = buttonPosition(Math.max(0, Math.min(1, stateCounter / 100f)));
            Utils.drawDashedRect(shapeRenderer, new Vector2(convertWidth2Screen(currentLevel.learnArea.cornerA.x + .15f - .15f * buttonShift), (float) currentLevel.learnArea.cornerA.y + .15f - .15f * buttonShift), new Vector2(convertWidth2Screen(currentLevel.learnArea.cornerB.x - .15f + .15f * buttonShift), (float) currentLevel.learnArea.cornerB.y - .15f + .15f * buttonShift), 0.03f, 0.03f, 0.01f);
            if (state == STATE.STATE_EDIT) {
                // In edit mode the whole 4/3 by 1 level box is outlined as well.
                Utils.drawDashedRect(shapeRenderer, new Vector2(convertWidth2Screen(0), 0), new Vector2(convertWidth2Screen(WIDTH_ASPECT), 1), 0.03f, 0.03f, 0.01f);
            }

            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        // The dialog is drawn last, over everything else.
        super.renderDialog();

    }

    /**
     * Applies a window to the screen-wide alpha field.
     */
    private float alphaFromTo(float alphaFrom, float alphaTo) {
        return alphaFromTo(alpha, alphaFrom, alphaTo);
    }

    /**
     * One fixed logic tick: it updates the jelly's pose and the camera, animates and tests the
     * bacteria, checks the exit, and advances the fades and counters.
     */
    protected void step() {
        super.step();

        // read once, the replay thread may reset it at any time
        Vector2D jpa = jellyPositionAnimated;
        // Copies only the coordinates, so jellyPosition keeps its own object.
        if (jpa != null) {
            jellyPosition.x = jpa.x;
            jellyPosition.y = jpa.y;
        }
        // While learning, the jelly wobbles more slowly and its heading drifts with three sine and
        // cosine terms of different periods.
        double wavingSpeed = .1;
        if (state == STATE.STATE_LEARN) {
            jellyAngle += (float) Math.cos(counter * .006) * .06f + (float) Math.sin(counter * .0013) * .06f +
                    (float) Math.cos(counter * .00021) * .06f;
            wavingSpeed = .03;
        }
        // x and y scale swing ±0.2 around 1, a quarter cycle apart.
        jellyScaleX = (float) (Math.sin(counter * wavingSpeed) * .2 + 1);
        jellyScaleY = (float) (Math.cos(counter * wavingSpeed) * .2 + 1);
        // Moves the drawn angle a quarter of the way to the target each step: from 0 towards 40 it
        // goes 10, then 17.5.
        drawnJellyAngle = (drawnJellyAngle * 3 + jellyAngle) / 4;
        // Both angles shift by 360 together, so their difference, and with it the easing, is
        // unchanged.
        if (drawnJellyAngle > 360) {
            drawnJellyAngle -= 360;
            jellyAngle -= 360;
        }
        if (drawnJellyAngle < 0) {
            drawnJellyAngle += 360;
            jellyAngle += 360;
        }

        // Follow camera: addX is how far the jelly's screen x passes the right margin (width − 0.1
        // × height), negated; on the left side the min turns negative and the offset pushes right.
        // With width 1.333, x=1.3 gives an offset of −0.067; x=0.04 gives max 0, min(0, −0.06), so
        // the offset is +0.06.
        if (state == STATE.STATE_FOLLOW) {
            float addX = Math.max(0,
                    convertWidth2Screen(jellyPosition.x) -
                            (camera.viewportWidth - camera.viewportHeight * .1f));
            addX = -Math.min(addX, convertWidth2Screen(jellyPosition.x) - camera.viewportHeight * .1f);
            cameraOffsetX = addX;

            float addY = Math.max(0,
                    (float) jellyPosition.y -
                            (camera.viewportHeight - camera.viewportHeight * .1f));
            addY = -Math.min(addY, (float) jellyPosition.y - camera.viewportHeight * .1f);
            cameraOffsetY = addY;
        } else {
            // Outside FOLLOW the offset loses 1% per step and drifts back towards zero.
            cameraOffsetX *= .99f;
            cameraOffsetY *= .99f;
        }

        // Editing freezes bacteria animation and collisions.
        if (state != STATE.STATE_EDIT) {

            // Iterates backwards so that removing item i does not skip the next one; update
            // returns true when the removal animation has ended.
            for (int i = shrinkers.size() - 1; i > -1; i--) {
                Bacteria b = shrinkers.get(i);
                if (b.update()) {
                    shrinkers.remove(i);
                }
            }

            // Backwards as well, because eaten food is removed at index i during the loop.
            for (int i = bacterias.size() - 1; i > -1; i--) {
                Bacteria b = bacterias.get(i);
                b.update();
                if (state == STATE.STATE_FOLLOW) {
                    if (b.type == Bacteria.TYPE_BUMPER) {
                        Bumper bumper = (Bumper) b;
                        // The jelly is tested as a circle of radius 0.025 against the bumper's
                        // kill zone.
                        Circle c = new Circle();
                        c.setPosition(jellyPosition.toVector2());
                        c.setRadius(0.025f);
                        if (bumper.overlapsKill(c)) {
                            System.out.println("overlaps kill!!");
                            sounds.play(Sounds.FAIL_ELECTRICITY);
                            // A collision counts as both fail and death; returning ends the step,
                            // so the counters do not advance this step.
                            restart(true, true);
                            return;
                        }
                    } else {
                        // case when jelly collides with the bacteria

                        if (jellyPosition.distance(b) < 0.025f + b.getRadius()) {
                            if (!b.isFood()) {
                                sounds.play(Sounds.FAIL_ELECTRICITY);
                                restart(true, true);
                                return;
                            } else {
                                // Eaten food counts toward the goal, starts its removal animation
                                // with the food-to-jelly direction, and moves to shrinkers at the
                                // same index.
                                foodPicked++;
                                b.remove(new Vector2D(jellyPosition.x - b.x, jellyPosition.y - b.y).toVector2());
                                shrinkers.add(bacterias.remove(i));
                                sounds.playRandomEatingSound();
                            }
                        }
                    }
                } else {
                    cameraOffsetX *= 0.99f;
                    cameraOffsetY *= 0.99f;
                }
            }
        }
        exitButton.update();
        // Reaching within 0.05 of the exit succeeds only with at least one food and at least
        // levelSuccesMinFood: with a minimum of 0, one food is still needed; with a minimum of 3,
        // two food fail.
        if (state == STATE.STATE_FOLLOW && jellyPosition.distance(currentLevel.end) < .05f) {
            if (foodPicked > 0 && foodPicked >= currentLevel.levelSuccesMinFood) {

                switchToNextLevelAnim();
            } else {
                sounds.play(Sounds.FAIL);
                // On the first level a failed attempt brings the tutorial back.
                if (currentLevelIndex == 0) {
                    tutorial = new Tutorial();
                }
                // Fail without death, so restart makes the food still uneaten blink.
                restart(true, false);
            }
        } else {
            // The counters below advance only when the exit check did not fire in this step.
            if (state == STATE.STATE_INTRO) {
                // Linear fade-in over 300 steps; the music volume follows it from 0 to 1.
                alpha = (float) stateCounter / (float) INTRO_TIME;
                music.getCurrentMusic().setVolume(alpha);
                // Background scroll direction comes from exitRight; the speed term goes from 1
                // down to 0 as its window advances.
                scrollOffset += (exitRight ? -1 : 1) * (float) Math.cos(alphaFromTo(0, 0.4f) * Math.PI * 0.5);
                if (stateCounter >= INTRO_TIME) {
                    switchToState(STATE.STATE_LEARN);
                }
            } else if (state == STATE.STATE_OUTRO) {
                // Linear fade-out over 200 steps, with the music fading along.
                alpha = 1 - (float) stateCounter / (float) OUTRO_TIME;
                music.getCurrentMusic().setVolume(alpha);
                scrollOffset += (exitRight ? -1 : 1) * (float) Math.cos(alphaFromTo(0, 0.4f) * Math.PI * 0.5);

                if (stateCounter >= OUTRO_TIME) {
                    // With no next level the outro ends in level selection; returning skips the
                    // counter updates.
                    if (nextLevel == -1) {

                        System.out.println("switch to game menu");
                        game.switchToSelectLevel();
                        return;
                    }
                    // Cleared before the level switch so the next outro does not reuse it.
                    nextLevel = -1;
                    switchToNextLevel();


                    switchToState(STATE.STATE_INTRO);
                }
            } else {
                // Other states are fully visible.
                alpha = 1;
            }

            // Keeps decreasing below zero; render only checks whether it is positive.
            jellyFailCounter--;


            counter++;
            stateCounter++;
        }
    }

    /**
     * Input is ignored during the fades.
     */
    private boolean canInteract() {
        return state != STATE.STATE_OUTRO && state != STATE.STATE_INTRO;
    }

    /**
     * Starts the outro that loads the next level, with the scroll direction saved in Settings.
     */
    public void switchToNextLevelAnim() {
        exitRight = true;
        Settings.getInstance().setExitRight(true);
        nextLevel = currentLevelIndex + 1;
        switchToState(STATE.STATE_OUTRO);
        sounds.play(Sounds.BURK);
    }

    /**
     * nextLevel -1 makes the outro end in level selection.
     */
    public void quitToMenu() {
        exitRight = false;
        Settings.getInstance().setExitRight(false);
        nextLevel = -1;
        switchToState(STATE.STATE_OUTRO);
        sounds.playRandomReadySound();



    }


    /**
     * Index 39 is treated as the last level and leads to the info screen. Otherwise it loads and
     * unlocks the next level and, at indexes 5, 11, 17, 23, 29 and 35 (index % 6 == 5), asks for a
     * rating unless the user already answered.
     */
    public void switchToNextLevel() {


        if (currentLevelIndex >= 39) {
            game.switchToInfo(true);
        } else {


            currentLevelIndex++;
            currentLevel = new Level().load(currentLevelIndex);
            Settings.getInstance().setLevelLocked(currentLevelIndex, false);
            System.out.println("index mod " + (currentLevelIndex % 5) + "  hasrated " + Settings.getInstance().hasUserRated());
            if (currentLevelIndex % 6 == 5 && !Settings.getInstance().hasUserRated()) {
                // Either answer sets hasUserRated, so after one answer the question is not asked
                // again.
                super.showDialog("Do you like the game so far?",
                        new Runnable() {
                            @Override
                            public void run() {
                                game.openRating();
                                Settings.getInstance().setHasUserRated(true);
                                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.SHARE_POPUP_BUTTON_YES);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                game.sendEmail("support@game-studio.example", "JellyFeed feedback.", "Guys, I don't like the game, because ");
                                Settings.getInstance().setHasUserRated(true);
                                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.SHARE_POPUP_BUTTON_NO);
                            }
                        }
                );
                game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.SHARE_POPUP);
            }
            game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.LEVEL_SUCCESS);
            // Builds the new level's objects and places the jelly at its start before the
            // interstitial.
            restart(false, false);
            game.showInterstitialIfLoaded();
        }
    }

    /**
     * At index 0 the index stays the same and the first level is rebuilt.
     */
    public void switchToPrevLevel() {
        if (currentLevelIndex > 0)
            currentLevelIndex--;
        currentLevel = new Level().load(currentLevelIndex);
        restart(false, false);
    }

    /**
     * Fixed-step loop: while timeSum is positive it steps and subtracts one interval, leaving a
     * small debt. With delta 0.05: 0.05 → 0.0333 → 0.0166 → −0.00004, so three steps; then delta
     * 0.01 gives 0.00996 → one step → −0.0067.
     */
    public void update(float delta) {

        timeSum += delta;
        while (timeSum > 0) {
            step();
            timeSum -= LOGIC_UPDATE_INTERVAL;
        }
    }



    /**
     * Rebuilds the level's objects and places the jelly at the start. fail means the attempt ended
     * without success, and death means the jelly hit something.
     */
    private void restart(boolean fail, boolean death) {
        // Setting LEARN ends the replay loop, whose condition is state == FOLLOW; join waits until
        // the thread has left before the lists it touches are rebuilt.
        if (replayThread != null) {
            state = STATE.STATE_LEARN;

            try {
                replayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            replayThread = null;
        }
        foodPicked =  0;

        // Picks the analytics event from the two flags; a collision passes both and reports
        // LEVEL_FAILED_BOTH. The count sent is shrinkers.size(), the food eaten before the lists
        // are cleared.
        if (fail && !death) {
            game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.LEVEL_FAILED_NOT_ENOUGH, shrinkers.size());
        } else if (death && !fail) {
            game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.LEVEL_FAILED_DEATH, shrinkers.size());
        } else if (death && fail) {
            game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.LEVEL_FAILED_BOTH, shrinkers.size());

        } else {
            game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.LEVEL_RESTART);
        }
        shrinkers.clear();

        // Only after a fail without death is the food still uneaten remembered, so the same food
        // in the rebuilt level can blink.
        Vector<Bacteria> survivedBacterias = new Vector<Bacteria>();
        if (fail && !death) {
            for (Bacteria b : bacterias) {
                if (b.isFood()) {
                    survivedBacterias.add(b);
                }
            }
        }
        bacterias.clear();
        int bacteriaIndex = 0;
        // types: 0 food, 1 big bacteria, 2 small bacteria, 3 bumper
        for (BacteriaHelper bh : currentLevel.bacterias) {
            if (bh.type == Bacteria.TYPE_BUMPER) {
                bacterias.add(new Bumper((float) bh.position.x, (float) bh.position.y, bumperSprite, bh.scale, bh.angle));
            } else {
                // The sprite follows the type; food and small bacteria get FOOD_RADIUS, the rest
                // BIG_BACTERIA_RADIUS, and only TYPE_FOOD is marked as food.
                bacterias.add(
                        new Bacteria(
                                (float) bh.position.x,
                                (float) bh.position.y,
                                bh.type == Bacteria.TYPE_FOOD ?
                                        foodSprite :
                                        (bh.type == Bacteria.TYPE_BACTERIA ?
                                                bacteriaBigSprite :
                                                (bh.type == Bacteria.TYPE_BACTERIA_SMALL ? bacteriaSmallSprite : bumperSprite)),
                                bh.scale, bh.type == Bacteria.TYPE_FOOD || bh.type == Bacteria.TYPE_BACTERIA_SMALL ? FOOD_RADIUS : BIG_BACTERIA_RADIUS,
                                bh.type == Bacteria.TYPE_FOOD,
                                bh.type));
            }
            // Ids are positions in the level's list; the rebuild keeps that order, so an id
            // matches the same object before and after a restart.
            Bacteria bacteria = bacterias.get(bacterias.size() - 1);
            bacteria.id = bacteriaIndex;
            for (Bacteria bac : survivedBacterias) {
                if (bacteriaIndex == bac.id) {
                    bacteria.blink();
                }
            }
            bacteriaIndex++;
        }
        // Records the death pose for the blink animation before the jelly moves to the start.
        if (death) {
            jellyFailX = (float) jellyPosition.x;
            jellyFailY = (float) jellyPosition.y;
            jellyFailAngle = jellyAngle;
            jellyFailCounter = JELLY_FAIL_COUNTER;

        }

        // A new list replaces the old one; render locks whichever list the field holds when its
        // loop starts.
        bubblesOnScreen = new Vector<BubbleOnScreen>();
        mouseY = 0;
        mouseX = 0;
        program = null;
        jellyScaleY = 0;
        jellyScaleX = 0;
        drawnJellyAngle = 0;
        jellyAngle = 0;

        // Puts the jelly at the level start.
        jellyPosition = new Vector2D(currentLevel.start);
        // Plays the ready sound only on restarts that are not failures.
        if (!fail)
            sounds.playRandomReadySound();
        // Re-measures and re-caches the title, since the level may have changed.
        glyphLayout.setText(font, currentLevel.name);

        font.getCache().setText(currentLevel.name, 0, 0);
        // The tutorial survives only on level 0 and only while switchToNextStep reports another
        // step; the call advances it to that step.
        if (currentLevelIndex != 0 || tutorial == null || !tutorial.switchToNextStep()) {
            tutorial = null;
        }
        // Stores the level index so the next start of the screen resumes here.
        Settings.getInstance().setLevelIndex(currentLevelIndex);
        updateExitButtonPosition();

    }

    /**
     * Moves the exit button to the top (y 0.92) on level 0 or when the learn area comes within .15
     * of the left and bottom edges; otherwise it sits at the bottom (y 0.08).
     */
    private void updateExitButtonPosition() {
        System.out.println("LEARN BY " + currentLevel.learnArea.cornerB.y + "  LEARN AX " + currentLevel.learnArea.cornerA.x);

        if ((currentLevel.learnArea.cornerB.y < .15 &&
                currentLevel.learnArea.cornerA.x < .15) ||
                currentLevelIndex == 0) {
            System.out.println("92");
            exitButton.y = 0.92f;
        } else {
            System.out.println("08");
            exitButton.y = 0.08f;
        }
    }


    /**
     * Runs logic first, so each frame draws the state after all steps for its time.
     */
    public void render(float delta) {
        update(delta);

        render();
    }

    /**
     * Stops the music and frees every texture, sprite, font and renderer created in the
     * constructor, then lets the base class clean up.
     */
    public void dispose() {
        if (music != null) {
            music.getCurrentMusic().stop();
            music = null;
        }
        shapeRenderer.dispose();
        logoTexture.dispose();
        jellyFishDeath.dispose();
        bumperSprite.dispose();
        foodSprite.dispose();
        bacteriaSmallSprite.dispose();
        bacteriaBigSprite.dispose();
        bubbles.dispose();
        exitSprite.dispose();
        for (MySprite ms : jellySprite)
            ms.dispose();
        font.dispose();
        exitButton.dispose();
        exit.dispose();
        frameSmall.dispose();
        batch.dispose();
        super.dispose();
    }

    public void resize(int width, int height) {
        super.resize(width, height);

        // The camera matrix may change with the new size, so the shape renderer gets it again.
        shapeRenderer.setProjectionMatrix(camera.combined);

        // The font's pixel size depends on the window height.
        regenerateFont();

        if (tutorial != null) {
            tutorial.resize();
        }
        // Resets the button's x, then picks its y again.
        exitButton.set(convertWidth2GameUnits(0.08f), 0.08f);
        updateExitButtonPosition();
        Gdx.app.log("GameScreen", "resize " + camera.viewportWidth + "  " + camera.viewportHeight);
    }


    /**
     * Builds the font at 5% of the window height (720 px → 36 px), freeing the previous font
     * first, and re-lays out the level name with the new glyphs.
     */
    private void regenerateFont() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("blackjack.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int) (Gdx.graphics.getHeight() * .05f);
        parameter.color = new Color(1, 1, 1, 1);
        if (font != null) font.dispose();
        font = generator.generateFont(parameter);
        generator.dispose();
        if (glyphLayout != null) {
            glyphLayout.reset();
            if (currentLevel != null) {
                glyphLayout.setText(font, currentLevel.name);
                font.getCache().setText(currentLevel.name, 0, 0);
            }


        }
    }

    /**
     * Shifts a level x by half of the viewport's extra width: a 16:9 view is 1.778 wide, so the
     * shift is (1.778 − 1.333)/2 = 0.222 and level x 0 is drawn at 0.222.
     */
    public static float convertWidth2Screen(double w) {
        return (float) ((camera.viewportWidth - WIDTH_ASPECT) / 2 + w);
    }

    /**
     * Music loops and plays only when sound is enabled in Settings.
     */
    @Override
    public void show() {
        Gdx.app.log("GameScreen", "show called");

        music.getCurrentMusic().setLooping(true);
        if (Settings.getInstance().isSoundEnabled())
            music.getCurrentMusic().play();
        game.setScreenName(AnalyticsProvider.SCREEN_GAME);

    }

    @Override
    public void hide() {
        Gdx.app.log("GameScreen", "hide called");
        // Music stops whenever the screen is hidden.
        music.getCurrentMusic().stop();

    }

    @Override
    public void pause() {
        Gdx.app.log("GameScreen", "pause called");
        // Pausing stops the music; resume starts it again only if sound is enabled.
        music.getCurrentMusic().stop();
        game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.PAUSE);
    }

    @Override
    public void resume() {
        Gdx.app.log("GameScreen", "resume called");
        if (Settings.getInstance().isSoundEnabled())
            music.getCurrentMusic().play();
        game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.RESUME);
    }

    /**
     * Resetting stateCounter restarts the fades and the learn-area animation for the new state;
     * both the render thread and the replay thread call this.
     */
    private void switchToState(STATE newState) {
        System.out.println("switch from " + state.name() + "  to  " + newState);
        state = newState;
        stateCounter = 0;
    }

    /**
     * Returns the object under the hover point, searching from the end of the list. Bumpers are
     * hit when a circle of radius 0.0125 overlaps their bump or kill zone; other objects are hit
     * when the point lies within their radius. Returns null when nothing is hit.
     */
    private Bacteria getBacteriaAtCursor() {
        for (int i = bacterias.size() - 1; i > -1; i--) {
            Bacteria bacteria = bacterias.get(i);
            if (bacteria instanceof Bumper) {
                Bumper bumper = (Bumper) bacteria;
                Circle c = new Circle();
                c.setPosition(mouseLocationX, mouseLocationY);
                c.setRadius(0.0125f);
                if (bumper.overlapsBump(c) || bumper.overlapsKill(c)) {
                    return bacteria;
                }
            } else if (new Vector2(mouseLocationX, mouseLocationY).dst(bacteria) < bacteria.getRadius()) {
                return bacteria;
            }
        }
        return null;
    }

    // level editor shortcuts
    public boolean keyDown(int keycode) {
        // Keys do nothing during the fades; returning false leaves each key to other processors.
        if (canInteract()) {
            Bacteria b;
            switch (keycode) {
                case Input.Keys.NUM_0:
                    // 0 and 9 scale the whole layout by 1% around its centre.
                    scaleAll(1 - SCALE_AMOUNT);
                    break;
                case Input.Keys.NUM_1:
                    // 1 and 2 change the food needed to finish, with no bounds.
                    currentLevel.levelSuccesMinFood--;
                    System.out.println("MIN FOOD SET TO " + currentLevel.levelSuccesMinFood);
                    break;
                case Input.Keys.NUM_2:
                    currentLevel.levelSuccesMinFood++;
                    System.out.println("MIN FOOD SET TO " + currentLevel.levelSuccesMinFood);
                    break;
                case Input.Keys.NUM_3:
                    // 3 and 4 change the hovered object's distance value by 10%.
                    b = getBacteriaAtCursor();
                    if (b != null) {
                        b.setDist(b.getDist() * .9f);
                        System.out.println("BACTERIA SIZE DECREASED TO " + b.getDist());
                    }
                    break;
                case Input.Keys.NUM_4:
                    b = getBacteriaAtCursor();
                    if (b != null) {
                        b.setDist(b.getDist() * 1.1f);
                        System.out.println("BACTERIA SIZE INCREASED TO " + b.getDist());
                    }
                    break;
                case Input.Keys.NUM_5:
                    // 5 to 8 move every object and every level point one step.
                    addAll(new Vector2(-MOVE_AMOUNT, 0));
                    break;
                case Input.Keys.NUM_6:
                    addAll(new Vector2(+MOVE_AMOUNT, 0));
                    break;
                case Input.Keys.NUM_7:
                    addAll(new Vector2(0, MOVE_AMOUNT));
                    break;
                case Input.Keys.NUM_8:
                    addAll(new Vector2(0, -MOVE_AMOUNT));
                    break;
                case Input.Keys.NUM_9:
                    scaleAll(1 + SCALE_AMOUNT);
                    break;
                case Input.Keys.UP:
                    // UP and DOWN keep the count between 1 and the number of jelly sprites,
                    // because render indexes jellySprite by count − 1.
                    currentLevel.repeatPatternCount = Math.min(jellySprite.length, currentLevel.repeatPatternCount + 1);
                    System.out.println("REPEAT PATTERN COUNT SET TO " + currentLevel.repeatPatternCount);
                    break;
                case Input.Keys.DOWN:
                    currentLevel.repeatPatternCount = Math.max(1, currentLevel.repeatPatternCount - 1);
                    System.out.println("REPEAT PATTERN COUNT SET TO " + currentLevel.repeatPatternCount);
                    break;
                case Input.Keys.B:
                    // B, F, N and M add an object at the hover point; it gets its id only at the
                    // next restart.
                    bacterias.add(new Bacteria(mouseLocationX, mouseLocationY, bacteriaBigSprite, 1, BIG_BACTERIA_RADIUS, false, Bacteria.TYPE_BACTERIA));
                    break;
                case Input.Keys.D:
                    b = getBacteriaAtCursor();
                    if (b != null) {
                        bacterias.remove(b);
                    }
                    break;
                // E switches between drawing and editing; leaving edit mode reloads the current
                // level's data from the level set.
                case Input.Keys.E:
                    if (state == STATE.STATE_LEARN) {
                        switchToState(STATE.STATE_EDIT);
                    } else if (state == STATE.STATE_EDIT) {
                        switchToState(STATE.STATE_LEARN);
                        currentLevel.load(currentLevelIndex);
                    }
                    break;
                case Input.Keys.F:
                    bacterias.add(new Bacteria(mouseLocationX, mouseLocationY, foodSprite, 1, FOOD_RADIUS, true, Bacteria.TYPE_FOOD));
                    break;
                case Input.Keys.I:
                    System.out.println("INSERTED AT " + currentLevelIndex);
                    Level.insert(currentLevelIndex);
                    break;
                case Input.Keys.K:
                    // K sets learn corner B and U sets corner A. The clamps elsewhere take x from
                    // A.x to B.x and y from B.y to A.y, so A is the top-left and B the
                    // bottom-right corner.
                    currentLevel.learnArea.cornerB.x = mouseLocationX;
                    currentLevel.learnArea.cornerB.y = mouseLocationY;
                    break;
                case Input.Keys.L:
                    System.out.println("LOADING");
                    // L reloads the level set through the saver; the callback then reloads the
                    // current level.
                    Level.load(saver, new Runnable() {

                        @Override
                        public void run() {
                            currentLevel.load(currentLevelIndex);
                            System.out.println("LOADED! " + currentLevelIndex);
                        }

                    });
                    break;
                case Input.Keys.M:
                    bacterias.add(new Bumper(mouseLocationX, mouseLocationY, bumperSprite, 1, 0));
                    break;
                case Input.Keys.N:
                    bacterias.add(new Bacteria(mouseLocationX, mouseLocationY, bacteriaSmallSprite, 1, FOOD_RADIUS, false, Bacteria.TYPE_BACTERIA_SMALL));
                    break;
                case Input.Keys.O:
                    // O saves a screenshot named after the level index.
                    ScreenshotFactory.saveScreenshot("thumb_" + currentLevelIndex + ".png");
                    break;
                case Input.Keys.R:
                    b = getBacteriaAtCursor();
                    if (b != null) {
                        // R turns the hovered object by 15°.
                        b.angle += 15;
                        System.out.println("BACTERIA ROTATED TO " + b.getAngle());
                    }
                    break;
                case Input.Keys.S:
                    // S writes the live objects into the current level, then saves the whole set
                    // through the saver.
                    currentLevel.save(currentLevelIndex, bacterias);
                    Level.save(saver, new Runnable() {
                        @Override
                        public void run() {
                        }

                    });
                    break;
                case Input.Keys.T:
                    // T moves both the level start and the jelly to the hover point.
                    jellyPosition.x = currentLevel.start.x = mouseLocationX;
                    jellyPosition.y = currentLevel.start.y = mouseLocationY;
                    break;
                case Input.Keys.U:
                    currentLevel.learnArea.cornerA.x = mouseLocationX;
                    currentLevel.learnArea.cornerA.y = mouseLocationY;
                    break;
                case Input.Keys.W:
                    // W calls Level.swap for the current index, then reloads and restarts it.
                    Level.swap(currentLevelIndex);
                    currentLevel = new Level().load(currentLevelIndex);
                    restart(false, false);
                    break;
                case Input.Keys.Y:
                    // Y moves the exit to the hover point.
                    currentLevel.end.x = mouseLocationX;
                    currentLevel.end.y = mouseLocationY;
                    break;
            }
        }
        return false;
    }

    /**
     * Moves every object and the start, end and learn-area corners by the same delta, so the
     * layout shifts as a whole.
     */
    private void addAll(Vector2 delta) {
        for (Bacteria b : bacterias) {
            b.add(delta);

        }
        currentLevel.start.addToMe(delta);
        currentLevel.end.addToMe(delta);
        currentLevel.learnArea.cornerA.addToMe(delta);
        currentLevel.learnArea.cornerB.addToMe(delta);
    }

    /**
     * Scales positions about the origin, then shifts by (1 − s) × 0.5, so p becomes p × s + (1 −
     * s)/2 and 0.5 stays fixed. With s = 0.99, p = 1 becomes 0.995.
     */
    private void scaleAll(float scale) {
        for (Bacteria b : bacterias) {
            b.scl(scale);
            b.setDist(b.getDist() * scale);
        }
        currentLevel.start.scaleMe(scale);
        currentLevel.end.scaleMe(scale);
        currentLevel.learnArea.cornerA.scaleMe(scale);
        currentLevel.learnArea.cornerB.scaleMe(scale);
        addAll(new Vector2((1 - scale) * .5f, (1 - scale) * .5f));


    }

    public boolean keyUp(int keycode) {
        return false;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * The base class handles the touch first. A press on the exit button only marks it, and
     * touchUp decides whether to quit. Any other tap advances the tutorial while it has steps;
     * after the last step it clears the tutorial and this same tap starts a new path.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (super.touchDown(screenX, screenY, pointer, button)) {
            return true;
        }
        if (!canInteract())
            return false;
        float x = convertWidthPx2Float(screenX);
        float y = convertHeightPx2Float(screenY);
        if (exitButton.touched(x, y)) {
            exitButton.setExtraScale(true);
            sounds.playRandomBounceSound();
        } else {
            if (tutorial != null) {
                if (tutorial.switchToNextStep()) {
                    sounds.playRandomReadySound();
                    return true;
                } else {
                    tutorial = null;
                }
            }

            // Restarting also stops any running replay before a new path begins.
            restart(false, false);
            bubblesOnScreen.clear();
            program = new Program(new Vector2D(convertWidthPx2Float(screenX), convertHeightPx2Float(screenY)));
            // Clamps the start of the path to the learn area: x to A.x..B.x and y to B.y..A.y.
            jellyPosition.x = mouseX = (float) Math.min(currentLevel.learnArea.cornerB.x, Math.max(x, currentLevel.learnArea.cornerA.x));
            jellyPosition.y = mouseY = (float) Math.min(currentLevel.learnArea.cornerA.y, Math.max(y, currentLevel.learnArea.cornerB.y));
            game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.STARTED_DRAWING);
            return true;
        }
        return true;
    }

    /**
     * Quits only when the press began on the exit button and ends on it; this check runs before
     * canInteract, so it also works during the fades.
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean extrascale = exitButton.hasExtraScale();
        exitButton.setExtraScale(false);

        float x = convertWidthPx2Float(screenX);
        float y = convertHeightPx2Float(screenY);
        if (extrascale && exitButton.touched(x, y)) {
            sounds.playRandomReadySound();
            game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_EXIT);
            quitToMenu();
            return true;
        }
        if (!canInteract())
            return false;
        // Starts a replay only when a path exists, has points and no tutorial is showing; a last
        // bubble marks the clamped release point.
        if (program != null && !program.isEmpty() && tutorial == null) {
            bubblesOnScreen.add(new BubbleOnScreen(
                    Math.min(
                            currentLevel.learnArea.cornerB.x,
                            Math.max(
                                    convertWidthPx2Float(screenX),
                                    currentLevel.learnArea.cornerA.x
                            )
                    ),
                    Math.min(
                            currentLevel.learnArea.cornerA.y,
                            Math.max(
                                    convertHeightPx2Float(screenY),
                                    currentLevel.learnArea.cornerB.y
                            )
                    ),
                    0));
            program.finishProgram();
            final long startTime = System.currentTimeMillis();

            Vector<Bumper> bumpers = new Vector<Bumper>();
            for (int i = bacterias.size() - 1; i > -1; i--) {
                if (bacterias.get(i).type == Bacteria.TYPE_BUMPER)
                    bumpers.add((Bumper) (bacterias.get(i)));
            }
            // The timeline is built from the path, the level's repeat count, the exit and the
            // bumpers.
            final Timeline timeline = program.getTimeLine(currentLevel.repeatPatternCount, currentLevel.end, bumpers);
            // Replay: each loop iteration takes about 40 ms, and progress is elapsed ms / (100 ms
            // × timeline size), so a 50-point timeline plays for 5 s. The loop ends when the state
            // leaves FOLLOW (a restart, a collision or the exit outro) or when progress passes 1.
            replayThread = new Thread(new Runnable() {
                public void run() {

                    switchToState(STATE.STATE_FOLLOW);


                    // The first bubble position is only recorded; firstOne keeps a bubble from
                    // being added for it.
                    float oldBubbleX = 0, oldBubbleY = 0;
                    sounds.playRandomReadySound();
                    totalloop:
                    {
                        boolean firstOne = true;
                        while (state == STATE.STATE_FOLLOW) {


                            long duration = System.currentTimeMillis() - startTime;
                            float progress = (float) duration / (float) (100 * timeline.size());
                            if (progress > 1) {


                                // Running out of time without reaching the exit counts as a
                                // failure. restart rebuilds the lists that render walks, so it
                                // runs on the render thread, which joins this thread first.
                                switchToState(STATE.STATE_LEARN);
                                Gdx.app.postRunnable(new Runnable() {
                                    public void run() {
                                        restart(true, false);
                                    }
                                });

                                break totalloop;
                            }
                            // Progress runs from 0 to 1 across the timeline; a flagged point plays
                            // a bounce sound.
                            Vector2D imgPoint = timeline.getPointAt(progress);
                            if (imgPoint.flag) {
                                sounds.playRandomBounceSound();
                            }

                            float x = (float) imgPoint.x;
                            float y = (float) imgPoint.y;


                            // Created on first use; the thread sets it back to null when it ends,
                            // so step stops overwriting jellyPosition.
                            if (jellyPositionAnimated == null) {
                                jellyPositionAnimated = new Vector2D();
                            }
                            jellyPositionAnimated.x = x;
                            jellyPositionAnimated.y = y;

                            float oldJellyAngle = jellyAngle;
                            float nextJellyAngle = (float) Program.getAngle(new Vector2D(oldBubbleX, oldBubbleY), jellyPositionAnimated);
                            // Keeps the turn under 180°: with the current angle 350 and a new
                            // angle 10, delta = −340, so the target becomes 370 and the jelly
                            // turns 20°; step later wraps both angles.
                            float angleDelta = nextJellyAngle - oldJellyAngle;
                            if (angleDelta > 180)
                                nextJellyAngle -= 360;
                            else if (angleDelta < -180)
                                nextJellyAngle += 360;
                            jellyAngle = nextJellyAngle;


                            // Leaves a bubble every MIN_DIST of travel, coloured by the timeline
                            // point's index.
                            if (new Vector2(oldBubbleX, oldBubbleY).dst(x, y) > MIN_DIST) {

                                oldBubbleX = x;
                                oldBubbleY = y;
                                if (!firstOne)
                                    bubblesOnScreen.add(new BubbleOnScreen(oldBubbleX, oldBubbleY, imgPoint.index));
                                else {
                                    firstOne = false;
                                }
                            }
                            try {
                                // About 25 updates a second; step, at 60 Hz, copies the latest
                                // position.
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                    jellyPositionAnimated = null;
                }

            });
            replayThread.start();
            game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.FINISHED_DRAWING);
        }
        return true;
    }

    /**
     * Moves the jelly to the clamped finger position and records path points every MIN_DIST along
     * the straight line from the last point. A finger 0.05 away adds points at 0.02 and 0.04 and
     * leaves 0.01 for the next event. Recording stops once the program holds more than 200 points.
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!canInteract())
            return false;
        if (program != null && tutorial == null) {

            float x = convertWidthPx2Float(screenX);
            float y = convertHeightPx2Float(screenY);
            x = (float) Math.min(currentLevel.learnArea.cornerB.x, Math.max(x, currentLevel.learnArea.cornerA.x));
            y = (float) Math.min(currentLevel.learnArea.cornerA.y, Math.max(y, currentLevel.learnArea.cornerB.y));
            jellyPosition.x = x;
            jellyPosition.y = y;

            float oldJellyAngle = jellyAngle;
            // The heading points from the last recorded point to the finger, unwrapped the same
            // way as in the replay.
            float nextJellyAngle = (float) Program.getAngle(new Vector2D(mouseX, mouseY), jellyPosition);
            float angleDelta = nextJellyAngle - oldJellyAngle;
            if (angleDelta > 180)
                nextJellyAngle -= 360;
            else if (angleDelta < -180)
                nextJellyAngle += 360;
            jellyAngle = nextJellyAngle;
            while (new Vector2(mouseX, mouseY).dst(x, y) > MIN_DIST) {
                Vector2 limited = new Vector2(x - mouseX, y - mouseY);

                limited = limited.nor().scl(MIN_DIST);
                mouseX += limited.x;
                mouseY += limited.y;

                if (program.points.size() > 200) {
                    return true;
                }
                program.add(new Vector2D(mouseX, mouseY));

                bubblesOnScreen.add(new BubbleOnScreen(mouseX, mouseY, 0));

            }
        }
        return true;
    }

    /**
     * Tracks the hover point used by the editor keys.
     */
    public boolean mouseMoved(int screenX, int screenY) {
        if (canInteract()) {
            mouseLocationX = convertWidthPx2Float(screenX);
            mouseLocationY = convertHeightPx2Float(screenY);
        }
        return false;
    }

    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * LEARN: drawing allowed; FOLLOW: replay running; EDIT: editor with frozen objects; INTRO and
     * OUTRO: fades with input blocked.
     */
    enum STATE {STATE_LEARN, STATE_FOLLOW, STATE_EDIT, STATE_INTRO, STATE_OUTRO}

    /**
     * A path bubble position plus an index that selects its tint: 0 for bubbles from drawing, the
     * timeline point's index during replay.
     */
    private static class BubbleOnScreen extends Vector2D {


        int index;

        BubbleOnScreen(double x, double y, int index) {
            super(x, y);
            this.index = index;
        }
    }
}
