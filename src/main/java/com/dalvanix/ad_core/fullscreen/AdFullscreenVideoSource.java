/*
 * A loaded fullscreen ad that renders itself and returns itself when given a listener.
 */
package com.dalvanix.ad_core.fullscreen;

public interface AdFullscreenVideoSource extends AdFullscreenVideoRender {

    AdFullscreenVideoSource setAdFullscreenVideoInteractionListener(AdFullscreenVideoListener listener);
}
