/*
 * Flow layout where onMeasure and onLayout walk the visible children in order with the same
 * wrapping test. A new row starts when the next child plus the horizontal spacing would pass the
 * available width, and vertical spacing goes between rows. Measuring reports the widest row and
 * the summed row heights plus padding. Layout then places each child at its measured size.
 */
package com.galtavex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换到下一行
 */
public class KWSpreadQMUIFloatLayout extends ViewGroup {
    private int childHorizontalSpacing;
    private int childVerticalSpacing;

    public KWSpreadQMUIFloatLayout(Context context) {
        super(context);
    }

    public KWSpreadQMUIFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildHorizontalSpacing(int spacing) {
        childHorizontalSpacing = spacing;
        requestLayout();
    }

    public void setChildVerticalSpacing(int spacing) {
        childVerticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width never wraps, so all children stay in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild hands children this view's specs minus padding and does not apply
            // margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A row's first child never wraps, so a child wider than maxWidth still gets a row of
            // its own. For example, with maxWidth 300, spacing 10 and widths 120, 120, 80:
            // 120+10+120=250, then 250+10+80=340 > 300, so the 80 starts row two.
            if (lineWidth > 0 && lineWidth + childHorizontalSpacing + w > maxWidth) {
                height += lineHeight + childVerticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? childHorizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last row; with no visible children the height stays 0 and only padding remains.
        height += lineHeight;
        // EXACTLY takes the given size; otherwise it uses the widest row plus padding, capped
        // under AT_MOST by resolveSize.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual bounds, so rows wrap at the width this view really got.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the spacing after the previous child, so this equals onMeasure's
            // test: left padding plus row width plus spacing plus w, past the right edge.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + childVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // Spacing is added after each child, which is why the wrap test above needs no
            // separate spacing term.
            x += w + childHorizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
