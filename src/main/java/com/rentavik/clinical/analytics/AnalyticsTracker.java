/*
 * Each static entry point makes a Builder whose first field comes from a flow, section, group,
 * result or plain string. The builder's setters fill category, action and label, each "" until
 * set. The terminal methods (send and the ones that call it) write exactly one line. The user id
 * and email are static fields shared by every line, appended once either is set.
 */
package com.rentavik.clinical.analytics;

import android.util.Log;

/**
 * Records analytics events. There is no analytics server: each event is written to the log as
 * "section | category | action | label | event". The builders collect the parts; the last call
 * of a chain sends the event.
 */
public final class AnalyticsTracker {

    private static final String TAG = "Analytics";

    /**
     * "" means unset; identifyUser and setUserEmail turn null into "", so log can call isEmpty
     * safely on both fields.
     */
    private static String userId = "";
    private static String userEmail = "";

    private AnalyticsTracker() {
    }

    public static void log(String line) {
        // With id "42" and no email, the line ends with " [42 ]".
        Log.i(TAG, userId.isEmpty() && userEmail.isEmpty() ? line : line + " [" + userId + " " + userEmail + "]");
    }

    public static void trackScreen(String screen) {
        log("screen | " + screen);
    }

    public static void identifyUser(String id) {
        userId = id == null ? "" : id;
    }

    public static void setUserEmail(String email) {
        userEmail = email == null ? "" : email;
    }

    public static Builder track(AnalyticsFlow flow) {
        return new Builder(flow.name);
    }

    public static Builder track(String section) {
        return new Builder(section);
    }

    public static Builder track(AnalyticsCategory category) {
        // The first field is empty, so such a line starts with " | " followed by the category.
        return new Builder("").withCategory(category);
    }

    public static Builder trackResult(String result) {
        // trackResult("ok") gives the first field "Result: ok".
        return new Builder("Result: " + result);
    }

    public static Builder forEvent(String event) {
        return new Builder(event);
    }

    public static Builder forSection(AnalyticsSection section) {
        return new Builder(section.name);
    }

    public static Builder forCategory(AnalyticsFlow flow) {
        return new Builder(flow.name);
    }

    public static Builder with(AnalyticsGroup group) {
        return new Builder(group.name);
    }

    /**
     * Collects the parts of one event.
     */
    public static final class Builder {
        private final String section;
        private String category = "";
        private String action = "";
        private String label = "";

        Builder(String section) {
            this.section = section;
        }

        public Builder screen(AnalyticsCategory screen) {
            return withCategory(screen);
        }

        public Builder withCategory(AnalyticsCategory category) {
            // String.valueOf turns a null category into the text "null" rather than failing.
            this.category = String.valueOf(category);
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder action(AnalyticsCategory action) {
            return action(String.valueOf(action));
        }

        public Builder withAction(AnalyticsCategory action) {
            return action(action);
        }

        public Builder event(String action) {
            return action(action);
        }

        public Builder withLabel(String label) {
            this.label = label;
            return this;
        }

        public void send(AnalyticsEvent event) {
            // track(AnalyticsFlow.SIGNUP).withCategory(SPECIALITY).action("Pick").send(EVENT_SIGNUP)
            // logs "Signup | Speciality | Pick |  | Signup", with the unset label left empty
            // between its separators.
            log(section + " | " + category + " | " + action + " | " + label + " | " + event);
        }

        public void withEvent(AnalyticsEvent event) {
            send(event);
        }

        public void track(AnalyticsEvent event) {
            send(event);
        }

        public void sendLabel(String label) {
            // Sets the label first; passing a null event makes the last field read "null".
            withLabel(label).send(null);
        }

        public void label(String label) {
            sendLabel(label);
        }

        public void withDetail(String detail) {
            // The detail text becomes the name of a new event in the last field.
            send(new AnalyticsEvent(detail));
        }

        public void sendFrom(String screen) {
            // Replaces any label set earlier in the chain with "from " and the screen.
            withLabel("from " + screen).send(null);
        }
    }
}
