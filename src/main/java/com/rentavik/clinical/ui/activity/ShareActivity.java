/*
 * Shows the invite screen, where the WhatsApp, Email and Other rows each call shareVia with a
 * channel name. shareVia shows a loading dialog, logs the choice, maps the channel to a target
 * package and prepares the share in an AsyncTask. When that task finishes and the activity is not
 * finishing, showResult posts to the UI handler to close the dialog and launch the share.
 * onDestroy closes any open dialog as well.
 */
package com.rentavik.clinical.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.ui.dialog.loading.LoadingDialog;
import com.rentavik.clinical.util.ShareResultUtils;
import com.rentavik.clinical.util.ShareUtils;

public class ShareActivity extends BaseActivity {

    private Toolbar toolBar;
    /**
     * At most one loading dialog is tracked; each new share closes the previous one before
     * replacing this reference.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        findToolbar();
        setupToolbar();

        View whatsappView = findViewById(R.id.share_whatsapp);
        assert whatsappView != null;

        // Acts on ACTION_UP only and consumes it; other touch actions return false.
        whatsappView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean handled = false;
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    shareVia("WhatsApp");
                    handled = true;
                }
                return handled;
            }
        });

        View emailView = findViewById(R.id.share_email);
        assert emailView != null;

        emailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareVia("Email");
            }
        });

        View otherView = findViewById(R.id.invite_other_way);
        assert otherView != null;

        otherView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareVia("Other");
            }
        });
    }

    /**
     * Runs on the main thread; only the preparation step moves to a background thread.
     */
    private void shareVia(final String channel) {
        dismissLoading();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        AnalyticsTracker.forEvent("App share").action(channel).sendFrom("Share");

        // Package of the app to share with; empty lets the user choose
        String chosenPackage = "";
        // "Other" matches no case, so targetPackage stays empty.
        switch (channel) {
            case "WhatsApp": {
                chosenPackage = "com.whatsapp";
                break;
            }
            case "Email": {
                chosenPackage = "com.google.android.gm";
                break;
            }
        }
        final String targetPackage = chosenPackage;
        // prepareShare runs off the main thread and its result arrives in onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, ShareResultUtils.ShareResult>() {

            @Override
            protected ShareResultUtils.ShareResult doInBackground(Void... params) {
                return ShareUtils.prepareShare(ShareActivity.this, channel, targetPackage);
            }

            @Override
            public void onPostExecute(final ShareResultUtils.ShareResult shareResult) {
                // Skips the launch if the user left the screen while the share was being prepared.
                if (!isFinishing()) {
                    showResult(shareResult);
                }
            }
        }.execute();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posting to the UI handler runs the dismissal and launch as a later message rather than
     * inside onPostExecute.
     */
    private void showResult(final ShareResultUtils.ShareResult result) {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {

                dismissLoading();
                ShareResultUtils.launchShare(ShareActivity.this.context, result);
            }
        });
    }

    private void setupToolbar() {

        if (toolBar != null) {
            setSupportActionBar(toolBar);
            setToolbarTitle(getResources().getString(R.string.invite_ur_peers), toolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void findToolbar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu selection reaches the superclass; only home
        // finishes the screen.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Share");
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is closed
        // here before the superclass call.
        dismissLoading();
        super.onDestroy();
    }
}
