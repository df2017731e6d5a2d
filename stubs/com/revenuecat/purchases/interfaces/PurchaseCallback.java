// Stand-in for the listener that RevenueCat's purchasePackage and restorePurchases answer
// (see com.revenuecat.purchases.Purchases): onCompleted when the subscription is active, else onError.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchasesError;

public interface PurchaseCallback {

    void onCompleted();

    void onError(PurchasesError error);
}
