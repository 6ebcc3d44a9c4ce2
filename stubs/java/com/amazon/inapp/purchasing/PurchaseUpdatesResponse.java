/*
 * Stand-in for Amazon's in-app purchasing SDK: the answer to a purchase updates request. All
 * receipts come in one answer, so there is never more to fetch.
 */
package com.amazon.inapp.purchasing;

import java.util.List;

public class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final List<Receipt> receipts;
    private final Offset offset = new Offset();

    PurchaseUpdatesResponse(List<Receipt> receipts) {
        this.receipts = receipts;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return PurchaseUpdatesRequestStatus.SUCCESSFUL;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean isMore() {
        return false;
    }

    /** Where a further request would start: after these receipts. */
    public Offset getOffset() {
        return offset;
    }
}
