/*
 * Fallback AdListener that every AdLoader starts with. Each callback writes a debug line under one
 * fixed log tag and forwards the event to the matching AdEventReporter method. The reported label
 * is the ad id, an underscore and the callback name; for example, ad 42 being shown gives
 * 42_onShow.
 */
package com.transsion.sspadsdk.ads;

import com.transsion.sspadsdk.athena.AdEventReporter;
import com.transsion.sspadsdk.util.LogUtil;
import com.zero.common.bean.TAdErrorCode;

public class DefaultAdListener implements AdListener {
    @Override
    public void onAllianceLoad(int adId) {
        LogUtil.debug("ssp_ad_AdkListener", "onAllianceLoad no info_adId = " + adId);
        // The fill label carries an extra _2 suffix, so ad 42 reports 42_onAllianceLoad_2 rather
        // than the bare callback name.
        AdEventReporter.reportFill(adId, adId + "_onAllianceLoad_2");
    }

    @Override
    public void onAllianceError(TAdErrorCode errorCode, int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onAllianceError_adId = " + adId + " errorCode = "+ errorCode);
        // Only the numeric code from the error object is reported; a null errorCode throws a
        // NullPointerException on this call.
        AdEventReporter.reportError(adId,errorCode.getErrorCode(), adId + "_onAllianceError");
    }

    @Override
    public void onShow(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onShow_adId = " + adId);
        AdEventReporter.reportShow(adId, adId + "_onShow");
    }

    @Override
    public void onClicked(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onClicked_adId = " + adId);
        AdEventReporter.reportClick(adId, adId + "_onClicked");
    }

    @Override
    public void onClosed(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onClosed_adId = " + adId);
        AdEventReporter.reportClosed(adId, adId + "_onClosed");
    }

    @Override
    public void onMediationStartLoad(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onMediationStartLoad_adId = " + adId);
        // Marks the start of mediation loading for this ad id.
        AdEventReporter.reportMediaStart(adId, adId + "_onMediationStartLoad");

    }

    @Override
    public void onMediationLoad(int mediaId, int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onMediationLoad type = "+ mediaId +"_adId = " + adId);
        // Reports the ad id first and the platform type second, the reverse of the callback's
        // parameter order.
        AdEventReporter.reportMediaLoad(adId, mediaId, adId + "_onMediationLoad");
    }

    @Override
    public void onMediationError(TAdErrorCode errorCode, int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onMediationError_adId = " + adId + " errorCode = "+ errorCode);
        // Handled like alliance errors but sent to the mediation error report, and a null
        // errorCode throws here as well.
        AdEventReporter.reportMediaError(adId,errorCode.getErrorCode(), adId + "_onMediationError");
    }

    @Override
    public void onTimeOut(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onTimeOut_adId = " + adId);
        // Timeouts get their own report rather than going through the error path.
        AdEventReporter.reportTimeOut(adId, adId + "_onTimeOut");

    }

    @Override
    public void onClickToClose(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onClickToClose_adId = " + adId);
        // Close-by-click is reported separately from onClosed.
        AdEventReporter.reportClickToClose(adId, adId + "_onClickToClose");

    }

    @Override
    public void onTimeReach(int adId) {
        LogUtil.debug("ssp_ad_AdkListener","onTimeReach_adId = " + adId);
        AdEventReporter.reportTimeReach(adId, adId + "_onTimeReach");

    }
}
