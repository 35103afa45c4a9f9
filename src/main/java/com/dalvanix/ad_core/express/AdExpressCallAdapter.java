/*
 * Forwards load and destroy to an inner AdExpressCall once setCall has supplied one. The producer
 * pushes results back through didAdLoad and didAdError, which invoke the callbacks registered on
 * the base class. Each of these methods does nothing if its target is null.
 */
package com.dalvanix.ad_core.express;

import java.util.List;

public class AdExpressCallAdapter extends BaseAdExpressCall {
    private AdExpressCall mCall;
    public void setCall(AdExpressCall call) {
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

    public void didAdLoad(List<AdExpressSource> adList) {
        if(loadCallback != null) {
            loadCallback.invoke(adList);
        }
    }

    public void didAdError(Error err) {
        if(errorCallback != null) {
            errorCallback.invoke(err);
        }
    }
}
