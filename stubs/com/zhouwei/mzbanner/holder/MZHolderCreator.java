// Stand-in for MZBannerView (com.zhouwei.mzbanner), not served by any registry: only the members this app calls, written from its callers.
package com.zhouwei.mzbanner.holder;

/** Hands out a holder for each page the banner builds. */
public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
