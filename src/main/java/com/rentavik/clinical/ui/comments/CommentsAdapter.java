/*
 * Joins several adapters into one RecyclerView adapter. A list position is mapped to a section,
 * and to a position inside it, by walking the sections in order and subtracting their counts.
 * Change events from each section are forwarded with its offset added. View types carry the
 * section index, so the right section creates each view holder, and a click on any bound row
 * reports its section and local position to the RowListener.
 */
package com.rentavik.clinical.ui.comments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each an adapter of its own, shown in the order they are added. A
 * section's changes show in the list, and taps on any row go to the row listener.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which row of which section was tapped. */
    public interface RowListener {
        void onRowClick(RecyclerView.Adapter<?> section, int position);
    }

    private final RowListener rowListener;
    private final List<RecyclerView.Adapter<RecyclerView.ViewHolder>> sections = new ArrayList<>();

    public CommentsAdapter(RowListener rowListener) {
        this.rowListener = rowListener;
    }

    @SuppressWarnings("unchecked")
    public void addAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> section) {
        final RecyclerView.Adapter<RecyclerView.ViewHolder> added = (RecyclerView.Adapter<RecyclerView.ViewHolder>) section;
        sections.add(added);
        added.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                // Local ranges become list ranges by adding the rows of all earlier sections: with
                // sections of 3 and 4 rows, an insert at 1 in the second is announced at 4.
                notifyItemRangeChanged(offsetOf(added) + start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(offsetOf(added) + start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(offsetOf(added) + start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                // Moves are not mapped; the whole list is refreshed instead.
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    private int offsetOf(RecyclerView.Adapter<?> section) {
        int offset = 0;
        for (RecyclerView.Adapter<?> s : sections) {
            if (s == section) {
                // Stops at the section itself, so only earlier sections count; a section not held
                // gives the total of all rows.
                break;
            }
            offset += s.getItemCount();
        }
        return offset;
    }

    /**
     * @return the index of the section holding the list position, its position set in position[0]
     */
    private int sectionAt(int[] position) {
        // Example: with sections of 3 and 4 rows, position 5 is past the first (5 - 3 = 2) and
        // lands on row 2 of the second.
        for (int i = 0; i < sections.size(); i++) {
            int count = sections.get(i).getItemCount();
            if (position[0] < count) {
                return i;
            }
            position[0] -= count;
        }
        throw new IndexOutOfBoundsException("No row at " + position[0]);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<?> s : sections) {
            count += s.getItemCount();
        }
        return count;
    }

    /** The section's index in the high bits and its own view type in the low 16 bits. */
    @Override
    public int getItemViewType(int position) {
        int[] local = {position};
        int index = sectionAt(local);
        // Local view types must fit in 16 bits: section 2 with type 5 gives 131077, which
        // onCreateViewHolder splits back into 2 and 5.
        return index << 16 | sections.get(index).getItemViewType(local[0]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return sections.get(viewType >>> 16).onCreateViewHolder(parent, viewType & 0xFFFF);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] local = {position};
        final RecyclerView.Adapter<RecyclerView.ViewHolder> section = sections.get(sectionAt(local));
        section.onBindViewHolder(holder, local[0]);
        final int sectionPosition = local[0];
        // The listener is reset on every bind, so a recycled view reports the row it now shows,
        // using the local position known when it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowListener.onRowClick(section, sectionPosition);
            }
        });
    }
}
