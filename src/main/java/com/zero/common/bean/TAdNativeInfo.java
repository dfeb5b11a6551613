/*
 * Carries one native ad's display text, images and metadata, and implements ICacheAd so it can sit
 * in an ad cache and be checked for expiry. Platform-specific behaviour goes through the
 * NativeAdWrapper: view registration, placement id, expiry and asset validity all use it when it
 * is set. When it is not set, they fall back to null, false or doing nothing. Lifetime is tracked
 * locally: startCacheTime is taken at construction, and ttl, in minutes, bounds how long the ad
 * stays unexpired. release frees the wrapper and bitmaps once, and destroyAd also drops the image
 * references.
 */
package com.zero.common.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.interfacz.ICacheAd;
import com.zero.common.utils.BitmapUtil;

import java.util.List;

public class TAdNativeInfo implements ICacheAd {

    /**
     * 各个native类型中的公共字段
     */
    private String adId;
    private String cId;//广告网络返回的cid
    private String title;
    private String description;
    private String description2;
    private List<Image> imageList;
    private Image icon;
    private NativeAdWrapper nativeAdWrapper;
    private String adCallToAction;
    private String sponsored;
    private String rating;
    private String likes;
    private String downloads;
    private String pkgs;
    /**
     * These defaults hold until the matching setter runs: source is -60 and priority is
     * Integer.MAX_VALUE.
     */
    private int source = -60;
    private int priority = Integer.MAX_VALUE;
    private int adSource;
    private String socialContext;
    private String sponsoredTranslation;
    private String price;
    private String saleprice;
    private String display;
    private String brand;
    /**
     * Stamped when the object is constructed, not when it enters a cache. getValidTimeLimit
     * measures age from here, and no setter changes it.
     */
    private long startCacheTime = System.currentTimeMillis();
    private int adt;
    /**
     * A ttl of zero or less means no local time limit; see getValidTimeLimit.
     */
    private int ttl;//ads string valid minutes
    /**
     * Set by release and never cleared, so release runs its cleanup at most once per instance.
     */
    private boolean mIsRelease;


    /**
     * Holds one image asset: its URL, an optional loaded Drawable, and size and ratio values that
     * this class stores but never computes.
     */
    public static class Image {
        private String url;
        private Drawable drawable;
        private int width;
        private int height;
        private float ratio;
        private boolean cached;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public boolean isCached() {
            return cached;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }

        /**
         * Usable means a drawable is present and, for a BitmapDrawable, its bitmap is non-null and
         * not recycled. Any other Drawable type is accepted as is.
         */
        public boolean canUse(){
            if (drawable == null)
                return false;
            if (drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return bitmap != null && !bitmap.isRecycled();
            }
            return true;
        }

        /**
         * Only BitmapDrawable content is recycled and dropped. Other Drawable types stay
         * referenced, so canUse can still return true after this call.
         */
        public void release(){
            if (drawable != null && drawable instanceof BitmapDrawable){
                BitmapUtil.recycle(((BitmapDrawable) drawable).getBitmap());
                drawable = null;
            }
        }

