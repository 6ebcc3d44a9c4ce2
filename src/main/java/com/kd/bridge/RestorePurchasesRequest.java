/*
 * Replays a PURCHASED result for every managed product marked as bought. It does nothing when the
 * product map was never built, for example after a failed item list request.
 */
package com.kd.bridge;

import java.util.Collection;

class RestorePurchasesRequest implements Runnable {

    final SamsungAppsStore appsStore;

    RestorePurchasesRequest(SamsungAppsStore appsStore) {
        this.appsStore = appsStore;
    }

    @Override
    public void run() {
        if (appsStore.m_Products != null) {
            for (SamsungProduct product : (Collection<SamsungProduct>)appsStore.m_Products.values()) {
                if (product.isManaged && product.isPurchased) {
                    appsStore.onPurchaseStateChange(PurchaseState.PURCHASED, product.id);
                }
            }
        }
    }

}
