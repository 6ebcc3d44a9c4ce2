/*
 * Button handler that dismisses the dialog and then finishes the launcher activity in one click.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class LauncherCloseListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
	
	LauncherCloseListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.finish();
	}
}
