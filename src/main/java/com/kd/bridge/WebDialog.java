package com.kd.bridge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page's new window in its own web view; the page's window.close() dismisses it.
 */
class WebDialog extends Dialog {

    final WebView webView;

    WebDialog(KDNativeWebWindow window, Context context) {
        super(context);
        window.m_SubWindow = this;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in the dialog instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeHandler(window));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(webView);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
