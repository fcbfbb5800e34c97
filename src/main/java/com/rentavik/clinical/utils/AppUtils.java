package com.rentavik.clinical.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.util.FontManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the URL in another app that can view it (a browser); links that only this app
     * handles, and URLs no app can open, are left alone.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is there.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * Gives the text view the app's typeface.
     */
    public static void setupTextView(TextView textView, Context context) {
        textView.setTypeface(FontManager.getInstance(context).getTypeface());
    }

    /**
     * Drops the kept session, so that it is read again after a sign-in.
     */
    public static void resetState() {
        DailyRoundApplication.getInstance().resetSession();
    }

    /**
     * Reads the stored session again.
     */
    public static void initState(Context context) {
        ((DailyRoundApplication) context.getApplicationContext()).getSession();
    }
}
