/*
 * The last field of a logged analytics line, written by string concatenation. toString therefore
 * decides its text, and a null event appears as "null".
 */
package com.rentavik.clinical.analytics;

/**
 * What happened, optionally with a value.
 */
public class AnalyticsEvent {

    public static final AnalyticsEvent NOTIFICATION_RECEIVED = new AnalyticsEvent("Notification received");
    public static final AnalyticsEvent VIEWED = new AnalyticsEvent("Viewed");
    public static final AnalyticsEvent CONTINUE_CLICKED = new AnalyticsEvent("Continue clicked");
    public static final AnalyticsEvent SKIPPED = new AnalyticsEvent("Skipped");
    public static final AnalyticsEvent FACEBOOK_LOGIN = new AnalyticsEvent("Facebook login");
    public static final AnalyticsEvent SKIP_CLICKED = new AnalyticsEvent("Skip clicked");
    public static final AnalyticsEvent CLICK = new AnalyticsEvent("Click");
    public static final AnalyticsEvent EVENT_SIGNUP_ATTEMPT = new AnalyticsEvent("Signup attempt");
    public static final AnalyticsEvent EVENT_SIGNUP = new AnalyticsEvent("Signup");
    public static final AnalyticsEvent DISMISS = new AnalyticsEvent("Dismiss");

    /**
     * Kept package-private; the tracker reads events through toString, not this field.
     */
    final String name;

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent withValue(String value) {
        // A new event is returned and the original is left unchanged; VIEWED.withValue("3") gives
        // "Viewed=3", and a null value gives "Viewed=null".
        return new AnalyticsEvent(name + "=" + value);
    }

    @Override
    public String toString() {
        return name;
    }
}
