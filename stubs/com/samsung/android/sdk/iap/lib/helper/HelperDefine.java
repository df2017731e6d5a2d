// Stand-in for Samsung's in-app purchase constants (see IapHelper).
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    public enum OperationMode { OPERATION_MODE_PRODUCTION }
}
