/*
 * Hosts the saved-items screen: a toolbar above a frame whose fragment is swapped by showFragment,
 * starting with SavedMainFragment. A BadgeObserver is registered on the shortcut provider URI from
 * onStart to onStop and supplies the number drawn on the notification badge. A local
 * "notification" broadcast refreshes that badge and may animate it. The notification action opens
 * ShareActivity or an AppScreenActivity screen depending on the observer's shareEnabled flag. Back
 * navigation restores the default title and the main fragment when a sub-screen was showing.
 */
package com.rentavik.clinical.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.provider.ShortcutProvider;
import com.rentavik.clinical.database.observers.BadgeObserver;
import com.rentavik.clinical.ui.customviews.BadgeDrawable;
import com.rentavik.clinical.ui.fragments.FeedFragment;
import com.rentavik.clinical.ui.fragments.SavedItemsFragment;
import com.rentavik.clinical.ui.fragments.SavedMainFragment;

public class SavedActivity extends BaseActivity {
    public Toolbar toolbar;
    public FeedFragment talkFragment;
    public SavedItemsFragment listFragment;
    public SavedMainFragment mainFragment;
    /**
     * Holds the most recent transaction begun by showFragment.
     */
    FragmentTransaction fragmentTransaction;
    private Context context;
    private Handler handler;
    private BroadcastReceiver notificationReceiver;
    private AppSettings savedStore;
    /**
     * Set by each notification broadcast and cleared only after an animation is posted, so one
     * broadcast can animate at most once.
     */
    private boolean animateNotification;
    private MenuItem notificationItem;
    private BadgeObserver contentObserver;

    /**
     * Stays -1 when neither the intent extras nor the saved state provide "uistate".
     */
    private int uiState = -1;

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("saved by you");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent's extras take priority; the saved state is read only when the intent
        // carries no extras.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = savedInstanceState;
        }
        if (args != null) {
            uiState = args.getInt("uistate", -1);
        }
        context = this;
        setContentView(R.layout.activity_saved);

        // initViews assigns toolbar, so it must run before setSupportActionBar and setToolbarTitle
        // use it.
        initViews();
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.saved_by_you), toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentObserver = new BadgeObserver(getApplicationContext());
        notificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                animateNotification = true;
                updateNotificationIcon();
            }
        };
        // The talk and list fragments are created here ahead of time; initViews itself shows only
        // the main fragment.
        talkFragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt("extra_talk_type", 4);
        talkFragment.setArguments(args);

        listFragment = new SavedItemsFragment();
        listFragment.setArguments(SavedItemsFragment.createArguments());
        mainFragment = new SavedMainFragment();

        // This registration is matched by the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification"));
        savedStore = AppSettings.getInstance(context);
        handler = getUiHandler();
        // Passing false keeps the first fragment off the back stack, so back from it leaves the
        // activity.
        showFragment(mainFragment, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With notifyForDescendants false, only changes reported for this exact URI reach the
        // observer.
        getContentResolver().registerContentObserver(ShortcutProvider.CONTENT_URI, false, contentObserver);
        getAppComponent().addBadgeObserver(contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This unregistration pairs with the resolver registration in onStart.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent. uiState is not re-read here, because
        // onCreate reads it only once.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchicon_notification, menu);
        // The item must be stored before updateNotificationIcon runs; until then that method does
        // nothing.
        notificationItem = menu.findItem(R.id.action_notification);
        updateNotificationIcon();
        return true;
    }

    public void updateNotificationIcon() {
        if (notificationItem != null) {
            // The notification item's action view is used as an ImageView, and the badge is drawn
            // inside it.
            final ImageView imageView = (ImageView) notificationItem.getActionView();
            final BadgeDrawable drawable;
            // An existing BadgeDrawable is reused, so repeated refreshes only update its count.
            if (imageView.getDrawable() instanceof BadgeDrawable) {
                drawable = (BadgeDrawable) imageView.getDrawable();
            } else {
                drawable = new BadgeDrawable(context, R.drawable.ic_action_notification);
                imageView.setImageDrawable(drawable);
            }
            // An animation runs only after a broadcast, when the shown count differs and the new
            // count is above one. For example, shown 0 and observed 3 animates and clears the
            // flag; observed 1 does not animate and leaves the flag set.
            if (animateNotification) {
                if (drawable.getCount() != contentObserver.count) {
                    if (contentObserver.count > 1) {
                        // Posting defers the animation until the image view processes its message
                        // queue.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                Animation animation = AnimationUtils.loadAnimation(SavedActivity.this, R.anim.notifcation_rotate);
                                imageView.startAnimation(animation);
                            }
                        });
                        animateNotification = false;
                    }
                }
            }

            // A menu item with a custom action view does not get its click routed automatically,
            // so the view forwards taps to onOptionsItemSelected.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(notificationItem);
                }
            });
            // The count is updated after the comparison above, so that comparison sees the
            // previously shown value.
            drawable.setCount(contentObserver.count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = false;
                break;
            case R.id.action_notification:
                Intent notificationIntent;
                if (contentObserver.shareEnabled) {
                    notificationIntent = new Intent(this, ShareActivity.class);
                    startActivity(notificationIntent);

                } else {
                    notificationIntent = AppScreenActivity.createIntent(context, 2);
                    startActivity(notificationIntent);
                }
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // super runs first, popping a back-stack entry or finishing the activity, before the title
        // is checked.
        super.onBackPressed();
        // Any title other than the default means a sub-screen is showing; title and main fragment
        // are restored.
        if (!toolbar.getTitle().equals(getString(R.string.saved_by_you))) {
            setToolbarTitle(getString(R.string.saved_by_you), toolbar);
            showFragment(mainFragment, false);
        }
    }

    public void showFragment(Fragment fragment, boolean isBackStack) {
        // Each call replaces whatever fragment currently occupies the frame container.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        if (isBackStack) {
            // The fragment's toString is used as the back-stack entry name.
            fragmentTransaction.addToBackStack(fragment.toString());
        }
        fragmentTransaction.commit();
    }

}
