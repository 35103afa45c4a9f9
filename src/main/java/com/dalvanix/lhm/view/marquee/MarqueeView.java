/*
 * Shows a vertical ticker of lines, one at a time. Each line is a row with an optional round
 * avatar loaded through Glide and a single ellipsized white text. setMarquees rebuilds every child
 * row and leaves flipping stopped. start must be called again afterwards, and it only flips when
 * there are at least two rows. The next row slides up from below while the current one slides out
 * the top, every INTERVAL ms with ANIM_DURATION ms moves.
 */
package com.dalvanix.lhm.view.marquee;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Notice bar that shows one Marquee (round avatar + one line of text) at a time and scrolls up to
 * the next one every few seconds.
 */
public class MarqueeView extends ViewFlipper {
    /**
     * Time in ms each row stays before the next flip; it includes the slide time.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // The offsets are fractions of the view's own height: the incoming row starts one full
        // height below (1f) and ends in place (0f).
        setInAnimation(slide(1f, 0f));
        // The outgoing row moves from its place to one full height above (-1f), so the two rows
        // travel together.
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Replaces the lines shown.
     */
    public void setMarquees(List<Marquee> marquees) {
        // Stopping first keeps the flipper from advancing while its children are being replaced. A
        // caller has to call start again after this.
        stopFlipping();
        removeAllViews();
        // A null list leaves the view empty and stopped.
        if (marquees == null) {
            return;
        }
        int avatarSize = dp(20);
        for (Marquee marquee : marquees) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            ImageView avatar = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            lp.rightMargin = dp(6);
            line.addView(avatar, lp);
            // With no image URL the avatar is set to GONE. LinearLayout then skips it and its 6dp
            // margin, so the text starts at the row's left edge.
            if (!TextUtils.isEmpty(marquee.getImgUrl())) {
                Glide.with(getContext()).load(marquee.getImgUrl()).apply(RequestOptions.circleCropTransform()).into(avatar);
            } else {
                avatar.setVisibility(GONE);
            }
            TextView title = new TextView(getContext());
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setTextColor(Color.WHITE);
            title.setText(marquee.getTitle());
            line.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Starts scrolling when there is more than one line.
     */
    public void start() {
        // With zero or one row there is nothing to flip to. The isFlipping check keeps repeated
        // calls from restarting the timer.
        if (getChildCount() > 1 && !isFlipping()) {
            startFlipping();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. For example, 20dp at density 2.75 is 55px and 6dp
        // is 16px (16.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
