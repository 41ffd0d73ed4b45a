/*
 * A custom view that draws a gift's state. State 1 is a circular progress ring with the kw_receive
 * label; states 2 and 3 are pill buttons labelled from kw_copy and kw_receive_over. onMeasure
 * fixes the size from the state alone, so setGiftState requests a new layout. The ring shows
 * progress/total of a full turn, and setGiftTotal keeps total above zero.
 */
package com.galtavex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

public class KWGiftReceiveProgressView extends View {
    private Paint paint;
    /**
     * Bounds of the progress arc, inset by half the stroke so the stroke's outer edge stays inside
     * the 2 × radius square; with a 4dp stroke and a 22dp radius, the rect spans 2dp to 42dp and
     * the stroke covers 0dp to 44dp.
     */
    private RectF arcRect;
    private RectF buttonRect;
    private Paint.FontMetrics fontMetrics;
    private int strokeWidth = ResourceUtils.dp2px(AppContext.context, 4); //圆圈宽度
    private int buttonWidth = ResourceUtils.dp2px(AppContext.context, 56); //按钮宽度
    private int buttonHeight = ResourceUtils.dp2px(AppContext.context, 30); //按钮高度
    private int radius = ResourceUtils.dp2px(AppContext.context, 22); //半径
    private int state; //状态
    private int progress; //进度
    private int total;


    public KWGiftReceiveProgressView(Context context) {
        this(context, null);
    }

    public KWGiftReceiveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KWGiftReceiveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //画笔
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, this.getContext().getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        fontMetrics = paint.getFontMetrics();
        //圆圈
        arcRect = new RectF(strokeWidth/2f, strokeWidth/2f, radius*2 - strokeWidth/2f, radius*2 - strokeWidth/2f);
        //按钮
        buttonRect = new RectF(0, 0, buttonWidth, buttonHeight);
    }

    public int getGiftProgress() {
        return this.progress;
    }

    public int getGiftState() {
        return this.state;
    }

    public int getGiftTotal() {
        return this.total;
    }

    public void setGiftProgress(int progress) {
        // Only stores the value; it appears on the next onDraw.
        this.progress = progress;
    }

    public void setGiftState(int state) {
        this.state = state;
        // The view's size depends on state, so a new measure pass is requested.
        requestLayout();
    }

    public void setGiftTotal(int total) {
        // A total of zero or less is replaced by 100000000, which avoids dividing by zero in
        // onDraw and leaves the arc nearly empty.
        if (total <= 0) {
            this.total = 100000000;
        }else {
            this.total = total;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // States other than 1, 2 and 3 draw nothing, though onMeasure still gives them the button
        // size.
        switch (state) {
            case 1:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(0xffd7f1d7);
                // The background ring is centred at (radius, radius), with its radius shrunk by
                // half the stroke so it fits the measured square.
                canvas.drawCircle(radius,radius,radius - strokeWidth/2f,paint); //画圆环

                paint.setColor(0xff39b939);
                // The sweep starts at the top (-90°) and runs clockwise by the share done; for
                // example, progress 25 of a total of 100 sweeps 90°.
                canvas.drawArc(arcRect,-90, 360f* ((float)progress/(float)total), false, paint); //画圆带弧度 进度

                paint.setStyle(Paint.Style.FILL);
                // A baseline of centre + (descent - ascent)/2 - descent centres the text
                // vertically; with ascent -11 and descent 3, it sits 4 px below the centre.
                canvas.drawText(ResourceUtils.getString(getContext(), "kw_receive"),radius,radius + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent, paint); //画 领取 文字
                break;
            case 2:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xfffeb83d);
                canvas.drawRoundRect(buttonRect, buttonHeight/2f, buttonHeight/2f, paint); //画按钮

                paint.setColor(0xffffffff);
                canvas.drawText(ResourceUtils.getString(getContext(), "kw_copy"),buttonWidth/2f, buttonHeight/2f + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent, paint); //画 复制 文字
                break;
            case 3:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffaaaaaa);
                canvas.drawRoundRect(buttonRect, buttonHeight/2f, buttonHeight/2f, paint); //画按钮

                paint.setColor(0xffffffff);
                canvas.drawText(ResourceUtils.getString(getContext(), "kw_receive_over"), buttonWidth/2f, buttonHeight/2f + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent, paint); //画文字
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming measure specs are ignored: state 1 is always a square of 2 × radius, and
        // every other state, including 0, is buttonWidth × buttonHeight.
        if (state == 1) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(radius*2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(radius*2, MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        }
    }
}
