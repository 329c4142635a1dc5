package net.welvilio.binglinchengxia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts MainActivity in Robolectric and does the render loop's part: Robolectric's surface hands
 * out no canvas, so after the surface is created the driver stops the render thread, advances the
 * clock 80 ms at a time and calls tick() itself, which updates the scene and draws the back buffer.
 * Taps are given in game coordinates (the display is configured at the game's 1066 x 640).
 */
class GameDriver {
    static final String DISPLAY = "w1066dp-h640dp-land-mdpi";

    /** The last game started: a new one replaces it, as a restart replaces the app. */
    private static GameDriver last;

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final GameView view;

    GameDriver() {
        // The billing broadcast manager outlives each Robolectric test; the replaced activity's
        // receiver goes with it, as its onDestroy would do.
        if (last != null) {
            last.activity.unregisterPayment();
        }
        last = this;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = MainActivity.gameView;
        view.surfaceCreated(view.getHolder());
        stopRenderThread();
        idle();
    }

    private void stopRenderThread() {
        RenderThread thread = view.gameThread;
        thread.setRunning(false);
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One pass of the render loop, 80 ms after the last. */
    void tick() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        view.frameTimes[0] = System.currentTimeMillis() - 80;
        view.tick();
        idle();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** A finger down and up at one point, each followed by a tick, as a player's tap. */
    void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tick();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        tick();
    }

    Scene scene() {
        return view.gameMode;
    }
}
