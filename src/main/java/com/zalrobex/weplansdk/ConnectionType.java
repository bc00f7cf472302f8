package com.zalrobex.weplansdk;

/**
 * The kind of network the device's data goes through; the value is the code used in settings.
 */
public enum ConnectionType {
    UNKNOWN(0),
    MOBILE(1),
    WIFI(2),
    ROAMING(3),
    TETHERING(4);

    private final int value;

    ConnectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The connection type with that code, or UNKNOWN. */
        public static ConnectionType fromValue(int value) {
            for (ConnectionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
