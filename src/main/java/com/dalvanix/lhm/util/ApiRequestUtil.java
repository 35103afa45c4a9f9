/*
 * Keeps server-fetched data in one process-wide instance: user info, notices, view, banner,
 * settings and rule configs, bank info and market packages, plus flags that callers set. Most
 * request methods send one call through Api's service with the default schedulers applied, then
 * store the payload in a field on success. Until that happens, or until a setter is called, each
 * getter returns null or the field's starting value. Only getUserInfo and getPhoneCode report
 * failures to their caller; elsewhere a failure leaves the cached value as it was.
 */
package com.dalvanix.lhm.util;

import android.text.TextUtils;
import android.util.Log;

import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.response.AdConfigResponse;
import com.dalvanix.lhm.bean.response.BankInfoResponse;
import com.dalvanix.lhm.bean.response.BannerResponse;
import com.dalvanix.lhm.bean.response.ConfigResponse;
import com.dalvanix.lhm.bean.response.MarketResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.bean.response.VersionUpdateResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.commoninterface.BankInfoInterface;
import com.dalvanix.lhm.commoninterface.PhoneCodeInterface;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.config.RuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestUtil {

    /**
     * Created lazily by the first getInstance call and then kept in this static field.
     */
    private static ApiRequestUtil apiRequestUtil;
    private UserInfoBean mUserInfoBean;
    private List<NoticesResponse> mNoticesResponse;
    private ViewConfigResponse mViewConfigResponse;
    private BannerResponse mBannerResponse;
    private ConfigResponse.ConfigValue mConfig;
    private VersionUpdateResponse versionInfo;
    private BankInfoResponse mBankInfoResponse;
    /**
     * Public, and set by loadRuleConfig even to null when the response carries no data.
     */
    public RuleConfig mRuleConfig;
    private String token;
    private String keyValue;
    /**
     * Maps market name to package name and is filled by marketRequest; entries build up across
     * calls, and a repeated market name keeps the latest package.
     */
    private Map<String,Object> marketMap = new HashMap<String, Object>();
    /**
     * Only ever set to true, by setShowReward; nothing in this class resets it.
     */
    private boolean showReward = false;
    private boolean loginTaskFinish = false;

    public static ApiRequestUtil getInstance(){
        if (apiRequestUtil==null){
            apiRequestUtil = new ApiRequestUtil();
        }
        return apiRequestUtil;
    }

    public void getUserInfo(final UserInfoInterface userInfoInterface){

        // With no stored token, failure is reported at once and no request is sent.
        if (TextUtils.isEmpty(SPUtil.get().getToken())){
            if (userInfoInterface!=null){
                userInfoInterface.userInfoFail();
            }
            return;
        }

        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<UserInfoBean>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        Log.e("领惠猫项目","领惠猫项目获取用户信息失败"+e.toString());
                        if (userInfoInterface!=null){
                            userInfoInterface.userInfoFail();
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                        // A response with no data counts as failure. On success the bean is
                        // cached, and its getUmengToken value, when non-empty, is saved through
                        // SPUtil before the callback runs; an empty value leaves the saved one
                        // untouched.
                        if (data!=null && data.getData()!=null){
                            mUserInfoBean = data.getData();
                            if (!TextUtils.isEmpty(mUserInfoBean.getUmengToken())) {
                                SPUtil.get().setUmengToken(mUserInfoBean.getUmengToken());
                            }
                            if (userInfoInterface!=null){
                                userInfoInterface.userInfoSuccess(data.getData());
                            }
                        } else if (userInfoInterface!=null){
                            userInfoInterface.userInfoFail();
                        }
                    }
                });
    }



    public UserInfoBean getUserInfoBean() {
        return mUserInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.mUserInfoBean = userInfoBean;
    }

    /**
     * Sends the number under the key phone to bindBankCodeRequest; any response that reaches
     * onSuccess counts as success, whatever its data holds.
     */
    public void getPhoneCode(String phone, final PhoneCodeInterface phoneCodeInterface){
        Map<String, Object> map = new HashMap<>();
        map.put("phone",phone);
        Api.getInstance().getApiService().bindBankCodeRequest(map)
                .compose(SchedulerApplier.<BaseHttpRespData<String>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (phoneCodeInterface!=null){
                            phoneCodeInterface.phoneCodeFail();
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<String> data) {
                        if (phoneCodeInterface!=null){
                            phoneCodeInterface.phoneCodeSuccess();
                        }
                    }
                });
    }

    /**
     * Starts the rule and banner requests one after the other without a callback, so nothing here
     * tells the caller when either one finishes.
     */
    public void loadConfig(){
       loadRuleConfig();
       loadBannerConfig(null);
    }

    /**
     * Requests notices with the argument 1 and replaces the cached list with whatever data comes
     * back, null included.
     */
    private void loadNotices(){
        Api.getInstance().getApiService().notices("1")
                .compose(SchedulerApplier.<BaseHttpRespData<List<NoticesResponse>>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<NoticesResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<NoticesResponse>> data) {
                        mNoticesResponse = data.getData();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public List<NoticesResponse> getNoticesResponse(){
        return mNoticesResponse;
    }

    public void loadViewConfig(){
        // Replaces the cached view config with the response data, null included, unlike the banner
        // and settings loaders, which skip empty data.
        Api.getInstance().getApiService().viewConfig(10004,"viewConfig",new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<ViewConfigResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<ViewConfigResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<ViewConfigResponse> data) {
                        mViewConfigResponse = data.getData();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public void setViewConfig(ViewConfigResponse viewConfigResponse){
        mViewConfigResponse = viewConfigResponse;
    }

    public ViewConfigResponse getViewConfigResponse(){
        return mViewConfigResponse;
    }

    /**
     * Caches and forwards the banner only when both the data and its value are non-null; otherwise
     * the previous banner stays and the subscriber is not called. The subscriber may be null, and
     * its onSuccess gets the BannerResponse itself, not the wrapped response.
     */
    public void loadBannerConfig(final IuleSubscriber subscriber){
        Api.getInstance().getApiService().bannerRequest(10004,"homeBannerCarousel",new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<BannerResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<BannerResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<BannerResponse> data) {
                        if (data.getData()!=null && data.getData().value!=null){
                            mBannerResponse = data.getData();
                            if (subscriber!=null){
                                subscriber.onSuccess(mBannerResponse);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public BannerResponse getBannerResponse(){
        return mBannerResponse;
    }

    public void getConfig(){
        // Keeps only the value part of the mineSettingPages config; a response without data leaves
        // the previous value in place.
        Api.getInstance().getApiService().configRequest(10004,"mineSettingPages",new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<ConfigResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<ConfigResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<ConfigResponse> data) {
                        if (data.getData()!=null){
                            mConfig = data.getData().value;
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public ConfigResponse.ConfigValue getmConfig() {
        return mConfig;
    }

    public void loadRuleConfig(){
        // Every config request here passes the same 10004 together with its own key and an empty
        // ConfigRequset; the key chooses which config comes back.
        Api.getInstance().getApiService().ruleConfig(10004,"ruleConfig",new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<RuleConfig>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<RuleConfig>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<RuleConfig> data) {
                        mRuleConfig = data.getData();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public void setVersionInfo(VersionUpdateResponse versionInfo){
        this.versionInfo = versionInfo;
    }

    public VersionUpdateResponse getVersionInfo(){
        return versionInfo;
    }

    /**
     * Caches and forwards the bank info only when data is present; on failure or empty data the
     * callback is never called, so callers must not wait on it.
     */
    public void getBankInfoRequest(final BankInfoInterface bankInfoInterface){
        Api.getInstance().getApiService().bankInfoRequest()
                .compose(SchedulerApplier.<BaseHttpRespData<BankInfoResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<BankInfoResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<BankInfoResponse> data) {
                        if (data!=null && data.getData()!=null){
                            BankInfoResponse bankInfoResponse = data.getData();
                            mBankInfoResponse = bankInfoResponse;
                            if (bankInfoInterface!=null){
                                bankInfoInterface.onBankInfoSuccess(bankInfoResponse);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public void setBankInfo(BankInfoResponse bankInfoResponse){
        mBankInfoResponse = bankInfoResponse;
    }

    public BankInfoResponse getBankInfo(){
        return mBankInfoResponse;
    }

    /**
     * The response is ignored; a null request is dropped before anything is sent.
     */
    public void dataStatisticsRequest(DataStatisticsRequest dataStatisticsRequest){
        if (dataStatisticsRequest == null) {
            return;
        }
        Api.getInstance().getApiService().dataStatisticsRequest(dataStatisticsRequest)
                .compose(SchedulerApplier.<NmsBaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<NmsBaseHttpRespData>() {
                    @Override
                    public void onSuccess(NmsBaseHttpRespData data) {
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Adds one entry for each value whose market and marketPackage are both non-empty, and never
     * removes earlier entries. For example, values (a, p1), (a, p2) and (b, empty) leave a mapped
     * to p2 and no entry for b.
     */
    public void marketRequest(){
        Api.getInstance().getApiService().marketConfigRequest(10004,"market",new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<MarketResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<MarketResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<MarketResponse> data) {
                        if (data!=null && data.getData()!=null && data.getData().getValue()!=null){
                            for (MarketResponse.ValueBean valueBean : data.getData().getValue()){
                                if (!TextUtils.isEmpty(valueBean.market) && !TextUtils.isEmpty(valueBean.marketPackage)){
                                    marketMap.put(valueBean.market,valueBean.marketPackage);
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public Map<String,Object> getMarketMap(){
        // Returns the live map rather than a copy, so callers see later additions and their own
        // changes affect this cache.
        return marketMap;
    }

    public void setToken(String token){
        this.token = token;
    }

    public String getToken(){
        return token;
    }

    public void setKetValue(String keyValue){
        this.keyValue = keyValue;
    }

    public String getKeyValue(){
        return keyValue;
    }

    public void setShowReward(){
        showReward = true;
    }

    public boolean getShowReward(){
        return showReward;
    }


    public void getAdConfigRequest(){
        // Passes the adPlatformConfig value to IuleAdService only when it is present; the onError
        // override just defers to the parent class.
        Api.getInstance().getApiService().adConfigRequest(10004,"adPlatformConfig",new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<AdConfigResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<AdConfigResponse>>() {

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<AdConfigResponse>> t) {
                        super.onError(t);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<AdConfigResponse> data) {
                        if (data.getData()!=null && data.getData().getValue()!=null){
                            IuleAdService.getInstance().setAdConfig(data.getData().getValue());
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    public boolean isLoginTaskFinish() {
        return loginTaskFinish;
    }

    /**
     * Plain flag that callers set; nothing in this class reads or changes it apart from these two
     * methods.
     */
    public void setLoginTaskFinish(boolean loginTaskFinish) {
        this.loginTaskFinish = loginTaskFinish;
    }
}
