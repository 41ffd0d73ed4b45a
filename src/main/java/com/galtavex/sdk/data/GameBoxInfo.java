/*
 * Holds three strings from the startup config's "game_box_info" object, filled by Gson. toString
 * prints all three, with the text null for any key absent from the JSON.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class GameBoxInfo {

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

    public final String getVersion() {
        return version;
    }

    @Override
    public final String toString() {
        return "GameBoxInfo{" +
                "sign='" + sign + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
