/*
 * Shows a medium rectangle ad from RectangleAdManager once the view is attached to a window.
 * Nothing loads until AdConfig is initialised and itelId is set. Debug builds load at once; other
 * builds first run a silent-period check whose result arrives on the main thread. The load
 * listener holds this view weakly, and when an ad loads it asks the manager to render it into the
 * view.
 */
package com.transsion.advertisement.third.trassion;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.transsion.advertisement.AdConfig;
import com.transsion.advertisement.R;
import com.transsion.advertisement.executor.MainExecutor;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.presenter.SilentPeriodChecker;
import com.transsion.advertisement.third.BaseAd;
import com.transsion.log.Logger;
import com.transsion.task.ErrorListener;
import com.transsion.task.SuccessListener;
import com.transsion.sspadsdk.ads.DefaultAdListener;
import com.transsion.sspadsdk.rectangle.RectangleAdManager;

import java.lang.ref.WeakReference;

public class MediumRectangleAD extends BaseAd {

  RectangleAdManager adManager;
  public MediumRectangleAD(@NonNull Context context) {
    this(context, null);
  }

  public MediumRectangleAD(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MediumRectangleAD(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public MediumRectangleAD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Itel);
    placementId = a.getString(R.styleable.Itel_placementID);
    itelId = a.getString(R.styleable.Itel_itelID);
    a.recycle();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (AdConfig.initialized) {
      // The manager is fetched before the itelId check, so it is set even when no ad is loaded.
      adManager = RectangleAdManager.getInstance(getContext());
      if (null == itelId || itelId.isEmpty()) {
        return;
      }
      // placementId must be numeric or parseInt throws. This local is captured by the success
      // listener below.
      int placeId = Integer.parseInt(placementId);
      if (Logger.DEBUG) {
        adManager.loadAd(placeId, new MediumRectangleAdListener(this, placeId));
      } else {
        SilentPeriodChecker.getInstance()
            .checkSilentPeriodAsync(itelId)
            .executeOn(MainExecutor.create()) // it will receive result data on main thread
            .addSuccessListener(new SuccessListener<Boolean>() {
              @Override
              public void onSuccess(Boolean isHidden) {
                // A hidden slot loads nothing; a failed check is only logged.
                if (!isHidden) {
                  adManager.loadAd(placeId, new MediumRectangleAdListener(MediumRectangleAD.this, placeId));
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
  }

  /**
   * Holds the view through a weak reference, so a pending load does not keep a detached view
   * alive. If the view has been collected before the callback, only a warning is logged.
   */
  private static class MediumRectangleAdListener extends DefaultAdListener {
    WeakReference<MediumRectangleAD> adRef;
    int placeId = -1;
    public MediumRectangleAdListener(MediumRectangleAD adView, int placeId) {
      adRef = new WeakReference<>(adView);
      this.placeId = placeId;
    }

    @Override public void onAllianceLoad(int allianceId) {
      super.onAllianceLoad(allianceId);
      MediumRectangleAD adView = adRef.get();
      if (null != adView) {
        Logger.debug("placeId: " + placeId + ", adId: " + allianceId);
        // Renders the loaded alliance's ad into this view through the manager field set on attach.
        adView.adManager.showAd(adView, allianceId, null);
      } else {
        Logger.warn("weak reference released!");
      }
    }
  }
}
