/*
 * Fills the logistics card of the order detail screen from one OrdersResponse. Two separate checks
 * on the stage from OrderTypeUtil set a progress line and a status line. When the order has a
 * deliveryId, the tracking section is shown with the latest entry parsed from the deliveryDetail
 * JSON, and a tap on the tracking link opens a LogisticsPopup for the orderId.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.fastjson.JSONObject;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.OrderLogisticsBean;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.ui.popup.LogisticsPopup;
import com.lxj.xpopup.XPopup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewOrderDetailLogisticsAdapter extends CommonDelegateAdapter<OrdersResponse> {


    public NewOrderDetailLogisticsAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout(int itemType) {
        return R.layout.item_order_type_logistics;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse orderResponse, int position) {

        int type = OrderTypeUtil.getOrderType(orderResponse.originStatus);

        //需返款
        if(IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE == type) {
            // refundTime is in seconds; multiplying by 1000L converts it to milliseconds in long
            // arithmetic, and the pattern shows only month and day.
            SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
            holder.setText(R.id.tv_logistics_content, String.format("预计%s补贴可提现", formatter.format(new Date(orderResponse.refundTime * 1000L))));
        }else if(IuleConstant.REBATE_SHIPPED_ORDER_TYPE == type){
            //待收货
            holder.setText(R.id.tv_logistics_content, "请耐心等待查收");
        }

        // This chain is independent of the one above, so a shipped order sets both the content
        // line and the status line; any stage not named here reads as received.
        if(IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == type) {
            holder.setText(R.id.tv_logistics_type, "物流状态：商家暂未发货，请耐心等待");
        }else if(IuleConstant.REBATE_SHIPPED_ORDER_TYPE == type){
            holder.setText(R.id.tv_logistics_type, "物流状态：运输中");
        }else if (IuleConstant.HAVE_FAIL_ORDER_TYPE == type ||IuleConstant.HAVE_REFUSE_ORDER_TYPE == type){
            String msg = orderResponse.failReason;
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            holder.setText(R.id.tv_logistics_type, String.format("失效原因：%s", msg));

            // The detail line is shown only when failDetail is non-empty and hidden otherwise; for
            // other stages its visibility is not touched.
            if(!TextUtils.isEmpty(orderResponse.failDetail)) {
                holder.setText(R.id.tv_fail_reason, orderResponse.failDetail);
                holder.getView(R.id.tv_fail_reason).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.tv_fail_reason).setVisibility(View.GONE);
            }
        }else{
            holder.setText(R.id.tv_logistics_type, "物流状态：已收货");
        }

        if (!TextUtils.isEmpty(orderResponse.deliveryId)) {
            String deliveryDetail = orderResponse.deliveryDetail;
            // The tracking section's visibility is set only here, when a deliveryId exists.
            holder.getView(R.id.rl_logistucs_detail).setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(orderResponse.deliveryDetail)) {
                // deliveryDetail must hold a JSON object string; fastjson maps its fields onto
                // OrderLogisticsBean, and only a non-empty context or ftime overwrites the current
                // text.
                OrderLogisticsBean bean = JSONObject.parseObject(deliveryDetail).toJavaObject(OrderLogisticsBean.class);
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.getContext())) {
                        holder.setText(R.id.tv_logistics_detail_title, bean.getContext());
                    }
                    if (!TextUtils.isEmpty(bean.getFtime())) {
                        holder.setText(R.id.tv_logistics_detail_time, bean.getFtime());
                    }
                }
            }
            // The tracking link gets a listener only for orders that have a deliveryId.
            holder.getView(R.id.tv_logistics).setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    LogisticsPopup logisticsPopup = new LogisticsPopup(v.getContext(), orderResponse.orderId);
                    // Back presses and outside taps do not close the popup, so it has to be closed
                    // from inside LogisticsPopup.
                    new XPopup.Builder(v.getContext())
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(logisticsPopup)
                            .show();
                }
            });
        }
    }

}
