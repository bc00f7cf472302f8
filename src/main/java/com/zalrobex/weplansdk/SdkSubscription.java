package com.zalrobex.weplansdk;

/**
 * A SIM known to the server: its slot and the server's ids for its line plan and device.
 */
public interface SdkSubscription {
    int getRelationLinePlanId();

    int getRelationWeplanDeviceId();

    int getSlotIndex();
}
