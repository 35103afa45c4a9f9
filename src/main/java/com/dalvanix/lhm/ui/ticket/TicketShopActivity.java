/*
 * Lists coupons in two sections from one purchaseCouponsRequest call and links to the user's own
 * coupon list. initView reads the myTicket extra, sets up a VirtualLayoutManager with a delegate
 * adapter, attaches the click listeners and then requests the data. On success, one
 * LimitTicketAdapter for each non-empty coupon list is appended to the shared delegate adapter,
 * the purchase list first and the bargain section second, so the order of the addAdapter calls
 * decides the order on screen.
 */
package com.dalvanix.lhm.ui.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.ParentDelegateAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.bean.response.PurchaseCouponResponse;
import com.dalvanix.lhm.ui.me.activity.MyTicketActivity;
import com.dalvanix.lhm.ui.ticket.adapter.LimitTicketAdapter;

import java.util.List;

public class TicketShopActivity extends BaseActivity {

    private DelegateAdapter mDelegateAdapter;
    /**
     * True when this screen was opened with the myTicket extra; it changes what the my-ticket
     * button does.
     */
    private boolean myTicket = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        myTicket = getIntent().getBooleanExtra("myTicket", false);
        RecyclerView recyclerView = findViewById(R.id.rv_ticket);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mDelegateAdapter = new ParentDelegateAdapter(layoutManager);
        recyclerView.setAdapter(mDelegateAdapter);

        initClickListener();
        initData();
    }

    private void initData() {
        Api.getInstance().getApiService().purchaseCouponsRequest().compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<PurchaseCouponResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<PurchaseCouponResponse> respData) {
                        // A missing body leaves the list empty; nothing is shown and no error is
                        // reported here.
                        if (respData == null || respData.getData() == null) {
                            return;
                        }

                        List<PurchaseCouponResponse.PurchaseCouponsBean> purchaseCoupons = respData.getData().getPurchaseCoupons();
                        List<PurchaseCouponResponse.PurchaseCouponsBean> unPurchaseCoupons = respData.getData().getUnPurchaseCoupons();
                        // A null or empty list adds no section, so a section's title row appears
                        // only when it has coupons.
                        if (purchaseCoupons != null && purchaseCoupons.size() > 0) {
                            LimitTicketAdapter  limitTicketAdapter = new LimitTicketAdapter(new LinearLayoutHelper());
                            limitTicketAdapter.setData(purchaseCoupons);
                            // Not flagged as bargain, so this section's first row keeps whatever
                            // title text the item layout provides.
                            limitTicketAdapter.setBargainTicket(false);
                            mDelegateAdapter.addAdapter(limitTicketAdapter);
                        }
                        if (unPurchaseCoupons != null && unPurchaseCoupons.size() > 0) {
                            LimitTicketAdapter  limitTicketAdapter = new LimitTicketAdapter(new LinearLayoutHelper());
                            limitTicketAdapter.setData(unPurchaseCoupons);
                            // The bargain flag makes the adapter set its own title text on this
                            // section's first row.
                            limitTicketAdapter.setBargainTicket(true);
                            mDelegateAdapter.addAdapter(limitTicketAdapter);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private void initClickListener() {
        findViewById(R.id.tv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_my_ticket).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // When opened with myTicket set, the button just closes this screen to go back
                // instead of starting another coupon-list activity on top.
                if (myTicket) {
                    finish();
                } else {
                    Intent intent = new Intent(TicketShopActivity.this, MyTicketActivity.class);
                    // The ticketShop extra marks that the coupon list was opened from this screen.
                    intent.putExtra("ticketShop", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ticket_shop;
    }
}
