/*
 * Binds a single home item that holds a horizontal strip of limited-time goods. The caller
 * supplies the goods with setList before binding; convert then builds a new horizontal
 * VirtualLayoutManager and a new HomeLimitGoodsAdapter that receives that list. The String item
 * itself is ignored.
 */
package com.dalvanix.lhm.ui.home.adaper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.GoodsResponse;

import java.util.List;

public class HomeLimitAdapter extends BaseDelegateAdapter<String> {

    /**
     * convert passes this reference straight to the inner adapter, so a new list shows only after
     * the item is bound again.
     */
    private List<GoodsResponse> list;
    public HomeLimitAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setList(List<GoodsResponse> list) {
        this.list = list;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        RecyclerView rvLimitGoods = holder.getView(R.id.rv_limit_goods);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(holder.getContext());
        virtualLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvLimitGoods.setLayoutManager(virtualLayoutManager);
        // If no list has been set, the strip gets its layout manager but no new adapter.
        if(list != null) {
            HomeLimitGoodsAdapter adapter = new HomeLimitGoodsAdapter(new LinearLayoutHelper());
            adapter.setData(list);
            rvLimitGoods.setAdapter(adapter);
        }
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_home_limit;
    }
}
