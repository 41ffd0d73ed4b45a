/*
 * Starts the box app either through the SDK's StartBoxActivity or straight into the box package,
 * by its launcher intent or by a fixed activity name. Each path passes the requested page as the
 * int extra sdk_key_action.
 */
package com.galtavex.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtavex.sdk.view.StartBoxActivity;

import java.util.HashMap;

public final class BoxLauncher {
    private static final String BOX_PACKAGE = "com.galtavex.box";
    private static final String BOX_ACTIVITY = "com.galtavex.box.module.main.IntentFilterActivity";

    public static String getBoxPackageName() {
        return BOX_PACKAGE;
    }

    // opens the game box at the given page, downloading it first when missing (StartBoxActivity)
    public static void launch(Context context, int action) {
        Intent intent = new Intent(context, StartBoxActivity.class);
        intent.putExtra("sdk_key_action", action);
        // A context that is not an activity has no task to join, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean launch(Context context, int action, HashMap params, boolean byLauncher) {
        Intent intent;
        if (byLauncher) {
            intent = context.getPackageManager().getLaunchIntentForPackage(BOX_PACKAGE);
            // A null launch intent means the package is not installed or has no launcher entry;
            // this returns false instead of throwing.
            if (intent == null) {
                return false;
            }
        } else {
            intent = new Intent();
            // If this component does not exist, startActivity throws, and the catch below turns
            // that into false.
            intent.setClassName(BOX_PACKAGE, BOX_ACTIVITY);
        }
        intent.putExtra("sdk_key_action", action);
        if (params != null) {
            // The HashMap is put in as a Serializable extra.
            intent.putExtra("sdk_key_params", params);
        }
        // Added even when context is an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
