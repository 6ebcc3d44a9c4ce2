/*
 * Stand-in for Samsung Apps' in-app purchase library (Plasma). The item group holds only the items
 * a test's own call adds (addItem); nothing is paid unless a test's own call says so (setPaid), so
 * a purchase is cancelled (status 100). Answers reach the listener later on the main thread.
 */
package com.samsungapps.plasma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Plasma {

    private static final int STATUS_CODE_SUCCESS = 0;
    private static final int STATUS_CODE_CANCEL = 100;

    private static final List<ItemInformation> items = new ArrayList<ItemInformation>();
    private static final Set<String> paid = new LinkedHashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlasmaListener listener;

    public Plasma(String itemGroupId, Context context) {
    }

    /** Test hook: adds an item to the item group. */
    public static void addItem(String itemId, String reserved1) {
        items.add(new ItemInformation(itemId, reserved1));
    }

    /** Test hook: the item counts as paid from now on. */
    public static void setPaid(String itemId) {
        paid.add(itemId);
    }

    /** Test mode changes nothing here: no payment is ever taken. */
    public void setDeveloperFlag(int flag) {
    }

    public void setPlasmaListener(PlasmaListener listener) {
        this.listener = listener;
    }

    /** Items start to end, counted from 1. */
    public void requestItemInformationList(final int transactionId, int start, int end) {
        final ArrayList<ItemInformation> list = new ArrayList<ItemInformation>(
            items.subList(Math.min(start - 1, items.size()), Math.min(end, items.size())));
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS, list);
                }
            }
        });
    }

    /** The paid items start to end, counted from 1. */
    public void requestPurchasedItemInformationList(final int transactionId, int start, int end) {
        List<PurchasedItemInformation> all = new ArrayList<PurchasedItemInformation>();
        for (String itemId : paid) {
            all.add(new PurchasedItemInformation(itemId));
        }
        final ArrayList<PurchasedItemInformation> list = new ArrayList<PurchasedItemInformation>(
            all.subList(Math.min(start - 1, all.size()), Math.min(end, all.size())));
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPurchasedItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS, list);
                }
            }
        });
    }

    public void requestPurchaseItem(final int transactionId, String itemId) {
        final int statusCode = paid.contains(itemId) ? STATUS_CODE_SUCCESS : STATUS_CODE_CANCEL;
        final PurchasedItemInformation info = new PurchasedItemInformation(itemId);
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPurchaseItemFinished(transactionId, statusCode, info);
                }
            }
        });
    }
}
