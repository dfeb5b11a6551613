/*
 * Interstitial ad contract extending Iad with show, a loaded check and a resume hook.
 */
package com.zero.common.interfacz;

public interface IadInterstitial extends Iad {

    void show();

    boolean isLoaded();

    void onResume();
}
