/*
 * Receives the outcome of a license check for one product. An allowed result ends the purchase as
 * PURCHASED in native code. An application error shows a localized message and logs the error
 * name. A refusal shows a message whose dismissal opens the app's market page.
 */
package com.kd.bridge;

import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;

class GooglePlayLicenseCallback implements LicenseCheckerCallback {

    final GooglePlayStore googlePlayStore;
    final String productId;

    GooglePlayLicenseCallback(GooglePlayStore googlePlayStore, String productId) {
        this.googlePlayStore = googlePlayStore;
        this.productId = productId;
    }

    @Override
    public void allow(int reason) {
        KDNativeStore.kdStoreEndPurchase(googlePlayStore.store.m_NativeHandle, productId, PurchaseState.PURCHASED.ordinal());
    }

    @Override
    public void applicationError(int errorCode) {
        // errorCode serves directly as the index here, so it must lie in 0 to 6; each name is also
        // the key of its localized text.
        final String[] errors = {
            "LICENSE_ERROR_UNKNOWN_ERROR",
            "LICENSE_ERROR_INVALID_PACKAGE_NAME",
            "LICENSE_ERROR_NON_MATCHING_UID",
            "LICENSE_ERROR_NOT_MARKET_MANAGED",
            "LICENSE_ERROR_CHECK_IN_PROGRESS",
            "LICENSE_ERROR_INVALID_PUBLIC_KEY",
            "LICENSE_ERROR_MISSING_PERMISSION"
        };
        googlePlayStore.store.showMessage(AppUtils.getString("STORE_PURCHASE_UNABLE") + "\n" + AppUtils.getString(errors[errorCode]));
        Log.e(GooglePlayStore.NAME, errors[errorCode]);
    }

    @Override
    public void dontAllow(int reason) {
        googlePlayStore.store.showMessage(AppUtils.getString("LICENSE_DONT_ALLOW")).setOnDismissListener(new LicenseDismissListener(this));
    }

}
