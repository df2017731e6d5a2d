// Stand-in for Amazon's UserData (see com.amazon.device.iap.PurchasingService): the store user, none here.
package com.amazon.device.iap.model;

public class UserData {

    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
