/*
 * Bottom-anchored wheel picker for choosing a bank name. On creation it takes the list from the
 * remote config, or uses the built-in names when that list is missing or empty, and loads it into
 * the wheel. Confirm hands the selected item's text to the callback and dismisses. Cancel
 * dismisses only when ClickUtil lets the click through.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.PositionPopupView;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BankPopup extends PositionPopupView {
    private Context mContext;
    private WheelView mWheelView;
    /**
     * Always replaced in onCreate, either by the config list or by the built-in names.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Used only when the config supplies no bank list or an empty one.
     */
    private String[] banks = {"中国银行", "中国人民银行", "中国建设银行", "中国工商银行",
            "中国交通银行", "中国农业银行", "中国邮政储蓄银行", "招商银行", "平安银行", "华夏银行", "浦发银行", "民生银行"};
    private Callback1<String> callback;

    public BankPopup(Context context, Callback1<String> call) {
        super(context);
        this.mContext = context;
        this.callback = call;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The cast relies on the content view's params being FrameLayout params; gravity BOTTOM
        // pins the picker to the bottom, and setLayoutParams applies the change.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        getPopupContentView().setLayoutParams(layoutParams);

        if (ApiRequestUtil.getInstance().getmConfig() != null && ApiRequestUtil.getInstance().getmConfig().bank != null) {
            // The config's own list object is handed to the wheel, not a copy made here.
            mList = ApiRequestUtil.getInstance().getmConfig().bank;
        }

        // Covers a config list that exists but is empty: for example, bank = [] gives size 0, so
        // the wheel gets the 12 built-in names.
        if (mList == null || mList.size() == 0) {
            mList = Arrays.asList(banks);
        }

        mWheelView = findViewById(R.id.wheelView_popup_bank);
        mWheelView.setData(mList);

        findViewById(R.id.tv_cancel_popup_bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.notFastClick()) {
                    dismiss();
                }
            }
        });

        findViewById(R.id.tv_confirm_popup_bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The callback receives the selected item's toString text.
                    callback.execute(mWheelView.getSelectedItemData().toString());
                }
                // Dismisses whether or not a callback was supplied, and without the fast-click
                // check that cancel uses.
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bank_choose;
    }
}
