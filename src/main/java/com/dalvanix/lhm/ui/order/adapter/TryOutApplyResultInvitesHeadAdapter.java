/*
 * Shows one header row stating how many friends must be invited, taking that number from the
 * adapter's data list.
 */
package com.dalvanix.lhm.ui.order.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

/**
 * 试用商品申请结果邀请好友_头部
 */
public class TryOutApplyResultInvitesHeadAdapter extends BaseDelegateAdapter<Object> {

    public TryOutApplyResultInvitesHeadAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int getItemCount() {
        // One row at position 0, and binding reads getData(0), so the data list needs an element
        // before binding: data [3] shows "3" and the sentence with 3.
        return 1;
    }

    @Override
    public void convert(ViewHolder viewHolder, Object response, int i) {
    }

    @Override
    public int inflaterLayout() {
        return R.layout.try_out_apply_result_invites_head_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // String concatenation turns the value into text, so a null element shows as "null".
        holder.setText(R.id.tv,"" + getData(position));
        holder.setText(R.id.tv_1,String.format("邀请%s名好友下载并登录领惠猫",getData(position)));
    }
}
