package com.zalrobex.weplansdk;

/**
 * Which events may trigger a data collection: a wifi scan, or a location with bad accuracy.
 */
public interface TriggerSettings {
    boolean isBadAccuracyTriggerAvailable();

    boolean isScanWifiTriggerAvailable();
}
