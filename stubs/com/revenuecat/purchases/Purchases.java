// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases), which no registry here serves.
// No store is reachable here: billing is reported unsupported, no offering is found, and a purchase or a
// restore ends in an error. Nothing here ever reports a paid subscription.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

public class Purchases {

    private static final Purchases sharedInstance = new Purchases();

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    public static void isBillingSupported(Context context, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        listener.onError(new PurchasesError("The store is not available"));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        callback.onError(new PurchasesError("The store is not available"));
    }

    public void restorePurchases(PurchaseCallback callback) {
        callback.onError(new PurchasesError("No purchases to restore"));
    }
}
