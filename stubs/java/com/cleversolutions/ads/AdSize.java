// Stand-in for the CAS ad mediation SDK's AdSize (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public final class AdSize {
    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
