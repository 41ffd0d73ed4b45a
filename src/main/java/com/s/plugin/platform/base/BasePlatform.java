/*
 * Implements the shared game-facing platform flow: session setup, role and payment validation,
 * order creation, login retry, anti-addiction reporting and result callbacks, with subclasses
 * supplying the platform-specific steps. attach() runs first: it loads config, builds the pay URL,
 * calls the subclass initPlatform() and starts stats. The subclass then calls onInitSuccess(),
 * which triggers a pending login. The fields user, loginVerify, roleInfo and payInfo are shared
 * session state. doPay() fills them into server order parameters, and resetState() clears them.
 * Each outcome is reported by an integer action code through callback(), and most steps also send
 * an analytics event enriched with the current role and user.
 */
package com.s.plugin.platform.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.s.core.analytics.EventReporter;
import com.s.core.common.MapBuilder;
import com.s.core.common.SCore;
import com.s.core.common.UiHelper;
import com.s.core.locale.LocaleStrings;
import com.s.core.model.PlatformError;
import com.s.core.model.PlatformResult;
import com.s.core.model.SplashSDK;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.core.plugin.platform.SIPlatformFinal;
import com.s.core.stats.StatsAgent;
import com.s.plugin.platform.model.ErrorMessages;
import com.s.plugin.platform.model.LoginVerify;
import com.s.plugin.platform.model.PayInfo;
import com.s.plugin.platform.model.PayOrder;
import com.s.plugin.platform.model.RoleInfo;
import com.s.plugin.platform.model.UserInfo;
import com.s.plugin.platform.task.LoginListener;
import com.s.plugin.platform.task.LoginTask;
import com.s.plugin.platform.task.PayOrderListener;
import com.s.plugin.platform.ui.PayOrderTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform extends PlatformPlugin implements SIPlatformFinal, LoginListener, PayOrderListener {

    /**
     * Set by onLoginVerify. doAntiAddictionQuery and reportAdultCheck read its antiAddiction flag,
     * and a null value makes the anti-addiction query do nothing.
     */
    protected LoginVerify loginVerify;
    
    protected UserInfo user;

    protected RoleInfo roleInfo;

    protected PayInfo payInfo;

    protected JSONObject config;

    /**
     * Defaults to 1 until setHoverButtonLocation stores the game's choice.
     */
    protected int hoverLocation = 1;

    /**
     * Read once at construction. When true, an invalid setRoleInfo throws instead of showing a
     * toast.
     */
    protected final boolean debug = SCore.getInstance().isDebug();

    /**
     * Ensures that error code 30000 triggers only one automatic re-login per session; resetState
     * clears it again.
     */
    private boolean loginRetried;

    /**
     * onInitSuccess sets initDone and, if loginRequested is already true, starts the login that
     * was waiting for init to finish.
     */
    protected boolean initStarted;
    protected boolean loginRequested;
    protected boolean initDone;
    /**
     * Built in attach as server URL + gameId + "/pay/" + platform name, so it is null until attach
     * has run.
     */
    protected String payUrl;
    
    @Override
    public void attach(Activity activity) {
        // The superclass attach must run first, because getActivity() is used by everything below,
        // starting with the splash screen.
        super.attach(activity);
        showSplash();
        config = SCore.getInstance().getConfig(getActivity());
        payUrl = SCore.getInstance().getServerUrl() + getSdkConfig().gameId + "/pay/" + getPlatformName();
        // Shows the toast "debug mode is now in use" so testers can see that the debug build is
        // active.
        if (SCore.getInstance().isDebug()) {
            UiHelper.showToast(getActivity(), "现在正在使用调试模式");
        } 
        // Subclass initialization runs before the "init" event is reported, so the event goes out
        // even if init is asynchronous and has not yet finished.
        initPlatform();
        reportEvent("init", null);
        StatsAgent.getInstance().init(getActivity());
        StatsAgent.getInstance().start();
    }

    @Override
    public void setRoleInfo(Map<String, String> data) {
        super.setRoleInfo(data);
        roleInfo = new RoleInfo(data);
        // All checks run in order and each failure overwrites errorMsg, so only the last failing
        // check is reported. For example, a missing role ID together with a level of 0 reports
        // only the level message.
        String errorMsg = null;
        if (getUser() == null) {
            errorMsg = "还未登录成功?";
        }
        if (data == null || roleInfo == null) {
            errorMsg = "角色信息为空";
        } 
        if (roleInfo.roleId == null || roleInfo.roleId.length() <= 0) {
            errorMsg = "角色信息->角色ID为空";
        }
        if (roleInfo.roleName == null || roleInfo.roleName.length() <= 0) {
            errorMsg = "角色信息->角色名为空";
        }
        if (roleInfo.roleLevel <= 0) {
            errorMsg = "角色信息->角色等级小于或等于0";
        }
        if (roleInfo.roleVipLevel < 0) {
            errorMsg = "角色信息->角色VIP等级小于0";
        }
        if (roleInfo.zoneId == null || roleInfo.zoneId.length() <= 0) {
            errorMsg = "角色信息->区服ID为空";
        }
        if (roleInfo.zoneName == null || roleInfo.zoneName.length() <= 0) {
            errorMsg = "角色信息->区服名为空";
        }
        if (0.0F > roleInfo.balance) {
            errorMsg = "角色信息->用户游戏币余额不能小于0";
        }
        // isNewRole is validated from the raw map as exactly "0" or "1"; any other value,
        // including "true", is rejected.
        String isNewRole = data.get("isNewRole");
        if (isNewRole == null) {
            errorMsg = "角色信息->是否新角色为空";
        } else if (!"0".equals(isNewRole) && !"1".equals(isNewRole)) {
            errorMsg = "角色信息->是否新角色只能传0或1";
        }
        // In debug mode a bad role is a hard crash, while in release mode it only shows a toast.
        // In both cases execution continues, and the role is still stored and reported.
        if (errorMsg != null) {
            // 检查角色信息
            if (debug) {
                throw new RuntimeException(errorMsg);
            } else {
                UiHelper.showToast(this.getActivity(), errorMsg);
            }
        }
        // The "role" event carries level and isnew on top of the role and user fields that
        // reportEvent adds itself.
        Map<String, String> ext = new HashMap<String, String>();
        if (roleInfo != null) {
            ext.put("level", roleInfo.roleLevel + "");
            ext.put("isnew", roleInfo.newRole ? "1" : "0");
        }
        reportEvent("role", ext);
    }

    @Override
    public void onRoleLevelUpgrade(int level) {
        super.onRoleLevelUpgrade(level);
        // The stored role is only updated if setRoleInfo has already been called, but the event is
        // reported either way.
        if (roleInfo != null) {
            roleInfo.roleLevel = level;
        }
        reportEvent("gamelevelchange", null);
    }

    @Override
    public void onRoleNameUpdate(String roleName) {
        super.onRoleNameUpdate(roleName);
        if (roleInfo != null) {
            roleInfo.roleName = roleName;
        }
        reportEvent("rolenamechange", null);
    }


    @Override
    public boolean hasPlatformUserCenter() {
        return false;
    }

    /**
     * Drops config and the session state; payUrl and the init flags are left as they are.
     */
    @Override
    protected void release() {
        super.release();
        config = null;
        resetState();
    }

    @Override
    public final void setHoverButtonLocation(int location) {
        super.setHoverButtonLocation(location);
        this.hoverLocation = location;
    }

    // ------- 登录相关 ------------------

    public final void startLoginTask(Map<String, String> data) {
        // LoginTask reports back to this object through onLoginVerify or onLoginError.
        new LoginTask(getActivity(), data, this);
    }

    @Override
    public void onLoginVerify(LoginVerify result) {
        // Stores the verified login and user, then reports action code 3 with the user's map.
        loginVerify = result;
        user = result.userInfo;
        callback(3, user.toMap());
    }

    @Override
    public final void onLoginError(PlatformError error) {
        // Only code 30000 gets special handling; every other error goes straight to action code 4.
        switch (error.code) {
            case 30000:
                // On the second 30000 the message is shown and reported. On the first, login is
                // retried once, and the flag is set after doLogin is called.
                if (loginRetried) {
                    // 登录失败了，只显示错误消息
                    UiHelper.showToast(this.getActivity(), error.message);
                    callback(4, error != null ? error.toMap() : null);
                } else {
                    // 再登录1次
                    this.doLogin();
                    loginRetried = true;
                }
                
                break;
            default:
                // 正常回调
                callback(4, error != null ? error.toMap() : null);
                break;
        }
    }

    // ---------- 支付相关 ------------------

    @Override
    public void onPlatformResult(PlatformResult result) {
        callback(12, result != null ? result.toMap() : null);
    }

    @Override
    public final void onOrderCreated(PayOrder order) {
        // A failed order only shows the server message; no failure callback is sent to the game.
        if (order.success) {
            processPayOrder(order);
        } else {
            UiHelper.showMessage(this.getActivity(), order.message);
        }
    }

    @Override
    public void onPayError(PlatformError error) {
        handleError(error);
    }

    protected abstract void processPayOrder(PayOrder order);

    /**
     * 验证支付参数，补全默认的商品信息，然后请求服务器生成订单
     */
    @Override
    public final void doPay(Map<String, String> data) {
        super.doPay(data);

        // payInfo is replaced even when validation fails, so a rejected request still overwrites
        // the previous pay details.
        payInfo = new PayInfo(data);
        // As in setRoleInfo, the last failing check wins, and any failure is sent through
        // handleError (action code 8) before any order is requested.
        String errorMsg = null;
        if (data == null) {
            errorMsg = "支付信息为空";
        }
        if (getUser() == null) {
            errorMsg = "未登录状态不能支付";
        }
        if (0F >= payInfo.productPrice) {
            errorMsg = "支付信息中productPrice必须大于0";
        }
        if (payInfo.productCount <= 0) {
            errorMsg = "支付信息中productCount必须大于0";
        }
        if (payInfo.coinRate <= 0) {
            errorMsg = "支付信息中coinRate必须大于0";
        }
        if (roleInfo == null) {
            errorMsg = "角色信息为空，未调用setRoleInfo?";
        }
        if (errorMsg != null) {
            handleError(ErrorMessages.createPayError(errorMsg));
            return;
        }

        // 游戏中没有设置商品名称、描述信息的一些默认设置
        String s = payInfo.productId;
        // The default product ID is gameId_type_total, where total is price × count; for example,
        // gameId g, type 0, price 6 and count 2 give g_0_ followed by the text of 12.
        if (s == null || s.length() <= 0) {
            payInfo.productId = getSdkConfig().gameId + "_" + payInfo.productType
                    + "_" + payInfo.productPrice * payInfo.productCount;
        }
        s = payInfo.productName;
        if (s == null || s.length() <= 0) {
            // Type 0 names the product as total coins followed by coinName; for example, price 6,
            // count 2 and coinRate 10 give the text of 120 followed by coinName. Types 1–5 name a
            // card by its price and also overwrite coinName, and other types keep productName
            // empty.
            switch (payInfo.productType) {
                case 0:
                    payInfo.productName = (payInfo.productPrice
                            * payInfo.productCount * payInfo.coinRate)
                            + payInfo.coinName;
                    break;

                case 1:
                    payInfo.productName = (payInfo.productPrice
                            * payInfo.productCount) + "元月卡";
                    payInfo.coinName = "月卡";
                    break;
                case 2:
                    payInfo.productName = (payInfo.productPrice
                            * payInfo.productCount) + "元周卡";
                    payInfo.coinName = "周卡";
                    break;
                case 3:
                    payInfo.productName = (payInfo.productPrice
                            * payInfo.productCount) + "元季卡";
                    payInfo.coinName = "季卡";
                    break;
                case 4:
                    payInfo.productName = (payInfo.productPrice
                            * payInfo.productCount) + "元年卡";
                    payInfo.coinName = "年卡";
                    break;
                case 5:
                    payInfo.productName = (payInfo.productPrice
                            * payInfo.productCount) + "元终身卡";
                    payInfo.coinName = "终身卡";
                    break;
                // Type 6 uses the fixed name "welfare" for both the product and the coin name,
                // whatever the price.
                case 6:
                    payInfo.productName = "福利";
                    payInfo.coinName ="福利";
                    break;
                default:
                    break;
            }
        }
        s = payInfo.productDesc;
        // The default description is the localized "buy" string followed by the product name, so
        // it depends on the name chosen above.
        if (s == null || s.length() <= 0) {
            payInfo.productDesc = LocaleStrings.getInstance().getString("buy")
                    + payInfo.productName;
        }
        
        // 请求服务器 生成订单
        Map<String, String> payData = this.buildPayParams();
        // PayOrderTask reports back through onOrderCreated, which hands successful orders to the
        // subclass processPayOrder.
        new PayOrderTask(getActivity(), payData, this);
    }

    /**
     * Builds the order request from the current session state. Role fields are added only once a
     * role is set, and pay fields only once payInfo exists.
     */
    protected Map<String, String> buildPayParams() {
        MapBuilder<String, String> params = new MapBuilder<String, String>();
        if (user != null) {
            params.put("uid", user.userId);
        }
        if (roleInfo != null) {
            // A zone ID given with the payment takes priority; otherwise the role's zone is used.
            String zoneId = payInfo.zoneId;
            if (zoneId == null || zoneId.length() <= 0) {
                zoneId = roleInfo.zoneId;
            }
            params.put("roleid", roleInfo.roleId);
            params.put("rolename", roleInfo.roleName);
            params.put("level", Integer.toString(roleInfo.roleLevel));
            params.put("psid", zoneId);
            params.put("psname", roleInfo.zoneName);
        }
        if (payInfo != null) {
            // amount is the total, price × count, as text; for example, 6 × 2 gives the text of
            // 12.
            params.put("amount", payInfo.productPrice * payInfo.productCount
                    + "");
            params.put("extinfo", payInfo.extendInfo);
            params.put("paytype", payInfo.productType + "");
        }
        return params.build();
    }

    public final void onLoginFailed(PlatformError error) {
        callback(4, error != null ? error.toMap() : null);
    }

    /**
     * Session state is cleared before the game is told (action code 5), so getUser() already
     * returns null inside the callback.
     */
    public final void logout() {
        resetState();
        callback(5, null);
    }

    public final void notifyPayFailed(PlatformError error) {
        callback(6, error != null ? error.toMap() : null);
    }

    protected final void notifyUserChange() {
        callback(7, null);
    }

    @Override
    public final void onExitConfirmed() {
        notifyExit();
    }

    public final void handleError(PlatformError error) {
        callback(8, error != null ? error.toMap() : null);
    }

    protected final void notifyExit() {
        callback(9, null);
    }

    protected final void notifyPaySuccess() {
        callback(10, null);
    }

    // //// 调用到游戏

    protected abstract void initPlatform();

    /**
     * Called by the subclass when its initialization finishes. It reports action code 1, then runs
     * any login that was requested before init completed.
     */
    protected final void onInitSuccess() {
        this.initDone = true;
        callback(1, null);
        if (this.loginRequested) {
            this.doLogin();
        }
    }

    @Override
    public Map<String, String> getExtras() {
        return null;
    }
    
    @Override
    public void doAntiAddictionQuery() {
        // Only platforms that flag anti-addiction run the subclass check; otherwise result code 2
        // is reported at once.
        if (loginVerify != null) {
            if (1 == loginVerify.antiAddiction) {
                startAntiAddictionCheck();
            } else {
                reportAdultCheck(2);
            }
        }
    }

    protected abstract void startAntiAddictionCheck();

    protected final void reportAdultCheck(int code) {
        // The "certification" event is sent only for flagged logins with a user. The game callback
        // (action code 13) is sent in every case, carrying the code as "result".
        if (user != null && loginVerify != null && 1 == loginVerify.antiAddiction) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("uid", user.userId);
            data.put("is_adult", code + "");
            this.reportEvent("certification", data);
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("result", code + "");
        callback(13, data);
    }

    private void reportEvent(String event, Map<String, String> data) {
        // The caller's map is the base, and role and user fields are added on top, so they replace
        // caller keys of the same name such as "roleid".
        MapBuilder<String, String> ext = new MapBuilder<String, String>(data);
        if (roleInfo != null) {
            ext.put("roleid", roleInfo.roleId);
            ext.put("rolename", roleInfo.roleName);
            ext.put("psid", roleInfo.zoneId);
            ext.put("psname", roleInfo.zoneName);
            ext.put("rolelevel", roleInfo.roleLevel + "");
        }
        if (user != null) {
            ext.put("uid", user.userId);
            ext.put("puid", user.platformUserId);
        }
        EventReporter.report(getActivity(), event, ext.build());
    }

    // /// 常用函数

    protected final SplashSDK getSdkConfig() {
        return SCore.getInstance().getSdkConfig();
    }

    @Override
    public final Map<String, String> getUser() {
        // Returns a fresh map view of the user, or null before login or after logout and release;
        // doPay and setRoleInfo use this as their login check.
        return user != null ? user.toMap() : null;
    }

    /**
     * Subclasses that override this should call super so that the session fields and the
     * login-retry flag are still cleared.
     */
    protected void resetState() {
        loginVerify = null;
        user = null;
        roleInfo = null;
        payInfo = null;
        loginRetried = false;
    }

    @Override
    public void _callback(int action, Map<String, String> data) {
        // Final step of the callback chain: forwards the action code and data to the callback
        // registered with SCore.
        SCore.getInstance().getCallback().onCallback(action, data);
    }

    /**
     * Every notification is routed through the plugin registered for SIPlatformFinal rather than
     * straight to this instance, so that plugin's _callback decides where events go.
     */
    private void callback(int action, Map<String, String> data) {
        ((SIPlatformFinal) PluginManager.getInstance().findByType(SIPlatformFinal.class))._callback(action, data);
    }
    
    //开启闪屏
    @SuppressWarnings("deprecation")
    private void showSplash(){
        // The splash is optional: if SResources/splash.png cannot be opened, nothing is shown and
        // attach continues.
        InputStream in = null;
        try {
            in = getActivity().getAssets().open("SResources/splash.png");
        } catch (IOException e) {
            
        }
        if(in!=null){
            Bitmap bm=BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
            }
            // Switches the activity to a full-screen, no-title theme before the splash dialog is
            // created.
            getActivity().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            final ImageView splash=new ImageView(getActivity());
            splash.setScaleType(ImageView.ScaleType.FIT_XY);
            splash.setImageBitmap(bm);
            // The dialog is shown before its content is set. It cannot be cancelled by the user,
            // so only the delayed dismiss below closes it.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            dialog.setCancelable(false);
            WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
            params.width=WindowManager.LayoutParams.FILL_PARENT;
            params.height=WindowManager.LayoutParams.FILL_PARENT;
            dialog.setContentView(splash,params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           // The Handler is bound to the calling thread's looper, so attach must run on a thread
           // with a looper, such as the UI thread. The splash closes after 2000 ms.
           new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   dialog.dismiss();
                }
           }, 2000);
        }
    }

}
