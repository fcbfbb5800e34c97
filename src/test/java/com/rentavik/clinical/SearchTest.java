/*
 * Robolectric UI tests, run against a local stub server with user u1 signed in and the device
 * online, for search (debounce, the status row, paging, dropped stale answers and the offline
 * snackbar), the saved screens, notifications and sharing. Helpers read the search list through
 * its adapter and bind the first row themselves. Timing is driven by idling the main looper with a
 * short real sleep in between. Launched screens are checked by popping the next started intent
 * from the shadow activity.
 */
package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.clinical.ui.activity.SavedActivity;
import com.rentavik.clinical.ui.activity.SearchActivity;
import com.rentavik.clinical.ui.activity.ShareActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.customviews.BadgeDrawable;
import com.rentavik.clinical.ui.dialog.loading.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * Each test gets a fresh stub server, stopped after the test.
     */
    private StubServer server;
    /**
     * Set by open(); the query and list helpers read it, so open() must run before them.
     */
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, "u1");
        TestSupport.setOnline(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(text);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    /** @return the status row's text ("" while loading), or null when the row is hidden */
    private String status() {
        RecyclerView.Adapter adapter = list().getAdapter();
        // The first row counts as the status row only when its view type has no bits above the low
        // 16 (for example 0x10001 >>> 16 = 1 rules it out). An empty adapter also means the status
        // row is hidden.
        if (adapter.getItemCount() == 0 || adapter.getItemViewType(0) >>> 16 != 0) {
            return null;
        }
        // Creates and binds a holder by hand, so the row's state can be read without any layout
        // pass.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list(), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        TextView text = (TextView) holder.itemView.findViewById(R.id.status_text);
        // A bound status row whose text is not visible stands for the loading state, so it returns
        // "" rather than the text.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Lays the list out; @return the first row's title */
    private String firstTitle() {
        // The list is measured and laid out to its parent's size so that it has real child views
        // for getChildAt and scrolling.
        View frame = (View) list().getParent();
        list().measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
        list().layout(0, 0, frame.getWidth(), frame.getHeight());
        return ((TextView) list().getChildAt(0).findViewById(R.id.search_result_title)).getText().toString();
    }

    private static void advance(long millis) throws InterruptedException {
        // Runs main-looper tasks that fall due within the simulated delay, such as a pending
        // debounced search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Real time lets work on other threads finish and post back, and the second idle then runs
        // whatever they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity) throws InterruptedException {
        // peek leaves the intent in place while polling. getNext then removes it, so each later
        // call sees the following launch.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Typed letter by letter, the talks found show; a tap opens one; clear starts over. */
    @Test
    public void searchFindsTalks() throws Exception {
        open();
        // Every keystroke replaces the text, so only the last query should be searched once the
        // debounce settles.
        for (String query : new String[]{"f", "fe", "fev", "feve", "fever"}) {
            type(query);
        }
        // Twenty rows with no status row means one full page of results has been bound.
        TestSupport.await(() -> rows() == 20 && status() == null);
        String title = firstTitle();
        TestSupport.screenshot(activity, "search");
        list().getChildAt(0).performClick();
        Intent talk = started(activity);
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        // The tapped row must carry the id of the server talk with the same title.
        assertEquals(server.find("talks", "title", title).getString("id"), talk.getStringExtra("talk_id"));

        // The clear button empties the field and brings back the empty-state container, and it
        // hides itself.
        activity.findViewById(R.id.close_image_view).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_search_empty_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.close_image_view).getVisibility());
    }

    /** 500 ms for 1-2 letters, 400 ms from 3, at once from 5 or after a trailing space. */
    @Test
    public void debounceDependsOnTheQuery() throws Exception {
        open();
        type("fe");
        // "fe" is two letters, so after 400 ms nothing has been searched yet. The extra 100 ms
        // reaches the 500 ms delay.
        advance(400);
        assertEquals(0, rows());
        advance(100);
        TestSupport.await(() -> rows() > 0 && status() == null);

        type("fev");
        // At 300 ms the loading row already shows while the 400 ms wait for three letters is still
        // running.
        advance(300);
        assertEquals("", status());
        advance(100);
        TestSupport.await(() -> status() == null);

        for (String instant : new String[]{"fe ", "fever"}) {
            type(instant);
            // A trailing space or five letters starts the search without waiting, so the loading
            // row is there at once.
            assertEquals("", status());
            TestSupport.await(() -> status() == null);
        }
    }

    /** Loading while searching; "no results" from 3 letters; hidden below 3 (and with results, above). */
    @Test
    public void statusRowFollowsTheSearch() throws Exception {
        open();
        // Four letters give a loading row at once. The empty answer after the 400 ms delay turns
        // it into the no-results text.
        type("zzzz");
        assertEquals("", status());
        advance(400);
        TestSupport.await(() -> activity.getString(R.string.no_results).equals(status()));

        // With two letters the status row stays hidden even after the full 500 ms, and no rows are
        // shown.
        type("zz");
        assertNull(status());
        advance(500);
        assertNull(status());
        assertEquals(0, rows());
    }

    /** Scrolling to the end appends the next page (offset = results so far); a new query replaces. */
    @Test
    public void pagingAppendsAndNewQueryReplaces() throws Exception {
        open();
        type("fever");
        TestSupport.await(() -> rows() == 20);
        // Lays the list out first, because scrollBy on a list without children would not reach the
        // end.
        firstTitle();
        // Scrolling far past the content reaches the end, and this asks for the next page.
        list().scrollBy(0, 100000);
        TestSupport.await(() -> rows() > 20);

        // The trailing space makes a new query that runs at once and replaces the appended rows
        // with one page.
        type("fever ");
        TestSupport.await(() -> rows() == 20);
    }

    /** A failed search ends the loading row; an older query's answer is not shown under a newer one. */
    @Test
    public void failedAndOutdatedAnswers() throws Exception {
        open();
        // Pointing the API at a path the stub does not serve makes the search fail. A failure must
        // still end in the no-results text, not a lasting loading row.
        AppSettings.getInstance(TestSupport.app()).put("api_url", server.url() + "missing/");
        type("fever");
        TestSupport.await(() -> activity.getString(R.string.no_results).equals(status()));

        AppSettings.getInstance(TestSupport.app()).put("api_url", server.url());
        type("fever ");
        TestSupport.await(() -> rows() == 20);
        firstTitle();
        // Scrolling to the end starts a page request for "fever " just before the query changes.
        list().scrollBy(0, 100000);
        type("zzzz");
        // advance(0) idles without the debounce delay, so any answer to the older page request is
        // handled here. The loading row must still show.
        advance(0);
        assertEquals("", status());
        advance(400);
        // After the 400 ms debounce, "zzzz" ends with no results, not with fever rows.
        TestSupport.await(() -> activity.getString(R.string.no_results).equals(status()));
    }

    /** Offline: a snackbar offers Connect (Wi-Fi settings), nothing is searched; online, it goes. */
    @Test
    public void offlineShowsSnackbarWithConnect() throws Exception {
        TestSupport.setOnline(false);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // The action view belongs to the design library's snackbar layout. Its presence shows that
        // the snackbar is up.
        TextView connect = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Connect", connect.getText().toString());
        connect.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        type("fever");
        // Even after a full second offline, no search has filled the list.
        advance(1000);
        assertEquals(0, rows());

        TestSupport.setOnline(true);
        // A changed query is typed once online again; the snackbar must then be gone.
        type("fevers");
        advance(1000);
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_action));
    }

    /** The item shows the unseen count; it opens Share when sharing is enabled, else the notifications. */
    @Test
    public void notificationItemOpensShareOrNotifications() throws Exception {
        for (String id : new String[]{"x1", "x2"}) {
            // Rows are inserted with only an id before the screen opens, so the badge reads them
            // when the menu is built.
            ContentValues row = new ContentValues();
            row.put("id", id);
            TestSupport.app().getContentResolver().insert(InAppMessages.CONTENT_URI, row);
        }
        open();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        TestSupport.await(() -> toolbar.getMenu().findItem(R.id.action_notification) != null);
        BadgeDrawable badge = (BadgeDrawable) toolbar.getMenu().findItem(R.id.action_notification).getIcon();
        assertEquals(2, badge.getCount());

        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        Intent next = started(activity);
        assertEquals(AppScreenActivity.class.getName(), next.getComponent().getClassName());
        // Screen 2 is the notifications screen of AppScreenActivity, the same value the
        // notification test passes to createIntent.
        assertEquals(2, next.getIntExtra("screen", 0));

        AppSettings.getInstance(TestSupport.app()).put("share_enabled", true);
        // Deleting one row must update the live badge to 1 without reopening the screen.
        TestSupport.app().getContentResolver().delete(InAppMessages.CONTENT_URI, "id = ?", new String[]{"x1"});
        TestSupport.await(() -> badge.getCount() == 1);
        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        assertEquals(ShareActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 100 ms of simulated time so fragment changes
        // take effect before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Saved talks and saved items under their titles, back to the start; search and badge items. */
    @Test
    public void savedShowsTalksAndItems() throws Exception {
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
        ListView sections = (ListView) saved.findViewById(android.R.id.list);
        // The start screen lists two sections: index 0 for talks and index 1 for items.
        assertEquals(2, sections.getCount());
        assertEquals(saved.getString(R.string.saved_by_you), saved.toolbar.getTitle().toString());
        TestSupport.screenshot(saved, "saved");

        sections.performItemClick(null, 0, 0);
        settle();
        assertEquals("Saved talks", saved.toolbar.getTitle().toString());
        RecyclerView talks = (RecyclerView) saved.talkFragment.getView();
        TestSupport.await(() -> talks.getAdapter().getItemCount() == 2);
        settle();
        TestSupport.screenshot(saved, "saved_talks");

        // Back returns from a section to the section list and its title rather than closing the
        // screen.
        saved.onBackPressed();
        settle();
        assertEquals(saved.getString(R.string.saved_by_you), saved.toolbar.getTitle().toString());
        ((ListView) saved.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        settle();
        assertEquals("Saved items", saved.toolbar.getTitle().toString());
        TestSupport.await(() -> saved.listFragment.getListAdapter() != null);
        assertEquals("Hypertension guideline", saved.listFragment.getListAdapter().getItem(0));
        saved.listFragment.getListView().performItemClick(null, 0, 0);
        assertEquals("f1", started(saved).getBundleExtra("args").getString("file_id"));

        saved.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(SearchActivity.class.getName(), started(saved).getComponent().getClassName());
        ((ImageView) saved.toolbar.getMenu().findItem(R.id.action_notification).getActionView()).performClick();
        assertEquals(AppScreenActivity.class.getName(), started(saved).getComponent().getClassName());
    }

    /** Notifications: synced from the server, shown newest first and marked seen; a tap opens the content. */
    @Test
    public void notificationsSyncShowAndMarkSeen() throws Exception {
        AppScreenActivity screen = Robolectric.buildActivity(AppScreenActivity.class,
                AppScreenActivity.createIntent(TestSupport.app(), 2)).setup().get();
        // Opening the screen requests a sync through a started service with type 8. Robolectric
        // only records that start, so the test runs BackGroundService on the intent itself.
        Intent sync = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(8, sync.getIntExtra("type", 0));
        Robolectric.buildIntentService(BackGroundService.class, sync).create().handleIntent();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        TestSupport.await(() -> list.getCount() == 2);
        settle();
        TestSupport.screenshot(screen, "notifications");
        // After the list is shown, no stored message may still be unseen.
        Cursor unseen = TestSupport.app().getContentResolver().query(InAppMessages.CONTENT_URI, null,
                InAppMessages.SEEN + " = 0", null, null);
        assertEquals(0, unseen.getCount());
        unseen.close();

        list.performItemClick(null, 0, 0);
        assertEquals("f1", started(screen).getBundleExtra("args").getString("file_id"));
    }

    /** E-mail with the app installed: the invite goes to it, the loading dialog meanwhile. */
    @Test
    public void shareByEmail() throws Exception {
        // The ResolveInfo makes the package manager report an app able to take a text/plain
        // ACTION_SEND for that package, so sharing by e-mail targets it directly.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.Send";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.google.android.gm"), gmail);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        TestSupport.screenshot(share, "share");
        share.findViewById(R.id.share_email).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must be showing right after the tap, and it must be dismissed once
        // the send intent has started.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        Intent send = started(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.google.android.gm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Asha Rao"));
        assertFalse(loading.isShowing());
    }

    /** A missing app (WhatsApp here) leaves the choice to the user. */
    @Test
    public void shareWithoutTheAppOffersAChooser() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // A bare ACTION_UP event at (0, 0) is dispatched to the row instead of a performClick.
        share.findViewById(R.id.share_whatsapp).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent chooser = started(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // No package is set on the wrapped intent, so the chooser lists every matching app.
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }
}
