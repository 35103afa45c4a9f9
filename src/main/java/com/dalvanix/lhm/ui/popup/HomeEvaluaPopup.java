/*
 * A centered prompt that shows one order's goods picture, platform badge, name and price, and
 * offers to open the evaluation screen for it. Every field comes from the OrdersResponse passed to
 * the constructor, which onCreate reads directly, so it must be non-null. The evaluate button
 * starts EvaluaTaskActivity with the goods and order IDs and then dismisses; the close icon only
 * dismisses.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.evalua.EvaluaTaskActivity;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Description: 首页订单评价弹窗（自定义页面)
 */
public class HomeEvaluaPopup extends CenterPopupView {
    private OrdersResponse ordersResponse;
    private Context mContext;

    public HomeEvaluaPopup(Context context, OrdersResponse ordersResponse) {
        super(context);
        mContext = context;
        this.ordersResponse = ordersResponse;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView iv_goods_pic = findViewById(R.id.iv_goods_pic);
        ImageView iv_platform = findViewById(R.id.iv_platform);
        TextView tv_goods_name = findViewById(R.id.tv_goods_name);
        TextView tv_price = findViewById(R.id.tv_price);
        //商品图片
        if (!TextUtils.isEmpty(ordersResponse.picUrl)) {
            // With an empty URL nothing is loaded, leaving whatever the layout puts in the image
            // view.
            Glide.with(mContext).load(ordersResponse.picUrl).into(iv_goods_pic);
        }
        // 0-淘宝  1-天猫 2-拼多多
        if ("0".equals(ordersResponse.platform)) {
            // Each known platform code sets its icon and makes the badge visible. The six leading
            // spaces on the name are added only in these branches, where the badge is shown. Any
            // other code leaves the badge as laid out and sets the name without padding.
            iv_platform.setImageResource(R.mipmap.taobao);
            iv_platform.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(ordersResponse.goodName)) {
                tv_goods_name.setText("      " + ordersResponse.goodName);
            }
        } else if ("1".equals(ordersResponse.platform)) {
            iv_platform.setImageResource(R.mipmap.cat);
            iv_platform.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(ordersResponse.goodName)) {
                tv_goods_name.setText("      " + ordersResponse.goodName);
            }
        } else if ("2".equals(ordersResponse.platform)) {
            iv_platform.setImageResource(R.mipmap.pdd_logo);
            iv_platform.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(ordersResponse.goodName)) {
                tv_goods_name.setText("      " + ordersResponse.goodName);
            }
        } else if (!TextUtils.isEmpty(ordersResponse.goodName)) {
            tv_goods_name.setText(ordersResponse.goodName);
        }
        if (!TextUtils.isEmpty(ordersResponse.unitPrice)) {
            // An empty price leaves the layout's default text; otherwise the string passes through
            // TextUtil.changTVsize before display.
            tv_price.setText(TextUtil.changTVsize(ordersResponse.unitPrice));
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_to_evalua).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started from the clicked view's context, and the popup is
                // dismissed only after the start call.
                Intent intent = new Intent(view.getContext(), EvaluaTaskActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, ordersResponse.goodId);
                intent.putExtra(IuleConstant.ORDER_ID, ordersResponse.orderId);
                view.getContext().startActivity(intent);
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_home_evalua;
    }
}
