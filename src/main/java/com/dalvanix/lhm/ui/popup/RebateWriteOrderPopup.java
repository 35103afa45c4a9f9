/*
 * Shows a centered dialog where the user pastes an order number to claim a rebate on the goods
 * described by the given OrdersResponse, then checks it and submits it. onCreate fills in the
 * store name, price and specification, and wires the close, paste, help and submit buttons. It
 * then calls initData to fill the price and specification again, and calls dataStatisticsRequest
 * to report that the dialog was shown. The paste button writes clipboard text into its own label,
 * and the submit handler reads that label back as the order number. Submit is enabled by a
 * non-empty paste and disabled again when the check fails; a successful submit refreshes all
 * orders, runs the optional confirm listener and dismisses the popup.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.ui.order.OrderCheckUtil;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.view.TextViewLineBottom;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 填写返利订单
 */
public class RebateWriteOrderPopup extends CenterPopupView {

    private Context mContext;
    /**
     * Supplies the store, price, specification, platform and goods id; when it is null, onCreate,
     * initData and dataStatisticsRequest skip the fields it would fill.
     */
    private OrdersResponse ordersResponse;

    private TextView orderPriceTextView; //订单实付
    private TextView submitTextView; //提交按钮
    private TextView pasteTextView; //粘贴按钮
    private TextViewLineBottom howCopyTextView; //如何复制
    private TextView specextView; //规格
    private TextView shopsNameTextView; //店铺名称

