package com.dalvanix.ad_core.express;

/**
 * Setters return a source, so they chain before onDestroy() and render().
 */
public interface AdExpressSource extends AdExpressRender {

    AdExpressSource setAdInteractionListener(AdExpressInteractionListener listener);

    AdExpressSource setSlideIntervalTime(int time);

    AdExpressSource setCanInterruptVideoPlay(boolean canInterrupt);

    void destroy();
}
