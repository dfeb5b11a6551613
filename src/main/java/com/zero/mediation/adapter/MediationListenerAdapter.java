/*
 * Wraps an optional outer mediation listener and suppresses its callbacks once the owning BaseAd2
 * reports loaded. Error and timeout first clear the ad's loading flag and log a response code,
 * with timeout always using 4001 and only the error path stopping the timer. That bookkeeping runs
 * before the loaded check, so it happens even when forwarding is skipped.
 */
package com.zero.mediation.adapter;

import android.support.annotation.NonNull;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd2;

public class MediationListenerAdapter extends TAdMediationListener {
  private TAdMediationListener listener;
  private BaseAd2 ad;
  private String TAG = "TAdAllianceListenerAdapter";

  public MediationListenerAdapter(TAdMediationListener listener, @NonNull BaseAd2 ad) {
    this.listener = listener;
    this.ad = ad;
  }

  public MediationListenerAdapter(@NonNull BaseAd2 ad) {
    this.ad = ad;
  }

  @Override public void onMediationError(TAdErrorCode errorCode) {
    if (ad != null) {
      ad.stopTimer();
      ad.setLoading(false);
      ad.logReqAdResponse(errorCode.getErrorCode());

    }

    AdLogUtil.Log().d(TAG, "on mediation error");
    // After a successful load the outer listener does not receive a later mediation error.
    if (ad.isLoaded()) {
      return;
    }
    if (listener != null) {
      listener.onMediationError(errorCode);
    }
  }

  @Override public void onMediationStartLoad() {
    AdLogUtil.Log().d(TAG, "on mediation start");
    // Start and load carry no bookkeeping; they are only forwarded while the ad is not yet loaded.
    if (ad.isLoaded()) {
      return;
    }
    if (listener != null) {
      listener.onMediationStartLoad();
    }
  }

  @Override public void onMediationLoad(int count) {
    AdLogUtil.Log().d(TAG, "on mediation is load");
    if (ad.isLoaded()) {
      return;
    }
    if (listener != null) {
      listener.onMediationLoad(count);
    }
  }

  @Override public void onTimeOut() {
    AdLogUtil.Log().d(TAG, "on mediation time out");

    if (ad != null) {
      ad.setLoading(false);
      // The timeout is logged with the fixed code 4001, and the timer is left running here.
      ad.logReqAdResponse(4001);

    }
    if (ad.isLoaded()) {
      return;
    }
    if (listener != null) {
      listener.onTimeOut();
    }
  }



}
