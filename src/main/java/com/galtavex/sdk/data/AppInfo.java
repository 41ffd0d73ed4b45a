/*
 * Holds an app id and a package name. Only the id has a getter, while toString prints both for
 * logging.
 */
package com.galtavex.sdk.data;

/**
 * APP信息，存储appid、包名
 */
public final class AppInfo {
    private String appId;
    private String packageName;

    public AppInfo(String appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String toString() {
        return "SimpleKwAppInfo{appId='" + this.appId + '\'' + ", packageName='" + this.packageName + '\'' + '}';
    }
}
