package com.dortalix.portableorg;

import android.content.Context;

/**
 * Note-on/note-off front of the sample engine that the piano keys play through.
 */
public class SoundPlayer extends SampleTracker {

    SoundPlayer(int keySampleIndex, Context context) {
        super(keySampleIndex, context);
    }

    /**
     * Plays midiNote on the instrument and the dual instrument (-1 for none) and returns the note
     * and the dual note that play.
     */
    int[] noteOn(int instrument, int dualInstrument, int midiNote, float velocity) {
        return samples.playNote(instrument, dualInstrument, midiNote, velocity);
    }

    /**
     * Fades out the note and the dual note that noteOn returned.
     */
    void noteOff(int note, int dualNote) {
        samples.adjustVolumes(note, dualNote);
    }
}
