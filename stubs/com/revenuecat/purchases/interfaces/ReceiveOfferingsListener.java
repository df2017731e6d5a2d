// Stand-in for RevenueCat's ReceiveOfferingsListener (see com.revenuecat.purchases.Purchases).
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveOfferingsListener {

    void onReceived(Offerings offerings);

    void onError(PurchasesError error);
}
