// Stand-in for Samsung's BaseVo (see com.samsung.android.sdk.iap.lib.helper.IapHelper): an item and its price.
package com.samsung.android.sdk.iap.lib.vo;

public class BaseVo {

    private final String itemId;
    private final String itemPriceString;

    public BaseVo(String itemId, String itemPriceString) {
        this.itemId = itemId;
        this.itemPriceString = itemPriceString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }
}
