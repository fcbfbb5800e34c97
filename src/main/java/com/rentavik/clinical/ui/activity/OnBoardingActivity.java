/*
 * Hosts the onboarding fragment and runs the Facebook sign-up. onFacebookLoginClick registers a
 * login callback and starts the Facebook login, and onActivityResult passes the login result to
 * the shared CallbackManager. A successful login fetches the Graph profile, shows it in a
 * ProfileConfirmDialog and sends the access token to AccountService. The server's answer picks the
 * next screen: profession selection or home on success, or an email prompt on status 412 whose
 * submission resends the token with the email. The single progressDialog field holds whichever
 * dialog is current (progress or profile confirmation), so every dismissProgressDialog call,
 * including the one in onDestroy, closes that same dialog.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsFlow;
import com.rentavik.clinical.analytics.AnalyticsEvent;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.utils.AppUtils;
import com.rentavik.clinical.utils.DebugLog;
import com.rentavik.clinical.utils.NetworkUtils;
import com.rentavik.clinical.ui.onboarding.OnBoardingFragment;
import com.rentavik.clinical.ui.customviews.CustomViewItem;
import com.rentavik.clinical.ui.customviews.MaterialEditText;
import com.rentavik.clinical.ui.dialog.ProfileConfirmDialog;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * @class : OnBoardingActivity
 *
 * @discription: This activity used to set the fragments which are used
 *                for the maintaining the on boarding screens.
 *
 *
 *
 */

public class OnBoardingActivity extends BaseActivity {

    private static final String TAG = OnBoardingActivity.class.getSimpleName();
    /**
     * Created in onCreate and used in two places: onFacebookLoginClick registers the login
     * callback on it, and onActivityResult forwards results to it. It must be non-null before
     * either runs.
     */
    private CallbackManager callbackManager;
    /**
     * This field and tabLayout are looked up again on every onClick call and stay null until the
     * first click.
     */
    ViewPager viewPager;
    TabLayout tabLayout;

    ///////////////////////////////////////////////////////////////////////////
    // Facebook progress dialog
    ///////////////////////////////////////////////////////////////////////////
    private Dialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning from the Facebook login screen records the screen
        // again.
        AnalyticsTracker.trackScreen("On boarding");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, otherwise Android throws
        // when the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transitions feature is requested only on API 22 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding);
        // Runs after setContentView so that R.id.frame_layout exists for the transaction.
        addOnboardingFragment();
        AnalyticsTracker.track(AnalyticsFlow.SIGNUP_FLOW).
                screen(AnalyticsCategory.ONBOARDING_SCREEN).
                send(AnalyticsEvent.VIEWED);

        // The SDK is initialised before the CallbackManager is created and before any login can
        // start from onFacebookLoginClick.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * @method addOnboardingFragment
     *
     * @description: add on boarding fragment to main activity
     *
     * @params: none
     *
     * @return: none
     */

