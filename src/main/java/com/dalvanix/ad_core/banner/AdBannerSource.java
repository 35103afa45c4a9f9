/*
 * A loaded banner; its setters return the source, so configuration chains.
 */
package com.dalvanix.ad_core.banner;

public interface AdBannerSource extends AdBannerRender {

    AdBannerSource setSliderIntervalTime(int time);

    AdBannerSource setInteractionListener(AdBannerInteractionListener listener);

    void destroy();
}
