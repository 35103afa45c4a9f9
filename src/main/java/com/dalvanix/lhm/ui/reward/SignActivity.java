/*
 * Drives a rewards screen with a seven-day sign-in strip, the user's coin balance and level
 * progress, a daily task list and a banner. Loading runs as a chain: initView binds the views,
 * getUserInfo passes this activity to ApiRequestUtil as its UserInfoInterface listener, and
 * userInfoSuccess fills the header and then requests the sign list and the task list. A day with
 * status 1 is signed automatically, and a day with status 2 offers a doubled reward behind a
 * rewarded video. Task taps are sent by action code to handlers, and most of them reload the task
 * list when they finish. The doDoubleSign flag decides what a finished video pays for, and mTimer
 * feeds the countdown text until stopTimers cancels it.
 */
package com.dalvanix.lhm.ui.reward;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.function.FunctionManager;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.TimeUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.DoubleSignResponse;
import com.dalvanix.lhm.bean.response.SignResponse;
import com.dalvanix.lhm.bean.response.SignTaskInfoResponse;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.ui.coin.CoinBalanceActivity;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.me.activity.UserMessageActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.popup.RewardPopup;
import com.dalvanix.lhm.ui.reward.adapter.SignAdapter;
import com.dalvanix.lhm.ui.reward.adapter.SignTaskAdapter;
import com.dalvanix.lhm.ui.reward.timer.SignTimeTicker;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BannerClickUtil;
import com.dalvanix.lhm.util.BindTaobaoUtil;
import com.dalvanix.lhm.util.ScoreUtil;
import com.dalvanix.lhm.util.WechatLoginUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the two interfaces because this instance is handed as the listener to SignTimeTicker,
 * to SignTaskAdapter and to ApiRequestUtil.getUserInfo.
 */
public class SignActivity extends BaseActivity implements SignAdapter, UserInfoInterface {

    /**
     * Icons for the seven days, where index i is day i of the strip. initSignInfos indexes this
     * list, textViewList and dataList with the same i, so all three must hold the same number of
     * views in the same day order.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Per-day "+coin" labels, hidden for days that are signed, that can be doubled, or that are
     * the last cell.
     */
    private List<TextView> textViewList = new ArrayList<>();
    /**
     * Per-day caption views, showing the day number, the signed text or the doublable text.
     */
    private List<TextView> dataList = new ArrayList<>();
    private ImageView userImageView;
    private ImageView levelImageView;
    private ImageView upLevelImageView;
    private LinearLayout needScoreLinearLayout;
    private ProgressBar levelProgressBar;
    private TextView coinTextView;
    private TextView timeTextView;
    private TextView memberScoreTextView;
    private TextView needScoreTextView;
    private TextView nextLevelTextView;
    private RecyclerView mRecyclerView;

    private FrameLayout todayTaskFrameLayout;
    /**
     * Created at most once while it is non-null, in initTaskInfos, and set back to null by
     * stopTimers.
     */
    private SignTimeTicker mTimer;
    /**
     * Replaced on every task reload; the old adapter's own timer is cancelled before it is
     * dropped.
     */
    private SignTaskAdapter mAdapter;
    /**
     * Coin amount shown as the reward in the next popup. It is taken from the status 1 or status 2
     * day, or from the total returned by the double-sign request.
     */
    private long uCoin = 0;

    private View topView;

    private FrameLayout doubleTipsFrameLayout;
    private View leftDoubleTipsView;
    private View rightDoubleTipsView;

    /**
     * Set just before getVideoOrder and read in doLoadVideoFinish after the video closes. A
     * day-icon tap sets it to true (double the sign reward) and task action "8" sets it to false
     * (video task), so the most recent tap decides.
     */
    private boolean doDoubleSign = false;

