package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.clinical.ui.activity.SearchActivity;
import com.rentavik.clinical.ui.activity.ShareActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.customviews.BadgeDrawable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    private StubServer server;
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
        if (adapter.getItemCount() == 0 || adapter.getItemViewType(0) >>> 16 != 0) {
            return null;
        }
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list(), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        TextView text = (TextView) holder.itemView.findViewById(R.id.status_text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private void layoutList() {
        View frame = (View) list().getParent();
        list().measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
        list().layout(0, 0, frame.getWidth(), frame.getHeight());
    }

    private static void advance(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int matches(String query) {
        JSONArray talks = server.table("talks");
        int count = 0;
        for (int i = 0; i < talks.length(); i++) {
            String words = talks.optJSONObject(i).optString("title") + " " + talks.optJSONObject(i).optString("text");
            count += words.toLowerCase().contains(query) ? 1 : 0;
        }
        return count;
    }

    /** J11: typed letter by letter, the talks found show; a tap opens one; clear starts over. */
    @Test
    public void searchFindsTalks() throws Exception {
        open();
        for (String query : new String[]{"f", "fe", "fev", "feve", "fever"}) {
            type(query);
        }
        TestSupport.await(() -> rows() == 20 && status() == null);
        layoutList();
        TestSupport.screenshot(activity, "search");

        View first = list().getChildAt(0);
        String title = ((TextView) first.findViewById(R.id.search_result_title)).getText().toString();
        first.performClick();
        Intent talk = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(server.find("talks", "title", title).getString("id"), talk.getStringExtra("talk_id"));

        activity.findViewById(R.id.close_image_view).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_search_empty_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.close_image_view).getVisibility());
    }

    /** 500 ms for 1-2 letters, 400 ms from 3, at once from 5 or after a trailing space (the clock drifts a little). */
    @Test
    public void debounceDependsOnTheQuery() throws Exception {
        open();
        type("fe");
        advance(400);
        assertEquals(0, rows());
        advance(100);
        TestSupport.await(() -> rows() > 0 && status() == null);

        type("fev");
        advance(300);
        assertEquals("", status());
        advance(100);
        TestSupport.await(() -> status() == null);

        type("fe ");
        assertEquals("", status());
        TestSupport.await(() -> status() == null);

        type("fever");
        assertEquals("", status());
        TestSupport.await(() -> status() == null);
    }

    /** Loading while searching; "no results" from 3 letters; hidden below 3 and with results. */
    @Test
    public void statusRowFollowsTheSearch() throws Exception {
        open();
        type("zzzz");
        assertEquals("", status());
        advance(400);
        TestSupport.await(() -> activity.getString(R.string.no_results).equals(status()));
        assertEquals(1, rows());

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
        int total = matches("fever");
        assertTrue("the seed must page", total > 20);
        type("fever");
        TestSupport.await(() -> rows() == 20);
        layoutList();
        String firstTitle = ((TextView) list().getChildAt(0).findViewById(R.id.search_result_title)).getText().toString();
        list().scrollBy(0, 100000);
        TestSupport.await(() -> rows() == Math.min(total, 40));
        list().scrollToPosition(0);
        layoutList();
        assertEquals(firstTitle, ((TextView) list().getChildAt(0).findViewById(R.id.search_result_title)).getText().toString());

        type("fever ");
        TestSupport.await(() -> rows() == 20);
    }

    /** Offline: the snackbar offers Connect (Wi-Fi settings) and nothing is searched; online again it goes. */
    @Test
    public void offlineShowsSnackbarWithConnect() throws Exception {
        TestSupport.setOnline(false);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        TextView connect = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Connect", connect.getText().toString());
        connect.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        type("fever");
        advance(1000);
        assertEquals(0, rows());

        TestSupport.setOnline(true);
        type("fevers");
        advance(1000);
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_action));
    }

    /** The item shows the unseen count; it opens Share when sharing is enabled, else the notifications. */
    @Test
    public void notificationItemOpensShareOrNotifications() throws Exception {
        for (String id : new String[]{"x1", "x2"}) {
            ContentValues row = new ContentValues();
            row.put("id", id);
            row.put("title", "Note " + id);
            row.put(InAppMessages.SEEN, 0);
            activityResolver().insert(InAppMessages.CONTENT_URI, row);
        }
        open();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        TestSupport.await(() -> toolbar.getMenu().findItem(R.id.action_notification) != null);
        assertNull(toolbar.getMenu().findItem(R.id.action_search));
        BadgeDrawable badge = (BadgeDrawable) toolbar.getMenu().findItem(R.id.action_notification).getIcon();
        assertEquals(2, badge.getCount());

        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("screen", 0));

        AppSettings.getInstance(TestSupport.app()).put("share_enabled", true);
        ContentValues seen = new ContentValues();
        seen.put(InAppMessages.SEEN, 1);
        activityResolver().update(InAppMessages.CONTENT_URI, seen, "id = ?", new String[]{"x1"});
        TestSupport.await(() -> badge.getCount() == 1);
        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    private static android.content.ContentResolver activityResolver() {
        return TestSupport.app().getContentResolver();
    }
}
