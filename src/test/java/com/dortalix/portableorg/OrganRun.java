package com.dortalix.portableorg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.Purchases;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as StartTest does, for the jobs of issue 8 (20-28), and reads what the user sees.
 */
final class OrganRun {
    private OrganRun() { }

    /**
     * Launches MainActivity, runs past the splash (3 s) and the first resume's second layout
     * (5 s), and drops what the start itself launched.
     */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        while (nextStarted() != null) { }
        return controller;
    }

    /** The next activity the app started, from any of its contexts. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A view the app keeps in a private field (the views have no ids). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A finger down and up on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The text a TextView, or a box holding one (CenteredTextView), shows. */
    static String text(View view) {
        while (view instanceof ViewGroup)
            view = ((ViewGroup) view).getChildAt(0);
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds (at most a minute), for work done on other threads. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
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
