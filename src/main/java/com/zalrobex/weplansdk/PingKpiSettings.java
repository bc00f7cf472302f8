package com.zalrobex.weplansdk;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The hosts the ping KPI pings, how many packets at which interval, the pause between runs and
 * whether every packet's record is kept.
 */
public interface PingKpiSettings {
    int getBanTimeInMinutes();

    int getCount();

    double getIntervalInSeconds();

    String getRandomUrl();

    List<String> getUrlList();

    boolean saveRecords();

    final class DefaultPingKpiSettings implements PingKpiSettings {
        public static final DefaultPingKpiSettings DEFAULT = new DefaultPingKpiSettings();

        private DefaultPingKpiSettings() {
        }

        @Override
        public int getBanTimeInMinutes() {
            return 5;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public double getIntervalInSeconds() {
            return 0.4d;
        }

        @Override
        public String getRandomUrl() {
            return PingKpiSettingsJsonHelper.getRandomUrl(this);
        }

        @Override
        public List<String> getUrlList() {
            return Collections.emptyList();
        }

        @Override
        public boolean saveRecords() {
            return false;
        }
    }

    final class PingKpiSettingsJsonHelper {
        private static final Random RANDOM = new Random();

        private PingKpiSettingsJsonHelper() {
        }

        /** One of the settings' hosts, picked at random, or null when there is none. */
        public static String getRandomUrl(PingKpiSettings settings) {
            List<String> urls = settings.getUrlList();
            return urls.isEmpty() ? null : urls.get(RANDOM.nextInt(urls.size()));
        }
    }
}
