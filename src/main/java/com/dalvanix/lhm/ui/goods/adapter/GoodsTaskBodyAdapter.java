/*
 * Binds the task body card for a goods detail: the account id, step titles chosen by data.type, up
 * to three key/value rows from taskType.value, the goods summary, and a field for a pasted link.
 * The pasted text lives in mStick, which is shared by the bind, the paste click and the confirm
 * click, so it survives rebinding until checkFall clears it. Confirming shows a loading popup and
 * runs CheckShibboleth on the pasted text in a fresh LollipopFixedWebView. When that check passes,
 * it calls the link API with the checked value and the goods id, and a true answer notifies
 * mConfirmListener; the failure paths go through checkFall. The copy-link button opens
 * CommonWebActivity with the configured copyLink, or a fixed page when none is set.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.ui.web.LollipopFixedWebView;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CheckShibboleth;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.util.IntentUtil;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Iterator;
import java.util.Map;

/**
 * 任务
 */
public class GoodsTaskBodyAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {
    private static final String TAG = "GoodsTaskBodyAdapter";
    /**
     * Holds the clipboard text the user pasted. An empty value blocks confirmation and makes the
     * field show the paste hint instead of text.
     */
    private String mStick = "";
    //填写购物车的监听事件

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    /**
     * Notified only when the link API answers true. Its presence is also what makes a false answer
     * reset the field through checkFall; with no listener, a false answer only closes the loading
     * popup.
     */
    private OnConfirmListener mConfirmListener;

