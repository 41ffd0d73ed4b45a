/*
 * Static holder for SDK-wide flags, listeners and request parameters, and the init routine that
 * sets up the rest of the SDK. init stores the application context and registers the activity
 * lifecycle tracker once. While the shared request parameters are still empty, it also fills them,
 * configures the HTTP client and base URL, loads saved accounts, starts event storage, installs
 * the crash handler and registers a user-refresh receiver. Every init call then fetches the start
 * configuration from the server. Other classes read the settings through the static getters, and
 * ActivityLifecycleTracker writes foreground and reads the excluded-activity list.
 */
package com.galtavex.sdk.data;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.H5PayActivity;
import com.galtavex.kwhttp.ClientConfig;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.KwLoginListener;
import com.galtavex.sdk.KwPayListener;
import com.galtavex.sdk.floatview.core.FloatViewManager;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.net.CommonHeaderHandler;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.net.SecurityHeaderInterceptor;
import com.galtavex.sdk.statistics.CrashHandler;
import com.galtavex.sdk.statistics.EventEngine;
import com.galtavex.sdk.statistics.EventDao;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.DeviceUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.UpdateHelper;
import com.galtavex.sdk.view.AccountSelectorActivity;
import com.galtavex.sdk.view.BuyHistoryActivity;
import com.galtavex.sdk.view.CouponActivity;
import com.galtavex.sdk.view.LoginDialogActivity;
import com.galtavex.sdk.view.Mi8LoginDialogActivity;
import com.galtavex.sdk.view.PayGameActivity;
import com.galtavex.sdk.view.PayRechargeActivity;
import com.galtavex.sdk.view.StartBoxActivity;
import com.galtavex.sdk.view.UserCenterActivity;
import com.galtavex.sdk.view.webpay.WebPayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SdkConfig {
    /**
     * Package-private; ActivityLifecycleTracker sets it when the app enters or leaves the
     * foreground.
     */
    static boolean foreground;
    public static boolean enabled = true;
    public static KwLoginListener loginListener;
    private static String channelInfo;
    private static String extraInfo;
    private static KwPayListener payListener;
    private static long startTime;
    private static boolean encryptDisabled;
    private static boolean forceCloseFloatView;
    private static boolean switchRole;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * init chooses between the two: an app key that passes isValidAppKey uses testBaseUrl, and any
     * other key uses baseUrl.
     */
    private static String testBaseUrl = "http://test.sdk-host.example/sdk/v1/";
    private static String baseUrl = "https://sapi.sdk-host.example/sdk/v1/";
    private static int maxRetry = 3;
    /**
     * Common request parameters, passed to CommonHeaderHandler in init. An empty map is what tells
     * init its one-time setup has not run.
     */
    public static final Map<String, String> requestParams = new HashMap<>();
    /**
     * Simple class names compared with activity.getClass().getSimpleName() in
     * ActivityLifecycleTracker. On these screens the floating view is hidden rather than shown.
     */
    static ArrayList floatViewExcludedActivities = new ArrayList<String>() {
        {
            add(UserCenterActivity.class.getSimpleName());
            add(AccountSelectorActivity.class.getSimpleName());
            add(LoginDialogActivity.class.getSimpleName());
            add(PayGameActivity.class.getSimpleName());
            add(PayRechargeActivity.class.getSimpleName());
            add(StartBoxActivity.class.getSimpleName());
            add(BuyHistoryActivity.class.getSimpleName());
            add(H5PayActivity.class.getSimpleName());
            add(Mi8LoginDialogActivity.class.getSimpleName());
            add(WebPayActivity.class.getSimpleName());
            add(CouponActivity.class.getSimpleName());
        }
    };

    /**
     * 设置启动时间
     */
    public static void setStartTime(long startTime) {
        SdkConfig.startTime = startTime;
    }

    /**
     * 初始化sdk的
     */
    public static void init(Context context) {
        // Reset on each init, so the encrypt parameter below becomes "1".
        encryptDisabled = false;
        Logger.init();
        com.galtavex.kwhttp.Logger.disable();
        // The context is cast to Application and stored in AppContext for classes that have no
        // context of their own.
        Application application = (Application) context.getApplicationContext();
        AppContext.application = application;
        AppContext.context = application;
        Logger.log("", "is main application " + AppUtils.isMainProcess(application));
        // Registered only once per process even if init runs again, so lifecycle callbacks are not
        // doubled. A click on the floating view opens the user center.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            FloatViewManager.getInstance().setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    UserCenterActivity.start(view.getContext());
                }
            });
        }
        // This block runs only while requestParams is empty, so repeated init calls skip it; if
        // the map were cleared, the block would run again.
        if (!isParamsInitialized()) {
            requestParams.clear();
            // The session is added only if a user is already logged in when init runs.
            if (DataStore.isLoggedIn()) {
                requestParams.put("session", DataStore.getUser().getSession());
            }
            requestParams.put("encrypt", encryptDisabled ? "0" : "1");
            requestParams.put("app_key", AppUtils.getAppKey(context));
            requestParams.put("device_id", DeviceUtils.getDeviceId(context));
            requestParams.put("platform", "android");
            requestParams.put("package_name", context.getPackageName());
            requestParams.put("src", AppUtils.getChannel(context));

            // Kept as the version when the package lookup throws NameNotFoundException.
            String versionName = "1.0.0";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            requestParams.put("version", versionName);
            requestParams.put("package_id", AppUtils.getPackageId(context));
            requestParams.put("subpackage_id", AppUtils.getSubpackageId(context));
            requestParams.put("sdk_version", AppUtils.getSdkVersion(context));
            KwHttpClient.getInstance().init(context,
                new ClientConfig.ClientConfigBuilder()
                    .addResponseListener(new CommonHeaderHandler(requestParams))
                    .addResponseInterceptor(new SecurityHeaderInterceptor())
                    .build());
            // An app key that passes isValidAppKey sends requests to testBaseUrl, and any other
            // key to baseUrl.
            ServiceProxyFactory.getInstance().setBaseUrl(isValidAppKey(AppUtils.getAppKey(context)) ? testBaseUrl : baseUrl);
            channelInfo = AppUtils.getAppName(context);
            // Accounts load only with the write-storage permission, and AccountStore also requires
            // emulated storage before reading.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                AccountStore.getInstance().loadAccounts();
            }
            // EventDao is given the app's private files directory before EventEngine.init runs.
            EventDao.init(context.getFilesDir().getAbsolutePath());
            EventEngine.getInstance().init();
            // Installed only when the current default handler is not already a CrashHandler, so
            // running setup again does not stack handlers.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
            UpdateHelper.getInstance();
            // Any leftover file at UpdateHelper's apk path is deleted during setup.
            File apkFile = UpdateHelper.apkFile(application);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            // Each local broadcast of the user-update action fetches user info again and refreshes
            // the sub-account data on success.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                public final void onReceive(Context context, Intent intent) {
                    ServiceProxyFactory.getInstance().createService(MainApi.class).getUserInfo().enqueue("init", new BaseCallback<UserInfo>() {
                        protected final void onSuccess(UserInfo userInfo) {
                            DataStore.refreshSubAccount(userInfo);
                        }
                    });
                }
            }, new IntentFilter("com.kwsdk.broadcast.update.user"));
        }
        // Runs on every init call, outside the one-time block. A successful reply saves the start
        // config and, when URL prefixes are present, replaces the image and download base URLs.
        ServiceProxyFactory.getInstance().createService(MainApi.class).start().enqueue(new BaseCallback<AppConfig>() {
            protected final void onSuccess(AppConfig appConfig) {
                DataStore.saveStartConfig(appConfig);
                if (appConfig.getUrlPrefix() != null) {
                    AppUtils.setApiBaseUrl(appConfig.getUrlPrefix().getImagePrefix());
                    AppUtils.setCdnBaseUrl(appConfig.getUrlPrefix().getDownloadPrefix());
                }
            }
        });
    }

    /**
     * 设置登录监听器
     */
    public static void setLoginListener(KwLoginListener kwLoginListener) {
        loginListener = kwLoginListener;
    }

    /**
     * 设置支付监听器
     */
    public static void setPayListener(KwPayListener kwPayListener) {
        SdkConfig.payListener = kwPayListener;
    }

    /**
     * 设置额外信息
     */
    public static void setExtraInfo(String extraInfo) {
        SdkConfig.extraInfo = extraInfo;
    }

    /**
     * 设置sdk是否可用
     */
    public static void setEnabled(boolean enabled) {
        SdkConfig.enabled = enabled;
    }

    /**
     * 检测appKey是否有效
     */
    public static boolean isCurrentAppKeyValid() {
        // Reads the key through AppContext.context, which init sets.
        return isValidAppKey(AppUtils.getAppKey(AppContext.context));
    }

    /**
     * 检测指定上下文的appKey是否有效
     */
    public static boolean isValidAppKeyFor(Context context) {
        return isValidAppKey(AppUtils.getAppKey(context));
    }

    /**
     * A null or empty key fails, a key starting with "test" passes, and any other key passes
     * unless it starts with "0". For example, "test01" gives true, "0abc" gives false and "abc"
     * gives true.
     */
    public static boolean isValidAppKey(String appKey) {
        return !TextUtils.isEmpty(appKey) && (appKey.startsWith("test") || !appKey.startsWith("0"));
    }

    /**
     * 检测公共请求参数是否已初始化
     */
    public static boolean isParamsInitialized() {
        // True once init has filled the parameters; any single entry counts.
        return requestParams.size() != 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Map<String, String> getRequestParams() {
        return requestParams;
    }

    public static KwLoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * 获取渠道信息
     */
    public static String getChannelInfo() {
        return channelInfo;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static KwPayListener getPayListener() {
        return payListener;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setSwitchRole(boolean switchRole) {
        SdkConfig.switchRole = switchRole;
    }

    public static boolean isForceCloseFloatView() {
        return forceCloseFloatView;
    }

    /**
     * 设置强制关闭FloatView
     */
    public static void setForceCloseFloatView(boolean forceCloseFloatView) {
        SdkConfig.forceCloseFloatView = forceCloseFloatView;
    }
}
