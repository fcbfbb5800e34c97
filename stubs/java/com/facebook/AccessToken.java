package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's access token: the token the sign-in step returned, with the
 * account it belongs to (id, name, email).
 */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final JSONObject account;

    public AccessToken(String token, JSONObject account) {
        this.token = token;
        this.account = account;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    JSONObject getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED user:" + account.optString("id") + "}";
    }
}
