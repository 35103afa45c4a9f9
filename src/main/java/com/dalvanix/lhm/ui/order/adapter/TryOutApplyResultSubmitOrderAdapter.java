/*
 * Renders the submit-order button and sends the pasted order number to the server. The caller
 * supplies state through the four setters, and status decides both the button's look and whether a
 * tap does anything. With status true, a tap calls userOrderSn with orderNumber and the id of the
 * goods at this position. On success it opens OrderCompletionActivity with the return price, goods
 * id and order type, then finishes the activity that was on top. The setters do not rebind, so the
 * caller must refresh the adapter for the button's look to change.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.nperson.activity.OrderCompletionActivity;

/**
 * 试用商品申请结果_提交订单
 */
public class TryOutApplyResultSubmitOrderAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    /**
     * Must stay non-null, because both binding and the click handler unbox it.
     */
    private Boolean status = false;
    private String orderNumber;
    private String goodsId;
    private String goodsType;

    public TryOutApplyResultSubmitOrderAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public void convert(ViewHolder viewHolder, GoodsDetailsResponse response, int i) {

    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_submit_order_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TextView tv = holder.getView(R.id.tv);
        // false gives the gray "paste then submit" hint, and true gives the highlighted "pasted,
        // tap to submit" button.
        if (!status) {
            tv.setBackgroundResource(R.drawable.shape_gray_corner20);
            tv.setText("粘贴订单号后提交");
            tv.setTextColor(Color.parseColor("#69717E"));
        } else {
            tv.setBackgroundResource(R.drawable.shape_next_bg);
            tv.setText("已粘贴订单号，点击提交");
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        // The listener is attached in both states and status is read at tap time, so
        // setStatus(true) without a rebind lets taps submit while the button still looks gray.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status) {
                    // orderNumber is sent as stored, which is null if setOrderNumber was never
                    // called, and the goods id comes from the item at the bound position.
                    Api.getInstance().getApiService()
                            .userOrderSn(orderNumber,getData(position).id)
                            .compose(SchedulerApplier.DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                                @Override
                                public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                                    super.onError(data);
                                }

                                @Override
                                public void onSuccess(BaseHttpRespData<Boolean> data) {
                                    // Read before startActivity so it refers to the screen on top
                                    // now, which is then finished behind the new activity; a null
                                    // top activity skips the finish.
                                    Activity currenActivity = ActivityCollector.getTopActivity();
                                    Intent intent = new Intent(v.getContext(), OrderCompletionActivity.class);
                                    // The return price comes from the bound item, while the goods
                                    // id comes from setGoodsId, so the caller must keep the two
                                    // consistent.
                                    intent.putExtra(IuleConstant.RETURN_PRICE, getData(position).returnPrice);
                                    intent.putExtra(IuleConstant.GOODS_ID, goodsId);
                                    // A null or empty goodsType is sent as "", so this extra is
                                    // never null.
                                    intent.putExtra(IuleConstant.ORDER_TYPE, TextUtils.isEmpty(goodsType) ? "" : goodsType);
                                    v.getContext().startActivity(intent);
                                    if(currenActivity!=null){
                                        currenActivity.finish();
                                    }

                                }

                                @Override
                                public boolean onFailed(Throwable e) {
                                    return false;
                                }
                            });
                }
            }
        });
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }
}
