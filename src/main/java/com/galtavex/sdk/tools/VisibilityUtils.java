/*
 * Shows or hides View fields according to the function switches in the stored start config.
 * applyVisibility looks only at the object's own declared fields, not inherited ones. Each field
 * marked with @ConditionalVisible is set VISIBLE or GONE from isSwitchEnabled, and a null or
 * non-View field fails inside the try and is only printed.
 */
package com.galtavex.sdk.tools;

import android.view.View;

import com.galtavex.sdk.data.AppConfig;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.FunctionSwitch;

import java.lang.reflect.Field;
import java.util.List;

public final class VisibilityUtils {
    public static void applyVisibility(Object object) {
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            ConditionalVisible annotation = field.getAnnotation(ConditionalVisible.class);
            if (annotation != null) {
                try {
                    field.setAccessible(true);
                    View view = (View) field.get(object);
                    String key = annotation.key();
                    boolean open = isSwitchEnabled(key);
                    view.setVisibility(open ? View.VISIBLE : View.GONE);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isSwitchEnabled(String key) {
        AppConfig appConfig = DataStore.getStartConfig();
        // A missing config, a missing switch list or an unknown key all return true, so views stay
        // visible by default. The first entry with the key decides, and any nonzero open counts as
        // enabled.
        if (appConfig != null) {
            List<FunctionSwitch> switchList = appConfig.getFunctionSwitch();
            if (switchList != null) {
                for (FunctionSwitch functionSwitch : switchList) {
                    if (functionSwitch.getKey().equals(key)) {
                        return functionSwitch.getOpen() != 0;
                    }
                }
            }
        }
        return true;
    }
}
