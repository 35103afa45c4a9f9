/*
 * Shows the item's first banner image and a scrolling marquee of notices. The marquee list is
 * built and started in onViewAttachedToWindow rather than in convert. Notices therefore have to be
 * supplied through setNotices before the row attaches to the window. The attached marquee view is
 * kept so that finishAdapter can stop its flipping.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.view.marquee.Marquee;
import com.dalvanix.lhm.view.marquee.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class GoodsFreetryoutsImageAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public GoodsFreetryoutsImageAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * When this is null or empty, the marquee is never filled or started.
     */
    private List<NoticesResponse> mNotices;

    private MarqueeView marquee_view;

    @Override
    public int inflaterLayout() {
        return R.layout.free_tryouts_image_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        // Only the first banner URL is used; a missing or empty one leaves the image as it was,
        // and img_shopload is the placeholder while the image loads.
        if (data != null && data.bannerUrl != null && data.bannerUrl.size() > 0) {
            String url = data.bannerUrl.get(0);
            if (!TextUtils.isEmpty(url)) {
                holder.setImage(R.id.iv_free_tryouts, url, R.mipmap.img_shopload);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (mNotices == null || mNotices.size() == 0) {
            return;
        }

        marquee_view = holder.getView(R.id.marquee_view);
        // The list is rebuilt on every attach, so scrolling the row away and back restarts the
        // marquee with the current notices.
        List<Marquee> noticeDataBeanList = new ArrayList<>();
        int size = mNotices.size();
        for (int i = 0; i < size; i++) {
            Marquee marquee = new Marquee();
            marquee.setImgUrl(mNotices.get(i).headPicUrl);
            marquee.setTitle(mNotices.get(i).title);
            noticeDataBeanList.add(marquee);
        }

        marquee_view.setMarquees(noticeDataBeanList);
        marquee_view.start();
    }

    public void setNotices(List<NoticesResponse> mNotices) {
        this.mNotices = mNotices;
    }

    /**
     * Does nothing if the row never attached with notices.
     */
    public void finishAdapter() {
        if (marquee_view != null) {
            marquee_view.stopFlipping();
        }
    }
}
