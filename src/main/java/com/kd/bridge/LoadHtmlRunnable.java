/*
 * Shows the loading indicator if one exists, then loads the given HTML. The HTML must already be
 * base64-encoded, since loadData is told the data is "base64".
 */
package com.kd.bridge;

import android.view.View;

class LoadHtmlRunnable implements Runnable {

    final KDNativeWebWindow window;
    final String htmlData;

    LoadHtmlRunnable(KDNativeWebWindow window, String htmlData) {
        this.window = window;
        this.htmlData = htmlData;
    }

    @Override
    public void run() {
        if (window.m_LoadingIndicator != null) {
            window.m_LoadingIndicator.setVisibility(View.VISIBLE);
        }
        window.loadData(htmlData, "text/html", "base64");
    }

}
