/*
 * Keeps a process-wide list of previously signed-in accounts and saves it to a file on external
 * storage as encrypted JSON. loadAccounts reads the file on a background thread. addAccount and
 * removeAccount change the in-memory list and write it back through saveAccounts.
 * getSimpleAccounts and getSignedAccounts return new lists filtered by record type and ordered
 * newest first. Every read and write of the shared list synchronizes on one lock, and records
 * match by user name plus type, so adding an account that is already stored replaces the old
 * entry.
 */
package com.galtavex.sdk.data;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.FileHashUtil;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.Md5Utils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上次登录的用户记录
 */
public final class AccountStore {
    private static AccountStore instance;
    /**
     * Shared by the loader thread and caller threads; every method that touches accounts holds it.
     */
    private final Object lock = new Object();
    /**
     * Null until the file is read or the first account is added, and filterByType passes that null
     * on to callers instead of an empty list.
     */
    private List<AccountRecord> accounts;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /**
     * 根据type过滤
     */
    private List<AccountRecord> filterByType(String type) {
        // Returns null when nothing was ever loaded, so callers must check. Otherwise it builds a
        // new list of matching records sorted by compareTo, for example updateTime 200 before 100.
        List<AccountRecord> list = null;
        if (this.accounts != null) {
            list = new ArrayList<>();
            for (AccountRecord kwAccount : this.accounts) {
                // Records whose type is null never match, because equals is called on the argument
                // rather than on the field.
                if (type.equals(kwAccount.type)) {
                    list.add(kwAccount);
                }
            }
            Collections.sort(list);
        }
        return list;
    }

