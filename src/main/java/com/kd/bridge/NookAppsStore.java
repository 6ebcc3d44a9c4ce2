/*
 * Decides unlock purchases for Nook builds from the app's version name; plain purchases and
 * restores do nothing.
 */
package com.kd.bridge;

import android.content.pm.PackageManager;
import android.util.Log;

class NookAppsStore implements StoreHandler {

    static final String NAME = "nook_apps";

    final KDNativeStore store;

    NookAppsStore(KDNativeStore store) {
        this.store = store;
    }

    @Override
    public void beginPurchase(String productId) {
    }

    @Override
    public boolean beginUnlockPurchase(String productId, boolean silent) {
        boolean result = false;

        // Falls back to the package name itself if the package info lookup fails.
        String versionName = store.m_Activity.getPackageName();
        try {
            versionName = store.m_Activity.getPackageManager().getPackageInfo(versionName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A name ending in ".nook" is the limited build and opens the full version's store link
        // unless silent. A name like "1.2.nook.full" fails this test, reaches the branch below and
        // ends the purchase as PURCHASED.
        if (versionName.endsWith(".nook")) {
            if (!silent) {
                String url = AppUtils.getConfig(store.m_Activity, store.m_Activity.getPackageName() + ".full.STORE_LINK");
                Log.i(NAME, "[store] " + url);
                store.m_Activity.startActivity(AppUtils.createViewIntent(url));
            }
            result = true;
        } else if (versionName.endsWith(".nook.full")) {
            KDNativeStore.kdStoreEndPurchase(store.m_NativeHandle, productId, PurchaseState.PURCHASED.ordinal());
            result = true;
        }

        return result;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void restorePurchases() {
    }

}
