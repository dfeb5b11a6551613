package com.almetor.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.almetor.filemanager.R;

/**
 * ListView with a footer view that reports scrolling to an OnPullToLoadListener.
 */
public class PullToLoadListView extends ListView implements AbsListView.OnScrollListener {
    private Context mContext;
    private OnPullToLoadListener pullToLoadListener;
    private View footerView;
    private int firstVisibleItem;
    private int lastVisiblePosition;


    public void setOnPullToLoadListener(OnPullToLoadListener pullToLoadListener) {
        this.pullToLoadListener = pullToLoadListener;
    }

    public PullToLoadListView(Context context) {
        super(context);
        initView(context);
    }

    public PullToLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        mContext = context;
        setOnScrollListener(this);
        setFooterDividersEnabled(false);//不显示FooterView的分割线
        //初始化FooterView
        footerView = LayoutInflater.from(mContext).inflate(
                R.layout.footer_pull_to_load_list, null);
        // The footer is added during construction, before any adapter is set.
        addFooterView(footerView);
    }

    /**
     * @param view        The view whose scroll state is being reported
     * @param scrollState The current scroll state. One of
     *                    {@link #SCROLL_STATE_TOUCH_SCROLL} or {@link #SCROLL_STATE_IDLE}.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No null check: the listener must be set before the list can scroll.
        pullToLoadListener.onScrollStateChanged(view,scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            // Fires on every idle stop unless the first row is at the top, not only when the end
            // is reached. firstVisibleItem comes from the latest onScroll.
            if (firstVisibleItem != 0) {
                pullToLoadListener.onPullToLoad();
            }
        }
    }

    /**
     * @param view             The view whose scroll state is being reported
     * @param firstVisibleItem the index of the first visible cell (ignore if visibleItemCount == 0)
     * @param visibleItemCount the number of visible cells
     * @param totalItemCount   the number of items in the list adapter
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        lastVisiblePosition = getLastVisiblePosition();
        if (null != footerView) {
            // totalItemCount includes the footer row, so this is true once the footer itself is
            // the last visible row, and it is hidden then.
            if (lastVisiblePosition == (totalItemCount - 1)) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnPullToLoadListener {
        void onPullToLoad();
        void onScrollStateChanged(AbsListView view,int scrollState);
    }
}
