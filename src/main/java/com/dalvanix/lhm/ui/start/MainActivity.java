/*
 * Runs the launch screen. It adds auth, client and channel headers to outgoing requests and sends
 * a launch statistics event. It then makes four config requests strictly one after another:
 * version, app mode, ad platform and view config. Each request is started only from a callback of
 * the previous one. The last request ends by opening the guide screen when no token is stored, or
 * the home screen otherwise, and closes this one. A server code of 500 or above on the version
 * request instead stops the chain and shows a blocking network-error popup, which netErrorPopup
 * keeps from being stacked.
 */
package com.dalvanix.lhm.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.App;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.AdConfigResponse;
import com.dalvanix.lhm.bean.response.AppModeResponse;
import com.dalvanix.lhm.bean.response.VersionUpdateResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.NetErrorPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.lxj.xpopup.XPopup;

public class MainActivity extends AppCompatActivity {

    private NetErrorPopup netErrorPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // App.flag is reset first, even when this instance then finishes straight away below.
        App.flag = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // 如果从桌面图标启动 当前Activity 不是任务栈的第一个 则直接 Finish() 掉当前Activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips initData, so this instance sends no headers or requests and
            // navigates nowhere.
            finish();
            return;
        }
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The Authorization header is added only when a token is saved; a token "abc" gives the
        // value "Bearer abc". With no token, requests go out without the header and toNextActivity
        // later opens the guide screen.
        if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
            NetWork.get().addExtraMoreHeaders("Authorization", String.format("Bearer %s", SPUtil.get().getToken()));
        }
        // The headers are registered before any request below is built, so the calls started from
        // here carry them.
        NetWork.get().addExtraMoreHeaders("x-l-v", "2.1.0");
        NetWork.get().addExtraMoreHeaders("x-l-c", DeviceInfoUtil.getInstance().getChannel(this));
        ApiRequestUtil.getInstance().getConfig();
        ApiRequestUtil.getInstance().loadConfig();
        // 接口请求配置
        getVersionRequest();
        // 启动数据统计
        startDataStatics();
    }

    /**
     * 启动数据统计流程
     */
    private void startDataStatics() {
        DataStatisticsRequest request = new DataStatisticsRequest(this);
        request.eventId = "app_launch";
        ApiRequestUtil.getInstance().dataStatisticsRequest(request);
    }

    /**
     * 获取版本升级接口
     */
    private void getVersionRequest() {
        // First link of the chain: after any of its callbacks getAppMode runs next, except in the
        // onError branch for codes of 500 or more.
        Api.getInstance().getApiService().versionUpdateRequest(10004, "version", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<VersionUpdateResponse>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        // A transport failure does not block startup; the chain just moves on.
                        getAppMode();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<VersionUpdateResponse>> data) {
                        // The code string is parsed as an integer. A non-numeric code throws, is
                        // logged and falls through to getAppMode, as do a null body and any code
                        // below 500. Example: "503" shows the popup and halts, while "401"
                        // continues.
                        try {
                            if (data != null) {
                                if (Integer.parseInt(data.getCode()) >= 500) {
                                    // If the popup is already showing, no new one is created and
                                    // the chain stays halted.
                                    if (netErrorPopup != null && netErrorPopup.isShow()) {
                                        return;
                                    }
                                    // The popup ignores back presses and outside touches, and this
                                    // branch does not call getAppMode, so the chain goes no
                                    // further from here.
                                    netErrorPopup = new NetErrorPopup(MainActivity.this);
                                    new XPopup.Builder(MainActivity.this)
                                            .dismissOnBackPressed(false)
                                            .dismissOnTouchOutside(false)
                                            .asCustom(netErrorPopup)
                                            .show();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getAppMode();
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<VersionUpdateResponse> data) {
                        // Version info is stored only when both the envelope and its payload are
                        // present; the chain continues either way.
                        if (data != null) {
                            if (data.getData() != null) {
                                ApiRequestUtil.getInstance().setVersionInfo(data.getData());
                            }
                        }
                        getAppMode();
                    }
                });
    }

    /**
     * 获取审核模式配置接口
     */
    private void getAppMode() {
        Api.getInstance().getApiService().appModeRequest(10004, "appMode", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<AppModeResponse>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        // On failure or server error the app mode is forced to 1, the same value a
                        // true flag gives. A successful response with no payload leaves the stored
                        // mode unchanged.
                        SPUtil.get().setAppMode(1);
                        getAdConfigRequest();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<AppModeResponse>> data) {
                        SPUtil.get().setAppMode(1);
                        getAdConfigRequest();
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<AppModeResponse> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                // true is stored as 1, false as 0.
                                SPUtil.get().setAppMode((data.getData().value ? 1 : 0));
                            }
                        }
                        getAdConfigRequest();
                    }
                });
    }

    /**
     * 获取广告配置接口
     */
    private void getAdConfigRequest() {
        Api.getInstance().getApiService().adConfigRequest(10004, "adPlatformConfig", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<AdConfigResponse>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        getViewConfigRequest();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<AdConfigResponse>> data) {
                        // The next request is already started before super.onError runs.
                        getViewConfigRequest();
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<AdConfigResponse> data) {
                        // The ad config is handed over only when both the payload and its value
                        // are non-null.
                        if (data.getData() != null) {
                            if (data.getData().getValue() != null) {
                                IuleAdService.getInstance().setAdConfig(data.getData().getValue());
                            }
                        }
                        getViewConfigRequest();
                    }
                });
    }

    /**
     * 获取UI配置
     */
    private void getViewConfigRequest() {
        Api.getInstance().getApiService().viewConfig(10004, "viewConfig", new ConfigRequset())
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<ViewConfigResponse>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        // All three callbacks of this last request end in toNextActivity, so the
                        // launch screen leaves once the chain gets here.
                        toNextActivity();
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<ViewConfigResponse>> data) {
                        toNextActivity();
                        super.onError(data);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<ViewConfigResponse> data) {
                        if (data != null) {
                            // Only the envelope is checked for null, so a null payload is still
                            // passed to setViewConfig.
                            ApiRequestUtil.getInstance().setViewConfig(data.getData());
                        }
                        toNextActivity();
                    }
                });
    }

    private void toNextActivity() {
        // An empty or missing token opens GuideActivity, and any other value opens HomeActivity.
        // finish() removes the launch screen so Back does not return to it.
        startActivity(TextUtils.isEmpty(SPUtil.get().getToken()) ? new Intent(MainActivity.this, GuideActivity.class) : new Intent(MainActivity.this, HomeActivity.class));
        finish();
    }
}
