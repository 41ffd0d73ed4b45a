/*
 * Collects a real name and an ID card number, checks both locally, then calls the main API's
 * bindRealName. On success it stores the name in the cached user, sends the local user-update
 * broadcast and closes. Its keyboard handling matches the phone dialog: in portrait the root
 * scroll view shifts by 48 dp while the keyboard is up.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

import java.util.regex.Pattern;

/**
 * 绑定实名
 */

public final class BindRealNameDialog extends BaseDialog {

    private EditText realNameField;
    private EditText idCardField;

    public BindRealNameDialog(Context context) {
        super(context);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        super.onKeyboardChanged(visible, height);
        boolean isLandscape = ResourceUtils.isLandscape(getContext());
        // Landscape keeps only the base behaviour.
        if (isLandscape) {
            return;
        }
        final ScrollView scrollView = findViewById(ResourceUtils.getViewId(AppContext.context, "scrollViewRoot"));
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
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_bind_realname_dialog");
    }

    @Override
    protected void initView() {
        findViewByName("iVBack").setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                BindRealNameDialog.this.dismiss();
            }
        });
        realNameField = findViewByName("edRealname");
        idCardField = findViewByName("edIDCard");
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                boolean nameValid = false;
                String realName = BindRealNameDialog.this.realNameField.getText().toString().trim();
                String idCard = BindRealNameDialog.this.idCardField.getText().toString().trim();
                // A name is accepted when it is 1 to 10 characters long after trimming. For
                // example, a 12-character name fails.
                if (!TextUtils.isEmpty(realName) && realName.length() > 0 && realName.length() <= 10) {
                    nameValid = true;
                }
                // an empty id card number counts as invalid
                boolean idValid = false;
                if (!TextUtils.isEmpty(idCard)) {
                    // Accepts 18 characters (17 digits, then a digit or X/x) or 15 digits. For
                    // example, 17 digits plus X passes, and 16 digits fails.
                    Pattern pattern = Pattern.compile("(^\\d{17}[\\dXx]$)|(^\\d{15}$)");
                    idValid = pattern.matcher(idCard).matches();
                }
                // Name errors are reported before ID errors, and either one stops the request.
                if (!nameValid) {
                    ToastUtils.show(ResourceUtils.getString(BindRealNameDialog.this.getContext(), "kw_name_format_error"));
                    return;
                }
                if (!idValid) {
                    ToastUtils.show(ResourceUtils.getString(BindRealNameDialog.this.getContext(), "kw_idcard_format_error"));
                    return;
                }
                BindRealNameDialog.getMainApi().bindRealName(realName, idCard)
                        .enqueue(BindRealNameDialog.this.getClass().getName(), new ResponseCallback<Object>(BindRealNameDialog.this.getDataStatus()) {
                            public final void onSuccess(Object data) {
                                super.onSuccess(data);
                                ToastUtils.show(ResourceUtils.getString(BindRealNameDialog.this.getContext(), "kw_real_name_verify_success"));
                                /* save to dataStore */
                                UserInfo userInfo = DataStore.getUser();
                                // The stored name is read from the field again, without the
                                // trimming that was applied to the value sent.
                                userInfo.setRealName(realNameField.getText().toString());
                                DataStore.updateUser(userInfo);
                                /* 发送广播，更新用户信息 */
                                LocalBroadcastManager.getInstance(BindRealNameDialog.this.getContext()).sendBroadcast(new Intent("com.kwsdk.broadcast.update.user"));
                                BindRealNameDialog.this.dismiss();
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
