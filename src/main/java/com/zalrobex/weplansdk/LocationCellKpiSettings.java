package com.zalrobex.weplansdk;

import com.google.gson.JsonObject;

/**
 * Which locations are good enough to pair with the serving cell, and how long a cell is skipped
 * after it was recorded.
 */
public interface LocationCellKpiSettings {
    long getCellBanTime();

    int getLocationGeohashLevel();

    int getLocationMaxTimeElapsedMillis();

    int getLocationMinAccuracy();

    String toJsonString();

    final class DefaultLocationCellKpiSettings implements LocationCellKpiSettings {
        public static final DefaultLocationCellKpiSettings DEFAULT = new DefaultLocationCellKpiSettings();

        private DefaultLocationCellKpiSettings() {
        }

        @Override
        public long getCellBanTime() {
            return 3600000L;
        }

        @Override
        public int getLocationGeohashLevel() {
            return 7;
        }

        @Override
        public int getLocationMaxTimeElapsedMillis() {
            return 60000;
        }

        @Override
        public int getLocationMinAccuracy() {
            return 100;
        }

        @Override
        public String toJsonString() {
            return LocationCellKpiSettingsJsonHelper.toJsonString(this);
        }
    }

    final class LocationCellKpiSettingsJsonHelper {
        private LocationCellKpiSettingsJsonHelper() {
        }

        /** Writes the settings with the keys of the location-cell KPI config. */
        public static String toJsonString(LocationCellKpiSettings settings) {
            JsonObject json = new JsonObject();
            json.addProperty("locationMinAccuracy", settings.getLocationMinAccuracy());
            json.addProperty("locationMaxElapsedTime", settings.getLocationMaxTimeElapsedMillis());
            json.addProperty("locationGeohashLevel", settings.getLocationGeohashLevel());
            json.addProperty("cellBanTime", settings.getCellBanTime());
            return json.toString();
        }
    }
}
