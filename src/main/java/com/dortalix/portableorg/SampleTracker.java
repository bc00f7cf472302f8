/*
 * Holds a sample id, an index set later through setIndex, an active flag, and the PitchPlayer read
 * from MainActivity.This, which must be set before construction.
 */
package com.dortalix.portableorg;

import android.content.Context;

class SampleTracker {
    private final Context context;
    private int index;

    private final int sampleId;
    boolean active=false;
    final PitchPlayer samples;

    public SampleTracker(int id, Context context)  {
        this.context=context;
        sampleId=id;
        samples = MainActivity.This.getSamples();
    }

    void setIndex(int idx) {
        index = idx;
    }
}
