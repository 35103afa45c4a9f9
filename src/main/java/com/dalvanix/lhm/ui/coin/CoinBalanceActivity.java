/*
 * Screen that shows the user's coin balance, its approximate money value and a grid of withdrawal
 * tiers loaded from the server. Loading the tiers preselects the first one and copies its amount,
 * coin cost, id, delay and arrival type into fields. A tap on a tier replaces those fields, and
 * the withdraw button reads them. Before withdrawing, the button checks the balance and then
 * login, WeChat binding and phone binding. A successful withdrawal shows a result popup and
 * reloads both the balance and the tiers, which again selects the first tier.
 */
package com.dalvanix.lhm.ui.coin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.CoinWithdrawResponse;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.constant.CommonConstant;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.popup.CoinWithdrawPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.WechatLoginUtil;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币余额
 * */
public class CoinBalanceActivity extends BaseBackActivity implements View.OnClickListener, UserInfoInterface {

    private TextView coinTextView, priceTextView;
    private LinearLayout withdrawLinearLayout;
    private BaseQuickAdapter<CoinWithdrawResponse, BaseViewHolder> mAdapter;
    private RecyclerView mRecyclerView;
    private List<CoinWithdrawResponse> mList = new ArrayList<>();

    /**
     * These fields hold the tier that is selected now. The tier loader and the tier click handler
     * set them, and the withdraw button and its result popups read them.
     */
    private long chooseCoin = 0L;
    private String chooseMoney = "0.0";
    private int withdrawId = 0;
    private int chooseDelayTime = 0;
    private int arriveType = 0;
    /**
     * Coin balance used for the balance check and the display; set from cached user info or from
     * userInfoSuccess.
     */
    private long userCoin = 0L;
    private CoinWithdrawPopup coinWithdrawPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coin_balance;
    }

    private void initView() {
        initToolBar("金币余额");

        TextView attentionTextView = findViewById(R.id.tv_attention_coinBalance);
        withdrawLinearLayout = findViewById(R.id.ll_withdrawWechat_coinBalance);
        coinTextView = findViewById(R.id.tv_coin_coinBalance);
        priceTextView = findViewById(R.id.tv_price_coinBalance);
        mRecyclerView = findViewById(R.id.rv_coinBalance);


        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("1.每个用户一天最多可提现<font color='#FF4545'>2次</font>，每日最高提现<font color='#FF4545'>100元</font>。<br>");
        stringBuilder.append("2.提现金额可根据平台规定提现金额进行提现，免手续费。<br>");
        stringBuilder.append("3.在平台<font color='#FF4545'>0.3元</font>提现无任何门槛，金币达到3000即可提现，在平台<font color='#FF4545'>0.5元</font>提现需<font color='#FF4545'>累计登录3天</font>后才可提现，<font color='#FF4545'>1元</font>提现需<font color='#FF4545'>累计登录7天</font>后才可提现。<br>");
        stringBuilder.append("4.新人专享提现后立即到账，<font color='#FF4545'>5元</font>及以上提现需<font color='#FF4545'>24小时后</font>审核到账。<br>");
        stringBuilder.append("5.如有其它问题，请联系乐购兔平台客服处理。<br>");

        // server-side rules replace the default text when present
        if (ApiRequestUtil.getInstance().mRuleConfig != null && ApiRequestUtil.getInstance().mRuleConfig.value != null
                && ApiRequestUtil.getInstance().mRuleConfig.value.coinWithdrawRule != null){
            final List<String> coinWithdrawRule = ApiRequestUtil.getInstance().mRuleConfig.value.coinWithdrawRule;
            // An empty server list keeps the built-in text. Otherwise non-empty entries are joined
            // with nothing between them, so each entry must carry its own break markup to show on
            // a new line.
            if (coinWithdrawRule.size() > 0){
                stringBuilder = new StringBuilder();
                for (String itemRule : coinWithdrawRule) {
                    if (!TextUtils.isEmpty(itemRule)) {
                        stringBuilder.append(itemRule);
                    }
                }
            }
        }


        // fromHtml turns the font colour tags and br breaks into styled text.
        attentionTextView.setText(Html.fromHtml(stringBuilder.toString()));

        initData();
        initClickListener();
    }

    /**
     * Uses cached user info when it exists; otherwise the balance arrives later through
     * userInfoSuccess. The tiers are always requested.
     */
    private void initData(){
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
            userCoin = ApiRequestUtil.getInstance().getUserInfoBean().getCoin();
            initUserCoinMessage();
        } else {
            ApiRequestUtil.getInstance().getUserInfo(this);
        }
        getWithdrawConfigs();
    }

    /**
     * Always fetches user info again, even when it is cached, so the balance shown matches the
     * server after a withdrawal or binding.
     */
    private void refreshCoinMessage(){
        ApiRequestUtil.getInstance().getUserInfo(this);
        getWithdrawConfigs();

    }

    private void getWithdrawConfigs(){
        Api.getInstance().getApiService().withDrawConfigsRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<CoinWithdrawResponse>>>() {

                    @Override
                    public void onSuccess(BaseHttpRespData<List<CoinWithdrawResponse>> data) {
                        // A null or empty response leaves the previous grid and the selected
                        // fields as they were.
                        if (data.getData() != null && data.getData().size() > 0){
                            mList = new ArrayList<>();
                            for (int i = 0; i < data.getData().size(); i++) {
                                CoinWithdrawResponse response = data.getData().get(i);

                                // Only the first tier starts chosen, and the fields below copy it
                                // so the button works without a tap.
                                response.setChoose(i == 0);
                                if (i == 0){
                                    // stripTrailingZeros with toPlainString gives 0.50 as "0.5"
                                    // and 1.00 as "1". toPlainString also stops 100 from showing
                                    // as "1E+2".
                                    chooseMoney = String.valueOf(response.getMoney().stripTrailingZeros().toPlainString());
                                    chooseCoin = response.getCoin();
                                    withdrawId = response.getId();
                                    chooseDelayTime = response.getDelayTime();
                                    arriveType = response.getWithdrawType();

                                }
                                mList.add(response);
                            }
                            // A new adapter is built on every load, with the fresh list, and
                            // replaces the old one.
                            mAdapter = new BaseQuickAdapter<CoinWithdrawResponse, BaseViewHolder>(R.layout.item_coin_withdraw, mList) {
                                @Override
                                protected void convert(BaseViewHolder holder, CoinWithdrawResponse item) {
                                    holder.setText(R.id.tv_item_coin_withdraw, item.getMoney().stripTrailingZeros().toPlainString() + "元");
                                    holder.setBackgroundResource(R.id.ll_item_coin_withdraw, item.isChoose() ? R.drawable.coin_withdraw_select : R.drawable.coin_withdraw_notselect);
                                    holder.setGone(R.id.iv_item_coin_withdraw, !item.isChoose());
                                    holder.setTextColor(R.id.tv_item_coin_withdraw, Color.parseColor(item.isChoose() ? "#FFFFFF" : "#555555"));
                                    holder.findView(R.id.ll_item_coin_withdraw)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Tapping the tier that is already chosen does
                                                    // nothing.
                                                    if (item.isChoose()){
                                                        return;
                                                    }
                                                    chooseMoney = String.valueOf(item.getMoney().stripTrailingZeros().toPlainString());
                                                    chooseCoin = item.getCoin();
                                                    withdrawId = item.getId();
                                                    chooseDelayTime = item.getDelayTime();
                                                    arriveType = item.getWithdrawType();

                                                    // Only the tapped item keeps the chosen flag. A full
                                                    // refresh then redraws every background, tick and
                                                    // text colour.
                                                    for (CoinWithdrawResponse coinWithdrawRespons : mList) {
                                                        coinWithdrawRespons.setChoose(coinWithdrawRespons.equals(item));
                                                    }
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            });
                                }
                            };
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        // Returning false leaves failures to the subscriber's default handling,
                        // and the grid stays as it was.
                        return false;
                    }
                });
    }

    private void initUserCoinMessage() {
        coinTextView.setText(String.valueOf(userCoin));
        // Below 100 coins a fixed string is shown instead of a money value.
        if (userCoin >= 100) {
            // The coins are divided by the conversion ratio, multiplied by 100, cast to int and
            // divided by 100.0. This cuts the value to two decimals rather than rounding it, so a
            // quotient of 1.239 shows as 1.23.
            double price = (int) (Double.parseDouble(String.valueOf(userCoin)) / CommonConstant.convertible_proportion * 100) / 100.0;
            priceTextView.setText(String.format("约%s元", price));
        } else {
            priceTextView.setText(getString(R.string.iule_less_money));
        }
    }

    private void initClickListener() {
        withdrawLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated quick taps are dropped before any check runs.
        if (!ClickUtil.notFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_withdrawWechat_coinBalance:
                // The selected tier's coin cost is compared with the balance held now. While no
                // tier has loaded, chooseCoin is still 0, so this check passes.
                if (chooseCoin > userCoin) {
                    showToast("余额不足");
                    return;
                }
                doUserCheck();
                break;
        }
    }

    @Override
    public void userInfoSuccess(UserInfoBean userInfoBean) {
        // A null result is ignored, so the old balance stays on screen.
        if (userInfoBean != null) {
            userCoin = userInfoBean.getCoin();
            initUserCoinMessage();
        }
    }

    @Override
    public void userInfoFail() {

    }

    /**
     * 用户检查
     * 如果未登录 跳转到引导页
     * 如果未绑定微信 拉起微信登录，未返回用户信息时跳转到绑定手机号页面
     * 如果未绑定手机号 跳转到绑定手机号页面
     * 如果已绑定手机号 直接进行提现操作
     */
    private void doUserCheck() {
        // Only a bound phone leads straight to the withdrawal. Every other branch leaves the
        // screen or starts a login, and the user has to press withdraw again afterwards.
        if (ApiRequestUtil.getInstance().getUserInfoBean() == null) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            if (ApiRequestUtil.getInstance().getUserInfoBean().getWechatStatus() != 1) {
                WechatLoginUtil wechatLoginUtil = new WechatLoginUtil(this);
                wechatLoginUtil.startWechatLogin(new Callback2<String, UserInfoBean>() {
                    @Override
                    public void execute(String code, UserInfoBean infoBean) {
                        // Only a null user from the WeChat login sends the user to phone binding;
                        // a non-null result does nothing more here.
                        if (infoBean == null) {
                            toBindPhoneActivity();
                        }
                    }
                });
            } else {
                if (TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
                    toBindPhoneActivity();
                } else {
                    doWithdraw();
                }
            }
        }
    }

    private void doWithdraw(){
        // The request sends only the selected tier's id; chooseMoney, arriveType and
        // chooseDelayTime are used only for the popup text.
        Api.getInstance().getApiService().coinWithdrawRequest(withdrawId).compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        // The popup cannot be closed by touching outside it or by pressing back,
                        // so the user has to close it from inside. The server message is passed
                        // on, or an empty string when there is none.
                        coinWithdrawPopup = new CoinWithdrawPopup(CoinBalanceActivity.this,chooseMoney,arriveType,!TextUtils.isEmpty(data.getMsg()) ? data.getMsg() : "",chooseDelayTime);
                        new XPopup.Builder(CoinBalanceActivity.this)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(coinWithdrawPopup).show();
                        // Refreshing reloads the tiers, so the selection goes back to the first
                        // tier after every successful withdrawal.
                        refreshCoinMessage();
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData> data) {
                        // Error and failure both show the popup with the fixed type 3 instead of
                        // the tier's arrival type. Only this path passes the server message, when
                        // one is present.
                        coinWithdrawPopup = new CoinWithdrawPopup(CoinBalanceActivity.this,chooseMoney,3,data != null ? data.getMsg() : "",chooseDelayTime);
                        new XPopup.Builder(CoinBalanceActivity.this)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(coinWithdrawPopup).show();
                    }

                    @Override
                    public boolean onFailed(Throwable t) {
                        coinWithdrawPopup = new CoinWithdrawPopup(CoinBalanceActivity.this,chooseMoney,3,"",chooseDelayTime);
                        new XPopup.Builder(CoinBalanceActivity.this)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(coinWithdrawPopup).show();
                        // The popup has already been shown, and false is still returned to the
                        // subscriber after it.
                        return false;
                    }
                });
    }

    private void toBindPhoneActivity() {
        Intent intent = new Intent(CoinBalanceActivity.this, BindPhoneActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
        // The static callback is set right after startActivity is called. A non-empty result from
        // the bind screen reloads the balance and the tiers.
        BindPhoneActivity.callback1 = new Callback1<String>() {
            @Override
            public void execute(String t) {
                if (!TextUtils.isEmpty(t)) {
                    refreshCoinMessage();
                }
            }
        };
    }
}
