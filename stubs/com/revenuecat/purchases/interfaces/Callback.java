// Stand-in for RevenueCat's Callback interface (see com.revenuecat.purchases.Purchases).
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {

    void onReceived(T result);
}
