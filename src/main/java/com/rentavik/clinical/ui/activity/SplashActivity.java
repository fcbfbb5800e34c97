/*
 * Runs DataMigrator.migrate as a task posted to the app component. Only when that call returns
 * does it post, to the UI handler, the start of NewSplashActivity and the closing of this screen.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activities.NewSplashActivity;
import com.rentavik.clinical.ui.migration.DataMigrator;

/**
 * The older entry: moves the earlier version's data over in the background, then opens the
 * launcher screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getAppComponent().post(new Runnable() {
            @Override
            public void run() {
                DataMigrator.migrate();
                // The launch is chained after migrate inside the same task, so the launcher screen
                // never opens before the data has been moved.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, NewSplashActivity.class));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean requiresSession() {
        return false;
    }
}
