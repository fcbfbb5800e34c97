package com.rentavik.clinical.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.ui.assist.dialogs.DialogCallback;

import org.json.JSONObject;

/**
 * Base of the app's screens: contexts, toolbar, toasts, progress and offline dialogs. A screen
 * that requires a session closes when the user signs out.
 */
public class BaseActivity extends AppCompatActivity {

    /** Sent when the stored session is cleared (sign-out). */
    public static final String ACTION_SESSION_CLEARED = "com.rentavik.clinical.SESSION_CLEARED";

    protected Context context;
    protected Context appContext;
    protected Context activityContext;
    protected ProgressDialog progressDialog;

    private Handler uiHandler;
    private Dialog offlineDialog;

    private final BroadcastReceiver sessionClearedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activityContext = this;
        appContext = getApplicationContext();
        if (requiresSession()) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(sessionClearedReceiver, new IntentFilter(ACTION_SESSION_CLEARED));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionClearedReceiver);
        hideProgress();
        super.onDestroy();
    }

    /**
     * @return whether this screen belongs to a signed-in user, and so closes on sign-out
     */
    public boolean requiresSession() {
        return true;
    }

    public DailyRoundApplication getAppComponent() {
        return (DailyRoundApplication) getApplicationContext();
    }

    public Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Adds the id of the user being replied to, when there is one.
     */
    public static Intent decorateIntent(Intent intent, String replyToUserId) {
        if (replyToUserId != null) {
            intent.putExtra("reply_to_user_id", replyToUserId);
        }
        return intent;
    }

    /**
     * Titles the toolbar; the screen's own title follows, so AppCompat keeps it after onCreate.
     */
    public void setToolbarTitle(String title, Toolbar toolbar) {
        toolbar.setTitle(title);
        setTitle(title);
    }

    /**
     * Up goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the toolbar the action bar, with an Up button.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupToolbar(String title, Toolbar toolbar) {
        setToolbar(toolbar);
        setToolbarTitle(title, toolbar);
    }

    /**
     * Sets up the layout's toolbar (id "toolbar"), when it has one.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setToolbar(toolbar);
        }
    }

    /**
     * Rebuilds the toolbar's menu after the content changed.
     */
    public void refreshToolbar() {
        supportInvalidateOptionsMenu();
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the path's answer for the screen; a failed answer is toasted and closes the screen.
     */
    protected void loadOrClose(String path, final ResultCallback<JSONObject> onLoaded) {
        AccountService.call(this, "GET", path, null, new ApiResult(), new ResultCallback<ApiResult>() {
            @Override
            public void onResult(ApiResult result) {
                if (!result.isSuccess()) {
                    showToast(result.getErrorMessage(BaseActivity.this), Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                onLoaded.onResult((JSONObject) result.getData());
            }
        });
    }

    /**
     * Tells the user the device is offline. Only one such dialog shows at a time: while it shows,
     * further calls do nothing.
     */
    public void showMobileOfflineDialog(final DialogCallback callback) {
        if (offlineDialog != null && offlineDialog.isShowing()) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.please_check_internet_settings)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                callback.onShow(dialog);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onDismiss(d);
            }
        });
        offlineDialog = dialog;
        dialog.show();
    }
}
