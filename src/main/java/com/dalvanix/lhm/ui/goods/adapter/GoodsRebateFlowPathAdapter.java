/*
 * Shows one fixed row for the rebate flow. Tapping it opens CommonWebActivity with the rebate page
 * address from the shared config, or with a built-in fallback when the config or its superRebate
 * field is missing or empty.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;

public class GoodsRebateFlowPathAdapter extends BaseDelegateAdapter<Object> {

    public GoodsRebateFlowPathAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://h5.shop-app.example/h5/detail/list03.html";
                // The config is read at tap time, so a config that loads after binding is still
                // used.
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().superRebate)) {
                    url = ApiRequestUtil.getInstance().getmConfig().superRebate;
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_rebate_flow_path_item;
    }

    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    @Override
    public int getItemCount() {
        // Always one row, whatever data is set on the adapter.
        return 1;
    }
}
