/*
 * A confirm dialog with a title and a confirm label chosen by the caller, reusing
 * ConfirmDialog.ConfirmCallback. Each way of closing reports once: confirm gives onSure, while the
 * cancel button, back and a touch outside give onCancel.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 通用确认取消对话框
 */
public final class TitledConfirmDialog extends BaseDialog {
    private String title;
    private ConfirmDialog.ConfirmCallback callback;
    private String message;
    private String confirmText;

    public TitledConfirmDialog(Context context, String title, String message, String confirmText, ConfirmDialog.ConfirmCallback callback) {
        super(context);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_confirm2_dialog");
    }

    @Override
    protected void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Runs only on a cancel, such as a touch outside. The buttons and back use dismiss, which
        // does not trigger this listener, so onCancel is not reported twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
        ((TextView) findViewByName("tvTitle")).setText(title);
        ((TextView) findViewByName("tvMessage")).setText(this.message);
        TextView btnSubmit = findViewByName("btnSubmit");
        // The label is set even when confirmText is null or empty. ConfirmDialog instead keeps the
        // layout's text for empty values.
        btnSubmit.setText(confirmText);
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
        // Back skips the base handler, so the cancel listener does not fire; onCancel is called
        // here directly.
        dismiss();
        callback.onCancel();
    }

}
