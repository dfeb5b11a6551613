/*
 * Base FrameLayout for the ad views. It holds the fields they share: a local ad-slot id (itelId),
 * the server placement id as a string, the ad source type and a load listener. The subclasses
 * shown fill itelId and placementId from the Itel XML attributes and later parse placementId as an
 * integer, so it must hold digits.
 */
package com.transsion.advertisement.third;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.transsion.advertisement.AdSourceType;

public class BaseAd extends FrameLayout {
  public BaseAd(@NonNull Context context) {
    this(context, null);
  }

  public BaseAd(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  /**
   * Every shorter constructor chains here, passing null attributes and zero style values.
   */
  public BaseAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  //广告位id
  protected String itelId = null;

  public void setItelId(String itelId) {
    this.itelId = itelId;
  }

  public String getPlacementID() {
    return placementId;
  }

  public void setPlacementID(String placementID) {
    this.placementId = placementID;
  }

  //the id of ad place in server
  protected String placementId;

  public AdSourceType getSourceType() {
    return sourceType;
  }

  public void setSourceType(AdSourceType sourceType) {
    this.sourceType = sourceType;
  }

  private AdSourceType sourceType;

  protected AdLoadListener adLoadListener;

  public void setAdLoadListener(AdLoadListener adLoadListener) {
    this.adLoadListener = adLoadListener;
  }

  /**
   * Declares no methods, so a listener set through setAdLoadListener receives no callbacks.
   */
  public interface AdLoadListener {

  }
}
