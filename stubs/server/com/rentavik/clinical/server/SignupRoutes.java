package com.rentavik.clinical.server;

import com.rentavik.clinical.server.StubServer.Answer;
import com.rentavik.clinical.server.StubServer.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Pattern;

import static com.rentavik.clinical.server.StubServer.error;
import static com.rentavik.clinical.server.StubServer.ok;

/**
 * Sign-in by Facebook and by e-mail, phone numbers, the country, problem reports.
 */
final class SignupRoutes {

    private static final Pattern PHONE = Pattern.compile("\\+\\d{8,15}");

    private SignupRoutes() {
    }

    static void register(final StubServer s) {
        s.route("POST", "signup/facebook", call -> facebook(s, call));
        s.route("POST", "login", call -> {
            JSONObject user = s.find("users", "email", call.body.optString("email"));
            if (user == null || !user.has("password") || !user.getString("password").equals(call.body.optString("password"))) {
                return error(401, "Wrong e-mail address or password");
            }
            return AccountRoutes.session(user);
        });
        s.route("POST", "phone/validate", call ->
                ok(new JSONObject().put("valid", PHONE.matcher(call.body.optString("phoneNumber")).matches())));
        s.route("GET", "country", call -> {
            String region = call.language == null ? "" : Locale.forLanguageTag(call.language).getCountry();
            return region.isEmpty() ? error(404, "Unknown country") : ok(new JSONObject().put("countryCode", region));
        });
        s.route("POST", "report", call -> {
            String message = call.body.optString("message").trim();
            if (message.isEmpty()) {
                return error(400, "Please describe the problem");
            }
            s.table("reports").put(new JSONObject().put("message", message)
                    .put("userId", call.user == null ? JSONObject.NULL : call.user.get("id")));
            return ok(new JSONObject());
        });
    }

    /**
     * The user the token was linked to; else the given e-mail's user (a new one if unknown) is
     * linked to it, unless that user signed up with e-mail and password.
     */
    private static Answer facebook(StubServer s, Call call) throws JSONException {
        String token = call.body.optString("facebookToken");
        JSONObject user = s.find("users", "facebookToken", token);
        if (user == null) {
            String email = call.body.optString("email");
            if (email.isEmpty()) {
                return error(412, "Please give your e-mail address");
            }
            user = s.find("users", "email", email);
            if (user == null) {
                user = AccountRoutes.newUser(s, new JSONObject().put("email", email));
            } else if (user.has("password")) {
                return error(405, "This e-mail address is registered with a password");
            }
            user.put("facebookToken", token);
        }
        return AccountRoutes.session(user);
    }
}
