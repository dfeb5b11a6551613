/*
 * Changes measuring only: an unbounded height spec is replaced before ListView measures, while
 * EXACTLY and AT_MOST specs pass through unchanged.
 */
package com.transsion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the ui widgets. Measured without a height limit (as the popup menu measures its
 * content), it takes the height of all its rows instead of one.
 */
public class ItelListView extends ListView {

    public ItelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Integer.MAX_VALUE >> 2 is a very large size that still fits in a MeasureSpec's size
            // bits; with AT_MOST, ListView sums the heights of all rows instead of measuring one.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
