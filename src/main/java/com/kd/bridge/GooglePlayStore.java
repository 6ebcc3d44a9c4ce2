/*
 * Handles purchases through the billing support inherited from BaseStore, and unlock purchases
 * through a license check. Purchase results come back through onPurchaseStateChange, which
 * forwards the state ordinal and product id to native code and confirms delivered purchases to the
 * user. The license checker is built on the first unlock request and reused after that. destroy
 * releases it before the base class is torn down.
 */
package com.kd.bridge;

import android.util.Log;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.t;

class GooglePlayStore extends BaseStore implements StoreHandler {

    static final String NAME = "google_play";

    final KDNativeStore store;

    protected LicenseChecker m_LicenseChecker;

    public GooglePlayStore(KDNativeStore store) {
        super(store.m_Activity);
        this.store = store;
    }

    @Override
    public void beginPurchase(String productId) {
        // A NO answer about billing support gives an unavailable message. Any other state still
        // tries the request and reports failure only if requestPurchase returns false.
        if (m_IsBillingSupported == BillingSupportState.NO) {
            store.showMessage(AppUtils.getString("STORE_PURCHASE_UNAVAILABLE"));
        } else if (!requestPurchase(productId, null)) {
            store.showMessage(AppUtils.getString("STORE_PURCHASE_UNABLE"));
        }
    }

    @Override
    public boolean beginUnlockPurchase(String productId, boolean silent) {
        m_Activity.getPackageName().endsWith(".full");
        if (m_LicenseChecker == null) {
            m_LicenseChecker = new LicenseChecker(m_Activity, new t(), BASE64_PUBLIC_KEY);
        }
        // Returns true at once; the outcome arrives later through the callback, which carries the
        // product id.
        m_LicenseChecker.checkAccess(new GooglePlayLicenseCallback(this, productId));
        return true;
    }

    @Override
    public void destroy() {
        if (m_LicenseChecker != null) {
            m_LicenseChecker.onDestroy();
            m_LicenseChecker = null;
        }

        super.destroy();
    }

    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload) {
        super.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);

        boolean success = KDNativeStore.kdStoreEndPurchase(store.m_NativeHandle, productId, purchaseState.ordinal());
        if (purchaseState == PurchaseState.PURCHASED) {
            if (!success) {
                Log.e(NAME, "[store] can't deliver product: " + productId);
            } else {
                store.showMessage(AppUtils.getString("STORE_PURCHASE_COMPLETE"));
            }
        }
    }

    @Override
    public void restorePurchases() {
        if (m_IsBillingSupported != BillingSupportState.NO) {
            restoreTransactions();
        }
    }

}
