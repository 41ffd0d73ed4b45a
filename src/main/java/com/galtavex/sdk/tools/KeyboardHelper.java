/*
 * Detects the soft keyboard for a dialog by watching global layouts of its decor view and
 * comparing the visible frame with the root view's height. It registers in the constructor and
 * stays registered until release, and the listener hears only changes in the computed height.
 */
package com.galtavex.sdk.tools;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }

    private final View rootView;
    private KeyboardListener listener;
    private int keyboardHeight;

    public KeyboardHelper(Dialog dialog) {
        rootView = dialog.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = rootView.getRootView().getHeight();
        // Height hidden below the visible frame: root 2000px with frame bottom 1200 gives 800,
        // more than 2000/4 = 500, so the keyboard counts as shown.
        int height = screenHeight - rect.bottom;
        boolean isShow = height > screenHeight / 4;
        // Smaller gaps, such as a navigation bar, count as no keyboard.
        if (!isShow) {
            height = 0;
        }
        // Starts at 0, so no call is made until a keyboard first appears.
        if (height != keyboardHeight) {
            keyboardHeight = height;
            if (listener != null) {
                listener.onKeyboardChanged(isShow, height);
            }
        }
    }

    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }
}
