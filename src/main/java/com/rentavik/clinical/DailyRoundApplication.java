package com.rentavik.clinical;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.observers.BadgeObserver;
import com.rentavik.clinical.models.UserProfile;
import com.rentavik.clinical.user.UserSession;
import com.rentavik.clinical.utils.SessionStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DailyRoundApplication extends Application {

    private static DailyRoundApplication instance;

    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private UserSession session;

    public static DailyRoundApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * @return the signed-in user as stored by TopicDialogHelper.saveSession, read once and kept
     */
    public synchronized UserSession getSession() {
        if (session == null) {
            AppSettings settings = AppSettings.getInstance(this);
            String userId = settings.getString("user_id", null);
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
        observer.dispatchChange(false, null);
    }

    public void logEvent(String name) {
        AnalyticsTracker.log("event | " + name);
    }
}
