package com.rentavik.clinical.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rentavik.clinical.R;

/**
 * Launches a prepared invite.
 */
public final class ShareResultUtils {

    private ShareResultUtils() {
    }

    /** An invite ready to send: its subject and text, and the app to send it with (empty: any). */
    public static class ShareResult {
        public final String subject;
        public final String text;
        public final String targetPackage;

        public ShareResult(String subject, String text, String targetPackage) {
            this.subject = subject;
            this.text = text;
            this.targetPackage = targetPackage;
        }
    }

    /**
     * Sends the invite with its app, or lets the user choose an app when it names none.
     */
    public static void launchShare(Context context, ShareResult result) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, result.subject)
                .putExtra(Intent.EXTRA_TEXT, result.text);
        if (TextUtils.isEmpty(result.targetPackage)) {
            context.startActivity(Intent.createChooser(send, context.getString(R.string.invite_ur_peers)));
        } else {
            context.startActivity(send.setPackage(result.targetPackage));
        }
    }
}
