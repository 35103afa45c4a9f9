/*
 * Fills the header card of an order detail screen from one OrdersResponse. It sizes a banner frame
 * to the screen width and picks a title and subtitle by the order stage that OrderTypeUtil derives
 * from originStatus. It then shows a platform logo and the goods summary, and wires a rules link.
 * That link opens CommonWebActivity with a URL chosen by orderType, where a non-empty value from
 * the shared ApiRequestUtil config replaces the built-in default. The last URL chosen is kept in
 * the url field.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewOrderDetailHeadAdapter extends BaseDelegateAdapter<OrdersResponse> {

    /**
     * Used only to read the display width; when it is null the banner keeps the height it was
     * inflated with.
     */
    private FragmentActivity activity;
    private String url;
    public NewOrderDetailHeadAdapter(LayoutHelper layoutHelper, FragmentActivity activity) {
        super(layoutHelper);
        this.activity = activity;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_order_type_head;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse orderResponse, int position) {
        if(activity != null) {
            int width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            FrameLayout frameLayout = holder.getView(R.id.frame_rules);
            // The cast requires the frame to sit inside a RelativeLayout; any other parent type
            // throws ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            // Keeps the banner at a 360:1020 ratio of the screen width minus 20dp of margin, with
            // integer division truncating; e.g. a 1080px screen where 20dp is 60px gives (1080 -
            // 60) * 360 / 1020 = 360px.
            layoutParams.height = (width - DPUtil.dip2px(holder.getContext(), 20)) * 360 / 1020;
            frameLayout.setLayoutParams(layoutParams);
        }

        // Every branch below keys on this stage value; a status that matches none of the four
        // named stages falls through to the failure text.
        int type = OrderTypeUtil.getOrderType(orderResponse.originStatus);

        if((IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == type)) {
            // Defaults to 7 days when the response has no refundDays, so the title never shows an
            // empty count.
            String refundDays = "7";
            if (!TextUtils.isEmpty(orderResponse.refundDays)) {
                refundDays = orderResponse.refundDays;
            }
            holder.setText(R.id.tv_title_new_order, String.format("订单已提交，收货%s日后补贴可返款", refundDays));
            String tb = "淘宝";
            // Platform code "2" switches the platform name in the subtitle; every other code,
            // including null, keeps the default name.
            if("2".equals(orderResponse.platform)){
                tb = "拼多多";
            }
            holder.setText(R.id.tv_subtitle_new_order, String.format("（请关注%s物流信息，若未及时更新，请联系物流公司）", tb));
        }else if(IuleConstant.REBATE_SHIPPED_ORDER_TYPE == type) {
            String refundDays = "7";
            if (!TextUtils.isEmpty(orderResponse.refundDays)) {
                refundDays = orderResponse.refundDays;
            }
            holder.setText(R.id.tv_title_new_order, String.format("商家已发货，收货%s日后补贴可返现", refundDays));
            String tb = "淘宝";
            if("2".equals(orderResponse.platform)){
                tb = "拼多多";
            }
            holder.setText(R.id.tv_subtitle_new_order, String.format("（请关注%s物流信息，若未及时更新，请联系物流公司）", tb));
        }else if(IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE == type) {
                // refundTime is in seconds, and multiplying by 1000L gives milliseconds in long
                // arithmetic; the pattern shows minutes in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                holder.setText(R.id.tv_title_new_order, String.format("%s 后可提现", formatter.format(new Date(orderResponse.refundTime * 1000L))));
                String tb = "淘宝";
                if("2".equals(orderResponse.platform)){
                    tb = "拼多多";
                }
                holder.setText(R.id.tv_subtitle_new_order, String.format("（请勿直接在%s退货退款，否则可能会冻结您的补贴）", tb));
        }else if(IuleConstant.HAVE_REBATE_ORDER_TYPE == type){
            holder.setText(R.id.tv_title_new_order, "已完成体验，商品补贴已到账");
            holder.setText(R.id.tv_subtitle_new_order, "（请到我的页面-现金余额页面进行提现）");
        }else{
            // A null or empty failReason becomes "" so String.format does not print the word null.
            String msg = orderResponse.failReason;
            if(TextUtils.isEmpty(msg)) {
                msg = "";
            }
            holder.setText(R.id.tv_title_new_order, String.format("失效原因：%s", msg));
            holder.setText(R.id.tv_subtitle_new_order, "（如果您对失效原因有疑问，请联系客服申诉处理）");
        }

        // Codes "2" and "1" each pick their own logo; any other value, including null, falls back
        // to the third logo.
        if("2".equals(orderResponse.platform)){
            //拼多多
            holder.setImageResource(R.id.iv_platform_logo,R.mipmap.pdd_logo);
        }else if("1".equals(orderResponse.platform)){
            //天猫
            holder.setImageResource(R.id.iv_platform_logo,R.mipmap.cat);
        }else {
            //淘宝
            holder.setImageResource(R.id.iv_platform_logo,R.mipmap.taobao);
        }

        holder.setImage(R.id.iv_goods, orderResponse.picUrl,R.mipmap.img_shopload);
        holder.setText(R.id.tv_goods_name, String.format("      %s", orderResponse.goodName));
        holder.setText(R.id.tv_shop_name, String.format("店铺：%s", orderResponse.storeName));
        holder.setText(R.id.tv_order_price, String.format("¥%s", orderResponse.unitPrice));
        holder.setText(R.id.tv_return_price, String.format("补贴¥%s", orderResponse.unitPrice));

        // A new listener is set on each bind and captures this orderResponse, so a click reads the
        // order bound last to this holder.
        holder.getView(R.id.tv_rules).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                // orderType "1", "2" and "0" each read their own config key, and any other value
                // reads newFreeSendUrl; the default stays when the config is not loaded or the key
                // is empty.
                if("1".equals(orderResponse.orderType)) {
                    url = "http://h5.portal.example/h5/app-h5/detail/list02.html";
                    if(ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().freeTrial)){
                        url = ApiRequestUtil.getInstance().getmConfig().freeTrial;
                    }
                }else if("2".equals(orderResponse.orderType)) {
                    url = "http://h5.portal.example/h5/app-h5/detail/list03.html";
                    if(ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().superRebate)){
                        url = ApiRequestUtil.getInstance().getmConfig().superRebate;
                    }
                }else if("0".equals(orderResponse.orderType)) {
                    url = "http://h5.portal.example/h5/app-h5/detail/list02.html";
                    if(ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().coupleFree)){
                        url = ApiRequestUtil.getInstance().getmConfig().coupleFree;
                    }
                }else {
                    url = "http://h5.portal.example/h5/app-h5/detail/list02.html";
                    if(ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().newFreeSendUrl)){
                        url = ApiRequestUtil.getInstance().getmConfig().newFreeSendUrl;
                    }
                }
                // CommonWebActivity receives the target page under the "url" extra key.
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });
    }
}
