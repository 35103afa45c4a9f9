/*
 * Fills the order information card. It chooses which of two account blocks to show by platform,
 * fills in the user's own order number and the cached account id, formats the creation time, and
 * wires the copy buttons. One button copies orderId, the platform order number. The two
 * per-platform buttons both copy userOrderId through doCopyOrderId. setOrderType must be called
 * before binding, because convert reads the flag.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.view.ToastView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailMsgAdapter extends CommonDelegateAdapter<OrdersResponse> {

    /**
     * When true, each bound item gets the shape_white8 background; when false the background is
     * left as inflated.
     */
    private boolean orderType = false;

    public OrderDetailMsgAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout(int itemType) {
        return R.layout.item_order_detail_msg;
    }

    public void setOrderType(boolean orderType) {
        this.orderType = orderType;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse orderResponse, int position) {
        if(orderType) {
            holder.itemView.setBackgroundResource(R.drawable.shape_white8);
        }

        // Platform "2" shows the second block and hides the first; any other value, including
        // null, does the reverse.
        holder.getView(R.id.rl_tb_msg).setVisibility("2".equals(orderResponse.platform) ? View.GONE : View.VISIBLE);
        holder.getView(R.id.rl_pdd_msg).setVisibility("2".equals(orderResponse.platform) ? View.VISIBLE : View.GONE);

        // orderType "3" overrides the platform choice and hides both blocks.
        if ("3".equals(orderResponse.orderType)) {
            holder.getView(R.id.rl_tb_msg).setVisibility(View.GONE);
            holder.getView(R.id.rl_pdd_msg).setVisibility(View.GONE);
        }
        // Both order text fields get the same userOrderId because only one block is visible at a
        // time; the copy buttons are made visible only here.
        if(!TextUtils.isEmpty(orderResponse.userOrderId)){
            holder.setText(R.id.tv_tb_order, orderResponse.userOrderId);
            holder.getView(R.id.tv_tb_order_copy).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_pdd_order, orderResponse.userOrderId);
            holder.getView(R.id.tv_pdd_order_copy).setVisibility(View.VISIBLE);
        }

        // The account id comes from the user info cached in ApiRequestUtil, not from the order,
        // and is set only when it is non-empty.
        if(ApiRequestUtil.getInstance().getUserInfoBean() != null){
            UserInfoBean userInfo = ApiRequestUtil.getInstance().getUserInfoBean();
            if(!TextUtils.isEmpty(userInfo.getTaobaoId())){
                holder.setText(R.id.tv_tb_name, userInfo.getTaobaoId());
            }
        }


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
        // without int overflow.
        holder.setText(R.id.tv_create_time, formatter.format(new Date(orderResponse.createTime * 1000L)));
        ((TextView)holder.getView(R.id.tv_platform_order)).setText(orderResponse.orderId);
        holder.getView(R.id.tv_copy).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // An empty orderId makes the tap do nothing, with no toast.
                if(TextUtils.isEmpty(orderResponse.orderId)) {
                    return;
                }
                ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; the copied text is orderId.
                ClipData myClip = ClipData.newPlainText("Label", orderResponse.orderId);
                clipboardManager.setPrimaryClip(myClip);
                ToastView.showToast(v.getContext(), "平台单号复制成功!", R.mipmap.copy_success_pic, true);
            }
        });

        holder.getView(R.id.tv_tb_order_copy).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                doCopyOrderId(v.getContext(), orderResponse);
            }
        });

        holder.getView(R.id.tv_pdd_order_copy).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                doCopyOrderId(v.getContext(), orderResponse);
            }
        });
    }

    /**
     * Copies the user's own order number and confirms with a toast; a null or empty number does
     * nothing. Both per-platform buttons share it, so they behave the same.
     */
    private void doCopyOrderId(Context context, OrdersResponse orderResponse) {
        if(TextUtils.isEmpty(orderResponse.userOrderId)) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("Label", orderResponse.userOrderId);
        clipboardManager.setPrimaryClip(myClip);
        ToastView.showToast(context, "订单号复制成功!", R.mipmap.copy_success_pic, true);
    }
}
