/*
 * Copies a profile's JSON fields into public fields. Absent optional fields stay null, while first
 * and last names default to empty.
 */
package com.rentavik.clinical.models;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A user's profile as the server describes it.
 */
public class UserProfile {

    public String id;
    public String firstName;
    public String lastName;
    public String name;
    public String email;
    public String pictureUrl;
    public String role;
    public String profession;
    public String specialty;
    public String phoneNumber;

    public static UserProfile fromJson(JSONObject json) {
        UserProfile p = new UserProfile();
        p.id = json.optString("id", null);
        p.firstName = json.optString("firstName", "");
        p.lastName = json.optString("lastName", "");
        // Without "name", the two names are joined: "Ana" and "" give "Ana ", trimmed to "Ana";
        // with both absent the result is "".
        p.name = json.optString("name", (p.firstName + " " + p.lastName).trim());
        p.email = json.optString("email", null);
        p.pictureUrl = json.optString("pictureUrl", null);
        p.role = json.optString("role", null);
        p.profession = json.optString("profession", null);
        p.specialty = json.optString("specialty", null);
        p.phoneNumber = json.optString("phoneNumber", null);
        return p;
    }

    public String getName() {
        return name;
    }

    /**
     * The speciality, or the profession when no speciality is set.
     */
    public String getSpecialty() {
        // Falls back when specialty is null or empty; the profession may itself be null.
        return TextUtils.isEmpty(specialty) ? profession : specialty;
    }
}
