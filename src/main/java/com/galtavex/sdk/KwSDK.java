/*
 * Static entry point the game calls for login, payment, role reporting, logout, the user center,
 * the floating window and status queries. The account-facing methods check in the same order:
 * first SdkConfig.isParamsInitialized, then DataStore.isLoggedIn. Only after both pass do they
 * open an SDK activity or send a MainApi request built by ServiceProxyFactory. Login and payment
 * listeners go into SdkConfig rather than to the launched screens. Request results reach the
 * caller through BaseCallback overrides that turn errors into listener messages. SdkConfig also
 * holds the enabled and float-view force-close flags that exit, isLogin and the float-view methods
 * read and write.
 */
package com.galtavex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.floatview.core.FloatViewManager;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.StatusResult;
import com.galtavex.sdk.data.SubAccount;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.view.AccountSelectorActivity;
import com.galtavex.sdk.view.BindRealNameDialogActivity;
import com.galtavex.sdk.view.LoginDialogActivity;
import com.galtavex.sdk.view.PayGameActivity;
import com.galtavex.sdk.view.PayRechargeActivity;
import com.galtavex.sdk.view.UserCenterActivity;
import com.galtavex.sdk.view.dialog.ConfirmDialog;

/**
 * @desc: sdk的入口
 */
@SuppressWarnings("all")
public class KwSDK {

    /**
     * Tag for every debug line this class writes.
     */
    private static final String TAG = "KWSDK_ENTER";
    /**
     * 初始化sdk
     */
    public static void init(Context context) {
        if (isLogEnable()) {
            log(TAG, "init() start called with: context = [" + context + "]");
        }
        // All setup is delegated to SdkConfig; many other entry points refuse to act while
        // SdkConfig.isParamsInitialized is false.
        SdkConfig.init(context);

        if (isLogEnable()) {
            if (isLogEnable()) {
                log(TAG, "init() end called with: context = [" + context + "]");
            }
        }
    }

    /**
     * 获取application
     *
     * @return application
     */
    public static Application getApplication() {
        return AppContext.application;
    }

    /**
     * 获取sdk内部的版本号
     */

    public static String getSDKVersion(Context c) {
        // Version lookup is left to AppUtils and needs no initialization or login.
        return AppUtils.getSdkVersion(c);
    }

