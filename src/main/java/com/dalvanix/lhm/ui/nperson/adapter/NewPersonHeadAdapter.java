/*
 * Shows a single header row whose marquee is filled from the notices list. Binding does nothing;
 * each time the row attaches to the window, onViewAttachedToWindow builds one Marquee per notice
 * from its head picture URL and title, hands them to the MarqueeView and starts it.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.view.marquee.Marquee;
import com.dalvanix.lhm.view.marquee.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class NewPersonHeadAdapter extends BaseDelegateAdapter<Object> {
    private List<NoticesResponse> mNotices;

    public NewPersonHeadAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A null or empty list leaves the marquee untouched.
        if (mNotices == null || mNotices.size() == 0) {
            return;
        }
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

    /**
     * Stores the list only; it is read on the next attach, so notices set while the row is
     * attached appear only after it reattaches.
     */
    public void setNotices(List<NoticesResponse> notices) {
        mNotices = notices;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_new_person_image;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
