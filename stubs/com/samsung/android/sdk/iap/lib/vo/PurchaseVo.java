// Stand-in for Samsung's PurchaseVo (see com.samsung.android.sdk.iap.lib.helper.IapHelper): a finished payment.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends BaseVo {

    public PurchaseVo(String itemId, String itemPriceString) {
        super(itemId, itemPriceString);
    }
}
