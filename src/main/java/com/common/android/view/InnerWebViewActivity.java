/*
 * Builds one WebView in code as the whole content, loads the intent's URL once in onCreate, and
 * destroys the view along with the activity.
 */
package com.common.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the extra KEY_URL inside the app (InternalInterfaceManager.openUrlInAPP);
 * links open in the same view.
 */
public class InnerWebViewActivity extends Activity {
    public static final String KEY_URL = "KEY_URL";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links in this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
