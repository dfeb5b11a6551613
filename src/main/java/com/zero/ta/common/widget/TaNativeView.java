/*
 * Hosts a native ad. addNativeAdView swaps in a caller-supplied ad view and overlays an ad-choices
 * icon in the top-right corner. setIconView and setImageView then fill ImageViews from the ad
 * info, either from a ready drawable or by downloading its URL. A static weak map ties each
 * ImageView to a token for its latest request, so a download that finishes after the view was
 * given a newer image is dropped. The set methods throw unless addNativeAdView was called first.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zero.ta.common.CommonResourceIds;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.util.Loggers;

import java.util.Map;
import java.util.WeakHashMap;

public class TaNativeView extends RelativeLayout {
  /**
   * Set even when addNativeAdView gets null arguments and adds nothing, so later set calls still
   * pass their attached check.
   */
  private boolean adViewAttached = false;
  /**
   * Weak keys let an ImageView be collected once nothing else holds it; being static, the map is
   * shared by all instances.
   */
  private static final Map<ImageView, Object> imageRequests = new WeakHashMap<>();

  public TaNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TaNativeView(Context context) {
    this(context, null);
  }

  public TaNativeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void addNativeAdView(View group, TaNativeInfo taAdNativeInfo) {
    adViewAttached = true;
    if (null == taAdNativeInfo || null == group) {
      Loggers.sdkLogger.debug("group view is null or nativeInfo is null ");
      return;
    }
    replaceAdView(group, taAdNativeInfo);
    addAdChoicesIcon();
    Loggers.sdkLogger.debug("add view finish");
  }

  private void replaceAdView(View adView, TaNativeInfo taAdNativeInfo) {
    // Clearing first drops any earlier ad view and ad-choices icon, so repeated calls leave one of
    // each.
    removeAllViews();
    Loggers.sdkLogger.debug("remove all view");
    addView(validateAdView(adView, taAdNativeInfo));
  }

  private View validateAdView(View adView, TaNativeInfo taAdNativeInfo) {
    if (taAdNativeInfo == null) {
      throw new IllegalStateException("TAdNativeInfo is null");
    }
    if (adView == null) {
      throw new IllegalStateException("ViewGroup can not be null.");
    }
    return adView;
  }

  private void addAdChoicesIcon() {
    ImageView choiceImageView = new ImageView(getContext().getApplicationContext());
    choiceImageView.setImageBitmap(BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), CommonResourceIds.MiscIds.ad_choices));
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
    layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
    // Added after the ad view, the icon is the later child of this RelativeLayout, so it draws on
    // top of the ad, pinned top-right.
    addView(choiceImageView, layoutParams);
  }

  public final void setIconView(final ImageView view, TaNativeInfo nativeInfo){
    if (!adViewAttached){
      throw new IllegalStateException(
          "ViewGroup cannot be null. Make sure your activity called "
              + "TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
    }
    if (view == null){
      throw new IllegalStateException("View cannot be null.");
    }
    if (nativeInfo == null){
      throw new IllegalStateException("TAdNativeInfo cannot be null.");
    }
    // Clearing keeps the previous image from showing while a download runs, and leaves the view
    // empty when the ad has no icon.
    view.setImageDrawable(null);
    // A fresh token replaces any earlier one for this view, and the callback compares by identity.
    // If icon A and then icon B are requested for one view, A finishing last finds B's token and
    // is ignored.
    final Object iconToken = new Object();
    imageRequests.put(view, iconToken);
    TaNativeInfo.Image icon = nativeInfo.getIconImage();
    if (null != icon) {
      // A preloaded drawable is used without a request; otherwise a non-empty URL is fetched; with
      // neither, the view stays empty.
      if (icon.getDrawable() != null){
        view.setImageDrawable(icon.getDrawable());
      } else if (!TextUtils.isEmpty(icon.getImgUrl())) {
         new ByteRequest().setListener(new BitmapCallback() {
            @Override
            protected void onError(AdError error) {
              Loggers.sdkLogger.error("download icon failed.");
            }

            @Override
            public void onDrawableLoaded(int action, Drawable drawable) {
              if (drawable !=null && imageRequests.get(view) == iconToken){
                Loggers.sdkLogger.debug("download icon Success.");
                view.setImageDrawable(drawable);
              }
            }
          }).setUrl(icon.getImgUrl())
             .loadAd();
      }
    }
  }

  /**
   * Same checks and clearing as setIconView, but for the ad's main image, which may be null and
   * then leaves the view empty.
   */
  public final void setImageView(final ImageView view, TaNativeInfo naiveInfo){
    if (!adViewAttached){
      throw new IllegalStateException(
        "ViewGroup is null. Make sure your activity called "
            + "TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
    }
    if (view == null){
      throw new IllegalStateException("View cannot be null.");
    }
    if (naiveInfo == null){
      throw new IllegalStateException("TAdNativeInfo cannot be null.");
    }
    view.setImageDrawable(null);
    loadImage(view, naiveInfo.getImage());
  }

  /**
   * Overload for an Image the caller already holds; unlike the other overload, a null image throws
   * instead of leaving the view empty.
   */
  public final void setImageView(final ImageView view, TaNativeInfo.Image image){
    if (!adViewAttached){
      throw new IllegalStateException(
        "ViewGroup is null. Make sure your activity called "
            + "TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
    }
    if (view == null){
      throw new IllegalStateException("View cannot be null.");
    }
    if (image == null){
      throw new IllegalStateException("image cannot be null.");
    }

    view.setImageDrawable(null);
    loadImage(view, image);
  }

  /**
   * Uses the same token map as setIconView, so icon and image requests on one ImageView also
   * supersede each other.
   */
  private void loadImage(final ImageView imageView, TaNativeInfo.Image img){
    final Object imageToken = new Object();
    // Stored even when img is null, which makes any pending download for this view discard its
    // result.
    imageRequests.put(imageView, imageToken);
    if (null != img) {
      if (img.getDrawable() != null){
        imageView.setImageDrawable(img.getDrawable());
      } else if (!TextUtils.isEmpty(img.getImgUrl())){
         new ByteRequest().setListener(new BitmapCallback() {
            @Override
            public void onDrawableLoaded(int action, Drawable drawable) {
              if (drawable !=null && imageRequests.get(imageView) == imageToken){
                Loggers.sdkLogger.debug("download Image Success.");
                imageView.setImageDrawable(drawable);
              }
            }

            @Override
            protected void onError(AdError error) {
              Loggers.sdkLogger.error("download Image failed.");
            }
          }).setUrl(img.getImgUrl())
             .loadAd();
      }
    }
  }
  /**
   * Removes only the children; adViewAttached stays true and the token map is left as it is.
   */
  public final void release(){
    this.removeAllViews();
  }

}
