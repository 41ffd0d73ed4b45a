/*
 * Base for the SDK's pay screens. On creation it fetches the pay options for getPayType(), keeps
 * the returned PayConfig and hands it to the subclass through onPayDataLoaded. The subclass builds
 * a PayRequest with buildPayOrder or buildSimplePayOrder and starts one of the show*PayView
 * handlers, and each handler routes its success, errors and loading state back into this class.
 * payResultSent lets the SdkConfig pay listener hear at most one result per payment, and
 * releasePayView clears it before a new attempt.
 */
package com.galtavex.sdk.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galtavex.sdk.KwConstants;
import com.galtavex.sdk.KwPayInfo;
import com.galtavex.sdk.KwPayListener;
import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.PayChannel;
import com.galtavex.sdk.data.PayConfig;
import com.galtavex.sdk.data.PayPluginInfo;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.view.pay.AlipayPayHandler;
import com.galtavex.sdk.view.pay.BasePayment;
import com.galtavex.sdk.view.pay.DisabledPayment;
import com.galtavex.sdk.view.pay.H5Payment;
import com.galtavex.sdk.view.pay.PluginPayment;
import com.galtavex.sdk.view.pay.WebPayment;

// Pay screens: loads the pay channels, starts the payment of the chosen channel and hands its result to SdkConfig's pay listener
public abstract class BasePayActivity extends BaseActivity {

    protected PayChannel payChannel;
    protected int selectedChannelIndex; // index of the selected pay channel
    /**
     * The payment now running: startPayment sets it, releasePayView destroys it, and while it is
     * set it receives forwarded onActivityResult calls.
     */
    protected BasePayment payView;
    /**
     * Null until the pay-options request succeeds; showPluginPayView reads its plugin info, so it
     * needs that load to have finished.
     */
    private PayConfig payConfig;
    /**
     * Set once a success, failure or cancel has gone to the listener, so later outcomes of the
     * same payment are dropped; only releasePayView clears it.
     */
    private boolean payResultSent;
    /**
     * elapsedRealtime of the last accepted click; 0 means no click yet.
     */
    private long lastClickTime;

