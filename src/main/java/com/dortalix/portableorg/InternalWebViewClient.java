/*
 * Keeps every link the page follows inside the same WebView instead of handing it to another app.
 */
package com.dortalix.portableorg;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InternalWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
