package com.google.android.gms.location;

/**
 * Stand-in for Play Services' location request: how often updates come and how exact they are
 * (100 = high accuracy, which asks the GPS; other priorities ask the network provider).
 */
public class LocationRequest {

    long interval;
    long fastestInterval;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
