package com.raltatia.sdk.current.common.measurements.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reads the sticky battery-changed broadcast, which carries the battery's current state.
 */
public class CurrentBatteryStatus {

    public final Context context;

    public CurrentBatteryStatus(Context context) {
        this.context = context;
    }

    /**
     * Returns the latest battery-changed intent, or null when none has been sent yet.
     */
    public Intent getIntent() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
