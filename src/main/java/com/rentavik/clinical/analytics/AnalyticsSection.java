package com.rentavik.clinical.analytics;

/**
 * The section of the app an analytics event comes from.
 */
public final class AnalyticsSection {

    public static final AnalyticsSection SETTINGS = new AnalyticsSection("Settings");

    final String name;

    private AnalyticsSection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
