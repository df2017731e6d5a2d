// Stand-in for Amazon's in-app purchasing service (com.amazon.device.iap), which no registry here serves.
// No Amazon store is here: user and product data are "not supported", a purchase fails, and the purchase
// history holds no receipt. Each request is answered at once to the registered listener.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class PurchasingService {

    private static PurchasingListener listener;
    private static int requestCount;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED));
    }

    public static void getProductData(Set<String> skus) {
        listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.NOT_SUPPORTED,
                new HashMap<String, Product>(), skus));
    }

    public static void purchase(String sku) {
        listener.onPurchaseResponse(new PurchaseResponse(nextRequestId(), new UserData(null), null,
                PurchaseResponse.RequestStatus.FAILED));
    }

    public static void getPurchaseUpdates(boolean reset) {
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(nextRequestId(), new UserData(null),
                new ArrayList<Receipt>(), false, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // nothing was bought, so there is nothing to fulfil
    }

    private static String nextRequestId() {
        requestCount++;
        return "request-" + requestCount;
    }
}
