/*
 * Gson maps each JSON string given in SerializedName to its constant, not to the constant's name.
 */
package com.obrazo.sdk.networking.beans.response;

import com.google.gson.annotations.SerializedName;

public enum ShortFormVideoSource {
    @SerializedName("TikTok")
    TIKTOK,
    @SerializedName("None")
    NONE
}
