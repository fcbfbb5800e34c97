/*
 * Reads the e-mail and password fields when the button is tapped and sends them through
 * AccountService.login while a progress dialog shows. On the answer it either opens the home
 * screen and closes itself, or shows the server's error in an ErrorDialog and stays open.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.ui.customviews.ErrorDialog;

/**
 * Log-in with e-mail and password; a success opens home, a failure shows the server's message.
 */
public class LoginActivity extends BaseActivity {

    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEdit = (EditText) findViewById(R.id.login_email);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public boolean requiresSession() {
        // Answers false because the user has no session yet on this screen.
        return false;
    }

    private void login() {
        SignupRequest request = new SignupRequest();
        request.email = emailEdit.getText().toString().replace(" ", "");
        request.password = passwordEdit.getText().toString();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_bar_one_moment_text));
        AccountService.login(this, request, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                // The progress dialog is closed before either outcome, so it never stays over the
                // next screen or over the error.
                hideProgress();
                if (result.success) {
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();
                } else {
                    new ErrorDialog(LoginActivity.this, result.getErrorMessage(LoginActivity.this)).show();
                }
            }
        });
    }
}
