package com.zalrobex.weplansdk;

/**
 * Delays, in milliseconds, that the server sets for sending and for cell identity sampling.
 */
public interface RemoteSettings {
    long getCellIdentitySampleTime();

    long getRemoteSettingsDelay();
}
