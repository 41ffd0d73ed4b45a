/*
 * Holds three built-in string tables keyed by language code, filled once when the singleton is
 * created. getString asks SdkManager for the language on every call, so a language change takes
 * effect without rebuilding anything.
 */
package com.s.core.locale;

import com.s.core.config.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 SdkManager 的语言取界面文字，未翻译的语言用简体中文
 */
public final class LocaleStrings {

    private static LocaleStrings instance;
    /**
     * The outer key is the language code, the inner key the string key.
     */
    private final Map<String, Map<String, String>> strings = new HashMap<String, Map<String, String>>();

    public static LocaleStrings getInstance() {
        if (instance == null) {
            instance = new LocaleStrings();
        }
        return instance;
    }

    private LocaleStrings() {
        Map<String, String> zhCn = new HashMap<String, String>();
        zhCn.put("loading", "加载中...");
        zhCn.put("confirm", "确定");
        zhCn.put("continue_the_game", "继续游戏");
        zhCn.put("buy", "购买");
        zhCn.put("error_login_fail", "登录失败");
        zhCn.put("error_pay_fail", "支付失败");
        strings.put("zh-cn", zhCn);
        Map<String, String> zhTw = new HashMap<String, String>();
        zhTw.put("loading", "載入中...");
        zhTw.put("confirm", "確定");
        zhTw.put("continue_the_game", "繼續遊戲");
        zhTw.put("buy", "購買");
        zhTw.put("error_login_fail", "登入失敗");
        zhTw.put("error_pay_fail", "支付失敗");
        strings.put("zh-tw", zhTw);
        Map<String, String> en = new HashMap<String, String>();
        en.put("loading", "Loading...");
        en.put("confirm", "OK");
        en.put("continue_the_game", "Continue the game");
        en.put("buy", "Buy ");
        en.put("error_login_fail", "Login failed");
        en.put("error_pay_fail", "Payment failed");
        strings.put("en", en);
    }

    public String getString(String key) {
        // Codes must match exactly: zh-CN or en-US find no table and fall back to zh-cn.
        Map<String, String> table = strings.get(SdkManager.getInstance().getLanguageCode());
        if (table == null) {
            table = strings.get("zh-cn");
        }
        // A key missing from the chosen table returns null; all three tables hold the same six
        // keys.
        return table.get(key);
    }
}
