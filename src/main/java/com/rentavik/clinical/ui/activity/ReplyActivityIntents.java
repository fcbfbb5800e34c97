/*
 * Reads the talk, the answered comment and its flags from the launching intent, and lists content
 * above a reply box through the adapter a subclass supplies. It posts the typed text as a comment
 * via AccountService.addComment. The extra keys that create writes are the ones onCreate later
 * reads, so both must stay in step. On a successful post, the first comment the server returns is
 * handed back as the result and the screen closes; otherwise a toast shows the error and the
 * screen stays open.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.rounds.CommentRequest;
import com.rentavik.clinical.ui.adapters.BaseListAdapter;

/**
 * The reply screen: the answered comment above a reply box. A posted reply is returned as
 * extra_parent_comment, with extra_is_root_comment telling whether it answers the talk itself.
 */
public abstract class ReplyActivityIntents extends BaseActivity {

    /** The round shown above the reply: the answered comment's id. */
    protected String roundsId;
    private String talkId;
    private boolean replyToTalk;
    private Comment comment;
    private EditText replyInput;

    /**
     * @param type the kind of content answered ("talk")
     */
    public static Intent create(Context context, String type, String talkId, boolean replyToTalk, Comment comment) {
        // rounds_id is the answered comment's id, or null when no comment is given, and
        // hasRoundsId then reports false.
        return new Intent(context, RoundsCommentActivity.class)
                .putExtra("talk_id", talkId)
                .putExtra("reply_to_talk", replyToTalk)
                .putExtra("comment", comment)
                .putExtra("rounds_id", comment != null ? comment.id : null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        roundsId = getIntent().getStringExtra("rounds_id");
        talkId = getIntent().getStringExtra("talk_id");
        replyToTalk = getIntent().getBooleanExtra("reply_to_talk", false);
        comment = (Comment) getIntent().getSerializableExtra("comment");
        initToolbar();
        setTitle(getIntent().getStringExtra("title"));

        RecyclerView list = (RecyclerView) findViewById(R.id.reply_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(createAdapter());
        replyInput = (EditText) findViewById(R.id.reply_input);
        replyInput.setHint(getString(R.string.reply_hint, getIntent().getStringExtra("reply_to")));
        findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postReply(replyInput.getText().toString());
            }
        });
    }

    public boolean hasRoundsId() {
        // False for both a null and an empty id.
        return !TextUtils.isEmpty(roundsId);
    }

    /** @return the adapter of the list above the reply box */
    protected abstract BaseListAdapter createAdapter();

    private void postReply(String text) {
        // Closes any progress dialog still open from an earlier send before the field is replaced
        // by a new one.
        hideProgress();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.sending_text));
        CommentRequest request = new CommentRequest();
        request.commentTalkId = talkId;
        request.commentText = text;
        request.commentType = 1;
        // A reply to the talk has no parent; any other reply hangs under the answered comment, so
        // comment must be set whenever replyToTalk is false.
        request.commentParentId = replyToTalk ? null : comment.id;
        AccountService.addComment(this, request, new ResultCallback<CommentRequest>() {
            @Override
            public void onResult(CommentRequest response) {
                hideProgress();
                // A success with no comments in the response still takes the error branch, since
                // there is no comment to return.
                if (response.success && response.comments != null && response.comments.size() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("extra_parent_comment", response.comments.get(0))
                            .putExtra("extra_is_root_comment", replyToTalk));
                    finish();
                } else {
                    showToast(response.getErrorMessage(ReplyActivityIntents.this), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
