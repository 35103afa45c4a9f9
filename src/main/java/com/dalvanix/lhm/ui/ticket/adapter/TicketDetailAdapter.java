/*
 * Binds a coupon bean into the item_ticket_detail row. It uses the same rules as the shop row for
 * the remaining-percentage bar and for picking the priceMax icon, here with the larger icons. It
 * also shows the description, the price with two decimals, and a validity period converted from
 * seconds to whole days.
 */
package com.dalvanix.lhm.ui.ticket.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.response.PurchaseCouponResponse;

import java.text.DecimalFormat;

public class TicketDetailAdapter extends BaseDelegateAdapter<PurchaseCouponResponse.PurchaseCouponsBean> {
    public TicketDetailAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.item_ticket_detail;
    }

    @Override
    public void convert(ViewHolder holder, PurchaseCouponResponse.PurchaseCouponsBean data, int layoutPosition) {

        // A null bean leaves the row's views as they were.
        if (data == null) {
            return;
        }
        // The whole percentage block and the limit badge are shown only for type 1 coupons.
        holder.getView(R.id.ll_percent).setVisibility(data.getType() == 1 ? View.VISIBLE : View.GONE);
        // 限购卡券进度
        if (data.getType() == 1) {
            ProgressBar progress = holder.getView(R.id.progress_limit_ticket);
            TextView percent = holder.getView(R.id.tv_left_percent);
            if (data.getTotalNumber() > 0 && data.getRemain() >= 0) {
                progress.setProgress(data.getRemain() * 100 / data.getTotalNumber());
                percent.setText("剩余" + (data.getRemain() * 100 / data.getTotalNumber())+"%");
                // Same rounding as the shop row: remain 3 of 500 shows 1% rather than 0%.
                if ((data.getRemain() * 100 / data.getTotalNumber()) == 0 && data.getRemain() > 0) {
                    progress.setProgress(1);
                    percent.setText("剩余1%");
                }
            } else {
                progress.setProgress(0);
                percent.setText("剩余0%");
            }
        }
        holder.getView(R.id.tv_limit_logo).setVisibility(data.getType() == 1 ? View.VISIBLE : View.GONE);
        if (data.getPriceMax().intValue() == 20) {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price20_big);
        } else if (data.getPriceMax().intValue() == 50) {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price50_big);
        } else if (data.getPriceMax().intValue() == 100) {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price100_big);
        } else {
            holder.setImageResource(R.id.iv_ticket_price, R.mipmap.ticket_price200_big);
        }

        holder.setText(R.id.tv_ticket_name, String.format("%sx1", data.getName()));
        holder.setText(R.id.tv_ticket_limit, String.format("限购%s张", data.getPurchaseNumber() ));
        // A purchase number of zero or less hides the limit text, even though the text was set
        // just above.
        holder.getView(R.id.tv_ticket_limit).setVisibility(data.getPurchaseNumber() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_sub_content, data.getDescription());
        holder.setText(R.id.tv_ticket_price, String.format("¥%s", new DecimalFormat("0.00").format(data.getPrice())));

        // Validity in seconds, rounded up to whole days
        int getValidExpire = 1;
        // The default of 1 day stays shown if the conversion inside this try throws.
        try {
            getValidExpire = (int)(data.getValidExpire()/(24*60*60));
            // Any leftover part of a day adds a day, e.g., 90000 seconds gives 90000/86400 = 1,
            // and 86400 < 90000 bumps it to 2; exactly 86400 stays 1, and 0 gives 0 days.
            if (getValidExpire * 24 * 60 * 60 < data.getValidExpire()) {
                getValidExpire++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setText(R.id.tv_ticket_validity, String.format("购买后%s天内有效", getValidExpire ));
    }
}
