/*
 * Reports page load events to native code through the window's native handle and keeps m_PageUrl
 * current under the window's lock. It shows the loading indicator while a page loads and hides it
 * on finish or error. Native code decides URL navigation, except for "vnd." links, which are first
 * offered to other apps.
 */
package com.kd.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient {

    final KDNativeWebWindow window;

    WebPageClient(KDNativeWebWindow window) {
        this.window = window;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (window.m_LoadingIndicator != null) {
            window.m_LoadingIndicator.setVisibility(View.INVISIBLE);
        }

        synchronized (window) {
            window.m_PageUrl = url;
        }

        KDNativeWebWindow.kdHandlePageFinished(window.m_NativeHandle);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (window.m_LoadingIndicator != null) {
            window.m_LoadingIndicator.setVisibility(View.VISIBLE);
        }

        synchronized (window) {
            window.m_PageUrl = url;
        }

        KDNativeWebWindow.kdHandlePageStarted(window.m_NativeHandle);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (window.m_LoadingIndicator != null) {
            window.m_LoadingIndicator.setVisibility(View.INVISIBLE);
        }

        KDNativeWebWindow.kdHandleReceivedError(window.m_NativeHandle);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("vnd.")) {
            Uri uri = Uri.parse(url);
            // Try the vendor URI first, then fall back to the mobile YouTube page
            while (uri != null) {
                try  {
                    window.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = uri.getScheme().equals("vnd.youtube") ? Uri.parse("http://m.youtube.com/watch?v=" + uri.getSchemeSpecificPart()) : null;
                }
            }
        }
        // Native code's answer is returned as is: true keeps the web view from loading the URL
        // itself.
        return KDNativeWebWindow.kdHandleUrlLoad(window.m_NativeHandle, url);
    }

}
