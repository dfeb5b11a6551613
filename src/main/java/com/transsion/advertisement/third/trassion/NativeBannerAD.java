/*
 * Shows a native banner ad from NativeAdManager inside this view. The constructor reads both ids
 * from XML, fetches the manager, and saves the padding before zeroing it. Attaching parses the
 * placement and loads: at once in debug builds, otherwise after a silent-period check. A weakly
 * held listener renders a loaded ad into the view. Detaching zeroes the padding again and destroys
 * that placement's ads.
 */
package com.transsion.advertisement.third.trassion;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.transsion.advertisement.R;
import com.transsion.advertisement.executor.MainExecutor;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.presenter.SilentPeriodChecker;
import com.transsion.advertisement.third.BaseAd;
import com.transsion.log.Logger;
import com.transsion.task.ErrorListener;
import com.transsion.task.SuccessListener;
import com.transsion.sspadsdk.ads.DefaultAdListener;
import com.transsion.sspadsdk.nativead.NativeAdManager;
import com.zero.common.bean.TAdErrorCode;

import java.lang.ref.WeakReference;

public class NativeBannerAD extends BaseAd {

  public NativeBannerAD(@NonNull Context context) {
    this(context, null);
  }

  public NativeBannerAD(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NativeBannerAD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public NativeBannerAD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Itel);
    placementId = a.getString(R.styleable.Itel_placementID);
    itelId = a.getString(R.styleable.Itel_itelID);
    adManager = NativeAdManager.getInstance(getContext());
    a.recycle();
    // The original padding values are saved, then the padding is forced to zero on every side.
    originalPaddingStart = getPaddingStart();
    originalPaddingEnd = getPaddingEnd();
    originalPaddingTop = getPaddingTop();
    originalPaddingBottom = getPaddingBottom();
    setPadding(0, 0, 0, 0);
  }

  private NativeAdManager adManager;
  private int originalPaddingStart;
  private int originalPaddingEnd;
  private int originalPaddingTop;
  private int originalPaddingBottom;
  /**
   * AD position in server
   */
  private int placeId = -1;
  /**
   * Reset to false on every attach.
   */
  private boolean loading = false;

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    loading = false;
    // Unlike the other ad views, this one does not check AdConfig.initialized; only itelId gates
    // the load.
    if (null == itelId || itelId.isEmpty()) {
      return;
    }
    // Stored in the field so that onDetachedFromWindow destroys the same placement. If the early
    // return above fires, detach uses -1, or the value from an earlier attach.
    placeId = Integer.parseInt(placementId);
      if (Logger.DEBUG) {
        adManager.loadAd(placeId, new NativeBannerAdListener(this, placeId));
      } else {
        // The result is delivered on the main thread. A hidden slot or a failed check loads
        // nothing.
        SilentPeriodChecker.getInstance()
            .checkSilentPeriodAsync(itelId)
            .executeOn(MainExecutor.create()) // it will receive result data on main thread
            .addSuccessListener(new SuccessListener<Boolean>() {
              @Override
              public void onSuccess(Boolean isHidden) {
                if (!isHidden) {
                  adManager.loadAd(placeId, new NativeBannerAdListener(NativeBannerAD.this, placeId));
                }
              }
            })
            .addErrorListener(new ErrorListener() {
              @Override
              public void onError(Throwable error) {
                AdLog.logError("obtaining adPosition isShow error.", error);
              }
            })
            .submit();
      }
  }

  @Override protected void onDetachedFromWindow() {
    setPadding(0, 0, 0, 0);
    super.onDetachedFromWindow();
    // Destroys the ads the manager holds for this placement once the view has left the window.
    adManager.destroyAds(placeId);
  }

  /**
   * The weak reference lets a detached banner be collected while a load is pending; if it has been
   * cleared, only a warning is logged.
   */
  private static class NativeBannerAdListener extends DefaultAdListener {
    WeakReference<NativeBannerAD> adRef;
    int placeId = -1;

    public NativeBannerAdListener(NativeBannerAD adView, int placeId) {
      adRef = new WeakReference<>(adView);
      this.placeId = placeId;
    }

    @Override public void onAllianceLoad(int allianceId) {
      super.onAllianceLoad(allianceId);
      NativeBannerAD adView = adRef.get();
      if (null != adView) {
        Logger.debug("placeId: " + placeId + ", adId: " + allianceId);
        adView.adManager.showAd(adView, allianceId, null);
      } else {
        Logger.warn("weak reference released!");
      }
    }

    /**
     * Logs the error with a new Exception carrying the alliance id, so a stack trace is recorded;
     * the view is left unchanged.
     */
    @Override public void onAllianceError(TAdErrorCode errorCode, int allianceId) {
      final String msg = errorCode.getErrorMessage();
      Logger.error("TAdErrorCode =" + msg, new Exception(allianceId + " load error"));
    }
  }
}
