/*
 * Listener base with an empty method for each ad event: load start and end, error, timeout, close,
 * exposure, native results and clicks. Subclasses override only the events they handle.
 */
package com.zero.ta.common.callback;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.error.AdError;

import java.util.List;

/**
 * 广告回调
 */
public abstract class AdCallback {

    /*以下回调，进行UI操作时，自己放到主线程*/
    /* 广告开始加载 */
    public void onAdStart(){
        
    }

    /* 广告加载结束 */
    public void onAdEnd(){
        
    }

    /* 广告失败 */
    public void onError(AdError adError){
        
    }

    /*loading超时*/
    public void onTimeOut(){
        
    }

    /*广告关闭*/
    public void onAdClose(){
        
    }

    /*
    * 广告曝光
    * */
    public void onAdExpose(){} /*曝光*/

    /*
    * 广告拉取成功
    * */
    public void onNativeInfo(TaNativeInfo info){};

    /*
    * 广告多条拉取
    * */
    public void onNativeList(List<TaNativeInfo> list){};

    public void onNativeClick(TaNativeInfo info){}
}
