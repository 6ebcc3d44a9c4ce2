/*
 * Shows the loading indicator when one exists, then starts loading the URL; the page client hides
 * the indicator again when loading finishes or fails.
 */
package com.kd.bridge;

import android.view.View;

class LoadUrlRunnable implements Runnable {

    final KDNativeWebWindow window;
    final String url;

    LoadUrlRunnable(KDNativeWebWindow window, String url) {
        this.window = window;
        this.url = url;
    }

    @Override
    public void run() {
        if (window.m_LoadingIndicator != null) {
            window.m_LoadingIndicator.setVisibility(View.VISIBLE);
        }
        window.loadUrl(url);
    }

}
