/*
 * Adds loading controls to the pool contract: setId and setRequestBody configure the ad, loadAd
 * starts it and stopLoader halts it.
 */
package com.zero.common.interfacz;

import com.zero.common.bean.TAdRequestBody;

/**
 * One source's loadable ad, as the mediation loaders drive it.
 */
public interface Iad extends ICacheAd {

    void loadAd();

    void setId(String id);

    void setRequestBody(TAdRequestBody requestBody);

    TAdRequestBody getRequestBody();

    void stopLoader();

    void setDelay(int delay);

    int getDelay();
}
