/*
 * Bottom payment popup for one PurchaseCouponsBean. It shows the bean's price and name and runs
 * the given Callback0 when the pay label is clicked. The close icon is wired first, so a popup
 * built with a null bean can still be closed, but it shows no price and its pay label does
 * nothing.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.PurchaseCouponResponse;
import com.lxj.xpopup.core.BottomPopupView;

import java.text.DecimalFormat;

public class PayPopup extends BottomPopupView {
    private PurchaseCouponResponse.PurchaseCouponsBean purchaseCouponsBean;
    private Callback0 callback0;

    public PayPopup(Context context, PurchaseCouponResponse.PurchaseCouponsBean purchaseCouponsBean, Callback0 callback0) {
        super(context);
        this.purchaseCouponsBean = purchaseCouponsBean;
        this.callback0 = callback0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });
        // A null bean stops setup here, so the price, subtitle and pay click handler are never
        // set.
        if (purchaseCouponsBean == null) return;
        TextView priceTextView = findViewById(R.id.tv_pay_price);
        TextView payTextView = findViewById(R.id.tv_pay_sure);
        // The "0.00" pattern always gives two decimals, for example 9.9 becomes "9.90" and 0
        // becomes "0.00". The same pattern is used on the next line, so both labels show the same
        // figure.
        priceTextView.setText(new DecimalFormat("0.00").format(purchaseCouponsBean.getPrice()));
        payTextView.setText(String.format("确认支付%s元", new DecimalFormat("0.00").format(purchaseCouponsBean.getPrice())));
        TextView subTextView = findViewById(R.id.tv_pay_sub_title);
        // The name is followed by a fixed quantity, so a name "A" shows as "Ax1".
        subTextView.setText(String.format("%sx1", purchaseCouponsBean.getName()));
        payTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The callback runs before the dismiss, and with no callback the click only closes
                // the popup.
                if (callback0 != null) {
                    callback0.execute();
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay;
    }
}
