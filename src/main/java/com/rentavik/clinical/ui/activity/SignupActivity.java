/*
 * Runs the email sign-up screen: it collects first name, last name, email, password and an
 * optional profile photo, validates them locally and sends a SignupRequest through AccountService.
 * The image picker's callback sets profileImageSelected and the shown image, and submitSignup
 * later reads both back to attach the photo as Base64. A successful result moves the user on to
 * profession selection, while a 409 status offers the login screen instead. Moving to the login
 * screen or to the next step always finishes this activity, and the back button returns to
 * onboarding.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsFlow;
import com.rentavik.clinical.analytics.AnalyticsEvent;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.imagepicker.CameraGalleryImagePicker;
import com.rentavik.clinical.imagepicker.ImagePicker;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.customviews.ActionSheetDialog;
import com.rentavik.clinical.ui.customviews.CustomViewItem;
import com.rentavik.clinical.ui.customviews.ErrorDialog;
import com.rentavik.clinical.utils.AppUtils;
import com.rentavik.clinical.utils.BitmapUtils;
import com.rentavik.clinical.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The flow depends on initViews running before setListeners, because the listeners attach to the
 * views and the picker that initViews creates.
 */
public class SignupActivity extends BaseActivity {

    private static final String TAG = SignupActivity.class.getSimpleName();

    private Toolbar toolbar;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button acceptButton;
    private TextView termsTextView;
    private ImageView profileImageView;

    private ImagePicker imagePicker;

    private ArrayList<CustomViewItem> customViewItems = new ArrayList<>();
    /**
     * Set to true once any image comes back from the picker and never reset; submitSignup encodes
     * the photo only when this is true.
     */
    private boolean profileImageSelected = false;

