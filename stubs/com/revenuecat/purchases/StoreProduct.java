// Stand-in for the store product behind a RevenueCat Package (see Purchases): its price.
package com.revenuecat.purchases;

public class StoreProduct {

    private final String priceCurrencyCode;
    private final String price;

    public StoreProduct(String priceCurrencyCode, String price) {
        this.priceCurrencyCode = priceCurrencyCode;
        this.price = price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }
}
