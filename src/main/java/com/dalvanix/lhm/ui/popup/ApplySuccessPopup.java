/*
 * Shows a centered popup for a free-order reward, a gift order or a successful trial application,
 * filled from one OrdersResponse passed to the constructor. onCreate picks the title, button text
 * and click target from orderType, the platform icon from platform, loads the goods picture with
 * Glide and starts a countdown to failTime. The button opens one of three activities with the
 * goods and order ids and then closes the popup. dismiss stops the countdown so it no longer ticks
 * after closing.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsOrdeWritesActivity;
import com.dalvanix.lhm.ui.nperson.activity.GetSuccessActivity;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.core.CenterPopupView;

public class ApplySuccessPopup extends CenterPopupView {
    private Context mContext;//上下文参数
    /**
     * Read in onCreate and again inside the button listener, so its orderType decides both the
     * title and which screen the button opens.
     */
    private OrdersResponse data;
    private CountDownView countDownView;//倒计时控件

    public ApplySuccessPopup(Context context, OrdersResponse data) {
        super(context);
        this.mContext = context;
        this.data = data;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        //关闭窗口
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        countDownView = findViewById(R.id.tv_time);
        ImageView iv_goods_pic = findViewById(R.id.iv_goods_pic);
        ImageView iv_platform = findViewById(R.id.iv_platform);
        TextView tv_goods_name = findViewById(R.id.tv_goods_name);
        TextView tv_value = findViewById(R.id.tv_value);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_get_now = findViewById(R.id.tv_get_now);

        // orderType "0" and "3" each get their own title; any other value, including null, gets
        // the trial-success title and keeps the layout's button text.
        if ("0".equals(data.orderType)) {
            tv_title.setText("您有一份免单奖励待领取");
        } else if ("3".equals(data.orderType)) {
            tv_title.setText("您有待领取的礼品订单");
            tv_get_now.setText("立即填写收货信息");
        } else {
            tv_title.setText("恭喜您，试用申请成功！");
        }

        //根据平台设置图标
        if ("0".equals(data.platform)) { //淘宝
            iv_platform.setImageResource(R.mipmap.taobao);
            iv_platform.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.goodName))
                tv_goods_name.setText("      " + data.goodName);
        } else if ("1".equals(data.platform)) { //天猫
            iv_platform.setImageResource(R.mipmap.cat);
            iv_platform.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.goodName))
                tv_goods_name.setText("      " + data.goodName);
        } else if ("2".equals(data.platform)) { //拼多多
            iv_platform.setImageResource(R.mipmap.pdd_logo);
            iv_platform.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.goodName))
                tv_goods_name.setText("      " + data.goodName);
        } else {
            if (!TextUtils.isEmpty(data.goodName))
                tv_goods_name.setText(data.goodName);
        }

        //计算倒计时时长
        if (data.failTime * 1000L - System.currentTimeMillis() > 0) {
            countDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    String times = String.format("%02d:%02d:%02d", hour, minute, second);
                    countDownView.setText(times + "");
                }

            });
            countDownView.start();
        } else {
            countDownView.setText("00:00:00");
        }

        if (!TextUtils.isEmpty(data.picUrl)) {
            // Placeholder, fallback and error all use the same image, so a loading, null or failed
            // picture looks the same. An empty picUrl skips Glide and keeps the layout's image.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.img_shopload)
                    .fallback(R.mipmap.img_shopload)
                    .error(R.mipmap.img_shopload);
            Glide.with(mContext)
                    .load(data.picUrl)
                    .apply(options)
                    .into(iv_goods_pic);
        }

        if (!TextUtils.isEmpty(data.unitPrice)) {
            tv_value.setText(String.format("礼品价值：￥%s", data.unitPrice));
        }

        tv_get_now.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Branches mirror the title choice above: "0" opens the order-writing screen, "3"
                // the gift screen, and anything else the result screen with ORDER_TYPE fixed to
                // "2". Each passes GOODS_ID and ORDER_ID and dismisses after starting the
                // activity.
                if ("0".equals(data.orderType)) {
                    Intent intent = new Intent(v.getContext(), FreeGoodsOrdeWritesActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                    intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                    v.getContext().startActivity(intent);
                    dismiss();
                } else if ("3".equals(data.orderType)) {
                    Intent intent = new Intent(v.getContext(), GetSuccessActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                    intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                    v.getContext().startActivity(intent);
                    dismiss();
                } else {
                    Intent intent = new Intent(v.getContext(), FreeResultActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                    intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                    intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                    v.getContext().startActivity(intent);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // countDownView is still null if the popup is dismissed before onCreate has run.
        if (countDownView != null) {
            countDownView.cancel();
        }
    }

    protected int getImplLayoutId() {
        return R.layout.popup_apply_success;
    }
}
