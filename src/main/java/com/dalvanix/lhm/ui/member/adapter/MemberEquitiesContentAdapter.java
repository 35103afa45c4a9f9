/*
 * Binds one membership level record per item into the equities-content layout, choosing between
 * two render paths by the record's level. Level 0 shows only a boost percentage, taken from the
 * last record of the list given through setLevelsResponseList. Every other level fills four ticket
 * views, for coupons, coins, withdrawal and winning priority. The full level list must be set
 * before binding, because the locked-state views search it for the first level whose matching
 * right is active. The coupon view may call the coupon-receive API, then switch itself to a
 * use-ticket state and show a popup.
 */
package com.dalvanix.lhm.ui.member.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.CouponResponse;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.ui.popup.GetCouponPopup;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.ui.ticket.TicketGoodsActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.view.CommonTicketView;
import com.lxj.xpopup.XPopup;

import java.util.List;

public class MemberEquitiesContentAdapter extends BaseDelegateAdapter<LevelsResponse> {

    /**
     * Every level record. The locked-state branches search it for the first level that unlocks a
     * right, and the level-0 branch reads its last entry. It stays null until
     * setLevelsResponseList is called.
     */
    private List<LevelsResponse> levelsResponseList;

    /**
     * Popup from the last successful coupon claim, kept so that a second claim while it is still
     * showing does not stack another popup.
     */
    private GetCouponPopup getCouponPopup;

    public MemberEquitiesContentAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    /**
     * Stores the list by reference, and convert reads it, so call this before items are bound.
     */
    public void setLevelsResponseList(List<LevelsResponse> list) {
        this.levelsResponseList = list;
    }

    @Override
    public void convert(final ViewHolder holder, final LevelsResponse data, int position) {
        if(data == null){
            return;
        }
        // Level 0 gets the non-member layout; every other level value, negatives included, goes to
        // the member layout.
        if(data.getLevel() == 0){
            initLv0View(holder, data);
        }else{
            initLv1View(holder, data);
        }
    }

    /**
     * The percentage comes from the last record in the full list, not from the record being bound,
     * which is ignored here; e.g. an increase of 0.5 renders 提升50%.
     */
    private void initLv0View(ViewHolder holder, LevelsResponse data) {
        if(levelsResponseList == null){
            return;
        }
        if(levelsResponseList.size() == 0){
            return;
        }
        LevelsResponse response = levelsResponseList.get(levelsResponseList.size() - 1);
        if(response == null
                || response.getRights0() == null
                || response.getRights0().getMeta() == null){
            return;
        }
        CommonTicketView upReward = holder.getView(R.id.ctv_up_reward);
        // Multiplying by 100 and taking intValue truncates toward zero, so 0.125 becomes 12, not
        // 13.
        upReward.setBoldContent("提升" + Double.valueOf(response.getRights0().getMeta().getIncrease() * 100).intValue() + "%");
    }

    /**
     * Each sub-method reads only its own right of the record, so the four views are filled
     * independently and a missing right leaves just that view unchanged.
     */
    private void initLv1View(ViewHolder holder, LevelsResponse data) {
        initTicketView(holder, data);
        initCoinView(holder, data);
        initWithdrawView(holder, data);
        initWinningView(holder, data);
    }

