package com.solmetro.sdk.locationdata.generic;

import android.util.Log;

/**
 * Checks attribute arguments; a null one is logged under its name.
 */
class GenericValidator {

    private static final String TAG = "GenericValidator";

    boolean isNull(Object value, String name) {
        if (value == null) {
            Log.w(TAG, name + " is null");
            return true;
        }
        return false;
    }
}
