/*
 * Turns the web window's horizontal and vertical scroll bars on or off together, according to the
 * flag given at construction.
 */
package com.kd.bridge;

class ScrollBarRunnable implements Runnable {

    final KDNativeWebWindow window;
    final boolean enabled;

    ScrollBarRunnable(KDNativeWebWindow window, boolean enabled) {
        this.window = window;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        window.setHorizontalScrollBarEnabled(enabled);
        window.setVerticalScrollBarEnabled(enabled);
    }

}
