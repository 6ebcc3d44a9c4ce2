/*
 * Stand-in for Samsung Apps' in-app purchase library (Plasma): the item of a purchase.
 */
package com.samsungapps.plasma;

public class PurchasedItemInformation {

    private final String itemId;

    PurchasedItemInformation(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
