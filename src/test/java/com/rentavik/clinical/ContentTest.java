/*
 * Drives the content screens, push notifications and the screens their taps open against a local
 * stub server, with user u1 signed in before each test and the server stopped after it. open
 * builds a screen from an intent and waits until it either finishes or fills a chosen text view.
 * push feeds a key/value bundle to the push service, and awaitNotification polls the notification
 * manager's shadow for an id and title. Screenshots of the screens are written along the way.
 */
package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.services.PushListenerService;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.fragments.LibraryBundles;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.ui.pharma.activities.PharmaHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, "u1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the intent's screen and waits until the view shows text. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, final int textId) throws Exception {
        // The class comes from the intent's component, so intents captured from notifications or
        // started activities can be replayed here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Finishing counts as done too, so a screen that closes on an error does not hold up the
        // wait.
        TestSupport.await(() -> activity.isFinishing() || ((TextView) activity.findViewById(textId)).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The content screens show what the server has; the drugs list opens a molecule. */
    @Test
    public void contentScreensShowServerContent() throws Exception {
        Activity flip = open(FlipCaseActivity.createIntent(TestSupport.app(), "c2", false), R.id.case_title);
        assertEquals("Thirst and weight loss", text(flip, R.id.case_title));
        View answer = flip.findViewById(R.id.case_answer);
        assertEquals(View.GONE, answer.getVisibility());
        flip.findViewById(R.id.flip_button).performClick();
        // The answer starts hidden; the flip is done once it has been laid out with a height.
        TestSupport.await(() -> answer.getHeight() > 0);
        TestSupport.screenshot(flip, "flip_case");

        final PharmaHomeActivity pharma = Robolectric.buildActivity(PharmaHomeActivity.class).setup().get();
        final ListView list = pharma.findViewById(R.id.molecule_list);
        TestSupport.await(() -> list.getAdapter() != null);
        TestSupport.screenshot(pharma, "pharma_home");
        // Position 1 is the second molecule in the list, which the stub server names Metformin.
        list.performItemClick(null, 1, 1);
        Activity molecule = open(shadowOf(pharma).getNextStartedActivity(), R.id.molecule_name);
        assertEquals("Metformin", text(molecule, R.id.molecule_name));
        TestSupport.screenshot(molecule, "molecule_detail");

        Activity file = open(SingleFragmentActivity.createIntent(TestSupport.app(), 5, "Library",
                LibraryBundles.fromFileId("f3")), R.id.file_title);
        assertEquals("ECG basics", text(file, R.id.file_title));
        TestSupport.screenshot(file, "library_file");
    }

    /** An unknown id closes the screen with the server's message. */
    @Test
    public void unknownContentClosesWithToast() throws Exception {
        // The view id is only what open waits on; the check that matters is that the screen
        // finishes and shows the server's error text as a toast.
        Activity details = open(new Intent(TestSupport.app(), CaseDetailsActivity.class).putExtra("case_id", "c404"), R.id.case_title);
        assertTrue(details.isFinishing());
        assertEquals("No such case", ShadowToast.getTextOfLatestToast());
        Activity file = open(SingleFragmentActivity.createIntent(TestSupport.app(), 5, "Library",
                LibraryBundles.fromFileId("f404")), R.id.file_title);
        assertTrue(file.isFinishing());
        assertEquals("No such file", ShadowToast.getTextOfLatestToast());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands the payload (key, value, ...) to the push service as the gcm stand-in does. */
    private static void push(String... payload) {
        Bundle message = new Bundle();
        // Keys and values alternate, so the payload must have an even length; an odd count reads
        // past the end at i + 1.
        for (int i = 0; i < payload.length; i += 2) {
            message.putString(payload[i], payload[i + 1]);
        }
        // Flags 0 and start id 1 deliver the bundle once, as a single start command.
        Robolectric.buildService(PushListenerService.class, new Intent().putExtras(message)).create().startCommand(0, 1);
    }

    /** Waits for the notification with the id and the title. */
    private static Notification awaitNotification(final int id, final String title) throws Exception {
        // The title check matters because ids cycle and are reused, so a later notification can
        // sit under an id an earlier one held.
        TestSupport.await(() -> notifications().getNotification(id) != null
                && title.equals(notifications().getNotification(id).extras.getString(Notification.EXTRA_TITLE)));
        return notifications().getNotification(id);
    }

    /** A push becomes a notification whose tap opens the pushed content (any case); other types open the app. */
    @Test
    public void pushOpensContentFromNotification() throws Exception {
        push("title", "New case", "description", "Can you name it?", "content_type", "case", "content_id", "c1");
        // The tap intent is taken from the notification's pending intent, not started, so its
        // extras can be checked first.
        Intent intent = shadowOf(awaitNotification(100, "New case").contentIntent).getSavedIntent();
        assertEquals("notification", intent.getStringExtra("started_from"));
        Activity details = open(intent, R.id.case_title);
        assertEquals("Breathless after a long flight", text(details, R.id.case_title));
        TestSupport.screenshot(details, "case_details");

        // Type names are matched in any case, as "Pharma" shows. "video" has no screen of its own
        // and falls back to the app's launcher intent, which has no component.
        Object[][] kinds = {{"talk", TalkDetailActivity.class}, {"case_flip", FlipCaseActivity.class},
                {"file", SingleFragmentActivity.class}, {"Pharma", MoleculeDetailActivity.class}, {"video", null}};
        for (int k = 0; k < kinds.length; k++) {
            String type = (String) kinds[k][0];
            push("title", type, "description", "Open it", "content_type", type, "content_id", "x1");
            // Ids go 100, 200, 300 and wrap. The first push took 100, so item k gets (k + 1) % 3 *
            // 100 + 100: k = 0 gives 200, k = 1 gives 300, k = 2 gives 100 again.
            Intent open = shadowOf(awaitNotification((k + 1) % 3 * 100 + 100, type).contentIntent).getSavedIntent();
            assertEquals(kinds[k][1] == null ? null : ((Class<?>) kinds[k][1]).getName(),
                    open.getComponent() == null ? null : open.getComponent().getClassName());
            // Only the fallback case checks the launcher category; the other kinds were matched by
            // class above.
            assertTrue(kinds[k][1] != null || open.hasCategory(Intent.CATEGORY_LAUNCHER));
        }
    }

    /** An empty "nm" drops the payload; one without a title goes to CleverTap. */
    @Test
    public void emptyMessageDroppedAndUntitledGoesToCleverTap() throws Exception {
        push("title", "Silent", "nm", "", "content_type", "case", "content_id", "c1");
        // This payload uses "nt" and "nm" instead of "title", so it leaves the app's own
        // notification path.
        push("nt", "Offer", "nm", "Earn credits");
        TestSupport.await(() -> true);
        // The single notification is "Offer", so the empty-"nm" push produced none, and the
        // counter left at 0 shows neither push took an id from the app's cycle.
        assertEquals(1, notifications().size());
        assertEquals("Offer", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, AppSettings.getInstance(TestSupport.app()).getInt("next_notification_id", 0));
    }

    /** Big text without a thumbnail (or one that fails), big picture and large icon from one URL; ids cycle over three. */
    @Test
    public void notificationStylesAndIdCycle() throws Exception {
        // The icon file from the app's resources is served, so the image download yields a real
        // decodable PNG.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification_stethoscope.png"));
        // Port 0 lets the system pick a free port, read back below to build the URLs.
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/img/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        String base = "http://localhost:" + images.getAddress().getPort();
        try {
            String text = "The cardiology round moves to the new wing of the hospital from Monday";
            push("title", "A", "description", text);
            Notification a = awaitNotification(100, "A");
            assertEquals("android.app.Notification$BigTextStyle", a.extras.getString(Notification.EXTRA_TEMPLATE));
            // The description is split at a space: the first 49 characters, up to "the", become
            // the text and " hospital from Monday" follows as the sub text, trimmed to "hospital
            // from Monday".
            assertEquals("The cardiology round moves to the new wing of the", a.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("hospital from Monday", a.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

            // A thumbnail that answers 404 falls back to big text, the same as having no
            // thumbnail.
            push("title", "B", "description", "Missing picture", "thumbnail", base + "/missing.png");
            Notification b = awaitNotification(200, "B");
            assertEquals("android.app.Notification$BigTextStyle", b.extras.getString(Notification.EXTRA_TEMPLATE));

            push("title", "C", "description", "Both", "thumbnail", base + "/img/p.png", "icon_img_url", base + "/img/p.png");
            Notification c = awaitNotification(300, "C");
            // With both URLs loading, the thumbnail gives the big picture and the icon URL the
            // large icon; B, whose image failed, has none.
            assertEquals("android.app.Notification$BigPictureStyle", c.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(c.getLargeIcon());
            assertNull(b.getLargeIcon());

            push("title", "D", "description", "Again");
            // The fourth push wraps to id 100 and replaces A, so three notifications remain and
            // the stored counter ends at 1.
            awaitNotification(100, "D");
            assertEquals(3, notifications().size());
            assertEquals(1, AppSettings.getInstance(TestSupport.app()).getInt("next_notification_id", 0));
        } finally {
            // Stopped in finally so a failed assertion does not leave the image server bound to
            // its port.
            images.stop(0);
        }
    }
}
