package com.dortalix.portableorg;

import java.util.ArrayList;

/**
 * The list of scale presets, stored as JSON by the LCD scale page.
 */
public class ScaleSet {
    ArrayList<Scale> scales = new ArrayList<Scale>();
}
