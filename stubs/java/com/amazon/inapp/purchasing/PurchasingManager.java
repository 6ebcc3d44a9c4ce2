/*
 * Stand-in for Amazon's in-app purchasing SDK: takes requests and answers "unpaid" through the
 * observer. The SDK runs in sandbox mode; a purchase fails with no receipt and the updates hold no
 * receipt, unless a test's own call (setPaid) says the sku is bought. Each answer is announced by a
 * "com.amazon.inapp.purchasing.NOTIFY" broadcast, so it reaches the observer later on the main
 * thread through the app's ResponseReceiver, and only while that is registered.
 */
package com.amazon.inapp.purchasing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {

    static final String NOTIFY = "com.amazon.inapp.purchasing.NOTIFY";
    static final String REQUEST_ID = "requestId";

    private static final Set<String> paid = new LinkedHashSet<String>();
    private static final Map<String, Runnable> pending = new HashMap<String, Runnable>();
    private static BasePurchasingObserver observer;
    private static Offset lastOffset;
    private static int requestCount;

    private PurchasingManager() {
    }

    /** Test hook: the sku counts as bought from now on. */
    public static void setPaid(String sku) {
        paid.add(sku);
    }

    /** Test hook: the offset the last purchase updates request asked from, null before any. */
    public static Offset getLastOffset() {
        return lastOffset;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        final BasePurchasingObserver target = observer = purchasingObserver;
        send(new Runnable() {
            public void run() {
                target.onSdkAvailable(true);
            }
        });
    }

    public static String initiatePurchaseRequest(String sku) {
        final BasePurchasingObserver target = observer;
        final PurchaseResponse response = paid.contains(sku)
            ? new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku))
            : new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        return send(new Runnable() {
            public void run() {
                target.onPurchaseResponse(response);
            }
        });
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        lastOffset = offset;
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (String sku : paid) {
            receipts.add(new Receipt(sku));
        }
        final BasePurchasingObserver target = observer;
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(receipts);
        return send(new Runnable() {
            public void run() {
                target.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /** Called by ResponseReceiver for each NOTIFY broadcast. */
    static void deliver(String requestId) {
        Runnable answer = pending.remove(requestId);
        if (answer != null) {
            answer.run();
        }
    }

    private static String send(Runnable answer) {
        String requestId = String.valueOf(++requestCount);
        pending.put(requestId, answer);
        observer.context.sendBroadcast(new Intent(NOTIFY).putExtra(REQUEST_ID, requestId));
        return requestId;
    }
}
