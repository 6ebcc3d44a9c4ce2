/*
 * Tears down a web window in three steps. It detaches the window only when m_IsRealized says it
 * was attached, zeroes its native handle, then releases it through deleteRef.
 */
package com.kd.bridge;

import android.view.ViewGroup;

class DestroyWebWindowRunnable implements Runnable {

    final KDNativeWebWindow window;

    DestroyWebWindowRunnable(KDNativeWebWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        if (window.m_IsRealized) {
            ((ViewGroup)window.getParent()).removeView(window);
            window.m_IsRealized = false;
        }
        window.m_NativeHandle = 0;
        KDNativeWebWindow.deleteRef(window);
    }

}
