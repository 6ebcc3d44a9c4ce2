/*
 * Asks the web window to redo its layout pass whenever this task is run.
 */
package com.kd.bridge;

class RequestLayoutRunnable implements Runnable {

    final KDNativeWebWindow window;

    RequestLayoutRunnable(KDNativeWebWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        window.requestLayout();
    }

}
