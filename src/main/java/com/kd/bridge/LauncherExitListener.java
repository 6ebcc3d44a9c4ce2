/*
 * Button handler that finishes the launcher activity without dismissing the dialog itself first.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class LauncherExitListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
	
	LauncherExitListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();	
	}
}
