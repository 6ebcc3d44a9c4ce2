/*
 * Stand-in for Amazon's in-app purchasing SDK: the answer to a purchase request.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED,
        ALREADY_ENTITLED
    }

    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
        this.status = status;
        this.receipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    /** Null unless the purchase succeeded. */
    public Receipt getReceipt() {
        return receipt;
    }
}
