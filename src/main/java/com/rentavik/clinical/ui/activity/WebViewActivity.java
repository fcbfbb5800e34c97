/*
 * Loads the URL from the "url" extra into a WebView and titles the toolbar from the "title" extra.
 * Both createIntent methods build that intent, the second by picking a page from two parallel
 * string arrays.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.clinical.R;

/**
 * Shows a web page under a toolbar with its title.
 */
public class WebViewActivity extends BaseActivity {

    public static Intent createIntent(Context context, String url, String title) {
        return new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("title", title);
    }

    /**
     * @param page 1: terms and conditions, 2: privacy policy
     */
    public static Intent createIntent(Context context, int page) {
        // Pages count from 1, so page 1 reads index 0 of both arrays; a page outside the arrays
        // throws ArrayIndexOutOfBoundsException.
        return createIntent(context, context.getResources().getStringArray(R.array.web_page_urls)[page - 1],
                context.getResources().getStringArray(R.array.web_page_titles)[page - 1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupToolbar(getIntent().getStringExtra("title"), (Toolbar) findViewById(R.id.toolbar));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean requiresSession() {
        return false;
    }
}
