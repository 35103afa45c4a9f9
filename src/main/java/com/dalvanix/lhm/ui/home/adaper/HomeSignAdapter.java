/*
 * Shows a static sign-in entry whose layout needs no data, so the bound string is ignored and only
 * a click listener is attached. Each tap creates a fresh SignUtil and asks it to open the sign-in
 * screen from the tapped view's context, with null as the second argument.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.reward.util.SignUtil;

public class HomeSignAdapter extends BaseDelegateAdapter<String> {
    public HomeSignAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_sign;
    }

    @Override
    public void convert(ViewHolder holder, final String data, int position) {
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                SignUtil signUtil = new SignUtil();
                signUtil.toSignActivity(v.getContext(), null);
            }
        });
    }
}
