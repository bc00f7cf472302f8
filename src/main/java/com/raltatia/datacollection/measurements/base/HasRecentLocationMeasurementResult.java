package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.sdk.current.common.configurations.Config;
import com.raltatia.sdk.current.common.measurements.templates.Saveable;
import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

/**
 * A {@link Saveable} that checks if the device has a {@link TimeFixedLocation} with acceptable
 * time and accuracy as denoted by
 * {@link Config#getLocationMaxAge()} and {@link Config#getLocationMaxAccuracy()}
 */
public class HasRecentLocationMeasurementResult implements Saveable {
    public Config config;

    public HasRecentLocationMeasurementResult() {
        super();
        config = ConfigManager.getInstance().getConfig();
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {
        // Adds no columns; only the event from getCorrespondingEvent carries this result.
        return contentValues;
    }

    /**
     * Returns {@link ScheduleManagerEvents#HAS_RECENT_LOCATION} if the device has a
     * {@link TimeFixedLocation} with acceptable time and accuracy as denoted by
     * {@link Config#getLocationMaxAge()} and {@link Config#getLocationMaxAccuracy()},
     * {@link ScheduleManagerEvents#LACKS_RECENT_LOCATION} otherwise.
     */
    @Override
    public ScheduleManagerEvents getCorrespondingEvent() {
        // Freshness is judged again at call time from the store's current location, not from what
        // was seen during perform.
        LocationDataStore locationFactory = new LocationDataStoreFactory().getLocationDataStore();
        TimeFixedLocation lastLocation = locationFactory.getLocation();

        String message = "getCorrespondingEvent() last known location: " + lastLocation;

        // The freshness window and accuracy come from the config taken when this result was built.
        boolean alreadyFresh = LocationUtils.isAlreadyFresh(lastLocation, config
                .getLocationMaxAge(), config.getLocationMaxAccuracy());

        return alreadyFresh ?
                ScheduleManagerEvents.HAS_RECENT_LOCATION :
                ScheduleManagerEvents.LACKS_RECENT_LOCATION;
    }
}
