/*
 * Reduces a list of Double values to one score, either the smallest value or the mean, and
 * resolves a strategy by name, falling back to MINIMUM.
 */
package com.obrazo.sdk.tti;

import java.util.Collections;
import java.util.List;

public enum ServerSelectionAlgorithm {

    MINIMUM {
        @Override
        public Double calculate(List values) {
            // Both strategies return null for a null or empty list; elements that are not Double
            // fail with ClassCastException.
            if (values == null || values.isEmpty()) return null;
            return (Double) Collections.min(values);
        }
    },

    MEAN {
        @Override
        public Double calculate(List values) {
            if (values == null || values.isEmpty()) return null;
            double sum = 0;
            for (Object v : values) sum += (Double) v;
            // For example 10.0, 20.0 and 30.0 sum to 60.0, and dividing by 3 gives 20.0.
            return sum / values.size();
        }
    };

    public abstract Double calculate(List values);

    public static ServerSelectionAlgorithm fromName(String name) {
        if (name == null) return getDefault();
        try {
            // Upper-casing lets "mean" match MEAN; an unknown name makes valueOf throw, which maps
            // to the default just as null does.
            return ServerSelectionAlgorithm.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return getDefault();
        }
    }

    public static ServerSelectionAlgorithm getDefault() {
        return MINIMUM;
    }
}
