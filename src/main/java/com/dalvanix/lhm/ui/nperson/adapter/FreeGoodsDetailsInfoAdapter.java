/*
 * Single-item header for a free goods detail, showing the picture, prices, trial count, name,
 * specification and platform badge from one GoodsDetailsResponse. A marquee of notices is also
 * refreshed each time the view attaches. userGetNum and the notices are set from outside and read
 * at bind or attach time, so they should be set before the section is shown.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.view.marquee.Marquee;
import com.dalvanix.lhm.view.marquee.MarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class FreeGoodsDetailsInfoAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {
    /**
     * Shown as "N人已体验"; it stays "0" until setUserGetNum is called.
     */
    private String userGetNum="0";

    public FreeGoodsDetailsInfoAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setUserGetNum(String userGetNum) {
        this.userGetNum = userGetNum;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_goods_details_info_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int pos) {
        // The first banner URL becomes the main picture; nothing is set when the list is missing
        // or the first URL is empty.
        if (data != null && data.bannerUrl != null && data.bannerUrl.size() > 0) {
            String url = data.bannerUrl.get(0);
            if (!TextUtils.isEmpty(url)) {
                holder.setImage(R.id.iv_goods_pic,url, R.mipmap.img_shopload);
            }
        }
        // tv_base_price is written again below with the "原价:¥" text, which replaces this value.
        holder.setText(R.id.tv_base_price,  String.format("¥%s", data.unitPrice));
        holder.setText(R.id.tv_get_number, String.format("%s人已体验", userGetNum));
        // Type "3" shows the name with no leading spaces and no platform badge; other types indent
        // the name by six spaces.
        if ("3".equals(data.type)) {
            holder.setText(R.id.tv_goods_title, String.format("%s", data.name));
        }else{
            holder.setText(R.id.tv_goods_title, String.format("      %s", data.name));
        }
        holder.setText(R.id.tv_spec, data.specification);
        if (!TextUtils.isEmpty(data.unitPrice)) {
            // The price is formatted through TextUtil.changTVsize only when it is non-empty;
            // otherwise the previous text stays.
            holder.setText(R.id.tv_return_price, TextUtil.changTVsize(data.unitPrice));
        }
        holder.setText(R.id.tv_base_price,String.format("原价:¥%s", data.unitPrice));

        if ("3".equals(data.type)) {
            holder.getView(R.id.iv_platform).setVisibility(View.GONE);
        }else{
            // Platform codes "0", "1" and "2" each pick one of three logo images, and any other
            // value hides the badge; visibility is never set back to VISIBLE here.
            if ("0".equals(data.platform)) {
                holder.setImageResource(R.id.iv_platform,R.mipmap.taobao);
            }else if ("1".equals(data.platform)) {
                holder.setImageResource(R.id.iv_platform,R.mipmap.cat);
            }else if ("2".equals(data.platform)) {
                holder.setImageResource(R.id.iv_platform,R.mipmap.pdd_logo);
            }else{
                holder.getView(R.id.iv_platform).setVisibility(View.GONE);
            }
        }

    }
    private List<NoticesResponse> mNotices;
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Rebuilds the marquee from mNotices on every attach, the same way the banner section
        // does.
        if (mNotices!=null&&mNotices.size()!=0) {
            MarqueeView marqueeView = holder.getView(R.id.marquee_view);
            List<Marquee> marquees = new ArrayList<>();
            int size = mNotices.size();
            for (int i = 0; i < size; i++) {
                Marquee marquee = new Marquee();
                marquee.setImgUrl(mNotices.get(i).headPicUrl);
                marquee.setTitle(mNotices.get(i).title);
                marquees.add(marquee);
            }
            marqueeView.setMarquees(marquees);
            marqueeView.start();
        }
    }
    /**
     * 通告信息
     */
    public void setNotices(List<NoticesResponse> notices) {
        this.mNotices = notices;
    }
    @Override
    public int getItemCount() {
        // Always reports one item.
        return 1;
    }
}
