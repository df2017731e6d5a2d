// Stand-in for Amazon's UserDataResponse (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

/**
 * Unlike Amazon's, it carries no UserData.
 */
public class UserDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;

    public UserDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
