/*
 * Stand-in for Amazon's in-app purchasing SDK: the app's receiver for the SDK's
 * "com.amazon.inapp.purchasing.NOTIFY" broadcasts; hands each announced answer to the observer.
 */
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResponseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PurchasingManager.deliver(intent.getStringExtra(PurchasingManager.REQUEST_ID));
    }
}
