/*
 * Opens a standalone screen chosen by the "screen" extra. Only value 2 adds content, the
 * notifications fragment. The toolbar is titled for notifications whatever the extra holds.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.fragments.NotificationsFragment;

/**
 * A screen of its own for a part of the app: 2 = the notifications, refreshed from the server.
 */
public class AppScreenActivity extends BaseActivity {

    public static Intent createIntent(Context context, int screen) {
        return new Intent(context, AppScreenActivity.class).putExtra("screen", screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        setupToolbar(getString(R.string.notifications), (Toolbar) findViewById(R.id.toolbar));
        // Any other screen value, or a recreation, adds no fragment; after recreation the fragment
        // manager restores the one added before.
        if (savedInstanceState == null && getIntent().getIntExtra("screen", 0) == 2) {
            NotificationsFragment fragment = new NotificationsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
            fragment.refresh();
        }
    }
}
