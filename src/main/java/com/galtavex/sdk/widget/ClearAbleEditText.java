/*
 * An EditText that draws an action icon as its right compound drawable and treats taps on it as a
 * button. clearType selects the action: 1 toggles between masked and plain input with the visible
 * and invisible icons, and 2 empties the text with the delete icon. Focus and text changes call
 * setVisableBtn to add or remove the icon, and onTouch hit-tests the right edge to run the action
 * on ACTION_UP. The icons and listeners are set up in init only while clearEnabled is true, and
 * the width lookup reads those loaded icons.
 */
package com.galtavex.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;

public class ClearAbleEditText extends EditText implements View.OnFocusChangeListener,
        View.OnTouchListener {
    /**
     * 1 is password-toggle mode and 2 (the default) is clear mode, as labelled in onTouch; other
     * values show no icon and give taps no action.
     */
    public int clearType = 2;
    /**
     * True while the password is shown as plain text; the toggle then shows visibleIcon, and
     * invisibleIcon otherwise.
     */
    public boolean pwdVisible;
    private Drawable clearIcon;
    private boolean clearEnabled = true;
    private boolean focused;
    private EditChangedListener editListener = null;
    /**
     * When true, password mode keeps its toggle icon even without focus or text; setClearType(1)
     * turns it on.
     */
    private boolean alwaysShowPasBtn = true; // 控制在清理模式为密码时，是否显示密码开关按钮
    private Drawable invisibleIcon;
    private Drawable visibleIcon;
    /**
     * The input class the field was declared with, used to choose a number or text password type.
     * It is read from XML in the two-argument constructor and refreshed in setClearType.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;

    // 重载3个构造函数
    public ClearAbleEditText(Context context) {
        super(context);
        init();
    }

    public ClearAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        inputType = getInputType();
    }

    public ClearAbleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (clearEnabled) {
            setOnFocusChangeListener(this);
            setOnTouchListener(this);
            post(new Runnable() {

                @Override
                public void run() {
                    Context context = AppContext.context;
                    // Right padding of 10dp in pixels, e.g. 20 px at density 2, applied in a
                    // posted runnable after the constructor returns.
                    int mPaddingRight = (int) (10 * context.getResources()
                            .getDisplayMetrics().density);
                    setPadding(getPaddingLeft(), getPaddingTop(),
                            mPaddingRight, getPaddingBottom());
                }
            });
            clearIcon = getResources().getDrawable(ResourceUtils.getDrawableId(AppContext.context, "kw_base_ic_input_delete"));
            invisibleIcon = getResources().getDrawable(ResourceUtils.getDrawableId(AppContext.context, "kw_base_ic_input_invisible"));
            visibleIcon = getResources().getDrawable(ResourceUtils.getDrawableId(AppContext.context, "kw_base_ic_input_visible"));
        }
    }

    /**
     * Width of the icon currently shown, used by onTouch for the hit area; any mode other than 1
     * uses the delete icon's width.
     */
    private int getIntrinsicWidthByType() {
        int width = clearIcon.getIntrinsicWidth();
        switch (clearType) {
            case 1:
                width = pwdVisible ? visibleIcon.getIntrinsicWidth() : invisibleIcon.getIntrinsicWidth();
                break;
            case 2:
                width = clearIcon.getIntrinsicWidth();
                break;
        }
        return width;
    }

    /**
     * Input type for showing the password: a plain number for number fields, otherwise plain text
     * with the email variation; below Honeycomb the transformation is also removed.
     */
    private int getPasGoneInputType() {

        int type;
        if (InputType.TYPE_CLASS_NUMBER == (inputType & InputType.TYPE_MASK_CLASS)) {
            type = InputType.TYPE_CLASS_NUMBER;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setTransformationMethod(null);
            }
        } else {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        return type;
    }

    /**
     * Input type for hiding the password: for number fields, a number with the password variation
     * (or a PasswordTransformationMethod before Honeycomb); text password otherwise.
     */
    private int getPasVisableInputType() {

        int type;
        if (InputType.TYPE_CLASS_NUMBER == (inputType & InputType.TYPE_MASK_CLASS)) {
            type = InputType.TYPE_CLASS_NUMBER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            } else {
                setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        return type;
    }

    public int getClearType() {
        return clearType;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.focused = hasFocus;
        if (clearEnabled) {
            if (hasFocus) {
                // On focus the icon appears only when there is text to act on; losing focus hides
                // it, though password mode keeps it while alwaysShowPasBtn is true.
                if (!TextUtils.isEmpty(getEditableText().toString())) {
                    setVisableBtn(true);
                } else {
                    setVisableBtn(false);
                }
            } else {
                setVisableBtn(false);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Only a focused field reacts, so text set on an unfocused field does not show the icon.
        if (focused && clearEnabled) {
            if (TextUtils.isEmpty(s)) {
                setVisableBtn(false);
            } else {
                setVisableBtn(true);
            }
        }

    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置 在 EditText的宽度
     * - 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就不管了
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the feature is off, the event goes straight to the normal touch handling.
        if (!clearEnabled) {
            return super.onTouchEvent(event);
        }
        if (getCompoundDrawables()[2] != null) {
            // A tap counts as on the icon when x lies right of width minus right padding minus
            // icon width; for example, width 300, padding 20 and icon 48 give x > 232. The
            // vertical position is ignored.
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - getIntrinsicWidthByType());
            if (tappedX) { // 判断是否点到了清除图标按钮
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int sel;
                    switch (clearType) {
                        case 1:// 密码
                            if (pwdVisible) {
                                pwdVisible = false;
                                sel = getPasVisableInputType();
                            } else {
                                pwdVisible = true;
                                sel = getPasGoneInputType();
                            }
                            this.setInputType(sel);

                            // Refreshes the icon to match the new pwdVisible and puts the cursor
                            // at the end of the text.
                            setVisableBtn(true);
                            setSelection(getText().length());
                            break;
                        case 2:// 清除
                            this.getEditableText().clear();
                            break;
                        default:
                            break;
                    }
                }
                // Every event in the icon area is consumed, so the EditText's own handling is
                // skipped there and the action fires only on ACTION_UP.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAlwaysShowPasFlag(boolean flag) {
        alwaysShowPasBtn = flag;
    }

    /**
     * Mode 1 masks the input at once, keeps the toggle icon always visible and shows it. Other
     * modes only record the type and wait for focus or text to show the icon.
     */
    public void setClearType(int type) {
        int sel;
        this.clearType = type;
        inputType = getInputType();
        Logger.log("ClearAbleEditText", "2iType=" + type + ",xmlInputType=" + inputType);
        if (type == 1) {
            sel = getPasVisableInputType();
            setInputType(sel);
            setAlwaysShowPasFlag(true);
            setVisableBtn(true);
        }
    }

    /**
     * 设置是否支持此功能默认支持
     */
    public void setClearnEnable(boolean enable) {
        // Turning the feature off removes the right icon at once while keeping the other three
        // compound drawables.
        this.clearEnabled = enable;
        if (!enable) {
            init();
            setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            invalidate();
        }
    }

    public void setEditChangedListener(EditChangedListener mEditChangedListener) {
        this.editListener = mEditChangedListener;
    }

    /**
     * Replaces only the right compound drawable. Null removes it, which also stops onTouch from
     * treating taps as icon taps, since it checks that slot.
     */
    public void setVisableBtn(boolean visiable) {
        Drawable icon = null;
        switch (clearType) {
            case 1:
                icon = pwdVisible ? visibleIcon : invisibleIcon;
                if (!visiable && !alwaysShowPasBtn) {
                    icon = null;
                }
                break;
            case 2:
                if (visiable) {
                    icon = clearIcon;
                }
                break;
            default:
                break;
        }
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], icon, getCompoundDrawables()[3]);
    }

    public interface EditChangedListener {
    }

}
