/*
 * Plain account record given to the game: KwSDK.getUserInfo returns one from DataStore, and
 * KwLoginListener.onLoginSuccess receives one.
 */
package com.galtavex.sdk;

/**
 * @desc: 供外部游戏使用的user实体类
 */
@SuppressWarnings("unused")
public class KwUserInfo {
    // 用户id
    public Long   userId;
    // 用户名
    public String userName;
    // 会话id
    public String sessionId;
    // 扩展参数
    public String extend;

    public KwUserInfo(Long userId, String userName, String sessionId, String extend) {
        this.userId = userId;
        this.userName = userName;
        this.sessionId = sessionId;
        this.extend = extend;
    }

    /**
     * The labels use user_id and user_name rather than the field names, so log searches should
     * match those keys.
     */
    @Override
    public String toString() {
        return "KwUserInfo{" +
                "user_id=" + userId +
                ", user_name='" + userName + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
