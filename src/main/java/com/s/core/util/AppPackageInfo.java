/*
 * Looks up this app's own PackageInfo once at construction and serves the version code, version
 * name, package name and label from it. These return 0 or null when that lookup failed.
 * getChannelName works separately: it opens the installed APK as a zip and takes the first entry
 * whose name starts with META-INF/channel.
 */
package com.s.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppPackageInfo {

    private PackageInfo packageInfo;
    private Context context;

    public AppPackageInfo(Context context) {
        this.context = context;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public String getVersionName() {
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public String getPackageName() {
        return packageInfo != null ? packageInfo.packageName : null;
    }

    public String getAppLabel() {
        return packageInfo != null ? packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString() : null;
    }

    public String getChannelName() {
        ZipFile zipfile = null;
        String channel = null;
        try {
            // sourceDir is the installed APK path; the scan stops at the first matching entry, any
            // exception leaves channel null, and the finally block closes the zip either way.
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    channel = entry.getName();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (channel != null) {
            // 至少有两个 '-' 时，只保留第二个 '-' 之后的部分
            String[] res = channel.split("-");
            if (res.length >= 3) {
                // For "META-INF/channel-abc-xyz" the split gives three parts, and skipping the
                // first two plus two dashes leaves "xyz"; "xyz-1" after the second dash would be
                // kept whole. With one dash, as in "META-INF/channel-abc", the full entry name is
                // returned. The same holds for "META-INF/channel-abc-", because split drops the
                // trailing empty part.
                channel = channel.substring(res[0].length() + res[1].length() + 2);
            }
        }
        return channel;
    }

}
