/*
 * Event callbacks for one ad placement, each carrying its integer ad id; AdLoader forwards the
 * SDK's alliance and mediation callbacks here, and DefaultAdListener turns each into a debug log
 * line and an analytics report.
 */
package com.transsion.sspadsdk.ads;

import com.zero.common.bean.TAdErrorCode;

/*******************************************************************************
 * Description: 广告listerner
 *
 *
 *******************************************************************************/

public interface AdListener {

    void onAllianceLoad(int adId);
    void onShow(int adId);
    void onAllianceError(TAdErrorCode errorCode,int adId);

    void onMediationStartLoad(int adId);
    void onTimeOut(int adId);

    void onClickToClose(int adId);
    void onTimeReach(int adId);
    void onClicked(int adId);

    void onClosed(int adId);
    void onMediationError(TAdErrorCode errorCode,int adId);

    /**
     * mediaId is the mediation platform type received from the SDK, and it comes before the ad id.
     */
    void onMediationLoad(int mediaId,int adId);



}
