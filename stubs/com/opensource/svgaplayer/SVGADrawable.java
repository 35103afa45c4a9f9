// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by any registry: only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.graphics.drawable.BitmapDrawable;

/** Draws the entity's frame. */
public class SVGADrawable extends BitmapDrawable {

    public SVGADrawable(SVGAVideoEntity videoItem) {
        super(null, videoItem.frame);
    }
}
