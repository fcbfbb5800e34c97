package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Services' API client (the host program on the phone is not here). connect()
 * answers on the main thread: connected when the device has a location provider for the added
 * location API, failed otherwise; after disconnect() it answers no one.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** An API that a client can be built with. */
    public static final class Api {
        final String name;

        public Api(String name) {
            this.name = name;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Api> apis;
    private boolean disconnected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
        apis = builder.apis;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        disconnected = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                // Unlike Play Services, where a connection fails when Play Services itself is
                // unavailable, here it fails only when an added location API finds no enabled
                // provider. The ConnectionResult carries no error code, and onConnectionSuspended
                // is never called.
                if (hasProviders()) {
                    for (ConnectionCallbacks cb : callbacks) {
                        cb.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(new ConnectionResult());
                    }
                }
            }
        });
    }

    /** Drops the connection: a connect that has not answered yet answers no one. */
    public void disconnect() {
        disconnected = true;
    }

    private boolean hasProviders() {
        for (Api api : apis) {
            if ("location".equals(api.name)) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lm == null || lm.getProviders(true).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            callbacks.add(cb);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
