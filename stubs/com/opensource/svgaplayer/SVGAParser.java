// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by any registry: only the members this app calls, written from its callers.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * This stand-in does not read the SVGA animation format: an asset that is a plain image (PNG, JPEG,
 * ...) completes as a one-frame entity; a missing or undecodable asset reports onError().
 */
public class SVGAParser {
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String assetName, ParseCompletion callback) {
        Bitmap frame = null;
        try (InputStream in = context.getAssets().open(assetName)) {
            frame = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }
        if (frame != null) {
            callback.onComplete(new SVGAVideoEntity(frame));
        } else {
            callback.onError();
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
