package pl.evrelia.jelly_feed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the real app under Robolectric and plays the host's GL-thread part: AndroidLauncher is
 * created by Robolectric, the AndroidGraphics renderer callbacks are called here (the first
 * onSurfaceChanged runs the game's create()), one onDrawFrame per frame with the main looper
 * idled after it. Touches and keys go to the game's view as Android events, so libGDX's own input
 * path carries them. Positions are in game units: the centred 4/3 by 1 area, y up.
 */
public class GameDriver {
    public static final int WIDTH = 1280, HEIGHT = 720;
    /** Game x of the screen's left edge: the 4/3 area is centred in the wider viewport. */
    public static final float LEFT_EDGE = -((float) WIDTH / HEIGHT - 4f / 3) / 2;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final AndroidGraphics graphics;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0 stand-in" : null);
    private static final Field LAST_FRAME_TIME = field(AndroidGraphics.class, "lastFrameTime");
    private final View view;
    private final long downTime = SystemClock.uptimeMillis();

    public GameDriver() {
        // The game's singletons outlive a test in Robolectric's sandbox.
        MusicPlayer.instance = null;
        setStatic(Settings.class, "instance", null);
        setStatic(Sounds.class, "instance", null);
        setStatic(AndroidLauncher.class, "mTracker", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        frame(1 / 60f);
    }

    /** From the main menu: play, then tap the current level on the select screen and wait out the intro. */
    public JellyScreen enterLevel() {
        run(3.5f);
        tap(2 / 3.0, .5);
        run(7.1f);
        int index = Settings.getInstance().getLevelIndex();
        tap(2 / 3.0, .5 + Math.sin(index * .8) * .15);
        run(3.6f);
        run(5.2f);
        return (JellyScreen) screen();
    }

    /** The text of the screen's dialog, or null when none is shown. */
    public String dialog() {
        try {
            Object dialog = field(BaseJellyScreen.class, "dialog").get(screen());
            return dialog == null ? null : (String) getField(dialog, "message");
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits out the dialog's intro and taps its accept button. */
    public void accept() {
        run(1);
        tap(.9667, .33);
    }

    public void reject() {
        run(1);
        tap(.8167, .36);
    }

    public JellyFeedGame game() {
        return (JellyFeedGame) activity.getApplicationListener();
    }

    public Screen screen() {
        return game().getScreen();
    }

    /** One frame of the given length. */
    public void frame(float delta) {
        try {
            LAST_FRAME_TIME.setLong(graphics, System.nanoTime() - (long) (delta * 1e9));
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the game for the given game time in frames of a tenth of a second. */
    public void run(float seconds) {
        for (float t = 0; t < seconds; t += .1f) frame(.1f);
    }

    /** Runs 1/60 s frames at wall-clock pace (dialog threads and the replay run on real time). */
    public void until(String what, double timeoutSeconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (timeoutSeconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            frame(1 / 60f);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void touch(int action, double x, double y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pixelX(x), pixelY(y), 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    public void tap(double x, double y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame(1 / 60f);
        touch(MotionEvent.ACTION_UP, x, y);
        frame(1 / 60f);
    }

    /** Presses at the first point, moves through the others and releases at the last. */
    public void drag(double[][] path) {
        touch(MotionEvent.ACTION_DOWN, path[0][0], path[0][1]);
        frame(1 / 60f);
        for (double[] p : path) {
            touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
            frame(1 / 60f);
        }
        touch(MotionEvent.ACTION_UP, path[path.length - 1][0], path[path.length - 1][1]);
        frame(1 / 60f);
    }

    /** Moves the mouse pointer without pressing, as the level editor's keys expect. */
    public void hover(double x, double y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, pixelX(x), pixelY(y), 0);
        e.setSource(InputDevice.SOURCE_MOUSE);
        view.dispatchGenericMotionEvent(e);
        e.recycle();
        frame(1 / 60f);
    }

    public void key(int androidKeyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, androidKeyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, androidKeyCode));
        frame(1 / 60f);
    }

    /** Analytics hits sent so far, as "screen name" for views and "category action value" for events. */
    public List<String> analytics() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> hit : new ArrayList<>(activity.getDefaultTracker().hits)) {
            out.add(hit.get("type").equals("screenview") ? "screen " + hit.get("screen")
                    : hit.get("category") + " " + hit.get("action") + " " + hit.get("value"));
        }
        return out;
    }

    public InterstitialAd interstitial() {
        return (InterstitialAd) getField(activity, "mInterstitialAd");
    }

    public RewardedVideoAd rewardedVideo() {
        return (RewardedVideoAd) getField(activity, "rewardedVideoAd");
    }

    public static Object getField(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static float pixelX(double x) {
        return (float) ((x - LEFT_EDGE) / ((float) WIDTH / HEIGHT) * WIDTH);
    }

    private static float pixelY(double y) {
        return (float) ((1 - y) * HEIGHT);
    }
}
