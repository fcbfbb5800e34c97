/*
 * Holds search results in a list that setResults replaces and addResults extends. Each result is
 * bound to a row whose title bolds the first case-insensitive match of the current query. Neither
 * setter refreshes the list, so callers call notifyChanged after them.
 */
package com.rentavik.clinical.ui.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.entities.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The talks found, one row each (title and text), the query in bold where the title holds it.
 */
public class SearchResultsSection extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SearchResult> results = new ArrayList<>();
    private String query = "";

    public int getCount() {
        return results.size();
    }

    public SearchResult getItem(int position) {
        return results.get(position);
    }

    public void setQuery(String query) {
        // Trimmed and lower-cased with Locale.ROOT, the same way titles are lowered when bound;
        // query must not be null.
        this.query = query.trim().toLowerCase(Locale.ROOT);
    }

    public void setResults(SearchResult[] newResults) {
        results.clear();
        addResults(newResults);
    }

    public void addResults(SearchResult[] moreResults) {
        Collections.addAll(results, moreResults);
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; the row's views
        // are looked up by id on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResult result = results.get(position);
        SpannableString title = new SpannableString(result.title);
        // With no query nothing is bolded. Example: query "chest" and title "Chest pain" give at =
        // 0, so characters 0 to 5 turn bold; only the first match is marked.
        int at = query.isEmpty() ? -1 : result.title.toLowerCase(Locale.ROOT).indexOf(query);
        if (at >= 0) {
            title.setSpan(new StyleSpan(Typeface.BOLD), at, at + query.length(), 0);
        }
        ((TextView) holder.itemView.findViewById(R.id.search_result_title)).setText(title);
        ((TextView) holder.itemView.findViewById(R.id.search_result_text)).setText(result.text);
    }
}
