package com.zalrobex.weplansdk;

/**
 * How locations are grouped: distance and accuracy limits and the wifi scans used to group them.
 */
public interface LocationGroupKpiSettings {
    int getGroupDistanceLimit();

    int getMaxAccuracy();

    long getMaxTimeToGroupByWifiScan();

    long getMinTimeTriggerWifiScan();

    int getMinWifiRssi();

    int getWifiLimit();
}
