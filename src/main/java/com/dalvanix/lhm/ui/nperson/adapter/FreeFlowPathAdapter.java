/*
 * Single-item section showing a process banner that opens a web page when tapped. By default it
 * keeps the layout's own title and image and links to the coupleFree config entry. After
 * setBooleanAddress(true) it shows the title "领取流程" with an address image and uses newFreeSendUrl
 * instead. In both modes, a missing config or an empty entry falls back to a fixed page address.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;

public class FreeFlowPathAdapter extends BaseDelegateAdapter<Object> {
    /**
     * Read both when binding and when a click happens, so changing it after binding also changes
     * where existing clicks go.
     */
    private boolean addressPersonGoods=false;

    public FreeFlowPathAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * 地址商品入口
     */
    public void setBooleanAddress(boolean addressPersonGoods) {
        this.addressPersonGoods = addressPersonGoods;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_flow_path_item;
    }
    @Override
    public void convert(ViewHolder holder, Object data, int pos) {

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // Title and image are overridden only in address mode; with false, the layout's defaults
        // stay.
        if (addressPersonGoods) {
            holder.setText(R.id.tv_title,"领取流程");
            holder.setImageResource(R.id.iv_process,R.mipmap.free_flow_path_address);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is resolved on each click, so a config loaded after binding is still
                // picked up.
                String url;
                if (addressPersonGoods) {
                    if (ApiRequestUtil.getInstance().getmConfig() == null || TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().newFreeSendUrl)) {
                        url = "http://h5.demo.example/h5/promo-h5/detail/list02.html";
                    }else{
                        url= ApiRequestUtil.getInstance().getmConfig().newFreeSendUrl;
                    }

                }else{
                    if (ApiRequestUtil.getInstance().getmConfig() == null || TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().coupleFree)) {
                        url  = "http://h5.demo.example/h5/promo-h5/detail/list02.html";
                    }else{
                        url= ApiRequestUtil.getInstance().getmConfig().coupleFree;
                    }

                }
                Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                // The web screen receives the address under the extra key "url".
                intent.putExtra("url",url);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Exactly one item is reported, whatever data is set.
        return 1;
    }
}
