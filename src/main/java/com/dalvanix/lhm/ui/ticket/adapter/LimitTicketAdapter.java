/*
 * Binds one coupon bean per row of the shop list into item_shop_ticket, with TicketShopActivity
 * creating one instance per section. convert sets each row's title, progress or description, price
 * icon, name and limit texts, buy-button style and level requirement from the bean, and makes a
 * tap open TicketDetailActivity with the coupon id. Each toggled view gets its visibility set both
 * ways on every bind, so recycled rows don't keep the previous coupon's visibility state.
 */
package com.dalvanix.lhm.ui.ticket.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.PurchaseCouponResponse;
import com.dalvanix.lhm.ui.ticket.TicketDetailActivity;

import java.text.DecimalFormat;

public class LimitTicketAdapter extends BaseDelegateAdapter<PurchaseCouponResponse.PurchaseCouponsBean> {

    /**
     * Set by the caller before rows are bound; it only changes the title text of the row at
     * position 0.
     */
    private boolean bargainTicket = false;
    public LimitTicketAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_shop_ticket;
    }

    public void setBargainTicket(boolean bargainTicket) {
        this.bargainTicket = bargainTicket;
    }

    @Override
    public void convert(ViewHolder holder, PurchaseCouponResponse.PurchaseCouponsBean data, int layoutPosition) {

        // Only the row at position 0 shows the title; with bargainTicket set, that title gets the
        // fixed bargain-section text, otherwise it keeps the layout's text.
        holder.getView(R.id.tv_title).setVisibility(layoutPosition == 0 ? View.VISIBLE : View.GONE);
        if (bargainTicket && layoutPosition == 0) {
            holder.setText(R.id.tv_title, "超值卡券");
        }
        // 限购卡券进度
        holder.getView(R.id.progress_limit_ticket).setVisibility(data.getType() == 1 ?  View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_left_percent).setVisibility(data.getType() == 1 ?  View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_sub_content).setVisibility(data.getType() == 1 ?  View.GONE : View.VISIBLE);
        if (data.getType() == 1) {
            ProgressBar progress = holder.getView(R.id.progress_limit_ticket);
            TextView percent = holder.getView(R.id.tv_left_percent);
            // The remaining percentage uses integer division, e.g., remain 37 of 50 gives 74; a
            // total of zero or less, or a negative remain, shows 0% and skips the division.
            if (data.getTotalNumber() > 0 && data.getRemain() >= 0) {
                progress.setProgress(data.getRemain() * 100 / data.getTotalNumber());
                percent.setText("剩余" + (data.getRemain() * 100 / data.getTotalNumber())+"%");
                // A nonzero remain that rounds down to 0 is shown as 1%, e.g., remain 3 of 500
                // gives 300/500 = 0, so the bar is not empty while coupons are left.
                if ((data.getRemain() * 100 / data.getTotalNumber()) == 0 && data.getRemain() > 0) {
                    progress.setProgress(1);
                    percent.setText("剩余1%");
                }
            } else {
                progress.setProgress(0);
                percent.setText("剩余0%");
            }
        } else {
            holder.setText(R.id.tv_sub_content, data.getDescription());
        }
        // 价格图标
        if (data.getPriceMax().intValue() == 20) {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price20);
        } else if (data.getPriceMax().intValue() == 50) {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price50);
        } else if (data.getPriceMax().intValue() == 100) {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price100);
        } else {
            // Any priceMax other than exactly 20, 50 or 100, including values in between, gets the
            // 200 icon.
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price200);
        }

        // The name gets a fixed x1 suffix, e.g., "A" shows as "Ax1".
        holder.setText(R.id.tv_ticket_name, String.format("%sx1", data.getName()));
        holder.setText(R.id.tv_ticket_limit, String.format("限购%s张", data.getPurchaseNumber() ));

        // Type 2 coupons always show the active buy button; other types show it only while remain
        // and total are both positive, and the greyed sold-out style otherwise.
        if (data.getType() == 2) {
            holder.getView(R.id.tv_buy_ticket).setBackgroundResource(R.drawable.buy_ticke_bg);
            holder.setText(R.id.tv_buy_ticket, "去购买");
            ((TextView)holder.getView(R.id.tv_buy_ticket)).setTextColor(Color.parseColor("#F75305"));
        } else {
            if (data.getRemain() > 0 && data.getTotalNumber() > 0) {
                holder.getView(R.id.tv_buy_ticket).setBackgroundResource(R.drawable.buy_ticke_bg);
                holder.setText(R.id.tv_buy_ticket, "去购买");
                ((TextView)holder.getView(R.id.tv_buy_ticket)).setTextColor(Color.parseColor("#F75305"));
            } else {
                holder.getView(R.id.tv_buy_ticket).setBackgroundResource(R.drawable.buy_ticke_none_bg);
                holder.setText(R.id.tv_buy_ticket, "抢完了");
                ((TextView)holder.getView(R.id.tv_buy_ticket)).setTextColor(Color.parseColor("#999999"));
            }
        }
        // 体验官条件
        holder.getView(R.id.tv_bug_require).setVisibility(data.getLevel() > 0? View.VISIBLE : View.GONE);
        if (data.getLevel() > 0) {
            holder.setText(R.id.tv_bug_require, String.format("Lv.%s体验官解锁", data.getLevel()));
        }
        // The price always shows two decimals, e.g., 9.9 becomes ¥9.90.
        holder.setText(R.id.tv_ticket_price, String.format("¥%s", new DecimalFormat("0.00").format(data.getPrice())));
        holder.itemView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(view.getContext(), TicketDetailActivity.class);
                // The detail screen receives only the coupon id, under the cpId key.
                intent.putExtra("cpId", data.getId());
                view.getContext().startActivity(intent);
            }
        });
    }
}
