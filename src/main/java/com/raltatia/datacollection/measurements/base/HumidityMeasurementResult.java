/*
 * Maps one sensor reading to two database fields: getDbFields lists HumidityDbField, and getValue
 * returns the inherited value for HUMIDITY and accuracy for HUMIDITY_ACC.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.sdk.current.common.utils.DbField;

public class HumidityMeasurementResult extends SensorMeasurementResult {
    @Override
    public DbField[] getDbFields() {
        return HumidityDbField.values();
    }

    @Override
    public Object getValue(DbField dbField) {
        // A DbField that is not a HumidityDbField makes this cast throw ClassCastException.
        switch ((HumidityDbField) dbField) {
            case HUMIDITY:
                return value;

            case HUMIDITY_ACC:
                return accuracy;
        }

        return null;
    }

    public enum HumidityDbField implements DbField {
        /**
         * Both fields report version 3000000 from getVersionAdded; the reading is typed Float and
         * its accuracy Integer.
         */
        HUMIDITY(3000000, Float.class),
        HUMIDITY_ACC(3000000, Integer.class);

        public final Class type;
        public final int version;

        HumidityDbField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }
}
