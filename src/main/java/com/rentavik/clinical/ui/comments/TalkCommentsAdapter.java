package com.rentavik.clinical.ui.comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A talk's comments, each followed by its indented replies; top-level comments offer a reply.
 */
public class TalkCommentsAdapter extends RecyclerView.Adapter<TalkCommentsAdapter.CommentHolder> {

    /** Told when the user wants to reply to a comment. */
    public interface ReplyListener {
        void onReply(boolean replyToTalk, Comment comment, String commenterName, int position);
    }

    /** A comment row: author, text and the reply action. */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView text;
        final View reply;

        public CommentHolder(View view) {
            super(view);
            author = (TextView) view.findViewById(R.id.comment_author);
            text = (TextView) view.findViewById(R.id.comment_text);
            reply = view.findViewById(R.id.comment_reply);
        }

        public void bind(Comment comment, int maxLines) {
            author.setText(comment.authorName);
            text.setText(comment.text);
            text.setMaxLines(maxLines);
            reply.setVisibility(View.GONE);
        }
    }

    private static final class Row {
        final Comment comment;
        final boolean reply;

        Row(Comment comment, boolean reply) {
            this.comment = comment;
            this.reply = reply;
        }
    }

    private final Context context;
    private final int viewType;
    private final List<Row> rows = new ArrayList<>();
    private int commentCount;
    private int displayLimit = Integer.MAX_VALUE;
    private int lastAdded = -1;
    /** The list position of this adapter's first row, learnt when a row is bound. */
    private int listOffset;
    private ReplyListener replyListener;

    public TalkCommentsAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    /** Shows at most this many lines of each comment's text. */
    public void setDisplayLimit(int lines) {
        displayLimit = lines;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void clear() {
        rows.clear();
        commentCount = 0;
        lastAdded = -1;
        notifyDataSetChanged();
    }

    /** @return the number of top-level comments held */
    public int getCommentCount() {
        return commentCount;
    }

    /** Appends the comments under the parent, or at the top level when it is null. */
    public void setComments(List<Comment> comments, String parentId) {
        for (Comment comment : comments) {
            addReply(comment, parentId);
        }
    }

    /**
     * Adds the comment after the parent's replies, or at the end with its replies when the parent
     * is null or not held.
     */
    public void addReply(Comment comment, String parentId) {
        int at = -1;
        for (int i = 0; parentId != null && i < rows.size(); i++) {
            if (parentId.equals(rows.get(i).comment.id)) {
                at = i + 1;
            }
        }
        if (at < 0) {
            lastAdded = rows.size();
            rows.add(new Row(comment, false));
            for (Comment reply : comment.replies) {
                rows.add(new Row(reply, true));
            }
            commentCount++;
            notifyItemRangeInserted(lastAdded, 1 + comment.replies.size());
        } else {
            while (at < rows.size() && rows.get(at).reply) {
                at++;
            }
            rows.add(at, new Row(comment, true));
            lastAdded = at;
            notifyItemInserted(at);
        }
    }

    /** Adds the comment under its own parent. */
    public void addComment(Comment comment) {
        addReply(comment, comment.parentId);
    }

    /** @return the list position of the comment added last */
    public int getLastPosition() {
        return listOffset + lastAdded;
    }

    public Comment getComment(int position) {
        return rows.get(position).comment;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, int position) {
        listOffset = holder.getLayoutPosition() - position;
        final Row row = rows.get(position);
        holder.bind(row.comment, displayLimit);
        int indent = AppUtils.dpToPx(row.reply ? 48 : 16, context.getResources());
        holder.itemView.setPadding(indent, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(),
                holder.itemView.getPaddingBottom());
        holder.itemView.setBackgroundResource(row.reply ? R.color.talk_reply_background : android.R.color.transparent);
        if (!row.reply && replyListener != null) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReply(false, row.comment, row.comment.authorName, holder.getAdapterPosition());
                }
            });
        }
    }
}
