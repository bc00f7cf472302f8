package com.zalrobex.weplansdk;

import android.os.BatteryManager;

/**
 * What the device is plugged into, with the value Android's BatteryManager reports for it
 * (0 when unplugged).
 */
public enum PluggedStatus {
    UNPLUGGED(0),
    AC(BatteryManager.BATTERY_PLUGGED_AC),
    USB(BatteryManager.BATTERY_PLUGGED_USB),
    WIRELESS(BatteryManager.BATTERY_PLUGGED_WIRELESS),
    DOCK(BatteryManager.BATTERY_PLUGGED_DOCK);

    private final int value;

    PluggedStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The plug with that value, or UNPLUGGED. */
    public static PluggedStatus get(int value) {
        for (PluggedStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNPLUGGED;
    }
}
