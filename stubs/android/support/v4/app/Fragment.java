// Stand-in for android.support.v4.app.Fragment: only the members this project calls.
// Hands the work on to the framework's android.app.Fragment (getContext, getChildFragmentManager,
// requestPermissions are the framework's).
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    public static Fragment instantiate(Context context, String fname) {
        return (Fragment) android.app.Fragment.instantiate(context, fname);
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }
}
