package com.zalrobex.weplansdk;

import android.telephony.TelephonyManager;

/**
 * The radio technology of a mobile connection, with the value TelephonyManager reports for it and
 * the network generation it belongs to.
 */
public enum NetworkType {
    NETWORK_TYPE_UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN, Coverage.COVERAGE_UNKNOWN),
    NETWORK_TYPE_GPRS(TelephonyManager.NETWORK_TYPE_GPRS, Coverage.COVERAGE_2G),
    NETWORK_TYPE_EDGE(TelephonyManager.NETWORK_TYPE_EDGE, Coverage.COVERAGE_2G),
    NETWORK_TYPE_CDMA(TelephonyManager.NETWORK_TYPE_CDMA, Coverage.COVERAGE_2G),
    NETWORK_TYPE_1xRTT(TelephonyManager.NETWORK_TYPE_1xRTT, Coverage.COVERAGE_2G),
    NETWORK_TYPE_IDEN(TelephonyManager.NETWORK_TYPE_IDEN, Coverage.COVERAGE_2G),
    NETWORK_TYPE_GSM(TelephonyManager.NETWORK_TYPE_GSM, Coverage.COVERAGE_2G),
    NETWORK_TYPE_UMTS(TelephonyManager.NETWORK_TYPE_UMTS, Coverage.COVERAGE_3G),
    NETWORK_TYPE_EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0, Coverage.COVERAGE_3G),
    NETWORK_TYPE_EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A, Coverage.COVERAGE_3G),
    NETWORK_TYPE_EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B, Coverage.COVERAGE_3G),
    NETWORK_TYPE_HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, Coverage.COVERAGE_3G),
    NETWORK_TYPE_HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, Coverage.COVERAGE_3G),
    NETWORK_TYPE_HSPA(TelephonyManager.NETWORK_TYPE_HSPA, Coverage.COVERAGE_3G),
    NETWORK_TYPE_EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD, Coverage.COVERAGE_3G),
    NETWORK_TYPE_HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, Coverage.COVERAGE_3G),
    NETWORK_TYPE_TD_SCDMA(TelephonyManager.NETWORK_TYPE_TD_SCDMA, Coverage.COVERAGE_3G),
    NETWORK_TYPE_LTE(TelephonyManager.NETWORK_TYPE_LTE, Coverage.COVERAGE_4G),
    NETWORK_TYPE_IWLAN(TelephonyManager.NETWORK_TYPE_IWLAN, Coverage.COVERAGE_4G),
    NETWORK_TYPE_NR(TelephonyManager.NETWORK_TYPE_NR, Coverage.COVERAGE_5G);

    private final int value;
    private final Coverage coverage;

    NetworkType(int value, Coverage coverage) {
        this.value = value;
        this.coverage = coverage;
    }

    public int getValue() {
        return value;
    }

    public Coverage getCoverage() {
        return coverage;
    }
}
