/*
 * Bridges an interstitial call to code that loads elsewhere: load and destroy are passed to the
 * wrapped call, and that code reports back through didLoad and didError, which hand the result to
 * the callbacks registered with onAdLoad and onAdError.
 */
package com.dalvanix.ad_core.interstitial;

import java.util.List;

/**
 * load and destroy do nothing until setCall is given a call.
 */
public class AdInterstitialCallAdapter extends BaseAdInterstitialCall {
    private AdInterstitialCall mCall;

    public void setCall(AdInterstitialCall call) {
        mCall = call;
    }

    @Override
    public void load() {
        if(mCall != null) {
            mCall.load();
        }
    }

    @Override
    public void destroy() {
        if(mCall != null) {
            mCall.destroy();
        }
    }

    /**
     * Runs on the caller's thread; with no load callback registered the list is dropped.
     */
    public void didLoad(List<AdInterstitialSource> adList) {
        if(loadCallback != null) {
            loadCallback.invoke(adList);
        }
    }

    public void didError(Error err) {
        if(errorCallback != null) {
            errorCallback.invoke(err);
        }
    }
}
