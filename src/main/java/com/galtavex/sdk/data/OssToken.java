/*
 * Upload credentials parsed from MainApi's upload/token POST. Gson maps the five snake_case JSON
 * keys onto private fields, and the class exposes them only through getters, so callers read the
 * URL, authorization, date, content type and key but never set them.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class OssToken {
    @SerializedName("upload_url")
    private String uploadUrl;
    @SerializedName("authorization")
    private String authorization;
    @SerializedName("date")
    private String date;
    @SerializedName("content_type")
    private String contentType;
    @SerializedName("key")
    private String key;

    public final String getUploadUrl() {
        return this.uploadUrl;
    }

    public final String getAuthorization() {
        return this.authorization;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final String getKey() {
        return this.key;
    }
}
