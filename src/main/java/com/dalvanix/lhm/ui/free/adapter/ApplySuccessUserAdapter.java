/*
 * Shows one row per user who applied successfully, with that user's avatar and nickname.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.ApplySuccessUserResponse;

public class ApplySuccessUserAdapter extends BaseDelegateAdapter<ApplySuccessUserResponse> {
    public ApplySuccessUserAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, ApplySuccessUserResponse data, int position) {
        // Null rows are skipped. An empty URL or nickname leaves that view as the layout or an
        // earlier bind left it; a URL is loaded with R.mipmap.avator as the third argument.
        if (data == null) return;
        if (!TextUtils.isEmpty(data.getHeadImgUrl())) {
            holder.setImage(R.id.iv_user, data.getHeadImgUrl(), R.mipmap.avator);
        }
        if (!TextUtils.isEmpty(data.getNickName())) holder.setText(R.id.tv_user_name, data.getNickName());
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_apply_success_user;
    }
}
