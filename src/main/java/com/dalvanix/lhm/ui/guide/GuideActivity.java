/*
 * Serves as the login screen. On entry it closes any open HomeActivity, clears the stored token,
 * asks for the phone-state permission and starts a three-image auto-scrolling banner. The login
 * button works only while the agreement checkbox is ticked. It runs startWechatLogin and then
 * routes by the returned user: a user with a phone goes to the home screen, GetCouponActivity or
 * NewPersonActivity, and a user without one goes to BindPhoneActivity. Where the route depends on
 * it, getKetValue fetches a server key-value entry and reports whether the key "hasShowTicket" is
 * present.
 */
package com.dalvanix.lhm.ui.guide;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.KeyValueRequest;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.login.GetCouponActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.order.OrderUpdateManage;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.WechatLoginUtil;
import com.dalvanix.lhm.view.ToastView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录 页
 */

public class GuideActivity extends BaseActivity {

    private MZBannerView mMzBannerView;
    /**
     * Starts true, so login is allowed until the user taps the checkbox once.
     */
    private boolean agree = true;
    /**
     * Zero until the first back press, so that press always falls outside the 1000 ms window and
     * only shows the toast.
     */
    private long upClickTime;
    /**
     * Shared by several handlers and reassigned on each navigation, so it only holds the most
     * recently built intent.
     */
    private Intent intent = null;
    private List<Integer> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Any home screen still in the activity stack is finished before login, so home is reached
        // only through the routes below.
        HomeActivity homeActivity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
        if (homeActivity != null) {
            homeActivity.finish();
        }
        mMzBannerView = findViewById(R.id.banner_guide);
        // Wipes the saved token each time this screen is created, so earlier credentials are
        // dropped.
        SPUtil.get().saveToken("");

