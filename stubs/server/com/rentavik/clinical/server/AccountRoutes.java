package com.rentavik.clinical.server;

import com.rentavik.clinical.server.StubServer.Answer;
import com.rentavik.clinical.server.StubServer.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

import static com.rentavik.clinical.server.StubServer.error;
import static com.rentavik.clinical.server.StubServer.ok;

/**
 * Accounts and the signed-in user's lists: sign-up, profile, library, molecules, notifications.
 */
final class AccountRoutes {

    /** Fields of a user that are never sent back. */
    private static final String[] SECRET = {"password", "token", "refreshToken", "facebookToken"};

    private AccountRoutes() {
    }

    static void register(final StubServer s) {
        s.route("POST", "signup", call -> signUp(s, call));
        s.route("POST", "profile", call -> {
            if (call.user == null) {
                return error(401, "Please sign in");
            }
            for (String field : new String[]{"firstName", "lastName", "profession", "specialty", "phoneNumber", "mcaNumber"}) {
                if (call.body.has(field)) {
                    call.user.put(field, call.body.getString(field));
                }
            }
            return ok(new JSONObject().put("user", publicUser(call.user)));
        });
        s.route("GET", "library", call -> ok(new JSONObject().put("library", s.table("library"))));
        s.route("GET", "molecules", call -> ok(new JSONObject().put("molecules", s.table("molecules"))));
        s.route("GET", "notifications", call -> ok(new JSONObject().put("notifications", s.table("notifications"))));
    }

    /** The user as the app may see it. */
    static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        for (String secret : SECRET) {
            copy.remove(secret);
        }
        return copy;
    }

    /** The user with a new session: token, refresh token and the user. */
    static Answer session(JSONObject user) throws JSONException {
        user.put("token", "tok-" + UUID.randomUUID());
        user.put("refreshToken", "ref-" + UUID.randomUUID());
        return ok(new JSONObject().put("token", user.getString("token"))
                .put("refreshToken", user.getString("refreshToken"))
                .put("user", publicUser(user)));
    }

    /** A new user from the given fields, stored with a new id. */
    static JSONObject newUser(StubServer s, JSONObject fields) throws JSONException {
        JSONObject user = new JSONObject().put("id", "u" + (s.table("users").length() + 1));
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, fields.get(key));
        }
        user.put("name", (user.optString("firstName") + " " + user.optString("lastName")).trim());
        s.table("users").put(user);
        return user;
    }

    private static Answer signUp(StubServer s, Call call) throws JSONException {
        String email = call.body.optString("email", "");
        if (email.isEmpty()) {
            JSONObject user = s.find("users", "id", call.body.optString("userId", null));
            return user == null ? error(404, "No such user") : ok(new JSONObject().put("user", publicUser(user)));
        }
        if (s.find("users", "email", email) != null) {
            return error(409, "This e-mail address is already registered");
        }
        if (call.body.optString("password", "").isEmpty()) {
            return error(400, "A password is required");
        }
        JSONObject fields = new JSONObject().put("email", email).put("password", call.body.getString("password"))
                .put("firstName", call.body.optString("firstName")).put("lastName", call.body.optString("lastName"));
        return session(newUser(s, fields));
    }
}
