/*
 * Extends an Android location fix with a local time zone, an upload flag, a score, first and last
 * seen times, an optional indoor/outdoor weight and a record ID. toLocationLogMessage copies the
 * fix and its zone into a log message. equals and hashCode use the record ID, provider, times,
 * position, motion, accuracy and weight, and ignore the other added fields.
 */
package com.pelmelix.sdk.vo;

import android.location.Location;

import com.pelmelix.sdk.messages.LocationLogMessage;

import java.util.Objects;
import java.util.TimeZone;

/**
 * LocationEx is a subclass of Android's standard Location class, adding in a few extra pieces of
 * data about the Location.
 * <p/>
 * When two LocationEx objects are compared, the record ID is compared together with the provider,
 * time, position and accuracy data.
 */
public class LocationEx extends Location {

    public String timeZoneId;
    /*
     * milliseconds
     */
    public int timeZoneOffset;
    public boolean uploaded;

    /**
     * Score of this location. Defaults to 0.
     */
    public double score;

    public long firstSeenTime;
    public long lastSeenTime;

    public Float indoorOutdoorWeight;

    /**
     * -1 marks a fix with no record ID; equals tests it first, so fixes with different IDs never
     * match, even at the same place and time.
     */
    public long recordId = -1;
    public int hashSeed;
    /**
     * -1 until set; like hashSeed, score, uploaded and the seen times, it plays no part in equals
     * or hashCode.
     */
    public int sourceIndex = -1;

    /**
     * Only the provider is set, so timeZoneId stays null and the offset stays 0, unlike the
     * copying constructor.
     */
    public LocationEx(String provider) {
        super(provider);
    }

    /**
     * Copies the fix, then stamps it with the device's current default zone; the offset is taken
     * at the fix's own time, so daylight saving in force then is counted.
     */
    public LocationEx(Location location) {
        super(location);
        this.indoorOutdoorWeight = null;
        this.timeZoneId = TimeZone.getDefault().getID();
        this.timeZoneOffset = TimeZone.getDefault().getOffset(location.getTime());
        this.uploaded = false;
        this.score = 0.0;
        this.firstSeenTime = 0;
        this.lastSeenTime = 0;
    }

    /**
     * Accuracy, altitude, bearing and speed are set only when their has flag is true, so a missing
     * reading is not sent as 0; the weight is passed as it is, even when null.
     */
    public LocationLogMessage toLocationLogMessage() {
        LocationLogMessage.Builder builder = new LocationLogMessage.Builder();
        builder.time_stamp(getTime());
        builder.time_zone_id(timeZoneId);
        builder.time_zone_offset(timeZoneOffset);
        builder.provider(getProvider());
        builder.latitude(getLatitude());
        builder.longitude(getLongitude());
        if (hasAccuracy()) {
            builder.accuracy(getAccuracy());
        }
        if (hasAltitude()) {
            builder.altitude(getAltitude());
        }
        if (hasBearing()) {
            builder.bearing(getBearing());
        }
        if (hasSpeed()) {
            builder.speed(getSpeed());
        }
        builder.indoorOutdoorWeight(this.indoorOutdoorWeight);
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain LocationEx.
        if (o == null || getClass() != o.getClass()) return false;

        LocationEx locationEx = (LocationEx) o;
        if (locationEx.recordId != recordId) return false;
        if (locationEx.getProvider().compareTo(this.getProvider()) != 0) return false;
        if (locationEx.getTime() != this.getTime()) return false;
        if (locationEx.getElapsedRealtimeNanos() != this.getElapsedRealtimeNanos()) return false;
        if (locationEx.getLatitude() != this.getLatitude()) return false;
        if (locationEx.getLongitude() != this.getLongitude()) return false;
        if (locationEx.getAltitude() != this.getAltitude()) return false;
        if (locationEx.getSpeed() != this.getSpeed()) return false;
        if (locationEx.getBearing() != this.getBearing()) return false;
        if (locationEx.getAccuracy() != this.getAccuracy()) return false;
        // Objects.equals lets two null weights match, while a null weight never matches a set one.
        if (!Objects.equals(locationEx.indoorOutdoorWeight, this.indoorOutdoorWeight)) return false;

        return true;
    }

    /**
     * Hashes only fields that equals compares; optional readings add 0
     * when the fix lacks them.
     */
    @Override
    public int hashCode() {
        int result = 31;
        result = 31 * result + (Long.valueOf(recordId).hashCode());
        result = 31 * result + (Long.valueOf(getElapsedRealtimeNanos()).hashCode());
        result = 31 * result + getProvider().hashCode();
        result = 31 * result + (Long.valueOf(getTime()).hashCode());
        result = 31 * result + (Double.valueOf(getLatitude()).hashCode());
        result = 31 * result + (Double.valueOf(getLongitude()).hashCode());
        result = 31 * result + (hasAltitude() ? Double.valueOf(getAltitude()).hashCode() : 0);
        result = 31 * result + (hasSpeed() ? Float.valueOf(getSpeed()).hashCode() : 0);
        result = 31 * result + (hasBearing() ? Float.valueOf(getBearing()).hashCode() : 0);
        result = 31 * result + (hasAccuracy() ? Float.valueOf(getAccuracy()).hashCode() : 0);
        result = 31 * result + (indoorOutdoorWeight != null ? Float.valueOf(indoorOutdoorWeight)
                .hashCode() : 0);
        return result;
    }
}
