/*
 * Exercises HomeActivity against the stub server: tab switching and headers, submit mode,
 * shortcuts, the alert badge, recreation, back handling, start-up tasks, syncing, pending version
 * notices and deep links. Each test starts the server, marks the device online with location off,
 * and usually signs in u1 with the current version and a sync an hour old, so no migration or
 * account sync is due. Helpers then start Home, idle the main looper before reading the frame's
 * fragment, and drain started services into a list that started checks. Screenshots advance the
 * clock a second first.
 */
package com.rentavik.clinical;

import static com.rentavik.clinical.TestSupport.app;
import static com.rentavik.clinical.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.database.DatabaseContract.LibraryFiles;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.activities.NewSplashActivity;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.HomeActivity;
import com.rentavik.clinical.ui.activity.SearchActivity;
import com.rentavik.clinical.ui.activity.SettingActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.dialog.TopicDialog;
import com.rentavik.clinical.ui.fragments.FeedFragment;
import com.rentavik.clinical.ui.fragments.NotificationsFragment;
import com.rentavik.clinical.ui.fragments.RoundsFragment;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.PharmaHomeActivity;
import com.rentavik.clinical.ui.sections.profile.ProfileFragment;
import com.rentavik.clinical.ui.sections.submit.SubmitFragment;
import com.rentavik.clinical.ui.sections.submit.SubmitTalkActivity;
import com.rentavik.clinical.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Home tabs and header, start-up tasks and deep links; all from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private StubServer server;
    private AppSettings settings;
    /**
     * Started services are consumed when read from the shadow, so their type extras are collected
     * here for later checks; tests clear it to look only at new starts.
     */
    private final List<Integer> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        settings = AppSettings.getInstance(app());
        TestSupport.setOnline(true);
        location(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** u1, same version as before, synced an hour ago. */
    private void signedIn() throws Exception {
        TestSupport.signIn(server, "u1");
        settings.put("version", AppUtils.getVersionCode(app()));
        // One hour is well inside the 72 hours the account sync waits, so Home does not sync on
        // start unless a test moves this time back.
        settings.put("gcmlastsyncts", System.currentTimeMillis() - 3600000L);
    }

    private HomeActivity start(String url) {
        Intent intent = new Intent(app(), HomeActivity.class).setData(url == null ? null : Uri.parse(url));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private boolean started(int type) {
        // Reads until the shadow returns null, keeping every type seen, since each read removes
        // the service from the shadow.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            services.add(i.getIntExtra("type", 0));
        }
        return services.contains(type);
    }

    /** The latest started activity's class name (Robolectric hands out the latest first). */
    private static String next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Fragment shown(HomeActivity a) {
        // Idling first lets pending fragment transactions commit before the frame is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void screenshot(Activity a, String name) throws Exception {
        // One second of main-thread time lets delayed posts and animations finish so the image
        // shows the settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.screenshot(a, name);
    }

    private static TabLayout.Tab tab(HomeActivity a, int index) {
        return ((TabLayout) a.findViewById(R.id.tab)).getTabAt(index);
    }

    private static TextView view(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Location providers on with a known fix, or off. */
    private void location(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // Only latitude is set; the location test later compares the server's latitude to 12.97
        // within 1e-6.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.97);
        // With providers off, the last known fix is null as well, so no location can be sent.
        shadowOf(lm).setLastKnownLocation(here.getProvider(), on ? here : null);
    }

    /** Waits for the start-up task on the app's background thread, and a little for what it sent. */
    private static void startupDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the start-up task, so once it runs that task has ended;
        // the sleep and idle then let results posted back to the main thread arrive.
        app().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tabs in both first_tab orders, their headers and what they open; the profile edit screen. */
    @Test
    public void tabsSwitchScreensAndHeader() throws Exception {
        signedIn();
        ContentValues file = new ContentValues();
        file.put("id", "f1");
        file.put("title", "Hypertension guideline");
        // One library row is inserted so the library tab's list has exactly one item to click.
        app().getContentResolver().insert(LibraryFiles.CONTENT_URI, file);
        // first runs 1 then 0: with 1 the first tab shows rounds and the third the feed, with 0
        // they swap.
        for (int first = 1; first >= 0; first--) {
            settings.put("first_tab", first);
            HomeActivity home = start(null);
            assertSame(first == 1 ? RoundsFragment.class : FeedFragment.class, shown(home).getClass());
            // Tab 1 is selected on the way to tab 2 so the switch away from a different tab is
            // exercised as well.
            tab(home, 1).select();
            tab(home, 2).select();
            assertSame(first == 1 ? FeedFragment.class : RoundsFragment.class, shown(home).getClass());
            screenshot(home, "home_tab1_first" + first);
            tab(home, 0).select();
            screenshot(home, "home_tab0_first" + first);
        }
        // first_tab was left at 0 by the loop's last pass.
        HomeActivity home = start(null);
        tab(home, 1).select();
        ListView library = (ListView) shown(home).getView().findViewById(android.R.id.list);
        await(() -> library.getCount() == 1);
        library.performItemClick(library.getChildAt(0), 0, 0);
        assertEquals(SingleFragmentActivity.class.getName(), next(home));
        home.findViewById(R.id.search_frame).performClick();
        assertEquals(SearchActivity.class.getName(), next(home));
        tab(home, 3).select();
        assertSame(NotificationsFragment.class, shown(home).getClass());
        // The notifications tab sets its own header title from the string resource.
        assertEquals(home.getString(R.string.notifications), text(home.getWindow().getDecorView(), R.id.title));
        screenshot(home, "home_tab3");
        tab(home, 4).select();
        assertSame(ProfileFragment.class, shown(home).getClass());
        // The first name "Asha" comes from the stub server's record for u1.
        assertEquals("Asha", text(home.getWindow().getDecorView(), R.id.profile_first_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_button).getVisibility());
        screenshot(home, "home_tab4");
        home.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        // On the profile tab the header title opens the profile editor.
        home.findViewById(R.id.title).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), edit.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(SingleFragmentActivity.class, edit).setup().get();
        TextView firstName = view(editor, R.id.profile_first_name);
        firstName.setText("Asha-Mae");
        screenshot(editor, "home_profile_edit");
        editor.findViewById(R.id.profile_save).performClick();
        await(editor::isFinishing);
        // Saving writes to both the server's user record and the app's cached profile, and both
        // are checked.
        assertEquals("Asha-Mae", server.find("users", "id", "u1").getString("firstName"));
        assertEquals("Asha-Mae", app().getProfile().firstName);
    }

    /** Submit mode: enter, cancel, enter again and post a talk; result 1 ends it on the first tab. */
    @Test
    public void submitModeEntersCancelsAndEndsOnPostedTalk() throws Exception {
        signedIn();
        HomeActivity home = start(null);
        View submit = home.findViewById(R.id.submit);
        tab(home, 3).select();
        submit.performClick();
        // Entering submit mode marks the button selected and turns its label into the cancel text.
        assertTrue(submit.isSelected());
        assertSame(SubmitFragment.class, shown(home).getClass());
        assertEquals(home.getString(R.string.text_submit_cancel), text(submit, R.id.activity_home_submit_text));
        screenshot(home, "home_submit");
        submit.performClick();
        assertFalse(submit.isSelected());
        // Cancelling returns to the first tab, not to tab 3 where submit mode was entered; with no
        // first_tab stored, that tab shows the feed.
        assertSame(FeedFragment.class, shown(home).getClass());
        assertTrue(tab(home, 0).isSelected());

        submit.performClick();
        shown(home).getView().findViewById(R.id.submit_write).performClick();
        // The compose screen is started for a result, which is replayed into Home below.
        Intent compose = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity writer = Robolectric.buildActivity(SubmitTalkActivity.class, compose).setup().get();
        view(writer, R.id.submit_title).setText("Fever after travel");
        view(writer, R.id.submit_text).setText("Which tests first?");
        screenshot(writer, "home_submit_compose");
        writer.findViewById(R.id.submit_post).performClick();
        await(writer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        assertNotNull(server.find("talks", "title", "Fever after travel"));

        // The writer's RESULT_OK is handed back to Home by hand, which leaves submit mode on the
        // first tab.
        shadowOf(home).receiveResult(compose, Activity.RESULT_OK, null);
        assertFalse(submit.isSelected());
        assertSame(FeedFragment.class, shown(home).getClass());
    }

    /** Shortcuts: loaded, titles cut to 5, icons whitened and cached, opened; drugs; "more" → tab 1. */
    @Test
    public void shortcutsAreLoadedCachedAndOpened() throws Exception {
        signedIn();
        HomeActivity home = start(null);
        View journals = home.findViewById(R.id.journal_layout);
        // Shortcuts are cached in the settings under their view id as a string; waiting for that
        // key means the load has finished.
        await(() -> settings.getString(String.valueOf(R.id.journal_layout), null) != null);
        // Titles are cut to five characters: "Journals" shows as "Journ".
        assertEquals("Journ", text(journals, android.R.id.text1));
        // The icon view's tag holds the URL its image came from, built from the server's base URL.
        assertEquals(server.url() + "icons/journals.png", journals.findViewById(android.R.id.icon).getTag());
        screenshot(home, "home_shortcuts");
        journals.performClick();
        assertEquals("https://journals.example.org/cardiology", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.drugs_layout).performClick();
        assertEquals(PharmaHomeActivity.class.getName(), next(home));
        // The shortcut "more" entry selects the library tab, tab 1.
        home.findViewById(R.id.shortcut_layout).performClick();
        assertTrue(tab(home, 1).isSelected());

        // With the server gone, a new Home still shows titles from the cache: "Guides" cut to
        // "Guide".
        server.stop();
        assertEquals("Guide", text(start(null).findViewById(R.id.guides_layout), android.R.id.text1));
    }

    /** The alert tab's badge: the unseen count, 99 at most, hidden when all are seen. */
    @Test
    public void badgeFollowsUnseenNotifications() throws Exception {
        signedIn();
        HomeActivity home = start(null);
        TextView badge = (TextView) tab(home, 3).getCustomView().findViewById(R.id.tab_notification);
        assertEquals(View.GONE, badge.getVisibility());
        // 120 unseen rows push the count past the cap, so the badge must stop at 99.
        for (int i = 0; i < 120; i++) {
            ContentValues row = new ContentValues();
            row.put("id", "x" + i);
            row.put(InAppMessages.SEEN, 0);
            app().getContentResolver().insert(InAppMessages.CONTENT_URI, row);
            if (i == 1) {
                // After two inserts the badge has appeared and shows "2".
                await(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
                screenshot(home, "home_badge");
            }
        }
        await(() -> "99".equals(badge.getText().toString()));
        ContentValues seen = new ContentValues();
        seen.put(InAppMessages.SEEN, 1);
        // Marking every row seen brings the count to zero, which hides the badge.
        app().getContentResolver().update(InAppMessages.CONTENT_URI, seen, null, null);
        await(() -> badge.getVisibility() == View.GONE);
    }

    /** A recreated Home shows one fragment in its frame, not the restored one and a new one. */
    @Test
    public void recreationKeepsOneFragment() throws Exception {
        signedIn();
        // recreate() restores the saved fragments, so a Home that also adds a new one would leave
        // two in the frame.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        shown(home.get());
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.frame).count());
    }

    /** Reselecting refreshes the library and the profile; back returns to the first tab, then finishes. */
    @Test
    public void reselectRefreshesAndBackGoesToFirstTab() throws Exception {
        signedIn();
        settings.put("first_tab", 1);
        HomeActivity home = start(null);
        // The type 7 start at launch is drained and cleared, so the next wait sees only the start
        // caused by reselecting.
        await(() -> started(7));
        services.clear();
        // Tab 0 is already selected, so this select is a reselect.
        tab(home, 0).select();
        await(() -> started(7));
        tab(home, 4).select();
        shown(home);
        // The server record changes after the profile has loaded; only a refresh on reselect can
        // bring the new name onto the screen.
        server.find("users", "id", "u1").put("firstName", "Asha-Mae");
        tab(home, 4).select();
        await(() -> "Asha-Mae".equals(text(home.getWindow().getDecorView(), R.id.profile_first_name)));
        // The first back goes from tab 4 to tab 0; a back press on tab 0 finishes the activity.
        home.onBackPressed();
        assertTrue(tab(home, 0).isSelected());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        settings.put("first_tab", 0);
        HomeActivity second = start(null);
        // The same rule holds with first_tab 0, starting from tab 3.
        tab(second, 3).select();
        second.onBackPressed();
        assertTrue(tab(second, 0).isSelected());
        assertFalse(second.isFinishing());
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    /** No session: a splash screen, the legacy one for old data (finish() in onCreate skips onStart). */
    @Test
    public void notLoggedInOpensSplash() {
        // Only create runs, because Home finishes in onCreate when there is no session.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertTrue(home.isFinishing());
        assertEquals(NewSplashActivity.class.getName(), next(home));
        // An e-mail in the legacy preference file marks old data, which sends the user to the
        // older splash screen.
        app().getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE).edit().putString("myemail", "a@b.example").commit();
        assertEquals(SplashActivity.class.getName(), next(Robolectric.buildActivity(HomeActivity.class).create().get()));
    }

    /** A first start records the install date once, lists, syncs the account and the location. */
    @Test
    public void firstStartRunsStartupTasks() throws Exception {
        TestSupport.signIn(server, "u1");
        // Location is on, so the first start also sends the fix to the server.
        location(true);
        start(null);
        await(() -> started(7) && started(8) && settings.getLong("gcmlastsyncts", -1L) > 0
                && server.find("users", "id", "u1").has("latitude"));
        assertEquals(12.97, server.find("users", "id", "u1").getDouble("latitude"), 1e-6);
        assertTrue(settings.getLong("location_last_sync_ts", -1L) > 0);
        assertTrue(settings.getBoolean("share_enabled", false));
        assertEquals(4, settings.getInt("notificationtype", 0));
        long installed = settings.getLong("installed_tsp", -1L);
        assertTrue(installed > 0);
        // Five milliseconds make sure a second write of the install time would differ from the
        // first.
        Thread.sleep(5);
        services.clear();
        start(null);
        await(() -> started(8));
        // The second start runs service type 8 again but keeps the first install time.
        assertEquals(installed, settings.getLong("installed_tsp", -1L));
    }

    /** A changed version migrates and waits for the topic dialog; a session without profile signs up again. */
    @Test
    public void versionChangeShowsTopicDialogThenWorks() throws Exception {
        signedIn();
        settings.put("version", 0);
        // Removing the stored user JSON and resetting the session leaves a session with no
        // profile, which start-up must fetch again.
        settings.remove("user_json");
        app().resetSession();
        assertNull(app().getProfile());
        start(null);
        await(() -> ShadowDialog.getLatestDialog() instanceof TopicDialog && app().getProfile() != null);
        assertTrue(settings.getBoolean("topic_dialog_shown", false));
        assertTrue(settings.getInt("old_db_version", -1) > -1);
        assertEquals("Asha", app().getProfile().firstName);
        // Service type 7 waits while the topic dialog is open and starts only after it is
        // dismissed.
        assertFalse(started(7));
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> started(7) && started(8));
    }

    /** The account syncs after 72 h only when online; the location every 7 days. */
    @Test
    public void syncsOnlyWhenDueAndOnline() throws Exception {
        signedIn();
        // 73 hours is past the 72-hour limit, so the sync is due and only the offline state holds
        // it back.
        long stale = System.currentTimeMillis() - 73 * 3600000L;
        settings.put("gcmlastsyncts", stale);
        TestSupport.setOnline(false);
        start(null);
        // Nothing observable changes when the sync is skipped, so the helper waits for the
        // start-up task to end before checking.
        startupDone();
        assertEquals(stale, settings.getLong("gcmlastsyncts", -1L));

        location(true);
        // Six days is under the seven-day location limit, so the fix is not sent even though
        // location is on and the device is online.
        long recent = System.currentTimeMillis() - 6 * 24 * 3600000L;
        settings.put("location_last_sync_ts", recent);
        TestSupport.setOnline(true);
        start(null);
        await(() -> settings.getLong("gcmlastsyncts", -1L) > stale);
        startupDone();
        assertEquals(recent, settings.getLong("location_last_sync_ts", -1L));
        assertFalse(server.find("users", "id", "u1").has("latitude"));
    }

    /** A pending version notification, shown once: type 4 as a snackbar, others as a dialog. */
    @Test
    public void pendingNotificationAsSnackbarOrDialog() throws Exception {
        signedIn();
        String pending = new JSONObject().put("title", "Update available")
                .put("description", "Please update").put("url", "https://update.example.org/").toString();
        // The key's spelling is the one the app reads.
        settings.put("vesionnotificationjson", pending);
        settings.put("notificationtype", 4);
        HomeActivity home = start(null);
        await(() -> {
            // The snackbar appears after a delay, so each poll moves the main clock 200 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return home.findViewById(R.id.snackbar_text) != null;
        });
        assertEquals("Please update", text(home.getWindow().getDecorView(), R.id.snackbar_text));
        screenshot(home, "home_snackbar");
        // The pending notice is removed once shown, so it is shown only once.
        assertNull(settings.getString("vesionnotificationjson", null));

        settings.put("vesionnotificationjson", pending);
        settings.put("notificationtype", 1);
        start(null);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Update available", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle));
        assertNull(settings.getString("vesionnotificationjson", null));
    }

    /** A link resolves to Home, which hands it on and opens its talk once; contentType opens each kind. */
    @Test
    public void deepLinksOpenContent() throws Exception {
        signedIn();
        // The BROWSABLE category is what makes this link resolve to Home; the plain VIEW intent
        // registered below resolves to the browser instead.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic.example/open?contentID=t2&contentType=talk"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Registering a browser for the bare link gives Home somewhere to hand the link on to.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link.getData()), browser);
        ActivityInfo target = app().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(HomeActivity.class.getName(), target.name);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(link).setClassName(target.packageName, target.name)).setup();
        HomeActivity home = controller.get();
        // Home starts the talk screen and passes the link to the browser; the two starts are read
        // back in the order the helper returns them.
        assertEquals(TalkDetailActivity.class.getName(), next(home));
        assertEquals("org.example.browser.Main", next(home));
        // A full stop and restart starts nothing more, so the link is handled only once per
        // intent.
        controller.pause().stop().restart().start().resume();
        assertNull(next(home));

        // contentType is matched in any case, as "CASE" shows; "video" starts no screen.
        Object[][] kinds = {{"case_flip", FlipCaseActivity.class}, {"CASE", CaseDetailsActivity.class},
                {"file", SingleFragmentActivity.class}, {"pharma", MoleculeDetailActivity.class}, {"video", null}};
        for (Object[] kind : kinds) {
            Intent intent = shadowOf(start("clinical://open?contentID=c1&contentType=" + kind[0])).getNextStartedActivity();
            assertEquals(kind[1] == null ? null : ((Class<?>) kind[1]).getName(),
                    intent == null ? null : intent.getComponent().getClassName());
            if (kind[1] == CaseDetailsActivity.class) {
                // The case screen also gets the link's contentID as its case_id extra.
                assertEquals("c1", intent.getStringExtra("case_id"));
            }
        }
    }
}
