/*
 * A loaded splash ad that takes an interaction listener before it is rendered into a container.
 */
package com.dalvanix.ad_core.splash;

public interface AdSplashSource extends AdSplashRender {

    AdSplashSource setAdInteractionListener(AdSplashInteractionListener listener);
}
