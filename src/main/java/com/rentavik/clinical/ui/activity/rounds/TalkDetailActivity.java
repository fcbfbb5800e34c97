/*
 * Shows one talk with its paged comments and a comment box, and opens PDFs requested through the
 * "open_pdf" local event. onCreate reads the talk id, builds a RecyclerView whose CommentsAdapter
 * holds a header adapter, a comments adapter and a status adapter, then asks TalkDatabase for the
 * talk, falling back to TalkFetcher when that yields null. bindTalk fills the header, wires
 * replies and starts loadComments, which the shared scrollListener triggers again for later pages
 * at an offset equal to the comments already shown. New comments go out through
 * AccountService.addComment, and replies made in a separate screen are merged back in
 * onActivityResult.
 */
package com.rentavik.clinical.ui.activity.rounds;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.adapters.StatusAdapter;
import com.rentavik.clinical.adapters.talk.TalkHeaderAdapter;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.talks.TalkDatabase;
import com.rentavik.clinical.files.FileIntents;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.models.UserProfile;
import com.rentavik.clinical.models.rounds.Talk;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.requests.talks.TalkIdRequest;
import com.rentavik.clinical.network.rounds.CommentRequest;
import com.rentavik.clinical.network.rounds.TalkFetcher;
import com.rentavik.clinical.scroll.ScrollListener;
import com.rentavik.clinical.ui.activity.BaseActivity;
import com.rentavik.clinical.ui.activity.IntentListener;
import com.rentavik.clinical.ui.activity.ReplyActivityIntents;
import com.rentavik.clinical.ui.assist.AvatarLoader;
import com.rentavik.clinical.ui.assist.dialogs.DialogCallback;
import com.rentavik.clinical.ui.comments.CommentActionCallback;
import com.rentavik.clinical.ui.comments.CommentsAdapter;
import com.rentavik.clinical.ui.comments.TalkCommentsAdapter;
import com.rentavik.clinical.ui.customviews.ErrorDialog;
import com.rentavik.clinical.utils.AppUtils;
import com.rentavik.clinical.utils.ColorUtils;
import com.rentavik.clinical.utils.NetworkUtils;
import com.rentavik.clinical.utils.events.LocalEvents;

import java.io.File;
import java.util.List;

public class TalkDetailActivity extends BaseActivity {

    /**
     * Request code that marks results from the reply screen started in bindTalk, so
     * onActivityResult handles only those.
     */
    private static final int REQUEST_REPLY = 8211;

    private RecyclerView recyclerView;
    private CommentsAdapter commentsAdapter;
    private TalkCommentsAdapter talkCommentsAdapter;
    private StatusAdapter statusAdapter;
    private TalkHeaderAdapter talkHeaderAdapter;
    private ImageView commenterImage;
    private EditText commentInput;
    private View sendButton;
    private String talkId;
    /**
     * Set from the "tapped_comment" extra; when true, each comment load schedules a one-time
     * scroll to the general share view.
     */
    private boolean tappedComment;
    /**
     * Makes the tapped-comment scroll happen once; it is saved and restored across recreation so a
     * rotated screen does not jump again.
     */
    private boolean hasScrolled;
    /**
     * Comment being replied to in the reply screen; set in onReply and reset to null on every
     * REQUEST_REPLY result.
     */
    private Comment replyParent;

    /**
     * Shorthand with no reply target; delegates to the three-argument form, which sets
     * tappedComment to false.
     */
    public static Intent createIntent(Context context, String talkId) {
        return createIntent(context, talkId, null);
    }

    public static Intent createIntent(Context context, String talkId, String replyToUserId) {
        return createIntent(context, talkId, false, replyToUserId);
    }

