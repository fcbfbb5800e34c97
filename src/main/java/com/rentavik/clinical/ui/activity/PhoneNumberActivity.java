/*
 * Collects a country code and a phone number, has the server validate the formatted number, then
 * sends a profile update and goes to HomeActivity. The update also carries the profession,
 * specialty and optional MCA number passed in the intent. The country code comes from the SIM
 * country ISO when there is one; otherwise it is fetched from the server. When validation fails,
 * disableValidation is set, so the next submit skips validation and updates the profile directly;
 * that flag and the intent extras are kept across recreation through the saved state. One
 * progressDialog field is shared by country detection, validation and the update.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsFlow;
import com.rentavik.clinical.analytics.AnalyticsEvent;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.data.phone.PhoneNumberFormatter;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.CountryRequest;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.utils.ColorUtils;
import com.rentavik.clinical.utils.SessionStore;
import com.rentavik.clinical.services.BackGroundService;

import org.json.JSONObject;

/**
 * Class PhoneNumberActivity: Responsible to show up the phone number screen
 * where user enter their phone number for updating.
 */
public class PhoneNumberActivity extends BaseActivity {

    private EditText phoneNumberEdit;
    private EditText countryCodeEdit;
    private ProgressDialog progressDialog;
    private boolean fromSignup;
    private String profession;
    private String specialty;
    private String mcaNumber;
    /**
     * Set to true after the server rejects a number. From then on, validateAndSubmit goes straight
     * to updateProfile.
     */
    private boolean disableValidation;

    /**
     * @param context
     * @return intent that starts this activity
     */
    public static Intent createIntent(Context context, boolean isFromSignUp, final String profession, final String speciality, final String mcaNumber) {
        Intent intent = new Intent(context, PhoneNumberActivity.class);
        // These keys must match the ones onCreate reads and onSaveInstanceState writes.
        intent.putExtra("extra_from_signup", isFromSignUp);
        intent.putExtra("extra_profession", profession);
        intent.putExtra("extra_specialty", speciality);
        intent.putExtra("extra_mca_number", mcaNumber);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Phone number verification");
    }

