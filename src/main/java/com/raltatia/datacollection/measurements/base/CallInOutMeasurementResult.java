package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.current.common.measurements.templates.Saveable;
import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

public class CallInOutMeasurementResult implements Saveable {

    public Boolean mInCall;

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        return contentValues;
    }

    @Override
    public ScheduleManagerEvents getScheduleManagerEvent() {
        // Null means no measurement was taken, which is mapped to EMPTY rather than to call ended.
        if (mInCall == null) return ScheduleManagerEvents.EMPTY;
        return mInCall ? ScheduleManagerEvents.CALL_STARTED
                : ScheduleManagerEvents.CALL_ENDED;
    }

    @Override
    public String toString() {
        return "CallInOutMeasurementResult{" +
                "Reference: " + super.toString() +
                " ,mInCall=" + mInCall +
                '}';
    }
}
