/*
 * Forwards a dialog button press to native code as an index and dismisses the dialog.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class NativeDialogClickListener implements DialogInterface.OnClickListener {

	final KDNativeContext context;
	
	NativeDialogClickListener(KDNativeContext context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Turns the platform's negative button codes into indexes: positive -1 gives 0, negative
		// -2 gives 1, neutral -3 gives 2, matching NativeAlertRunnable's label order.
		this.context.kdShowMessageNative(-(which + 1));
		dialog.dismiss();
	}
}
