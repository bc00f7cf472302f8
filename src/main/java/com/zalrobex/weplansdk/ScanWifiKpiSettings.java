package com.zalrobex.weplansdk;

/**
 * How many wifi networks a scan keeps, the weakest RSSI kept and the pauses between scans.
 */
public interface ScanWifiKpiSettings {
    long getBanTimeInMillis();

    long getForceScanWifiBanTimeInMillis();

    int getLimit();

    int getMinRssi();
}
