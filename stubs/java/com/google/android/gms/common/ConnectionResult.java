package com.google.android.gms.common;

/**
 * Stand-in for Play Services' connection result: why a client could not connect.
 */
public class ConnectionResult {

    /** No location provider can be used on this device. */
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
