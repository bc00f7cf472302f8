package com.dortalix.portableorg;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as StartTest does and drives it as a user would (jobs 11-19). */
final class OrganUser {
    private OrganUser() {}

    /** Starts the app past the splash and waits until the sample worker has handed its samples over. */
    static MainActivity start() {
        Engine.calls.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        settle();
        return activity;
    }

    /** Runs the main looper until the engine gets no more calls and no worker is loading samples. */
    static void settle() {
        int last = -1;
        for (int i = 0, quiet = 0; i < 500 && quiet < 15; i++) {
            ShadowLooper.idleMainLooper();
            int now = Engine.calls.size();
            quiet = (now == last && !PitchPlayer.instance.busy) ? quiet + 1 : 0;
            last = now;
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (threads and timers post to it), at most 5 s. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A private view of the control panel, e.g. its "recordButton". */
    static <T> T part(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    static void click(Object owner, String button) {
        ((View) part(owner, button)).performClick();
    }

    /** A finger down and up on the view at (x, y). */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Argument i of an Engine call "name[a, b, ...]". */
    static String arg(String call, int i) {
        return call.substring(call.indexOf('[') + 1, call.length() - 1).split(", ")[i];
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
