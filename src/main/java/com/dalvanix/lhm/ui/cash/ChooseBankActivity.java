/*
 * Lets the user pick a bank, a province and city, and a branch of that bank in that city, then
 * hands the bank name and the chosen branch back to whoever set the static callback. The bank and
 * branch come from ChooseBranchPopup: the bank's code and the picked city code are passed in so
 * the branch list can be narrowed. The provinces and cities are fetched from the server on each
 * tap and shown in a two-level wheel picker. Changing the bank or the city blanks the branch text,
 * and the finish button requires all three texts to be non-empty.
 */
package com.dalvanix.lhm.ui.cash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.BranchBean;
import com.dalvanix.lhm.bean.response.BankCityResponse;
import com.dalvanix.lhm.ui.popup.ChooseBranchPopup;
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;
import com.lljjcoder.style.citycustome.CustomCityPicker;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class ChooseBankActivity extends BaseActivity {

    /**
     * Receiver of the result, set by the opening screen before this activity starts and cleared in
     * finish(); it gets the bank name text and the selected branch.
     */
    public static Callback2<String, BranchBean> callback2;
    private TextView branchTextView;
    private ChooseBranchPopup chooseBranchPopup;
    private TextView cityTextView;
    private TextView bankTextView;
    /**
     * Bank chosen in the type-0 popup; its code scopes the branch popup, and 0L is sent while it
     * is still null.
     */
    private BranchBean bankBranchBean;
    private StringBuilder stringBuilder;
    /**
     * City code from the picker's selected city id; stays 0 until a city has been picked.
     */
    private int cityCode = 0;
    /**
     * Branch chosen in the type-1 popup and passed to callback2 on finish.
     */
    private BranchBean branchBranchBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        branchTextView = findViewById(R.id.tv_branch);
        cityTextView = findViewById(R.id.tv_city);
        bankTextView = findViewById(R.id.tv_bank);
        initClickListener();
    }

    private void initClickListener() {
        findViewById(R.id.tv_back).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                finish();
            }
        });

        findViewById(R.id.cl_choose_bank).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                showChooseBranchPopup(0);
            }
        });

        findViewById(R.id.cl_choose_city).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                getCityRequest();
            }
        });

        findViewById(R.id.cl_choose_branch).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {

                // Both checks read the visible texts rather than the fields, so the branch popup
                // only opens after a bank and a city have each been picked at least once.
                if (TextUtils.isEmpty(bankTextView.getText().toString())){
                    ToastUtil.makeText(view.getContext(),"请先选择银行").show();
                    return;
                }

                if (TextUtils.isEmpty(cityTextView.getText().toString())){
                    ToastUtil.makeText(view.getContext(),"请先选择省市").show();
                    return;
                }

                showChooseBranchPopup(1);
            }
        });

        findViewById(R.id.tv_finish).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (TextUtils.isEmpty(bankTextView.getText().toString())){
                    ToastUtil.makeText(view.getContext(),"请选择银行").show();
                    return;
                }

                if (TextUtils.isEmpty(cityTextView.getText().toString())){
                    ToastUtil.makeText(view.getContext(),"请选择省市").show();
                    return;
                }

                if (TextUtils.isEmpty(branchTextView.getText().toString())){
                    ToastUtil.makeText(view.getContext(),"请选择支行").show();
                    return;
                }
                // With no receiver registered the tap stops here and the screen stays open;
                // otherwise the result is delivered first and the screen then closes.
                if (callback2 != null){
                    callback2.execute(bankTextView.getText().toString(),branchBranchBean);
                    finish();
                }
            }
        });
    }

    /**
     * 拉取城市数据
     */
    private void getCityRequest() {
        // Each tap on the city row starts a new request; the picker only appears after a
        // successful response with a non-empty list, so a null body or empty list shows nothing.
        Api.getInstance().getApiService().provinceRequest().compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<List<BankCityResponse>>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<List<BankCityResponse>> listBaseHttpRespData) {
                        if (listBaseHttpRespData != null && listBaseHttpRespData.getData() != null){
                            List<BankCityResponse> data = listBaseHttpRespData.getData();
                            if (data.size() > 0){
                                List<CustomCityData> customCityDataList = new ArrayList<>();
                                // Each province becomes a parent entry whose children are its
                                // cities; a city's numeric code is stored as its string id so
                                // onSelected can parse it back into cityCode.
                                for (BankCityResponse bankCityResponse : data) {
                                    CustomCityData customCityData = new CustomCityData();
                                    customCityData.setName(bankCityResponse.getProvince());
                                    List<CustomCityData> cityList = new ArrayList<>();
                                    for (BankCityResponse.CityVosBean bean : bankCityResponse.getCityVos()) {
                                        CustomCityData city = new CustomCityData();
                                        city.setId(String.valueOf(bean.getCityCode()));
                                        city.setName(bean.getCity());
                                        cityList.add(city);
                                    }
                                    customCityData.setList(cityList);
                                    customCityDataList.add(customCityData);
                                }
                                CustomConfig customConfig = new CustomConfig.Builder()
                                        .setCityData(customCityDataList)
                                        .title("请选择您所在城市")
                                        .titleTextSize(15)
                                        .titleTextColor("#333333")
                                        .titleBackgroundColor("#FFFFFF")
                                        .confirTextColor("#F75305")
                                        .confirmText("确定")//确定按钮文字
                                        .confirmTextSize(16)//确定按钮文字大小
                                        .cancelTextColor("#999999")
                                        .cancelText("取消")
                                        .cancelTextSize(16)
                                        .setCityWheelType(CustomConfig.WheelType.PRO_CITY)//显示类型
                                        .showBackground(true)//是否显示半透明背景
                                        .visibleItemsCount(7)//显示item的数量
                                        .provinceCyclic(true)//省滚轮是否循环滚动
                                        .cityCyclic(false)//市滚轮是否循环滚动
                                        .districtCyclic(false)//区滚轮是否循环滚动
                                        .drawShadows(true)//滚轮不滚动时是否有阴影(可以看出总共有多少个item,getVisibleItemsCount 为奇数)
                                        .setLineColor("#EEEEEE")
                                        .setLineHeigh(1)
                                        .build();
                                // Builds and shows a new picker on every successful fetch.
                                beginSelectCity(customConfig);
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * 展示选择银行、支行弹框
     * @param type type = 0 bank   type = 1 branch
     */
    private void showChooseBranchPopup(int type){
        // Returns early while a popup is still on screen, so repeated taps do not stack a second
        // one.
        if (chooseBranchPopup != null){
            if (chooseBranchPopup.isShow()){
                return;
            }
        }

        // The popup type is fixed per instance: 0 lists banks, 1 lists branches for the given bank
        // code and city code. A null selection is ignored.
        chooseBranchPopup = new ChooseBranchPopup(this, type, bankBranchBean != null ? bankBranchBean.getCode() : 0L,
                cityCode, new Callback1<BranchBean>() {
            @Override
            public void execute(BranchBean s) {
                if (s != null){
                    if (type == 0){
                        bankTextView.setText(s.getName());
                        bankBranchBean = s;
                        // Blanks the branch text because a new bank invalidates the old branch;
                        // branchBranchBean keeps its old value, but finish refuses an empty branch
                        // text, so a branch must be picked again.
                        branchTextView.setText("");
                    }else {
                        branchBranchBean = s;
                        branchTextView.setText(s.getName());
                    }
                }
            }
        });

        // Neither touching outside nor pressing back closes the popup.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(chooseBranchPopup)
                .show();
    }

    /**
     * 配置自定义选择城市器
     * @param customConfig customConfig
     */
    private void beginSelectCity(CustomConfig customConfig){
        CustomCityPicker customCityPicker = new CustomCityPicker(ChooseBankActivity.this);
        customCityPicker.setCustomConfig(customConfig);
        customCityPicker.showCityPicker();
        customCityPicker.setOnCustomCityPickerItemClickListener(new OnCustomCityPickerItemClickListener() {
            @Override
            public void onSelected(CustomCityData province, CustomCityData city, CustomCityData district) {
                // Parses the id set in getCityRequest back into the numeric code; a null city
                // resets it to 0.
                cityCode = city != null ? Integer.parseInt(city.getId()) : 0;
                stringBuilder = new StringBuilder();
                if (province != null && !TextUtils.isEmpty(province.getName())) {
                    stringBuilder.append(province.getName());
                }
                // Skips the city name when it equals the text built so far, so province "X" with
                // city "X" shows "X" rather than "XX".
                if (city != null && !TextUtils.isEmpty(city.getName())&&!city.getName().equals(stringBuilder.toString())) {
                    stringBuilder.append(city.getName());
                }

                // A new city also blanks the branch text, since branches are looked up per city.
                if (cityTextView != null && !TextUtils.isEmpty(stringBuilder.toString())){
                    cityTextView.setText(stringBuilder.toString());
                    branchTextView.setText("");
                }

            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_bank;
    }

    @Override
    public void finish() {
        // Clearing the static receiver on every exit path, including the back button, stops it
        // from holding the opening screen after this one closes and from being reused by a later
        // launch.
        callback2 = null;
        super.finish();
    }
}
