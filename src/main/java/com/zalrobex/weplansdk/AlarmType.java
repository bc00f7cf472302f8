package com.zalrobex.weplansdk;

/**
 * How the SDK's periodic alarm is scheduled; the value is the code sent in the settings.
 */
public enum AlarmType {
    Unknown(-1),
    Exact(0),
    Inexact(1);

    private final int value;

    AlarmType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The type with that code, or Unknown. */
        public static AlarmType fromValue(int value) {
            for (AlarmType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }
}
