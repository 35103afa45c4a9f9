// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members this app calls, written from its callers.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * A full-screen FrameLayout laid over the activity's content (android.R.id.content). The popup's
 * getImplLayoutId() layout is inflated into it once and is the popup content view; touches outside
 * it and the Back key dismiss the popup when the builder allows it (both by default).
 */
public abstract class BasePopupView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context builderContext;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private boolean hasShadowBg = true;
    private XPopupCallback callback;

    private View contentView;
    private boolean created;
    private boolean showing;
    private boolean touchOutside;
    private OnBackPressedCallback backCallback;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /** Called by XPopup.Builder.asCustom with the builder's options. */
    public void applyOptions(Context context, boolean touchOutside, boolean backPressed, boolean shadowBg, XPopupCallback cb) {
        builderContext = context;
        dismissOnTouchOutside = touchOutside;
        dismissOnBackPressed = backPressed;
        hasShadowBg = shadowBg;
        callback = cb;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the content sits in the popup until the popup changes it. */
    int contentGravity() {
        return Gravity.CENTER;
    }

    /** Inflates the impl layout as the popup content; runs once per popup. */
    protected void initPopupContent() {
        if (contentView != null) {
            return;
        }
        int id = getImplLayoutId();
        contentView = id != 0 ? LayoutInflater.from(getContext()).inflate(id, this, false) : new FrameLayout(getContext());
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        FrameLayout.LayoutParams p = lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) lp
                : new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.gravity = contentGravity();
        if (p.gravity == Gravity.BOTTOM) {
            p.width = LayoutParams.MATCH_PARENT;
        }
        contentView.setClickable(true);
        addView(contentView, p);
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected View getPopupContentView() {
        return contentView;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            activity = findActivity(builderContext);
        }
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
            if (callback != null) {
                callback.onCreated();
            }
        }
        if (callback != null) {
            callback.beforeShow();
        }
        setBackgroundColor(hasShadowBg ? 0x7F000000 : 0);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            root = (ViewGroup) activity.getWindow().getDecorView();
        }
        // The popup is added at once, with none of the show and dismiss animations that XPopup
        // plays.
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackKey();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        onShow();
        if (callback != null) {
            callback.onShow();
        }
        return this;
    }

    /** Dismisses the popup ms milliseconds from now (also if it is not shown yet). */
    public void delayDismiss(long ms) {
        MAIN.removeCallbacks(dismissTask);
        MAIN.postDelayed(dismissTask, ms);
    }

    /** Removes the popup; safe to call twice or before it was shown. */
    public void dismiss() {
        MAIN.removeCallbacks(dismissTask);
        if (!showing) {
            return;
        }
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (callback != null) {
            // In this stub the callback's onDismiss runs right after removal; XPopup calls it only
            // once the dismiss animation has finished.
            callback.onDismiss();
        }
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    private void onBackKey() {
        if (callback != null && callback.onBackPressed()) {
            return;
        }
        if (dismissOnBackPressed) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Activities without an OnBackPressedDispatcher get the Back key through the focused popup.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backCallback == null && showing) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            touchOutside = contentView == null || !contentView.getGlobalVisibleRect(r)
                    || !r.contains((int) event.getRawX(), (int) event.getRawY());
        } else if (event.getAction() == MotionEvent.ACTION_UP && touchOutside && dismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
