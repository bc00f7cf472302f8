package com.zalrobex.weplansdk;

import com.zalrobex.utils.date.WeplanDate;

import java.util.Collections;
import java.util.List;

/**
 * Where the wifi provider (ASN) of the current network is looked up and how long a result is kept.
 */
public interface WifiProviderSettings {
    boolean canUseWifiIdentityInfo();

    List<String> getIpProviderUrlList();

    WeplanDate getRemoteDatabaseDate();

    int getValidDaysForUnknownWifi();

    boolean isSsidInfoEnabled();

    final class DefaultWifiProviderSettings implements WifiProviderSettings {
        public static final DefaultWifiProviderSettings DEFAULT = new DefaultWifiProviderSettings();

        private DefaultWifiProviderSettings() {
        }

        @Override
        public boolean canUseWifiIdentityInfo() {
            return WifiProviderSettingsHelper.canUseWifiIdentityInfo(this);
        }

        @Override
        public List<String> getIpProviderUrlList() {
            return Collections.emptyList();
        }

        @Override
        public WeplanDate getRemoteDatabaseDate() {
            return new WeplanDate(0L, null);
        }

        @Override
        public int getValidDaysForUnknownWifi() {
            return 7;
        }

        @Override
        public boolean isSsidInfoEnabled() {
            return false;
        }
    }

    final class WifiProviderSettingsHelper {
        private WifiProviderSettingsHelper() {
        }

        /** The wifi's identity (its SSID) may be used only when the settings enable it. */
        public static boolean canUseWifiIdentityInfo(WifiProviderSettings settings) {
            return settings.isSsidInfoEnabled();
        }
    }
}
