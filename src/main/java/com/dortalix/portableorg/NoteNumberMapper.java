package com.dortalix.portableorg;

import android.content.res.Resources;

/**
 * Helpers for note numbers and names.
 */
public class NoteNumberMapper {

    /**
     * Appends the string resource and the suffix to sb and returns the result, e.g. "Piano" + " 01".
     */
    static String appendResourceString(Resources res, int stringResId, StringBuilder sb, String suffix) {
        return sb.append(res.getString(stringResId)).append(suffix).toString();
    }

    /**
     * A scale with two altered keys; keys count from 1 (C) to 12 (B).
     */
    static Scale create(String name, int key1, int value1, int key2, int value2) {
        Scale scale = new Scale(name);
        scale.put(key1, value1);
        scale.put(key2, value2);
        return scale;
    }

    static class Chromatic {
        /**
         * Keys are numbered from 1 (C) upward; returns the note within the octave, 0 for C to 11
         * for B.
         */
        static int noteIndexOf(int keyIndex) {
            return (keyIndex - 1) % 12;
        }
    }
}