    /**
     * Every overload ends here; the extra keys must match the ones onCreate reads, and
     * replyToUserId (possibly null) is handed to decorateIntent.
     */
    public static Intent createIntent(Context context, String talkId, boolean tappedComment, String replyToUserId) {
        Intent intent = new Intent(context, TalkDetailActivity.class);
        intent.putExtra("talk_id", talkId);
        intent.putExtra("tapped_comment", tappedComment);
        return decorateIntent(intent, replyToUserId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talk_detail);

        talkId = getIntent().getStringExtra("talk_id");
        tappedComment = getIntent().getBooleanExtra("tapped_comment", false);

        initToolbar();

        // A null or empty id ends the screen before any view or listener is set up, so nothing
        // below runs for it.
        if (TextUtils.isEmpty(talkId)) {
            showToast(R.string.toast_invalid_talk_reference, Toast.LENGTH_LONG);
            finish();
            return;
        }

        initViews();

        setupListeners();

        // The lookup answers through a callback; on Lollipop MR1 and later it also releases the
        // postponed enter transition before the talk is shown.
        TalkDatabase.getInstance().fetchTalk(this, talkId, new ResultCallback<Talk>() {
            @Override
            public void onResult(Talk talk) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startPostponedEnterTransition();
                }
                onTalkLoaded(talk);
            }
        });

        // Registered only after a valid id is read; onDestroy unregisters the same handler.
        LocalEvents.register(this, "open_pdf", pdfListener);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_talk_detail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentsAdapter = new CommentsAdapter(new CommentActionCallback(this));

        talkCommentsAdapter = new TalkCommentsAdapter(this, 1);

        statusAdapter = new StatusAdapter(this, 1);

        talkHeaderAdapter = new TalkHeaderAdapter(this, 2);
        // Header taps start the given intent directly; the shared views in the pair array are not
        // used.
        talkHeaderAdapter.setIntentListener(new IntentListener() {
            @Override
            public void onIntent(Intent intent, Pair[] sharedViews) {
                startActivity(intent);
            }
        });

        talkCommentsAdapter.setDisplayLimit(3);

        commenterImage = (ImageView) findViewById(R.id.activity_talk_detail_commenter_image);
        commentInput = (EditText) findViewById(R.id.new_comment);
        sendButton = findViewById(R.id.activity_talk_detail_send_comment);

        // The three section adapters are added as header, comments, then status.
        commentsAdapter.addAdapter(talkHeaderAdapter);
        commentsAdapter.addAdapter(talkCommentsAdapter);
        commentsAdapter.addAdapter(statusAdapter);

        recyclerView.setAdapter(commentsAdapter);

        // The scroll listener is put in its loading state before it is attached and stays so until
        // a comment request callback calls finishLoading.
        scrollListener.startLoading();
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * A null talk from the local database means it must be downloaded; anything else is shown at
     * once.
     */
    private void onTalkLoaded(Talk talk) {
        if (talk == null) {
            loadTalk();
        } else {
            bindTalk(talk);
        }
    }

    private void bindTalk(final Talk talk) {
        // Without a stored profile the avatar, header, reply handling and comment load are all
        // skipped; only the progress dialog is hidden.
        UserProfile user = getAppComponent().getProfile();

        if (user != null) {
            AvatarLoader.load(user.pictureUrl, user.name, user.role, commenterImage);

            talkHeaderAdapter.setTalk(talk);
            refreshToolbar();

            // Emptying the comments first means loadComments computes its offset from an emptied
            // list when a talk is rebound.
            talkCommentsAdapter.clear();
            talkCommentsAdapter.setReplyListener(new TalkCommentsAdapter.ReplyListener() {
                @Override
                public void onReply(boolean replyToTalk, Comment comment, String commenterName, int position) {
                    // This is kept while the reply screen is open. It is cleared when that screen
                    // returns, so a later postComment goes to the top level.
                    TalkDetailActivity.this.replyParent = comment;
                    // The reply screen gets the talk id, title, the commenter's name and the
                    // tapped row's position, and reports back through REQUEST_REPLY.
                    Intent intent = ReplyActivityIntents.create(TalkDetailActivity.this, "talk", talk.getId(), replyToTalk, comment);
                    intent.putExtra("title", talk.getTitle());
                    intent.putExtra("reply_to", commenterName);
                    intent.putExtra("position_of_reply", position);
                    startActivityForResult(intent, REQUEST_REPLY);
                }
            });

            loadComments();
        }

        hideProgress();
    }

    /**
     * Built as a field initializer, so it exists before onCreate and can be used in initViews;
     * each scroll callback it passes on asks for the next page.
     */
    private final ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView) {
            loadComments();
        }
    };

    private void loadComments() {
        scrollListener.startLoading();
        statusAdapter.reset();

        CommentRequest request = new CommentRequest();
        // The offset is the number of comments already held, so each page is appended; with 20
        // comments shown the next request asks from offset 20.
        request.offset = talkCommentsAdapter.getCommentCount();
        request.talkId = talkId;

        AccountService.getComments(this, request, new ResultCallback<CommentRequest>() {
            @Override
            public void onResult(CommentRequest commentRequest) {
                // A success carrying error code 1004 shows the end marker; finishLoading is not
                // called on this branch, so the listener stays in its loading state.
                if (commentRequest.success && commentRequest.errorCode == 1004) {
                    statusAdapter.showEnd();
                } else {
                    if (!commentRequest.success) {
                        // show error
                        scrollListener.finishLoading();
                        statusAdapter.showError(commentRequest.getErrorMessage(TalkDetailActivity.this));
                    } else {
                        statusAdapter.reset();

                        List<Comment> commentList = commentRequest.comments;
                        if (commentList != null) {
                            // finishLoading runs only when a list came back, letting the next
                            // scroll request the following page.
                            talkCommentsAdapter.setComments(commentList, null);
                            scrollListener.finishLoading();
                        }
                    }
                }

                // Runs after every page result, but the hasScrolled check inside lets only the
                // first delayed run scroll; the 400 ms delay gives the list time to lay out the
                // new rows.
                if (tappedComment) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!hasScrolled) {
                                scrollToGeneralShare();
                                hasScrolled = true;
                            }
                        }
                    }, 400);
                }
            }
        });
    }

    private void scrollToGeneralShare() {
        // Scrolls the list until the view with the general share id is visible.
        ColorUtils.scrollToView(recyclerView, R.id.layout_rounds_detail_share_general);
    }

    private void loadTalk() {
        TalkIdRequest request = new TalkIdRequest();
        request.setTalkId(talkId);

        // Offline, the dialog's onShow retries loadTalk unless the activity is finishing, and
        // dismissing the dialog closes the screen since there is no talk to show.
        if (!NetworkUtils.isConnected(this)) {
            showMobileOfflineDialog(new DialogCallback() {
                @Override
                public void onShow(Dialog dialog) {
                    if (!isFinishing()) {
                        loadTalk();
                    }
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            // Any earlier progress dialog is hidden before a new one replaces it in
            // progressDialog; touching outside cancels it without stopping the fetch.
            hideProgress();
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.toast_rounds_starting_download));
            progressDialog.setCanceledOnTouchOutside(true);
            TalkFetcher.fetch(this, request, new ResultCallback<ApiResult>() {
                @Override
                public void onResult(ApiResult apiResult) {
                    hideProgress();

                    // Only the first talk of a successful result is bound; an empty or null array
                    // counts as a bad reference and, like a failed download, shows a toast and
                    // closes the screen.
                    if (apiResult.isSuccess()) {
                        Talk[] talks = (Talk[]) apiResult.getData();
                        if (talks != null && talks.length > 0) {
                            bindTalk(talks[0]);
                        } else {
                            showToast(R.string.toast_invalid_talk_reference, Toast.LENGTH_SHORT);
                            finish();
                        }
                    } else {
                        showToast(R.string.toast_rounds_download_failed, Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the flag is in the bundle alongside the framework's own view
        // state.
        outState.putBoolean("has_scrolled", hasScrolled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hasScrolled = savedInstanceState.getBoolean("has_scrolled");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * First tries a view intent for the path as a local file; if no app handles it, retries with
     * the string parsed as a URI in a new task; if that also fails, a toast names the path.
     */
    private LocalEvents.EventHandler pdfListener = new LocalEvents.EventHandler() {
        @Override
        public void onEvent(Bundle data) {
            if (data != null) {
                String pdf = data.getString("pdf");
                if (pdf != null) {
                    Intent intent;
                    try {
                        intent = FileIntents.createViewIntent(new File(pdf));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex1) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex2) {
                            showToast(getString(R.string.toast_rounds_pdf_reader_unavailable, pdf), Toast.LENGTH_LONG);
                        }
                    }
                    // Returning here keeps the download-failed toast for a null bundle or a
                    // missing "pdf" value only.
                    return;
                }
            }

            showToast(R.string.toast_rounds_download_failed, Toast.LENGTH_LONG);
        }
    };

    private void setupListeners() {
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus grows the box to four top-aligned lines; losing it shrinks it back to one
                // vertically centred line.
                if (hasFocus) {
                    commentInput.setLines(4);
                    commentInput.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    commentInput.setLines(1);
                    commentInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button hides only when no text remains, and shows while any text is left.
                sendButton.setVisibility(charSequence.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // RecyclerView keeps scroll listeners in a list, and initViews already added this one;
        // removing before adding leaves exactly one registration, so each scroll triggers one
        // load.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before posting, so an offline tap shows an error dialog
                // and keeps the typed text.
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    if (commentInput.getText().toString().length() > 0) {
                        postComment(commentInput.getText().toString());
                        // Clearing the text fires onTextChanged with length zero, which hides the
                        // send button; the line count and gravity are reset to the collapsed look
                        // even if the box keeps focus.
                        commentInput.setText("");
                        commentInput.setLines(1);
                        commentInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        new ErrorDialog(TalkDetailActivity.this, getResources().getString(R.string.please_enter_comment_text)).show();
                    }
                } else {
                    new ErrorDialog(TalkDetailActivity.this, getResources().getString(R.string.io_error)).show();

                }
            }
        });

    }

    /**
     * Public entry for posting; the talk id is copied into a local before the asynchronous request
     * is built.
     */
    public void postComment(String commentText) {
        final String talkId = this.talkId;

        hideProgress();

        progressDialog = ProgressDialog.show(this, "", getString(R.string.sending_text));

        // The listener is held in its loading state while the post is in flight and released in
        // the callback whatever the outcome.
        scrollListener.startLoading();

        CommentRequest request = new CommentRequest();
        request.commentTalkId = talkId;
        request.commentText = commentText;
        request.commentType = 1;

        AccountService.addComment(this, request, new ResultCallback<CommentRequest>() {
            @Override
            public void onResult(CommentRequest response) {
                hideProgress();

                // Success needs a non-empty list; its first element is taken as the newly created
                // comment.
                if (response.success && response.comments != null && response.comments.size() > 0) {
                    Comment comment = response.comments.get(0);
                    AnalyticsTracker.track(AnalyticsCategory.COMMENT).event("comment successful").label("comment successful");
                    // The new comment goes under replyParent while a chosen reply is still open,
                    // otherwise to the top level.
                    talkCommentsAdapter.addReply(comment, replyParent != null ? replyParent.id : null);
                    // Scrolls to the comments adapter's last position so the new comment comes
                    // into view, then hides the keyboard.
                    recyclerView.smoothScrollToPosition(talkCommentsAdapter.getLastPosition());
                    ColorUtils.hideKeyboard(commentInput);
                } else {
                    Toast.makeText(TalkDetailActivity.this, response.getErrorMessage(TalkDetailActivity.this), Toast.LENGTH_SHORT).show();
                }

                scrollListener.finishLoading();
            }
        });
    }

    @Override
    public void onResume() {
        // The header is refreshed before the framework's onResume each time the screen returns to
        // the front.
        talkHeaderAdapter.refresh();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REPLY) {
            // Cleared on every reply result, including a cancelled one, so later posts from the
            // main box are not attached under that comment.
            replyParent = null;
            try {
                // Any exception here, such as from a null data intent or a failed cast, is
                // swallowed and the shown comments stay as they were.
                Comment comment = (Comment) data.getSerializableExtra("extra_parent_comment");
                boolean isRootComment = data.getBooleanExtra("extra_is_root_comment", false);
                if (comment != null) {
                    if (isRootComment) {
                        talkCommentsAdapter.addReply(comment, null);
                        // A root reply is added with no parent and the list jumps to the last item
                        // of the combined adapter, which includes the status row.
                        recyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
                    } else {
                        talkCommentsAdapter.addComment(comment);
                    }
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the handler stops receiving events once the
        // activity is gone.
        LocalEvents.unregister(this, pdfListener);
        super.onDestroy();
    }

}
