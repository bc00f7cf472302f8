package com.dortalix.portableorg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.fenmelio.appconsentv3.ui.AppConsentSDK;
import com.revenuecat.purchases.Purchases;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as StartTest does and plays the user's part for the job tests: taps, touches,
 * list rows, permissions and the consent answer; reads what the user sees.
 */
final class OrganRun {
    static final String[] AUDIO_PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private OrganRun() { }

    /**
     * Launches MainActivity, runs past the splash (3 s) and the first resume's second layout
     * (5 s), waits until the first instrument is loaded and drops what the start itself launched.
     * The engine's calls and the peak touch pressure are statics; each start begins them afresh.
     */
    static ActivityController<MainActivity> launch() {
        Engine.calls.clear();
        PianoKey.maxPressure = 0;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        awaitSamples();
        while (nextStarted() != null) { }
        return controller;
    }

    static MainActivity start() {
        return launch().get();
    }

    /** With the start permissions already granted the consent flow starts with the app. */
    static MainActivity startWithAudioPermissions() {
        grant(AUDIO_PERMISSIONS);
        return start();
    }

    /**
     * Waits until the PitchPlayer's last worker has loaded its samples, then runs the main looper
     * until the engine gets no more calls and no other worker is loading samples.
     */
    static void awaitSamples() {
        Thread worker = field(PitchPlayer.instance, "worker");
        try {
            if (worker != null)
                worker.join(60_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        int last = -1;
        for (int i = 0, quiet = 0; i < 500 && quiet < 15; i++) {
            ShadowLooper.idleMainLooper();
            int now = Engine.calls.size();
            quiet = (now == last && !PitchPlayer.instance.busy) ? quiet + 1 : 0;
            last = now;
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (at most a minute), for work done on other threads. */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The next activity the app started, from any of its contexts. */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** A private field of the app, e.g. a view (the views have no ids) or a worker. */
    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** Clicks the view the owner keeps in the named field, e.g. the control panel's "recordButton". */
    static void click(Object owner, String button) {
        ((View) field(owner, button)).performClick();
    }

    /** A finger down and up on the view, then what the tap posted. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
    }

    /** One finger's touch on the view at (x, y). */
    static void touch(View view, int action, float x, float y) {
        MotionEvent event = event(action, new float[] {1f}, x, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch event; xy holds x and y of each finger, pressures each finger's pressure. */
    static MotionEvent event(int action, float[] pressures, float... xy) {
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

    /** The first Button in the view with the given label (any label if null), or null. */
    static Button button(View view, String label) {
        if (view instanceof Button && (label == null || label.contentEquals(((Button) view).getText())))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The text a TextView, or a box holding one (CenteredTextView), shows. */
    static String text(View view) {
        while (view instanceof ViewGroup)
            view = ((ViewGroup) view).getChildAt(0);
        return ((TextView) view).getText().toString();
    }

    /** The byte range of a raw resource inside the APK, as the engine gets it: "[offset, length]". */
    static String range(int rawResId) {
        AssetFileDescriptor fd = MainActivity.This.getResources().openRawResourceFd(rawResId);
        return "[" + fd.getStartOffset() + ", " + fd.getLength() + "]";
    }

    /** Argument i of an Engine call "name[a, b, ...]". */
    static String arg(String call, int i) {
        return call.substring(call.indexOf('[') + 1, call.length() - 1).split(", ")[i];
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * The user answers the activity's pending permission request; the answer reaches the activity
     * the way the system delivers it, which also ends the pending request.
     */
    static void answerPermissions(Activity activity, int requestCode, String[] permissions, boolean granted) {
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted)
            grant(permissions);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The consent stand-in outlives a test (its statics stay in the JVM); each test starts with
     * no choices recorded, as on a first install.
     */
    static void noChoicesYet() {
        if (AppConsentSDK.getInstance() != null)
            AppConsentSDK.getInstance().clearConsent();
    }

    /** The user answers the consent notice: vendor id, allowed, vendor id, allowed, ... */
    static void answerNotice(Object... choices) {
        Map<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < choices.length; i += 2)
            map.put((String) choices[i], (Boolean) choices[i + 1]);
        AppConsentSDK.getInstance().saveChoices(map);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app installed with RevenueCat pointed at a store backend on this machine (it answers
     * 404 to everything, so nothing is ever paid) instead of RevenueCat's own host.
     */
    public static class LocalStore extends InstalledApplication {
        static final List<String> requests = new CopyOnWriteArrayList<>();
        private static HttpServer server;

        @Override
        public void onCreate() {
            try {
                if (server == null) {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    server.createContext("/", exchange -> {
                        requests.add(exchange.getRequestURI().getPath());
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                    });
                    server.start();
                }
                Purchases.setProxyURL(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }
}
