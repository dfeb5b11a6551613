/*
 * Callbacks a loader fires when its ad is shown or clicked.
 */
package com.transsion.sspadsdk.ads;

public interface AdInteractionListener {
    void onAdShown();
    void onAdClicked();
}
