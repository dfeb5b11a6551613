/*
 * Turns ad lifecycle moments (load requests, fills, errors, shows, clicks, closes, media and
 * timing events) into tracking events. Each method builds an AdEvent from the ad id, a status
 * number and an action string, then hands the event's Bundle to Tracker.track under a fixed TID.
 * Tracker.track sends it to the Athena tracker and, when a listener is set, to the Firebase
 * callback. Only the two load reports read a live status from StatusUtil using the Context. Most
 * others send the fixed status 5, while the error, media-load, media-error and native-show reports
 * put a caller-supplied number in the status slot.
 */
package com.transsion.sspadsdk.athena;

import android.content.Context;

import com.transsion.sspadsdk.athena.event.AdEvent;
import com.transsion.sspadsdk.util.StatusUtil;

public class AdEventReporter {

    /**
     * ad_native_load 开始加载广告
     */
    public static void reportNativeLoad(Context context,int adId, String action) {
        // Status is computed at report time from the Context, so two load reports for the same ad
        // can carry different statuses.
        int status = StatusUtil.getStatus(context);
        AdEvent event = new AdEvent(adId,status,action);
        Tracker.track(Tracker.TID.AD_NATIVE_LOAD, event.getBundle());
    }

    /**
     * ad_banner_load 开始加载广告
     */
    public static void reportBannerLoad(Context context,int adId, String action) {
        int status = StatusUtil.getStatus(context);
        AdEvent event = new AdEvent(adId,status,action);
        Tracker.track(Tracker.TID.AD_BANNER_LOAD, event.getBundle());
    }

    /**
     * ad_fill 广告填充
     */
    public static void reportFill(int adId, String action) {
        // Fill, like the other reports without a number parameter, sends the fixed status 5; the
        // slot id is still looked up from adId inside AdEvent.
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_FILL,event.getBundle());
    }

    /**
     * 广告加载失败
     */
    public static void reportError(int adId,int type, String action) {
        // The type argument travels in the event's status field, so error kinds are told apart
        // there rather than by a separate key.
        AdEvent event = new AdEvent(adId,type,action);
        Tracker.track(Tracker.TID.AD_ERROR,event.getBundle());
    }

    /**
     * 广告展示
     */
    public static void reportShow(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_SHOW,event.getBundle());
    }

    /**
     * 广告点击
     */
    public static void reportClick(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_CLICK,event.getBundle());
    }


    /**
     * 广告关闭
     */
    public static void reportClosed(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_CLOSED,event.getBundle());
    }


    /**
     * 广告Media开始
     */
    public static void reportMediaStart(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_MEDIA_START,event.getBundle());
    }

    /**
     * 广告Media加载
     */
    public static void reportMediaLoad(int adId,int error,String action) {
        // Here the status field holds the media load error code exactly as the caller passes it.
        AdEvent event = new AdEvent(adId,error,action);
        Tracker.track(Tracker.TID.AD_MEDIA_LOAD,event.getBundle());
    }

    /**
     * 广告MediaError
     * @param error 错误码
     */
    public static void reportMediaError(int adId,int error,String action) {
        AdEvent event = new AdEvent(adId,error,action);
        Tracker.track(Tracker.TID.AD_MEDIA_ERROR,event.getBundle());
    }

    /**
     * 广告超时上报
     */
    public static void reportTimeOut(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_TIME_OUT,event.getBundle());
    }

    /**
     * 点击关闭按钮上报
     */
    public static void reportClickToClose(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_CLICK_TO_CLOSE,event.getBundle());
    }


    /**
     * 广告时间到达上报
     */
    public static void reportTimeReach(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_TIME_REACH,event.getBundle());
    }

    /**
     * 横幅广告位展示上报
     */
    public static void reportBannerShow(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_BANNER_SHOW,event.getBundle());
    }

    /**
     * 原生广告展示上报
     */
    public static void reportNativeShow(int adId, int source, String action){
        // The source number replaces the status; NativeAdLoaderBase passes the ad info's source,
        // so adId 1001 with source 3 gives status 3 and action "1001_inflateAd_3".
        AdEvent event = new AdEvent(adId,source,action);
        Tracker.track(Tracker.TID.AD_NATIVE_SHOW,event.getBundle());

    }

    /**
     * 原生广告位展示上报
     */
    public static void reportNativeScenesShow(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_NATIVE_SCENES_SHOW,event.getBundle());
    }

    /**
     * 原生广告位点击上报
     */
    public static void reportNativeScenesClick(int adId, String action) {
        AdEvent event = new AdEvent(adId,5,action);
        Tracker.track(Tracker.TID.AD_NATIVE_SCENES_CLICK,event.getBundle());
    }

}
