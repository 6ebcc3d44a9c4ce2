/*
 * Moves the web window one step back in its history when run.
 */
package com.kd.bridge;

class GoBackRunnable implements Runnable {

    final KDNativeWebWindow window;

    GoBackRunnable(KDNativeWebWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        window.goBack();
    }

}
