package com.raltatia.datacollection.measurements.base;

/**
 * A location fix with the time it was taken and the provider that gave it.
 */
public class TimeFixedLocation {

    public final String provider;
    public float accuracy;
    public double altitude;
    public float speed;
    public float bearing;
    public double longitude;
    public double latitude;
    public long time;
    public long utcTime;
    public int satellites;
    public boolean mockingEnabled;

    public TimeFixedLocation(String provider) {
        this.provider = provider;
    }
}