    /**
     * Kept so that beginSign can see whether a sign popup is already on screen and avoid stacking
     * another.
     */
    private RewardPopup rewardPopup;
    /**
     * Modal spinner shown while the rewarded video loads, dismissed in doLoadVideoFinish.
     */
    private LoadingPopupView loadingPopupView;
    private ConstraintLayout withdrawConstraintLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Binds every view first, then starts data loading and click handling, so the network
     * callbacks always find their views set.
     */
    private void initView() {
        withdrawConstraintLayout = findViewById(R.id.cl_withdraw_sign);
        userImageView = findViewById(R.id.iv_user);
        levelImageView = findViewById(R.id.iv_lv_sign);
        upLevelImageView = findViewById(R.id.iv_up_level);
        MZBannerView bannerView = findViewById(R.id.banner_mz_sign);
        needScoreLinearLayout = findViewById(R.id.ll_need_score);
        levelProgressBar = findViewById(R.id.progressbar_level);
        nextLevelTextView = findViewById(R.id.tv_xydj);
        coinTextView = findViewById(R.id.tv_coin_sign);
        timeTextView = findViewById(R.id.tv_time_sign);
        memberScoreTextView = findViewById(R.id.tv_score_member);
        needScoreTextView = findViewById(R.id.tv_need_score);
        mRecyclerView = findViewById(R.id.rv_task_today_sign);
        todayTaskFrameLayout = findViewById(R.id.frame_todayTask_sign);

        doubleTipsFrameLayout = findViewById(R.id.frame_double_tips);
        leftDoubleTipsView = findViewById(R.id.view_double_tips_left);
        rightDoubleTipsView = findViewById(R.id.view_double_tips_right);

        topView = findViewById(R.id.view_top);

        // Added in day order 1 to 7, which gives the list index used for each day in
        // initSignInfos.
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack1_sign));
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack2_sign));
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack3_sign));
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack4_sign));
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack5_sign));
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack6_sign));
        imageViewList.add((ImageView)findViewById(R.id.iv_signBack7_sign));

        textViewList.add((TextView) findViewById(R.id.tv_sign1_sign));
        textViewList.add((TextView)findViewById(R.id.tv_sign2_sign));
        textViewList.add((TextView)findViewById(R.id.tv_sign3_sign));
        textViewList.add((TextView)findViewById(R.id.tv_sign4_sign));
        textViewList.add((TextView)findViewById(R.id.tv_sign5_sign));
        textViewList.add((TextView)findViewById(R.id.tv_sign6_sign));
        textViewList.add((TextView)findViewById(R.id.tv_sign7_sign));

        dataList.add((TextView) findViewById(R.id.tv_data1_sign));
        dataList.add((TextView)findViewById(R.id.tv_data2_sign));
        dataList.add((TextView)findViewById(R.id.tv_data3_sign));
        dataList.add((TextView)findViewById(R.id.tv_data4_sign));
        dataList.add((TextView)findViewById(R.id.tv_data5_sign));
        dataList.add((TextView)findViewById(R.id.tv_data6_sign));
        dataList.add((TextView)findViewById(R.id.tv_data7_sign));

        // Only the layout manager is set here; initTaskInfos attaches the adapter once tasks
        // arrive.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Only the user-info request starts here; the sign and task requests follow from
        // userInfoSuccess.
        initData();
        initClickListener();
        // The banner loads on its own, separate from the user and sign chain.
        new BannerClickUtil("sign").getBannerInfo(bannerView,"signInBannerCarousel");
    }

    private void initData() {
        getUserInfo();
    }

    private void initClickListener() {
        // The withdraw entry goes through startCheckUser instead of opening the balance screen
        // directly.
        withdrawConstraintLayout.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startCheckUser();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(mAdapter!=null)
                    mAdapter.cancleTimer();
                finish();
            }
        });
    }

    /**
     * 检查当前用户信息是否完善
     */
    private void startCheckUser(){
        // Checks run in order and each failure returns early: no cached user goes to
        // GuideActivity; WeChat status other than 1 starts WeChat login; an empty phone goes to
        // BindPhoneActivity. CoinBalanceActivity opens only when all three pass.
        if(ApiRequestUtil.getInstance().getUserInfoBean() == null){
            startActivity(new Intent(SignActivity.this, GuideActivity.class));
            return;
        }
        if(ApiRequestUtil.getInstance().getUserInfoBean().getWechatStatus() != 1){
            new WechatLoginUtil(this).startWechatLogin(new Callback2<String, UserInfoBean>() {
                @Override
                public void execute(String result, UserInfoBean bean) {
                    // A login that yields a bean does nothing more here, so the user has to tap
                    // again to pass the phone check and reach the balance screen.
                    if(bean == null){
                        startActivity(new Intent(SignActivity.this, BindPhoneActivity.class));
                    }
                }
            });
            return;
        }
        if(TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())){
            startActivity(new Intent(SignActivity.this, BindPhoneActivity.class));
            return;
        }
        startActivity(new Intent(SignActivity.this, CoinBalanceActivity.class));
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        ApiRequestUtil.getInstance().getUserInfo(this);
    }

    /**
     * 获取签到信息
     */
    private void getSignInfos() {
        Api.getInstance().getApiService().signInfosRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<List<SignResponse>>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<SignResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<SignResponse>> response) {
                        // A missing list leaves the strip as the layout defines it.
                        if(response.getData() == null){
                            return;
                        }
                        initSignInfos(response.getData());
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 获取任务信息
     */
    private void getTaskInfos() {
        Api.getInstance().getApiService().taskInfosRequest("2.1.0")
                .compose(SchedulerApplier.<BaseHttpRespData<List<SignTaskInfoResponse>>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<SignTaskInfoResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<SignTaskInfoResponse>> response) {
                        // A null or empty list returns before initTaskInfos, so the task frame
                        // keeps whatever visibility it had.
                        if(response.getData() == null || response.getData().size() == 0){
                            return;
                        }
                        initTaskInfos(response.getData());
                        // Trace: the flag is false, so loginTaskRequest runs. On success it sets
                        // the flag to true and calls getTaskInfos again, which now returns here.
                        // The login task is therefore reported once and the reload cannot loop.
                        if(ApiRequestUtil.getInstance().isLoginTaskFinish()){
                            return;
                        }
                        loginTaskRequest();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        // A failed task request hides the whole task section.
                        todayTaskFrameLayout.setVisibility(View.GONE);
                        return false;
                    }
                });
    }

    /**
     * Uses the plain Subscriber instead of IuleSubscriber. If it fails the flag stays false, so
     * the next successful task load tries again.
     */
    private void loginTaskRequest() {
        Api.getInstance().getApiService().loginTaskRequest()
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        ApiRequestUtil.getInstance().setLoginTaskFinish(true);
                        getTaskInfos();
                    }

                    @Override
                    public boolean onFailed(Throwable throwable) {
                        return false;
                    }
                });
    }

    /**
     * 初始化签到信息
     * @param signResponseList 签到信息
     */
    private void initSignInfos(List<SignResponse> signResponseList) {
        // Hidden first, and shown again only if a status 2 day at index 0 to 5 is found below.
        doubleTipsFrameLayout.setVisibility(View.INVISIBLE);
        // At most seven entries are used; the return at the first index past the icon list ignores
        // the rest.
        for (int i = 0; i<signResponseList.size(); i++){
            if(i >= imageViewList.size()){
                return;
            }
            SignResponse response = signResponseList.get(i);
            // Status 0 and 1 show "+coin" with the caption num+1 plus the day suffix (num 0 shows
            // "1天"). Status 3 shows the signed icon and removes the click. Status 2 shows the
            // video icon and makes it tappable for doubling. Any other status leaves the cell
            // unchanged.
            if(response.getStatus() == 0||response.getStatus() == 1){
                textViewList.get(i).setText("+"+response.getCoin());
                textViewList.get(i).setVisibility(View.VISIBLE);
                dataList.get(i).setText((response.getNum()+1)+"天");
                dataList.get(i).setTextColor(Color.parseColor("#333333"));
            }
            else if(response.getStatus() == 3){
                imageViewList.get(i).setImageResource(R.mipmap.sign_sign);
                imageViewList.get(i).setOnClickListener(null);
                textViewList.get(i).setVisibility(View.GONE);
                dataList.get(i).setText("已签");
                dataList.get(i).setTextColor(Color.parseColor("#999999"));
            }
            else if(response.getStatus() == 2){
                uCoin = response.getCoin();
                imageViewList.get(i).setImageResource(R.mipmap.video_sign);
                textViewList.get(i).setVisibility(View.GONE);
                dataList.get(i).setText("可翻倍");
                dataList.get(i).setTextColor(Color.parseColor("#FF4F4F"));
                imageViewList.get(i).setOnClickListener(new OnVibrateSafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        doDoubleSign = true;
                        getVideoOrder();
                    }
                });
            }
            // The seventh cell never shows its "+coin" label, whatever its status.
            if(i == imageViewList.size()-1){
                textViewList.get(i).setVisibility(View.GONE);
            }
            // A status 1 day is signed right away, with its coin stored as the popup reward. If
            // more than one entry has status 1, each starts beginSign.
            if(response.getStatus() == 1){
                uCoin = response.getCoin();
                beginSign();
            }
            // Places the tip over cell i by splitting the row with weights i and 6-i. For example,
            // i = 2 gives weights 2 and 4, so the split falls at one third of the width. At index
            // 6 the tip stays hidden.
            if(response.getStatus() == 2 && i != 6) {
                LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, i);
                leftDoubleTipsView.setLayoutParams(leftLp);
                LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 6 - i);
                rightDoubleTipsView.setLayoutParams(rightLp);
                doubleTipsFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化任务信息
     * @param taskInfoResponseList 任务信息
     */
    private void initTaskInfos(List<SignTaskInfoResponse> taskInfoResponseList) {
        // The countdown starts from TimeUtil.getLastSeconds converted to milliseconds and ticks
        // every 1000 ms. Because of the null check, later task reloads reuse the running timer.
        if(taskInfoResponseList != null && taskInfoResponseList.size() > 0){
            if(mTimer == null){
                mTimer = new SignTimeTicker(this, TimeUtil.getLastSeconds()*1000, 1000L);
                mTimer.start();
            }
            // Cancels the outgoing adapter's timer before it is replaced, so a detached adapter
            // does not keep ticking.
            if(mAdapter != null)
                mAdapter.cancleTimer();
            mAdapter = new SignTaskAdapter(new LinearLayoutHelper(),this);
            mAdapter.setData(taskInfoResponseList);
            // Lets the adapter request a task reload on its own.
            mAdapter.setRefreshCall(new Callback0() {
                @Override
                public void execute() {
                    getTaskInfos();
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            todayTaskFrameLayout.setVisibility(View.VISIBLE);
        }
        else{
            todayTaskFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskItemClick(SignTaskInfoResponse taskItem) {
        // A null task or an empty action does nothing. Codes outside "0" to "9" match no case and
        // are ignored.
        if(taskItem == null) return;
        if(TextUtils.isEmpty(taskItem.getAction())) return;
        switch (taskItem.getAction()){
            //微信授权
            case "0":
                doBindWechat();
                break;
            //手机认证
            case "1":
                doBindPhone();
                break;
            //淘宝授权
            case "2":
                doTaobaoAuthorized();
                break;
            //好评返现
            case "3":
                doHighPrice();
                break;
            //新人免单
            case "4":
                doNewFreeCharge();
                break;
            //免单试用
            case "5":
                doFreeTrial();
                break;
            //每日返利
            case "6":
                doRebate();
                break;
            //分享赚钱
            case "7":
                doShareTask();
                break;
            //看视频得奖励
            case "8":
                doShowVideo();
                break;
            //完善用户信息
            case "9":
                doUserDetail();
                break;
        }
    }

    /**
     * 邀请好友赚金币
     */
    private void doShareTask() {
        // The static callback is assigned before the screen starts, so InviteFriendsActivity can
        // trigger a task reload here.
        InviteFriendsActivity.callback0 = new Callback0() {
            @Override
            public void execute() {
                getTaskInfos();
            }
        };
        startActivity(new Intent(SignActivity.this, InviteFriendsActivity.class));
    }

    /**
     * 绑定微信
     */
    private void doBindWechat() {
        // An already bound WeChat account only shows a toast; otherwise the user is sent to
        // GuideActivity.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && ApiRequestUtil.getInstance().getUserInfoBean().getWechatStatus() == 1) {
            showToast("微信已绑定");
            return;
        }
        startActivity(new Intent(SignActivity.this, GuideActivity.class));
    }

    /**
     * 绑定手机号
     */
    private void doBindPhone() {
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
            showToast("手机号已绑定");
            return;
        }
        startActivity(new Intent(SignActivity.this, BindPhoneActivity.class));
    }

    /**
     * 淘宝授权
     */
    private void doTaobaoAuthorized() {
        // An existing Taobao id only shows a toast; otherwise binding starts, and the task list
        // reloads when its callback fires.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getTaobaoId())) {
            showToast("淘宝已授权，请刷新页面");
            return;
        }
        new BindTaobaoUtil().startBindTaobao(new Callback0() {
            @Override
            public void execute() {
                getTaskInfos();
            }
        });
    }

    /**
     * 得到好评返现任务
     */
    private void doHighPrice() {
        // The first listener opens the feedback page through doFeedBack. The second reports the
        // task as done without that page. Which button maps to which listener is decided inside
        // ScoreUtil.
        ScoreUtil.getInstance().showScoreGuidePopup(this, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                doFeedBack();
            }
        }, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                markTaskFinish();
            }
        });
    }

    /**
     * 深度好评
     */
    private void doFeedBack() {
        // Uses the configured feedback address when the config exists and the address is
        // non-empty; otherwise it falls back to the fixed address.
        String feedbackUrl = ApiRequestUtil.getInstance().getmConfig()!=null&&!TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().feedback)?ApiRequestUtil.getInstance().getmConfig().feedback:"http://feedback.example/#/white?channel=%e9%a2%86%e6%81%b5%e7%8c%ab";
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("url",feedbackUrl);
        startActivity(intent);
        // The task is reported as soon as the page is opened, not when the user comes back from
        // it.
        markTaskFinish();
    }

    /**
     * 新人免单
     */
    private void doNewFreeCharge() {
        startActivity(new Intent(SignActivity.this, NewPersonActivity.class));
    }

    /**
     * 免单试用
     */
    private void doFreeTrial() {
        // Switches HomeActivity to fragment index 1 if that activity is alive, then brings
        // HomeActivity to the top; doRebate does the same with index 2.
        HomeActivity homeActivity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
        if(homeActivity != null){
            homeActivity.toHomeFragment(1);
        }
        ActivityCollector.toTopActivity(HomeActivity.class);
    }

    /**
     * 每日返利
     */
    private void doRebate() {
        HomeActivity homeActivity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
        if(homeActivity != null){
            homeActivity.toHomeFragment(2);
        }
        ActivityCollector.toTopActivity(HomeActivity.class);
    }

    /**
     * 看视频得奖励
     */
    private void doShowVideo() {
        // Clearing the flag makes a finished video count toward the video task instead of a double
        // sign.
        doDoubleSign = false;
        getVideoOrder();
    }

    /**
     * 完善用户信息
     */
    private void doUserDetail() {
        UserMessageActivity.callback0 = new Callback0() {
            @Override
            public void execute() {
                getTaskInfos();
            }
        };
        startActivity(new Intent(SignActivity.this, UserMessageActivity.class));
    }

    /**
     * 加载穿山甲激励式视频
     */
    private void loadTtadRewardVideo() {
        // The popup cannot be dismissed by back or outside touch. It stays until doLoadVideoFinish
        // dismisses it, which the error, load-failure and close paths below all call.
        loadingPopupView = new LoadingPopupView(SignActivity.this);
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(loadingPopupView).show();
        // Both the double-sign video and the video task use the same "sign_double" slot with
        // AdConst.TTAD.
        AdRewardVideoCall adRewardVideoCall = IuleAdService.getInstance().loadRewardVideo(this, "sign_double", AdConst.TTAD, new Function1() {
            @Override
            public void invoke(Object o) {
                doLoadVideoFinish(false);
                if (o != null) {
                    String err = "没找到指定id的广告数据";
                    // When the error text matches this exact message, the ad configuration is
                    // requested again. Any other error only shows the failure toast.
                    if (err.equals(o.toString())) {
                        ApiRequestUtil.getInstance().getAdConfigRequest();
                    }
                }
            }
        });
        if(adRewardVideoCall != null){
            adRewardVideoCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource adRewardVideoSource) {
                    if(adRewardVideoSource != null){
                        adRewardVideoSource.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {
                            @Override
                            public void onAdClose() {
                                // Closing the ad counts as success, and onRewardVerify is left
                                // empty, so the reward path does not depend on its arguments.
                                doLoadVideoFinish(true);
                            }

                            @Override
                            public void onVideoError() {
                                doLoadVideoFinish(false);
                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {

                            }
                        }).render(SignActivity.this);
                    }
                }
            }).onAdError(new Function1<Error>() {
                @Override
                public void invoke(Error error) {
                    doLoadVideoFinish(false);
                }
            }).load();
        }else{
            doLoadVideoFinish(false);
        }
    }

    /**
     * 处理视频完成事件
     */
    private void doLoadVideoFinish(boolean isSuccess) {
        // The spinner is dismissed first on every outcome. A failure then shows a toast and stops;
        // a success pays out according to doDoubleSign.
        if(loadingPopupView != null && loadingPopupView.isShow()){
            loadingPopupView.dismiss();
        }
        if(!isSuccess){
            showToast("视频加载失败");
            return;
        }
        if(doDoubleSign){
            beginDoubleSign();
        }
        else
            videoTaskFinish();
    }

    @Override
    public void onOverTimeTick(String hours, String minutes, String seconds) {
        // Joins the parts with colons and puts "00" in place of any empty part. Parts are appended
        // as given, with no padding, so ("5", "", "9") gives "5:00:9".
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(hours)){
            builder.append(hours);
        }
        else {
            builder.append("00");
        }
        builder.append(":");
        if(!TextUtils.isEmpty(minutes)){
            builder.append(minutes);
        }
        else{
            builder.append("00");
        }
        builder.append(":");
        if(!TextUtils.isEmpty(seconds)){
            builder.append(seconds);
        }
        else{
            builder.append("00");
        }
        timeTextView.setText(builder.toString());
    }

    @Override
    public void onTimeFinish() {
    }

    /**
     * Reloading user info also re-requests the sign and task lists through userInfoSuccess.
     */
    @Override
    public void refreshUserInfo() {
        getUserInfo();
    }

    /**
     * 开始签到
     */
    private void beginSign(){
        Api.getInstance().getApiService().signRequest().compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        // Marks the cached user as signed and fires "userInfoUpdate" through
                        // FunctionManager so that other registered listeners can refresh.
                        UserInfoBean infoBean = ApiRequestUtil.getInstance().getUserInfoBean();
                        infoBean.setSignStatus(1);
                        ApiRequestUtil.getInstance().setUserInfoBean(infoBean);
                        FunctionManager.getInstance().invokeFunction("userInfoUpdate");
                        if(rewardPopup != null && rewardPopup.isShow()){
                            return;
                        }
                        // Popup type 0 with title "0". The balance is parsed from coinTextView,
                        // which userInfoSuccess fills from getCoin before it requests the sign
                        // list. The reward is uCoin from the signed day.
                        rewardPopup = new RewardPopup(SignActivity.this,0,Long.parseLong(coinTextView.getText().toString().trim()),uCoin,"0");
                        rewardPopup.setConfirmListener(new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                getUserInfo();
                            }
                        });
                        new XPopup.Builder(SignActivity.this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                                .asCustom(rewardPopup)
                                .show();
                        // Runs right away as well as on confirm. Each run re-requests the sign
                        // list, and the isShow check above keeps a repeated status 1 from opening
                        // a second popup while this one is up.
                        getUserInfo();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 获取视频广告订单号
     */
    private void getVideoOrder(){
        // The order request must succeed before the video loads. Its response body is not read
        // here.
        Api.getInstance().getApiService().videoOrderRequest().compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        loadTtadRewardVideo();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 开始翻倍
     */
    private void beginDoubleSign(){
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("type",1);
        Api.getInstance().getApiService().doubleSignRequest(paramMap)
                .compose(SchedulerApplier.<BaseHttpRespData<DoubleSignResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<DoubleSignResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<DoubleSignResponse> response) {
                        // uCoin is replaced by the total from the response. This popup is local,
                        // not the field, so the guard in beginSign does not apply to it.
                        uCoin = response.getData().getTotalCoin();
                        RewardPopup rewardPopup = new RewardPopup(SignActivity.this,1,Long.parseLong(coinTextView.getText().toString().trim()),uCoin,response.getData().getTitle());
                        new XPopup.Builder(SignActivity.this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                                .asCustom(rewardPopup).show();
                        getUserInfo();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 邀请好友完成
     */
    private void inviteTaskFinish(){
        Api.getInstance().getApiService().inviteTaskRequest()
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        getTaskInfos();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 分享完成
     */
    private void shareTaskFinish(){
        Api.getInstance().getApiService().shareTaskRequest()
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        getTaskInfos();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 看视频任务完成
     */
    private void videoTaskFinish(){
        // Reached only after a video closes while doDoubleSign is false; a successful report
        // reloads the task list.
        Api.getInstance().getApiService().videoTaskRequest()
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        getTaskInfos();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * 好评完成
     */
    private void markTaskFinish(){
        // Called both after the feedback page opens and from the second score-guide listener; a
        // successful report reloads the task list.
        Api.getInstance().getApiService().markTaskRequest()
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData response) {
                        getTaskInfos();
                    }

                    @Override
                    public boolean onFailed(Throwable exception) {
                        return false;
                    }
                });
    }

    /**
     * Once an avatar has loaded, later user-info refreshes skip reloading it. A failed load resets
     * the flag, so the next refresh tries again.
     */
    private boolean showUserImage = false;
    private void loadUserImage(String imageUrl){
        if(showUserImage){
            return;
        }
        RequestOptions userOptions = new RequestOptions()
                .priority(Priority.HIGH)
                .placeholder(R.mipmap.unlogged_user_pic)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        userOptions = userOptions.transforms(new CircleCrop());
        // Uses the application context, so the load is not tied to this activity's lifecycle. The
        // listeners return false, so Glide still completes its own handling of the target.
        Glide.with(App.getContext())
                .load(imageUrl)
                .apply(userOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showUserImage = false;
                        userImageView.setImageResource(R.mipmap.unlogged_user_pic);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        showUserImage = true;
                        if(resource != null)
                            userImageView.setImageDrawable(resource);
                        return false;
                    }
                })
                .into(userImageView);
    }

    @Override
    public void userInfoSuccess(UserInfoBean userInfoBean) {
        if(userInfoBean != null){
            // Shown as plain digits, which the reward popups later parse back with Long.parseLong.
            coinTextView.setText(String.valueOf(userInfoBean.getCoin()));
            if(!TextUtils.isEmpty(userInfoBean.getHeadImgUrl())){
                loadUserImage(userInfoBean.getHeadImgUrl());
            }

            // Levels 0 to 2 show the current badge and the next one. Any other value shows lv3 and
            // leaves upLevelImageView as it was.
            if(userInfoBean.getLevel() == 0){
                levelImageView.setImageResource(R.mipmap.lv0);
                upLevelImageView.setImageResource(R.mipmap.lv1);
            }
            else if(userInfoBean.getLevel() == 1){
                levelImageView.setImageResource(R.mipmap.lv1);
                upLevelImageView.setImageResource(R.mipmap.lv2);
            }
            else if(userInfoBean.getLevel() == 2){
                levelImageView.setImageResource(R.mipmap.lv2);
                upLevelImageView.setImageResource(R.mipmap.lv3);
            }
            else{
                levelImageView.setImageResource(R.mipmap.lv3);
            }

            memberScoreTextView.setText(userInfoBean.getScore() + "/" + userInfoBean.getNextScore());
            // Integer percentage: a score of 30 with nextScore 120 gives 3000 / 120 = 25.
            levelProgressBar.setProgress(userInfoBean.getScore() * 100 / userInfoBean.getNextScore());
            // Points still needed; with the numbers above, 120 - 30 = 90.
            needScoreTextView.setText(String.valueOf(userInfoBean.getNextScore() - userInfoBean.getScore()));
            // When the level does not rise by score, the header shrinks to 160dp and the
            // needed-score row, next-level text and next badge are hidden. Nothing here shows them
            // again later.
            if(!userInfoBean.isUpByScore()){
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
                lp.height = DPUtil.dip2px(SignActivity.this,160f);
                topView.setLayoutParams(lp);
                needScoreLinearLayout.setVisibility(View.GONE);
                nextLevelTextView.setVisibility(View.GONE);
                upLevelImageView.setVisibility(View.GONE);
            }
        }
        // Both requests are made even when the bean is null, so the strip and task list still
        // load.
        getSignInfos();
        getTaskInfos();
    }

    @Override
    public void userInfoFail() {

    }

    @Override
    protected void onDestroy() {
        // Timers stop before the base class tears down, so no tick lands on a destroyed screen.
        stopTimers();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Stops the timers as soon as the screen starts leaving, without waiting for onDestroy.
        // The later call from onDestroy finds mTimer already null.
        super.finish();
        stopTimers();
    }

    /**
     * Both timers are stopped on every finish() path and at destruction, and mTimer is nulled so
     * that a later initTaskInfos() would create a new one.
     */
    private void stopTimers() {
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if(mAdapter!=null)
            mAdapter.cancleTimer();
    }
}
