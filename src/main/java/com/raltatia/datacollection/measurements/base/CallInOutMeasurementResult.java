/*
 * Holds the in-call flag from CallInOutMeasurement and maps it to a scheduling event; it adds no
 * database columns.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.current.common.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class CallInOutMeasurementResult implements Saveable {

    public Boolean mInCall;

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Returns the given ContentValues unchanged, so nothing about the call state is stored.
        return contentValues;
    }

    @Override
    public ScheduleManager.Event getScheduleManagerEvent() {
        // A null flag means no measurement was taken. true maps to CALL_STARTED and false maps to
        // CALL_ENDED.
        if (mInCall == null) return ScheduleManager.Event.EMPTY;
        return mInCall ? ScheduleManager.Event.CALL_STARTED
                : ScheduleManager.Event.CALL_ENDED;
    }

    @Override
    public String toString() {
        return "CallInOutMeasurementResult{" +
                "Reference: " + super.toString() +
                " ,mInCall=" + mInCall +
                '}';
    }
}