        findViewById(R.id.iv_checkbox_guide).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ((ImageView) findViewById(R.id.iv_checkbox_guide)).
                        setImageResource(agree ? R.mipmap.checkbox_notselected : R.mipmap.checkbox_selected);
                // The icon above is chosen from the old value before the flip: when agree is true,
                // the unticked icon is shown and agree becomes false.
                agree = !agree;
            }
        });

        findViewById(R.id.tv_protocol_guide).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The bundled link is the fallback; server config userProtocol replaces it only
                // when the config is loaded and the field is non-empty.
                String url = getString(R.string.iule_protocol_link);
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().userProtocol)) {
                    url = ApiRequestUtil.getInstance().getmConfig().userProtocol;
                }
                startActivity(intent = new Intent(GuideActivity.this, CommonWebActivity.class).putExtra("url", url));
            }
        });
        findViewById(R.id.tv_privacy_guide).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Same fallback rule as the protocol link, using userPrivate.
                String url = getString(R.string.iule_private_link);
                if (ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().userPrivate)) {
                    url = ApiRequestUtil.getInstance().getmConfig().userPrivate;
                }
                startActivity(intent = new Intent(GuideActivity.this, CommonWebActivity.class).putExtra("url", url));
            }
        });

        findViewById(R.id.ll_login_guide).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Login is blocked while the checkbox is unticked; a short toast is shown instead.
                if (agree) {
                    new WechatLoginUtil(GuideActivity.this).startWechatLogin(new Callback2<String, UserInfoBean>() {
                        @Override
                        public void execute(String token, final UserInfoBean userInfoBean) {
                            // Routing: a null user or empty phone goes to phone binding. With a
                            // phone, a non-zero newRewardStatus goes home. Status 0 with fromH5 1
                            // also goes home. Status 0 with any other fromH5 asks getKetValue:
                            // true opens NewPersonActivity and false opens GetCouponActivity.
                            if (userInfoBean != null) {
                                if (!TextUtils.isEmpty(userInfoBean.getPhone())) {
                                    ToastView.showToast(GuideActivity.this, "登录成功", R.mipmap.white_right_pic, true);
                                    // Orders are refreshed only on the path where the user already
                                    // has a phone; the bind-phone path refreshes them in
                                    // toBindPhoneActivity.
                                    OrderUpdateManage.getInstance().updateAllOrder();
                                    if (userInfoBean.getNewRewardStatus() == 0) {
                                        if (userInfoBean.getFromH5() == 1) {
                                            /** 跳转到首页**/
                                            Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                                            // This local intent shadows the field, so the field is
                                            // left unchanged on this path.
                                            intent.putExtra("loginCome", true);
                                            startActivity(intent);
                                        } else {
                                            getKetValue(new Callback1<Boolean>() {
                                                @Override
                                                public void execute(Boolean t) {
                                                    if (!t) {/**不存在领取优惠券**/
                                                        startActivity(new Intent(GuideActivity.this, GetCouponActivity.class));
                                                    } else {
                                                        startActivity(new Intent(GuideActivity.this, NewPersonActivity.class));
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                                        intent.putExtra("loginCome", true);
                                        startActivity(intent);
                                    }
                                } else {
                                    toBindPhoneActivity(userInfoBean);
                                }
                            } else {
                                // A null user is passed on; the bind callback checks for null and
                                // then takes the getKetValue branch.
                                toBindPhoneActivity(userInfoBean);
                            }
                        }
                    });
                } else {
                    Toast.makeText(GuideActivity.this, "请先阅读并勾选用户隐私协议", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /** 开启 动态权限**/
        requestPermissions();
        /** 初始化 banner图片**/
        initBanner();

    }

    /**
     * Runs once from initView; each call appends three more pages to imageList, which is never
     * cleared.
     */
    private void initBanner() {
        /** 添加图片**/
        imageList.add(R.mipmap.guide_one_pic);
        imageList.add(R.mipmap.guide_two_pic);
        imageList.add(R.mipmap.guide_three_pic);

        // Pages advance every 3000 ms, and the two indicator images mark unselected and selected
        // pages.
        mMzBannerView.setDelayedTime(3000);
        mMzBannerView.setIndicatorRes(R.mipmap.banner_notselect_pic, R.mipmap.banner_select_pic);
        mMzBannerView.setPages(imageList, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // Starts scrolling now; onResume calls start again, and onPause pauses it while the screen
        // is hidden.
        mMzBannerView.start();
    }

    @Override
    protected void onPause() {
        // Null check guards a lifecycle call arriving before initView has assigned the banner.
        if (mMzBannerView != null) {
            mMzBannerView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMzBannerView != null) {
            mMzBannerView.start();
        }
        super.onResume();
    }

    /**
     * Reports through resultCallback whether the coupon screen can be skipped. True on request
     * failure, server error, a null response or null data, or when the stored value's JSON holds
     * the key "hasShowTicket". False when the value parses to null, to an empty map, or to a map
     * without that key.
     */
    private void getKetValue(final Callback1<Boolean> resultCallback){
        // Result callbacks run through SchedulerApplier.DefaultSchedulers, so each callback to
        // resultCallback happens after the network call and never during getKetValue itself.
        Api.getInstance().getApiService().getKeyValueRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<KeyValueRequest>>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<KeyValueRequest>>() {

                    @Override
                    public boolean onFailed(Throwable e) {
                        if(resultCallback != null){
                            resultCallback.execute(true);
                        }
                        // Each failure path reports true, so a network problem leads callers to
                        // skip the coupon screen.
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<KeyValueRequest>> data) {
                        if(resultCallback != null) {
                            resultCallback.execute(true);
                        }
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<KeyValueRequest> response) {
                        if(response!=null && response.getData()!=null) {
                            KeyValueRequest request = response.getData();
                            String value = request.value;
                            // The raw value is cached before parsing, so a value that later parses
                            // to null or an empty map is still stored.
                            ApiRequestUtil.getInstance().setKetValue(value);
                            Map<String, Object> map = TextUtil.jsonToMap(value);
                            if (map == null) {
                                if(resultCallback != null) {
                                    resultCallback.execute(false);
                                }
                                return;
                            }

                            if (map.size() == 0) {
                                if(resultCallback != null) {
                                    resultCallback.execute(false);
                                }
                                return;
                            }

                            if(resultCallback != null) {
                                // Only the key's presence counts, not its value: a stored value of
                                // {"hasShowTicket":false} still reports true.
                                resultCallback.execute(map.containsKey("hasShowTicket"));
                            }
                        } else if(resultCallback != null) {
                            resultCallback.execute(true);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }


    /**
     * The banner library calls createView and then onBind for each page. onBind uses the ImageView
     * saved by createView, so it depends on that order.
     */
    private class BannerViewHolder implements MZViewHolder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Inflated without a parent, so the banner library attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_guide_banner, null);
            imageView = view.findViewById(R.id.iv_guide_banner);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Integer imageRes) {
            // imageRes is the drawable id taken from imageList for that page.
            imageView.setImageResource(imageRes);
        }
    }

    /**
     * 请求 权限
     */
    private void requestPermissions() {
        // Requests phone-state access once per screen creation; the empty consumer ignores the
        // answer, so a denial does not block login.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        });
    }

    /**
     * Stores the return callback in BindPhoneActivity's static field before starting that screen,
     * so the callback must be set before startActivity. The callback acts only on an empty phone:
     * a user from H5 goes home, and any other user gets the getKetValue check. A non-empty phone
     * triggers nothing here.
     */
    private void toBindPhoneActivity(final UserInfoBean userInfoBean) {

        BindPhoneActivity.callback1 = new Callback1<String>() {
            @Override
            public void execute(String phone) {
                if (TextUtils.isEmpty(phone)) {/** 未输入手机号  到领券页面或首页**/
                    if (userInfoBean != null && userInfoBean.getFromH5() == 1) {
                        /** 跳转到首页**/
                        intent = new Intent(GuideActivity.this, HomeActivity.class);
                        intent.putExtra("loginCome", true);
                        startActivity(intent);
                    } else {
                        getKetValue(new Callback1<Boolean>() {
                            @Override
                            public void execute(Boolean t) {
                                // Unlike the main login path, true leads here to HomeActivity
                                // rather than NewPersonActivity.
                                if (!t) {/**不存在领取优惠券**/
                                    intent = new Intent(GuideActivity.this, GetCouponActivity.class);
                                } else {
                                    intent = new Intent(GuideActivity.this, HomeActivity.class);
                                    intent.putExtra("loginCome", true);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        };
        // The extras type 0 and loginCome true are passed to BindPhoneActivity.
        startActivity(intent = new Intent(GuideActivity.this, BindPhoneActivity.class).putExtra("type", 0).putExtra("loginCome", true));
        // Orders are refreshed right after the bind screen starts, before any phone has been
        // entered.
        OrderUpdateManage.getInstance().updateAllOrder();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1000 ms send the task to the background instead of finishing it. For
        // example, presses at t and t+800 move it back, while a second press at t+1500 shows the
        // toast again and resets the timestamp.
        if (System.currentTimeMillis() - upClickTime <= 1000) {
            moveTaskToBack(true);
        } else {
            upClickTime = System.currentTimeMillis();
            ToastUtil.makeText(this, "再按一次退出领恵猫").show();
        }

    }
}
