/*
 * Shows a single app ad as a card with an icon, name, size, description and download mark, and
 * forwards clicks to the loader. Depending on the constructor, the view either configures an
 * AdLoader for a placement and stays hidden until fill brings data, or is given an AdBean2 and
 * binds it at once. Binding inflates the layout on first use, then queues a task that sets the
 * texts, loads the cover image at the icon's measured size and records an exposure. That task runs
 * only once the view has a size, posted either at once or from a later dispatchDraw.
 */
package com.transsion.advertisement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.R;
import com.transsion.advertisement.PlaceTagStore;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.model.AdImage;
import com.transsion.advertisement.presenter.AdLoader;
import com.transsion.advertisement.presenter.AdPresenter;
import com.transsion.advertisement.presenter.AdStatsManager;
import com.transsion.advertisement.presenter.EmptyProgressListener;

import java.util.List;

public class AppCardAdView extends LinearLayout implements AdDataReceiver,View.OnClickListener{
    private Context mContext;
    private LinearLayout mContainer;

    /**
     * Number of ads requested per load; fill uses only the first.
     */
    private int mCount = 1;

    private AdPresenter adLoader;
    private AdStatsManager adSdk;

    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private TextView descView;
    private ImageView downloadView;

    private AdBean2 adData;
    /**
     * The bind task waiting for the view to have a size; it is cleared when it runs, and
     * dispatchDraw reposts it while it is set.
     */
    private Runnable pendingTask;

    /**
     * Placement tag looked up from PlaceTagStore and passed into the loader configuration.
     */
    private int adType = 0;

    public AppCardAdView(Context context){
        this(context, (AttributeSet)null);
    }
    public AppCardAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCardAdView(Context context, String placeId) {
        super(context, null, 0);
        AdLog.logMessage("onCreate");
        mContext = context;

        adSdk = AdStatsManager.getInstance();

        final AdLoader loader = new AdLoader(context);
        adType = new PlaceTagStore(context).getTag(placeId);
        loader.configure(placeId, mCount, adType);
        AdLog.logMessage("placeId : " + placeId);
        adLoader = loader;
        // Stays hidden until bindAd has data to show; bindView hands this view to the loader as
        // its AdDataReceiver.
        setVisibility(GONE);
        adLoader.bindView(this);
    }

    //创建adView时调用此构造方法
    public AppCardAdView(Context context, AdBean2 adData){
        super(context, null, 0);
        this.mContext = context;
        this.adData = adData;
        adSdk = AdStatsManager.getInstance();
        // This loader gets no placement configuration; here it serves only exposure recording,
        // clicks and onDestroy.
        adLoader = new AdLoader(context);

        refreshView();
    }

    //在布局中添加广告位调用此构造方法
    public AppCardAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AdLog.logMessage("onCreate");
        mContext = context;

        // With no AttributeSet, placeId stays null and is passed on as null.
        String placeId = attrs == null ? null
                : getResources().obtainAttributes(attrs, R.styleable.AdView).getString(R.styleable.AdView_placeId);
        AdLog.logMessage(" placeId set by attribute ："  + placeId);

        adSdk = AdStatsManager.getInstance();

