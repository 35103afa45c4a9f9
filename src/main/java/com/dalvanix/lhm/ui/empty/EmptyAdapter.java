/*
 * Shows one placeholder row in a vlayout list. Its size comes from setHomePage and its image from
 * the current network state. onBindViewHolder does all the binding, so convert is left empty.
 */
package com.dalvanix.lhm.ui.empty;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.NetCheckUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;

public class EmptyAdapter extends CommonDelegateAdapter<Integer> {


    /**
     * Read only in onCreateViewHolder, so it must be set before the row's view is created; later
     * changes affect only new holders.
     */
    private boolean homePage = false;

    public EmptyAdapter(LayoutHelper helper) {
        super(helper);
    }


    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(inflaterLayout(viewType), parent, false);
        // On the home page the row spans the parent's width with its own content height on white;
        // otherwise it fills the parent's full measured width and height.
        if(homePage){
            itemView.setLayoutParams(new LinearLayout.LayoutParams(parent.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            itemView.setLayoutParams(new LinearLayout.LayoutParams(parent.getMeasuredWidth(), parent.getMeasuredHeight()));
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Checked on every bind, so rebinding after connectivity changes switches between the
        // network-error and empty images.
        if (!NetCheckUtil.checkNet(App.getContext())) {
            holder.setImageResource(R.id.iv_empty,R.mipmap.network_error);
        } else {
            holder.setImageResource(R.id.iv_empty,R.mipmap.no_shopping);
        }
    }

    @Override
    public void convert(ViewHolder holder, Integer model, int position) {

    }

    @Override
    public int inflaterLayout(int viewType) {
        return R.layout.net_empty_item;
    }


}
