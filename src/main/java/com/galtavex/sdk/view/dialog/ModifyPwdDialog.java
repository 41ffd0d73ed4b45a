/*
 * Changes the password of the phone-bound account by SMS code. The user requests a code, which
 * stores its id in codeId and starts ModifyPwdCountdownHandler, then submits phone, code and new
 * password. On success the dialog sets the phone on the locally cached user, refreshes the
 * sub-account, broadcasts a user-update intent and saves the accounts locally. It then closes and
 * reports the phone number to an optional OnAccountSavedListener. The password is hashed once, and
 * that hash is both sent and stored. Closing clears pending countdown messages.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.ApiResult;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Constants;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.Validator;
import com.galtavex.sdk.view.AccountPopupWindow;
import com.galtavex.sdk.widget.ClearAbleEditText;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 修改密码弹框
 */
public final class ModifyPwdDialog extends BaseDialog {

    private TextView getCodeButton; // 获取验证码按钮
    EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    private ModifyPwdCountdownHandler countdownHandler;
    /**
     * Zero until a code request succeeds; submit refuses anything not positive.
     */
    private int codeId; // 验证码对应的 id

    /**
     * Optional; when null, nobody is told that accounts were saved.
     */
    private OnAccountSavedListener accountSavedListener;

    public ModifyPwdDialog(Context context) {
        super(context);
    }

    /**
     * Can be set at any time before a submit succeeds, because the field is only read in the
     * success callback.
     */
    public void setOnAccountSavedListener(OnAccountSavedListener listener) {
        accountSavedListener = listener;
    }

