/*
 * Lets the user change their nickname. Submit trims the input, checks its length and sends it to
 * the server. On success it updates the locally cached user, refreshes the sub-account and
 * broadcasts a user-update intent before closing. Input whose hex encoding equals a fixed constant
 * instead turns on debug logging and closes the dialog without any request.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

/**
 * 修改昵称弹框
 */
public final class ModifyNicknameDialog extends BaseDialog {
    private EditText nicknameEdit;

    public ModifyNicknameDialog(Context context) {
        super(context);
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
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_modify_nickname_dialog");
    }

    @Override
    protected void initView() {
        findViewByName("iVBack").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        nicknameEdit = findViewByName("edNickname");
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Editable editable = nicknameEdit.getText();
                // A null Editable skips the whole handler, with no toast.
                if (editable != null) {
                    String nickname = editable.toString().trim();
                    // The nickname's bytes, in the platform default charset, are hex-encoded and
                    // compared with this constant. On a match, debug logging is enabled and the
                    // dialog closes, skipping validation and the server request.
                    if ("68747470733a2f2f7777772e6b75616e6777616e2e636f6d2f6f70656e2d616e64726f69646c6f672d636f6d6d6f6e"
                            .equals(CryptoUtil.toHex(nickname.getBytes()))){
                        Logger.enableDebug();
                        Logger.log("BaseDialog", "公共日志开启");
                        dismiss();
                        return;
                    }
                    // Length counts UTF-16 chars after trimming, with 3 to 8 inclusive allowed.
                    // For example, "abc" passes, while "ab" or a nine-character name shows the
                    // format toast.
                    boolean isValid = !TextUtils.isEmpty(nickname)
                            && nickname.length() >= 3
                            && nickname.length() <= 8;
                    if (!isValid) {
                        ToastUtils.show(ResourceUtils.getString(getContext(), "kw_nickname_format_error"));
                    } else {
                        // Only the nickname is set on the UserInfo sent to the server.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setNickname(nickname);
                        getMainApi().updateUserInfo(userInfo).enqueue(ModifyNicknameDialog.this.getClass().getName(), new ResponseCallback<Object>(getDataStatus()) {
                            @Override
                            public void onSuccess(Object response) {
                                super.onSuccess(response);
                                ToastUtils.show(ResourceUtils.getString(ModifyNicknameDialog.this.getContext(), "kw_modify_nickname_success"));
                                // 更新本地用户信息中的昵称
                                UserInfo user = DataStore.getUser();
                                user.setNickname(nickname);
                                // The updated user is stored before the update broadcast is sent.
                                DataStore.refreshSubAccount(user);
                                // 通知更新用户
                                LocalBroadcastManager.getInstance(ModifyNicknameDialog.this.getContext()).sendBroadcast(
                                        new Intent("com.kwsdk.broadcast.update.user"));
                                ModifyNicknameDialog.this.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Runs the base back handling and then also dismisses the dialog.
        super.onBackPressed();
        dismiss();
    }
}
