// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by any registry: only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows an entity's frame; startAnimation() shows it (the stand-in entities are still frames). */
public class SVGAImageView extends ImageView {

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
    }
}
