/*
 * Renders title rows from strings, putting each string in the tv text view and showing or hiding
 * the R.id.view child of every row according to a single flag fixed at construction.
 */
package com.dalvanix.lhm.ui.nperson.adapter;

import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class OrdeQeuireTitleAdapter extends BaseDelegateAdapter<String> {

    private boolean showView;

    public OrdeQeuireTitleAdapter(LayoutHelper layoutHelper,boolean showView) {
        super(layoutHelper);
        this.showView = showView;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        holder.setText(R.id.tv,data);
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        holder.getView(R.id.view).setVisibility(showView?View.VISIBLE:View.GONE);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.orde_qeuire_title_item;
    }


}
