/*
 * Wraps an optional outer alliance listener so that banner and native load results first update
 * the owning BaseAd2. Both load callbacks stop its timer, mark it loaded, clear loading and log
 * response code 0. An error stops the timer, marks it not loaded, clears loading and logs the
 * error's code. Every callback is then forwarded only if an outer listener was given; start, show,
 * click, close and intercept are forwarded without touching the ad.
 */
package com.zero.mediation.adapter;

import android.support.annotation.NonNull;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd2;

import java.util.List;

/**
 * alliance 内层 banner 和 native 广告向外回调的封装
 * zero wrapper for listener
 */
public class AllianceListenerAdapter extends TAdAllianceListener {
    private TAdAllianceListener listener;
    private BaseAd2 ad;
    private String TAG = "TAdAllianceListenerAdapter";

    public AllianceListenerAdapter(TAdAllianceListener listener, @NonNull BaseAd2 ad) {
        this.listener = listener;
        this.ad = ad;
    }

    /**
     * Without an outer listener the adapter only keeps the ad's state and logs up to date.
     */
    public AllianceListenerAdapter(@NonNull BaseAd2 ad) {
        this.ad = ad;
    }


    @Override
    public void onAllianceLoad() {
        if (ad != null) {
            ad.stopTimer();
            ad.setLoaded(true);
            ad.setLoading(false);
            ad.logReqAdResponse(0);
        }

        AdLogUtil.Log().d(TAG, "on alliance ad load");
        if (listener != null) {
            listener.onAllianceLoad();
        }
    }

    @Override
    public void onAllianceLoad(List<TAdNativeInfo> list) {
        if (ad != null) {
            ad.stopTimer();
            ad.setLoaded(true);
            ad.setLoading(false);
            ad.logReqAdResponse(0);
        }

        AdLogUtil.Log().d(TAG, "on alliance ad  load");
        if (listener != null) {
            listener.onAllianceLoad(list);
        }
    }

    @Override
    public void onAllianceError(TAdErrorCode errorCode) {
        if (ad != null) {
            ad.stopTimer();
            ad.setLoaded(false);
            ad.setLoading(false);
            ad.logReqAdResponse(errorCode.getErrorCode());
        }

        AdLogUtil.Log().d(TAG, "on alliance error");
        if (listener != null) {
            listener.onAllianceError(errorCode);
        }
    }

    @Override
    public void onAllianceStart() {
        if (listener != null) {
            listener.onAllianceStart();
        }
    }

    @Override
    public void onShow() {
        AdLogUtil.Log().d(TAG, "on show");
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void onClicked() {
        AdLogUtil.Log().d(TAG, "on click");
        if (listener != null) {
            listener.onClicked();
        }
    }

    @Override
    public void onClosed() {
        AdLogUtil.Log().d(TAG, "on close");
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onClickIntercept(InterceptAdapter adapter) {
        if (listener != null) {
            listener.onClickIntercept(adapter);
        }
    }


}
