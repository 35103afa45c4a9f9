/*
 * Binds home-page suggestion cards in a vlayout delegate list, with one of two layouts per card.
 * getItemType sends cards whose type is 1 to the goods layout and all others to the plain card
 * layout, and inflaterLayout and convert branch on the same view-type codes. Plain cards show an
 * image, text and a countdown to the card's end time. Goods cards look up their goods record by
 * card id in a list the host supplies through setHomeCardGoodsResponseList, and setShowContent
 * decides whether the card content appears as a subtitle. Both kinds run the card's action string
 * through ActionUtil on click.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.HomeCardGoodsResponse;
import com.dalvanix.lhm.bean.response.HomeFunctionResponse;
import com.dalvanix.lhm.util.action.ActionUtil;
import com.dalvanix.lhm.view.CountDownView;

import java.math.BigDecimal;
import java.util.List;

public class NewHomeSuggestAdapter extends CommonDelegateAdapter<HomeFunctionResponse.ValueBean.CardsBean> {

    /**
     * View-type codes: GOODS_TYPE1 selects the plain card layout and GOODS_TYPE2 the goods layout,
     * as mapped in getItemType.
     */
    private int GOODS_TYPE1 = 1, GOODS_TYPE2 = 2;
    /**
     * Written on every cardType2 call, so it only holds the match for the card being bound during
     * that call; the click listeners do not read it.
     */
    private HomeCardGoodsResponse goodsData;
    /**
     * Searched by card id in cardType2; while it is null, goods cards return before setting any
     * view.
     */
    private List<HomeCardGoodsResponse> homeCardGoodsResponseList;
    /**
     * Defaults to false, which leaves the goods subtitle untouched.
     */
    private boolean showContent = false;

    public NewHomeSuggestAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setHomeCardGoodsResponseList(List<HomeCardGoodsResponse> homeCardGoodsResponseList) {
        this.homeCardGoodsResponseList = homeCardGoodsResponseList;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    @Override
    public int inflaterLayout(int viewType) {
        // Any view type other than GOODS_TYPE2 falls back to the plain card layout.
        if (GOODS_TYPE2 == viewType)
            return R.layout.new_home_suggest_hotgoods;
        else
            return R.layout.new_home_suggest_card;
    }

    @Override
    public void convert(ViewHolder holder, HomeFunctionResponse.ValueBean.CardsBean data, int position) {
        // A view type that is neither code leaves the holder unbound.
        int itemViewType = getItemViewType(position);
        if (itemViewType == GOODS_TYPE1)
            cardType1(holder, data, position);
        else if (itemViewType == GOODS_TYPE2)
            cardType2(holder, data, position);
    }

    private void cardType1(ViewHolder holder, final HomeFunctionResponse.ValueBean.CardsBean data, int position) {

        if (data == null)
            return;
        if (!TextUtils.isEmpty(data.getImgUrl()))
            holder.setImage(R.id.iv_pic, data.getImgUrl());
        if (!TextUtils.isEmpty(data.getTitle()))
            holder.setText(R.id.tv_title, data.getTitle());
        if (!TextUtils.isEmpty(data.getContent()))
            holder.setText(R.id.tv_content, data.getContent());
        final CountDownView countDownView = holder.getView(R.id.tv_count_down_view);
        // End time is in seconds and is scaled to milliseconds; the L literal keeps the product in
        // long arithmetic. For example, an end time 100 s ahead of now gives about 100,000 ms
        // remaining. The clock is read again on the next line, so the value passed on is a few
        // milliseconds smaller.
        if (data.getEndTime() * 1000L - System.currentTimeMillis() > 0) {
            countDownView.setRemainingTime(data.getEndTime() * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long min, long second) {
                    // Seconds are dropped from the label; 1 day, 2 hours, 5 minutes formats as
                    // 01天02时05分.
                    String text = String.format("%02d天%02d时%02d分", day, hour, min);
                    countDownView.setText(String.format("距结束 %s", text));
                    countDownView.setVisibility(View.VISIBLE);
                }
            });
            countDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    countDownView.setVisibility(View.GONE);
                }
            });
            // Started only after both listeners are attached, so the first tick and the finish
            // both reach them.
            countDownView.start();
        } else {
            // An end time of zero or in the past hides the countdown and starts no timer.
            countDownView.setVisibility(View.GONE);
        }
        // The listener reads the final card parameter, so each row launches its own action; an
        // empty action does nothing.
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (!TextUtils.isEmpty(data.getAction()))
                    new ActionUtil().doAction(data.getAction());
            }
        });

    }

    private void cardType2(ViewHolder holder, final HomeFunctionResponse.ValueBean.CardsBean data, int position) {
        if (data == null)
            return;
        if (homeCardGoodsResponseList == null)
            return;
        // do not reuse the goods matched for a previously bound card
        this.goodsData = null;
        // Linear search in which the first goods item whose id equals the card id wins; the loop
        // variable shadows the field, hence the explicit this.
        for (HomeCardGoodsResponse goodsData : homeCardGoodsResponseList) {
            if (data.getCardId() == goodsData.getId()) {
                this.goodsData = goodsData;
                break;
            }
        }

        // This now reads the field. With no match, the method returns before any view or click
        // listener is set for this row.
        if (goodsData == null)
            return;
        // The subtitle is written only when both the flag is on and the content is non-empty;
        // otherwise the view keeps its current text.
        if (showContent && !TextUtils.isEmpty(data.getContent()))
            holder.setText(R.id.tv_goods_subtitle, data.getContent());
        if (!TextUtils.isEmpty(data.getImgUrl()))
            holder.setImage(R.id.iv_goods_pic, data.getImgUrl(), R.mipmap.img_shopload);
        if (!TextUtils.isEmpty(goodsData.getName())) {
            holder.setText(R.id.tv_goods_name, goodsData.getName());
        }
        // Goods type 2 shows the count as buyers and other types as applicants; a count of 0 hides
        // the line.
        if (goodsData.getUserAmount() > 0) {
            if (goodsData.getType() == 2)
                holder.setText(R.id.tv_goods_get_number, String.format("%s人已购买", goodsData.getUserAmount()));
            else
                holder.setText(R.id.tv_goods_get_number, String.format("%s人已申请", goodsData.getUserAmount()));
            holder.getView(R.id.tv_goods_get_number).setVisibility(View.VISIBLE);
        } else
            holder.getView(R.id.tv_goods_get_number).setVisibility(View.GONE);

        // Card types 1, 2 and 3 pick the hot, new or like tag image; any other card type hides the
        // tag.
        if (data.getCardType()==1|| data.getCardType()==2||data.getCardType()==3) {
            holder.getView(R.id.iv_tag).setVisibility(View.VISIBLE);
            if (data.getCardType()==1)
                holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_hot);
                else if (data.getCardType()==2)
                holder.setImageResource(R.id.iv_tag, R.mipmap.new_home_new);
                else
                    holder.setImageResource(R.id.iv_tag,R.mipmap.new_home_goods_like);
        } else {
            holder.getView(R.id.iv_tag).setVisibility(View.GONE);
        }
        // The phase label needs both the flag equal to 1 and a positive phase; phase 3 gives 第3期.
        if (goodsData.getIsPhase()==1&&goodsData.getPhase()>0){
            holder.getView(R.id.tv_goods_nper).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_goods_nper,String.format("第%s期",goodsData.getPhase()));
        } else {
            holder.getView(R.id.tv_goods_nper).setVisibility(View.GONE);
        }

        // Type 1 shows the zero-price group with the item's value and hides the regular price
        // views. stripTrailingZeros plus toPlainString turns 12.50 into 12.5 and 100.00 into 100
        // rather than 1E+2. A non-numeric price string makes the BigDecimal constructor throw.
        if (goodsData.getType() == 1) {
            holder.getView(R.id.tv_zero).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_zero_content).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_zero_price).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_price_content).setVisibility(View.GONE);
            holder.getView(R.id.tv_real_price).setVisibility(View.GONE);
            holder.getView(R.id.tv_order_price).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(goodsData.getUnitPrice()))
                holder.setText(R.id.tv_zero_price, String.format("价值 ¥%s", new BigDecimal(goodsData.getUnitPrice()).stripTrailingZeros().toPlainString()));
        } else {
            holder.getView(R.id.tv_zero).setVisibility(View.GONE);
            holder.getView(R.id.tv_zero_content).setVisibility(View.GONE);
            holder.getView(R.id.tv_zero_price).setVisibility(View.GONE);
            holder.getView(R.id.tv_real_price).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_order_price).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(goodsData.getUnitPrice())) {
                holder.setText(R.id.tv_order_price, String.format("¥%s", new BigDecimal(goodsData.getUnitPrice()).stripTrailingZeros().toPlainString()));
            }
            if (!TextUtils.isEmpty(goodsData.getFloatPrice())) {
                // Only the plain text of the returned SpannableString is used; it is parsed as a
                // number, so any styling it carries is dropped.
                SpannableString str = TextUtil.changTVsize(goodsData.getFloatPrice());
                holder.setText(R.id.tv_real_price, new BigDecimal(str.toString()).stripTrailingZeros().toPlainString());
                holder.getView(R.id.tv_price_content).setVisibility(View.VISIBLE);
            } else {
                // With no float price, both the price label and the real price are hidden and only
                // the order price remains.
                holder.getView(R.id.tv_price_content).setVisibility(View.GONE);
                holder.getView(R.id.tv_real_price).setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (TextUtils.isEmpty(data.getAction()))
                    return;
                new ActionUtil().doAction(data.getAction());
            }
        });
    }


    @Override
    public int getItemType(int position) {
        // A card type of 1 selects the goods layout; every other type selects the plain card
        // layout.
        if (1 == getData(position).getType())
            return GOODS_TYPE2;
        else
            return GOODS_TYPE1;
    }
}
