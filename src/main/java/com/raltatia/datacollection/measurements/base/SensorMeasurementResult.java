package com.raltatia.datacollection.measurements.base;

import com.raltatia.sdk.current.common.utils.DbField;

/**
 * A reading from one sensor: its value and the accuracy the sensor reported. Subclasses name
 * their columns and map each one to a value.
 */
public abstract class SensorMeasurementResult {

    public Float value;
    public Integer accuracy;

    public abstract DbField[] getDbFields();

    public abstract Object getValue(DbField dbField);
}
