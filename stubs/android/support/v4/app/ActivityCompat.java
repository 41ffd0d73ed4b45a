// Stand-in for android.support.v4.app.ActivityCompat: only the members this project calls.
// Hands the work on to the framework's Context/Activity permission methods.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * No pre-API-23 path, which the support method answers with a result callback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
