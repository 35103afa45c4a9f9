/*
 * Binds the header card of a free-trial item: title with optional phase, applicant count, price,
 * spec, platform icon and a "use coupon" row. Tapping that row opens a ChooseCouponPopup for the
 * item's id. The coupon id chosen there is forwarded to the callback set through setCallback1, and
 * the popup is dismissed. The row view from the latest bind is kept in a field, so setTicketGone
 * can hide it later from outside.
 */
package com.dalvanix.lhm.ui.goods.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.ui.popup.ChooseCouponPopup;
import com.lxj.xpopup.XPopup;

public class GoodsFreeTryoutsDetailsInfoAdapter extends BaseDelegateAdapter<GoodsDetailsResponse> {

    public GoodsFreeTryoutsDetailsInfoAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * The popup that is showing or was last shown; it is checked so that a second tap while it is
     * open does not stack another.
     */
    private ChooseCouponPopup chooseCouponPopup;

    private Callback1<String> callback1;

    /**
     * Holds the row view from the most recent convert call; it is null until the first bind.
     */
    private ConstraintLayout cl_use_coupon;

    public void setCallback1(Callback1<String> callback1) {
        this.callback1 = callback1;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.goods_free_tryouts_details_info_item;
    }

    @Override
    public void convert(ViewHolder holder, GoodsDetailsResponse data, int position) {
        cl_use_coupon = holder.getView(R.id.cl_use_coupon);

        // The row shows only when isCoupon is set. The two later checks run after this, so an
        // existing order ("1") or tag 4 hides it regardless.
        cl_use_coupon.setVisibility(data.isCoupon?View.VISIBLE:View.GONE);
        if ("1".equals(data.haveOrder)){
            cl_use_coupon.setVisibility(View.GONE);
        }

        if (data.tag == 4){
            cl_use_coupon.setVisibility(View.GONE);
        }

        // A missing userAmount shows as "0 people have applied".
        holder.setText(R.id.tv_get_number,String.format( "%s人已申请",TextUtils.isEmpty(data.userAmount) ?"0" : data.userAmount));
        // startTime is in seconds; scaling it by 1000 lets it be compared with the clock in
        // milliseconds, which hides the applicant count until the trial has started.
        if (data.startTime * 1000L > System.currentTimeMillis()){
            holder.getView(R.id.tv_get_number).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_get_number).setVisibility(View.VISIBLE);
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(data.name)) {
            stringBuilder.append(data.name);
        }

        // With name "Cup", isPhase 1 and phase 3, the title becomes "Cup-第3期", marking phase 3.
        if (data.isPhase == 1) {
            stringBuilder.append(String.format("-第%s期", data.phase));
        }

        // When name and phase are both absent, the title view is not written.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            holder.setText(R.id.tv_goods_title, String.format("       %s", stringBuilder.toString()));
        }

        // Both price views fall back to the same zero-money string resource when unitPrice is
        // empty.
        holder.setText(R.id.tv_back_price, String.format("价值:¥%s", TextUtils.isEmpty(data.unitPrice) ? holder.getContext().getString(R.string.iule_zero_money) : data.unitPrice));
        holder.setText(R.id.tv_return_price,TextUtils.isEmpty(data.unitPrice) ? holder.getContext().getString(R.string.iule_zero_money) : data.unitPrice);

        holder.setText(R.id.tv_spec,data.specification);

        // Platform values other than "0", "1" and "2" leave the icon as it was.
        if ("0".equals(data.platform)){
            holder.setImageResource(R.id.iv_platform,R.mipmap.taobao);
        } else if ("1".equals(data.platform)){
            holder.setImageResource(R.id.iv_platform,R.mipmap.cat);
        } else if ("2".equals(data.platform)){
            holder.setImageResource(R.id.iv_platform,R.mipmap.pdd_logo);
        }

        holder.getView(R.id.cl_use_coupon).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Returning early while a popup is showing stops a quick second tap from opening
                // another.
                if (chooseCouponPopup != null){
                    if (chooseCouponPopup.isShow()){
                        return;
                    }
                }

                chooseCouponPopup = new ChooseCouponPopup(v.getContext());

                chooseCouponPopup.setGoodsId(data.id);

                // The inner callback reads the field, which still points to this popup when it
                // fires, because the field is only replaced when no popup is showing.
                chooseCouponPopup.setCallback1(new Callback1<String>() {
                    @Override
                    public void execute(String s) {
                        if (callback1 != null){
                            callback1.execute(s);
                        }
                        chooseCouponPopup.dismiss();
                    }
                });

                // Back press and outside touches are turned off, so the popup stays until a
                // selection or its own code dismisses it.
                new XPopup.Builder(v.getContext())
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(chooseCouponPopup)
                        .show();
            }
        });
    }


    /**
     * Affects only the row from the latest bind; calling it before any bind does nothing.
     */
    public void setTicketGone(){
        if (cl_use_coupon != null){
            cl_use_coupon.setVisibility(View.GONE);
        }
    }
}
