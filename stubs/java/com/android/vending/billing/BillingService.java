/*
 * Stand-in for Google Play's billing service. Nothing is ever paid here: billing is supported, each
 * purchase ends cancelled and a restore finds nothing, unless a test's own call says otherwise
 * (setBillingSupported, setPaid). Answers reach the listener later on the main thread.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    public interface Listener {

        void onBillingSupported(boolean supported);

        void onPurchaseResult(String productId, boolean purchased, int quantity, long purchaseTime, String developerPayload);
    }

    private static boolean billingSupported = true;
    private static final Set<String> paid = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public BillingService(Context context, Listener listener) {
        this.listener = listener;
    }

    /** Test hook: whether the service reports billing as supported (it does unless told). */
    public static void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    /** Test hook: the product counts as paid from now on. */
    public static void setPaid(String productId) {
        paid.add(productId);
    }

    public void checkBillingSupported() {
        final boolean supported = billingSupported;
        handler.post(new Runnable() {
            public void run() {
                listener.onBillingSupported(supported);
            }
        });
    }

    /** False when the request can't be sent: billing is not supported. */
    public boolean requestPurchase(String productId, String developerPayload) {
        if (!billingSupported) {
            return false;
        }
        post(productId, paid.contains(productId), developerPayload);
        return true;
    }

    /** Reports every paid product as purchased. */
    public void restoreTransactions() {
        for (String productId : paid) {
            post(productId, true, null);
        }
    }

    public void unbind() {
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final String productId, final boolean purchased, final String developerPayload) {
        final long purchaseTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            public void run() {
                listener.onPurchaseResult(productId, purchased, 1, purchaseTime, developerPayload);
            }
        });
    }
}
