/*
 * Renders one order's application-result header in a virtual-layout list: a countdown to the audit
 * end time, the goods summary, and a set of action views whose visibility depends on the invite
 * amount, the coupon flag, notification permission and a saved list of already-prompted orders.
 * The claim button starts a chain: getGoodsLeftAmount shows a blocking loading popup and asks the
 * server how much stock is left. A positive count opens ApplyGetPopup, and a non-empty code from
 * it goes to freezeCouponRequest, which passes a Boolean to the callback set through setCallback1.
 * Only one CountDownView is kept at a time, since each bind cancels the previous one, and
 * finishAdapter stops the last.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.NoticeUtils;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.ApplyGetPopup;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.view.CountDownView;
import com.lxj.xpopup.XPopup;

import java.util.List;

public class FreeResultApplyAdapter extends BaseDelegateAdapter<OrdersResponse> {
    /**
     * Handed to ApplyGetPopup when the apply popup is built.
     */
    private FragmentActivity activity;
    /**
     * May be null; a null value is treated the same as a goods entry that is not a coupon.
     */
    private GoodsDetailsResponse goodsDetailsResponse;
    /**
     * Receives the freeze result; when unset, the result is dropped.
     */
    private Callback1<Boolean> callback1;
    /**
     * Holds only the timer of the most recent bind, so that the next bind or finishAdapter can
     * cancel it.
     */
    private CountDownView countDownView;
    /**
     * Kept so that a second tap cannot stack another apply popup while one is showing.
     */
    private ApplyGetPopup applyGetPopup;
    /**
     * Kept so that repeated taps are ignored while a stock request is in flight.
     */
    private LoadingPopupView loadingPopupView;

    public FreeResultApplyAdapter(LayoutHelper layoutHelper, FragmentActivity activity, GoodsDetailsResponse goodsDetailsResponse) {
        super(layoutHelper);
        this.activity = activity;
        this.goodsDetailsResponse = goodsDetailsResponse;
    }

    public void setCallback1(Callback1<Boolean> callback1) {
        this.callback1 = callback1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.free_result_apply_head_item;
    }

    @Override
    public void convert(ViewHolder holder, OrdersResponse data, int position) {
        // Cancels the previous timer so that its ticks stop writing into views that may now show
        // another order.
        if (countDownView != null) {
            countDownView.cancel();
        }
        // This view is only used as a timer here; its ticks write into the holder's own TextViews
        // through the listener below.
        countDownView = new CountDownView(holder.getContext());
        // auditEndTime is in seconds and is scaled to milliseconds. For example, if it lies 90,000
        // ms ahead of now, the timer gets about 90,000 ms. If it has already passed, no timer
        // starts and the time fields keep what they already showed.
        if (data.auditEndTime * 1000L - System.currentTimeMillis() > 0) {
            countDownView.setRemainingTime(data.auditEndTime * 1000L - System.currentTimeMillis());
            countDownView.setOnCountDownDateListener(new CountDownView.OnCountDownDateListener() {
                @Override
                public void onDate(long day, long hour, long minute, long second) {
                    // The day prefix appears only when at least one whole day remains; otherwise
                    // the label has no day count.
                    holder.setText(R.id.tv_apply_data, day > 0 ? String.format("将于%s天", day) : "将于");
                    // Pads to two digits: 7 becomes "07" and 12 stays "12". The minute and second
                    // fields below follow the same rule.
                    holder.setText(R.id.tv_apply_hour, hour > 9 ? String.valueOf(hour) : String.format("0%s", hour));
                    holder.setText(R.id.tv_apply_minute, minute > 9 ? String.valueOf(minute) : String.format("0%s", minute));
                    holder.setText(R.id.tv_apply_secone, second > 9 ? String.valueOf(second) : String.format("0%s", second));
                }
            });
            countDownView.start();
        }
        holder.setImage(R.id.iv_goods, data.picUrl, R.mipmap.img_shopload);
        // Platform "2" and "1" each get their own logo; any other value, including null, falls to
        // the default logo.
        if ("2".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.pdd_logo);
        } else if ("1".equals(data.platform)) {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.cat);
        } else {
            holder.setImageResource(R.id.iv_platform_logo, R.mipmap.taobao);
        }
        holder.setText(R.id.tv_goods_name, String.format("      %s", data.goodName));
        holder.setText(R.id.tv_shop_name, String.format("店铺：%s", data.storeName));
        holder.setText(R.id.tv_order_price, String.format("¥%s", data.unitPrice));

        // Three outcomes. A positive invite amount or a coupon goods entry shows the apply block
        // with the direct-claim label. Otherwise, with notifications off and the order not yet
        // prompted, it shows the subscribe prompt. In every other case it shows the back-home
        // view.
        if (data.needInviteAmount > 0) {
            holder.getView(R.id.ll_apply).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_back_home).setVisibility(View.GONE);
            holder.getView(R.id.tv_apply_notice).setVisibility(View.GONE);
            holder.setText(R.id.tv_get, "直接领取");
        } else {
            // Reached only when needInviteAmount is zero or negative.
            if (goodsDetailsResponse != null && goodsDetailsResponse.isCoupon) {
                holder.getView(R.id.ll_apply).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_back_home).setVisibility(View.GONE);
                holder.getView(R.id.tv_apply_notice).setVisibility(View.GONE);
                holder.setText(R.id.tv_get, "直接领取");
            } else {
                if (!NoticeUtils.isPermissionOpen(holder.getContext())) {
                    List<String> noticeList = SPUtil.get().getNoticeOrderList();
                    // A null saved list skips the prompt and falls to the back-home view.
                    if (noticeList != null && !noticeList.contains(data.orderId)) {
                        holder.getView(R.id.ll_apply).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_back_home).setVisibility(View.GONE);
                        holder.getView(R.id.tv_apply_notice).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_get, "订阅通知");
                        // Records the order during the bind, so the subscribe prompt shows on the
                        // first bind of an order only; later rebinds of the same order show
                        // back-home instead.
                        SPUtil.get().saveNoticeOrder(data.orderId);
                    } else {
                        holder.getView(R.id.ll_apply).setVisibility(View.GONE);
                        holder.getView(R.id.tv_back_home).setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.getView(R.id.ll_apply).setVisibility(View.GONE);
                    holder.getView(R.id.tv_back_home).setVisibility(View.VISIBLE);
                }
            }
        }

        holder.getView(R.id.tv_back_home).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), HomeActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        // This second back-home view is wired on every bind, whatever the visibility branches
        // above chose.
        holder.getView(R.id.tv_back_home1).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent(v.getContext(), HomeActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        // Repeats the visibility branches. An invite amount or a coupon goes to the stock check;
        // any other case, where the button reads as subscribe, opens the notification settings.
        holder.getView(R.id.tv_get).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (data.needInviteAmount > 0) {
                    getGoodsLeftAmount(v.getContext(), data);
                } else {
                    if (goodsDetailsResponse != null && goodsDetailsResponse.isCoupon) {
                        getGoodsLeftAmount(v.getContext(), data);
                    } else {
                        NoticeUtils.openPermissionSetting(v.getContext());
                    }
                }
            }
        });
    }

    //检查券是否被领完
    private void getGoodsLeftAmount(Context context, OrdersResponse ordersResponse) {
        // A null order is ignored, so nothing is shown or requested.
        if (ordersResponse == null) {
            return;
        }
        // Drops taps while a previous stock request still has its loading popup on screen.
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            return;
        }
        loadingPopupView = new LoadingPopupView(context);
        // Back press and outside taps cannot close the loading popup, so each response path below
        // must dismiss it.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(false)
                .asCustom(loadingPopupView)
                .show();
        // Asks how much of this order's goods is left; the answer arrives as an Integer in the
        // response data.
        Api.getInstance().getApiService()
                .goodAmountRequest(ordersResponse.goodId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Integer>>() {
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Integer>> data) {
                        // Dismisses the loading popup before the base class handles the error.
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Integer> response) {
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        if (response != null && response.getData() != null) {
                            // Any count above zero opens the apply popup; zero or a negative count
                            // only shows the server message, when there is one.
                            if (response.getData() > 0) {
                                //弹出申请弹窗
                                showApplyGetPopup(context, ordersResponse);
                            } else {
                                if (!TextUtils.isEmpty(response.getMsg())) {
                                    ToastUtil.makeText(context, response.getMsg()).show();
                                }
                            }
                        } else {
                            // A null response or null data shows the server message when one is
                            // present, and otherwise does nothing.
                            if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                                ToastUtil.makeText(context, response.getMsg()).show();
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        // A transport failure also clears the loading popup, so it cannot stay up
                        // after a failed request.
                        if (loadingPopupView != null && loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                        return false;
                    }
                });
    }

    //申请领取弹窗
    private void showApplyGetPopup(Context context, OrdersResponse ordersResponse) {
        // Only one apply popup at a time; a tap while it is showing is ignored.
        if (applyGetPopup != null && applyGetPopup.isShow()) {
            return;
        }
        // The invite amount sets up the popup; the order and goods details are passed to it on the
        // next two lines.
        applyGetPopup = new ApplyGetPopup(context, activity, ordersResponse.needInviteAmount);
        applyGetPopup.setOrdersResponse(ordersResponse);
        applyGetPopup.setGoodsDetailsResponse(goodsDetailsResponse);
        applyGetPopup.setCallback1(new Callback1<String>() {
            @Override
            public void execute(String s) {
                // The popup reports an empty string when there is no code, and then nothing is
                // sent.
                if (!TextUtils.isEmpty(s)) {
                    freezeCouponRequest(ordersResponse.orderId, s);
                }
            }
        });
        // Unlike the loading popup, this one closes on back press or an outside tap.
        new XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .asCustom(applyGetPopup)
                .show();
    }


    //上报券的邀请码
    private void freezeCouponRequest(String orderId, String code) {
        // Sends the code first and the order id second, which is the reverse of this method's
        // parameter order.
        Api.getInstance().getApiService()
                .freezeCouponRequest(code,orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> data) {
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> response) {
                        // On success, a null response or null data is reported as false, so the
                        // callback always gets a definite Boolean. Only onSuccess reaches
                        // callback1; error and failure paths never call it.
                        if (response != null && response.getData() != null) {
                            if (callback1 != null) {
                                callback1.execute(response.getData());
                            }
                        } else {
                            if (callback1 != null) {
                                callback1.execute(false);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Only the latest bind's timer can still be running, because convert cancels the earlier ones.
     */
    public void finishAdapter() {
        if (countDownView != null) {
            countDownView.cancel();
        }
    }
}
