/*
 * Bridges a banner call to code that loads elsewhere: load and destroy are passed to the wrapped
 * call, and that code reports back through didAdLoad and didAdError, which hand the result to the
 * callbacks registered with onLoad and onError.
 */
package com.dalvanix.ad_core.banner;

import java.util.List;

/**
 * load and destroy do nothing until setCall is given a call.
 */
public class AdBannerCallAdapter extends BaseAdBannerCall {
    private AdBannerCall mCall;

    /**
     * Can be replaced or set to null at any time; later load and destroy reach only the current
     * call.
     */
    public void setCall(AdBannerCall call) {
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

    public void didAdLoad(List<AdBannerSource> adList) {
        if(onLoadCallback != null) {
            onLoadCallback.invoke(adList);
        }
    }

    public void didAdError(Error err) {
        if(onErrorCallback != null) {
            onErrorCallback.invoke(err);
        }
    }
}
