/*
 * One-row footer with a share button: a tap runs the Callback0 set through setCallback when there
 * is one, and otherwise opens the share popup for the goods given to the constructor. The count is
 * fixed at one, convert is empty, and the listener is attached when the row is bound.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.util.ShareUtil;

/**
 * 试用商品申请结果邀请好友_邀请好友
 */
public class TryOutApplyResultInvitesFootAdapter extends BaseDelegateAdapter<Object> {

    private FragmentActivity mContext;

    private GoodsDetailsResponse mData;

    /**
     * Null until setCallback is called, and read at tap time, so setting it after binding still
     * takes effect.
     */
    private Callback0 callback0;

    public TryOutApplyResultInvitesFootAdapter(LayoutHelper helper, FragmentActivity activity, GoodsDetailsResponse data) {
        super(helper);
        mContext = activity;
        mData = data;
    }

    public void setCallback(Callback0 callback0) {
        this.callback0 = callback0;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void convert(ViewHolder viewHolder, Object response, int i) {
    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_invites_foot_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getView(R.id.tv_share).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if(callback0 != null){
                    callback0.execute();
                    // Returning here makes the callback replace the default share instead of
                    // running both.
                    return;
                }
                new ShareUtil().showSharePopup(mContext, mData);
            }
        });
    }
}
