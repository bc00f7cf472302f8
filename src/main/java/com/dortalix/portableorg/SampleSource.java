package com.dortalix.portableorg;

/**
 * The sample engine the activity owns: the PitchPlayer plus the instruments' loop flags.
 */
public class SampleSource extends PitchPlayer {
    boolean[] loopFlags;

    public void setLoopFlags(boolean[] flags) {
        loopFlags = flags;
    }
}
