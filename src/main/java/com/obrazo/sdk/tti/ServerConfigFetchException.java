/*
 * Checked exception whose single constructor only wraps an underlying cause.
 */
package com.obrazo.sdk.tti;

public class ServerConfigFetchException extends Exception {

    public ServerConfigFetchException(Throwable cause) {
        super(cause);
    }

}
