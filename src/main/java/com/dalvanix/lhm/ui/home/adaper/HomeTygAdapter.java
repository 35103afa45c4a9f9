/*
 * Renders a titled section that holds a nested horizontal list. The outer string data is ignored;
 * content comes from the title and goods list stored through the setters. Each bind builds a new
 * horizontal VirtualLayoutManager and, when a list is present, a new HomeTygGoodsAdapter over it.
 * setTitle and setList must therefore be called before the section is bound or rebound for their
 * values to show. The "look more" link opens MemberGoodsActivity.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.ui.member.MemberGoodsActivity;

import java.util.List;

public class HomeTygAdapter extends BaseDelegateAdapter<String> {
    private String title;
    private List<GoodsResponse> list;

    public HomeTygAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_tyg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setList(List<GoodsResponse> list) {
        this.list = list;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        // A null or empty title leaves whatever text the layout or an earlier bind put in the
        // view.
        if (!TextUtils.isEmpty(title)) {
            holder.setText(R.id.tv_title, title);
        }
        holder.getView(R.id.tv_look_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), MemberGoodsActivity.class));
            }
        });
        RecyclerView recyclerView = holder.getView(R.id.rv_home_tyg);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(holder.getContext());
        virtualLayoutManager.setOrientation(VirtualLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(virtualLayoutManager);
        // With a null list no adapter is set, so the inner RecyclerView keeps any adapter from an
        // earlier bind of this holder. The layout manager is still replaced above.
        if (null != list) {
            HomeTygGoodsAdapter goodsAdapter = new HomeTygGoodsAdapter(new LinearLayoutHelper());
            goodsAdapter.setData(list);
            recyclerView.setAdapter(goodsAdapter);
        }
    }
}
