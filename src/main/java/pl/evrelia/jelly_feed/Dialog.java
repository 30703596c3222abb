/*
 * A modal message box with optional accept and reject buttons, driven by an owning screen's logic
 * steps. step moves it through intro, idle and outro, and turns the step counter into one alpha
 * value. That alpha staggers the dim overlay, the frame and the bouncing buttons. step returns
 * true once the outro ends so the owner can dispose the dialog. A touch on a visible button starts
 * the outro and runs that button's callback, and the message font is rebuilt on each resize to
 * match the screen's pixel height.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Dialog {

    /**
     * Each phase lasts about 0.83 s at the owner's step of about 1/60 s.
     */
    public static final long INTRO_COUNT = 50;
    public static final long OUTRO_COUNT = 50;
    int counter;
    private BitmapFont font;
    private GlyphLayout glyphLayout;
    float alpha = 1;
    STATE state = STATE.STATE_INTRO;
    private String message;
    private Runnable onAccept;
    private Runnable onReject;
    private MySprite dialogLeft;
    private MySprite dialogRight;
    private MySprite dialogCenter;
    private MySprite acceptSprite;
    private MySprite rejectSprite;
    private BacteriaButton accept;
    private BacteriaButton reject;

    enum STATE {
        STATE_INTRO,
        STATE_IDLE,
        STATE_OUTRO
    }

    public Dialog(String message, Runnable onAccept, Runnable onReject) {
        this.glyphLayout = new GlyphLayout();
        this.message = message;
        this.onAccept = onAccept;
        this.onReject = onReject;
        if (dialogLeft == null) dialogLeft = new MySprite("dialog_frame_left.png", 0.128f, 0.213f);
        if (dialogRight == null) dialogRight = new MySprite("dialog_frame_right.png", 0.128f, 0.213f);
        if (dialogCenter == null) dialogCenter = new MySprite("dialog_frame_center.png", 0.128f, 0.213f);
        if (acceptSprite == null) acceptSprite = new MySprite("accept.png", 0.128f, 0.128f);
        if (rejectSprite == null) rejectSprite = new MySprite("reject.png", 0.128f, 0.128f);
        // Button positions are in play-area units; render resets each button's y every frame from
        // the animation and keeps its x.
        accept = new BacteriaButton(0.9666667f, 0.33f, acceptSprite, null, 1.5f);
        reject = new BacteriaButton(0.8166667f, 0.35f, rejectSprite, null, 1f);
        // Builds the font and lays out the message, which renderText needs.
        resize();
    }

    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer, float cameraViewportWidth) {
        // Blending makes the overlay translucent; its alpha reaches the full 0.3 once the dialog
        // alpha passes 0.2.
        Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(new Color(0.1f, 0.5f, 0.1f, BaseJellyScreen.alphaFromTo(alpha, 0, 0.2f) * 0.3f));
        shapeRenderer.rect(0, 0, cameraViewportWidth, 1);
        shapeRenderer.end();
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);
        batch.begin();
        render(batch, cameraViewportWidth);
        // Scaling by 1/screen height makes one batch unit one pixel, so the text, which is laid
        // out in pixels, lands at pixel positions. The scaled matrix stays on the batch until the
        // next frame's render sets the camera matrix again.
        batch.setProjectionMatrix(batch.getProjectionMatrix().cpy().scale(1f / Gdx.graphics.getHeight(), 1f / Gdx.graphics.getHeight(), 1));
        renderText(batch);
        batch.end();
    }

    public void render(SpriteBatch batch, float cameraViewportWidth) {
        float buttonAlpha = BaseJellyScreen.alphaFromTo(alpha, 0.2f, 0.5f);
        dialogLeft.setAlpha(buttonAlpha);
        float x;
        // The left cap ends at play-area x 0.2667. Centre pieces tile every 0.1 up to 1.1667, and
        // the right cap goes where the loop stopped.
        dialogLeft.draw(batch, 0, JellyScreen.convertWidth2Screen(0.26666668f) - dialogLeft.getSprite().getWidth(), 0.5f, 1, 1, 0.5f, 0.5f);
        dialogCenter.setAlpha(buttonAlpha);
        for (x = JellyScreen.convertWidth2Screen(0.26666668f); x < JellyScreen.convertWidth2Screen(1.1666667f); x += 0.1f) {
            dialogCenter.draw(batch, 0, x, 0.5f, 1, 1, 0.5f, 0.5f);
        }
        dialogRight.setAlpha(buttonAlpha);
        dialogRight.draw(batch, 0, x, 0.5f, 1, 1, 0.5f, 0.5f);
        if (onAccept != null) {
            // buttonPosition runs from 0 to about 1, so accept rises from -0.67 to about 0.33.
            // Reject uses an earlier window and so leads it, and both sink again as alpha falls
            // during the outro.
            accept.set(accept.x,  BaseJellyScreen.buttonPosition(BaseJellyScreen.alphaFromTo(alpha, 0.2f, 0.9f)) - 0.67f);
            accept.render(batch, cameraViewportWidth);
        }
        if (onReject != null) {
            reject.set(reject.x, BaseJellyScreen.buttonPosition(BaseJellyScreen.alphaFromTo(alpha, 0.1f, 0.8f)) - 0.64f);
            reject.render(batch, cameraViewportWidth);
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void renderText(SpriteBatch batch) {
        // The cached text was set at the origin, so this centres it in pixels; the text hangs down
        // from y, which is why half its height is added.
        font.getCache().setPosition((Gdx.graphics.getWidth() - glyphLayout.width) / 2, (Gdx.graphics.getHeight() + glyphLayout.height) / 2);
        font.getCache().draw(batch, alpha);
    }

    /**
     * Returns true only at the end of the outro, and the counter resets on each state switch. In
     * the intro, counter 25 gives alpha 0.5; in the outro, counter 25 also gives 0.5 and 50 ends
     * it.
     */
    public boolean step() {
        ++counter;
        accept.update();
        reject.update();
        if (state == STATE.STATE_INTRO) {
            alpha = (float) counter / INTRO_COUNT;
            if (counter >= INTRO_COUNT) switchToState(STATE.STATE_IDLE);
        } else if (state == STATE.STATE_OUTRO) {
            alpha = 1 - (float) counter / OUTRO_COUNT;
            if (counter >= OUTRO_COUNT) return true;
        } else {
            alpha = 1;
        }
        return false;
    }

    private void switchToState(STATE newState) {
        System.out.println("dialog switch from " + state.name() + "  to  " + newState);
        state = newState;
        counter = 0;
    }

    public void resize() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("blackjack.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.color = new Color(0x53 / 255f, 0x72 / 255f, 0x61 / 255f, 1);
        // The size follows the pixel height: 1080 pixels gives int(75.6) = 75.
        parameter.size = (int) (Gdx.graphics.getHeight() * 0.07f);
        // The old font is disposed before it is replaced.
        if (font != null) font.dispose();
        font = generator.generateFont(parameter);
        generator.dispose();
        if (glyphLayout != null) {
            glyphLayout.reset();
            glyphLayout.setText(font, message);
            // The text is cached at the origin, and renderText positions it every frame.
            font.getCache().setText(message, 0, 0);
        }
    }

    public void dispose() {
        font.dispose();
        dialogLeft.dispose();
        dialogRight.dispose();
        dialogCenter.dispose();
        acceptSprite.dispose();
        rejectSprite.dispose();
    }

    /**
     * Returns true only when a visible button was hit. The first hit starts the outro.
     */
    public boolean touchDown(float x, float y) {
        boolean handled = true;
        if (state == STATE.STATE_OUTRO) {
            // The choice is made: another hit on a button is taken but starts nothing again.
            handled = (onAccept != null && accept.touched(x, y)) || (onReject != null && reject.touched(x, y));
        } else if (onAccept != null && accept.touched(x, y)) {
            switchToState(STATE.STATE_OUTRO);
            // The callback runs on a newly started thread, so touchDown returns without waiting
            // for it.
            new Thread(onAccept).start();
        } else if (onReject != null && reject.touched(x, y)) {
            switchToState(STATE.STATE_OUTRO);
            new Thread(onReject).start();
        } else {
            handled = false;
        }
        return handled;
    }
}
