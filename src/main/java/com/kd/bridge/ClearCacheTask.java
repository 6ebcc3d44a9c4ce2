package com.kd.bridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * Clears the web views' cache; runs on the main thread, where web views must be made.
 */
class ClearCacheTask implements Runnable {

    final Context context;

    ClearCacheTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }
}