    /**
     * Called after payConfig is stored, so getPayConfig() already returns the same data here.
     */
    protected abstract void onPayDataLoaded(PayConfig payConfig);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No request is sent when the screen is already finishing by the time the base onCreate
        // returns.
        if (!isFinishing()) {
            loadPayMethods();
        }
    }

    /**
     * Used both as the option type for getPayOptions and as the rechargeType of every order built
     * here; subclasses may override it.
     */
    public String getPayType() {
        return "Game";
    }

    protected final PayConfig getPayConfig() {
        return payConfig;
    }

    protected final void loadPayMethods() {
        // The call is enqueued with this class's name as tag. In the callback the base onSuccess
        // runs first, then payConfig is stored before the subclass is told.
        getMainApi().getPayOptions(getPayType()).enqueue(getClass().getName(), new ResponseCallback<PayConfig>(getDataStatus()) {
            @Override
            protected void onSuccess(PayConfig data) {
                super.onSuccess(data);
                payConfig = data;
                onPayDataLoaded(data);
            }
        });
    }

    /**
     * Fills the simple order, then adds the payable amount, which is a separate value from price,
     * plus the subject and the game's callback info and URL taken from payInfo.
     */
    protected PayRequest buildPayOrder(String payChannelCode, long price, long payablePrice, KwPayInfo payInfo) {
        PayRequest payRequest = buildSimplePayOrder(payChannelCode, price, payInfo.getOrderId());
        payRequest.setPayablePrice(payablePrice);
        payRequest.setSubject(payInfo.getSubject());
        payRequest.setCpNotifyInfo(payInfo.getCallbackInfo());
        payRequest.setCpNotifyUrl(payInfo.getCallbackUrl());
        return payRequest;
    }

    protected PayRequest buildSimplePayOrder(String channelCode, long money, String accountOrderId) {
        PayRequest payRequest = new PayRequest();
        payRequest.setPayType(channelCode);
        payRequest.setRechargeType(getPayType());
        payRequest.setOriginalPrice(money);
        payRequest.setCpOrderNo(accountOrderId);
        // The role id sent is the current sub-account id of DataStore's user, turned into a
        // string.
        payRequest.setSdkGameRoleId(String.valueOf(DataStore.getUser().getCurrentSubAccountId()));
        return payRequest;
    }

    /**
     * Exact, case-sensitive match on two codes; any other code, including null, is not native.
     */
    protected final boolean isNativePayChannel(String code) {
        return "PayCenterAlipayNative".equals(code) || "PayCenterWechatNative".equals(code);
    }

    // the native channels pay through the external pay app; when it is missing, say so and open its download page
    protected final boolean checkPluginInstalled(PayPluginInfo payPluginInfo, String code) {
        // Installed means the plugin's package name is found on the device; a null payPluginInfo
        // always counts as not installed.
        if (payPluginInfo != null && AppUtils.isPackageInstalled(AppContext.context, payPluginInfo.getPackageName())) {
            return true;
        }
        // The Wechat message is shown for PayCenterWechatNative, and the Alipay message for any
        // other code.
        ToastUtils.show(ResourceUtils.getString(this, "PayCenterWechatNative".equals(code) ? "kw_no_install_wechat_plugin" : "kw_no_install_alipay_plugin"));
        if (payPluginInfo != null && !TextUtils.isEmpty(payPluginInfo.getUrl())) {
            // If the URL cannot be opened, for example because no app handles it, the error is
            // only printed and the result is still false.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payPluginInfo.getUrl())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected final int getPayIconRes(PayChannel channel) {
        // A null code is treated as empty, which falls through to the Alipay icon.
        String code = channel.getCode() == null ? "" : channel.getCode();
        // Any code containing Wechat gets the Wechat icon, exactly KWCoin gets the coin icon, and
        // every other code gets the Alipay one; for example HuiFuBaoWechatH5 gives
        // kw_pay_icon_wepay.
        String name = code.contains("Wechat") ? "kw_pay_icon_wepay" : "KWCoin".equals(code) ? "kw_pay_icon_pingtaibi" : "kw_pay_icon_alipay";
        return ResourceUtils.getDrawableId(this, name);
    }

    protected final int getCheckIconRes(boolean selected) {
        return ResourceUtils.getDrawableId(this, selected ? "kw_ic_sdk_zhifu_gouxuan" : "kw_ic_sdk_zhifu_weigouxuan");
    }

    /**
     * Debounces clicks with the monotonic clock. A click less than 1000 ms after the last accepted
     * one is refused, and refused clicks do not move the mark: accepted at 5000, refused at 5600,
     * accepted at 6000.
     */
    protected final boolean checkClickInterval() {
        long now = SystemClock.elapsedRealtime();
        // With lastClickTime still 0, the first click is always accepted.
        if (lastClickTime > 0 && now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // ends the previous payment; a new one starts right after
    protected final void releasePayView() {
        if (payView != null) {
            payView.destroy();
            payView = null;
        }
        // Clearing the flag lets the next payment report its own result.
        payResultSent = false;
    }

    /**
     * The previous payView is not destroyed here; ending it is releasePayView's job.
     */
    private void startPayment(BasePayment payment, PayRequest payRequest) {
        payView = payment;
        payView.start(payRequest);
    }

    // KWAlipayNative: Alipay app through PayTask
    protected final void showAlipayPayView(PayRequest payRequest) {
        // All five show methods wire their handler the same way: success reports the order number
        // from the handler's getOrder(), errors go to notifyPayFailed with code and message, and
        // loading maps to this screen's dialog.
        startPayment(new AlipayPayHandler(this) {
            @Override
            public void onPaySuccess() {
                notifyPaySuccess(getOrder().getOrderNo());
            }

            @Override
            public void showError(String msg, int errorCode) {
                notifyPayFailed(errorCode, msg);
            }

            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                dismissLoading();
            }
        }, payRequest);
    }

    // YiJieAlipayH5 / YiJieWechatH5: web page in WebPayActivity
    protected final void showH5PayView(PayRequest payRequest) {
        startPayment(new H5Payment(this) {
            @Override
            public void onPaySuccess() {
                notifyPaySuccess(getOrder().getOrderNo());
            }

            @Override
            public void showError(String msg, int errorCode) {
                notifyPayFailed(errorCode, msg);
            }

            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                dismissLoading();
            }
        }, payRequest);
    }

    // HuiFuBaoWechatH5: web page in WebPayActivity
    protected final void showWebPayView(PayRequest payRequest) {
        startPayment(new WebPayment(this) {
            @Override
            public void onPaySuccess() {
                notifyPaySuccess(getOrder().getOrderNo());
            }

            @Override
            public void showError(String msg, int errorCode) {
                notifyPayFailed(errorCode, msg);
            }

            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                dismissLoading();
            }
        }, payRequest);
    }

    // PayCenterAlipayNative / PayCenterWechatNative: the external pay app
    protected final void showPluginPayView(PayRequest payRequest) {
        // Takes the plugin info from payConfig, so the pay options must have loaded first.
        startPayment(new PluginPayment(this, payConfig.getPayPluginInfo()) {
            @Override
            public void onPaySuccess() {
                notifyPaySuccess(getOrder().getOrderNo());
            }

            @Override
            public void showError(String msg, int errorCode) {
                notifyPayFailed(errorCode, msg);
            }

            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                dismissLoading();
            }
        }, payRequest);
    }

    // KWCoin: paid from the balance when the order is made
    protected final void showCoinPayView(PayRequest payRequest) {
        startPayment(new DisabledPayment(this) {
            @Override
            public void onPaySuccess() {
                notifyPaySuccess(getOrder().getOrderNo());
            }

            @Override
            public void showError(String msg, int errorCode) {
                notifyPayFailed(errorCode, msg);
            }

            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                dismissLoading();
            }
        }, payRequest);
    }

    /**
     * Setting payResultSent before finish() keeps onDestroy from also reporting a cancel.
     */
    protected final void notifyPaySuccess(String orderNo) {
        dismissLoading();
        // A second outcome for the same payment, such as a late success after a failure, is not
        // sent, but the screen still closes.
        if (!payResultSent) {
            payResultSent = true;
            KwPayListener listener = SdkConfig.getPayListener();
            if (listener != null) {
                listener.onPaySuccess(orderNo);
            }
        }
        finish();
    }

    /**
     * Failure shows the message and leaves the screen open; because a result is already sent, the
     * later close sends no extra cancel.
     */
    protected void notifyPayFailed(int errorCode, String errorMsg) {
        dismissLoading();
        // A null or empty message gives no toast but is still passed to the listener.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg);
        }
        if (!payResultSent) {
            payResultSent = true;
            KwPayListener listener = SdkConfig.getPayListener();
            if (listener != null) {
                listener.onPayFail(errorCode, errorMsg);
            }
        }
    }

    /**
     * Only finishes the screen; the cancel result itself comes from onDestroy if nothing has been
     * sent yet.
     */
    protected final void cancelPay() {
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelPay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the running payment can handle results of activities started for it.
        if (payView != null) {
            payView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closed without a result of its own: the payment ends as cancelled
        if (isFinishing() && !payResultSent) {
            payResultSent = true;
            KwPayListener listener = SdkConfig.getPayListener();
            if (listener != null) {
                // Reports PAY_ERROR_CANCEL with the localized kw_user_cancel text.
                listener.onPayFail(KwConstants.PAY_ERROR_CANCEL, ResourceUtils.getString(this, "kw_user_cancel"));
            }
        }
    }
}
