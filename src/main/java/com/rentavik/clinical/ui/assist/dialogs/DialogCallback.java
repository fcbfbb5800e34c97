package com.rentavik.clinical.ui.assist.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Told when a dialog is shown and when it goes away.
 */
public interface DialogCallback {
    void onShow(Dialog dialog);

    void onDismiss(DialogInterface dialog);
}
