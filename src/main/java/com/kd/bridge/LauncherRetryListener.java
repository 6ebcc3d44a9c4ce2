package com.kd.bridge;

import android.content.DialogInterface;

/**
 * Retry handler: it only dismisses the dialog itself, and the launcher keeps running.
 */
class LauncherRetryListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
		
	LauncherRetryListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.downloaderService.a(1);
		this.activity.downloaderService.c();
		dialog.dismiss();
	}
}
