package com.raltatia.sdk.current.common.measurements.templates;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * A measurement result that can be stored as a database row and that reports the event it
 * stands for.
 */
public interface Saveable {

    /**
     * Puts this result's columns into the given values and returns them.
     */
    ContentValues toContentValues(ContentValues contentValues);

    ScheduleManager.Event getScheduleManagerEvent();
}
