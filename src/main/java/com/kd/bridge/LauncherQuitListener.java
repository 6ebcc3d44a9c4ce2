/*
 * Button handler that dismisses the dialog, finishes the launcher activity, then asks the
 * activity's downloader service to abort the download.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class LauncherQuitListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
	
	LauncherQuitListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    this.activity.finish();
	    this.activity.downloaderService.requestAbortDownload();
	}
}
