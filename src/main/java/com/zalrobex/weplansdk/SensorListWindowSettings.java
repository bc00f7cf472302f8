package com.zalrobex.weplansdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The sensors read in each mobility window, the window length and the percentiles that mark the
 * still and walking states.
 */
public interface SensorListWindowSettings {
    int getSensorDelayInMicroSeconds();

    List<SensorType> getSensorTypeList();

    double getSoftStillPercentile();

    double getStrictStillPercentile();

    double getWalkingPercentile();

    int getWindowDurationInSeconds();

    String toJsonString();

    final class DefaultSensorListWindowSettings implements SensorListWindowSettings {
        public static final DefaultSensorListWindowSettings DEFAULT = new DefaultSensorListWindowSettings();

        private DefaultSensorListWindowSettings() {
        }

        @Override
        public int getSensorDelayInMicroSeconds() {
            return 200000;
        }

        @Override
        public List<SensorType> getSensorTypeList() {
            return Arrays.asList(SensorType.Accelerometer, SensorType.Gyroscope);
        }

        @Override
        public double getSoftStillPercentile() {
            return 0.8d;
        }

        @Override
        public double getStrictStillPercentile() {
            return 0.95d;
        }

        @Override
        public double getWalkingPercentile() {
            return 0.5d;
        }

        @Override
        public int getWindowDurationInSeconds() {
            return 10;
        }

        @Override
        public String toJsonString() {
            return SensorListWindowSettingsJsonHelper.toJsonString(this);
        }
    }

    /** Writes the settings with the keys of the "sensor" part of the mobility config. */
    final class SensorListWindowSettingsJsonHelper {
        private SensorListWindowSettingsJsonHelper() {
        }

        public static String toJsonString(SensorListWindowSettings settings) {
            JsonObject json = new JsonObject();
            JsonArray types = new JsonArray();
            for (SensorType type : settings.getSensorTypeList()) {
                types.add(type.getName());
            }
            json.add("sensorTypeList", types);
            json.addProperty("sensorDelay", settings.getSensorDelayInMicroSeconds());
            json.addProperty("windowDurationSeconds", settings.getWindowDurationInSeconds());
            json.addProperty("percentileStrictStill", settings.getStrictStillPercentile());
            json.addProperty("percentileSoftStill", settings.getSoftStillPercentile());
            json.addProperty("percentileWalking", settings.getWalkingPercentile());
            return json.toString();
        }
    }
}
