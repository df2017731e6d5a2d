// Stand-in for Amazon's PurchaseResponse (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

public class PurchaseResponse {

    /**
     * Fewer statuses than Amazon's, which also has INVALID_SKU and NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED }

    private final String requestId;
    private final UserData userData;
    private final Receipt receipt;
    private final RequestStatus requestStatus;

    public PurchaseResponse(String requestId, UserData userData, Receipt receipt, RequestStatus requestStatus) {
        this.requestId = requestId;
        this.userData = userData;
        this.receipt = receipt;
        this.requestStatus = requestStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
