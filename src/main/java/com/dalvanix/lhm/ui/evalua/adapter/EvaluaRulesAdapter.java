/*
 * Shows the same three rule lines in every row, ignoring the item string and position, with
 * wording chosen by the type set through setType.
 */
package com.dalvanix.lhm.ui.evalua.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;

public class EvaluaRulesAdapter extends BaseDelegateAdapter<String> {

    /**
     * @see IuleConstant#EVALUA_TYPE
     */
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    public EvaluaRulesAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public void convert(ViewHolder holder, String evaluaUppic, int position) {

        // The EVALUA_TYPE wording refers to submitting a receipt screenshot, and the other wording
        // refers to submitting the evaluation task.
        holder.setText(R.id.tv_content1, type == IuleConstant.EVALUA_TYPE ? "快递签收并确认收货后才可提交收货截图，否则会影响补贴返款"
                : "快递签收并确认收货后才可提交评价任务，否则会影响补贴返款");

        holder.setText(R.id.tv_content2, type == IuleConstant.EVALUA_TYPE ? "请按示例图片上传截图，如有困难请联系客服"
                : "请按要求完成评价任务，如有困难请联系客服");

        holder.setText(R.id.tv_content3, type == IuleConstant.EVALUA_TYPE ? "上传截图并提交审核，商家审核通过后补贴即可提现"
                : "上传截图并提交审核，商家审核通过后补贴即可提现");
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_evalua_rules;
    }


}
