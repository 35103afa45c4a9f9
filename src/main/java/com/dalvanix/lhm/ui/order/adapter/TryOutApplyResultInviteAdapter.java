/*
 * Shows one invite row whose share button opens the share popup for the goods passed to the
 * constructor. The row count is fixed and convert is empty, so the data list plays no part. The
 * overridden onBindViewHolder only attaches the click listener, and the stored activity and goods
 * are read when the button is tapped.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.util.ShareUtil;

/**
 * 试用商品申请结果_邀请好友
 */
public class TryOutApplyResultInviteAdapter extends BaseDelegateAdapter<Object> {

    private FragmentActivity mContext;

    private GoodsDetailsResponse mData;

    public TryOutApplyResultInviteAdapter(LayoutHelper helper, FragmentActivity activity, GoodsDetailsResponse data) {
        super(helper);
        mContext = activity;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // Fixed at one so the row appears even though no data is ever added.
        return 1;
    }

    @Override
    public void convert(ViewHolder viewHolder, Object response, int i) {
    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_invite_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getView(R.id.tv_share).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // A new ShareUtil is created on each tap, using the activity and goods captured at
                // construction.
                new ShareUtil().showSharePopup(mContext, mData);
            }
        });
    }
}
