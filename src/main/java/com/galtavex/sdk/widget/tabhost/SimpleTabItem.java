/*
 * An ImageView that takes its image from an attribute named icon, whose id is looked up by name in
 * the app's package, or later from setIcon.
 */
package com.galtavex.sdk.widget.tabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * tab 的图标，图标由布局属性 icon 或 setIcon 指定（选中态由 selector 图片随 tab 的选中状态切换）
 */
public class SimpleTabItem extends ImageView {

    public SimpleTabItem(Context context) {
        super(context);
    }

    public SimpleTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{context.getResources().getIdentifier("icon", "attr", context.getPackageName())});
        // 0 means the attribute is absent or could not be resolved, and then no image is set.
        int icon = a.getResourceId(0, 0);
        a.recycle();
        if (icon != 0) {
            setIcon(icon);
        }
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }
}
