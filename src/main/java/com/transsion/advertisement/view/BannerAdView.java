/*
 * Carousel banner that fetches ads for a place id, or takes a ready list, and shows them in a
 * looping pager with a dot indicator. Ads reach it through fill, which records each ad and calls
 * setup; setup inflates the layout and queues refreshView until the view has a size, and
 * dispatchDraw reposts the queued task after each draw. The pager has a virtual page at each end,
 * positions 0 and realCount + 1, so scrolling can wrap: when a scroll settles on one, the pager
 * jumps without animation to the matching real page. autoPlayTask advances one page every
 * autoPlayInterval ms, and touching, dragging, detaching or hiding the view stops it.
 */
package com.transsion.advertisement.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.transsion.advertisement.R;
import com.transsion.advertisement.PlaceTagStore;
import com.transsion.advertisement.adapter.BannerPagerAdapter;
import com.transsion.advertisement.customViewPager.ViewPager;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.presenter.AdLoader;
import com.transsion.advertisement.presenter.AdPresenter;
import com.transsion.advertisement.presenter.AdStatsManager;
import com.transsion.advertisement.transformer.FadeScalePageTransformer;
import com.transsion.advertisement.third.BaseAd;
import com.transsion.advertisement.util.AdLog;

import java.util.List;

public class BannerAdView extends BaseAd implements ViewPager.OnPageChangeListener, AdDataReceiver {
    private Context mContext;
    private BannerViewPager viewPager;
    private DotIndicatorView indicator;
    /**
     * Pager position that autoPlayTask advances from; it starts at 1, the first real ad.
     */
    private int currentPage;
    /**
     * Number of real ads; it is set only when there is more than one ad and otherwise stays 0.
     */
    private int realCount;
    /**
     * Queued refreshView wrapper, cleared by the task itself when it runs.
     */
    private Runnable refreshTask;
    /**
     * Checked by autoPlayTask before it advances; cleared while a finger is down or the pager is
     * being dragged.
     */
    private boolean autoPlaying;
    /**
     * True once startAutoPlay has run, so attach and draw do not start a second chain; reset on
     * detach and when the view is hidden.
     */
    private boolean bannerTaskExists;
    private int autoPlayInterval = 5000;
    private List<AdBean2> ads;
    private AdPresenter adLoader;
    /**
     * Below this many ads there is no auto-play, only one exposure record for the first ad.
     */
    private int minAdCount = 2;
    private int mCount = 3;
    /**
     * Per-place value read from PlaceTagStore and passed to the loader's configure.
     */
    private int adLimit = 0;
    // 布局容器的宽高值
    public static int mAdWidth;
    /**
     * Both fields are static, so every measure of any BannerAdView instance overwrites them.
     */
    public static int mAdHeight;

    private AdStatsManager adTracker;

