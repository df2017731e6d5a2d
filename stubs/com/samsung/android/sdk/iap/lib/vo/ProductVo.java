// Stand-in for Samsung's ProductVo (see com.samsung.android.sdk.iap.lib.helper.IapHelper): an item on sale.
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo extends BaseVo {

    public ProductVo(String itemId, String itemPriceString) {
        super(itemId, itemPriceString);
    }
}
