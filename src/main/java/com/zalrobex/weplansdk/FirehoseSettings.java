package com.zalrobex.weplansdk;

/**
 * Whether data may be streamed over mobile data and whether a login triggers streaming.
 */
public interface FirehoseSettings {
    boolean canStreamTriggerLogin();

    boolean canSyncToFirehoseWithMobileData();
}
