/*
 * Renders a user's order list as rows in a vlayout delegate adapter, choosing one of eight row
 * layouts from each order's status and filling it from an OrdersResponse. getItemType turns
 * originStatus, via OrderTypeUtil, into a view-type id. inflaterLayout maps that id to a layout,
 * and convert maps it to the matching goodsType binder. convert first fills the fields every row
 * shares and sets a whole-row click that picks a detail screen from orderType and status. Each
 * binder then sets the status label, any countdown or action button, and a "more" popup menu whose
 * items open customer service, give up an order or delete it. Give-up and delete go to the server
 * through Api, and on success they ask OrderUpdateManage to update all orders, as the countdowns
 * do when they finish.
 */
package com.dalvanix.lhm.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.NetCheckUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.evalua.EvaluaSubmitActivity;
import com.dalvanix.lhm.ui.evalua.EvaluaTaskActivity;
import com.dalvanix.lhm.ui.free.ApplyFailActivity;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.free.FreeTaskActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsOrdeWritesActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.order.activity.NewOrderDetailActivity;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.dalvanix.lhm.ui.order.util.OrderTypeUtil;
import com.dalvanix.lhm.ui.popup.GiveUpOrderPopup;
import com.dalvanix.lhm.ui.popup.OrderFailPopup;
import com.dalvanix.lhm.ui.rebate.RebateTaskActivity;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderAdapter extends CommonDelegateAdapter<OrdersResponse> {

    /**
     * View-type ids that getItemType, inflaterLayout and convert all use. Each row's id picks both
     * its layout and its binder. Ids 1 and 6 share the order_item1 layout. Id 5 has no branch of
     * its own in any of the three methods: it is the else case, so any id not matched lands on
     * order_item5 and goodsType5.
     */
    private int GOODS_TYPE1 = 1;
    private int GOODS_TYPE2 = 2;//申请中
    private int GOODS_TYPE3 = 3;
    private int GOODS_TYPE4 = 4;
    private int GOODS_TYPE5 = 5;
    private int GOODS_TYPE6 = 6;
    private int GOODS_TYPE7 = 7;
    private int GOODS_TYPE8 = 8;//待审核
    /**
     * When true, countdown ticks in goodsType1 and goodsType6 rows skip writing the hour, minute
     * and second text. The countdowns keep running, so the digits jump to the current value on the
     * first tick after the flag is cleared.
     */
    private boolean pauseTime = false;

    /**
     * Only flips the flag that the tick callbacks read; it does not rebind or refresh any row.
     */
    public void setPauseTime(boolean pauseTime) {
        this.pauseTime = pauseTime;
    }

    public OrderAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout(int viewType) {
        if (GOODS_TYPE1 == viewType) {
            return R.layout.order_item1;
        } else if (GOODS_TYPE2 == viewType) {
            return R.layout.order_item2;
        } else if (GOODS_TYPE3 == viewType) {
            return R.layout.order_item3;
        } else if (GOODS_TYPE4 == viewType) {
            return R.layout.order_item4;
        } else if (GOODS_TYPE6 == viewType) {
            return R.layout.order_item1;
        } else if (GOODS_TYPE7 == viewType) {
            return R.layout.order_item7;
        } else if (GOODS_TYPE8 == viewType) {
            return R.layout.order_item8;
        } else {
            return R.layout.order_item5;
        }
    }

    @Override
    public int emptyInflaterLayout() {
        return R.layout.net_empty_item;
    }

    @Override
    public void onBindEmptyView(final ViewHolder holder) {
        super.onBindEmptyView(holder);
        // The network check runs at each bind: offline at that moment gives the network-error
        // image, otherwise the no-order image. The image does not change by itself if connectivity
        // comes back later.
        if (!NetCheckUtil.checkNet(App.getContext())) {
            holder.setImageResource(R.id.iv_empty, R.mipmap.network_error);
        } else {
            holder.setImageResource(R.id.iv_empty, R.mipmap.no_order);
        }
    }

    @Override
    public void convert(final ViewHolder holder, final OrdersResponse data, int position) {
        // Loads picUrl into the row image, with img_shopload passed as the default image.
        holder.setImage(R.id.iv, data.picUrl, R.mipmap.img_shopload);
        // platform "1" and "2" each get their own icon. Anything else, including null, gets the
        // taobao icon, because calling equals on the literal never throws on a null argument.
        if ("1".equals(data.platform)) {
            holder.setImageResource(R.id.iv_shop_type, R.mipmap.cat);
        } else if ("2".equals(data.platform)) {
            holder.setImageResource(R.id.iv_shop_type, R.mipmap.pdd_logo);
        } else {
            holder.setImageResource(R.id.iv_shop_type, R.mipmap.taobao);
        }
        // orderType "3" rows hide the platform icon and print the name unpadded. Every other row
        // prefixes seven spaces, so the padded name appears only when the icon is visible.
        holder.getView(R.id.iv_shop_type).setVisibility("3".equals(data.orderType) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_name, "3".equals(data.orderType) ? String.format("%s", data.goodName) : String.format("       %s", data.goodName));
        // orderType "2" rows show returnPrice behind the rebate prefix, and all others show
        // unitPrice behind the value prefix. A null price prints as "null" through String.format's
        // %s.
        holder.setText(R.id.tv_unite_price, "2".equals(data.orderType) ? String.format("返款：¥%s", data.returnPrice) : String.format("价值：¥%s", data.unitPrice));
        TextView tvOrderType = holder.getView(R.id.tv_order_type);
        // An empty or null specification clears the label's text.
        if (!TextUtils.isEmpty(data.specification)) {
            tvOrderType.setText(data.specification);
        } else {
            tvOrderType.setText("");
        }
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent;
                // The status-derived type is worked out again at click time from the row's data,
                // not taken from the view type.
                int orderType = OrderTypeUtil.getOrderType(data.originStatus);
                // orderType "2" and "3" always open OrderDetailActivity, whatever the status. For
                // every other orderType, a refused status opens ApplyFailActivity before orderType
                // "1" is checked.
                if ("3".equals(data.orderType) || "2".equals(data.orderType)) {
                    intent = new Intent(v.getContext(), OrderDetailActivity.class);
                } else {
                    if (IuleConstant.HAVE_REFUSE_ORDER_TYPE == orderType) {
                        intent = new Intent(v.getContext(), ApplyFailActivity.class);
                        intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                    } else {
                        // For orderType "1" the status picks the screen. The audit and task states
                        // send ORDER_TYPE "0", and the write state sends "2". For example, a
                        // status that maps to EVALUA_ORDER_TYPE opens EvaluaTaskActivity with the
                        // goods id and order id. Statuses not listed fall through to
                        // NewOrderDetailActivity.
                        if ("1".equals(data.orderType)) {
                            if (IuleConstant.AUDIT_ORDER_TYPE == orderType) {
                                intent = new Intent(v.getContext(), FreeResultActivity.class);
                                intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                            } else if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType) {
                                intent = new Intent(v.getContext(), FreeTaskActivity.class);
                                intent.putExtra(IuleConstant.ORDER_TYPE, "0");
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                            } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType) {//待填写
                                intent = new Intent(v.getContext(), FreeResultActivity.class);
                                intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                            } else if (IuleConstant.EVALUA_ORDER_TYPE == orderType) {//待评价
                                intent = new Intent(v.getContext(), EvaluaTaskActivity.class);
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                                intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                            } else if (IuleConstant.HAVE_EVALUA_ORDER_TYPE == orderType) {//待审核
                                intent = new Intent(v.getContext(), EvaluaSubmitActivity.class);
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                                intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                            } else {
                                intent = new Intent(v.getContext(), NewOrderDetailActivity.class);
                            }
                        } else {
                            // Reached for any orderType other than "1", "2" or "3", null included.
                            // The task and write states both open FreeGoodsOrdeWritesActivity, and
                            // the rest open NewOrderDetailActivity.
                            if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType) {
                                intent = new Intent(v.getContext(), FreeGoodsOrdeWritesActivity.class);
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                            } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType) {//待填写
                                intent = new Intent(v.getContext(), FreeGoodsOrdeWritesActivity.class);
                                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                            } else {
                                intent = new Intent(v.getContext(), NewOrderDetailActivity.class);
                            }
                        }
                    }
                }
                // Every destination gets the whole OrdersResponse under "orderBean".
                // Bundle.putSerializable takes a Serializable, so OrdersResponse has to stay
                // Serializable for this to compile. ORDER_ID is then put again, which on the
                // evaluation branches rewrites the key with the same value.
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", data);
                intent.putExtras(bundle);
                intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                v.getContext().startActivity(intent);
            }
        });
        // Same branch order as inflaterLayout, so each binder finds the view ids its layout
        // provides. A new type needs a branch in getItemType, inflaterLayout and here, or it falls
        // to order_item5 and goodsType5.
        int itemViewType = getItemViewType(position);
        if (itemViewType == GOODS_TYPE1) {
            goodsType1(holder, data, position);
        } else if (itemViewType == GOODS_TYPE2) {
            goodsType2(holder, data, position);
        } else if (itemViewType == GOODS_TYPE3) {
            goodsType3(holder, data, position);
        } else if (itemViewType == GOODS_TYPE4) {
            goodsType4(holder, data, position);
        } else if (itemViewType == GOODS_TYPE6) {
            goodsType6(holder, data, position);
        } else if (itemViewType == GOODS_TYPE7) {
            goodsType7(holder, data, position);
        } else if (itemViewType == GOODS_TYPE8) {
            goodsType8(holder, data, position);
        } else {
            goodsType5(holder, data, position);
        }

    }

    @Override
    public int getItemType(int position) {
        int orderType = OrderTypeUtil.getOrderType(getData(position).originStatus);
        if (IuleConstant.AUDIT_ORDER_TYPE == orderType) {
            return GOODS_TYPE2;
        } else if (IuleConstant.OPERATE_TASK_ORDER_TYPE == orderType) {//待申请
            return GOODS_TYPE1;
        } else if (IuleConstant.OPERATE_WRITE_ORDER_TYPE == orderType) {//待填写
            return GOODS_TYPE6;
        } else if (IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == orderType) {//待发货
            return GOODS_TYPE3;
        } else if (IuleConstant.REBATE_SHIPPED_ORDER_TYPE == orderType) {//已发货
            return GOODS_TYPE3;
        } else if (IuleConstant.REBATE_HAVE_GOODS_ORDER_TYPE == orderType) {
            return GOODS_TYPE3;
        } else if (IuleConstant.HAVE_REBATE_ORDER_TYPE == orderType) {//已返利
            return GOODS_TYPE4;
        } else if (IuleConstant.EVALUA_ORDER_TYPE == orderType) {
            return GOODS_TYPE7;
        } else if (IuleConstant.HAVE_EVALUA_ORDER_TYPE == orderType) {//待审核
            return GOODS_TYPE8;
        } else {
            return GOODS_TYPE5;
        }
    }

    /**
     * Binds pending-apply rows. Labels depend on whether orderType is "2". A countdown runs to
     * failTime, the main button opens a task screen, and the more menu offers customer service.
     */
    public void goodsType1(final ViewHolder holder, final OrdersResponse data, int position) {
        holder.setText(R.id.tv_order_status, "2".equals(data.orderType) ? "待确认" : "待申请");
        holder.setText(R.id.tv_get_now, "2".equals(data.orderType) ? "去确认" : "继续申请");
        CountDownView tvCountDownView = holder.getView(R.id.tv_count_down_view);
        // failTime is in seconds. Multiplying by 1000L gives milliseconds as a long, which is
        // compared with currentTimeMillis. A deadline already passed, or exactly now, takes the
        // else branch.
        if (data.failTime * 1000L - System.currentTimeMillis() > 0) {
            tvCountDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            tvCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hours, long minutes, long seconds) {
                    if (!pauseTime) {
                        // Pads single digits to two places. For example, a tick with hours 1,
                        // minutes 30 and seconds 5 shows 01, 30 and 05. Values of 10 or more print
                        // as they are.
                        holder.setText(R.id.tv_hours, hours > 9 ? String.valueOf(hours) : "0" + hours);
                        holder.setText(R.id.tv_minute, minutes > 9 ? String.valueOf(minutes) : "0" + minutes);
                        holder.setText(R.id.tv_second, seconds > 9 ? String.valueOf(seconds) : "0" + seconds);
                    }
                }
            });
            // On expiry the row is not relabelled here. Instead it calls
            // OrderUpdateManage.getInstance().updateAllOrder().
            tvCountDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    OrderUpdateManage.getInstance().updateAllOrder();
                }
            });
            tvCountDownView.start();
        } else {
            // The view may be reused from another row, so this branch cancels any countdown on it
            // and writes zeros rather than leaving earlier digits in place.
            tvCountDownView.cancel();
            holder.setText(R.id.tv_hours, "00");
            holder.setText(R.id.tv_minute, "00");
            holder.setText(R.id.tv_second, "00");
        }
        // orderType "1" opens FreeTaskActivity and "2" opens RebateTaskActivity, both with
        // ORDER_TYPE "0". Any other orderType makes the button do nothing.
        holder.getView(R.id.tv_get_now).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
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
            }
        });
        // order_popup1 is handled only for tv_cancel. Each goods field is joined to "" first, so a
        // null field reaches customer service as the text "null" rather than as a null argument.
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.order_popup1, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        }
                        // Returns false for every item, including the one it acted on.
                        return false;
                    }
                });
            }
        });

    }

    /**
     * Binds rows whose application is under audit: a fixed status label, a result-date line, an
     * optional button to the result screen, and a menu with a give-up item.
     */
    private void goodsType2(ViewHolder holder, final OrdersResponse data, final int position) {
        holder.setText(R.id.tv_order_status, "申请中");
        // auditEndTime is in seconds. Adding 24×3600×1000 = 86,400,000 ms (within int range) moves
        // it one day later, so the announced date is the day after audit end, formatted in the
        // device's default time zone.
        holder.setText(R.id.tv_count_down_view, String.format("申请结果将于%s前公布", new SimpleDateFormat("yyyy-MM-dd").format(new Date(data.auditEndTime * 1000L + 24 * 3600 * 1000))));
        // The button is hidden when needInviteAmount is zero or negative. Otherwise it shows and
        // opens FreeResultActivity with ORDER_TYPE "0".
        holder.setViewVisibility(R.id.tv_get_now, data.needInviteAmount <= 0 ? View.GONE : View.VISIBLE);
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
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                // order_popup2 adds tv_give_up on top of customer service. That item asks for
                // confirmation through showGiveUpOrder before the order is cancelled.
                menu.getMenuInflater().inflate(R.menu.order_popup2, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        } else if (item.getItemId() == R.id.tv_give_up) {
                            showGiveUpOrder(v.getContext(), data.orderId);
                        }
                        return false;
                    }
                });
            }
        });
    }

    private void goodsType3(final ViewHolder holder, final OrdersResponse data, final int position) {
        // Three statuses share this view type, so the status is derived again here to choose the
        // wording.
        int orderType = OrderTypeUtil.getOrderType(data.originStatus);
        if (IuleConstant.REBATE_SEND_GOODS_ORDER_TYPE == orderType) {//待发货
            holder.setText(R.id.tv_order_status, "待发货");
            // A null or empty refundDays falls back to "7" in the waiting message. The same
            // fallback is used for shipped orders below.
            holder.setText(R.id.tv_order_content, String.format("请等待发货，收货好评%s日后补贴可提现", !TextUtils.isEmpty(data.refundDays) ? data.refundDays : "7"));
        } else if (IuleConstant.REBATE_SHIPPED_ORDER_TYPE == orderType) {//已发货
            holder.setText(R.id.tv_order_status, "待收货");
            holder.setText(R.id.tv_order_content, String.format("商家已发货，收货好评%s日后补贴可提现", !TextUtils.isEmpty(data.refundDays) ? data.refundDays : "7"));
        } else {
            holder.setText(R.id.tv_order_status, "已收货");
            // Covers REBATE_HAVE_GOODS_ORDER_TYPE, the only other status getItemType sends here.
            // refundTime is in seconds and is shown as date plus hour and minute in the default
            // time zone.
            holder.setText(R.id.tv_order_content, String.format("预计%s 后补贴可提现", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(data.refundTime * 1000L))));
        }

        // This is the only binder that sets iv_more visible before wiring it.
        holder.getView(R.id.iv_more).setVisibility(View.VISIBLE);
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.order_popup1, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        }
                        return false;
                    }
                });
            }
        });
    }

    private void goodsType4(ViewHolder holder, final OrdersResponse data, final int position) {
        // orderType "2" shows the rebated amount from returnPrice. Every other orderType shows a
        // fixed completed-experience message.
        if ("2".equals(data.orderType)) {
            holder.setText(R.id.tv_order_status, "已返利");
            holder.setText(R.id.tv_return_price1, String.format("已返利¥%s", data.returnPrice));
        } else {
            holder.setText(R.id.tv_order_status, "体验完成");
            holder.setText(R.id.tv_return_price1, "已完成体验，补贴已到账");
        }
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.order_popup1, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        }
                        return false;
                    }
                });
            }
        });
    }

    private void goodsType5(ViewHolder holder, OrdersResponse data, int position) {
        int orderType = OrderTypeUtil.getOrderType(data.originStatus);
        // The fallback binder covers expired orders and every other status that getItemType does
        // not list. Only HAVE_FAIL_ORDER_TYPE is labelled expired, and the rest are labelled as a
        // failed application. Both labels are then turned grey (#999999).
        if (IuleConstant.HAVE_FAIL_ORDER_TYPE == orderType) {//已失效
            holder.setText(R.id.tv_order_status, "已失效");
        } else {
            holder.setText(R.id.tv_order_status, "申请失败");
        }
        ((TextView) holder.getView(R.id.tv_order_status)).setTextColor(Color.parseColor("#999999"));
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                // order_popup5 has three handled items. tv_1 shows the failure reason and detail,
                // tv_2 opens customer service, and tv_3 asks to delete the order.
                menu.getMenuInflater().inflate(R.menu.order_popup5, menu.getMenu());
                menu.show();

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_1) {
                            // OrderFailPopup receives failReason and failDetail as they are, null
                            // included, and is shown through XPopup.
                            new XPopup.Builder(v.getContext())
                                    .asCustom(new OrderFailPopup(v.getContext(), data.failReason, data.failDetail)).show();
                        } else if (item.getItemId() == R.id.tv_2) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        } else if (item.getItemId() == R.id.tv_3) {
                            showDeleteOrderPopup(v.getContext(), data.orderId);
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Binds rows waiting for an order number. It runs the same failTime countdown, zero handling
     * and expiry refresh as goodsType1, and adds the tv_time_content hint.
     */
    public void goodsType6(final ViewHolder holder, final OrdersResponse data, int position) {
        holder.setText(R.id.tv_order_status, "2".equals(data.orderType) ? "待确认" : "待领取");
        holder.setText(R.id.tv_get_now, "2".equals(data.orderType) ? "去确认" : "立即领取");
        holder.setText(R.id.tv_time_content, "内未填订单号将失效");
        CountDownView tvCountDownView = holder.getView(R.id.tv_count_down_view);
        if (data.failTime * 1000L - System.currentTimeMillis() > 0) {
            tvCountDownView.setRemainingTime(data.failTime * 1000L - System.currentTimeMillis());
            tvCountDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hours, long minutes, long seconds) {
                    if (!pauseTime) {
                        holder.setText(R.id.tv_hours, hours > 9 ? String.valueOf(hours) : "0" + hours);
                        holder.setText(R.id.tv_minute, minutes > 9 ? String.valueOf(minutes) : "0" + minutes);
                        holder.setText(R.id.tv_second, seconds > 9 ? String.valueOf(seconds) : "0" + seconds);
                    }
                }
            });
            tvCountDownView.setOnFinishListener(new CountDownView.OnCountDownFinshListener() {
                @Override
                public void onFinish() {
                    OrderUpdateManage.getInstance().updateAllOrder();
                }
            });
            tvCountDownView.start();
        } else {
            tvCountDownView.cancel();
            holder.setText(R.id.tv_hours, "00");
            holder.setText(R.id.tv_minute, "00");
            holder.setText(R.id.tv_second, "00");
        }
        holder.getView(R.id.tv_get_now).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String orderType = data.orderType;
                // Routing depends on status as well as orderType. Status "1" opens the task
                // screens with ORDER_TYPE "0", or nothing for orderTypes other than "1" and "2".
                if ("1".equals(data.status)) {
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
                } else {
                    // For any other status, orderType "1" opens FreeResultActivity and "2" opens
                    // RebateTaskActivity, both with ORDER_TYPE "2". Any other orderType opens
                    // FreeGoodsOrdeWritesActivity with no ORDER_TYPE extra.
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
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.order_popup1, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        }
                        return false;
                    }
                });
            }
        });
    }

    public void goodsType7(final ViewHolder holder, OrdersResponse data, int position) {
        // When evaluationType equals EVALUA_TYPE the row asks for an order screenshot after
        // delivery. Otherwise it asks for a review, and the content line depends on whether
        // orderType is "1".
        if (data.evaluationType == IuleConstant.EVALUA_TYPE) {
            holder.setText(R.id.tv_order_status, "待收货");
            holder.setText(R.id.tv_evalua_content, "收货后请上传订单截图");
            holder.setText(R.id.tv_evalua, "上传截图后可提现");
        } else {
            holder.setText(R.id.tv_order_status, "待评价");
            holder.setText(R.id.tv_evalua_content, "1".equals(data.orderType) ? "收货后请按要求评价" : "完成评价可提现");
            holder.setText(R.id.tv_evalua, "评价后可提现");
        }

        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.order_popup1, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        }
                        return false;
                    }
                });
            }
        });

        // Opens EvaluaTaskActivity with the goods id and order id in both the screenshot and
        // review wording.
        holder.getView(R.id.tv_evalua).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), EvaluaTaskActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, data.goodId);
                intent.putExtra(IuleConstant.ORDER_ID, data.orderId);
                v.getContext().startActivity(intent);
            }
        });
    }

    public void goodsType8(final ViewHolder holder, OrdersResponse data, int position) {
        // Rows awaiting review get only a fixed label and the customer-service menu, with no
        // action button.
        holder.setText(R.id.tv_order_status, "待审核");
        holder.getView(R.id.iv_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.order_popup1, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.tv_cancel) {
                            CustomerServiceUtil.toCustomerServiceActivity(v.getContext(), "" + data.goodName, "" + data.floatPrice, "" + data.unitPrice, "" + data.picUrl, "" + data.platformLink, "" + data.goodId);
                        }
                        return false;
                    }
                });
            }
        });
    }

    private void initLogisticsView(ViewHolder holder, OrdersResponse data) {


    }

    /**
     * Reuses GiveUpOrderPopup with setDeleteOrder(true) for deletion. Nothing is sent until the
     * user confirms.
     */
    private void showDeleteOrderPopup(Context context, String orderId) {
        GiveUpOrderPopup giveUpOrderPopup = new GiveUpOrderPopup(context);
        giveUpOrderPopup.setDeleteOrder(true);
        giveUpOrderPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm calls deleteOrderRequest for this order id. On success it asks
                // OrderUpdateManage to update all orders and then toasts on the context captured
                // when the popup opened.
                Api.getInstance().getApiService().deleteOrderRequest(orderId).compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        OrderUpdateManage.getInstance().updateAllOrder();
                        ToastUtil.makeText(context, "删除成功").show();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
            }
        });
        XPopup.Builder builder = new XPopup.Builder(context);
        // Back presses and outside touches are turned off, so the popup closes only through its
        // own controls.
        builder.dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(giveUpOrderPopup).show();
    }

    /**
     * Same popup in its default mode, but confirming calls cancelOrder. On success it only asks
     * OrderUpdateManage to update all orders, with no toast, and it subscribes with a plain
     * Subscriber instead of IuleSubscriber.
     */
    private void showGiveUpOrder(Context context, String orderId) {
        GiveUpOrderPopup giveUpOrderPopup = new GiveUpOrderPopup(context);
        giveUpOrderPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Api.getInstance().getApiService().cancelOrder(orderId).compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers()).subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        OrderUpdateManage.getInstance().updateAllOrder();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
            }
        });


        XPopup.Builder builder = new XPopup.Builder(context);
        builder.dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(giveUpOrderPopup).show();
    }


}
