package com.dortalix.portableorg;

/**
 * The twelve notes of an octave, from C to B; "d" marks the sharp.
 */
public enum Note {
    NOTE_C, NOTE_Cd, NOTE_D, NOTE_Dd, NOTE_E, NOTE_F, NOTE_Fd, NOTE_G, NOTE_Gd, NOTE_A, NOTE_Ad, NOTE_B;

    /**
     * Index within the octave, 0 for C to 11 for B.
     */
    public static int getIndex(Note note) {
        return note.ordinal();
    }
}
