/*
 * Shows a completion notice after a free order, with fixed HTML rules and a button that runs
 * callback0. convert stores the tv_content_three view, and setContent later rewrites it according
 * to the order's evaluation type, so setContent does nothing until a row has been bound.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;

public class FreeOrderCompletionAdapter extends BaseDelegateAdapter<String> {
    /**
     * Holds the view from the most recent bind; only that view is changed by setContent.
     */
    private TextView tv_content_three;
    private Callback0 callback0;

    public void setCallback0(Callback0 callback0) {
        this.callback0 = callback0;
    }

    public FreeOrderCompletionAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        tv_content_three = holder.getView(R.id.tv_content_three);
        holder.getView(R.id.tv_know).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback0 != null) callback0.execute();
            }
        });
        // The rules are four numbered lines joined with HTML line breaks and parsed by
        // Html.fromHtml.
        holder.setText(R.id.tv_rules, Html.fromHtml("1.商家预计2个工作日内发货，商品物流信息可在下单平台查看<br><br>" +
                "2.体验商品由商家提供，收货后无需退还<br><br>" +
                "3.收货后请回到领惠猫按要求上传截图，恶意评价平台将取消返款并冻结账号<br><br>" +
                "4.评价商家审核通过后，补贴可立即提现<br>"));
    }

    public void setContent(OrdersResponse ordersResponse) {
        // An evaluationType equal to IuleConstant.EVALUA_TYPE selects the screenshot-upload
        // wording; any other value selects the evaluation-task wording.
        if (tv_content_three != null && ordersResponse.evaluationType == IuleConstant.EVALUA_TYPE) {
            tv_content_three.setText("收货后，在领惠猫按要求上传截图");
        } else if (tv_content_three != null) {
            tv_content_three.setText("收货后，在领惠猫完成评价任务");
        }
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_free_order_completion;
    }
}
