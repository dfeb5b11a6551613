/*
 * Builds one ImageView page per pager position for a list of ads. Positions are mapped to ads so
 * that the extra pages at both ends repeat the opposite end of the list. Each page loads the ad's
 * cover through the ad manager's cache manager and hands clicks to the presenter. The page view
 * itself is the key the pager tracks.
 */
package com.transsion.advertisement.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.presenter.AdPresenter;
import com.transsion.advertisement.presenter.EmptyProgressListener;

import java.util.List;

/**
 * Banner pages for a looping pager: with more than one ad, page 0 repeats the last ad and the
 * last page the first, so paging wraps around; a click hands the ad to the presenter.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<AdBean2> ads;
    private final AdPresenter presenter;

    public BannerPagerAdapter(Context context, List<AdBean2> ads, AdPresenter presenter) {
        this.context = context;
        this.ads = ads;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        // Three ads give five pages. One ad or none gives one page or none, with no padding pages.
        return ads.size() > 1 ? ads.size() + 2 : ads.size();
    }

    private AdBean2 adAt(int position) {
        if (ads.size() <= 1) {
            return ads.get(position);
        }
        // With three ads, positions 0..4 map to ads 2, 0, 1, 2, 0; adding size keeps position 0
        // from going negative.
        return ads.get((position - 1 + ads.size()) % ads.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ad is fixed when the page is built, so the click listener reports the ad that page
        // shows.
        final AdBean2 ad = adAt(position);
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.handleClick(ad, new EmptyProgressListener());
            }
        });
        container.addView(page);
        // Ads without a cover still get a blank, clickable page; getHdpiUrl falls back to the
        // default url.
        if (ad.getCoverImage() != null) {
            AdManager.getInstance().getCacheManager().loadImage(ad.getCoverImage().getHdpiUrl()).into(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
