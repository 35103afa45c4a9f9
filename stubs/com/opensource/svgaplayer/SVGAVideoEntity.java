// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by any registry: only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

/** A decoded animation; this stand-in holds a single still frame. */
public class SVGAVideoEntity {
    final Bitmap frame;

    SVGAVideoEntity(Bitmap frame) {
        this.frame = frame;
    }
}
