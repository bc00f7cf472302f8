/*
 * Registers a receiver for a set of broadcast actions on the SDK's shared static context.
 */
package com.raltatia.datacollection.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

public class BroadcastReceiverUtils {
    public static void registerForActions(BroadcastReceiver receiver, 
            String... actions) {
        // One filter carries every action, so a single registration covers them all and one
        // unregister on the same context removes it.
        IntentFilter filter = new IntentFilter();
        for(String action : actions) {
            filter.addAction(action);
        }
        RaltaTiaNdcSdk.context.registerReceiver(receiver, filter);
    }
}
