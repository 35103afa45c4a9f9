// Stand-in for the city picker (com.lljjcoder, citypickerview), not served by any registry: only the members this app calls, written from its callers.
package com.lljjcoder.style.citypickerview;

import android.content.Context;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.utils.CityData;
import com.lljjcoder.utils.CityWheelDialog;

/** Wheel picker over the built-in data set, preselecting the configured province and city. */
public class CityPickerView {
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        // The wheels hold only the few provinces built into CityData, while the library's picker
        // covers its full bundled set of Chinese regions.
        CityWheelDialog.show(context, config, CityData.provinces(config.showGAT),
                new String[]{config.defaultProvince, config.defaultCity}, new CityWheelDialog.OnPicked() {
                    @Override
                    public void onPicked(CustomCityData p, CustomCityData c, CustomCityData d) {
                        if (listener != null) {
                            listener.onSelected(p == null ? null : new ProvinceBean(p.getId(), p.getName()),
                                    c == null ? null : new CityBean(c.getId(), c.getName()),
                                    d == null ? null : new DistrictBean(d.getId(), d.getName()));
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }
}
