package com.google.android.gms.common;

/**
 * Stand-in for Play Services' connection result: a client could not connect (no location provider).
 */
public class ConnectionResult {
}
