/*
 * Feeds a pager with caller-made LinearLayouts and reuses the same view objects each time a page
 * is shown. Each page view serves as its own key.
 */
package com.transsion.advertisement.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Pages of ready-made layouts, one layout a page.
 */
public class LinearLayoutPagerAdapter extends PagerAdapter {

    private final List<LinearLayout> pages;

    public LinearLayoutPagerAdapter(Context context, List<LinearLayout> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = pages.get(position);
        // A view can have only one parent, so a page still attached elsewhere is detached first;
        // otherwise addView would throw IllegalStateException when the page comes back.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
