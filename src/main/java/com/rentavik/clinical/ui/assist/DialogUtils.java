package com.rentavik.clinical.ui.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rentavik.clinical.ui.customviews.ErrorDialog;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows the message with OK; the listener (may be null) runs when it is closed.
     */
    public static void showMessage(Context context, String message, DialogInterface.OnDismissListener onDismiss) {
        new ErrorDialog(context, message, null, onDismiss).show();
    }

    /**
     * Asks the question; the listener runs only when the user confirms.
     */
    public static void showConfirmation(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
