/*
 * Binds each order record to one row of the order-detail goods layout and picks what that row
 * shows from the order's type and status. getItemType maps gift orders (orderType "3") with status
 * "1" to "4" onto 11 to 14 and anything else onto 15. It maps all other orders with status "0" to
 * 2, "1" or "2" to 1, "3" to 3, "4" to 4 and anything else to 5. convert fills the shared fields
 * (platform icon, picture, name, prices, type badge), then hands off to one branch per type that
 * sets the status text, countdown, buttons, address and logistics blocks. Events that change an
 * order (countdown end, saved address, confirmed cancel) each call
 * OrderUpdateManage.updateAllOrder, then the optional RefreshInterface, then finishAdapter.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.fastjson.JSONObject;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.NetCheckUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.OrderLogisticsBean;
import com.dalvanix.lhm.bean.response.AddressResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.free.FreeTaskActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsOrdeWritesActivity;
import com.dalvanix.lhm.ui.nperson.activity.InputAddressActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.popup.GiveUpOrderPopup;
import com.dalvanix.lhm.ui.popup.LogisticsPopup;
import com.dalvanix.lhm.ui.rebate.RebateTaskActivity;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows are OrdersResponse items; the dispatch in convert compares getItemViewType with the same
 * constants that getItemType returns, so the two must stay in step when a type is added.
 */
public class OrderDetailGoodsAdapter extends CommonDelegateAdapter<OrdersResponse> {
    /**
     * Optional host hook set through setRefreshInterface; every call site null-checks it, so the
     * adapter works without one.
     */
    private RefreshInterface mRefreshInterface;
    /**
     * Holds only the countdown view most recently bound by goodsType1 or giftGoodsType1; each such
     * bind overwrites it, so finishAdapter can cancel only that latest countdown.
     */
    private CountDownView countDownView;
    /**
     * View types for non-gift orders; they are kept apart from the gift values 11 to 15 so both
     * sets can share one dispatch chain.
     */
    private int GOODS_TYPE1 = 1;
    private int GOODS_TYPE2 = 2;
    private int GOODS_TYPE3 = 3;
    private int GOODS_TYPE4 = 4;
    private int GOODS_TYPE5 = 5;

    /**
     * View types for gift orders (orderType "3"), chosen by status in getItemType.
     */
    private int GIFT_GOODS_TYPE1 = 11;
    private int GIFT_GOODS_TYPE2 = 12;
    private int GIFT_GOODS_TYPE3 = 13;
    private int GIFT_GOODS_TYPE4 = 14;
    private int GIFT_GOODS_TYPE5 = 15;

    /**
     * Maps the numeric delivery status to its label for initLogistics; codes without an entry,
     * such as 8 or 9, show the "none yet" label instead.
     */
    private Map<Integer, String> logisticsMap = new HashMap<>();

    /**
     * The layout helper goes straight to the base delegate adapter.
     */
    public OrderDetailGoodsAdapter(LayoutHelper helper) {
        super(helper);
    }

    /**
     * Layout used when there are no rows; onBindEmptyView sets its picture.
     */
    @Override
    public int emptyInflaterLayout() {
        return R.layout.net_empty_item;
    }

    /**
     * Every view type inflates the same layout; the branches differ only in the text and
     * visibility they set on it.
     */
    @Override
    public int inflaterLayout(int viewType) {
        return R.layout.item_order_detail_goods;
    }

    public void setRefreshInterface(RefreshInterface refreshInterface) {
        mRefreshInterface = refreshInterface;
    }

