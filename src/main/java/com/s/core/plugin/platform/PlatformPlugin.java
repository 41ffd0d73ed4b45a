/*
 * Contract for a login and payment platform plugin. Subclasses supply the platform name, SDK
 * version, user-centre flag, user map and extras map. The account, role, payment, exit,
 * anti-addiction and hover-button operations default to debug logging. A subclass overrides only
 * what its platform supports.
 */
package com.s.core.plugin.platform;

import com.s.core.config.LogUtil;
import com.s.core.plugin.Plugin;

import java.util.Map;

public abstract class PlatformPlugin extends Plugin {
    @Override
    public int getTag() {
        // Every platform plugin reports tag 0. PluginManager.findByTag(0) therefore returns the
        // first registered platform plugin, unless an earlier plugin also uses 0.
        return 0;
    }

    public abstract String getPlatformName();

    public abstract String getPlatformSDKVersion();

    public abstract boolean hasPlatformUserCenter();

    public abstract Map<String, String> getUser();

    public abstract Map<String, String> getExtras();

    public void doLogin() {
        LogUtil.debug(getClass().getName() + "->doLogin");
    }

    public void doAccountSwitch() {
        LogUtil.debug(getClass().getName() + "->doAccountSwitch");
    }

    public void onRoleLevelUpgrade(int newLevel) {
        LogUtil.debug(getClass().getName() + "->onRoleLevelUpgrade newLevel:" + newLevel);
    }

    public void onRoleNameUpdate(String newName) {
        LogUtil.debug(getClass().getName() + "->onRoleNameUpdate newName:" + newName);
    }

    /**
     * The default implementation calls info.toString(), so a null map throws NullPointerException.
     * setRoleInfo below behaves the same way.
     */
    public void doPay(Map<String, String> info) {
        LogUtil.debug(getClass().getName() + "->doPay info:" + info.toString());
    }

    public void doExit() {
        LogUtil.debug(getClass().getName() + "->doExit");
    }

    public void doAntiAddictionQuery() {
        LogUtil.debug(getClass().getName() + "->doAntiAddictionQuery");
    }

    public void doEnterPlatform() {
        LogUtil.debug(getClass().getName() + "->doEnterPlatform");
    }

    public void setRoleInfo(Map<String, String> info) {
        LogUtil.debug(getClass().getName() + "->setRoleInfo info:" + info.toString());
    }

    public void setHoverButtonLocation(int location) {
        LogUtil.debug(getClass().getName() + "->setHoverButtonLocation location:" + location);
    }

    /**
     * Takes a boxed Boolean, so null is accepted and logged as "null".
     */
    public void setHoverButtonHidden(Boolean isHidden) {
        LogUtil.debug(getClass().getName() + "->setHoverButtonHidden isHidden:" + isHidden);
    }
}
