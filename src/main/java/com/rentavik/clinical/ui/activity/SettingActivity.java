/*
 * Runs the settings screen, where each row either opens another screen, shows a dialog or changes
 * a stored setting. onCreate picks the rows for the build type, reads the saved offline flag and
 * wires a touch listener so that the offline checkbox changes only through a confirmation dialog.
 * The offline confirmation and the speciality chooser share the topicDialog field, so opening one
 * dismisses the other first. Sign-out sets a logging-out flag and, if background work is running,
 * waits for the LISTING_COMPLETED broadcast before clearing data and returning to the splash
 * screen.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsEvent;
import com.rentavik.clinical.analytics.AnalyticsSection;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.config.AppConfig;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.services.PushListenerService;
import com.rentavik.clinical.ui.assist.DialogUtils;
import com.rentavik.clinical.ui.dialog.TopicDialog;
import com.rentavik.clinical.utils.AppUtils;
import com.rentavik.clinical.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

public class SettingActivity extends BaseActivity {

    private TextView developerOptionView;
    private TextView specialityView;
    /**
     * Holds whichever dialog was shown last, either the offline confirmation or the TopicDialog,
     * so the next one can dismiss it before it replaces the reference.
     */
    private Dialog topicDialog;

    private TextView offlineStatusText;
    /**
     * Shows the saved offline state; it is set from code only, never by the user's own tap.
     */
    private CheckBox offlineCheckBox;

    /**
     * Static, so the rotation of test notifications carries on across new instances of this screen
     * in the same process.
     */
    static int pushIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.action_settings), toolbar);

        offlineCheckBox = (CheckBox) findViewById(R.id.offlinecheckbox);
        offlineStatusText = (TextView) findViewById(R.id.offlinecheckbox_text);

        developerOptionView = (TextView) findViewById(R.id.developer_option);
        specialityView = (TextView) findViewById(R.id.speciality);

        // Release builds hide the developer row; other builds reuse the speciality row as a "log"
        // entry that shows index statistics instead of the chooser.
        if (AppConfig.IS_RELEASE) {
            developerOptionView.setVisibility(View.GONE);
            boolean isDr = "clinical".equals("clinical");
            specialityView.setVisibility(isDr ? View.VISIBLE : View.GONE);
        } else {
            specialityView.setText(R.string.log);
            specialityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIndexStats();
                }
            });
            developerOptionView.setVisibility(View.VISIBLE);
        }
        // Callers can open this screen with the speciality chooser already up by passing this
        // extra as true.
        boolean showTopicDialog = getIntent().getBooleanExtra("show_topic_dialog", false);
        if (showTopicDialog) {
            showTopicDialog();
        }

        final AppSettings appSettings = AppSettings.getInstance(this);
        // Defaults to false when the setting was never stored, so a fresh install shows "No".
        boolean isOffline = appSettings.getBoolean("keep_files_offline", false);
        offlineCheckBox.setChecked(isOffline);
        offlineStatusText.setText(getString(R.string.offline_availability, isOffline ? "Yes" : "No"));
        // The checkbox only changes after the user confirms the switch in a dialog
        offlineCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_UP consumes the release, so the CheckBox never gets a
                // click and cannot toggle itself; other actions return false and still reach it.
                boolean handled = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Re-read at release time rather than reusing the value from onCreate, because
                    // earlier confirmations may have flipped the setting since.
                    final boolean isOffline = appSettings.getBoolean("keep_files_offline", false);
                    int titleId = isOffline ? R.string.go_online_title : R.string.go_offline_title;
                    int messageId = isOffline ? R.string.go_online_msg : R.string.go_offline_msg;
                    int positiveBtnTextId = isOffline ? R.string.yes_go_online : R.string.yes_go_offline;
                    showOfflineDialog(titleId, messageId, positiveBtnTextId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The new state is the opposite of the one read on release: if
                            // isOffline was true, the user confirmed going online, so both label
                            // and checkbox become "No".
                            boolean isGoingOffline = !isOffline;
                            offlineStatusText.setText(getString(R.string.offline_availability, isGoingOffline ? "Yes" : "No"));
                            offlineCheckBox.setChecked(isGoingOffline);
                            // The label and checkbox are updated first; storing the new value is
                            // left to TopicDialogHelper.
                            TopicDialogHelper.setKeepFilesOffline(SettingActivity.this, isGoingOffline);
                        }
                    });
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Shows index counts against file counts for the library and pharma data; the difference is
     * index minus files, e.g. 120 indexed and 115 files gives Library Difference 5.
     */
    private void showIndexStats() {
        int libraryCount = TopicDialogHelper.getLibraryIndexCount(this);
        int pharmaCount = TopicDialogHelper.getPharmaIndexCount(this);
        int libraryFiles = TopicDialogHelper.getLibraryFileCount(this);
        int pharmaFiles = TopicDialogHelper.getPharmaFileCount(this);
        String msg = String.format(Locale.getDefault(),
                "Library Index Count:%d"
                        + "\nLibrary File Count:%d\n\n"
                        + " Pharma Index Count:%d\n"
                        + " Pharma File Count:%d\n\n"
                        + "Library Difference:%d\n"
                        + "Pharma Difference:%d",
                libraryCount, libraryFiles, pharmaCount, pharmaFiles, libraryCount - libraryFiles, pharmaCount - pharmaFiles);

        DialogUtils.showMessage(this, msg, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Setting");
    }

    /**
     * Cancel has no listener, so it only closes the dialog and leaves both the checkbox and the
     * stored setting unchanged; only the positive button runs successListener.
     */
    private void showOfflineDialog(int titleId, int msgId, int btnTextId, DialogInterface.OnClickListener successListener) {
        if (topicDialog != null && topicDialog.isShowing()) {
            topicDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setPositiveButton(btnTextId, successListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        topicDialog = builder.create();
        topicDialog.show();
    }

    /**
     * Dispatches a tap by the view's id; most branches log a SETTINGS click event before acting,
     * and ids with no case are ignored.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.speciality:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.SPECIALITY).send(AnalyticsEvent.CLICK);
                showTopicDialog();
                break;
            case R.id.invite:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.INVITE).send(AnalyticsEvent.CLICK);
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.user_stories:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action("user story").send(AnalyticsEvent.CLICK);
                startActivity(WebViewActivity.createIntent(context, getString(R.string.user_story_url), getString(R.string.user_story)));
                break;
            case R.id.developer_option:
                sendTestPush();
                break;
            case R.id.consent_form:
                startActivity(WebViewActivity.createIntent(context, "http://clinic.example/consent.html", context.getString(R.string.consent_form)));
                break;
            case R.id.report_copyright:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.REPORT_ERROR).send(AnalyticsEvent.CLICK);
                startActivity(new Intent(context, ReportErrorActivity.class));
                break;
            case R.id.action_rate_us:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.RATE_US.withLabel("Menu Item")).send(AnalyticsEvent.CLICK);
                // Rating needs a connection; offline, a long toast is shown instead.
                if (NetworkUtils.isConnected(context)) {
                    AppUtils.rateApp(context);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.please_check_internet_settings), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.privacy_and_terms:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.PRIVACY_AND_TERMS).send(AnalyticsEvent.CLICK);
                startActivity(WebViewActivity.createIntent(context, 1));
                break;
            case R.id.about_us:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.ABOUT_US).send(AnalyticsEvent.CLICK);
                startActivity(WebViewActivity.createIntent(context, this.getString(R.string.about_us_url),this.getString(R.string.about_us_action_bar_text)));
                break;
            case R.id.contact_us:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.REPORT_ERROR).send(AnalyticsEvent.CLICK);
                startActivity(new Intent(context, ReportErrorActivity.class));
                break;
            case R.id.signout:
                AnalyticsTracker.forSection(AnalyticsSection.SETTINGS).action(AnalyticsCategory.SIGN_OUT).send(AnalyticsEvent.CLICK);
                // Sign-out runs only after the user accepts the confirmation dialog.
                DialogUtils.showConfirmation(context, getResources().getString(R.string.signout_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                break;

        }

    }

    /**
     * The chooser is not opened at all without a connection; a toast explains why.
     */
    private void showTopicDialog(){
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.please_check_internet_settings, Toast.LENGTH_LONG).show();
        } else {

            if (topicDialog != null && topicDialog.isShowing()) {
                topicDialog.dismiss();
            }
            topicDialog = new TopicDialog(context);
            topicDialog.show();
        }
    }

    /**
     * Stored data is cleared before the splash screen starts, and finish() removes this screen so
     * Back cannot return to it.
     */
    private void restartToSplash() {
        TopicDialogHelper.clearData(this);
        Intent intent = new Intent(SettingActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void logout(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", DailyRoundApplication.getInstance().getSession().userId);
        map.put("emailId", DailyRoundApplication.getInstance().getSession().email);
        final AppSettings appSettings = AppSettings.getInstance(this);
        // Set before the background check, so any work that reads this flag already sees the
        // logout in progress.
        appSettings.put("isloggingout", true);

        // Wait for the running background work to finish before leaving
        if (appSettings.getBoolean("isbackgroundrunning", false)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging out...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // The receiver fires on the first LISTING_COMPLETED broadcast, closes the progress
            // dialog if still visible and restarts to the splash screen.
            localBroadcastManager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    restartToSplash();
                    // Unregistering from inside onReceive makes this a one-shot listener, so a
                    // later broadcast cannot restart a second time.
                    localBroadcastManager.unregisterReceiver(this);
                }
            }, AppConfig.Broadcasts.LISTING_COMPLETED);
        } else {
            // With no background work running there is nothing to wait for, so the restart happens
            // at once.
            restartToSplash();
        }
    }


    // Cycles through sample notifications for testing
    private void sendTestPush() {
        String url = "https://images.example/uploads/team.jpg";
        String[] itemTypes = {"talk","talk",};
        String[] itemIds = {"123","5858f99aa2393a0550413485","58540189a2393a05504133c9"};
        String[] slides = {"vh","talk1"};
        // The modulus is itemTypes.length, which is 2, so pushIndex alternates 1, 0, 1, …; the
        // first call sends index 1, and each array is indexed with the same value.
        pushIndex = (pushIndex + 1) % itemTypes.length;
        PushListenerService.sendNotification(this, "Test[" + pushIndex +"]", itemIds[pushIndex], itemTypes[pushIndex],slides[pushIndex], "Desc["+pushIndex+"]", url);
    }

}
