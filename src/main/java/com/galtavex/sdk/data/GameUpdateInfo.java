/*
 * Holds four strings read by Gson from JSON. The description, from key "des", and version have no
 * getters and appear only in toString output, where a missing key shows as the text null.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class GameUpdateInfo {

    @SerializedName("des")
    private String description;

    @SerializedName("sign")
    private String sign;

    @SerializedName("url")
    private String url;

    @SerializedName("version")
    private String version;

    public final String getSign() {
        return sign;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public final String toString() {
        return "GameUpdateInfo{" +
                "des='" + description + '\'' +
                ", sign='" + sign + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
