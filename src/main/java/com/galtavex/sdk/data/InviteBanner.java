/*
 * Holds two strings from the startup config's "invite" object, read from the keys "bg" and "top".
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class InviteBanner {

    @SerializedName("bg")
    private String background;

    @SerializedName("top")
    private String top;

    public final String getBackground() {
        return background;
    }

    public final String getTop() {
        return top;
    }
}
