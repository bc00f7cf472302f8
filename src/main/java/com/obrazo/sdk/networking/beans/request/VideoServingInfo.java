/*
 * A request bean that Gson serializes with a timestamp, a URL and an IP. Lombok's fluent accessors
 * make getters like url() and setters like url(value) that return this.
 */
package com.obrazo.sdk.networking.beans.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
public class VideoServingInfo {
    @SerializedName("timestamp")
    @Expose
    private long timestamp;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("ip")
    @Expose
    private String ip;
}
