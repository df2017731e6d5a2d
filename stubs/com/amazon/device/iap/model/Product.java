// Stand-in for Amazon's Product (see com.amazon.device.iap.PurchasingService): an item on sale and its price.
package com.amazon.device.iap.model;

public class Product {

    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
