/*
 * Binds coupon entries to ticket-shaped rows whose look depends on one type chosen for the whole
 * list, and supplies an empty-state row. Type 1 rows show a prompt on the first row and an action
 * label that opens TicketGoodsActivity, type 2 rows show a label with no background and white
 * text, and any other type hides the label. The type must be set before rows bind, since convert
 * reads it on every bind.
 */
package com.dalvanix.lhm.ui.me.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.NetCheckUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.MyTicketResponse;
import com.dalvanix.lhm.ui.ticket.TicketGoodsActivity;

public class MyTicketAdapter extends CommonDelegateAdapter<MyTicketResponse> {

    /**
     * Shared by every row; the fragment passes the same number it uses as the request parameter.
     */
    private int type = 1;

    public MyTicketAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout(int i) {
        return R.layout.item_my_ticket;
    }

    @Override
    public int emptyInflaterLayout() {
        return R.layout.net_empty_item;
    }

    @Override
    public void onBindEmptyView(ViewHolder holder) {
        super.onBindEmptyView(holder);
        // Connectivity is checked each time the empty row binds, so its picture tells a lost
        // connection apart from an empty list.
        holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if(!NetCheckUtil.checkNet(App.getContext())){
            holder.setImageResource(R.id.iv_empty,R.mipmap.network_error);
        }else {
            holder.setImageResource(R.id.iv_empty,R.mipmap.no_ticket);
        }
    }

    @Override
    public void convert(ViewHolder holder, MyTicketResponse data, int position) {
        // Only the first row of a type 1 list shows the prompt; every other row hides it
        // explicitly because rows are recycled.
        if(type == 1 && position == 0){
            holder.getView(R.id.tv_prompt).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.tv_prompt).setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.setBackgroundResource(R.id.cl_my_ticket,R.mipmap.ticket_use_bg_pic);
            holder.getView(R.id.tv_content).setBackgroundResource(R.drawable.shape_white16);
            holder.setText(R.id.tv_content, "去使用");
            holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    Intent intent = new Intent(v.getContext(), TicketGoodsActivity.class);
                    v.getContext().startActivity(intent);
                }
            });
        } else if(type == 2 ){
            holder.setBackgroundResource(R.id.cl_my_ticket,R.mipmap.ticket_have_use_bg_pic);
            holder.getView(R.id.tv_content).setBackgroundResource(0);
            holder.setText(R.id.tv_content, "已使用");
            ((TextView) holder.getView(R.id.tv_content)).setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            holder.setBackgroundResource(R.id.cl_my_ticket, R.mipmap.ticket_fail_bg_pic);
            holder.getView(R.id.tv_content).setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_description,data.getDescription());
        holder.setText(R.id.tv_name,data.getName());
        // Expiry arrives in seconds and is scaled to milliseconds as a long before formatting.
        holder.setText(R.id.tv_time, String.format("%s前有效", DateUtil.getYYMMDataFromSecond(data.getExpire() * 1000L)));
    }

    public void setType(int type) {
        this.type = type;
    }
}
