package com.rentavik.clinical.ui.sections.profile;

import android.os.Bundle;

/**
 * Arguments of the profile edit screen (SingleFragmentActivity type 2, a ProfileFragment).
 */
public final class ProfileArguments {

    public static final String PROFILE_ID = "profile_id";

    private ProfileArguments() {
    }

    public static Bundle forProfile(String profileId) {
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        return args;
    }
}
