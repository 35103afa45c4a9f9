/*
 * Binds the link-based task body: the account id, the step wording and button label chosen by
 * data.type, and whether the third step row is shown. Tapping the open-link button passes the
 * goods fields and platformLink to TbJumpUtil's jump popup. Type "1" always takes the application
 * wording; any other value takes the rebate wording.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class GoodsTaskBodyLinkAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public OnConfirmListener mConfirmListener;
    public GoodsTaskBodyLinkAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_task_body_link_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        //淘宝id
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            holder.setText(R.id.tv_taobao_name, userInfoBean.getTaobaoId() + "");
        }
        //任务标题
        holder.setText(R.id.tv_task, "1".equals(data.type) ? "申请流程" : "返利流程");
        holder.setText(R.id.tv_content2_title, "1".equals(data.type) ? "将商品添加至购物车" : "前往淘宝，下单购买商品");
        holder.setText(R.id.tv_open_link, "1".equals(data.type) ? "前往添加购物车" : "前往淘宝下单");
        // Type "1" hides ll_content3 and any other type shows it, so the third step appears only
        // outside the "1" flow.
        holder.setViewVisibility(R.id.ll_content3, "1".equals(data.type) ? View.GONE : View.VISIBLE);

        holder.getView(R.id.tv_open_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpPopup(v.getContext(),data);
            }
        });
    }


    /**
     * Null data makes the tap do nothing. Otherwise the popup receives platformLink and true,
     * whereas the plain body adapter passes null and false.
     */
    private void showJumpPopup(Context mContext, GoodsDetailsResponse data) {
        if (data == null){
           return;
        }
        //显示跳转现可的弹窗
        TbJumpUtil tbJumpUtil = new TbJumpUtil();
        tbJumpUtil.showJumpPopup(mContext, data.platform,data.unitPrice,data.name,data.picUrl,data.id,data.fuzzyStoreName,data.platformLink,true);

    }

}
