// Stand-in for Amazon's FulfillmentResult (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
