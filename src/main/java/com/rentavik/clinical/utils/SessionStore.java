package com.rentavik.clinical.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads users as they are stored and handed between the apps.
 */
public final class SessionStore {

    private SessionStore() {
    }

    /**
     * @return the user, or null when the JSON is missing or broken, or belongs to another user id
     */
    public static UserProfile parseUser(String userId, String userJson) {
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        try {
            UserProfile profile = UserProfile.fromJson(new JSONObject(userJson));
            if (TextUtils.isEmpty(profile.id)) {
                profile.id = userId;
            }
            return userId == null || userId.equals(profile.id) ? profile : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the dialling code of the ISO country (any case), or "" when it is not listed
     */
    public static String getCountryCode(Resources resources, String iso) {
        for (String entry : resources.getStringArray(R.array.country_codes)) {
            String[] parts = entry.split(",");
            if (parts[0].equalsIgnoreCase(iso)) {
                return parts[1];
            }
        }
        return "";
    }
}
