/*
 * AdCache uses isExpired to drop ads, and getPriority then getValidTimeLimit to rank them.
 * destroyAd releases an ad dropped as expired.
 */
package com.zero.common.interfacz;

/**
 * An ad that can sit in the mediation pool (AdCache): its age, source, priority and ids.
 */
public interface ICacheAd {

    boolean isExpired();

    long getValidTimeLimit();

    void setAdSource(int adSource);

    int getAdSource();

    int getPriority();

    String getPlacementId();

    String getCid();

    int getAdType();

    void destroyAd();
}
