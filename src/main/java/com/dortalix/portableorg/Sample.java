package com.dortalix.portableorg;

import android.content.res.AssetFileDescriptor;

/**
 * A sample's byte range inside the APK, which the native engine reads directly.
 */
public class Sample {
    long start, end;

    public Sample(AssetFileDescriptor descriptor) {
        start = descriptor.getStartOffset();
        end = descriptor.getLength();
    }
}
