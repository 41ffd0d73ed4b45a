/*
 * Shows messages from any thread by moving the UI work to the main thread: either a short toast
 * posted to the main looper, or a dialog on the given activity whose localized confirm button just
 * closes it.
 */
package com.s.core.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.s.core.locale.LocaleStrings;

public final class UiHelper {

    public static void showToast(final Context context, final String message) {
        // The Handler is bound to the main looper explicitly, so this also works from threads that
        // have no Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(LocaleStrings.getInstance().getString("confirm"), null)
                        .show();
            }
        });
    }
}
