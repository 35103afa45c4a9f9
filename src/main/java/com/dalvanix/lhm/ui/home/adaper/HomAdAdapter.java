/*
 * Shows one fixed ad cell on the home list and opens an in-app web page for a question center when
 * it is tapped. The address is chosen from the stored app mode: it starts from a built-in default
 * for that mode and is replaced by the matching field of the remote config when that field is
 * present and non-empty. The result is passed to CommonWebActivity under the "url" extra.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

public class HomAdAdapter extends BaseDelegateAdapter<Object> {


    public HomAdAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The URL is worked out inside the click handler rather than at bind time, so config
        // values that arrive after binding are still picked up.
        viewHolder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String url = "";
                if(SPUtil.get().getAppMode() == 0) {
                    url = "http://h5.app.example/h5/app-h5/auditindex.html";
                } else {
                    url = "http://h5.app.example/h5/app-h5/index.html";
                }
                // Mode 0 reads auditquestionCenter and any other mode reads questionCenter. A null
                // config or an empty field keeps the default chosen just above.
                if(SPUtil.get().getAppMode() == 0) {
                    if(ApiRequestUtil.getInstance().getmConfig() != null &&
                            !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().auditquestionCenter)) {
                        url = ApiRequestUtil.getInstance().getmConfig().auditquestionCenter;
                    }
                } else {
                    if(ApiRequestUtil.getInstance().getmConfig() != null &&
                            !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().questionCenter)) {
                        url =ApiRequestUtil.getInstance().getmConfig().questionCenter;
                    }
                }
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Left empty because the cell has no data to bind; the only per-cell work is the click handler
     * set in onBindViewHolder.
     */
    @Override
    public void convert(ViewHolder holder, Object data, int position) {

    }

    @Override
    public int getItemCount() {
        // Always exactly one cell, whatever the data list holds.
        return 1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.home_ad_item;
    }
}
