/*
 * Takes the trimmed text of the message box on tap and posts it as a JSON body with a single
 * "message" field to the "report" endpoint through AccountService.call, with a progress dialog up.
 * It then either toasts that the report was sent and closes, or shows the server's error in an
 * ErrorDialog.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.ui.customviews.ErrorDialog;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Sends the user's message about a problem to the server; the server refuses an empty one.
 */
public class ReportErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_error);
        initToolbar();
        final EditText messageEdit = (EditText) findViewById(R.id.report_message);
        findViewById(R.id.report_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a message made only of spaces is sent as an empty string.
                send(messageEdit.getText().toString().trim());
            }
        });
    }

    private void send(String message) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_bar_one_moment_text));
        AccountService.call(this, "POST", "report", new JSONObject(Collections.singletonMap("message", message)),
                new ApiResult(), new ResultCallback<ApiResult>() {
                    @Override
                    public void onResult(ApiResult result) {
                        // The dialog is closed first, so neither the toast nor the error dialog
                        // appears under it.
                        hideProgress();
                        if (result.success) {
                            showToast(R.string.report_sent, Toast.LENGTH_LONG);
                            // The screen closes only after success; after a failure the typed
                            // message stays in the box for another try.
                            finish();
                        } else {
                            new ErrorDialog(ReportErrorActivity.this, result.getErrorMessage(ReportErrorActivity.this)).show();
                        }
                    }
                });
    }
}
