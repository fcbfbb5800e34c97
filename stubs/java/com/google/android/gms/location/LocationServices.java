package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Services' fused location provider (the host program on the phone is not
 * here), backed by the framework's LocationManager.
 */
public final class LocationServices {

    public static final GoogleApiClient.Api API = new GoogleApiClient.Api("location");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @SuppressWarnings("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @SuppressWarnings("MissingPermission")
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = listener::onLocationChanged;
            String provider = request.priority == 100 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // fastestInterval is ignored and updates always arrive on the main looper. Play
            // Services honours the fastest interval and delivers on the calling thread's looper.
            manager(client).requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
            listeners.put(listener, forward);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
        }
    }
}
