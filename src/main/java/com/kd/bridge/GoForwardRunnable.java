/*
 * Moves the web window one step forward in its history when run.
 */
package com.kd.bridge;

class GoForwardRunnable implements Runnable {

    final KDNativeWebWindow window;

    GoForwardRunnable(KDNativeWebWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        window.goForward();
    }

}