    /**
     * 增加新的账号
     */
    public final void addAccount(AccountRecord accountRecord) {
        synchronized (this.lock) {
            // 记录尚未读入时先读入，以免新账号覆盖已存的记录
            if (this.accounts == null && hasStoragePermission() && getStoreFile().length() > 0) {
                try {
                    // Decrypts the file contents and parses them back into a list. A failure here
                    // leaves accounts null, so a fresh list is started below and the next save
                    // replaces the unreadable file.
                    String json = CryptoUtil.decryptAesBase64(StringUtil.fromBytes(FileHashUtil.readBytes(getStoreFile())), "");
                    this.accounts = new Gson().fromJson(json, new TypeToken<List<AccountRecord>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.accounts == null) {
                this.accounts = new ArrayList<>();
            } else {
                // remove uses equals on user name and type, so an older entry for the same user is
                // dropped and the new one, with its newer updateTime, is appended without creating
                // a duplicate.
                this.accounts.remove(accountRecord);
            }
            this.accounts.add(accountRecord);
            // Without the permission the change stays in memory only.
            if (hasStoragePermission()) {
                saveAccounts();
            }
        }
    }

    /**
     * 获取按时间排序的账号
     */
    public final List<AccountRecord> getSimpleAccounts() {
        List<AccountRecord> result;
        synchronized (this.lock) {
            // "1" is the type that createSimpleAccount sets.
            result = filterByType("1");
        }
        return result;
    }

    /**
     * 移除一个账号
     */
    public final void removeAccount(AccountRecord accountRecord) {
        synchronized (this.lock) {
            // If the list was never loaded, nothing is removed and nothing is written.
            if (this.accounts != null) {
                this.accounts.remove(accountRecord);
                saveAccounts();
            }
        }
    }

    /**
     * 获取按时间排序的账号
     */
    public final List<AccountRecord> getSignedAccounts() {
        List<AccountRecord> result;
        synchronized (this.lock) {
            // "2" is the type that createSignedAccount sets.
            result = filterByType("2");
        }
        return result;
    }

    /**
     * 从文件读取用户记录
     */
    public final void loadAccounts() {
        if (hasStoragePermission()) {
            // Reads off the caller's thread. Reading, decrypting and parsing all happen under the
            // lock, so callers never see a half-built list.
            new Thread(new Runnable() {
                public final void run() {
                    File file = getStoreFile();
                    // A missing or empty file leaves accounts as it was.
                    if (file.exists() && file.length() > 0) {
                        try {
                            synchronized (lock) {
                                String json = CryptoUtil.decryptAesBase64(StringUtil.fromBytes(FileHashUtil.readBytes(file)), "");
                                accounts = new Gson().fromJson(json, new TypeToken<List<AccountRecord>>() {
                                }.getType());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 保存信息
     */
    public final void saveAccounts() {
        synchronized (this.lock) {
            if (this.accounts != null) {
                try {
                    // Serializes the whole list and encrypts and signs it. A null result writes
                    // nothing, but the success line below is still logged.
                    String encryptAndSign = CryptoUtil.encryptAndSign(new Gson().toJson(this.accounts), "");
                    if (encryptAndSign != null) {
                        File file = getStoreFile();
                        // getBytes uses the platform default charset.
                        byte[] bytes = encryptAndSign.getBytes();
                        FileHashUtil.writeBytes(bytes, file, false);
                    }
                    // Logs a localized success string followed by the record count.
                    Logger.log("AccountStore", new StringBuilder("保存用户数据-").append(ResourceUtils.getString(AppContext.context, "kw_success")).append("\n").append(this.accounts.size()).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否有存储读写权限
     */
    private static boolean hasStoragePermission() {
        // Both conditions must hold. On devices without emulated external storage this returns
        // false, and addAccount and loadAccounts then skip the file.
        return ActivityCompat.checkSelfPermission(AppContext.context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && Environment.isExternalStorageEmulated();
    }

    /**
     * 从sdcard中拿到存储的文件
     */
    private static File getStoreFile() {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(absolutePath, "");
        if (!file.exists()) {
            file.mkdir();
        }
        // isCurrentAppKeyValid picks the file: true selects the dev-named file and false the
        // prod-named one, so the two key kinds keep separate lists.
        return new File(file, SdkConfig.isCurrentAppKeyValid() ? "kw.store.dev" : "kw.store.prod");
    }

    /**
     * One remembered account. Type "1" carries only a user name, and type "2" also carries a sign
     * value. The JSON keys come from SerializedName, so changing an annotation stops existing
     * files from filling that field.
     */
    public static final class AccountRecord implements Comparable {
        @SerializedName("type")
        String type;
        @SerializedName("uName")
        String userName;
        @SerializedName("uSign")
        String userSign;
        @SerializedName("lastLoginGame")
        String lastLoginGame;
        @SerializedName("updateTime")
        long updateTime;

        /**
         * Stamps the current time so the new record sorts first.
         */
        public static AccountRecord createSimpleAccount(String userName, String lastLoginGameId) {
            AccountRecord kwAccount = new AccountRecord();
            kwAccount.type = "1";
            kwAccount.userName = userName;
            kwAccount.updateTime = System.currentTimeMillis();
            kwAccount.lastLoginGame = lastLoginGameId;
            return kwAccount;
        }

        public static AccountRecord createSignedAccount(String userName, String userSign, String lastLoginGameId) {
            AccountRecord kwAccount = new AccountRecord();
            kwAccount.type = "2";
            kwAccount.userName = userName;
            kwAccount.userSign = userSign;
            kwAccount.updateTime = System.currentTimeMillis();
            kwAccount.lastLoginGame = lastLoginGameId;
            return kwAccount;
        }

        public final String getUserName() {
            return this.userName;
        }

        public final String getUserSign() {
            return this.userSign;
        }

        public final String getLastLoginGame() {
            return this.lastLoginGame;
        }

        /**
         * Sorts descending by updateTime, so a record with a later time compares as smaller. For
         * example, this=200 against other=100 gives -1, and this comes first. A null argument also
         * gives -1.
         */
        public final int compareTo(Object obj) {
            int i = -1;
            AccountRecord kwAccount = (AccountRecord) obj;
            if (kwAccount != null) {
                if (kwAccount.updateTime > this.updateTime) {
                    i = 1;
                } else if (kwAccount.updateTime == this.updateTime) {
                    i = 0;
                }
            }
            return i;
        }

        /**
         * Identity is only userName plus type; userSign, lastLoginGame and updateTime are ignored.
         * This is what lets addAccount and removeAccount find an entry for the same user.
         */
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            AccountRecord kwAccount = (AccountRecord) obj;
            if (!Md5Utils.isEqual(this.userName, kwAccount.userName) || !Md5Utils.isEqual(this.type, kwAccount.type)) {
                return false;
            }
            return true;
        }

        public final int hashCode() {
            // When both fields are set, it matches equals by summing the two strings' hashes. If
            // either field is null, it falls back to the identity hash.
            if (this.userName == null || this.type == null) {
                return super.hashCode();
            }
            return this.userName.hashCode() + this.type.hashCode();
        }

        public final String toString() {
            return "KwAccount{type='" + this.type + '\'' + ", uName='" + this.userName + '\'' + ", uSign='" + this.userSign + '\'' + ", lastLoginGame='" + this.lastLoginGame + '\'' + ", updateTime=" + this.updateTime + '}';
        }
    }
}
