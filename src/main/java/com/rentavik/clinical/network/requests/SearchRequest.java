package com.rentavik.clinical.network.requests;

import com.rentavik.clinical.entities.search.SearchResult;
import com.rentavik.clinical.models.ApiResult;

/**
 * One page of a search: the query and the offset asked, and the talks found.
 */
public class SearchRequest extends ApiResult {

    public int offset;
    private String query = "";
    private SearchResult[] results = new SearchResult[0];

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public SearchResult[] getResults() {
        return results;
    }

    public void setResults(SearchResult[] results) {
        this.results = results;
    }
}