        @Override
        public String toString() {
            return "Image{" +
                    "url='" + url + '\'' +
                    ", drawable=" + drawable +
                    ", width=" + width +
                    ", height=" + height +
                    ", ratio=" + ratio +
                    '}';
        }
    }


    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public NativeAdWrapper getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    public void setNativeAdWrapper(NativeAdWrapper adWrapper) {
        nativeAdWrapper = adWrapper;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * The cid has no getter with this casing; it is read back through getCid.
     */
    public void setcId(String cId) {
        this.cId = cId;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSaleprice() {
        return saleprice;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSocialContext() {
        return socialContext;
    }

    public void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void setSponsoredTranslation(String sponsoredTranslation) {
        this.sponsoredTranslation = sponsoredTranslation;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public boolean isRelease() {
        return mIsRelease;
    }

    @Override
    public String toString() {
        return "TAdNativeInfo{" +
                "adId='" + adId + '\'' +
                ", cId='" + cId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", description2='" + description2 + '\'' +
                ", imageList=" + imageList +
                ", icon=" + icon +
                ", nativeAdWrapper=" + nativeAdWrapper +
                ", adCallToAction='" + adCallToAction + '\'' +
                ", sponsored='" + sponsored + '\'' +
                ", rating='" + rating + '\'' +
                ", likes='" + likes + '\'' +
                ", downloads='" + downloads + '\'' +
                ", pkgs='" + pkgs + '\'' +
                ", source=" + source +
                ", socialContext='" + socialContext + '\'' +
                ", sponsoredTranslation='" + sponsoredTranslation + '\'' +
                ", price='" + price + '\'' +
                ", saleprice='" + saleprice + '\'' +
                ", display='" + display + '\'' +
                ", brand='" + brand + '\'' +
                ", adt=" + adt +
                ", ttl=" + ttl +
                ", mIsRelease=" + mIsRelease +
                '}';
    }

    /**
     * The flag check makes a second call do nothing, so the wrapper's destroy and each bitmap
     * recycle run at most once. The icon and image objects stay referenced here; destroyAd is what
     * clears them.
     */
    public void release() {
        if (mIsRelease) {
            return;
        }
        if (nativeAdWrapper != null) {
            nativeAdWrapper.destroy();
        }
        if (getIcon() != null) {
            getIcon().release();
        }
        List<Image> imageList = getImageList();
        if (imageList != null && imageList.size() > 0) {
            for (Image image : imageList) {
                image.release();
            }
        }
        mIsRelease = true;

    }

    /**
     * Does nothing while no wrapper is set, so call this only after setNativeAdWrapper. Otherwise
     * it hands the parent, the views and this ad to the wrapper.
     */
    public void registerViewForInteraction(ViewGroup parent, List<View> views) {
        if (nativeAdWrapper != null) {
            nativeAdWrapper.registerViewForInteraction(parent, views, this);
        }
    }

    public void unregisterView() {
        if (nativeAdWrapper != null) {
            nativeAdWrapper.unregisterView(this);
        }
    }

    /**
     * Expired when the wrapper reports expiry or the local ttl window has run out. With no wrapper
     * and a ttl of zero or less, it never expires.
     */
    @Override
    public boolean isExpired() {
        return (nativeAdWrapper != null && nativeAdWrapper.isExpired()) || getValidTimeLimit() <= 0;
    }

    /**
     * Returns the remaining milliseconds. For example, with ttl 5 and 2 minutes since
     * construction: 5*60*1000 - 120000 = 180000. Math.abs makes a backward clock change count as
     * elapsed time too. A ttl of zero or less yields Long.MAX_VALUE, which isExpired treats as
     * never expiring.
     */
    @Override
    public long getValidTimeLimit() {
        if (ttl <= 0) {
            return Long.MAX_VALUE;
        }
        return ttl * 60 * 1000 - Math.abs(System.currentTimeMillis() - startCacheTime);
    }

    /**
     * adSource is separate from the source field, so setSource and setAdSource write different
     * values.
     */
    @Override
    public void setAdSource(int source) {
        adSource = source;
    }

    @Override
    public int getAdSource() {
        return adSource;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns null when the wrapper is null or its getAdImpl() returns null.
     */
    @Override
    public String getPlacementId() {
        if (nativeAdWrapper != null)
            return nativeAdWrapper.getAdImpl() != null ? nativeAdWrapper.getAdImpl().getPlacementId() : null;
        return null;
    }

    @Override
    public String getCid() {
        return cId;
    }

    /**
     * Fixed value for every native ad, independent of any field.
     */
    @Override
    public int getAdType() {
        return 3;
    }

    /**
     * Calls release first, so a repeat call still nulls the icon and clears the list, even though
     * release itself returns early. clear() empties the very list object passed to setImageList,
     * which the caller may also hold.
     */
    @Override
    public void destroyAd() {
        release();
        icon = null;
        if (imageList != null) {
            imageList.clear();
        }
    }

    /**
     * Each of the three validity checks returns false when no wrapper is set; otherwise the
     * wrapper decides.
     */
    public boolean isMaterielValid() {
        return nativeAdWrapper != null ? nativeAdWrapper.isMaterielValid() : false;
    }

    public boolean isIconValid() {
        return nativeAdWrapper != null ? nativeAdWrapper.isIconValid() : false;
    }

    public boolean isImageValid() {
        return nativeAdWrapper != null ? nativeAdWrapper.isImageValid() : false;
    }
}