    /**
     * Coupon right: when inactive, it labels the first level in list order whose coupon right is
     * active as the unlocking level; when active, the look depends on the isCoupon flag in the
     * shared user info.
     */
    private void initTicketView(ViewHolder holder, LevelsResponse data) {
        CommonTicketView issue = holder.getView(R.id.ctv_issue);
        if(data == null){
            return;
        }
        if(data.getRights2() == null){
            return;
        }
        if(!data.getRights2().isActive()){
            // Stops at the first active match, so list order decides which level name is shown; if
            // none is active, the right-hand text is left as it was.
            for (LevelsResponse levelsResponse : levelsResponseList) {
                if(levelsResponse.getRights2().isActive()){
                    issue.setRightContent(String.format("%s可解锁", levelsResponse.getName()));
                    break;
                }
            }
            return;
        }
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        // No user info, or any isCoupon value other than 1, gives the use button that opens the
        // ticket goods screen; only a value of 1 gives the claim button.
        if(userInfoBean == null
                || userInfoBean.getIsCoupon() != 1){
            issue.setTicketLinearLayout();
            issue.setButtonText("去使用");
            issue.setEffectiveVisible(false);
            issue.setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
            initUseTicket(issue);
        }else{
            issue.setTicketLinearLayout();
            issue.setButtonText("领取");
            issue.setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
            issue.setEffectiveVisible(true);
            // Claim button: calls the receive-coupon endpoint on the default schedulers; the view
            // changes only once a response with non-null data arrives.
            issue.setOnClickListener(new OnVibrateSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    Api.getInstance().getApiService().receiveCouponRequest()
                            .compose(SchedulerApplier.DefaultSchedulers())
                            .subscribe(new IuleSubscriber<BaseHttpRespData<List<CouponResponse>>>() {
                                @Override
                                public void onSuccess(BaseHttpRespData<List<CouponResponse>> listBaseHttpRespData) {
                                    if(listBaseHttpRespData == null){
                                        return;
                                    }
                                    if(listBaseHttpRespData.getData() == null){
                                        return;
                                    }
                                    // Switches the view to the claimed state before any popup
                                    // check, so a later tap opens the ticket screen instead of
                                    // claiming again.
                                    issue.setTicketLinearLayout();
                                    issue.setButtonText("去使用");
                                    issue.setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
                                    issue.setEffectiveVisible(false);
                                    initUseTicket(issue);
                                    // If the previous popup is still open, the view update above
                                    // still happens but no new popup is created.
                                    if(getCouponPopup != null && getCouponPopup.isShow()){
                                        return;
                                    }
                                    getCouponPopup = new GetCouponPopup(holder.getContext(), false);
                                    getCouponPopup.setTicketResponseList(listBaseHttpRespData.getData());
                                    // The popup can't be dismissed by touching outside it or by
                                    // pressing back, so it closes only through its own controls.
                                    new XPopup.Builder(holder.getContext())
                                            .dismissOnTouchOutside(false)
                                            .dismissOnBackPressed(false)
                                            .asCustom(getCouponPopup).show();
                                }

                                @Override
                                public boolean onFailed(Throwable t) {
                                    // On failure the view keeps its claim state, so another tap
                                    // sends the request again.
                                    return false;
                                }
                            });
                }
            });
        }
    }

    /**
     * Sets a click listener that starts TicketGoodsActivity from the clicked view's context; it is
     * shared by the initial use state and the state after a successful claim.
     */
    private void initUseTicket(CommonTicketView issue) {
        if(issue == null){
            return;
        }
        issue.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, TicketGoodsActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Coin right: unlike the other rights it has no locked branch, so any record with rights0
     * metadata shows its boost, e.g. increase 0.2 becomes 提升20%, with a title built from the level
     * name.
     */
    private void initCoinView(ViewHolder holder, LevelsResponse data) {
        if(data == null){
            return;
        }
        if(data.getRights0() == null){
            return;
        }
        if(data.getRights0().getMeta() == null){
            return;
        }
        CommonTicketView upReward = holder.getView(R.id.ctv_up_reward);
        upReward.setLeftContent("专享金币奖励");
        upReward.setBoldContent("提升" + Double.valueOf(data.getRights0().getMeta().getIncrease() * 100).intValue() + "%");
        holder.getView(R.id.ctv_up_reward).setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
        upReward.setButtonText("赚金币");
        upReward.setTitle(String.format("%s体验官", data.getName()));
        upReward.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                SignUtil signUtil = new SignUtil();
                signUtil.toSignActivity(v.getContext(), null);
            }
        });
    }

    /**
     * Withdraw right: when inactive, it shows the upgrade title and the first unlocking level's
     * name; when active, it shows the payout period, e.g. period 7 gives 收货7天可提现, and hides the
     * right-hand area.
     */
    private void initWithdrawView(ViewHolder holder, LevelsResponse data) {
        CommonTicketView withdraw = holder.getView(R.id.ctv_withdraw);
        if(data == null){
            return;
        }
        if(data.getRights4() == null){
            return;
        }
        if(!data.getRights4().isActive()){
            withdraw.setTitle("升级体验官");
            for (LevelsResponse levelsResponse : levelsResponseList) {
                if(levelsResponse.getRights4().isActive()){
                    withdraw.setRightContent(String.format("%s可解锁", levelsResponse.getName()));
                    break;
                }
            }
            return;
        }
        withdraw.setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
        withdraw.setTitle(String.format("%s体验官", data.getName()));
        withdraw.setLeftContent("专享补贴");
        // Without metadata, the bold text keeps whatever the view already showed.
        if(data.getRights4().getMeta() != null){
            withdraw.setBoldContent(String.format("收货%s天可提现", data.getRights4().getMeta().getPeriod()));
        }
        withdraw.setRightGone();
    }

    /**
     * Winning right follows the same pattern as the withdraw right; the active state shows fixed
     * priority text and sets the secondary left text to an empty string.
     */
    private void initWinningView(ViewHolder holder, LevelsResponse data) {
        CommonTicketView winning = holder.getView(R.id.ctv_winning);
        if(data == null){
            return;
        }
        if(data.getRights5() == null){
            return;
        }
        if(!data.getRights5().isActive()){
            winning.setTitle("升级体验官");
            for (LevelsResponse levelsResponse : levelsResponseList) {
                if(levelsResponse.getRights5().isActive()){
                    winning.setRightContent(String.format("%s可解锁", levelsResponse.getName()));
                    break;
                }
            }
            return;
        }
        winning.setBackgroundResource(R.mipmap.member_equities_lv_bg_pic);
        winning.setTitle(String.format("%s体验官", data.getName()));
        winning.setLeftContent("专享");
        winning.setBoldContent("优先获得体验资格");
        winning.setLeftsContent("");
        winning.setRightGone();
    }

    /**
     * Item layout; it must contain ctv_up_reward, ctv_issue, ctv_withdraw and ctv_winning, which
     * the bind methods look up by id.
     */
    @Override
    public int inflaterLayout() {
        return R.layout.item_member_equities_content;
    }
}
