/*
 * Names what an analytics event concerns. Values are the shared constants, ad hoc ones from the
 * public constructor, or labelled copies from withLabel. AnalyticsTracker.Builder writes the
 * category through String.valueOf, so toString supplies the text that is logged.
 */
package com.rentavik.clinical.analytics;

/**
 * What an analytics event is about (a screen, an action or a content title).
 */
public class AnalyticsCategory {

    public static final AnalyticsCategory PHONE_NUMBER_SCREEN = new AnalyticsCategory("Phone number screen");
    public static final AnalyticsCategory ONBOARDING_SCREEN = new AnalyticsCategory("Onboarding screen");
    public static final AnalyticsCategory FACEBOOK_SIGNUP = new AnalyticsCategory("Facebook signup");
    public static final AnalyticsCategory SPECIALITY = new AnalyticsCategory("Speciality");
    public static final AnalyticsCategory INVITE = new AnalyticsCategory("Invite");
    public static final AnalyticsCategory REPORT_ERROR = new AnalyticsCategory("Report error");
    public static final AnalyticsCategory RATE_US = new AnalyticsCategory("Rate us");
    public static final AnalyticsCategory PRIVACY_AND_TERMS = new AnalyticsCategory("Privacy and terms");
    public static final AnalyticsCategory ABOUT_US = new AnalyticsCategory("About us");
    public static final AnalyticsCategory SIGN_OUT = new AnalyticsCategory("Sign out");
    public static final AnalyticsCategory ACTION_CLICK = new AnalyticsCategory("Click");
    public static final AnalyticsCategory NOTIFICATION_ACTION = new AnalyticsCategory("Notification action");
    public static final AnalyticsCategory SUBMIT = new AnalyticsCategory("Submit");
    public static final AnalyticsCategory COMMENT = new AnalyticsCategory("Comment");

    /**
     * Package-private so code in this package can read it.
     */
    final String name;

    public AnalyticsCategory(String name) {
        this.name = name;
    }

    /**
     * @return this category with a label appended, e.g. "Rate us - Menu Item"
     */
    public AnalyticsCategory withLabel(String label) {
        // Returns a new object and leaves the constant unchanged. Labels chain:
        // RATE_US.withLabel("Menu").withLabel("Top") gives "Rate us - Menu - Top", and a null
        // label gives "Rate us - null".
        return new AnalyticsCategory(name + " - " + label);
    }

    @Override
    public String toString() {
        // The name is returned unchanged, so two categories built from the same text log
        // identically.
        return name;
    }
}
