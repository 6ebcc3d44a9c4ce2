/*
 * Holds one Samsung item: its Plasma item id, an app-side id and a managed flag read from the
 * item's reserved text, and whether a managed item has been bought.
 */
package com.kd.bridge;

import com.samsungapps.plasma.ItemInformation;

import org.json.JSONException;
import org.json.JSONObject;

final class SamsungProduct {

    final SamsungAppsStore appsStore;

    final String id;
    final String itemId;
    final boolean isManaged;

    boolean isPurchased;

    SamsungProduct(SamsungAppsStore appsStore, ItemInformation itemInfo) throws JSONException {
        this.appsStore = appsStore;
        itemId = itemInfo.getItemId();
        // The reserved text is a JSON body without braces. An id starting with "." gets the
        // package name prefixed, so ".coins" in com.example.app gives "com.example.app.coins"; a
        // missing "managed" key means false.
        JSONObject json = new JSONObject("{" + itemInfo.getReserved1() + "}");
        id = (json.getString("id").startsWith(".") ? appsStore.store.m_Activity.getPackageName() : "") + json.getString("id");
        isManaged = json.has("managed") ? json.getBoolean("managed") : false;
    }

    public boolean equals(ItemInformation itemInfo) {
        return itemId.equals(itemInfo.getItemId());
    }

    @Override
    public String toString() {
        return "Product [id=" + id + ", itemId=" + itemId + ", isManaged=" + isManaged + "]";
    }

}
