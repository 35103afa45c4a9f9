/*
 * Binds one goods card per GoodsResponse: member mark, image, discount or tag badge, period,
 * counts, price, action button and a countdown, then opens a details screen on tap. The caller's
 * goodsType decides which labels show; value 3 counts down to the start time, and every other
 * value counts down to the end time. Each bound CountDownView is added to countDownViewList so
 * that finishAdapter can cancel them all. pauseTime stops tick updates from changing the text
 * while the timers keep running.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.view.CountDownView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeGoodsAdapter extends CommonDelegateAdapter<GoodsResponse> {
    /**
     * Values 2 and 3 show a limited-quantity label instead of the applicant count. Value 3 also
     * hides the action button and counts to startTime rather than endTime.
     */
    private int goodsType = 0;

    /**
     * Grows by one entry on every bind, so a recycled view can appear in the list more than once.
     * finishAdapter walks this list.
     */
    private List<CountDownView> countDownViewList = new ArrayList<>();
    /**
     * Checked on every tick inside the countdown listeners, so changing it takes effect without
     * rebinding.
     */
    private boolean pauseTime = false;

    public void setGoodsType(int type) {
        goodsType = type;
    }

    public void setPauseTime(boolean isPause){
        pauseTime = isPause;
    }

    /**
     * Gives one decimal place for a fractional discount, for example 7.5 becomes "7.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public HomeGoodsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, GoodsResponse data, int position) {
        // umsLevel is parsed as an integer, and any value above 0 shows the member mark. A missing
        // joinReq or an empty level hides it.
        if (data.joinReq != null && !TextUtils.isEmpty(data.joinReq.umsLevel)) {
            holder.getView(R.id.tv_goods_member_mark).setVisibility(Integer.parseInt(data.joinReq.umsLevel) > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.getView(R.id.tv_goods_member_mark).setVisibility(View.GONE);
        }
        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);
        // Type 2 items, which open the rebate details screen on tap, show a discount label and
        // never a tag badge.
        if (data.type == 2) {
            if (!"".equals(data.discount) && data.discount != null) {
                // Checks for a whole number: compareTo ignores scale, so a discount of 8.00
                // matches 8 and is shown as "8折", while 7.5 fails the check and goes through
                // decimalFormat.
                if (new BigDecimal(data.discount.intValue()).compareTo(data.discount) == 0) {
                    String discountStr = String.format("%s折", data.discount.intValue());
                    SpannableString spannableString = new SpannableString(discountStr);
                    // The span covers only the first character, the leading digit, and draws it at
                    // an absolute size of 34 px.
                    spannableString.setSpan(new AbsoluteSizeSpan(34), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_discount, spannableString);
                } else {
                    String discountStr = String.format("%s折", decimalFormat.format(data.discount));
                    SpannableString spannableString = new SpannableString(discountStr);
                    spannableString.setSpan(new AbsoluteSizeSpan(34), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_discount, spannableString);
                }
            }
            // The discount label is visible whenever a discount value is present.
            holder.getView(R.id.tv_discount).setVisibility(data.discount != null ? View.VISIBLE : View.GONE);
            holder.getView(R.id.iv_tag).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_discount).setVisibility(View.GONE);
            // Tags 1 to 4 each choose a badge image, and any other value hides the badge.
            if (data.tag == 1) {
                holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_hot);
            } else if (data.tag == 2) {
                holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_new);
            } else if (data.tag == 3) {
                holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_goods_like);
            } else if (data.tag == 4) {
                holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_high);
            } else {
                holder.getView(R.id.iv_tag).setVisibility(View.GONE);
            }
        }

        // The period label appears only when isPhase is exactly 1.
        if (data.isPhase == 1) {
            holder.getView(R.id.tv_goods_nper).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_goods_nper, String.format("第%s期", data.phase));
        } else {
            holder.getView(R.id.tv_goods_nper).setVisibility(View.GONE);
        }

        // A negative applicant count is shown as 0.
        holder.setText(R.id.tv_get_number, String.format("%s人已申请", data.userAmount >= 0 ? data.userAmount : 0));
        if (!TextUtils.isEmpty(data.name)) holder.setText(R.id.tv_goods_name, data.name);
        else holder.setText(R.id.tv_goods_name, "");
        // Type 2 shows floatPrice as the main price, with unitPrice as a visible old price and no
        // prefix label. Other types show unitPrice with the "价值" label and hide the old price.
        if (data.type == 2) {
            if (!TextUtils.isEmpty(data.floatPrice))
                holder.setText(R.id.tv_price_goods, TextUtil.changTVsize(data.floatPrice));
            else holder.setText(R.id.tv_price_goods, "");
            holder.setText(R.id.tv_old_price, String.format("¥%s", data.unitPrice));
            holder.getView(R.id.tv_old_price).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_price_content_goods, "");
        } else {
            if (!TextUtils.isEmpty(data.unitPrice))
                holder.setText(R.id.tv_price_goods, TextUtil.changTVsize(data.unitPrice));
            else holder.setText(R.id.tv_price_goods, "");
            holder.getView(R.id.tv_old_price).setVisibility(View.GONE);
            holder.setText(R.id.tv_price_content_goods, "价值");
        }
        //抢购限量
        if (goodsType == 2 || goodsType == 3) {
            holder.getView(R.id.tv_get_number).setVisibility(View.GONE);
            if (data.totalAmount > 0) {
                holder.getView(R.id.tv_apply_num).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_apply_num, String.format("限量%s份", data.totalAmount));
            } else {
                holder.getView(R.id.tv_apply_num).setVisibility(View.GONE);
            }
        } else {
            if (data.type == 2) {
                holder.getView(R.id.tv_get_number).setVisibility(View.GONE);
                if (data.totalAmount > 0) {
                    holder.getView(R.id.tv_apply_num).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_apply_num, String.format("限量%s份", data.totalAmount));
                } else {
                    holder.getView(R.id.tv_apply_num).setVisibility(View.GONE);
                }
            } else {
                holder.getView(R.id.tv_get_number).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_apply_num).setVisibility(View.GONE);
            }
        }

        OrderTypeUtil.getGoodType(data.orderStatus);
        // The action button is hidden only for goodsType 3. iv_yty_goods is hidden in both
        // branches.
        if (goodsType != 3) {
            holder.getView(R.id.tv_apply_goods).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_yty_goods).setVisibility(View.GONE);
            holder.setText(R.id.tv_apply_goods, data.type == 2 ? "立即抢购" : "申请体验");
            holder.getView(R.id.tv_apply_goods).setBackgroundResource(data.type == 2 ? R.drawable.shape_rebate_18dp_bg : R.drawable.shape_next_18dp_bg);
        } else {
            holder.getView(R.id.tv_apply_goods).setVisibility(View.GONE);
            holder.getView(R.id.iv_yty_goods).setVisibility(View.GONE);
        }

        CountDownView countDownView = holder.getView(R.id.cdv_time);
        // A recycled view may still be running the timer from its previous item. Cancelling it
        // first stops stale times from being written over this item.
        countDownView.cancel();
        // Type 3 lists style the timer red and bold and count toward startTime. The else branch
        // resets the style to grey and normal, because recycled views keep whatever style they
        // last had.
        if (goodsType == 3) {
            holder.getView(R.id.tv_type_goods).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_time_goods).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_type_goods)).setTextColor(Color.parseColor("#FF455D"));
            ((TextView) holder.getView(R.id.tv_type_goods)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ((TextView) holder.getView(R.id.tv_hours)).setTextColor(Color.parseColor("#FF455D"));
            ((TextView) holder.getView(R.id.tv_hours)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ((TextView) holder.getView(R.id.tv_minute)).setTextColor(Color.parseColor("#FF455D"));
            ((TextView) holder.getView(R.id.tv_minute)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ((TextView) holder.getView(R.id.tv_second)).setTextColor(Color.parseColor("#FF455D"));
            ((TextView) holder.getView(R.id.tv_second)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ((TextView) holder.getView(R.id.tv_content1)).setTextColor(Color.parseColor("#FF455D"));
            ((TextView) holder.getView(R.id.tv_content2)).setTextColor(Color.parseColor("#FF455D"));

            // startTime is in seconds and is scaled to milliseconds. A start that has already
            // passed shows "00" in every field.
            if((data.startTime * 1000L - System.currentTimeMillis()) <= 0){
                holder.getView(R.id.ll_time_goods).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_type_goods,"距开始");
                holder.setText(R.id.tv_hours,"00");
                holder.setText(R.id.tv_minute,"00");
                holder.setText(R.id.tv_second,"00");
            } else if ((data.startTime * 1000L - System.currentTimeMillis()) > 24 * 60 * 60 * 1000L) {
                holder.setText(R.id.tv_type_goods, String.format("%s天后开始", (int) ((data.startTime * 1000L - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L))));
                holder.getView(R.id.ll_time_goods).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ll_time_goods).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_type_goods, "距开始");
                // Within a day, the remaining milliseconds drive the countdown. Each field is
                // padded to two digits, so 7 becomes "07".
                countDownView.setRemainingTime(data.startTime * 1000L - System.currentTimeMillis());
                countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                    @Override
                    public void onDate(long day, long hour, long minute, long second) {
                        if(!pauseTime) {
                            holder.setText(R.id.tv_hours, hour > 9 ? String.valueOf(hour) : "0" + hour);
                            holder.setText(R.id.tv_minute, minute > 9 ? String.valueOf(minute) : "0" + minute);
                            holder.setText(R.id.tv_second, second > 9 ? String.valueOf(second) : "0" + second);
                        }
                    }
                });
                countDownView.start();
            }
        } else {
            holder.getView(R.id.tv_type_goods).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_time_goods).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tv_type_goods)).setTextColor(Color.parseColor("#666666"));
            ((TextView) holder.getView(R.id.tv_type_goods)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ((TextView) holder.getView(R.id.tv_hours)).setTextColor(Color.parseColor("#666666"));
            ((TextView) holder.getView(R.id.tv_hours)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ((TextView) holder.getView(R.id.tv_minute)).setTextColor(Color.parseColor("#666666"));
            ((TextView) holder.getView(R.id.tv_minute)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ((TextView) holder.getView(R.id.tv_second)).setTextColor(Color.parseColor("#666666"));
            ((TextView) holder.getView(R.id.tv_second)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ((TextView) holder.getView(R.id.tv_content1)).setTextColor(Color.parseColor("#666666"));
            ((TextView) holder.getView(R.id.tv_content2)).setTextColor(Color.parseColor("#666666"));

            // Same three cases as the start countdown, measured against endTime. A past end shows
            // "00" in every field.
            if((data.endTime * 1000L - System.currentTimeMillis()) <= 0){
                holder.getView(R.id.ll_time_goods).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_type_goods, "距结束");
                holder.setText(R.id.tv_hours, "00");
                holder.setText(R.id.tv_minute, "00");
                holder.setText(R.id.tv_second, "00");
            } else if ((data.endTime * 1000L - System.currentTimeMillis()) > 24 * 60 * 60 * 1000L) {
                holder.setText(R.id.tv_type_goods, String.format("%s天后结束", (int) ((data.endTime * 1000L - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L))));
                holder.getView(R.id.ll_time_goods).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ll_time_goods).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_type_goods, "距结束");
                countDownView.setRemainingTime(data.endTime * 1000L - System.currentTimeMillis());
                countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                    @Override
                    public void onDate(long day, long hour, long minute, long second) {
                        if(!pauseTime) {
                            holder.setText(R.id.tv_hours, hour > 9 ? String.valueOf(hour) : "0" + hour);
                            holder.setText(R.id.tv_minute, minute > 9 ? String.valueOf(minute) : "0" + minute);
                            holder.setText(R.id.tv_second, second > 9 ? String.valueOf(second) : "0" + second);
                        }
                    }
                });
                countDownView.start();
            }
            // For type 2 items the label and clock are hidden after the branch above, so a timer
            // may already have been started for views that stay hidden.
            if (data.type == 2) {
                holder.getView(R.id.tv_type_goods).setVisibility(View.GONE);
                holder.getView(R.id.ll_time_goods).setVisibility(View.GONE);
            }
        }
        // Added after every bind so that finishAdapter can reach the timer.
        countDownViewList.add(countDownView);

        // Type 2 opens the rebate details screen and every other type opens the free-tryout
        // details screen. Both receive the goods id under GOODS_ID.
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (data.type == 2) {
                    Intent intent = new Intent(v.getContext(), GoodsRebateDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.id);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), GoodsFreeTryoutsDetailsActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.id);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Cancels every countdown collected so far. The list is not cleared, so calling this again
     * simply cancels the same views again.
     */
    public void finishAdapter() {
        if (countDownViewList != null && countDownViewList.size() > 0) {
            for (CountDownView countDownView : countDownViewList) {
                if (countDownView != null) countDownView.cancel();
            }
        }
    }

    /**
     * The same layout is returned for every view type.
     */
    @Override
    public int inflaterLayout(int type) {
        return R.layout.item_home_goods;
    }
}
