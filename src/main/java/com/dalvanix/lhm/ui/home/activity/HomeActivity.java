/*
 * Hosts the app's three main tabs in a ViewPager and runs a chain of startup steps once it is
 * created. It first asks for storage permission. Once that is granted it reports device details,
 * then either starts notification events or checks for an upgrade; the upgrade check can lead to
 * an invitation-code popup and then to order lookups. Fetched orders are matched against order ids
 * kept in SPUtil, so the coupon screen or apply-success popup for a given order is not shown
 * again. The showReward flag, set from the reward-status and user-info requests, decides whether a
 * back press first shows a countdown ticket popup before the usual double-press exit. Every resume
 * refreshes user info and the message summary and passes them to the home and me fragments.
 */
package com.dalvanix.lhm.ui.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.dalvanix.android.libgojira.helper;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.function.FunctionManager;
import com.dalvanix.common.function.FunctionNoParamNoResult;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.PermissionUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.api.subscriber.IuleNmsSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.response.MessagesSummaryResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.bean.response.VersionUpdateResponse;
import com.dalvanix.lhm.push.PushService;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.fragment.HomeFragment;
import com.dalvanix.lhm.ui.login.GetCouponActivity;
import com.dalvanix.lhm.ui.me.MeFragment;
import com.dalvanix.lhm.ui.order.fragment.OrderFragments;
import com.dalvanix.lhm.ui.popup.ApplySuccessPopup;
import com.dalvanix.lhm.ui.popup.HomeEvaluaPopup;
import com.dalvanix.lhm.ui.popup.InvitationPopup;
import com.dalvanix.lhm.ui.popup.PublicPopup;
import com.dalvanix.lhm.ui.popup.TicketPopup;
import com.dalvanix.lhm.ui.upgrade.UpgradeDialog;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CheckUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.view.BottomNavigations;
import com.dalvanix.lhm.view.MyFragmentAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {
    private ViewPager mViewPager;
    private OrderFragments mOrderFragments;
    private AlertDialog dialog;
    /**
     * Set only after the user leaves for the permission settings screen, so that onResume asks for
     * permission again exactly once on return.
     */
    private boolean shouldRequestPermission = false;
    private UpgradeDialog upgradeDialog;
    private InvitationPopup invitationPopup;
    private PublicPopup publicPopup;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    /**
     * Reassigned on every successful orders response and shrunk in place as orders are shown, so
     * it always holds the orders still waiting to be offered.
     */
    private List<OrdersResponse> ordersResponseList = new ArrayList<>();
    private ApplySuccessPopup applySuccessPopup;
    private HomeEvaluaPopup homeEvaluaPopup;
    /**
     * True when the launching intent carried the loginCome extra; it makes the order flow look for
     * a type "0" order for the coupon screen before trying the apply-success popup.
     */
    private boolean loginCome = false;
    private TicketPopup ticketPopup;
    /**
     * Decides whether the next back press shows the ticket popup; it is cleared when that popup is
     * shown and also by showUpLevel.
     */
    private boolean showReward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        // The intent extra is read before the views are built, because the order callbacks
        // triggered later in this method may need it.
        loginCome = getIntent().getBooleanExtra("loginCome", false);
        mViewPager = findViewById(R.id.viewPager);
        BottomNavigations mNavigationButton = findViewById(R.id.navigation);

        List<Fragment> fragmentList = new ArrayList<>();
        homeFragment = new HomeFragment();
        mOrderFragments = new OrderFragments();
        meFragment = new MeFragment();
        fragmentList.add(homeFragment);
        fragmentList.add(mOrderFragments);
        fragmentList.add(meFragment);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // The limit of 3 is at least the page count, so all three fragments stay alive; later
        // calls such as homeFragment.initUserMessage then reach a fragment whose views exist.
        mViewPager.setOffscreenPageLimit(3);
        mNavigationButton.bindViewPage(mViewPager);

        // Permission is requested as soon as the pager is set up; the rest of the startup chain
        // (device report, update check, orders) starts from its result.
        checkPermission();
        mNavigationButton.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public Boolean onClick(int position, Object item) {
                // The order tab (1) and the me tab (2) need a token: without one the guide screen
                // opens and the listener returns true; every other case returns false.
                if (position == 1 || position == 2) {
                    if (TextUtils.isEmpty(SPUtil.get().getToken())) {
                        startActivity(new Intent(getApplicationContext(), GuideActivity.class));
                        return true;
                    }
                }
                return false;
            }
        });

        // Registers a callback under this class's name; when it is invoked while the pager shows
        // page 2 or later, it returns the pager to the home page.
        FunctionManager.getInstance().addFunction(new FunctionNoParamNoResult(HomeActivity.class.getName()) {
            @Override
            public void function() {
                if (mViewPager.getCurrentItem() >= 2) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
        ApiRequestUtil.getInstance().marketRequest();
        // The reward status is only asked for while the stored show-reward flag is unset. If no
        // user info is cached yet, the request is made at once; otherwise it is made only when the
        // cached user still qualifies.
        if (!ApiRequestUtil.getInstance().getShowReward()) {
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
                UserInfoBean bean = ApiRequestUtil.getInstance().getUserInfoBean();
                // createTime is in seconds, so it is scaled to milliseconds and one day is added:
                // for createTime 1,000,000 the deadline is 1,000,000,000 + 86,400,000 =
                // 1,086,400,000 ms, and the request is made only while the current time is below
                // that.
                if (bean.getNewRewardStatus() == 0 && bean.getCreateTime() * 1000L + 24 * 60 * 60 * 1000 > System.currentTimeMillis()) {
                    getNewRewardsStatus();
                }
            } else {
                getNewRewardsStatus();
            }
        }
    }

    /**
     * 是否领取新手大礼包
     */
    private void getNewRewardsStatus() {
        // Failures return false and are otherwise ignored; only a data value of 0 changes state.
        Api.getInstance().getApiService().newRewardStatusRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<Integer>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Integer> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                // A value of 0 turns the reward flag on. User info is then fetched
                                // only if none is cached, because getUserInfo recomputes the flag
                                // from the account creation time.
                                if (data.getData() == 0) {
                                    showReward = true;
                                    if (ApiRequestUtil.getInstance().getUserInfoBean() == null) {
                                        getUserInfo();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Requests are skipped without a token, so a logged-out user keeps whatever user info is
        // cached.
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            return;
        }
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                UserInfoBean bean = data.getData();
                                ApiRequestUtil.getInstance().setUserInfoBean(bean);
                                // Same one-day window and status 0 test as in initView. When the
                                // user no longer qualifies, the stored show-reward flag is also
                                // set, so initView stops asking for the reward status on later
                                // launches.
                                if (bean.getCreateTime() * 1000L + 24 * 60 * 60 * 1000 > System.currentTimeMillis() && bean.getNewRewardStatus() == 0) {
                                    showReward = true;
                                } else {
                                    showReward = false;
                                    ApiRequestUtil.getInstance().setShowReward();
                                }
                                // The fragments are created in initView before any request is
                                // sent, so these checks only matter if a response arrives after
                                // they are gone.
                                if (homeFragment != null) {
                                    homeFragment.initUserMessage(bean);
                                }
                                if (meFragment != null) {
                                    meFragment.initUserInfo(bean);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 消息摘要
     */
    private void messagesSummary() {
        Api.getInstance().getApiService().messagesSummary()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleNmsSubscriber<NmsBaseHttpRespData<MessagesSummaryResponse>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(NmsBaseHttpRespData<MessagesSummaryResponse> data) {
                        // Only a null response is skipped; a null summary inside it is still
                        // passed on to both fragments.
                        if (data != null) {
                            MessagesSummaryResponse messagesSummaryResponse = data.getData();
                            if (meFragment != null) {
                                meFragment.setMessagesSummary(messagesSummaryResponse);
                            }
                            if (homeFragment != null) {
                                homeFragment.setMessagesSummary(messagesSummaryResponse);
                            }
                        }
                    }
                });
    }

    /**
     * 获取待评价数据
     */
    public void getPendingOrdersList(final int pushSize) {
        // The pending-orders request acts as a gate: on failure, an error, an empty list or a zero
        // pushSize, it falls through to getOrderList with the same pushSize.
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            return;
        }
        Api.getInstance().getApiService().pendingOrders()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<OrdersResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        // A network failure still runs the orders lookup, so the popups do not
                        // depend on this request succeeding.
                        getOrderList(pushSize);
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<OrdersResponse>>> data) {
                        getOrderList(pushSize);
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<OrdersResponse>> data) {
                        if (data == null) {
                            getOrderList(pushSize);
                            return;
                        }
                        if (data.getData() == null || data.getData().size() == 0) {
                            getOrderList(pushSize);
                            return;
                        }
                        // With a non-empty list, getOrderList runs only when pushSize is 0; for
                        // any other pushSize nothing further happens here.
                        if (pushSize == 0) {
                            getOrderList(pushSize);
                        }

                    }
                });

    }

    public void getOrderList(final int pushSize) {
        if (TextUtils.isEmpty(SPUtil.get().getToken())) {
            return;
        }
        Api.getInstance().getApiService().orders()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<List<OrdersResponse>>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<List<OrdersResponse>>> data) {

                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<List<OrdersResponse>> data) {
                        if (data == null) return;
                        // The field is overwritten with the server's list, replacing whatever
                        // earlier rounds left in it.
                        ordersResponseList = data.getData();
                        if (ordersResponseList == null || ordersResponseList.size() == 0) return;
                        // Popups are chosen only when pushSize is 0. After a login launch the
                        // coupon order is tried first, and getCouponOrder falls back to
                        // getShowOrder itself.
                        if (pushSize == 0) {
                            if (loginCome) {
                                getCouponOrder();
                            } else {
                                getShowOrder();
                            }
                        }
                    }
                });

    }

    /**
     * The inner order page is chosen first, then the outer pager moves to the order tab at index
     * 1.
     */
    public void toOrderFragment(int type) {
        if (mOrderFragments != null) {
            mOrderFragments.setCurrentItem(type);
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(1);
        }
    }

    public void toOrderFragment() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(1);
        }
    }

    public void toHomeFragment() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    public void toHomeFragment(int current) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
        if (homeFragment != null) {
            homeFragment.setCurrentItem(current);
        }
    }

    /**
     * Clears the reward flag both in the stored setting and locally, so neither a back press nor a
     * later launch offers the reward ticket again. It then returns to the home tab and hides that
     * fragment's ticket.
     */
    public void showUpLevel(){
        ApiRequestUtil.getInstance().setShowReward();
        showReward = false;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
        if (homeFragment == null){
            return;
        }
        homeFragment.hiddenTicket();
    }

    /**
     * 开启权限
     */
    private void checkPermission() {
        // Both storage permissions are requested together; the consumer receives a single Boolean
        // that is true only if both were granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            upDeviceInfo();
                            // App mode 0 only starts notification events. Any other mode goes
                            // through checkUpdate, which also starts them unless a newer version
                            // is offered.
                            if (SPUtil.get().getAppMode().intValue() == 0) {
                                //开始找单
                                PushService.executeAllNotificationEvents();
                            } else {
                                //检查更新后弹出迎新码输入框
                                checkUpdate();
                            }
                        } else {
                            showPermissionDialog();
                        }
                    }
                });
    }

    private void showPermissionDialog() {
        // The guard keeps repeated denials from stacking dialogs. The dialog cannot be cancelled
        // and its only button opens the permission settings.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setTitle("权限设置提醒")
                .setMessage("需要访问设备上的文件及内容要用于存储用户本地数据")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtil.gotoPermission(HomeActivity.this);
                        // Marks that onResume must request permission again when the user comes
                        // back from the settings screen.
                        shouldRequestPermission = true;
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 上报设备信息
     */
    private void upDeviceInfo() {
        // Nothing is reported without a token. With one, the fields are collected into a map,
        // serialized to JSON and handed to helper.assembleLoginData together with the app data
        // directory; the request sends the string that call returns.
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            Map<String, String> param = new HashMap<>();
            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (getApplicationContext() != null) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                    param.put("mac", wifiManager.getConnectionInfo().getMacAddress());
                    param.put("ssid", wifiManager.getConnectionInfo().getSSID());
                }
            }
            String id = DeviceInfoUtil.getInstance().getDeviceNo(this);
            param.put("deviceId", id);
            param.put("deviceBrand", DeviceInfoUtil.getInstance().getPhoneBRAND());
            param.put("phoneModel", DeviceInfoUtil.getInstance().getPhoneModel());
            // The identifiers read here can throw SecurityException without phone-state
            // permission. Any exception, including a null TelephonyManager, skips the remaining
            // keys in this block but keeps those already added.
            try {
                param.put("imei", DeviceInfoUtil.getInstance().getIMEI(this));

                param.put("iccid", manager.getSimSerialNumber());
                param.put("imsi", manager.getSubscriberId());
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String serialNum = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            param.put("serialNum", serialNum);
            // Without a data directory the report is dropped, because helper.assembleLoginData
            // needs it.
            if (TextUtils.isEmpty(CheckUtil.getMyDataDir(this))) {
                return;
            }
            String mFile = helper.assembleLoginData(JSON.toJSONString(param), CheckUtil.getMyDataDir(this));
            Api.getInstance().getApiService().deviceInfoRequest(mFile)
                    .compose(SchedulerApplier.DefaultSchedulers())
                    .subscribe(new Subscriber<BaseHttpRespData>() {
                        @Override
                        public boolean onFailed(Throwable e) {
                            return false;
                        }

                        @Override
                        public void onSuccess(BaseHttpRespData data) {

                        }
                    });
        }
    }

    private void checkUpdate() {
        // Without cached version info, the flow goes straight to the order lookups with the count
        // returned from starting notification events.
        if (ApiRequestUtil.getInstance().getVersionInfo() != null) {
            // 210: version code of this build
            if (ApiRequestUtil.getInstance().getVersionInfo().value.code > 210) {
                if (upgradeDialog != null && upgradeDialog.isShowing()) {
                    return;
                }
                VersionUpdateResponse.VersionInfo info = ApiRequestUtil.getInstance().getVersionInfo().value;

                // isForce == 1 is passed as the dialog's force flag; the invitation popup follows
                // only through doCancle, so it waits until the upgrade dialog is cancelled.
                upgradeDialog = new UpgradeDialog(this, info.versionId, info.content, info.isForce == 1, info.downloadUrl);

                upgradeDialog.show();
                upgradeDialog.setClicklistener(new UpgradeDialog.ClickListenerInterface() {
                    @Override
                    public void doCancle() {
                        showInvitationCode();
                    }
                });
            } else {
                //弹出迎新码输入框
                showInvitationCode();
            }
        } else {
            //开始找单
            getPendingOrdersList(PushService.executeAllNotificationEvents());
        }
    }

    private void showInvitationCode() {
        // The invitation popup is skipped, and the order lookups run directly, when the
        // first-invitation flag is set or the app mode is anything other than 1.
        if (SPUtil.get().getFistInvitation() || SPUtil.get().getAppMode().intValue() != 1) {
            //开始找单
            getPendingOrdersList(PushService.executeAllNotificationEvents());
            return;
        }
        // A user who already has an inviter code is marked as invited and goes straight to the
        // order lookup with pushSize 0.
        if (ApiRequestUtil.getInstance().getUserInfoBean() != null) {
            if (!TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviterCode())) {
                //已经填写过有效邀请码
                SPUtil.get().setFistInvitation();
                getPendingOrdersList(0);
                return;
            }
        }
        // A popup that is already visible is not opened twice.
        if (invitationPopup != null && invitationPopup.isShow()) return;
        // Submitting a code leads to the pending-orders lookup; the second callback opens the
        // public popup, whose own callback returns here.
        invitationPopup = new InvitationPopup(this, new Callback1<String>() {
            @Override
            public void execute(String s) {
                getPendingOrdersList(0);
            }
        }, new Callback0() {
            @Override
            public void execute() {
                showPublicPopup();
            }
        });
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(invitationPopup)
                .show();
        // The first-invitation flag is saved as soon as the popup is shown, not when a code is
        // submitted.
        SPUtil.get().setFistInvitation();
    }

    private void getCouponOrder() {
        if (ordersResponseList == null) return;
        if (ordersResponseList.size() == 0) return;
        List<String> list = SPUtil.get().getNewOrderList();
        OrdersResponse bean = null;
        // Takes the first order whose orderType is "0"; if there is none, the apply-success path
        // is tried instead.
        for (OrdersResponse orders : ordersResponseList) {
            if ("0".equals(orders.orderType)) {
                bean = orders;
                break;
            }
        }
        if (bean == null) {
            getShowOrder();
            return;
        }
        // The chosen order is removed from the working list before the seen check, so the fallback
        // getShowOrder never offers it again.
        ordersResponseList.remove(bean);
        if (list != null) {
            if (list.size() > 0) {
                // An order id already in the saved new-order list has had its coupon screen, so
                // the flow moves on to the apply-success popup.
                if (list.contains(bean.orderId)) {
                    getShowOrder();
                    return;
                }
            }
        }

        // The id is saved before the screen opens, so the same order cannot open the coupon screen
        // twice.
        SPUtil.get().saveNewOrder(bean.orderId);
        Intent intent = new Intent(this, GetCouponActivity.class);
        intent.putExtra("comeType", 1);
        intent.putExtra("orderId", bean.orderId);
        startActivity(intent);
    }

    private void getShowOrder() {
        if (ordersResponseList == null) return;
        if (ordersResponseList.size() == 0) return;
        // Keeps only orders of type "1". Example: types ["0", "1" id A, "1" id B] with saved ids
        // [A] leave [B] after the loop below, and B gets the popup.
        List<OrdersResponse> temp = new ArrayList<>();
        for (OrdersResponse response : ordersResponseList) {
            if ("1".equals(response.orderType)) {
                temp.add(response);
            }
        }
        ordersResponseList = temp;
        if (ordersResponseList == null) return;
        if (ordersResponseList.size() == 0) return;

        List<String> list = SPUtil.get().getShowOrder();
        if (list == null) {
            showApplySuccessPopup(ordersResponseList.get(0));
            return;
        }
        if (list.size() == 0) {
            showApplySuccessPopup(ordersResponseList.get(0));
            return;
        }
        try {
            // For each saved id, at most one matching order is removed. The break right after
            // remove ends the inner for-each before its iterator moves on to the changed list.
            for (String s : list) {
                if (ordersResponseList.size() == 0) return;
                for (OrdersResponse bean : ordersResponseList) {
                    if (s.equals(bean.orderId)) {
                        ordersResponseList.remove(bean);
                        break;
                    }
                }
            }
            if (ordersResponseList.size() == 0) return;
            showApplySuccessPopup(ordersResponseList.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getEvaluaOrder(List<OrdersResponse> evaluaList) {
        if (evaluaList == null) return;
        if (evaluaList.size() == 0) return;
        // Same seen-id filtering as getShowOrder but with the evaluation list. When every order
        // has already been seen, it falls back to getOrderList(0) instead of showing nothing.
        List<String> list = SPUtil.get().getEvaluaOrder();
        if (list == null) {
            showEvaluaPopup(evaluaList.get(0));
            return;
        }
        if (list.size() == 0) {
            showEvaluaPopup(evaluaList.get(0));
            return;
        }
        try {
            for (String s : list) {
                if (evaluaList.size() == 0) {
                    getOrderList(0);
                    return;
                }
                for (OrdersResponse bean : evaluaList) {
                    if (s.equals(bean.orderId)) {
                        evaluaList.remove(bean);
                        break;
                    }
                }
            }
            if (evaluaList.size() == 0) {
                getOrderList(0);
                return;
            }
            showEvaluaPopup(evaluaList.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showApplySuccessPopup(OrdersResponse bean) {
        if (bean == null) return;
        if (applySuccessPopup != null && applySuccessPopup.isShow()) return;
        // Removing the order and saving its id makes later getShowOrder passes skip it, even after
        // a restart.
        ordersResponseList.remove(bean);
        SPUtil.get().saveShowOrder(bean.orderId);
        applySuccessPopup = new ApplySuccessPopup(this, bean);
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(applySuccessPopup)
                .show();
    }

    private void showEvaluaPopup(OrdersResponse bean) {
        if (bean == null) return;
        if (homeEvaluaPopup != null && homeEvaluaPopup.isShow()) return;
        // The id is saved before the popup opens, so the same order is not offered for evaluation
        // again.
        SPUtil.get().saveEvaluaOrder(bean.orderId);
        homeEvaluaPopup = new HomeEvaluaPopup(this, bean);
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(homeEvaluaPopup)
                .show();
    }

    private void showPublicPopup() {
        if (publicPopup != null && publicPopup.isShow()) return;
        // This popup's callback goes back to showInvitationCode, so closing it brings the
        // invitation step back.
        publicPopup = new PublicPopup(this, new Callback0() {
            @Override
            public void execute() {
                showInvitationCode();
            }
        });
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(publicPopup)
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check, so a second denial needs another visit to settings
        // before it asks again.
        if (shouldRequestPermission) {
            shouldRequestPermission = false;
            checkPermission();
        }
        // Runs on every resume, including the first one right after onCreate, so user info and
        // message counts stay current after returning from other screens.
        getUserInfo();
        messagesSummary();
    }

    private long upClickTime;

    @Override
    public void onBackPressed() {
        // While the ticket popup is visible, back presses are ignored; that popup cannot be
        // dismissed with back.
        if (ticketPopup != null && ticketPopup.isShow()) return;
        // The flag is cleared first, so the ticket popup is offered at most once per time the flag
        // is set. It only appears while the one-day window since account creation is still open.
        if (showReward) {
            showReward = false;
            UserInfoBean bean = ApiRequestUtil.getInstance().getUserInfoBean();
            if (bean != null) {
                // The popup receives the window end in milliseconds (createTime * 1000 plus
                // 86,400,000), and cancelling it sends the task to the background.
                if (bean.getCreateTime() * 1000L + 24 * 60 * 60 * 1000 > System.currentTimeMillis()) {
                    ticketPopup = new TicketPopup(this);
                    ticketPopup.setTime(bean.getCreateTime() * 1000L + 24 * 60 * 60 * 1000);
                    ticketPopup.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            moveTaskToBack(true);
                        }
                    });
                    new XPopup.Builder(HomeActivity.this)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .asCustom(ticketPopup)
                            .show();
                    return;
                }
            }

        }
        // Two presses within 1000 ms send the task to the background. Example: a press at t=5000
        // stores 5000 and shows the toast; a press at 5800 gives 800 <= 1000 and exits, while one
        // at 6200 gives 1200, stores 6200 and only shows the toast again.
        if ((System.currentTimeMillis() - upClickTime) <= 1000) {
            moveTaskToBack(true);
        } else {
            upClickTime = System.currentTimeMillis();
            ToastUtil.makeText(this, "再按一次退出领恵猫").show();
        }
    }
}
