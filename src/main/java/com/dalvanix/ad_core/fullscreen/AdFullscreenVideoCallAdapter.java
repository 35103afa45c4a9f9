/*
 * load() forwards to the inner call set through setCall, if there is one. didAdLoad and didAdError
 * pass results to the load and error callbacks stored in the base class, and skip the call when
 * the callback is null.
 */
package com.dalvanix.ad_core.fullscreen;

public class AdFullscreenVideoCallAdapter extends BaseAdFullscreenVideoCall {
    private AdFullscreenVideoCall mCall;

    public void setCall(AdFullscreenVideoCall call) {
        this.mCall = call;
    }

    @Override
    public void load() {
        if(mCall != null) {
            mCall.load();
        }
    }
    public void didAdLoad(AdFullscreenVideoSource ad) {
        if(loadCallback != null) {
            loadCallback.invoke(ad);
        }
    }

    public void didAdError(Error err) {
        if(errorCallback != null) {
            errorCallback.invoke(err);
        }
    }
}
