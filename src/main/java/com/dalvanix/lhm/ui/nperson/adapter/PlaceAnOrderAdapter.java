/*
 * Binds the two action buttons of an order row for one GoodsDetailsResponse. The confirm button
 * hands the goods fields to TbJumpUtil's jump popup. The copy-order button opens CommonWebActivity
 * on a URL taken from the ApiRequestUtil config when present, or a built-in address otherwise.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.TbJumpUtil;

public class PlaceAnOrderAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    private String title;

    public PlaceAnOrderAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        // A plain OnClickListener, unlike the copy-order button, so this tap gets no
        // OnVibrateSafeClickListener handling.
        holder.getView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpPopup(v.getContext(), data);
            }
        });
        holder.getView(R.id.tv_copyorder).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Resolved at tap time, so a config loaded after binding is still used; a null
                // config or an empty copyOrder keeps the built-in URL.
                String inviteUrl = "http://h5.example/detail/list05.html";
                if (ApiRequestUtil.getInstance().getmConfig()!=null&&!TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyOrder)){
                    inviteUrl=ApiRequestUtil.getInstance().getmConfig().copyOrder;
                }
                Intent intent = new Intent(v.getContext(),CommonWebActivity.class);
                // The address travels under the "url" extra key.
                intent.putExtra("url",inviteUrl);
                v.getContext().startActivity(intent);
            }
        });
    }

    private void showJumpPopup(Context context, GoodsDetailsResponse response) {
        // A null item makes the tap do nothing instead of opening the popup.
        if (response == null) return;
        new TbJumpUtil().showJumpPopup(context,
                response.platform,
                response.unitPrice,
                response.name,
                response.picUrl,
                response.id,
                response.fuzzyStoreName,
                response.platformLink,
                true);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.place_an_order_item;
    }
}
