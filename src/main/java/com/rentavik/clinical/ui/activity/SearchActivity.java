/*
 * Runs a text search as the user types and shows paged results in a RecyclerView. Each edit goes
 * through onQueryChanged, which toggles the empty view, clear button and list, then schedules
 * searchRunnable on the handler with a delay chosen from the query. The runnable marks a search in
 * progress, refreshes the status row and calls performSearch(0). Scrolling calls performSearch
 * with the loaded result count as offset, and responses whose query no longer matches the text are
 * dropped. A snackbar shows while offline, and a notification badge is fed by a BadgeObserver.
 */
package com.rentavik.clinical.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.customviews.DividerDecoration;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.provider.ShortcutProvider;
import com.rentavik.clinical.database.observers.BadgeObserver;
import com.rentavik.clinical.entities.search.SearchResult;
import com.rentavik.clinical.listeners.PagingScrollListener;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.requests.SearchRequest;
import com.rentavik.clinical.adapters.StatusAdapter;
import com.rentavik.clinical.ui.comments.CommentsAdapter;
import com.rentavik.clinical.ui.adapters.SearchResultsSection;
import com.rentavik.clinical.ui.adapters.SearchViewBinder;
import com.rentavik.clinical.ui.customviews.BadgeDrawable;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.clinical.utils.ColorUtils;
import com.rentavik.clinical.utils.DebugLog;
import com.rentavik.clinical.utils.NetworkUtils;

public class SearchActivity extends BaseActivity {

    /**
     * A composite adapter; the status adapter is added before the results section, so the loading
     * or message row sits above the results.
     */
    private CommentsAdapter adapter;
    private StatusAdapter statusAdapter;
    private SearchResultsSection resultsProvider;
    private PagingScrollListener pagingListener;

    private String query = "";

    private EditText searchEditText;
    private RecyclerView resultsList;
    private ImageView clearButton;

    private View emptyContainer;

    /**
     * Set to true when a search is scheduled and cleared by a response for the current query;
     * while true, the status row shows loading.
     */
    private boolean searching;

    private CoordinatorLayout rootLayout;

    private Snackbar snackbar;

    private BadgeObserver contentObserver;
    private BroadcastReceiver notificationReceiver;

    private MenuItem notificationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        rootLayout = (CoordinatorLayout) findViewById(R.id.root_coordinator_layout);

