/*
 * Decides unlock purchases for Vodafone builds from the package name; plain purchases and restores
 * do nothing.
 */
package com.kd.bridge;

import android.util.Log;

class VodafoneAppSelectStore implements StoreHandler {

    static final String NAME = "vodafone_appselect";

    final KDNativeStore store;

    VodafoneAppSelectStore(KDNativeStore store) {
        this.store = store;
    }

    @Override
    public void beginPurchase(String productId) {
    }

    @Override
    public boolean beginUnlockPurchase(String productId, boolean silent) {
        boolean result = true;

        // A ".vdfn" package opens the full version's store link unless silent, and ".vdfn.full"
        // ends the purchase as PURCHASED at once. Both return true; any other package returns
        // false.
        if (store.m_Activity.getPackageName().endsWith(".vdfn")) {
            if (!silent) {
                // The link comes from config under the package name plus ".full.STORE_LINK", e.g.
                // com.example.app.full.STORE_LINK.
                String url = AppUtils.getConfig(store.m_Activity, store.m_Activity.getPackageName() + ".full.STORE_LINK");
                Log.i(NAME, "[store] " + url);
                store.m_Activity.startActivity(AppUtils.createViewIntent(url));
            }
        } else if (store.m_Activity.getPackageName().endsWith(".vdfn.full")) {
            KDNativeStore.kdStoreEndPurchase(store.m_NativeHandle, productId, PurchaseState.PURCHASED.ordinal());
        } else {
            result = false;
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
