package com.zalrobex.weplansdk;

import android.os.BatteryManager;

/**
 * The battery's health, with the value Android's BatteryManager reports for it.
 */
public enum BatteryHealth {
    UNKNOWN(BatteryManager.BATTERY_HEALTH_UNKNOWN),
    GOOD(BatteryManager.BATTERY_HEALTH_GOOD),
    OVERHEAT(BatteryManager.BATTERY_HEALTH_OVERHEAT),
    DEAD(BatteryManager.BATTERY_HEALTH_DEAD),
    OVER_VOLTAGE(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE),
    UNSPECIFIED_FAILURE(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE),
    COLD(BatteryManager.BATTERY_HEALTH_COLD);

    private final int value;

    BatteryHealth(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The health with that value, or UNKNOWN. */
    public static BatteryHealth get(int value) {
        for (BatteryHealth health : values()) {
            if (health.value == value) {
                return health;
            }
        }
        return UNKNOWN;
    }
}
