/*
 * Collects a recipient name, phone number, region and street detail, optionally prefilled from a
 * serialized AddressResponse, and saves them as a new or an updated address through the API. The
 * region comes from a three-level picker whose choices go into userProvince, userCity and
 * userArea, which are then copied into the request body. Save runs checkSave first, then the
 * "updateAddress" intent flag chooses the update or the add request. On success, the
 * AddressResponse that was sent (with the server-assigned id after an add) goes to the static
 * callback1 and the screen finishes, which also clears callback1.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.AddressResponse;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.style.cityjd.JDCityConfig;
import com.lljjcoder.style.cityjd.JDCityPicker;

public class InputAddressActivity extends BaseBackActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_address;
    }

    /**
     * Region parts sent with the request. They are set by the prefill and then by picker choices,
     * and only a non-empty value overwrites a part, so a part that a pick leaves blank keeps its
     * earlier value. A part that is never set stays null.
     */
    private String userProvince, userCity, userArea;
    private EditText nameEditText, phoneEditText, addressEditText;
    private TextView areaTextView, saveTextView;
    /**
     * Read from the "updateAddress" extra, false when absent: true sends updateAddress with
     * addressId, false sends addAddress. addressId defaults to 0 and only the update request uses
     * it.
     */
    private boolean updateAddress;
    private long addressId;

    /**
     * Static hook set by the launching code before this screen starts. It receives the saved
     * AddressResponse on success and is reset to null in finish(), so it runs at most once and
     * must be set again for each launch.
     */
    public static Callback1<AddressResponse> callback1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("填写收货地址");
        updateAddress = getIntent().getBooleanExtra("updateAddress", false);
        addressId = getIntent().getLongExtra("addressId", 0);
        areaTextView = findViewById(R.id.tv_area);
        saveTextView = findViewById(R.id.tv_save_input_address);
        nameEditText = findViewById(R.id.edit_name);
        phoneEditText = findViewById(R.id.edit_phone);
        addressEditText = findViewById(R.id.edit_detail_address);

        // Prefill is optional, and only non-empty fields are copied. The area label joins
        // province, city and county with no separator. userProvince, userCity and userArea take
        // the non-empty prefilled parts until the picker is used.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("addressDetail")) {
                AddressResponse data = (AddressResponse) bundle.getSerializable("addressDetail");
                if (data != null) {
                    if (!TextUtils.isEmpty(data.realName)) nameEditText.setText(data.realName);
                    if (!TextUtils.isEmpty(data.phone)) phoneEditText.setText(data.phone);
                    if (!TextUtils.isEmpty(data.detail)) addressEditText.setText(data.detail);
                    if (!TextUtils.isEmpty(data.province) || !TextUtils.isEmpty(data.city) || !TextUtils.isEmpty(data.county)) {
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(data.province)) { userProvince = data.province; builder.append(data.province); }
                        if (!TextUtils.isEmpty(data.city)) { userCity = data.city; builder.append(data.city); }
                        if (!TextUtils.isEmpty(data.county)) { userArea = data.county; builder.append(data.county); }
                        areaTextView.setText(builder.toString());
                    }

                }
            }
        }
        initClickListener();
    }

    private void initClickListener() {
        areaTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                selectArea();
            }
        });
        saveTextView.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (checkSave()) {
                    // Both requests run only after validation passes; a failed check shows a toast
                    // and sends nothing.
                    if (updateAddress) updateAddress();
                    else addAddress();
                }
            }
        });
    }

    // 修改地址
    private void updateAddress() {
        // The body is built fresh from the raw field text and the stored region parts, and
        // addressId comes from the intent, so that id selects the record being changed.
        AddressResponse addressResponse = new AddressResponse();
        addressResponse.province = userProvince;
        addressResponse.city = userCity;
        addressResponse.county = userArea;
        addressResponse.detail = addressEditText.getText().toString();
        addressResponse.phone = phoneEditText.getText().toString();
        addressResponse.realName = nameEditText.getText().toString();
        addressResponse.addressId = addressId;
        Api.getInstance().getApiService()
                .updateAddress(addressResponse)
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                        if (callback1 != null) {
                            // The caller gets this locally built object, not data read from the
                            // response.
                            callback1.execute(addressResponse);
                        }
                        finish();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        // On failure the screen stays open and callback1 is not run, so the
                        // entered values remain for another attempt.
                        return false;
                    }
                });
    }

    // 添加地址
    private void addAddress() {
        AddressResponse addressResponse = new AddressResponse();
        addressResponse.province = userProvince;
        addressResponse.city = userCity;
        addressResponse.county = userArea;
        addressResponse.detail = addressEditText.getText().toString();
        addressResponse.phone = phoneEditText.getText().toString();
        addressResponse.realName = nameEditText.getText().toString();
        Api.getInstance().getApiService()
                .addAddress(addressResponse)
                .compose(SchedulerApplier.<BaseHttpRespData<Long>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Long>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<Long> data) {
                        if (addressResponse != null) {
                            // The new record's id arrives as the response payload and is written
                            // in before callback1 runs, so the caller gets an id just as it does
                            // after an update.
                            addressResponse.addressId = data.getData();
                        }
                        if (callback1 != null) {
                            callback1.execute(addressResponse);
                        }
                        finish();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    private boolean checkSave() {
        ClickUtil.hideInput(this);
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            showToast("请输入收件人姓名");
            return false;
        }
        // Spaces are removed before counting, so "A B" counts as 2 characters and passes, while
        // any single character fails.
        if (nameEditText.getText().toString().trim().replaceAll(" ", "").length() < 2) {
            showToast("请输入正确姓名");
            return false;
        }
        if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            showToast("请输入收件人手机号");
            return false;
        }
        // The length is checked on trimmed text before the pattern so that a wrong digit count
        // gets its own message. The pattern then needs a leading 1 and ten more digits:
        // 13800001111 passes, 23800001111 fails.
        if (phoneEditText.getText().toString().trim().length() != 11) {
            showToast("收件人手机号码位数不正确");
            return false;
        }
        if (!phoneEditText.getText().toString().trim().matches("[1]\\d{10}")) {
            showToast("请输入正确的手机号码");
            return false;
        }
        // The label is compared with this exact text; any other content passes this check, even an
        // empty label left by a picker choice that had no names.
        if (areaTextView.getText().toString().equals("点击选择")) {
            showToast("请选择所在地区");
            return false;
        }
        // All spaces are stripped first, so an address made only of spaces is rejected.
        if (TextUtils.isEmpty(addressEditText.getText().toString().replace(" ", ""))) {
            showToast("请输入详细地址");
            return false;
        }
        return true;
    }

    private void selectArea() {
        ClickUtil.hideInput(this);
        JDCityPicker cityPicker = new JDCityPicker();
        JDCityConfig cityConfig = new JDCityConfig.Builder().build();
        // PRO_CITY_DIS makes the picker offer province, city and district levels.
        cityConfig.setShowType(JDCityConfig.ShowType.PRO_CITY_DIS);
        cityPicker.init(this);
        cityPicker.setConfig(cityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                StringBuilder builder = new StringBuilder();
                if (province != null && !TextUtils.isEmpty(province.getName())) {
                    userProvince = province.getName();
                    builder.append(province.getName());
                }
                if (city != null && !TextUtils.isEmpty(city.getName())) {
                    userCity = city.getName();
                    // The city is always stored but is shown only when a province name exists and
                    // differs from it. Province "Beijing", city "Beijing" and district "Chaoyang"
                    // display as "BeijingChaoyang".
                    if (province != null && !TextUtils.isEmpty(province.getName()) && !city.getName().equals(province.getName())) {
                        builder.append(city.getName());
                    }
                }
                if (district != null && !TextUtils.isEmpty(district.getName())) {
                    userArea = district.getName();
                    builder.append(district.getName());
                }
                // The label is replaced even when every name was missing and the builder is empty.
                areaTextView.setText(builder.toString());
            }

            @Override
            public void onCancel() {

            }
        });
        cityPicker.showCityPicker();
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the static reference on every finish, including a back press without saving,
        // keeps the next instance from calling this instance's caller.
        if (callback1 != null) callback1 = null;
    }

}
