/*
 * Fills two image cards from the function list in a HomeFunctionResponse supplied through the
 * setter; the bound string is ignored. The first card uses entry 0. The second uses entry 2 when
 * the signed-in user's new-reward status is 1 and a third entry exists, and entry 1 otherwise.
 * Tapping a card passes its action string to one lazily created ActionUtil that both cards share.
 */
package com.dalvanix.lhm.ui.home.adaper;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.HomeFunctionResponse;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.action.ActionUtil;

import java.util.List;

public class NewHomeCardAdapter extends BaseDelegateAdapter<String> {
    private HomeFunctionResponse homeFunctionResponse;

    public NewHomeCardAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    public void setHomeFunctionResponse(HomeFunctionResponse homeFunctionResponse) {
        this.homeFunctionResponse = homeFunctionResponse;
    }

    @Override
    public int inflaterLayout() {
        return R.layout.new_home_card_item;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        UserInfoBean data1 = ApiRequestUtil.getInstance().getUserInfoBean();
        // With no response, no value, or fewer than two entries, bind returns and leaves both
        // views as they were.
        if (homeFunctionResponse == null || homeFunctionResponse.getValue() == null) {
            return;
        }

        List<HomeFunctionResponse.ValueBean.FunctionBean> cards = this.homeFunctionResponse.getValue().getFunction();

        if (cards == null || cards.size() < 2) {
            return;
        }
        initCard(holder, R.id.iv_card1, cards.get(0));

        // With three entries and status 1, card 2 shows cards.get(2). With a null user, any other
        // status, or only two entries, it shows cards.get(1).
        if (data1 != null && data1.getNewRewardStatus() == 1 && cards.size() >= 3) {
            initCard(holder, R.id.iv_card2, cards.get(2));
        } else {
            initCard(holder, R.id.iv_card2, cards.get(1));
        }

    }

    /**
     * A card with an empty image URL gets neither an image nor a listener, so the view keeps what
     * an earlier bind set on it.
     */
    private void initCard(ViewHolder holder, int viewId, final HomeFunctionResponse.ValueBean.FunctionBean cardsBean) {
        if (!TextUtils.isEmpty(cardsBean.getImgUrl())) {
            holder.setImage(viewId, cardsBean.getImgUrl());
            holder.getView(viewId).setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // An empty action makes the tap do nothing. The first tap with an action
                    // creates the ActionUtil, and later taps on either card reuse it.
                    if (!TextUtils.isEmpty(cardsBean.getAction())) {
                        if (actionUtil == null) {
                            actionUtil = new ActionUtil();
                        }
                        actionUtil.doAction(cardsBean.getAction());
                    }
                }
            });
        }
    }

    private ActionUtil actionUtil;
}
