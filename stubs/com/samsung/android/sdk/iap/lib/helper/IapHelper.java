// Stand-in for Samsung's in-app purchase helper (com.samsung.android.sdk.iap.lib), which no registry here serves.
// No Samsung store is here: product details and payments end in an error, and the owned list is empty.
// Each request is answered at once to the listener it names.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public class IapHelper {

    private static final ErrorVo STORE_NOT_AVAILABLE = new ErrorVo(1, "Samsung in-app purchase is not available on this device");

    public static IapHelper getInstance(Context context) {
        return new IapHelper();
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        // there is no store to send it to
    }

    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        listener.onGetProducts(STORE_NOT_AVAILABLE, new ArrayList<ProductVo>());
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, OnPaymentListener listener) {
        listener.onPayment(STORE_NOT_AVAILABLE, null);
    }

    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        listener.onGetOwnedProducts(new ErrorVo(0, ""), new ArrayList<OwnedProductVo>());
    }
}
