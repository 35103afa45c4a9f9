// Stand-in for MZBannerView (com.zhouwei.mzbanner), not served by any registry: only the members this app calls, written from its callers.
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes one page view (createView) and fills it with the page's item (onBind, right after). */
public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
