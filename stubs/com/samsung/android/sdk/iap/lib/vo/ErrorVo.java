// Stand-in for Samsung's ErrorVo (see com.samsung.android.sdk.iap.lib.helper.IapHelper): code 0 means no error.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {

    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