    public BannerAdView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads placeId from the AdView attributes, configures a new AdLoader with it, stays GONE
     * until ads arrive and hands this view to the loader.
     */
    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AdLog.logMessage("AdView CREATE");
        mContext = context;
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.AdView);
        String placeId = ta.getString(R.styleable.AdView_placeId);
        AdLog.logMessage(" placeId set by attribute ：" + placeId);
        adTracker = AdStatsManager.getInstance();
        AdLoader mAdPL = new AdLoader(context);
        adLimit = new PlaceTagStore(context).getTag(placeId);
        mAdPL.configure(placeId, mCount, adLimit);
        adLoader = mAdPL;
        this.setVisibility(GONE);
        adLoader.bindView(this);
    }


    // 供代码中设置placeId使用
    public BannerAdView(Context context, String placeId) {
        super(context, null, 0);
        AdLog.logMessage("AdView CREATE");
        mContext = context;
        adTracker = AdStatsManager.getInstance();
        AdLoader mAdPL = new AdLoader(context);
        adLimit = new PlaceTagStore(mContext).getTag(placeId);
        mAdPL.configure(placeId, mCount, adLimit);
        AdLog.logMessage("placeId : " + placeId);
        adLoader = mAdPL;
        this.setVisibility(GONE);
        adLoader.bindView(this);
    }


    // 直接使用已有的广告数据创建广告位
    public BannerAdView(Context context, List<AdBean2> ads) {
        super(context, null, 0);
        mContext = context;
        this.ads = ads;
        adTracker = AdStatsManager.getInstance();
        adLoader = new AdLoader(context);
        setup();
    }

    // 使用已有的广告调用类创建广告位
    public BannerAdView(AdLoader adPP, Context context, AdLoader.AdTag tag) {
        super(context, null, 0);
        mContext = context;
        this.adLoader = adPP;
        adTracker = AdStatsManager.getInstance();
    }

    /**
     * 获取了来自服务器的广告数据后，需要将广告信息填入广告位
     */
    @Override
    public void fill(List<AdBean2> ads) {
        AdLog.logMessage(" ad data size : " + ads.size());
        this.ads = ads;
        for (int i = 0; i < this.ads.size(); i++) {
            AdLog.logMessage(" fill ad_id : " + this.ads.get(i).getAdId());
            // Each ad gets its row for the day through addDayRow as soon as the data arrives.
            adTracker.addDayRow(this.ads.get(i).getAdId());
        }
        setup();
    }

    /**
     * Inflation happens now, but the pager is filled only later, because refreshView runs through
     * a task queued by postTask.
     */
    private void setup() {
        initViews();
        postTask(new Runnable() {
            @Override
            public void run() {
                // Clears copies of this task posted by earlier draws and empties refreshTask, so
                // dispatchDraw stops posting it.
                BannerAdView.this.removeCallbacks(refreshTask);
                refreshTask = null;
                refreshView();
            }
        });
    }

    /**
     * 保存刷新任务，在 view 测量完成后执行
     */
    private void postTask(Runnable runnable) {
        // A new task replaces any pending one, unlike in AppGridAdView.
        refreshTask = runnable;
        // 只有在宽度和高度都大于0时，并且有任务时，才执行任务
        if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0 && refreshTask != null) {
            post(refreshTask);
        }
    }

    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.view_banner_advertise, this, true);
        this.setVisibility(VISIBLE);
        this.setClipToPadding(false);
        indicator = (DotIndicatorView) findViewById(R.id.ad_dot_indicator);
        viewPager = (BannerViewPager) findViewById(R.id.ad_view_pager);
        // With a single ad no touch listener is set, so touches never start auto-play.
        if (ads.size() > 1) {
            //设置点击监听，检测ACTION_UP
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    performClick();
                    // 检测到手指离开屏幕，则 isAutoPlay = true 图片自动播放
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        autoPlaying = true;
                        // Restarts the chain after a full interval rather than advancing at once.
                        postDelayed(autoPlayTask, autoPlayInterval);
                    }
                    //当手指触摸广告位时，取消自动轮播
                    else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        autoPlaying = false;
                        removeCallbacks(autoPlayTask);
                    }
                    // Returning false leaves the event to the pager, so the listener only switches
                    // auto-play around the gesture.
                    return false;
                }
            });
        }
    }

    /**
     * Builds a new adapter on each call, enables scrolling and the indicator only when there is
     * more than one ad, then starts at position 1 and begins auto-play unless a chain already
     * runs.
     */
    private void refreshView() {
        AdLog.logMessage("refreshAppAdvertiseView");
        // 虚拟两张图片，用于适配无限轮播
        BannerPagerAdapter adapter = new BannerPagerAdapter(mContext, ads,adLoader);
        viewPager.setAdapter(adapter);
        if (ads.size() > 1) {
            viewPager.setCanScroll(true);
            realCount = ads.size();
            //更新IndicatorView
            indicator.setIndicatorSize(ads.size());
            indicator.setVisibility(VISIBLE);
        }
        viewPager.addOnPageChangeListener(this);
        // Keeps every page alive: with 3 ads, 3 real pages plus 2 virtual ones give a limit of 5,
        // and with one ad realCount is 0, so the limit is 2.
        viewPager.setOffscreenPageLimit(realCount + 2);
        // Every page change animates over 500 ms with an accelerating curve, whatever duration the
        // pager itself requests.
        PagerScroller pagerScroller = new PagerScroller(mContext, new AccelerateInterpolator());
        pagerScroller.setDuration(500);
        pagerScroller.attachToViewPager(viewPager);
        // 设置广告滑动动画
        viewPager.setPageTransformer(true, new FadeScalePageTransformer());
        currentPage = 1;
        viewPager.setCurrentItem(currentPage);
        if (!bannerTaskExists)
            startAutoPlay();
    }

    // 自动播放 Task
    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            AdLog.logMessage("isAutoPlay " + autoPlaying);
            // 广告少于 minAdCount 条时不自动轮播
            if (autoPlaying && ads.size() >= minAdCount) {
                // With 3 ads the pages go 1, 2, 3, 4; page 4 is the virtual copy of the first ad,
                // so dot 0 is lit, and when the scroll settles the pager jumps to 1, which resets
                // currentPage; otherwise 4 % 4 + 1 also gives 1.
                currentPage = currentPage % (realCount + 1) + 1;
                viewPager.setCurrentItem(currentPage);
                if (currentPage == realCount + 1) indicator.updateIndicator(0);
                else  indicator.updateIndicator(currentPage - 1);
                postDelayed(autoPlayTask, autoPlayInterval);
            }
        }
    };

    /**
     * With fewer than minAdCount ads, the single ad is recorded as exposed here, because
     * onPageSelected never reports it; this reads ads.get(0), so the list must not be empty. Both
     * branches mark the chain as existing.
     */
    private void startAutoPlay() {
        if (ads.size() < minAdCount) {
            String adId = ads.get(0).getAdId();
            String packageName = ads.get(0).getCategory();
            adLoader.recordExposure(adId, packageName);

            autoPlaying = false;
            bannerTaskExists = true;
        } else {
            autoPlaying = true;
            postDelayed(autoPlayTask, autoPlayInterval);
            bannerTaskExists = true;
        }
    }

    /**
     * Maps a pager position to a dot index: with realCount 3, position 2 gives 1, the virtual end
     * page 4 gives 0 and the virtual start page 0 gives 2.
     */
    private void updateIndicator(int position) {
        int positionIndicator = position - 1;
        if (position == realCount + 1) positionIndicator = 0;
        else if (position == 0) positionIndicator = realCount - 1;
        indicator.updateIndicator(positionIndicator);
        // 取消虚拟页(首尾的虚拟页)的展示监控
        if (position != realCount + 1 && position != 0) {
            String adId = ads.get(positionIndicator).getAdId();
            String packageName = ads.get(positionIndicator).getCategory();
            adLoader.recordExposure(adId, packageName);
        }
    }

    // 实现 ViewPager 的滑动监听器 _ OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 滑动后的停留
    @Override
    public void onPageSelected(int position) {
        // Single-ad banners have no indicator and skip exposure reporting here.
        if (ads.size() > 1) {
            updateIndicator(position);
        }
    }

    // 实现 ViewPager 的滑动监听器 _ OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {
        // States are compared as raw ints, matching ViewPager's idle (0) and dragging (1) values.
        switch (state) {
            // 停止滑动，状态变为 idle
            case 0: {
                // Idle turns auto-play back on but does not post the task; a chain stopped by a
                // drag resumes through the touch listener's ACTION_UP.
                autoPlaying = true;
                if (viewPager.getCurrentItem() == 0) {
                    // Jumps without animation from the virtual start page to the last real page,
                    // and from the virtual end page to the first, so swiping past either end wraps
                    // around.
                    viewPager.setCurrentItem(realCount, false);
                } else if (viewPager.getCurrentItem() == realCount + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                // Syncs the auto-play position with wherever the user or the jump left the pager.
                currentPage = viewPager.getCurrentItem();
            }
            break;

            // 开始拖动
            case 1: {
                autoPlaying = false;
                removeCallbacks(autoPlayTask);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量获得的宽高
        mAdWidth = getMeasuredWidth();
        mAdHeight = getMeasuredHeight();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Banners with no ads yet, or fewer than three, do not restart auto-play here;
        // dispatchDraw can still start it.
        if (ads == null || ads.size() < 3) return;

        AdLog.logMessage("onAttachedToWindow");
        if (!bannerTaskExists)
            startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.logMessage("onDetachedFromWindow");
        // Stops the chain and clears the flag, so a later attach or draw starts a new one.
        removeCallbacks(autoPlayTask);
        bannerTaskExists = false;
        adLoader.onDestroy();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Once the view has a size, each draw reposts a pending refresh and starts auto-play if no
        // chain exists.
        if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
            if (refreshTask != null) {
                AdLog.logMessage("freshViewTask != null");
                post(refreshTask);
            }
            if(!bannerTaskExists) {
                AdLog.logMessage("isBannerTaskExist == false");
                startAutoPlay();
            }
        }
    }

    /**
     * 不可见时停止自动轮播
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE or GONE stops the chain here; a later draw restarts it because bannerTaskExists
        // is cleared.
        if (visibility != VISIBLE) {
            AdLog.logMessage("visibility == INVISIBLE");
            removeCallbacks(autoPlayTask);
            bannerTaskExists = false;
        }
    }
}
