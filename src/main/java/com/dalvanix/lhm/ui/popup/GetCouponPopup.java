/*
 * A centered success dialog that lists coupons in a RecyclerView whose height grows with the
 * count, up to a cap. The constructor flag picks the purchase or the claim title. The list given
 * to setTicketResponseList is read only in onCreate, so it must be supplied before the popup is
 * first shown.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.CouponResponse;
import com.dalvanix.lhm.ui.member.adapter.GetCouponAdapter;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 领取优惠券成功弹窗（自定义页面)
 */
public class GetCouponPopup extends CenterPopupView {
    private List<CouponResponse> ticketResponseList = new ArrayList<>();
    private Context mContext;
    /**
     * True selects the purchase-success title, false the claim-success title.
     */
    private boolean buyTicket = false;

    public GetCouponPopup(Context context, boolean buyTicket) {
        super(context);
        mContext = context;
        this.buyTicket = buyTicket;
    }

    /**
     * Calls made after onCreate do not change the adapter or the height, since both are set up
     * only there.
     */
    public void setTicketResponseList(List<CouponResponse> ticketResponseList) {
        this.ticketResponseList = ticketResponseList;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(buyTicket ? "必中券购买成功" : "必中券领取成功");
        RecyclerView recyclerView = findViewById(R.id.rv_coupon);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        GetCouponAdapter getCouponAdapter = new GetCouponAdapter(new LinearLayoutHelper());
        getCouponAdapter.setData(ticketResponseList);
        recyclerView.setAdapter(getCouponAdapter);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        // The height is 105 dp per row for fewer than three coupons and a fixed 285 dp otherwise.
        // Two coupons give 210 dp, five give 285 dp with the rest scrolling, and an empty list
        // gives 0.
        layoutParams.height = DPUtil.dip2px(mContext, ticketResponseList.size() < 3 ? ticketResponseList.size() * 105 : 285);
        recyclerView.setLayoutParams(layoutParams);
        findViewById(R.id.tv_sure).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_get_coupon;
    }
}
