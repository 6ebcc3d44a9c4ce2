/*
 * When a dialog is dismissed, opens the store details page for the running app's own package.
 */
package com.kd.bridge;

import android.content.DialogInterface;

class LicenseDismissListener implements DialogInterface.OnDismissListener {

    final GooglePlayLicenseCallback callback;

    LicenseDismissListener(GooglePlayLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The package name is read from the store's activity when the dialog is dismissed, so the
        // link always names the current app.
        callback.googlePlayStore.m_Activity.startActivity(AppUtils.createViewIntent("market://details?id=" + callback.googlePlayStore.m_Activity.getPackageName()));
    }

}
