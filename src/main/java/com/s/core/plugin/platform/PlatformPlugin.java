package com.s.core.plugin.platform;

import com.s.core.util.LogUtil;
import com.s.core.plugin.Plugin;

import java.util.Map;

public abstract class PlatformPlugin extends Plugin {
    @Override
    public int getTag() {
        return 0;
    }

    public abstract String getPlatformName();

    public abstract String getPlatformSDKVersion();

    public abstract boolean hasPlatformUserCenter();

    public abstract Map<String, String> getUser();

    public abstract Map<String, String> getExtras();

    public void doLogin() {
        LogUtil.d(getClass().getName() + "->doLogin");
    }

    public void doAccountSwitch() {
        LogUtil.d(getClass().getName() + "->doAccountSwitch");
    }

    public void onRoleLevelUpgrade(int newLevel) {
        LogUtil.d(getClass().getName() + "->onRoleLevelUpgrade newLevel:" + newLevel);
    }

    public void onRoleNameUpdate(String newName) {
        LogUtil.d(getClass().getName() + "->onRoleNameUpdate newName:" + newName);
    }

    public void doPay(Map<String, String> info) {
        LogUtil.d(getClass().getName() + "->doPay info:" + info.toString());
    }

    public void doExit() {
        LogUtil.d(getClass().getName() + "->doExit");
    }

    public void doAntiAddictionQuery() {
        LogUtil.d(getClass().getName() + "->doAntiAddictionQuery");
    }

    public void doEnterPlatform() {
        LogUtil.d(getClass().getName() + "->doEnterPlatform");
    }

    public void setRoleInfo(Map<String, String> info) {
        LogUtil.d(getClass().getName() + "->setRoleInfo info:" + info.toString());
    }

    public void setHoverButtonLocation(int location) {
        LogUtil.d(getClass().getName() + "->setHoverButtonLocation location:" + location);
    }

    public void setHoverButtonHidden(Boolean isHidden) {
        LogUtil.d(getClass().getName() + "->setHoverButtonHidden isHidden:" + isHidden);
    }
}
