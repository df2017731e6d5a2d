// Stand-in for RevenueCat's Package (see Purchases): a product on sale.
package com.revenuecat.purchases;

public class Package {

    private final StoreProduct product;

    public Package(StoreProduct product) {
        this.product = product;
    }

    public StoreProduct getProduct() {
        return product;
    }
}
