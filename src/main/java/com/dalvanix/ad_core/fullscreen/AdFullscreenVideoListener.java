/*
 * Events from a fullscreen video while it is shown: show and bar click with event maps, close,
 * completion and skip.
 */
package com.dalvanix.ad_core.fullscreen;

import java.util.Map;

public interface AdFullscreenVideoListener {
    void onAdShow(Map<String, Object> event);
    void onAdVideoBarClick(Map<String, Object> event);
    void onAdClose();
    void onVideoComplete();
    void onSkippedVideo();
}
