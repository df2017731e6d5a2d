// Stand-in for Samsung's payment listener (see com.samsung.android.sdk.iap.lib.helper.IapHelper).
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {

    void onPayment(ErrorVo error, PurchaseVo purchase);
}
