/*
 * A fixed set of flow names; the private constructor means only these seven constants exist. The
 * tracker uses a flow's name as the first field of the logged line.
 */
package com.rentavik.clinical.analytics;

/**
 * The flow or feature an analytics event belongs to.
 */
public final class AnalyticsFlow {

    public static final AnalyticsFlow SIGNUP_FLOW = new AnalyticsFlow("Signup flow");
    public static final AnalyticsFlow SIGNUP = new AnalyticsFlow("Signup");
    public static final AnalyticsFlow ONBOARDING = new AnalyticsFlow("Onboarding");
    public static final AnalyticsFlow CATEGORY_AUTH = new AnalyticsFlow("Auth");
    public static final AnalyticsFlow SHORTCUT = new AnalyticsFlow("Shortcut");
    public static final AnalyticsFlow NOTIFICATION = new AnalyticsFlow("Notification");
    public static final AnalyticsFlow SUBMIT = new AnalyticsFlow("Submit");

    /**
     * Read directly by AnalyticsTracker.track(AnalyticsFlow) and forCategory.
     */
    final String name;

    private AnalyticsFlow(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
