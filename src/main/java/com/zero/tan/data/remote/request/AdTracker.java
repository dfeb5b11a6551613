package com.zero.tan.data.remote.request;

import android.net.Uri;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.zero.ta.common.util.Loggers;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.bean.response.TagsBean;

import java.util.List;

/**
 *
 * 广告上报加载展示，点击
 */

public class AdTracker {


    /**
     * 广告加载展示上报
     */


    public static void reportImpressions(String url, List<ImptrackersBean> impressionList, String cacheNum
                                 ) {
        Loggers.tanLogger.debug("上报广告加载展示");

        if (null != impressionList ) {


            for(ImptrackersBean imptracker: impressionList){


                String trackUrl = imptracker.getUrl();

                if(null != imptracker && null != imptracker.getTags()){


                    for(TagsBean tag: imptracker.getTags()){
                        if(null != tag && "ts".equals(tag.getKey()) && imptracker.getUrl().contains(tag.getValue())){

                            trackUrl = imptracker.getUrl().replace(tag.getValue(), System.currentTimeMillis()+"");
                        }


                    }



                }

                new StatisticsRequest()
                        .setCacheNum(cacheNum)
                        .setUrl(trackUrl)
                        .loadAd();
                reportLoaded(trackUrl, cacheNum);
            }




        } else {



            if(!TextUtils.isEmpty(url)){
                new StatisticsRequest()
                        .setCacheNum(cacheNum)
                        .setUrl(url)
                        .loadAd();
                reportLoaded(url, cacheNum);
            }

        }


    }


    /**
     * 广告点击上报
     */

    public static void reportClicks(String url, List<ClickUrlBean> clickUrlList, String offlineCache, float x, float y) {
        Loggers.tanLogger.debug("上报广告点击");

        if (null != clickUrlList ) {


            for(ClickUrlBean bean :  clickUrlList){

                String clickUrl = bean.getUrl();


                if(null != bean && null != bean.getTags()){

                    for(TagsBean tag: bean.getTags()){
                        if(null != tag && "ts".equals(tag.getKey()) && bean.getUrl().contains(tag.getValue())){

                            clickUrl = bean.getUrl().replace(tag.getValue(), System.currentTimeMillis()+"");
                        }

                        if( "x,y".equals(tag.getValue()) && clickUrl.contains("=xy")){
                            clickUrl =  clickUrl.replace("=xy", "="+x+","+y);
                        }

                    }



                }


                new StatisticsRequest()
                        .setCacheNum(offlineCache)
                        .setUrl(clickUrl)
                        .setClickPoint(new StatisticsRequest.ClickPoint(x, y))
                        .loadAd();

                reportClickPoint(clickUrl, x, y);
            }




        } else {
            if(!TextUtils.isEmpty(url)){
                new StatisticsRequest()
                        .setCacheNum(offlineCache)
                        .setUrl(url)
                        .loadAd();
                reportClickPoint(url, x, y);
            }

        }
    }


    /**
     * 开屏跳过
     */

    public static  void reportSplashSkip(String url) {
        Loggers.tanLogger.debug("上报广告开屏跳过");
        if (!TextUtils.isEmpty(url)) {
            new StatisticsRequest()
                    .setUrl(url)
                    .loadAd();
        }
    }



    private static void reportLoaded(String url, String offlineCache) {
        Uri uri = Uri.parse(url);

        new EventParams()
                .putString("version", uri.getQueryParameter("sdkv"))
                .putString("sid", uri.getQueryParameter("sid"))
                .putString("cid", uri.getQueryParameter("cid"))
                .putString("rts", uri.getQueryParameter("rts"))
                .putString("cache_num", offlineCache)
                .putString("url", url);
    }


    private static void reportClickPoint(String url, float x, float y){
        Uri uri = Uri.parse(url);

        new EventParams()
                .putString("version", uri.getQueryParameter("sdkv"))
                .putString("sid", uri.getQueryParameter("sid"))
                .putString("cid",uri.getQueryParameter("cid"))
                .putString("rts", uri.getQueryParameter("rts"))
                .putFloat("x", x)
                .putFloat("y", y)
                .putString("url", url);
    }

}
