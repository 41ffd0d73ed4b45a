/*
 * Groups the startup configuration that Gson reads from one JSON object into nested objects.
 * DataStore keeps it in memory and as JSON in SharedPreferences. Every field stays null until
 * deserialization fills it, including on the empty instance DataStore.getStartConfig returns when
 * nothing is stored, so callers must null-check each getter.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 应用启动时的全局配置与功能开关.
 */
public class AppConfig {

    /**
     * One entry per switch, in the order of the JSON array.
     */
    @SerializedName("function_switch")
    private List<FunctionSwitch> functionSwitch;

    @SerializedName("game_box_info")
    private GameBoxInfo gameBoxInfo;

    @SerializedName("game_info")
    private GameInfo gameInfo;

    @SerializedName("invite")
    private InviteBanner invite;

    @SerializedName("stop_server")
    private Notice stopServer;

    @SerializedName("url_prefix")
    private UrlPrefix urlPrefix;

    public final List<FunctionSwitch> getFunctionSwitch() {
        return functionSwitch;
    }

    public final GameBoxInfo getGameBoxInfo() {
        return gameBoxInfo;
    }

    public final GameInfo getGameInfo() {
        return gameInfo;
    }

    public final InviteBanner getInvite() {
        return invite;
    }

    public final Notice getStopServer() {
        return stopServer;
    }

    public final UrlPrefix getUrlPrefix() {
        return urlPrefix;
    }
}
