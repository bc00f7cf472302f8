package com.dortalix.portableorg;

import android.content.res.AssetFileDescriptor;

/**
 * The sample an instrument plays for a note.
 */
public class InstrumentSample extends Sample {

    public InstrumentSample(AssetFileDescriptor descriptor) {
        super(descriptor);
    }
}