    /**
     * Optional; it is called only after the server accepts the order number, just before the popup
     * dismisses itself.
     */
    private OnConfirmListener mConfirmListener;

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public RebateWriteOrderPopup(Context context, OrdersResponse ordersResponse) {
        super(context);
        mContext = context;
        this.ordersResponse = ordersResponse;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // A missing config, a missing value or a missing orderRegexp each trigger loadViewConfig;
        // the checks run in order, so a field is read only when the level above it exists.
        ViewConfigResponse configResponse = ApiRequestUtil.getInstance().getViewConfigResponse();
        if(configResponse == null
                || configResponse.value == null
                || configResponse.value.orderRegexp == null){
            ApiRequestUtil.getInstance().loadViewConfig();
        }

        submitTextView = findViewById(R.id.tv_submit_write_order);
        pasteTextView = findViewById(R.id.tv_paste_write_order);
        howCopyTextView = findViewById(R.id.tv_how_copy_write_order);
        specextView = findViewById(R.id.tv_spec_write_order);
        orderPriceTextView = findViewById(R.id.tv_order_price_write_order);
        shopsNameTextView = findViewById(R.id.tv_shops_name_write_order);

        // Empty fields are skipped so the layout's default text stays; the price set here is
        // replaced later by initData with a 元 suffix.
        if(ordersResponse != null){

            if(!TextUtils.isEmpty(ordersResponse.storeName)){
                shopsNameTextView.setText(ordersResponse.storeName);
            }

            if(!TextUtils.isEmpty(ordersResponse.unitPrice)){
                orderPriceTextView.setText(ordersResponse.unitPrice);
            }

            if(!TextUtils.isEmpty(ordersResponse.specification)){
                specextView.setText(ordersResponse.specification);
            }
        }

        findViewById(R.id.iv_close).setOnClickListener(new OnVibrateSafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        /**
         * 粘贴订单
         */
        pasteTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The clipboard text is shown in the paste button itself, and that label is what
                // submit later sends as the order number.
                String text = Clipboard.getInstance().getClipboardContent(v.getContext());
                if(TextUtils.isEmpty(text)) {
                    ToastUtil.makeText(v.getContext(),"剪切板内容为空").show();
                } else {
                    // Submit becomes usable only after a non-empty paste; whether the text is a
                    // real order number is decided on submit.
                    pasteTextView.setText(text);
                    //设置按钮为可点击
                    submitTextView.setBackgroundResource(R.drawable.shape_next_bg);
                    submitTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    submitTextView.setEnabled(true);
                }
            }
        });

        //如何复制
        howCopyTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // This default help page is used unless the config exists and its copyOrder
                // address is non-empty.
                String mUrl = "http://h5.example/h5/web/detail/list05.html";
                if(ApiRequestUtil.getInstance().getmConfig() != null
                        && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyOrder)){
                    mUrl = ApiRequestUtil.getInstance().getmConfig().copyOrder;
                }
                // CommonWebActivity receives the page address through the "url" extra.
                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", mUrl);
                v.getContext().startActivity(intent);
            }
        });

        /**
         * 提交订单
         */
        submitTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // OrderCheckUtil validates the pasted text against the order's platform; only text
                // that passes is sent to userOrderSn together with the goods id.
                if(new OrderCheckUtil().checkOrder(ordersResponse.platform, pasteTextView.getText().toString())){
                    Api.getInstance().getApiService()
                            .userOrderSn(pasteTextView.getText().toString(), ordersResponse.goodId)
                            .compose(SchedulerApplier.<BaseHttpRespData<Boolean>>DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {

                                @Override
                                public boolean onFailed(Throwable e) {
                                    // On a request failure the pasted text is cleared so the user
                                    // has to paste again, but the submit button keeps its enabled
                                    // look.
                                    pasteTextView.setText("");
                                    return false;
                                }

                                @Override
                                public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> respData) {
                                    // On a server error the superclass handling runs first, then
                                    // the pasted text is cleared.
                                    super.onError(respData);
                                    pasteTextView.setText("");
                                }

                                @Override
                                public void onSuccess(BaseHttpRespData<Boolean> respData) {
                                    // Order lists are refreshed first, then the listener runs, and
                                    // the popup dismisses last.
                                    OrderUpdateManage.getInstance().updateAllOrder();
                                    if(mConfirmListener != null){
                                        mConfirmListener.onConfirm();
                                    }
                                    RebateWriteOrderPopup.this.dismiss();
                                }


                            });
                } else {
                    // For invalid text the handler shows a toast, clears the label and restores
                    // the disabled look of the submit button, so another paste is needed before
                    // retrying.
                    ToastUtil.makeText(v.getContext(),"请复制粘贴正确的订单号").show();
                    pasteTextView.setText("");
                    //设置按钮为不可点击
                    submitTextView.setBackgroundResource(R.mipmap.iule_order_rebate_sure_button_pic);
                    submitTextView.setTextColor(Color.parseColor("#999FAA"));
                    submitTextView.setEnabled(false);
                }
            }
        });

        // initData runs after the listeners are set and overwrites the price with its 元-suffixed
        // form.
        initData();
        dataStatisticsRequest();

    }

    /**
     * Reports a goods_order_show event, with goodId in content1 and orderType in content2; each is
     * left unset when it is empty or when there is no order.
     */
    private void dataStatisticsRequest() {
        DataStatisticsRequest dataStatisticsRequest = new DataStatisticsRequest(mContext);
        dataStatisticsRequest.eventId = "goods_order_show";
        if (ordersResponse != null && !TextUtils.isEmpty(ordersResponse.goodId)) {
            dataStatisticsRequest.content1 = ordersResponse.goodId;
        }
        if (ordersResponse != null && !TextUtils.isEmpty(ordersResponse.orderType)) {
            dataStatisticsRequest.content2 = ordersResponse.orderType;
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(dataStatisticsRequest);
    }

    private void initData() {

        if(ordersResponse == null) return;
        if (!TextUtils.isEmpty(ordersResponse.unitPrice)) {
            // For example, a unitPrice of "9.9" shows as "9.9元".
            orderPriceTextView.setText(String.format("%s元", ordersResponse.unitPrice));
        }

        if (!TextUtils.isEmpty(ordersResponse.specification)){
            specextView.setText(ordersResponse.specification);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_write_order;
    }
}
