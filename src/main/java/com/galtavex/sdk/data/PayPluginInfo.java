/*
 * Payment plugin details parsed by Gson: url, version, sign and package name. toString prints all
 * four fields, the sign value included.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class PayPluginInfo {
    @SerializedName("sign")
    private String sign;
    @SerializedName("url")
    private String url;
    @SerializedName("version")
    private String version;
    @SerializedName("package_name")
    private String packageName;

    public final String getSign() {
        return this.sign;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String toString() {
        return "PayPluginInfo{url='" + this.url + '\'' + ", version='" + this.version + '\'' + ", sign='" + this.sign + '\'' + ", package_name='" + this.packageName + '\'' + '}';
    }
}
