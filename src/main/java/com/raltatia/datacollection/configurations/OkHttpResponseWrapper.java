package com.raltatia.datacollection.configurations;

import h.c0;
import h.d0;

import java.io.IOException;

/**
 * Exposes the status checks and body text the configuration code needs from a response.
 */
public class OkHttpResponseWrapper implements ResponseWrapper {

    public final c0 response;

    public OkHttpResponseWrapper(c0 response) {
        this.response = response;
    }

    @Override // com.raltatia.datacollection.configurations.ResponseWrapper
    public boolean isSuccessful() {
        return this.response.P();
    }

    @Override // com.raltatia.datacollection.configurations.ResponseWrapper
    public boolean isNotModified() {
        // 304 is HTTP "Not Modified": the server has nothing newer.
        return this.response.y() == 304;
    }

    @Override // com.raltatia.datacollection.configurations.ResponseWrapper
    public String getBody() {
        d0 body = this.response.d();
        // Starting with an empty array means a failed read returns "" instead of throwing. The
        // body is closed in every case.
        byte[] bytes = new byte[0];
        try {
            bytes = body.d();
        } catch (IOException unused) {
            String message = "Cannot read response body for request: " + this.response.U().i();
        } finally {
            body.close();
        }
        return new String(bytes);
    }
}
