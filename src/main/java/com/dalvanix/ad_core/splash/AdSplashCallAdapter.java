/*
 * Passes load to the wrapped splash call and relays its three outcomes (a loaded source, an error
 * or a timeout) to the callbacks that were registered through the base class.
 */
package com.dalvanix.ad_core.splash;

/**
 * load() does nothing until setCall; an event that arrives with no callback registered is dropped.
 */
public class AdSplashCallAdapter extends BaseAdSplashCall {
    private AdSplashCall mCall;

    /**
     * AdSplashCall has no destroy, so load is the only call forwarded to the wrapped call.
     */
    public void setCall(AdSplashCall call) {
        this.mCall = call;
    }

    @Override
    public void load() {
        if(mCall != null) {
            mCall.load();
        }
    }

    public void didAdLoad(AdSplashSource ad) {
        if(loadCallback != null) {
            loadCallback.invoke(ad);
        }
    }

    public void didAdError(Error err) {
        if(errorCallback != null) {
            errorCallback.invoke(err);
        }
    }

    /**
     * Runs on the caller's thread; the value is passed on unchanged.
     */
    public void didAdTimeout(Integer time) {
        if(timeoutCallback != null) {
            timeoutCallback.invoke(time);
        }
    }
}
