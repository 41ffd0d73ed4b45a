/*
 * Logs each message, then shows it as a short toast through AppContext.context.
 */
package com.galtavex.sdk.tools;

import android.widget.Toast;

public final class ToastUtils {
    public static  void show(String msg){
        Logger.log("toast", msg);
        Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show();
    }
}
