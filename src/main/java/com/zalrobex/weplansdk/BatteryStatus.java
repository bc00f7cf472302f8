package com.zalrobex.weplansdk;

import android.os.BatteryManager;

/**
 * The battery's charging state, with the value Android's BatteryManager reports for it.
 */
public enum BatteryStatus {
    UNKNOWN(BatteryManager.BATTERY_STATUS_UNKNOWN),
    CHARGING(BatteryManager.BATTERY_STATUS_CHARGING),
    DISCHARGING(BatteryManager.BATTERY_STATUS_DISCHARGING),
    NOT_CHARGING(BatteryManager.BATTERY_STATUS_NOT_CHARGING),
    FULL(BatteryManager.BATTERY_STATUS_FULL);

    private final int value;

    BatteryStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status with that value, or UNKNOWN. */
    public static BatteryStatus fromValue(int value) {
        for (BatteryStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }

    public static final class BatteryStatusFactory {
        private BatteryStatusFactory() {
        }

        public static BatteryStatus get(int value) {
            return BatteryStatus.fromValue(value);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public static BatteryStatus fromValue(int value) {
            return BatteryStatus.fromValue(value);
        }
    }
}
