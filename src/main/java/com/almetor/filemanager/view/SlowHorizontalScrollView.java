/*
 * Horizontal scroll view that can animate its own position. startHorizontalScroll drives a
 * Scroller over two seconds, and computeScroll copies the Scroller's x into the view on each
 * frame. Any touch stops the animation so the user takes over.
 */
package com.almetor.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class SlowHorizontalScrollView extends HorizontalScrollView {
    private Scroller mScroller;


    public SlowHorizontalScrollView(Context context) {
        super(context);
        // 创建Scroller
        mScroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
    }

    /**
     * 第一个参数（startX）：滚动起始点的X坐标
     * 第二个参数（startY）：滚动起始点的Y坐标
     * 第三个参数（dx）：相对于滚动起始点，在X坐标轴需要滚动的距离（注意：正数表示滚动方向与X坐标轴方向一致，负数则相反）
     * 第四个参数（dy）：相对于滚动起始点，在Y坐标轴需要滚动的距离（注意：正数表示滚动方向与Y坐标轴方向一致，负数则相反）
     * 第五个参数（duration）：滚动持续的时间（单位：毫秒）
     */
    public void startHorizontalScroll(int longWidth,int shortWidth) {
        // The scroll starts at x = longWidth and ends at longWidth + shortWidth; for (400, -400),
        // the view slides from 400 back to 0.
        mScroller.startScroll(longWidth, 0, shortWidth, 0, 2000);//功能：指定滚动起点、滚动方向和距离，以及完成滚动所需要的时间
        invalidate();//刷新屏幕，会触发computeScroll()方法
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            //判断当前的滚动是否完成
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
            //在受Scroller Animation过程中，postInvalidate会触发computeScroll方法，可以更新View当前位置
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Aborting jumps the Scroller to its final position, but computeScroll then sees it as
        // finished and stops moving the view, so the view stays where the touch found it.
        mScroller.abortAnimation();
        //停止动画效果
        return super.onTouchEvent(ev);
    }
}
