package com.zalrobex.weplansdk;

/**
 * The signal ranges, per radio technology, that cell and wifi readings are grouped into.
 */
public interface CellDataSettings {
    DbmRangeThresholds getNrDbmRangeThresholds();

    DbmRangeThresholds getLteDbmRangeThresholds();

    DbmRangeThresholds getCdmaDbmRangeThresholds();

    DbmRangeThresholds getGsmDbmRangeThresholds();

    DbmRangeThresholds getWcdmaRscpRangeThresholds();

    DbmRangeThresholds getWcdmaRssiRangeThresholds();

    DbmRangeThresholds getWifiRssiRangeThresholds();
}
