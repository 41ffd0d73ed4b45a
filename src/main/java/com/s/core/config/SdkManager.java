/*
 * Process-wide holder for SDK settings: the debug flag, the AppInfo passed to setAppInfo, and the
 * JSON parameters read from SResources/sdkParams.json. getPlatformParams and getShareArray go
 * through the cached parameters. getApiUrl and getLanguageCode map AppInfo's numeric codes to
 * strings, so setAppInfo must run before either is called.
 */
package com.s.core.config;

import android.content.Context;

import com.s.core.model.AppInfo;
import com.s.core.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkManager {

    private static SdkManager instance;
    private AppInfo appInfo;
    private JSONObject sdkParams;
    private boolean debug;

    private final String platformKey = "platform";
    private final String shareKey = "share";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static final SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    private SdkManager() {

    }

    public final boolean isDebug() {
        return debug;
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    public final AppInfo getAppInfo() {
        return appInfo;
    }

    public final void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 读取并缓存 SResources/sdkParams.json 中的参数，读取或解析失败时返回 null
     */
    public final JSONObject loadSdkParams(Context context) {
        // Only a successful parse is cached: when the read gives null or empty text or the JSON is
        // invalid, sdkParams stays null and the next call tries the file again.
        if (sdkParams == null) {
            String sdkParamJson = FileUtils.readString(context, "SResources/sdkParams.json");
            if (sdkParamJson != null && sdkParamJson.length() > 0) {
                try {
                    sdkParams = new JSONObject(sdkParamJson);
                } catch (JSONException e) {

                }
            }
        }
        return sdkParams;
    }

    /**
     * 有 platform 节点时返回该节点，否则返回全部参数
     */
    public final JSONObject getPlatformParams(Context context) {
        // After the first successful load the repeated loadSdkParams calls just return the cached
        // object; if "platform" exists but is not an object, optJSONObject yields null.
        return this.loadSdkParams(context) == null
                ? null
                : (this.loadSdkParams(context).has(platformKey)
                ? this.loadSdkParams(context).optJSONObject(platformKey)
                : this.loadSdkParams(context));
    }

    /**
     * Null when the parameters could not be loaded or when "share" is absent or not an array.
     */
    public final JSONArray getShareArray(Context context) {
        return this.loadSdkParams(context) == null
                ? null
                : this.loadSdkParams(context).optJSONArray(shareKey);
    }

    public final String getApiUrl() {
        String url = "";
        // Throws NullPointerException if setAppInfo was never called. For example, marketingArea
        // 100 picks the hundred host, while an unlisted value such as 5 falls to the default host,
        // the same as 0.
        switch (getAppInfo().marketingArea) {
            case 0:
                url = "http://host-default.example/";
                break;
            case 100:
                url = "http://host-hundred.example/";
                break;
            case 1:
                url = "http://host-one.example/";
                break;
            case 2:
                url = "http://host-two.example/";
                break;
            case 3:
                url = "http://host-three.example/";
                break;
            case 4:
                url = "http://host-four.example/";
                break;
            case 101:
                url = "http://host-hundred-one.example/";
                break;
            default:
                url = "http://host-default.example/";
                break;
        }
        return url;
    }

    public final String getLanguageCode() {
        String langCode = "";
        // Any language code outside 0 to 4 falls back to zh-cn, the same as 0.
        switch (getAppInfo().language) {
            case 0:
                langCode = "zh-cn";  // 中文简体
                break;
            case 1:
                langCode = "zh-tw";  // 中文繁体
                break;
            case 2:
                langCode = "en";  // 英语
                break;
            case 3:
                langCode = "th";  // 泰语
                break;
            case 4:
                langCode = "kr";  // 韩语
                break;
            default:
                langCode = "zh-cn";  // 中文简体
                break;
        }
        return langCode;
    }

}
