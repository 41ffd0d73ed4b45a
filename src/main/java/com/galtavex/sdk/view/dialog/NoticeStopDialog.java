/*
 * Shows one stop notice with its title and description, a close icon and two action buttons. Each
 * button dismisses the dialog first and then reports the choice to the optional NoticeStopListener
 * given at construction. When the notice is null only the close icon is wired and the buttons are
 * never assigned.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.Notice;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ConditionalVisible;
import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 功能描述：停服公告
 */
public final class NoticeStopDialog extends BaseDialog {

    /**
     * Callbacks for the two buttons: onRecycle for btnRecycle and onMakeUp for btnMakeUp, each
     * called after the dialog is dismissed.
     */
    public interface NoticeStopListener {
        void onRecycle();

        void onMakeUp();
    }

    private Notice notice;//公告

    /**
     * Both button fields carry ConditionalVisible keys and are assigned only inside initView, when
     * a notice is present.
     */
    @ConditionalVisible(key = "NOTICE_STOP_COMPENSATE")
    private TextView makeUpButton;

    @ConditionalVisible(key = "NOTICE_STOP_ACCOUNT_RECOVERY")
    private TextView recycleButton;

    NoticeStopListener listener;

    public NoticeStopDialog(Context context, Notice notice, NoticeStopListener listener) {
        super(context);
        this.notice = notice;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_notice_stop_dialog");
    }

    @Override
    protected boolean shouldSkipCancelSetup() {
        return true;
    }

    @Override
    protected void initView() {
        findViewByName("ivClose").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        if (notice != null) {
            TextView titleView = findViewByName("tvTitle");
            TextView contentView = findViewByName("tvContent");
            titleView.setText(notice.getName());
            contentView.setText(notice.getDescription());
            recycleButton = findViewByName("btnRecycle");
            recycleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The listener may be null, in which case the button only closes the dialog.
                    if (listener != null) {
                        listener.onRecycle();
                    }
                }
            });
            makeUpButton = findViewByName("btnMakeUp");
            makeUpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onMakeUp();
                    }
                }
            });
        }
    }
}
