/*
 * Attaches the web window to its parent layout and gives it focus. It then sets m_IsRealized so
 * later teardown knows it must detach the window.
 */
package com.kd.bridge;

import android.widget.AbsoluteLayout;

class AddViewRunnable implements Runnable {

    final KDNativeWebWindow window;
    final AbsoluteLayout parent;

    AddViewRunnable(KDNativeWebWindow window, AbsoluteLayout parent) {
        this.window = window;
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.addView(window);
        window.requestFocus();
        window.m_IsRealized = true;
    }

}
