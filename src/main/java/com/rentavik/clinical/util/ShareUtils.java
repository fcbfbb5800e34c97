package com.rentavik.clinical.util;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.models.UserProfile;

/**
 * Prepares an invite (slow work: it asks the package manager, so it runs off the main thread).
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * @param targetPackage the app to share with; empty, or an app that is not installed, leaves
     *                      the choice to the user
     */
    public static ShareResultUtils.ShareResult prepareShare(Context context, String channel, String targetPackage) {
        UserProfile profile = DailyRoundApplication.getInstance().getProfile();
        String name = profile != null && profile.getName() != null ? profile.getName() : context.getString(R.string.a_colleague);
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=" + channel;
        Intent probe = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(targetPackage);
        boolean installed = !targetPackage.isEmpty() && probe.resolveActivity(context.getPackageManager()) != null;
        return new ShareResultUtils.ShareResult(context.getString(R.string.invite_subject),
                context.getString(R.string.invite_text, name, link), installed ? targetPackage : "");
    }
}
