/*
 * Stand-in for Samsung Apps' in-app purchase library (Plasma): an item of the item group; reserved1
 * is the developer's free text kept with the item.
 */
package com.samsungapps.plasma;

public class ItemInformation {

    private final String itemId;
    private final String reserved1;

    ItemInformation(String itemId, String reserved1) {
        this.itemId = itemId;
        this.reserved1 = reserved1;
    }

    public String getItemId() {
        return itemId;
    }

    public String getReserved1() {
        return reserved1;
    }
}
