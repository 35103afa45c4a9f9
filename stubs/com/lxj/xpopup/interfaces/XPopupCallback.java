// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members this app calls, written from its callers.
package com.lxj.xpopup.interfaces;

/** Lifecycle callbacks of a popup shown through XPopup.Builder. */
public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    /** Returns true if the callback handled the back press itself. */
    boolean onBackPressed();
}
