/*
 * Builds and shows an alert with the given title and message on the native context's activity. Up
 * to three button labels map, in order, to the positive, negative and neutral slots, and one click
 * listener is shared by all. Labels past the third are ignored, and a null or empty array shows no
 * buttons.
 */
package com.kd.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;

class NativeAlertRunnable implements Runnable {
	
	final KDNativeContext context;
	final String title;
	final String message;
	final String[] buttons;
	final DialogInterface.OnClickListener listener;
	
	NativeAlertRunnable(KDNativeContext context, String title, String message,
			String[] buttons, DialogInterface.OnClickListener listener) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.buttons = buttons;
		this.listener = listener;
	}

	@Override
	public void run() {
		AlertDialog dlg = new AlertDialog.Builder(this.context.m_Activity).create();
		
		dlg.setTitle(this.title);
		dlg.setMessage(this.message);	
		// Not cancelable, so the back key cannot close it; with no buttons the dialog stays on
		// screen.
		dlg.setCancelable(false);
		
		if (this.buttons != null) {
			if (this.buttons.length > 0)
				dlg.setButton(AlertDialog.BUTTON_POSITIVE, this.buttons[0], this.listener);
			if (this.buttons.length > 1)
				dlg.setButton(AlertDialog.BUTTON_NEGATIVE, this.buttons[1], this.listener);
			if (this.buttons.length > 2)
				dlg.setButton(AlertDialog.BUTTON_NEUTRAL, this.buttons[2], this.listener);
		}
		
		dlg.show();
	}
}
