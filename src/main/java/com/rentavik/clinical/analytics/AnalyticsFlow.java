package com.rentavik.clinical.analytics;

/**
 * The flow or feature an analytics event belongs to.
 */
public final class AnalyticsCategory2 {

    public static final AnalyticsCategory2 SIGNUP_FLOW = new AnalyticsCategory2("Signup flow");
    public static final AnalyticsCategory2 SIGNUP = new AnalyticsCategory2("Signup");
    public static final AnalyticsCategory2 ONBOARDING = new AnalyticsCategory2("Onboarding");
    public static final AnalyticsCategory2 CATEGORY_AUTH = new AnalyticsCategory2("Auth");
    public static final AnalyticsCategory2 SHORTCUT = new AnalyticsCategory2("Shortcut");
    public static final AnalyticsCategory2 NOTIFICATION = new AnalyticsCategory2("Notification");
    public static final AnalyticsCategory2 SUBMIT = new AnalyticsCategory2("Submit");

    final String name;

    private AnalyticsCategory2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
