// Stand-in for Samsung's owned-list listener (see com.samsung.android.sdk.iap.lib.helper.IapHelper).
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public interface OnGetOwnedListListener {

    void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedProducts);
}
