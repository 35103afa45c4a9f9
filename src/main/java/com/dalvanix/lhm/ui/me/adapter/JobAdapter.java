/*
 * Binds job entries to rows that toggle a selected state on tap, restyling the row and reporting
 * each change through an optional select listener. The owner limits how many entries may be picked
 * by turning canChoose off, after which taps can only clear an existing selection.
 */
package com.dalvanix.lhm.ui.me.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.JobBean;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class JobAdapter extends BaseDelegateAdapter<JobBean> {
    private OnSelectListener mOnSelectListener;
    /**
     * When false, taps on unselected rows are refused with a toast while selected rows can still
     * be cleared; the adapter does not count selections itself, so the owner must update this flag
     * after each change.
     */
    private boolean canChoose = true;

    public JobAdapter(LayoutHelper helper) {
        super(helper);
    }

    public void setmOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_job;
    }

    @Override
    public void convert(ViewHolder holder, JobBean data, int position) {
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.setText(R.id.tv_content, data.getContent());
        }
        // Background and text colour both follow isSelect, so flipping the flag and notifying the
        // row is enough to restyle it.
        holder.setBackgroundResource(R.id.tv_content,data.isSelect() ? R.drawable.job_select : R.drawable.job_notselect);
        holder.setTextColor(R.id.tv_content, data.isSelect() ? "#FFFFFF" : "#666666");
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(canChoose){
                    data.setSelect(!data.isSelect());
                    notifyItemChanged(position);
                    if (mOnSelectListener != null) {
                        // The listener receives the row position plus the content when the row
                        // became selected, or null when it was cleared.
                        mOnSelectListener.onSelect(position, data.isSelect() ? data.getContent() : null);
                    }
                }else {
                    if(data.isSelect()){
                        data.setSelect(!data.isSelect());
                        notifyItemChanged(position);
                        if (mOnSelectListener != null) {
                            mOnSelectListener.onSelect(position, data.isSelect() ? data.getContent() : null);
                        }
                    }else {
                        Toast.makeText(v.getContext(),"最多可选三种",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
