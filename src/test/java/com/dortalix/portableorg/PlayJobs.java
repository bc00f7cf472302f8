package com.dortalix.portableorg;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Starts the app as StartTest does and drives it as a user would, for the playing-job tests. */
final class PlayJobs {
    private PlayJobs() {}

    /** Starts the app past the splash and waits until the first instrument is loaded. */
    static MainActivity start() {
        Engine.calls.clear();
        // The peak touch pressure is kept in a static; each start reads it afresh from the prefs.
        PianoKey.maxPressure = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        awaitSamples();
        return activity;
    }

    /** Waits until the PitchPlayer's last worker has loaded its samples, then runs what it posted. */
    static void awaitSamples() {
        try {
            Field worker = PitchPlayer.class.getDeclaredField("worker");
            worker.setAccessible(true);
            Thread thread = (Thread) worker.get(PitchPlayer.instance);
            if (thread != null)
                thread.join(60_000);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The control panel's button that shows the given icon. */
    static ImageButton button(ViewGroup panel, int iconResId) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() != null
                    && shadowOf(((ImageButton) child).getDrawable()).getCreatedFromResId() == iconResId)
                return (ImageButton) child;
        }
        throw new AssertionError("no button with icon " + iconResId);
    }

    /** The byte range of a raw resource inside the APK, as the engine gets it: "[offset, length]". */
    static String range(int rawResId) {
        AssetFileDescriptor fd = MainActivity.This.getResources().openRawResourceFd(rawResId);
        return "[" + fd.getStartOffset() + ", " + fd.getLength() + "]";
    }

    /** A touch event; xy holds x and y of each finger, pressures each finger's pressure. */
    static MotionEvent touch(int action, float[] pressures, float... xy) {
        int count = pressures.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressures[i];
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps a row of a list. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }
}
