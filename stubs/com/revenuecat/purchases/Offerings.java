// Stand-in for RevenueCat's Offerings (see Purchases): the products on sale; here there is no current offering.
package com.revenuecat.purchases;

public class Offerings {

    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
