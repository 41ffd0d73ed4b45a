/*
 * Connects the KwSDK client library to the BasePlatform flow. Init registers a local logout
 * broadcast receiver. Login passes the SDK user id and session to startLoginTask, and role data
 * and payments are converted into KwSDK objects. Login and payment calls are posted to the UI
 * thread, and results return through BasePlatform callbacks such as onLoginFailed,
 * notifyPaySuccess and notifyPayFailed. The static helpers let the package's dialog listeners
 * reach wrapper state.
 */
package com.s.plugin.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galtavex.sdk.KwConstants;
import com.galtavex.sdk.KwLoginListener;
import com.galtavex.sdk.KwMessageListener;
import com.galtavex.sdk.KwPayInfo;
import com.galtavex.sdk.KwPayListener;
import com.galtavex.sdk.KwRoleInfo;
import com.galtavex.sdk.KwSDK;
import com.galtavex.sdk.KwUserInfo;
import com.s.plugin.platform.model.ErrorMessages;
import com.s.plugin.platform.model.PayOrder;
import com.s.plugin.platform.base.BasePlatform;

import java.util.HashMap;
import java.util.Map;

public final class SPlatformWrapper extends BasePlatform {
    /**
     * Registered once in initPlatform and unregistered in onDestroy. Null means it has not been
     * registered.
     */
    private LogoutReceiver logoutReceiver;

    @Override
    public String getPlatformName() {
        return "galtavex";
    }

    @Override
    public String getPlatformSDKVersion() {
        return "2.0.559";
    }

    @Override
    protected void initPlatform() {
        // initStarted stops repeated SDK init; InitFailedClickListener clears it so init can run
        // again. onInitSuccess runs as soon as KwSDK.init returns, with no SDK callback awaited.
        if (!initStarted) {
            initStarted = true;
            KwSDK.init(getActivity());
            if (logoutReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(KwConstants.LOGOUT_BROADCAST);
                logoutReceiver = new LogoutReceiver();
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver, intentFilter);
            }
            onInitSuccess();
        }
    }

    @Override
    public void doLogin() {
        super.doLogin();
        // Set before the init check. A login requested before init is done is therefore recorded,
        // while initPlatform runs in place of the SDK login.
        loginRequested = true;
        if (!initDone) {
            initPlatform();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KwSDK.login(getActivity(), new KwLoginListener() {
                        @Override
                        public void onLoginSuccess(KwUserInfo userInfo) {
                            Map<String, String> params = new HashMap<>();
                            // userId becomes a string by concatenation, and sessionId is passed as
                            // the token.
                            params.put("userId", "" + userInfo.userId);
                            params.put("token", userInfo.sessionId);
                            startLoginTask(params);
                        }

                        @Override
                        public void onFail(String msg) {
                            onLoginFailed(ErrorMessages.createLoginError());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void doAccountSwitch() {
        super.doAccountSwitch();
        // If the SDK logout succeeds, the wrapper clears its own session and starts a new login
        // straight away. If it fails, only the switch-account error is reported.
        KwSDK.loginOut(getActivity(), new KwMessageListener() {
            @Override
            public void onSuccess() {
                logout();
                doLogin();
            }

            @Override
            public void onFail(String msg) {
                handleError(ErrorMessages.createSwitchAccountError());
            }
        });
    }

    @Override
    public void setRoleInfo(Map<String, String> info) {
        super.setRoleInfo(info);
        // roleInfo is read after the super call. newRole selects the create-role report; otherwise
        // the enter-game report is sent.
        if (roleInfo.newRole) {
            submitRoleInfo(KwConstants.Role_CreateRole);
        } else {
            submitRoleInfo(KwConstants.Role_GetIntoGame);
        }
    }

    @Override
    public void onRoleLevelUpgrade(int newLevel) {
        super.onRoleLevelUpgrade(newLevel);
        submitRoleInfo(KwConstants.Role_RoleUpgrade);
    }

    private void submitRoleInfo(String type) {
        // Level and VIP level are sent as strings: level 35 becomes "35".
        KwRoleInfo kwRoleInfo = new KwRoleInfo(roleInfo.roleId, roleInfo.roleName, "" + roleInfo.roleLevel,
                "" + roleInfo.roleVipLevel, roleInfo.balance, roleInfo.zoneId, roleInfo.zoneName,
                roleInfo.partyName, type);
        // Both callbacks are empty, so the result of the submission is ignored.
        KwSDK.submitRoleInfo(getActivity(), kwRoleInfo, new KwMessageListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    @Override
    protected void processPayOrder(final PayOrder order) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The amount is unit price × count × 100, rounded. For example, price 6.0 with
                // count 2 gives 1200.
                KwPayInfo kwPayInfo = new KwPayInfo(Math.round(payInfo.productPrice * payInfo.productCount * 100), payInfo.productName, order.orderNo);
                kwPayInfo.setCallbackUrl(payUrl);
                kwPayInfo.setCallbackInfo("透传参数");
                KwSDK.pay(getActivity(), kwPayInfo, new KwPayListener() {
                    @Override
                    public void onPaySuccess(String orderNo) {
                        notifyPaySuccess();
                        Log.d("1111", "支付成功:" + orderNo);
                    }

                    @Override
                    public void onPayFail(int code, String msg) {
                        notifyPayFailed(ErrorMessages.createDefaultPayError());
                        Log.d("1111", "支付失败" + code + msg);
                    }
                });
            }
        });
    }

    @Override
    public void doExit() {
        super.doExit();
        KwSDK.exit(getActivity());
        // Runs as soon as KwSDK.exit returns, without waiting for any SDK callback.
        onExitConfirmed();
    }

    @Override
    protected void startAntiAddictionCheck() {
        // Reports a fixed value instead of querying the SDK.
        reportAdultCheck(2);
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        // When the SDK shows its own exit dialog, the Activity finishes only in the success
        // callback. Otherwise exit is called with no listener and nothing here finishes the
        // Activity.
        if (KwSDK.isShowExitDialog()) {
            KwSDK.exit(getActivity(), new KwMessageListener() {
                @Override
                public void onSuccess() {
                    getActivity().finish();
                }

                @Override
                public void onFail(String msg) {
                }
            });
        } else {
            KwSDK.exit(getActivity());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logoutReceiver != null) {
            // Uses the same LocalBroadcastManager instance that registered the receiver in
            // initPlatform.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
        }
    }

    static void setInitialized(SPlatformWrapper wrapper, boolean initialized) {
        // Writes only initStarted; initDone is left unchanged.
        wrapper.initStarted = initialized;
    }

    static void resetLoginState(SPlatformWrapper wrapper) {
        wrapper.resetState();
    }

    /**
     * Returns the attached Activity, which the listeners use as the toast Context. It is null if
     * attach has not run.
     */
    static Context contextOf(SPlatformWrapper wrapper) {
        return wrapper.getActivity();
    }

    static void prepareExit(SPlatformWrapper wrapper) {
        wrapper.notifyExit();
    }

    private class LogoutReceiver extends BroadcastReceiver {
        /**
         * A logout broadcast from the SDK runs the same clear-then-login sequence as a successful
         * account switch.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            logout();
            doLogin();
        }
    }
}
