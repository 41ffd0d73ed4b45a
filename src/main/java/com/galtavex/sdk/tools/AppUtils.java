/*
 * Static helpers for the SDK. It reads manifest meta-data (app key, app id and SDK version) and
 * keeps each value in a public static field once a usable value is found. It parses channel data
 * from the name of an APK entry under META-INF, and getChannel, getSubpackageId and getPackageId
 * then pick pieces 0, 1 and 2 of that data. It builds API and CDN URLs by joining a settable base
 * with a relative path, and it wraps package, orientation, install and uninstall calls. The caches
 * are filled lazily without locking, so the base URL setters must run before any URL they should
 * affect is built.
 */
package com.galtavex.sdk.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.galtavex.sdk.data.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppUtils {

    /**
     * Base for relative paths passed to getApiUrl; setApiBaseUrl replaces it with any non-null
     * value.
     */
    private static String apiBaseUrl = "https://oss.example/";
    private static String cdnBaseUrl = "https://oss.example/";
    //缓存渠道名称
    public static String[] channelParts;
    //游戏appKey
    public static String appKey;
    //sdk版本号
    public static String sdkVersion;
    //游戏appId
    public static long appId = 0;

    /**
     * 读取指定包的appKey，没有appKey时返回null
     */
    public static AppInfo getAppInfo(String packageName, Context context) {
        // Returns an AppInfo only when the package exists and its meta-data holds a non-empty key.
        // An unknown package or a missing meta-data bundle gives null.
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        String key;
        try {
            info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            key = info.metaData != null ? info.metaData.getString("com.sfchannel.appkey") : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            key = null;
        }
        if (!TextUtils.isEmpty(key) && info != null) {
            return new AppInfo(key, packageName);
        }
        return null;
    }

    /**
     * Joins with exactly one separator between the two parts, e.g. "a/"+"/b", "a"+"b" and "a/"+"b"
     * all give "a/b". A null base is returned as null, and an empty or null path returns the base
     * unchanged.
     */
    private static String joinPath(String baseUrl, String path) {
        String url = baseUrl;
        if (baseUrl != null && !TextUtils.isEmpty(path)) {
            boolean end = baseUrl.charAt(baseUrl.length() - 1) == File.separatorChar;
            boolean head = path.charAt(0) == File.separatorChar;
            if (end && head) {
                url = baseUrl.substring(0, baseUrl.length() - 1) + path;
            } else if (!end && !head) {
                url = baseUrl + File.separator + path;
            } else {
                url = baseUrl + path;
            }
        }
        return url;
    }
    public static void lockOrientation(Activity activity) {
        // Requests the fixed orientation that matches the current one, so later rotation no longer
        // changes the screen; an exception from the request is only printed.
        int orientation = getScreenOrientation(activity);
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setApiBaseUrl(String apiBaseUrl) {
        // A null argument is ignored and the previous base is kept.
        if (apiBaseUrl != null) {
            AppUtils.apiBaseUrl = apiBaseUrl;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 is enough because only the existence of the package is checked;
            // NameNotFoundException leaves packageInfo null, so the result is false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static int getScreenOrientation(Activity activity) {
        // Combines the configuration orientation with the display rotation to pick a fixed
        // ActivityInfo constant, e.g. portrait with ROTATION_180 gives REVERSE_PORTRAIT and
        // landscape with ROTATION_270 gives REVERSE_LANDSCAPE. Any other configuration value falls
        // back to LANDSCAPE.
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation;
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    /**
     * 获取游戏appId
     */
    public static long getAppId(Context context) {
        // 0 marks "not loaded". A missing meta-data value also reads as 0, so in that case the
        // lookup runs again on every call.
        if (appId == 0) {
            int meteDataInt = getMetaDataInt(context, "com.sfchannel.appid");
            Logger.log("getAppId:" + meteDataInt);
            appId = meteDataInt;
            return meteDataInt;
        } else {
            return appId;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getApiUrl(String path) {
        // Any path starting with "http" (https included) is used as is; anything else is joined to
        // the API base. The path must not be null.
        return path.startsWith("http") ?  path : joinPath(AppUtils.apiBaseUrl, path);
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(apkPath);
        // From API N on, a file: URI can't be handed to another app, so the APK is shared through
        // a FileProvider. Its authority is the package name plus ".download", which must match a
        // provider the app declares, and the installer is granted read access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".download", apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // NEW_TASK is needed because the context may not be an Activity. setFlags above replaces
        // the earlier flags, so these two are added after it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSdkLevel() {
        // Returns the API level as the string form of Build.VERSION.SDK.
        return Build.VERSION.SDK;
    }

    public static String getChannel(Context context) {
        // Falls back to "DefaultChannel" when no channel entry exists or when the entry has no
        // parts after the prefix.
        String channel = "DefaultChannel";
        String[] parts = getChannelParts(context);
        if (parts != null && parts.length > 0) {
            channel = parts[0];
        }
        return channel;
    }

    public static String getAppKey(Context context) {
        // A null or empty cache triggers a fresh meta-data read. A missing key stores null, so the
        // read repeats on later calls.
        if (TextUtils.isEmpty(appKey)) {
            String metaDataString = getMetaDataString(context, "com.sfchannel.appkey");
            Logger.log("getAppKey:" + metaDataString);
            appKey = metaDataString;
            return metaDataString;
        } else {
            return appKey;
        }
    }

    public static void uninstallPackage(Context context, String pkgName) {
        try {
            // Starts the system uninstall screen for the package. If the activity can't be
            // started, the error is printed and a toast is shown.
            Uri packageUri = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("卸载失败");
        }
    }

    public static void setCdnBaseUrl(String cdnBaseUrl) {
        if (cdnBaseUrl != null) {
            AppUtils.cdnBaseUrl = cdnBaseUrl;
        }
    }

    public static String getSubpackageId(Context context) {
        // Second channel part, with "0" when the entry has fewer than two parts.
        String extra = "0";
        String[] parts = getChannelParts(context);
        if (parts != null && parts.length > 1) {
            extra = parts[1];
        }
        return extra;
    }
    private static String getMetaDataString(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Throwable is caught, so a missing meta-data bundle (a NullPointerException here)
            // also returns null instead of crashing.
            return appInfo.metaData.getString(name);
        } catch (Throwable e) {
            Logger.log("getMetaDataString Throwable:" + e.getMessage());
            return null;
        }
    }

    public static String getCdnUrl(String path) {
        // Same rule as getApiUrl, but relative paths are joined to the CDN base, which
        // setCdnBaseUrl can replace.
        return path.startsWith("http") ?  path : joinPath(AppUtils.cdnBaseUrl, path);
    }

    public static boolean isXiaomiAndroid9() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Matches one fixed brand, compared in lower case, on API level P exactly; the model is
        // only checked for null.
        return brand != null && model != null
                && "xiaomi".equals(brand.toLowerCase())
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    private static int getMetaDataInt(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is missing or holds a non-int value, so 0
            // stands for both "absent" and "error".
            return appInfo.metaData.getInt(name);
        } catch (Throwable e) {
            Logger.log("getMetaDataInt Throwable:" + e.getMessage());
            return 0;
        }
    }

    public static String getPackageId(Context context) {
        // Third channel part, with "0" when the entry has fewer than three parts.
        String extra = "0";
        String[] parts = getChannelParts(context);
        if (parts != null && parts.length > 2) {
            extra = parts[2];
        }
        return extra;
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns the label shown for the app, or null if the package manager gives no label.
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence labelCs = pm.getApplicationLabel(info);
        return labelCs == null ? null : labelCs.toString();
    }

    /**
     * 获取下载根目录
     */
    public static File getDownloadDir(Context context) {
        File downloadDir;
        // With emulated external storage, the app-specific external "download" dir is used; the
        // platform creates it but may return null if storage is unavailable. Otherwise a
        // "download" dir under internal files is made, and a single mkdir is enough because the
        // files dir already exists.
        if (Environment.isExternalStorageEmulated()) {
            downloadDir = context.getExternalFilesDir("download");
        } else {
            downloadDir = new File(context.getFilesDir(), "download");
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
        }
        return downloadDir;
    }

    /**
     * 获取sdk版本
     */
    public static String getSdkVersion(Context context) {
        // Cached like getAppKey: an empty or null value is read again from the manifest each call.
        if (TextUtils.isEmpty(sdkVersion)) {
            String version = getMetaDataString(context, "com.sfchannel.version");
            Logger.log("getSdkVersion:" + version);
            sdkVersion = version;
            return version;
        } else {
            return sdkVersion;
        }
    }

    //判断是否是主进程
    public static boolean isMainProcess(Context context){
        try{
            // True only when a running process has this pid and a name equal to the package name,
            // so secondary processes named "package:suffix" return false. A null process list
            // throws inside the try and yields false.
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();

            // 遍历进程列表
            String packageName = context.getPackageName();
            int mypid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
                // 根据进程的信息过滤主进程的名称，是属于该应用的则返回true
                if (appProcess.pid == mypid && Md5Utils.isEqual(packageName, appProcess.processName)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  false;
    }


    private static String[] getChannelParts(Context context) {
        // Only a found entry is cached; when no entry exists, null is returned and the APK is
        // scanned again on the next call.
        if (channelParts != null) {
            return channelParts;
        }
        ZipFile zipFile = null;
        String channel = null;
        String sourceDir = context.getApplicationInfo().sourceDir;
        try {
            // The installed APK is opened as a zip, and the first entry whose name starts with the
            // channel prefix is taken.
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/kw_")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // A read error leaves channel null, which is treated like a missing entry.
            e.printStackTrace();
        } finally {
            // Closed in finally so the APK file handle is released even after an error or an early
            // break.
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (channel == null) {
            return null;
        }
        // The first piece ("META-INF/kw") is dropped, e.g. "META-INF/kw_abc_12_7" gives
        // ["abc","12","7"]: channel abc, subpackage 12, package 7. An entry named exactly
        // "META-INF/kw_" splits to one piece, so an empty array is cached.
        String[] split = channel.split("_");
        if (split.length >= 2) { // "META-INF/kw_" 截掉META-INF文件夹名
            channelParts = Arrays.copyOfRange(split, 1, split.length);
            return channelParts;
        }
        channelParts = new String[0];
        return channelParts;
    }
}
