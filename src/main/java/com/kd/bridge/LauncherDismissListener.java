/*
 * Button handler that only dismisses its dialog and leaves the launcher activity running.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class LauncherDismissListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
	
	LauncherDismissListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
