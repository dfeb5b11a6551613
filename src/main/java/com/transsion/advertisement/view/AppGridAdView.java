/*
 * Shows one ad as an icon, a name and a download badge inside a vertical LinearLayout that stays
 * GONE until an ad arrives. initView inflates the layout and sizes the icon from the imageLength
 * attribute. After that, fill binds an ad at once, using the icon's measured size or a 48dp
 * fallback, while itemTransfer waits to bind until the view has a size. The deferred path keeps
 * one Runnable in pendingTask: postTask posts it when the view is already measured, dispatchDraw
 * posts it again after each draw, and the task clears itself on its first run.
 */
package com.transsion.advertisement.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.R;
import com.transsion.advertisement.component.ImageLoader;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.presenter.AdStatsManager;
import com.transsion.advertisement.util.AdLog;

public class AppGridAdView extends LinearLayout {
    private Context mContext;

    private ImageView adImage;
    private TextView adText;
    private ImageView downloadView;

    /**
     * Deferred bind task, kept until it runs and resets this field to null.
     */
    private Runnable pendingTask;
    /**
     * Pixels per dp from the display metrics; dpToPx reads it, so it must be set before the first
     * conversion.
     */
    private float density;

    public AppGridAdView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AppGridAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppGridAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    /**
     * Builds the view and binds the ad through the deferred path; a null ad leaves it GONE with
     * zero size.
     */
    public AppGridAdView(Context context, AdBean2 ad) {
        super(context, null, 0);
        mContext = context;
        initView(null);
        itemTransfer(ad);
    }

    /**
     * Binds immediately instead of waiting for layout, so the icon may not have its final size
     * yet.
     */
    public void fill(AdBean2 ad) {
        setVisibility(VISIBLE);
        AdStatsManager.getInstance().addDayRow(ad.getAdId());

        //获取加载器
        ImageLoader loader = AdManager.getInstance().getCacheManager();

        // 图标尚未测量时，使用默认的48dp宽高
        int width = dpToPx(48), height = dpToPx(48);
        // Both sides must be measured; for example, at density 2 an unmeasured icon is loaded at
        // 96 by 96 px.
        if (adImage.getMeasuredWidth() != 0 && adImage.getMeasuredHeight() != 0) {
            width = adImage.getMeasuredWidth();
            height = adImage.getMeasuredHeight();
        }

        downloadView = (ImageView) findViewById(R.id.downloadImage);
        downloadView.setImageResource(R.drawable.ic_folder_download);

        // Without a cover image nothing is loaded and the name text is left as it was.
        if (ad.getCoverImage() == null) {
            return;
        }
        loader.loadImage(ad.getCoverImage().getUrl())
                .resize(width, height)
                .cornerRadius(10)
                .into(adImage);
        adText.setText(ad.getApkName());
    }

    public void itemTransfer(AdBean2 ad) {
        bindAd(ad);
    }

    /**
     * Each draw retries posting the pending bind, so a task stored before the view had a size runs
     * once layout has given it one; with nothing pending, postTask does nothing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        postTask(pendingTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a queued bind, but pendingTask stays set, so the next draw after reattaching
        // posts it again.
        this.removeCallbacks(pendingTask);
    }

    private void initView(AttributeSet attr) {
        //填充资源
        LayoutInflater.from(mContext).inflate(R.layout.view_app_advertisment, this, true);
        // Must come before dpToPx below, because while density is still 0, 48dp would round to 0
        // px.
        this.density = mContext.getResources().getDisplayMetrics().density;

        // With a null AttributeSet, as from the ad constructor, imageLength falls back to its 48dp
        // default.
        TypedArray ta = mContext.obtainStyledAttributes(attr, R.styleable.AppGridAdView);
        int imgLen = ta.getDimensionPixelSize(R.styleable.AppGridAdView_imageLength, dpToPx(48));

        //设置AppGridAdView为GONE
        this.setVisibility(GONE);
        this.setOrientation(LinearLayout.VERTICAL);

        //得到IconImageView
        adImage = (ImageView) findViewById(R.id.appImage);
        adText = (TextView) findViewById(R.id.appText);
        downloadView = (ImageView) findViewById(R.id.downloadImage);
        // Forces the icon into a square of imgLen by imgLen pixels.
        ViewGroup.LayoutParams lp = adImage.getLayoutParams();
        lp.width = imgLen;
        lp.height = imgLen;
        adImage.setLayoutParams(lp);
        // Recycled only after the last attribute read, as TypedArray requires.
        ta.recycle();
    }

    /**
     * A null ad hides the view and collapses its layout params to 0 by 0; otherwise the view
     * becomes visible and the real binding is queued, because the image is resized to the icon's
     * measured size.
     */
    private void bindAd(final AdBean2 ad) {
        if (ad != null) {
            this.setVisibility(VISIBLE);
        } else {
            //若ad为null，则将AppGridAdView VISIBILITY属性设置为GONE
            this.setVisibility(GONE);
            this.getLayoutParams().width = 0;
            this.getLayoutParams().height = 0;
            return;
        }

        postTask(new Runnable() {
            @Override
            public void run() {
                // Clears copies of this task posted by earlier draws and empties the slot, so
                // later draws do not run it again.
                removeCallbacks(pendingTask);
                pendingTask = null;

                //获取适当的高度和宽度，然后加载合适的图片
                AdLog.logMessage("set icon to imageView");
                adText.setText(ad.getApkName());
                downloadView.setImageResource(R.drawable.ic_folder_download);
                // Read here, after measurement, so the image is fetched at the icon's laid-out
                // size rather than the 48dp guess that fill uses.
                int iconWidth = adImage.getMeasuredWidth();
                int iconHeight = adImage.getMeasuredHeight();
                AdLog.logMessage("iconWidth = " + iconWidth + ", and iconHeight = " + iconHeight);
                if (ad.getCoverImage() == null) {
                    return;
                }
                AdManager.getInstance().getCacheManager().loadImage(ad.getCoverImage().getUrl())
                        .resize(iconWidth, iconHeight)
                        .cornerRadius(10)
                        .into(adImage);
            }
        });
    }

    /**
     * An already pending task wins over the new one, so a second bindAd made before the first task
     * runs is dropped.
     */
    private void postTask(Runnable runnable) {
        if (pendingTask == null) {
            pendingTask = runnable;
        }

        //只有在AppGridAdView宽度和高度都大于0时，并且有任务时，才执行任务
        if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0 && pendingTask != null) {
            post(pendingTask);
        }
    }

    /**
     * Rounds to the nearest pixel; for example, at density 1.5, 48dp gives 72 + 0.5, which
     * truncates to 72 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }
}
