package com.galtavex.sdk.tools;

import android.app.Application;
import android.content.Context;

public final class AppContext {
    // The process's application until SdkConfig.init sets it, so calls made before init can still answer.
    public static Application application = currentApplication();
    /**
     * Starts as the same object as application. Later assigning one field does not change the
     * other.
     */
    public static Context context = application;

    private static Application currentApplication() {
        try {
            // Uses a hidden framework method through reflection. Any failure leaves both fields
            // null.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
