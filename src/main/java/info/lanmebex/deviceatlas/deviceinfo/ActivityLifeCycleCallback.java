package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the activity most recently created, started or resumed, so the collector can work
 * without being handed one.
 */
class ActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    private static Activity currentActivity;

    static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    private static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    /**
     * Forgets the activity when it is the one being destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityLifeCycleCallback.class) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
