/*
 * Titleless, non-cancelable dialog whose content is the listener's layout stretched to fill the
 * window. NativeLayoutHostListener creates and shows it when the layout's child count reaches 1
 * after an add.
 */
package com.kd.bridge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;

class NativeLayoutHostDialog extends Dialog {
	
	final NativeLayoutHostListener listener;

	NativeLayoutHostDialog(NativeLayoutHostListener listener, Context context, int themeResId) {
		super(context, themeResId);
		this.listener = listener;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this comes ahead of
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        
        addContentView(this.listener.layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.FILL));
    }
}
