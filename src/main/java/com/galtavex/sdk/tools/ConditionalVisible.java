/*
 * Runtime field annotation that names a function switch key; VisibilityUtils.applyVisibility reads
 * it to show or hide the View field it marks.
 */
package com.galtavex.sdk.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConditionalVisible {
    /**
     * 开关键
     */
    String key();
}
