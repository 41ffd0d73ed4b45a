package com.galtavex.sdk.tools;

import android.app.Application;
import android.content.Context;

public final class AppContext {
    public static Application application;
    public static Context context;
}
