package com.rentavik.clinical.ui.dialog.loading;

import android.app.ProgressDialog;
import android.content.Context;

import com.rentavik.clinical.R;

/**
 * A spinner with "Please wait" that the user cannot dismiss while work runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.please_wait));
        setIndeterminate(true);
        setCancelable(false);
    }
}
