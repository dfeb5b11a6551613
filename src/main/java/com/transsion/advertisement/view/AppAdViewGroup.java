/*
 * Shows ads as a paged ViewPager of app tiles, with a button that steps through the pages.
 * Construction reads the attributes (defaults when there are none), inflates the layout, starts a
 * load and registers for a local broadcast. Each load result rebuilds adViews as one tile per ad,
 * tagged with its package name, and layoutPages splits them into pages of viewsPerPage. The tags
 * drive removal: tiles whose apps are installed, or that the tracker reports after a broadcast,
 * are dropped and the pages rebuilt. Becoming visible also reloads when the cached response is
 * older than the configured duration.
 */
package com.transsion.advertisement.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.transsion.advertisement.AdConfig;
import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.R;
import com.transsion.advertisement.adapter.LinearLayoutPagerAdapter;
import com.transsion.advertisement.component.GpInstallTracker;
import com.transsion.advertisement.customViewPager.ViewPager;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.model.AdRequest;
import com.transsion.advertisement.model.ListResponse;
import com.transsion.advertisement.presenter.AdLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppAdViewGroup extends LinearLayout implements View.OnClickListener,ViewPager.OnPageChangeListener {
    private Context mContext;
    private ViewPager viewPager;
    private ImageView refreshButton;
    /**
     * Packages last reported by the tracker as installed; refreshed on each broadcast.
     */
    private ArrayList<String> removedTags;
    /**
     * Null until the first load result arrives; every tile's tag is its package name string.
     */
    private List<View> adViews;
    private int currentPage;
    /**
     * Page count from the last layoutPages call; the refresh button cycles modulo this value.
     */
    private int pageNum;
    /**
     * Time of the last refresh-triggered load, used by the one-second click guard.
     */
    private long lastClickTime;
    private LinearLayoutPagerAdapter pagerAdapter;
    private String placeId;
    /**
     * Ads requested per load, pageCount times viewsPerPage as read from the attributes.
     */
    private int adCount;
    private int maxViewCount = 12;
    private int viewsPerPage = 4;//每页显示view数量
    /**
     * Width attribute in pixels, or -1 when it is absent; in that case computePageWidth falls back
     * to the view's own width.
     */
    private int containerWidth;
    private int pageCount;//一次请求显示几页
    private Runnable pendingLayout;

    private GpInstallTracker adDataManager;
    private AdBroadcastReceiver receiver;

    /**
     * Collects the matches first and removes them after the loop, because removing from adViews
     * while iterating it would fail. Each matched package is also cleared from the tracker's
     * install list. It does not relayout; the caller does.
     */
    private void removeViews(ArrayList<String> tags){
        ArrayList<View> removeViews = new ArrayList<>();
        for (View adView : adViews) {
            String pkg = (String) adView.getTag();
            if (tags.contains(pkg)) {
                removeViews.add(adView);
                adDataManager.removeGpInstallSuccessApp(pkg);
                AdLog.logMessage(pkg + " view was removed");
            }
        }
        adViews.removeAll(removeViews);
    }

    /**
     * Checks each tile's package with the package manager and relayouts only if at least one tile
     * was removed, so a call that finds nothing installed leaves the pages untouched.
     */
    private void removeInstalledViews(){
        ArrayList<View> removes = new ArrayList<>();
        if(adViews == null){
            return;
        }
        for (View adView : adViews) {
            String pkg = (String) adView.getTag();
            if(isInstalled(pkg)){
                AdLog.logMessage("installed pkg : " + pkg);
                removes.add(adView);
            }
        }
        if(removes.size() > 0){
            AdLog.logMessage("remove the installed ad view!");
            adViews.removeAll(removes);
            layoutPages(adViews);
        }

    }

    /**
     * True only when the package is found and enabled; a missing package throws
     * NameNotFoundException, which yields false.
     */
    private boolean isInstalled(String pkg) {
        boolean isEnabled = false;
        PackageManager pm = AdManager.getInstance().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // The application exists on the device
            isEnabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // The application does not exist on the device
        }
        return isEnabled;
    }

    public static final String LOCAL_BROADCAST_ACTION = "com.transsion.advertisement.AD_LOCAL_BROADCAST";

    /**
     * 在xml布局中声明时调用
     */
    public AppAdViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Every constructor chain ends here before any placeId is assigned, so the attributes are
        // always read; with no AttributeSet they fall back to 4 per page and 3 pages, giving
        // adCount 12.
        if(placeId == null){//as xml
            readAttributes(attrs);
        }

        // initViews must run before loadAds, because the load result writes into the ViewPager.
        adDataManager = AdManager.getInstance().getRequestHelper();
        initViews();
        loadAds();

        //注册本地广播recevier
        AdLog.logMessage("registerLocalBroadcast");
        // The receiver stays registered until onDetachedFromWindow.
        receiver = new AdBroadcastReceiver();
        // 创建intentFilter，只添加Action
        IntentFilter intentFilter = new IntentFilter(LOCAL_BROADCAST_ACTION);
        // 注册BroadcastReceiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
    }

    /**
     * 创建View时调用
     */
    public AppAdViewGroup(Context context, String placeId, int viewCount) {
        this(context);
        this.placeId = placeId;
        // Runs after the chained constructor has read attributes and started a load, so it changes
        // only the page split, not adCount, and loads again with the given id.
        viewsPerPage = viewCount;
        loadAds();
    }

    public AppAdViewGroup(Context context) {
        this(context, (AttributeSet) null);
    }

    public AppAdViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void freshView() {
        // Rebuilds the request from the same place id and count the loader uses, to find that
        // request's cache file and its age.
        AdRequest adRequest = AdRequest.builder().setPlaceId(placeId).setCount(adCount).build();

        File cache = AdManager.getInstance().getAdStats().getCacheFile(adRequest);
        long during = System.currentTimeMillis() - cache.lastModified();

        //每次变可见时先移除已安装广告
        removeInstalledViews();

        // exists() is needed because a missing file reports lastModified as 0, which would make
        // any age look stale.
        if (cache.exists() && during > AdConfig.getCacheDuration()) {
            AdLog.logMessage("freshView, cacheFile.exists() && during > AdConfig.getDiskCacheTime()");
            loadAds();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE){//此view可见时刷新
            AdLog.logMessage("visibility == VISIBLE");
            freshView();
        }
    }

    /**
     * 在xml中声明调用
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.AppAdViewGroup);
        String placeId = a.getString(R.styleable.AppAdViewGroup_adPlaceId);
        AdLog.logMessage(" placeId set by attribute : " + placeId);
        this.placeId = placeId;
        viewsPerPage = a.getInt(R.styleable.AppAdViewGroup_viewCount, 4);
        containerWidth = a.getDimensionPixelSize(R.styleable.AppAdViewGroup_width, -1);
        pageCount = a.getInt(R.styleable.AppAdViewGroup_pageCount, 3);
        // For example, viewCount 3 and pageCount 2 request 6 ads.
        adCount = pageCount * viewsPerPage;
        a.recycle();
        setOrientation(LinearLayout.VERTICAL);
    }

    private void loadAds() {
        AdManager
                .getInstance()
                .createAdLoader(mContext, placeId, adCount)
                .setCallback(new AdLoader.AdCallback() {
                    @Override
                    public void onAdResult(ListResponse result) {
                        // Each result replaces the whole list; the tags carry the package name
                        // that the removal and install checks compare against.
                        adViews = new ArrayList<>();
                        for (AdBean2 ad : result.getItems()) {
                            AppGridAdView adView = new AppGridAdView(mContext, ad);
                            adView.setTag(ad.getPackageName());
                            adViews.add(adView);
                        }
                        layoutPages(adViews);
                    }
                });
    }


    /**
     * 初始化view
     */
    private void initViews() {
        LinearLayout container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_app_group, this, true);
        viewPager = (ViewPager) container.findViewById(R.id.ad_container);
        refreshButton = (ImageView) findViewById(R.id.fresh_ad);
        refreshButton.setOnClickListener(this);
    }

    private void layoutPages(List<View> adViews) {
        // Going through setVisibility also runs freshView, so every relayout first drops installed
        // apps and may start a reload when the cache is stale.
        setVisibility(VISIBLE);
        int allCount = adViews.size();//总view数
        int aPageViewCount = viewsPerPage;//一页的view数

        // Ceiling division: 10 tiles at 4 per page give 3 pages, and no tiles give 0 pages and an
        // empty adapter.
        pageNum = allCount % viewsPerPage == 0 ? allCount / viewsPerPage : allCount / viewsPerPage + 1;

        AdLog.logMessage(" pageNum : " + pageNum);

        List<LinearLayout> pages = new ArrayList<>();
        pages.clear();
        for (int i = 0; i < pageNum; i++) {
            // Only the last page can be short: with 10 tiles it holds 10 % 4 = 2, and the others
            // hold 4.
            if (pageNum == 1 || i == pageNum - 1) {
                aPageViewCount = allCount % viewsPerPage == 0 ? viewsPerPage : allCount % viewsPerPage;//最后一页的view数
            }
            AdLog.logMessage("eachPageAdCount : " + aPageViewCount);
            LinearLayout page = buildPage(adViews, aPageViewCount, i);
            pages.add(page);
        }
        pagerAdapter = new LinearLayoutPagerAdapter(mContext, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private LinearLayout buildPage(List<View> adViews, int aPageCount, int page) {
        LinearLayout pageLayout = new LinearLayout(mContext);
        pageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int j = 0; j < aPageCount; j++) {
            // Page p takes tiles from index p * viewsPerPage onward, e.g. page 2 starts at index
            // 8.
            AppGridAdView adView = (AppGridAdView) adViews.get(viewsPerPage * page + j);
            ViewParent preParent = adView.getParent();
            if (preParent != null) {//防止重复添加已有父布局的adView导致异常崩溃
                ViewGroup preParentGroup = (ViewGroup) preParent;
                preParentGroup.removeViewInLayout(adView);
            }
            pageLayout.addView(adView);

            // The params come from addView on the page, so they exist here; if the width is still
            // unknown, the exception is printed and the width is left as it was.
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            try {
                params.width = computePageWidth(viewsPerPage);
            }catch (Exception e){
                e.printStackTrace();
            }
            adView.setLayoutParams(params);
        }
        return pageLayout;
    }

    /**
     * Splits the width, minus a margin on each side, evenly across viewsPerPage tiles: 1080px with
     * a 24px margin and 4 tiles gives (1080 - 48) / 4 = 258. Throws when no width is known yet.
     */
    private int computePageWidth(int viewsPerPage) throws Exception {
        // Prefers the width attribute, then the laid-out width, then the measured width.
        int width = containerWidth > 0 ? containerWidth : getWidth();
        if (width == 0) {
            width = getMeasuredWidth();
        }
        if (width == 0) {
            throw new Exception("container width unknown");
        }
        int dimenSpace = getResources().getDimensionPixelSize(R.dimen.view_app_group_margin_left);
        int pageWidth = (int) ((width - 2 * dimenSpace) / (float) viewsPerPage);
        return pageWidth;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0 && pendingLayout != null) {
            post(pendingLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within a second of the last reload are ignored. With no pages yet it reloads;
        // otherwise it jumps to the next page and wraps around, so page 2 of 3 goes to 0.
        if (v == refreshButton && System.currentTimeMillis() - lastClickTime > 1000) {
            if (viewPager.getChildCount() <= 0) {
                lastClickTime = System.currentTimeMillis();
                loadAds();
            } else {
                currentPage = viewPager.getCurrentItem();
                AdLog.logMessage(" current page : " + currentPage);
                if(pageNum == 0){
                    return;
                }
                currentPage = (currentPage + 1) % pageNum;
                viewPager.setCurrentItem(currentPage, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Tracks the page being scrolled, although onClick reads the pager's current item instead.
        currentPage = position;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class AdBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getAction();
            // Only the action registered in the constructor is handled, and nothing is done before
            // the first load has filled adViews.
            if (LOCAL_BROADCAST_ACTION.equals(tag)) {
                AdLog.logMessage("刷新viewpager!");
                if (adViews == null) {
                    return;
                }
                //收到广播后，同步数据删除已安装广告view
                removedTags = adDataManager.getGpInstallSuccessApps();
                removeViews(removedTags);
                layoutPages(adViews);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.logMessage("unregisterReceiver");
        if(receiver != null){
            // Pairs with the registration in the constructor.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }

    }

}