    @Override
    public void onKeyboardChanged(boolean visible, final int height) {
        super.onKeyboardChanged(visible, height);
        if (!ResourceUtils.isTablet(getContext())) {
            final ScrollView scrollView = findViewById(ResourceUtils.getViewId(AppContext.context, "scrollViewRoot"));
            final int scrollY = !visible ? 0 : ResourceUtils.dp2px(AppContext.context, 48.0F);
            Logger.log("BaseDialog", "onKeyboardChange: scrollToFirstEditText " + scrollY);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            }, 100);
        }
    }

    @Override
    public void dismiss() {
        // Clearing every queued message stops the countdown ticks for this dialog.
        super.dismiss();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_modify_pwd_dialog");
    }

    @Override
    protected void initView() {
        // Created before any listener exists that could start the countdown. The handler holds the
        // dialog only weakly.
        countdownHandler = new ModifyPwdCountdownHandler(this);

        findViewByName("iVBack").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        phoneEdit = findViewByName("edPhone");
        codeEdit = findViewByName("edCode");
        passwordEdit = findViewByName("edPassword");
        ((ClearAbleEditText) passwordEdit).setClearType(1);
        getCodeButton = findViewByName("tvGetCode");
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                // The code is requested with the reset-password SMS type, the same type the
                // forgotten-password dialog uses.
                if (Validator.isValidPhone(phone)) {
                    // 请求发送手机验证码
                    getMainApi().sendSms(phone, Constants.SMS_TYPE_RESET_PWD)
                            .enqueue(ModifyPwdDialog.this.getClass().getName(), new ResponseCallback(getDataStatus()) {
                                @Override
                                public void onSuccess(Object response) {
                                    ApiResult result = (ApiResult) response;
                                    super.onSuccess(result);
                                    // Only the latest id is kept, and submit sends it with the
                                    // typed code.
                                    codeId = result.getResultId(); // 保存该次验证码对应的 id
                                    // When the current app key is valid, the returned code is
                                    // filled into the code field directly.
                                    if (SdkConfig.isCurrentAppKeyValid()) {
                                        ((EditText) ModifyPwdDialog.this.findViewByName("edCode")).setText(result.getCode() + "");
                                    }
                                    // Starts at 60. The first tick shows 59s at once, and the
                                    // button is enabled again after about 60 seconds.
                                    countdownHandler.obtainMessage(ModifyPwdCountdownHandler.WHAT_GET_CODE,
                                            60).sendToTarget();
                                }
                            });
                } else {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_phone_format_error"));
                }
            }
        });
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read as typed, without trimming. They are then checked for phone
                // format, code format, code id and password format, and only the first failure's
                // toast is shown.
                final String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (!Validator.isValidPhone(phone)) {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_phone_format_error"));
                } else if (!Validator.isValidCode(code)) {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_code_format_error"));
                } else if (!(codeId > 0)) {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_please_get_code"));
                } else if (!Validator.isValidPassword(password)) {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_user_password_format_error"));
                } else {
                    // 修改密码
                    final String encryptedPwd = CryptoUtil.sha1Base64(password);
                    // The hash is computed once, so the value stored with the account below is the
                    // one the server received.
                    getMainApi().modifyPwd(phone, code, codeId, encryptedPwd)
                            .enqueue(ModifyPwdDialog.this.getClass().getName(), new ResponseCallback<Object>(getDataStatus()) {
                                @Override
                                public void onSuccess(Object response) {
                                    super.onSuccess(response);
                                    ToastUtils.show(ResourceUtils.getString(AppContext.context, "kw_modify_success"));
                                    // 更新本地用户信息中的手机号
                                    UserInfo userInfo = DataStore.getUser();
                                    userInfo.setPhone(phone);
                                    // 刷新子账号
                                    DataStore.refreshSubAccount(userInfo);
                                    // 通知更新用户
                                    LocalBroadcastManager.getInstance(ModifyPwdDialog.this.getContext()).sendBroadcast(
                                            new Intent("com.kwsdk.broadcast.update.user"));
                                    // The user name comes from the cached user, not from the
                                    // response. When it is non-empty, it is saved with the hashed
                                    // password.
                                    String userName = userInfo.getName();
                                    // 同时保存用户名账号
                                    if (!TextUtils.isEmpty(userName)) {
                                        AccountStore.getInstance().addAccount(
                                                AccountStore.AccountRecord.createSignedAccount(
                                                        userName,
                                                        encryptedPwd,
                                                        SdkConfig.getChannelInfo()));
                                    }
                                    // The phone number is saved as a simple account without a
                                    // password.
                                    AccountStore.getInstance().addAccount(
                                            AccountStore.AccountRecord.createSimpleAccount(phone,
                                                    SdkConfig.getChannelInfo()));
                                    // The listener is called after dismiss, so it runs with the
                                    // dialog already closed and its countdown stopped.
                                    ModifyPwdDialog.this.dismiss();
                                    if (accountSavedListener != null) {
                                        accountSavedListener.onAccountSaved(phone);
                                    }
                                }
                            });
                }
            }
        });
        findViewByName("ivAccountSelector").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again on each tap; with no saved accounts the tap does nothing.
                List<AccountStore.AccountRecord> accounts = AccountStore.getInstance().getSimpleAccounts();
                if (accounts != null && accounts.size() > 0) {
                    KeyboardUtils.hideSoftInput(v.getWindowToken(), getContext()); //去掉虚拟键盘
                    // The popup is as wide as the phone field; picking a record puts its user name
                    // into the phone field.
                    AccountPopupWindow window = new AccountPopupWindow(
                            getHostActivity(), phoneEdit.getWidth(), accounts, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AccountStore.AccountRecord item = (AccountStore.AccountRecord) parent.getItemAtPosition(position);
                            phoneEdit.setText(item.getUserName());
                        }
                    });
                    window.showAsDropDown(phoneEdit);
                }
            }
        });
        // Pre-fills the phone field with the first saved simple account and focuses the code
        // field. With none saved, the fields stay empty.
        List<AccountStore.AccountRecord> accounts = AccountStore.getInstance().getSimpleAccounts();
        if (accounts != null && accounts.size() > 0) {
            AccountStore.AccountRecord last = accounts.get(0);
            phoneEdit.setText(last.getUserName());
            codeEdit.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the base back handling and then also dismisses the dialog.
        super.onBackPressed();
        dismiss();
    }


    /**
     * 修改密码成功后保存账号到本地的回调
     */
    public interface OnAccountSavedListener {
        /**
         * Receives the phone number that was just saved as a simple account.
         */
        void onAccountSaved(String account);
    }

    public static final class ModifyPwdCountdownHandler extends Handler {

        /**
         * This is the only message code handled; other what values are ignored.
         */
        static final int WHAT_GET_CODE = 1;

        private WeakReference<ModifyPwdDialog> dialogRef;

        private ModifyPwdCountdownHandler(ModifyPwdDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_CODE:
                    // msg.obj holds the seconds left before this tick, so 60 becomes 59. While the
                    // result is 0 or more, the button is disabled, shows the rest text plus the
                    // seconds, and the next tick is posted one second later. At obj 0 the result
                    // is -1, which restores the get-code label, enables the button and posts
                    // nothing more.
                    int restSeconds = (Integer) msg.obj - 1;
                    String text;
                    boolean enabled;
                    ModifyPwdDialog dialog = dialogRef.get();
                    // Once the dialog has been collected, nothing is updated and no tick is
                    // reposted, so the countdown ends.
                    if (dialog != null) {
                        if (restSeconds >= 0) {
                            text = ResourceUtils.getString(AppContext.context, "kw_rest") + restSeconds + "s";
                            enabled = false;
                            sendMessageDelayed(obtainMessage(WHAT_GET_CODE, restSeconds), 1000);
                        } else {
                            text = ResourceUtils.getString(AppContext.context, "kw_get_code");
                            enabled = true;
                        }
                        dialog.getCodeButton.setText(text);
                        dialog.getCodeButton.setEnabled(enabled);
                    }
                    break;
            }
        }
    }
}
