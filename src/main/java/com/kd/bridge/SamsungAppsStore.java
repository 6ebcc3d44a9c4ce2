/*
 * Sells products through Samsung's Plasma service. Purchase and restore requests go through
 * postRequest, and while the product map is missing they wait in a queue. The first queued request
 * starts a two-step load, the item list and then the purchased-item list, whose callbacks build
 * m_Products and then run every queued request. Purchase results arrive in onPurchaseItemFinished
 * and, like restores, end in onPurchaseStateChange, which reports to native code. Each Plasma
 * request takes the current m_TransactionID and then increments it.
 */
package com.kd.bridge;

import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;

class SamsungAppsStore implements StoreHandler, PlasmaListener {

    static final String NAME = "samsung_apps";

    final KDNativeStore store;

    protected Plasma m_Plasma;
    /**
     * Item list from the first load step, kept until the purchased-item list arrives to build the
     * products.
     */
    protected List m_ItemInfoList;
    /**
     * Keyed by Plasma item id. It stays null until both load steps succeed, and while null,
     * postRequest queues requests instead of running them.
     */
    protected Map m_Products;
    protected Queue m_PendingRequests;
    protected int m_TransactionID;

    public SamsungAppsStore(KDNativeStore store) throws JSONException {
        this.store = store;
        m_PendingRequests = new LinkedList();
        m_Plasma = new Plasma(store.m_Config.getString("ITEM_GROUP_ID"), store.m_Activity);
        m_Plasma.setDeveloperFlag(AppUtils.developerMode ? 1 : 0);
        m_Plasma.setPlasmaListener(this);
    }

    @Override
    public void beginPurchase(String productId) {
        postRequest(new PurchaseRequest(this, productId));
    }

    @Override
    public boolean beginUnlockPurchase(String productId, boolean silent) {
        boolean result = false;

        // Only a package ending in ".smsn.full" unlocks at once; any other package returns false.
        if (store.m_Activity.getPackageName().endsWith(".smsn.full")) {
            KDNativeStore.kdStoreEndPurchase(store.m_NativeHandle, productId, PurchaseState.PURCHASED.ordinal());
            result = true;
        }

        return result;
    }

    @Override
    public void destroy() {
        // Detaches the listener first so no later Plasma callback reaches this object, then drops
        // pending requests without running them.
        m_Plasma.setPlasmaListener(null);
        m_Plasma = null;
        m_PendingRequests.clear();
    }

    // Maps Plasma status codes to their names for logging
    protected String getPlasmaStatusCodeString(int statusCode) {
        switch (statusCode) {
        case 0:
            return "STATUS_CODE_SUCCESS";
        case 100:
            return "STATUS_CODE_CANCEL";
        case 200:
            return "STATUS_CODE_NETWORKERROR";
        case 9000:
            return "STATUS_CODE_PROCESSERROR";
        case 9200:
            return "STATUS_CODE_SERVICEUNAVAILABLE";
        case 9201:
            return "STATUS_CODE_ITEMGROUPIDNOTFOUND";
        case 9207:
            return "STATUS_CODE_ITEMIDNOTFOUND";
        case 9203:
            return "STATUS_CODE_PAYMENTIDNOTFOUND";
        case 9205:
            return "STATUS_CODE_INVALIDCREDITCARD";
        case 9211:
            return "STATUS_CODE_INVALIDACCOUNT";
        default:
            return String.valueOf(statusCode);
        }
    }

    @Override
    public void onItemInformationListReceived(int transactionID, int statusCode, ArrayList itemInfoList) {
        Log.i(NAME, "[store] " + "onItemInformationListReceived: " + getPlasmaStatusCodeString(statusCode));
        // On success, keeps the items and starts step two. On failure, runs the queued requests
        // now with m_Products still null, so purchases show an error and restores do nothing; the
        // next postRequest starts loading again.
        if (statusCode == 0 && itemInfoList != null) {
            m_ItemInfoList = itemInfoList;
            m_Plasma.requestPurchasedItemInformationList(m_TransactionID++, 1, 1000);
        } else {
            while (!m_PendingRequests.isEmpty()) {
                ((Runnable)m_PendingRequests.poll()).run();
            }
        }
    }