        emptyContainer = findViewById(R.id.activity_search_empty_container);
        emptyContainer.setVisibility(View.VISIBLE);
        resultsList = (RecyclerView) findViewById(R.id.recyclerview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        clearButton = (ImageView) findViewById(R.id.close_image_view);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which cancels any pending search and
                // restores the empty view.
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new CommentsAdapter(new SearchViewBinder(this));
        resultsProvider = new SearchResultsSection();
        statusAdapter = new StatusAdapter(activityContext, 4);

        pagingListener = new PagingScrollListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                // Paging continues from the number of results already loaded; with 20 loaded, the
                // next request asks for offset 20.
                performSearch(resultsProvider.getCount());
            }

        };

        pagingListener.startLoading();

        // This order decides the row order: status first, then results.
        adapter.addAdapter(statusAdapter);
        adapter.addAdapter(resultsProvider);

        resultsList.setLayoutManager(new NoSupportAnimLinearLayoutManager(this));
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.profile_ll_divider);
        resultsList.addItemDecoration(new DividerDecoration(dividerDrawable));
        resultsList.setAdapter(adapter);
        resultsList.addOnScrollListener(pagingListener);


        // The handler must exist before any text change, because onQueryChanged uses it on the
        // first keystroke.
        handler = new Handler();

        contentObserver = new BadgeObserver(getApplicationContext());

        notificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotificationIcon();
            }
        };
        // Sets the offline snackbar for the initial connection state; it is checked again on every
        // query change.
        updateConnectionSnackbar();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification"));
    }

    private void updateConnectionSnackbar() {
        if (!NetworkUtils.isConnected(this)) {
            // A snackbar still on screen is kept, so repeated offline edits do not stack new ones.
            if (snackbar == null || !snackbar.isShown()) {
                snackbar = Snackbar.make(rootLayout, getString(R.string.please_check_internet_settings), Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
                int primaryColor = ContextCompat.getColor(SearchActivity.this, R.color.primary_color);
                snackbar.setActionTextColor(primaryColor);
                snackbar.show();
            }
        } else {
            // When back online, any snackbar created earlier is dismissed.
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("search");
    }


    /**
     * Decides the status row from the current state. A search in progress shows loading. With no
     * results, a query shorter than three characters leaves the row blank, while "abc" or longer
     * shows the no-results message. Any results leave the row blank.
     */
    public void refreshResults() {
        if (searching) {
            statusAdapter.showLoading();
        } else if (resultsProvider.getCount() == 0) {
            if(TextUtils.isEmpty(query) || query.length() < 3){
                statusAdapter.reset();
            }else{
                statusAdapter.showMessage(getString(R.string.no_results));
            }
        } else {
            statusAdapter.reset();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchicon_notification, menu);
        menu.removeItem(R.id.action_search);
        notificationItem = menu.findItem(R.id.action_notification);
        // Without the action view the item shows its icon, which carries the badge.
        notificationItem.setActionView(null);
        updateNotificationIcon();
        return true;
    }

    /**
     * Unlike the saved screen, the badge is drawn on the menu item's icon, because
     * onCreateOptionsMenu removes the action view.
     */
    private void updateNotificationIcon() {
        if (notificationItem != null) {
            final BadgeDrawable drawable;
            // The BadgeDrawable installed on the first call is reused afterwards, and only its
            // count changes.
            if (notificationItem.getIcon() != null && notificationItem.getIcon() instanceof BadgeDrawable) {
                drawable = (BadgeDrawable) notificationItem.getIcon();
            } else {
                drawable = new BadgeDrawable(activityContext, R.drawable.ic_action_notification);
                notificationItem.setIcon(drawable);
            }

            drawable.setCount(contentObserver.count);
        }
    }

    /**
     * Runs on the main thread through the handler: it marks a search in progress, refreshes the
     * status row and starts a fresh search at offset 0.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searching = true;
            refreshResults();
            performSearch(0);
        }
    };

    private Handler handler;

    /**
     * Each edit cancels the pending runnable first, so only the last edit within the delay
     * actually searches.
     */
    private void onQueryChanged(String newQuery) {
        query = newQuery;
        handler.removeCallbacks(searchRunnable);
        emptyContainer.setVisibility(TextUtils.isEmpty(query) ? View.VISIBLE : View.GONE);
        resultsList.setVisibility(!TextUtils.isEmpty(query) ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(!TextUtils.isEmpty(query) ? View.VISIBLE : View.GONE);
        updateConnectionSnackbar();
        // While offline nothing is scheduled, and the searching flag keeps its previous value.
        if (NetworkUtils.isConnected(this)) {
            if (isSearchReady()) {
                // The flag is set before the delay so that refreshResults below already shows
                // loading.
                searching = true;
                // Search at once after a trailing space or five characters, otherwise debounce
                boolean endsWithSpace = query.endsWith(" ");
                int length = query.length();
                // For example, "card" waits 400 ms, "cardio" (6 characters) runs at once, and "ab
                // " runs at once because of its trailing space.
                handler.postDelayed(searchRunnable, endsWithSpace || length >= 5 ? 0 : 400);
                refreshResults();
            } else {
                // Queries of one or two characters still search, but only after a 500 ms pause;
                // searching is not set for them, so no loading row appears.
                if (!TextUtils.isEmpty(query)) {
                    handler.postDelayed(searchRunnable, 500);
                    refreshResults();
                }
            }
        }
    }

    /**
     * Returns true only when online and the query has at least three characters; for example, "ab"
     * gives false.
     */
    private boolean isSearchReady() {
        boolean connected = NetworkUtils.isConnected(this);
        boolean queryLongEnough = !TextUtils.isEmpty(query) && query.length() >= 3;
        return (connected && queryLongEnough);
    }

    public void performSearch(final int offset) {

        // Marks paging as busy; each branch of the response below ends with finishLoading.
        pagingListener.startLoading();
        final SearchRequest request = new SearchRequest();
        request.setQuery(query);
        // The offset is 0 for a new search, or the loaded result count when paging.
        request.offset = offset;
        DebugLog.log("SearchResult", "Making api call");
        AccountService.execute(this, request, new ResultCallback<SearchRequest>() {
            @Override
            public void onResult(SearchRequest response) {
                // An answer to an older query is dropped; the current query's search is still due.
                if (!query.equals(request.getQuery())) {
                    return;
                }
                // Cleared on every response. On failure the results stay as they were, and the
                // status row and paging end their loading state.
                searching = false;
                if (response.success) {
                    // Results are appended only for paging requests, where offset is above 0; a
                    // new search replaces them.
                    displayResults(offset > 0, request.getResults());
                } else {
                    pagingListener.finishLoading();
                    refreshResults();
                }
            }
        });
    }

    private void displayResults(boolean append, SearchResult[] results) {
        pagingListener.finishLoading();
        // The section receives the query together with each batch of results.
        resultsProvider.setQuery(query);
        if (append) {
            resultsProvider.addResults(results);
        } else {
            resultsProvider.setResults(results);
        }
        refreshResults();
        resultsProvider.notifyChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before the default up navigation runs.
                ColorUtils.hideKeyboard(searchEditText);
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.action_notification:
                Intent notificationIntent;
                if (contentObserver.shareEnabled) {
                    notificationIntent = new Intent(this, ShareActivity.class);
                    startActivity(notificationIntent);

                } else {
                    notificationIntent = AppScreenActivity.createIntent(activityContext, 2);
                    startActivity(notificationIntent);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This pairs with the resolver unregistration in onStop; notifyForDescendants is false, so
        // only exact URI changes are reported.
        getContentResolver().registerContentObserver(ShortcutProvider.CONTENT_URI, false, contentObserver);
        getAppComponent().addBadgeObserver(contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable keeps a debounced search from starting after the activity
        // is destroyed.
        handler.removeCallbacks(searchRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        ColorUtils.hideKeyboard(searchEditText);
        super.onDestroy();
    }
}
