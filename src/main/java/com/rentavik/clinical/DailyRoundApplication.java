/*
 * Holds process-wide state: a static self reference set in onCreate, a lazily built session, one
 * background worker, and the choice of screen for a piece of content. getSession reads the stored
 * settings once and keeps the result. resetSession drops it, so the next getSession call reads the
 * settings again. Content intents are built on the calling thread but handed to the callback on
 * the main thread.
 */
package com.rentavik.clinical;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.observers.BadgeObserver;
import com.rentavik.clinical.models.UserProfile;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.fragments.LibraryBundles;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.user.UserSession;
import com.rentavik.clinical.utils.SessionStore;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DailyRoundApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static DailyRoundApplication instance;

    /**
     * Single thread, so tasks given to post run one at a time, in the order they were posted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private UserSession session;

    public static DailyRoundApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate so getInstance works for code run later in the
        // process.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * @return the signed-in user as stored by TopicDialogHelper.saveSession, read once and kept
     */
    public synchronized UserSession getSession() {
        // The check and the build both run under the method's lock, so concurrent first callers
        // all get the same session object.
        if (session == null) {
            AppSettings settings = AppSettings.getInstance(this);
            String userId = settings.getString("user_id", null);
            // Each stored string defaults to null when nothing was saved, so the user id, tokens
            // and user JSON passed on here may all be null.
            UserProfile profile = SessionStore.parseUser(userId, settings.getString("user_json", null));
            session = new UserSession(userId, settings.getString("token", null),
                    settings.getString("refresh_token", null), profile);
        }
        return session;
    }

    /**
     * Drops the kept session; the next getSession reads the stored one again.
     */
    public synchronized void resetSession() {
        session = null;
    }

    public UserProfile getProfile() {
        return getSession().getProfile();
    }

    /**
     * Runs the task on the app's background thread.
     */
    public void post(Runnable task) {
        background.execute(task);
    }

    /**
     * Counts the observer's badge at once, so it does not wait for the next change.
     */
    public void addBadgeObserver(BadgeObserver observer) {
        // The change is dispatched with selfChange false and no URI; this method does nothing else
        // with the observer.
        observer.dispatchChange(false, null);
    }

    /**
     * Answers, on the main thread, the intent of the screen that shows the content: the content
     * types of the deep links (ignoring case); any other type opens the app's launch screen.
     */
    public void resolveContentIntent(Context context, String contentType, String contentId, String title,
                                     final ResultCallback<Intent> callback) {
        final Intent intent;
        // A null type becomes "" and falls to the default. Locale.ROOT keeps lowercasing the same
        // on every device locale, so "Case_Flip" always matches "case_flip".
        switch (contentType == null ? "" : contentType.toLowerCase(Locale.ROOT)) {
            case "talk":
                intent = TalkDetailActivity.createIntent(context, contentId);
                break;
            case "case":
                intent = new Intent(context, CaseDetailsActivity.class).putExtra("case_id", contentId);
                break;
            case "case_flip":
                intent = FlipCaseActivity.createIntent(context, contentId, false);
                break;
            case "file":
                intent = SingleFragmentActivity.createIntent(context, 5, "Library", LibraryBundles.fromFileId(contentId));
                break;
            case "pharma":
                intent = MoleculeDetailActivity.createIntent(context, contentId);
                break;
            default:
                // Unknown or missing types get a launcher intent limited to this app's own
                // package.
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName());
        }
        // Posting even from the main thread means the callback always runs on a later loop turn,
        // after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(intent);
            }
        });
    }

    public void logEvent(String name) {
        // Every event is logged with the prefix "event | " before the tracker adds any user tag.
        AnalyticsTracker.log("event | " + name);
    }
}
