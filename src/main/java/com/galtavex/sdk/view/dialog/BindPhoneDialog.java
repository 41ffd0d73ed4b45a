/*
 * Lets the user bind a phone number: the get-code button asks the main API to send a bind SMS, and
 * the submit button sends the phone, the typed code and the token from that SMS reply to the bind
 * call. The SMS reply stores smsToken and starts CountdownHandler, which relabels and disables the
 * get-code button once a second until the count runs out. A successful bind writes the phone into
 * the cached user, sends a local user-update broadcast, closes the dialog and records the phone in
 * AccountStore. The account selector icon can fill the phone field from accounts already stored.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Constants;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.Validator;
import com.galtavex.sdk.view.AccountPopupWindow;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 绑定手机号
 */

public final class BindPhoneDialog extends BaseDialog {

    EditText phoneField;
    private TextView codeField;
    private TextView getCodeButton;
    /**
     * Token from the latest SMS reply. It stays 0 until a send succeeds, and submit refuses to
     * bind while it is not positive.
     */
    private int smsToken = 0;
    /**
     * Created in initView. dismiss clears its queue so the countdown stops posting to a closed
     * dialog.
     */
    private CountdownHandler smsHandler;
    public BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        super.onKeyboardChanged(visible, height);
        // Only portrait layouts are shifted. In landscape only the base behaviour runs.
        boolean isLandscape = ResourceUtils.isLandscape(getContext());
        if (isLandscape) {
            return;
        }
        final ScrollView scrollView = findViewById(ResourceUtils.getViewId(AppContext.context, "scrollViewRoot"));
        // When the keyboard is shown, the root content scrolls by 48 dp. When it is hidden, the
        // content scrolls back to the top.
        final int offset = visible ? ResourceUtils.dp2px(AppContext.context, 48) : 0;
        Logger.log("BaseDialog", "onKeyboardChange: scrollToFirstEditText " + offset);
        // The scroll is posted to run 100 ms later instead of at once.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, offset);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing every callback and message ends any running countdown.
        if (smsHandler != null) {
            smsHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_bind_phone_dialog");
    }

