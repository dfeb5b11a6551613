/*
 * Native multimedia ad view that splits loading from showing. The static load method requests ads
 * for a placement and reports to a MultiMediaLoadListener. The instance method show renders a
 * placement's ad into this view. Both use one static NativeAdManager shared by every instance,
 * which both the constructor and load assign. show requires itelId and, outside debug builds, a
 * silent-period result saying the slot is not hidden.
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

public class NativeMultiMediaAD extends BaseAd {

  public NativeMultiMediaAD(@NonNull Context context) {
    this(context, null);
  }

  public NativeMultiMediaAD(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NativeMultiMediaAD(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public NativeMultiMediaAD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Itel);
    placementId = a.getString(R.styleable.Itel_placementID);
    itelId = a.getString(R.styleable.Itel_itelID);
    adManager = NativeAdManager.getInstance(getContext());
    a.recycle();
    originalPaddingStart = getPaddingStart();
    originalPaddingEnd = getPaddingEnd();
    originalPaddingTop = getPaddingTop();
    originalPaddingBottom = getPaddingBottom();
    // Saves the original padding, then sets 20 px on the left and right and none on the top and
    // bottom.
    setPadding(20, 0, 20, 0);
  }

  /**
   * Static, so every instance uses whatever the last constructor or load call assigned.
   */
  private static NativeAdManager adManager;
  private int originalPaddingStart;
  private int originalPaddingEnd;
  private int originalPaddingTop;
  private int originalPaddingBottom;
  /**
   * AD position in server
   */
  private int placeId = -1;

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  /**
   * Renders the ad for the placeId argument, not the placeId field. Without itelId nothing is
   * shown.
   */
  public void show(int placeId) {
    if (null == itelId || itelId.isEmpty()) {
      return;
    }
    if (Logger.DEBUG) {
      adManager.showAd(NativeMultiMediaAD.this, placeId, null);
    } else {
      SilentPeriodChecker.getInstance()
          .checkSilentPeriodAsync(itelId)
          .executeOn(MainExecutor.create()) // it will receive result data on main thread
          .addSuccessListener(new SuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isHidden) {
              // Shows only when the slot is not hidden; a failed check is only logged.
              if (!isHidden) {
                adManager.showAd(NativeMultiMediaAD.this, placeId, null);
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

  /**
   * Starts a load and calls md only when the SDK calls onShow. isLoaded tells whether
   * onAllianceLoad ran on this same listener before that show.
   */
  public static void load(Context context, final int placeId,
      final MultiMediaLoadListener md) {
    adManager = NativeAdManager.getInstance(context);
    adManager.loadAd(placeId, new DefaultAdListener() {
      // Each load call creates its own listener, so this flag is never shared between loads.
      boolean loaded = false;

      @Override public void onAllianceLoad(int allianceId) {
        super.onAllianceLoad(allianceId);
        loaded = true;
      }

      @Override public void onShow(int allianceId) {
        super.onShow(allianceId);
        md.onAdResult(allianceId, loaded);
      }
    });
  }

  public interface MultiMediaLoadListener {
    public void onAdResult(int allianceId, boolean isLoaded);
  }
}
