/*
 * Opens a given URL in a full-screen WebView with JavaScript on. Callers use start, which packs
 * the URL, the title text and an icon resource id into the intent. onCreate unpacks those extras
 * by the same keys.
 */
package com.pm.app.android.pal.messenger;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web version of a messenger in a WebView, titled with its label and logo.
 */
public class MmAppActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_LABEL = "label";
    private static final String EXTRA_LOGO = "logo";

    /**
     * logo is a resource id, passed on as an int extra and later set as the action bar icon.
     */
    public static void start(Context context, String url, String label, int logo) {
        Intent intent = new Intent(context, MmAppActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LABEL, label);
        intent.putExtra(EXTRA_LOGO, logo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps followed links in this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(intent.getStringExtra(EXTRA_LABEL));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // A missing logo extra reads as 0. The icon is only set when the theme provides an
            // action bar.
            actionBar.setIcon(intent.getIntExtra(EXTRA_LOGO, 0));
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }
}