    /**
     * Chooses the empty-state picture by connectivity: the network-error image when checkNet
     * reports no connection, otherwise the no-order image.
     */
    @Override
    public void onBindEmptyView(ViewHolder viewHolder) {
        super.onBindEmptyView(viewHolder);
        boolean isNetworkConnected = NetCheckUtil.checkNet(App.getContext());
        if (!isNetworkConnected) {
            viewHolder.setImageResource(R.id.iv_empty, R.mipmap.network_error);
        } else {
            viewHolder.setImageResource(R.id.iv_empty, R.mipmap.no_order);
        }
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        // The map is filled again on every bind with the same keys, so the puts only overwrite
        // identical values and the map never grows past these thirteen entries.
        logisticsMap.put(0, "正在途中");
        logisticsMap.put(1, "正在揽收");
        logisticsMap.put(2, "疑难");
        logisticsMap.put(3, "签收");
        logisticsMap.put(4, "已退签");
        logisticsMap.put(5, "正在派件");
        logisticsMap.put(6, "已退回");
        logisticsMap.put(7, "正在转单");
        logisticsMap.put(10, "等待清关");
        logisticsMap.put(11, "清关中");
        logisticsMap.put(12, "完成清关");
        logisticsMap.put(13, "清关异常");
        logisticsMap.put(14, "收件人拒签");
        // Gift orders hide the platform icon; the icon image is still set below, but it stays
        // hidden.
        if ("3".equals(data.orderType)) {
            holder.getView(R.id.iv_platform).setVisibility(View.GONE);
        }
        // Only platform "1" and "2" get their own icons; any other value, null included, falls
        // through to the default icon.
        if ("1".equals(data.platform)) {
            //天猫
            holder.setImageResource(R.id.iv_platform, R.mipmap.cat);
        } else if ("2".equals(data.platform)) {
            //拼多多
            holder.setImageResource(R.id.iv_platform, R.mipmap.pdd_logo);
        } else {
            //淘宝
            holder.setImageResource(R.id.iv_platform, R.mipmap.taobao);
        }
        // Loads the goods picture from its URL, with a placeholder drawable.
        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);
        String goodName = "";
        // Non-gift names get five leading spaces, while gift orders, whose platform icon is hidden
        // above, are shown without the indent.
        if ("3".equals(data.orderType)) {
            goodName = String.format("%s", data.goodName);
        } else {
            goodName = String.format("     %s", data.goodName);
        }
        holder.setText(R.id.tv_name, goodName);
        // Both price fields fall back to the zero-money string resource when the server sends null
        // or an empty string.
        String returnPrice = holder.getContext().getString(R.string.iule_zero_money);
        if (!TextUtils.isEmpty(data.returnPrice)) {
            returnPrice = data.returnPrice;
        }
        holder.setText(R.id.tv_return_price, returnPrice);
        String unitPriceText = holder.getContext().getString(R.string.iule_zero_money);
        if (!TextUtils.isEmpty(data.unitPrice)) {
            unitPriceText = data.unitPrice;
        }
        holder.setText(R.id.tv_order_price, unitPriceText);
        String orderType = data.orderType;
        // Gift orders hide the goods price row.
        if ("3".equals(orderType)) {
            holder.getView(R.id.tv_good_price).setVisibility(View.GONE);
        }
        // Badge text and colour follow orderType: "0" and "3" share the orange new-user badge, "1"
        // is red and "2" is blue; any other value leaves the badge as the layout or a previous
        // bind left it.
        TextView orderTypeTv = holder.getView(R.id.tv_order_type);
        if ("0".equals(orderType)) {
            orderTypeTv.setText("新人奖励");
            orderTypeTv.setBackgroundResource(R.drawable.shape_radius_orange_4dp_bg);
        } else if ("1".equals(orderType)) {
            orderTypeTv.setText("0元体验");
            orderTypeTv.setBackgroundResource(R.drawable.shape_radius_red_4dp_bg);
        } else if ("2".equals(orderType)) {
            orderTypeTv.setBackgroundResource(R.drawable.shape_radius_blue_4dp_bg);
            orderTypeTv.setText("超级返利");
        } else if ("3".equals(orderType)) {
            orderTypeTv.setText("新人奖励");
            orderTypeTv.setBackgroundResource(R.drawable.shape_radius_orange_4dp_bg);
        }
        // The status colour is reset before the branch, and each branch then sets its own status
        // text.
        int type = getItemViewType(position);
        holder.setTextColor(R.id.tv_order_status, "#333333");
        if (type == GOODS_TYPE1) {
            goodsType1(holder, data, position);
        } else if (type == GOODS_TYPE2) {
            goodsType2(holder, data, position);
        } else if (type == GOODS_TYPE3) {
            goodsType3(holder, data, position);
        } else if (type == GOODS_TYPE4) {
            goodsType4(holder, data, position);
        } else if (type == GOODS_TYPE5) {
            goodsType5(holder, data, position);
        } else if (type == GIFT_GOODS_TYPE1) {
            giftGoodsType1(holder, data, position);
        } else if (type == GIFT_GOODS_TYPE2) {
            giftGoodsType2(holder, data, position);
        } else if (type == GIFT_GOODS_TYPE3) {
            giftGoodsType3(holder, data, position);
        } else if (type == GIFT_GOODS_TYPE4) {
            giftGoodsType4(holder, data, position);
        } else if (type == GIFT_GOODS_TYPE5) {
            giftGoodsType5(holder, data, position);
        }
    }

    /**
     * 0元体验待领取
     *
     * @param holder
     * @param data
     * @param position
     */
    private void goodsType1(ViewHolder holder, OrdersResponse data, int position) {
        // New-user orders (orderType "0") relabel the return price as goods value, show the unit
        // price or "0.00", and hide the order-price row; the other four non-gift branches repeat
        // this step.
        if ("0".equals(data.orderType)) {
            holder.setText(R.id.tv_return_price_name, "商品价值:");
            holder.setText(R.id.tv_return_price, !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : "0.00");
            holder.getView(R.id.ll_order_price).setVisibility(View.GONE);
        }

        // Rebate orders (orderType "2") read as awaiting confirmation; every other type in this
        // branch reads as waiting to be collected.
        String tvOrderStatus = "";
        //订单类型 0：新人奖励（第一次），1：0元体验(免费商品) 2：超级返利（返佣商品）
        if ("2".equals(data.orderType)) {
            tvOrderStatus = "待确认";
        } else {
            tvOrderStatus = "待领取";
        }
        holder.setText(R.id.tv_order_status, tvOrderStatus);
        holder.getView(R.id.ll_status).setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_cancel).setVisibility(View.VISIBLE);
        // Stores this row's countdown in the shared field so finishAdapter and the finish listener
        // can cancel it.
        countDownView = holder.getView(R.id.tv_count_down_view);
        // failTime is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so a value such as 1,700,000,000 becomes 1,700,000,000,000 rather than
        // wrapping as 32-bit int math would.
        if (data.failTime * 1000L > System.currentTimeMillis()) {//未过期
            // Remaining time is the deadline minus now; a deadline 90 minutes away gives 5,400,000
            // ms.
            countDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long date, long hour, long minute, long second) {
                    // Shows hours and minutes as two digits, so hour 1 and minute 5 read
                    // "01小时05分钟". Status "1" asks the user to finish the task, and any other
                    // status asks them to pay and enter the order number.
                    String timer = String.format("%02d小时%02d分钟", hour, minute);
                    if ("1".equals(data.status)) {//登记中
                        countDownView.setText(String.format("请在%s内完成任务", timer));
                    } else {//待确认
                        countDownView.setText(String.format("请在%s内付款并回填订单号", timer));
                    }
                }
            });
            // When time runs out, the orders are reloaded, the host refreshes and the countdown is
            // cancelled, so the row can be rebound under its new status.
            countDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    OrderUpdateManage.getInstance().updateAllOrder();
                    if (mRefreshInterface != null) mRefreshInterface.doRefresh();
                    finishAdapter();
                }
            });
            countDownView.start();
        } else {//已过
            // Already past the deadline: a countdown still running on this reused view is
            // cancelled, and a zero-time message replaces it.
            countDownView.cancel();
            if ("1".equals(data.status)) {//登记中
                countDownView.setText("请在00小时00分钟内完成任务");
            } else {//待确认
                countDownView.setText("请在00小时00分钟内付款并回填订单号");
            }
        }
        // The cancel button only opens the give-up confirmation; the order is cancelled only after
        // the user confirms in that popup.
        holder.getView(R.id.tv_cancel).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showGiveUpOrder(v.getContext(), data.orderId);
            }
        });
        // The action button says confirm for rebate orders and collect otherwise; zero-cost orders
        // with status "2" override this with the trial-collect label.
        holder.getView(R.id.tv_write_order_number).setVisibility(View.VISIBLE);
        String btnText = "";
        if ("2".equals(data.orderType)) {//返利确认
            btnText = "去确认";
        } else {
            btnText = "去领取";
        }
        holder.setText(R.id.tv_write_order_number, btnText);
        if ("1".equals(data.orderType) && "2".equals(data.status)) {//是0元试用订单
            holder.setText(R.id.tv_write_order_number, "领取试用");
        }
        // Routing: status "1" sends type "1" to FreeTaskActivity and type "2" to
        // RebateTaskActivity, both with ORDER_TYPE "0", and does nothing for other types. Any
        // other status, which here can only be "2", sends type "1" to FreeResultActivity and type
        // "2" to RebateTaskActivity with ORDER_TYPE "2". Every remaining type goes to
        // FreeGoodsOrdeWritesActivity with no ORDER_TYPE extra.
        holder.getView(R.id.tv_write_order_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(data.status)) {//自己登记
                    //0元 1 返利 2
                    String orderType = data.orderType;
                    if ("1".equals(orderType)) {
                        Intent intent = new Intent(v.getContext(), FreeTaskActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                        intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                        intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                        v.getContext().startActivity(intent);
                    } else if ("2".equals(orderType)) {
                        Intent intent = new Intent(v.getContext(), RebateTaskActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                        intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                        intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                        v.getContext().startActivity(intent);
                    }
                } else {//1.去领取 2.去确认
                    if ("1".equals(data.orderType)) {
                        Intent intent = new Intent(v.getContext(), FreeResultActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                        intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                        intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                        v.getContext().startActivity(intent);
                    } else if ("2".equals(data.orderType)) {
                        Intent intent = new Intent(v.getContext(), RebateTaskActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                        intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                        intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), FreeGoodsOrdeWritesActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                        intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 申请中
     *
     * @param holder
     * @param data
     * @param position
     */
    private void goodsType2(ViewHolder holder, OrdersResponse data, int position) {
        // Same new-user price relabelling as goodsType1.
        if ("0".equals(data.orderType)) {
            holder.setText(R.id.tv_return_price_name, "商品价值:");
            holder.setText(R.id.tv_return_price, !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : "0.00");
            holder.getView(R.id.ll_order_price).setVisibility(View.GONE);
        }

        String tvOrderStatus = "申请中";
        holder.setText(R.id.tv_order_status, tvOrderStatus);
        holder.getView(R.id.ll_status).setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_cancel).setVisibility(View.VISIBLE);
        // Cancelling while the application is pending uses the same confirm-then-cancel popup.
        holder.getView(R.id.tv_cancel).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showGiveUpOrder(v.getContext(), data.orderId);
            }
        });
        // The get-now button is visible only when needInviteAmount is above zero. Its listener is
        // attached either way, and it opens FreeResultActivity with ORDER_TYPE "0".
        holder.setViewVisibility(R.id.tv_get_now, data.needInviteAmount > 0 ? View.VISIBLE:View.GONE);
        holder.getView(R.id.tv_get_now).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), FreeResultActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 待返利
     *
     * @param holder
     * @param data
     * @param position
     */
    private void goodsType3(ViewHolder holder, OrdersResponse data, int position) {
        if ("0".equals(data.orderType)) {
            holder.setText(R.id.tv_return_price_name, "商品价值:");
            holder.setText(R.id.tv_return_price, !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : "0.00");
            holder.getView(R.id.ll_order_price).setVisibility(View.GONE);
        }

        String tvOrderStatus = "待返利";
        holder.setText(R.id.tv_order_status, tvOrderStatus);
        // Hiding ll_status removes the cancel and action area, because an order awaiting rebate
        // offers no user action.
        holder.getView(R.id.ll_status).setVisibility(View.GONE);
        // Zero-cost orders (orderType "1") never show the logistics block; every other type does.
        if (!"1".equals(data.orderType)) {//不是0元订单
            initLogistics(holder, data);
        }
    }

    /**
     * 已返利
     *
     * @param holder
     * @param data
     * @param position
     */
    private void goodsType4(ViewHolder holder, OrdersResponse data, int position) {
        if ("0".equals(data.orderType)) {
            holder.setText(R.id.tv_return_price_name, "商品价值:");
            holder.setText(R.id.tv_return_price, !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : "0.00");
            holder.getView(R.id.ll_order_price).setVisibility(View.GONE);
        }

        String tvOrderStatus = "已返利";
        holder.setText(R.id.tv_order_status, tvOrderStatus);
        // Completed rebate orders also hide the action area.
        holder.getView(R.id.ll_status).setVisibility(View.GONE);
        if (!"1".equals(data.orderType)) {//不是0元订单
            initLogistics(holder, data);
        }
    }

    /**
     * 已失效
     *
     * @param holder
     * @param data
     * @param position
     */
    private void goodsType5(ViewHolder holder, OrdersResponse data, int position) {
        if ("0".equals(data.orderType)) {
            holder.setText(R.id.tv_return_price_name, "商品价值:");
            holder.setText(R.id.tv_return_price, !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : "0.00");
            holder.getView(R.id.ll_order_price).setVisibility(View.GONE);
        }

        // The apply-failed wording is used only for zero-cost orders flagged isApplyFail; every
        // other order in this branch reads as expired.
        if ("1".equals(data.orderType) && data.isApplyFail) {
            holder.setText(R.id.tv_order_status, "申请失败");
        } else {
            holder.setText(R.id.tv_order_status, "已失效");
        }

        holder.getView(R.id.tv_good_price).setVisibility(View.GONE);

        // The reason and detail texts are set only when present, so an empty value leaves those
        // views with the text they already had.
        if (!TextUtils.isEmpty(data.failReason)) {
            holder.setText(R.id.tv_fail_reason, String.format("失效原因：%s", !TextUtils.isEmpty(data.failReason) ? data.failReason : ""));
        }
        if (!TextUtils.isEmpty(data.failDetail)) {
            holder.setText(R.id.rl_fail_reason_msg, data.failDetail);
        }

        holder.getView(R.id.ll_status).setVisibility(View.GONE);
        // The appeal button opens customer service. Concatenating each field with "" turns it into
        // a String, so a null field is passed as the text "null".
        holder.getView(R.id.tv_fail_shensu).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (data == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), data.goodName + "", data.floatPrice + "", data.unitPrice + "",
                            data.picUrl + "", data.platformLink + "", data.goodId + "");
                }
            }
        });
        // Shows the divider and the fail-reason block that the expired state needs.
        holder.getView(R.id.view_line1).setVisibility(View.VISIBLE);
        holder.getView(R.id.rl_fail_reason).setVisibility(View.VISIBLE);
        if (!"1".equals(data.orderType)) {//不是0元订单
            initLogistics(holder, data);
        }
    }

    /**
     * 待确认（填写地址）
     *
     * @param holder
     * @param data
     * @param position
     */
    private void giftGoodsType1(ViewHolder holder, OrdersResponse data, int position) {
        // Gift order waiting for an address; its countdown shows how long remains before the order
        // lapses.
        holder.setText(R.id.tv_order_status, "待确认");
        countDownView = holder.getView(R.id.tv_count_down_view);
        if (data.failTime * 1000L > System.currentTimeMillis()) {//未过期
            countDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long date, long hour, long minute, long second) {

                    // This countdown also shows seconds, so 2 h 5 min 9 s reads "02时05分09秒".
                    String timer = String.format("%02d时%02d分%02d秒", hour, minute, second);
                    countDownView.setText(String.format("%s后订单失效，请及时填写地址", timer));
                }
            });
            // Same finish sequence as goodsType1: reload orders, refresh the host, cancel the
            // countdown.
            countDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    OrderUpdateManage.getInstance().updateAllOrder();
                    if (mRefreshInterface != null) mRefreshInterface.doRefresh();
                    finishAdapter();
                }
            });
            countDownView.start();
        } else {//已过
            countDownView.cancel();
            // Expired: cancel the reused countdown and show a fixed zero-time message.
            countDownView.setText("00小时00分钟后订单失效，请及时填写地址");
        }

        // The address block stays hidden here because the address has not been entered yet.
        initCommonGiftGoods(holder, data, false);

        holder.getView(R.id.tv_write_address).setVisibility(View.VISIBLE);
        // Opens the address form in update mode, then sets the form's static callback from this
        // same click handler. Each click replaces that callback, so only the latest one fires. A
        // non-null address runs the usual reload, refresh and cancel sequence, and a null one
        // changes nothing.
        holder.getView(R.id.tv_write_address).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

                Intent intent = new Intent(v.getContext(), InputAddressActivity.class);
                intent.putExtra("updateAddress", true);
                v.getContext().startActivity(intent);
                InputAddressActivity.callback1 = new Callback1<AddressResponse>() {
                    @Override
                    public void execute(AddressResponse response) {
                        if (response != null) {
                            OrderUpdateManage.getInstance().updateAllOrder();
                            if (mRefreshInterface != null) mRefreshInterface.doRefresh();
                            finishAdapter();
                        }
                    }
                };
            }
        });
    }

    /**
     * 待发货
     *
     * @param holder
     * @param data
     * @param position
     */
    private void giftGoodsType2(ViewHolder holder, OrdersResponse data, int position) {
        // Gift order awaiting shipment: shows a stocking message and the saved address.
        holder.setText(R.id.tv_order_status, "待发货");
        holder.setText(R.id.tv_type_order, "正在为您备货，请耐心等待");
        initCommonGiftGoods(holder, data, true);
    }

    /**
     * 已发货
     *
     * @param holder
     * @param data
     * @param position
     */
    private void giftGoodsType3(ViewHolder holder, OrdersResponse data, int position) {
        // Shipped gift order: shows the address, a shipped message and, unless zero-cost, the
        // logistics block.
        initCommonGiftGoods(holder, data, true);
        holder.setText(R.id.tv_order_status, "已发货");
        holder.setText(R.id.tv_type_order, "商品已发货，请耐心等待查收");
        if (!"1".equals(data.orderType)) {//不是0元订单
            initLogistics(holder, data);
        }
    }

    /**
     * 已收货
     *
     * @param holder
     * @param data
     * @param position
     */
    private void giftGoodsType4(ViewHolder holder, OrdersResponse data, int position) {
        // Received gift order: status, address and, unless zero-cost, logistics.
        holder.setText(R.id.tv_order_status, "已收货");
        initCommonGiftGoods(holder, data, true);
        if (!"1".equals(data.orderType)) {//不是0元订单
            initLogistics(holder, data);
        }
    }

    /**
     * 已失效
     *
     * @param holder
     * @param data
     * @param position
     */
    private void giftGoodsType5(ViewHolder holder, OrdersResponse data, int position) {
        // Expired gift order: like goodsType5, with a reason, detail and appeal button, and with
        // the action area hidden.
        holder.setText(R.id.tv_order_status, "已失效");
        initCommonGiftGoods(holder, data, true);
        if (!TextUtils.isEmpty(data.failReason)) {
            holder.setText(R.id.tv_fail_reason, String.format("失效原因：%s", !TextUtils.isEmpty(data.failReason) ? data.failReason : ""));
        }
        if (!TextUtils.isEmpty(data.failDetail)) {
            holder.setText(R.id.rl_fail_reason_msg, data.failDetail);
        }

        holder.getView(R.id.rl_fail_reason).setVisibility(View.VISIBLE);
        holder.getView(R.id.ll_status).setVisibility(View.GONE);
        holder.getView(R.id.view_line1).setVisibility(View.VISIBLE);
        // The appeal button opens customer service with the same goods fields as goodsType5, each
        // concatenated with "" before it is passed.
        holder.getView(R.id.tv_fail_shensu).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (data == null) {
                    CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "");
                } else {
                    CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), data.goodName + "", data.floatPrice + "", data.unitPrice + "",
                            data.picUrl + "", data.platformLink + "", data.goodId + "");
                }
            }
        });

        holder.getView(R.id.tv_good_price).setVisibility(View.GONE);
        if (!"1".equals(data.orderType)) {//不是0元订单
            initLogistics(holder, data);
        }
    }

    /**
     * 初始化一些公共信息
     *
     * @param holder        holder
     * @param data data
     * @param showAddress   是否显示地址
     */
    private void initCommonGiftGoods(ViewHolder holder, OrdersResponse data, boolean showAddress) {
        // Every gift order shows goods value instead of return price and hides the order-price
        // row.
        holder.setText(R.id.tv_return_price_name, "商品价值:");
        holder.setText(R.id.tv_return_price, !TextUtils.isEmpty(data.unitPrice) ? data.unitPrice : "0.00");
        holder.getView(R.id.ll_order_price).setVisibility(View.GONE);

        // Without a recipient name the address block is hidden even when the caller asked for it,
        // so an order with an address but no name shows none.
        if (TextUtils.isEmpty(data.realName)) {
            showAddress = false;
        }
        holder.getView(R.id.rl_address_msg).setVisibility(showAddress ? View.VISIBLE : View.GONE);
        if (showAddress) {
            if (!TextUtils.isEmpty(data.realName)) {
                holder.setText(R.id.tv_address_name, data.realName);
            }
            if (!TextUtils.isEmpty(data.phone)) {
                holder.setText(R.id.tv_address_phone, data.phone);
            }
            // Address parts are joined with no separator in province, city, county, village,
            // detail order, skipping empty ones. Province "A", city "B" and detail "C" give "ABC".
            // The divider and text are set only when the result is non-empty.
            StringBuilder addressBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(data.province)) addressBuilder.append(data.province);
            if (!TextUtils.isEmpty(data.city)) addressBuilder.append(data.city);
            if (!TextUtils.isEmpty(data.county)) addressBuilder.append(data.county);
            if (!TextUtils.isEmpty(data.village)) addressBuilder.append(data.village);
            if (!TextUtils.isEmpty(data.detail)) addressBuilder.append(data.detail);
            if (!TextUtils.isEmpty(addressBuilder.toString())) {
                holder.getView(R.id.view_line3).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_address_detail_address, addressBuilder.toString());
            }
        }
    }

    /**
     * Decides each row's layout branch from orderType and status, as the codes are summarised at
     * the top of the file.
     */
    @Override
    public int getItemType(int position) {
        //1.免费体验类型2.返利类型3礼品类型
        OrdersResponse data = getData(position);
        // A null or unknown status fails every literal equals check and lands in the expired type,
        // 5 or 15.
        String status = data.status;
        if ("3".equals(data.orderType)) {//是礼品商品
            if ("1".equals(status)) {
                return GIFT_GOODS_TYPE1;
            } else if ("2".equals(status)) {
                return GIFT_GOODS_TYPE2;
            } else if ("3".equals(status)) {
                return GIFT_GOODS_TYPE3;
            } else if ("4".equals(status)) {
                return GIFT_GOODS_TYPE4;
            } else {
                return GIFT_GOODS_TYPE5;
            }
        }
        // Status "0" is the pending application, "1" and "2" share the countdown branch, "3"
        // awaits rebate and "4" is rebated.
        if ("0".equals(status)) {//申请中
            return GOODS_TYPE2;
        } else if ("1".equals(status) || "2".equals(status)) {//登记中，待确认（免费）
            return GOODS_TYPE1;
        } else if ("3".equals(status)) {//待返利
            return GOODS_TYPE3;
        } else if ("4".equals(status)) {//已返利
            return GOODS_TYPE4;
        } else {//失效
            return GOODS_TYPE5;
        }
    }

    /**
     * 初始化物流信息
     *
     * @param holder holder
     * @param data data
     */
    private void initLogistics(ViewHolder holder, OrdersResponse data) {
        // The logistics block is shown, but its detail row starts hidden. The detail row and the
        // mapped status label appear only once a deliveryId exists; otherwise the status reads
        // "none yet".
        holder.getView(R.id.rl_logistics).setVisibility(View.VISIBLE);
        holder.getView(R.id.view_line2).setVisibility(View.VISIBLE);
        holder.getView(R.id.rl_logistucs_detail).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.deliveryId)) {
            holder.getView(R.id.rl_logistucs_detail).setVisibility(View.VISIBLE);
            // A deliveryStatus with no entry in logisticsMap also reads "none yet".
            if (logisticsMap != null && logisticsMap.containsKey(data.deliveryStatus)) {
                holder.setText(R.id.tv_logistics_status, String.format("物流状态：%s", logisticsMap.get(data.deliveryStatus)));
            } else {
                holder.setText(R.id.tv_logistics_status, "物流状态：暂无");
            }
        } else {
            holder.setText(R.id.tv_logistics_status, "物流状态：暂无");
        }

        // deliveryDetail holds the latest tracking record as JSON. fastjson parses it into
        // OrderLogisticsBean, and its context and ftime fill the detail row only when non-empty.
        if (!TextUtils.isEmpty(data.deliveryId)) {
            String json = data.deliveryDetail;
            holder.getView(R.id.rl_logistucs_detail).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.deliveryDetail)) {
                JSONObject object = JSONObject.parseObject(json);
                OrderLogisticsBean bean = object.toJavaObject(OrderLogisticsBean.class);
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.getContext())) {
                        holder.setText(R.id.tv_logistics_detail_title, bean.getContext());
                    }
                    if (!TextUtils.isEmpty(bean.getFtime())) {
                        holder.setText(R.id.tv_logistics_detail_time, bean.getFtime());
                    }
                }
            }
            // The tracking button opens the logistics popup for this orderId; back press and
            // outside taps do not close it.
            holder.getView(R.id.tv_logistics).setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    LogisticsPopup logisticsPopup = new LogisticsPopup(v.getContext(), data.orderId);
                    new XPopup.Builder(v.getContext())
                            .dismissOnBackPressed(false) // 按返回键是否关闭弹窗，默认为true
                            .dismissOnTouchOutside(false) // 点击外部是否关闭弹窗，默认为true
                            .asCustom(logisticsPopup)
                            .show();
                }
            });
        }
    }

    /**
     * Shows the give-up confirmation. Only onConfirm sends cancelOrder, on the default schedulers.
     * On success it reloads all orders, refreshes the host and cancels the countdown. On failure
     * it returns false and changes nothing here.
     */
    private void showGiveUpOrder(Context context, final String orderId) {
        GiveUpOrderPopup giveUpOrderPopup = new GiveUpOrderPopup(context);
        giveUpOrderPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Api.getInstance().getApiService().cancelOrder(orderId)
                        .compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new Subscriber<BaseHttpRespData>() {
                            @Override
                            public void onSuccess(BaseHttpRespData responseData) {
                                OrderUpdateManage.getInstance().updateAllOrder();
                                if (mRefreshInterface != null) mRefreshInterface.doRefresh();
                                finishAdapter();
                            }

                            @Override
                            public boolean onFailed(Throwable throwable) {
                                return false;
                            }
                        });
            }
        });
        new XPopup.Builder(context)
                .dismissOnBackPressed(false) // 按返回键是否关闭弹窗，默认为true
                .dismissOnTouchOutside(false) // 点击外部是否关闭弹窗，默认为true
                .asCustom(giveUpOrderPopup)
                .show();
    }

    /**
     * Cancels only the countdown stored last; it does nothing before any countdown branch has been
     * bound.
     */
    public void finishAdapter() {
        if (countDownView != null) {
            countDownView.cancel();
        }
    }

    /**
     * Host callback, called after an order changes so the host can reload its data.
     */
    public interface RefreshInterface {
        void doRefresh();
    }
}
