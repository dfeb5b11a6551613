/*
 * Draws a centered row of count line segments near the bottom of the view, the selected one long
 * and red and the others short and gray. Sizes and colors come from resources in field
 * initializers, which run after the View super constructor and before the constructor body.
 * setIndicatorSize sets how many segments exist, and updateIndicator picks the red one and asks
 * for a redraw.
 */
package com.transsion.advertisement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.transsion.advertisement.R;

public class DotIndicatorView extends View {
    private static final String TAG = "DotIndicatorView";
    private Paint mPaint = new Paint();
    private int dotPadding = getResources().getDimensionPixelSize(R.dimen.banner_dot_padding);
    private int shortWidth = getResources().getDimensionPixelSize(R.dimen.indicator_short_width);
    private int longWidth = getResources().getDimensionPixelSize(R.dimen.indicator_long_width);
    private int mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height);
    private int grayColor = getResources().getColor(R.color.indicator_gray);
    private int redColor = getResources().getColor(R.color.indicator_red);
    private int count;
    private int selected;

    public DotIndicatorView(Context context) {
        this(context, null);
    }

    public DotIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(grayColor);
        mPaint.setStyle(Paint.Style.FILL);
        // 线宽、线帽
        mPaint.setStrokeWidth(mIndicatorHeight);
        // A round cap extends each end by half the stroke width, so segments look like pills as
        // thick as the indicator height.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        updateIndicator(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float drawingW = getDrawingWidth();
        //起始点(相对于view的X坐标位置)
        float startX = (this.getWidth() - drawingW) / 2;
        //起始点(相对于view的Y坐标位置)
        float startY = this.getHeight() - getResources().getDimensionPixelSize(R.dimen.indicator_magin_end);
        int width = 0;
        for (int i = 0; i < count; i++) {
            canvas.save();
            canvas.translate(startX, startY);
            //当selected == 0,i == 0,画红色长线段；(此时translate=0)
            //当selected == 1,i == 1,画红色长线段；类推
            if (selected == i) {
                mPaint.setColor(redColor);
                width = longWidth;
            } else {    // 灰色短线段，alpha固定为200
                mPaint.setColor(grayColor);
                // setColor also replaces the alpha, so the gray alpha is set back to 200 for every
                // segment, while red keeps its own alpha.
                mPaint.setAlpha(200);
                width = shortWidth;
            }
            canvas.drawLine(0, 0, width, 0, mPaint);
            startX += width + dotPadding;
            // Undoes this pass's translate, so the next segment is placed only by the advanced
            // startX.
            canvas.restore();
        }
    }

    /**
     * Sum of short widths plus the gaps between them: 3 segments of 10 px with 4 px gaps give 10 +
     * 4 + 10 + 4 + 10 = 38.
     */
    private float getDrawingWidth() {
        int dw = 0;
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                dw += dotPadding;
            }
            dw += shortWidth;
        }
        return dw;
    }

    //刷新指示器
    public void updateIndicator(int position) {
        this.selected = position;
        //重绘
        invalidate();
    }

    // 设置指示器尺寸
    public void setIndicatorSize(int count) {
        // Does not invalidate, so the new count shows on the next draw, such as the one
        // updateIndicator requests; with a count of 0 nothing is drawn.
        this.count = count;
    }
}
