package com.rentavik.clinical.analytics;

/**
 * A group of analytics events from one source.
 */
public final class AnalyticsGroup {

    public static final AnalyticsGroup NOTIFICATION = new AnalyticsGroup("Notification");

    final String name;

    private AnalyticsGroup(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
