/*
 * Caps the text at three lines while folded and lifts the cap when unfolded. After each layout it
 * measures how many lines the full text needs at the current width, and shows the attached fold
 * view only when that exceeds three. setIsFolded changes only the line cap, so the fold view's
 * visibility depends on the text and not on the fold state.
 */
package com.galtavex.sdk.widget;

import android.content.Context;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 长文本折叠显示的TextView：折叠时只显示前几行，超出时显示展开/收起按钮
 */
public class KWAutoFoldTextView extends TextView {
    private static final int FOLD_LINES = 3;

    private boolean isFolded = true;
    private View foldView;

    public KWAutoFoldTextView(Context context) {
        super(context);
        setMaxLines(FOLD_LINES);
    }

    public KWAutoFoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLD_LINES);
    }

    public void setFoldView(View foldView) {
        this.foldView = foldView;
        updateFoldView();
    }

    public boolean getIsFolded() {
        return isFolded;
    }

    public void setIsFolded(boolean folded) {
        isFolded = folded;
        // Integer.MAX_VALUE removes the line limit.
        setMaxLines(folded ? FOLD_LINES : Integer.MAX_VALUE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted to run after this layout pass, so changing the fold view's visibility does not
        // request a layout while one is in progress.
        post(new Runnable() {
            @Override
            public void run() {
                updateFoldView();
            }
        });
    }

    // 只有文本超过折叠行数时才显示展开/收起按钮
    private void updateFoldView() {
        // Measures against the content width without compound padding. Before the first layout the
        // width is 0 and nothing happens, so setFoldView relies on the later onLayout.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (foldView != null && width > 0) {
            // Lays out the whole text with no line limit, so the count is the real one even while
            // maxLines hides lines: 5 lines shows the fold view, 3 hides it.
            int lines = StaticLayout.Builder.obtain(getText(), 0, getText().length(), getPaint(), width).build().getLineCount();
            int visibility = lines > FOLD_LINES ? VISIBLE : GONE;
            if (foldView.getVisibility() != visibility) {
                foldView.setVisibility(visibility);
            }
        }
    }
}
