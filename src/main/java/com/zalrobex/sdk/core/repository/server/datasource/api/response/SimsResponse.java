/*
 * Reads one SIM subscription entry from JSON and exposes its three integers twice: under the
 * SdkSubscription names and under short getters that return the same fields.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response;

import com.zalrobex.weplansdk.SdkSubscription;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class SimsResponse implements SdkSubscription {

    /**
     * Accepts the key "rlp" or "rlpId". If both appear, Gson keeps the last one read. If neither
     * appears, the value stays 0 because the field has no initializer.
     */
    @Expose
    @SerializedName(value = "rlp", alternate = {"rlpId"})
    private int rlp;

    @Expose
    @SerializedName(value = "rwd", alternate = {"rwdId"})
    private int rwd;

    /**
     * The slot index is read from the JSON key "id", so getSlot and getSlotIndex return that
     * value. It is 0 when the key is absent.
     */
    @Expose
    @SerializedName(value = "id")
    private int slot;

    @Override
    public int getRelationLinePlanId() {
        return rlp;
    }

    @Override
    public int getRelationWeplanDeviceId() {
        return rwd;
    }

    public final int getRlp() {
        return rlp;
    }

    public final int getRwd() {
        return rwd;
    }

    public final int getSlot() {
        return slot;
    }

    @Override
    public int getSlotIndex() {
        return slot;
    }
}
