package com.rentavik.clinical.config;

import android.content.IntentFilter;

public final class AppConfig {

    /**
     * The build that users run is the release one: the settings screen shows the speciality row
     * and hides the developer tools.
     */
    public static boolean IS_RELEASE = true;

    private AppConfig() {
    }

    public static final class Broadcasts {
        /** Sent by BackGroundService when a run has finished. */
        public static final IntentFilter LISTING_COMPLETED = new IntentFilter("com.rentavik.clinical.LISTING_COMPLETED");

        private Broadcasts() {
        }
    }
}
