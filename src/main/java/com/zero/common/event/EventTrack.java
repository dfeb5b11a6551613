/*
 * Turns TrackInfor records into analytics events. Each logEvent method that takes a TrackInfor
 * copies a chosen subset of its fields into EventParams under TrackField keys. It then sends them
 * through a new AthenaEventTrack to one of three ids: AD_POOL, AD_CONFIG or AD_NETWORK. Callers
 * share one object obtained from getInstance. An optional CustomEventTrack, stored by
 * setCustomEventTrack, receives a smaller Bundle copy of some events under CustomTrackEvent names.
 * Every method taking a TrackInfor returns without reporting when it is null, and the custom copy
 * is skipped while no callback is set.
 */
package com.zero.common.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.transsion.athena.config.EventParams;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.TrackConstants.CustomTrackEvent;
import com.zero.common.event.TrackConstants.TrackEvent;
import com.zero.common.event.TrackConstants.TrackField;

public class EventTrack {
    private String TAG = "EventTrack";
    private static EventTrack eventTrack;
    /**
     * Stays null until setCustomEventTrack is called. Each method reads it at call time, so a
     * callback set later applies only to events logged afterwards.
     */
    private CustomEventTrack customEventTrack;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating their own object.
     */
    public static EventTrack getInstance() {
        if (eventTrack == null) {
            synchronized (EventTrack.class) {
                if (eventTrack == null) {
                    eventTrack = new EventTrack();
                }
            }
        }
        return eventTrack;
    }

