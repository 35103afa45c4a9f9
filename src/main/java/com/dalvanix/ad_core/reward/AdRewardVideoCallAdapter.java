/*
 * load() forwards to the inner reward call once setCall has supplied it. didLoad and didError hand
 * the loaded ad or error to the callbacks registered on the base class, and skip the call when the
 * callback is null.
 */
package com.dalvanix.ad_core.reward;

public class AdRewardVideoCallAdapter extends BaseAdRewardVideoCall {
    private AdRewardVideoCall mCall;

    @Override
    public void load() {
        if(mCall != null) {
            mCall.load();
        }
    }

    public void setCall(AdRewardVideoCall call) {
        this.mCall = call;
    }

    public void didLoad(AdRewardVideoSource ad) {
        if(onAdLoadCallback != null) {
            onAdLoadCallback.invoke(ad);
        }
    }

    public void didError(Error err) {
        if(onAdErrorCallback != null) {
            onAdErrorCallback.invoke(err);
        }
    }
}
