/*
 * Draws a draggable 48dp icon as a child of the current activity's decor view, using one shared
 * instance so that the edge it last snapped to and its vertical offset carry over between show
 * calls, even across activities. show first removes any earlier icon, then builds an ImageView
 * whose touch listener moves it inside the parent once a gesture passes the touch slop and, on
 * release, snaps it to the nearer side and saves that side and the top margin. A tap without
 * dragging goes through performClick to the listener stored by setOnClickListener, which must be
 * set before show to reach the icon.
 */
package com.galtavex.sdk.floatview.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 悬浮球：加在当前 activity 的 decor view 上，可拖动（松手后贴边），点击回调 setOnClickListener 设置的监听
 */
public final class FloatViewManager {
    private static final FloatViewManager instance = new FloatViewManager();

    private View.OnClickListener onClickListener;
    private ImageView floatView;
    /**
     * Side the icon is pinned to; it also chooses between the left and right drawables.
     */
    private boolean onLeft = true;
    /**
     * Top margin in pixels; -1 means not yet placed, so the first show puts the icon a third of
     * the way down.
     */
    private int y = -1;

    public static FloatViewManager getInstance() {
        return instance;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public boolean isShowing() {
        return floatView != null && floatView.getParent() != null;
    }

    // 悬浮球在 activity 自己的窗口里显示，不需要悬浮窗权限
    public boolean hasPermission(Activity activity) {
        return true;
    }

    public void requestPermission(Activity activity) {
        // Opens the system overlay-permission settings page for this package; show never checks
        // that permission.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }

    public void show(final Activity activity) {
        // Removing any attached icon first keeps at most one icon on screen.
        hide();
        final int size = ResourceUtils.dp2px(activity, 48);
        if (y < 0) {
            // For example, a display 1920px tall gives a first topMargin of 640.
            y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        }
        final ImageView view = new ImageView(activity);
        view.setImageResource(ResourceUtils.getDrawableId(activity, onLeft ? "kw_float_icon_left" : "kw_float_icon_right"));
        // The listener is read here, so a later setOnClickListener does not reach an icon already
        // shown.
        view.setOnClickListener(onClickListener);
        // These params are captured by the touch listener and changed in place during drags.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | (onLeft ? Gravity.START : Gravity.END));
        lp.topMargin = y;
        view.setOnTouchListener(new View.OnTouchListener() {
            // Movement within this slop on both axes counts as a tap rather than a drag.
            private final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            private float downX;
            private float downY;
            private int startLeft;
            private int startTop;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) v.getParent();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Starts from the laid-out position, not the margins, because an icon
                        // pinned with END gravity has leftMargin 0.
                        startLeft = v.getLeft();
                        startTop = v.getTop();
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once dragging starts it stays on for the whole gesture, so moving back
                        // within the slop still moves the icon.
                        if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragging = true;
                            // Switching to TOP|START lets leftMargin alone place the icon,
                            // whichever side it started on.
                            lp.gravity = Gravity.TOP | Gravity.START;
                            // Clamps so the icon stays fully inside the parent: width 1080, size
                            // 144, startLeft 900 and dx 200 give 936.
                            lp.leftMargin = Math.max(0, Math.min(parent.getWidth() - size, startLeft + (int) dx));
                            lp.topMargin = Math.max(0, Math.min(parent.getHeight() - size, startTop + (int) dy));
                            v.setLayoutParams(lp);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            v.performClick();
                            break;
                        }
                        // 松手后贴到较近的一边
                        onLeft = lp.leftMargin + size / 2 < parent.getWidth() / 2;
                        // The edge test above compares the icon centre with the parent centre:
                        // leftMargin 300, size 144 and width 1080 give 372 < 540, so it snaps
                        // left; y keeps the offset for the next show.
                        y = lp.topMargin;
                        // Zeroed so a left snap sits flush against the edge.
                        lp.leftMargin = 0;
                        lp.gravity = Gravity.TOP | (onLeft ? Gravity.START : Gravity.END);
                        v.setLayoutParams(lp);
                        view.setImageResource(ResourceUtils.getDrawableId(activity, onLeft ? "kw_float_icon_left" : "kw_float_icon_right"));
                        break;
                }
                // Every event is consumed, so the normal click handling never runs; that is why
                // ACTION_UP calls performClick itself.
                return true;
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, lp);
        floatView = view;
    }

    public void hide() {
        if (isShowing()) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Cleared even when the icon was not attached, so isShowing stays false until the next
        // show.
        floatView = null;
    }
}
