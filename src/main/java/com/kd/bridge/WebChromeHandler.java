/*
 * Relays web view events to the window: progress goes to the loading indicator, and the page title
 * goes to m_PageTitle under the window's lock. Pop-up windows open as dialogs.
 */
package com.kd.bridge;

import android.app.Dialog;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeHandler extends WebChromeClient {

    final KDNativeWebWindow window;

    WebChromeHandler(KDNativeWebWindow window) {
        this.window = window;
    }

    @Override
    public void onCloseWindow(WebView view) {
        if (view.getTag() instanceof Dialog) {
            Dialog dialog = (Dialog)view.getTag();
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebDialog dialog = new WebDialog(window, window.getContext());
        dialog.show();
        // The tag lets onCloseWindow find and dismiss this dialog when the page closes the pop-up.
        dialog.webView.setTag(dialog);
        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        transport.setWebView(dialog.webView);
        // Handing the dialog's view through the transport and sending the message connects it as
        // the new window; returning true confirms that one was created.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (window.m_LoadingIndicator != null) {
            window.m_LoadingIndicator.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        synchronized (window) {
            window.m_PageTitle = title;
        }
    }

}
