/*
 * Shows the name and specialty of a user parsed from the launching intent's extras and offers two
 * choices. Continue saves a session from those same extras and opens HomeActivity, while skip
 * opens OnBoardingActivity. createIntent writes the extras that onCreate and onClick read back by
 * key. If no user can be parsed, the screen shows a toast and closes before any view is bound.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.models.UserProfile;
import com.rentavik.clinical.utils.SessionStore;

/**
 * Welcomes a returning user and lets them either continue with the stored
 * account or skip to onboarding.
 */
public class ReturningUserWelcomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView, specialtyView;
    private TextView continueButton, skipButton;

    /**
     * The extras written here are read back by key in onCreate and onClick, so the key strings
     * must stay in step. The userId argument is stored under "user_id" and the userJson argument
     * under "user_json".
     */
    public static Intent createIntent(Context context, String userId, String userJson, String token, String refreshToken) {
        Intent intent = new Intent(context, ReturningUserWelcomeActivity.class);
        intent.putExtra("user_json", userJson);
        intent.putExtra("user_id", userId);
        intent.putExtra("token", token);
        intent.putExtra("refresh_token", refreshToken);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returning_user_welcome);

        String userJson = getIntent().getStringExtra("user_json");
        String userId = getIntent().getStringExtra("user_id");

        // The user comes only from the id and JSON extras; the token extras are not needed until
        // continue is pressed.
        UserProfile me = SessionStore.parseUser(userId, userJson);
        if (me == null) {
            showToast(R.string.toast_onboarding_no_user_info_found, Toast.LENGTH_SHORT);
            finish();
            // The return stops onCreate here, so no view fields or listeners are ever set for a
            // screen that is closing.
            return;
        }

        nameView = (TextView) findViewById(R.id.activity_returning_user_welcome_name);
        specialtyView = (TextView) findViewById(R.id.activity_returning_user_welcome_specialty);

        continueButton = (TextView) findViewById(R.id.activity_returning_user_continue);
        skipButton = (TextView) findViewById(R.id.activity_returning_user_skip);

        nameView.setText(me.getName());
        specialtyView.setText(me.getSpecialty());

        // Both button labels are format strings that take the user's first name as their argument.
        continueButton.setText(getString(R.string.text_onboarding_continue, me.firstName));
        skipButton.setText(getString(R.string.text_onboarding_skip, me.firstName));

        continueButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields bound in onCreate; these two are the
        // only views given this listener.
        if (v == continueButton) {
            String userJson = getIntent().getStringExtra("user_json");
            // All four extras are read again at click time. On a false result the screen stays
            // open, so the user can press continue again.
            if (TopicDialogHelper.saveSession(this, getIntent().getStringExtra("token"), getIntent().getStringExtra("refresh_token"), getIntent().getStringExtra("user_id"), userJson)) {
                startActivity(new Intent(this, HomeActivity.class));
                // Finishing removes this screen, so back from HomeActivity does not return to it.
                finish();
            } else {
                showToast("Some error occurred", Toast.LENGTH_SHORT);
            }
        } else if (v == skipButton) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
        }
    }
}
