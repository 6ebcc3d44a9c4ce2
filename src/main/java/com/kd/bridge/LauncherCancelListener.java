/*
 * Finishes the launcher activity when its dialog is cancelled, for example by the back key.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class LauncherCancelListener implements DialogInterface.OnCancelListener {
	
	final KDLauncherActivity activity;
	
	LauncherCancelListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
