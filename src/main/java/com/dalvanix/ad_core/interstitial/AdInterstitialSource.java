/*
 * A loaded interstitial that takes an interaction listener and adds destroy() to the render and
 * show steps.
 */
package com.dalvanix.ad_core.interstitial;

public interface AdInterstitialSource extends AdInterstitialRender {

    AdInterstitialSource setAdInterstitialInteractionListener(AdInterstitialInteractionListener listener);

    void destroy();
}
