package com.raltatia.datacollection.exceptions;

import com.raltatia.sdk.current.common.annotations.Expose;

/**
 * Stores and returns an API key string unchanged.
 */
public class RaltaTiaSdkParam {

    public String apiKey;

    @Expose
    public RaltaTiaSdkParam(String apiKey) {
        this.apiKey = apiKey;
    }

    @Expose
    public String getApiKey() {
        return this.apiKey;
    }
}
