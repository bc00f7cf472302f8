package com.dortalix.portableorg;

/**
 * A named scale preset of the LCD scale page: one value per semitone, like a Track.
 */
public class Scale extends Track {

    public Scale(String name) {
        super(name);
    }

    /**
     * key counts from 1 (C) to 12 (B).
     */
    public void put(int key, int value) {
        values[key - 1] = value;
    }
}
