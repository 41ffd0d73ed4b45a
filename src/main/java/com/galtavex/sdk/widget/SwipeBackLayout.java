/*
 * Lets the user drag the first child to the left. onInterceptTouchEvent takes over a gesture once
 * it moves left past the touch slop, and more horizontally than vertically. onTouchEvent then
 * shifts the child by the finger's distance, never to the right. On release past the threshold
 * fraction of its width, the child is left in place and the ReleaseListener is called; otherwise
 * it animates back to 0.
 */
package com.galtavex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 向左滑动收起的布局：拖动内容向左，松手时超过阈值则通知 ReleaseListener（由页面关闭自己），否则回弹
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Scaled touch slop in pixels: how far a move must go before it counts as a drag.
     */
    private final int touchSlop;
    private SwipeCallback callback;
    private ReleaseListener releaseListener;
    /**
     * Fraction of the child's width: at 0.3 and a 1000 px width, a drag of more than 300 px to the
     * left calls the listener.
     */
    private float scrollThreshold = 0.3f;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(SwipeCallback callback) {
        this.callback = callback;
    }

    public void setScrollThresHold(float threshold) {
        this.scrollThreshold = threshold;
    }

    public void setReleaseListener(ReleaseListener listener) {
        this.releaseListener = listener;
    }

    private boolean canSwipe() {
        // With no child there is nothing to drag; with no callback, swiping is always allowed.
        return getChildCount() > 0 && (callback == null || callback.canSwipe());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is never intercepted, so children still get taps; downX and downY are the
                // start point for later moves.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A negative dx is leftward. With a 16 px slop, dx -20 and dy 5 start a drag,
                // while dx -20 and dy 30 do not.
                if (canSwipe() && dx < -touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        // Only the first child moves.
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // min(0, ...) lets the content go left of its start but never right of it.
                content.setTranslationX(Math.min(0, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Without a listener, even a long drag springs back.
                if (-content.getTranslationX() > content.getWidth() * scrollThreshold && releaseListener != null) {
                    releaseListener.onRelease();
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface SwipeCallback {
        boolean canSwipe();
    }

    public interface ReleaseListener {
        void onRelease();
    }
}
