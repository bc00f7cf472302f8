package com.zalrobex.weplansdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The media played by the video KPI per network type, the operators and battery states it runs
 * for, and how long it waits between runs.
 */
public interface VideoKpiSettings {
    boolean finishOnBufferLoad();

    List<BatteryStatus> getBatteryStatusList();

    int getDelayTimeMinutes();

    List<String> getMediaUriList2G();

    List<String> getMediaUriList3G();

    List<String> getMediaUriList4G();

    List<String> getMediaUriList5G();

    List<String> getMediaUriListWifi();

    List<String> getNetworkOperatorList();

    String toJsonString();

    final class VideoSettingsDefaults implements VideoKpiSettings {
        public static final VideoSettingsDefaults INSTANCE = new VideoSettingsDefaults();

        private VideoSettingsDefaults() {
        }

        @Override
        public boolean finishOnBufferLoad() {
            return true;
        }

        @Override
        public List<BatteryStatus> getBatteryStatusList() {
            return Arrays.asList(BatteryStatus.CHARGING, BatteryStatus.FULL);
        }

        @Override
        public int getDelayTimeMinutes() {
            return 60;
        }

        @Override
        public List<String> getMediaUriList2G() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getMediaUriList3G() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getMediaUriList4G() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getMediaUriList5G() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getMediaUriListWifi() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getNetworkOperatorList() {
            return Collections.emptyList();
        }

        @Override
        public String toJsonString() {
            return VideoSettingsHelper.toJson(this);
        }
    }

    final class VideoSettingsHelper {
        private static final Gson GSON = new Gson();

        private VideoSettingsHelper() {
        }

        /** The media of every network type in one list, each entry once, in network order. */
        public static List<String> combineUriList(VideoKpiSettings settings) {
            LinkedHashSet<String> combined = new LinkedHashSet<>();
            combined.addAll(settings.getMediaUriList2G());
            combined.addAll(settings.getMediaUriList3G());
            combined.addAll(settings.getMediaUriList4G());
            combined.addAll(settings.getMediaUriList5G());
            combined.addAll(settings.getMediaUriListWifi());
            return new ArrayList<>(combined);
        }

        /** Writes the settings with the keys of the video KPI config. */
        public static String toJson(VideoKpiSettings settings) {
            JsonObject json = new JsonObject();
            json.add("mediaUriList2G", GSON.toJsonTree(settings.getMediaUriList2G()));
            json.add("mediaUriList3G", GSON.toJsonTree(settings.getMediaUriList3G()));
            json.add("mediaUriList4G", GSON.toJsonTree(settings.getMediaUriList4G()));
            json.add("mediaUriList5G", GSON.toJsonTree(settings.getMediaUriList5G()));
            json.add("mediaUriListWifi", GSON.toJsonTree(settings.getMediaUriListWifi()));
            json.add("networkOperatorList", GSON.toJsonTree(settings.getNetworkOperatorList()));
            json.addProperty("finishOnBufferLoad", settings.finishOnBufferLoad());
            List<Integer> batteryValues = new ArrayList<>();
            for (BatteryStatus status : settings.getBatteryStatusList()) {
                batteryValues.add(status.getValue());
            }
            json.add("batteryStatusList", GSON.toJsonTree(batteryValues));
            json.addProperty("delayTimeMinutes", settings.getDelayTimeMinutes());
            return json.toString();
        }
    }
}
