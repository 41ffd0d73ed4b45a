/*
 * Shows a message with confirm and cancel buttons and reports the choice through ConfirmCallback.
 * Confirm, cancel and back each close the dialog first and then call one callback method.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 通用确认取消对话框
 */
public final class ConfirmDialog extends BaseDialog {
    /**
     * Must not be null: every close path calls it without a check.
     */
    private ConfirmCallback callback;
    private String message;
    private TextView messageView;
    private String confirmText;

    /**
     * 确认取消 回调
     */
    public interface ConfirmCallback {
        /**
         * 确认
         */
        void onSure();

        /**
         * 取消
         */
        void onCancel();
    }

    public ConfirmDialog(Context context, String message, ConfirmCallback callback) {
        super(context);
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_confirm_dialog");
    }

    @Override
    protected void initView() {
        setCancelable(true);
        messageView = findViewByName("tvMessage");
        messageView.setText(message);
        TextView btnSubmit = findViewByName("btnSubmit");
        // The button keeps the label from the layout unless confirmText holds text.
        if (!TextUtils.isEmpty(this.confirmText)) {
            btnSubmit.setText(this.confirmText);
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callback.onSure();
            }
        });
        findViewByName("btnCancel").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();

                callback.onCancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call the base handler. It closes the dialog and reports onCancel, just
        // like the cancel button.
        dismiss();
        callback.onCancel();
    }

}