    public GoodsTaskBodyAdapter(LayoutHelper helper) {
        super(helper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_task_body_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The copy-link listener is attached here on every bind, before delegating to the base
        // class bind.
        holder.getView(R.id.tv_copylink).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                String link = "";
                // The configured copyLink is used only when the config exists and the value is
                // non-empty, so the web screen always receives a non-empty url.
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyLink)) {
                    link = ApiRequestUtil.getInstance().getmConfig().copyLink;
                }
                if (TextUtils.isEmpty(link)){
                    link="http://h5.shop.example/h5/app-h5/detail/list05.html";
                }
                Intent webIntent = new Intent(view.getContext(), CommonWebActivity.class);
                webIntent.putExtra("url", link);
                view.getContext().startActivity(webIntent);
            }
        });
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        //淘宝id
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            holder.setText(R.id.tv_name, userInfoBean.getTaobaoId() + "");
        }
        //任务标题
        holder.setText(R.id.tv_task, "1".equals(data.type) ? "申请流程" : "试用流程");
        holder.setText(R.id.tv_content3_title, "1".equals(data.type) ? "将商品添加至购物车" : "下单购买后，回到本页面并点击下方按钮");
        //清空之前数据
        holder.getView(R.id.ll1).setVisibility(View.GONE);
        holder.getView(R.id.ll2).setVisibility(View.GONE);
        holder.getView(R.id.ll3).setVisibility(View.GONE);
        //动态隐藏控件
        GoodsDetailsResponse.TaskType taskType = data.taskType;
        // At most the first three entries, in the map's iteration order, are shown. For example, a
        // two-entry map makes ll1 and ll2 visible and leaves ll3 hidden, while a fifth entry is
        // never displayed.
        if (taskType.value != null) {
            Iterator<Map.Entry<String, Object>> entryIterator = taskType.value.entrySet().iterator();
            if (entryIterator.hasNext()) {
                Map.Entry<String, Object> value1 = entryIterator.next();
                holder.getView(R.id.ll1).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key1, value1.getKey() + ": ");
                holder.setText(R.id.tv_vlaue1, value1.getValue().toString());
            }
            if (entryIterator.hasNext()) {
                Map.Entry<String, Object> value2 = entryIterator.next();
                holder.getView(R.id.ll2).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key2, value2.getKey() + ": ");
                holder.setText(R.id.tv_vlaue2, value2.getValue().toString());
            }
            if (entryIterator.hasNext()) {
                Map.Entry<String, Object> value3 = entryIterator.next();
                holder.getView(R.id.ll3).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_key3, value3.getKey() + ": ");
                holder.setText(R.id.tv_vlaue3, value3.getValue().toString());
            }
        }

        //商品图片
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        //店铺名称
        holder.setText(R.id.tv_stop_name, data.fuzzyStoreName);
        //规格
        holder.setText(R.id.tv_specification, String.format("            %s", data.specification));
        //商品原价
        holder.setText(R.id.tv_order_price, data.unitPrice + "元");

        TextView textView = holder.getView(R.id.tv_stick);
        //商品链接
        if (TextUtils.isEmpty(mStick)) {
            textView.setText("");
            textView.setHint("点击此处粘贴商品链接");
        } else {
            textView.setText(mStick);
        }
        holder.getView(R.id.tv_stick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the clipboard holds replaces mStick and is shown as is. Validation only
                // happens when the user confirms.
                String s = new Clipboard().getClipboardContent(v.getContext());
                mStick = s;
                holder.setText(R.id.tv_stick, mStick);
            }
        });
        //跳转淘宝
        holder.getView(R.id.tv_to_taobao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpPopup(v.getContext(), data);

            }
        });
        //确认购物车
        holder.getView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation needs a pasted value; with an empty mStick, the tap only shows a
                // toast.
                if (TextUtils.isEmpty(mStick)) {
                    ToastUtil.makeText(v.getContext(), "请点击粘贴商品链接后再进行确认").show();
                } else {
                    // The popup is kept in mLoading so that checkFall or the API success callback
                    // can dismiss it. A new tap replaces any earlier reference.
                    mLoading = new LoadingPopupView(v.getContext());
                    new XPopup.Builder(v.getContext())
                            .hasShadowBg(false)
                            .asCustom(mLoading)
                            .show();
                    //校验口令信息
                    CheckShibboleth checkShibboleth = new CheckShibboleth();
                    checkShibboleth.setShibboleth(mStick, textView.getContext());
                    checkShibboleth.setGoodsLink(data.platformLink, "1");
                    Log.i(TAG, "onClick: " + mStick);
                    //监听
                    checkShibboleth.setOnCheckListener(new CheckShibboleth.OnCheckListener() {
                        @Override
                        public void onSucceed(String checkShibboleth) {
                            // The value reported by a passed check, together with the goods id, is
                            // sent to the link API. The result is delivered on the schedulers
                            // chosen by SchedulerApplier.DefaultSchedulers.
                            com.dalvanix.lhm.api.Api.getInstance()
                                    .getApiService()
                                    .link(checkShibboleth, data.id)
                                    .compose(SchedulerApplier.DefaultSchedulers())
                                    .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                                        @Override
                                        public boolean onFailed(Throwable e) {
                                            checkFall(textView);
                                            return false;
                                        }

                                        @Override
                                        public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                                            super.onError(data);
                                            checkFall(textView);
                                        }

                                        @Override
                                        public void onSuccess(BaseHttpRespData<Boolean> booleanBaseHttpRespData) {
                                            // The loading popup is dismissed and its reference
                                            // dropped before the answer is read, so it closes
                                            // whether the answer is true or false.
                                            if (mLoading != null) {
                                                mLoading.dismiss();
                                                mLoading = null;
                                            }
                                            if (booleanBaseHttpRespData.getData()) {
                                                if (mConfirmListener != null) {
                                                    mConfirmListener.onConfirm();
                                                }
                                                ToastUtil.makeText(v.getContext(), "已确认，请将商品添加至购物车").show();
                                            } else {
                                                if (mConfirmListener != null) {
                                                    checkFall(textView);

                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFall() {
                            checkFall(textView);
                        }

                        @Override
                        public void onNetFail() {
                            checkFall(textView);
                        }
                    });
                    checkShibboleth.startCheck(new LollipopFixedWebView(v.getContext()));
                }
            }
        });
    }

    private LoadingPopupView mLoading;

    /**
     * With null data, this falls back to IntentUtil.jumpTaoBaoGoods with a null goods argument.
     * Otherwise TbJumpUtil shows its jump popup built from the goods fields, passing null for the
     * link and false for the last flag.
     */
    private void showJumpPopup(Context mContext, GoodsDetailsResponse data) {
        if (data == null) {
            new IntentUtil().jumpTaoBaoGoods(mContext, null);
            return;
        }

        //显示跳转现可的弹窗
        TbJumpUtil tbJumpUtil = new TbJumpUtil();
        tbJumpUtil.showJumpPopup(mContext, data.platform,data.unitPrice,data.name,data.picUrl,data.id,data.fuzzyStoreName,null,false);


    }

    /**
     * Shared failure path. It closes the loading popup if one is present (keeping the reference),
     * clears mStick and the field, restores the hint, and asks the user to copy the link again.
     * The TextView passed in is the one captured at bind time, so only that row's view is updated.
     */
    private void checkFall(TextView view) {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        mStick = "";
        view.setText("");
        view.setHint("点击此处粘贴商品链接");
        ToastUtil.makeText(view.getContext(), "链接错误，请重新复制商品链接").show();
    }
}
