/*
 * Shows a credits and info screen whose text lines scroll upward on their own and can be dragged,
 * with "link:" lines that fire an action when touched during a drag. The constructor builds the
 * text and sprites. The libGDX render(float) callback runs the fixed-step update() and then draws.
 * step() drives a fade-in, a steady display and a fade-out, and the fade-out hands control back to
 * the game once it ends. Touch handlers share the down, levelOffset and mouseLocation fields with
 * render(), which does the link hit test while drawing each line.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;

import java.util.Random;
import java.util.Vector;

import pl.evrelia.jelly_feed.levels.Level;

public class JellyInfoScreen extends BaseJellyScreen {


    public static final int MAIN_MENU = 0;
    public static final int GAME = 1;
    public static final float WIDTH_ASPECT = 4.0f / 3;
    /**
     * Length of the fade-in in logic steps; at one step per LOGIC_UPDATE_INTERVAL, 200 steps is
     * about 3.3 seconds.
     */
    public static final long INTRO_COUNT = 200;
    public static final long OUTRO_COUNT = 200;
    private static final float BUTTON_SPACING = 0.4f;
    /**
     * Fixed logic step of about 1/60 s that update() spends accumulated frame time in.
     */
    private static final float LOGIC_UPDATE_INTERVAL = 0.01667f;
    float scrollOffset;
    BitmapFont font;
    GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * One entry per drawn line. An entry "link:" plus one digit is drawn without its prefix and
     * digit, and the digit is the id passed to openLink().
     */
    String[] TEXTS = new String[]{
        "JellyFeed",
        "",
        "Version xx",
        "",
        "Idea and code:",
        "link:1studio.example",
        "",
        "Music:",
        "link:2dl-sounds.com",
        "",
        "",
        "Sounds:",
        "link:3soundbible.com",
        "",
        "",
        "Copyright 2017 studio.example",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "Still reading?",
        "",
        "Thanks for playing the game!",
        "It's an usual free-time project",
        "so don't expect any super fanciness :)",
        "We really hope you like it",
        "If so please",
        "link:4rate us,",
        "if there are things you don't like",
        "or you have any suggestions how we could improve",
        "please drop us an email to:",
        "link:5support@studio.example",
        "Also if you liked it, you could try",
        "some of our other free-time-projects",
        "link:6Planet Evo",
        "or",
        "link:7Jack the Block",
        "or",
        "link:8Pizza Party",
        "if only they are available for you",
        "in the store.",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "Not giving up easly, eh?",
        "Well that's ok,",
        "We can add some boring info here",
        "Game was made with LibGdx",
        "we do recommend it for simple",
        "projects like this",
        "",
        "It took around 80 man hours to complete it",
        "With some small additional time",
        "to port it to different platforms, like:",
        "PC",
        "iOS",
        "Android",
        "Windows Phone",
        "Kindle Fire",
    };


    Random random = new Random();
    float alpha;
    STATE state = STATE.STATE_INTRO;
    float timeSum;

    /**
     * Logic steps since the last switchToState(), which drives the intro and outro alpha.
     */
    int counter;
    /**
     * Vertical scroll of the text in screen heights; render() multiplies it by the pixel height of
     * the screen.
     */
    float levelOffset;
    float levelOffsetY;
    int nextState;
    /**
     * Pointer position in pixels with y measured from the bottom, matching the text drawing
     * coordinates in render().
     */
    float mouseLocationX, mouseLocationY;
    float mouseX, mouseY;
    boolean finished;

    MusicPlayer music;

    /**
     * True while a drag that began off the exit button is active; it pauses auto-scroll and arms
     * link hits.
     */
    boolean down;

    float touchStartY;
    /**
     * Pointer y minus levelOffset at touch-down, so a drag shifts the text by exactly the pointer
     * movement.
     */
    float startY;
    boolean clicked;
    float clickedX, clickedY;

    private MySprite frameSmall;

    private MySprite lock;
    private MySprite frame;
    private MySprite exit;
    private MySprite levelFrame;
    BacteriaButton exitButton;
    Sounds sounds;
    Level currentLevel;

    public JellyInfoScreen(final JellyFeedGame game, final SaverInterface saver, BaseJellyScreen prevScreen, boolean finished) {
        super(game, prevScreen);
        this.finished = finished;
        Gdx.app.log("JellySelectLevelScreen", "Attached");
        // Runs before the finished branch, so index 2 is still the version line of the unprefixed
        // list.
        TEXTS[2] = "Version " + game.getVersion();

        // Prepends seven extra lines by copying into a new array, which moves every original line
        // down seven rows; step() allows a longer scroll range to match.
        if (finished) {
            Vector<String> lines = new Vector<String>();
            lines.add("Nice!");
            lines.add("You have finished the last level!");
            lines.add("Don't delete the game yet!");
            lines.add("There is still more to come in the future!");
            lines.add("");
            lines.add("");
            lines.add("");
            for (String t : TEXTS) {
                lines.add(t);
            }
            TEXTS = new String[lines.size()];
            int i = 0;
            for (String t : lines) {
                TEXTS[i] = t;
                i++;
            }
        }
        music = MusicPlayer.getInstance();
        music.setCurrentMusic(music.musicBobber);
        Gdx.input.setInputProcessor(this);
        frameSmall = new MySprite("menu_bacteria_frame_small.png", 0.128f, 0.128f);
        lock = new MySprite("lock.png", 0.128f, 0.128f);
        frame = new MySprite("menu_bacteria_frame.png", 0.512f, 0.512f);
        exit = new MySprite("menu_back.png", 0.032f, 0.032f);
        levelFrame = new MySprite("rectframe.png", 0.256f, 0.21f);
        exitButton = new BacteriaButton(0.08f, 0.5f, frameSmall, exit, 1.0f);
        sounds = Sounds.getInstance();
        // Starts silent so that the intro in step() can ramp the volume up with alpha.
        music.getCurrentMusic().setVolume(0.0f);

        regenerateFont();

        restart(false);
    }

    @Override
    public void render() {
        setParticleScrollOffset(scrollOffset * 0.005f);
        super.render();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // Recomputes the button's y each frame from the fade, overriding the y that resize() sets.
        exitButton.set(exitButton.x, buttonPosition(alphaFromTo(0.7f, 0.9f)) - 0.92f);
        exitButton.render(batch, camera.viewportWidth);

        font.setColor(1.0f, 1.0f, 1.0f, alphaFromTo(0.5f, 0.8f));
        // Scales the projection by 1/height so the font can be placed in pixel coordinates; the
        // copy restores the projection after the loop.
        Matrix4 originalMatrix = batch.getProjectionMatrix().cpy();
        batch.setProjectionMatrix(originalMatrix.cpy().scale(
            (1.0f / Gdx.graphics.getHeight()),
            (1.0f / Gdx.graphics.getHeight()),
            1.0f));
        // Line spacing is 1.2 times the height of the layout still held from the last setText
        // call, which is the previous frame's final line.
        float fontHeight = glyphLayout.height * 1.2f;
        int linkIndex = -1;
        for (int i = 0; i < TEXTS.length; i++) {
            String text = TEXTS[i];
            // "link:" entries carry a one-digit link id right after the prefix
            boolean startsWithLink = text.startsWith("link:");
            if (startsWithLink) {
                String linkInd = text.substring("link:".length(), "link:".length() + 1);
                linkIndex = Integer.parseInt(linkInd);

                text = text.substring("link:".length() + 1);
                font.setColor(1.0f, 1.0f, 0.6f, alphaFromTo(0.5f, 0.8f));
            } else {
                font.setColor(1.0f, 1.0f, 1.0f, alphaFromTo(0.5f, 0.8f));
            }
            if (glyphLayout != null) {
                glyphLayout.reset();
                glyphLayout.setText(font, text);
            }
            if (startsWithLink) {

                // Fires when a drag is active and the pointer lies inside the line's width and in
                // the band one line-height tall just below its draw y. For example, with height
                // 1000, levelOffset 1, fontHeight 50 and i = 4, the draw y is 750 and the band is
                // 700 to 750.
                if (down &&
                    mouseLocationX > Gdx.graphics.getWidth() / 2 - glyphLayout.width / 2 &&
                    mouseLocationX < Gdx.graphics.getWidth() / 2 + glyphLayout.width / 2 &&
                    mouseLocationY > levelOffset * Gdx.graphics.getHeight() - (i + 1) * fontHeight -fontHeight&&
                    mouseLocationY < levelOffset * Gdx.graphics.getHeight() - i * fontHeight - fontHeight) {

                    // Clearing down here makes one touch open at most one link, and it also ends
                    // the drag.
                    down = false;
                    font.setColor(0.0f, 0.0f, 0.0f, 1.0f);
                    openLink(linkIndex);
                }
            }
            // Centres the line horizontally; its y falls by one line height for each row and rises
            // as levelOffset grows.
            font.draw(batch, text, Gdx.graphics.getWidth() / 2 - glyphLayout.width / 2,
                levelOffset * Gdx.graphics.getHeight() - i * fontHeight - fontHeight);
        }
        batch.setProjectionMatrix(originalMatrix);

        batch.end();
        super.renderDialog();
    }

    /**
     * Sends an analytics event and then opens the matching target for ids 1 to 7; any other id
     * does nothing.
     */
    private void openLink(int num) {
        switch (num) {
            case 1:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_EVRELIA);
                game.openURL("http://studio.example");
                break;
            case 2:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_DL_SOUNDS);
                game.openURL("http://dl-sounds.com");
                break;
            case 3:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_SOUND_BIBLE);
                game.openURL("http://soundbible.com");
                break;
            case 4:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_RATING);
                game.openRating();
                break;
            case 5:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_EMAIL);
                game.sendEmail("support@studio.example",
                    "JellyFeed Suppport",
                    "Dear...");
                break;
            case 6:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_EVO);
                game.openPlayStore("pl.j_apps.planet_evo");
                break;
            case 7:
                game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.LINK_JACK);
                game.openPlayStore("pl.evrelia.jacktheblock");
                break;
            default:
                break;
        }
    }

    private float alphaFromTo(float from, float to) {
        return BaseJellyScreen.alphaFromTo(alpha, from, to);
    }

    /**
     * Runs once per fixed step. It scrolls and wraps the text, then advances the intro or outro
     * fade that also sets the music volume.
     */
    @Override
    protected void step() {
        super.step();
        // this is where we do any updating
        exitButton.update();
        counter++;

        // Keeps the offset at zero or above and wraps it to zero past the end of the text. At
        // 0.0008 per step, 6.0 takes 7500 steps, about 125 seconds.
        levelOffset = Math.max(0, levelOffset);
        if (levelOffset > (finished ? 6.5f : 6.0f)) {
            levelOffset = 0;
        }
        if (!down) {
            levelOffset += 0.0008f;
        }
        // The scroll increment is ±cos(v·π/2) for the fade value v, so it is 1 at v = 0 and 0 at v
        // = 1. Its sign comes from exitRight.
        if (state == STATE.STATE_INTRO) {
            alpha = counter / (float) INTRO_COUNT;
            scrollOffset += (float) ((!exitRight? 1.0f: -1.0f)*Math.cos(alphaFromTo(0.0f, 0.4f) * Math.PI * 0.5));
            music.getCurrentMusic().setVolume(alpha);
            if (counter >= INTRO_COUNT) {
                switchToState(STATE.STATE_INTRO_BUTTONS);
            }
        } else if (state == STATE.STATE_OUTRO) {
            // Fades out over INTRO_COUNT steps while the end test uses OUTRO_COUNT; both are 200,
            // so the fade reaches zero as the switch happens.
            alpha = 1.0f - counter / (float) INTRO_COUNT;
            scrollOffset += (float) ((!exitRight? 1.0f: -1.0f)*Math.cos(alphaFromTo(0.0f, 0.4f) * Math.PI * 0.5));
            music.getCurrentMusic().setVolume(alpha);
            if (counter >= OUTRO_COUNT) {
                if (nextState == GAME) {
                    game.switchToGame();
                } else if (nextState == MAIN_MENU) {
                    game.switchToMenu();
                }
            }
        } else {
            alpha = 1.0f;
        }
    }

    /**
     * Runs steps while accumulated time is positive and subtracts one interval each time, carrying
     * the negative remainder. For example, dt 0.02 runs two steps and leaves -0.01334, and the
     * next dt 0.02 runs one step.
     */
    @Override
    public void update(float dt) {
        timeSum += dt;
        while (timeSum > 0) {
            step();
            timeSum -= LOGIC_UPDATE_INTERVAL;
        }
    }

    private void restart(boolean success) {
    }

    /**
     * Updates logic before drawing so each frame shows the newest state.
     */
    @Override
    public void render(float delta) {
        update(delta);
        render();
    }

    /**
     * Stops the music before dropping the reference, then releases every sprite, the font and the
     * button.
     */
    @Override
    public void dispose() {
        if (music != null) {
            music.getCurrentMusic().stop();
            music = null;
        }
        frame.dispose();
        exit.dispose();
        frameSmall.dispose();
        font.dispose();
        exitButton.dispose();
        lock.dispose();
        levelFrame.dispose();
        super.dispose();
    }

    /**
     * Sets the exit button's x for the new width and rebuilds the font, because glyph size is
     * fixed in pixels when the font is generated.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        exitButton.set(
            convertWidth2GameUnits(0.08f),
            0.08f);
            regenerateFont();
        Gdx.app.log("GameScreen", "resize " + camera.viewportWidth + "  " + camera.viewportHeight);
    }

    /**
     * Shifts x by half the width beyond a 4:3 area. For example, viewport width 16/9 gives an
     * offset of about 0.222, so x 0.5 maps to about 0.722.
     */
    public static float convertWidth2Screen(double x) {
        float offset = (float) ((camera.viewportWidth - WIDTH_ASPECT) / 2.0f);
        return (float)(offset + x);
    }

    /**
     * Loops the current track, but plays it only when sound is enabled in the settings.
     */
    @Override
    public void show() {
        Gdx.app.log("GameScreen", "show called");
        music.getCurrentMusic().setLooping(true);
        if (Settings.getInstance().isSoundEnabled()) {
            music.getCurrentMusic().play();
        }
        game.setScreenName(AnalyticsProvider.SCREEN_INFO);

    }

    @Override
    public void hide() {
        Gdx.app.log("GameScreen", "hide called");
        music.getCurrentMusic().stop();
    }

    @Override
    public void pause() {
        Gdx.app.log("GameScreen", "pause called");
        music.getCurrentMusic().stop();
        game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.PAUSE);
    }

    @Override
    public void resume() {
        Gdx.app.log("GameScreen", "resume called");
        if (Settings.getInstance().isSoundEnabled()) {
            music.getCurrentMusic().play();
        }
        game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.RESUME);
    }

    /**
     * Resetting counter restarts the alpha ramp for the new state.
     */
    private void switchToState(STATE newState) {
        System.out.println("switch from " + state.name() + "  to  " + newState);
        state = newState;
        counter = 0;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * A press on the exit button only enlarges it, and the action waits for touchUp. Any other
     * press starts a drag.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float x = convertWidthPx2Float(screenX);
        float y = convertHeightPx2Float(screenY);
        mouseLocationX = screenX;
        mouseLocationY = Gdx.graphics.getHeight() - screenY;
        if (exitButton.touched(x, y)) {
            exitButton.setExtraScale(true);
            sounds.playRandomBounceSound();
        } else {
            touchStartY = y;
            // Stores the offset relative to the pointer so touchDragged can rebuild levelOffset
            // from the current y.
            startY = y - levelOffset;
            down = true;
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Read before clearing, so the exit action needs the press to have started on the button.
        boolean extrascale = exitButton.hasExtraScale();
        exitButton.setExtraScale(false);
        float x = convertWidthPx2Float(screenX);
        float y = convertHeightPx2Float(screenY);
        if (down) {
            down = false;
            System.out.println("diff " + Math.abs(touchStartY - y));
            // A release that moved less than 0.03 counts as a tap. A released drag never reaches
            // the exit branch.
            if (Math.abs(touchStartY - y) < 0.03f) {
                clickedX = x;
                clickedY = y;
                clicked = true;
            }
        } else if (extrascale && exitButton.touched(x, y)) {
            sounds.playRandomReadySound();
            nextState = MAIN_MENU;
            exitRight = false;
            Settings.getInstance().setExitRight(exitRight);
            game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_EXIT);
            // The outro then runs for OUTRO_COUNT steps in step() before switchToMenu is called.
            switchToState(STATE.STATE_OUTRO);
        }
        return true;
    }

    /**
     * Moves the text with the pointer while a drag is active and keeps the pointer position
     * current for the link hit test.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        convertWidthPx2Float(screenX);
        float y = convertHeightPx2Float(screenY);
        if (down) {
            mouseLocationX = screenX;
            mouseLocationY = Gdx.graphics.getHeight() - screenY;
            levelOffset = y - startY;
        }
        // Any movement past 0.03 from the press sets clicked, whether a drag is active or not.
        if (Math.abs(touchStartY - y) > 0.03f) {
            clicked = true;
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        mouseLocationX = screenX;
        mouseLocationY = Gdx.graphics.getHeight() - screenY;
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    enum STATE {
        STATE_INTRO,
        STATE_INTRO_BUTTONS,
        STATE_OUTRO
    }

    /**
     * Builds a new font from the bundled file on each call and disposes the previous font and the
     * generator so that neither leaks.
     */
    private void regenerateFont(){
        FreeTypeFontGenerator generator =
            new FreeTypeFontGenerator(Gdx.files.internal("blackjack.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter =
            new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Pixel size is 5% of screen height, so a 1080-pixel-high screen gives a 54-pixel font.
        parameter.size = (int) (Gdx.graphics.getHeight() * 0.05f);
         parameter.color = new Color(1,1,1,1);

        if (font != null) font.dispose();
        font = generator.generateFont(parameter);
        generator.dispose();
    }
}
