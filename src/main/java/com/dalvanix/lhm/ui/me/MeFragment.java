/*
 * Builds and drives the "me" tab of the home screen. initView binds every view, fills two
 * four-column icon grids, wires one shared click handler, applies the cached version check and
 * loads a banner. Each time the fragment resumes, initUserMessage and messagesSummary run. The
 * user-info reply returns through userInfoSuccess into initUserInfo, which repaints the balance,
 * level, phone, WeChat, inviter and profile rows. The click handler opens other screens, copies
 * share text, logs out, or starts the phone-binding and WeChat-binding flows, which report back
 * through callbacks. The shared state is the reused intent field, the toLoginActivity flag, the
 * avatar-load flags and the popup and dialog references.
 */
package com.dalvanix.lhm.ui.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.PermissionUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.subscriber.IuleNmsSubscriber;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.OrderBean;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.MessagesSummaryResponse;
import com.dalvanix.lhm.bean.response.VersionUpdateResponse;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.ui.cash.CashDetailActivity;
import com.dalvanix.lhm.ui.coin.CoinBalanceActivity;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.me.activity.MyFriendsActivity;
import com.dalvanix.lhm.ui.me.activity.MyTicketActivity;
import com.dalvanix.lhm.ui.me.activity.UserMessageActivity;
import com.dalvanix.lhm.ui.member.MemberActivity;
import com.dalvanix.lhm.ui.message.MessageActivity;
import com.dalvanix.lhm.ui.popup.InvitationPopup;
import com.dalvanix.lhm.ui.popup.PublicPopup;
import com.dalvanix.lhm.ui.reward.util.SignUtil;
import com.dalvanix.lhm.ui.upgrade.UpgradeDialog;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BannerClickUtil;
import com.dalvanix.lhm.util.CustomerServiceUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.ScoreUtil;
import com.dalvanix.lhm.util.SystemShareUtil;
import com.dalvanix.lhm.util.WechatLoginUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhouwei.mzbanner.MZBannerView;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MeFragment extends BaseFragment implements View.OnClickListener, UserInfoInterface {
    private TextView loginOutTextView;
    private LinearLayout myFriendLinearLayout;
    private LinearLayout myTicketLinearLayout;
    private LinearLayout upLevelLinearLayout;
    private LinearLayout cashLinearLayout;
    private LinearLayout coinLinearLayout;
    private RecyclerView orderRecyclerView;
    /**
     * Entries for the order grid, appended once by initData; the position of each entry matches
     * its type value 0 to 3.
     */
    private ArrayList<OrderBean> orderList = new ArrayList<>();
    /**
     * Entries for the service grid. The click dispatch in initData compares each entry's name
     * against the same literal labels, so the two must stay identical.
     */
    private ArrayList<OrderBean> commonList = new ArrayList<>();
    private RecyclerView commonRecyclerView;
    /**
     * The permission reminder built by showPermissionDialog; it is kept only so a second dialog is
     * not stacked on one still showing.
     */
    private AlertDialog dialog;
    private TextView copyTextView, allOrderTextView;
    private ConstraintLayout userDetailRelativeLayout, declarationFrameLayout,upLevelFrameLayout,upLevelContentFrameLayout;
    private TextView userDetailTextView, couponsNumTextView, cashTextView, coinTextView, nickNameTextView, upLevelTextView,upLevelTitleTextView,upLevelContentTextView;
    private FrameLayout agreementFrameLayout, upgradeFrameLayout,phoneFrameLayout,wechatFrameLayout,invitaFrameLayout;
    private TextView nowVersionTextView,versionTextView,inviterTextView,wechatTypeTextView,friendsNumTextView,msgNumTextView,invitaCodeTextView;
    private ImageView phoneImageView, messageImageView,userImageView,inviteImageView,wechatTypeImageView,lvImageView, upLevelImageView;
    private TextView phoneTextView;
    private LinearLayout llInvitation;
    /**
     * Set by the Glide listener in loadUserImage: true after a successful avatar load, false after
     * a failure or a logout.
     */
    private boolean showUserImage = false;
    /**
     * Set when the nickname or avatar click opens GuideActivity. onFragmentResume uses it to skip
     * one refresh; onResume also clears it.
     */
    private boolean toLoginActivity = false;
    private String showUserImageUrl = "";
    /**
     * A single Intent field reused by every navigation path, including the callbacks that run
     * later, so each assignment replaces the last.
     */
    private Intent intent = null;
    private View versionView,wechatTypeView;
    /**
     * Filled only by getVersionInfo when the cached server version is newer; the upgrade click
     * returns at once while it is null.
     */
    private VersionUpdateResponse.VersionInfo versionInfo;
    private UpgradeDialog upgradeDialog;
    private PublicPopup publicPopup;
    private InvitationPopup invitationPopup;

    @Override
    protected int getLayoutId() {
        // The layout inflated by BaseFragment; every findViewById in initView must name an id in
        // this layout.
        return R.layout.fragment_me;
    }

    /**
     * Runs the steps in a fixed order. Views are bound before initData and initClickListener use
     * them. The upgrade row is disabled first, so only getVersionInfo can turn it on. App mode 0
     * then hides the invitation and upgrade rows no matter what the version check found.
     */
    @Override
    protected void initView() {

        MZBannerView banner = findViewById(R.id.banner_mz_me);

        orderRecyclerView = findViewById(R.id.rv_order_me);

        commonRecyclerView = findViewById(R.id.rv_common_me);

        loginOutTextView = findViewById(R.id.tv_login_out_me);
        phoneTextView = findViewById(R.id.tv_phone_me);
        allOrderTextView = findViewById(R.id.tv_allorder_me);
        copyTextView = findViewById(R.id.iule_tv_invitation_copy_me);
        invitaCodeTextView = findViewById(R.id.iule_tv_invitation_code_me);
        nickNameTextView = findViewById(R.id.tv_nickname_me);
        versionTextView = findViewById(R.id.tv_version_me);
        wechatTypeTextView = findViewById(R.id.tv_wechatType_me);
        inviterTextView = findViewById(R.id.tv_invite_me);
        nowVersionTextView = findViewById(R.id.tv_now_version);
        userDetailTextView = findViewById(R.id.tv_user_msg_me);
        cashTextView = findViewById(R.id.tv_cash_me);
        coinTextView = findViewById(R.id.tv_coin_me);
        upLevelTextView = findViewById(R.id.tv_up_level);
        upLevelTitleTextView = findViewById(R.id.tv_up_level_title);
        upLevelContentTextView = findViewById(R.id.tv_up_level_content);
        couponsNumTextView = findViewById(R.id.tv_coupons_num);
        friendsNumTextView = findViewById(R.id.tv_friends_num);
        msgNumTextView = findViewById(R.id.tv_msg_num);

        agreementFrameLayout = findViewById(R.id.frame_agreement_me);
        declarationFrameLayout = findViewById(R.id.frame_declaration_me);
        upgradeFrameLayout = findViewById(R.id.frame_upgrade_me);
        phoneFrameLayout = findViewById(R.id.frame_phone_me);
        invitaFrameLayout = findViewById(R.id.frame_invite_me);
        wechatFrameLayout = findViewById(R.id.frame_wechat_me);
        upLevelFrameLayout = findViewById(R.id.frame_up_level);
        upLevelContentFrameLayout = findViewById(R.id.frame_up_level_content);

        userDetailRelativeLayout = findViewById(R.id.rl_user_msg_me);

        phoneImageView = findViewById(R.id.iv_phone_me);
        messageImageView = findViewById(R.id.iv_message_me);
        userImageView = findViewById(R.id.iv_user_me);
        inviteImageView = findViewById(R.id.iv_invite_me);
        wechatTypeImageView = findViewById(R.id.iv_wechatType_me);
        lvImageView = findViewById(R.id.iv_lv_me);
        upLevelImageView = findViewById(R.id.iv_up_level);

        versionView = findViewById(R.id.view_version_me);
        wechatTypeView = findViewById(R.id.view_wechatType_me);

        llInvitation = findViewById(R.id.ll_invitation_me);
        cashLinearLayout = findViewById(R.id.ll_cash_me);
        coinLinearLayout = findViewById(R.id.ll_coin_me);
        myFriendLinearLayout = findViewById(R.id.ll_my_friend);
        myTicketLinearLayout = findViewById(R.id.ll_my_ticket);
        upLevelLinearLayout = findViewById(R.id.ll_uplevel_me);

        // Stays disabled unless getVersionInfo finds a newer cached version; a tap on a disabled
        // row does not reach onClick.
        upgradeFrameLayout.setEnabled(false);

        initData();

        initClickListener();

        getVersionInfo();

        if (SPUtil.get().getAppMode() == 0) {
            invitaFrameLayout.setVisibility(View.GONE);
            llInvitation.setVisibility(View.GONE);
            upgradeFrameLayout.setVisibility(View.GONE);
        }

        // The "me" key and the "mineBannerCarousel" slot are passed as given; BannerClickUtil
        // fetches and binds the carousel content.
        BannerClickUtil bannerClickUtil = new BannerClickUtil("me");

        bannerClickUtil.getBannerInfo(banner,"mineBannerCarousel");
    }

    /**
     * Fills both grids and sets the version label. Each grid item takes its icon and label from an
     * OrderBean. The item's click goes through ClickUtil.notFastClick before acting, so rapid
     * repeat taps are dropped.
     */
    private void initData() {
        // The third constructor argument is the order type that is later passed to
        // HomeActivity.toOrderFragment: 0 for in progress, 1 for completed, 2 for expired, 3 for
        // all.
        final OrderBean order0 = new OrderBean(R.mipmap.me_operating_pic, "进行中", 0);
        orderList.add(order0);

        final OrderBean order1 = new OrderBean(R.mipmap.me_return_pic, "已完成", 1);
        orderList.add(order1);

        final OrderBean order2 = new OrderBean(R.mipmap.me_failure_pic, "已失效", 2);
        orderList.add(order2);

        // Type 3 is the same value the "all orders" text link passes in onClick, so both entry
        // points open the same order tab.
        final OrderBean order3 = new OrderBean(R.mipmap.me_apply_pic, "全部", 3);
        orderList.add(order3);

        BaseQuickAdapter<OrderBean, BaseViewHolder> orderAdapter = new BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, orderList) {
            @Override
            protected void convert(BaseViewHolder helper, final OrderBean orderBean) {
                helper.setImageResource(R.id.iv_item_order, orderBean.getImagePath());
                if (!TextUtils.isEmpty(orderBean.getName())) {
                    helper.setText(R.id.tv_item_order, orderBean.getName());
                }

                // The listener is attached inside convert, so each bind of a recycled holder
                // replaces it with one for the current orderBean.
                helper.findView(R.id.ll_item_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.notFastClick()) {
                            ((HomeActivity) getActivity()).toOrderFragment(orderBean.getType());
                        }
                    }
                });
            }
        };
        // Four columns for four entries, so each grid fills exactly one row.
        orderRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        orderRecyclerView.setAdapter(orderAdapter);

        // These entries use the two-argument constructor and carry no order type; their labels
        // alone select the action.
        final OrderBean order4 = new OrderBean(R.mipmap.me_price_pic, "给个好评");
        commonList.add(order4);

        final OrderBean order5 = new OrderBean(R.mipmap.me_customer_service_pic, "联系客服");
        commonList.add(order5);

        final OrderBean order6 = new OrderBean(R.mipmap.me_feedback_pic, "意见反馈");
        commonList.add(order6);

        final OrderBean order7 = new OrderBean(R.mipmap.me_help_center_pic, "帮助中心");
        commonList.add(order7);

        BaseQuickAdapter<OrderBean, BaseViewHolder> commonAdapter = new BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, commonList) {
            @Override
            protected void convert(BaseViewHolder helper, final OrderBean orderBean) {
                helper.setImageResource(R.id.iv_item_order, orderBean.getImagePath());
                if (!TextUtils.isEmpty(orderBean.getName())) {
                    helper.setText(R.id.tv_item_order, orderBean.getName());
                }

                helper.findView(R.id.ll_item_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtil.notFastClick()) {
                            // Chooses the action by exact string equality on the label. A label
                            // changed in the constructor but not here makes that tile do nothing
                            // when tapped.
                            if (orderBean.getName().equals("给个好评")) {
                                doHighPrice();
                            } else if (orderBean.getName().equals("联系客服")) {
                                doCustomerService();
                            } else if (orderBean.getName().equals("意见反馈")) {
                                doFeedBack();
                            } else if (orderBean.getName().equals("帮助中心")) {
                                doHelpCenter();
                            }
                        }
                    }
                });

            }
        };
        commonRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        commonRecyclerView.setAdapter(commonAdapter);

        // The channel string is read from DeviceInfoUtil up to three times. For example, channel
        // "stage" gives "lhm_stage_v2.1.0", and any channel outside the three test names gives
        // "v2.1.0".
        if ("iuletest".equals(DeviceInfoUtil.getInstance().getChannel(getContext()))) {
            nowVersionTextView.setText(String.format("lhm_iuletest_v%s", "2.1.0"));
        } else if ("local".equals(DeviceInfoUtil.getInstance().getChannel(getContext()))) {
            nowVersionTextView.setText(String.format("lhm_local_v%s", "2.1.0"));
        } else if ("stage".equals(DeviceInfoUtil.getInstance().getChannel(getContext()))) {
            nowVersionTextView.setText(String.format("lhm_stage_v%s", "2.1.0"));
        } else {
            nowVersionTextView.setText(String.format("v%s", "2.1.0"));
        }

    }

    /**
     * Routes every static row and link to onClick in this class; the grid tiles have their own
     * listeners in initData.
     */
    private void initClickListener() {
        loginOutTextView.setOnClickListener(this);
        allOrderTextView.setOnClickListener(this);
        copyTextView.setOnClickListener(this);
        nickNameTextView.setOnClickListener(this);
        agreementFrameLayout.setOnClickListener(this);
        declarationFrameLayout.setOnClickListener(this);
        upgradeFrameLayout.setOnClickListener(this);
        phoneFrameLayout.setOnClickListener(this);
        invitaFrameLayout.setOnClickListener(this);
        wechatFrameLayout.setOnClickListener(this);
        upLevelContentFrameLayout.setOnClickListener(this);
        userDetailRelativeLayout.setOnClickListener(this);
        cashLinearLayout.setOnClickListener(this);
        coinLinearLayout.setOnClickListener(this);
        myFriendLinearLayout.setOnClickListener(this);
        myTicketLinearLayout.setOnClickListener(this);
        upLevelLinearLayout.setOnClickListener(this);

        messageImageView.setOnClickListener(this);
        userImageView.setOnClickListener(this);
    }

    /**
     * Passes this fragment as the UserInfoInterface, so the reply arrives in userInfoSuccess or
     * userInfoFail.
     */
    private void getUserInfo(){
        ApiRequestUtil.getInstance().getUserInfo(this);
    }

    /**
     * Reads the version reply already cached in ApiRequestUtil instead of making a request. When
     * the cached code is above 210, it labels the row, shows the indicator, enables the row and
     * keeps the VersionInfo for the upgrade click. Otherwise the row stays disabled.
     */
    private void getVersionInfo() {
        // 210 is the version code of this build
        if (ApiRequestUtil.getInstance().getVersionInfo() != null && ApiRequestUtil.getInstance().getVersionInfo().value.code > 210) {
            versionTextView.setText("检测到新版本");
            versionView.setVisibility(View.VISIBLE);
            upgradeFrameLayout.setEnabled(true);
            versionInfo = ApiRequestUtil.getInstance().getVersionInfo().value;
        }

    }

    /**
     * A null reply is ignored, so the screen keeps whatever it showed before.
     */
    @Override
    public void userInfoSuccess(UserInfoBean data) {
        if (data != null) {
            initUserInfo(data);
        }
    }

    @Override
    public void userInfoFail() {

    }

    /**
     * 给个好评
     */
    private void doHighPrice() {
        // The first listener runs when the user confirms the complaint option and leads into the
        // feedback page; the second confirm does nothing.
        ScoreUtil.getInstance().showScoreGuidePopup(getContext(), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                //吐槽我们
                doFeedBack();
            }
        }, new OnConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * 联系客服
     */
    private void doCustomerService() {
        // An empty string is passed as the second argument; CustomerServiceUtil decides what the
        // customer-service screen shows.
        CustomerServiceUtil.toCustomerServiceActivity(getContext(),"");
    }

    /**
     * 意见反馈
     */
    private void doFeedBack() {
        // The built-in address is replaced by the server config's feedback value whenever a config
        // exists and that value is non-empty.
        String adviceFeedback = "http://feedback.example/#/white?channel=%e9%a2%86%e6%81%b5%e7%8c%ab";
        if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().feedback)) {
            adviceFeedback = ApiRequestUtil.getInstance().getmConfig().feedback;
        }

        intent = new Intent(getContext(), CommonWebActivity.class);
        intent.putExtra("url", adviceFeedback);
        startActivity(intent);
    }

    /**
     * 帮助中心
     */
    private void doHelpCenter() {
        String helpCenterUrl = "http://help.example/h5/index.html";
        // App mode 0 uses the audit help page and the config's auditquestionCenter value; any
        // other mode uses questionCenter. In each case a null config or an empty value leaves the
        // built-in default in place.
        if (SPUtil.get().getAppMode() == 0) {
            helpCenterUrl = "http://help.example/h5/auditindex.html";
            if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().auditquestionCenter)) {
                helpCenterUrl = ApiRequestUtil.getInstance().getmConfig().auditquestionCenter;
            }
        } else {
            if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().questionCenter)) {
                helpCenterUrl = ApiRequestUtil.getInstance().getmConfig().questionCenter;
            }
        }

        intent = new Intent(getContext(), CommonWebActivity.class);
        intent.putExtra("url", helpCenterUrl);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // A tap that ClickUtil treats as too fast after the previous one is ignored.
        if (ClickUtil.notFastClick()) {

            switch (v.getId()) {
                case R.id.frame_agreement_me:
                    // The string resource is the fallback; the server-config userProtocol value
                    // wins when it is present.
                    String agreementUrl = getString(R.string.iule_protocol_link);
                    if (ApiRequestUtil.getInstance().getmConfig() != null
                            && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().userProtocol)) {
                        agreementUrl = ApiRequestUtil.getInstance().getmConfig().userProtocol;
                    }
                    intent = new Intent(getContext(), CommonWebActivity.class);
                    intent.putExtra("url", agreementUrl);
                    startActivity(intent);
                    break;
                case R.id.frame_declaration_me:
                    String privacyUrl = getString(R.string.iule_private_link);
                    if (ApiRequestUtil.getInstance().getmConfig() != null
                            && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().userPrivate)) {
                        privacyUrl = ApiRequestUtil.getInstance().getmConfig().userPrivate;
                    }
                    intent = new Intent(getContext(), CommonWebActivity.class);
                    intent.putExtra("url", privacyUrl);
                    startActivity(intent);
                    break;
                case R.id.frame_upgrade_me:
                    if (versionInfo == null) {
                        return;
                    }

                    // RxPermissions emits true only when both storage permissions are granted. A
                    // denial opens the reminder dialog, which points to system settings.
                    RxPermissions rxPermissions = new RxPermissions(this);

                    rxPermissions
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // An upgrade dialog that is still open is left as is, so
                                        // repeat taps do not stack dialogs.
                                        if (upgradeDialog != null && upgradeDialog.isShowing()) {
                                            return;
                                        }
                                        // isForce is mapped to a boolean by comparing with 1; any
                                        // other value, 0 included, gives a non-forced upgrade.
                                        upgradeDialog = new UpgradeDialog(getContext(), versionInfo.versionId, versionInfo.content, versionInfo.isForce == 1, versionInfo.downloadUrl);
                                        upgradeDialog.show();
                                    } else {
                                        //提示用户开启权限
                                        showPermissionDialog();
                                    }
                                }
                            });

                    break;
                case R.id.frame_phone_me://绑定手机号
                    toBindPhoneActivity();
                    break;
                case R.id.frame_up_level_content://点击会员
                    intent = new Intent(getContext(), MemberActivity.class);
                    startActivity(intent);
                    break;
                case R.id.frame_invite_me://点击邀请码
                    showInvitationCode();
                    break;
                case R.id.frame_wechat_me://微信绑定
                    WechatLoginUtil wechatLoginUtil = new WechatLoginUtil(getActivity());

                    // A returned user with a phone number repaints the screen directly. A user
                    // without a phone, or no user at all, goes to phone binding, whose callback
                    // refreshes the user info afterwards.
                    wechatLoginUtil.startWechatLogin(new Callback2<String, UserInfoBean>() {
                        @Override
                        public void execute(String loginId, UserInfoBean bean) {
                            if (bean != null) {
                                if (!TextUtils.isEmpty(bean.getPhone())) {
                                    initUserInfo(bean);
                                } else {
                                    toBindPhoneActivity();
                                }
                            } else {
                                toBindPhoneActivity();
                            }
                        }
                    });
                    break;

                case R.id.iule_tv_invitation_copy_me:
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                    // Copies SystemShareUtil's share text, not just the code shown in the row.
                    ClipData clip = ClipData.newPlainText("Label", SystemShareUtil.getShareContent(getContext()));

                    clipboard.setPrimaryClip(clip);

                    ToastView.showToast(getContext(), "复制成功!\n去粘贴分享给好友吧~",R.mipmap.copy_success_pic, true);

                    break;
                case R.id.iv_message_me://消息通知
                    intent = new Intent(getContext(), MessageActivity.class);
                    startActivity(intent);

                    break;
                case R.id.iv_user_me://用户头像
                case R.id.tv_nickname_me://用户昵称/登录
                    // Opens the guide only while the nickname still shows the logged-out
                    // placeholder that initUserMessage sets. Once initUserInfo writes a real name
                    // or phone, this tap does nothing.
                    if ("点击登录".equals(nickNameTextView.getText().toString())) {
                        //点击登录
                        toLoginActivity = true;
                        intent = new Intent(getContext(), GuideActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_user_msg_me://完善信息
                    intent = new Intent(getContext(), UserMessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_cash_me:
                    // The cash detail page opens right away only for a cached user with a phone
                    // number. Otherwise the binding screen opens, and its callback opens cash
                    // detail once a non-empty phone comes back.
                    if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
                        if (TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
                            intent = new Intent(getActivity(), BindPhoneActivity.class);
                            startActivity(intent);

                            // The callback is stored in BindPhoneActivity's static callback1 after
                            // startActivity. Each path that opens that screen overwrites it, so
                            // only the latest assignment receives the phone.
                            BindPhoneActivity.callback1 = new Callback1<String>() {
                                @Override
                                public void execute(String phone) {
                                    if (!TextUtils.isEmpty(phone)) {
                                        intent = new Intent(getContext(), CashDetailActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            };
                        } else {
                            intent = new Intent(getContext(), CashDetailActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(getActivity(), BindPhoneActivity.class);
                        startActivity(intent);

                        BindPhoneActivity.callback1 = new Callback1<String>() {
                            @Override
                            public void execute(String phone) {
                                if (!TextUtils.isEmpty(phone)) {
                                    intent = new Intent(getContext(), CashDetailActivity.class);
                                    startActivity(intent);
                                }
                            }
                        };
                    }
                    break;
                case R.id.ll_coin_me:
                    startCheckUser();
                    break;
                case R.id.ll_my_friend:
                    intent = new Intent(getContext(), MyFriendsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_my_ticket:
                    intent = new Intent(getContext(), MyTicketActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_uplevel_me:
                    // A null second argument is passed to SignUtil.toSignActivity, which handles
                    // the navigation.
                    SignUtil signUtil = new SignUtil();

                    signUtil.toSignActivity(getContext(), null);
                    break;
                case R.id.tv_allorder_me:
                    ((HomeActivity) getActivity()).toOrderFragment(3);
                    break;

                case R.id.tv_login_out_me:
                    // Clears the local session in order: avatar flags, the saved token, the
                    // Authorization header on the network client, then the cached user.
                    showUserImageUrl = "";
                    showUserImage = false;
                    SPUtil.get().saveToken("");
                    NetWork.get().clearExtraMoreHeaders("Authorization");

                    // The user is read before setUserInfoBean(null) so its Taobao id can still be
                    // checked; reading it after would always give null.
                    UserInfoBean loggedOutUser = ApiRequestUtil.getInstance().getUserInfoBean();
                    ApiRequestUtil.getInstance().setUserInfoBean(null);

                    // Only users with a non-empty Taobao id trigger the Alibaba trade SDK logout.
                    // Its result callbacks are empty, so it runs without waiting.
                    if (loggedOutUser != null && !TextUtils.isEmpty(loggedOutUser.getTaobaoId())) {
                        //请求阿里百川
                        startTbLoginout();
                    }

                    // The guide opens and the host activity is finished, so the back button does
                    // not return to the logged-out home screen.
                    intent = new Intent(getContext(), GuideActivity.class);
                    startActivity(intent);

                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示 邀请码 弹窗
     */
    private void showInvitationCode() {

        // Does nothing while an invitation popup is already showing.
        if (invitationPopup != null && invitationPopup.isShow()) {
            return;
        }
        // The first callback gets the entered code. A non-empty code is shown at once, the arrow
        // is hidden, the row is disabled and the user info is refetched so the remaining fields
        // agree with the server. The second callback switches to the help popup.
        invitationPopup = new InvitationPopup(getActivity(), new Callback1<String>() {
            @Override
            public void execute(String invitation_code) {

                if (!TextUtils.isEmpty(invitation_code)) {
                    inviterTextView.setText(invitation_code);
                    inviteImageView.setVisibility(View.GONE);
                    invitaFrameLayout.setEnabled(false);

                    getUserInfo();
                }

            }
        }, new Callback0() {
            @Override
            public void execute() {
                showPublicPopup();
            }
        });

        // Back press and outside touch are both disabled, so the popup closes only through its own
        // controls.
        new XPopup.Builder(getContext())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(invitationPopup)
                .show();
    }

    /**
     * 问号
     */
    private void showPublicPopup() {
        // The help popup and the invitation popup open each other, and each checks its own isShow
        // first, so moving back and forth does not stack duplicates.
        if (publicPopup != null && publicPopup.isShow()) {
            return;
        }
        publicPopup = new PublicPopup(getActivity(), new Callback0() {
            @Override
            public void execute() {
                showInvitationCode();
            }
        });
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(publicPopup)
                .show();
    }

    /**
     * 验证用户状态
     */
    private void startCheckUser() {
        // Checks in order: no cached user leads to the guide, WeChat not bound (status other than
        // 1) leads to WeChat login, an empty phone leads to phone binding, and only a user who
        // passes all three reaches the coin balance.
        if (ApiRequestUtil.getInstance().getUserInfoBean() == null) {
            startActivity(new Intent(getContext(), GuideActivity.class));

        } else if (ApiRequestUtil.getInstance().getUserInfoBean().getWechatStatus() != 1) {
            //请求微信登录
            WechatLoginUtil wechatLoginUtil = new WechatLoginUtil(getActivity());

            // Only a null user from the WeChat login is handled, by opening phone binding; a
            // successful login does not move on to the coin page.
            wechatLoginUtil.startWechatLogin(new Callback2<String, UserInfoBean>() {
                @Override
                public void execute(String openId, UserInfoBean bean) {
                    if (bean == null) {
                        toBindPhoneActivity();
                    }
                }
            });

        } else if (TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
            toBindPhoneActivity();
        } else {
            intent = new Intent(getActivity(), CoinBalanceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only asks the SDK to log out; both the success and failure callbacks are empty, so the
     * outcome does not change the screen.
     */
    private void startTbLoginout() {

        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 显示登录/更新个人信息
     */
    public void initUserInfo(UserInfoBean infoBean) {
        // Every view update sits in one try block. An exception from any getter or view stops the
        // updates that follow it and is only printed, so the screen can be left partly repainted.
        try {
            // Null balances are set to zero on the passed bean itself, so the addition below
            // always has two operands. For example, 12.50 plus 3.2 shows "15.70", and two nulls
            // show "0.0".
            if (infoBean.getBalance() == null) {
                infoBean.setBalance(BigDecimal.valueOf(0.0));
            }

            if (infoBean.getWaitBalance() == null) {
                infoBean.setWaitBalance(BigDecimal.valueOf(0.0));
            }

            cashTextView.setText(String.valueOf(infoBean.getBalance().add(infoBean.getWaitBalance())));

            coinTextView.setText(String.valueOf(infoBean.getCoin()));

            // The invite-code row appears only in app mode 1 with a non-empty code; every other
            // case hides it.
            if (!TextUtils.isEmpty(infoBean.getInviteCode()) && SPUtil.get().getAppMode() == 1) {

                invitaCodeTextView.setText(String.format("邀请码：%s", infoBean.getInviteCode()));

                llInvitation.setVisibility(View.VISIBLE);
            } else {
                llInvitation.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(infoBean.getNickName())) {
                StringBuilder nickName = new StringBuilder();
                // Names longer than 8 characters are cut to 7 plus "...". For example,
                // "ABCDEFGHIJ" shows "ABCDEFG...", while an 8-character name is shown whole.
                if (infoBean.getNickName().length() > 8) {
                    nickName.append(infoBean.getNickName().substring(0, 7));
                    nickName.append("...");
                } else {
                    nickName.append(infoBean.getNickName());
                }
                nickNameTextView.setText(nickName.toString());
            } else {
                // With no nickname, the phone number is shown, and with neither, the guest label.
                nickNameTextView.setText(!TextUtils.isEmpty(infoBean.getPhone()) ? infoBean.getPhone() : "游客");
            }

            lvImageView.setVisibility(View.VISIBLE);

            // Levels 0, 1 and 2 get their own badge; every other value, negative ones included,
            // shows the lv3 badge.
            if (infoBean.getLevel() == 0) {
                lvImageView.setImageResource(R.mipmap.lv0);
            } else if (infoBean.getLevel() == 1) {
                lvImageView.setImageResource(R.mipmap.lv1);
            } else if (infoBean.getLevel() == 2) {
                lvImageView.setImageResource(R.mipmap.lv2);
            } else {
                lvImageView.setImageResource(R.mipmap.lv3);
            }

            //我的会员 升级体验官
            upLevelTextView.setText(infoBean.isUpByScore() ? "升级体验官" : "体验官福利");
            // Level 0 gets the red "upgrade" look for the background, title, arrow and colors
            // below. Any other level gets the member look.
            upLevelFrameLayout.setBackgroundResource(infoBean.getLevel() == 0 ? R.mipmap.up_level_me_bg : R.mipmap.member_me_bg);
            upLevelContentFrameLayout.setBackgroundResource(infoBean.getLevel() == 0 ? R.mipmap.up_level_content_me_bg : R.mipmap.member_content_me_bg);
            upLevelTitleTextView.setText(infoBean.getLevel() == 0 ? "升级体验官，尊享6大特权" : "我的体验官");
            if (infoBean.getLevel() == 0) {
                upLevelContentTextView.setText("前往了解更多");
            } else {
                if (infoBean.isUpByScore()) {
                    // For a user above level 0 who upgrades by score, shows the gap. For example,
                    // nextScore 500 and score 320 give 180. The value is not clamped, so a score
                    // above nextScore would show a negative number.
                    upLevelContentTextView.setText("距升级还需" + (infoBean.getNextScore() - infoBean.getScore()) + "积分");
                } else {
                    upLevelContentTextView.setText("尊享专属权益");
                }
            }

            couponsNumTextView.setText(String.valueOf(infoBean.getCoupons()));
            friendsNumTextView.setText(String.valueOf(infoBean.getInvitees()));

            upLevelImageView.setImageResource(infoBean.getLevel() == 0 ? R.mipmap.me_red_right_arrow_pic : R.mipmap.me_member_right_arrow_pic);
            upLevelTitleTextView.setTextColor(infoBean.getLevel() == 0 ? Color.parseColor("#FF4343") : Color.parseColor("#B3000000"));
            upLevelContentTextView.setTextColor(infoBean.getLevel() == 0 ? Color.parseColor("#FF4343") : Color.parseColor("#80000000"));

            // A head image URL loads through Glide. Without one, a user with a phone gets the
            // placeholder. With neither, the current image is left as it is.
            if (!TextUtils.isEmpty(infoBean.getHeadImgUrl())) {
                loadUserImage(infoBean.getHeadImgUrl());
            } else if (!TextUtils.isEmpty(infoBean.getPhone())) {
                userImageView.setImageResource(R.mipmap.unlogged_user_pic);
            }

            if (!TextUtils.isEmpty(infoBean.getPhone())) {
                // The regex masks the middle four of eleven consecutive digits. For example,
                // "13812345678" becomes "138****5678". A number that does not match is shown
                // unchanged.
                phoneTextView.setText(infoBean.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                phoneImageView.setVisibility(View.GONE);
                phoneFrameLayout.setEnabled(false);
            } else {
                phoneTextView.setText("");
                phoneImageView.setVisibility(View.VISIBLE);
                phoneFrameLayout.setEnabled(true);
            }

            // The logout link follows the saved token, not the bean, so it stays visible while a
            // token exists even if some fields failed to load.
            loginOutTextView.setVisibility(TextUtils.isEmpty(SPUtil.get().getToken()) ? View.GONE : View.VISIBLE);

            // Status 1 shows the bound label, hides the indicator and disables the row. Any other
            // value shows "not bound" and leaves the row tappable for the WeChat flow in onClick.
            wechatTypeTextView.setText(1 == infoBean.getWechatStatus() ? "已绑定" : "暂未绑定");
            wechatTypeView.setVisibility(1 == infoBean.getWechatStatus() ? View.GONE : View.VISIBLE);
            wechatTypeImageView.setVisibility(1 == infoBean.getWechatStatus() ? View.GONE : View.VISIBLE);
            wechatFrameLayout.setEnabled(1 != infoBean.getWechatStatus());

            // An existing inviter code is shown and locks the row. Without one, the row shows the
            // prompt text with an arrow and opens the invitation popup when tapped.
            inviterTextView.setText(!TextUtils.isEmpty(infoBean.getInviterCode()) ? infoBean.getInviterCode() : "点击填写");
            inviteImageView.setVisibility(TextUtils.isEmpty(infoBean.getInviterCode()) ? View.VISIBLE : View.GONE);
            invitaFrameLayout.setEnabled(!TextUtils.isEmpty(infoBean.getInviterCode()) ? false : true);

            // The ratio is truncated, not rounded. For example, 87.9 shows "87%", and only a value
            // that truncates to exactly 100 turns the text grey.
            userDetailTextView.setText((int) infoBean.getDetailRatio() + "%");
            if ((int) infoBean.getDetailRatio() == 100) {
                userDetailTextView.setTextColor(Color.parseColor("#999999"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户头像
     */
    private void loadUserImage(String url) {
        // Skips the request when url equals showUserImageUrl and the last load succeeded.
        if (url.equals(showUserImageUrl) && showUserImage)
            return;
        // Glide shows the placeholder while loading, crops the image to a circle, caches both
        // source and result on disk, and loads at high priority.
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.HIGH)
                .placeholder(R.mipmap.unlogged_user_pic)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CircleCrop());
        Glide.with(getActivity())
                .load(url)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the flag is cleared, so a later call with the same URL tries
                        // again.
                        showUserImage = false;
                        userImageView.setImageResource(R.mipmap.unlogged_user_pic);
                        // Returning false lets Glide go on with its default handling of the target
                        // as well.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        showUserImage = true;
                        if (resource != null)
                            userImageView.setImageDrawable(resource);
                        return false;
                    }
                }).into(userImageView);
    }

    /**
     * The "meCome" extra tells BindPhoneActivity that it was opened from this screen. The static
     * callback set after startActivity handles the phone it returns.
     */
    private void toBindPhoneActivity() {
        intent = new Intent(getContext(), BindPhoneActivity.class);
        intent.putExtra("meCome", true);
        startActivity(intent);

        BindPhoneActivity.callback1 = new Callback1<String>() {
            @Override
            public void execute(String phone) {
                if (!TextUtils.isEmpty(phone)) {
                    // Refetches the full user info and also updates the phone row at once from the
                    // returned string.
                    getUserInfo();
                    try {
                        // Keeps characters 0 to 2 and 7 to 10 around four stars. A phone shorter
                        // than 11 characters throws IndexOutOfBoundsException, and the raw phone
                        // is shown instead.
                        String newPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                        phoneTextView.setText(newPhone);
                        phoneImageView.setVisibility(View.GONE);
                        phoneFrameLayout.setEnabled(false);
                    } catch (IndexOutOfBoundsException e) {
                        phoneTextView.setText(phone);
                        phoneImageView.setVisibility(View.GONE);
                        phoneFrameLayout.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Built as non-cancelable with a single settings button, so it closes only by going to the
     * permission settings.
     */
    private void showPermissionDialog() {
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setTitle("权限设置提醒")
                .setMessage("需要访问设备上的文件及内容要用于存储用户本地数据")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtil.gotoPermission(getContext());
                    }
                }).create();
        dialog.show();
    }

    /**
     * Resets the header to the logged-out look when no token is saved. The avatar stays tappable
     * only without a token. getUserInfo is then always called, and a later reply overwrites the
     * placeholder through initUserInfo.
     */
    private void initUserMessage() {
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            nickNameTextView.setText("点击登录");
            userImageView.setImageResource(R.mipmap.unlogged_user_pic);
            userImageView.setEnabled(true);
            lvImageView.setVisibility(View.GONE);
        }
        userImageView.setEnabled(TextUtils.isEmpty(SPUtil.get().getToken()));
        getUserInfo();
    }

    /**
     * Fetches the unread-message count on DefaultSchedulers and passes it to setMessagesSummary. A
     * null wrapper returns early, and a null payload is ignored there.
     */
    private void messagesSummary() {
        Api.getInstance().getApiService()
                .messagesSummary()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData<MessagesSummaryResponse>>() {
                    @Override
                    public void onSuccess(NmsBaseHttpRespData<MessagesSummaryResponse> data) {
                        if (data == null) {
                            return;
                        }
                        MessagesSummaryResponse responseData = data.getData();
                        setMessagesSummary(responseData);
                    }

                    @Override
                    public boolean onFailed(Throwable ex) {
                        // Returns false without touching the badge, so a failed request leaves the
                        // previous count on screen.
                        return false;
                    }
                });
    }

    /**
     * Public, so it can be called from outside the fragment. It returns early on a null response
     * and while msgNumTextView is not yet bound.
     */
    public void setMessagesSummary(MessagesSummaryResponse response) {
        if (response == null) {
            return;
        }

        if (msgNumTextView == null) {
            return;
        }

        // Caps the badge text. For example, 5 shows "5" and 150 shows "99+". A count of 0 or less
        // hides the badge and leaves the old text in place.
        if (response.unread > 0) {
            String newNumStr;
            if (response.unread > 99) {
                newNumStr = String.format("%s+", 99);
            } else {
                newNumStr = String.valueOf(response.unread);
            }
            msgNumTextView.setText(newNumStr);
        }

        msgNumTextView.setVisibility(response.unread > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Refreshes the user info and the unread count each time the fragment is shown. The refresh is
     * skipped once after the login guide was opened from here, and the flag is consumed.
     */
    @Override
    public void onFragmentResume() {

        super.onFragmentResume();

        if (toLoginActivity) {
            toLoginActivity = false;
            return;
        }

        initUserMessage();
        messagesSummary();
    }

    /**
     * Also clears the flag. If this runs before onFragmentResume, the refresh in onFragmentResume
     * goes ahead as normal.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (toLoginActivity) {
            toLoginActivity = false;
        }

    }
}
