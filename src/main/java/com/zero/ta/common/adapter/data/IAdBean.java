/*
 * Read-only view of one ad's tracking URLs, request id, cache count, splash image and countdown.
 */
package com.zero.ta.common.adapter.data;

/**
 * ad内容数据
 *
 */

public interface IAdBean {

   String getImpTrackUrl();

    String getClickTrackUrl();

    String getRid();

    String getCacheNum();

    String getSplashImageUrl();

    int getSplashCountTime();
}
