// Stand-in for Amazon's PurchaseUpdatesResponse (see com.amazon.device.iap.PurchasingService): the purchase history.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final String requestId;
    private final UserData userData;
    private final List<Receipt> receipts;
    private final boolean hasMore;
    private final RequestStatus requestStatus;

    public PurchaseUpdatesResponse(String requestId, UserData userData, List<Receipt> receipts, boolean hasMore,
                                   RequestStatus requestStatus) {
        this.requestId = requestId;
        this.userData = userData;
        this.receipts = receipts;
        this.hasMore = hasMore;
        this.requestStatus = requestStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
