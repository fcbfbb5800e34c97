/*
 * Robolectric tests of the talk detail and reply screens against a StubServer, with seed user u1
 * signed in and a network set online before each test. The helpers open a talk by id, wait for its
 * list to reach an expected row count, and read a row's text by binding a fresh view holder, so
 * rows need not be on screen. Talk t1 loads as 12 rows (header, a page of 10 comments and one
 * reply), and paging, posting, replying and failures are checked from there. A failed load is
 * shown as a status row, a dialog or a finished screen.
 */
package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.talks.TalkDatabase;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.server.StubServer;
import com.rentavik.clinical.ui.activity.RoundsCommentActivity;
import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTest {

    /**
     * Replaced before each test and stopped after it, so comments posted by one test don't reach
     * another.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, "u1");
        // An active Wi-Fi network, so the screens' connectivity checks pass until a test turns it
        // off.
        TestSupport.setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() returns while loading continues on the main looper, so callers await the rows they
     * need.
     */
    private static TalkDetailActivity open(String talkId) {
        return Robolectric.buildActivity(TalkDetailActivity.class,
                TalkDetailActivity.createIntent(TestSupport.app(), talkId)).setup().get();
    }

    /** Opens t1 and waits for its header, first page of 10 comments and the one reply. */
    private static RecyclerView openT1() throws Exception {
        final RecyclerView list = open("t1").findViewById(R.id.activity_talk_detail_recycler);
        // 12 rows: header, the first page of 10 comments and the one reply.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 12);
        return list;
    }

    /** The text of the view with the id in the list's row at the position, bound afresh. */
    @SuppressWarnings("unchecked")
    private static String text(RecyclerView list, int position, int viewId) {
        // The adapter's real generic type isn't known here, hence the unchecked cast.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder of the row's view type is bound rather than a visible child read, so any
        // position can be read, on screen or not.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, so an earlier dismissed dialog can't
        // pass.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String string(int resId) {
        return TestSupport.app().getString(resId);
    }

    /** The talk with its comments; the PDF button opens a viewer; a comment is posted (send stays after a deleted character). */
    @Test
    public void talkScreenShowsTalkAndPostsComment() throws Exception {
        RecyclerView list = openT1();
        // The list's context is the hosting activity.
        Activity activity = (Activity) list.getContext();
        assertEquals("Heart failure with reduced ejection fraction", text(list, 0, R.id.talk_header_title));
        assertEquals("Vaccinate against influenza and pneumococcus.", text(list, 1, R.id.comment_text));
        TestSupport.screenshot(activity, "talk");

        // Child 0 is the header row, already laid out by setup.
        list.getChildAt(0).findViewById(R.id.talk_header_pdf).performClick();
        // peek waits without removing the intent; get then takes it for the checks.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The PDF opens with ACTION_VIEW on a file URI in the download folder.
        assertEquals("file:///sdcard/Download/hfref-guideline.pdf", viewer.getDataString());

        EditText input = activity.findViewById(R.id.new_comment);
        // Deleting the last typed character must leave the send button visible.
        input.setText("Start with bisoprolol 1.25 mg.x");
        input.getText().delete(input.length() - 1, input.length());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_talk_detail_send_comment).getVisibility());
        activity.findViewById(R.id.activity_talk_detail_send_comment).performClick();
        // Any count of 13 or more shows that the posted comment added a row.
        TestSupport.await(() -> list.getAdapter().getItemCount() >= 13);
        // The new comment follows the 12 loaded rows and is credited to the signed-in user.
        assertEquals("Start with bisoprolol 1.25 mg.", text(list, 12, R.id.comment_text));
        assertEquals("Asha Rao", text(list, 12, R.id.comment_author));
        assertEquals("t1", server.find("comments", "text", "Start with bisoprolol 1.25 mg.").getString("talkId"));
    }

    /** A comment's reply opens the reply screen with that comment; the reply comes back under it. */
    @Test
    public void replyScreenAnswersComment() throws Exception {
        RecyclerView list = openT1();
        TalkDetailActivity talk = (TalkDetailActivity) list.getContext();
        // Row 10 is the comment whose reply button is used, bound fresh as in text().
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(10));
        list.getAdapter().bindViewHolder(row, 10);
        row.itemView.findViewById(R.id.comment_reply).performClick();
        // Kept to hand back with the reply screen's result, as if the talk screen had started it
        // for a result.
        Intent replyIntent = shadowOf(talk).getNextStartedActivity();

        RoundsCommentActivity reply = Robolectric.buildActivity(RoundsCommentActivity.class, replyIntent).setup().get();
        RecyclerView answered = reply.findViewById(R.id.reply_list);
        // The reply screen shows only the comment being answered.
        TestSupport.await(() -> answered.getAdapter().getItemCount() == 1);
        assertEquals("Would you use sacubitril-valsartan first line here?", text(answered, 0, R.id.comment_text));
        TestSupport.screenshot(reply, "reply");
        ((TextView) reply.findViewById(R.id.reply_input)).setText("Only once potassium is known.");
        reply.findViewById(R.id.reply_send).performClick();
        // Sending finishes the reply screen with RESULT_OK.
        TestSupport.await(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());

        // Handing that result back to the talk screen inserts the reply without a reload, giving
        // 13 rows.
        shadowOf(talk).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Only once potassium is known.", text(list, 12, R.id.comment_text));
        // The server stored the reply under cm3, the answered comment.
        assertEquals("cm3", server.find("comments", "text", "Only once potassium is known.").getString("parentId"));

        // an answer to the talk itself goes to the top level, at the end
        Intent root = new Intent().putExtra("extra_is_root_comment", true).putExtra("extra_parent_comment",
                Comment.fromJson(new JSONObject().put("id", "cm99").put("text", "On the talk")));
        // Delivered through the same request, this root result lands at row 13, after the reply
        // added above.
        shadowOf(talk).receiveResult(replyIntent, Activity.RESULT_OK, root);
        assertEquals("On the talk", text(list, 13, R.id.comment_text));
    }

    /** Scrolling to the end loads the next page; past the last comment (1004) the end row shows. */
    @Test
    public void commentsPageToTheEnd() throws Exception {
        RecyclerView list = openT1();
        // Scrolling to the last loaded row, 11, triggers the next page, and the count grows to 14.
        list.scrollToPosition(11);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("Agree, start low and titrate the beta blocker every two weeks.", text(list, 13, R.id.comment_text));
        // Scrolling to the new last row loads past the final comment, so row 14 is the end status
        // row.
        list.scrollToPosition(13);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(string(R.string.status_end), text(list, 14, R.id.status_text));
    }

    /** A cached talk shows without the server; its comments then fail and the error row shows. */
    @Test
    public void commentLoadFailureShowsErrorRow() throws Exception {
        // t2 is cached from the server's record before the API points at an unreachable port, so
        // the header can only come from the cache.
        TalkDatabase.getInstance().saveTalk(TestSupport.app(), server.find("talks", "id", "t2"));
        AppSettings.getInstance(TestSupport.app()).put("api_url", "http://localhost:1/");
        RecyclerView list = open("t2").findViewById(R.id.activity_talk_detail_recycler);
        // Two rows: the cached header and the error status row.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Stepping down asthma treatment", text(list, 0, R.id.talk_header_title));
        assertEquals(string(R.string.io_error), text(list, 1, R.id.status_text));
    }

    /** Sending an empty comment, or any comment offline, shows its error dialog and posts nothing. */
    @Test
    public void emptyOrOfflineCommentShowsErrorDialog() throws Exception {
        Activity activity = (Activity) openT1().getContext();
        // Counted first, to show that neither attempt adds a comment.
        int stored = server.table("comments").length();
        // Send with the input still empty.
        activity.findViewById(R.id.activity_talk_detail_send_comment).performClick();
        assertEquals(string(R.string.please_enter_comment_text), dialogMessage());

        // Offline, even a non-empty comment shows the I/O error dialog.
        TestSupport.setOnline(false);
        ((TextView) activity.findViewById(R.id.new_comment)).setText("Offline note");
        activity.findViewById(R.id.activity_talk_detail_send_comment).performClick();
        assertEquals(string(R.string.io_error), dialogMessage());
        assertEquals(stored, server.table("comments").length());
    }

    /** An unknown talk toasts and closes; offline, an uncached talk shows the offline dialog, whose dismissal closes. */
    @Test
    public void talkThatCannotLoadCloses() throws Exception {
        // t99 isn't on the server: the download fails with a toast and the screen finishes.
        Activity unknown = open("t99");
        TestSupport.await(unknown::isFinishing);
        assertEquals(string(R.string.toast_rounds_download_failed), ShadowToast.getTextOfLatestToast());

        TestSupport.setOnline(false);
        // t3 isn't cached, so offline the connection dialog shows, and dismissing it finishes the
        // screen.
        Activity offline = open("t3");
        assertEquals(string(R.string.please_check_internet_settings), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.await(offline::isFinishing);
    }
}
