package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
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
import org.robolectric.shadows.ShadowToast;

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
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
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
        assertEquals(View.VISIBLE, answer.getVisibility());
        TestSupport.screenshot(flip, "flip_case");

        final PharmaHomeActivity pharma = Robolectric.buildActivity(PharmaHomeActivity.class).setup().get();
        final ListView list = pharma.findViewById(R.id.molecule_list);
        TestSupport.await(() -> list.getAdapter() != null);
        TestSupport.screenshot(pharma, "pharma_home");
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
        Activity details = open(new Intent(TestSupport.app(), CaseDetailsActivity.class).putExtra("case_id", "c404"), R.id.case_title);
        assertTrue(details.isFinishing());
        assertEquals("No such case", ShadowToast.getTextOfLatestToast());
        Activity file = open(SingleFragmentActivity.createIntent(TestSupport.app(), 5, "Library",
                LibraryBundles.fromFileId("f404")), R.id.file_title);
        assertTrue(file.isFinishing());
        assertEquals("No such file", ShadowToast.getTextOfLatestToast());
    }
}
