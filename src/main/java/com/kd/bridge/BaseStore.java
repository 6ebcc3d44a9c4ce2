package com.kd.bridge;

import android.app.Activity;
import android.util.Log;

import com.android.vending.billing.BillingService;

/**
 * Google Play billing: asks the billing service for support, sends purchase and restore requests,
 * and hands each purchase state the service reports to onPurchaseStateChange.
 */
abstract class BaseStore implements BillingService.Listener {

    enum BillingSupportState {
        UNKNOWN,
        YES,
        NO
    }

    /** The app's public key for Google Play; the app supplies its own. */
    static final String BASE64_PUBLIC_KEY = "";

    static BaseStore m_Instance;

    protected Activity m_Activity;
    protected BillingService m_BillingService;
    // The service answers later on the main thread.
    protected BillingSupportState m_IsBillingSupported = BillingSupportState.UNKNOWN;

    BaseStore(Activity activity) {
        m_Activity = activity;
        m_Instance = this;
        m_BillingService = new BillingService(activity, this);
        m_BillingService.checkBillingSupported();
    }

    boolean requestPurchase(String productId, String developerPayload) {
        return m_BillingService.requestPurchase(productId, developerPayload);
    }

    void restoreTransactions() {
        m_BillingService.restoreTransactions();
    }

    @Override
    public void onBillingSupported(boolean supported) {
        m_IsBillingSupported = supported ? BillingSupportState.YES : BillingSupportState.NO;
    }

    @Override
    public void onPurchaseResult(String productId, boolean purchased, int quantity, long purchaseTime, String developerPayload) {
        onPurchaseStateChange(purchased ? PurchaseState.PURCHASED : PurchaseState.CANCELED, productId, quantity, purchaseTime, developerPayload);
    }

    public void onPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload) {
        Log.i(GooglePlayStore.NAME, "[store] " + productId + ": " + purchaseState);
    }

    public void destroy() {
        m_BillingService.unbind();
        m_Instance = null;
    }

}
