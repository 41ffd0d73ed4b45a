/*
 * Holds the game entry of the startup config: a boxed id that stays null when missing, an int
 * update flag that defaults to 0, and a nested GameUpdateInfo.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏基础信息（应用启动配置中携带）.
 */
public final class GameInfo {

    @SerializedName("id")
    private Long gameId;

    @SerializedName("update")
    private int update;

    @SerializedName("update_info")
    private GameUpdateInfo updateInfo;

    public final Long getGameId() {
        return gameId;
    }

    public final int getUpdate() {
        return update;
    }

    public final GameUpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
