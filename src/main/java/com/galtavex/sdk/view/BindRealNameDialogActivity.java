/*
 * Hosts the real-name binding dialog in an activity that has no layout and no transitions. launch
 * starts it without animation, and onCreate shows the dialog. Closing either one closes the other:
 * dismissing the dialog finishes the activity unless it is already finishing, and finish dismisses
 * a dialog that is still showing.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.view.dialog.BindRealNameDialog;

/**
 * 实名认证活动
 */

public class BindRealNameDialogActivity extends BaseActivity {

    private BindRealNameDialog dialog;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, BindRealNameDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new BindRealNameDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The isFinishing check stops a dismiss caused by finish from calling finish
                // again.
                if (!BindRealNameDialogActivity.this.isFinishing()) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Turns off the exit animation when the activity is finishing.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.finish();
    }
}
