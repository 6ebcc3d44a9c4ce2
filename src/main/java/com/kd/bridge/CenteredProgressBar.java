package com.kd.bridge;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Horizontal loading bar (0 to 100), half the window's width, kept in the window's centre.
 */
class CenteredProgressBar extends ProgressBar {

    final KDNativeWebWindow window;

    CenteredProgressBar(KDNativeWebWindow window, Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.window = window;
        setMax(100);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // The window places children at their layout params' x/y; the bar moves itself to the centre
        // of the window's new (measured) size.
        int width = window.getMeasuredWidth() / 2;
        int height = b - t;
        int x = (window.getMeasuredWidth() - width) / 2;
        int y = (window.getMeasuredHeight() - height) / 2;
        super.layout(x, y, x + width, y + height);
    }
}
