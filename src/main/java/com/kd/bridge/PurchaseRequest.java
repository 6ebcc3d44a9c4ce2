/*
 * Runs one purchase once the Samsung product map is ready, finding the product by its app-side id.
 * An already bought managed product is reported as purchased without a new transaction, and any
 * other product goes to Plasma under the next transaction id. An unknown id, or a map that was
 * never built, shows an error.
 */
package com.kd.bridge;

import java.util.Collection;

class PurchaseRequest implements Runnable {

    final SamsungAppsStore appsStore;
    final String productId;

    PurchaseRequest(SamsungAppsStore appsStore, String productId) {
        this.appsStore = appsStore;
        this.productId = productId;
    }

    @Override
    public void run() {
        SamsungProduct product = null;
        if (appsStore.m_Products != null) {
            for (SamsungProduct p : (Collection<SamsungProduct>)appsStore.m_Products.values()) {
                if (p.id.equals(productId)) {
                    product = p;
                    break;
                }
            }
        }

        if (product == null) {
            appsStore.store.showMessage(AppUtils.getString("STORE_PURCHASE_UNABLE"));
        } else if (product.isManaged && product.isPurchased) {
            appsStore.onPurchaseStateChange(PurchaseState.PURCHASED, product.id);
        } else {
            appsStore.m_Plasma.requestPurchaseItem(appsStore.m_TransactionID++, product.itemId);
        }
    }

}
