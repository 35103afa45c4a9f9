/*
 * Binds the try-out result step, where the user pastes an order number. A tap on the number field
 * reads the clipboard, checks the text against the item's platform with OrderCheckUtil, and keeps
 * it in orderNUmber, which lasts across binds and is exposed by getOrderNUmber. The confirm button
 * checks the stored number again and reports through mOnItemClickListener: onClick(position, true)
 * for a valid number and false otherwise. A paste that passes the check also reports false. Other
 * buttons open the platform link popup or a help web page whose URL the config can replace.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.order.OrderCheckUtil;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.util.TbJumpUtil;

public class TryOutApplyResultFlowAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {
    /**
     * Receives the item position and a flag; it may be null, and every call checks for that.
     */
    private OnItemClickListener<Boolean> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<Boolean> onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    /**
     * Held once for the whole adapter, not per item, so every bound item shows and confirms the
     * same number.
     */
    private String orderNUmber;

    public String getOrderNUmber() {
        return orderNUmber;
    }

    public TryOutApplyResultFlowAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }


    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_flow_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Attached on every bind before super runs and does not depend on the item; a non-empty
        // copyOrder value in the config replaces the default page.
        viewHolder.getView(R.id.tv_copyorder_tryout).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String url = "http://h5.portal.example/h5/app-h5/detail/list05.html";
                if(ApiRequestUtil.getInstance().getmConfig() !=null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyOrder)){
                    url = ApiRequestUtil.getInstance().getmConfig().copyOrder;
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url",url);
                v.getContext().startActivity(intent);
            }
        });
        super.onBindViewHolder(viewHolder, i);
    }

    @Override
    public void convert(ViewHolder viewHolder, GoodsDetailsResponse goodsDetailsResponse, int i) {
        viewHolder.getView(R.id.tv_open_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpPopup(v.getContext(), goodsDetailsResponse);
            }
        });

        final TextView orderNumberTextView = viewHolder.getView(R.id.tv_order_number);

        // With no stored number the text is cleared so that the hint shows.
        if(TextUtils.isEmpty(orderNUmber)){
            orderNumberTextView.setText("");
            orderNumberTextView.setHint("点击粘贴订单号");
        }else{
            orderNumberTextView.setText(orderNUmber);
        }

        orderNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Clipboard clipboard = new Clipboard();
                String msg = clipboard.getClipboardContent(v.getContext());
                // An empty clipboard leaves orderNUmber and the field unchanged and only asks the
                // user to copy first.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.makeText(v.getContext(), "请复制订单号后再次点击粘贴").show();
                } else {
                    OrderCheckUtil checkUtil = new OrderCheckUtil();
                    // Only text that passes the platform check is stored; rejected text clears the
                    // displayed field but leaves orderNUmber as it was.
                    if(checkUtil.checkOrder(goodsDetailsResponse.platform, msg)){
                        orderNUmber = msg;
                        orderNumberTextView.setText(orderNUmber);
                        if (mOnItemClickListener != null) {
                            // false here marks a paste, not a confirmation.
                            mOnItemClickListener.onClick(i, false);
                        }
                    }else{
                        ToastUtil.makeText(v.getContext(), "请复制粘贴正确的订单号").show();
                        orderNumberTextView.setText("");
                    }
                }

            }
        });

        viewHolder.getView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until a number has been stored.
                if(TextUtils.isEmpty(orderNUmber)){
                    return;
                }
                OrderCheckUtil checkUtil = new OrderCheckUtil();
                // Checks the stored number again against this item's platform before reporting
                // success.
                if(checkUtil.checkOrder(goodsDetailsResponse.platform, orderNUmber)){
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(i, true);
                    }
                }else{
                    ToastUtil.makeText(v.getContext(), "请复制粘贴正确的订单号").show();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(i, false);
                    }
                }

            }
        });
    }


    /**
     * Passes the item's platform, price, name, image, id, store name and link to TbJumpUtil's
     * popup, with the final flag set to true; a null item does nothing.
     */
    private void showJumpPopup(Context context, GoodsDetailsResponse detailsResponse) {
        if(detailsResponse == null){
            return;
        }
        TbJumpUtil jumpUtil = new TbJumpUtil();
        jumpUtil.showJumpPopup(context, detailsResponse.platform, detailsResponse.unitPrice,
                detailsResponse.name, detailsResponse.picUrl, detailsResponse.id, detailsResponse.fuzzyStoreName,
                detailsResponse.platformLink, true);
    }
}