    /**
     * sdk登录
     */
    public static void login(final Activity activity, KwLoginListener kwLoginListener) {
        if (isLogEnable()) {
            log(TAG, "login() start called with: activity = [" + activity + "],  KWLog.inListener = [" + kwLoginListener + "]");
        }
        // On the uninitialized path the listener is called without a null check, so callers must
        // pass one here.
        if (!SdkConfig.isParamsInitialized()) {
            kwLoginListener.onFail(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
        } else {
            // The listener goes into SdkConfig rather than to the launched screen, whose start
            // methods take only the activity.
            SdkConfig.setLoginListener(kwLoginListener);
            // An already logged-in user goes to the account selector with the stored user;
            // otherwise the login dialog opens.
            if (DataStore.isLoggedIn()) {
                AccountSelectorActivity.launch(activity, DataStore.getUser(), true);
            } else {
                LoginDialogActivity.start(activity);
            }

            if (isLogEnable()) {
                log(TAG, "login() end called with: activity = [" + activity + "],  KWLog.inListener = [" + kwLoginListener + "]");
            }
        }
    }

    /**
     * 游戏调起充值
     *
     * @param kwPayInfo 充值的接收类
     */
    public static void pay(final Activity activity, final KwPayInfo kwPayInfo, final KwPayListener listener) {
        if (isLogEnable()) {
            log(TAG, "pay() start called with: activity = [" + activity + "], kwPayInfo = [" + kwPayInfo + "], listener = [" + listener + "]");
        }
        // Uninitialized: the listener, if any, gets onPayFail with COMMON_ERROR_NOT_INIT rather
        // than a PAY_ERROR_ code.
        if (!SdkConfig.isParamsInitialized()) {
            if (listener != null) {
                listener.onPayFail(KwConstants.COMMON_ERROR_NOT_INIT, ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            }
        } else if (!DataStore.isLoggedIn()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
        } else {
            // The listener is stored before PayGameActivity starts, and the order object is handed
            // to that screen's start method unchanged.
            SdkConfig.setPayListener(listener);
            PayGameActivity.start(activity, kwPayInfo);
            if (isLogEnable()) {
                log(TAG, "pay() end called with: activity = [" + activity + "], kwPayInfo = [" + kwPayInfo + "], listener = [" + listener + "]");
            }
        }
    }

    /**
     * 游戏调起快玩充值
     *
     * @param orderId 订单id
     */
    public static void kwCoinRecharge(final Activity activity, String orderId, final KwPayListener listener) {
        if (isLogEnable()) {
            log(TAG, "kwCoinRecharge() start called with: activity = [" + activity + "], orderId = [" + orderId + "], listener = [" + listener + "]");
        }
        // Same guards and listener handling as pay, but the recharge screen receives only an order
        // id instead of a full KwPayInfo.
        if (!SdkConfig.isParamsInitialized()) {
            if (listener != null) {
                listener.onPayFail(KwConstants.COMMON_ERROR_NOT_INIT, ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            }
        } else if (!DataStore.isLoggedIn()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
        } else {
            SdkConfig.setPayListener(listener);
            PayRechargeActivity.start(activity, orderId);
            if (isLogEnable()) {
                log(TAG, "kwCoinRecharge() end called with: activity = [" + activity + "], orderId = [" + orderId + "], listener = [" + listener + "]");
            }
        }
    }

    public static void exit(final Activity activity, final KwMessageListener kwMessageListener) {
        if (isLogEnable()) {
            log(TAG, "exit() start called with: activity = [" + activity + "], kwMessageListener = [" + kwMessageListener + "]");
        }
        // A null listener skips the confirmation dialog and exits straight away.
        if (kwMessageListener == null) {
            exit(activity);
        } else {
            // Confirm runs exit(activity) and then onSuccess; cancel reports kw_user_cancel
            // through onFail and leaves the SDK untouched.
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity, ResourceUtils.getString(AppContext.application, "kw_logout_game"), new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onSure() {

                    // exit runs before onSuccess, so the floating window is already hidden when
                    // the game is told.
                    exit(activity);
                    if (kwMessageListener != null) {
                        kwMessageListener.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (kwMessageListener != null) {
                        kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_user_cancel"));
                    }
                }
            });

            // The result reaches the listener only through the dialog callbacks above, not from
            // this method.
            confirmDialog.show();
            if (isLogEnable()) {
                log(TAG, "exit() end called with: activity = [" + activity + "], kwMessageListener = [" + kwMessageListener + "]");
            }
        }
    }

    /**
     * 退出sdk，同时释放悬浮窗
     */
    public static void exit(Activity a) {
        if (isLogEnable()) {
            log(TAG, "exit() start called with: activity = [" + a + "]");
        }
        // Setting enabled to true makes isLogin report false while the flag stays set, since
        // isLogin requires isEnabled to be false.
        SdkConfig.setEnabled(true);
        // Clears the force-close flag that hideFloatView sets, then hides the floating window
        // directly.
        SdkConfig.setForceCloseFloatView(false);
        FloatViewManager.getInstance().hide();
        if (isLogEnable()) {
            log(TAG, "exit() end called with: activity = [" + a + "]");
        }
    }

    /**
     * 验证当前的account是否在登录状态
     *
     * @return true-已登录
     */
    public static boolean isLogin() {
        if (isLogEnable()) {
            log(TAG, "isLogin() start called");
        }
        if (SdkConfig.isParamsInitialized()) {
            // Logged in means a stored user and SdkConfig.isEnabled false. For example, a stored
            // user after exit(Activity) gives true && !true, which is false.
            boolean loggedIn = DataStore.isLoggedIn() && !SdkConfig.isEnabled();
            if (isLogEnable()) {
                log(TAG, "isLogin() end called");
            }
            return loggedIn;
        }
        // Before initialization the answer is false, whatever DataStore holds.
        return false;
    }

    /**
     * 获取当前账号信息
     */
    public static KwUserInfo getUserInfo() {
        if (isLogEnable()) {
            log(TAG, "getUserInfo() start called");
        }
        // Before initialization a toast is shown and null is returned, so callers must handle
        // null.
        if (!SdkConfig.isParamsInitialized()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            return null;
        }
        if (isLogEnable()) {
            log(TAG, "getUserInfo() end called");
        }
        // Whatever DataStore.getUserInfo returns is passed on; this method itself does not check
        // login.
        return DataStore.getUserInfo();
    }


    /**
     * 提交区服、角色id
     */
    public static void submitRoleInfo(Activity a, KwRoleInfo uploadRoleInfo, final KwMessageListener kwMessageListener) {
        if (isLogEnable()) {
            log(TAG, "submitRoleInfo() start called with: activity = [" + a + "], uploadRoleInfo = [" + uploadRoleInfo + "], kwMessageListener = [" + kwMessageListener + "]");
        }
        if (!SdkConfig.isParamsInitialized()) {
            if (kwMessageListener != null) {
                kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            }
            return;
        }

        // Unlike the pay methods, a missing login here is reported to the listener through onFail.
        if (!DataStore.isLoggedIn()) {
            if (kwMessageListener != null) {
                kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
            }
            return;
        }
        // Stamps the current sub-account id into the role just before it is sent; a null role
        // skips this and is passed to submitRole as is.
        if (uploadRoleInfo != null)
            uploadRoleInfo.setCurrentRoleId();

        // Errors carrying a server response pass the server's message to onFail; transport
        // failures pass the exception message.
        ServiceProxyFactory.getInstance().createService(MainApi.class)
                .submitRole(uploadRoleInfo)
                .enqueue(new BaseCallback<SubAccount>() {
                    @Override
                    protected void onError(CommonResponse<SubAccount> t) {
                        // super is called first, so whatever BaseCallback.onError does runs before
                        // the listener is told.
                        super.onError(t);
                        if (kwMessageListener != null) {
                            kwMessageListener.onFail(t.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(KwRequestException e) {
                        super.onFailure(e);
                        if (kwMessageListener != null) {
                            kwMessageListener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(SubAccount data) {
                        // The returned sub-account is bound to the stored user before onSuccess,
                        // so DataStore is updated by the time the game hears of it.
                        DataStore.bindSubAccount(DataStore.getUser(), data);
                        if (kwMessageListener != null) {
                            kwMessageListener.onSuccess();
                        }
                    }
                });
        // Logged right after the request is handed to enqueue; the outcome arrives only through
        // the callback.
        if (isLogEnable()) {
            log(TAG, "submitRoleInfo() end called with: activity = [" + a + "], uploadRoleInfo = [" + uploadRoleInfo + "], kwMessageListener = [" + kwMessageListener + "]");
        }
    }

    /**
     * 弹窗确认后注销账号
     */
    public static void loginOut(final Activity activity, final KwMessageListener kwMessageListener) {
        if (isLogEnable()) {
            log(TAG, "loginOut() start called with: activity = [" + activity + "], kwMessageListener = [" + kwMessageListener + "]");
        }
        if (!SdkConfig.isParamsInitialized()) {
            if (kwMessageListener != null) {
                kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            }
            return;
        }

        // Not logged in: a toast only, with no listener callback, unlike loginOutNoDialog, which
        // reports kw_unlogin through onFail.
        if (!DataStore.isLoggedIn()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
            return;
        }

        final ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                ResourceUtils.getString(AppContext.application, "kw_logout_account"),
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onSure() {
                        // The logout request is sent only after the user confirms; cancel reports
                        // kw_user_cancel and sends nothing.
                        ServiceProxyFactory.getInstance().createService(MainApi.class)
                                .logout()
                                .enqueue(new BaseCallback<Object>() {
                                    @Override
                                    protected void onError(CommonResponse<Object> t) {
                                        super.onError(t);
                                        // A server-side rejection passes the server's message to
                                        // onFail.
                                        if (kwMessageListener != null) {
                                            kwMessageListener.onFail(t.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onFailure(KwRequestException e) {
                                        super.onFailure(e);

                                        // Transport failures report the generic kw_net_error text
                                        // instead of the exception message, unlike submitRoleInfo.
                                        if (kwMessageListener != null) {
                                            kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_net_error"));
                                        }
                                    }

                                    @Override
                                    protected void onSuccess(Object data) {
                                        // DataStore.logout runs only after the server accepts the
                                        // request; on either error path it is skipped.
                                        DataStore.logout();
                                        if (kwMessageListener != null) {
                                            kwMessageListener.onSuccess();
                                        }
                                    }

                                });
                    }

                    @Override
                    public void onCancel() {
                        if (kwMessageListener != null) {
                            kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_user_cancel"));
                        }
                    }
                });
        // Returns as soon as the dialog is shown; the network call starts only from onSure.
        confirmDialog.show();

        if (isLogEnable()) {
            log(TAG, "loginOut() end called with: activity = [" + activity + "], kwMessageListener = [" + kwMessageListener + "]");
        }
    }

    /**
     * 注销账号，无任何弹窗提醒
     */
    public static void loginOutNoDialog(final Activity activity, final KwMessageListener kwMessageListener) {
        if (isLogEnable()) {
            log(TAG, "loginOutNoDialog() start called with: activity = [" + activity + "], kwMessageListener = [" + kwMessageListener + "]");
        }
        if (!SdkConfig.isParamsInitialized()) {
            if (kwMessageListener != null) {
                kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            }
            return;
        }
        if (!DataStore.isLoggedIn()) {
            if (kwMessageListener != null) {
                kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
            }
            return;
        }
        // Same request and result handling as the confirmed branch of loginOut, minus the dialog.
        // DataStore.logout again runs only on success, and transport failures again map to
        // kw_net_error.
        ServiceProxyFactory.getInstance().createService(MainApi.class)
            .logout()
            .enqueue(new BaseCallback<Object>() {
                @Override
                protected void onError(CommonResponse<Object> t) {
                    super.onError(t);
                    if (kwMessageListener != null) {
                        kwMessageListener.onFail(t.getMsg());
                    }
                }

                @Override
                public void onFailure(KwRequestException e) {
                    super.onFailure(e);
                    if (kwMessageListener != null) {
                        kwMessageListener.onFail(ResourceUtils.getString(AppContext.application, "kw_net_error"));
                    }
                }

                @Override
                protected void onSuccess(Object data) {
                    DataStore.logout();
                    if (kwMessageListener != null) {
                        kwMessageListener.onSuccess();
                    }
                }

            });
        if (isLogEnable()) {
            log(TAG, "loginOutNoDialog() end called with: activity = [" + activity + "], kwMessageListener = [" + kwMessageListener + "]");
        }
    }

    /**
     * 打开用户中心
     */
    public static void goUserCenter(Activity a) {
        if (isLogEnable()) {
            log(TAG, "goUserCenter() start called with: activity = [" + a + "]");
        }
        // Uninitialized is checked separately so it gets its own kw_sdk_uninit toast; isLogin
        // alone would return false and show kw_unlogin instead.
        if (!SdkConfig.isParamsInitialized()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            return;
        }
        // Uses isLogin rather than DataStore.isLoggedIn, so after exit(Activity) the user center
        // stays closed and a kw_unlogin toast appears even with a stored user.
        if (isLogin()) {
            UserCenterActivity.start(a);
        } else {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
        }

        if (isLogEnable()) {
            log(TAG, "goUserCenter() end called with: activity = [" + a + "]");
        }
    }

    /**
     * 显示悬浮窗
     */
    public static void showFloatView(Activity a) {
        if (isLogEnable()) {
            log(TAG, "showFloatView() start called with: activity = [" + a + "]");
        }
        // No initialization or login check applies here. The force-close flag is cleared first, so
        // the game's wish to see the window is recorded even when it is already showing and show
        // is skipped.
        SdkConfig.setForceCloseFloatView(false);
        if (!FloatViewManager.getInstance().isShowing()) {
            FloatViewManager.getInstance().show(a);
        }
        if (isLogEnable()) {
            log(TAG, "showFloatView() end called with: activity = [" + a + "]");
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public static void hideFloatView(Activity a) {
        if (isLogEnable()) {
            log(TAG, "hideFloatView() start called with: activity = [" + a + "]");
        }
        // The force-close flag is set even when no window is showing, so the request to keep it
        // hidden is recorded either way.
        SdkConfig.setForceCloseFloatView(true);
        if (FloatViewManager.getInstance().isShowing()) {
            FloatViewManager.getInstance().hide();
        }
        if (isLogEnable()) {
            log(TAG, "hideFloatView() end called with: activity = [" + a + "]");
        }
    }

    /**
     * 判断是否需要游戏显示退出对话框
     *
     * @return true 则游戏调起sdk提供的退出弹窗，false则跳过
     */
    public static boolean isShowExitDialog() {
        if (isLogEnable()) {
            log(TAG, "isShowExitDialog() start called");
        }
        // The result comes only from the SWITCH_SHOW_EXIT_DIALOG switch in VisibilityUtils; no
        // initialization or login check applies.
        final boolean enabled = VisibilityUtils.isSwitchEnabled("SWITCH_SHOW_EXIT_DIALOG");
        if (isLogEnable()) {
            log(TAG, "isShowExitDialog() end called");
        }
        return enabled;
    }

    /**
     * Each entry point checks this before building its log string, so the concatenation is skipped
     * when debug logging is off.
     */
    private static boolean isLogEnable() {
        return Logger.isDebugEnabled();
    }

    private static void log(String tag, String logContent) {
        Logger.log(tag, logContent);
    }

    /**
     * 判断是否为调试模式
     */
    public static boolean isDebug() {
        return SdkConfig.isValidAppKeyFor(AppContext.application);
    }

    /**
     * 获取appId
     */
    public static long getAppId(Context c) {
        // Read through AppUtils from the given context; no initialization check applies.
        return AppUtils.getAppId(c);
    }

    public static String getAppKey(Context c) {
        return AppUtils.getAppKey(c);
    }


    /**
     * 防沉迷实时查询
     */
    public static void antiAddictionQuery(Activity activity, final KwStatesListener listener) {
        if (isLogEnable()) {
            log(TAG, "antiAddictionQuery() start called with: activity = [" + activity + "], listener = [" + listener + "]");
        }
        // A null listener ends the call at once, since every result here is delivered only through
        // it.
        if (listener == null) {
            return;
        }

        if (!SdkConfig.isParamsInitialized()) {
            listener.onFail(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            return;
        }

        if (!DataStore.isLoggedIn()) {
            listener.onFail(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
            return;
        }

        // Server-side errors become kw_data_exception and transport failures become kw_net_error;
        // the raw server message is not passed on.
        ServiceProxyFactory.getInstance().createService(MainApi.class)
                .getAntiAddiction()
                .enqueue(new BaseCallback<StatusResult>() {
                    @Override
                    protected void onError(CommonResponse<StatusResult> t) {
                        super.onError(t);
                        listener.onFail(ResourceUtils.getString(AppContext.application, "kw_data_exception"));
                    }

                    @Override
                    public void onFailure(KwRequestException e) {
                        listener.onFail(ResourceUtils.getString(AppContext.application, "kw_net_error"));
                    }

                    @Override
                    protected void onSuccess(StatusResult data) {
                        // The server's status integer is passed through unchanged.
                        listener.onSuccess(data.getStatus());
                    }
                });

        if (isLogEnable()) {
            log(TAG, "antiAddictionQuery() end called with: activity = [" + activity + "], listener = [" + listener + "]");
        }
    }

    /**
     * 实名注册
     */
    public static void realNameRegister(Activity context) {
        if (isLogEnable()) {
            log(TAG, "realNameRegister() called start with: activity = [" + context + "]");
        }
        // Both failure cases only show a toast, since this method takes no listener.
        if (!SdkConfig.isParamsInitialized()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            return;
        }
        if (!DataStore.isLoggedIn()) {
            ToastUtils.show(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
            return;
        }
        BindRealNameDialogActivity.launch(context);

        if (isLogEnable()) {
            log(TAG, "realNameRegister() called end with: activity = [" + context + "]");
        }
    }

    /**
     * 礼品兑换码校验
     */
    public static void gifCodeVerify(Activity activity, String giftCode, final KwStatesListener listener) {
        if (isLogEnable()) {
            log(TAG, "gifCodeVerify() called with: activity = [" + activity + "], gifCode = [" + giftCode + "], listener = [" + listener + "]");
        }
        // As in antiAddictionQuery, a null listener ends the call because results have nowhere
        // else to go.
        if (listener == null) {
            return;
        }

        if (!SdkConfig.isParamsInitialized()) {
            listener.onFail(ResourceUtils.getString(AppContext.application, "kw_sdk_uninit"));
            return;
        }

        if (!DataStore.isLoggedIn()) {
            listener.onFail(ResourceUtils.getString(AppContext.application, "kw_unlogin"));
            return;
        }

        // Sends the code together with the stored user's current sub-account id; error mapping
        // matches antiAddictionQuery.
        ServiceProxyFactory.getInstance().createService(MainApi.class)
                .giftCodeVerify(giftCode, DataStore.getUser().getCurrentSubAccountId())
                .enqueue(new BaseCallback<StatusResult>() {
                    @Override
                    protected void onError(CommonResponse<StatusResult> t) {
                        super.onError(t);
                        listener.onFail(ResourceUtils.getString(AppContext.application, "kw_data_exception"));
                    }

                    @Override
                    public void onFailure(KwRequestException e) {
                        listener.onFail(ResourceUtils.getString(AppContext.application, "kw_net_error"));
                    }

                    @Override
                    protected void onSuccess(StatusResult data) {
                        listener.onSuccess(data.getStatus());
                    }
                });

        // As elsewhere, this end log follows enqueue and says nothing about the verification
        // result.
        if (isLogEnable()) {
            log(TAG, "gifCodeVerify() end called with: activity = [" + activity + "], gifCode = [" + giftCode + "], listener = [" + listener + "]");
        }
    }

}
