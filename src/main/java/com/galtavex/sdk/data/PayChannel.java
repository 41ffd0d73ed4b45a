/*
 * A payment channel parsed from the code, name and icon JSON keys, plus a local selection flag.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class PayChannel {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String iconUrl;
    private boolean selected;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
