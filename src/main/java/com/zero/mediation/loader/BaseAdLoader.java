/*
 * Holds the request body, timeout timer and current ad for one ad loader. loadAd passes the stored
 * body through the overridable buildRequestBody hook, hands the result to the ad and then starts
 * its load. destroy works in a fixed order: it destroys the ad, clears the references and then
 * resets the timer. The nested listener looks up the alliance listener from its stored body on
 * every callback, so setBody redirects later events.
 */
package com.zero.mediation.loader;

import android.support.annotation.NonNull;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.ta.common.util.TimeoutTimer;

import java.util.List;

public abstract class BaseAdLoader<T extends Iad> {
    protected TimeoutTimer timer;
    protected TAdRequestBody requestBody;
    protected T currentAd;


    public final void setRequestBody(@NonNull TAdRequestBody body) {
        requestBody = body;
    }

    public final void setTimer(TimeoutTimer timer) {
        this.timer = timer;
    }

    /**
     * Resets the timer task and drops the reference, so a second call, or a call before setTimer,
     * does nothing.
     */
    public void stopTimer() {
        if(timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
    }
    /**
     * Precondition: currentAd must already be set, because this method does not check it for null.
     */
    public void loadAd() {
        currentAd.setRequestBody(buildRequestBody(requestBody));
        currentAd.loadAd();
    }

    public void destroy() {
        if(currentAd != null) {
            currentAd.destroyAd();
        }
        requestBody = null;
        currentAd = null;
        stopTimer();
    }

    /**
     * The default hook ignores parent and returns the stored body unchanged. Subclasses can build
     * a separate body for each ad instead.
     */
    protected TAdRequestBody buildRequestBody(TAdRequestBody parent) {
        return requestBody;
    }


    /* forwards callbacks to the listener of the saved request body */
    public static class ForwardingListener extends TAdAllianceListener {
        protected TAdRequestBody body;

        public ForwardingListener(@NonNull TAdRequestBody body) {
            this.body = body;
        }

        public void setBody(TAdRequestBody requestBody) {
            body = requestBody;
        }

        /**
         * The listener is looked up on each callback rather than kept. A null body, or a body
         * without a listener, quietly drops the event.
         */
        private TAdAllianceListener getAllianceListener() {
            return body != null ? body.getAllianceListener() : null;
        }

        @Override
        public void onAllianceError(TAdErrorCode e) {
            TAdAllianceListener l = getAllianceListener();
            if (l != null) l.onAllianceError(e);
        }

        @Override
        public void onShow() {
            TAdAllianceListener l = getAllianceListener();
            if (l != null) l.onShow();
        }

        @Override
        public void onClicked() {
            TAdAllianceListener l = getAllianceListener();
            if (l != null) l.onClicked();
        }

        @Override
        public void onClosed() {
            TAdAllianceListener l = getAllianceListener();
            if (l != null) l.onClosed();
        }

        /**
         * The native info list is not passed on, and the outer listener receives the no-argument
         * load callback.
         */
        @Override
        public void onAllianceLoad(List<TAdNativeInfo> tAdNativeInfoList) {
            TAdAllianceListener l = getAllianceListener();
            if (l != null) l.onAllianceLoad();
        }

        @Override
        public void onClickIntercept(InterceptAdapter interceptAdapter) {
            TAdAllianceListener l = getAllianceListener();
            if (l != null) l.onClickIntercept(interceptAdapter);
        }
    }
}
