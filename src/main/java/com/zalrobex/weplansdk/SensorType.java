package com.zalrobex.weplansdk;

/**
 * The device sensors the SDK reads, by the name used in settings.
 */
public enum SensorType {
    Unknown("unknown"),
    Accelerometer("accelerometer"),
    Gyroscope("gyroscope"),
    MagneticField("magnetic_field"),
    Gravity("gravity"),
    LinearAcceleration("linear_acceleration"),
    RotationVector("rotation_vector"),
    Pressure("pressure"),
    Light("light"),
    Proximity("proximity");

    private final String sensorName;

    SensorType(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getName() {
        return sensorName;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The sensor with that settings name, or Unknown. */
        public static SensorType fromName(String name) {
            for (SensorType type : values()) {
                if (type.sensorName.equals(name)) {
                    return type;
                }
            }
            return Unknown;
        }
    }
}
