/*
 * An AlertDialog with one OK button and a message built from the text, with the detail added after
 * a blank line only when it is not empty; an optional listener runs when the dialog closes.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Tells the user something went wrong: a message, an optional detail, and OK.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context, String message) {
        this(context, message, null, null);
    }

    public ErrorDialog(Context context, String message, String detail, DialogInterface.OnDismissListener onDismiss) {
        super(context);
        setMessage(TextUtils.isEmpty(detail) ? message : message + "\n\n" + detail);
        // No click listener is needed: an AlertDialog button closes the dialog itself, which then
        // calls the dismiss listener.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setOnDismissListener(onDismiss);
    }
}
