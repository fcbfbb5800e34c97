/*
 * Shows one header row for the talk given to setTalk, or none while it is null. The click
 * listeners refer to the talk field, so they read whatever talk is current when tapped, not when
 * bound. Sharing goes out through the intent listener, while the PDF goes out as a local event, so
 * this adapter starts no screen itself.
 */
package com.rentavik.clinical.adapters.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.rounds.Talk;
import com.rentavik.clinical.ui.activity.IntentListener;
import com.rentavik.clinical.utils.events.LocalEvents;

/**
 * The talk at the top of its screen: title, author, text, its PDF (sent as the "open_pdf" event)
 * and a row that shares the talk through the intent listener.
 */
public class TalkHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int viewType;
    private Talk talk;
    /**
     * Must be set before the share row can be tapped, because the share click calls it directly.
     */
    private IntentListener intentListener;

    public TalkHeaderAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public void setIntentListener(IntentListener intentListener) {
        this.intentListener = intentListener;
    }

    public void setTalk(Talk talk) {
        this.talk = talk;
        // A full refresh is needed because the count can change between 0 and 1.
        notifyDataSetChanged();
    }

    /** Shows the talk again. */
    public void refresh() {
        // Rebinds from the same talk object, picking up any changes made to its fields.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return talk == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_talk_header, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.talk_header_title)).setText(talk.title);
        ((TextView) view.findViewById(R.id.talk_header_author)).setText(context.getString(R.string.talk_author, talk.authorName));
        ((TextView) view.findViewById(R.id.talk_header_text)).setText(talk.text);
        View pdf = view.findViewById(R.id.talk_header_pdf);
        // Hidden when the talk has no PDF. The click listener is still attached but cannot be
        // reached while hidden.
        pdf.setVisibility(talk.pdf == null ? View.GONE : View.VISIBLE);
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("pdf", talk.pdf);
                LocalEvents.send(context, "open_pdf", data);
            }
        });
        view.findViewById(R.id.layout_rounds_detail_share_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is the title, a blank line, then the text; a title "Fever" with text
                // "Notes" gives "Fever\n\nNotes".
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, talk.title)
                        .putExtra(Intent.EXTRA_TEXT, talk.title + "\n\n" + talk.text);
                // The empty Pair array passes no shared-element views with the chooser.
                intentListener.onIntent(Intent.createChooser(send, context.getString(R.string.talk_share)), new Pair[0]);
            }
        });
    }
}
