package com.rentavik.clinical.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsFlow;
import com.rentavik.clinical.analytics.AnalyticsEvent;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.callbacks.Refreshable;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.shortcuts.Shortcut;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.database.observers.BadgeObserver;
import com.rentavik.clinical.database.provider.ShortcutProvider;
import com.rentavik.clinical.loaders.ShortcutLoaders;
import com.rentavik.clinical.loaders.ShortcutLoaders.ShortcutsData;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activities.NewSplashActivity;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.assist.AvatarLoader;
import com.rentavik.clinical.ui.fragments.FeedFragment;
import com.rentavik.clinical.ui.fragments.LibraryBundles;
import com.rentavik.clinical.ui.fragments.NotificationsFragment;
import com.rentavik.clinical.ui.fragments.RoundsFragment;
import com.rentavik.clinical.ui.migration.DataMigrator;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.PharmaHomeActivity;
import com.rentavik.clinical.ui.sections.profile.ProfileArguments;
import com.rentavik.clinical.ui.sections.profile.ProfileFragment;
import com.rentavik.clinical.ui.sections.submit.SubmitFragment;
import com.rentavik.clinical.models.UserProfile;
import com.rentavik.clinical.user.UserSession;
import com.rentavik.clinical.utils.AppUtils;
import com.rentavik.clinical.utils.ColorUtils;
import com.rentavik.clinical.utils.DebugLog;
import com.rentavik.clinical.utils.NetworkUtils;
import com.rentavik.clinical.utils.ViewAnimations;
import com.rentavik.clinical.utils.ViewTintUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows all the tabs and serves as the main page for the USER
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Created once in bindViews and reused on each tab switch, so a tab always gets back the same
     * fragment instance; showFragment swaps them in and out of R.id.frame.
     */
    private SubmitFragment submitFragment;
    private FeedFragment feedFragment;
    private RoundsFragment roundsFragment;

    /**
     * Built from the app component's profile when the views are bound, then refreshed in place
     * when tab 4 is reselected.
     */
    private ProfileFragment profileFragment;
    private TabLayout tabLayout;
    private AppBarLayout appBar;
    private ViewGroup searchFrame;
    private TextView titleView;

    private ImageView settingsButton;
    private View submitButton;

    /**
     * Supplies the seen flag and the count for the alert tab badge; registered as a content
     * observer only between onStart and onStop.
     */
    private BadgeObserver badgeObserver;
    /**
     * Its hashCode is the loader id, used both by initLoader and by destroyLoader in onDestroy, so
     * both calls address the same loader.
     */
    private ShortcutLoaderCallbacks shortcutLoaderCallbacks;
    /**
     * Set in onCreate after the login check; isLibraryFirst, the tooltip check and the startup
     * tasks all read it, so none of them may run before that assignment.
     */
    private AppSettings prefs;
    /**
     * Stays null unless connectGoogleApi runs because a location sync is due; onDestroy checks for
     * null before detaching it.
     */
    private GoogleApiClient googleApiClient;
    private CoordinatorLayout rootCoordinatorLayout;
    private LinearLayout shortcutLayout;
    private ImageView submitImage;
    private TextView submitText;
    private NotificationsFragment notificationsFragment;

    /**
     * Keeps the last dialog from showAlertDialog so that a newer notification dismisses the older
     * dialog before showing its own.
     */
    @Deprecated
    private Dialog alertDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation savedInstanceState is non-null, so the launching deep link is opened only
        // on the first creation and not again after a rotation.
        if (savedInstanceState == null) {
            // push deep-links out of home-page
            String url = getIntent().getDataString();
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openUrl(HomeActivity.this, url);
            }
        }

        // The layout is set before the login check; when the check fails the method returns with
        // the activity finishing and no views or fields bound.
        setContentView(R.layout.activity_home_page);

        if (!ensureLoggedIn()) {
            return;
        }

        // Order matters: bindViews reads the tooltip keys from prefs, initLoaders needs tabLayout
        // from bindViews, setupTabs inside it reads the badge observer created just before, and
        // showInitialFragment needs the fragments built in bindViews.
        prefs = AppSettings.getInstance(this);
        bindViews();
        initLoaders();
        loadShortcuts();
        setupTabListener();
        showInitialFragment();
        runStartupTasks();
    }

    private void showInitialFragment() {
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        // The first fragment replaces whatever the frame holds, such as a fragment restored after
        // a recreation. Later switches use showFragment, which replaces the contents too.
        trn.replace(R.id.frame, getFirstFragment());
        trn.commit();


        // Library-first pairs tab 0 with showHeader (reveal), feed-first with showHeaderAnimated
        // (slide); the tab listener and leaveSubmitMode use the same pairing.
        if (isLibraryFirst()) {
            showHeader();
        } else {
            showHeaderAnimated();
        }
    }

    /**
     * Inits content loaders
     */
    private void initLoaders() {
        // Has to exist before setupTabs at the end of this method, which reads its seen flag and
        // count.
        badgeObserver = new BadgeObserver(getApplicationContext());

        // bind shortcut content
        shortcutLoaderCallbacks = new ShortcutLoaderCallbacks();
        // An existing loader with the same id is reused rather than restarted; results arrive in
        // onLoadFinished, which forwards them to bindShortcuts.
        getSupportLoaderManager().initLoader(shortcutLoaderCallbacks.hashCode(), null, shortcutLoaderCallbacks);

        // register for tab receiver
        LocalBroadcastManager.getInstance(this)
         .registerReceiver(notificationReceiver, new IntentFilter("notification"));

        // Builds the tabs once here; each later "notification" broadcast reaches the same method
        // through notificationReceiver and then only restyles the badge.
        setupTabs();
    }

    private void setupTabs() {
        int tabTwoText = R.string.feed;
        int tabTwoIcon = R.drawable.selector_home_rounds_icon;

        // The badge shows only while unseen and positive: seen false with count 7 gives 7, while
        // seen true or count 0 gives 0, which hides the badge in styleTab.
        int badgeCount = !badgeObserver.seen && badgeObserver.count > 0 ? badgeObserver.count : 0;

        // the first two tabs swap depending on which one is configured as first
        int tabOneText = isLibraryFirst() ? R.string.library : R.string.feed;
        // With "first_tab" 0 tab one is feed and tab two library; with 1 they swap, labels and
        // icons together.
        if (!isLibraryFirst()) {
            tabTwoText = R.string.library;
        }

        int tabOneIcon = isLibraryFirst() ? R.drawable.selector_home_library_icon : R.drawable.selector_home_rounds_icon;
        if (!isLibraryFirst()) {
            tabTwoIcon = R.drawable.selector_home_library_icon;
        }

        // A built tab bar holds exactly five tabs, so any other count (0 on the first call)
        // rebuilds it; with five present only the alert tab's existing view is restyled, so no tab
        // is removed and the current selection stays.
        if (tabLayout.getTabCount() != 5) {
            tabLayout.removeAllTabs(); // clear and re-create
            addTabWithIcon(tabOneText, tabOneIcon);
            addTabWithIcon(tabTwoText, tabTwoIcon);
            // The -1 title and icon leave the middle tab's inflated view unstyled; the tab
            // listener has no case for position 2, so selecting it changes no fragment or header.
            addTabWithIcon(-1, -1);
            addTabWithBadge(R.string.alert, R.drawable.selector_home_notif_icon, badgeCount);
            addTabWithIcon(R.string.profile, R.drawable.selector_home_profile_icon);
        } else {
            // Index 3 is the alert tab, the fourth one added in the rebuild branch above.
            TabLayout.Tab tab = tabLayout.getTabAt(3);
            assert tab != null;
            styleTab(tab.getCustomView(), R.string.alert, R.drawable.selector_home_notif_icon, badgeCount);
        }
    }


    /**
     * Undoes the registrations made in initLoaders and connectGoogleApi before the activity goes
     * away.
     */
    @Override public void onDestroy() {
        // unregister from notification receiver
        LocalBroadcastManager.getInstance(this)
         .unregisterReceiver(notificationReceiver);

        // Null when onCreate returned early at the login check, so there is no loader to destroy.
        if (shortcutLoaderCallbacks != null) {
            getSupportLoaderManager().destroyLoader(shortcutLoaderCallbacks.hashCode());
        }

        // Detaches this activity as the location listener and then closes the client opened in
        // connectGoogleApi.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }

        super.onDestroy();
    }

    @Override protected void onStart() {
        super.onStart();

        // start branch session
        initBranchSession();
        // Registered here and unregistered in onStop, so badge changes arrive only while the
        // activity is started; the false argument means changes to descendant URIs are not
        // reported.
        getContentResolver().registerContentObserver(ShortcutProvider.CONTENT_URI, false, badgeObserver);
        getAppComponent().addBadgeObserver(badgeObserver);
    }

    @Override protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(badgeObserver);
    }

    private void setupTabListener() {
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Search frame shown, settings button and title hidden, and the shortcut row slides in.
     */
    private void showHeaderAnimated() {
        setHeaderState(View.VISIBLE, View.GONE, View.GONE, true, true);
    }

    /**
     * Same header as showHeaderAnimated, but the shortcut row uses reveal instead of slide.
     */
    private void showHeader() {
        setHeaderState(View.VISIBLE, View.GONE, View.GONE, false, true);
    }

    /**
     * Sets the header states
     *
     * @param searchState   State of the searchview
     * @param settingsState State of the settings button
     * @param titleState    State of the title view
     * @param slide         Whether to slide the shortcuts onto the header
     * @param animate       Whether the app bar expansion is animated
     */
    private void setHeaderState(int searchState, int settingsState, int titleState, boolean slide, boolean animate) {
        searchFrame.setVisibility(searchState);

        // Animates only when the settings visibility actually changes, so repeated calls with the
        // same state leave the button untouched.
        if (settingsButton.getVisibility() != settingsState) {
            if (settingsState == View.GONE) {
                // Hiding slides the button right by its own width while turning it 180 degrees
                // over 450 ms.
                settingsButton.animate()
                              .translationX(settingsButton.getWidth())
                              .rotation(180)
                              .setDuration(450)
                              .setListener(new AnimatorListenerAdapter() {

                                  @Override public void onAnimationEnd(Animator animation) {
                                      // Translation and rotation are reset before GONE so the next
                                      // show starts from a neutral position.
                                      settingsButton.setTranslationX(0);
                                      settingsButton.setRotation(0);
                                      settingsButton.setVisibility(View.GONE);
                                  }
                              })
                              .start();
            } else {
                settingsButton.setVisibility(View.VISIBLE);
                // Clearing the image keeps the icon from appearing at its resting place; the
                // posted runnable then reads the width, moves the button off to the right,
                // restores the icon and slides it back.
                settingsButton.setImageResource(android.R.color.transparent);
                settingsButton.post(new Runnable() {
                    @Override public void run() {
                        settingsButton.setImageResource(R.drawable.settings);
                        settingsButton.setTranslationX(settingsButton.getWidth());
                        settingsButton.setRotation(180);
                        // setListener(null) drops the listener a previous hide animation attached,
                        // which would otherwise set the button GONE when this show animation ends.
                        settingsButton.animate()
                                      .translationX(0)
                                      .rotation(0)
                                      .setListener(null)
                                      .setDuration(450)
                                      .start();
                    }
                });
            }

        }
        titleView.setVisibility(titleState);
        // Listeners are reattached on each header change, so the search frame and settings button
        // keep routing to onClick.
        searchFrame.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // The app bar expands after 450 ms, the same length as the button and shortcut-row
        // animations.
        appBar.postDelayed(new Runnable() {
            @Override public void run() {
                appBar.setExpanded(true, animate);
            }
        }, 450);

        if (slide) {
            ViewAnimations.slide(shortcutLayout, 450, null);
        } else {
            ViewAnimations.reveal(shortcutLayout, 450, null);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_frame:
                Intent intent = SearchActivity.createIntent(appContext);
                startActivity(intent);
                break;

            // The "more" shortcut does not open anything itself; it selects tab 1 after logging
            // the click.
            case R.id.shortcut_layout:
                AnalyticsTracker.forCategory(AnalyticsFlow.SHORTCUT)
                                .withLabel("Shortcut button clicked :  MORE")
                                .send(AnalyticsEvent.CLICK);
                selectMoreTab();
                break;

            case R.id.settings_button:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.submit:
                // The submit button is a toggle: while selected, a press leaves submit mode and
                // returns to tab 0; otherwise it enters submit mode.
                if (submitButton.isSelected()) {
                    leaveSubmitMode();
                    resetToFirstTab();
                } else {
                    enterSubmitMode();
                }
                break;
            // Logs the click under two analytics paths before opening the pharma home screen.
            case R.id.drugs_layout:
                AnalyticsTracker.forCategory(AnalyticsFlow.SHORTCUT)
                                .withLabel("Shortcut button clicked :  DRUGS")
                                .send(AnalyticsEvent.CLICK);
                getAppComponent().logEvent("quick_Drugs");
                // start action
                startActivity(new Intent(this, PharmaHomeActivity.class));


                break;
        }
    }

    /**
     * Binds all the required views
     */
    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab);
        appBar = (AppBarLayout) findViewById(R.id.appbar);

        searchFrame = (ViewGroup) findViewById(R.id.search_frame);
        settingsButton = (ImageView) findViewById(R.id.settings_button);
        titleView = (TextView) findViewById(R.id.title);
        shortcutLayout = (LinearLayout) findViewById(R.id.shortcut);

        submitButton = findViewById(R.id.submit);
        assert submitButton != null;
        submitImage = (ImageView) submitButton.findViewById(R.id.activity_home_submit_image);
        submitText = (TextView) submitButton.findViewById(R.id.activity_home_submit_text);

        // feed fragment
        feedFragment = FeedFragment.getInstance();
        // FeedFragment comes from getInstance rather than a new instance, and its content load
        // starts here, before it is attached to the frame.
        feedFragment.loadContent();

        submitFragment = new SubmitFragment();
        roundsFragment = new RoundsFragment();
        notificationsFragment = new NotificationsFragment();
        profileFragment = ProfileFragment.newInstance(getAppComponent().getProfile(), true);

        // These four views share this activity's onClick; the journal, refs and guides holders get
        // their own listeners in setShortcut.
        int[] ids = { R.id.drugs_layout, R.id.shortcut_layout, R.id.search_frame, R.id.settings_button };
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }


        // show the search tip if either tool tip id is set and the tip was not dismissed
        boolean hasToolTipId = !TextUtils.isEmpty(prefs.getString("unverified_tool_tip_id", null))
                || !TextUtils.isEmpty(prefs.getString("verified_tool_tip_id", null));
        // The tip shows when either tooltip key holds a non-empty string and tip 4 is not marked
        // seen; closing it marks tip 4 seen, so later launches skip it.
        boolean isDismissed = prefs.isTipSeen(4);
        final View tipFrame = findViewById(R.id.search_help_tip_frame_layout);
        assert tipFrame != null;
        if (hasToolTipId && !isDismissed) {
            tipFrame.setVisibility(View.VISIBLE);
            View close = tipFrame.findViewById(R.id.tip_close_button);
            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    prefs.markTipSeen(4);
                    tipFrame.setVisibility(View.GONE);
                }
            });
        } else {
            tipFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a custom tab with the given title and icon
     *
     * @param icon Resource Id of the icon image
     */
    private void addTabWithIcon(@StringRes int title, @DrawableRes int icon) {
        // A badge count of 0 keeps the badge view hidden.
        addTabWithBadge(title, icon, 0);
    }

    private void addTabWithBadge(@StringRes int title, int icon, int notification) {
        // create view for tab
        ViewGroup customTab = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        styleTab(customTab, title, icon, notification);

        // add tab
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(customTab);
        tabLayout.addTab(tab);
    }

    private void styleTab(View customTab, @StringRes int title, @DrawableRes int icon, int notification) {
        TextView tabTitle = (TextView) customTab.findViewById(R.id.tab_title);
        TextView notif = (TextView) customTab.findViewById(R.id.tab_notification);

        // -1 means "leave as inflated" for both title and icon, which is how the blank middle tab
        // is built.
        if (title != -1) {
            tabTitle.setText(title);
        }

        tabTitle.setTextColor(ContextCompat.getColorStateList(this, R.drawable.selector_home_tab_text));

        if (icon != -1) {
            tabTitle.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }

        // Examples: 0 or below hides the badge, 12 shows "12", and 150 shows "99" with the badge
        // tinted in the dark primary color.
        if (notification > 0) {
            notif.setVisibility(View.VISIBLE);
            if (notification >= 99) {
                notif.setText(String.valueOf(99));
                ViewTintUtils.setTint(notif, ColorUtils.toStateList(ContextCompat.getColor(this, R.color.primary_app_color_dark)));
            } else {
                notif.setText(String.valueOf(notification));
            }
        } else {
            notif.setVisibility(View.GONE);
        }

    }

    /**
     * replace removes whatever fragment the frame held; commitAllowingStateLoss lets switches
     * triggered after the state is saved, such as from onActivityResult, go through without
     * throwing, at the cost of that change not being in the saved state.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();

        trn.setCustomAnimations(
                R.anim.fade_in, R.anim.fade_out);
        trn.replace(R.id.frame, fragment);
        trn.commitAllowingStateLoss();
    }

    /**
     * Shows the shortcuts from the last launch straight away; the loader later rebinds the holders
     * with fresh data.
     */
    public void loadShortcuts() {
        // load from cache
        int[] ids = { R.id.journal_layout, R.id.refs_layout, R.id.guides_layout };
        AppSettings prefs = AppSettings.getInstance(HomeActivity.this);
        for (final int id : ids) {
            // Keys are the holder view ids as strings, the same keys loadShortcutIcon writes after
            // an icon loads.
            String value = prefs.getString(String.valueOf(id), null);
            if (value != null) {
                try {
                    Shortcut s = Shortcut.fromJson(value, Shortcut.class);

                    // if url, title or icon url is blank, do not set shortcut
                    boolean isReady = !TextUtils.isEmpty(s.getTitle()) &&
                            !TextUtils.isEmpty(s.getTarget()) &&
                            !TextUtils.isEmpty(s.getIconUrl());
                    if (isReady) {
                        setShortcut(id, s);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds a shortcut to the view with the given id
     *
     * @param resId    Id of the shortcut
     * @param shortcut Shortcut object
     */
    public void setShortcut(int resId, final Shortcut shortcut) {
        View holder = findViewById(resId);
        assert holder != null;

        TextView text1 = (TextView) holder.findViewById(android.R.id.text1);
        assert text1 != null;

        String title = shortcut.getTitle();
        // Titles longer than five characters are cut: "Guidelines" becomes "Guide", which is also
        // what the analytics label and the "quick_Guide" event name use.
        if (title.length() > 5) {
            title = title.substring(0, 5);
        }

        text1.setText(title);

        // logging
        final String shortTitle = title;
        holder.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsTracker.forCategory(AnalyticsFlow.SHORTCUT)
                                .withLabel("Shortcut button clicked : " + shortTitle)
                                .send(AnalyticsEvent.CLICK);
                getAppComponent().logEvent("quick_" + shortTitle);
                // start action
                Intent intent = shortcut.toIntent(HomeActivity.this);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // The icon is loaded last, and its success is also what caches this shortcut for the next
        // launch.
        loadShortcutIcon(holder, shortcut);
    }

    private void loadShortcutIcon(final View holder, final Shortcut shortcut) {
        final ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
        assert icon != null;

        DisplayImageOptions displayImageOptions = AvatarLoader.defaultOptions();
        // The tag holds the URL of the last icon drawn in this view; a matching URL skips the
        // load, while a null URL always goes through the load call.
        String tag = (String) icon.getTag();
        if (shortcut.getIconUrl() == null || !shortcut.getIconUrl().equals(tag)) {

            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                                               .loadImage(shortcut.getIconUrl(), displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                                   @Override
                                                   public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                       if (bitmap != null) {
                                                           // bitmap is immutable, make a mutable copy
                                                           Bitmap bmpMutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                                           Canvas bitCanvas = new Canvas(bmpMutable);
                                                           Paint paint = new Paint();
                                                           // LightingColorFilter multiplies each RGB channel by
                                                           // the first color and adds the second: black zeroes
                                                           // each channel and white adds 255, so every pixel
                                                           // turns white while alpha keeps the icon's shape.
                                                           LightingColorFilter filter = new LightingColorFilter(Color.BLACK, Color.WHITE);
                                                           paint.setColorFilter(filter);
                                                           bitCanvas.drawBitmap(bmpMutable, 0, 0, paint);
                                                           BitmapDrawable drawable = new BitmapDrawable(HomeActivity.this.getResources(), bmpMutable);
                                                           icon.setImageDrawable(drawable);
                                                           // Tagging with the loaded URL is what lets the check
                                                           // above skip a reload of the same icon.
                                                           icon.setTag(s);

                                                           // cache for quick load the next time
                                                           String key = String.valueOf(holder.getId());
                                                           AppSettings.getInstance(HomeActivity.this).put(key, shortcut.toString());
                                                       }
                                                   }
                                               });
        }
    }

    private void runStartupTasks() {
        getAppComponent().post(new Runnable() {
            @Override public void run() {
                // mark install date
                long date = prefs.getLong("installed_tsp", -1L);
                // -1 means the key is absent, so the install time is written once and kept
                // afterwards.
                if (date == -1L) {
                    prefs.put("installed_tsp", System.currentTimeMillis());
                }

                int savedVersion = prefs.getInt("version", -1);
                int version = AppUtils.getVersionCode(appContext);
                // Also true on the very first launch, where the saved value is the -1 default.
                if (savedVersion != version) {
                    // first launch of activity in new version
                    prefs.remove("gcmlastsyncts");
                    prefs.put("version", version);

                    // db migrate
                    boolean isMigrated = prefs.getInt("old_db_version", -1) > -1;
                    boolean isFreshInstall = savedVersion == -1;
                    // A fresh, unmigrated install migrates and starts background work at once; any
                    // other version change, such as saved 41 and current 42, shows the topic
                    // dialog, whose callback starts background work, and migrates right after.
                    if (!isMigrated && isFreshInstall) {
                        DataMigrator.migrate();

                        // start services on a fresh install
                        startBackgroundWork();
                    } else {
                        // wait for the topic dialog to be shown & accepted/cancelled.
                        handleVersionChange(savedVersion, version);
                        DataMigrator.migrate();
                    }

                    UserSession sess = getAppComponent().getSession();
                    // Without a stored profile, a signup request carrying only the session user id
                    // is sent, with no callback for the result.
                    if (sess.getProfile() == null) {
                        SignupRequest req = new SignupRequest();
                        req.userId = sess.userId;
                        AccountService.signUp(appContext, req, null);
                    }
                } else {
                    startBackgroundWork();
                }

                // The notification check creates dialogs and touches views, so it is handed to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPendingNotification();
                    }
                });

                // sync with server every 72 hours
                boolean networkOnline = NetworkUtils.isConnected(HomeActivity.this);
                long lastSyncTime = prefs.getLong("gcmlastsyncts", -1L);
                long diff = System.currentTimeMillis() - lastSyncTime;
                // 259200000 ms is 72 × 3,600,000, that is 72 hours; the timestamp is stored only
                // when the result reports success, so a failed sync is tried again on a later
                // start.
                boolean overSync = diff > 259200000L;
                boolean isSync = networkOnline && overSync;
                if (isSync) {
                    AccountService.syncAccount(appContext, new SignupRequest(), new ResultCallback<SignupRequest>() {
                        @Override
                        public void onResult(SignupRequest result) {
                            handleSyncResult(result);
                        }

                        public void handleSyncResult(SignupRequest result) {
                            if (result.success) {
                                prefs.put("gcmlastsyncts", System.currentTimeMillis());
                            }
                        }
                    });
                }

                // sync location with server every 7 days
                if (NetworkUtils.isConnected(HomeActivity.this) && AppUtils.isLocationEnabled(appContext)) {
                    AppSettings app = AppSettings.getInstance(appContext);
                    long lastLocationSyncTs = app.getLong("location_last_sync_ts", -1L);
                    boolean syncNeeded = lastLocationSyncTs == -1L
                            || System.currentTimeMillis() - lastLocationSyncTs > 604800000L;

                    if (syncNeeded) {
                        connectGoogleApi();
                    }
                }
            }
        });
    }

    private void handleVersionChange(final int oldVersion, final int newVersion) {
        AppSettings prefs = AppSettings.getInstance(HomeActivity.this);
        // The flag is stored before the dialog appears.
        prefs.put("topic_dialog_shown", true);

        // Background work starts only from this callback, after the dialog is done.
        TopicDialogHelper.show(HomeActivity.this, new ResultCallback<Void>() {
            @Override public void onResult(Void result) {
                onTopicDialogDone(result);
            }

            public void onTopicDialogDone(Void result) {
                startBackgroundWork();
            }
        });
    }

    /**
     * Each call builds a new client and replaces the field; the outcome arrives in onConnected or
     * onConnectionFailed.
     */
    protected synchronized void connectGoogleApi() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    public void checkTopicDialog() {
        if (prefs.getBoolean("topic_dialog_shown", false)) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // A last known fix is sent right away and the 7-day timer is restarted.
        if (lastKnownLocation != null) {
            syncLocation(lastKnownLocation);
            AppSettings.getInstance(appContext).put("location_last_sync_ts", System.currentTimeMillis());
        } else {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Updates are then requested every 10 s, 5 s at the fastest; onLocationChanged sends the
        // first one it gets and removes the request.
        try {
            LocationRequest req = new LocationRequest();
            req.setInterval(10000L);
            req.setFastestInterval(5000L);
            req.setPriority(102);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, req, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client, after which onConnected runs again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // A null location is skipped, without updating the timestamp.
            if (location != null) {
                syncLocation(location);
                AppSettings.getInstance(appContext).put("location_last_sync_ts", System.currentTimeMillis());
            }

            // Updates are removed after the first callback, null or not, so this listener stops
            // after one delivery.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncLocation(Location location) {
        // Only latitude and longitude are set; the result is ignored, and callers write the sync
        // timestamp right after this call whatever the server answers.
        SignupRequest req = new SignupRequest();
        req.latitude = location.getLatitude();
        req.longitude = location.getLongitude();
        AccountService.updateLocation(appContext, req, new ResultCallback<SignupRequest>() {
            @Override
            public void onResult(SignupRequest result) {
                handleLocationResult(result);
            }

            public void handleLocationResult(SignupRequest result) {
                // do nothing
            }
        });
    }

    /**
     * This method checks for a pending notification and shows an appropriate alert if necessary
     */
    private void showPendingNotification() {
        final String versionNotificationJson = prefs.getString("vesionnotificationjson", null);
        if (!TextUtils.isEmpty(versionNotificationJson)) {
            try {
                final JSONObject notification = new JSONObject(versionNotificationJson);
                // A missing type reads as 0 and takes the dialog path below.
                int type = prefs.getInt("notificationtype", 0);

                // Type 4 is shown as an indefinite snackbar after a 1 s delay. All other types are
                // shown as a dialog. Either way the key is cleared once the notification shows.
                if (type == 4) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The coordinator is looked up once and kept in the field for
                                // later snackbars.
                                if (rootCoordinatorLayout == null) {
                                    rootCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.root_coordinator_layout);
                                }

                                // getString throws when "description" or "url" is missing; the
                                // catch below then skips the snackbar and leaves the stored key,
                                // so the same notification is tried again on a later start.
                                final String desc = notification.getString("description");
                                final String url = notification.getString("url");
                                Snackbar snackBar = Snackbar.make(rootCoordinatorLayout, desc, Snackbar.LENGTH_INDEFINITE);
                                snackBar.setAction(R.string.sfc_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AnalyticsTracker.forCategory(AnalyticsFlow.NOTIFICATION)
                                                        .withAction(AnalyticsCategory.NOTIFICATION_ACTION)
                                                        .send(AnalyticsEvent.CLICK);
                                        AppUtils.openUrl(HomeActivity.this, url);
                                    }
                                });
                                snackBar.setActionTextColor(ContextCompat.getColor(HomeActivity.this, R.color.primary_color));
                                snackBar.show();
                                // The key is cleared only once the snackbar is shown.
                                prefs.put("vesionnotificationjson", null);

                                // logging
                                snackBar.setCallback(new Snackbar.Callback() {
                                    @Override public void onDismissed(Snackbar snackbar, int event) {
                                        AnalyticsTracker.forCategory(AnalyticsFlow.NOTIFICATION)
                                                        .withAction(AnalyticsCategory.NOTIFICATION_ACTION)
                                                        .send(AnalyticsEvent.DISMISS);
                                    }

                                    @Override public void onShown(Snackbar snackbar) {
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } else {
                    // clear the key now
                    prefs.put("vesionnotificationjson", null);
                    // "title" and "description" are required (getString throws), while optString
                    // gives "" for a missing url, which showAlertDialog treats as no link; the key
                    // was already cleared, so a malformed entry is not retried.
                    showAlertDialog(notification.getString("title"), notification.getString("description"),
                            notification.optString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        checkTopicDialog();
    }

    /**
     * Selects the more tab
     */
    public void selectMoreTab() {
        // Index 1 is the second tab, which holds library or feed depending on "first_tab".
        selectTab(1);
    }

    /**
     * Selects the tab in the given index
     *
     * @param index Index of the tab to be selected
     */
    public void selectTab(int index) {
        // getTabAt returns null for an index out of range, and the call then does nothing.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    private void showAlertDialog(String title, String description, final String url) {
        // Keeps at most one notification dialog on screen.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setTitle(title);
        if (!TextUtils.isEmpty(description)) {
            alertDialogBuilder.setMessage(description);
        }

        // OK opens the link only when one is present; both buttons close the dialog.
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.openUrl(HomeActivity.this, url);
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Stored so the next showAlertDialog call can dismiss it.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void startSyncService() {
        Intent intent = new Intent(this, BackGroundService.class);
        // The service reads this type extra; startBackgroundWork sends type 7 and this method type
        // 8.
        intent.putExtra("type", 8);
        startService(intent);
    }

    private boolean ensureLoggedIn() {
        UserSession sess = getAppComponent().getSession();
        if (!sess.isLoggedIn()) {
            // If the "MEDENGAGELOG" preferences contain "myemail" the user goes to SplashActivity,
            // otherwise to NewSplashActivity; either way home finishes and false tells onCreate to
            // stop.
            SharedPreferences legacyPrefs = getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE);
            if (legacyPrefs.contains("myemail")) {
                startActivity(new Intent(appContext, SplashActivity.class));
                DebugLog.log("migration green app ", " Starting splash Activity ");
                finish();
            } else {
                startActivity(new Intent(appContext, NewSplashActivity.class));
                DebugLog.log(" Starting On Boarding Activity  ");
                finish();
            }

            return false;
        }

        return true;
    }

    private void startBackgroundWork() {
        Intent intent = new Intent(appContext, BackGroundService.class);
        intent.putExtra("type", 7);
        // Two separate service starts: type 7 here, then type 8 through startSyncService.
        startService(intent);

        startSyncService();
    }

    /**
     * Sets up branch session information
     */
    private void initBranchSession() {
        // Branch init
        Branch branch = Branch.getInstance();
        // Runs on each onStart with the current intent's data as the link; the listener runs when
        // Branch finishes initializing.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // deep links are only opened for a logged in profile
                if (((DailyRoundApplication) appContext.getApplicationContext()).getProfile() != null) {
                    DebugLog.log("BRANCH init session ", "Json object = " + referringParams.toString());
                    // When "contentID" is present, "contentType" is required too; if it is
                    // missing, getString throws and nothing opens.
                    if (referringParams.has("contentID")) {
                        try {
                            String contentId = referringParams.getString("contentID");
                            String contentType = referringParams.getString("contentType");
                            openDeepLink(contentId, contentType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, getIntent().getData(), this);
    }

    /**
     * opens the deep link
     *
     * @param contentId   Content id
     * @param contentType Content type
     */
    private void openDeepLink(String contentId, String contentType) {

        // Types are matched case-insensitively, so "CASE" also opens case details; an unknown type
        // opens nothing.
        if (contentType.equalsIgnoreCase("case_flip")) {

            startActivity(FlipCaseActivity.createIntent(appContext, contentId, false));
        } else if (contentType.equalsIgnoreCase("case")) {
            Intent intent = new Intent(appContext, CaseDetailsActivity.class);
            intent.putExtra("case_id", contentId);
            startActivity(intent);
        } else if (contentType.equalsIgnoreCase("talk")) {
            Intent intent = TalkDetailActivity.createIntent(appContext, contentId);
            startActivity(intent);
        } else if (contentType.equalsIgnoreCase("file")) {
            // open library file
            Bundle args = LibraryBundles.fromFileId(contentId);
            // A library file opens inside SingleFragmentActivity with screen id 5 and the title
            // "Library".
            Intent libraryIntent = SingleFragmentActivity.createIntent(appContext, 5,
                    "Library", args);
            startActivity(libraryIntent);
        } else if (contentType.equalsIgnoreCase("pharma")) {
            Intent startIntent = MoleculeDetailActivity.createIntent(appContext, contentId);
            startActivity(startIntent);

        }
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        // Any local broadcast with the "notification" action rebuilds or restyles the tabs, which
        // updates the badge.
        @Override public void onReceive(Context context, Intent intent) {
            // update notification
            setupTabs();
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
            // Handles positions 0, 1, 3 and 4; position 2, the blank middle tab, has no case.
            switch (tab.getPosition()) {
                case 0:
                    // Each case leaves submit mode first, so the submit button goes back to
                    // unselected when a tab is chosen.
                    exitSubmitMode();
                    showFragment(getFirstFragment());

                    if (isLibraryFirst()) {
                        showHeader();
                    } else {
                        showHeaderAnimated();
                    }
                    break;

                case 1:
                    exitSubmitMode();
                    showFragment(getSecondFragment());

                    // The second tab uses the opposite pairing to tab 0: library-first slides in
                    // here, feed-first reveals.
                    if (isLibraryFirst()) {
                        showHeaderAnimated();
                    } else {
                        showHeader();
                    }
                    break;

                case 3:
                    exitSubmitMode();
                    showFragment(notificationsFragment);
                    // Loading starts right after the fragment is placed in the frame.
                    notificationsFragment.load();
                    // Only the title shows in the header, in primary text size and with no
                    // drawable.
                    setHeaderState(View.GONE, View.GONE, View.VISIBLE, false, true);
                    titleView.setText(R.string.notifications);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    int textSize = getResources().getDimensionPixelSize(R.dimen.primary_text_size);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    titleView.setOnClickListener(null);
                    break;

                case 4:
                    exitSubmitMode();
                    showFragment(profileFragment);
                    // The settings button and title show; the title carries an edit icon on the
                    // left at subtext size.
                    setHeaderState(View.GONE, View.VISIBLE, View.VISIBLE, false, true);
                    titleView.setText(R.string.edit_profile_action_bar_text);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit, 0, 0, 0);
                    int pad = getResources().getDimensionPixelSize(R.dimen.padding_default);
                    titleView.setCompoundDrawablePadding(pad);
                    int subtextSize = getResources().getDimensionPixelSize(R.dimen.primary_subtext_size);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtextSize);
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            UserProfile profile = getAppComponent().getProfile();
                            // With no profile loaded, tapping the title does nothing.
                            if (profile != null) {
                                Bundle args = ProfileArguments.forProfile(profile.id);
                                Intent intent = SingleFragmentActivity
                                        .createIntent(HomeActivity.this, 2, "Profile edit", args);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override public void onTabReselected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    Fragment frag = getFirstFragment();
                    // Reselecting tab 0 refreshes its fragment only when it implements
                    // Refreshable; reselecting tab 1 does nothing.
                    if (frag instanceof Refreshable) {
                        ((Refreshable) frag).refresh();
                    }
                    break;

                case 3:
                    notificationsFragment.refresh();
                    break;

                case 4:
                    profileFragment.refresh();
                    break;
            }
        }
    };

    /**
     * Returns true only when it had to switch tabs. The first tab is always at index 0; the
     * "first_tab" setting only decides what it holds.
     */
    private boolean resetToFirstTab() {
        boolean backedToFirstTab = false;

        // check if first tab
        int current = tabLayout.getSelectedTabPosition();
        int first = 0;
        // Selecting tab 0 fires onTabSelected, which shows the first fragment and its header.
        if (current != first) {
            selectTab(first);
            backedToFirstTab = true;
        }

        return backedToFirstTab;
    }

    @Override public void onBackPressed() {
        // On any tab but 0, back returns to tab 0; on tab 0 the activity finishes.
        if (!resetToFirstTab()) {
            // no further back press
            finish();
        }
    }

    private void enterSubmitMode() {
        // 405 degrees is a full turn plus 45, so the icon ends tilted by 45 degrees after 450 ms;
        // exitSubmitMode turns it back to 0.
        ViewAnimations.rotate(submitImage, 405, 450);
        submitText.setText(R.string.text_submit_cancel);
        // The selected state is what onClick and exitSubmitMode test to know submit mode is on.
        submitButton.setSelected(true);

        AnalyticsTracker.forCategory(AnalyticsFlow.SUBMIT)
                        .withAction(AnalyticsCategory.SUBMIT)
                        .send(AnalyticsEvent.CLICK);
        // The submit fragment goes into the frame without changing the tab selection, so the
        // previously selected tab stays selected.
        showFragment(submitFragment);
        setHeaderState(View.GONE, View.GONE, View.VISIBLE, false, true);
        titleView.setText(R.string.sfc_submit);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        int textSize = getResources().getDimensionPixelSize(R.dimen.primary_text_size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setOnClickListener(null);
    }

    private void exitSubmitMode() {
        // Acts only in submit mode, so calling it on each tab switch has no effect otherwise.
        if (submitButton.isSelected()) {
            submitText.setText(R.string.text_submit);
            ViewAnimations.rotate(submitImage, 0, 450);
            submitButton.setSelected(false);
        }
    }

    private void leaveSubmitMode() {
        exitSubmitMode();
        // Shows the first fragment directly, because when tab 0 is already selected, selecting it
        // again would not fire onTabSelected.
        showFragment(getFirstFragment());

        if (isLibraryFirst()) {
            showHeader();
        } else {
            showHeaderAnimated();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returning RESULT_OK ends submit mode and goes back to tab 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            leaveSubmitMode();
            resetToFirstTab();
        }
    }

    private boolean isLibraryFirst() {
        // Only the value 1 puts library first; any other value, including the default 0, puts feed
        // first.
        return prefs.getInt("first_tab", 0) == 1;
    }

    private Fragment getFirstFragment() {
        // With "first_tab" 1, tab 0 holds roundsFragment and tab 1 feedFragment; otherwise the two
        // are reversed.
        return isLibraryFirst() ? roundsFragment : feedFragment;
    }

    private Fragment getSecondFragment() {
        return isLibraryFirst() ? feedFragment : roundsFragment;
    }

    //region Callbacks

    /**
     * Loads the shortcuts and binds them to the shortcut views
     */
    private class ShortcutLoaderCallbacks implements LoaderManager.LoaderCallbacks<ShortcutsData> {

        @Override public void onLoadFinished(Loader<ShortcutsData> loader, ShortcutsData data) {
            bindShortcuts(loader, data);
        }

        @Override
        public Loader<ShortcutsData> onCreateLoader(int id, Bundle args) {
            // The loader comes from ShortcutLoaders; the id and args given by initLoader are not
            // used.
            return ShortcutLoaders.load(HomeActivity.this);
        }

        @Override public void onLoaderReset(Loader<ShortcutsData> loader) {
        }

        public void bindShortcuts(Loader<ShortcutsData> loader, ShortcutsData data) {
            ArrayList<Shortcut> shortcuts = data.shortcuts;
            // bind only 3 shortcuts
            int[] ids = { R.id.journal_layout, R.id.refs_layout, R.id.guides_layout };
            // Binds at most three shortcuts in holder order: five shortcuts bind the first three,
            // two bind journal and refs only, and guides keeps its cached or laid-out content;
            // these bindings overwrite what loadShortcuts set from the cache.
            for (int i = 0; i < shortcuts.size() && i < ids.length; i++) {
                setShortcut(ids[i], shortcuts.get(i));
            }
        }
    }
    //endregion
}
