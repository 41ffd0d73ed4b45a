/*
 * Shows and hides a single progress dialog for one context, posting every dialog change to that
 * context's main looper so callers on any thread can use it. showLoading queues a hide before its
 * own show on the same looper, so the hide runs first and the dialog then reappears with the new
 * message.
 */
package com.s.core.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressDialogHelper {
    private Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected void showLoading(final String message) {
        hideLoading();
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Created on first show and reused afterwards, so later calls only change the
                // message of the same dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(message);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    protected void hideLoading() {
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        });
    }
}
