/*
 * Two callbacks: _callback carries an integer action with string data, and onExitConfirmed takes
 * no arguments.
 */
package com.s.core.plugin.platform;

import java.util.Map;

/**
 * 平台插件回调到游戏的出口
 */
public interface SIPlatformFinal {
    void _callback(int action, Map<String, String> data);

    void onExitConfirmed();
}
