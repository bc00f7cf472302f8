package com.pelmelix.m2sdk.utils;

import java.util.Date;

public final class SystemClock2 implements Clock {
    /**
     * The current time as a Date.
     */
    public final Date now() {
        // Each call allocates a new Date holding the current system time.
        return new Date();
    }
}