    /**
     * The "extra_email" key must match the key onCreate reads, so that a caller can prefill the
     * email field.
     */
    public static Intent createIntent(Context context, String email) {
        Intent intent = new Intent(context, SignupActivity.class);
        intent.putExtra("extra_email", email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // stays ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup);
        initViews();

        // A recreated activity reads the email from its saved state, and only a fresh launch falls
        // back to the intent extras; when neither bundle holds the key, the field stays empty.
        Bundle bundle = savedInstanceState;

        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null && bundle.containsKey("extra_email")) {
            emailEditText.setText(bundle.getString("extra_email"));
        }

        // Logged on every creation, so a rotation or other recreation records another sign-up
        // attempt.
        AnalyticsTracker
                .forCategory(AnalyticsFlow.CATEGORY_AUTH)
                .withAction(AnalyticsCategory.ACTION_CLICK)
                .withEvent(AnalyticsEvent.EVENT_SIGNUP_ATTEMPT);

        setupToolbar(getResources().getString(R.string.app_name_actionbar), toolbar);
        setToolbar(toolbar);

        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker
                .trackScreen("Sign up");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        // The callback only runs after a picker result arrives, by which time profileImageView has
        // been assigned further down this method. A decoded bitmap is shown with rounded corners;
        // when only a Uri is returned, the image is loaded from it unrounded.
        imagePicker = new CameraGalleryImagePicker(context, null, true, new ImagePicker.ImagePickerCallback() {
            @Override
            public void onImagePicked(Bitmap bitmap, Uri uri, int fileRequestCode) {
                profileImageView.setPadding(2, 2, 2, 2);
                profileImageSelected = true;
                Bitmap roundedBitmap;
                if (bitmap != null) {
                    roundedBitmap = BitmapUtils.roundCorners(bitmap, getResources().getDimensionPixelSize(R.dimen.profile_round_rect_radius));
                    profileImageView.setImageBitmap(roundedBitmap);
                } else {
                    profileImageView.setImageURI(uri);
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setVisibility(View.GONE);
        firstNameEditText = findViewById(R.id.sign_up_first_name_edit_text);
        lastNameEditText = findViewById(R.id.sign_up_last_name_edit_text);
        emailEditText = findViewById(R.id.sign_up_email_edit_text);
        passwordEditText = findViewById(R.id.sign_up_password_edit_text);
        acceptButton = findViewById(R.id.sign_up_accept_button);
        termsTextView = findViewById(R.id.sign_up_terms_text_view);

        profileImageView = findViewById(R.id.sign_up_profile_image);

        setTermsText();
        // ADJUST_RESIZE shrinks the window for the keyboard so the scroll view can still reach the
        // lower fields, and STATE_VISIBLE opens the keyboard when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    private void setListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileImageDialog();
            }
        });
        TextView alreadyHaveAccountView = findViewById(R.id.already_have_account_layout);
        // Html.fromHtml renders the strong tag as bold, so only "Log In" stands out even though
        // the whole view takes the click.
        String alreadyHaveAccountHtml ="Already have account? <strong>Log In</strong>";

        assert alreadyHaveAccountView != null;
       alreadyHaveAccountView.setText(Html.fromHtml(alreadyHaveAccountHtml));

        alreadyHaveAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                // Finishing here keeps the sign-up screen off the back stack once the user
                // switches to login.
                finish();
            }
        });

        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ScrollView scrollView = findViewById(R.id.scrollView);
                    // Scrolls 100dp down, converted to pixels for the current screen density, so
                    // the fields under the last name stay visible above the keyboard.
                    scrollView.smoothScrollTo(0, AppUtils.dpToPx(100.0F, getResources()));
                }
            }
        });

    }

    /**
     * Each choice starts the picker first and then dismisses the sheet; the picked image arrives
     * later through onActivityResult and the picker callback.
     */
    private void showProfileImageDialog() {

        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setTitle("Profile Picture");
        dialog.setMessage("Choose Profile Image from");
        dialog.addAction("Camera", new View.OnClickListener() {
            public void onClick(View v) {
                imagePicker.openCamera();
                dialog.dismiss();
            }
        });

        dialog.addSecondaryAction("Gallery", new View.OnClickListener() {
            public void onClick(View v) {
                imagePicker.openGallery();
                dialog.dismiss();
            }
        });

        dialog.setCornerRadius(10.0F);
        dialog.setTitleColor("#1E88E5");
        dialog.setMessageColor("#1E88E5");
        dialog.setCancelable(true);

        dialog.show();
    }

    private void setTermsText() {
        // The font and underline tags only style the text; taps come from the ClickableSpans set
        // on fixed offsets below, so changing this sentence means recounting those offsets.
        Spanned html = Html.fromHtml("<p>By signing up, you accept the <font color='#b92b27'><u>Terms & Conditions</u></font> and <u><font color='#b92b27'>Privacy Policy</u></font></p>");
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The argument 1 opens the terms page and 2 the privacy page; the values are
                // handed to WebViewActivity.createIntent as they stand.
                startActivity(WebViewActivity.createIntent(context, 1));
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(WebViewActivity.createIntent(context, 2));
            }
        };
        SpannableString termsText = new SpannableString(html);

        int color = ContextCompat.getColor(SignupActivity.this, R.color.primary_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // Character ranges of "Terms & Conditions" and "Privacy Policy" in the rendered text
        termsText.setSpan(termsSpan, 30, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // One ForegroundColorSpan object can hold only one range, so the second range gets its own
        // new span below.
        termsText.setSpan(colorSpan, 30, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setSpan(privacySpan, 53, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setSpan(new ForegroundColorSpan(color), 53, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, and
        // the links would not respond.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(termsText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results arrive here and must be passed on, or the picker callback
        // never sees the chosen image.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
    );

    /**
     * matches() has to cover the whole string, so text before or after an otherwise valid address
     * makes it fail.
     */
    public static final boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    private void submitSignup() {

        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        email = email.replace(" ", "");
        String password = passwordEditText.getText().toString();

        String profileImage = null;
        // Only when all four fields are filled does the email check, then the password check, then
        // the network check run, each one stopping the flow when it fails.
        if (firstName.length() > 0 && lastName.length() > 0 && email.length() > 0 && password.length() > 0) {
            if (!isValidEmail(email)) {
                emailEditText.setError("Invalid Email");
            } else if (password.length() < 4) {
                passwordEditText.setError("6 characters or more");
            } else {

                if (profileImageSelected) {
                    // The photo is taken back from the ImageView's current drawable rather than
                    // from the picker, so what is sent is whatever the view shows, including any
                    // rounded corners.
                    profileImage = BitmapUtils.toBase64(((BitmapDrawable) profileImageView.getDrawable()).getBitmap());
                }
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    SignupRequest request = new SignupRequest();
                    request.firstName = firstName;
                    request.lastName = lastName;
                    request.email = email;
                    request.password = password;
                    request.profileImage = profileImage;
                    registerUser(request);
                } else {
                    // Without a connection no request is built, and the user only sees the dialog.
                    showErrorDialog(getResources().getString(R.string.please_check_internet_settings));
                }

            }
        } else if (firstName.length() == 0 && lastName.length() == 0 && email.length() == 0 && password.length() == 0) {
            ErrorDialog errorDialog = new ErrorDialog(this, "All mandatory fields are empty", "", null);
            errorDialog.show();
        } else if (email.length() == 0) {
            emailEditText.setError("Required");
        } else if (firstNameEditText.getText().length() == 0) {
            firstNameEditText.setError("Required");
        } else if (lastNameEditText.getText().length() == 0) {
            lastNameEditText.setError("Required");
        } else if (passwordEditText.getText().length() == 0) {
            passwordEditText.setError("Required");
        }
    }

    /**
     * The progress dialog stays up until AccountService calls back, and all the result handling
     * runs inside that callback.
     */
    private void registerUser(final SignupRequest request) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_bar_one_moment_text));
        progressDialog.show();

        AccountService.signUp(this, request, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                onSignupResult((SignupRequest)object);
            }

            public void onSignupResult(SignupRequest result) {
                // The dismiss call is guarded so that an exception from it, for example once the
                // window is gone, does not stop navigation or the error handling below.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (request.success) {
                    // The email logged to analytics is read from the field as it is now, not from
                    // the space-stripped value that was sent.
                    DailyRoundApplication.getInstance().logEvent("signup");

                    AnalyticsTracker.setUserEmail(emailEditText.getText().toString());
                    AnalyticsTracker
                            .track("Success")
                            .withLabel("email sign up")
                            .withEvent(AnalyticsEvent.EVENT_SIGNUP);
                    getAppComponent().logEvent("Signup Success");

                    Intent bgServiceIntent = new Intent(context, BackGroundService.class);
                    bgServiceIntent.putExtra("type", 7);
                    // The value 7 is passed as the "type" extra to BackGroundService and is used
                    // here as it stands.
                    startService(bgServiceIntent);

                    Intent intent = new Intent(SignupActivity.this, ProfessionSelectionActivity.class);
                    // Both extras mark the next screen as opened straight after a new sign-up.
                    intent.putExtra("is_sign_up", true);
                    intent.putExtra(ProfessionSelectionActivity.EXTRA_SIGNUP_SOURCE, "signup");
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    finish();
                } else {
                    // Status 409, the HTTP conflict code, is handled as an email that is already
                    // registered; any other failure gets the generic retry dialog.
                    if (request.statusCode == 409) {
                        showEmailAlreadyRegisteredDialog();
                        AnalyticsTracker
                                .track("error")
                                .withLabel("email already registered")
                                .withEvent(AnalyticsEvent.EVENT_SIGNUP);
                    } else {
                        showErrorDialog(getResources().getString(R.string.please_try_again_text));
                        AnalyticsTracker
                                .track("error")
                                .withLabel("email sign up")
                                .withDetail("Signup failed");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The call to super already finishes the activity by default, so the onboarding screen
        // opened next takes its place. The "move_to_last" extra is passed to OnBoardingActivity.
        super.onBackPressed();
        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("move_to_last", true);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    private void showEmailAlreadyRegisteredDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // The dialog's only button leads to login and finishes this screen, so it does not return
        // the user to the form.
        builder.setMessage(getResources().getString(R.string.email_already_registered_message)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
            }
        });
        builder.show();
        AnalyticsTracker
                .forCategory(AnalyticsFlow.CATEGORY_AUTH)
                .withAction(AnalyticsCategory.ACTION_CLICK)
                .withEvent(new AnalyticsEvent(getResources().getString(R.string.email_already_registered_message)));
    }

    private void showErrorDialog(String message) {
        // If the dialog cannot be built or shown, the same message appears as a short Toast, and
        // the analytics event is not sent.
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            AnalyticsTracker
                    .forCategory(AnalyticsFlow.CATEGORY_AUTH)
                    .withAction(AnalyticsCategory.ACTION_CLICK)
                    .withEvent(new AnalyticsEvent(message));
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

}