    /**
     * Sets up the phone number form and the country code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_phone_num);

        // The saved state, which onSaveInstanceState fills with the same keys, takes priority over
        // the intent extras.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }

        // Missing values fall back to true for fromSignup and to an empty string for the three
        // text fields.
        fromSignup = args.getBoolean("extra_from_signup", true);
        profession = args.getString("extra_profession", "");
        specialty = args.getString("extra_specialty", "");
        mcaNumber = args.getString("extra_mca_number", "");

        countryCodeEdit = (EditText) findViewById(R.id.country_code);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.verification), toolbar);
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        // Trying to pickup default country details from the SIM card
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO is lower-cased before the SessionStore lookup. An empty ISO, for example when
        // there is no SIM, falls through to the server lookup in detectCountry.
        String defaultCountryIso = tm.getSimCountryIso().toLowerCase();
        if (!TextUtils.isEmpty(defaultCountryIso)) {
            String countryCode = SessionStore.getCountryCode(getResources(), defaultCountryIso);
            // setCountryCode ignores an empty code, so the field stays blank if the lookup finds
            // nothing.
            setCountryCode(countryCode);
        } else {
            detectCountry();
        }

        AnalyticsTracker.track(AnalyticsFlow.SIGNUP_FLOW).
                screen(AnalyticsCategory.PHONE_NUMBER_SCREEN).
                send(AnalyticsEvent.VIEWED);
    }

    //detect country and set the country code
    private void detectCountry() {
        // Any earlier dialog is closed before the field is pointed at a new one, so no dialog is
        // left open with nothing referencing it.
        hideProgressDialog();
        String message = getString(R.string.finding_your_country);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        // The user can dismiss this dialog by touching outside it; the country request keeps
        // running.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        AccountService.fetchCountry(this, new CountryRequest(), new ResultCallback<CountryRequest>() {
            @Override
            public void onResult(CountryRequest result) {
                try {
                    hideProgressDialog();
                    // The value under countryCode is treated as an ISO code and mapped like the
                    // SIM value. A parse error or a missing key is printed, and the field is left
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(result.response);
                    String countryiso = jsonObject.getString("countryCode");
                    applyCountryCode(countryiso);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //set the country code
    private void applyCountryCode(String countryIsoCode) {
        hideProgressDialog();
        String countryCode = SessionStore.getCountryCode(getResources(), countryIsoCode);
        setCountryCode(countryCode);
        focusPhoneField();
    }

    private void focusPhoneField() {
        Handler handler = new Handler();
        // The keyboard is shown after a 500 ms delay rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ColorUtils.showKeyboard(phoneNumberEdit, true);
            }
        }, 500L);
    }

    private void onContinueClicked() {
        AnalyticsTracker.track(AnalyticsFlow.SIGNUP_FLOW).
                screen(AnalyticsCategory.PHONE_NUMBER_SCREEN).
                send(AnalyticsEvent.CONTINUE_CLICKED);

        // Continue leads to goToHome for any result passed to the callback; the result's fields
        // are not checked here.
        validateAndSubmit(new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                goToHome();
            }
        });
    }

    //validate the user input
    private void validateAndSubmit(final ResultCallback<SignupRequest> callback) {
        // The first submit validates the number on the server. After a rejection the flag is set,
        // so the next submit sends the profile update without validating.
        if (disableValidation) {
            updateProfile(callback);
        } else {
            hideProgressDialog();
            showProgressDialog();
            SignupRequest jsonModel = new SignupRequest();
            jsonModel.userId = getAppComponent().getSession().userId;
            final String phoneNumber = phoneNumberEdit.getText().toString();
            final String countryCode = countryCodeEdit.getText().toString();
            // The number is formatted from the raw contents of the two fields, the same way as in
            // updateProfile.
            PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter(countryCode, phoneNumber);
            jsonModel.phoneNumber = phoneNumberFormatter.format();
            AccountService.validatePhoneNumber(this, jsonModel, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean valid) {
                    // A result that arrives after the activity has started finishing is ignored.
                    if (!isFinishing()) {
                        if (valid) {
                            updateProfile(callback);
                        } else {
                            AnalyticsTracker.track(AnalyticsFlow.SIGNUP_FLOW).
                                    screen(AnalyticsCategory.PHONE_NUMBER_SCREEN).
                                    send(new AnalyticsEvent(getString(R.string.toast_profile_invalid_mobile_number)).withValue(countryCode + phoneNumber));
                            // After a rejection the user stays on this screen with a toast; the
                            // next Continue or skip sends the number unvalidated.
                            disableValidation = true;
                            hideProgressDialog();
                            Toast.makeText(PhoneNumberActivity.this, R.string.toast_profile_invalid_mobile_number, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    //show update progress dialog
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // The message depends on whether the screen was opened from sign-up.
        if (fromSignup) {
            progressDialog.setMessage(getString(R.string.progress_bar_one_moment_text));
        } else {
            progressDialog.setMessage(" updating data ...");
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    //hide update progress dialog
    public void hideProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //update user profile with the phone number
    public void updateProfile(final ResultCallback<SignupRequest> callback) {

        // When validation is still showing its dialog, that dialog is reused, so only one is
        // visible at a time.
        if (progressDialog == null || !progressDialog.isShowing()) {
            showProgressDialog();
        }

        SignupRequest jsonModel = new SignupRequest();
        jsonModel.userId = getAppComponent().getSession().userId;
        jsonModel.profession = profession;
        jsonModel.specialty = specialty;
        jsonModel.profileUpdate = true;
        final String phoneNumber = phoneNumberEdit.getText().toString();
        final String countryCode = countryCodeEdit.getText().toString();

        // The MCA number is set only when one was passed in.
        if (!TextUtils.isEmpty(mcaNumber)) {
            jsonModel.mcaNumber = mcaNumber;
        }
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter(countryCode, phoneNumber);

        jsonModel.phoneNumber = phoneNumberFormatter.format();

        // The request is passed to TopicDialogHelper.fillRequest after all the fields above are
        // set and before it is sent.
        TopicDialogHelper.fillRequest(this, jsonModel);

        AccountService.updateProfile(this, jsonModel, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                hideProgressDialog();
                // The callback may be null; the dialog is hidden in either case.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * go to home
     */
    public void goToHome() {
        AnalyticsTracker.identifyUser("");
        ColorUtils.hideKeyboard(getCurrentFocus());
        startActivity(new Intent(this, HomeActivity.class));

        // finish() does not stop this method, so the background service below is still started.
        finish();

        /**
         * Below code implemented to start background service
         */
        Intent bgServiceIntent = new Intent(this, BackGroundService.class);
        bgServiceIntent.putExtra("type", 2);
        startService(bgServiceIntent);

    }

    /**
     * Popup confirmation to skip mobile number
     */
    private void showSkipDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.sure_to_skip_phone).setPositiveButton(R.string.yes_skip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the skip still runs validateAndSubmit with whatever the
                        // fields hold, then records SKIPPED and goes home. The No button only
                        // closes the dialog.
                        validateAndSubmit(new ResultCallback<SignupRequest>() {
                            @Override
                            public void onResult(SignupRequest result) {
                                AnalyticsTracker.track(AnalyticsFlow.SIGNUP_FLOW).
                                        screen(AnalyticsCategory.PHONE_NUMBER_SCREEN).
                                        send(AnalyticsEvent.SKIPPED);
                                goToHome();
                            }
                        });
                    }
                }).setNegativeButton(android.R.string.no, null).create().show();
    }

    //method to set the country code
    private void setCountryCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            // For example, "44" becomes "+44" and "+1" is kept as it is; an empty code changes
            // nothing.
            if (!code.startsWith("+")) {
                code = "+" + code;
            }
            countryCodeEdit.setText(code);
            phoneNumberEdit.requestFocus();
            focusPhoneField();
        }
    }

    /**
     * onDestroy:Overriding the onDestroy
     */
    @Override
    public void onDestroy() {
        // The shared dialog is closed before super.onDestroy so it is not left on a destroyed
        // window.
        hideProgressDialog();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it always asks whether to skip.
        showSkipDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only disableValidation is restored in onRestoreInstanceState; onCreate reads the other
        // four keys from the bundle itself.
        outState.putBoolean("disable_validation", disableValidation);
        // onCreate reads these from the saved state when it is restored
        outState.putBoolean("extra_from_signup", fromSignup);
        outState.putString("extra_profession", profession);
        outState.putString("extra_specialty", specialty);
        outState.putString("extra_mca_number", mcaNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored here, after onCreate, so a recreated screen still skips validation.
            disableValidation = savedInstanceState.getBoolean("disable_validation");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
