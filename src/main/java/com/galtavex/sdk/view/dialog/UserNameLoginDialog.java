/*
 * Logs a user in with a user name and either a typed password or the stored sign of a remembered
 * account. savedPassword is the shared state. When a signed account is pre-filled or picked, the
 * password field shows a mask and the stored sign is sent as is. Any edit to the password field
 * drops that sign, so a newly typed password is passed through CryptoUtil.sha1Base64 instead.
 * Success stores the account with its sign, opens AccountSelectorActivity and finishes the host
 * activity. Back and the title bar switch to PhoneLoginDialog.
 */
package com.galtavex.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.Validator;
import com.galtavex.sdk.view.AccountPopupWindow;
import com.galtavex.sdk.view.AccountSelectorActivity;
import com.galtavex.sdk.widget.ClearAbleEditText;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 功能描述：账号登录
 */
public final class UserNameLoginDialog extends BaseDialog {
    ClearAbleEditText passwordField;

    /**
     * Stored sign of the chosen remembered account, or null when the user types a password;
     * non-null means the field holds only the mask and the password format check is skipped.
     */
    String savedPassword;

    ClearAbleEditText userNameField;

    public UserNameLoginDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling and then opens the phone login dialog in place of this
        // one.
        super.onBackPressed();
        switchToPhoneLogin();
    }

    @Override
    public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
        super.onKeyboardChanged(isShow, keyboardHeight);
        // Same portrait-only keyboard scroll as the phone login dialog: 48 dp down while the
        // keyboard shows, 0 after, posted 100 ms later.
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
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_name_login_dialog");
    }

    @Override
    protected void initView() {
        this.passwordField = findViewByName("edPassword");
        this.passwordField.setClearType(1);
        this.userNameField = findViewByName("edUserName");
        findViewByName("titleLayout").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserNameLoginDialog.this.switchToPhoneLogin();
            }
        });
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean validUserName;
                String userName = UserNameLoginDialog.this.userNameField.getText().toString().trim();
                final String password = UserNameLoginDialog.this.passwordField.getText().toString().trim();
                // A user name must be 6 to 20 characters, all letters or digits, since matches()
                // needs the whole string to fit the pattern. For example, player01 passes, abc12
                // is too short and player_01 fails on the underscore.
                if (userName.isEmpty() || userName.length() < 6 || userName.length() > 20) {
                    validUserName = false;
                } else {
                    validUserName = Pattern.compile("^[A-Za-z0-9]+").matcher(userName).matches();
                }
                if (!validUserName) {
                    ToastUtils.show(ResourceUtils.getString(UserNameLoginDialog.this.getContext(), "kw_username_format_error"));
                } else if (UserNameLoginDialog.this.savedPassword == null && !Validator.isValidPassword(password)) {
                    ToastUtils.show(ResourceUtils.getString(UserNameLoginDialog.this.getContext(), "kw_user_password_format_error"));
                } else {
                    final String userSign;
                    // A stored sign is sent unchanged; otherwise the typed password goes through
                    // CryptoUtil.sha1Base64, so both branches send a sign rather than the raw
                    // text.
                    if (UserNameLoginDialog.this.savedPassword != null) {
                        userSign = UserNameLoginDialog.this.savedPassword;
                    } else {
                        userSign = CryptoUtil.sha1Base64(password);
                    }
                    UserNameLoginDialog.getMainApi().userNameLogin(userName, userSign).enqueue(UserNameLoginDialog.this.getClass().getName(), new ResponseCallback<UserInfo>(UserNameLoginDialog.this.getDataStatus()) {
                        @Override
                        public void onSuccess(UserInfo data) {
                            super.onSuccess(data);
                            // The account is saved with the same sign that was sent, so picking it
                            // later logs in without retyping; the host is cast to Activity and
                            // finished.
                            UserNameLoginDialog.this.dismiss();
                            AccountSelectorActivity.launch(UserNameLoginDialog.this.getHostActivity(), data, false);
                            AccountStore.getInstance().addAccount(AccountStore.AccountRecord.createSignedAccount(userName, userSign, SdkConfig.getChannelInfo()));
                            ((Activity) UserNameLoginDialog.this.getHostActivity()).finish();
                        }
                    });
                }
            }
        });
        // Lists stored signed accounts in a popup as wide as the user name field after hiding the
        // keyboard; nothing happens when none are stored.
        findViewByName("ivAccountSelector").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<AccountStore.AccountRecord> accounts = AccountStore.getInstance().getSignedAccounts();
                if (accounts != null && accounts.size() > 0) {
                    KeyboardUtils.hideSoftInput(v.getWindowToken(), UserNameLoginDialog.this.getContext());
                    new AccountPopupWindow(UserNameLoginDialog.this.getHostActivity(),
                            UserNameLoginDialog.this.userNameField.getWidth(),
                            accounts,
                            new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    // Order matters here. savedPassword is cleared before the mask
                                    // is written, so the text watcher leaves the mask in place.
                                    // The new sign is set only after setText; otherwise the
                                    // watcher would see a sign and wipe both the mask and the
                                    // sign.
                                    UserNameLoginDialog.this.savedPassword = null;
                                    AccountStore.AccountRecord record = (AccountStore.AccountRecord)
                                            parent.getItemAtPosition(position);
                                    UserNameLoginDialog.this.userNameField.setText(record.getUserName());
                                    UserNameLoginDialog.this.passwordField.setText("******");
                                    UserNameLoginDialog.this.passwordField.setClearType(2);
                                    UserNameLoginDialog.this.savedPassword = record.getUserSign();
                                }
                            }).showAsDropDown(UserNameLoginDialog.this.userNameField);
                }
            }
        });
        this.findViewByName("tvForgetPwd").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserNameLoginDialog.this.dismiss();
                new ForgetPwdDialog(UserNameLoginDialog.this.getHostActivity()).show();
            }
        });
        this.findViewByName("tvFastRegister").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both a request failure and an error response show kw_fast_register_fail after
                // the default ResponseCallback handling.
                UserNameLoginDialog.getMainApi().fastRegister().enqueue(UserNameLoginDialog.this.getClass().getName(), new ResponseCallback<UserInfo>(UserNameLoginDialog.this.getDataStatus()) {
                    @Override
                    public void onSuccess(UserInfo data) {
                        super.onSuccess(data);
                        new RegisterSuccessDialog(UserNameLoginDialog.this.getHostActivity(), data).show();
                        UserNameLoginDialog.this.dismiss();
                    }

                    @Override
                    public void onFailure(KwRequestException e) {
                        super.onFailure(e);
                        ToastUtils.show(ResourceUtils.getString(UserNameLoginDialog.this.getContext(), "kw_fast_register_fail"));
                    }

                    @Override
                    protected void onError(CommonResponse commonResponse) {
                        super.onError(commonResponse);
                        ToastUtils.show(ResourceUtils.getString(UserNameLoginDialog.this.getContext(), "kw_fast_register_fail"));
                    }
                });
            }
        });
        this.passwordField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any change while a stored sign is active, such as typing over the mask, clears the
            // field, sets clear type back to 1 and forgets the sign. The next submit then
            // validates and encodes a freshly typed password.
            public void afterTextChanged(Editable s) {
                if (UserNameLoginDialog.this.savedPassword != null) {
                    s.clear();
                    UserNameLoginDialog.this.passwordField.setClearType(1);
                    UserNameLoginDialog.this.savedPassword = null;
                }
            }
        });
        // Pre-fills the first stored signed account. The mask is written before savedPassword is
        // set, so the watcher installed above keeps it. With no signed accounts, the fields stay
        // as laid out and a password must be typed.
        List<AccountStore.AccountRecord> accounts = AccountStore.getInstance().getSignedAccounts();
        if (accounts != null && accounts.size() > 0) {
            AccountStore.AccountRecord dft = accounts.get(0);
            this.userNameField.setText(String.valueOf(dft.getUserName()));
            this.passwordField.setClearType(2);
            this.passwordField.setText("******");
            this.savedPassword = dft.getUserSign();
        }
    }

    private void switchToPhoneLogin() {
        dismiss();
        new PhoneLoginDialog(getHostActivity()).show();
    }
}
