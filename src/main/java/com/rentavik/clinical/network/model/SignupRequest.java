/*
 * Carries the account fields for the sign-up, sign-in, profile and location calls, and toJson
 * turns them into the request body. The server's answer then fills the same object through
 * ApiResult. Fields left null, a false profileUpdate and a location of exactly 0,0 are left out of
 * the body, so a caller sends only what it sets.
 */
package com.rentavik.clinical.network.model;

import com.rentavik.clinical.models.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account data sent on sign-up, sign-in, profile and location updates; filled with the answer.
 */
public class SignupRequest extends ApiResult {

    public String userId;
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String profileImage;
    public String facebookToken;
    public String phoneNumber;
    public String profession;
    public String specialty;
    public String mcaNumber;
    public boolean profileUpdate;
    public double latitude;
    public double longitude;

    /**
     * @return the request body: every field that is set
     */
    public JSONObject toJson() {
        // putOpt skips a null value, so only the string fields that were assigned reach the body.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", userId);
            json.putOpt("email", email);
            json.putOpt("password", password);
            json.putOpt("firstName", firstName);
            json.putOpt("lastName", lastName);
            json.putOpt("profileImage", profileImage);
            json.putOpt("facebookToken", facebookToken);
            json.putOpt("phoneNumber", phoneNumber);
            json.putOpt("profession", profession);
            json.putOpt("specialty", specialty);
            json.putOpt("mcaNumber", mcaNumber);
            // The key is sent only when true, so a false flag and a missing flag look the same to
            // the server.
            if (profileUpdate) {
                json.put("profileUpdate", true);
            }
            // A location of 0,0 counts as unset. For example, latitude 12.5 with longitude 0 still
            // sends both keys.
            if (latitude != 0 || longitude != 0) {
                json.put("latitude", latitude);
                json.put("longitude", longitude);
            }
        } catch (JSONException e) {
            // put with a double throws JSONException for a NaN or infinite coordinate, which
            // reaches the caller as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
