/*
 * Logs a user in with a phone number and an SMS code. tvGetCode validates the phone, requests a
 * code, stores the returned smsId and starts CountdownHandler, which relabels and disables that
 * button once a second. btnSubmit checks the phone, code and smsId before calling phoneLogin.
 * Success saves the phone as a simple account, opens AccountSelectorActivity and finishes the host
 * activity. Other links switch to UserNameLoginDialog or run fast registration, and back reports a
 * cancel to the login listener.
 */
package com.galtavex.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.ApiResult;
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
import com.galtavex.sdk.view.AccountSelectorActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能描述：手机登录
 */
public final class PhoneLoginDialog extends BaseDialog {
    /**
     * Id from a successful sendSms; stays 0 until then, and submit refuses to log in while it is
     * not positive, so a code must be requested first.
     */
    private int smsId;

    private TextView getCodeButton;

    private TextView codeEdit;

    /**
     * Created in initView; dismiss clears its queued messages, which stops the countdown.
     */
    private CountdownHandler handler;

    EditText phoneEdit;

    public PhoneLoginDialog(Context context) {
        super(context);
    }

    /**
     * Used on login success and on back; finishes the host only when it is an Activity, otherwise
     * just closes the dialog.
     */
    private void closeAndFinish() {
        dismiss();
        if (getHostActivity() instanceof Activity) {
            ((Activity) getHostActivity()).finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the kw_login_cancel text to the login listener, then clears the listener from
        // SdkConfig before closing.
        if (null != SdkConfig.getLoginListener()) {
            SdkConfig.getLoginListener().onFail(ResourceUtils.getString(getContext(), "kw_login_cancel"));
        }
        SdkConfig.setLoginListener(null);
        closeAndFinish();
    }

    @Override
    public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
        super.onKeyboardChanged(isShow, keyboardHeight);
        // Portrait only: the root ScrollView moves down 48 dp when the keyboard appears and back
        // to 0 when it hides, posted 100 ms later rather than run at once; landscape does no
        // scrolling.
        if (!ResourceUtils.isLandscape(getContext())) {
            final ScrollView scrollView = findViewById(ResourceUtils.getViewId(AppContext.context, "scrollViewRoot"));
            int scrollY = isShow ? ResourceUtils.dp2px(AppContext.context, 48.0F) : 0;
            Logger.log("BaseDialog",
                    "onKeyboardChange: scrollToFirstEditText " + scrollY);
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            }, 100);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes every pending countdown message so no delayed tick touches the button after the
        // dialog is gone.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_phone_login_dialog");
    }

    @Override
    protected void initView() {
        this.handler = new CountdownHandler(this);
        this.getCodeButton = findViewByName("tvGetCode");
        this.codeEdit = findViewByName("edCode");
        this.phoneEdit = findViewByName("edPhone");
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String phone = PhoneLoginDialog.this.phoneEdit.getText().toString().trim();
                if (Validator.isValidPhone(phone)) {
                    PhoneLoginDialog.getMainApi().sendSms(phone, Constants.SMS_TYPE_LOGIN).enqueue(PhoneLoginDialog.this.getClass().getName(), new ResponseCallback<ApiResult>(PhoneLoginDialog.this.getDataStatus()) {
                        @Override
                        public void onSuccess(ApiResult data) {
                            super.onSuccess(data);
                            // The smsId is kept for the later phoneLogin call. When
                            // SdkConfig.isCurrentAppKeyValid is true, the code in the response is
                            // written straight into the code field. Message 1 with 60 starts the
                            // countdown at once.
                            PhoneLoginDialog.this.smsId = data.getResultId();
                            if (SdkConfig.isCurrentAppKeyValid()) {
                                ((EditText) PhoneLoginDialog.this.findViewByName("edCode")).setText(data.getCode() + "");
                            }
                            PhoneLoginDialog.this.handler.obtainMessage(1, 60).sendToTarget();
                        }
                    });
                } else {
                    ToastUtils.show(ResourceUtils.getString(PhoneLoginDialog.this.getContext(), "kw_phone_format_error"));
                }
            }
        });
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String phone = PhoneLoginDialog.this.phoneEdit.getText().toString().trim();
                String code = PhoneLoginDialog.this.codeEdit.getText().toString().trim();
                // Checks run in the order phone, code, smsId; the first failure shows its toast
                // and stops. phoneLogin is called only when all three pass, and it receives the
                // stored smsId.
                if (!Validator.isValidPhone(phone)) {
                    ToastUtils.show(ResourceUtils.getString(PhoneLoginDialog.this.getContext(), "kw_phone_format_error"));
                } else if (!Validator.isValidCode(code)) {
                    ToastUtils.show(ResourceUtils.getString(PhoneLoginDialog.this.getContext(), "kw_code_format_error"));
                } else if (!(PhoneLoginDialog.this.smsId > 0)) {
                    ToastUtils.show(ResourceUtils.getString(PhoneLoginDialog.this.getContext(), "kw_please_get_code"));
                } else {
                    PhoneLoginDialog.getMainApi().phoneLogin(phone, code, PhoneLoginDialog.this.smsId).enqueue(PhoneLoginDialog.this.getClass().getName(), new ResponseCallback<UserInfo>(PhoneLoginDialog.this.getDataStatus()) {
                        @Override
                        public void onSuccess(UserInfo data) {
                            super.onSuccess(data);
                            // The dialog closes and the host is finished before the phone is saved
                            // as a simple account and AccountSelectorActivity is launched with the
                            // returned user.
                            PhoneLoginDialog.this.dismiss();
                            PhoneLoginDialog.this.closeAndFinish();
                            AccountStore.getInstance().addAccount(AccountStore.AccountRecord.createSimpleAccount(phone, SdkConfig.getChannelInfo()));
                            AccountSelectorActivity.launch(PhoneLoginDialog.this.getHostActivity(), data, false);
                        }
                    });
                }
            }
        });
        findViewByName("ivAccountSelector").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Offers stored simple accounts in a popup as wide as the phone field after hiding
                // the keyboard; picking one only fills the phone field, and with none stored the
                // tap does nothing.
                List<AccountStore.AccountRecord> accounts = AccountStore.getInstance().getSimpleAccounts();
                if (accounts != null && accounts.size() > 0) {
                    KeyboardUtils.hideSoftInput(v.getWindowToken(), PhoneLoginDialog.this.getContext());
                    new AccountPopupWindow(PhoneLoginDialog.this.getHostActivity(),
                            PhoneLoginDialog.this.phoneEdit.getWidth(),
                            accounts,
                            new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    AccountStore.AccountRecord record = (AccountStore.AccountRecord)
                                            parent.getItemAtPosition(position);
                                    PhoneLoginDialog.this.phoneEdit.setText(record.getUserName());
                                }
                            }).showAsDropDown(PhoneLoginDialog.this.phoneEdit);
                }

            }
        });

        this.findViewByName("tvNameLogin").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhoneLoginDialog.this.dismiss();
                new UserNameLoginDialog(PhoneLoginDialog.this.getHostActivity()).show();
            }
        });
        findViewByName("tvFastRegister").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fast registration takes no input; on success this dialog closes and
                // RegisterSuccessDialog shows the new user.
                PhoneLoginDialog.getMainApi().fastRegister().enqueue(PhoneLoginDialog.this.getClass().getName(), new ResponseCallback<UserInfo>(PhoneLoginDialog.this.getDataStatus()) {
                    @Override
                    public void onSuccess(UserInfo data) {
                        super.onSuccess(data);
                        PhoneLoginDialog.this.dismiss();
                        new RegisterSuccessDialog(PhoneLoginDialog.this.getHostActivity(), data).show();
                    }
                });
            }
        });
        // Pre-fills the phone from the first stored simple account and moves focus to the code
        // field; with none stored, both fields stay as laid out.
        List<AccountStore.AccountRecord> recordSet = AccountStore.getInstance().getSimpleAccounts();
        if (recordSet != null && recordSet.size() > 0) {
            AccountStore.AccountRecord record = recordSet.get(0);
            this.phoneEdit.setText(record.getUserName());
            codeEdit.requestFocus();
        }
    }

    /**
     * Runs the get-code countdown on message what 1, whose obj is the number of seconds left. Each
     * tick decrements first, so a start of 60 shows kw_rest with 59s, 58s … 0s, one per second,
     * with the button disabled. The tick that reaches -1 restores kw_get_code, enables the button
     * and queues nothing more. The dialog is held weakly; once that reference is cleared, the
     * countdown ends without touching any view. Other message codes are ignored.
     */
    public static final class CountdownHandler extends Handler {
        private WeakReference<PhoneLoginDialog> dialogRef;

        private CountdownHandler(PhoneLoginDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int rest = (Integer) msg.obj;
                    String text;
                    PhoneLoginDialog dialog = dialogRef.get();
                    boolean enable = false;
                    if (dialog != null) {
                        if (--rest >= 0) {
                            text = ResourceUtils.getString(AppContext.context, "kw_rest") + rest + "s";
                            sendMessageDelayed(obtainMessage(1, rest), 1000);
                        } else {
                            text = ResourceUtils.getString(AppContext.context, "kw_get_code");
                            enable = true;
                        }
                        dialog.getCodeButton.setText(text);
                        dialog.getCodeButton.setEnabled(enable);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
