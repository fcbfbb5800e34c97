package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.contenturi.ContentUriTemplate;
import com.rentavik.clinical.database.provider.ShortcutProvider;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.customviews.PtSansTextView;
import com.rentavik.clinical.util.FontManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** J18: a token refresh resets the sync time, so the next home start syncs. */
    @Test
    public void tokenRefreshResetsSyncTime() {
        AppSettings settings = AppSettings.getInstance(TestSupport.app());
        settings.put("gcmlastsyncts", System.currentTimeMillis());
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(-1L, settings.getLong("gcmlastsyncts", 0L));
    }

    /** J19: the text view shows its text in the shared typeface, also when built from XML. */
    @Test
    public void ptSansTextViewUsesSharedTypeface() {
        PtSansTextView view = new PtSansTextView(TestSupport.app(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Dose").build());
        assertEquals("Dose", view.getText().toString());
        assertNotNull(view.getTypeface());
        assertSame(FontManager.getInstance(TestSupport.app()).getTypeface(), view.getTypeface());
    }

    /** J20: notify-on URIs tell observers, notify-off ones don't, custom-query ones run the query. */
    @Test
    public void contentUrisDriveTheProvider() throws Exception {
        final List<Uri> changes = new ArrayList<>();
        TestSupport.app().getContentResolver().registerContentObserver(ShortcutProvider.CONTENT_URI, false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changes.add(ShortcutProvider.CONTENT_URI);
                    }
                });
        ContentValues row = new ContentValues();
        row.put("id", "f9");
        row.put("title", "Sepsis bundle");
        TestSupport.app().getContentResolver().insert(ContentUris.LibraryFileUris.notifyOff, row);
        TestSupport.await(() -> true);
        assertTrue(changes.isEmpty());
        row.put("title", "Sepsis bundle, 2026");
        TestSupport.app().getContentResolver().insert(ContentUris.LibraryFileUris.notifyOn, row);
        TestSupport.await(() -> !changes.isEmpty());

        ContentUriTemplate template = new ContentUriTemplate() {
            @Override
            public String getTable() {
                return "libraryfile";
            }
        };
        Cursor cursor = TestSupport.app().getContentResolver().query(template.getCustomQueryUri(), null,
                "SELECT title FROM libraryfile WHERE id = ?", new String[]{"f9"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Sepsis bundle, 2026", cursor.getString(0));
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    /** Sign-up stores the answered session; a taken e-mail answers 409 and stores nothing. */
    @Test
    public void signUpStoresSessionAndRefusesTakenEmail() throws Exception {
        server = TestSupport.startServer();
        SignupRequest taken = new SignupRequest();
        taken.email = "asha@clinic.example";
        taken.password = "secret1";
        final SignupRequest[] answer = new SignupRequest[1];
        AccountService.signUp(TestSupport.app(), taken, result -> answer[0] = result);
        TestSupport.await(() -> answer[0] != null);
        assertFalse(answer[0].success);
        assertEquals(409, answer[0].statusCode);
        assertFalse(TestSupport.app().getSession().isLoggedIn());

        SignupRequest fresh = new SignupRequest();
        fresh.email = "chen@clinic.example";
        fresh.password = "secret1";
        fresh.firstName = "Chen";
        fresh.lastName = "Li";
        answer[0] = null;
        AccountService.signUp(TestSupport.app(), fresh, result -> answer[0] = result);
        TestSupport.await(() -> answer[0] != null);
        assertTrue(answer[0].success);
        assertTrue(TestSupport.app().getSession().isLoggedIn());
        assertEquals("Chen Li", TestSupport.app().getProfile().getName());
        assertEquals(answer[0].userId, TestSupport.app().getSession().userId);
    }

    /** An unreachable server fails the call with the connection message. */
    @Test
    public void unreachableServerFailsWithIoError() throws Exception {
        AppSettings.getInstance(TestSupport.app()).put("api_url", "http://localhost:1/");
        final SignupRequest[] answer = new SignupRequest[1];
        AccountService.updateProfile(TestSupport.app(), new SignupRequest(), result -> answer[0] = result);
        TestSupport.await(() -> answer[0] != null);
        assertFalse(answer[0].success);
        assertEquals(TestSupport.app().getString(R.string.io_error), answer[0].getErrorMessage(TestSupport.app()));
        assertNull(TestSupport.app().getProfile());
    }
}
