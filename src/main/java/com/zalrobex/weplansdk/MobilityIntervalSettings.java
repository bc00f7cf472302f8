package com.zalrobex.weplansdk;

import com.google.gson.JsonObject;

/**
 * Thresholds used to decide when the device's mobility (still, walking, in vehicle) changes.
 */
public interface MobilityIntervalSettings {
    boolean isEnabled();

    int getMinWindowsForMobilityChange();

    int getHintMaxTimeCellMinutes();

    int getHintNeighboringCellsMin();

    int getHintCellsMinForInVehicle();

    int getHintCellsMaxForStill();

    int getHintConcentratedCellsMinForInVehicle();

    double getTriggerLockGpsSpeed();

    int getUnlockStillLocationDistance();

    String toJsonString();

    final class Companion {
        private Companion() {
        }

        public static final MobilityIntervalSettings DEFAULT = new MobilityIntervalSettings() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getMinWindowsForMobilityChange() {
                return 2;
            }

            @Override
            public int getHintMaxTimeCellMinutes() {
                return 10;
            }

            @Override
            public int getHintNeighboringCellsMin() {
                return 3;
            }

            @Override
            public int getHintCellsMinForInVehicle() {
                return 4;
            }

            @Override
            public int getHintCellsMaxForStill() {
                return 1;
            }

            @Override
            public int getHintConcentratedCellsMinForInVehicle() {
                return 3;
            }

            @Override
            public double getTriggerLockGpsSpeed() {
                return 5.0d;
            }

            @Override
            public int getUnlockStillLocationDistance() {
                return 100;
            }

            @Override
            public String toJsonString() {
                return JsonSerializer.serialize(this);
            }
        };
    }

    /** Writes the settings with the keys of the "interval" part of the mobility config. */
    final class JsonSerializer {
        private JsonSerializer() {
        }

        public static String serialize(MobilityIntervalSettings settings) {
            JsonObject json = new JsonObject();
            json.addProperty("enabled", settings.isEnabled());
            json.addProperty("minWindowMobilityChange", settings.getMinWindowsForMobilityChange());
            json.addProperty("hintMaxTimeCellMinutes", settings.getHintMaxTimeCellMinutes());
            json.addProperty("hintNeighboringCellsMin", settings.getHintNeighboringCellsMin());
            json.addProperty("hintCellsMinForInVehicle", settings.getHintCellsMinForInVehicle());
            json.addProperty("hintCellsMaxForStill", settings.getHintCellsMaxForStill());
            json.addProperty("hintConcentratedCellsMinForInVehicle", settings.getHintConcentratedCellsMinForInVehicle());
            json.addProperty("triggerLockGpsSpeed", settings.getTriggerLockGpsSpeed());
            json.addProperty("unlockStillLocationDistance", settings.getUnlockStillLocationDistance());
            return json.toString();
        }
    }
}
