/*
 * Splash screen that decides where the user goes next. A logged-in session opens HomeActivity
 * after 1250 ms. Otherwise a background task looks for another launcher app whose package starts
 * with "com.rentavik". If none is found, onboarding opens once the splash has lasted 1250 ms. If
 * one is found, a broadcast receiver waits for user data, and a 10-second fallback opens
 * onboarding if no data arrives. All delayed steps go through one Handler, which onDestroy clears
 * along with the task and the receiver.
 */
package com.rentavik.clinical.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.services.AutoSignReceiver;
import com.rentavik.clinical.ui.activity.BaseActivity;
import com.rentavik.clinical.ui.activity.HomeActivity;
import com.rentavik.clinical.ui.activity.OnBoardingActivity;
import com.rentavik.clinical.ui.activity.ReturningUserWelcomeActivity;
import com.rentavik.clinical.utils.DebugLog;
import com.rentavik.clinical.utils.SessionStore;

import java.util.List;

public class NewSplashActivity extends BaseActivity {

    private static final String TAG = NewSplashActivity.class.getSimpleName();
    private Handler handler;
    /**
     * The creation time, used to work out how much of the 1250 ms splash is left.
     */
    private long startTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        boolean loggedIn = ((DailyRoundApplication) getApplicationContext()).getSession().isLoggedIn();
        startTime = System.currentTimeMillis();
        // Created on the main thread, so every posted runnable runs on the UI thread and may start
        // activities.
        handler = new Handler();

        //If user is already logged in session has data, Take him to dashboard activity
        if (loggedIn) {
            openHomeAfter(1250L);
        } else {
            //if user doesn't have data, check if this is a returning user
            // i.e, the user logged in using any other rentavik app already
            loginCheckTask.execute((Void[]) null);
            // The spinner appears only if the not-logged-in path is still on the splash after 4
            // seconds, for example while waiting for the broadcast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                }
            }, 4000);
        }

    }

    private void openHomeAfter(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NewSplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        },delay);
    }


    /**
     * Goes to onboarding with no delay. It is posted only while waiting for the broadcast from the
     * other app.
     */
    private Runnable fallbackRunner = new Runnable() {
        @Override
        public void run() {
            navigateNext(true, null);
        }
    };

    /**
     * An AsyncTask runs at most once, so this field instance is executed just once, from onCreate.
     */
    private AsyncTask<Void, Void, Boolean> loginCheckTask = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkOtherRentavikApp(voids);
        }

        @Override
        public void onPostExecute(Boolean result) {
            onCheckResult(result);
        }

        protected Boolean checkOtherRentavikApp(Void... voids) {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> launcherActivities = getPackageManager().queryIntentActivities(intent, 0);
            boolean hasRentavik = false;
            for (int i = 0; i < launcherActivities.size(); i++) {
                String activityPkgName = launcherActivities.get(i).activityInfo.packageName;
                // Matches any sibling package, such as "com.rentavik.other", but skips this app's
                // own package. The first match ends the scan.
                if (activityPkgName != null && activityPkgName.startsWith("com.rentavik") && !"com.rentavik.clinical".equals(activityPkgName)) {
                    hasRentavik = true;
                    break;
                }
            }
            return hasRentavik;
        }

        public void onCheckResult(Boolean hasRentavik) {
            handleLoginCheck(hasRentavik);
        }
    };

    private void navigateNext(final boolean immediately, final Intent intent) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null intent means onboarding; otherwise the given intent, such as the
                // returning-user screen, is started. The splash finishes either way.
                if (intent == null) {
                    Intent next = new Intent(NewSplashActivity.this, OnBoardingActivity.class);
                    startActivity(next);
                    finish();
                } else {
                    startActivity(intent);
                    finish();
                }

            }
        };

        if (immediately) {
            handler.post(runnable);
            DebugLog.log(TAG + ": FORCEFULLY TAKING TO ONBOARDING");
        } else {
            // Waits out the rest of the 1250 ms splash. With 400 ms elapsed the delay is 850 ms;
            // with 2000 ms elapsed, max(-750, 0) gives 0.
            long elapsedTime = System.currentTimeMillis() - startTime;
            long delay = Math.max(1250L - elapsedTime, 0);
            if (elapsedTime > 0) {
                delay = Math.min(delay, 1250L);
            }
            handler.postDelayed(runnable, delay);
            DebugLog.log(TAG + ": GO TO ONBOARDING delay at:" + delay);
        }
    }

    @Override
    public boolean requiresSession() {
        return false;
    }

    private void handleLoginCheck( boolean hasRentavik) {
        if (hasRentavik) {
            AutoSignReceiver.register(this.context, this.autoSignReceiver);
            // The 10-second fallback makes sure onboarding opens even if no usable broadcast
            // arrives.
            handler.postDelayed(fallbackRunner, 10000);
        }
        else navigateNext(false, null);
    }


    BroadcastReceiver autoSignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AutoSignReceiver", "Signature recieved in UI" + intent.getStringExtra("email"));
            String userJson = intent.getStringExtra("user_data");
            String access_token = intent.getStringExtra("token");
            String userId = intent.getStringExtra("userId");
            String refresh_token = intent.getStringExtra("refresh_token");
            // A broadcast whose user data does not parse is ignored, and the fallback stays
            // pending.
            if (SessionStore.parseUser(userId, userJson) != null) {
                DebugLog.log(TAG + ": LOGIN INFO FOUND");
                Intent next = ReturningUserWelcomeActivity.createIntent(NewSplashActivity.this, userId, userJson, access_token, refresh_token);
                navigateNext(false, next);
                // Removes only the fallback, so the returning-user navigation just posted still
                // runs. The receiver is then unregistered so a later broadcast cannot navigate a
                // second time.
                handler.removeCallbacks(fallbackRunner);
                AutoSignReceiver.unregister(NewSplashActivity.this.context, NewSplashActivity.this
                        .autoSignReceiver);
                DebugLog.log(TAG + ": Stop fallback runner");
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With cancel(false), a scan already running finishes, but onPostExecute is skipped, so
        // handleLoginCheck will not run after destruction.
        loginCheckTask.cancel(false);
        // Dropping every pending runnable stops a navigation, the fallback or the spinner from
        // firing after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        AutoSignReceiver.unregister(context, autoSignReceiver);
    }
}
