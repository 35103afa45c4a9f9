/*
 * Binds one coupon per row and uses the coupon's product status to choose the background, which
 * content text shows, and whether the row can be tapped. Only usable coupons (status 1) get a
 * click listener, which passes the coupon id as a string to the callback set through setCallback1.
 * The other statuses clear the listener, so a recycled row cannot fire for a coupon it no longer
 * shows. Each bind also fills the name, description and expiry text and sets the card's top
 * margin.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.MyTicketResponse;

public class ChooseCouponAdapter extends BaseDelegateAdapter<MyTicketResponse> {

    public ChooseCouponAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * Receives the id of the tapped coupon; it may stay null, in which case taps do nothing.
     */
    private Callback1<String> callback1;

    public void setCallback1(Callback1<String> callback1) {
        this.callback1 = callback1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_my_ticket;
    }

    @Override
    public void convert(ViewHolder holder, MyTicketResponse data, int position) {
        if (data == null) {
            return;
        }

        // An empty or null name writes an empty string, so a recycled row does not keep the
        // previous coupon's name.
        if (!TextUtils.isEmpty(data.getName())) {
            holder.setText(R.id.tv_name, data.getName());
        } else {
            holder.setText(R.id.tv_name, "");
        }

        TextView tvContent = holder.getView(R.id.tv_content);
        TextView tvContent2 = holder.getView(R.id.tv_content2);

        // Status 1 shows tv_content, status 0 shows tv_content2, and any other value hides both
        // and uses the third background.
        if (data.getStatusForProduct() == 1) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent2.setVisibility(View.GONE);
            holder.setBackgroundResource(R.id.cl_my_ticket,R.mipmap.ticket_use_bg_pic);

            holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (callback1 != null) {
                        // The id goes through String.valueOf, so a numeric id 42 reaches the
                        // callback as "42".
                        callback1.execute(String.valueOf(data.getId()));
                    }
                }
            });
        } else if (data.getStatusForProduct() == 0){
            tvContent.setVisibility(View.GONE);
            tvContent2.setVisibility(View.VISIBLE);
            holder.setBackgroundResource(R.id.cl_my_ticket,R.mipmap.ticket_have_use_bg_pic);
            tvContent.setTextColor(Color.parseColor("#FFFFFF"));
            holder.itemView.setOnClickListener(null);
        } else {
            holder.setBackgroundResource(R.id.cl_my_ticket,R.mipmap.ticket_fail_bg_pic);
            tvContent.setVisibility(View.GONE);
            tvContent2.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }

        holder.setText(R.id.tv_description, data.getDescription());
        // Expiry is held in seconds and scaled to milliseconds before formatting, e.g. 86400
        // becomes 86400000; the label reads as "valid before" the formatted date.
        holder.setText(R.id.tv_time, String.format("%s前有效", DateUtil.getYYMMDataFromSecond(data.getExpire() * 1000L)));

        ConstraintLayout clMyTicket = holder.getView(R.id.cl_my_ticket);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clMyTicket.getLayoutParams();
        // The 12dp margin is converted to pixels for the current display density, then reassigned
        // so the layout picks up the change.
        layoutParams.topMargin = DPUtil.dip2px(holder.getContext(), 12.0f);
        clMyTicket.setLayoutParams(layoutParams);

    }
}
