// Stand-in for Samsung's OwnedProductVo (see com.samsung.android.sdk.iap.lib.helper.IapHelper): an item the buyer owns.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends BaseVo {

    private final String passThroughParam;

    public OwnedProductVo(String itemId, String itemPriceString, String passThroughParam) {
        super(itemId, itemPriceString);
        this.passThroughParam = passThroughParam;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }
}
