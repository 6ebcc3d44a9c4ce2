/*
 * Button handler that opens the system Wi-Fi settings screen from the launcher activity; it does
 * not dismiss the dialog itself.
 */
package com.kd.bridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {
	
	final KDLauncherActivity activity;
	
	WifiSettingsClickListener(KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