    @Override
    protected void initView() {
        smsHandler = new CountdownHandler(this);
        findViewByName("iVBack").setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                BindPhoneDialog.this.dismiss();
            }
        });
        getCodeButton = findViewByName("tvGetCode");
        codeField = findViewByName("edCode");
        phoneField = findViewByName("edPhone");
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String phone = BindPhoneDialog.this.phoneField.getText().toString().trim();
                // A code is requested only for a phone that passes Validator. Any other input only
                // shows the format-error toast.
                if (Validator.isValidPhone(phone)) {
                    BindPhoneDialog.getMainApi().sendSms(phone, Constants.SMS_BIND)
                            .enqueue(BindPhoneDialog.this.getClass().getName(), new ResponseCallback(getDataStatus()) {
                                @Override
                                public void onSuccess(Object data) {
                                    ApiResult result = (ApiResult) data;
                                    super.onSuccess(result);
                                    // Kept for the later bind request. A new SMS reply replaces
                                    // the earlier token.
                                    smsToken = result.getResultId();
                                    // When the current app key is valid, the code carried in the
                                    // reply is written straight into the code field.
                                    if (SdkConfig.isCurrentAppKeyValid()) {
                                        ((EditText) BindPhoneDialog.this.findViewByName("edCode")).setText(result.getCode() + "");
                                    }
                                    // Starts the countdown at 60. The handler decrements first, so
                                    // the button shows 59s down to 0s and is enabled again about a
                                    // minute later. The button stays enabled until this reply
                                    // arrives.
                                    smsHandler.obtainMessage(CountdownHandler.WHAT_UPDATE, 60).sendToTarget();
                                }
                            });
                } else {
                    ToastUtils.show(ResourceUtils.getString(BindPhoneDialog.this.getContext(), "kw_phone_format_error"));
                }
            }
        });
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                final String phone = BindPhoneDialog.this.phoneField.getText().toString().trim();
                String code = BindPhoneDialog.this.codeField.getText().toString().trim();
                // The checks run in the order phone, code, token, and only the first one that
                // fails is reported.
                if (!Validator.isValidPhone(phone)) {
                    ToastUtils.show(ResourceUtils.getString(BindPhoneDialog.this.getContext(), "kw_phone_format_error"));
                } else if (!Validator.isValidCode(code)) {
                    ToastUtils.show(ResourceUtils.getString(BindPhoneDialog.this.getContext(), "kw_code_format_error"));
                } else if (!(smsToken > 0)) {
                    ToastUtils.show(ResourceUtils.getString(BindPhoneDialog.this.getContext(), "kw_please_get_code"));
                } else {
                    BindPhoneDialog.getMainApi().bindPhone(phone, code, smsToken)
                            .enqueue(BindPhoneDialog.this.getClass().getName(), new ResponseCallback<Object>(getDataStatus()) {
                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    ToastUtils.show(ResourceUtils.getString(BindPhoneDialog.this.getContext(), "kw_bind_phone_success"));
                                    /* save to dataStore */
                                    UserInfo userInfo = DataStore.getUser();
                                    // The cached user gets the phone that was sent, not a value
                                    // from the reply.
                                    userInfo.setPhone(phone);
                                    DataStore.updateUser(userInfo);
                                    // Tells local receivers of this action that the stored user
                                    // has changed.
                                    LocalBroadcastManager.getInstance(BindPhoneDialog.this.getContext()).sendBroadcast(new Intent("com.kwsdk.broadcast.update.user"));
                                    BindPhoneDialog.this.dismiss();

                                    // Runs after dismiss. It records a simple account made from
                                    // the phone and the current channel info, so the number can
                                    // appear in the selector list later.
                                    AccountStore.getInstance().addAccount(
                                            AccountStore.AccountRecord.createSimpleAccount(phone, SdkConfig.getChannelInfo())
                                    );
                                }
                            });
                }
            }
        });
        findViewByName("ivAccountSelector").setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                final List<AccountStore.AccountRecord> accounts = AccountStore.getInstance().getSimpleAccounts();
                // The popup opens only when at least one simple account exists, and the keyboard
                // is hidden first.
                if (accounts != null && accounts.size() > 0) {
                    KeyboardUtils.hideSoftInput(v.getWindowToken(), getContext());
                    // The popup is as wide as the phone field and drops down under it. Picking an
                    // entry copies its user name into the phone field.
                    AccountPopupWindow popupWindow = new AccountPopupWindow(getHostActivity(), phoneField.getWidth(), accounts, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AccountStore.AccountRecord account = (AccountStore.AccountRecord) parent.getItemAtPosition(position);
                            phoneField.setText(account.getUserName());
                        }
                    });
                    popupWindow.showAsDropDown(phoneField);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the base handling, dismiss also runs, which stops the countdown.
        super.onBackPressed();
        dismiss();
    }

    /**
     * Drives the get-code countdown. Each WHAT_UPDATE message carries the seconds left as an
     * Integer. The dialog is held only through a WeakReference, so once the dialog has been
     * collected the chain ends.
     */
    public static final class CountdownHandler extends Handler {
        public static final int WHAT_UPDATE = 0x01;

        private WeakReference<BindPhoneDialog> dialogRef;
        private CountdownHandler(BindPhoneDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE:
                    String text;
                    boolean enable;
                    // Example: obj 60 gives remain 59, the label kw_rest plus "59s", and a new
                    // message with 59 one second later. obj 0 gives -1, which restores the
                    // kw_get_code label and re-enables the button.
                    int remain = ((Integer) msg.obj) - 1;
                    BindPhoneDialog dialog = dialogRef.get();
                    // If the dialog is gone, no further message is queued and the countdown stops.
                    if (dialog != null) {
                        if (remain >= 0) {
                            enable = false;
                            text = ResourceUtils.getString(AppContext.context, "kw_rest") + remain + "s";
                            this.sendMessageDelayed(obtainMessage(CountdownHandler.WHAT_UPDATE, remain), 1000);
                        } else {
                            text = ResourceUtils.getString(AppContext.context, "kw_get_code");
                            enable = true;
                        }
                        dialog.getCodeButton.setText(text);
                        dialog.getCodeButton.setEnabled(enable);
                    }
                    break;
            }
        }
    }
}