    //上报应用广告位全量数据请求
    public void logEventReqAll(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            track.logEvent(TrackEvent.REQUEST_NETWORK_SLOT, params, TrackConstants.AD_POOL);

            if (customEventTrack != null) {
                Bundle data = new Bundle();
                data.putInt(TrackField.AID, info.getAid());
                customEventTrack.track(CustomTrackEvent.REQUEST_NETWORK_SLOT, data);
            }
        }
    }

    //上报应用广告位全量数据请求返回
    public void logEventReqAllResponse(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.CODE, info.getCode());
            track.logEvent(TrackEvent.REQUEST_NETWORK_SLOT_RESPONSE, params, TrackConstants.AD_POOL);

            if (customEventTrack != null) {
                Bundle data = new Bundle();
                data.putInt(TrackField.AID, info.getAid());
                data.putInt(TrackField.CODE, info.getCode());
                customEventTrack.track(CustomTrackEvent.REQUEST_NETWORK_SLOT_RESPONSE, data);
            }
        }
    }

    //广告请求
    public void logEventLoadAd(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.CODE, info.getCode());
            track.logEvent(TrackEvent.REQUEST_AD_POOL, params, TrackConstants.AD_POOL);

            if (info.getCode() == 0) {
                trackCustomEvent(CustomTrackEvent.REQUEST_AD_POOL, info.getSid());
            }
        }
    }

    //取消广告请求
    public void logEventCancelReq(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            track.logEvent(TrackEvent.CANCEL_REQUEST, params, TrackConstants.AD_POOL);

            if (customEventTrack != null) {
                trackCustomEvent(CustomTrackEvent.CANCEL_REQUEST, info.getSid());
            }
        }
    }

    //广告请求返回
    public void logEventLoadAdResponse(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.CODE, info.getCode());
            track.logEvent(TrackEvent.REQUEST_AD_POOL_RESULT, params, TrackConstants.AD_POOL);

            if (info.getCode() == 0) {
                trackCustomEvent(CustomTrackEvent.REQUEST_AD_POOL_RESULT, info.getSid());
            }
        }
    }

    //广告获取
    public void logEventUseAd(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            track.logEvent(TrackEvent.USE_AD, params, TrackConstants.AD_POOL);
        }
    }

    //广告填充
    public void logEventAdPoolFill(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.NW, info.getNwId());
            params.putString(TrackField.PMID, info.getNwpid());
            track.logEvent(TrackEvent.AD_POOL_FILL, params, TrackConstants.AD_POOL);

            trackCustomEvent(CustomTrackEvent.AD_POOL_FILL, info.getSid());
        }
    }

    //广告池广告失效
    public void logEventAdExpired(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.NW, info.getNwId());
            params.putString(TrackField.PMID, info.getNwpid());
            track.logEvent(TrackEvent.AD_POOL_EXPIRED, params, TrackConstants.AD_POOL);
        }
    }

    //请求ssp server
    public void logEventRequestSSPServer(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            track.logEvent(TrackEvent.REQUEST_SSP_SERVER, params, TrackConstants.AD_POOL);

            trackCustomEvent(CustomTrackEvent.REQUEST_SSP_SERVER, info.getSid());
        }
    }

    //请求ssp server response
    public void logEventRequestSSPServerResult(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.CODE, info.getCode());
            track.logEvent(TrackEvent.REQUEST_SSP_SERVER_RESPONSE, params, TrackConstants.AD_POOL);
        }
    }

    //请求AD network
    public void logEventNetworkReq(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.NW, info.getNwId());
            params.putString(TrackField.PMID, info.getNwpid());
            track.logEvent(TrackEvent.NETWORK_REQUEST, params, TrackConstants.AD_NETWORK);

            if (customEventTrack != null) {
                Bundle data = new Bundle();
                data.putString(TrackField.SID, info.getSid());
                data.putInt(TrackField.NW, info.getNwId());
                customEventTrack.track(CustomTrackEvent.NETWORK_REQUEST, data);
            }
        }
    }


    //请求AD network loaded
    public void logEventNetworkFill(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.NW, info.getNwId());
            params.putString(TrackField.PMID, info.getNwpid());
            params.putInt(TrackField.CODE, info.getCode());
            params.putLong(TrackField.COST, info.getCost());
            track.logEvent(TrackEvent.NETWORK_AD_LOADED, params, TrackConstants.AD_NETWORK);

            if (customEventTrack != null && info.getCode() == 0) {
                Bundle data = new Bundle();
                data.putString(TrackField.SID, info.getSid());
                data.putInt(TrackField.NW, info.getNwId());
                customEventTrack.track(CustomTrackEvent.NETWORK_AD_LOADED, data);
            }
        }
    }


    //广告展示
    public void logEventNetworkImp(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.NW, info.getNwId());
            params.putString(TrackField.PMID, info.getNwpid());
            track.logEvent(TrackEvent.NETWORK_AD_IMP, params, TrackConstants.AD_NETWORK);

            if (customEventTrack != null) {
                Bundle data = new Bundle();
                data.putString(TrackField.SID, info.getSid());
                data.putInt(TrackField.NW, info.getNwId());
                customEventTrack.track(CustomTrackEvent.NETWORK_AD_IMP, data);
            }
        }
    }

    //广告点击
    public void logEventNetworkClick(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            params.putInt(TrackField.NW, info.getNwId());
            params.putString(TrackField.PMID, info.getNwpid());
            track.logEvent(TrackEvent.NETWORK_AD_CLICK, params, TrackConstants.AD_NETWORK);

            if (customEventTrack != null) {
                Bundle data = new Bundle();
                data.putString(TrackField.SID, info.getSid());
                data.putInt(TrackField.NW, info.getNwId());
                customEventTrack.track(CustomTrackEvent.NETWORK_AD_CLICK, data);
            }
        }
    }

    //请求广告位配置
    public void logEventConfigReq(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());
            track.logEvent(TrackEvent.REQUEST_CONFIG, params, TrackConstants.AD_CONFIG);

            trackCustomEvent(CustomTrackEvent.REQUEST_CONFIG, info.getSid());
        }
    }

    /**
     * Sends both ccode and code. Which constructor built the record decides ccode: the
     * eight-argument form gives 0, and forms without ccode leave -1. The custom copy is sent only
     * when code is 0.
     */
    public void logEventConfigResponse(@NonNull TrackInfor info) {
        if (info != null) {
            ITrack track = new AthenaEventTrack();
            EventParams params = new EventParams();
            params.putString(TrackField.CID, info.getCid());
            params.putString(TrackField.SID, info.getSid());
            params.putInt(TrackField.AID, info.getAid());
            params.putString(TrackField.TK, info.getTk());
            params.putInt(TrackField.AD_TYPE, info.getAdt());
            params.putString(TrackField.SDK_VERSION, info.getSdkv());
            params.putInt(TrackField.APP_VERSION, info.getAppv());
            params.putInt(TrackField.NET_TYPE, info.getNetType());

            params.putInt(TrackField.CCODE, info.getCcode());
            params.putInt(TrackField.CODE, info.getCode());

            track.logEvent(TrackEvent.REQUEST_CONFIG_RESULT, params, TrackConstants.AD_CONFIG);

            if (info.getCode() == 0) {
                trackCustomEvent(CustomTrackEvent.REQUEST_CONFIG_RESULT, info.getSid());
            }
        }
    }

    //自定义事件上报
    public void logEventCustom(String event, EventParams params, int athenaId) {
        if (params != null) {
            ITrack track = new AthenaEventTrack();
            track.logEvent(event, params, athenaId);
        }
    }

    /**
     * Receives a CustomTrackEvent name and a Bundle keyed with TrackField names, so both reports
     * share field names.
     */
    public interface CustomEventTrack {
        void track(String event, Bundle bundle);
    }

    /**
     * Replacing the callback redirects later copies; passing null turns the copies off.
     */
    public void setCustomEventTrack(CustomEventTrack customEventTrack) {
        this.customEventTrack = customEventTrack;
    }

    /**
     * Builds a Bundle holding only sid. Methods can call it without their own null check, because
     * it returns early when no callback is set.
     */
    private void trackCustomEvent(String event, String sid) {
        if (customEventTrack == null) return;
        Bundle data = new Bundle();
        data.putString(TrackField.SID, sid);
        customEventTrack.track(event, data);
    }
}
