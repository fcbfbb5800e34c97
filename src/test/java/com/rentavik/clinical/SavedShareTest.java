package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.AppScreenActivity;
import com.rentavik.clinical.ui.activity.SavedActivity;
import com.rentavik.clinical.ui.activity.SearchActivity;
import com.rentavik.clinical.ui.activity.ShareActivity;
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
public class SavedShareTest {

    private StubServer server;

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

    private static Intent started(Activity activity) throws InterruptedException {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** J12: saved talks and saved items under their titles, back to the start; search and badge items. */
    @Test
    public void savedShowsTalksAndItems() throws Exception {
        SavedActivity activity = Robolectric.buildActivity(SavedActivity.class).setup().get();
        ListView sections = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, sections.getCount());
        assertEquals(activity.getString(R.string.saved_by_you), activity.toolbar.getTitle().toString());
        TestSupport.screenshot(activity, "saved");

        sections.performItemClick(null, 0, 0);
        settle();
        assertEquals("Saved talks", activity.toolbar.getTitle().toString());
        RecyclerView talks = (RecyclerView) activity.talkFragment.getView();
        TestSupport.await(() -> talks.getAdapter().getItemCount() == 2);
        settle();
        TestSupport.screenshot(activity, "saved_talks");

        activity.onBackPressed();
        settle();
        assertEquals(activity.getString(R.string.saved_by_you), activity.toolbar.getTitle().toString());
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        settle();
        assertEquals("Saved items", activity.toolbar.getTitle().toString());
        TestSupport.await(() -> activity.listFragment.getListAdapter() != null);
        assertEquals("Hypertension guideline", activity.listFragment.getListAdapter().getItem(0));
        activity.listFragment.getListView().performItemClick(null, 0, 0);
        assertEquals("f1", started(activity).getStringExtra("talk_id"));

        activity.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(SearchActivity.class.getName(), started(activity).getComponent().getClassName());
        ((ImageView) activity.toolbar.getMenu().findItem(R.id.action_notification).getActionView()).performClick();
        assertEquals(AppScreenActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    /** Notifications: synced from the server, then shown newest first and marked seen; a tap opens the content. */
    @Test
    public void notificationsSyncShowAndMarkSeen() throws Exception {
        AppScreenActivity activity = Robolectric.buildActivity(AppScreenActivity.class,
                AppScreenActivity.createIntent(TestSupport.app(), 2)).setup().get();
        Intent sync = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(8, sync.getIntExtra("type", 0));
        Robolectric.buildIntentService(BackGroundService.class, sync).create().handleIntent();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        TestSupport.await(() -> list.getCount() == 2);
        settle();
        TestSupport.screenshot(activity, "notifications");
        Cursor unseen = TestSupport.app().getContentResolver().query(InAppMessages.CONTENT_URI, null,
                InAppMessages.SEEN + " = 0", null, null);
        assertEquals(0, unseen.getCount());
        unseen.close();

        list.performItemClick(null, 0, 0);
        assertEquals("f1", started(activity).getStringExtra("talk_id"));
    }

    private static void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName), info);
    }

    /** J14: e-mail with the app installed: the invite goes to it, the loading dialog meanwhile. */
    @Test
    public void shareByEmail() throws Exception {
        install("com.google.android.gm");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        TestSupport.screenshot(activity, "share");
        activity.findViewById(R.id.share_email).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        Intent send = started(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.google.android.gm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Asha Rao"));
        assertFalse(loading.isShowing());
    }

    /** A missing app (WhatsApp here) or "other" lets the user choose. */
    @Test
    public void shareWithoutTheAppOffersAChooser() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        activity.findViewById(R.id.share_whatsapp).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        activity.findViewById(R.id.invite_other_way).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
    }
}