    private void addOnboardingFragment(){
        OnBoardingFragment fragment = new OnBoardingFragment();
        // Uses replace rather than add, so if the activity is recreated the restored fragment is
        // swapped for a new one instead of a second one being stacked in the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }


    /**
     * Registers the login callback first and then starts the login, so the result that arrives
     * through onActivityResult has a receiver. The login starts only when the device is online;
     * offline, the method sends an analytics error and shows an alert instead.
     */
    public void onFacebookLoginClick(){
        AnalyticsTracker.track(AnalyticsFlow.SIGNUP_FLOW).screen(AnalyticsCategory.FACEBOOK_SIGNUP).send(AnalyticsEvent.FACEBOOK_LOGIN);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            /**
             * @method onSuccess(LoginResult loginResult)
             *
             * @discription: Triggered when the user successfully logs in
             *                via Facebook.
             *
             * @param loginResult the result of the login attempt
             *
             */
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.d(" Facebook ", " Facebook token is inside on success =  " +
                        loginResult.getAccessToken().toString());
                // Starts the Graph profile request. The success event below is sent right away,
                // before the profile or the server sign-in has finished.
                fetchFacebookProfile(loginResult);
                getAppComponent().logEvent("Signup Success");
                AnalyticsTracker.trackResult("Success")
                        .screen(AnalyticsCategory.FACEBOOK_SIGNUP)
                        .send(AnalyticsEvent.FACEBOOK_LOGIN);
            }


            /**
             * @method onCancel()
             *
             * @discription: Triggered when the user cancels the
             *             Facebook login.
             *
             */
            @Override
            public void onCancel() {
                Log.d(" Facebook ", " Login got canceled ");
                AnalyticsTracker.trackResult("cancel").screen(AnalyticsCategory.FACEBOOK_SIGNUP).send(AnalyticsEvent.FACEBOOK_LOGIN);
            }

            /**
             * @method onError(FacebookException error)
             *
             * @discription: Triggered when the Facebook login fails.
             *                 On an authorization error an existing
             *                 access token is logged out.
             *
             * @param error the error describing the operation error.
             *
             */

            @Override
            public void onError(FacebookException error) {
                Log.d(" Facebook ", " Error in the login with exception is =  " + error);

                // Only on an authorization error, and only when a current token exists, the user
                // is logged out so the next attempt does not reuse that token.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                AnalyticsTracker.trackResult("error").screen(AnalyticsCategory.FACEBOOK_SIGNUP).sendLabel("Signup failed");
            }
        });
        AnalyticsTracker.track(AnalyticsFlow.SIGNUP).
                action("FacebookSignup").
                sendLabel("Signup");
        if (NetworkUtils.isConnected(this)) {
            // The email permission is requested so that the Graph response read in
            // fetchFacebookProfile can include the email field.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
        } else {
            AnalyticsTracker.trackResult("error")
                    .action("offline")
                    .send(AnalyticsEvent.FACEBOOK_LOGIN);
            showAlertDialog(getResources().getString(R.string.please_check_internet_settings));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, " Start activity for result ");
        // Without this call the FacebookCallback registered in onFacebookLoginClick never receives
        // the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @method showAlertDialog(final String message)
     *
     * @discription: to show the alert dialog based on the message.
     *
     * @param message
     *
     */

    private AlertDialog showAlertDialog(final String message){

        // The shown dialog is returned so that callers can attach listeners to it; the 405 case in
        // signUpWithEmail uses this to move on when the dialog is dismissed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The OK button only dismisses the dialog, which also fires any dismiss listener a caller
        // has added.
        return builder.show();
    }

    /**
     * Requests the Facebook profile of the logged in user, shows it in a
     * confirmation dialog and signs in on the server with the access token.
     *
     * @param loginResult
     */

    private void fetchFacebookProfile(final LoginResult loginResult) {

        // progress dialog shown while the profile is requested
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("One moment please ...");
        dialog.show();
        // Stored in the field so that onCompleted can close this dialog through
        // dismissProgressDialog.
        progressDialog = dialog;
        // The callback runs only after executeAsync below. Everything in it, from reading the
        // profile to starting the server sign-in, happens inside the try block.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            DebugLog.log(TAG, "Face book response from server " +
                                    "is = " + response);

                            // optString returns an empty string for a missing key. If the response
                            // has no JSON object, this call throws and the catch block below
                            // closes the dialog.
                            String email = response.getJSONObject().optString("email");
                            final String fb_last_name;
                            String full_name = response.getJSONObject().optString("name");

                            // The first and the last space-separated words are used. "first middle
                            // last" gives first name "first" and last name "last", and full_name
                            // then holds only the first name. A single-word name is kept whole,
                            // with an empty last name.
                            if (full_name.contains(" "))
                            {
                                String [] segments = full_name.split(" ");

                                String fb_first_name = segments[0];
                                fb_last_name = segments[segments.length - 1];
                                full_name = fb_first_name;
                            }
                            else
                            {
                                fb_last_name = "";
                            }

                            Profile profile = Profile.getCurrentProfile();
                            if (profile != null) {
                                profile.getName();
                                Log.i("Link", profile.getLinkUri().toString());
                            }
                            String photo_url = "";
                            // The photo URL stays empty when no current Profile is available;
                            // otherwise a 500 by 500 picture URI is requested.
                            if (Profile.getCurrentProfile() != null) {
                                Uri photoUri = Profile.getCurrentProfile().getProfilePictureUri(500, 500);
                                photo_url = photoUri.toString();
                            }

                            // The progress dialog is closed, and the field is then pointed at the
                            // confirm dialog. From then on, the dismissProgressDialog calls in the
                            // sign-in result and in onDestroy close the confirm dialog.
                            dismissProgressDialog();
                            ProfileConfirmDialog dialog = new ProfileConfirmDialog(OnBoardingActivity.this);
                            dialog.setProfile(full_name, fb_last_name, photo_url);
                            dialog.show();
                            progressDialog = dialog;
                            // The confirm dialog stays open through the server sign-in and cannot
                            // be closed by touching outside it.
                            progressDialog.setCanceledOnTouchOutside(false);
                            // Sign in on the server with the Facebook token
                            signInWithFacebookToken(loginResult.getAccessToken().getToken().toString());

                        } catch (Exception e) {
                            // Any exception while reading the response or building the dialog is
                            // printed and the dialog closed; the sign-in request is then never sent.
                            e.printStackTrace();
                            dismissProgressDialog();
                        }

                    }

                });
        Bundle parameters = new Bundle();
        // Of these fields, only name and email are read in onCompleted.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * @method dismissProgressDialog()
     *
     * @discription: To cancel the progress dialog happens in the
     *                 back ground.
     *
     * @params: none
     *
     * @return: none
     *
     */

    private void dismissProgressDialog(){
        // The null check covers calls made before any dialog was stored, and isShowing skips a
        // dialog that is already closed.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @method signInWithFacebookToken(String facebookToken)
     *
     * @param facebookToken
     */

    private void signInWithFacebookToken(final String facebookToken){
        SignupRequest jsonModel = new SignupRequest();
        // This first request carries only the token; signUpWithEmail sends the same token again
        // together with an email.
        jsonModel.facebookToken = facebookToken;
        DebugLog.log(TAG, " Facebook token received ");
        AccountService.signUpWithFacebook(this, jsonModel, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                // The confirm dialog is closed whatever the result is.
                dismissProgressDialog();
                if(result.success){
                    DebugLog.log(TAG, " Result successfull ");
                    // State is reset and re-initialised before the profile is read from
                    // getAppComponent() on the next lines.
                    AppUtils.resetState();
                    AppUtils.initState(OnBoardingActivity.this);
                    // A null or empty profession leads to ProfessionSelectionActivity; otherwise
                    // the user goes to HomeActivity. Both intents carry is_sign_up true and the
                    // source "facebook".
                    if(TextUtils.isEmpty(getAppComponent().getProfile().profession)){
                        Intent intent = new Intent(OnBoardingActivity.this, ProfessionSelectionActivity.class);
                        intent.putExtra("is_sign_up", true);
                        intent.putExtra(ProfessionSelectionActivity.EXTRA_SIGNUP_SOURCE, "facebook");
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        // Finishing removes the onboarding screen from the back stack.
                        finish();
                    }else{
                        Intent intent = new Intent(OnBoardingActivity.this, HomeActivity.class);
                        intent.putExtra("is_sign_up", true);
                        intent.putExtra(ProfessionSelectionActivity.EXTRA_SIGNUP_SOURCE, "facebook");
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    }
                }else{
                    // Only status 412 leads to the email prompt; any other failure just closes the
                    // dialog and shows no message.
                    if(result.statusCode == 412){
                        showEmailDialog(facebookToken);
                    }
                }
            }
        });
    }


    /**
     * @method showEmailDialog(final String facebookToken)
     *
     * @param facebookToken
     */

    private void showEmailDialog(final String facebookToken){

        // The view is inflated with no parent and then set as the content of the AppCompatDialog
        // below.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.email_dialog, null);
        TextView dialogInfoTextView = (TextView)dialogView.findViewById(R.id.forgot_password_text_view);
        AppUtils.setupTextView(dialogInfoTextView ,this);

        final MaterialEditText emailEdit = (MaterialEditText)dialogView.findViewById(R.id.forgot_password_email_edit_text);
        // The validator is attached before the dialog is shown, so the first Send press is already
        // checked.
        setEmailValidator(emailEdit);

        Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel_button);
        Button sendButton = (Button) dialogView.findViewById(R.id.dialog_send_button);


        final AppCompatDialog dialog = new AppCompatDialog(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setContentView(dialogView);
        // Touching outside the dialog cancels it, and then no email sign-up is sent.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only when validate() returns true is the trimmed email submitted and the dialog
                // closed; otherwise the dialog stays open for correction.
                if(emailEdit.validate()) {
                    String email = emailEdit.getText().toString().trim();
                    OnBoardingActivity.this.submitEmailForm(email, facebookToken);
                    dialog.cancel();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * Passes straight through to signUpWithEmail with the same arguments.
     */
    private void submitEmailForm(String email, String facebookToken){
        signUpWithEmail(email, facebookToken);
    }


    private void setEmailValidator(final MaterialEditText emailEdit){
        emailEdit.addValidator(new CustomViewItem(getResources().getString(R.string.email_invalid_message)) {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                // matches() requires the whole text to fit SignupActivity.EMAIL_PATTERN. The
                // isEmpty flag is not used, so empty text is judged by the same pattern.
                return SignupActivity.EMAIL_PATTERN.matcher(text.toString()).matches();
            }
        });
    }



    /**
     * @method signUpWithEmail(String email, String facebookToken)
     *
     * @discription: to process the signup with the email
     *                 and the Facebook token
     *
     * @return: none
     *
     */

    private void signUpWithEmail(final String email, String facebookToken){
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.progress_bar_one_moment_text));
        dialog.show();
        // Kept in progressDialog so that the result, or onDestroy before it, closes it.
        progressDialog = dialog;

        SignupRequest jsonModel = new SignupRequest();

        jsonModel.email = email;
        // The same Facebook token from the first attempt is sent again, this time with the email
        // the user entered.
        jsonModel.facebookToken = facebookToken;

        AccountService.signUpWithFacebook(this, jsonModel, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                dismissProgressDialog();
                // App state is reset and re-initialised on both success and failure.
                AppUtils.resetState();
                AppUtils.initState(OnBoardingActivity.this);

                if (result.success) {

                    // A successful email sign-up always goes to profession selection, without the
                    // profession check done in signInWithFacebookToken.
                    Intent intent = new Intent(OnBoardingActivity.this, ProfessionSelectionActivity.class);
                    intent.putExtra("is_sign_up", true);
                    intent.putExtra(ProfessionSelectionActivity.EXTRA_SIGNUP_SOURCE, "facebook");
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    finish();
                } else {

                    // 405 is treated as an email already registered: the user is told so and, once
                    // the alert is closed, sent on to LoginActivity. Any other failure gets a retry
                    // message.
                    if (result.statusCode == 405) {
                        String message = OnBoardingActivity.this.getResources().getString(R.string.email_already_registered_message);
                        OnBoardingActivity.this.showAlertDialog(message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(OnBoardingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                finish();
                            }
                        });
                        // This event is sent as soon as the alert is shown, not when it is
                        // dismissed.
                        AnalyticsTracker.trackResult("error").action("email already registered").send(AnalyticsEvent.FACEBOOK_LOGIN);
                    } else {
                        showAlertDialog(getResources().getString(R.string.please_try_again_text));
                    }
                }
            }
        });
    }



    /**
     * @method onBackPressed
     *
     * @disription: To handle the back button flow of the activity
     *
     */

    @Override
    public void onBackPressed() {
            // Back always finishes the activity, even when the pager is past its first page.
            finish();
    }

    /**
     * first_text_view jumps the pager to index 3 and sends the skip event only when the first tab
     * is selected. second_text_view moves one page past the selected tab with animation; ViewPager
     * clamps an index past the last page.
     */
    public void onClick(View view) {
        viewPager = (ViewPager) findViewById(R.id.onboarding_pager);
        tabLayout = (TabLayout) findViewById(R.id.onboarding_tabs);

        switch (view.getId()){
            case R.id.first_text_view:

                if(tabLayout.getSelectedTabPosition()==0){
                        AnalyticsTracker.track(AnalyticsFlow.ONBOARDING).
                                action("Skip on boarding").
                                send(AnalyticsEvent.SKIP_CLICKED);
                    }

                viewPager.setCurrentItem(3);

                break;

            case R.id.second_text_view:

                viewPager.setCurrentItem(tabLayout.getSelectedTabPosition() + 1, true);

                break;
        }
    }


    /**
     * onDestroy:Overriding the onDestroy
     */
    @Override
    public void onDestroy() {

        // Any open dialog is closed before super.onDestroy, so it is not left attached to the
        // destroyed window.
        dismissProgressDialog();

        super.onDestroy();
    }
}
