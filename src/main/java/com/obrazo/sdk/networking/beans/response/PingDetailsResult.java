/*
 * A response holding a guid and a status as public fields. toString wraps each value in single
 * quotes and prints null as null.
 */
package com.obrazo.sdk.networking.beans.response;

import androidx.annotation.NonNull;

public class PingDetailsResult {

    public String guid;
    public String status;

    @NonNull
    @Override
    public String toString() {
        return "PingDetailsResult{" +
            "guid='" + guid + '\'' +
            ", status='" + status + '\'' +
            '}';
    }
}
