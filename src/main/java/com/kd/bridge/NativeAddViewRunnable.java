/*
 * Runnable that adds a layout to the native context's activity as extra content filling the whole
 * window. addContentView changes the view hierarchy, so it must run on the activity's UI thread.
 */
package com.kd.bridge;

import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

class NativeAddViewRunnable implements Runnable {
	
	final KDNativeContext context;
	final AbsoluteLayout layout;
		
	NativeAddViewRunnable(KDNativeContext context, AbsoluteLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	@Override
	public void run() {
    	this.context.m_Activity.addContentView(this.layout, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.FILL));
	}
	
}
