package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for Branch's deep-link session (the deep-link server is not here): the link's own
 * query parameters are the session's parameters, handed over once per activity; an empty object
 * when there is no link or the activity already had them.
 */
public class Branch {

    private static final Branch INSTANCE = new Branch();

    private final Set<Activity> sessions = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public void initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        Map<String, String> params = new HashMap<>();
        if (sessions.add(activity) && data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        listener.onInitFinished(new JSONObject(params), null);
    }
}
