/*
 * Shows a bottom popup with a horizontal list that snaps one page at a time and offers up to two
 * ways to get the item. Item 1 is added when needInviteAmount is positive and item 2 when the
 * goods details are marked isCoupon. The setters only store fields, and onCreate copies those
 * values into a new ApplyGetPopupAdapter, so they must be called before the popup is first
 * created. Two indicator views appear only when the adapter holds exactly two items, and a scroll
 * listener updates their alpha to show which page is in view. The adapter closes the popup through
 * the Callback0 given to it.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.free.adapter.ApplyGetPopupAdapter;
import com.lxj.xpopup.core.BottomPopupView;

public class ApplyGetPopup extends BottomPopupView {
    private Context mContext;
    /**
     * Handed to the adapter, which needs a FragmentActivity rather than the plain context.
     */
    private FragmentActivity activity;

    /**
     * Passed unchanged to the adapter; this popup never calls it.
     */
    private Callback1<String> callback1;
    private OrdersResponse ordersResponse;
    private GoodsDetailsResponse goodsDetailsResponse;
    /**
     * Only its sign is used: any value above 0 adds the invite item, and 0 or less leaves it out.
     */
    private int needInviteAmount = 0;

    public ApplyGetPopup(@NonNull Context context, FragmentActivity activity, int needInviteAmount) {
        super(context);
        mContext = context;
        this.activity = activity;
        this.needInviteAmount = needInviteAmount;
    }

    /**
     * Like the two setters below, this only takes effect if it is called before onCreate, because
     * the value is copied into the adapter there.
     */
    public void setCallback1(Callback1<String> callback1) {
        this.callback1 = callback1;
    }

    public void setOrdersResponse(OrdersResponse ordersResponse) {
        this.ordersResponse = ordersResponse;
    }

    public void setGoodsDetailsResponse(GoodsDetailsResponse goodsDetailsResponse) {
        this.goodsDetailsResponse = goodsDetailsResponse;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = findViewById(R.id.rv_apply_get);
        View view_left = findViewById(R.id.view_left);
        View view_right = findViewById(R.id.view_right);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ApplyGetPopupAdapter adapter = new ApplyGetPopupAdapter(new LinearLayoutHelper(), activity);
        // With needInviteAmount 3 and a coupon item, setData(1) then addData(2) gives the items in
        // the order 1 then 2, so item 1 is at position 0.
        if(needInviteAmount > 0) {
            adapter.setData(1);
        }
        if(goodsDetailsResponse != null && goodsDetailsResponse.isCoupon) {
            adapter.addData(2);
        }
        // The indicators stay INVISIBLE rather than GONE, so they keep their space in the layout
        // when there is only one item.
        view_left.setVisibility(adapter.getItemCount() ==2 ? View.VISIBLE : View.INVISIBLE);
        view_right.setVisibility(adapter.getItemCount() ==2 ? View.VISIBLE : View.INVISIBLE);
        adapter.setOrdersResponse(ordersResponse);
        adapter.setGoodsDetailsResponse(goodsDetailsResponse);
        adapter.setCallback1(callback1);
        // Lets a page inside the adapter close this popup, for example after one of its actions is
        // done.
        adapter.setCallback0(new Callback0() {
            @Override
            public void execute() {
                dismiss();
            }
        });

        recyclerView.setAdapter(adapter);

        // Snapping means that when scrolling stops, one page is centred and findSnapView can
        // report it.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Alpha is updated only once scrolling has settled, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    int pos = linearLayoutManager.getPosition(centerView);
                    // At position 0 the left view is full and the right one is 0.4; at position 1
                    // it is the other way round.
                    view_left.setAlpha(pos == 0 ? 1.0f : 0.4f);
                    view_right.setAlpha(pos == 1 ? 1.0f : 0.4f);
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_apply_get;
    }
}
