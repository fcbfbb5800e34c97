package com.rentavik.clinical.ui.comments;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.rentavik.clinical.models.Comment;

/**
 * Acts on tapped rows of a talk: a tapped comment is shown whole, as its row may cut it short.
 */
public class CommentActionCallback implements CommentsAdapter.RowListener {

    private final Context context;

    public CommentActionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onRowClick(RecyclerView.Adapter<?> section, int position) {
        if (section instanceof TalkCommentsAdapter) {
            Comment comment = ((TalkCommentsAdapter) section).getComment(position);
            new AlertDialog.Builder(context).setTitle(comment.authorName).setMessage(comment.text)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
