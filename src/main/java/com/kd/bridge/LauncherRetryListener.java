package com.kd.bridge;

import android.content.DialogInterface;

import com.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Resume-over-cellular handler: lets the download use a mobile network, goes on with it and
 * dismisses the dialog.
 */
class LauncherRetryListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
		
	LauncherRetryListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.downloaderService.setDownloadFlags(DownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		this.activity.downloaderService.requestContinueDownload();
		dialog.dismiss();
	}
}