    @Override
    public void onPurchaseItemFinished(int transactionID, int statusCode, PurchasedItemInformation purchaseItemInfo) {
        Log.i(NAME, "[store] " + "onPurchaseItemFinished: " + getPlasmaStatusCodeString(statusCode));

        SamsungProduct product = purchaseItemInfo != null ? (SamsungProduct)m_Products.get(purchaseItemInfo.getItemId()) : null;
        if (product == null) {
            // Status 100 is a cancellation, so only other failures show a message.
            if (statusCode != 100) {
                store.showMessage(AppUtils.getString("STORE_PURCHASE_UNABLE"));
            }
        } else {
            PurchaseState purchaseState;

            switch (statusCode) {
            case 0:
                purchaseState = PurchaseState.PURCHASED;
                // Marking a managed product as bought lets a later PurchaseRequest skip Plasma and
                // report it directly.
                if (product.isManaged) {
                    product.isPurchased = true;
                }
                break;
            // Every non-zero status, cancellation included, ends the purchase as CANCELED.
            default:
                purchaseState = PurchaseState.CANCELED;
                break;
            }

            onPurchaseStateChange(purchaseState, product.id);
        }
        return;
    }

    /**
     * Passes the state's ordinal to native code. Only a PURCHASED state gives feedback: a success
     * message, or an error log when native delivery fails.
     */
    protected void onPurchaseStateChange(PurchaseState purchaseState, String productId) {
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
    public void onPurchasedItemInformationListReceived(int transactionID, int statusCode, ArrayList purchasedItemInfoList) {
        Log.i(NAME, "[store] " + "onPurchasedItemInformationListReceived: " + getPlasmaStatusCodeString(statusCode));

        if (statusCode == 0 && purchasedItemInfoList != null) {
            // A fresh map replaces any earlier one. An item whose reserved data fails to parse is
            // logged and left out, so later requests for it fail as unknown.
            m_Products = new HashMap();

            for (Object obj : m_ItemInfoList) {
                ItemInformation itemInfo = (ItemInformation)obj;

                try {
                    SamsungProduct product = new SamsungProduct(this, itemInfo);
                    m_Products.put(itemInfo.getItemId(), product);
                    Log.i(NAME, "[store] " + product);
                } catch (JSONException e) {
                    Log.e(NAME, "[store] " + e);
                }
            }

            for (Object obj : purchasedItemInfoList) {
                PurchasedItemInformation purchasedItemInfo = (PurchasedItemInformation)obj;
                SamsungProduct product = (SamsungProduct)m_Products.get(purchasedItemInfo.getItemId());
                // Purchased entries flag only managed products; unknown item ids are ignored.
                if (product != null && product.isManaged) {
                    product.isPurchased = true;
                }
            }
        }

        // Runs on success and failure alike, so no queued request waits beyond this callback.
        while (!m_PendingRequests.isEmpty()) {
            ((Runnable)m_PendingRequests.poll()).run();
        }
    }

    protected void postRequest(Runnable request) {
        // When the map exists, the request runs at once on the calling thread. Otherwise it waits,
        // e.g. two purchases posted before loading ends are both queued and both run when the
        // purchased-item list arrives.
        if (m_Products == null) {
            // Only the first queued request triggers loading the item list
            boolean wasEmpty = m_PendingRequests.isEmpty();
            m_PendingRequests.add(request);
            if (wasEmpty) {
                m_Plasma.requestItemInformationList(m_TransactionID++, 1, 1000);
            }
        } else {
            request.run();
        }
    }

    @Override
    public void restorePurchases() {
        postRequest(new RestorePurchasesRequest(this));
    }

}
