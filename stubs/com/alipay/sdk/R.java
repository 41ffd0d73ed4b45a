// Stands in for the R class an Android build generates for the Alipay client AAR (com.alipay.sdk:alipaysdk-android),
// whose classes are unzipped into the build without it: PayTask reads these string ids (res/values/strings.xml, public.xml).
package com.alipay.sdk;

public final class R {
    public static final class string {
        public static final int alipay_standard_sdk_loading = 0x7f040106;
        public static final int alipay_standard_sdk_loading_go_auth = 0x7f040107;
        public static final int alipay_standard_sdk_loading_go_pay = 0x7f040108;
    }
}
