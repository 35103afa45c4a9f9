/*
 * Renders the success card for an order: platform-specific hints, the goods summary, a countdown
 * to failTime and an order-number paste box. Tapping the box reads the clipboard and checks the
 * text with OrderCheckUtil against the order's platform. It then restyles the box and reports the
 * accepted number, or an empty string, through callback1. The box views and the countdown are
 * stored in fields on each bind, so doErrorOrderNumber and finishAdapter act on the most recently
 * bound item. When the countdown ends, it asks OrderUpdateManage to refresh all orders.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.order.OrderCheckUtil;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.dalvanix.lhm.view.CountDownView;

public class NewFreeResultSuccessAdapter extends BaseDelegateAdapter<OrdersResponse> {
    private CountDownView countDownView;
    /**
     * Gets the verified order number, or an empty string when the check fails.
     */
    private Callback1<String> callback1;
    //复制订单号
    private TextView tv_order_number;
    //验证状态
    private TextView tv_copy_order_number_content;
    //复制订单号父布局
    private View view_copy_order_number;

    public NewFreeResultSuccessAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setCallback1(Callback1<String> callback1) {
        this.callback1 = callback1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_result_new_success_item;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        // The three platform hint views show only for platform "2" and are hidden for every other
        // value.
        holder.getView(R.id.view_pdd).setVisibility("2".equals(data.platform) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_pdd_title).setVisibility("2".equals(data.platform) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_pdd_require).setVisibility("2".equals(data.platform) ? View.VISIBLE : View.GONE);
        //1单买，2拼单
        if ("2".equals(data.platform)) {
            // pddOrderType 1 selects the single-purchase label; any other value selects the
            // group-purchase label.
            holder.setText(R.id.tv_pdd_require, data.pddOrderType == 1 ? "单独购买" : "拼单购买");
        }
        // These fields are overwritten on every bind, so they always point at the last bound card.
        tv_order_number = holder.getView(R.id.tv_order_number);
        tv_copy_order_number_content = holder.getView(R.id.tv_copy_order_number_content);
        view_copy_order_number = holder.getView(R.id.view_copy_order_number);

        holder.setText(R.id.tv_to_taobao, "2".equals(data.platform) ? ">>>点击前往拼多多下单<<<" : ">>>前往淘宝下单<<<");
        holder.setText(R.id.tv_shops_name, data.storeName);
        holder.setText(R.id.tv_price, String.format("%s元", data.unitPrice));
        holder.setText(R.id.tv_spec, data.specification);
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        // The countdown is the layout's own tv_time view, which also displays the text set in its
        // listener.
        countDownView = holder.getView(R.id.tv_time);
        // failTime is in seconds and is scaled to milliseconds. If it is 3,600,000 ms ahead, ticks
        // start at 01:00:00. Once it has passed, no listener is set and the timer does not start.
        if (data.failTime * 1000L - System.currentTimeMillis() > 0) {
            countDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    // Each field is padded to two digits, so 5 h 3 m 9 s becomes "05:03:09".
                    String text = String.format("%02d:%02d:%02d", hour, minute, second);
                    countDownView.setText(String.format("请在%s内完成下单", text));
                }
            });
            countDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    // When the deadline passes, every order is refreshed so that this card can
                    // reflect the new state.
                    OrderUpdateManage.getInstance().updateAllOrder();
                }
            });
            countDownView.start();
        }
        tv_order_number.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String orderNumber = Clipboard.getInstance().getClipboardContent(v.getContext());
                // An empty clipboard only shows a toast and leaves the box as it was.
                if (TextUtils.isEmpty(orderNumber)) {
                    ToastUtil.makeText(v.getContext(), "剪切板内容为空").show();
                } else {
                    tv_order_number.setText(orderNumber);
                    //检测订单号
                    view_copy_order_number.setBackgroundResource(R.mipmap.search_refresh_pic);
                    tv_copy_order_number_content.setText("正在验证");
                    // Spins around the view's centre, one turn per second, repeating until it is
                    // cancelled below in this same handler after the check.
                    RotateAnimation rotate = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setDuration(1000);
                    view_copy_order_number.startAnimation(rotate);
                    // Checks the pasted text against the rules for this order's platform; the
                    // check runs inside the click handler.
                    boolean passCheck = new OrderCheckUtil().checkOrder(data.platform, orderNumber);
                    if (!passCheck) {
                        ToastUtil.makeText(v.getContext(), "请复制正确的订单号").show();
                    }
                    // A pass shows the through-circle icon, green text and the blue shape, and
                    // keeps the number. A failure shows the copy-circle icon, orange text and the
                    // gray shape, and clears the text.
                    view_copy_order_number.setBackgroundResource(passCheck ? R.mipmap.free_task_through_circle_pic : R.mipmap.free_task_copy_circle_pic);
                    tv_copy_order_number_content.setText(passCheck ? "验证通过" : "等待粘贴");
                    tv_order_number.setTextColor(Color.parseColor(passCheck ? "#39B378" : "#FF8660"));
                    tv_order_number.setBackgroundResource(passCheck ? R.drawable.shape_blue4 : R.drawable.shape_gray4);
                    tv_order_number.setText(passCheck ? orderNumber : "");
                    //关闭动画
                    rotate.cancel();
                    if (callback1 != null) {
                        // The caller can treat an empty string as no valid order number.
                        callback1.execute(passCheck ? orderNumber : "");
                    }
                }
            }
        });

        holder.getView(R.id.tv_how_copy_order_number).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Picks a default help page per platform. The configured pddCopyOrder or copyOrder
                // value replaces it when the config exists and that value is non-empty.
                String url = "2".equals(data.platform) ?
                        "http://h5.app.example/h5/app-h5/detail/list11.html" :
                        "http://h5.app.example/h5/app-h5/detail/list05.html";
                if ("2".equals(data.platform)) {
                    url = ApiRequestUtil.getInstance().getmConfig() != null &&
                            !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().pddCopyOrder) ? ApiRequestUtil.getInstance().getmConfig().pddCopyOrder : url;
                } else {
                    url = ApiRequestUtil.getInstance().getmConfig() != null &&
                            !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyOrder) ? ApiRequestUtil.getInstance().getmConfig().copyOrder : url;
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });

        holder.getView(R.id.tv_to_taobao).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Passes the whole order to the jump popup, so the popup works from the same order
                // data this card shows.
                new TbJumpUtil().showJumpPopup(v.getContext(), data, true);
            }
        });
    }

    /**
     * Puts the last bound paste box back into its waiting state, as a failed check does, but
     * leaves the text colour unchanged.
     */
    public void doErrorOrderNumber() {
        if (tv_order_number != null) {
            tv_order_number.setText("");
            tv_order_number.setBackgroundResource(R.drawable.shape_gray4);
        }
        if (view_copy_order_number != null) {
            view_copy_order_number.setBackgroundResource(R.mipmap.free_task_copy_circle_pic);
        }
        if (tv_copy_order_number_content != null) {
            tv_copy_order_number_content.setText("等待粘贴");
        }
    }

    /**
     * Cancels only the countdown of the most recent bind, because the field is replaced on every
     * bind.
     */
    public void finishAdapter() {
        if (countDownView != null) {
            countDownView.cancel();
        }
    }
}
