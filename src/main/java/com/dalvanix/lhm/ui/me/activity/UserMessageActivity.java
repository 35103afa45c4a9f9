/*
 * Shows and edits five profile fields (gender, city, birthday, job and interests) on one screen.
 * On creation it fetches the user's details, fills the labels, and seeds the default picker
 * selections and the completion percentage from them. Each picker writes its choice into the
 * shared userDetailResponse first. Only when the value differs does it send a request that carries
 * just that one field; if that request fails, the details are fetched again. When the screen
 * finishes, the static callback0 runs once and is then cleared.
 */
package com.dalvanix.lhm.ui.me.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.UserDetailResponse;
import com.dalvanix.lhm.ui.popup.GenderPopup;
import com.dalvanix.lhm.ui.popup.JobPopup;
import com.dalvanix.lhm.ui.popup.PreferencesPopup;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.cityjd.JDCityConfig;
import com.lljjcoder.style.cityjd.JDCityPicker;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserMessageActivity extends BaseBackActivity implements View.OnClickListener {

    /**
     * Run and then set to null in finish(), so it fires at most once for each time it is assigned.
     */
    public static Callback0 callback0;

    //性别
    private TextView gender_Tv;
    //城市
    private TextView city_Tv;
    //生日
    private TextView birthday_Tv;
    //工作
    private TextView job_Tv;
    //爱好
    private TextView preferences_Tv;
    //进度条文字提示
    private TextView progressTextView;

    private RelativeLayout gender_Rl;
    private RelativeLayout city_Rl;
    private RelativeLayout birthday_Rl;
    private RelativeLayout job_Rl;
    private RelativeLayout preferences_Rl;

    //用户信息
    private UserDetailResponse userDetailResponse;
    //要更新的用户信息
    private UserDetailResponse updateUserDetail;
    //选中的用户爱好
    private List<String> choosePreferencesList = new ArrayList<>();
    //选中的职业
    private String chooseJobContent;
    //当前用户所在城市
    private String userProvince;
    private String userCity;

    /**
     * Completion percentage in steps of 20, recomputed from scratch by initUserProgress.
     */
    private int progress = 0;

    /**
     * Year and zero-based Calendar month that initTimePicker preselects; 0 means January, and
     * 1995/0 is the fallback when no birthday parses.
     */
    private int year = 1995;
    private int month = 0;
    /**
     * Province and city names preselected in the city wheel, kept in step with the saved city by
     * getCityMessage and by each selection in beginSelectCity.
     */
    private String chooseProvince = "北京市";
    private String chooseCity = "北京市";
    private PreferencesPopup preferencesPopup;
    private GenderPopup genderPopup;
    private JobPopup jobPopup;

    /**
     * Rebuilt on every birthday click so its preselected date follows the current year and month.
     */
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds views and listeners, then starts the detail request; the labels stay empty until
        // it returns.
        initView();
    }

    private void initView() {
        initToolBar("个人信息");

        // Gives the click handlers a non-null object to read and write if a picker is used before
        // the server reply arrives.
        if (userDetailResponse == null) {
            userDetailResponse = new UserDetailResponse();
        }

        gender_Rl = findViewById(R.id.rl_gender_user);
        city_Rl = findViewById(R.id.rl_city_user);
        birthday_Rl = findViewById(R.id.rl_birthday_user);
        job_Rl = findViewById(R.id.rl_job_user);
        preferences_Rl = findViewById(R.id.rl_preferences_user);
        gender_Tv = findViewById(R.id.tv_gender_user);
        city_Tv = findViewById(R.id.tv_city_user);
        birthday_Tv = findViewById(R.id.tv_birthday_user);
        job_Tv = findViewById(R.id.tv_job_user);
        preferences_Tv = findViewById(R.id.tv_preferences_user);
        progressTextView = findViewById(R.id.tv_progress_content);

        initClickListener();
        // Runs after initClickListener, so the rows are already clickable while the request is in
        // flight.
        getUserDetail();
    }

    private void getUserDetail() {
        Api.getInstance()
                .getApiService()
                .userDetailRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<UserDetailResponse> data) {
                        // A missing payload keeps the current object, so the labels keep their
                        // previous text and progress is computed from whatever it holds.
                        if (data != null && data.getData() != null) {
                            userDetailResponse = data.getData();
                        }
                        // Progress is set before the labels are filled, but both read the same
                        // object, so their order doesn't change the result.
                        initUserProgress();
                        initUserDetail();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Fills each label only when its field is non-empty, and also seeds the picker state
     * (year/month, province/city, job, interest list) so the pickers open at the saved values.
     */
    private void initUserDetail() {
        if (userDetailResponse == null) {
            return;
        }
        if (!TextUtils.isEmpty(userDetailResponse.getSex())) {
            // Only "1" maps to 男; any other non-empty value shows 女. The gender picker stores
            // position + 1, so position 0 saves "1".
            gender_Tv.setText("1".equals(userDetailResponse.getSex()) ? "男" : "女");
        }
        if (!TextUtils.isEmpty(userDetailResponse.getBirthday())) {
            birthday_Tv.setText(userDetailResponse.getBirthday());
            getBirthdayMessage(userDetailResponse.getBirthday());
        }
        if (!TextUtils.isEmpty(userDetailResponse.getCity())) {
            city_Tv.setText(userDetailResponse.getCity());
            getCityMessage(userDetailResponse.getCity());
        }
        if (!TextUtils.isEmpty(userDetailResponse.getProfession())) {
            job_Tv.setText(userDetailResponse.getProfession());
            chooseJobContent = userDetailResponse.getProfession();
        }
        if (!TextUtils.isEmpty(userDetailResponse.getInterest())) {
            preferences_Tv.setText(userDetailResponse.getInterest());
            // Turns the stored interest string back into the list that preselects items in the
            // interests popup.
            choosePreferencesList = TextUtil.stringToList(userDetailResponse.getInterest());
        }
    }

    private void initClickListener() {
        gender_Rl.setOnClickListener(this);
        city_Rl.setOnClickListener(this);
        birthday_Rl.setOnClickListener(this);
        job_Rl.setOnClickListener(this);
        preferences_Rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The whole switch runs only when ClickUtil.notFastClick() returns true; otherwise the
        // click is dropped.
        if (ClickUtil.notFastClick()) {
            switch (view.getId()){
                case R.id.rl_gender_user:
                    // While this popup is showing, a second click returns without building another
                    // one.
                    if (genderPopup != null && genderPopup.isShow()) {
                        return;
                    }
                    genderPopup = new GenderPopup(this);
                    genderPopup.setOnSelectListener(new OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            // An empty selection changes nothing, and the label is only set when
                            // the view exists.
                            if (!TextUtils.isEmpty(text) && gender_Tv != null) {
                                gender_Tv.setText(text);

                                if (!TextUtils.isEmpty(userDetailResponse.getSex())
                                        && !String.valueOf(position + 1).equals(userDetailResponse.getSex())) {
                                    initUserProgress();
                                }

                                // Position p is stored as the string p + 1, e.g. the second item
                                // (position 1) becomes "2". Picking the gender already saved sends
                                // no request.
                                if (!String.valueOf(position + 1).equals(userDetailResponse.getSex())) {
                                    userDetailResponse.setSex(String.valueOf(position + 1));
                                    // A fresh object carrying only sex, so the update request
                                    // sends just the changed field.
                                    updateUserDetail = new UserDetailResponse();
                                    updateUserDetail.setSex(String.valueOf(position + 1));
                                    updateUserDetail();
                                }
                                // Recomputed after the local copy is updated, so a first-time
                                // gender choice adds its 20%.
                                initUserProgress();
                            }
                        }
                    });
                    new XPopup.Builder(this)
                            .dismissOnBackPressed(true)
                            .dismissOnTouchOutside(true)
                            .asCustom(genderPopup)
                            .show();
                    break;
                case R.id.rl_city_user:
                    beginSelectCity();
                    break;
                case R.id.rl_birthday_user:
                    // The picker is rebuilt before each show so it opens at the latest year and
                    // month.
                    initTimePicker();
                    pvTime.show();
                    break;
                case R.id.rl_job_user:
                    if (jobPopup != null && jobPopup.isShow()) {
                        return;
                    }
                    jobPopup = new JobPopup(this);
                    // Preselects the last chosen or saved job in the popup.
                    if (!TextUtils.isEmpty(chooseJobContent)) {
                        jobPopup.setChooseJob(chooseJobContent);
                    }

                    jobPopup.setCallback1(new Callback1<String>() {
                        @Override
                        public void execute(String s) {
                            // An empty result is ignored, so the job can't be cleared from here.
                            if (!TextUtils.isEmpty(s)) {
                                chooseJobContent = s;
                                job_Tv.setText(s);
                                // The request is sent only when the job differs from the local
                                // copy, which was itself updated by the last choice.
                                if (!s.equals(userDetailResponse.getProfession())) {
                                    userDetailResponse.setProfession(s);
                                    updateUserDetail = new UserDetailResponse();
                                    updateUserDetail.setProfession(s);
                                    updateUserDetail();
                                }
                                initUserProgress();
                            }
                        }
                    });
                    new XPopup.Builder(this)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .asCustom(jobPopup)
                            .show();
                    break;
                case R.id.rl_preferences_user:
                    if (preferencesPopup != null && preferencesPopup.isShow()) {
                        return;
                    }

                    preferencesPopup = new PreferencesPopup(this);
                    // Passes earlier choices in so the popup opens with them selected; with an
                    // empty list it opens with the popup's defaults.
                    if (choosePreferencesList.size() > 0) {
                        preferencesPopup.setStringList(choosePreferencesList);
                    }
                    preferencesPopup.setCallback1(new Callback1<List<String>>() {
                        @Override
                        public void execute(List<String> strings) {
                            // A null or empty result is ignored, so interests can't be cleared to
                            // nothing from this screen.
                            if (strings != null && strings.size() > 0) {
                                // The popup's list is kept as-is and reused to preselect the next
                                // time the popup opens.
                                choosePreferencesList = strings;
                                // Joins the items with "、", e.g. ["A", "B", "C"] becomes "A、B、C";
                                // this is the same form stringToList reads back in initUserDetail.
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < choosePreferencesList.size(); i++) {
                                    if (i != 0) {
                                        sb.append("、");
                                    }
                                    sb.append(choosePreferencesList.get(i));
                                }

                                preferences_Tv.setText(sb.toString());

                                // The joined text is compared with the saved interest string, so
                                // picking the same items in the same order sends no request.
                                if (!sb.toString().equals(userDetailResponse.getInterest())) {
                                    userDetailResponse.setInterest(sb.toString());
                                    updateUserDetail = new UserDetailResponse();
                                    updateUserDetail.setInterest(sb.toString());
                                    updateUserDetail();
                                }
                                initUserProgress();
                            }
                        }
                    });
                    new XPopup.Builder(this)
                            .dismissOnTouchOutside(true)
                            .dismissOnBackPressed(true)
                            .asCustom(preferencesPopup)
                            .show();
                    break;
                default:break;
            }
        }
    }

    /**
     * Does nothing unless a change is pending. The local copy was already updated before this
     * request; on failure it is reloaded from the server.
     */
    private void updateUserDetail() {
        // Each caller replaces this object with a new one-field object before calling, so a
        // request never carries a field from an earlier change.
        if (updateUserDetail == null) {
            return;
        }
        Api.getInstance()
                .getApiService()
                .updateUserDetailRequest(updateUserDetail)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<UserDetailResponse> data) {

                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        // The reload also reruns initUserProgress and initUserDetail, so the
                        // labels and the picker seeds go back to the server's values.
                        getUserDetail();
                        return false;
                    }
                });
    }

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        // Day 1 is fixed because only year and month are picked; month is zero-based here, so
        // month 0 with year 1995 opens at January 1995.
        selectedDate.set(year, month, 1);
        Calendar startDate = Calendar.getInstance();
        // Months are zero-based, so the range runs from 1 January 1900 (month 0) to 31 December
        // 2099 (month 11).
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 31);
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The date is formatted by DateUtil.getYMDateFromDate, and that text is what gets
                // shown, compared, saved and parsed back.
                birthday_Tv.setText(DateUtil.getYMDateFromDate(date));
                if (!DateUtil.getYMDateFromDate(date).equals(userDetailResponse.getBirthday())) {
                    userDetailResponse.setBirthday(DateUtil.getYMDateFromDate(date));
                    updateUserDetail = new UserDetailResponse();
                    updateUserDetail.setBirthday(DateUtil.getYMDateFromDate(date));
                    updateUserDetail();
                }
                initUserProgress();
                // Re-derives year and month from the text just chosen, so the next time the picker
                // opens it starts at that month.
                getBirthdayMessage(DateUtil.getYMDateFromDate(date));
            }
        })
                // 只显示年和月
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setCancelColor(Color.parseColor("#999999"))
                .setSubmitColor(Color.parseColor("#F75305"))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText("请选择您的生日")
                .setTitleColor(Color.parseColor("#333333"))
                .setTitleSize(15)
                .setDecorView(null)
                .build();
    }

    //开始选择城市
    private void beginSelectCity(){
        // A new picker is built on every click, and the wheels start at chooseProvince and
        // chooseCity.
        CityPickerView cityPickerView = new CityPickerView();
        cityPickerView.init(UserMessageActivity.this);
        CityConfig cityConfig=new CityConfig.Builder().title("请选择您所在城市")
                .titleTextSize(15)
                .titleTextColor("#333333")
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#F75305")
                .confirmText("确定")
                .confirmTextSize(16)
                .cancelTextColor("#999999")
                .cancelText("取消")
                .cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                .showBackground(true)
                .visibleItemsCount(7)
                .province(chooseProvince)
                .city(chooseCity)
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .drawShadows(true)
                .setLineColor("#EEEEEE")
                .setLineHeigh(1)
                .setShowGAT(true)
                .build();
        // The config sets two wheels (PRO_CITY), so the district argument in the selection
        // callback goes unused.
        cityPickerView.setConfig(cityConfig);
        cityPickerView.showCityPicker();

        // The listener is attached after showCityPicker; it is called only when the user confirms
        // or cancels.
        cityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Builds "province-city" (e.g. "P" and "C" give "P-C"); when both names match, as
                // with the default 北京市/北京市, it gives just "北京市". getCityMessage parses both forms
                // back.
                StringBuilder sb = new StringBuilder();
                if (province != null && !TextUtils.isEmpty(province.getName())) {
                    userProvince = province.getName();
                    chooseProvince = province.getName();
                    sb.append(userProvince);
                }
                if (city != null && !TextUtils.isEmpty(city.getName())) {
                    userCity = city.getName();
                    chooseCity = city.getName();

                    // With a province present and a city of the same name, the name is appended
                    // only once.
                    if (province != null && !TextUtils.isEmpty(province.getName()) && !city.getName().equals(province.getName())) {
                        sb.append("-");
                        sb.append(userCity);
                    } else if (province == null) {
                        sb.append(userCity);
                    }
                }
                // If neither a province name nor a city name came back, nothing is saved or shown.
                if (city_Tv != null && !TextUtils.isEmpty(sb.toString())) {
                    city_Tv.setText(sb.toString());
                    if (!sb.toString().equals(userDetailResponse.getCity())) {
                        userDetailResponse.setCity(sb.toString());
                        updateUserDetail = new UserDetailResponse();
                        updateUserDetail.setCity(sb.toString());
                        updateUserDetail();
                    }
                    initUserProgress();
                }
            }

            @Override
            public void onCancel() {
                // Canceling leaves the label, the saved city and the preselection unchanged.
                super.onCancel();
            }
        });
    }

    /**
     * Builds the same "province-city" text as beginSelectCity, but with the JD-style picker and
     * default config. It closes the soft keyboard first, and it does not update chooseProvince or
     * chooseCity.
     */
    private void selectCity() {
        ClickUtil.hideInput(this);

        JDCityPicker cityPicker = new JDCityPicker();

        JDCityConfig cityConfig = new JDCityConfig.Builder().build();
        cityConfig.setShowType(JDCityConfig.ShowType.PRO_CITY);
        cityPicker.init(this);
        cityPicker.setConfig(cityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                StringBuilder sb = new StringBuilder();
                if (province != null && !TextUtils.isEmpty(province.getName())) {
                    userProvince = province.getName();
                    sb.append(userProvince);
                }
                if (city != null && !TextUtils.isEmpty(city.getName())) {
                    userCity = city.getName();

                    if (province != null && !TextUtils.isEmpty(province.getName()) && !city.getName().equals(province.getName())) {
                        sb.append("-");
                        sb.append(userCity);
                    } else if (province == null) {
                        sb.append(userCity);
                    }
                }
                if (city_Tv != null && !TextUtils.isEmpty(sb.toString())) {
                    city_Tv.setText(sb.toString());
                    if (!sb.toString().equals(userDetailResponse.getCity())) {
                        userDetailResponse.setCity(sb.toString());
                        updateUserDetail = new UserDetailResponse();
                        updateUserDetail.setCity(sb.toString());
                        updateUserDetail();
                    }
                    initUserProgress();
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // Called after the listener and config are set, so a selection reaches the handler above.
        cityPicker.showCityPicker();
    }

    // 每填写一项资料完善度加 20%
    private void initUserProgress() {
        // Resets to 0 before counting so repeated calls don't add up; a null object leaves
        // progress at 0 and the label unchanged.
        progress = 0;
        if (userDetailResponse == null) {
            return;
        }

        // Each of the five fields adds 20, so all five give exactly 100, e.g. birthday, city and
        // sex filled give 60.
        if (!TextUtils.isEmpty(userDetailResponse.getBirthday())) {
            progress += 20;
        }
        if (!TextUtils.isEmpty(userDetailResponse.getCity())) {
            progress += 20;
        }
        if (!TextUtils.isEmpty(userDetailResponse.getInterest())) {
            progress += 20;
        }
        if (!TextUtils.isEmpty(userDetailResponse.getProfession())) {
            progress += 20;
        }
        if (!TextUtils.isEmpty(userDetailResponse.getSex())) {
            progress += 20;
        }

        if (progressTextView != null) {
            // Below 100 the number and "%" go into the message, e.g. 60 shows "已完善60%…"; at 100 it
            // shows the completion message instead.
            progressTextView.setText(progress < 100 ? String.format("已完善%s，全部完善会更容易申请成功哦～", progress + "%") : "太棒了，您已填写所有的个人信息~");
        }
    }

    private void getCityMessage(String cityName) {
        // Empty input returns early and leaves the previous preselection in place.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        try {
            // The saved city is split at its first "-" into province and city, so "A-B" preselects
            // A and B. A value with no "-" is a city named like its province, so both take it.
            if (cityName.indexOf("-") < 0) {
                chooseProvince = cityName;
                chooseCity = cityName;
                return;
            }
            // Only the first "-" splits, so "A-B-C" gives province "A" and city "B-C".
            chooseProvince = cityName.substring(0, cityName.indexOf("-"));
            chooseCity = cityName.substring(cityName.indexOf("-") + 1);
        } catch (Exception e) {
            // If splitting fails, the wheel falls back to Beijing for both province and city.
            chooseProvince = "北京市";
            chooseCity = "北京市";
        }
    }

    private void getBirthdayMessage(String birthday) {
        // Resets to the defaults first, so a birthday missing a year or month part falls back for
        // that part.
        year = 1995;
        month = 0;
        if (TextUtils.isEmpty(birthday)) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(DateUtil.getYYFromString(birthday))) {
                year = Integer.parseInt(DateUtil.getYYFromString(birthday));
            }
            if (!TextUtils.isEmpty(DateUtil.getMMFromString(birthday))) {
                // Turns the 1-based month text into Calendar's 0-based month, e.g. "03" becomes 2.
                month = Integer.parseInt(DateUtil.getMMFromString(birthday)) - 1;
            }
        } catch (Exception e) {
            // A non-numeric year or month resets both, even if the year had already parsed.
            year = 1995;
            month = 0;
        }
    }

    @Override
    public int getLayoutId() {
        // The layout this activity uses; initView looks up its row and label views by id.
        return R.layout.activity_user_message;
    }

    @Override
    public void finish() {
        // The callback runs before super.finish() and is cleared afterwards, so it runs once no
        // matter how the screen closes through finish().
        if (callback0 != null) {
            callback0.execute();
        }
        callback0 = null;
        super.finish();
    }
}
