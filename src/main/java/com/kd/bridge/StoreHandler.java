/*
 * Operations a store back end implements: purchase, unlock purchase, purchase restore and
 * teardown.
 */
package com.kd.bridge;

interface StoreHandler {

    public void beginPurchase(String productId);

    public boolean beginUnlockPurchase(String productId, boolean silent);

    public void destroy();

    public void restorePurchases();

}
