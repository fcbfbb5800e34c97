/*
 * Holds the signed-in user's id, tokens and optional profile as fixed values. The email is copied
 * from the profile at construction, so it is null when there is no profile.
 */
package com.rentavik.clinical.user;

import android.text.TextUtils;

import com.rentavik.clinical.models.UserProfile;

/**
 * The signed-in user: ids and tokens, and the profile when one is stored.
 */
public class UserSession {

    public final String userId;
    public final String email;
    public final String token;
    public final String refreshToken;
    private final UserProfile profile;

    public UserSession(String userId, String token, String refreshToken, UserProfile profile) {
        this.userId = userId;
        this.token = token;
        this.refreshToken = refreshToken;
        this.profile = profile;
        this.email = profile != null ? profile.email : null;
    }

    public boolean isLoggedIn() {
        // Both a token and a user id are needed; either one being null or empty counts as signed
        // out.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
    }

    public UserProfile getProfile() {
        return profile;
    }
}
