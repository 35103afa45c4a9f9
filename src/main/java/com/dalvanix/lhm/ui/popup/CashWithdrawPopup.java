/*
 * Shows a centered popup confirming a withdrawal of money, sized to three quarters of the screen
 * width. onCreate decides whether a fee of 1 applies, builds an HTML message with the expected
 * amount and sets it on the text view. The confirm button runs callback and then closes the popup.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.lxj.xpopup.core.CenterPopupView;

import java.text.DecimalFormat;

public class CashWithdrawPopup extends CenterPopupView {
    private Context mContext;//上下文参数
    private String money;
    private Callback0 callback;
    private boolean firstWithdraw ;//是否第一次提现
    private boolean havePaundage = false;//是否收取手续费

    public CashWithdrawPopup(Context context, boolean firstWithdraw, String money,Callback0 callback) {
        super(context);
        this.money = money;
        this.callback = callback;
        this.mContext = context;
        this.firstWithdraw = firstWithdraw;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        //设置dialog宽度
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Expects the content view's layout params to be FrameLayout.LayoutParams. Width example:
        // a 1080 px wide screen gives 810 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels * 3 / 4;
        getPopupContentView().setLayoutParams(layoutParams);

        // money must parse as a decimal, otherwise Double.parseDouble throws. The fee applies only
        // to a non-first withdrawal below 100: 50 shows 49.00, while 100 or any first withdrawal
        // shows the full amount.
        if (!firstWithdraw && Double.parseDouble(money) < 100)//不是第一次提现并且提现金额小于100，收取手续费
            havePaundage = true;
        String text;
        // Always two decimals, so 12.5 is shown as 12.50.
        DecimalFormat df = new DecimalFormat("0.00");

        text = "预计到账<font color = \"#FF6838\">" + df.format(Double.parseDouble(money)) + "元</font>，将在1-2个工作日内到账，请留意银行卡查收";
        if (havePaundage) {//收取手续费
            text = "<font color = \"#FF6838\">已扣除手续费1元</font>预计到账<font color = \"#FF6838\">"
                    + df.format(Double.parseDouble(money) - 1) + "元</font>，将在1-2个工作日内到账，请留意银行卡查收";
        }
        ((TextView) findViewById(R.id.text_item_withdrawalsuccess_arrivetime)).setText(Html.fromHtml(text));

        //确认按钮
        findViewById(R.id.btn_item_withdrawalsuccess).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(callback!=null){
                    callback.execute();
                }
                dismiss();
            }
        });
    }

    protected int getImplLayoutId() {
        return R.layout.popup_coin_withdraw;
    }
}