        final AdLoader loader = new AdLoader(context);
        adType = new PlaceTagStore(context).getTag(placeId);
        loader.configure(placeId, mCount, adType);
        adLoader = loader;
        setVisibility(GONE);
        adLoader.bindView(this);
    }

    /**
     * Neither inflates nor loads anything, so the view stays empty until fill is called.
     */
    public AppCardAdView(AdLoader loader, Context context, AdLoader.AdTag tag) {
        super(context, null, 0);
        mContext = context;
        adLoader = loader;
        adSdk = AdStatsManager.getInstance();
    }

    @Override
    public void fill(List<AdBean2> data){
        AdLog.logMessage(" fill ");
        // Null or empty data leaves the view as it was, which is hidden if nothing was bound
        // before.
        if (data == null || data.size() == 0) {
            AdLog.logMessage(" ad data is null or size < 1");
            return;
        }

        adData = data.get(0);

        AdLog.logMessage(" fill ad_id : " + adData.getAdId());

        // Counts the ad in the stats manager once per fill, before it is displayed.
        adSdk.addDayRow(adData.getAdId());

        refreshView();
    }

    private void refreshView(){
        // Inflates only on the first bind, so repeated fills reuse the same child views.
        if (mContainer == null) {
            initViews();
        }
        bindAd();
    }

    private void initViews(){
        LinearLayout root = (LinearLayout)LayoutInflater.from(mContext).inflate(
                R.layout.view_app_card, this, true);
        mContainer = (LinearLayout)root.findViewById(R.id.container);
        mContainer.setOnClickListener(this);
        iconView = (ImageView)findViewById(R.id.ad_app_icon);
        nameView = (TextView)findViewById(R.id.ad_app_name);
        sizeView = (TextView)findViewById(R.id.ad_app_size);
        descView = (TextView)findViewById(R.id.ad_app_desc);
        downloadView = (ImageView)findViewById(R.id.ad_app_download);
    }

    private void bindAd(){
        // Without data nothing is shown and the visibility is unchanged.
        if(adData == null){
            return ;
        }

        setVisibility(VISIBLE);
        AdLog.logMessage(" refreshAppAdvertiseView ");

        // Copied into finals so the delayed task shows the ad as it was at bind time.
        final String adId = adData.getAdId();
        final AdImage image = adData.getCoverImage();
        final String appName = adData.getApkName();
        final String appSize = adData.getAppSizeText();
        final String sizeUnit = adData.getSizeUnit();
        final String appDesc = adData.getDesc();
        final String topic = adData.getCategory();

        postImageTask(new Runnable() {
            @Override
            public void run() {
                AdLog.logMessage("tryImageShow");

                // Removes any other queued copies, since dispatchDraw may have posted the same
                // task several times, and clears the task so later draws stop posting it.
                removeCallbacks(pendingTask);
                pendingTask = null;

                // If any field is missing, no text is set and no exposure is recorded, although
                // the card has already been made visible.
                if (adId == null || appName == null || appSize == null || sizeUnit == null || appDesc == null || image == null ||
                        topic == null) {

                    AdLog.logMessage("ad data has null value");
                    return;
                }

                String imageUrl = image.getHdpiUrl();

                if (imageUrl == null) {
                    AdLog.logMessage("imageUrl == null || iconUrl == null");
                    return;
                }

                // Read inside the task because it runs only after the view is measured, so the
                // icon has a size to resize the image to.
                final int width = iconView.getMeasuredWidth();
                final int height = iconView.getMeasuredHeight();

                nameView.setText(appName);
                sizeView.setText(appSize+sizeUnit);
                descView.setText(appDesc);
                downloadView.setVisibility(View.VISIBLE);

                AdManager.getInstance().getCacheManager()
                        .loadImage(imageUrl)
                        .resize(width, height)
                        .cornerRadius(10)
                        .into(iconView);

                // Exposure is recorded only after the texts and the image request are in place.
                adLoader.recordExposure(adId, topic);
            }
        });
    }

    /**
     * Stores the task first, so that dispatchDraw can post it later when the view is not yet
     * measured.
     */
    private void postImageTask(Runnable task){
        pendingTask = task;
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0 && pendingTask != null) {
            AdLog.logMessage(" tryImageShow : ");
            post(pendingTask);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AdLog.logMessage(" Width : " + getMeasuredWidth() + " Height : " + getMeasuredHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.logMessage(" onAttachedToWindow ");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.logMessage(" onDetachedFromWindow ");

        // Releases the loader when the view leaves the window; every constructor sets adLoader.
        adLoader.onDestroy();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0 && pendingTask != null) {
            AdLog.logMessage("onDraw post(task) ");
            post(pendingTask);
        }
    }

    @Override
    public void onClick(View view){
        if(view == mContainer){
            // Passes the bound ad to the loader with a listener that ignores progress.
            adLoader.handleClick(adData, new EmptyProgressListener());
        }

    }

}
