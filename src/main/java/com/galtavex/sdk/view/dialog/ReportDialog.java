/*
 * Shows four report categories, and each runs the same sequence. The loading dialog from
 * BaseDialog is shown; 500 ms later it is hidden, a kw_report_success toast appears and this
 * dialog is dismissed. The four handlers differ only in the view they are attached to.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.view.View;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

/**
 * 功能描述：反馈框
 */
public final class ReportDialog extends BaseDialog {

    public ReportDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldSkipCancelSetup() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_dialog_report");
    }

    @Override
    protected void initView() {

        //虚假广告
        findViewByName("advertisement").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up for the whole 500 ms wait. The delayed step is
                // posted through the vulgar view whichever category was tapped, so that view's
                // handler runs it.
                showLoadingDialog();
                findViewByName("vulgar").postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the loading dialog before dismissing this one and toasting
                        // success; nothing in this step depends on which category was chosen.
                        dismissLoadingDialog();
                        ToastUtils.show(ResourceUtils.getString(getContext(), "kw_report_success"));
                        dismiss();
                    }
                }, 500);

            }
        });

        //违法信息
        findViewByName("illegalContent").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                findViewByName("vulgar").postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtils.show(ResourceUtils.getString(getContext(), "kw_report_success"));
                        dismiss();
                    }
                }, 500);

            }
        });

        //人身攻击
        findViewByName("attack").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                findViewByName("vulgar").postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtils.show(ResourceUtils.getString(getContext(), "kw_report_success"));
                        dismiss();
                    }
                }, 500);

            }
        });

        //低俗色情
        findViewByName("vulgar").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                findViewByName("vulgar").postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtils.show(ResourceUtils.getString(getContext(), "kw_report_success"));
                        dismiss();
                    }
                }, 500);

            }
        });
    }
}
