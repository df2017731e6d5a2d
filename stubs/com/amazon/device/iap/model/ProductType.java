// Stand-in for Amazon's ProductType (see com.amazon.device.iap.PurchasingService); the third kind is a subscription.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
