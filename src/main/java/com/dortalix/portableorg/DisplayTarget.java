package com.dortalix.portableorg;

/**
 * The display that hosts the LCD pages; LCDDisplay implements it.
 */
public interface DisplayTarget extends LCDCallbacks.DisplayTarget {
}
