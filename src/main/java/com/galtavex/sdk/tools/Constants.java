/*
 * SMS type codes and the SDK's private image folder.
 */
package com.galtavex.sdk.tools;

import java.io.File;

public final class Constants {
    public static final int SMS_TYPE_LOGIN = 1;
    public static final int SMS_BIND = 2;
    public static final int SMS_TYPE_RESET_PWD = 3;

    /**
     * Read when the class first loads, so a null AppContext.context makes loading fail; avatars
     * share this folder.
     */
    public static final String imageDir = AppContext.context.getFilesDir() + "/kwsdk/";
    public static final String avatarDir = imageDir;

    static {
        new File(imageDir).mkdirs();
    }
}
