package com.dortalix.portableorg;

/**
 * Marks the page that owns the keys of a PianoScale; the keys cast it to LCDScalePage.
 */
public interface ScaleChangeListener {
}
