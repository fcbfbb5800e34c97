/*
 * Robolectric tests for the settings screen and the error report screen, each run with user u1
 * signed in against a stub server and a fresh SettingActivity. They cover where each settings row
 * leads, both online and offline, and the debug-only rows when the release flag is off. They also
 * cover the confirmed offline-files switch, sign-out that waits for background listing work, and a
 * report the server refuses while empty. The helpers for clicking, pressing dialog buttons and
 * reading launches come from TestSupport and SignupTest.
 */
package com.rentavik.clinical;

import static com.rentavik.clinical.SignupTest.*;
import static com.rentavik.clinical.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.rentavik.clinical.config.AppConfig;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.activity.*;
import com.rentavik.clinical.ui.dialog.TopicDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private StubServer server;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signIn(server, "u1");
        settings = start(SettingActivity.class, null);
    }

    @After
    public void stopServer() {
        // IS_RELEASE is a static flag that one test turns off, so it is put back here to keep it
        // from leaking into later tests.
        AppConfig.IS_RELEASE = true;
        server.stop();
    }

    /**
     * Each row opens its screen, page, dialog or the store; offline, rating and speciality only
     * toast. The non-release build shows index statistics and sends test pushes.
     */
    @Test
    public void rowsOpenTheirPages() throws Exception {
        screenshot(settings, "settings");
        click(settings, R.id.speciality);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TopicDialog);
        // rows[i] must lead to targets[i], so both arrays must keep the same length and order.
        int[] rows = {R.id.invite, R.id.user_stories, R.id.about_us, R.id.report_copyright, R.id.contact_us};
        Class<?>[] targets = {ShareActivity.class, WebViewActivity.class, WebViewActivity.class,
                ReportErrorActivity.class, ReportErrorActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            next(targets[i]);
        }
        click(settings, R.id.consent_form);
        assertEquals("http://clinic.example/consent.html", next(WebViewActivity.class).getStringExtra("url"));
        click(settings, R.id.privacy_and_terms);
        assertEquals("https://clinic.example/terms.html", next(WebViewActivity.class).getStringExtra("url"));
        click(settings, R.id.action_rate_us);
        assertEquals("market://details?id=com.rentavik.clinical", next().getDataString());
        // Offline, rate-us and speciality each show one toast, two in all, and launch nothing.
        setOnline(false);
        click(settings, R.id.action_rate_us);
        click(settings, R.id.speciality);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app()).getNextStartedActivity());

        AppConfig.IS_RELEASE = false;
        // The screen is built again after the flag flips, so the non-release rows take effect.
        settings = start(SettingActivity.class, null);
        click(settings, R.id.speciality);
        assertTrue(message().startsWith("Library Index Count:0"));
        click(settings, R.id.developer_option);
        // Each developer-option tap posts one test notification, hence two.
        click(settings, R.id.developer_option);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 2);
    }

    /** Cancel changes nothing; confirm changes box, text and setting together (+ listing). */
    @Test
    public void offlineSwitchOnlyAfterConfirming() {
        CheckBox box = settings.findViewById(R.id.offlinecheckbox);
        // Cancel runs first and then confirm. Each pass checks that the box and the stored setting
        // agree.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(string(R.string.go_offline_msg), message());
            press(button);
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, box.isChecked());
            assertEquals(box.isChecked(), AppSettings.getInstance(app()).getBoolean("keep_files_offline", false));
        }
        assertEquals("Keep files offline: Yes", text(settings, R.id.offlinecheckbox_text));
        assertEquals(7, serviceType());
    }

    /** Sign-out after confirming clears the data → splash, waiting for running background work. */
    @Test
    public void signOutWaitsForBackgroundWork() throws Exception {
        click(settings, R.id.signout);
        press(AlertDialog.BUTTON_NEGATIVE);
        // While background work is marked running, a confirmed sign-out starts nothing until the
        // listing-completed broadcast arrives.
        AppSettings.getInstance(app()).put("isbackgroundrunning", true);
        click(settings, R.id.signout);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(app()).getNextStartedActivity());
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(AppConfig.Broadcasts.LISTING_COMPLETED.getAction(0)));
        next(SplashActivity.class);
        assertFalse(app().getSession().isLoggedIn());

        signIn(server, "u1");
        // The second sign-out has no running work marked, so it reaches the splash screen at once.
        settings = start(SettingActivity.class, null);
        click(settings, R.id.signout);
        press(AlertDialog.BUTTON_POSITIVE);
        next(SplashActivity.class);
        assertFalse(app().getSession().isLoggedIn());
    }

    /** The server refuses an empty report and keeps a real one. */
    @Test
    public void reportNeedsAMessage() throws Exception {
        ReportErrorActivity report = start(ReportErrorActivity.class, null);
        click(report, R.id.report_send);
        await(() -> "Please describe the problem".equals(message()));
        type(report, R.id.report_message, "The library does not open");
        click(report, R.id.report_send);
        // A stored report finishes the screen, and the server table then holds the typed text.
        await(report::isFinishing);
        assertEquals("The library does not open", server.table("reports").getJSONObject(0).getString("message"));
    }
}
