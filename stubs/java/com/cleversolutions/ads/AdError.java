// Stand-in for the CAS ad mediation SDK's AdError (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public final class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
