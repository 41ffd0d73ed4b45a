/*
 * Holds the download and image URL prefixes from the startup config's "url_prefix" object; each
 * stays null when its key is missing.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * URL 前缀（启动配置中携带）.
 */
public final class UrlPrefix {

    @SerializedName("download_prefix")
    private String downloadPrefix;

    @SerializedName("image_prefix")
    private String imagePrefix;

    public final String getDownloadPrefix() {
        return downloadPrefix;
    }

    public final String getImagePrefix() {
        return imagePrefix;
    }
}
