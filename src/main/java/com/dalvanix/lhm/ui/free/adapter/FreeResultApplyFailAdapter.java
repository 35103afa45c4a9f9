/*
 * Renders the failure result card for an order: the platform logo and goods summary, plus a nested
 * four-column grid of users built from the list given to setmList. The grid is an
 * ApplySuccessUserAdapter inside a DelegateAdapter inside rv_invite, whose height is set from the
 * list length. setmList must be called before binding for the grid to appear. With a null or empty
 * list, neither rv_invite nor tv_no_apply is changed.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.ApplySuccessUserResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;

import java.util.List;

public class FreeResultApplyFailAdapter extends BaseDelegateAdapter<OrdersResponse> {
    /**
     * The same list is rendered for every bound order, because it is held by the adapter and not
     * by each item.
     */
    private List<ApplySuccessUserResponse> mList;

    public FreeResultApplyFailAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setmList(List<ApplySuccessUserResponse> mList) {
        this.mList = mList;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_result_apply_fail_item;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        // Platform "2" and "1" each get their own logo; any other value, including null, gets the
        // default logo.
        if ("2".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.pdd_logo);
        } else if ("1".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.cat);
        } else {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.taobao);
        }
        RecyclerView rv_invite = holder.getView(R.id.rv_invite);
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        // Formatting a single space with "%6s" gives six spaces of padding ahead of the name.
        holder.setText(R.id.tv_goods_name, String.format("%6s%s", " ", data.goodName));
        holder.setText(R.id.tv_shop_name, String.format("店铺：%s", data.storeName));
        holder.setText(R.id.tv_order_price, String.format("¥%s", data.unitPrice));

        if (mList != null && mList.size() != 0) {
            // Hides the empty-state label only when there are users to show.
            holder.getView(R.id.tv_no_apply).setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv_invite.getLayoutParams();
            // Each bind builds a fresh layout manager, DelegateAdapter and grid adapter, so
            // nothing is carried over from an earlier bind.
            VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(holder.getContext());
            rv_invite.setLayoutManager(virtualLayoutManager);
            DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager);
            rv_invite.setAdapter(delegateAdapter);
            // The height is 90dp per row of four, rounded up, with a minimum of one row. For
            // example, 9 users give 9/4=2 rows plus one for the remainder, so 270dp. 8 users give
            // 180dp, and 3 users give 90dp.
            if (mList.size() >= 4) {
                if (mList.size() % 4 == 0) {
                    layoutParams.height = DPUtil.dip2px(holder.getContext(), mList.size() / 4 * 90);
                } else {
                    layoutParams.height = DPUtil.dip2px(holder.getContext(), (mList.size() / 4 + 1) * 90);
                }
            } else {
                layoutParams.height = DPUtil.dip2px(holder.getContext(), 90);
            }
            GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
            // Equal weights give each of the four columns a quarter of the width.
            gridLayoutHelper.setWeights(new float[]{25, 25, 25, 25});
            ApplySuccessUserAdapter applySuccessUserAdapter = new ApplySuccessUserAdapter(gridLayoutHelper);
            applySuccessUserAdapter.setData(mList);
            delegateAdapter.addAdapter(applySuccessUserAdapter);
            // Writes the params back so that the height changed above takes effect.
            rv_invite.setLayoutParams(layoutParams);
        }
    }
}
