/*
 * When enabled, creates a centered progress bar and adds it to the web window if none exists yet;
 * when disabled, removes it and clears the field. Repeated calls with the same flag change
 * nothing, and a null field makes the load and page callbacks skip the indicator.
 */
package com.kd.bridge;

class LoadingIndicatorRunnable implements Runnable {

    final KDNativeWebWindow window;
    final boolean enabled;

    LoadingIndicatorRunnable(KDNativeWebWindow window, boolean enabled) {
        this.window = window;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            if (window.m_LoadingIndicator == null) {
                window.m_LoadingIndicator = new CenteredProgressBar(window, window.getContext());
                window.addView(window.m_LoadingIndicator);
            }
        } else {
            if (window.m_LoadingIndicator != null) {
                window.removeView(window.m_LoadingIndicator);
                window.m_LoadingIndicator = null;
            }
        }
    }

}
