package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Branch's deep-link session (the deep-link server is not here): the link's own
 * query parameters are the session's parameters, and an empty object when there is no link.
 */
public class Branch {

    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                try {
                    params.put(name, data.getQueryParameter(name));
                } catch (JSONException e) {
                    listener.onInitFinished(new JSONObject(), new BranchError(e.getMessage()));
                    return false;
                }
            }
        }
        listener.onInitFinished(params, null);
        return true;
    }
}
