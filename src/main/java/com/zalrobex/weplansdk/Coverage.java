package com.zalrobex.weplansdk;

/**
 * The generation of network a device is covered by; the value is the code stored and sent.
 */
public enum Coverage {
    COVERAGE_UNKNOWN(0),
    COVERAGE_NULL(1),
    COVERAGE_ON_UNKNOWN(2),
    COVERAGE_2G(3),
    COVERAGE_3G(4),
    COVERAGE_4G(5),
    COVERAGE_5G(6);

    private final int value;

    Coverage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The coverage with that code, or COVERAGE_UNKNOWN. */
    public static Coverage get(int value) {
        for (Coverage coverage : values()) {
            if (coverage.value == value) {
                return coverage;
            }
        }
        return COVERAGE_UNKNOWN;
    }
}
