/*
 * Watches a layout's child list and hosts the layout in a translucent fullscreen dialog. The
 * dialog is created and shown in the add callback and dismissed in the removal callback, and the
 * dialog reference is the only state carried between the two.
 */
package com.kd.bridge;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

class NativeLayoutHostListener implements ViewGroup.OnHierarchyChangeListener {
	
	final KDNativeContext context;
	final AbsoluteLayout layout;
	Dialog layoutHost;
	
	NativeLayoutHostListener(KDNativeContext context,  AbsoluteLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// A count of 1 right after an add means the first child, so one dialog is created rather
		// than one per child.
		if (this.layout.getChildCount() == 1) {
    		this.layoutHost = new NativeLayoutHostDialog(
    				NativeLayoutHostListener.this,
    				context.m_Activity,
    				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);			
    		this.layoutHost.show();
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		// Runs only when the count reads 1 at removal. It detaches the context's main layout from
		// its parent, then dismisses and forgets the dialog, so a later first add builds a new
		// one.
		if (this.layout.getChildCount() == 1) {
	        ViewGroup group = (ViewGroup) this.context.m_MainLayout.getParent();
	        group.removeView(this.context.m_MainLayout);

			this.layoutHost.dismiss();
			this.layoutHost = null;
		}
	}
}
