/*
 * Keeps three objects, startup config, user and invite info, in static fields, and mirrors each as
 * Gson JSON in private SharedPreferences: "sp_kw" holds SF_START and SF_USER, while "sp_kw_invite"
 * holds SF_INVITE. Writes set the memory field first, then save the JSON asynchronously. Reads
 * return the memory field if set, otherwise parse the stored JSON, otherwise return a new empty
 * object, so the getters never return null. A value parsed from storage is not cached back into
 * memory. AppContext.context must be set before any call that touches preferences.
 */
package com.galtavex.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galtavex.sdk.KwUserInfo;
import com.galtavex.sdk.tools.AppContext;

import java.util.List;

/**
 * SDK 本地数据持久化与内存缓存的统一入口.
 *
 * <p>包含三类数据：启动配置（{@link #startConfig}）、用户信息（{@link #currentUser}）、
 * 邀请信息（{@link #inviteInfo}）。内存优先，SharedPreferences 兜底。
 */
@SuppressWarnings("ConstantConditions")
public final class DataStore {

    /**
     * In this class it is set only by persistUser and cleared by logout; when null, getUser falls
     * back to the stored JSON.
     */
    public static UserInfo currentUser = null;

    public static AppConfig startConfig = null;

    public static InviteInfo inviteInfo = null;

    /**
     * Every read and write below goes through this, so it fails if AppContext.context has not been
     * set yet.
     */
    private static SharedPreferences getPrefs(String name) {
        return AppContext.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A null config clears only the memory copy; the stored JSON stays, so getStartConfig keeps
     * returning the last saved config.
     */
    public static void saveStartConfig(AppConfig config) {
        DataStore.startConfig = config;
        if (config != null) {
            // apply() writes asynchronously, which is why the memory field is set first and served
            // to readers before the disk write finishes.
            getPrefs("sp_kw").edit().putString("SF_START", new Gson().toJson(config)).apply();
        }
    }

    /**
     * As with the start config, a null value clears memory only; the stored invite JSON remains
     * until logout removes it.
     */
    public static void saveInviteInfo(InviteInfo inviteInfo) {
        DataStore.inviteInfo = inviteInfo;
        if (inviteInfo != null) {
            getPrefs("sp_kw_invite").edit().putString("SF_INVITE", new Gson().toJson(inviteInfo)).apply();
        }
    }

    public static void updateUser(UserInfo userInfo) {
        persistUser(userInfo);
    }

    /**
     * With a null userInfo the user from getUser is updated, which is a fresh empty UserInfo when
     * nothing is stored.
     */
    public static void bindSubAccount(UserInfo userInfo, SubAccount account) {
        if (userInfo == null) {
            userInfo = getUser();
        }
        userInfo.updateSubAccount(account);
        persistUser(userInfo);
    }

    /**
     * getUser never returns null, so this only checks whether the user has a session.
     */
    public static boolean isLoggedIn() {
        return getUser().getSession() != null;
    }

    /**
     * Clears the user and invite entries in memory and in storage, but keeps the start config
     * under SF_START.
     */
    public static void logout() {
        SdkConfig.setForceCloseFloatView(false);
        currentUser = null;
        inviteInfo = null;
        getPrefs("sp_kw_invite").edit().remove("SF_INVITE").apply();
        getPrefs("sp_kw").edit().remove("SF_USER").apply();
    }

    /**
     * userInfo must not be null, because it is dereferenced before any check.
     */
    public static void refreshSubAccount(UserInfo userInfo) {
        SubAccount matched = null;
        SubAccount first = null;
        SubAccount current = getUser().getCurrentSubAccount();
        List<SubAccount> accounts = userInfo.getSubAccounts();
        // A replacement is chosen only when the incoming user has no current sub-account and a
        // non-empty list: first the entry whose id equals the stored current one, otherwise the
        // first entry.
        if (userInfo.getCurrentSubAccount() == null && accounts != null && accounts.size() > 0) {
            if (current != null) {
                for (SubAccount account : accounts) {
                    if (account.getSubAccountId() == current.getSubAccountId()) {
                        matched = account;
                        break;
                    }
                }
            }
            if (matched == null) {
                first = accounts.get(0);
            }
        }
        if (userInfo.getCurrentSubAccount() == null) {
            // Example: stored current id 7 and new ids [3, 7] select the new id-7 entry; ids [3,
            // 5] select id 3; a null or empty list keeps the old current sub-account, which may
            // itself be null.
            userInfo.setCurrentSubAccount(matched != null ? matched : (first != null ? first : current));
        }
        persistUser(userInfo);
    }

    /**
     * 获取当前用户，无缓存时返回新对象.
     */
    public static UserInfo getUser() {
        // A user parsed from storage is not saved into currentUser, so each call without a memory
        // copy parses again and returns a new object. Changes to that object persist only if it is
        // passed to updateUser or a similar persisting method.
        if (currentUser != null) return currentUser;
        String json = getPrefs("sp_kw").getString("SF_USER", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new UserInfo();
    }

    /**
     * A null user clears memory only; the stored JSON stays, so getUser returns it again.
     */
    private static void persistUser(UserInfo userInfo) {
        currentUser = userInfo;
        if (userInfo != null) {
            getPrefs("sp_kw").edit().putString("SF_USER", new Gson().toJson(userInfo)).apply();
        }
    }

    /**
     * 获取应用启动配置，无缓存时返回新对象.
     */
    public static AppConfig getStartConfig() {
        // Same fallback chain as getUser: memory, then parsed SF_START JSON, then an empty
        // AppConfig whose fields are all null.
        if (startConfig != null) return startConfig;
        String json = getPrefs("sp_kw").getString("SF_START", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, AppConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new AppConfig();
    }

    /**
     * 获取邀请信息，无缓存时返回新对象.
     */
    public static InviteInfo getInviteInfo() {
        if (inviteInfo != null) return inviteInfo;
        String json = getPrefs("sp_kw_invite").getString("SF_INVITE", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, InviteInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new InviteInfo();
    }

    /**
     * Returns null when there is no sub-account list or no entry has the current sub-account id.
     * Otherwise it builds the result from that entry's group role id and the user's name and
     * session, with null as the last argument.
     */
    public static KwUserInfo getUserInfo() {
        SubAccount current = null;
        List<SubAccount> accounts = getUser().getSubAccounts();
        if (accounts != null) {
            for (SubAccount account : accounts) {
                if (account.getSubAccountId() == getUser().getCurrentSubAccountId()) {
                    current = account;
                    break;
                }
            }
        }
        if (current != null) {
            UserInfo info = getUser();
            return new KwUserInfo(current.getGroupRoleId(), info.getName(), info.getSession(), null);
        }
        return null;
    }
}
