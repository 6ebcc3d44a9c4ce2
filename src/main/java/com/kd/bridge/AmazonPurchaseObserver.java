/*
 * Connects the Amazon in-app purchasing SDK to the native store layer. Purchase and restore
 * requests go out through PurchasingManager, and the SDK's asynchronous callbacks land here and
 * are reported to native code through kdStoreEndPurchase with a purchase state. The constructor
 * registers both the broadcast receiver and this observer, so it must run before any request;
 * destroy() removes only the receiver. isSandboxMode stays false until onSdkAvailable says
 * otherwise, and it only decides whether user-facing messages appear.
 */
package com.kd.bridge;

import android.content.IntentFilter;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.ResponseReceiver;

class AmazonPurchaseObserver
extends BasePurchasingObserver
implements StoreHandler
{
    final static String                    NAME = "amazon_appstore";
    
    final ResponseReceiver                 m_ResponseReceiver = new ResponseReceiver();
    
    protected boolean                      isSandboxMode;
    
    final KDNativeStore                    store;
    
    public AmazonPurchaseObserver(KDNativeStore store)
    {
        super(store.m_Activity);
        this.store = store;
        
        store.m_Activity.registerReceiver(m_ResponseReceiver,
            new IntentFilter("com.amazon.inapp.purchasing.NOTIFY"));
        
        PurchasingManager.registerObserver(this);
    }
    
    /**
     * Native code hears the final state first, and its boolean answer says whether the product was
     * delivered. For a purchase, that answer chooses between an error log and, in sandbox mode
     * only, a completion message.
     */
    private void onPurchaseStateChange(PurchaseState state, String sku)
    {
        boolean keepTransaction = KDNativeStore.kdStoreEndPurchase(
            store.m_NativeHandle, sku, state.ordinal());
        
        if(state == PurchaseState.PURCHASED)
        {
            if(!keepTransaction)
                Log.e(NAME, "[store] can't deliver product: " + sku);
            else if(isSandboxMode)
                store.showMessage(AppUtils.getString("STORE_PURCHASE_COMPLETE"));
        }
    }
    
    // -- StoreHandler Methods -- //
    
    @Override
    public void beginPurchase(String sku)
    {
        PurchasingManager.initiatePurchaseRequest(sku);
    }
    
    @Override
    public boolean beginUnlockPurchase(String sku, boolean checkIfPurchased)
    {
        // Unlocks apply only to packages whose name ends in ".amzn.full", e.g. "com.x.amzn.full";
        // any other package gets false and native state is left untouched.
        if(!store.m_Activity.getPackageName().endsWith(".amzn.full"))
            return false;
        
        // The product is reported as purchased at once, with no SDK request.
        KDNativeStore.kdStoreEndPurchase(
            store.m_NativeHandle, sku, PurchaseState.PURCHASED.ordinal());
        
        return true;
    }
    
    @Override
    public void destroy()
    {
        store.m_Activity.unregisterReceiver(m_ResponseReceiver);
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse)
    {
        PurchaseState state;
        
        // Both a new purchase and an already-owned item count as purchased; every other status is
        // reported as canceled.
        switch(purchaseResponse.getPurchaseRequestStatus())
        {
        case SUCCESSFUL:
        case ALREADY_ENTITLED:
            state = PurchaseState.PURCHASED;
            break;
            
        default:
            state = PurchaseState.CANCELED;
            break;
        }
        
        // Without a receipt there is no SKU to report, so native code is not told at all.
        if(purchaseResponse.getReceipt() != null)
            onPurchaseStateChange(state, purchaseResponse.getReceipt().getSku());
        else if(isSandboxMode)
        {
            store.showMessage(AppUtils.getString("STORE_PURCHASE_UNABLE"));
        }
    }
    
    @Override
    public void onPurchaseUpdatesResponse(
        PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        // A failed update request is dropped silently. Otherwise each receipt on this page is
        // reported as purchased, and if more remain the next page is requested from the returned
        // offset, so one restore arrives over several callbacks.
        if(PurchaseUpdatesRequestStatus.FAILED !=
                purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus())
        {
            for(Receipt receipt : purchaseUpdatesResponse.getReceipts())
                onPurchaseStateChange(PurchaseState.PURCHASED, receipt.getSku());
            
            if(purchaseUpdatesResponse.isMore())
                PurchasingManager.initiatePurchaseUpdatesRequest(
                    purchaseUpdatesResponse.getOffset());
        }
    }
    
    @Override
    public void onSdkAvailable(boolean isSandboxMode)
    {
        this.isSandboxMode = isSandboxMode;
        if(isSandboxMode) Log.i(NAME, "[store] sandbox mode");
    }
    
    @Override
    public void restorePurchases()
    {
        // Paging starts from the beginning, and results come back through
        // onPurchaseUpdatesResponse.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }
}
