package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;

/**
 * Picks the activity to work with: the one given, else the current one.
 */
class ActivityFactory {
    static Activity getActivity(Activity activity) {
        if (activity != null) {
            return activity;
        }
        return ActivityLifeCycleCallback.getCurrentActivity();
    }
}
