/*
 * Checks three pieces of core plumbing under Robolectric. A token refresh resets the stored sync
 * time to -1. The custom text view uses the font manager's shared typeface. The content URIs
 * differ in what they do: inserting through the notify-off URI leaves a registered observer
 * silent, the notify-on URI reaches it, and a template's custom-query URI runs the raw SQL passed
 * as the selection.
 */
package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.rentavik.clinical.ui.customviews.PtSansTextView;
import com.rentavik.clinical.util.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** A token refresh resets the sync time, so the next home start syncs. */
    @Test
    public void tokenRefreshResetsSyncTime() {
        AppSettings settings = AppSettings.getInstance(TestSupport.app());
        // Any recent value works here; the service must overwrite it with -1, so the next home
        // start treats the account as due for a sync.
        settings.put("gcmlastsyncts", System.currentTimeMillis());
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(-1L, settings.getLong("gcmlastsyncts", 0L));
    }

    /** The text view shows its text in the shared typeface, also when built from XML. */
    @Test
    public void ptSansTextViewUsesSharedTypeface() {
        PtSansTextView view = new PtSansTextView(TestSupport.app(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Dose").build());
        assertEquals("Dose", view.getText().toString());
        assertNotNull(view.getTypeface());
        assertSame(FontManager.getInstance(TestSupport.app()).getTypeface(), view.getTypeface());
    }

    /** Notify-on URIs tell observers, notify-off ones don't, custom-query ones run the query. */
    @Test
    public void contentUrisDriveTheProvider() throws Exception {
        final List<Uri> changes = new ArrayList<>();
        // Descendants are off, so the observer counts only changes reported for the provider's
        // base URI itself.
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
        // Row f9 is inserted twice under different titles; the count of 1 below shows the second
        // insert replaced the first, not added to it.
        TestSupport.app().getContentResolver().insert(ContentUris.LibraryFileUris.notifyOff, row);
        TestSupport.await(() -> true);
        // The notify-off insert must leave the list empty, even after queued work has had a chance
        // to run.
        assertTrue(changes.isEmpty());
        row.put("title", "Sepsis bundle, 2026");
        TestSupport.app().getContentResolver().insert(ContentUris.LibraryFileUris.notifyOn, row);
        TestSupport.await(() -> !changes.isEmpty());

        // Only the table name is supplied; the custom-query URI is derived from it by the base
        // class.
        ContentUriTemplate template = new ContentUriTemplate() {
            @Override
            public String getTable() {
                return "libraryfile";
            }
        };
        // The selection argument holds a whole SELECT statement, and its "?" is bound from the
        // selection arguments.
        Cursor cursor = TestSupport.app().getContentResolver().query(template.getCustomQueryUri(), null,
                "SELECT title FROM libraryfile WHERE id = ?", new String[]{"f9"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Sepsis bundle, 2026", cursor.getString(0));
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
